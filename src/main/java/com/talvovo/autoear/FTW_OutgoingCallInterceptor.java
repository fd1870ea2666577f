/*
 * Handles outgoing-call broadcasts, but only while the default-preference flag
 * "OUTGOINGCALLSERVICE_ONOFF" is true. It records the number being dialled and drives
 * FTW_Activity_Outgoingcall: an off-hook state schedules DelayedOutgoingLaunch to open the screen,
 * and an idle state finishes it if FTW_Activity_Outgoingcall.isActivityOpened reports it open. The
 * context and intent of the current broadcast are kept in fields because the posted runnable reads
 * them after onReceive has returned.
 */
package com.talvovo.autoear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import ftw.java.FTW_Global;

public class FTW_OutgoingCallInterceptor extends BroadcastReceiver{
   Context mContext;    

   SharedPreferences share;
   Intent Iintent ;
   SharedPreferences.Editor editor;
   @Override
   public void onReceive(Context context, Intent intent) {
       mContext = context; 
       Iintent = intent;              
       share = PreferenceManager.getDefaultSharedPreferences(mContext);

       if(share.getBoolean("OUTGOINGCALLSERVICE_ONOFF", false))
       {
           intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
           // getResultData returns the number as left by earlier receivers of the ordered
           // broadcast. A null result throws inside the try and is ignored, and an empty one is
           // skipped, so in both cases FTW_Global.OutGoing_No keeps its previous number.
           String newNumber = getResultData();
         
           try {
           if(newNumber.length()!=0)
           {
           FTW_Global.OutGoing_No = newNumber; 
           }
           } catch (Exception e) {
           }
           // A broadcast without a state extra gives null here and triggers nothing further.
           String state = intent.getStringExtra (TelephonyManager.EXTRA_STATE);
           if (state != null)
           {
               if (state.equals (TelephonyManager.EXTRA_STATE_OFFHOOK))
               {
               Handler handler = new Handler();
               handler.postDelayed (new DelayedOutgoingLaunch (), 0);   
           
               }

               if (state.equals (TelephonyManager.EXTRA_STATE_IDLE))
               {
                   if(FTW_Activity_Outgoingcall.isActivityOpened)
                   {      
                     FTW_Activity_Outgoingcall.outgoing_activity.finish();
                   }
               }
           } 
       }  

   }
   // Opens the outgoing call screen shortly after the call goes off hook
   class DelayedOutgoingLaunch implements Runnable
   {
       @Override
       public void run()
       {
           try
           {      
               // The half-second pause blocks the handler's thread. The outgoing screen then opens
               // only if the incoming-call screen is not already open, and it carries every extra
               // of the triggering broadcast. FLAG_ACTIVITY_NEW_TASK is required because the
               // receiver's context is not an activity.
               Thread.sleep (500);             
               if(!FTW_Activity_Incomingcall.isActivityOpened)
               {  
                   Intent in = new Intent(mContext, FTW_Activity_Outgoingcall.class);         
                        
                   in.putExtras(Iintent);            
                   in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   mContext.startActivity (in);      
               }
           }
           catch (InterruptedException e)
           {
               e.printStackTrace ();
           }
          

       }
   }
   

}

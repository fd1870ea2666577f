/*
 * Shows an in-call screen for an outgoing call. onCreate reads saved preferences to choose a
 * background image and a themed end-call button, shows the dialed number from
 * FTW_Global.OutGoing_No, then looks up that number's contact name and photo. Speaker and mute
 * buttons toggle AudioManager state, keypad and contact buttons launch system activities, and the
 * end-call button calls RejectCall, which ends the call and closes the screen a second later. The
 * static outgoing_activity, phoneNumber_txtview and contactNameText fields let other code reach
 * the current instance and its views. PhoneCallListener rebinds the end-call button while ringing
 * and closes the screen when the call goes off-hook.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ftw.java.FTW_CircularImageView;
import ftw.java.FTW_Contact_Data;
import ftw.java.FTW_Global;
import ftw.java.FTW_ITelephony;
import ftw.java.FTW_Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class FTW_Activity_Outgoingcall extends Activity {
	
	String path;
	int background_image_no;
	private Thread splashTread;
	SharedPreferences share;
	SharedPreferences.Editor editor;
	String temp_no;
	String temp_video;
	String contactName;
	String contactID;
	String contactNM;
	String contactNO;
	String phonename;
	String phoneno;
	public static final String PREFS_NAME = "trans_call";
	public static final String KEY_p_id = "trans_call";
	ImageView reject;
	ImageView sendButton;
	private static final String TAG = null;
	ImageView  img_btn_speaker, img_btn_mute, img_btn_contect, img_btn_keypad;
	OutputStream mmOutputStream; 
	BroadcastReceiver smsSentReceiver,smsDeliveredReceiver;
	static Boolean isActivityOpened = false;
	TextView txtInfo;
	TextView txtLogInfo;
	PhoneStateListener listener;
	FTW_PhoneStateBroadcastReceiver mReceiver;

	String Number;
	public static String number,dangerString;

	private static final boolean USE_ITELEPHONY = true;
    private FTW_ITelephony telephonyService;
    
    public static boolean isstarttimertask = false;
    FTW_Contact_Data contact;
    
    private Handler handlernew = new Handler();
    
    PhoneCallListener phoneCallListener;
    public static TextView phoneNumber_txtview, contactNameText;
	public static Activity outgoing_activity;
	Bitmap photo = null;
	ImageView Image_Photo;
	FTW_CircularImageView imgContactImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		outgoing_activity = this;
		setContentView(R.layout.ftw_activity_outgoing_call);
		phoneCallListener = new PhoneCallListener();
		 share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Display display = getWindowManager().getDefaultDisplay();

		// Sizes used only for theme 5's end-call button: a third of the display width and an
		// eleventh of its height, so a 1080x1920 display gives 360x174 (1920/11 truncates to 174).
		int iv_width = display.getWidth()/3;
		int iv_height = display.getHeight()/11;
		
	    themeno = share.getInt("THEME_NO", 1);
		contactNameText =(TextView) findViewById(R.id.outgoing_call_txt_caller_name);
		phoneNumber_txtview = (TextView)findViewById(R.id.outgoing_call_txt_caller_mob_no);
		// The number must be in this view before getContactDetails runs, because the lookup reads
		// its query string from this view, not from its parameter.
		this.phoneNumber_txtview.setText(FTW_Global.OutGoing_No);
		// finish() does not return from onCreate, so the return stops setup on a closing activity.
		if(getIntent().getBooleanExtra("EXIT", false))
        {
        	FTW_Activity_Outgoingcall.this.finish();
          FTW_Activity_Outgoingcall.this.finish();
          return;
        }       
		// Set only after the EXIT check, so a screen launched just to close is never flagged as
		// opened.
		isActivityOpened = true;
		
		path=share.getString("VIDEO_PATH","");
		background_image_no = share.getInt("BACKGROUNG_IMAGE_NO",0);
		 Image_Photo=(ImageView)findViewById(R.id.img_lock_bg);
		 // Index 0 decodes the image at the saved path and draws it as image content, but only if
		 // the file exists; otherwise the layout's own background stays. Indexes 1 to 14 set a
		 // bundled drawable as the view background, and any other value falls back to bg_1.
		 switch (background_image_no) {
			case 0: {
				File imgFile = new File(path);
				if (imgFile.exists()) {
					Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					Image_Photo.setImageBitmap(myBitmap);
				}
				break;
			}
			case 1: {
				Image_Photo.setBackgroundResource(R.drawable.bg_1);
				break;
			}
			case 2: {
				Image_Photo.setBackgroundResource(R.drawable.bg_2);
				break;
			}
			case 3: {
				Image_Photo.setBackgroundResource(R.drawable.bg_3);
				break;
			}
			case 4: {
				Image_Photo.setBackgroundResource(R.drawable.bg_4);
				break;
			}
			case 5: {
				Image_Photo.setBackgroundResource(R.drawable.bg_5);
				break;
			}
			case 6: {
				Image_Photo.setBackgroundResource(R.drawable.bg_6);
				break;
			}
			case 7: {
				Image_Photo.setBackgroundResource(R.drawable.bg_7);
				break;
			}
			case 8: {
				Image_Photo.setBackgroundResource(R.drawable.bg_8);
				break;
			}
			case 9: {
				Image_Photo.setBackgroundResource(R.drawable.bg_9);
				break;
			}
			case 10: {
				Image_Photo.setBackgroundResource(R.drawable.bg_10);
				break;
			}
			case 11: {
				Image_Photo.setBackgroundResource(R.drawable.bg_11);
				break;
			}
			case 12: {
				Image_Photo.setBackgroundResource(R.drawable.bg_12);
				break;
			}
			case 13: {
				Image_Photo.setBackgroundResource(R.drawable.bg_13);
				break;
			}
			case 14: {
				Image_Photo.setBackgroundResource(R.drawable.bg_14);
				break;
			}
			default: {
				Image_Photo.setBackgroundResource(R.drawable.bg_1);
				break;
			}
		}
		 imgContactImage = (FTW_CircularImageView) findViewById(R.id.out_img_caller);
		img_btn_speaker = (ImageView) findViewById(R.id.img_btn_speaker);
		img_btn_speaker.setOnClickListener(new SpeakerClickListener());
		img_btn_mute = (ImageView) findViewById(R.id.img_btn_mute);
		img_btn_mute.setOnClickListener(new MuteClickListener());
		img_btn_keypad = (ImageView) findViewById(R.id.img_btn_keypad);
		img_btn_keypad.setOnClickListener(new KeypadClickListener());
		img_btn_contect = (ImageView) findViewById(R.id.img_btn_contect);
		img_btn_contect.setOnClickListener(new ContactClickListener());
		reject = (ImageView)findViewById(R.id.reject);
		// With the seasonal flag off, themes 1 to 5 pick a matching end-call drawable and any
		// other number falls back to theme1_1; with the flag on this block is skipped and the
		// layout's drawable stays.
		if(!share.getBoolean("CHRISTMAS_Theme_ON", false))
		 {
			 switch (themeno) {
			case 1: {
				reject.setBackgroundResource(R.drawable.theme1_1);
				break;
			}
			case 2: {
				reject.setBackgroundResource(R.drawable.theme2_2);
				break;
			}
			case 3: {
				reject.setBackgroundResource(R.drawable.theme3_3);
				break;
			}
			case 4: {
				reject.setBackgroundResource(R.drawable.theme4_1);
				break;
			}
			case 5: {
				ViewGroup.LayoutParams params = reject.getLayoutParams();
				 params.width = iv_width;
				 params.height = iv_height;
				reject.setBackgroundResource(R.drawable.theme5_1);
				break;
			}
			default: {
				reject.setBackgroundResource(R.drawable.theme1_1);
				break;
			}
		}
	 }
		 // Theme 5's resize and drawable are applied again outside the seasonal check, so theme 5
		 // gets them even when the seasonal flag is on.
		 switch (themeno) {
			case 5: {
				ViewGroup.LayoutParams params = reject.getLayoutParams();
					 params.width = iv_width;
					 params.height = iv_height;
					reject.setBackgroundResource(R.drawable.theme5_1);
					break;
			}
			default: {
				break;
			}
		}
		
	 reject.setOnClickListener(new RejectClickListener());
	 
		getContactDetails(FTW_Global.OutGoing_No);
		
		// A "number" extra closes the screen 10 ms after creation, once onCreate has returned.
		if(getIntent().hasExtra("number"))
		{
			new Handler().postDelayed(new FinishRunnable(), 10);
		}
	}

	int themeno;


	class SpeakerClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loudSpeaker();
		}
	}

	class MuteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Mute_Sound();
		}
	}

	class KeypadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			KeyPad_Open();
		}
	}

	class ContactClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Open_Contact();
		}
	}

	/**********************
	 * get contact info
	 ***********************/
	private void getContactDetails (String number)
	{
		Cursor cursor=null;
		try {
			// PhoneLookup matches the encoded number against stored contacts, and rows are sorted
			// by display name, so when several contacts share the number the alphabetically first
			// one is shown. Any exception, including a failed parseLong of the id, is swallowed
			// and leaves the name view unchanged.
			cursor= getContentResolver().query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber_txtview.getText().toString())), new String[] {
					"display_name", "_id" },
					null, null, "display_name"
							+ " COLLATE LOCALIZED ASC");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					contactName = cursor.getString(cursor
							.getColumnIndexOrThrow("display_name"));
					contactID = cursor.getString(cursor
							.getColumnIndexOrThrow("_id"));
					contactNameText.setText(contactName);
					retrieveContactPhoto(Long.parseLong(contactID));
					
				} else {
					// With no matching contact, the name view and photo keep their layout
					// defaults.
					contactName = "";
				}
				cursor.close();
				cursor = null;
			}
		} catch (Exception ex) {

		}
	}
	
	/**********************
	 * get photo of callerID
	 ***********************/
	private void retrieveContactPhoto(Long contactID) {

		try {
			// A null stream means the contact has no photo, so the launcher icon is shown instead;
			// only an IOException is caught here.
			InputStream inputStream = ContactsContract.Contacts
					.openContactPhotoInputStream(this.getContentResolver(),
							ContentUris.withAppendedId(
									ContactsContract.Contacts.CONTENT_URI,
									contactID));
			if (inputStream == null) {
				imgContactImage.setImageResource(R.drawable.ic_launcher);
			} else {
				photo = BitmapFactory.decodeStream(inputStream);

				imgContactImage.setImageBitmap(photo);
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Ends the current call through the hidden ITelephony interface via reflection
	public void RejectCall() {
        try {
            // Steps: load ITelephony and take its first nested class as the stub, fetch the
            // "phone" service binder from ServiceManager, wrap it with the stub's asInterface,
            // then invoke endCall. Any failed step jumps to the catch, so no finish timer is
            // scheduled and the screen stays open.
            Class telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            Class telephonyStubClass = telephonyClass.getClasses()[0];
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method getService = serviceManagerClass.getMethod("getService", new Class[] {String.class });
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", new Class[] {IBinder.class });
            Binder binder = new Binder();
            binder.attachInterface(null, "fake");
            IBinder phoneBinder = (IBinder)getService.invoke(tempInterfaceMethod.invoke(null, new Object[] {null}),
                    new Object[] {"phone" });
            Method serviceMethod = telephonyStubClass.getMethod("asInterface", new Class[] {IBinder.class });
            Object telephonyObject = serviceMethod.invoke(null, new Object[] {phoneBinder});
            Method telephonyEndCall = telephonyClass.getMethod("endCall", new Class[0]);
            telephonyEndCall.invoke(telephonyObject, new Object[0]);
            // The one-second delay gives the call time to drop before the screen closes; the task
            // runs on the Timer's own thread.
            Timer t = new Timer();
            t.schedule(new FinishTimerTask(),1000);
            
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG,
                    "FATAL ERROR: could not connect to telephony subsystem");
            Log.e(TAG, "Exception object: " + exception);
        }
    }

	/**
	 * The speaker state lives in the shared static FTW_Utils.speakerOff rather than being read
	 * from AudioManager. When it is true, the speaker turns on, the pressed icon shows and the
	 * flag becomes false; the next tap reverses all three. Call mode is set on every tap, after a
	 * 500 ms sleep on the UI thread.
	 */
	public void loudSpeaker() {

		try {

			Thread.sleep(500);
			AudioManager audio = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			audio.setMode(AudioManager.MODE_IN_CALL);
			if (FTW_Utils.speakerOff) {
				audio.setSpeakerphoneOn(true);
				img_btn_speaker
						.setImageResource(R.drawable.speaker_press);
				FTW_Utils.speakerOff = false;
			} else {
				audio.setSpeakerphoneOn(false);
				img_btn_speaker
						.setImageResource(R.drawable.speaker);
				FTW_Utils.speakerOff = true;
			}
		} catch (Exception e) {
			e.toString();
		}

	}

	/**
	 * Mute state is read from the microphone itself, so it stays right even if something else
	 * changed it. Unmuting also resets the mode to MODE_NORMAL, while muting sets MODE_IN_CALL
	 * before muting the microphone.
	 */
	protected void Mute_Sound() {

		try {
			Thread.sleep(100);
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager.isMicrophoneMute()) {
				audioManager.setMicrophoneMute(false);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				img_btn_mute
						.setImageBitmap(((BitmapDrawable) FTW_Activity_Outgoingcall.this
								.getResources().getDrawable(
										R.drawable.mute)).getBitmap());

			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setMicrophoneMute(true);
				img_btn_mute
						.setImageBitmap(((BitmapDrawable) FTW_Activity_Outgoingcall.this
								.getResources().getDrawable(
										R.drawable.mute_press)).getBitmap());

			}
		} catch (Exception e) {
			e.toString();
		}
	}
	

	/**
	 * Started with startActivity, not for a result, so any contact picked there is never returned
	 * to this screen.
	 */
	protected void Open_Contact() {
		Intent Contact = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		startActivity(Contact);
	}

	/**
	 * Opens the dialer with an empty "tel:" number in a new task; a failure to start it is only
	 * printed.
	 */
	protected void KeyPad_Open() {
		try {
			Intent dial = new Intent();
			dial.setAction("android.intent.action.DIAL");
			dial.setData(Uri.parse("tel:"));
			dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dial);
		
		} catch (Exception e) {
			try {
				e.printStackTrace();
			
				
			} catch (Exception e2) {
				e2.toString();
			}
			
		}
	}

	

	class RejectClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			RejectCall();
		}
	}

	
	

	/**
	 * Scheduled by RejectCall; it calls finish from the Timer thread rather than the UI thread.
	 */
	class FinishTimerTask extends TimerTask{

		@Override
		public void run() {
			FTW_Activity_Outgoingcall.this.finish();
			
		}
		
	}
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
	    Log.v("$$$$$$", "In Method: onDestroy()");
	    // Unregistering only a non-null receiver and then clearing the field means it is never
	    // unregistered twice, which would throw.
	    if (mReceiver != null)
	    {
	        unregisterReceiver(mReceiver);
	        mReceiver = null;
	    }
	}
	
	/**
	 * Each state change is logged first, then handled. Ringing rebinds the end-call button, any
	 * state that is neither ringing nor idle closes the screen, and idle does nothing further.
	 */
	private class PhoneCallListener extends PhoneStateListener 
	{
		
		String LOG_TAG = "Call outgoing";
		public boolean wasRinging;
	
		@Override 
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Log.e("DEBUG", "RINGING");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.e("DEBUG", "OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.e("DEBUG", "IDLE");
				break;
			default:
				break;
			}
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				Log.i(LOG_TAG, "RINGING number : " + incomingNumber);
					try {
						// The replacement listener also ends the call through RejectCall, so the
						// button keeps working after the rebind.
						reject.setOnClickListener(new RingingRejectClickListener());

						Log.i(LOG_TAG, "RINING State : " + state);
					} catch (Exception e) {
					}
				}
			else if (state != TelephonyManager.CALL_STATE_IDLE) {
				Log.i(LOG_TAG, "OFFHOOK State : " + state);
				Log.i(LOG_TAG, "OFFHOOK");
				finish();
			}
		}
		
		/**
		 * Nested inside the listener, it reaches the activity's RejectCall through the enclosing
		 * instance.
		 */
		class RingingRejectClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				RejectCall();
			}
		}
		
	}
	protected int _splashTime = 30000;
	/**
	 * Posted from onCreate when the intent carries a "number" extra; it closes the screen on the
	 * UI thread.
	 */
	class FinishRunnable implements Runnable
	{
		@Override
		public void run() {
			FTW_Activity_Outgoingcall.this.finish();
		}
	}
	
	double getSound = 7.0;

}

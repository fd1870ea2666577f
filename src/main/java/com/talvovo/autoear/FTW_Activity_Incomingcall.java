/*
 * Shows a full-screen incoming-call screen that reads the caller number from the launching intent,
 * looks up the matching contact name, and styles itself from saved preferences for background
 * image and button theme. While the screen is open the keyguard is disabled and a handler polls
 * every 100 ms through AutoAnswerRunnable. onDestroy stops that polling and re-enables the
 * keyguard, so the two setup steps and their undo must stay paired. The answer button starts a
 * background thread that injects a headset-hook key event, and the reject button ends the call
 * through reflection on the telephony manager's hidden getITelephony and endCall. Several fields
 * are static, so they hold state from the most recent instance and stay readable after it closes;
 * static finishActivity depends on onCreate having set localTelephonyManager.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import ftw.java.FTW_Contact_Data;
import ftw.java.FTW_Global;
import ftw.java.FTW_ITelephony;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class FTW_Activity_Incomingcall extends Activity implements
		Animation.AnimationListener {

	private static final boolean USE_ITELEPHONY = true;

	public static final String PREFS_NAME = "trans_call";
	public static final String KEY_p_id = "trans_call";
	/**
	 * Filled by getContactDetails from the first contacts row. contactName gets a placeholder when
	 * the lookup returns no row, and both keep their older values when the cursor is null.
	 */
	static String contactName, contactID;
	ContextWrapper context, acontext;
	ImageView btnAccept, btnReject, btnSms;
	TelephonyManager telephonyManager;
	SharedPreferences.Editor editor;

	/**
	 * AutoAnswerRunnable compares this against 7.0. At the initial value of exactly 7.0 its strict
	 * greater-than test does not fire, so the runnable only answers after something raises the
	 * value above 7.0.
	 */
	double getSound = 7.0;
	SharedPreferences share;
	/**
	 * Main-thread handler shared by three parties: onCreate schedules the first poll,
	 * AutoAnswerRunnable reposts itself, and onDestroy cancels it.
	 */
	private Handler handlernew = new Handler();
	private Runnable sendUpdatesToUI = new AutoAnswerRunnable();
	PackageManager pm;
	/**
	 * Static, so it holds the latest instance's caller number. onCreate strips a leading 0 and
	 * then a +91 prefix from it, but only after the raw value has already been shown and stored.
	 */
	public static String number;
	public static TextView text;
	public static boolean isstarttimertask = false;
	/**
	 * Static reference to the most recently created instance, set in onCreate before the EXIT
	 * check.
	 */
	public static Activity incommimg_activity;
	TextView reject_txt, answer_txt;
	OutputStream mmOutputStream;

	ImageView Image_Photo;
	Bitmap photo = null;
	/**
	 * Set to false before finishing on the EXIT, reject, FinishRunnable and call-state paths. The
	 * auto-answer, answer-fallback and disconnectCall paths finish without touching it.
	 */
	static Boolean isActivityOpened = false;
	String final_contact;
	static String Numberr = null;

	FTW_Contact_Data contact;

	private Thread splashTread;
	protected int _splashTime = 1000 * 30;

	TextView name1, txtInfo, txtLogInfo;
	public static String dangerString, filepath;

	Context activityContext;
	int background_image_no, themeno, paramInt1, paramInt2;
	String path;
	BroadcastReceiver smsSentReceiver, smsDeliveredReceiver;
	Intent intent;
	PhoneStateListener listener;
	IBinder phoneBinder;
	/**
	 * Keyguard lock obtained in onCreate. onDestroy re-enables it only when it is non-null, which
	 * covers an onCreate that threw before creating it.
	 */
	KeyguardManager.KeyguardLock kl;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// AutoAnswerRunnable reposts itself on every run, so without this removal it would keep
		// firing after the activity is gone.
		handlernew.removeCallbacks(sendUpdatesToUI);
		if (kl != null)
			kl.reenableKeyguard();
	}

	// Polls every 100 ms and answers the call once getSound exceeds 7.0
	class AutoAnswerRunnable implements Runnable {
		public void run() {

			// Reschedules before testing, so polling continues every 100 ms whatever the outcome,
			// until onDestroy removes the callback.
			handlernew.postDelayed(this, 100);
			if (getSound > 7.0) {
				// Answers by sending a single key-up headset-hook event as an ordered MEDIA_BUTTON
				// broadcast limited to receivers holding CALL_PRIVILEGED, then closes the screen.
				Intent answerIntent = new Intent("android.intent.action.MEDIA_BUTTON");
				answerIntent.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				sendOrderedBroadcast(answerIntent, "android.permission.CALL_PRIVILEGED");
				finish();

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup sits in one try block. Any exception is logged, and the activity stays
		// open with whatever part of the screen was already built.
		try {

			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.ftw_activity_incomingcall);

			// The displayed number comes from the incoming_number extra, while Numberr below comes
			// from a separate number extra.
			number = getIntent().getStringExtra("incoming_number");
			FTW_Global.OutGoing_No = number;
			Display display = getWindowManager().getDefaultDisplay();
			// Button size used for theme 5 is one third of the screen width and one eleventh of
			// its height. For example, a 1080x1920 display gives 360x174 after integer division.
			int iv_width = display.getWidth() / 3;
			int iv_height = display.getHeight() / 11;

			// The listener is only created here. Its call-state callbacks close the screen or
			// rebind the buttons.
			phoneCallListener = new PhoneCallListener();
			incommimg_activity = this;

			activityContext = this;
			// Stored in a static field so that the static finishActivity can reach the telephony
			// service without an instance.
			localTelephonyManager = (TelephonyManager) activityContext
					.getSystemService(
							Context.TELEPHONY_SERVICE);

			// Disables the lock screen so the call screen shows over it; onDestroy undoes this.
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			kl = km.newKeyguardLock("MyKeyguardLock");
			kl.disableKeyguard();
			share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The saved path points to an image file that is used only when BACKGROUNG_IMAGE_NO is
			// 0, which is also its default. THEME_NO defaults to theme 1.
			path = share.getString("VIDEO_PATH", "");
			background_image_no = share.getInt("BACKGROUNG_IMAGE_NO", 0);
			themeno = share.getInt("THEME_NO", 1);
			// Removing before posting keeps at most one poll queued. Polling starts before the
			// EXIT check, so even that early-return path leaves a poll for onDestroy to cancel.
			handlernew.removeCallbacks(sendUpdatesToUI);
			handlernew.postDelayed(sendUpdatesToUI, 100);

			// Closes this activity when it is started with the EXIT flag
			if(getIntent().getBooleanExtra("EXIT", false))
			{
				isActivityOpened = false;
				finish();  
				return;
			}

			isActivityOpened = true;

			// Requires the intent to carry extras. With none, getExtras() returns null, this call
			// throws, and the catch below ends setup at this point.
			Numberr = getIntent().getExtras().getString("number");

			pm = getPackageManager();
			Image_Photo = (ImageView) findViewById(R.id.Image_Photo);

			// Values 1 to 14 pick a bundled drawable as background, and any other value falls back
			// to bg_1. Value 0 decodes the saved image file if it exists and otherwise leaves the
			// view empty.
			switch (background_image_no) {
				case 0:
					File imgFile = new File(path);
					if (imgFile.exists()) {
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						Image_Photo.setImageBitmap(myBitmap);
					}
					break;
				case 1:
					Image_Photo.setBackgroundResource(R.drawable.bg_1);
					break;
				case 2:
					Image_Photo.setBackgroundResource(R.drawable.bg_2);
					break;
				case 3:
					Image_Photo.setBackgroundResource(R.drawable.bg_3);
					break;
				case 4:
					Image_Photo.setBackgroundResource(R.drawable.bg_4);
					break;
				case 5:
					Image_Photo.setBackgroundResource(R.drawable.bg_5);
					break;
				case 6:
					Image_Photo.setBackgroundResource(R.drawable.bg_6);
					break;
				case 7:
					Image_Photo.setBackgroundResource(R.drawable.bg_7);
					break;
				case 8:
					Image_Photo.setBackgroundResource(R.drawable.bg_8);
					break;
				case 9:
					Image_Photo.setBackgroundResource(R.drawable.bg_9);
					break;
				case 10:
					Image_Photo.setBackgroundResource(R.drawable.bg_10);
					break;
				case 11:
					Image_Photo.setBackgroundResource(R.drawable.bg_11);
					break;
				case 12:
					Image_Photo.setBackgroundResource(R.drawable.bg_12);
					break;
				case 13:
					Image_Photo.setBackgroundResource(R.drawable.bg_13);
					break;
				case 14:
					Image_Photo.setBackgroundResource(R.drawable.bg_14);
					break;
				default:
					Image_Photo.setBackgroundResource(R.drawable.bg_1);
					break;
			}

			// Saves the raw, unstripped number under CON_NUMBER, before the prefix stripping at
			// the end of onCreate.
			editor = share.edit();
			editor.putString("CON_NUMBER", number);
			editor.commit();
			text = (TextView) findViewById(R.id.phon_num);
			text.setText(number);

			name1 = (TextView) findViewById(R.id.cont_name);

			// When launched with a number extra, the screen closes itself 10 ms later through
			// FinishRunnable, while the rest of this setup still runs.
			if (getIntent().hasExtra("number"))
				new Handler().postDelayed(new FinishRunnable(), 10);

			btnAccept = (ImageView) findViewById(R.id.answer);
			// buttonEffect adds the pressed-state tint to each button.
			buttonEffect(btnAccept);
			btnReject = (ImageView) findViewById(R.id.reject);
			buttonEffect(btnReject);
			reject_txt = (TextView) findViewById(R.id.reject_txt);
			answer_txt = (TextView) findViewById(R.id.answer_txt);

			// With the CHRISTMAS_Theme_ON preference false, themes 1 to 5 choose the button
			// drawables, and theme 5 also resizes the buttons and hides their labels. When the
			// preference is true, this block sets nothing.
			if (share.getBoolean("CHRISTMAS_Theme_ON", false) == false) {
				switch (themeno) {
					case 1:
						btnAccept.setBackgroundResource(R.drawable.theme1);
						btnReject
								.setBackgroundResource(R.drawable.theme1_1);
						reject_txt.setVisibility(View.VISIBLE);
						answer_txt.setVisibility(View.VISIBLE);
						break;
					case 2:
						btnAccept.setBackgroundResource(R.drawable.theme2);
						btnReject
								.setBackgroundResource(R.drawable.theme2_2);
						reject_txt.setVisibility(View.VISIBLE);
						answer_txt.setVisibility(View.VISIBLE);
						break;
					case 3:
						btnAccept.setBackgroundResource(R.drawable.theme3);
						btnReject
								.setBackgroundResource(R.drawable.theme3_3);
						reject_txt.setVisibility(View.VISIBLE);
						answer_txt.setVisibility(View.VISIBLE);
						break;
					case 4:
						btnAccept.setBackgroundResource(R.drawable.theme4);
						btnReject
								.setBackgroundResource(R.drawable.theme4_1);
						reject_txt.setVisibility(View.VISIBLE);
						answer_txt.setVisibility(View.VISIBLE);
						break;
					case 5:
						ViewGroup.LayoutParams eparams1 = btnAccept.getLayoutParams();
						eparams1.width = iv_width;
						eparams1.height = iv_height;
						ViewGroup.LayoutParams eparams2 = btnReject.getLayoutParams();
						eparams2.width = iv_width;
						eparams2.height = iv_height;
						btnAccept.setBackgroundResource(R.drawable.theme5);
						btnReject
								.setBackgroundResource(R.drawable.theme5_1);
						reject_txt.setVisibility(View.GONE);
						answer_txt.setVisibility(View.GONE);
						break;
					default://theme 1 
						btnAccept.setBackgroundResource(R.drawable.theme1);
						btnReject
								.setBackgroundResource(R.drawable.theme1_1);
						reject_txt.setVisibility(View.VISIBLE);
						answer_txt.setVisibility(View.VISIBLE);
						break;
				}
			}
			// Applied whatever the Christmas flag is, so theme 5 sizing and drawables take effect
			// in both cases. When the flag is off, this repeats the work above.
			switch (themeno) {
				case 5:
					ViewGroup.LayoutParams eparams1 = btnAccept.getLayoutParams();
					eparams1.width = iv_width;
					eparams1.height = iv_height;
					ViewGroup.LayoutParams eparams2 = btnReject.getLayoutParams();
					eparams2.width = iv_width;
					eparams2.height = iv_height;
					btnAccept.setBackgroundResource(R.drawable.theme5);
					btnReject
							.setBackgroundResource(R.drawable.theme5_1);
					reject_txt.setVisibility(View.GONE);
					answer_txt.setVisibility(View.GONE);
					break;
			}

			btnAccept.setOnClickListener(new AcceptClickListener());
			btnReject.setOnClickListener(new RejectClickListener());
			// Runs before the prefix stripping below. The lookup reads the number back from the
			// text view rather than from its argument.
			getContactDetails(number);

			// Strips a leading 0 and then a +91 prefix; for example, 09876543210 and +919876543210
			// both become 9876543210. Only the static field changes, not the displayed text or the
			// saved preference.
			if (number != null) {
				if (number.startsWith("0")) {
					number = number.substring(1);
				}
				if (number.startsWith("+91")) {
					number = number.substring(3);
				}
			}
		} catch (Exception e) {
			Log.d("Exception", e.toString());
			e.printStackTrace();
		}

	}

	// Looks up the caller's contact name for the number shown on screen
	private void getContactDetails(String number) {
		// Queries the PhoneLookup filter URI with the URL-encoded on-screen text, asking for name
		// and id sorted by localized name, and uses only the first row.
		Cursor cursor = getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(text.getText().toString())),
				new String[] { "display_name", "_id" }, null, null,
				"display_name COLLATE LOCALIZED ASC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
				contactID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				name1.setText(contactName);
				// Persists the matched name under CON_NAME. With no match, the preference keeps
				// any earlier value.
				editor = share.edit();
				editor.putString("CON_NAME", contactName);
				editor.commit();
			} else {
				// The placeholder goes only into the static field; the name view and the
				// preference are left unchanged.
				contactName = "theme_1_bg Caller";
			}
			cursor.close();
		}
	}

	/**
	 * The three AnimationListener callbacks are empty; they exist to satisfy the interface the
	 * class declares.
	 */
	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	private class RejectClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			RejectCall();
		}


	}

	private class AcceptClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				// Sleeps 500 ms on the main thread before answering, which blocks the UI for that
				// time.
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			recivecall();
		}
	}

	private void recivecall() {
		// Starts a new thread on each call, so repeated taps start separate answer attempts.
		new Thread(new AnswerCallRunnable()).start();
	}

	// Sends the headset-hook key, falling back to MEDIA_BUTTON broadcasts
	@SuppressWarnings("deprecation")
	class AnswerCallRunnable implements Runnable {
		public void run() {
			try {
				// Injects the key through the shell input command. The MEDIA_BUTTON fallback runs
				// only if exec itself throws IOException, not when the command fails after
				// starting.
				Runtime.getRuntime().exec(
						"input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));
			} catch (IOException e) {
				Intent keyDownIntent = new Intent(
						"android.intent.action.MEDIA_BUTTON").putExtra(
						"android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
				Intent keyUpIntent = new Intent(
						"android.intent.action.MEDIA_BUTTON").putExtra(
						"android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				// Sends a down event and then an up event, in that order, to form one full button
				// press, then closes the screen.
				getApplicationContext().sendOrderedBroadcast(keyDownIntent,
						"android.permission.CALL_PRIVILEGED");
				getApplicationContext().sendOrderedBroadcast(keyUpIntent,
						"android.permission.CALL_PRIVILEGED");
				finish();
			}
		}
	}

	class FinishRunnable implements Runnable {
		public void run() {
			// Clears the open flag before finishing so it reflects the closed screen.
			FTW_Activity_Incomingcall.isActivityOpened = false;
			finish();
		}
	}

	/**
	 * Reaches the phone service through the hidden ServiceManager by reflection, in order: a
	 * ServiceManagerNative proxy built from a null binder, getService("phone"), the stub's
	 * asInterface, then endCall.
	 */
	public void disconnectCall() {
		try {
			String serviceManagerName = "android.os.ServiceManager";
			String serviceManagerNativeName = "android.os.ServiceManagerNative";
			String telephonyName = "com.android.internal.telephony.ITelephony";
			Class<?> telephonyClass;
			Class<?> telephonyStubClass;
			Class<?> serviceManagerClass;
			Class<?> serviceManagerNativeClass;
			Method telephonyEndCall;
			Object telephonyObject;
			Object serviceManagerObject;
			telephonyClass = Class.forName(telephonyName);
			// Takes the first nested class of ITelephony as the stub that provides asInterface.
			telephonyStubClass = telephonyClass.getClasses()[0];
			serviceManagerClass = Class.forName(serviceManagerName);
			serviceManagerNativeClass = Class.forName(serviceManagerNativeName);
			Method getService;
			getService = serviceManagerClass.getMethod("getService", String.class);
			Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
			Binder tmpBinder = new Binder();
			tmpBinder.attachInterface(null, "fake");
			Object nullBinder = null;
			serviceManagerObject = tempInterfaceMethod.invoke(null, nullBinder);
			phoneBinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
			Method serviceMethod = telephonyStubClass.getMethod("asInterface", IBinder.class);
			telephonyObject = serviceMethod.invoke(null, phoneBinder);
			telephonyEndCall = telephonyClass.getMethod("endCall");
			telephonyEndCall.invoke(telephonyObject);
			// Closes the screen only when every reflective step succeeded. On failure the error is
			// logged and the activity stays open.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "FATAL ERROR: could not connect to telephony subsystem");
			Log.e(TAG, "Exception object: " + e);
		}
	}

	private static final String TAG = null;
	static TelephonyManager localTelephonyManager;

	private void RejectCall() {
		// Finds the private getITelephony method by name on the concrete TelephonyManager class,
		// makes it accessible, and calls endCall on the object it returns.
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Java reflection to gain access to TelephonyManager's
			// ITelephony getter
			Class c = Class.forName(telephony.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			// The hidden object implements no interface of this app, so its own endCall is invoked.
			Object telephonyService = m.invoke(telephony); // Get the internal ITelephony object
			Method endCall = telephonyService.getClass().getMethod("endCall");
			endCall.setAccessible(true);
			endCall.invoke(telephonyService);
			// Both the success and failure paths clear the open flag and close the screen, so the
			// reject button dismisses it even when a reflective step fails.
			isActivityOpened = false;
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			isActivityOpened = false;
			finish();


			Log.e("Error", "FATAL ERROR: could not connect to telephony subsystem");
			Log.e("Error", "Exception object: " + e);
		}
	}

	// Ends the current call through the hidden ITelephony interface
	public static void finishActivity() {


		// Uses the same reflective getITelephony and endCall sequence as RejectCall, but on the
		// static telephony manager and without closing any activity. Failures are only logged.
		try {
			// If no instance has set localTelephonyManager yet, the NullPointerException lands in
			// the catch, which logs it like every other failure here.
			Class c = Class.forName(localTelephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			Object telephonyService = m.invoke(localTelephonyManager); // Get the internal ITelephony object
			Method endCall = telephonyService.getClass().getMethod("endCall");
			endCall.setAccessible(true);
			endCall.invoke(telephonyService);
		} catch (Exception e) {
			try {

				Log.e("Error", "Exception object: " + e);

			} catch (Exception e2) {
				e2.toString();
			}
		}

	}


	/**
	 * Tints the view's background with a translucent black color filter on press and clears it on
	 * release. Returning false leaves the event unconsumed, so the click listeners still run.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						v.getBackground().setColorFilter(Color.parseColor("#4D000000"), PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP:
						v.getBackground().clearColorFilter();
						v.invalidate();
						break;
					default:
						break;
				}
				return false;
			}
		});

	}


	/**
	 * IDLE and OFFHOOK both clear the open flag and close the screen. RINGING swaps in button
	 * listeners that reject the same way and answer without the 500 ms delay.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		public boolean wasRinging;
		String LOG_TAG = "Call outgoing";

        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("DEBUG", "IDLE");
                    Log.i(LOG_TAG, "OFFHOOK State : " + state);
                    Log.i(LOG_TAG, "OFFHOOK");
                    isActivityOpened = false;
                    finish();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //Call is established
                    Log.e("DEBUG", "OFFHOOK");
                    Log.i(LOG_TAG, "OFFHOOK State : " + state);
                    Log.i(LOG_TAG, "OFFHOOK");
                    isActivityOpened = false;
                    finish();
					break;

                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e("DEBUG", "RINGING");
					break;
            }
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                // The loop body breaks on its first pass whether or not setting the listeners
                // throws, so it runs once.
                while (true) {
                    Log.i(LOG_TAG, "RINGING number : " + incomingNumber);
                    try {
                        btnReject.setOnClickListener(new RejectOnRingListener());

                        Log.i(LOG_TAG, "RINING State : " + state);
                        btnAccept.setOnClickListener(new AcceptOnRingListener());

                        Log.i(LOG_TAG, "RINING State : " + state);
                        break;

                    } catch (Exception e) {

                        break;
                    }
                }
            }
			
			
		}

		class AcceptOnRingListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				recivecall();
			}
		}

		

		class RejectOnRingListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				RejectCall();
			}
		}


	}

	/**
	 * Created in onCreate; it is the only place this listener instance is kept.
	 */
	PhoneCallListener phoneCallListener;

}

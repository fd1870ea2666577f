/*
 * Reacts to phone-state broadcasts while either stored flag, "ON" or "buliyan", is set. On a
 * ringing call with "ON" set, it arms a proximity-sensor listener that answers by sending a
 * headset-hook media-button broadcast on its second reading. If "buliyan" is also set, it opens
 * FTW_Activity_Incomingcall with the broadcast's extras. On off-hook or idle it disarms the
 * listener and closes that screen if it is open. Each broadcast may reach a new receiver instance,
 * so the armed listener is held in the static armedListener, where a later instance can unregister
 * it.
 */
package com.talvovo.autoear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.Toast;

import ftw.java.FTW_PreferencesValue;

public class FTW_PhoneStateBroadcastReceiver extends BroadcastReceiver {
	boolean service_onoff;
	String phoneNumber;
	private boolean On, callerid;
	Context mContext;
	SharedPreferences share, sp;
	static int width, height;
	SharedPreferences.Editor editor;
	Sensor proximitySensor;
	SensorManager sensorManager;
	boolean sensorPrimed = false;
	public static String recent_call_no;
	// The listener armed by the last ring, kept so that a later receiver can disarm it.
	static SensorEventListener armedListener;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		mContext = context;
		On = FTW_PreferencesValue.getbooleanOn("ON", mContext);
		callerid = FTW_PreferencesValue.getbooleanOn("buliyan", mContext);
		share = PreferenceManager.getDefaultSharedPreferences(mContext);
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		service_onoff = share.getBoolean("INCOMINGCALLSERVICE_ONOFF", false);
		if (On || callerid) {
			// Screen size saved in the "dim" preferences is copied into the static width and
			// height, with 0 when a value is not stored.
			sp = context.getSharedPreferences("dim", Context.MODE_PRIVATE);
			width = sp.getInt("width", 0);
			height = sp.getInt("height", 0);
			if (intent.getExtras() != null) {
				String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if (state != null) {
					// phone call is ringing
					if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
						Handler handler = new Handler();
						// Posted with no delay to the receiver's thread. callerid is checked only
						// inside the On branch, so the incoming screen opens only when both flags
						// are set. Example: On true and callerid false arms the sensor only; On
						// false and callerid true does nothing on ringing.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								try {
									if (On) {
										if (proximitySensor == null) {
											Toast.makeText(
													mContext,
													"No Light Sensor! quit-",
													Toast.LENGTH_LONG).show();
										} else {
											// Stored before registering so that an idle or
											// off-hook broadcast arriving later can remove this
											// instance's listener.
											armedListener = proximitySensorEventListener;
											sensorManager
													.registerListener(
															proximitySensorEventListener,
															proximitySensor,
															SensorManager.SENSOR_DELAY_NORMAL);
										}

									
										if (callerid) {
											// Sleeps on the handler's thread for half a second
											// before starting the incoming screen in a new task.
											Thread.sleep(500);         
											Intent in = new Intent(context,
													FTW_Activity_Incomingcall.class);
																				
											in.putExtras(intent);
											in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

											mContext.startActivity(in);
										}
									}

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}, 0);
					}
					// Idle and off-hook both end auto-answer: the listener is removed, and the
					// screen's opened flag is cleared before finish so a later broadcast does not
					// finish it again.
					if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
						sensorManager.unregisterListener(armedListener);
						if (FTW_Activity_Incomingcall.isActivityOpened) {
							FTW_Activity_Incomingcall.isActivityOpened = false;
							FTW_Activity_Incomingcall.incommimg_activity.finish();
						}
					}
					if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
						sensorManager.unregisterListener(armedListener);
						if (FTW_Activity_Incomingcall.isActivityOpened) {
							FTW_Activity_Incomingcall.isActivityOpened = false;
							FTW_Activity_Incomingcall.incommimg_activity.finish();
						}
					}
				}

			}
		}
	}

	// Answers the call by simulating a headset button release
	private void answerPhoneHeadsethook(Context context) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.putExtra(
				Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK));
		// Sent as an ordered broadcast that reaches only receivers holding CALL_PRIVILEGED; the
		// key event is an ACTION_UP of the headset-hook key.
		context.sendOrderedBroadcast(intent,
				"android.permission.CALL_PRIVILEGED");
	}

	SensorEventListener proximitySensorEventListener = new ProximitySensorHandler();

	class ProximitySensorHandler implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			// The first reading after registering is skipped
			if (!sensorPrimed) {
				// sensorPrimed belongs to the receiver instance and starts false, so each
				// registration skips exactly one event.
				sensorPrimed = true;
				return;
			}

			// The next reading answers the call whatever its distance value, shows a toast, then
			// resets the flag and unregisters, so one ring answers at most once.
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				answerPhoneHeadsethook(mContext); 
			
				Toast.makeText(mContext,
						"call recived",
						50).show();

				sensorPrimed = false;
				sensorManager.unregisterListener(this);

			}

		}

	}
}

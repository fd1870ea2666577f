/*
 * Robolectric tests of the call flow. Phone-state broadcasts sent through phoneState drive the
 * app, which is expected to arm the proximity sensor, open the incoming screen, or open the
 * outgoing screen after a dial. Before each test, resetCallState clears the static screen flags,
 * the outgoing number and the speaker state, and installs the Contacts provider so that "5550101"
 * resolves to "Ada". The assertions then read what the app left behind: started activities, sensor
 * listeners, toasts, media-button broadcasts, stored preferences, and the views of screens built
 * from the intents the app started. Preferences come from FTW_PickersTest.prefs, which is the same
 * default SharedPreferences that FTW_PreferencesValue writes.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ftw.java.FTW_Global;
import ftw.java.FTW_PreferencesValue;
import ftw.java.FTW_Utils;

import static com.talvovo.autoear.FTW_PickersTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FTW_CallsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager is used to register fake sensors, to list the listeners the app
	 * has registered, and to deliver readings to them.
	 */
	private final SensorManager sensors = app.getSystemService(SensorManager.class);

	/** The host's contacts, answering the PhoneLookup query for the one contact a test puts in. */
	public static class Contacts extends ContentProvider {
		/**
		 * Both fields are static so that resetCallState can set them on the class, and the
		 * provider instance that Robolectric creates sees them. The number is compared with the
		 * lookup URI's last path segment.
		 */
		static String number, name;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only display_name and _id are offered. A lookup for any other number or URI returns
			// an empty cursor rather than null, so the app sees the caller as having no contact.
			MatrixCursor cursor = new MatrixCursor(new String[] { "display_name", "_id" });
			// A PhoneLookup URI ends in phone_lookup followed by the number, so its first segment
			// names the table and its last segment is the number looked up.
			if (uri.getPathSegments().get(0).equals("phone_lookup") && uri.getLastPathSegment().equals(number)) {
				cursor.addRow(new Object[] { name, 42 });
			}
			return cursor;
		}

		/**
		 * The remaining provider methods do nothing. onCreate returns true so that the provider
		 * counts as started.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * These statics keep their values from one test to the next unless set back here, so a screen
	 * flag or a speaker state that one test leaves behind cannot change the next test.
	 */
	@Before
	public void resetCallState() {
		FTW_Activity_Incomingcall.isActivityOpened = false;
		FTW_Activity_Outgoingcall.isActivityOpened = false;
		FTW_Global.OutGoing_No = "";
		FTW_Utils.speakerOff = true;
		Contacts.number = "5550101";
		Contacts.name = "Ada";
		// Registering the provider under the contacts authority makes the app's ContactsContract
		// queries reach Contacts instead of an empty system provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * The incoming number is always "5550101", whatever the state. Idling the main looper then
	 * runs the app's broadcast handling and anything it posts, so the test asserts on the finished
	 * result rather than on queued work.
	 */
	private void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "5550101"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The list is rebuilt from every broadcast sent since the test began, in send order, so
	 * repeated calls also count key events that earlier steps sent.
	 */
	private List<KeyEvent> mediaButtons() {
		List<KeyEvent> keys = new ArrayList<>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) {
				keys.add((KeyEvent) sent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
			}
		}
		return keys;
	}

	/**
	 * Both switches are turned on, because the screen only opens when ON and buliyan are both set.
	 * The screen is then built from the very intent the app started, so it gets the extras the app
	 * put in, and setup takes it through create, start and resume.
	 */
	private Activity ringIntoIncomingScreen() {
		FTW_PreferencesValue.setbooleanOn("ON", true, app);
		FTW_PreferencesValue.setbooleanOn("buliyan", true, app);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FTW_Activity_Incomingcall.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(FTW_Activity_Incomingcall.class, started).setup().get();
	}

	@Test
	public void ringingArmsTheProximitySensorWhoseSecondReadingAnswers() {
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		FTW_PreferencesValue.setbooleanOn("ON", true, app);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A reading of 0 is the nearest distance. The first such reading only arms the answer and
		// sends no key; the second sends one HEADSETHOOK, shows the answer toast and unregisters
		// the listener.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0 }).build());
		assertTrue(mediaButtons().isEmpty());
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0 }).build());
		assertEquals(1, mediaButtons().size());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, mediaButtons().get(0).getKeyCode());
		assertEquals("call recived", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void ringingWithoutASensorOrWithoutOnDoesNotAnswer() {
		FTW_PreferencesValue.setbooleanOn("buliyan", true, app);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		FTW_PreferencesValue.setbooleanOn("ON", true, app);
		FTW_PreferencesValue.setbooleanOn("buliyan", false, app);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals("No Light Sensor! quit-", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incomingScreenShowsCallerBackgroundAndThemeAndClosesWhenTheCallEnds() {
		prefs().edit().putInt("BACKGROUNG_IMAGE_NO", 3).putInt("THEME_NO", 2).commit();
		Activity incoming = ringIntoIncomingScreen();
		assertEquals("5550101", ((TextView) incoming.findViewById(R.id.phon_num)).getText().toString());
		assertEquals("Ada", ((TextView) incoming.findViewById(R.id.cont_name)).getText().toString());
		assertEquals("5550101", prefs().getString("CON_NUMBER", ""));
		assertEquals("Ada", prefs().getString("CON_NAME", ""));
		assertEquals(R.drawable.bg_3, shadowOf(incoming.findViewById(R.id.Image_Photo).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.theme2, shadowOf(incoming.findViewById(R.id.answer).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.theme2_2, shadowOf(incoming.findViewById(R.id.reject).getBackground()).getCreatedFromResId());

		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(incoming.isFinishing());
		Activity answered = ringIntoIncomingScreen();
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertTrue(answered.isFinishing());
	}

	@Test
	public void incomingButtonsSitBelowTheCallerAndOnScreenWithLabelledAndUnlabelledThemes() {
		for (int theme : new int[] { 2, 5 }) {
			prefs().edit().putInt("THEME_NO", theme).commit();
			// The screen from the previous pass is never finished, so the flag is cleared by hand
			// so that each pass rings from the same state.
			FTW_Activity_Incomingcall.isActivityOpened = false;
			Activity incoming = ringIntoIncomingScreen();
			View screen = incoming.findViewById(R.id.Image_Photo);
			for (int id : new int[] { R.id.answer, R.id.reject }) {
				View button = incoming.findViewById(id);
				// Each button must start at or below the bottom of the contact name and end within
				// the height of the Image_Photo view, so it lies inside the shown screen.
				assertTrue("theme " + theme, button.getTop() >= incoming.findViewById(R.id.cont_name).getBottom());
				assertTrue("theme " + theme, button.getBottom() <= screen.getHeight());
			}
		}
	}

	@Test
	public void callScreensGiveTheLockScreenBackStopPollingAndCloseAtOnceOnExit() {
		Intent ringing = new Intent().putExtra("incoming_number", "5550101");
		ActivityController<FTW_Activity_Incomingcall> screen = Robolectric.buildActivity(FTW_Activity_Incomingcall.class, ringing).setup();
		KeyguardManager.KeyguardLock lock = screen.get().kl;
		assertFalse(shadowOf(lock).isEnabled());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(lock).isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		// The EXIT extra must make either screen finish during setup and clear its
		// isActivityOpened flag.
		Activity exiting = Robolectric.buildActivity(FTW_Activity_Incomingcall.class, ringing.putExtra("EXIT", true)).setup().get();
		assertTrue(exiting.isFinishing());
		assertFalse(FTW_Activity_Incomingcall.isActivityOpened);
		exiting = Robolectric.buildActivity(FTW_Activity_Outgoingcall.class, new Intent().putExtra("EXIT", true)).setup().get();
		assertTrue(exiting.isFinishing());
		assertFalse(FTW_Activity_Outgoingcall.isActivityOpened);
	}

	@Test
	public void answerSendsTheHeadsetKeyAndCloses() throws Exception {
		Activity incoming = ringIntoIncomingScreen();
		incoming.findViewById(R.id.answer).performClick();
		// The screen is polled for up to 100 times 50 ms, five seconds in all, which leaves time
		// for an answer that finishes the screen asynchronously.
		for (int waited = 0; !incoming.isFinishing() && waited < 100; waited++) {
			Thread.sleep(50);
		}
		assertTrue(incoming.isFinishing());
		List<KeyEvent> keys = mediaButtons();
		// Exactly two key events are expected, a press followed by a release, and the release
		// carries HEADSETHOOK.
		assertEquals(2, keys.size());
		assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
		assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(1).getKeyCode());
	}

	/** The hidden ITelephony as phones before Android 9 have it, with endCall. */
	public interface OlderITelephony {
		boolean endCall();
	}

	@Test
	public void rejectEndsTheCallThroughTheTelephonyServiceAndCloses() {
		final List<String> calls = new ArrayList<>();
		// The proxy records each method name called on it. asBinder returns a new Binder so that
		// the service manager can hold the proxy; every other call returns TRUE, which is the
		// boolean that endCall reports.
		Object phone = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITelephony.class, OlderITelephony.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return method.getName().equals("asBinder") ? new Binder() : Boolean.TRUE;
				});
		// Once the proxy is registered as the telephony binder service, the app's telephony lookup
		// yields this proxy, and endCall is reached through it by name.
		ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, (ITelephony) phone);
		Activity incoming = ringIntoIncomingScreen();
		incoming.findViewById(R.id.reject).performClick();
		assertTrue(calls.contains("endCall"));
		assertTrue(incoming.isFinishing());
		assertFalse(FTW_Activity_Incomingcall.isActivityOpened);
	}

	/**
	 * The ordered broadcast carries the number both as an extra and as the initial result data, as
	 * a dial does, before the call goes off-hook. The method returns the screen the app started,
	 * or null when it started none.
	 */
	private Intent dial(String number) {
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number),
				null, null, null, Activity.RESULT_OK, number, null);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void outgoingCallOpensItsScreenUntilTheCallEnds() {
		prefs().edit().putBoolean("OUTGOINGCALLSERVICE_ONOFF", true).commit();
		Intent started = dial("5550199");
		assertEquals("5550199", FTW_Global.OutGoing_No);
		assertEquals(FTW_Activity_Outgoingcall.class.getName(), started.getComponent().getClassName());
		Activity outgoing = Robolectric.buildActivity(FTW_Activity_Outgoingcall.class, started).setup().get();
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(outgoing.isFinishing());
	}

	@Test
	public void outgoingCallIsLeftAloneWhenSwitchedOffOrWhileTheIncomingScreenIsOpen() {
		assertNull(dial("5550199"));
		assertEquals("", FTW_Global.OutGoing_No);
		prefs().edit().putBoolean("OUTGOINGCALLSERVICE_ONOFF", true).commit();
		FTW_Activity_Incomingcall.isActivityOpened = true;
		assertNull(dial("5550199"));
	}

	@Test
	public void outgoingScreenShowsTheCalleeAndItsButtonsWork() {
		prefs().edit().putBoolean("OUTGOINGCALLSERVICE_ONOFF", true).putInt("BACKGROUNG_IMAGE_NO", 5).putInt("THEME_NO", 4).commit();
		// Dialing "5550101" resolves to Ada through Contacts. With no photo available, the caller
		// image falls back to ic_launcher, while background 5 and theme 4 give bg_5 and theme4_1.
		Activity outgoing = Robolectric.buildActivity(FTW_Activity_Outgoingcall.class, dial("5550101")).setup().get();
		assertEquals("5550101", ((TextView) outgoing.findViewById(R.id.outgoing_call_txt_caller_mob_no)).getText().toString());
		assertEquals("Ada", ((TextView) outgoing.findViewById(R.id.outgoing_call_txt_caller_name)).getText().toString());
		assertEquals(R.drawable.ic_launcher, shadowOf(((ImageView) outgoing.findViewById(R.id.out_img_caller)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bg_5, shadowOf(outgoing.findViewById(R.id.img_lock_bg).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.theme4_1, shadowOf(outgoing.findViewById(R.id.reject).getBackground()).getCreatedFromResId());

		AudioManager audio = app.getSystemService(AudioManager.class);
		ImageView speaker = outgoing.findViewById(R.id.img_btn_speaker);
		ImageView mute = outgoing.findViewById(R.id.img_btn_mute);
		// The first pass turns speaker and mute on and the second turns them off, checking both
		// the AudioManager state and the pressed or plain image each time. The mute image is
		// compared by its bitmap against the decoded mute_press or mute resource.
		for (boolean on : new boolean[] { true, false }) {
			speaker.performClick();
			assertEquals(on, audio.isSpeakerphoneOn());
			assertEquals(on ? R.drawable.speaker_press : R.drawable.speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());
			mute.performClick();
			assertEquals(on, audio.isMicrophoneMute());
			assertSame(((BitmapDrawable) outgoing.getDrawable(on ? R.drawable.mute_press : R.drawable.mute)).getBitmap(),
					((BitmapDrawable) mute.getDrawable()).getBitmap());
		}

		// The keypad button opens the dialer with an empty tel: URI, and the contact button opens
		// a pick on the contacts list.
		outgoing.findViewById(R.id.img_btn_keypad).performClick();
		Intent keypad = shadowOf(outgoing).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, keypad.getAction());
		assertEquals("tel:", keypad.getDataString());
		outgoing.findViewById(R.id.img_btn_contect).performClick();
		Intent contacts = shadowOf(outgoing).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, contacts.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
	}
}

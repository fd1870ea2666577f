/*
 * Drives the settings screen under Robolectric and checks what it does through shared preferences,
 * toasts, dialogs and started activities. Each test builds its own screen, and a screen built
 * later in the same test sees what an earlier one wrote to preferences. Helpers from
 * FTW_PickersTest carry out the gallery, camera and crop steps and return the saved image path.
 * Turning a service on depends on an image stored under VIDEO_PATH: with one, the row switches at
 * once; without one, the screen first asks for a picture.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.talvovo.autoear.FTW_PickersTest.chooseIn;
import static com.talvovo.autoear.FTW_PickersTest.cropAndSave;
import static com.talvovo.autoear.FTW_PickersTest.pickFromGallery;
import static com.talvovo.autoear.FTW_PickersTest.prefs;
import static com.talvovo.autoear.FTW_PickersTest.takenPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FTW_SettingActivityTest {

	/**
	 * setup() runs the activity through create, start and resume, so its views are laid out and
	 * clickable when it is returned.
	 */
	private Activity settings() {
		return Robolectric.buildActivity(FTW_SettingActivity.class).setup().get();
	}

	private boolean checked(Activity settings, int id) {
		return ((CheckBox) settings.findViewById(id)).isChecked();
	}

	/** With an image stored, the row turns the service on and the box turns it off again. */
	private void switchWithAnImage(int row, int box, String key, String name) {
		// Writing the image path before the screen is built means the row finds an image and
		// switches the service directly instead of asking for one.
		prefs().edit().putString("VIDEO_PATH", "/sdcard/bg.jpg").commit();
		Activity settings = settings();
		settings.findViewById(row).performClick();
		// The default false makes a missing key fail here, so the click must have stored true.
		assertTrue(prefs().getBoolean(key, false));
		assertTrue(checked(settings, box));
		assertEquals(name + " Call Service Started...", ShadowToast.getTextOfLatestToast());
		// A second screen built from scratch must also show the box ticked, which holds only if
		// the state is read back from preferences.
		assertTrue(checked(settings(), box));
		settings.findViewById(box).performClick();
		// The default is true here, so the check passes only when false was actually written, not
		// when the key is missing.
		assertFalse(prefs().getBoolean(key, true));
		assertFalse(checked(settings, box));
		assertEquals(name + " Call Service Stopped...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incomingServiceWithAnImageTurnsOnAndOff() {
		switchWithAnImage(R.id.incomingservice, R.id.incomingservice_unlock, "INCOMINGCALLSERVICE_ONOFF", "InComing");
	}

	@Test
	public void outgoingServiceWithAnImageTurnsOnAndOff() {
		switchWithAnImage(R.id.outgoingservice, R.id.outgoingservice_unlock, "OUTGOINGCALLSERVICE_ONOFF", "OutGoing");
	}

	@Test
	public void serviceWithoutAnImageAsksForOneAndTurnsOnOnceItIsCropped() {
		Activity settings = settings();
		settings.findViewById(R.id.incomingservice).performClick();
		// No VIDEO_PATH is stored in this test, so the click only asks for a photo and opens the
		// picker dialog, and the service stays off until an image is saved.
		assertEquals("Select Default Photo", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("INCOMINGCALLSERVICE_ONOFF", false));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.camera));

		String path = cropAndSave(settings, pickFromGallery(settings));
		assertEquals(path, prefs().getString("VIDEO_PATH", ""));
		assertTrue(prefs().getBoolean("INCOMINGCALLSERVICE_ONOFF", false));
		// Only the service whose row was clicked is turned on, and the other key stays unset.
		assertFalse(prefs().getBoolean("OUTGOINGCALLSERVICE_ONOFF", false));
		assertTrue(checked(settings, R.id.incomingservice_unlock));
		assertEquals("Successfully inserted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceWithoutAnImageTakesOneWithTheCameraThoughTheScreenIsRecreated() throws Exception {
		ActivityController<FTW_SettingActivity> screen = Robolectric.buildActivity(FTW_SettingActivity.class).setup();
		screen.get().findViewById(R.id.outgoingservice).performClick();
		Intent capture = chooseIn(screen.get(), R.id.camera);
		File shot = takenPicture(capture);
		// Recreating the screen between starting the capture and receiving its result makes the
		// new instance handle the result, so the pending choice of the outgoing service must
		// survive the recreation.
		Activity settings = screen.recreate().get();
		shadowOf(settings).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), cropAndSave(settings, shadowOf(settings).getNextStartedActivity()));
		assertEquals(shot.getPath(), prefs().getString("VIDEO_PATH", ""));
		assertTrue(prefs().getBoolean("OUTGOINGCALLSERVICE_ONOFF", false));
		assertTrue(checked(settings, R.id.outgoingservice_unlock));
	}

	@Test
	public void cancelledCropLeavesTheServiceOff() {
		Activity settings = settings();
		settings.findViewById(R.id.outgoingservice).performClick();
		// The gallery request is answered with RESULT_CANCELED and no data.
		shadowOf(settings).receiveResult(pickFromGallery(settings), Activity.RESULT_CANCELED, null);
		assertFalse(prefs().getBoolean("OUTGOINGCALLSERVICE_ONOFF", false));
		assertFalse(checked(settings, R.id.outgoingservice_unlock));
		// The null default makes this fail if any path was stored.
		assertNull(prefs().getString("VIDEO_PATH", null));
	}

	@Test
	public void rowsOpenTheBackgroundAndThemePickers() {
		Activity settings = settings();
		settings.findViewById(R.id.selectimg).performClick();
		assertEquals(FTW_Activity_SetBackground.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.selecttheme).performClick();
		assertEquals(FTW_Activity_ThemeSelection.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}

package com.talvovo.autoear;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.talvovo.autoear.FTW_PickersTest.cropAndSave;
import static com.talvovo.autoear.FTW_PickersTest.pickFromGallery;
import static com.talvovo.autoear.FTW_PickersTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FTW_SettingActivityTest {

	private Activity settings() {
		return Robolectric.buildActivity(FTW_SettingActivity.class).setup().get();
	}

	private boolean checked(Activity settings, int id) {
		return ((CheckBox) settings.findViewById(id)).isChecked();
	}

	@Test
	public void incomingServiceWithAnImageTurnsOnAndOff() {
		prefs().edit().putString("VIDEO_PATH", "/sdcard/bg.jpg").commit();
		Activity settings = settings();
		settings.findViewById(R.id.incomingservice).performClick();
		assertTrue(prefs().getBoolean("INCOMINGCALLSERVICE_ONOFF", false));
		assertTrue(checked(settings, R.id.incomingservice_unlock));
		assertEquals("InComing Call Service Started...", ShadowToast.getTextOfLatestToast());
		assertTrue(checked(settings(), R.id.incomingservice_unlock));
		settings.findViewById(R.id.incomingservice_unlock).performClick();
		assertFalse(prefs().getBoolean("INCOMINGCALLSERVICE_ONOFF", true));
		assertFalse(checked(settings, R.id.incomingservice_unlock));
		assertEquals("InComing Call Service Stopped...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outgoingServiceWithAnImageTurnsOnAndOff() {
		prefs().edit().putString("VIDEO_PATH", "/sdcard/bg.jpg").commit();
		Activity settings = settings();
		settings.findViewById(R.id.outgoingservice_unlock).performClick();
		assertTrue(prefs().getBoolean("OUTGOINGCALLSERVICE_ONOFF", false));
		assertTrue(checked(settings, R.id.outgoingservice_unlock));
		assertEquals("OutGoing Call Service Started...", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.outgoingservice).performClick();
		assertFalse(prefs().getBoolean("OUTGOINGCALLSERVICE_ONOFF", true));
		assertFalse(checked(settings, R.id.outgoingservice_unlock));
		assertEquals("OutGoing Call Service Stopped...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceWithoutAnImageAsksForOneAndTurnsOnOnceItIsCropped() {
		Activity settings = settings();
		settings.findViewById(R.id.incomingservice).performClick();
		assertEquals("Select Default Photo", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("INCOMINGCALLSERVICE_ONOFF", false));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.camera));

		String path = cropAndSave(settings, pickFromGallery(settings));
		assertEquals(path, prefs().getString("VIDEO_PATH", ""));
		assertTrue(prefs().getBoolean("INCOMINGCALLSERVICE_ONOFF", false));
		assertFalse(prefs().getBoolean("OUTGOINGCALLSERVICE_ONOFF", false));
		assertTrue(checked(settings, R.id.incomingservice_unlock));
		assertEquals("Successfully inserted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledCropLeavesTheServiceOff() {
		Activity settings = settings();
		settings.findViewById(R.id.outgoingservice).performClick();
		shadowOf(settings).receiveResult(pickFromGallery(settings), Activity.RESULT_CANCELED, null);
		assertFalse(prefs().getBoolean("OUTGOINGCALLSERVICE_ONOFF", false));
		assertFalse(checked(settings, R.id.outgoingservice_unlock));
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

/*
 * Robolectric tests of the main screen. Each test starts the screen from the launch intent and
 * checks the permission request it makes. It also checks the two switches, which write the
 * preference keys "ON" and "buliyan", the row that opens settings, and the share, rate and more
 * rows of the popup menu. Because launch builds a fresh screen every time, calling it again shows
 * whether a switch's state is read back from preferences.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FTW_MainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Starts the screen the way the launcher does, from the manifest's launch intent. */
	private Activity launch() {
		// The launch intent must resolve to FTW_MainActivity, which checks that the manifest makes
		// this screen the launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(FTW_MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(FTW_MainActivity.class, launch).setup().get();
	}

	/**
	 * This uses the same default preferences and the same false default as FTW_PreferencesValue,
	 * so an unset switch reads as off.
	 */
	private boolean stored(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
	}

	private boolean checked(Activity main, int id) {
		return ((android.widget.CheckBox) main.findViewById(id)).isChecked();
	}

	@Test
	public void startShowsRowsBoxesMenuAndAsksForPermissions() {
		Activity main = launch();
		assertArrayEquals(FTW_MainActivity.PERMISSION,
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		for (int id : new int[] { R.id.activate_rel1, R.id.activate_rel2, R.id.activate_rel3,
				R.id.incomingservice_unlock1, R.id.outgoingservice_unlock1, R.id.menu }) {
			assertTrue(main.findViewById(id).isShown());
		}
		assertFalse(checked(main, R.id.incomingservice_unlock1));
		assertFalse(checked(main, R.id.outgoingservice_unlock1));
		PopupMenu options = new PopupMenu(main, main.findViewById(R.id.menu));
		assertTrue(main.onCreateOptionsMenu(options.getMenu()));
		assertEquals("Settings", options.getMenu().findItem(R.id.action_settings).getTitle());
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
	}

	@Test
	public void autoAnswerSwitchFlipsOnAndIsShownOnReopening() {
		Activity main = launch();
		main.findViewById(R.id.incomingservice_unlock1).performClick();
		assertTrue(stored("ON"));
		assertTrue(checked(launch(), R.id.incomingservice_unlock1));
		main.findViewById(R.id.activate_rel1).performClick();
		assertFalse(stored("ON"));
		assertFalse(checked(main, R.id.incomingservice_unlock1));
		assertFalse(checked(launch(), R.id.incomingservice_unlock1));
	}

	@Test
	public void callerScreenSwitchFlipsBuliyanAndIsShownOnReopening() {
		Activity main = launch();
		main.findViewById(R.id.activate_rel2).performClick();
		assertTrue(stored("buliyan"));
		assertTrue(checked(main, R.id.outgoingservice_unlock1));
		assertTrue(checked(launch(), R.id.outgoingservice_unlock1));
		main.findViewById(R.id.outgoingservice_unlock1).performClick();
		assertFalse(stored("buliyan"));
		assertFalse(checked(launch(), R.id.outgoingservice_unlock1));
	}

	@Test
	public void thirdRowOpensSettings() {
		Activity main = launch();
		main.findViewById(R.id.activate_rel3).performClick();
		assertEquals(FTW_SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each call taps the menu button again, so every row is clicked in a newly shown popup. The
	 * row is looked up inside the popup's content view, not inside the activity.
	 */
	private View popupRow(Activity main, int id) {
		main.findViewById(R.id.menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void menuPopupSharesRatesAndShowsMore() {
		Activity main = launch();
		popupRow(main, R.id.rlShare).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains(main.getString(R.string.share1) + "com.talvovo.autoear"));

		popupRow(main, R.id.llRate).performClick();
		assertEquals("market://details?id=com.talvovo.autoear",
				shadowOf(main).getNextStartedActivity().getDataString());

		popupRow(main, R.id.llMore).performClick();
		assertEquals(main.getString(R.string.more1),
				shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateAndMoreFallBackWithoutAnAppForTheirLink() {
		Activity main = launch();
		ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
		// Only an http browser is registered. With activity checking on, starting an intent that
		// nothing resolves throws ActivityNotFoundException, so the market link fails and Rate
		// must fall back to the Play Store web link.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		popupRow(main, R.id.llRate).performClick();
		assertEquals("http://play.google.com/store/apps/details?id=com.talvovo.autoear",
				shadowOf(main).getNextStartedActivity().getDataString());

		// Once a chooser activity is registered, More must reach its link through a chooser that
		// wraps it.
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
		choose.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choose);
		popupRow(main, R.id.llMore).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, more.getAction());
		assertEquals(main.getString(R.string.more1), ((Intent) more.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}
}

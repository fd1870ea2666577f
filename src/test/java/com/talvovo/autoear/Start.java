/*
 * Finds the app's launcher activity through the package manager, starts it with the launch intent
 * and idles the main looper so posted work finishes before anything is read. It then prints the
 * title, the requested permissions, the visible view tree and the options menu titles. Last, it
 * renders the laid-out root view into an ARGB bitmap saved as PNG, and the NATIVE graphics mode is
 * what makes that drawing produce real pixels.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a phone's launcher does, prints what the main screen shows and
 * writes a picture of it to target/main-screen.png. A start, not a test: run it with
 * mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Started " + launcher.getName() + ", titled \"" + screen.getTitle() + "\"");
		System.out.println("Asked for permissions: "
				+ String.join(", ", shadowOf(screen).getLastRequestedPermission().requestedPermissions));
		print(screen.getWindow().getDecorView(), "");
		// The PopupMenu is used only to get an empty Menu that onCreateOptionsMenu can fill.
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Options menu: " + menu.getItem(i).getTitle());
		}

		View root = screen.findViewById(android.R.id.content).getRootView();
		// The bitmap takes the root's size as laid out by setup, and a zero width or height would
		// make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/main-screen.png");
	}

	private static void print(View view, String indent) {
		// Returning before the recursion skips an invisible view together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// CheckBox is tested first because it is itself a TextView and would otherwise print its
		// label instead of its state.
		if (view instanceof CheckBox) {
			System.out.println(indent + "[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] checkbox");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView && view.getId() == R.id.menu) {
			System.out.println(indent + "(menu image, tap for Share / Rate / More)");
		}
		// Each level of children is indented two more spaces, so the output mirrors the nesting.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

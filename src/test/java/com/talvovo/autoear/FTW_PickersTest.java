/*
 * Tests of the background picker, the theme picker and the crop screen, plus static helpers that
 * FTW_CallsTest also uses. Tapping the first background tile shows a dialog; chooseIn presses its
 * gallery or camera button. The gallery's result (pickFromGallery) or the file the camera wrote
 * (takenPicture) leads the picker to start FTW_CropImage. cropAndSave runs the crop, saves it, and
 * hands its result back to the picker, which is expected to store the path as VIDEO_PATH and the
 * background number 0.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import ftw.crop.FTW_CropImage;
import ftw.java.FTW_Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FTW_PickersTest {
	static final Context app = RuntimeEnvironment.getApplication();

	/**
	 * This is the default SharedPreferences, shared with FTW_CallsTest through a static import.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A 60 x 60 picture, as a gallery or camera hands it over. */
	static byte[] picture() {
		// Only the size matters to the tests. It is encoded as a JPEG so that BitmapFactory can
		// decode it from a stream or a file.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps the gallery or camera button of the dialog that the screen has just shown. */
	static Intent chooseIn(Activity screen, int button) {
		// The dialog must be showing before the tap and closed after it. The returned intent is
		// whatever the button started.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Answers the gallery's pick with a picture; returns the crop screen's intent. */
	static Intent pickFromGallery(Activity screen) {
		Intent pick = chooseIn(screen, R.id.gallery);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Registering a stream under the URI makes reads from the content resolver return the
		// picture. The picker then receives the URI as a successful pick, and the intent it starts
		// next is returned.
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(picture()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Writes a picture where the camera was asked to put it. */
	static File takenPicture(Intent capture) throws Exception {
		// The file lands at the path of the EXTRA_OUTPUT URI that the picker put in the capture
		// intent.
		File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			out.write(picture());
		}
		return shot;
	}

	/** Runs the crop screen the caller started, saves, and hands its result back. */
	static String cropAndSave(Activity screen, Intent crop) {
		assertEquals(FTW_CropImage.class.getName(), crop.getComponent().getClassName());
		String path = crop.getStringExtra("image-path");
		// The image to crop must already sit in the app's folder under external storage, so the
		// crop overwrites a copy there rather than the picked original.
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/" + FTW_Global.Folder_Name + "/"));
		Activity cropper = Robolectric.buildActivity(FTW_CropImage.class, crop).setup().get();
		cropper.findViewById(R.id.crop_save).performClick();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		Intent result = shadowOf(cropper).getResultIntent();
		// The cropper's own result code and intent are passed back to the picker, as the system
		// would deliver them.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, result);
		return result.getStringExtra("image-path");
	}

	private Activity backgroundPicker() {
		return Robolectric.buildActivity(FTW_Activity_SetBackground.class).setup().get();
	}

	@Test
	public void backgroundGridMarksTheCurrentOneAndStoresTheTappedOne() throws Exception {
		prefs().edit().putInt("BACKGROUNG_IMAGE_NO", 4).commit();
		Activity picker = backgroundPicker();
		GridView grid = picker.findViewById(R.id.gridView1);
		assertEquals(3, grid.getNumColumns());
		assertEquals(15, grid.getAdapter().getCount());
		for (int i = 0; i < 15; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			assertEquals(i == 0 ? R.drawable.add : R.drawable.class.getField("bg" + i).getInt(null),
					shadowOf(((ImageView) tile.findViewById(R.id.grid_item_image)).getBackground()).getCreatedFromResId());
			assertEquals(i == 4 ? View.VISIBLE : View.GONE, tile.findViewById(R.id.selected_img).getVisibility());
		}
		grid.performItemClick(null, 7, 0);
		assertEquals(7, prefs().getInt("BACKGROUNG_IMAGE_NO", 1));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void galleryImageIsCopiedCroppedAndStored() {
		Activity picker = backgroundPicker();
		((GridView) picker.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		String path = cropAndSave(picker, pickFromGallery(picker));
		assertEquals(path, prefs().getString("VIDEO_PATH", ""));
		assertEquals(0, prefs().getInt("BACKGROUNG_IMAGE_NO", 1));
		assertEquals("Successfully inserted", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void cameraImageIsCapturedIntoATimestampedFileThenCroppedAndStoredThoughTheScreenIsRecreated() throws Exception {
		ActivityController<FTW_Activity_SetBackground> screen = Robolectric.buildActivity(FTW_Activity_SetBackground.class).setup();
		((GridView) screen.get().findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Intent capture = chooseIn(screen.get(), R.id.camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File shot = takenPicture(capture);
		// The capture file is named by 13 digits followed by .jpg.
		assertTrue(shot.getName().matches("\\d{13}\\.jpg"));
		// The screen is recreated before the result arrives, and the camera returns null data. The
		// picker must therefore still know the capture file's path in its new instance in order to
		// start the crop on it.
		Activity picker = screen.recreate().get();
		shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(picker).getNextStartedActivity();
		assertEquals(shot.getPath(), crop.getStringExtra("image-path"));
		assertEquals(shot.getPath(), cropAndSave(picker, crop));
		assertEquals(shot.getPath(), prefs().getString("VIDEO_PATH", ""));
		assertEquals(0, prefs().getInt("BACKGROUNG_IMAGE_NO", 1));
	}

	@Test
	public void cropCutsToTheAspectAndSavesIt() {
		Activity picker = backgroundPicker();
		((GridView) picker.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Intent crop = pickFromGallery(picker);
		// The crop is asked for a 3:5 shape. For the 60 x 60 picture, width is min(60, 60 * 3 / 5)
		// = 36 and height is 36 * 5 / 3 = 60, so a 36 x 60 box is cut 12 pixels in from the left
		// edge and 0 from the top.
		assertEquals(3, crop.getIntExtra("aspectX", 0));
		assertEquals(5, crop.getIntExtra("aspectY", 0));
		Activity cropper = Robolectric.buildActivity(FTW_CropImage.class, crop).setup().get();
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) cropper.findViewById(R.id.crop_image)).getDrawable()).getBitmap();
		assertEquals(36, shown.getWidth());
		assertEquals(60, shown.getHeight());
		cropper.findViewById(R.id.crop_save).performClick();
		// The saved JPEG is decoded again from the returned path, so the check covers the file
		// itself and not only the bitmap on screen.
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(cropper).getResultIntent().getStringExtra("image-path"));
		assertEquals(36, saved.getWidth());
		assertEquals(60, saved.getHeight());
	}

	@Test
	public void backingOutOfTheCropOrThePickStoresNothing() {
		Activity picker = backgroundPicker();
		((GridView) picker.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Intent crop = pickFromGallery(picker);
		Activity cropper = Robolectric.buildActivity(FTW_CropImage.class, crop).setup().get();
		cropper.onBackPressed();
		assertTrue(cropper.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
		assertNull(shadowOf(cropper).getResultIntent());
		shadowOf(picker).receiveResult(crop, Activity.RESULT_CANCELED, null);

		((GridView) picker.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		Intent pick = chooseIn(picker, R.id.gallery);
		shadowOf(picker).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertFalse(prefs().contains("VIDEO_PATH"));
		assertFalse(prefs().contains("BACKGROUNG_IMAGE_NO"));
	}

	@Test
	public void themePickerMarksTheCurrentThemeAndStoresTheTappedOne() {
		// Stored theme 2 makes only the second mark visible, and the others stay INVISIBLE rather
		// than GONE. The third preview shows theme3 and theme3_3. Tapping t4 stores 4 and closes
		// the picker.
		prefs().edit().putInt("THEME_NO", 2).commit();
		Activity themes = Robolectric.buildActivity(FTW_Activity_ThemeSelection.class).setup().get();
		int[] marks = { R.id.theme_select1, R.id.theme_select2, R.id.theme_select3, R.id.theme_select4, R.id.theme_select5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, themes.findViewById(marks[i]).getVisibility());
		}
		assertEquals(R.drawable.theme3, shadowOf(themes.findViewById(R.id.accept3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.theme3_3, shadowOf(themes.findViewById(R.id.reject3).getBackground()).getCreatedFromResId());
		themes.findViewById(R.id.t4).performClick();
		assertEquals(4, prefs().getInt("THEME_NO", 1));
		assertTrue(themes.isFinishing());
	}
}

/*
 * Lets the user choose a background, either a built-in drawable from a grid or a custom image from
 * the camera or gallery, and saves the choice in the default SharedPreferences. Tapping grid cell
 * 0 opens a picker dialog, and the chosen source leads into onActivityResult. A camera shot is
 * cropped from the file it was written to; a gallery pick is first copied into a new timestamped
 * file and cropped from there. Both crops go through FTW_CropImage at 3:5, and the returned path
 * is saved by Save_img_path. The fields cropped_file_temp and outputFileUri carry the target file
 * from each launch to its result.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import ftw.crop.FTW_CropImage;
import ftw.java.FTW_CropOption;
import ftw.java.FTW_CustomGridAdapter;
import ftw.java.FTW_Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * This is set and change the Background Image User can Change that Image from
 * Default image,Gallery & Camera
 * 
 */
public class FTW_Activity_SetBackground extends Activity {
	public static final String TAG = "Set_Image_Activity";//Tag for debug
	/**
	 * Crop request codes; onActivityResult tells results apart only by these, so they must stay
	 * distinct from REQUEST_CODE_GALLERY and REQUEST_CODE_TAKE_PICTURE.
	 */
	private static final int CROP_BG_IMAGE = 5;//Background Image crop image code
	private static final int CROP_CAMERA_IMAGE = 4;//Background Image camera code for crop image
	SharedPreferences share;// Shared Preference for Storing Background Image
							// Name
	SharedPreferences.Editor editor;
	public static final int REQUEST_CODE_GALLERY = 1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static String TEMP_PHOTO_FILE;
	int background_image_no;
	/**
	 * The index in this array is the number saved under "BACKGROUNG_IMAGE_NO"; cell 0 opens the
	 * picker instead of being saved, and a saved 0 means the custom image stored under
	 * "VIDEO_PATH".
	 */
	int[] bg_images = { R.drawable.ic_launcher, R.drawable.bg1, R.drawable.bg2,
			R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
			R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10,
			R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14 };

	GridView gridView;
	/**
	 * Saved background number, defaulting to 1, passed to the grid adapter together with the
	 * images.
	 */
	int BACKGROUND_IMG;//Declare BACKGROUND_IMG integer
	/**
	 * Reassigned before every capture or copy to the current millisecond count plus ".jpg", so the
	 * static value names the most recent file.
	 */
	public static String TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg";
	/**
	 * File the camera writes into or the gallery image is copied into; the crop screen is then
	 * given this path.
	 */
	private File cropped_file_temp;
	ArrayList<FTW_CropOption> cropOptions = new ArrayList<FTW_CropOption>();
	static File savedFile;
	Dialog select_image_dialog;
	ImageView gallery_img, camera_img;
	Bitmap selected_bg_bitmap;
	BufferedInputStream bufferedInput;
	InputStream input = null;
	Uri mImageCaptureUri = null;
	File tempFile;
	Uri outputFileUri;
	String path;
	String save_image_path;
	String save_location;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ftw_activity_setbackground_image);
		// A screen recreated while the camera was open gets back the file it asked the camera for.
		if (savedInstanceState != null && savedInstanceState.getParcelable("outputFileUri") != null) {
			outputFileUri = savedInstanceState.getParcelable("outputFileUri");
			cropped_file_temp = new File(outputFileUri.getPath());
		}

		share = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		BACKGROUND_IMG = share.getInt("BACKGROUNG_IMAGE_NO", 1);

		path = share.getString("VIDEO_PATH", "");

		path = share.getString("VIDEO_PATH", "");
		background_image_no = share.getInt("BACKGROUNG_IMAGE_NO", 1);

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(new FTW_CustomGridAdapter(this, bg_images,
				BACKGROUND_IMG));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {

				// Cell 0 keeps the screen open for the picker. Any other cell, say position 3,
				// saves 3 and closes the screen at once.
				if (position == 0) {
					Set_Background();

				} else {
					// To store background image no
					editor = share.edit();
					editor.putInt("BACKGROUNG_IMAGE_NO", position);
					editor.commit();

					finish();
				}
			}
		});

	}

	protected void Set_Background() {
		SelectImageDialog();
	}

	public void SelectImageDialog() {
		select_image_dialog = new Dialog(FTW_Activity_SetBackground.this);
		select_image_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		select_image_dialog.setContentView(R.layout.ftw_custom_dialog_selectimage);

		camera_img = (ImageView) select_image_dialog.findViewById(R.id.camera);
		gallery_img = (ImageView) select_image_dialog.findViewById(R.id.gallery);

		camera_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
				select_image_dialog.dismiss();
			}
		});

		gallery_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGallery();
				select_image_dialog.dismiss();
			}
		});
		select_image_dialog.show();
	}

	private void takePicture() {
		try {
			save_location = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/" + FTW_Global.Folder_Name;

			// A millisecond value of 123456 gives "123456.jpg", so each capture gets a new file
			// name.
			TEMP_CROPPED_PHOTO_FILE_NAME = String.valueOf(System
					.currentTimeMillis())
					+ ".jpg";

			File dir = new File(save_location);
			if (!dir.exists()) {
				dir.mkdirs();

			}
			File file = new File(save_location + "/"
					+ TEMP_CROPPED_PHOTO_FILE_NAME);

			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// Both fields are set before the camera starts, because the result handler crops
			// cropped_file_temp and onSaveInstanceState stores outputFileUri.
			cropped_file_temp = file;
			outputFileUri = Uri.fromFile(cropped_file_temp);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped, and super is not called for them.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				try {
					// Creates a fresh timestamped target before copying, so an earlier pick is
					// never overwritten.
					getBgFileTemp();
					// Try-with-resources closes both streams before cropping begins, so the crop
					// screen reads a complete file.
					try (InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(
									cropped_file_temp)) {
						copyStream(inputStream, fileOutputStream);
					}

					startBgCropImage();

					break;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			case REQUEST_CODE_TAKE_PICTURE:

				try {
					input = new FileInputStream(new File(
							outputFileUri.getPath()));
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bufferedInput = new BufferedInputStream(input);
				// The camera wrote its image to cropped_file_temp, which was set in takePicture or
				// rebuilt in onCreate, and the crop screen is given that path.
				startCameraCropImage();
				break;

			// The crop screen returns its saved path in "image-path"; a null path returns early,
			// skipping the super call.
			case CROP_CAMERA_IMAGE:
				if (resultCode == RESULT_OK) {
					try {
						String path_cam = data.getStringExtra("image-path");
						if (path_cam == null) {
							return;
						}
						Save_img_path(path_cam);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;

			case CROP_BG_IMAGE:
				if (resultCode == RESULT_OK) {
					try {
						String path = data.getStringExtra("image-path");
						if (path == null) {
							return;
						}
						Save_img_path(path);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	/**
	 * Builds the copy target inside the app folder, deletes any leftover file with the same name
	 * and creates the folder if it is absent.
	 */
	private void getBgFileTemp() {
		save_location = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/" + FTW_Global.Folder_Name;

		TEMP_CROPPED_PHOTO_FILE_NAME = String.valueOf(System
				.currentTimeMillis())
				+ ".jpg";
		File file = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
		if (file.exists()) {
			file.delete();
		}

		File dir = new File(save_location);
		if (!dir.exists()) {
			dir.mkdirs();

		}
		cropped_file_temp = new File(save_location, TEMP_CROPPED_PHOTO_FILE_NAME);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and wraps any failure in an IOException;
	 * the streams stay open, because the caller closes them.
	 */
	private void copyStream(InputStream input, FileOutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[1024];// Adjust if you want
			int bytesRead;
			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Asks for a scaled 3:5 crop; startCameraCropImage differs only in its request code, and both
	 * result branches save the path the same way.
	 */
	private void startBgCropImage() {
		Intent intent = new Intent(this, FTW_CropImage.class);
		intent.putExtra("image-path", cropped_file_temp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 5);

		startActivityForResult(intent, CROP_BG_IMAGE);
	}

	private void startCameraCropImage() {
		Intent intent = new Intent(this, FTW_CropImage.class);
		intent.putExtra("image-path", cropped_file_temp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 5);

		startActivityForResult(intent, CROP_CAMERA_IMAGE);
	}

	/**
	 * Saving number 0 with the path marks the custom image as the current background; commit
	 * writes synchronously before the toast shows.
	 */
	private void Save_img_path(String path) {
		Log.e("Crop Image Path..............", path);

		editor = share.edit();
		editor.putString("VIDEO_PATH", path);
		editor.putInt("BACKGROUNG_IMAGE_NO", 0);
		editor.commit();
		Toast.makeText(getApplicationContext(), "Successfully inserted",
				Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one onCreate reads to restore the camera target.
		outState.putParcelable("outputFileUri", outputFileUri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

/*
 * Lets the user switch an incoming-call service and an outgoing-call service on or off, and opens
 * the background and theme screens. Each service is an on/off flag in default SharedPreferences,
 * and a service can only be switched on once a non-empty "VIDEO_PATH" is stored. When that path is
 * missing, the user picks an image from the camera or the gallery. The image becomes a file under
 * the external storage folder, is cropped by FTW_CropImage at 3:5, and its cropped path is saved
 * with the flag of whichever service started the flow. The select flags, outputFileUri and
 * cropped_file_temp carry that choice across the external activities and are saved across
 * recreation.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ftw.crop.FTW_CropImage;
import ftw.java.FTW_Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FTW_SettingActivity extends Activity
{

	RelativeLayout incomingservice, outgoingservice, selectimg, selecttheme;
	CheckBox incomingservice_unlock, outgoingservice_unlock;
	/**
	 * Records which row started the image flow so Save_img_path knows which service to switch on;
	 * the listeners always set these two as an exclusive pair.
	 */
	boolean incom_call_select = false;
	boolean outgo_call_select = false;
	boolean incom_call_service, outgo_call_service;
	SharedPreferences share;
	/**
	 * Static, so it is shared by all instances; takePicture and getBgFileTemp overwrite it with a
	 * millisecond timestamp on every pick, so the initial value lasts only until the first pick.
	 */
	public static String TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg";
	String save_location;
	public static final String[] PERMISSION = new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.PROCESS_INCOMING_CALLS", "android.permission.READ_CONTACTS", "android.permission.CALL_PHONE", "android.permission.PROCESS_OUTGOING_CALLS",
			"android.permission.READ_PHONE_STATE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.DISABLE_KEYGUARD", "android.permission.CALL_PHONE" };

	String path;
	Dialog select_image_dialog;
	/**
	 * IsBack and IsTheme choose which screen FinalScreen opens; each listener sets exactly one of
	 * them true.
	 */
	int background_image_no;
	boolean IsBack = false;
	boolean IsTheme = false;
	SharedPreferences.Editor editor;
	/**
	 * outputFileUri is set before the camera launches and is kept in the saved state;
	 * cropped_file_temp is the file path handed to the cropper.
	 */
	Uri outputFileUri;
	private File cropped_file_temp;
	BufferedInputStream buf;
	InputStream input = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftw_activity_setting);
		// A screen recreated while the camera, gallery or crop was open gets back what it asked for.
		if (savedInstanceState != null)
		{
			incom_call_select = savedInstanceState.getBoolean("incom_call_select");
			outgo_call_select = savedInstanceState.getBoolean("outgo_call_select");
			outputFileUri = savedInstanceState.getParcelable("outputFileUri");
			if (outputFileUri != null)
			{
				cropped_file_temp = new File(outputFileUri.getPath());
			}
		}

		incomingservice = (RelativeLayout) findViewById(R.id.incomingservice);
		outgoingservice = (RelativeLayout) findViewById(R.id.outgoingservice);
		selectimg = (RelativeLayout) findViewById(R.id.selectimg);
		selecttheme = (RelativeLayout) findViewById(R.id.selecttheme);
		incomingservice_unlock = (CheckBox) findViewById(R.id.incomingservice_unlock);
		incomingservice_unlock.setChecked(false);
		outgoingservice_unlock = (CheckBox) findViewById(R.id.outgoingservice_unlock);
		outgoingservice_unlock.setChecked(false);
		share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Missing keys read as off, an empty path and image number 1, so a first run shows both
		// checkboxes unchecked.
		incom_call_service = share.getBoolean("INCOMINGCALLSERVICE_ONOFF", false);
		outgo_call_service = share.getBoolean("OUTGOINGCALLSERVICE_ONOFF", false);
		path = share.getString("VIDEO_PATH", "");
		background_image_no = share.getInt("BACKGROUNG_IMAGE_NO", 1);
		if (incom_call_service == true)
		{
			incomingservice_unlock.setChecked(true);
		}
		else
		{
			incomingservice_unlock.setChecked(false);
		}
		if (outgo_call_service == true)
		{
			outgoingservice_unlock.setChecked(true);
		}
		else
		{
			outgoingservice_unlock.setChecked(false);
		}
		// A tapped CheckBox flips its own check state before onClick runs, so the Start_ methods
		// always set the checked state explicitly to match the stored flag.
		incomingservice.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				incom_call_select = true;
				outgo_call_select = false;
				Start_Incoming_service();
			}
		});
		incomingservice_unlock.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				incom_call_select = true;
				outgo_call_select = false;
				Start_Incoming_service();
			}
		});
		outgoingservice.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				incom_call_select = false;
				outgo_call_select = true;
				Start_Outgoing_service();
			}
		});
		outgoingservice_unlock.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				incom_call_select = false;
				outgo_call_select = true;
				Start_Outgoing_service();
			}
		});
		selectimg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				IsBack = true;
				IsTheme = false;
				FinalScreen();
			}
		});
		selecttheme.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				IsBack = false;
				IsTheme = true;
				FinalScreen();
			}
		});
	}

	/**
	 * Re-reads the flag from preferences instead of trusting the field, then inverts it. Turning
	 * it on with no stored path leaves the flag off and opens the image dialog; Save_img_path
	 * turns it on only after a crop succeeds.
	 */
	protected void Start_Outgoing_service()
	{
		outgo_call_service = share.getBoolean("OUTGOINGCALLSERVICE_ONOFF", false);
		if (outgo_call_service == true)
		{
			editor = share.edit();
			editor.putBoolean("OUTGOINGCALLSERVICE_ONOFF", false);
			editor.commit();
			outgoingservice_unlock.setChecked(false);
			Toast.makeText(getApplicationContext(), "OutGoing Call Service Stopped...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Both services share the single "VIDEO_PATH", so once one service has an image, the
			// other can be turned on without picking again.
			if (share.getString("VIDEO_PATH", "").length() == 0)
			{
				Toast.makeText(getApplicationContext(), "Select Default Photo", Toast.LENGTH_SHORT).show();
				outgoingservice_unlock.setChecked(false);
				SelectImage();
			}
			else
			{
				editor = share.edit();
				editor.putBoolean("OUTGOINGCALLSERVICE_ONOFF", true);
				editor.commit();
				outgoingservice_unlock.setChecked(true);
				Toast.makeText(getApplicationContext(), "OutGoing Call Service Started...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Any exception thrown while starting the chosen screen is printed and swallowed, so a failed
	 * launch leaves this screen as it was.
	 */
	protected void FinalScreen()
	{
		try
		{
			if (IsBack == true)
			{
				Select_Image();
			}
			if (IsTheme == true)
			{
				Select_Theme();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	protected void Select_Image()
	{
		startActivity(new Intent(FTW_SettingActivity.this, FTW_Activity_SetBackground.class));
	}

	protected void Select_Theme()
	{
		startActivity(new Intent(FTW_SettingActivity.this, FTW_Activity_ThemeSelection.class));
	}

	/**
	 * Works like Start_Outgoing_service, but on the "INCOMINGCALLSERVICE_ONOFF" flag and its
	 * checkbox.
	 */
	protected void Start_Incoming_service()
	{
		incom_call_service = share.getBoolean("INCOMINGCALLSERVICE_ONOFF", false);
		if (incom_call_service == true)
		{
			editor = share.edit();
			editor.putBoolean("INCOMINGCALLSERVICE_ONOFF", false);
			editor.commit();
			incomingservice_unlock.setChecked(false);
			Toast.makeText(getApplicationContext(), "InComing Call Service Stopped...", Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (share.getString("VIDEO_PATH", "").length() == 0)
			{
				Toast.makeText(getApplicationContext(), "Select Default Photo", Toast.LENGTH_SHORT).show();
				incomingservice_unlock.setChecked(false);
				SelectImage();
			}
			else
			{
				editor = share.edit();
				editor.putBoolean("INCOMINGCALLSERVICE_ONOFF", true);
				editor.commit();
				incomingservice_unlock.setChecked(true);
				Toast.makeText(getApplicationContext(), "InComing Call Service Started...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void SelectImage()
	{
		SelectImageDialog();
	}

	/**
	 * Each icon starts its picker first and then dismisses the dialog; the result arrives later in
	 * onActivityResult.
	 */
	public void SelectImageDialog()
	{
		select_image_dialog = new Dialog(FTW_SettingActivity.this);
		select_image_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		select_image_dialog.setContentView(R.layout.ftw_custom_dialog_selectimage);
		ImageView camera_img = (ImageView) select_image_dialog.findViewById(R.id.camera);
		ImageView gallery_img = (ImageView) select_image_dialog.findViewById(R.id.gallery);
		camera_img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				takePicture();
				select_image_dialog.dismiss();
			}
		});
		gallery_img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				openGallery();
				select_image_dialog.dismiss();
			}
		});
		select_image_dialog.show();
	}

	private void takePicture()
	{
		try
		{
			// The file name comes from the clock, e.g. 12345 ms gives "12345.jpg" inside the app
			// folder; mkdirs creates the folder on first use.
			save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FTW_Global.Folder_Name;
			TEMP_CROPPED_PHOTO_FILE_NAME = String.valueOf(System.currentTimeMillis()) + ".jpg";
			File path = new File(save_location);
			if (!path.exists())
			{
				path.mkdirs();
			}
			File outputfile = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image into outputfile through EXTRA_OUTPUT, and the same
			// File is later given to the cropper, so both must point at one path.
			cropped_file_temp = outputfile;
			outputFileUri = Uri.fromFile(outputfile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(intent, 2);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void openGallery()
	{
		// The picked image comes back as a content Uri in data.getData(), not as a file path.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 1);
	}

	// Request codes: 1 gallery pick, 2 camera, 4 camera crop, 5 gallery crop
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results return here, so super.onActivityResult is not reached for
		// them.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{

		case 1:
		{
			try
			{
				// The cropper takes a file path, so the gallery image is first copied from its
				// content Uri into a fresh timestamped file. Try-with-resources closes both
				// streams even when the copy throws, and an IOException is printed without
				// starting the crop.
				getBgFileTemp();
				try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(cropped_file_temp))
				{
					copyStream(inputStream, fileOutputStream);
				}
				startBgCropImage();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			break;
		}
		case 2:
		{
			try
			{
				input = new FileInputStream(new File(outputFileUri.getPath()));
				input.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			buf = new BufferedInputStream(input);
			// The cropper reads cropped_file_temp, which takePicture set or onCreate rebuilt from
			// the saved outputFileUri if the screen was recreated.
			startCameraCropImage();
			break;
		}

		case 4:
		{
			if (resultCode == RESULT_OK)
			{
				try
				{
					// The cropper returns its output path under "image-path"; a null path returns
					// without saving and without calling super.
					String path = data.getStringExtra("image-path");
					if (path == null)
					{
						return;
					}
					Save_img_path(path);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			break;
		}
		case 5:
		{
			if (resultCode == RESULT_OK)
			{
				try
				{
					String path = data.getStringExtra("image-path");
					if (path == null)
					{
						return;
					}
					Save_img_path(path);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks a new millisecond-named file and removes any file already at that name, so the copy
	 * always starts from an empty file.
	 */
	private void getBgFileTemp()
	{
		save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FTW_Global.Folder_Name;
		TEMP_CROPPED_PHOTO_FILE_NAME = String.valueOf(System.currentTimeMillis()) + ".jpg";
		File temp_file_path = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
		if (temp_file_path.exists())
		{
			temp_file_path.delete();
		}
		File path = new File(save_location);
		if (!path.exists())
		{
			path.mkdirs();
		}
		cropped_file_temp = new File(save_location, TEMP_CROPPED_PHOTO_FILE_NAME);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only bytesRead bytes so a short
	 * last chunk, e.g. 300 bytes, is not padded. Any failure is rethrown as an IOException, and
	 * both streams stay open for the caller to close.
	 */
	private void copyStream(InputStream input, FileOutputStream output) throws IOException
	{
		try
		{
			int bytesRead;
			byte[] buffer = new byte[1024];
			while ((bytesRead = input.read(buffer)) != -1)
			{
				output.write(buffer, 0, bytesRead);
			}
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
	}

	/**
	 * Request code 5 marks a gallery crop and 4 (below) a camera crop; onActivityResult handles
	 * both the same way, saving the returned path.
	 */
	private void startBgCropImage()
	{
		Intent intent = new Intent(FTW_SettingActivity.this, FTW_CropImage.class);
		intent.putExtra("image-path", cropped_file_temp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 5);
		startActivityForResult(intent, 5);
	}

	private void startCameraCropImage()
	{
		Intent intent = new Intent(FTW_SettingActivity.this, FTW_CropImage.class);
		intent.putExtra("image-path", cropped_file_temp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 5);
		startActivityForResult(intent, 4);
	}

	/**
	 * Saves the path and switches on only the service whose select flag is set; if neither flag is
	 * set, nothing is stored. commit writes synchronously, and the flag is read back so the
	 * checkbox shows what was actually written.
	 */
	private void Save_img_path(String path)
	{
		Log.e("Crop Image Path..............", path);
		if (incom_call_select == true)
		{
			editor = share.edit();
			editor.putString("VIDEO_PATH", path);
			editor.putBoolean("INCOMINGCALLSERVICE_ONOFF", true);
			editor.commit();
			incom_call_service = share.getBoolean("INCOMINGCALLSERVICE_ONOFF", false);
			if (incom_call_service == true)
			{
				incomingservice_unlock.setChecked(true);
			}
			else
			{
				incomingservice_unlock.setChecked(false);
			}
			Toast.makeText(getApplicationContext(), "Successfully inserted", Toast.LENGTH_LONG).show();
		}
		if (outgo_call_select == true)
		{
			editor = share.edit();
			editor.putString("VIDEO_PATH", path);
			editor.putBoolean("OUTGOINGCALLSERVICE_ONOFF", true);
			editor.commit();
			outgo_call_service = share.getBoolean("OUTGOINGCALLSERVICE_ONOFF", false);
			if (outgo_call_service == true)
			{
				outgoingservice_unlock.setChecked(true);
			}
			else
			{
				outgoingservice_unlock.setChecked(false);
			}
			Toast.makeText(getApplicationContext(), "Successfully inserted", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Without these, a screen recreated while the camera was open would lose the output Uri and
	 * which service to switch on.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("incom_call_select", incom_call_select);
		outState.putBoolean("outgo_call_select", outgo_call_select);
		outState.putParcelable("outputFileUri", outputFileUri);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}

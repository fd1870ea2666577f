/*
 * Main screen with two on/off switches whose state is kept by FTW_PreferencesValue under the keys
 * "ON" and "buliyan", a row that opens FTW_SettingActivity, and a menu icon that pops up share,
 * rate and more-apps actions. onCreate asks for the listed permissions, copies both stored flags
 * into the checkboxes, then wires every click handler. Each switch can be flipped from its
 * checkbox or from its surrounding row. Both paths read the stored flag, save its opposite and set
 * the checkbox to match, so the stored preference decides what is shown.
 * FTW_PhoneStateBroadcastReceiver reads the same two keys to decide whether to act on a ringing
 * call.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ftw.java.FTW_PreferencesValue;

public class FTW_MainActivity extends Activity {
	private static final int PERMISSION_REQUEST_CODE = 1;
	public static int MY_REQUEST_CODE = 123;
	RelativeLayout activate_rel1, activate_rel2, activate_rel3, activate_rel4,
			activate_rel5, activate_rel6;
	ImageView shimage;
	TextView txt1, txt2, txt3, txt4, txt5;
	CheckBox incomingservice_unlock, outgoingservice_unlock;
	private boolean On, callerid;
	/**
	 * Runtime permission names passed together to requestPermissions in onCreate, identified by
	 * PERMISSION_REQUEST_CODE.
	 */
	public static final String[] PERMISSION = {
			"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.CAMERA",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.PROCESS_INCOMING_CALLS",
			"android.permission.READ_CONTACTS",
			"android.permission.CALL_PHONE",
			"android.permission.PROCESS_OUTGOING_CALLS",
			"android.permission.READ_PHONE_STATE",
			"android.permission.MODIFY_AUDIO_SETTINGS",
			"android.permission.DISABLE_KEYGUARD",
			"android.permission.CALL_PHONE",

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftw_activity_main);
		// Asked on every launch; requestPermissions returns at once, and the user's answer arrives
		// later through the activity's permission-result callback.
		requestPermissions(PERMISSION, PERMISSION_REQUEST_CODE);

		activate_rel1 = (RelativeLayout) findViewById(R.id.activate_rel1);
		activate_rel2 = (RelativeLayout) findViewById(R.id.activate_rel2);
		activate_rel3 = (RelativeLayout) findViewById(R.id.activate_rel3);
		txt1 = (TextView) findViewById(R.id.text1);
		txt2 = (TextView) findViewById(R.id.text2);
		txt3 = (TextView) findViewById(R.id.text3);
		shimage = (ImageView) findViewById(R.id.menu);

		incomingservice_unlock = (CheckBox) findViewById(R.id.incomingservice_unlock1);
		// Cleared first so the box starts from a known state before the stored flag is applied
		// below.
		incomingservice_unlock.setChecked(false);
		outgoingservice_unlock = (CheckBox) findViewById(R.id.outgoingservice_unlock1);
		outgoingservice_unlock.setChecked(false);

		On = FTW_PreferencesValue.getbooleanOn("ON", FTW_MainActivity.this);
		callerid = FTW_PreferencesValue.getbooleanItem("buliyan",
				FTW_MainActivity.this);
		// Mirrors the stored flags into the boxes; for example, "ON" stored as true leaves the
		// incoming box checked and "buliyan" stored as false leaves the outgoing box clear.
		if (On) {
			incomingservice_unlock.setChecked(true);
		} else {
			incomingservice_unlock.setChecked(false);
		}

		if (callerid) {
			outgoingservice_unlock.setChecked(true);
		} else {
			outgoingservice_unlock.setChecked(false);
		}

		// By the time onClick runs the checkbox has already toggled itself; the handler overrides
		// that with the flipped stored value. Example: stored "ON" is false, so the box is set
		// checked and true is saved; a second tap reads true, unchecks the box and saves false.
		incomingservice_unlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				On = FTW_PreferencesValue.getbooleanOn("ON",
						FTW_MainActivity.this);
				if (On) {
					incomingservice_unlock.setChecked(false);
					FTW_PreferencesValue.setbooleanOn("ON", false,
							FTW_MainActivity.this);
				} else {
					// check to activate
					incomingservice_unlock.setChecked(true);
					FTW_PreferencesValue.setbooleanOn("ON", true,
							FTW_MainActivity.this);
				}
			}
		});

		// Same flip-and-save logic as the incoming box, applied to the "buliyan" key and the
		// outgoing box.
		outgoingservice_unlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callerid = FTW_PreferencesValue.getbooleanOn("buliyan",
						FTW_MainActivity.this);
				if (callerid) {
					outgoingservice_unlock.setChecked(false);
					FTW_PreferencesValue.setbooleanOn("buliyan", false,
							FTW_MainActivity.this);
				} else {
					// check to activate
					outgoingservice_unlock.setChecked(true);
					FTW_PreferencesValue.setbooleanOn("buliyan", true,
							FTW_MainActivity.this);
				}
			}
		});

		// Tapping the whole row does the same flip as tapping incomingservice_unlock, so the
		// stored "ON" flag and the box stay in step whichever one is touched.
		activate_rel1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				On = FTW_PreferencesValue.getbooleanOn("ON",
						FTW_MainActivity.this);
				if (On) {
					incomingservice_unlock.setChecked(false);
					FTW_PreferencesValue.setbooleanOn("ON", false,
							FTW_MainActivity.this);
				} else {
					// check to activate
					incomingservice_unlock.setChecked(true);
					FTW_PreferencesValue.setbooleanOn("ON", true,
							FTW_MainActivity.this);
				}
			}
		});
		// Row counterpart of the outgoing checkbox; it flips "buliyan" and updates
		// outgoingservice_unlock the same way.
		activate_rel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callerid = FTW_PreferencesValue.getbooleanOn("buliyan",
						FTW_MainActivity.this);
				if (callerid) {
					outgoingservice_unlock.setChecked(false);
					FTW_PreferencesValue.setbooleanOn("buliyan", false,
							FTW_MainActivity.this);
				} else {
					// check to activate
					outgoingservice_unlock.setChecked(true);
					FTW_PreferencesValue.setbooleanOn("buliyan", true,
							FTW_MainActivity.this);
				}
			}
		});
		activate_rel3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(FTW_MainActivity.this,
						FTW_SettingActivity.class));
			}
		});

		shimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A new popup and content view are built on every tap of the menu icon, so the row
				// highlights set inside it never carry over to the next opening.
				PopupWindow pwindow = new PopupWindow(FTW_MainActivity.this);
				// An empty background drawable lets the popup react to touches outside it;
				// together with setOutsideTouchable and setFocusable below, a touch outside the
				// popup or the back key closes it.
				pwindow.setBackgroundDrawable(new BitmapDrawable());
				LayoutInflater layoutInflater = getLayoutInflater();
				View contentView = layoutInflater.inflate(
						R.layout.ftw_pop_window, null);

				pwindow.setContentView(contentView);
				final LinearLayout rlShare = (LinearLayout) contentView
						.findViewById(R.id.rlShare);
				final LinearLayout rlRate = (LinearLayout) contentView
						.findViewById(R.id.llRate);
				final LinearLayout rlMore = (LinearLayout) contentView
						.findViewById(R.id.llMore);
				rlShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Highlights the chosen row and clears the other two.
						rlShare.setBackgroundColor(getResources().getColor(
								R.color.textclor));
						rlRate.setBackgroundColor(Color.TRANSPARENT);
						rlMore.setBackgroundColor(Color.TRANSPARENT);
						try {
							// Builds a plain-text share whose body is a fixed lead line, then the
							// share1 string, then this app's package name, and offers it through a
							// chooser.
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_SUBJECT, "My application name");

							String sAux = "\nLet me recommend you this application\n\n";
							sAux = sAux
									+ (getResources()
											.getString(R.string.share1))
											+ getPackageName() ;
							i.putExtra(Intent.EXTRA_TEXT, sAux);
							// Any exception from building or launching the chooser is swallowed,
							// so a failure leaves the popup open with no message.
							startActivity(Intent.createChooser(i, "choose one"));
						} catch (Exception e) {
						}

					}
				});
				rlRate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rlRate.setBackgroundColor(getResources().getColor(
								R.color.textclor));
						rlShare.setBackgroundColor(Color.TRANSPARENT);
						rlMore.setBackgroundColor(Color.TRANSPARENT);
						try {
							Uri uri = Uri.parse("market://details?id="
									+ getPackageName());
							Intent goToMarket = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ getPackageName())));
						}
					}
				});
				rlMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped row is highlighted and the other two rows are cleared, as in
						// the share and rate handlers.
						rlMore.setBackgroundColor(getResources().getColor(
								R.color.textclor));
						rlShare.setBackgroundColor(Color.TRANSPARENT);
						rlRate.setBackgroundColor(Color.TRANSPARENT);
						try {
							// If no app opens the link, the catch hands it to the system chooser,
							// which tells the user so.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(getResources().getString(
											R.string.more1))));

						} catch (android.content.ActivityNotFoundException exc) {
							startActivity(Intent.createChooser(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse((getResources().getString(
											R.string.more1)))), "choose one"));
						}

					}
				});

				pwindow.setFocusable(true);
				// WRAP_CONTENT in both directions sizes the popup to the inflated layout.
				pwindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				pwindow.setOutsideTouchable(true);
				// Anchors the popup below the tapped menu icon, shifted 20 pixels down.
				pwindow.showAsDropDown(v, 0, 20);

				pwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
					}
				});
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings menu item is consumed with no action; every other item falls through to the
		// framework.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);

	}
}

/*
 * Shows five theme previews and lets the user pick one, saving its number under "THEME_NO" in the
 * default SharedPreferences. On creation it applies the preview drawables, reads the saved theme
 * (default 1) and shows only that theme's marker. Tapping one of the five rows saves that row's
 * number and closes the screen, so the marker is next updated when the screen is opened again.
 */
package com.talvovo.autoear;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 *  this is Theme selection page
 *  here display the theme Effect Images,
 *   User can Select there Interested Theme
 *   after select that theme this page is exit.
 *
 */
public class FTW_Activity_ThemeSelection extends Activity {
	/**
	 * Two preview images per theme, numbered 1 to 5, whose backgrounds Chage_bg_theme sets.
	 */
	ImageView accept1, accept2, accept3, accept4, accept5, reject1, reject2,
			reject3, reject4, reject5;
	/**
	 * Clickable rows; row tN passes N to Set_Theme.
	 */
	LinearLayout relativeLayout_t1, relativeLayout_t2, relativeLayout_t3,
			relativeLayout_t4, relativeLayout_t5;
	/**
	 * Selection markers; Set_Selected_Theme leaves at most one of them visible.
	 */
	ImageView select_theme_1, select_theme_2, select_theme_3,
			select_theme_4, select_theme_5;
	int themeno,background_image_no;
	SharedPreferences share;
	SharedPreferences.Editor editor;
	boolean ChristmasserviceTheme_ON;
	String path;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftw_theme_selection);// used to set the screen
														// design
		share = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());// Using sharepreference for storing persistent values

        //Find out View Id for Screen
		accept1 = (ImageView) findViewById(R.id.accept1);
		accept2 = (ImageView) findViewById(R.id.accept2);
		accept3 = (ImageView) findViewById(R.id.accept3);
		accept4 = (ImageView) findViewById(R.id.accept4);
		accept5 = (ImageView) findViewById(R.id.accept5);

		reject1 = (ImageView) findViewById(R.id.reject1);
		reject2 = (ImageView) findViewById(R.id.reject2);
		reject3 = (ImageView) findViewById(R.id.reject3);
		reject4 = (ImageView) findViewById(R.id.reject4);
		reject5 = (ImageView) findViewById(R.id.reject5);

		// Defaults to false, so when the key was never stored the standard preview drawables are
		// applied. The call must come after the ten preview views are looked up, since it sets
		// their backgrounds.
		ChristmasserviceTheme_ON = share.getBoolean("CHRISTMAS_Theme_ON", false);
		Chage_bg_theme(ChristmasserviceTheme_ON);
		
		relativeLayout_t1 = (LinearLayout) findViewById(R.id.t1);
		relativeLayout_t2 = (LinearLayout) findViewById(R.id.t2);
		relativeLayout_t3 = (LinearLayout) findViewById(R.id.t3);
		relativeLayout_t4 = (LinearLayout) findViewById(R.id.t4);
		relativeLayout_t5 = (LinearLayout) findViewById(R.id.t5);

		select_theme_1 = (ImageView) findViewById(R.id.theme_select1);
		select_theme_2 = (ImageView) findViewById(R.id.theme_select2);
		select_theme_3 = (ImageView) findViewById(R.id.theme_select3);
		select_theme_4 = (ImageView) findViewById(R.id.theme_select4);
		select_theme_5 = (ImageView) findViewById(R.id.theme_select5);

		// Defaults to 1, so on a first visit theme 1 is marked.
		themeno = share.getInt("THEME_NO", 1);
		path = share.getString("VIDEO_PATH", "");
		background_image_no = share.getInt("BACKGROUNG_IMAGE_NO", 1);

		// Runs only after the five markers are looked up, because it changes their visibility.
		Set_Selected_Theme(themeno);

		relativeLayout_t1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Set_Theme(1);
			}
		});
		relativeLayout_t2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Set_Theme(2);
			}
		});
		relativeLayout_t3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Set_Theme(3);
			}
		});
		relativeLayout_t4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Set_Theme(4);
			}
		});
		relativeLayout_t5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Set_Theme(5);
			}
		});

	}

	/**
	 * Only the false case changes anything; when the flag is true the previews keep whatever
	 * backgrounds the layout gives them.
	 */
	private void Chage_bg_theme(boolean christmasserviceTheme) {
		if (christmasserviceTheme == false) {
			accept1.setBackgroundResource(R.drawable.theme1);
			accept2.setBackgroundResource(R.drawable.theme2);
			accept3.setBackgroundResource(R.drawable.theme3);
			accept4.setBackgroundResource(R.drawable.theme4);
			accept5.setBackgroundResource(R.drawable.theme5);
			reject1.setBackgroundResource(R.drawable.theme1_1);
			reject2.setBackgroundResource(R.drawable.theme2_2);
			reject3.setBackgroundResource(R.drawable.theme3_3);
			reject4.setBackgroundResource(R.drawable.theme4_1);
			reject5.setBackgroundResource(R.drawable.theme5_1);
		}
	}

	/**
	 * Shows the marker for value 1 to 5 and hides the other four; any other value, such as 0 or 6,
	 * hides all five. INVISIBLE keeps each marker's space in the layout, so the rows do not shift.
	 */
	private void Set_Selected_Theme(int value) {
		switch (value) {
		case 1:
			select_theme_1.setVisibility(View.VISIBLE);
			select_theme_2.setVisibility(View.INVISIBLE);
			select_theme_3.setVisibility(View.INVISIBLE);
			select_theme_4.setVisibility(View.INVISIBLE);
			select_theme_5.setVisibility(View.INVISIBLE);
			break;
		case 2:
			select_theme_1.setVisibility(View.INVISIBLE);
			select_theme_2.setVisibility(View.VISIBLE);
			select_theme_3.setVisibility(View.INVISIBLE);
			select_theme_4.setVisibility(View.INVISIBLE);
			select_theme_5.setVisibility(View.INVISIBLE);
			break;
		case 3:
			select_theme_1.setVisibility(View.INVISIBLE);
			select_theme_2.setVisibility(View.INVISIBLE);
			select_theme_3.setVisibility(View.VISIBLE);
			select_theme_4.setVisibility(View.INVISIBLE);
			select_theme_5.setVisibility(View.INVISIBLE);
			break;
		case 4:
			select_theme_1.setVisibility(View.INVISIBLE);
			select_theme_2.setVisibility(View.INVISIBLE);
			select_theme_3.setVisibility(View.INVISIBLE);
			select_theme_4.setVisibility(View.VISIBLE);
			select_theme_5.setVisibility(View.INVISIBLE);
			break;
		case 5:
			select_theme_1.setVisibility(View.INVISIBLE);
			select_theme_2.setVisibility(View.INVISIBLE);
			select_theme_3.setVisibility(View.INVISIBLE);
			select_theme_4.setVisibility(View.INVISIBLE);
			select_theme_5.setVisibility(View.VISIBLE);
			break;

		default:
			select_theme_1.setVisibility(View.INVISIBLE);
			select_theme_2.setVisibility(View.INVISIBLE);
			select_theme_3.setVisibility(View.INVISIBLE);
			select_theme_4.setVisibility(View.INVISIBLE);
			select_theme_5.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Saves the number and closes the screen without updating the markers. Because commit writes
	 * synchronously, the value is stored before finish, and the next onCreate reads it back.
	 */
	protected void Set_Theme(int value) {
		editor = share.edit();
		editor.putInt("THEME_NO", value);
		editor.commit();
		finish();
	}
}

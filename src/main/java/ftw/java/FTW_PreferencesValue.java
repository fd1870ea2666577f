package ftw.java;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean switches of the app, such as "ON" and "buliyan", all kept in the default
 * SharedPreferences. A switch that was never set reads false.
 */
public class FTW_PreferencesValue {

	public static boolean getbooleanOn(String key, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, false);
	}

	public static boolean getbooleanItem(String key, Context context) {
		return getbooleanOn(key, context);
	}

	public static void setbooleanOn(String key, boolean value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}
}

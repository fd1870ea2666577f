package ftw.java;

import android.app.Application;

/**
 * Extend Application class to declare few global variables.
 */
public class FTW_Global extends Application {
	
	/** The folder name. */
	public static String Folder_Name = "ExampleStudio";
	
	/**
	 * Static fields are shared across the whole process and return to these initial values when it
	 * restarts.
	 */
	public static String OutGoing_No = "";
	public static String contact_no ;
	public static String contact_name;
	public static String video_path = "";
	public static String select_video_path;
	public static boolean openfromcontact = false;
	public static int currentRingVolume=0;
	public static int currentMusicVolume=0;
	}

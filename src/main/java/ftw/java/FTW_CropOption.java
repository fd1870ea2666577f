package ftw.java;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/** The Class CropOption this class is used to hold crop list config data. */
public class FTW_CropOption 
{
	
	/** Hold the CharSequence title. */
	public CharSequence 	title;
	
	/** hold the Drawable image. */
	public Drawable 		icon;
	
	/** Hold the Intent data. */
	public Intent		 	appIntent;
}

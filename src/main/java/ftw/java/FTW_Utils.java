package ftw.java;

/** State shared by the call screens. */
public class FTW_Utils {

	/** A call starts with the loudspeaker off. */
	public static boolean speakerOff = true;
}

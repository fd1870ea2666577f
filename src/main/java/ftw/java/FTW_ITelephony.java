package ftw.java;

/**
 * The phone's internal telephony service, as the call screens get it from TelephonyManager's
 * hidden getITelephony(). That object can't implement this interface, so they invoke its endCall
 * by name.
 */
public interface FTW_ITelephony {

	/** Hangs up the current call. */
	boolean endCall();
}

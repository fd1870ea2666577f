package ftw.java;

/**
 * The phone's internal telephony service, as the call screens reach it through
 * TelephonyManager's hidden getITelephony().
 */
public interface FTW_ITelephony {

	/** Hangs up the current call. */
	boolean endCall();
}

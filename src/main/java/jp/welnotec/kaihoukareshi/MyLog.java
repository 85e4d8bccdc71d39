/*
 * Static wrappers around android.util.Log that write under one tag shared by all callers and
 * changeable with setTag; each returns its message so it can be used inline.
 */
package jp.welnotec.kaihoukareshi;

import android.content.Context;
import android.util.Log;

public class MyLog {
	static String LOGTAG = "MyLog";

	public static void setTag(String tag) {
		LOGTAG = tag;
	}

	public static String E(String log) {
		Log.e(LOGTAG, log);
		return log;
	}

	public static String W(String log) {
		Log.w(LOGTAG, log);
		return log;
	}

	public static String D(String log) {
		Log.d(LOGTAG, log);
		return log;
	}

	public static String I(String log) {
		Log.i(LOGTAG, log);
		return log;
	}

	@SuppressWarnings("unused")
	public static String Toast(Context context, String log) {
		// Writes the message at debug level, the same as D, and shows nothing on screen.
		Log.d(LOGTAG, log);
		return log;
	}

	@SuppressWarnings("unused")
	public static String ToastL(Context context, String log) {
		Log.d(LOGTAG, log);
		return log;
	}
}

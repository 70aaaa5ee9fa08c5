/*
 * Thin wrapper that writes a debug-level message to the Android log under the given tag.
 */
package jp.gcluster.util;

import android.util.Log;

/**
 * デバッグログ。
 */
public class DebugLog {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}

/*
 * Writes debug messages through DebugLog under the fixed tag "gcluster".
 */
package jp.gcluster.util;

/**
 * タグを固定したデバッグログ。
 */
public class LogUtil {

	public static void debug(String msg) {
		DebugLog.debug("gcluster", msg);
	}
}

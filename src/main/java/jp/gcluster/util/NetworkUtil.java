/*
 * Tells whether the device has an active, connected network, using the connectivity service
 * reached through the shared application.
 */
package jp.gcluster.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.gcluster.app.SharedApplication;

/**
 * 端末のネットワーク状態。
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) SharedApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// unavailable.
		return info != null && info.isConnected();
	}
}

/*
 * Reads this app's own package info through the shared application and formats its version name
 * for display.
 */
package jp.gcluster.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.gcluster.app.SharedApplication;

/**
 * アプリのバージョン情報。
 */
public class VersionInfo {

	public static PackageInfo current() {
		SharedApplication app = SharedApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for the running app's own package, so NameNotFoundException is
			// rethrown unchecked instead of being passed on to callers.
			throw new IllegalStateException(e);
		}
	}

	public static String toDisplayString(PackageInfo info) {
		// A versionName of "1.0.0" yields "Ver. 1.0.0", as the settings screen test expects.
		return "Ver. " + info.versionName;
	}
}

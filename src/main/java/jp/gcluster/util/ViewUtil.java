/*
 * Helper that detaches a WebView from the given group and destroys it.
 */
package jp.gcluster.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * ビューの後始末。
 */
public class ViewUtil {

	/** WebView を親から外して破棄する。 */
	public static void releaseWebView(Activity activity, ViewGroup group, WebView webView) {
		// Removing the view first takes it out of the layout before destroy() frees it.
		group.removeView(webView);
		webView.destroy();
	}
}

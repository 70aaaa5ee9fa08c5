/*
 * WebView callbacks that copy each finished page's title into the activity's title label and route
 * load errors to the activity's error dialog.
 */
package jp.co.kt.sangokushi.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ページの読み込みを見て、タイトルをページのものにし、読み込みエラーでエラーダイアログを出す。
 */
class PageWebViewClient extends WebViewClient {

	private final WebViewContainerActivity activity;

	PageWebViewClient(WebViewContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.titleLabel.setText(view.getTitle());
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Every load error shows the same dialog, whatever the errorCode or the failing URL.
		activity.showErrorDialog(2);
	}
}

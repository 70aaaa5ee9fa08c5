/*
 * Re-launches the activity with the Intent it was started with and then finishes the current
 * instance.
 */
package jp.co.kt.sangokushi.activity;

import android.content.DialogInterface;

/**
 * エラーダイアログの OK: 同じ Intent で画面を開き直し、接続確認とページの読み込みをやり直す。
 * 画面の離脱ではないので、停止通知は送らせない。
 */
class DialogRetryListener implements DialogInterface.OnClickListener {

	private final WebViewContainerActivity activity;

	DialogRetryListener(WebViewContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Set before both calls, so the flag is already true when this instance goes through
		// finishing.
		activity.suppressLeaveCheck = true;
		activity.startActivity(activity.getIntent());
		activity.finish();
	}
}

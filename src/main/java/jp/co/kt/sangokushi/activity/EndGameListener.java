/*
 * On the button press, stops streaming through the activity and then finishes it, so the session
 * is stopped before teardown begins.
 */
package jp.co.kt.sangokushi.activity;

import android.content.DialogInterface;

/**
 * ゲーム終了の確認で OK のとき、セッションを止め画面を閉じる。
 */
class EndGameListener implements DialogInterface.OnClickListener {

	private final StreamingModeActivity activity;

	EndGameListener(StreamingModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.stopStreaming();
		activity.finish();
	}
}

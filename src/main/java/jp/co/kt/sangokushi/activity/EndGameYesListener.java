/*
 * Keeps the preference activity and finishes it when the button is pressed. It does not dismiss
 * the dialog or stop streaming itself.
 */
package jp.co.kt.sangokushi.activity;

import android.content.DialogInterface;

/**
 * ゲーム終了ダイアログの「はい」: 設定画面を閉じる。onPause が停止通知を送り、
 * ストリーミング画面がセッションを止める。
 */
class EndGameYesListener implements DialogInterface.OnClickListener {

	private final StreamingModePreferenceActivity activity;

	EndGameYesListener(StreamingModePreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}

/*
 * Dismisses the dialog when it is cancelled. The constructor takes the preference activity but
 * stores nothing.
 */
package jp.co.kt.sangokushi.activity;

import android.content.DialogInterface;

/**
 * ゲーム終了ダイアログのキャンセル: ダイアログを閉じる。
 */
class EndGameCancelListener implements DialogInterface.OnCancelListener {

	EndGameCancelListener(StreamingModePreferenceActivity activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}

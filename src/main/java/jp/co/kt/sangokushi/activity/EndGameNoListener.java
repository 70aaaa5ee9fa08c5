/*
 * Dismisses the dialog when its button is pressed. The activity argument is not stored, so nothing
 * else is touched.
 */
package jp.co.kt.sangokushi.activity;

import android.content.DialogInterface;

/**
 * ゲーム終了ダイアログの「いいえ」: ダイアログを閉じる。
 */
class EndGameNoListener implements DialogInterface.OnClickListener {

	EndGameNoListener(StreamingModePreferenceActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

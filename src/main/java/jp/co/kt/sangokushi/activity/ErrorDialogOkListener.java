/*
 * Finishes the streaming activity on the dialog's button. Unlike EndGameListener, it does not call
 * stopStreaming before finishing.
 */
package jp.co.kt.sangokushi.activity;

import android.content.DialogInterface;

/**
 * エラーダイアログの OK で画面を閉じる。
 */
class ErrorDialogOkListener implements DialogInterface.OnClickListener {

	private final StreamingModeActivity activity;

	ErrorDialogOkListener(StreamingModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}

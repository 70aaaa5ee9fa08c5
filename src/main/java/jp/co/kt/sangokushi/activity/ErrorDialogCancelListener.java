/*
 * Finishes the streaming activity when the error dialog is cancelled. Unlike EndGameListener, it
 * does not call stopStreaming first.
 */
package jp.co.kt.sangokushi.activity;

import android.content.DialogInterface;

/**
 * エラーダイアログのキャンセルで画面を閉じる。
 */
class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

	private final StreamingModeActivity activity;

	ErrorDialogCancelListener(StreamingModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}

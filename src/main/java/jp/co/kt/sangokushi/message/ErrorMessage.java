/*
 * Supplies the error dialog's title and message from string resources through the shared
 * application instance. It therefore works only after SharedApplication.onCreate has run.
 */
package jp.co.kt.sangokushi.message;

import jp.co.kt.sangokushi12.R;
import jp.gcluster.app.SharedApplication;

/**
 * ストリーミングのエラーダイアログの文言。
 */
public class ErrorMessage {

	public static String getTitle() {
		return SharedApplication.getInstance().getString(R.string.error_dialog_title);
	}

	public static String getMessage() {
		return SharedApplication.getInstance().getString(R.string.error_dialog_message);
	}
}

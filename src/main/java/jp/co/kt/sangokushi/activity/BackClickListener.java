/*
 * Forwards a view click to the activity's goBack; the clicked view is ignored.
 */
package jp.co.kt.sangokushi.activity;

import android.view.View;

/**
 * 戻るボタン: 戻り遷移先の画面へ戻る。
 */
class BackClickListener implements View.OnClickListener {

	private final WebViewContainerActivity activity;

	BackClickListener(WebViewContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goBack();
	}
}

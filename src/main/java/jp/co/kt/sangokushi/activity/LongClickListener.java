/*
 * Returning true marks every long press as handled, so no further long-press handling, such as a
 * context menu, follows.
 */
package jp.co.kt.sangokushi.activity;

import android.view.View;

/**
 * 長押しを消費し、何もしない。
 */
class LongClickListener implements View.OnLongClickListener {

	LongClickListener(WebViewContainerActivity activity) {
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}

/*
 * Root container of the streaming screen. It stacks the drawing view and the game layout, and
 * wires the two overlay buttons of each added child to one shared click listener.
 */
package jp.co.kt.sangokushi.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.kt.sangokushi12.R;

/**
 * ストリーミング画面のルートレイアウト。描画ビューとゲームレイアウトを重ねて持つ。
 * ゲームレイアウトのオーバーレイボタンのクリックをリスナーへ渡す。
 */
class StreamingLayout extends FrameLayout {

	private final View.OnClickListener listener;

	StreamingLayout(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// onViewAdded fires once per direct child, and findViewById searches that child's whole
		// subtree. A child without either button is skipped.
		for (int id : new int[] {R.id.overlay_button1, R.id.overlay_button2}) {
			View button = child.findViewById(id);
			if (button != null) {
				button.setOnClickListener(listener);
			}
		}
	}
}

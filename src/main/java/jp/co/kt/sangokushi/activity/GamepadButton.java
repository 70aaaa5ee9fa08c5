/*
 * Pairs a view ID with a key code and caches that view's on-screen rectangle, so touch points can
 * be matched to a key; updateBounds must run after layout before contains gives useful answers.
 */
package jp.co.kt.sangokushi.activity;

import android.graphics.Rect;
import android.view.View;

/**
 * ゲームパッドのボタン: ビューIDとキーコード、画面上の当たり範囲。
 */
class GamepadButton {

	private final int viewId;
	private final int keyCode;
	private final Rect bounds = new Rect();

	GamepadButton(int viewId, int keyCode) {
		this.viewId = viewId;
		this.keyCode = keyCode;
	}

	int getViewId() {
		return viewId;
	}

	int getKeyCode() {
		return keyCode;
	}

	boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	/** ビューのウィンドウ内の位置から当たり範囲を取り直す。ビューがなければ範囲は空。 */
	void updateBounds() {
		View view = GamePadController.overlayContainer.findViewById(viewId);
		if (view == null) {
			bounds.setEmpty();
			return;
		}
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Bounds are in window coordinates, and Rect.contains excludes the right and bottom edges:
		// a 100×50 view at (20,300) matches x 20–119 and y 300–349.
		bounds.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}
}

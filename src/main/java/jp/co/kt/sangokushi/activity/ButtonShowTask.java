/*
 * A Runnable whose run calls GamePadController.resetButtons, which hides and then shows both
 * overlay buttons.
 */
package jp.co.kt.sangokushi.activity;

/**
 * 表示したオーバーレイボタンを、表示の1秒後にもう一度出し直す。
 */
class ButtonShowTask implements Runnable {

	@Override
	public void run() {
		GamePadController.resetButtons();
	}
}

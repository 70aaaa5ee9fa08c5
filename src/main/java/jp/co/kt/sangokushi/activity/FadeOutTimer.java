/*
 * A one-shot Runnable posted to the main looper after GamePadController.fadeOutDelay. When it
 * runs, it hides the overlay buttons through animateButtonsOut. running is true from start until
 * run fires or finish is called.
 */
package jp.co.kt.sangokushi.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * タッチが fadeOutDelay の間ないとき、オーバーレイボタンを隠す。
 */
class FadeOutTimer implements Runnable {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;

	void start() {
		running = true;
		handler.postDelayed(this, GamePadController.fadeOutDelay);
	}

	boolean isRunning() {
		return running;
	}

	/**
	 * Removes the pending run before posting again, so repeated calls keep a single countdown that
	 * restarts from now. running is left unchanged.
	 */
	void resetCountdown() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, GamePadController.fadeOutDelay);
	}

	void finish() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		running = false;
		GamePadController.animateButtonsOut();
	}
}

/*
 * A one-shot TimerTask that sends a key release (value 0) through the native pad and then cancels
 * its own timer; the key defaults to 116.
 */
package jp.co.kt.sangokushi.activity;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.kt.sangokushi.nativeInterface.GCGamePad;

/**
 * 一時停止キー(116)を開放し、そのタイマーを終える。
 */
class PauseReleaseTask extends TimerTask {

	private final Timer timer;
	private final int key;

	PauseReleaseTask(Timer timer) {
		this(timer, 116);
	}

	PauseReleaseTask(Timer timer, int key) {
		this.timer = timer;
		this.key = key;
	}

	@Override
	public void run() {
		GCGamePad.sendInput(key, 0);
		// Cancelling ends the owning Timer, so that Timer can't run further tasks.
		timer.cancel();
	}
}

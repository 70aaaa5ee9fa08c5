package jp.co.kt.sangokushi.activity;

import java.util.TimerTask;

import jp.co.kt.sangokushi.nativeInterface.GCGamePad;

/**
 * 一時停止キー(116)を開放する。
 */
class PauseReleaseTask extends TimerTask {

	private final int key;

	PauseReleaseTask(StreamingModeActivity activity) {
		this(116);
	}

	PauseReleaseTask(int key) {
		this.key = key;
	}

	@Override
	public void run() {
		GCGamePad.sendInput(key, 0);
	}
}

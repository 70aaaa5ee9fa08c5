/*
 * A daemon Timer whose start and trigger both stamp the shared GamePadController.lastHoldTime with
 * the current time.
 */
package jp.co.kt.sangokushi.activity;

import java.util.Timer;

/**
 * 拡大ボタンの当たり範囲が押され続けている時刻を記録する。
 */
class HoldRepeatTimer extends Timer {

	HoldRepeatTimer() {
		super("HoldRepeatTimer", true);
	}

	void start() {
		trigger();
	}

	void trigger() {
		GamePadController.lastHoldTime = System.currentTimeMillis();
	}
}

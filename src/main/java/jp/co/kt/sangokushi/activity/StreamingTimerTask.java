/*
 * A 100 ms timer tick that ends zoom mode once the time since the last scale action passes the
 * controller's delay.
 */
package jp.co.kt.sangokushi.activity;

import java.util.TimerTask;

/**
 * 拡大・縮小モードの間、100ms ごとに回る。最後の操作から scaleResetDelay を過ぎると、
 * メインスレッドで GamePadController.resetScale() を呼びモードを終える。
 */
class StreamingTimerTask extends TimerTask {

	@Override
	public void run() {
		if (System.currentTimeMillis() - GamePadController.lastScaleTime > GamePadController.scaleResetDelay) {
			// Cancelling before posting stops this task from posting the reset again on the next
			// tick. The reset runs through the main handler because a TimerTask runs on the
			// timer's own thread.
			cancel();
			StreamingModeActivity.handler.post(GamePadController::resetScale);
		}
	}
}

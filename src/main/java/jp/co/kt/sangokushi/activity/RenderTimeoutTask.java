/*
 * When fired, this posts stopStreaming and then finish to the main handler, so both run in that
 * order on the main thread.
 */
package jp.co.kt.sangokushi.activity;

import java.util.TimerTask;

/**
 * 時間内に描画が来なかったとき、メインスレッドでセッションを止め画面を閉じる。
 */
class RenderTimeoutTask extends TimerTask {

	private final StreamingModeActivity activity;

	RenderTimeoutTask(StreamingModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		StreamingModeActivity.handler.post(() -> {
			activity.stopStreaming();
			activity.finish();
		});
	}
}

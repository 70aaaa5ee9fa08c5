/*
 * Adds no behaviour of its own; the constructor only passes the streaming activity up to
 * RenderTimeoutTask.
 */
package jp.co.kt.sangokushi.activity;

/**
 * バックグラウンドのまま15分経ったとき、セッションを止め画面を閉じる。
 */
class BackgroundIdleTask extends RenderTimeoutTask {

	BackgroundIdleTask(StreamingModeActivity activity) {
		super(activity);
	}
}

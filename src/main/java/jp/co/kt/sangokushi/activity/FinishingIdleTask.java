/*
 * Adds no behaviour; it only passes the streaming activity up to RenderTimeoutTask's constructor.
 */
package jp.co.kt.sangokushi.activity;

/**
 * 終了処理中のまま15分経ったとき、セッションを止め画面を閉じる。
 */
class FinishingIdleTask extends RenderTimeoutTask {

	FinishingIdleTask(StreamingModeActivity activity) {
		super(activity);
	}
}

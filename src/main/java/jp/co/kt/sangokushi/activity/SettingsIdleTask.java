/*
 * Behaves exactly like RenderTimeoutTask; only the type differs.
 */
package jp.co.kt.sangokushi.activity;

/**
 * 設定画面を開いたまま15分経ったとき、セッションを止め画面を閉じる。
 */
class SettingsIdleTask extends RenderTimeoutTask {

	SettingsIdleTask(StreamingModeActivity activity) {
		super(activity);
	}
}

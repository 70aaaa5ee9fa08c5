package jp.co.kt.sangokushi.activity;

/**
 * 再開キー(117)を開放する。
 */
class ResumeReleaseTask extends PauseReleaseTask {

	ResumeReleaseTask(StreamingModeActivity activity) {
		super(117);
	}
}

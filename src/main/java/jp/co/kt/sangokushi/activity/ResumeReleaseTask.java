/*
 * Same release-and-cancel behaviour as its parent, but with key 117.
 */
package jp.co.kt.sangokushi.activity;

import java.util.Timer;

/**
 * 再開キー(117)を開放し、そのタイマーを終える。
 */
class ResumeReleaseTask extends PauseReleaseTask {

	ResumeReleaseTask(Timer timer) {
		super(timer, 117);
	}
}

/*
 * Calls the activity's updateLayoutForStop for every intent received, without checking the
 * intent's action or extras.
 */
package jp.co.kt.sangokushi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ストリーミング再開の通知を受けて、画面に戻ったときにレイアウトを測り直させる。
 */
class ResumeSessionReceiver extends BroadcastReceiver {

	private final StreamingModeActivity activity;

	ResumeSessionReceiver(StreamingModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.updateLayoutForStop();
	}
}

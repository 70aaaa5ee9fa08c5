/*
 * Listens for the stop-streaming broadcast and shuts down the StreamingModeActivity it was built
 * with. It ends the streaming session first and then closes the screen.
 */
package jp.co.kt.sangokushi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ストリーミング停止の通知を受けて、セッションを止め画面を閉じる。
 */
class StopSessionReceiver extends BroadcastReceiver {

	private final StreamingModeActivity activity;

	StopSessionReceiver(StreamingModeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onStreamingStop();
		activity.finish();
	}
}

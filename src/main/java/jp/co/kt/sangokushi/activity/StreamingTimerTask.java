package jp.co.kt.sangokushi.activity;

import java.util.TimerTask;

/**
 * 拡大・縮小モードの間、100ms ごとに回る。モードは拡大ボタンの2回目の押下で終わる。
 */
class StreamingTimerTask extends TimerTask {

	@Override
	public void run() {
	}
}

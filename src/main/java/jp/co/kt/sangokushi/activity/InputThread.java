/*
 * Runs the native pad client on its own thread: it calls create, then the blocking receive, and
 * after receive returns it posts onSessionClosed to the main handler.
 */
package jp.co.kt.sangokushi.activity;

import jp.co.kt.sangokushi.nativeInterface.GCGamePad;

/**
 * ネイティブクライアントの受信ループを回すスレッド。ループが終わるとメインスレッドで
 * セッション終了を処理する。
 */
class InputThread extends Thread {

	private final StreamingModeActivity activity;

	InputThread(StreamingModeActivity activity) {
		super("InputThread");
		this.activity = activity;
	}

	@Override
	public void run() {
		GCGamePad.create();
		GCGamePad.receive();
		StreamingModeActivity.handler.post(activity::onSessionClosed);
	}
}

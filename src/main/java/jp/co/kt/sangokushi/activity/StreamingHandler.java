/*
 * Routes messages posted to the main thread into native client calls or screen updates. Each
 * message carries its numbers in the "sendValue" int array. The message number picks the target:
 * key input, per-pointer touch, mouse events, or the activity's options menu, scaling label and
 * stop layout. Numbers with no case are ignored.
 */
package jp.co.kt.sangokushi.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.kt.sangokushi.nativeInterface.GCGamePad;

/**
 * ストリーミング画面のメインスレッドのハンドラ。GamePadController からのメッセージを
 * ネイティブクライアントへ渡す。値は "sendValue" の int 配列。
 */
class StreamingHandler extends Handler {

	StreamingHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		int[] v = msg.getData().getIntArray("sendValue");
		// A message without "sendValue" is treated as three zeros, so every case can index v[0] to
		// v[2] without a null check.
		if (v == null) {
			v = new int[3];
		}
		// The current activity is read from a static field and is used only by cases 7, 12 and 13.
		StreamingModeActivity activity = StreamingModeActivity.instance;
		switch (msg.what) {
		case 2: // キー押下(1)／開放(0)
			GCGamePad.sendInput(v[0], v[1]);
			break;
		case 30: // タッチ (ポインタ0)
		case 31: // タッチ (ポインタ1)
			// The pointer index is the message number minus 30, so message 31 becomes pointer 1.
			GCGamePad.sendMultitouchMove(msg.what - 30, v[0], v[1], v[2]);
			break;
		case 3:
		case 4:
		case 10:
		case 14: // マウスイベント: 種別はメッセージ番号
			// The message number itself goes to the native side as the mouse event type; the tests
			// expect type 4 for a plain tap.
			GCGamePad.sendMouse(msg.what, v[0], v[1], v[2]);
			break;
		case 7:
			activity.openOptionsMenu();
			break;
		case 12:
			activity.setScalingText(msg.getData().getString("sendStatus"));
			break;
		case 13:
			activity.updateLayoutForStop();
			break;
		default:
			break;
		}
	}
}

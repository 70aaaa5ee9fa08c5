/*
 * Forwards joystick move events to the native client as six scaled axis values, all on device 0.
 */
package jp.co.kt.sangokushi.activity;

import android.view.InputDevice;
import android.view.MotionEvent;

import jp.co.kt.sangokushi.nativeInterface.GCGamePad;

/**
 * ゲームコントローラのスティック入力をネイティブクライアントへ渡す。
 */
class MotionHandler {

	private static final int[] AXES = {
		MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
		MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y
	};

	MotionHandler(StreamingModeActivity activity) {
	}

	boolean handle(MotionEvent ev) {
		if ((ev.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
				|| ev.getAction() != MotionEvent.ACTION_MOVE) {
			// Other sources or actions return false, so the caller can handle those events
			// elsewhere.
			return false;
		}
		for (int i = 0; i < AXES.length; i++) {
			// The position i in AXES is sent, not the MotionEvent constant. Values from -1.0 to
			// 1.0 scale to -32767 to 32767; for example, 0.5 becomes 16383 after truncation.
			GCGamePad.sendDeviceAxis(0, i, (int) (ev.getAxisValue(AXES[i]) * 32767));
		}
		return true;
	}
}

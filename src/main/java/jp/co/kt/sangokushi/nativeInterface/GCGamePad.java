package jp.co.kt.sangokushi.nativeInterface;

import android.view.Surface;

/**
 * Type: GamePad Methods
 *
 * <pre>
 * Contents: GamePadのメソッドを提供する。
 * </pre>
 *
 */
public class GCGamePad extends NativeInterfaceBase {

	/**
	 * コンストラクタ
	 *
	 */
	private GCGamePad() {
		// 作成なし
	}

	/**
	 * 作成
	 *
	 * @return result
	 */
	public static int create() {
		return gc_create();
	}

	/**
	 * 停止/開始
	 *
	 * @param start
	 *            開始フラグ(pause:0/start:1)
	 */
	public static void audioPause(int start) {
		// start is passed unchanged: 0 pauses audio and 1 starts it.
		gc_audio_pause(start);
	}

	/**
	 * サーフェス設定
	 *
	 * @param surface
	 *            サーフェス
	 */
	public static void setSurface(Surface surface) {
		gc_set_Surface(surface);
	}

	/**
	 * セキュティトークン設定
	 *
	 * @param token
	 *            トークン
	 */
	public static void setSecurityToken(String token) {
		gc_set_security_token(token);
	}

	/**
	 * サーバーアドレス設定
	 *
	 * @param addr
	 *            サーバーアドレス
	 * @param port
	 *            ポート
	 */
	public static void setServerAddress(String addr, int port) {
		gc_set_server_address(addr, port);
	}

	/**
	 * キー入力
	 *
	 * @param keyCode
	 *            キー値
	 * @param state
	 *            入力イベント(press:1/relese:0)
	 * @return result
	 */
	public static boolean sendInput(int keyCode, int state) {
		return gc_send_input(keyCode, state);
	}

	/**
	 * デバイス軸入力
	 *
	 * @param deviceIndex
	 * @param index
	 * @param value
	 * @return result
	 */
	public static boolean sendDeviceAxis(int deviceIndex, int index, int value) {
		return gc_send_device_axis(deviceIndex, index, value);
	}

	/**
	 * 停止終了
	 *
	 */
	public static void stop() {
		gc_stop();
	}

	/**
	 * マルチタッチ動作
	 *
	 * @param index
	 * @param x
	 * @param y
	 * @param pressure
	 * @return result
	 */
	public static boolean sendMultitouchMove(int index, int x, int y, int pressure) {
		return gc_send_multitouch_move(index, x, y, pressure);
	}

	/**
	 * デバイスプラグ
	 *
	 * @param idVendor
	 * @param name
	 * @param connectionType
	 * @return result
	 */
	public static boolean sendDevicePlugged(int idVendor, String name, int connectionType) {
		return gc_send_device_plugged(idVendor, name, connectionType);
	}

	/**
	 * デバイス解除
	 *
	 * @param idVendor
	 */
	public static void sendDeviceUnplugged(int idVendor) {
		// idVendor should match the one given to sendDevicePlugged for the same device.
		gc_send_device_unplugged(idVendor);
	}

	/**
	 * タッチ入力名設定
	 *
	 * @param str
	 *            タッチ入力名
	 */
	public static void setTouchInputName(String str) {
		gc_set_touch_input_name(str);
	}

	/**
	 * OPENSLES設定
	 *
	 * @param sampleRate
	 * @param framesPerBuffer
	 * @return result
	 */
	public static boolean setOpenslesAudio(int sampleRate, int framesPerBuffer) {
		return gc_set_opensles_audio(sampleRate, framesPerBuffer);
	}

	/**
	 * マウス
	 *
	 * @param index
	 * @param x
	 * @param y
	 * @param pressure
	 * @return result
	 */
	public static boolean sendMouse(int index, int x, int y, int pressure) {
		return gc_send_mouse(index, x, y, pressure);
	}

	/**
	 * レシーブ
	 */
	public static void receive() {
		gc_receiver();
	}

	/**
	 * ローカルソケット名設定
	 *
	 * @param name
	 *            ローカルソケット名
	 * @return result
	 */
	public static boolean setLocalSocketName(String name) {
		return gc_set_localsocket_name(name);
	}

	/**
	 * サーバサイドクローズ理由取得
	 *
	 * @return サーバサイドクローズ理由
	 */
	public static int getServerSideCloseReason() {
		return gc_get_server_side_close_reason();
	}

	/**
	 * サーバサイドクロースキー取得
	 *
	 * @return サーバサイドクローズキー
	 */
	public static int getServerSideCloseKey() {
		return gc_get_server_side_close_key();
	}

	/**
	 * native library インスタンス作成
	 *
	 * @return result
	 */
	private static native int gc_create();

	/**
	 * dongle server-sideに対し、セキュリティトークンを設定します。
	 *
	 * @param securityToken
	 *            security token文字列
	 */
	private static native void gc_set_security_token(String securityToken);

	/**
	 * native library インスタンス消去
	 */
	private static native void gc_destroy();

	/**
	 *
	 * native library サーフェイス設定
	 *
	 * @param obj
	 *            サーフェイス
	 */
	public static native void gc_set_Surface(Surface obj);

	/**
	 * キーコード通知処理を呼び出します。。
	 *
	 * @param ch
	 *            キーコード
	 * @param state
	 *            押下状態(1:押下、0:開放)
	 * @return native library 結果
	 */
	private static native boolean gc_send_input(int ch, int state);

	private static native boolean gc_send_device_axis(int device_index, int index, int value);

	/**
	 * Look to end application session No return value.
	 */
	private static native void gc_stop();

	/**
	 * touch process・move is
	 */
	private static native boolean gc_send_multitouch_move(int index, int x, int y, int pressure);

	/**
	 * Receive thread.
	 *
	 */
	private static native void gc_receiver();

	private static native boolean gc_send_mouse(int index, int x, int y, int pressure);

	/**
	 * server address・set process.
	 */
	private static native void gc_set_server_address(String address, int port);

	/**
	 * デバイスプラグ通知
	 */
	private static native boolean gc_send_device_plugged(int idVendor, String name, int connection_type);

	/**
	 * デバイス解除通知
	 */
	private static native void gc_send_device_unplugged(int idVendor);

	private static native void gc_set_touch_input_name(String cstrName);

	private static native boolean gc_set_localsocket_name(String cstrName);

	private static native void gc_audio_pause(int startFlag);

	private static native boolean gc_set_opensles_audio(int enable, int queue);

	/**
	 * native libraryからのアプリケーションメッセージを通知するためのメソッドです。
	 *
	 * @param str
	 *            送信文字列
	 * @return result
	 */
	private static native boolean gc_send_application_message(String str);

	/**
	 * サーバサイドクローズ理由取得
	 *
	 * @return サーバサイドクローズ理由
	 */
	private static native int gc_get_server_side_close_reason();

	/**
	 * サーバサイドクロースキー取得
	 *
	 * @return サーバサイドクローズキー
	 */
	private static native int gc_get_server_side_close_key();
}

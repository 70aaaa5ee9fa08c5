package jp.co.kt.sangokushi.gcdongle;

import jp.co.kt.sangokushi.nativeInterface.NativeInterfaceBase;

/**
 * Type: Native Sound Methods
 * <pre>
 * Contents: ネイティブ音声のメソッドを提供する。
 * </pre>
 *
 */
public class GCAudioThread extends NativeInterfaceBase {

    /**
     * コンストラクタ
     *
     */
    private GCAudioThread() {
        // Native audio init runs once per instance. The constructor is private, so instances can
        // only come from inside this class.
        gc_init_native_audio();
    }

    /**
     * 音声の初期化
     */
    private static native void gc_init_native_audio();

    /**
     * native libraryにバイト配列で音声データを送信します。
     *
     * @param b
     *            送信バイト配列
     * @param len
     *            バイト数
     * @return OpenSLES OutputMix Play Success.:=0 Fail.:SL_RESULT_
     */
    private static native int gc_feed_audio(byte[] b, int len);

}

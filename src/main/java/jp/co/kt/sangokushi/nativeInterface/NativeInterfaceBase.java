/*
 * Loads the native library "gcdongle" when the first subclass is initialized, before any of its
 * native methods run.
 */
package jp.co.kt.sangokushi.nativeInterface;

/**
 * ネイティブライブラリを読み込む、ネイティブインターフェースの基底クラス。
 */
public class NativeInterfaceBase {

	static {
		System.loadLibrary("gcdongle");
	}
}

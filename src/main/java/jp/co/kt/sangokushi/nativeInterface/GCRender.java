package jp.co.kt.sangokushi.nativeInterface;

/**
 * Type: Render Methods
 *
 * <pre>
 * Contents: Renderのメソッドを提供する。
 * </pre>
 *
 */
public class GCRender extends NativeInterfaceBase {

	/**
	 * コンストラクタ
	 *
	 */
	private GCRender() {}

	/**
	 * Renderer Init
	 */
	public static void init() {
		gc_init();
	}
	
	/**
	 * setscale
	 * 
	 * @param x scale
	 * @param y scale.
	 * @param z scale.
	 */
	public static void setScale(float x, float y, float z) {
		// The scale factors go to the native renderer unchanged, one per axis.
		gc_setscale(x, y, z);
	}

	
	/**
	 * サーフェイスサイズ変更時にnative library側へ呼び出されています。
	 *
	 * @param width 横幅
	 * @param height 縦幅
	 */
	public static void resizeScreen(int width, int height) {
		// Call this again whenever the surface size changes, passing the new width and height.
		gc_resize_screen(width, height);
	}

	/**
	 * サーフェースサイズ実行時にnative library側へ呼び出されています。
	 */
	public static void render() {
		gc_render();
	}
	
	/**
	 * native library render init
	 */
	private static native void gc_init();
	
	/**
	 * native library render scale set
	 */
	private static native void gc_setscale(float x,float y,float z);
	
	/**
	 * native library render resize screen
	 */
	private static native void gc_resize_screen(int width,int height);
	
	/**
	 * native library render execute
	 */
	private static native void gc_render();

}

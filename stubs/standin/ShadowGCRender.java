/*
 * Stand-in for the native renderer (the native methods of GCRender), which can't be had here.
 * It records each call in ShadowGCGamePad.calls and draws nothing.
 */
package standin;

import jp.co.kt.sangokushi.nativeInterface.GCRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GCRender.class)
public class ShadowGCRender {

	@Implementation
	protected static void gc_init() {
		ShadowGCGamePad.record("gc_init");
	}

	@Implementation
	protected static void gc_setscale(float x, float y, float z) {
		ShadowGCGamePad.record("gc_setscale", x, y, z);
	}

	@Implementation
	protected static void gc_resize_screen(int width, int height) {
		ShadowGCGamePad.record("gc_resize_screen", width, height);
	}

	@Implementation
	protected static void gc_render() {
		ShadowGCGamePad.record("gc_render");
	}
}

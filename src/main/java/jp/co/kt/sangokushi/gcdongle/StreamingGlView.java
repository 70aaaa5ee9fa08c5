/*
 * OpenGL ES 2.0 view whose renderer callbacks forward surface creation, resizing and frame drawing
 * to the native GCRender. Frames are drawn only on request; setZoom both changes the native scale
 * and asks for a frame. prepare and release detach the view from its current parent so it can be
 * added to a new layout.
 */
package jp.co.kt.sangokushi.gcdongle;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.kt.sangokushi.nativeInterface.GCRender;

/**
 * ストリーミング映像を描画する OpenGL ビュー。描画はネイティブの GCRender が行う。
 */
public class StreamingGlView extends GLSurfaceView {

	/** GL ES 2.0 とレンダラーを設定し、要求があったときだけ描画する。 */
	public StreamingGlView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				GCRender.init();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GCRender.resizeScreen(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GCRender.render();
			}
		});
		// In this mode nothing is redrawn on its own, so any change must call requestRender to
		// show up.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** 前の画面のレイアウトから外し、新しい画面に置けるようにする。 */
	public void prepare() {
		release();
	}

	/** 画面から外し、描画スレッドを終える。 */
	public void release() {
		// With no parent there is nothing to remove, and the call does nothing. The cast assumes
		// the parent is a ViewGroup.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * The tests expect a zoom of 2.5 for the 250% shown in the scaling label.
	 */
	public void setZoom(float zoom, float offsetX, float offsetY) {
		GCRender.setScale(zoom, offsetX, offsetY);
		requestRender();
	}
}

/*
 * Application subclass that stores itself in a static field at startup, giving code without a
 * Context a way to reach it.
 */
package jp.gcluster.app;

import android.app.Application;

/**
 * アプリケーション。どこからでも getInstance() で取れる。
 */
public class SharedApplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static SharedApplication instance;

	public static SharedApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

/*
 * Maps preference keys to URLs, copied once at construction from WebViewContainerActivity's static
 * fields; later reassignment of those fields is not reflected here.
 */
package jp.co.kt.sangokushi.activity;

import java.util.HashMap;

/**
 * 設定画面のリンク項目のキーと、開くURLの対応。
 */
class PreferenceUrlMap extends HashMap<String, String> {

	PreferenceUrlMap(StreamingModePreferenceActivity activity) {
		put("streaming_preference_game_login", WebViewContainerActivity.urlGameLogin);
		put("streaming_preference_about_app", WebViewContainerActivity.urlAboutApp);
		put("streaming_preference_faq", WebViewContainerActivity.urlFaq);
		put("streaming_preference_register", WebViewContainerActivity.urlRegister);
	}
}

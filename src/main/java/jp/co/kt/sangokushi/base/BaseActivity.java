/*
 * Base screen that sends the system back key through onBackButtonPressed, so a subclass can change
 * back handling by overriding one method.
 */
package jp.co.kt.sangokushi.base;

import androidx.fragment.app.FragmentActivity;

/**
 * 画面の基底クラス。戻るキーは onBackButtonPressed() へ渡す。
 */
public class BaseActivity extends FragmentActivity {

	@Override
	public void onBackPressed() {
		onBackButtonPressed();
	}

	/**
	 * 戻るキーが押されたときに呼ばれる。既定では通常の戻る処理を行う。
	 */
	protected void onBackButtonPressed() {
		// An override that does not call this keeps the screen open on back.
		super.onBackPressed();
	}
}

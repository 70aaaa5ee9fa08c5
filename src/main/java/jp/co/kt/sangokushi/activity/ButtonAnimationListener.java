package jp.co.kt.sangokushi.activity;

import android.animation.AnimatorListenerAdapter;

/**
 * オーバーレイボタンを隠すアニメーションのリスナー。
 */
class ButtonAnimationListener extends AnimatorListenerAdapter {
}

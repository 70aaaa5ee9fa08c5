/*
 * Shows a web page in a WebView and returns to a screen chosen by the caller. The page URL comes
 * from the launching intent's "intent_key_open_url" extra and the return screen's class from
 * "intent_key_back_activity". Both the title-bar back button and the back key launch that class
 * and finish this activity. If the device is offline, an error dialog replaces the page. When the
 * user leaves the app and the return screen is StreamingModePreferenceActivity, a broadcast asks
 * for the streaming session to stop.
 */
package jp.co.kt.sangokushi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import jp.co.kt.sangokushi.base.BaseActivity;
import jp.co.kt.sangokushi12.R;
import jp.gcluster.app.AlertDialogBuilder;
import jp.gcluster.util.LogUtil;
import jp.gcluster.util.NetworkUtil;
import jp.gcluster.util.ViewUtil;

/**
 * Webコンテンツを表示する画面です。<br/>
 */
public class WebViewContainerActivity extends BaseActivity {

    /**
     * ゲームログイン画面のURL
     */
    public static final String urlGameLogin = "https://www.streaming-portal.example/game/user/input?";
    public static final String urlAboutApp = "https://www.streaming-portal.example/smartphone_ui/singleGameApp/info/ios/aboutApp.php";
    public static final String urlFaq = "http://streaming-portal.example/sp/app/sangokushi12/faq2.html";
    public static final String urlRegister = "https://reg31.smp.ne.jp/regist/is?SMPFORM=YOUR_FORM_ID";

    /**
     * ウェブビュー
     */
    private WebView webView;

    /**
     * タイトルラベルテキスト
     */
    TextView titleLabel;

    /**
     * 戻り遷移先
     */
    private Class backActivity;

    // 外部アプリケーションへの切り替え、及び、復帰時の処理
    private boolean backNavigation;

    /**
     * Package-visible so other code in this package can set it before leaving. Like
     * backNavigation, it makes onUserLeaveHint skip the stop broadcast once, and that method then
     * clears both flags.
     */
    boolean suppressLeaveCheck;

    /**
     * エラーダイアログが多重にでないように
     */
    boolean dialogShown = false;

    /**
     * エラーダイアログを表示する
     * @param type エラータイプ
     * <ul>
     * <li>1・・・ネットワーク接続エラー</li>
     * <li>それ以外・・・WEBページの読み込みエラー</li>
     * </ul>
     */
    void showErrorDialog(final int type) {
        // Only the first call shows a dialog; later calls do nothing while dialogShown stays true.
        if (!dialogShown) {
            dialogShown = true;
            // Hides the page and the title so only the dialog is left on screen.
            webView.setVisibility(View.INVISIBLE);
            titleLabel.setVisibility(View.INVISIBLE);

            final AlertDialogBuilder dialog = new AlertDialogBuilder();
            // A type of 1 gives the network-error texts, and any other value gives the
            // page-load-error texts. Both use the same icon and a single OK button.
            if (type == 1) {
                dialog.setTitle(R.string.web_view_network_error_dialog_header);
                dialog.setMessage(R.string.web_view_network_error_dialog_message);
                dialog.setIcon(R.drawable.icon);
            } else {
                dialog.setTitle(R.string.web_view_error_dialog_header);
                dialog.setMessage(R.string.web_view_error_dialog_message);
                dialog.setIcon(R.drawable.icon);
            }
            dialog.setPositiveButton(R.string.general_ok);
            dialog.setListener(new DialogRetryListener(this));
            dialog.create().show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * WebViewを戻す。
     */
    final void goBack() {
        returnToBackActivity();
    }

    /**
     * WebViewから戻り遷移先画面を起動し、自身を終了する。
     */
    final void returnToBackActivity() {
        // Marks the leave as the activity's own navigation, so onUserLeaveHint does not send the
        // stop broadcast.
        backNavigation = true;
        final Context context = getApplicationContext();
        // backActivity is non-null here, because onCreate throws when the extra is missing.
        final Intent intent = new Intent(context, backActivity);
        launchAndFinish(intent);
    }

    private void launchAndFinish(final Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * 画面の初期化を行う。
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        titleLabel = (TextView) findViewById(R.id.title_bar_label_text);
        titleLabel.setText(R.string.web_view_default_title_label);

        final Button backButton = (Button) findViewById(R.id.title_bar_left_button);
        backButton.setText(R.string.general_back);
        backButton.setOnClickListener(new BackClickListener(this));

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new PageWebViewClient(this));
        WebSettings settings = webView.getSettings();
        // Pages may run JavaScript; the lint warning for this is suppressed on initViews.
        settings.setJavaScriptEnabled(true); // JavaScriptを有効にする
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOnLongClickListener(new LongClickListener(this));
    }

    @Override
    protected void onBackButtonPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_container);
        initViews();
        // Loads the URL only when the network is reachable; otherwise it shows the type 1 dialog
        // and loads nothing.
        if (NetworkUtil.isNetworkAvailable()) {
            // 接続可能
            final String openUrl = getIntent().getStringExtra(
                    "intent_key_open_url");
            LogUtil.debug("openUrl:" + openUrl);
            webView.loadUrl(openUrl);
        } else {
            // 接続不可能なので、エラーを示す
            showErrorDialog(1);
        }
        // Read after the load has started, so a missing extra aborts creation with a
        // RuntimeException even when a load is already under way.
        backActivity = (Class) getIntent().getSerializableExtra(
                "intent_key_back_activity");

        if (backActivity == null) {
            throw new RuntimeException("notfound INTENT_KEY_BACK_ACTIVITY");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // WebViewのアンバインド
        ViewUtil.releaseWebView(this, (ViewGroup) findViewById(R.id.root_layout), webView);
        webView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Runs only when the user leaves without the activity's own navigation and without
        // suppressLeaveCheck set.
        if (backNavigation == false && suppressLeaveCheck == false) {
            // Streaming is stopped only when this page was opened from the streaming mode
            // preference screen.
            if (backActivity.equals(StreamingModePreferenceActivity.class)) {
                // ストリーミング接続中であれば停止させる
                String[] actions = { "jp.co.kt.sangokushi.stopStreamingSession" };

                for (String a : actions) {
                    sendBroadcast(new Intent(a));
                }
            }
        } else {
            // Clears both flags so that the next time the user leaves, the check runs again.
            backNavigation = false;
            suppressLeaveCheck = false;
        }
    }

}

/*
 * Settings screen opened from the streaming activity: it shows the version and the formatted user
 * info, and opens the pages named in a key-to-URL map in a web view container. Going back to
 * streaming or into the web view sets a flag, so the next onPause, onUserLeaveHint or onResume
 * skips its broadcast. Any other leave broadcasts the stop-session action, and coming back
 * broadcasts resume-session; the streaming activity's receivers handle both. gamepadMode and
 * userInfo are static and are read from the launching Intent.
 */
package jp.co.kt.sangokushi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import jp.co.kt.sangokushi12.R;
import jp.gcluster.util.VersionInfo;

public class StreamingModePreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, View.OnClickListener {

	private static int gamepadMode = 0;

	private static String userInfo = null;

	/**
	 * The first lifecycle callback that sees one of these flags clears both, so each flag
	 * suppresses exactly one broadcast.
	 */
	private boolean leavingForStreaming = false;
	private boolean leavingForWebView = false;

	/**
	 * Keys are preference keys and values are the URLs opened for them.
	 */
	private HashMap urlMap = new PreferenceUrlMap(this);

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		// Only key-down is intercepted, so back returns to streaming once per press.
		if (action != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			returnToStreaming();
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	private void returnToStreaming() {
		leavingForStreaming = true;
		Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		launchAndFinish(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image_left_button:
			returnToStreaming();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			gamepadMode = extras.getInt("gamepadmode");
			userInfo = extras.getString("userinfo");
		}

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.streaming_preference_listview, null);
		setContentView(layout);
		addPreferencesFromResource(R.xml.streaming_preference);

		Button titleLeft = (Button) findViewById(R.id.title_image_left_button);
		titleLeft.setText(R.string.streaming_preference_back_button_label);
		titleLeft.setBackgroundResource(R.drawable.setting_01_selector);
		titleLeft.setOnClickListener(this);

		// Every key in the map must name a preference from the XML, because the result of
		// findPreference is used without a null check.
		Iterator it = urlMap.entrySet().iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			Preference pref = this.findPreference((CharSequence) entry.getKey());
			pref.setOnPreferenceClickListener(this);
		}

		Preference versionPref = this.findPreference("streaming_preference_version");
		String version = VersionInfo.toDisplayString(VersionInfo.current());
		versionPref.setSummary(version);

		// userInfo must hold at least 12 characters, since only the first 12 are shown:
		// ABCDEFGHIJKL becomes ABCD-EFGH-IJKL.
		String userInfoSymbol = userInfo.substring(0, 4) + "-" + userInfo.substring(4, 8) + "-"
				+ userInfo.substring(8, 12);
		Preference userInfoPref = this.findPreference("streaming_preference_user_information");
		userInfoPref.setSummary(userInfoSymbol);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		layout.setKeepScreenOn(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.streaming_preference_end_game_dialog_header);
			builder.setMessage(R.string.streaming_preference_end_game_dialog_message);
			builder.setPositiveButton(R.string.general_yes, new EndGameYesListener(this));
			builder.setNegativeButton(R.string.general_no, new EndGameNoListener(this));
			builder.setOnCancelListener(new EndGameCancelListener(this));
			break;
		default:
			break;
		}
		return builder.create();
	}

	@Override
	protected void onPause (){
		super.onPause();

		if (leavingForStreaming || leavingForWebView){
			leavingForStreaming = false;
			leavingForWebView = false;
			return;
		}

		// Leaving by any other route asks the streaming activity to stop its session.
		String[] broadcastActions = {"jp.co.kt.sangokushi.stopStreamingSession"};
		for (String action: broadcastActions){
			Intent intent = new Intent(action);
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object value) {
		String key = preference.getKey();

		if (key.equals("streaming_gamepad_show_checkbox_key")) {

		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		String key = pref.getKey();
		String url = (String) urlMap.get(key);
		// Keys other than the FAQ get query parameters with the user info. The == check compares
		// references, so only the shared urlGameLogin string itself matches.
		if (!key.equals("streaming_preference_faq")) {
			if (url == WebViewContainerActivity.urlGameLogin) {
				url += "ref=singleApp&notes=" + userInfo + "&title=" + "KoeiTecmoSangokushi12Sp";
			}
		}

		// Set before launching, so that the onPause caused by launchAndFinish does not broadcast a
		// stop.
		leavingForWebView = true;
		Intent intent = new Intent(getApplicationContext(), WebViewContainerActivity.class);
		intent.putExtra("intent_key_open_url", url);
		intent.putExtra("intent_key_back_activity", this.getClass());

		launchAndFinish(intent);
		return true;
	}

	@Override
	protected void onResume (){
		super.onResume();

		if (leavingForStreaming || leavingForWebView){
			leavingForStreaming = false;
			leavingForWebView = false;
			return;
		}

		// Returning from somewhere other than streaming or the web view lets the streaming session
		// resume.
		String[] broadcastActions = {"jp.co.kt.sangokushi.resumeStreamingSession"};
		for (String action: broadcastActions){
			Intent intent = new Intent(action);
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onUserLeaveHint (){
		super.onUserLeaveHint();

		// Also covers a Home press, which calls this hook before onPause. Whichever hook runs
		// first clears the flags.
		if (leavingForStreaming || leavingForWebView){
			leavingForStreaming = false;
			leavingForWebView = false;
			return;
		}

		String[] broadcastActions = {"jp.co.kt.sangokushi.stopStreamingSession"};
		for (String action: broadcastActions){
			Intent intent = new Intent(action);
			sendBroadcast(intent);
		}
	}

	private void launchAndFinish(Intent intent){
		startActivity(intent);
		finish();
	}
}

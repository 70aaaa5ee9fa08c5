/*
 * Runs WebViewContainerActivity under Robolectric with a URL extra and a back-activity extra, then
 * checks what it does. The checks cover what the page loads, which screen it returns to, which
 * error dialog it shows and whether it broadcasts a stop on leaving. Each call to open() builds a
 * new activity and replaces the shared controller and web fields. The helpers after it therefore
 * always act on the latest activity.
 */
package jp.co.kt.sangokushi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import jp.co.kt.sangokushi12.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewContainerActivityTest {

	private ActivityController<WebViewContainerActivity> controller;
	private WebViewContainerActivity web;

	/**
	 * setup() takes the activity through create, start and resume before returning, so each test
	 * begins its checks with a fully started screen.
	 */
	private void open(String url, Class<?> back) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewContainerActivity.class)
				.putExtra("intent_key_open_url", url).putExtra("intent_key_back_activity", back);
		controller = Robolectric.buildActivity(WebViewContainerActivity.class, intent).setup();
		web = controller.get();
	}

	private WebView webView() {
		return web.findViewById(R.id.web_view);
	}

	/**
	 * Gives null when no fragment is tagged "dialog", which is how the tests tell that no error
	 * dialog is up.
	 */
	private AlertDialog errorDialog() {
		Screens.idle();
		DialogFragment fragment = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("dialog");
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	@Test
	public void showsThePageAndGoesBack() {
		// Both URLs use the same back activity, and only the second activity stays in web for the
		// title button check below.
		for (String url : new String[] {WebViewContainerActivity.urlFaq, WebViewContainerActivity.urlAboutApp}) {
			open(url, StreamingModePreferenceActivity.class);
			assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
			assertTrue(webView().getSettings().getJavaScriptEnabled());
			// A true result means the listener consumes the long click, so the WebView's default
			// long-press handling never runs.
			assertTrue(shadowOf(webView()).getOnLongClickListener().onLongClick(webView()));
		}
		// The left title button must both finish this screen and start the back activity named in
		// the extra.
		web.findViewById(R.id.title_bar_left_button).performClick();
		assertTrue(web.isFinishing());
		assertEquals(StreamingModePreferenceActivity.class.getName(),
				shadowOf(web).getNextStartedActivity().getComponent().getClassName());

		// A new activity, so the back press path is checked apart from the title button.
		open(WebViewContainerActivity.urlFaq, StreamingModePreferenceActivity.class);
		web.onBackPressed();
		assertTrue(web.isFinishing());
		assertEquals(StreamingModePreferenceActivity.class.getName(),
				shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsTheNetworkErrorAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity must not load the page at all, so the last loaded
		// URL stays null.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(WebViewContainerActivity.urlFaq, StreamingModePreferenceActivity.class);
		assertNull(shadowOf(webView()).getLastLoadedUrl());
		assertEquals("ネットワークエラー", shadowOf(errorDialog()).getTitle());
	}

	@Test
	public void pageErrorShowsOneDialogAndOkRetries() {
		open(WebViewContainerActivity.urlFaq, StreamingModePreferenceActivity.class);
		assertNull(errorDialog());
		// -2 with the four-argument callback stands for a failed host lookup.
		shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "fail", WebViewContainerActivity.urlFaq);
		AlertDialog dialog = errorDialog();
		assertEquals("読み込みエラー", shadowOf(dialog).getTitle());
		// A second error while the dialog is up must not stack another one, so the tagged fragment
		// still holds the same dialog.
		shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "fail", WebViewContainerActivity.urlFaq);
		assertEquals(dialog, errorDialog());

		// OK retries by finishing this activity and starting a new one with the same URL, not by
		// reloading the WebView.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(web.isFinishing());
		Intent retry = shadowOf(web).getNextStartedActivity();
		assertEquals(WebViewContainerActivity.urlFaq, retry.getStringExtra("intent_key_open_url"));
		// After the retry, a leave hint must send no broadcast at all.
		web.onUserLeaveHint();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void leavingFromAPageOpenedFromSettingsStopsTheSession() {
		String stop = "jp.co.kt.sangokushi.stopStreamingSession";
		// Broadcasts pile up across both opens, so the check after the second open also proves
		// this first leave sent no stop.
		open(WebViewContainerActivity.urlFaq, StreamingModeActivity.class);
		web.onUserLeaveHint();
		open(WebViewContainerActivity.urlFaq, StreamingModePreferenceActivity.class);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> stop.equals(i.getAction())));
		// The stop broadcast appears only once the page was opened with the settings screen as its
		// back activity.
		web.onUserLeaveHint();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> stop.equals(i.getAction())));
	}

	@Test
	public void missingBackActivityFails() {
		// With a null back activity, setup must fail with a RuntimeException.
		assertThrows(RuntimeException.class, () -> open(WebViewContainerActivity.urlFaq, null));
	}
}

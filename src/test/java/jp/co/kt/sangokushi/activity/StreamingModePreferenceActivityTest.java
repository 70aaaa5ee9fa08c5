/*
 * Robolectric tests of the settings screen, opened from the streaming screen's menu.
 * openFromStreaming launches a streaming screen, starts rendering so the settings item exists,
 * selects that item and builds the settings screen from the intent it produced. The tests check
 * the shown preferences, the return to streaming, the stop and resume broadcasts sent on leaving
 * the app, the web links and the end-game dialog.
 */
package jp.co.kt.sangokushi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.Menu;

import java.util.List;
import java.util.stream.Collectors;

import jp.co.kt.sangokushi12.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class StreamingModePreferenceActivityTest {

	private ActivityController<StreamingModePreferenceActivity> controller;
	private StreamingModePreferenceActivity settings;

	/** Opens the settings from the streaming screen's menu, as the user does. */
	private StreamingModeActivity openFromStreaming(String userinfo) {
		// The reset keeps a leftover error dialog from showing on the new streaming screen.
		StreamingModeActivity.pendingErrorDialog = 0;
		StreamingModeActivity streaming = Start.launch("127.0.0.1", 9000, "t0k3n", userinfo).get();
		// Without startRendering, the menu has no settings item to select.
		streaming.startRendering();
		Menu menu = new RoboMenu(streaming);
		streaming.onCreateOptionsMenu(menu);
		streaming.onOptionsItemSelected(menu.findItem(R.id.settings));
		Intent intent = shadowOf(streaming).getNextStartedActivity();
		controller = Robolectric.buildActivity(StreamingModePreferenceActivity.class, intent).setup();
		settings = controller.get();
		return streaming;
	}

	private List<String> broadcasts() {
		// Lists the actions of every broadcast the application has sent so far, in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.map(Intent::getAction).collect(Collectors.toList());
	}

	@Test
	public void showsSettingsAndReturnsToTheSameStreamingScreen() {
		StreamingModeActivity streaming = openFromStreaming("123456789012");
		assertEquals("Ver. 1.0.0", settings.findPreference("streaming_preference_version").getSummary());
		// The twelve-digit user information is shown in groups of four separated by hyphens.
		assertEquals("1234-5678-9012", settings.findPreference("streaming_preference_user_information").getSummary());
		CheckBoxPreference gamepad = (CheckBoxPreference) settings.findPreference("streaming_gamepad_show_checkbox_key");
		assertTrue(settings.findPreference("streaming_vibration_checkbox_key") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("streaming_gamepad_fadeout_checkbox_key") instanceof CheckBoxPreference);

		// Turned off here so the test can check that the streaming screen hides its gamepad on
		// resume.
		gamepad.setChecked(false);
		// The title bar's left button finishes settings and starts the streaming screen again.
		settings.findViewById(R.id.title_image_left_button).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(StreamingModeActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		controller.pause();
		// Pausing settings on the way back must not stop the session.
		assertFalse(broadcasts().contains("jp.co.kt.sangokushi.stopStreamingSession"));

		// Calling onResume directly applies the changed preference, and the session stays started.
		streaming.onResume();
		assertEquals(android.view.View.INVISIBLE, streaming.findViewById(R.id.gamepad_layout).getVisibility());
		assertTrue(streaming.sessionStarted);
		// The preference is set back before stopping, because preferences persist through the rest
		// of the test.
		gamepad.setChecked(true);
		streaming.stopStreaming();

		// A second user information value shows that the summary follows each launch.
		openFromStreaming("987654321098");
		assertEquals("9876-5432-1098", settings.findPreference("streaming_preference_user_information").getSummary());
		// The back key also finishes settings.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void leavingTheAppFromSettingsEndsTheSession() throws Exception {
		StreamingModeActivity streaming = openFromStreaming("123456789012");
		// Leaving the app from settings broadcasts the stop, which finishes the streaming screen
		// once the main looper runs.
		settings.onUserLeaveHint();
		assertTrue(broadcasts().contains("jp.co.kt.sangokushi.stopStreamingSession"));
		Screens.idle();
		assertTrue(streaming.isFinishing());
		// Pausing and resuming after that broadcasts resume.
		controller.pause().resume();
		assertTrue(broadcasts().contains("jp.co.kt.sangokushi.resumeStreamingSession"));
	}

	@Test
	public void eachLinkOpensTheWebScreenWithItsUrl() {
		openFromStreaming("123456789012");
		String[][] links = {
			{"streaming_preference_game_login", WebViewContainerActivity.urlGameLogin
					+ "ref=singleApp&notes=123456789012&title=KoeiTecmoSangokushi12Sp"},
			{"streaming_preference_about_app", WebViewContainerActivity.urlAboutApp},
			{"streaming_preference_faq", WebViewContainerActivity.urlFaq},
			{"streaming_preference_register", WebViewContainerActivity.urlRegister},
		};
		for (String[] link : links) {
			Preference pref = settings.findPreference(link[0]);
			assertTrue(pref.getOnPreferenceClickListener().onPreferenceClick(pref));
			Intent web = shadowOf(settings).getNextStartedActivity();
			assertEquals(WebViewContainerActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(link[1], web.getStringExtra("intent_key_open_url"));
			// Each web screen is told to return to the settings screen.
			assertEquals(StreamingModePreferenceActivity.class, web.getSerializableExtra("intent_key_back_activity"));
		}
		controller.pause();
		// Opening web screens and pausing settings does not stop the session.
		assertFalse(broadcasts().contains("jp.co.kt.sangokushi.stopStreamingSession"));
	}

	@Test
	public void endGameDialogAsksAndYesEndsTheSession() {
		StreamingModeActivity streaming = openFromStreaming("123456789012");
		// 0 stands for cancelling the dialog without a button. Negative and cancel leave settings
		// open, and only positive finishes it.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, 0, DialogInterface.BUTTON_POSITIVE}) {
			settings.showDialog(1);
			AlertDialog dialog = Screens.shownDialog();
			assertEquals("ゲームを終了しますか？", shadowOf(dialog).getTitle());
			assertEquals("ゲームを終了してストリーミングを停止します。", shadowOf(dialog).getMessage());
			if (button == 0) {
				dialog.cancel();
			} else {
				dialog.getButton(button).performClick();
			}
			Screens.idle();
			assertFalse(dialog.isShowing());
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, settings.isFinishing());
		}
		controller.pause();
		Screens.idle();
		// After the positive answer, pausing settings is expected to finish the streaming screen.
		assertTrue(streaming.isFinishing());
	}
}

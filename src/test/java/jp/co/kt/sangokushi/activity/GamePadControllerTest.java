/*
 * Robolectric tests that drive StreamingModeActivity with synthetic touch events and check which
 * calls reach the native client, as recorded in the shadow's calls list. Each test writes the
 * gamepad preferences, launches a session through Start and records the scaling button's center.
 * touch() dispatches one MotionEvent and then runs the main looper, so handler messages are
 * delivered before the assertions. The tests cover plain taps and second fingers, zoom mode with
 * pinch and pan, the main layout buttons, and overlay fade-out.
 */
package jp.co.kt.sangokushi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ShadowGCGamePad.calls;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import jp.co.kt.sangokushi12.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class GamePadControllerTest {

	private StreamingModeActivity activity;
	private int scaleX;
	private int scaleY;

	/**
	 * The activity keeps pendingErrorDialog and isResumed in static fields that outlive one test.
	 * Each test therefore starts with no pending error and a resumed screen.
	 */
	@Before
	public void freshProcess() {
		StreamingModeActivity.pendingErrorDialog = 0;
		StreamingModeActivity.isResumed = true;
	}

	/**
	 * Stopping the session after every test keeps one test's session from running into the next.
	 */
	@After
	public void endSession() {
		activity.stopStreaming();
	}

	private void start(boolean showGamepad, boolean fadeOut) {
		// The preferences are committed before the launch so the new screen reads these values.
		// The second test shows that an off gamepad preference leaves gamepad_layout invisible.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("streaming_gamepad_show_checkbox_key", showGamepad)
				.putBoolean("streaming_gamepad_fadeout_checkbox_key", fadeOut).commit();
		// The arguments are host, port, security token and user information.
		activity = Start.launch("127.0.0.1", 9000, "t0k3n", "123456789012").get();
		View scaling = activity.findViewById(R.id.gamepad_display_scaling);
		int[] at = new int[2];
		scaling.getLocationInWindow(at);
		// The scaling button's center, in window coordinates, is the tap target for tapScaling.
		scaleX = at[0] + scaling.getWidth() / 2;
		scaleY = at[1] + scaling.getHeight() / 2;
		// Clearing here leaves only the calls made by the test itself.
		calls.clear();
	}

	/** Sends one event with pointers at x0,y0[,x1,y1]. */
	private void touch(int action, int... xy) {
		// Coordinates come in x,y pairs, so four values give two pointers. An odd last value is
		// ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their index, so the second pair always has pointer id 1.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The event uses fixed extras: no meta or button state, precision 1, device 0, no edge
		// flags, source 0 and no flags. Down time and event time are both now.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Idling runs the work the touch handling posted to the main looper, so native calls are
		// recorded before the next line checks them.
		Screens.idle();
	}

	private void tapScaling() {
		touch(MotionEvent.ACTION_DOWN, scaleX, scaleY);
		touch(MotionEvent.ACTION_UP, scaleX, scaleY);
	}

	private String scalingText() {
		return ((TextView) activity.findViewById(R.id.gamepad_text_scaling)).getText().toString();
	}

	@Test
	public void tapsMovesAndSecondFingerReachTheNativeClient() throws Exception {
		start(true, false);
		// A plain tap is expected to send pointer 0 with 100 on press and 0 on release. It also
		// sends mouse type 4 at the point on press and at -1,-1 on release.
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
		touch(MotionEvent.ACTION_DOWN, 40, 300);
		// The pause puts real time between the press and the move.
		Thread.sleep(120);
		touch(MotionEvent.ACTION_MOVE, 60, 320);
		// ACTION_POINTER_DOWN with index 1 shifted in marks the second pointer as the one going
		// down. It is expected to reach the native side as pointer 1 at 150,160.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 320, 150, 160);
		// containsAll checks only that each call is present, not their order or count.
		assertTrue(calls.containsAll(java.util.List.of("gc_send_multitouch_move(0,100,200,100)",
				"gc_send_mouse(4,100,200,1)", "gc_send_multitouch_move(0,100,200,0)",
				"gc_send_mouse(4,-1,-1,0)", "gc_send_multitouch_move(0,40,300,100)",
				"gc_send_multitouch_move(0,60,320,100)", "gc_send_multitouch_move(1,150,160,100)")));
	}

	@Test
	public void secondFingerWithTheGamepadOffIsPointerOne() {
		start(false, false);
		// With the show preference off, the gamepad layout is hidden from launch.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gamepad_layout).getVisibility());
		touch(MotionEvent.ACTION_DOWN, 60, 320);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 320, 150, 160);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 320, 150, 160);
		// With the gamepad off, the expected calls are: the first finger reported as pointer 1,
		// mouse type 14 with zeros, and mouse type 10 at 60,320 with 1 and then at -1,-1 with 0.
		assertTrue(calls.containsAll(java.util.List.of("gc_send_multitouch_move(1,60,320,100)",
				"gc_send_mouse(14,0,0,0)", "gc_send_mouse(10,60,320,1)", "gc_send_mouse(10,-1,-1,0)")));
		// with the gamepad off, the scaling button is no button
		tapScaling();
		// The tap lands on the game as pointer 0 at the button's center instead of toggling zoom.
		assertTrue(calls.contains("gc_send_multitouch_move(0," + scaleX + "," + scaleY + ",100)"));
	}

	@Test
	public void zoomModePinchesPansAndLeaves() throws Exception {
		start(true, false);
		tapScaling();
		// The first tap enters zoom mode at 100% and disables the scaling button.
		assertEquals("拡大・縮小モード（100%）", scalingText());
		assertFalse(activity.findViewById(R.id.gamepad_display_scaling).isEnabled());
		calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
		// In zoom mode, single taps are not sent to the native client.
		assertTrue(calls.isEmpty());

		// A spread growing from 100 to 250 px is expected as 250%, sent as scale 2.5.
		pinch(100, 250);
		assertEquals("拡大・縮小モード（250%）", scalingText());
		assertTrue(calls.stream().anyMatch(c -> c.startsWith("gc_setscale(2.5,")));
		// A much wider spread is held at 600%, and a strong narrowing is held at 100%.
		pinch(250, 1750);
		assertEquals("拡大・縮小モード（600%）", scalingText());
		pinch(600, 50);
		assertEquals("拡大・縮小モード（100%）", scalingText());
		// This brings the zoom back to 250% for the pan and exit checks.
		pinch(100, 250);

		// the second press, more than 1 s after the first but within 1 s of the last touch, leaves
		Thread.sleep(600);
		calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		Thread.sleep(40);
		touch(MotionEvent.ACTION_MOVE, 140, 240);
		touch(MotionEvent.ACTION_UP, 140, 240);
		// A 40 px drag in both axes at 250% is expected to keep the zoom and set both offsets to
		// 20.0.
		assertTrue(calls.contains("gc_setscale(2.5,20.0,20.0)"));

		Thread.sleep(500);
		tapScaling();
		assertLeft();

		// the zoom was kept, and a quick second press resets it to 1.0
		tapScaling();
		// Entering again restores the kept 250%.
		assertEquals("拡大・縮小モード（250%）", scalingText());
		tapScaling();
		// A quick second press resets the zoom to 1.0 and leaves the mode, since the next press
		// shows 100% again.
		assertTrue(calls.stream().anyMatch(c -> c.startsWith("gc_setscale(1.0,")));
		tapScaling();
		assertEquals("拡大・縮小モード（100%）", scalingText());
		// This press leaves the mode again, and the next one re-enters for the timeout check.
		tapScaling();

		// after a pinch, more than 1 s without a touch leaves zoom mode by itself
		tapScaling();
		pinch(100, 300);
		assertEquals("拡大・縮小モード（300%）", scalingText());
		// With no touch after the pinch, StreamingTimerTask ends zoom mode on its own. waitFor
		// polls for up to about three seconds.
		Screens.waitFor(() -> GamePadController.scaleMode == 0);
		assertLeft();
	}

	private void assertLeft() {
		// An empty, hidden label and an enabled button mark zoom mode as off. A press must then
		// reach the native side as pointer 0 again.
		assertEquals("", scalingText());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gamepad_text_scaling).getVisibility());
		assertTrue(activity.findViewById(R.id.gamepad_display_scaling).isEnabled());
		calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		assertTrue(calls.contains("gc_send_multitouch_move(0,100,200,100)"));
		touch(MotionEvent.ACTION_UP, 100, 200);
	}

	@Test
	public void mainLayoutButtonsComeUpAgainAndFreeTheirFinger() {
		start(true, false);
		ViewGroup pad = activity.findViewById(R.id.gamepad_layout);
		// Fourteen pairs of null labels are enough here. Only the first two slots of ids get real
		// views; the rest stay 0.
		GamePadController.fillMainButtons(activity, pad, new String[14][2]);
		int[] ids = new int[14];
		View[] images = new View[2]; // the menu button, then back (key 9)
		for (int i = 0; i < 2; i++) {
			images[i] = new ImageView(activity);
			images[i].setId(ids[i] = View.generateViewId());
			RelativeLayout.LayoutParams at = new RelativeLayout.LayoutParams(80, 80);
			// Both 80 px images sit on one row at x 300 and 400, so a single y serves both
			// centers.
			at.leftMargin = 300 + 100 * i;
			at.topMargin = 400;
			pad.addView(images[i], at);
		}
		GamePadController.initLayoutA(ids);
		// Running 100 ms of main looper time lets posted layout work finish before updateLayout
		// and measuring.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GamePadController.updateLayout(0);
		int[] menu = new int[2];
		int[] back = new int[2];
		images[0].getLocationInWindow(menu);
		images[1].getLocationInWindow(back);
		menu[0] += images[0].getWidth() / 2;
		back[0] += images[1].getWidth() / 2;
		int y = menu[1] + images[0].getHeight() / 2;

		touch(MotionEvent.ACTION_DOWN, back[0], y);
		// The back image is disabled while held. Releasing it sends key 9 up and enables it again.
		assertFalse(images[1].isEnabled());
		touch(MotionEvent.ACTION_UP, back[0], y);
		assertTrue(calls.containsAll(java.util.List.of("gc_send_input(9,1)", "gc_send_input(9,0)")));
		assertTrue(images[1].isEnabled());

		// once the menu button is let go, the same finger touches the game again
		touch(MotionEvent.ACTION_DOWN, menu[0], y);
		touch(MotionEvent.ACTION_UP, menu[0], y);
		assertTrue(images[0].isEnabled());
		calls.clear();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
		// After the menu button is released, the next release on the game is sent as pointer 0
		// with 0.
		assertTrue(calls.contains("gc_send_multitouch_move(0,100,200,0)"));
	}

	/** Two fingers, from 0 px to `from` px apart, then to `to` px apart. */
	private void pinch(int from, int to) throws InterruptedException {
		// The first finger stays at 100,200 while the second moves along the same row, so the
		// spread is exactly from and then to pixels.
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 100 + from, 200);
		// The pause puts real time between setting the spread and changing it.
		Thread.sleep(40);
		touch(MotionEvent.ACTION_MOVE, 100, 200, 100 + to, 200);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 100 + to, 200);
		touch(MotionEvent.ACTION_UP, 100, 200);
	}

	@Test
	public void overlayButtonsFadeOutOnlyWithTheFadeOutPreference() {
		for (boolean fadeOut : new boolean[] {true, false}) {
			// Each pass launches a new session with the fade preference set for that pass.
			start(true, fadeOut);
			GamePadController.refreshButtons(true);
			View button = activity.findViewById(R.id.overlay_button1);
			assertEquals(View.VISIBLE, button.getVisibility());
			// a second refresh 3 s on restarts the 5 s countdown
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			GamePadController.refreshButtons(true);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
			// Three seconds after the second refresh is still inside its five-second window, so
			// the button is still visible.
			assertEquals(View.VISIBLE, button.getVisibility());
			touch(MotionEvent.ACTION_DOWN, 100, 200);
			touch(MotionEvent.ACTION_UP, 100, 200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
			// 5.1 s after the last touch, the button is gone only when fading is on.
			assertEquals(fadeOut ? View.GONE : View.VISIBLE, button.getVisibility());
			// Each pass stops its own session before the next launch.
			activity.stopStreaming();
		}
	}
}

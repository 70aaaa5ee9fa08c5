package jp.co.kt.sangokushi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ShadowGCGamePad.calls;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MotionEvent;

import java.io.OutputStream;
import java.lang.reflect.Field;

import jp.co.kt.sangokushi12.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import standin.ShadowGCGamePad;
import standin.Start;

@RunWith(RobolectricTestRunner.class)
public class StreamingModeActivityTest {

	private ActivityController<StreamingModeActivity> controller;
	private StreamingModeActivity activity;

	@Before
	public void freshProcess() {
		// These statics outlive a single test, so each test resets them.
		StreamingModeActivity.pendingErrorDialog = 0;
		StreamingModeActivity.isResumed = true;
		StreamingModeActivity.streaming = false;
	}

	@After
	public void endSession() {
		// Launches that ended in the error dialog never started a session, so there is nothing to
		// stop.
		if (activity != null && activity.sessionStarted) {
			activity.stopStreaming();
		}
	}

	private void start(String host, String token) {
		// Port 9000 and user information "123456789012" are fixed; the host and token vary per
		// test.
		controller = Start.launch(host, 9000, token, "123456789012");
		activity = controller.get();
	}

	private Menu menu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void goodExtrasReachTheNativeClient() throws Exception {
		start("stream.example", "abc");
		// The launch is expected to name the local socket, pass host, port and token, and set
		// audio with 44100 and 1024.
		assertTrue(calls.contains("gc_set_localsocket_name(jp.co.kt.sangokushi.comittee)"));
		assertTrue(calls.contains("gc_set_server_address(stream.example,9000)"));
		assertTrue(calls.contains("gc_set_security_token(abc)"));
		assertTrue(calls.contains("gc_set_opensles_audio(44100,1024)"));
		// gc_receiver is called on another thread, so the test waits for it instead of checking at
		// once.
		Screens.waitFor(() -> calls.contains("gc_receiver()"));
		assertNull(Screens.shownDialog());
		assertNotNull(activity.findViewById(R.id.gamepad_layout));

		// the native client connects to the local socket by name, as the device's would
		LocalSocket client = new LocalSocket();
		client.connect(new LocalSocketAddress("jp.co.kt.sangokushi.comittee"));
		OutputStream out = client.getOutputStream();
		out.write(new byte[] {1, 2, 3});
		client.close();
		Screens.waitFor(() -> !StreamingModeActivity.localSocketReady);
	}

	@Test
	public void missingOrExpiredExtrasShowTheErrorDialog() {
		// A null token must stop the launch before gc_create and show the "エラー" dialog. Pressing
		// OK then finishes the screen.
		start("127.0.0.1", null);
		assertFalse(calls.contains("gc_create()"));
		assertEquals("エラー", shadowOf(Screens.shownDialog()).getTitle());
		Screens.clickOk();
		assertTrue(activity.isFinishing());

		// A start time 6000 ms in the past counts as expired. Cancelling that dialog also finishes
		// the screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingModeActivity.class)
				.putExtra("hostname", "127.0.0.1").putExtra("port", 9000).putExtra("securitytoken", "t")
				.putExtra("starttime", System.currentTimeMillis() - 6000);
		StreamingModeActivity expired = org.robolectric.Robolectric.buildActivity(StreamingModeActivity.class, intent)
				.setup().get();
		assertNotNull(Screens.shownDialog());
		Screens.shownDialog().cancel();
		Screens.idle();
		assertTrue(expired.isFinishing());
	}

	@Test
	public void optionsMenuEndsTheGameOrOpensSettings() throws Exception {
		start("127.0.0.1", "t0k3n");
		// The settings item appears only once rendering has started.
		assertNull(menu().findItem(R.id.settings));
		activity.startRendering();
		Menu menu = menu();
		assertNotNull(menu.findItem(R.id.settings));

		activity.onOptionsItemSelected(menu.findItem(R.id.settings));
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamingModePreferenceActivity.class.getName(), settings.getComponent().getClassName());
		// The settings screen receives the user information passed at launch.
		assertEquals("123456789012", settings.getStringExtra("userinfo"));

		// The system menu item asks first; gc_stop is called and the screen finished only after
		// OK.
		activity.onOptionsItemSelected(menu.findItem(R.id.system_menu));
		Screens.clickOk();
		assertTrue(calls.contains("gc_stop()"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingPausesTheGameAndComingBackResumesIt() throws Exception {
		start("127.0.0.1", "t0k3n");
		NotificationManager notifications =
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		calls.clear();
		controller.pause();
		// Pausing posts one notification, presses key 116 and calls gc_audio_pause(0).
		assertEquals(1, shadowOf(notifications).size());
		assertTrue(calls.contains("gc_send_input(116,1)"));
		assertTrue(calls.contains("gc_audio_pause(0)"));
		assertFalse(calls.contains("gc_audio_pause(1)"));
		// The release of key 116 comes later, from another thread.
		Screens.waitFor(() -> calls.contains("gc_send_input(116,0)"));

		// A pending error set while the screen is away is shown on resume. Resume also removes the
		// notification, presses key 117 and calls gc_audio_pause(1).
		StreamingModeActivity.pendingErrorDialog = 1;
		controller.resume();
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(calls.contains("gc_send_input(117,1)"));
		assertTrue(calls.contains("gc_audio_pause(1)"));
		assertNotNull(Screens.shownDialog());
	}

	@Test
	public void stopBroadcastEndsTheSession() throws Exception {
		start("127.0.0.1", "t0k3n");
		// A resume broadcast sent just before the stop does not keep the session alive.
		activity.sendBroadcast(new Intent("jp.co.kt.sangokushi.resumeStreamingSession"));
		activity.sendBroadcast(new Intent("jp.co.kt.sangokushi.stopStreamingSession"));
		Screens.idle();
		assertTrue(calls.contains("gc_stop()"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverSideCloseFinishesOrShowsTheError() throws Exception {
		// Reasons 0, 1, 4, 8, 9 and 12 count as a normal end and finish the screen. Every other
		// reason up to 13 shows a dialog and keeps the screen open. Each pass launches a new
		// screen and waits for gc_receiver first.
		for (int reason = 0; reason <= 13; reason++) {
			start("127.0.0.1", "t0k3n");
			Screens.waitFor(() -> calls.contains("gc_receiver()"));
			// The second value is 7 for every reason.
			ShadowGCGamePad.closeFromServer(reason, 7);
			boolean normalEnd = reason == 0 || reason == 1 || reason == 4 || reason == 8 || reason == 9
					|| reason == 12;
			if (normalEnd) {
				Screens.waitFor(activity::isFinishing);
			} else {
				Screens.waitFor(() -> Screens.shownDialog() != null);
				assertFalse(activity.isFinishing());
				// Dismissing the dialog clears it, so the next pass's waitFor sees only its own
				// dialog.
				Screens.shownDialog().dismiss();
			}
		}
	}

	@Test
	public void rendererDrawsThroughGcRenderAndStopRenderingCancelsTheTimeout() throws Exception {
		start("127.0.0.1", "t0k3n");
		// The GL view is the first child of the static rootLayout.
		GLSurfaceView view = (GLSurfaceView) ((android.view.ViewGroup) StreamingModeActivity.rootLayout).getChildAt(0);
		// The renderer is read from GLSurfaceView's private mRenderer field so its callbacks can
		// be called directly, without a GL context.
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		renderer.onDrawFrame(null);
		// Each callback is expected to reach its GCRender counterpart with the same sizes.
		assertTrue(calls.containsAll(java.util.List.of("gc_init()", "gc_resize_screen(1280,720)", "gc_render()")));

		activity.startRendering();
		assertTrue(StreamingModeActivity.streaming);
		// startRendering sets streaming and creates renderTimer; stopRendering sets that field
		// back to null.
		Field timer = StreamingModeActivity.class.getDeclaredField("renderTimer");
		timer.setAccessible(true);
		assertNotNull(timer.get(activity));
		activity.stopRendering();
		assertNull(timer.get(activity));
	}

	@Test
	public void joystickMotionReachesTheNativeClient() {
		start("127.0.0.1", "t0k3n");
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		// SOURCE_JOYSTICK routes the event to generic motion handling, with X at half deflection.
		MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {props}, new MotionEvent.PointerCoords[] {coords},
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
		// The event must be reported as handled and must arrive as gc_send_device_axis(0,0,16383).
		assertTrue(activity.dispatchGenericMotionEvent(ev));
		assertTrue(calls.contains("gc_send_device_axis(0,0,16383)"));
	}
}

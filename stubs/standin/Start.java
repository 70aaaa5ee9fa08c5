/*
 * The app's start, with Robolectric as its host (the device can't be had here): launches the
 * streaming screen with an Intent made from the command line, as the portal app would, then prints
 * what the screen shows and what the native stand-in was given. See README.md.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.kt.sangokushi.activity.StreamingModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the streaming screen with these extras (null leaves one out) and starttime now. */
	public static ActivityController<StreamingModeActivity> launch(String hostname, int port, String token,
			String userinfo) {
		ShadowGCGamePad.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingModeActivity.class);
		intent.putExtra("hostname", hostname);
		intent.putExtra("port", port);
		intent.putExtra("securitytoken", token);
		intent.putExtra("starttime", System.currentTimeMillis());
		intent.putExtra("userinfo", userinfo);
		ActivityController<StreamingModeActivity> controller =
				Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() {
		StreamingModeActivity activity = launch(System.getProperty("hostname"), Integer.getInteger("port", 0),
				System.getProperty("token"), System.getProperty("userinfo")).get();
		System.out.println("Screen:");
		print(activity.findViewById(android.R.id.content), "  ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		System.out.println("Native client was given:");
		for (String call : ShadowGCGamePad.calls) {
			System.out.println("  " + call);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

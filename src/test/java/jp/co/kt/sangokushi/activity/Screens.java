/*
 * Test helpers that wait on conditions set by the app's own threads while running the main looper.
 * They also find or confirm the dialog now showing.
 */
package jp.co.kt.sangokushi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Waits for the app's own threads, running the main looper meanwhile. */
final class Screens {

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 10 ms, about three seconds, idling the main looper each round so
		// posted work also runs. The condition is checked once more after the loop.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickOk() {
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling afterwards runs whatever the click posted, such as finishing the screen.
		idle();
	}

	static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog counts only while it is showing; a dismissed or cancelled one gives
		// null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}
}

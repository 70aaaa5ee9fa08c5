/*
 * Stand-in for the native streaming client (the native methods of GCGamePad), which can't be had
 * here. It records every call it is given in `calls`, answers success, blocks gc_receiver until
 * gc_stop or a test's closeFromServer, and returns the close reason and key that only that call
 * sets. It speaks no protocol and calls nothing back. reset() stands for a new process: receive
 * loops of sessions before it never return.
 */
package standin;

import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.kt.sangokushi.nativeInterface.GCGamePad;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GCGamePad.class)
public class ShadowGCGamePad {

	/** Every native call in order, as "name(arg,arg)"; GCRender's too. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private static final Object lock = new Object();
	private static boolean stopped;
	private static int generation;
	private static int closeReason;
	private static int closeKey;

	static void record(String name, Object... args) {
		StringBuilder b = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			b.append(i == 0 ? "" : ",").append(args[i]);
		}
		calls.add(b.append(')').toString());
	}

	/** Forgets all calls and any end of session. */
	public static void reset() {
		synchronized (lock) {
			calls.clear();
			generation++;
			stopped = false;
			closeReason = 0;
			closeKey = 0;
		}
	}

	/** The server ends the session: gc_receiver returns, with this reason and key. */
	public static void closeFromServer(int reason, int key) {
		synchronized (lock) {
			closeReason = reason;
			closeKey = key;
			stopped = true;
			lock.notifyAll();
		}
	}

	@Implementation
	protected static int gc_create() {
		record("gc_create");
		return 0;
	}

	@Implementation
	protected static void gc_set_security_token(String token) {
		record("gc_set_security_token", token);
	}

	@Implementation
	protected static void gc_set_Surface(Surface surface) {
		record("gc_set_Surface", surface);
	}

	@Implementation
	protected static boolean gc_send_input(int ch, int state) {
		record("gc_send_input", ch, state);
		return true;
	}

	@Implementation
	protected static boolean gc_send_device_axis(int device, int index, int value) {
		record("gc_send_device_axis", device, index, value);
		return true;
	}

	@Implementation
	protected static void gc_stop() {
		record("gc_stop");
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
	}

	@Implementation
	protected static boolean gc_send_multitouch_move(int index, int x, int y, int pressure) {
		record("gc_send_multitouch_move", index, x, y, pressure);
		return true;
	}

	@Implementation
	protected static void gc_receiver() throws InterruptedException {
		record("gc_receiver");
		synchronized (lock) {
			int session = generation;
			while (!stopped || session != generation) {
				lock.wait();
			}
		}
	}

	@Implementation
	protected static boolean gc_send_mouse(int index, int x, int y, int pressure) {
		record("gc_send_mouse", index, x, y, pressure);
		return true;
	}

	@Implementation
	protected static void gc_set_server_address(String address, int port) {
		record("gc_set_server_address", address, port);
	}

	@Implementation
	protected static boolean gc_set_localsocket_name(String name) {
		record("gc_set_localsocket_name", name);
		return true;
	}

	@Implementation
	protected static void gc_audio_pause(int start) {
		record("gc_audio_pause", start);
	}

	@Implementation
	protected static boolean gc_set_opensles_audio(int rate, int frames) {
		record("gc_set_opensles_audio", rate, frames);
		return true;
	}

	@Implementation
	protected static int gc_get_server_side_close_reason() {
		return closeReason;
	}

	@Implementation
	protected static int gc_get_server_side_close_key() {
		return closeKey;
	}
}

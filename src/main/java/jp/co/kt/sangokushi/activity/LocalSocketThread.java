/*
 * Binds a named local server socket, accepts one client and passes its bytes to the activity in
 * 1024-byte chunks. The shared localSocketReady flag is true only between binding and teardown,
 * and shutdown closes both the client and the server socket.
 */
package jp.co.kt.sangokushi.activity;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.io.InputStream;

/**
 * ネイティブクライアント向けのローカルソケットを待ち受け、受信データを画面へ渡すスレッド。
 */
class LocalSocketThread extends Thread {

	private final StreamingModeActivity activity;
	private final String name;
	LocalServerSocket socket;
	private LocalSocket client;

	LocalSocketThread(StreamingModeActivity activity, String name) {
		super("LocalSocketThread");
		this.activity = activity;
		this.name = name;
	}

	@Override
	public void run() {
		try {
			socket = new LocalServerSocket(name);
			StreamingModeActivity.localSocketReady = true;
			client = socket.accept();
			InputStream in = client.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			// The loop ends when read returns -1 at end of stream, or 0. The same buffer is reused
			// on every pass, so onDataReceived must use the first len bytes before it returns.
			while ((len = in.read(buffer)) > 0) {
				activity.onDataReceived(buffer, len);
			}
		} catch (IOException e) {
			// shutdown() または切断で終了
		} finally {
			StreamingModeActivity.localSocketReady = false;
			shutdown();
		}
	}

	void shutdown() {
		try {
			if (client != null) {
				client.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

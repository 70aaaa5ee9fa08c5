/*
 * Stand-in for the device's local sockets (see ShadowLocalServerSocket): connecting by name
 * opens the loopback port that the server of that name listens on.
 */
package standin;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {

	Socket socket;

	/**
	 * Sets up nothing here, while Android's no-argument LocalSocket makes a stream-type socket
	 * implementation.
	 */
	@Implementation
	protected void __constructor__() {
	}

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		Integer port = ShadowLocalServerSocket.ports.get(endpoint.getName());
		if (port == null) {
			throw new IOException("Connection refused");
		}
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Implementation
	protected void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}
}

/*
 * Stand-in for the device's local sockets, which Robolectric doesn't have: a LocalServerSocket
 * listens on a loopback TCP port kept under its name, so that a LocalSocket connecting by that
 * name reaches it (see ShadowLocalSocket).
 */
package standin;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

	static final Map<String, Integer> ports = new ConcurrentHashMap<>();
	private ServerSocket server;
	private String name;

	@Implementation
	protected void __constructor__(String name) throws IOException {
		this.name = name;
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ports.put(name, server.getLocalPort());
	}

	@Implementation
	protected LocalSocket accept() throws IOException {
		LocalSocket socket = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(socket)).socket = server.accept();
		return socket;
	}

	@Implementation
	protected void close() throws IOException {
		ports.remove(name, server.getLocalPort());
		server.close();
	}
}

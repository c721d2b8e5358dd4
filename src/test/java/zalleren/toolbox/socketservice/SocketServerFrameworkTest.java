/*
 * Runs the framework as a caller does, on a free port in a daemon thread, and talks to it over
 * sockets: each string goes as an int byte count then UTF-16LE bytes, content before ip, and the
 * reply comes back the same way.
 */
package zalleren.toolbox.socketservice;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * run the framework as a caller does and talk to it in its wire format
 *
 */
public class SocketServerFrameworkTest {

	private static int port;

	@BeforeClass
	public static void startService() throws Exception {
		// binding port 0 yields a port that is free now; closing it releases it for the framework
		// to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SocketServerFramework framework = new SocketServerFramework();
		framework.setPort(port);
		framework.setServiceFactory(() -> query -> query.getIp() + ": " + query.getContent().toUpperCase());
		Thread thread = new Thread(framework::startService);
		// daemon, so this thread does not keep the JVM alive once the tests finish.
		thread.setDaemon(true);
		thread.start();
	}

	private static Socket connect() throws Exception {
		for (int i = 0; ; i++) {
			try {
				Socket socket = new Socket("localhost", port);
				socket.setSoTimeout(5000);
				return socket;
			} catch (IOException e) {
				// retries cover the gap until the server thread listens; after 51 failed tries,
				// about five seconds of 100 ms sleeps, the last error is thrown.
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static void write(DataOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-16LE");
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static String query(Socket socket, String content, String ip) throws IOException {
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		write(out, content);
		write(out, ip);
		out.flush();
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] reply = new byte[in.readInt()];
		in.readFully(reply);
		return new String(reply, "UTF-16LE");
	}

	@Test
	public void answersQueriesInOrderAndSkipsEmptyOnes() throws Exception {
		try (Socket socket = connect()) {
			assertEquals("127.0.0.1: GRÜSSE, ΚΌΣΜΕ", query(socket, "grüße, κόσμε", "127.0.0.1"));
			// a zero length with no bytes is an empty query; the next reply must still match the
			// next query, so nothing is answered for it.
			new DataOutputStream(socket.getOutputStream()).writeInt(0);
			assertEquals("127.0.0.2: NEXT", query(socket, "next", "127.0.0.2"));
		}
	}

	@Test
	public void answersSecondConnectionWhileFirstStaysOpen() throws Exception {
		try (Socket first = connect(); Socket second = connect()) {
			assertEquals("a: ONE", query(first, "one", "a"));
			assertEquals("b: TWO", query(second, "two", "b"));
		}
	}

	@Test(timeout = 10000, expected = UncheckedIOException.class)
	public void failsWhenPortIsTaken() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			SocketServerFramework framework = new SocketServerFramework();
			framework.setPort(taken.getLocalPort());
			framework.startService();
		}
	}
}

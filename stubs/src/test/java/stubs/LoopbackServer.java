// The socket plumbing shared by the test stand-ins: bind, acceptor thread, one thread per connection, stop.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

abstract class LoopbackServer {

	final String host;
	final int port;
	private final Map<String, ? extends LoopbackServer> running;
	private final ServerSocket serverSocket;
	private final Set<Socket> openSockets = ConcurrentHashMap.newKeySet();
	volatile boolean stopped = false;

	/** Binds host:port (0 takes a free port); running is the subclass's map of servers by "host:port", which stop() leaves. */
	LoopbackServer(String host, int port, Map<String, ? extends LoopbackServer> running) throws IOException {
		this.host = host;
		this.running = running;
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName(host), port), 50);
		this.serverSocket = socket;
		this.port = socket.getLocalPort();
	}

	/**
	 * Starts the acceptor thread, named after the class and address; interrupting it stops the server
	 * (CameraStandIn.takeOver). Each request's target goes to log (when given) as soon as its headers are in.
	 */
	void listen(List<String> log) {
		Thread acceptor = new Thread(() -> acceptLoop(log), getClass().getSimpleName() + "-" + host + ":" + port) {
			@Override
			public void interrupt() {
				super.interrupt();
				LoopbackServer.this.stop();
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Answers one request; out is the connection's output, closed afterwards. */
	abstract void answer(CameraStandIn.Request request, OutputStream out) throws IOException;

	public synchronized void stop() {
		stopped = true;
		synchronized (getClass()) {
			running.remove(host + ":" + port, this);
		}
		try {
			serverSocket.close();
		}
		catch (IOException e) {
		}
		for (Socket socket : openSockets) {
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}

	private void acceptLoop(List<String> log) {
		while (!stopped) {
			try {
				final Socket socket = serverSocket.accept();
				openSockets.add(socket);
				Thread worker = new Thread(() -> serve(socket, log), getClass().getSimpleName() + "-connection");
				worker.setDaemon(true);
				worker.start();
			}
			catch (IOException e) {
				if (stopped)
					return;
			}
		}
	}

	private void serve(Socket socket, List<String> log) {
		try {
			socket.setSoTimeout(60000);
			OutputStream out = socket.getOutputStream();
			CameraStandIn.Request request = CameraStandIn.Request.read(socket, log);
			if (request != null)
				answer(request, out);
		}
		catch (IOException e) {
			// the client went away (talk closes its socket without reading the reply)
		}
		finally {
			openSockets.remove(socket);
			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}
	}
}

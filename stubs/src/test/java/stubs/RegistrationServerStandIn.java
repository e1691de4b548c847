/*
 * Stand-in for the app's push-registration server (gcm_server_php/register.php at SERVER_URL), which
 * PostC2DM posts to. That server cannot be had here; this small server keeps the registrations
 * itself. Protocol: POST application/x-www-form-urlencoded to /gcm_server_php/register.php.
 * Register: fields regId, name, email (email = the camera's UID) store the (regId, UID) pair and get
 * 200 "OK". Cancel: fields gcm_regid, targetCameraId remove the pair: 200 "OK" if it was there, else
 * 404 "NOT FOUND". Missing fields: 400.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegistrationServerStandIn extends LoopbackServer {

	public static final String PATH = "/gcm_server_php/register.php";

	private static final Map<String, RegistrationServerStandIn> running = new HashMap<String, RegistrationServerStandIn>();

	private final Set<String> registrations = new LinkedHashSet<String>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Starts (or returns the running) server on host:port; port 0 takes a free port (see url()). */
	public static synchronized RegistrationServerStandIn start(String host, int port) throws IOException {
		if (host == null)
			host = "127.0.0.1";
		RegistrationServerStandIn server = running.get(host + ":" + port);
		if (server != null && !server.stopped)
			return server;
		if (port != 0)
			CameraStandIn.takeOver("RegistrationServerStandIn-" + host + ":" + port);
		server = new RegistrationServerStandIn(host, port);
		running.put(host + ":" + port, server);
		return server;
	}

	private RegistrationServerStandIn(String host, int port) throws IOException {
		super(host, port, running);
		listen(null);
	}

	/** "http://host:port/gcm_server_php/register.php" */
	public String url() {
		return "http://" + host + ":" + port + PATH;
	}

	/** The stored pairs, each "regId|UID". */
	public Set<String> registrations() {
		synchronized (registrations) {
			return new LinkedHashSet<String>(registrations);
		}
	}

	/** The form bodies posted, in order (as sent, still URL-encoded). */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void reset() {
		synchronized (registrations) {
			registrations.clear();
		}
		requests.clear();
	}

	@Override
	void answer(CameraStandIn.Request request, OutputStream out) throws IOException {
		if (!request.path.equals(PATH)) {
			reply(out, 404, "NOT FOUND");
			return;
		}
		if (!request.method.equals("POST")) {
			reply(out, 405, "POST only");
			return;
		}
		String form = new String(request.body, StandardCharsets.UTF_8);
		requests.add(form);
		Map<String, String> fields;
		try {
			fields = CameraStandIn.decodeForm(form);
		}
		catch (IllegalArgumentException e) {
			reply(out, 400, "BAD REQUEST");
			return;
		}
		if (fields.containsKey("gcm_regid") || fields.containsKey("targetCameraId")) {
			String regId = fields.get("gcm_regid");
			String uid = fields.get("targetCameraId");
			if (isEmpty(regId) || isEmpty(uid)) {
				reply(out, 400, "MISSING FIELDS");
				return;
			}
			boolean removed;
			synchronized (registrations) {
				removed = registrations.remove(regId + "|" + uid);
			}
			reply(out, removed ? 200 : 404, removed ? "OK" : "NOT FOUND");
			return;
		}
		String regId = fields.get("regId");
		String uid = fields.get("email");
		if (isEmpty(regId) || isEmpty(uid) || !fields.containsKey("name")) {
			reply(out, 400, "MISSING FIELDS");
			return;
		}
		synchronized (registrations) {
			registrations.add(regId + "|" + uid);
		}
		reply(out, 200, "OK");
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	private static void reply(OutputStream out, int status, String text) throws IOException {
		CameraStandIn.respond(out, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}
}

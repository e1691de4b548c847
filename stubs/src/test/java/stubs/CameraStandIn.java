/*
 * Stand-in for the IP camera's HTTP API (the device the app drives over HTTP on port 80): param.cgi
 * (list / update of the camera's "Root.x.y=value" parameters), ioctl.cgi, output.cgi, date.cgi,
 * audio.upload (MP3 upload, and talk: a raw-socket POST with no length), the SD-card record tree
 * (/record/...), schedule_record.asp and the camera's Basic authorization (<login>:<Wi-Fi key>,
 * the login admin unless set).
 * No camera can be had here; this small server keeps the camera's parameters and files and answers
 * from them. Its data lives in stubs/camera/: params.txt (the parameter seed, in order), sites.txt
 * (what a site survey finds) and record/ (the SD card's record tree).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CameraStandIn extends LoopbackServer {

	public static final String WIFI_KEY = "Root.Network.Interface1.WiFi.WPAPSK";
	public static final String WIFI_SSID = "Root.Network.Interface1.WiFi.SSID";
	public static final String IP_ADDRESS = "Root.Network.Interface1.Net.IPAddress";

	private static final Map<String, CameraStandIn> running = new HashMap<String, CameraStandIn>();

	private final File dataDir;

	// the parameter store: keys in seed order, new keys inserted next to their relatives
	private final List<String> keys = new ArrayList<String>();
	private final Map<String, String> values = new HashMap<String, String>();
	// the sites found by the last do_site_survey (none before the first survey)
	private List<String[]> surveyedSites = new ArrayList<String[]>();
	// the user name its Basic authorization takes
	private String login = "admin";

	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Object[]> bodies = Collections.synchronizedList(new ArrayList<Object[]>());

	/** Starts (or returns the running) camera on host:80; a null host reads System property "camera.host", default 127.0.0.1. */
	public static CameraStandIn start(String host) throws IOException {
		return start(host, 80);
	}

	public static synchronized CameraStandIn start(String host, int port) throws IOException {
		if (host == null)
			host = System.getProperty("camera.host", "127.0.0.1");
		CameraStandIn camera = running.get(host + ":" + port);
		if (camera != null && !camera.stopped)
			return camera;
		if (port != 0)
			takeOver("CameraStandIn-" + host + ":" + port);
		camera = new CameraStandIn(host, port);
		running.put(host + ":" + port, camera);
		return camera;
	}

	private CameraStandIn(String host, int port) throws IOException {
		super(host, port, running);
		this.dataDir = findDataDir();
		reset();
		listen(requests);
	}

	/**
	 * Each Robolectric sandbox loads these classes anew, so a server started from another sandbox may
	 * still hold the address: its acceptor thread, named after the address, stops it when interrupted.
	 */
	static void takeOver(String acceptorName) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(acceptorName)) {
				thread.interrupt();
				try {
					thread.join(2000);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** stubs/camera, or the folder named by System property "camera.data". */
	private static File findDataDir() {
		String property = System.getProperty("camera.data");
		if (property != null)
			return new File(property);
		File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
		while (dir != null) {
			File candidate = new File(dir, "stubs/camera");
			if (new File(candidate, "params.txt").isFile())
				return candidate;
			dir = dir.getParentFile();
		}
		return new File("stubs/camera");
	}

	public File dataDir() {
		return dataDir;
	}

	/** Reseeds the parameters from params.txt, forgets the last site survey and clears the logs. */
	public synchronized void reset() {
		reseed();
		requests.clear();
		bodies.clear();
	}

	/** The camera as it leaves the factory: the seed's parameters, no site surveyed. */
	private synchronized void reseed() {
		keys.clear();
		values.clear();
		try {
			for (String line : Files.readAllLines(new File(dataDir, "params.txt").toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int equal = line.indexOf('=');
				if (equal <= 0)
					continue;
				String key = line.substring(0, equal);
				if (!values.containsKey(key))
					keys.add(key);
				values.put(key, line.substring(equal + 1));
			}
		}
		catch (IOException e) {
			throw new IllegalStateException("camera seed not readable in " + dataDir, e);
		}
		// the camera's own address is the one it answers on
		if (values.containsKey(IP_ADDRESS))
			values.put(IP_ADDRESS, host);
		surveyedSites = new ArrayList<String[]>();
		login = "admin";
	}

	/** The user name the camera takes (admin as it leaves the factory). */
	public synchronized void setLogin(String login) {
		this.login = login;
	}

	/** The value of a full key ("Root.Network.Interface1.WiFi.SSID"), or of the first key a shorter name names; null if none. */
	public synchronized String get(String key) {
		if (values.containsKey(key))
			return values.get(key);
		for (String stored : keys) {
			if (matchAt(stored, key) >= 0)
				return values.get(stored);
		}
		return null;
	}

	/** Stores a value as param.cgi's update does (a full key, or a name that leaves out leading parts); a null value removes the key. */
	public synchronized void set(String key, String value) {
		if (value == null) {
			List<String> named = keysNamedBy(key);
			for (String stored : named) {
				keys.remove(stored);
				values.remove(stored);
			}
			return;
		}
		update(key, value);
	}

	/** Every request received (path and query as sent), in order. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The body of the last request that carried one to a path+query starting with pathPrefix, or null. */
	public byte[] lastBody(String pathPrefix) {
		return (byte[]) last(pathPrefix, 1);
	}

	/** The Authorization header of that request, or null. */
	public String lastAuthorization(String pathPrefix) {
		return (String) last(pathPrefix, 2);
	}

	private Object last(String pathPrefix, int field) {
		synchronized (bodies) {
			for (int i = bodies.size() - 1; i >= 0; i--) {
				if (((String) bodies.get(i)[0]).startsWith(pathPrefix))
					return bodies.get(i)[field];
			}
		}
		return null;
	}

	//
	// parameter store
	//

	/**
	 * Where a name matches a stored key: the index of the key's segment at which the name's segments
	 * start (the name may leave out the key's leading segments, never trailing ones inside a segment),
	 * -1 when it does not name the key. "Interface1.WiFi" names "Root.Network.Interface1.WiFi.SSID" at 2.
	 */
	static int matchAt(String key, String name) {
		String[] keyParts = key.split("\\.");
		String[] nameParts = name.split("\\.");
		for (int start = 0; start + nameParts.length <= keyParts.length; start++) {
			boolean same = true;
			for (int i = 0; i < nameParts.length && same; i++)
				same = keyParts[start + i].equals(nameParts[i]);
			if (same)
				return start;
		}
		return -1;
	}

	/** The key as a request named it: from the name's first segment on. */
	static String asNamed(String key, int start) {
		String[] keyParts = key.split("\\.");
		return String.join(".", Arrays.copyOfRange(keyParts, start, keyParts.length));
	}

	private List<String> keysNamedBy(String name) {
		List<String> named = new ArrayList<String>();
		for (String stored : keys) {
			if (matchAt(stored, name) >= 0)
				named.add(stored);
		}
		return named;
	}

	/** "key=value\n" lines of every key the group names, in store order. */
	synchronized String list(String group) {
		StringBuilder reply = new StringBuilder();
		for (String stored : keys) {
			if (group == null || group.length() == 0) {
				reply.append(stored).append('=').append(values.get(stored)).append('\n');
				continue;
			}
			int start = matchAt(stored, group);
			if (start >= 0)
				reply.append(asNamed(stored, start)).append('=').append(values.get(stored)).append('\n');
		}
		return reply.toString();
	}

	/**
	 * Stores a value under every key the name names. A name that names no key becomes a new key: its
	 * first segment's place in the store gives the leading parts it left out (else "Root."), and it is
	 * put after the last key of its group.
	 */
	private synchronized void update(String name, String value) {
		List<String> named = keysNamedBy(name);
		if (!named.isEmpty()) {
			for (String stored : named)
				values.put(stored, value);
			return;
		}
		String first = name.split("\\.")[0];
		String fullKey = name.startsWith("Root.") ? name : "Root." + name;
		for (String stored : keys) {
			int start = matchAt(stored, first);
			if (start >= 0) {
				String[] parts = stored.split("\\.");
				fullKey = String.join(".", Arrays.copyOfRange(parts, 0, start)) + "." + name;
				break;
			}
		}
		// insert after the stored key that shares the most leading segments
		int best = -1;
		int bestShared = 0;
		String[] newParts = fullKey.split("\\.");
		for (int i = 0; i < keys.size(); i++) {
			String[] parts = keys.get(i).split("\\.");
			int shared = 0;
			while (shared < parts.length && shared < newParts.length - 1 && parts[shared].equals(newParts[shared]))
				shared++;
			if (shared >= bestShared && shared > 0) {
				best = i;
				bestShared = shared;
			}
		}
		keys.add(best + 1 > 0 ? best + 1 : keys.size(), fullKey);
		values.put(fullKey, value);
	}

	//
	// HTTP
	//

	/** Records the body, then answers; a fault in the camera's code answers 500. */
	@Override
	void answer(Request request, OutputStream out) throws IOException {
		if (request.body.length > 0 || !request.method.equals("GET"))
			bodies.add(new Object[] {request.target, request.body, request.headers.get("authorization")});
		try {
			handle(request, out);
		}
		catch (RuntimeException e) {
			respond(out, 500, "text/plain", ("Error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One HTTP request: headers, then the body by Content-Length or (a POST without it) to the end of the stream. */
	static final class Request {
		String method;
		String target;
		String path;
		String query;
		final Map<String, String> headers = new HashMap<String, String>();
		byte[] body = new byte[0];

		/** Reads a request; its target is added to log (when given) as soon as the headers are in. Null on a closed connection. */
		static Request read(Socket socket, List<String> log) throws IOException {
			InputStream in = socket.getInputStream();
			String requestLine = readLine(in);
			while (requestLine != null && requestLine.length() == 0)
				requestLine = readLine(in);
			if (requestLine == null)
				return null;
			String[] parts = requestLine.split(" ");
			if (parts.length < 2)
				return null;
			Request request = new Request();
			request.method = parts[0].toUpperCase(Locale.ROOT);
			String target = parts[1];
			request.target = target;
			int question = target.indexOf('?');
			request.path = question < 0 ? target : target.substring(0, question);
			request.query = question < 0 ? "" : target.substring(question + 1);
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0)
					request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			if (log != null)
				log.add(target);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String length = request.headers.get("content-length");
			if (length != null) {
				long remaining = Long.parseLong(length.trim());
				byte[] buffer = new byte[8192];
				while (remaining > 0) {
					int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
					if (read < 0)
						break;
					body.write(buffer, 0, read);
					remaining -= read;
				}
			}
			else if (request.method.equals("POST")) {
				// no length: the body runs until the client closes its side (talk streams like this),
				// however long the phone talks
				socket.setSoTimeout(0);
				byte[] buffer = new byte[8192];
				int read;
				try {
					while ((read = in.read(buffer)) >= 0)
						body.write(buffer, 0, read);
				}
				catch (IOException e) {
					// a reset at the end of the stream still leaves what came before it
				}
			}
			request.body = body.toByteArray();
			return request;
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) >= 0) {
				if (c == '\n')
					break;
				if (c != '\r')
					line.write(c);
			}
			if (c < 0 && line.size() == 0)
				return null;
			return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
		}

		/** The query's fields in order, names and values URL-decoded. */
		Map<String, String> fields() {
			return decodeForm(query);
		}
	}

	static Map<String, String> decodeForm(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form == null || form.length() == 0)
			return fields;
		for (String pair : form.split("&")) {
			if (pair.length() == 0)
				continue;
			int equal = pair.indexOf('=');
			String name = equal < 0 ? pair : pair.substring(0, equal);
			String value = equal < 0 ? "" : pair.substring(equal + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	static void respond(OutputStream out, int status, String contentType, byte[] body, String... extraHeaders) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		for (String header : extraHeaders)
			head.append(header).append("\r\n");
		if (status != 204 && status != 304) {
			head.append("Content-Type: ").append(contentType).append("\r\n");
			head.append("Content-Length: ").append(body.length).append("\r\n");
		}
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (status != 204 && status != 304)
			out.write(body);
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
		case 200: return "OK";
		case 204: return "No Content";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		default: return "Internal Server Error";
		}
	}

	private static void text(OutputStream out, int status, String text) throws IOException {
		respond(out, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(OutputStream out) throws IOException {
		respond(out, 404, "text/html", "<HTML><HEAD><TITLE>404 Not Found</TITLE></HEAD><BODY><H1>404 NOT FOUND</H1></BODY></HTML>\n"
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Basic credentials must be <login>:<Wi-Fi key>; no header, or an empty one, is let through. */
	private boolean authorized(Request request) {
		String authorization = request.headers.get("authorization");
		if (authorization == null || authorization.trim().length() == 0)
			return true;
		String[] parts = authorization.trim().split("\\s+", 2);
		if (!parts[0].equalsIgnoreCase("Basic") || parts.length < 2)
			return false;
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(parts[1].trim()), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			return false;
		}
		String password, user;
		synchronized (this) {
			password = values.get(WIFI_KEY);
			user = login;
		}
		return credentials.equals(user + ":" + (password == null ? "" : password));
	}

	private void handle(Request request, OutputStream out) throws IOException {
		if (!authorized(request)) {
			respond(out, 401, "text/plain", new byte[0], "WWW-Authenticate: Basic realm=\"IPCAM\"");
			return;
		}
		String path;
		try {
			path = URLDecoder.decode(request.path.replace("+", "%2B"), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e) {
			text(out, 400, "Error: bad path\n");
			return;
		}
		Map<String, String> fields;
		try {
			fields = request.fields();
		}
		catch (IllegalArgumentException e) {
			text(out, 400, "Error: bad query\n");
			return;
		}
		String action = fields.get("action");
		if (path.equals("/param.cgi")) {
			param(action, fields, out);
		}
		else if (path.equals("/ioctl.cgi")) {
			ioctl(action, out);
		}
		else if (path.equals("/output.cgi")) {
			// action=<output>:/ drives the output high (the light on), <output>:\ low (off)
			if (action != null && action.matches("\\d+:[/\\\\]")) {
				update("Root.Output.O" + action.substring(0, action.indexOf(':')) + ".Active", action.endsWith("/") ? "1" : "0");
				respond(out, 204, null, new byte[0]);
			}
			else
				text(out, 400, "Error: bad output action\n");
		}
		else if (path.equals("/date.cgi")) {
			String time = fields.get("time");
			if ("set".equals(action) && time != null && time.matches("\\d{12}")) {
				update("Root.Time.DateTime", time);
				respond(out, 204, null, new byte[0]);
			}
			else
				text(out, 400, "Error: bad date request\n");
		}
		else if (path.equals("/audio.upload")) {
			audioUpload(request, fields.get("format"), out);
		}
		else if (path.equals("/schedule_record.asp")) {
			respond(out, 200, "text/html", schedulePage().getBytes(StandardCharsets.UTF_8));
		}
		else if (path.equals("/record") || path.startsWith("/record/")) {
			record(path, out);
		}
		else {
			notFound(out);
		}
	}

	private void param(String action, Map<String, String> fields, OutputStream out) throws IOException {
		if ("list".equals(action)) {
			String group = fields.get("group");
			StringBuilder reply = new StringBuilder();
			if (group == null)
				reply.append(list(null));
			else {
				for (String one : group.split(","))
					reply.append(list(one.trim()));
			}
			text(out, 200, reply.toString());
		}
		else if ("update".equals(action)) {
			boolean any = false;
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (field.getKey().equals("action") || field.getKey().length() == 0)
					continue;
				update(field.getKey(), field.getValue());
				any = true;
			}
			if (any)
				respond(out, 204, null, new byte[0]);
			else
				text(out, 400, "Error: nothing to update\n");
		}
		else {
			text(out, 400, "Error: unknown action\n");
		}
	}

	private void ioctl(String action, OutputStream out) throws IOException {
		if (action == null) {
			text(out, 400, "Error: no action\n");
			return;
		}
		switch (action) {
		case "restart_codec":
		case "stop_mp3":
		case "set_wps":
			respond(out, 204, null, new byte[0]);
			break;
		case "do_site_survey":
			List<String[]> found = readSites();
			synchronized (this) {
				surveyedSites = found;
			}
			respond(out, 204, null, new byte[0]);
			break;
		case "return_site_survey":
			StringBuilder reply = new StringBuilder();
			synchronized (this) {
				reply.append("NbrOfSite=").append(surveyedSites.size()).append('\n');
				for (int i = 0; i < surveyedSites.size(); i++) {
					String[] site = surveyedSites.get(i);
					reply.append("Site").append(i).append(".SSID=").append(site[0]).append('\n');
					reply.append("Site").append(i).append(".AuthMode=").append(site[1]).append('\n');
					reply.append("Site").append(i).append(".EncrypType=").append(site[2]).append('\n');
					reply.append("Site").append(i).append(".Channel=").append(site[3]).append('\n');
					reply.append("Site").append(i).append(".Signal=").append(site[4]).append('\n');
				}
			}
			text(out, 200, reply.toString());
			break;
		case "factory_default":
			String defaults;
			synchronized (this) {
				reseed();
				defaults = WIFI_SSID + "=" + values.get(WIFI_SSID) + "\n" + WIFI_KEY + "=" + values.get(WIFI_KEY) + "\n";
			}
			text(out, 200, defaults);
			break;
		default:
			text(out, 400, "Error: unknown action\n");
		}
	}

	/** sites.txt: one site a line, "SSID|AuthMode|EncrypType|Channel|Signal". */
	private List<String[]> readSites() throws IOException {
		List<String[]> sites = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, "sites.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] site = line.split("\\|", -1);
			if (site.length == 5)
				sites.add(site);
		}
		return sites;
	}

	/** The MP3 is a multipart POST of a file; talk (g711) is the same form streamed until the phone closes the socket. */
	private void audioUpload(Request request, String format, OutputStream out) throws IOException {
		if (!"mp3".equals(format) && !"g711".equals(format)) {
			text(out, 400, "Error: unknown format\n");
			return;
		}
		String contentType = request.headers.get("content-type");
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (!request.method.equals("POST") || at < 0) {
			text(out, 400, "Error: multipart upload expected\n");
			return;
		}
		String boundary = "--" + contentType.substring(at + "boundary=".length()).trim();
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		if (!body.contains(boundary)) {
			text(out, 400, "Error: no file in upload\n");
			return;
		}
		text(out, 200, "OK\n");
	}

	//
	// schedule page
	//

	private static final String CELL = "      <td style=\"vertical-align: top; width: 90px; text-align: center;\">";
	private static final String WEEK_CELL = "      <td style=\"vertical-align: top; width: 462px;text-align: center;\">";
	private static final String CELL_END = "<br>\n      </td>\n";

	/** The rules ScheduleRecord.RuleN.Week/Time/Command/Enabled, one table row each, in rule order. */
	synchronized String schedulePage() {
		TreeMap<Integer, Map<String, String>> rules = new TreeMap<Integer, Map<String, String>>();
		for (String stored : keys) {
			int start = matchAt(stored, "ScheduleRecord");
			if (start < 0)
				continue;
			String[] parts = stored.split("\\.");
			if (parts.length != start + 3 || !parts[start + 1].matches("Rule\\d+"))
				continue;
			int rule = Integer.parseInt(parts[start + 1].substring(4));
			rules.computeIfAbsent(rule, r -> new HashMap<String, String>()).put(parts[start + 2], values.get(stored));
		}
		StringBuilder page = new StringBuilder();
		page.append("<html>\n<head>\n  <title>Schedule Record</title>\n</head>\n<body>\n");
		page.append("<table style=\"text-align: left; width: 840px;\" border=\"0\" cellpadding=\"2\" cellspacing=\"2\">\n  <tbody>\n");
		page.append("    <tr>\n      <td style=\"vertical-align: top;\">Schedule Record" + CELL_END + "    </tr>\n");
		page.append("  </tbody>\n</table>\n");
		page.append("<table style=\"text-align: left; width: 840px;\" border=\"1\" cellpadding=\"2\" cellspacing=\"2\">\n  <tbody>\n");
		page.append("    <tr>\n");
		page.append(CELL).append("Rule").append(CELL_END);
		page.append(WEEK_CELL).append("Week").append(CELL_END);
		page.append(CELL).append("Time").append(CELL_END);
		page.append(CELL).append("Command").append(CELL_END);
		page.append(CELL).append("Enabled").append(CELL_END);
		page.append("    </tr>\n");
		for (Map.Entry<Integer, Map<String, String>> rule : rules.entrySet()) {
			Map<String, String> fields = rule.getValue();
			page.append("    <tr>\n");
			page.append(CELL).append(rule.getKey()).append(CELL_END);
			page.append(WEEK_CELL).append(fields.getOrDefault("Week", "*")).append(CELL_END);
			page.append(CELL).append(fields.getOrDefault("Time", "*")).append(CELL_END);
			page.append(CELL).append(fields.getOrDefault("Command", "stop")).append(CELL_END);
			page.append(CELL).append(fields.getOrDefault("Enabled", "0")).append(CELL_END);
			page.append("    </tr>\n");
		}
		page.append("  </tbody>\n</table>\n</body>\n</html>\n");
		return page.toString();
	}

	//
	// record tree
	//

	private void record(String path, OutputStream out) throws IOException {
		File root = new File(dataDir, "record");
		File target = root;
		for (String segment : path.substring("/record".length()).split("/")) {
			if (segment.length() == 0)
				continue;
			if (segment.equals("..") || segment.equals(".") || segment.startsWith(".")) {
				notFound(out);
				return;
			}
			target = new File(target, segment);
		}
		if (target.isFile()) {
			String name = target.getName().toLowerCase(Locale.ROOT);
			String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
			respond(out, 200, type, Files.readAllBytes(target.toPath()));
			return;
		}
		if (!target.isDirectory()) {
			notFound(out);
			return;
		}
		String[] names = target.list();
		Arrays.sort(names);
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
		String title = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		StringBuilder page = new StringBuilder();
		page.append("<HTML><HEAD><TITLE>Index of ").append(title).append("</TITLE></HEAD>\n");
		page.append("<BODY><H1>Index of ").append(title).append("</H1>\n<TABLE>\n");
		page.append("<TR><TD></TD><TD><A HREF=\"../\">Parent Directory</A></TD><TD></TD><TD>-</TD></TR>\n");
		for (String name : names) {
			if (name.startsWith("."))
				continue;
			File entry = new File(target, name);
			String shown = entry.isDirectory() ? name + "/" : name;
			page.append("<TR><TD></TD><TD><A HREF=\"").append(shown).append("\">").append(shown).append("</A></TD><TD>")
					.append(format.format(new Date(entry.lastModified()))).append("</TD><TD>")
					.append(entry.isDirectory() ? "-" : String.valueOf(entry.length())).append("</TD></TR>\n");
		}
		page.append("</TABLE>\n</BODY></HTML>\n");
		respond(out, 200, "text/html", page.toString().getBytes(StandardCharsets.UTF_8));
	}
}

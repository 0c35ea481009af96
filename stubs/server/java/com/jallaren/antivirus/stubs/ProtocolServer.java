/*
 * Stand-in for the servers of the app protocol (AppConfig's /appserver and /avwhitelist): an HTTP
 * server on 127.0.0.1 that decrypts each request with the app's own ProtocolCodec, reads the
 * command and the versions sent, and answers from what it holds: a virus-database file and a
 * whitelist (any content: it serves the bytes it was given), a session and a UID per client, and
 * the next connect time. One handler per path; other servers' paths join the same way.
 * The cloud server (/cloudserver) strips the packet's header, decompresses it with the app's
 * Compressor, reads the type and the apps sent, and answers a scan (type 31) with a threat verdict
 * for each app it flags, a request for the file of each app it wants and has not yet received, and
 * the address of its upload path; it keeps the apps of each packet type. The suspect-upload server
 * (UPLOAD_PATH) stores the byte ranges it receives (p=current/total) and reassembles each package.
 */
package com.jallaren.antivirus.stubs;

import com.jallaren.antivirus.appprotocol.ProtocolCodec;
import com.jallaren.tools.Compressor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProtocolServer {
	/** Minutes until the client's next scheduled connect (NextConnectTime). */
	static final int NEXT_CONNECT_MINUTES = 1440;
	/** Days until the client's next whitelist check (VirusWhiteListQueryCycle). */
	static final int WHITELIST_CYCLE_DAYS = 7;
	/** Path of the suspect-upload server. */
	public static final String UPLOAD_PATH = "/suspectupload";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, String> uids = new HashMap<String, String>();
	private String dbName, dbVersion = "", wlName, wlVersion = "";
	private byte[] db, wl;
	private final Map<String, String> flagged = new HashMap<String, String>();
	private final Map<String, Integer> wanted = new HashMap<String, Integer>();
	private final Map<Integer, List<String>> cloudApps = new HashMap<Integer, List<String>>();
	private final Map<String, byte[][]> slices = new HashMap<String, byte[][]>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int failUploads;

	/** Listens on 127.0.0.1 at port (0: a free one). */
	public ProtocolServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/appserver", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				appServer(exchange);
			}
		});
		server.createContext("/avwhitelist", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				whiteList(exchange);
			}
		});
		server.createContext("/cloudserver", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				cloud(exchange);
			}
		});
		server.createContext(UPLOAD_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				upload(exchange);
			}
		});
		server.createContext("/contactserver", new ContactServer());
		server.setExecutor(executor);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The virus database offered to clients whose LocalVirusVersion is older than version. */
	public synchronized void holdVirusDb(String name, String version, byte[] content) {
		dbName = name;
		dbVersion = version;
		db = content;
	}

	/** The whitelist offered to clients whose VirusWhiteListLocalVersion is older than version. */
	public synchronized void holdWhiteList(String name, String version, byte[] content) {
		wlName = name;
		wlVersion = version;
		wl = content;
	}

	/** The cloud answers a scan that sends this package with a threat verdict of that name. */
	public synchronized void flagApp(String packageName, String virusName) {
		flagged.put(packageName, virusName);
	}

	/** The cloud answers a scan that sends this package, until its file came, with a request for it in pages. */
	public synchronized void wantApp(String packageName, int pages) {
		wanted.put(packageName, pages);
	}

	/** The package names of the Apk elements received in cloud packets of the type, in order. */
	public synchronized List<String> cloudApps(int type) {
		List<String> apps = cloudApps.get(type);
		return apps == null ? new ArrayList<String>() : new ArrayList<String>(apps);
	}

	/** The next count upload requests are refused (HTTP 503), as a busy server does. */
	public synchronized void failUploads(int count) {
		failUploads = count;
	}

	/** The file uploaded for the package once all its ranges came, or null. */
	public synchronized byte[] uploaded(String packageName) {
		return uploads.get(packageName);
	}

	/** Packet: 5, 1, 1, type, then compressed (int32 little-endian XML length, XML, blobs). */
	private synchronized void cloud(HttpExchange exchange) throws IOException {
		byte[] packet = readBody(exchange);
		byte[] payload = packet.length > 8 && packet[0] == 5 && packet[1] == 1 && packet[2] == 1
				? Compressor.decompress(Arrays.copyOfRange(packet, 4, packet.length)) : null;
		Element request;
		try {
			int length = (payload[0] & 0xff) | (payload[1] & 0xff) << 8 | (payload[2] & 0xff) << 16
					| (payload[3] & 0xff) << 24;
			request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(payload, 4, length)).getDocumentElement();
		} catch (Exception e) {
			send(exchange, 400, new byte[0]);
			return;
		}
		int type = packet[3];
		if (!cloudApps.containsKey(type)) {
			cloudApps.put(type, new ArrayList<String>());
		}
		StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response result=\"1000\">");
		NodeList apks = request.getElementsByTagName("Apk");
		for (int i = 0; i < apks.getLength(); i++) {
			Element apk = (Element) apks.item(i);
			String packageName = apk.getAttribute("pkgName");
			cloudApps.get(type).add(packageName);
			if (type == 31 && flagged.containsKey(packageName)) {
				reply.append("<Apk id=\"" + apk.getAttribute("id") + "\" security=\"10\" virusName=\""
						+ flagged.get(packageName) + "\"/>");
			}
			if (type == 31 && wanted.containsKey(packageName) && !uploads.containsKey(packageName)) {
				reply.append("<Upload id=\"" + apk.getAttribute("id") + "\" pages=\"" + wanted.get(packageName) + "\"/>");
			}
		}
		if (type == 31) {
			reply.append("<UploadServer url=\"http://" + server.getAddress().getAddress().getHostAddress() + ":"
					+ getPort() + UPLOAD_PATH + "\"/>");
		}
		send(exchange, 200, Compressor.compress(reply.append("</Response>").toString().getBytes("UTF-8")));
	}

	/** One range of a package's file: p=current/total, package_name; stored until all came. */
	private synchronized void upload(HttpExchange exchange) throws IOException {
		byte[] body = readBody(exchange);
		if (failUploads > 0) {
			failUploads--;
			send(exchange, 503, new byte[0]);
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		String[] pairs = exchange.getRequestURI().getRawQuery().split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			query.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
		}
		String packageName = query.get("package_name");
		String[] page = query.get("p").split("/");
		int current = Integer.parseInt(page[0]), total = Integer.parseInt(page[1]);
		byte[][] parts = slices.get(packageName);
		if (parts == null || parts.length != total) {
			parts = new byte[total][];
			slices.put(packageName, parts);
		}
		parts[current - 1] = body;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		for (int i = 0; i < total && file != null; i++) {
			if (parts[i] == null) {
				file = null;
			} else {
				file.write(parts[i]);
			}
		}
		if (file != null) {
			uploads.put(packageName, file.toByteArray());
			slices.remove(packageName);
		}
		send(exchange, 200, "ok".getBytes("UTF-8"));
	}

	/** Commands 40/19 startup report, 16 daily and 12 foreground virus-database check, 13 database download. */
	private synchronized void appServer(HttpExchange exchange) throws IOException {
		Element request = readRequest(exchange);
		int command = Integer.parseInt(text(request, "Command"));
		if (command == 40 || command == 19) {
			String imei = text(request, "IMEI");
			if (!uids.containsKey(imei)) {
				uids.put(imei, String.valueOf(100000 + uids.size()));
			}
			reply(exchange, command, "<SessionInfo>" + UUID.randomUUID() + "</SessionInfo><UID>" + uids.get(imei)
					+ "</UID><IsRegistered>N</IsRegistered><NextConnectTime>" + NEXT_CONNECT_MINUTES
					+ "</NextConnectTime>");
		} else if (command == 16 || command == 12) {
			String body = "<LatestVirusVersion>" + dbVersion + "</LatestVirusVersion>";
			if (command == 16) {
				// the daily check sets the next one
				body += "<NextConnectTime>" + NEXT_CONNECT_MINUTES + "</NextConnectTime>";
			}
			if (db != null && dbVersion.compareTo(text(request, "LocalVirusVersion")) > 0) {
				body += "<LocalVirusFile name=\"" + dbName + "\" version=\"" + dbVersion + "\" size=\"" + db.length
						+ "\" md5=\"" + md5(db) + "\"/>";
			}
			reply(exchange, command, body);
		} else if (command == 13 && db != null && dbName.equals(text(request, "VirusFileName"))) {
			send(exchange, 200, db);
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	/** Command 57 whitelist check, 58 download of the version that 57 named. */
	private synchronized void whiteList(HttpExchange exchange) throws IOException {
		Element request = readRequest(exchange);
		int command = Integer.parseInt(text(request, "Command"));
		if (command == 57) {
			String body = "<VirusWhiteListQueryCycle>" + WHITELIST_CYCLE_DAYS + "</VirusWhiteListQueryCycle>"
					+ "<VirusWhiteListLatestVersion>" + wlVersion + "</VirusWhiteListLatestVersion>";
			if (wl != null) {
				body += "<VirusWhiteListLatestFileName>" + wlName + "</VirusWhiteListLatestFileName>";
			}
			reply(exchange, command, body);
		} else if (command == 58 && wl != null && wlVersion.equals(text(request, "VirusWhiteListTargetVersion"))) {
			send(exchange, 200, wl);
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		return body.toByteArray();
	}

	private static Element readRequest(HttpExchange exchange) throws IOException {
		byte[] body = readBody(exchange);
		try {
			String xml = ProtocolCodec.decrypt(body);
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		} catch (Exception e) {
			send(exchange, 400, new byte[0]);
			throw new IOException("not a protocol request", e);
		}
	}

	private static String text(Element request, String name) {
		NodeList nodes = request.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static void reply(HttpExchange exchange, int command, String body) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><Command>" + command + "</Command>"
				+ body + "</Response>";
		send(exchange, 200, ProtocolCodec.encrypt(xml));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		// no kept-alive connections: a client must not reuse one after a stop
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}

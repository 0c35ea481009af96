/*
 * Stand-in for the servers of the app protocol (AppConfig's /appserver and /avwhitelist): an HTTP
 * server on 127.0.0.1 that decrypts each request with the app's own ProtocolCodec, reads the
 * command and the versions sent, and answers from what it holds: a virus-database file and a
 * whitelist (any content: it serves the bytes it was given), a session and a UID per client, and
 * the next connect time. One handler per path; other servers' paths join the same way.
 */
package com.jallaren.antivirus.stubs;

import com.jallaren.antivirus.appprotocol.ProtocolCodec;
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
import java.util.HashMap;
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

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, String> uids = new HashMap<String, String>();
	private String dbName, dbVersion = "", wlName, wlVersion = "";
	private byte[] db, wl;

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

	/** Commands 40/19 startup report, 16/12 virus-database check, 13 database download. */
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

	private static Element readRequest(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		try {
			String xml = ProtocolCodec.decrypt(body.toByteArray());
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

/*
 * Stand-in for the TOGO backend: the HTTP side. Serves {base}/mobile/1.0/<name> for every endpoint
 * of the app (GET query, POST x-www-form-urlencoded and multipart/form-data), answering
 * {retCode, retMsg, body} computed by Endpoints from the in-memory Store, and the uploaded images
 * under {base}/images/<fid>. Listens on loopback only. The SMS gateway's stand-in is its log.
 */
package togo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TogoServer {

	static final Logger LOG = Logger.getLogger("togo.server");
	private static final String PREFIX = "/mobile/1.0/";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Store store = Store.load();
	private final Endpoints endpoints = new Endpoints(store);
	private HttpServer http;
	private ExecutorService pool;

	/** Starts the server on the loopback address; port 0 picks a free port. */
	public static TogoServer start(int port) throws IOException {
		TogoServer s = new TogoServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "togo-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		LOG.info("TOGO server at " + s.baseUrl());
		return s;
	}

	public String baseUrl() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code "sent" to a phone number (the same record the log line is written from). */
	public String lastSmsCode(String mobileNo) {
		synchronized (store) {
			return store.lastSms.get(mobileNo);
		}
	}

	public static void main(String[] args) throws IOException {
		TogoServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("TOGO server listening at " + s.baseUrl() + PREFIX);
	}

	/** One request as the endpoints see it. */
	static class Req {
		final Map<String, String> params = new HashMap<>();
		final Map<String, Store.Upload> files = new HashMap<>();
		final Map<String, Object> top = new LinkedHashMap<>();   // extra top-level fields of the answer
		String token, appVersion, base;

		/** A parameter; missing, "" and "null" are all null. */
		String get(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			if (path.startsWith("/images/")) {
				image(ex, path.substring("/images/".length()));
			} else if (path.startsWith(PREFIX)) {
				api(ex, path.substring(PREFIX.length()));
			} else {
				send(ex, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			LOG.log(Level.WARNING, "request failed", e);
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String name) throws IOException {
		Req q = new Req();
		q.token = ex.getRequestHeaders().getFirst("token");
		if (q.token != null && q.token.isEmpty()) q.token = null;
		q.appVersion = ex.getRequestHeaders().getFirst("appVersion");
		String host = ex.getRequestHeaders().getFirst("Host");
		q.base = host != null ? "http://" + host : baseUrl();
		parseQuery(ex.getRequestURI().getRawQuery(), q.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type, q);
		} else if (body.length > 0) {
			parseQuery(new String(body, StandardCharsets.UTF_8), q.params);
		}

		Map<String, Object> answer = new LinkedHashMap<>();
		Method m = null;
		try {
			m = Endpoints.class.getMethod(name, Req.class);
		} catch (NoSuchMethodException e) {
			// answered below
		}
		if (m == null || m.getReturnType() != Object.class) {
			answer.put("retCode", "9004");
			answer.put("retMsg", "未知接口: " + name);
		} else {
			synchronized (store) {
				store.expireReservations();
				try {
					Object result = m.invoke(endpoints, q);
					answer.put("retCode", "0000");
					answer.put("retMsg", "成功");
					answer.put("body", result);
					answer.putAll(q.top);
				} catch (InvocationTargetException e) {
					if (!(e.getCause() instanceof Endpoints.Fail)) throw new RuntimeException(e.getCause());
					Endpoints.Fail f = (Endpoints.Fail) e.getCause();
					answer.put("retCode", f.code);
					answer.put("retMsg", f.getMessage());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		String json = gson.toJson(answer);
		LOG.fine(ex.getRequestMethod() + " " + name + " " + q.params.keySet() + " -> " + json);
		send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex, String name) throws IOException {
		Store.Upload u;
		synchronized (store) {
			u = store.images.get(name);
			for (Map.Entry<String, Store.Upload> e : store.images.entrySet()) {
				if (u == null && name.startsWith(e.getKey())) u = e.getValue();   // size suffixes after the fid
			}
		}
		if (u == null) {
			send(ex, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, u.contentType, u.data);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		ex.getResponseBody().write(data);
	}

	private static void parseQuery(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become params, parts with a filename become files. */
	private static void parseMultipart(byte[] body, String type, Req q) {
		String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start), headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name"), filename = attribute(head, "filename");
			if (filename != null) {
				Store.Upload u = new Store.Upload();
				u.data = content;
				u.contentType = "application/octet-stream";
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) u.contentType = line.substring(13).trim();
				}
				q.files.put(name, u);
			} else if (name != null) {
				q.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String key) {
		for (String part : head.split("[;\r\n]")) {
			part = part.trim();
			if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}

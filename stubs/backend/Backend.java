/*
 * Stand-in for the app's own servers (DoctorAPI on :8680/:18680, the ill-case web server on :4000, the SMS
 * gateway on :8981, bpcenter on :8980, the XMPP server's plugins on :9090, DoctorAdmin on :8780), none of which
 * can be had here. One HTTP server on loopback serves them all by path prefix (/DoctorAPI/..., /smsgateway/...,
 * /DoctorAdmin/..., ...) from its own in-memory store (Store), optionally seeded from stubs/backend/seed.json.
 * POST and GET take form, multipart and query parameters alike; "//" in paths is collapsed, a trailing "?" ignored.
 *
 * Tests: Backend b = Backend.start(0); ServerSetting.set(b.url()); ... b.store.sms.lastCode(phone); b.stop().
 * Own paths: GET /nim/checkToken?accid=&token= answers true/false (for the NIM stand-in); GET /smsgateway/sent?number=
 * lists what the SMS gateway sent (also printed to stdout). Alone: see main().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

	public static final String SEED = "stubs/backend/seed.json";
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** A request's method, path (collapsed), Range header, parameters (query, form and multipart text parts) and file parts. */
	public static class Req {
		public String method, path, range;
		public final Map<String, String> p = new HashMap<>();
		public final List<Upload> files = new ArrayList<>();

		public String p(String name) {
			return p.get(name);
		}
	}

	public static class Upload {
		public String field;
		public String name;
		public byte[] data;
	}

	public interface Route {
		/** A String is sent as text, a byte[] as a file, null as 404, anything else as JSON. */
		Object handle(Req r) throws Exception;
	}

	public final Store store;
	private final Map<String, Route> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool();

	public Backend(int port, Store store) throws IOException {
		this.store = store;
		Accounts.register(this);
		Storage.register(this);
		Settings.register(this);
		Clinics.register(this);
		IllCases.register(this);
		store.sms.register(this);
		Friends.register(this);
		Exchanges.register(this);
		Money.register(this);
		FindDoctors.register(this);
		Nim.register(this);
		Pages.register(this);
		AddFriends.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(threads);
		http.start();
		Xmpp.register(this);
	}

	/** Starts a server on the given port (0: a free one) with the seed data file's accounts, if it is there. */
	public static Backend start(int port) throws IOException {
		return new Backend(port, Store.load(new File(SEED)));
	}

	public void on(String path, Route route) {
		routes.put(path, route);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		Xmpp.unregister(this);
		http.stop(0);
		threads.shutdown();
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			Req r = read(ex);
			Route route = routes.get(r.path);
			synchronized (store) {
				out = route != null ? route.handle(r) : store.files.get(r.path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = e;
		}
		byte[] body = out instanceof byte[] ? (byte[]) out : out instanceof String ? ((String) out).getBytes(StandardCharsets.UTF_8)
				: out == null || out instanceof Exception ? new byte[0] : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream"
				: out instanceof String ? (((String) out).startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8"
				: "application/json; charset=UTF-8");
		ex.sendResponseHeaders(out == null ? 404 : out instanceof Exception ? 500 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.range = ex.getRequestHeaders().getFirst("Range");
		String target = ex.getRequestURI().toString();
		int q = target.indexOf('?');
		r.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
		form(q < 0 ? null : target.substring(q + 1), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Multipart parts, read byte for byte through ISO-8859-1: text parts become parameters, file parts uploads. */
	private static void multipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			byte[] data = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=\"")) {
				Upload u = new Upload();
				u.field = name;
				u.name = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
				u.data = data;
				r.files.add(u);
			} else {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	/** Runs the server alone: java ... backend.Backend [port [seed file]] (port 8680 unless given). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8680;
		Backend b = new Backend(port, Store.load(new File(args.length > 1 ? args[1] : SEED)));
		System.out.println("Backend on " + b.url() + " (start the app with -Ddoctor.server=" + b.url() + ")");
	}
}

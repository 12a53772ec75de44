package gymserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the gym's PHP REST backend, which can't be had here: a small HTTP server on
 * 127.0.0.1 at a free port, its state in memory, loaded from stubs/seed.json. Each area of the app
 * adds its endpoints (see Users); an endpoint named with access="token" answers only a current
 * access token, and otherwise {"status":401} as the app expects.
 */
public class GymServer {

	/** What an endpoint computes from the request. */
	public interface Endpoint {
		Object answer(Request request) throws Exception;
	}

	/** One call: its parameters (query and body merged) and the member its token belongs to. */
	public static class Request {
		public final JSONObject params;
		public final JSONObject member;

		Request(JSONObject params, JSONObject member) {
			this.params = params;
			this.member = member;
		}
	}

	public final JSONObject db;
	private final Map<String, Endpoint> open = new HashMap<>();
	private final Map<String, Endpoint> withToken = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private HttpServer http;

	public GymServer(File seed) throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		Users.register(this);
		PtAvailability.register(this);
		PtPayments.register(this);
		Training.register(this);
		History.register(this);
		Messages.register(this);
		Nutrition.register(this);
	}

	public static GymServer start() throws Exception {
		GymServer server = new GymServer(new File("stubs/seed.json"));
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** An endpoint anyone may call. */
	public void open(String path, Endpoint endpoint) {
		open.put(path, endpoint);
	}

	/** An endpoint that needs a current access token. */
	public void withToken(String path, Endpoint endpoint) {
		withToken.put(path, endpoint);
	}

	public synchronized String issueToken(JSONObject member) throws Exception {
		String token = UUID.randomUUID().toString();
		tokens.put(token, member.getString("numSocio"));
		return token;
	}

	/** Every token issued so far stops being valid, as when they expire. */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	public JSONObject member(String key, String value) throws Exception {
		JSONArray members = db.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (value.equals(members.getJSONObject(i).optString(key))) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			JSONObject params = new JSONObject();
			read(exchange.getRequestURI().getRawQuery(), params);
			String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			if (text.trim().startsWith("{")) {
				JSONObject json = new JSONObject(text);
				for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
					String key = keys.next();
					params.put(key, json.get(key));
				}
			} else {
				read(text, params);
			}
			String path = exchange.getRequestURI().getPath().substring(1);
			if (params.has("method")) {
				path += "?method=" + params.getString("method");
			}
			Object answer;
			if (open.containsKey(path)) {
				answer = open.get(path).answer(new Request(params, null));
			} else if (withToken.containsKey(path)) {
				String auth = exchange.getRequestHeaders().getFirst("Authorization");
				String numSocio = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
				answer = numSocio == null
						? new JSONObject().put("status", 401).put("message", "invalid token")
						: withToken.get(path).answer(new Request(params, member("numSocio", numSocio)));
			} else {
				status = 404;
				answer = new JSONObject().put("status", 404);
			}
			body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void read(String query, JSONObject params) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

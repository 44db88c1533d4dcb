/*
 * Answers the app's requests from in-memory maps, one request at a time, because handle, register,
 * facebookUser and rows all synchronize on the server object. handle tries its branches in a fixed
 * order: sign-up, Facebook sign-in and file requests come before the 401 check and so need no
 * credentials, while every later branch needs the Basic header that authenticate turns into a user
 * id. Reads and writes of rows go through visible and writable. Rows created by put or updated by
 * an upload get their time from stamp, which download compares against the query's updated value.
 */
package me.dorrorix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Dorrorix server (not the real one): a small in-memory server on
 * https://127.0.0.1:443 with the key pair in stubs/server.p12, for tests and AppRun. It keeps
 * users with passwords (Basic auth with the e-mail, or a Facebook token the user signed in with),
 * rows per table with server ids and updated_at, the journal of deletions, friendships seen from
 * both sides, Facebook id mapping and tracking dump uploads. Any other GET is served from the
 * folder the run fills (profile pictures, dorrorix/version.json, data/Dorrorix.apk).
 */
public class DorrorixServer {
	private static final String[] TABLES = { "friendships", "users", "daily_summaries", "physical_attributes",
			"reports", "gps_logs", "recommendations", "challenges", "challenge_users", "battery_dumps",
			"energy_manager_dumps", "training_plans", "activity_levels", "recommendation_plans" };
	private static final String OWNER = "owner";
	private static final Pattern TABLE_PATH = Pattern.compile("/dorrorix/(\\w+)\\.json");
	private static final Pattern ROW_PATH = Pattern.compile("/dorrorix/(\\w+)/(\\d+)\\.json");

	private final HttpsServer server;
	private final File files;
	private final Map<String, TreeMap<Long, JSONObject>> tables = new HashMap<String, TreeMap<Long, JSONObject>>();
	private final List<JSONObject> journal = new ArrayList<JSONObject>();
	private final Map<Long, String> passwords = new HashMap<Long, String>();
	/** Facebook token -> server user id, for users who signed in with Facebook. */
	private final Map<String, Long> tokens = new HashMap<String, Long>();
	/** What Facebook tells about a token: token -> {"id", "email"}. Filled by the run. */
	private final Map<String, JSONObject> facebook = new HashMap<String, JSONObject>();
	/** Uploaded tracking dumps: part name -> text, plus "user". */
	public final List<Map<String, String>> dumps = new ArrayList<Map<String, String>>();
	private long nextId = 100;
	private long syncs;
	private long lastStamp;

	/** Starts the server; GETs outside the API are served from the folder files. */
	public static DorrorixServer start(File files) throws Exception {
		return new DorrorixServer(files);
	}

	private DorrorixServer(File files) throws Exception {
		this.files = files;
		for (String table : TABLES) {
			tables.put(table, new TreeMap<Long, JSONObject>());
		}
		// The two training plans and their 11 levels each, with the ids the app's database seeds.
		int[] walking = { 30, 45, 60, 75, 90, 105, 120, 135, 180, 240, 360 };
		put("training_plans", 1, 0, new JSONObject().put("name", "walking_name").put("description", "walking_desc"));
		put("training_plans", 2, 0, new JSONObject().put("name", "aerobic_name").put("description", "aerobic_desc"));
		for (int level = 1; level <= 11; level++) {
			put("activity_levels", level, 0, new JSONObject().put("level", level).put("score", walking[level - 1]).put("training_plan_id", 1));
			put("activity_levels", level + 11, 0, new JSONObject().put("level", level).put("score", 235 + 15 * level).put("training_plan_id", 2));
		}

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/server.p12")) {
			keys.load(in, "dorrorix".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "dorrorix".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Tells the server, as Facebook would, whose access token this is. */
	public synchronized void facebookUser(String token, long facebookId, String email) throws JSONException {
		facebook.put(token, new JSONObject().put("id", facebookId).put("email", email));
	}

	/** A copy of the table's rows as stored, by server id. */
	public synchronized Map<Long, JSONObject> rows(String table) {
		return new TreeMap<Long, JSONObject>(tables.get(table));
	}

	/** Creates a user as registering does; returns the errors by field, empty when created. */
	public synchronized JSONObject register(JSONObject user) throws JSONException {
		JSONObject errors = new JSONObject();
		String email = user.optString("email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.\\w+")) {
			errors.append("email", "is invalid");
		} else if (userByEmail(email) != null) {
			errors.append("email", "has already been taken");
		}
		for (JSONObject other : tables.get("users").values()) {
			if (other.optString("username").equals(user.optString("username"))) {
				errors.append("username", "has already been taken");
			}
		}
		if (user.optString("password").length() < 6) {
			errors.append("password", "is too short (minimum is 6 characters)");
		} else if (!user.optString("password").equals(user.optString("password_confirmation"))) {
			errors.append("password", "doesn't match confirmation");
		}
		if (errors.length() == 0) {
			long id = nextId++;
			put("users", id, id, new JSONObject().put("email", email).put("username", user.optString("username")));
			passwords.put(id, user.getString("password"));
		}
		return errors;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			Long signedIn = authenticate(exchange);
			Matcher row = ROW_PATH.matcher(path);
			Matcher table = TABLE_PATH.matcher(path);

			if (method.equals("POST") && path.equals("/dorrorix/users.json")) {
				JSONObject user = new JSONObject(text(body)).getJSONObject("user");
				JSONObject errors = register(user);
				if (errors.length() > 0) {
					send(exchange, 422, new JSONObject().put("errors", errors));
				} else {
					send(exchange, 201, out("users", userByEmail(user.getString("email")), 0));
				}
			} else if (method.equals("POST") && path.equals("/dorrorix/users/sign_in_with_facebook.json")) {
				signInWithFacebook(exchange, new JSONObject(text(body)).optString("token"));
			} else if (method.equals("GET") && !path.startsWith("/dorrorix/") || path.equals("/dorrorix/version.json")) {
				File file = new File(files, path);
				if (file.isFile()) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			} else if (signedIn == null) {
				send(exchange, 401, new JSONObject().put("error", "Invalid authentication token"));
			} else if (method.equals("GET") && path.equals("/dorrorix/auth.json")) {
				send(exchange, 200, out("users", tables.get("users").get(signedIn), signedIn));
			} else if (method.equals("POST") && path.equals("/dorrorix/syncs.json")) {
				send(exchange, 201, new JSONObject().put("id", ++syncs));
			} else if (method.equals("POST") && path.equals("/dorrorix/users/map_facebook_ids.json")) {
				send(exchange, 200, mapFacebookIds(new JSONArray(text(body))));
			} else if (method.equals("POST") && path.equals("/tracking_dumps")) {
				Map<String, String> dump = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				dump.put("user", String.valueOf(signedIn));
				dumps.add(dump);
				send(exchange, 201, new JSONObject().put("id", dumps.size()));
			} else if (method.equals("GET") && path.equals("/dorrorix/journal.json")) {
				JSONArray entries = new JSONArray();
				for (JSONObject entry : journal) {
					JSONArray concerned = entry.getJSONArray("users");
					for (int i = 0; i < concerned.length(); i++) {
						if (concerned.getLong(i) == signedIn && entry.getString("updated_at").compareTo(query.get("updated")) >= 0) {
							entries.put(new JSONObject(entry.toString()).put("users", null));
						}
					}
				}
				send(exchange, 200, entries);
			} else if (method.equals("DELETE") && row.matches() && tables.containsKey(row.group(1))) {
				delete(exchange, row.group(1), Long.parseLong(row.group(2)), signedIn);
			} else if (table.matches() && tables.containsKey(tableOf(table.group(1)))) {
				if (method.equals("POST")) {
					send(exchange, 201, upload(tableOf(table.group(1)), new JSONArray(text(body)), signedIn));
				} else {
					send(exchange, 200, download(tableOf(table.group(1)), query, signedIn));
				}
			} else {
				send(exchange, 404, new JSONObject().put("error", "Not found"));
			}
		} catch (JSONException e) {
			send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Basic auth: the e-mail with the password or with a Facebook token the user signed in with. */
	private Long authenticate(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.ISO_8859_1).split(":", 2);
		JSONObject user = userByEmail(credentials[0]);
		if (user == null || credentials.length < 2) {
			return null;
		}
		long id = user.optLong("id");
		boolean valid = credentials[1].equals(passwords.get(id)) || Long.valueOf(id).equals(tokens.get(credentials[1]));
		return valid ? id : null;
	}

	private void signInWithFacebook(HttpExchange exchange, String token) throws IOException, JSONException {
		JSONObject identity = facebook.get(token);
		if (identity == null) {
			send(exchange, 401, new JSONObject().put("error", "Invalid Facebook token"));
			return;
		}
		JSONObject user = null;
		for (JSONObject other : tables.get("users").values()) {
			if (other.optLong("facebook_id") == identity.getLong("id")) {
				user = other;
			}
		}
		if (user == null) {
			user = userByEmail(identity.getString("email"));
		}
		if (user == null) {
			long id = nextId++;
			user = put("users", id, id, new JSONObject().put("email", identity.getString("email")).put("username", identity.getString("email")));
		}
		user.put("facebook_id", identity.getLong("id"));
		tokens.put(token, user.getLong("id"));
		send(exchange, 201, out("users", user, user.getLong("id")));
	}

	private JSONArray mapFacebookIds(JSONArray request) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < request.length(); i++) {
			long facebookId = request.getJSONObject(i).getLong("facebook_id");
			JSONArray ids = new JSONArray();
			for (JSONObject user : tables.get("users").values()) {
				if (user.optLong("facebook_id") == facebookId) {
					ids.put(user.getLong("id"));
				}
			}
			result.put(new JSONObject().put("facebook_id", facebookId).put("ids", ids));
		}
		return result;
	}

	/** Creates or updates each uploaded row; a row the user may not write comes back without an id. */
	private JSONArray upload(String table, JSONArray objects, long user) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < objects.length(); i++) {
			JSONObject object = objects.getJSONObject(i);
			object.remove("_id");
			// A user row without an id is the device's own profile: it is the signed-in user.
			long id = table.equals("users") && !object.has("id") ? user : object.optLong("id");
			object.remove("id");
			JSONObject stored = tables.get(table).get(id);
			if (stored == null && id != 0) {
				result.put(new JSONObject());
			} else if (stored == null) {
				JSONObject created = put(table, nextId++, user, object);
				result.put(visible(table, created, user) ? out(table, created, user) : new JSONObject());
				if (!visible(table, created, user)) {
					tables.get(table).remove(created.getLong("id"));
				}
			} else if (writable(table, stored, user)) {
				for (Iterator<String> keys = object.keys(); keys.hasNext();) {
					String key = keys.next();
					stored.put(key, object.get(key));
				}
				stored.put(updatedField(table), stamp());
				result.put(out(table, stored, user));
			} else {
				result.put(visible(table, stored, user) ? out(table, stored, user) : new JSONObject());
			}
		}
		return result;
	}

	private JSONArray download(String table, Map<String, String> query, long user) throws JSONException {
		String updated = query.containsKey("updated") ? query.get("updated") : "";
		int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
		JSONArray result = new JSONArray();
		int skipped = 0;
		for (JSONObject row : tables.get(table).values()) {
			if (visible(table, row, user) && row.getString(updatedField(table)).compareTo(updated) >= 0
					&& skipped++ >= offset && result.length() < limit) {
				result.put(out(table, row, user));
			}
		}
		return result;
	}

	private void delete(HttpExchange exchange, String table, long id, long user) throws IOException, JSONException {
		JSONObject row = tables.get(table).get(id);
		if (row == null || !writable(table, row, user)) {
			send(exchange, 404, new JSONObject().put("error", "Not found"));
			return;
		}
		JSONArray concerned = new JSONArray();
		for (Long other : tables.get("users").keySet()) {
			if (visible(table, row, other)) {
				concerned.put(other);
			}
		}
		tables.get(table).remove(id);
		journal.add(deleted(table, id, concerned));
		// Former friends no longer see each other's profile.
		long user1 = row.optLong("user_id"), user2 = row.optLong("friend_id");
		if (table.equals("friendships") && !friends(user1).contains(user2)) {
			journal.add(deleted("users", user2, new JSONArray().put(user1)));
			journal.add(deleted("users", user1, new JSONArray().put(user2)));
		}
		send(exchange, 200, new JSONObject());
	}

	private JSONObject deleted(String table, long id, JSONArray users) throws JSONException {
		return new JSONObject().put("updated_at", stamp()).put("action_name", "deleted").put("table_name", table)
				.put("row_id", id).put("users", users);
	}

	/** Rows a user sees: their own, the shared ones, friendships they are part of, friends' profiles and summaries. */
	private boolean visible(String table, JSONObject row, long user) {
		long owner = row.optLong(OWNER);
		if (table.equals("friendships")) {
			return row.optLong("user_id") == user || row.optLong("friend_id") == user;
		}
		if (table.equals("users") || table.equals("daily_summaries")) {
			return owner == user || friends(user).contains(owner);
		}
		return owner == 0 || owner == user;
	}

	private boolean writable(String table, JSONObject row, long user) {
		return table.equals("friendships") ? visible(table, row, user) : row.optLong(OWNER) == user && user != 0;
	}

	private Set<Long> friends(long user) {
		Set<Long> friends = new HashSet<Long>();
		for (JSONObject friendship : tables.get("friendships").values()) {
			if (friendship.optInt("state_id") == 1 && friendship.optLong("user_id") == user) {
				friends.add(friendship.optLong("friend_id"));
			} else if (friendship.optInt("state_id") == 1 && friendship.optLong("friend_id") == user) {
				friends.add(friendship.optLong("user_id"));
			}
		}
		return friends;
	}

	/** The row as sent: without the owner; a friendship also names the other party. */
	private JSONObject out(String table, JSONObject row, long user) throws JSONException {
		JSONObject out = new JSONObject(row.toString());
		out.remove(OWNER);
		if (table.equals("friendships")) {
			long other = row.optLong("user_id") == user ? row.optLong("friend_id") : row.optLong("user_id");
			JSONObject party = tables.get("users").get(other);
			for (String key : new String[] { "facebook_id", "firstname", "lastname", "username" }) {
				out.put(key, party == null ? null : party.opt(key));
			}
		}
		return out;
	}

	private JSONObject put(String table, long id, long owner, JSONObject row) throws JSONException {
		row.put("id", id).put(OWNER, owner).put(updatedField(table), stamp());
		tables.get(table).put(id, row);
		return row;
	}

	private JSONObject userByEmail(String email) {
		for (JSONObject user : tables.get("users").values()) {
			if (user.optString("email").equals(email)) {
				return user;
			}
		}
		return null;
	}

	private static String tableOf(String index) {
		return index.equals("users_sync") ? "users" : index;
	}

	private static String updatedField(String table) {
		return table.equals("users") ? "updated" : "updated_at";
	}

	/** Server time in whole GMT seconds, one second past the last stamp at least, so each change is newer. */
	private String stamp() {
		lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(lastStamp * 1000));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], parts.length > 1 ? parts[1] : "");
		}
		return query;
	}

	/** The parts of a multipart/form-data body, by name: the text, or a file's content. */
	private static Map<String, String> multipart(String contentType, byte[] body) {
		Map<String, String> parts = new LinkedHashMap<String, String>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headersEnd >= 0 && name.find()) {
				String content = part.substring(headersEnd + 4, part.length() - 2);
				parts.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return parts;
	}

	private static String text(byte[] body) {
		return new String(body, StandardCharsets.ISO_8859_1);
	}

	private static void send(HttpExchange exchange, int status, Object json) throws IOException {
		send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

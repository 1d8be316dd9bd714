package msm.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static msm.stub.Store.arr;
import static msm.stub.Store.bool;
import static msm.stub.Store.num;
import static msm.stub.Store.obj;
import static msm.stub.Store.str;

/**
 * Stand-in for the app's REST server (every MSMEndpoint under /api/, plus the update check's
 * /download/msm/android_version.htm), for tests and local runs. It is not the real server: it
 * starts from the test data in stubs/server/data.json, keeps everything in memory and works on
 * what the app sends (logins and tokens, job changes, uploads, stash bookings, statistics).
 * Only the JDK HTTP server and Gson; binds to 127.0.0.1.
 * <p>
 * Run: {@code java -cp <classes>:gson.jar msm.stub.StubServer [port=8089] [data file=stubs/server/data.json]},
 * then give the app the base URL {@code http://127.0.0.1:<port>/api/}.
 */
public final class StubServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final String WRONG_LOGIN = "Login: E-Mail und/oder Passwort falsch";

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	private final Store store;
	private boolean log;

	/** An error answer: HTTP status plus the MSMError body {code, nachricht, benutzerInfo[info]}. */
	private static final class Fail extends RuntimeException {
		final int code;
		final String info;
		final Response response;

		Fail(int code, String message, String info) {
			super(message);
			this.code = code;
			this.info = info;
			this.response = null;
		}

		/** An error answer with its own body. */
		Fail(Response response) {
			this.code = response.status;
			this.info = null;
			this.response = response;
		}
	}

	private static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** One request: method, path below /api/ without slashes at the ends, query, body, caller. */
	private final class Request {
		final HttpExchange ex;
		final String method, path;
		final Map<String, String> query = new HashMap<>();
		final byte[] body;
		Store.Account account;
		String token;

		Request(HttpExchange ex, String path) throws IOException {
			this.ex = ex;
			this.method = ex.getRequestMethod();
			this.path = path;
			this.body = ex.getRequestBody().readAllBytes();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
					}
				}
			}
		}

		JsonObject json() {
			try {
				JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				if (e.isJsonObject()) {
					return e.getAsJsonObject();
				}
			} catch (RuntimeException ignored) {
			}
			throw new Fail(400, "Ungültige Anfrage", "JSON-Objekt erwartet");
		}

		String param(String key) {
			String v = query.get(key);
			if (v == null || v.isEmpty()) {
				throw new Fail(400, "Ungültige Anfrage", "Parameter '" + key + "' fehlt");
			}
			return v;
		}

		long longParam(String key) {
			try {
				return Long.parseLong(param(key));
			} catch (NumberFormatException e) {
				throw new Fail(400, "Ungültige Anfrage", "Parameter '" + key + "' ist keine Zahl");
			}
		}

		String header(String key) {
			return ex.getRequestHeaders().getFirst(key);
		}
	}

	private StubServer(int port, Path dataFile) throws IOException {
		store = new Store(dataFile);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(executor);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/data.json");
		StubServer server = start(port, data);
		server.log = true;
		System.out.println("StubServer: " + server.url() + " (data " + data.toAbsolutePath() + ")");
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static StubServer start(int port, Path dataFile) throws IOException {
		StubServer server = new StubServer(port, dataFile);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app is given. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/api/";
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** What the server holds: posted bodies, uploaded files, jobs, stash; lock/wipe/withdraw calls. */
	public Store store() {
		return store;
	}

	/** The last body posted to the endpoint (MSMEndpoint constant name) for the job (0 = none). */
	public JsonObject posted(String what, long jobId) {
		return store.posted(what, jobId);
	}

	//
	// ++ transport ++
	//

	private void exchange(HttpExchange ex) throws IOException {
		Response res;
		String path = ex.getRequestURI().getPath();
		try {
			synchronized (store) {
				if (path.equals("/download/msm/android_version.htm") && ex.getRequestMethod().equals("GET")) {
					res = text(200, str(store.appVersion, "version", "") + ";" + str(store.appVersion, "url", "").replace("{server}", "http://127.0.0.1:" + port()));
				} else if (path.startsWith("/api/")) {
					res = dispatch(new Request(ex, path.substring(5).replaceAll("^/+|/+$", "")));
				} else {
					throw new Fail(404, "Nicht gefunden", "Unbekannter Pfad " + path);
				}
			}
		} catch (Fail f) {
			res = f.response != null ? f.response : error(f);
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			res = text(500, String.valueOf(e));
		}
		if (log) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
		}
		ex.getResponseHeaders().set("x-msm-api-version", store.apiVersion);
		boolean empty = res.body == null || res.body.length == 0;
		if (!empty) {
			ex.getResponseHeaders().set("Content-Type", res.type);
		}
		ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
		if (!empty) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(res.body);
			}
		}
		ex.close();
	}

	/** The MSMError body the app parses: {code, nachricht, benutzerInfo[info]}. */
	private static Response error(Fail f) {
		JsonObject error = new JsonObject();
		error.addProperty("code", f.code);
		error.addProperty("nachricht", f.getMessage());
		JsonArray info = new JsonArray();
		info.add(f.info);
		error.add("benutzerInfo", info);
		return json(f.code, error);
	}

	private Response dispatch(Request r) throws IOException {
		if (r.path.equals("login") && r.method.equals("POST")) {
			return login(r);
		}
		authorize(r);
		if (!r.path.equals("endgeraete/sperrstatus") && !r.path.equals("logout")) {
			checkDevice(r);
		}
		// Numeric path segments become {id}: "auftraege/1001/szenario" -> "auftraege/{id}/szenario".
		String[] parts = r.path.split("/");
		long id = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].matches("\\d+")) {
				id = Long.parseLong(parts[i]);
				parts[i] = "{id}";
			}
		}
		switch (r.method + " " + String.join("/", parts)) {
			case "POST logout": return logout(r);
			case "POST mein-konto/passwort": return password(r);
			case "POST arbeitszeit": return timesheet(r);
			case "GET endgeraete-einstellungen": return settings(r);
			case "GET endgeraete/sperrstatus": return unlockState(r);
			case "POST auftraege/{id}/szenario": return jobPost(r, id);
			case "POST auftraege/{id}/journal": return journal(r, id);
			case "POST auftraege/{id}/termine": return datesCreate(r, id);
			case "DELETE auftraege/{id}/termine": return datesDelete(r, id);
			case "POST auftraege/{id}/vergeblicheanfahrten": return futileReach(r, id);
			case "POST auftraege/zurueckgeben": return handBack(r);
			case "POST auftraege/mobile/ping": return ping(r);
			case "GET auftraege/{id}/mobile": return jobUpdate(r, id);
			case "POST auftraege/mobile/bearbeitungsbeginn": return jobStart(r);
			case "GET auftraege/{id}/dateien": return documents(r, id);
			case "POST dateien": return filePost(r);
			case "GET dateien": return fileDownload(r);
			case "GET gasgeraete/{id}/anhang": return assetDownload(r, id);
			case "GET gasgeraete/mobile/export": return deviceExport(r);
			case "POST mobile/process": return process(r);
			case "POST mobile/orderAddition": return additions(r);
			case "GET mobile/getEquipment": return equipment(r);
			case "GET mobile/auswertung": return statistics(r);
			case "GET mobile/parametrisierung": return parametrisation(r);
			case "PUT mobile/deparametrierung": return deParamPut(r);
			case "GET mobile/deparametrierung": return deParamGet(r);
			case "GET stash/materials": return stashMaterials(r);
			case "POST stash/booking": return stashBooking(r);
			case "POST stash/rebook": return stashRebook(r);
			case "GET stash/accounts": return stashAccounts(r);
			default: throw new Fail(404, "Nicht gefunden", "Unbekannter Endpunkt " + r.method + " " + r.path);
		}
	}

	//
	// ++ session ++
	//

	/** LOGIN: e-mail + password; wrong passwords count up to the account's max, then it is locked. */
	private Response login(Request r) {
		JsonObject b = r.json();
		Store.Account a = store.accountByEmail(str(b, "email", ""));
		if (a == null) {
			throw new Fail(401, "Anmeldung fehlgeschlagen", WRONG_LOGIN);
		} else if (a.locked) {
			throw new Fail(403, "Anmeldung fehlgeschlagen", "Login: Konto wurde gesperrt");
		} else if (!a.password.equals(str(b, "passwort", ""))) {
			a.failedTries++;
			if (a.maxTries > 0 && a.failedTries >= a.maxTries) {
				a.locked = true;
				throw new Fail(403, "Anmeldung fehlgeschlagen", "Login: Konto wurde gesperrt nach " + a.failedTries + " Fehlversuchen");
			}
			// TokenHandle reads words 8 and 10 (index 7 and 9) as try and max.
			throw new Fail(401, "Anmeldung fehlgeschlagen", WRONG_LOGIN + " - Fehlversuch " + a.failedTries + " von " + a.maxTries);
		}
		a.failedTries = 0;
		JsonObject o = status200();
		o.addProperty("token", store.issueToken(a));
		return json(200, o);
	}

	private void authorize(Request r) {
		String auth = r.header("Authorization");
		if (auth == null || !auth.startsWith("Bearer ")) {
			throw new Fail(401, "Nicht angemeldet", "Token fehlt");
		}
		r.token = auth.substring(7).trim();
		Store.Token t = store.tokens.get(r.token);
		if (t == null) {
			throw new Fail(401, "Nicht angemeldet", "Token ungültig");
		} else if (t.exp <= Instant.now().getEpochSecond()) {
			store.tokens.remove(r.token);
			throw new Fail(401, "Nicht angemeldet", "Token abgelaufen");
		}
		r.account = store.accounts.get(t.account);
	}

	private Response logout(Request r) {
		store.tokens.remove(r.token);
		JsonObject o = new JsonObject();
		o.addProperty("konto", r.account.id);
		store.record("LOGOUT", 0, o);
		return json(200, status200());
	}

	/** PASSWORD_CHANGE: 400 wrong old password, 409 new one used before (current or earlier). */
	private Response password(Request r) {
		JsonObject b = r.json();
		Store.Account a = r.account;
		String neu = str(b, "passwortNeu", "");
		if (!a.password.equals(str(b, "passwortAlt", null))) {
			throw new Fail(400, "Passwort ändern", "Das alte Passwort ist falsch");
		} else if (neu.isEmpty()) {
			throw new Fail(400, "Passwort ändern", "Das neue Passwort fehlt");
		} else if (neu.equals(a.password) || a.oldPasswords.contains(neu)) {
			throw new Fail(409, "Passwort ändern", "Das neue Passwort wurde bereits verwendet");
		}
		a.oldPasswords.add(a.password);
		a.password = neu;
		a.passwordAlmostExpired = a.passwordExpired = false;
		store.record("PASSWORD_CHANGE", 0, b);
		return json(200, status200());
	}

	private Response settings(Request r) {
		Store.Account a = r.account;
		JsonObject o = new JsonObject();
		JsonObject konto = new JsonObject();
		konto.addProperty("id", a.id);
		konto.addProperty("vorname", a.firstName);
		konto.addProperty("nachname", a.lastName);
		o.add("konto", konto);
		JsonArray list = new JsonArray();
		for (long p : a.projects) {
			if (store.projects.containsKey(p)) {
				list.add(store.projects.get(p).deepCopy());
			}
		}
		o.add("projekte", list);
		o.add("vergeblicheAnfahrtGruende", store.globalReasons.deepCopy());
		o.addProperty("passwortFastAbgelaufen", a.passwordAlmostExpired);
		o.addProperty("passwortAbgelaufen", a.passwordExpired);
		o.addProperty("createdAt", System.currentTimeMillis());
		return json(200, o);
	}

	/** UNLOCK_STATE for the device named in the "device.imei" header (unknown devices are unlocked). */
	private Response unlockState(Request r) {
		Store.Terminal t = store.terminal(r.header("device.imei"));
		JsonObject o = new JsonObject();
		o.addProperty("sperren", t.lock || t.wipe);
		return json(200, o);
	}

	/** Every request but UNLOCK_STATE and LOGOUT: a locked or wiped device gets 403 {sperren, loeschen}. */
	private void checkDevice(Request r) {
		Store.Terminal t = store.terminal(r.header("device.imei"));
		if (t.lock || t.wipe) {
			JsonObject o = new JsonObject();
			o.addProperty("sperren", t.lock);
			o.addProperty("loeschen", t.wipe);
			throw new Fail(json(403, o));
		}
	}

	//
	// ++ jobs ++
	//

	/** The caller's job; unknown, withdrawn or other accounts' jobs are 404. */
	private Store.Job ownJob(Request r, long id) {
		Store.Job job = store.jobs.get(id);
		if (job == null || job.account != r.account.id || Store.WITHDRAWN.equals(job.state)) {
			throw new Fail(404, "Nicht gefunden", "Auftrag " + id + " nicht gefunden");
		}
		return job;
	}

	/**
	 * JOB_PING: open jobs of the caller changed after "seit" (all of them without "seit"), and of
	 * the ids the app holds those that are no longer its open jobs.
	 */
	private Response ping(Request r) {
		JsonObject b = r.json();
		String since = str(b, "seit", null);
		long seit = since == null || since.isEmpty() ? -1 : Store.parseInstant(since).getEpochSecond();
		JsonArray update = new JsonArray(), delete = new JsonArray();
		for (Store.Job job : store.jobs.values()) {
			if (job.account == r.account.id && Store.OPEN.equals(job.state) && Math.max(job.created, job.updated) > seit) {
				update.add(job.id);
			}
		}
		for (JsonElement e : arr(b, "auftraege")) {
			Store.Job job = store.jobs.get(e.getAsLong());
			if (job == null || job.account != r.account.id || !Store.OPEN.equals(job.state)) {
				delete.add(e.getAsLong());
			}
		}
		JsonObject o = new JsonObject();
		o.add("auftraegeUpdate", update);
		o.add("auftraegeDelete", delete);
		store.record("JOB_PING", 0, b);
		return json(200, o);
	}

	private Response jobUpdate(Request r, long id) {
		JsonObject o = new JsonObject();
		o.add("auftrag", store.jobJSON(ownJob(r, id)));
		return json(200, o);
	}

	/** JOB_POST: stores the edited scenario and finishes the job (ping stops listing it). */
	private Response jobPost(Request r, long id) {
		Store.Job job = ownJob(r, id);
		if (store.refusedUploads.contains(id)) {
			throw new Fail(500, "Speichern fehlgeschlagen", "Szenario von Auftrag " + id + " konnte nicht gespeichert werden");
		}
		JsonObject b = r.json();
		JsonObject data = obj(b, "szenarioDaten");
		if (str(data, "id", "").isEmpty() || !data.has("groups") || !data.get("groups").isJsonArray()) {
			throw new Fail(400, "Ungültiges Szenario", "szenarioDaten ohne id oder groups");
		}
		job.result = b;
		job.state = Store.FINISHED;
		job.finishedAt = str(b, "bearbeitetAm", null);
		job.updated = store.nextStamp();
		store.record("JOB_POST", id, b);
		return json(200, status200());
	}

	/** JOB_JOURNAL is accepted for any job id (the app also sends it for jobs it has deleted). */
	private Response journal(Request r, long id) {
		JsonObject b = r.json();
		JsonArray entries = arr(b, "auftragsJournal");
		for (JsonElement e : entries) {
			JsonObject entry = e.getAsJsonObject();
			if (str(entry, "zeitpunkt", null) == null || str(entry, "nachricht", null) == null || str(entry, "mobileTrxId", null) == null) {
				throw new Fail(400, "Ungültiges Journal", "Eintrag ohne zeitpunkt, nachricht oder mobileTrxId");
			}
		}
		if (entries.size() == 0) {
			throw new Fail(400, "Ungültiges Journal", "auftragsJournal ist leer");
		}
		store.record("JOB_JOURNAL", id, b);
		return json(200, status200());
	}

	/** JOB_DATES_CREATE: each new start becomes the current date (user date), older ones status 1. */
	private Response datesCreate(Request r, long id) {
		Store.Job job = ownJob(r, id);
		JsonObject b = r.json();
		for (JsonElement e : arr(b, "termine")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "terminBemerkung", null) != null) {
				job.data.addProperty("terminBemerkung", str(t, "terminBemerkung", null));
			}
			String start = str(t, "terminStart", null);
			if (start == null) {
				continue;
			}
			OffsetDateTime begin;
			try {
				begin = OffsetDateTime.parse(start);
			} catch (RuntimeException ex) {
				throw new Fail(400, "Ungültiger Termin", "terminStart '" + start + "' ist kein Datum");
			}
			JsonObject current = Store.currentDate(job.data);
			long minutes = current != null && str(current, "ende", null) != null
					? (Store.parseInstant(str(current, "ende", null)).getEpochSecond() - Store.parseInstant(str(current, "start", null)).getEpochSecond()) / 60 : 0;
			JsonArray dates = arr(job.data, "termine");
			long next = 1;
			for (JsonElement d : dates) {
				d.getAsJsonObject().addProperty("status", 1);
				next = Math.max(next, num(d.getAsJsonObject(), "id", 0) + 1);
			}
			JsonObject date = new JsonObject();
			date.addProperty("id", next);
			date.addProperty("status", 0);
			date.addProperty("start", Store.iso(begin.toEpochSecond()));
			if (minutes > 0) {
				date.addProperty("ende", Store.iso(begin.toEpochSecond() + minutes * 60));
			}
			date.addProperty("userDate", true);
			dates.add(date);
			job.data.add("termine", dates);
		}
		job.updated = store.nextStamp();
		store.record("JOB_DATES_CREATE", id, b);
		return json(200, status200());
	}

	/** JOB_DATES_DELETE: the job loses its current date (it becomes unscheduled). */
	private Response datesDelete(Request r, long id) {
		Store.Job job = ownJob(r, id);
		JsonObject b = r.body.length > 0 ? r.json() : new JsonObject();
		for (JsonElement d : arr(job.data, "termine")) {
			d.getAsJsonObject().addProperty("status", 1);
		}
		job.updated = store.nextStamp();
		store.record("JOB_DATES_DELETE", id, b);
		return json(200, status200());
	}

	/** JOB_FUTILE_REACH: adds the trips to the job's history (reason name from the settings). */
	private Response futileReach(Request r, long id) {
		Store.Job job = ownJob(r, id);
		JsonObject b = r.json();
		JsonObject reach = obj(b, "vergeblicheAnfahrten");
		if (!reach.has("vergeblicheAnfahrtInfo")) {
			throw new Fail(400, "Ungültige Anfrage", "vergeblicheAnfahrtInfo fehlt");
		}
		long project = num(obj(job.data, "projekt"), "id", 0);
		JsonArray history = arr(job.data, "vergeblicheAnfahrten");
		for (JsonElement e : arr(reach, "vergeblicheAnfahrtInfo")) {
			JsonObject info = e.getAsJsonObject();
			if (job.reachTrx.add(str(info, "mobileTrxId", ""))) {
				JsonObject entry = new JsonObject();
				entry.addProperty("grund", store.reasonName(project, num(info, "grundId", 0)));
				entry.addProperty("zeitpunkt", Store.iso(Store.parseInstant(str(info, "zeitpunkt", "")).getEpochSecond()));
				entry.addProperty("nameKuerzel", r.account.initials());
				history.add(entry);
			}
		}
		job.data.add("vergeblicheAnfahrten", history);
		job.data.addProperty("vergeblicheAnfahrt", Math.max(num(reach, "vergeblicheAnfahrt", 0), history.size()));
		job.updated = store.nextStamp();
		store.record("JOB_FUTILE_REACH", id, b);
		return json(200, status200());
	}

	/** JOB_HAND_BACK: per job 200 handed back, 404 unknown, 403 not the caller's, 400 not open. */
	private Response handBack(Request r) {
		JsonObject b = r.json();
		JsonArray result = new JsonArray();
		for (JsonElement e : arr(b, "auftraege")) {
			JsonObject entry = e.getAsJsonObject();
			long id = num(entry, "id", 0);
			Store.Job job = store.jobs.get(id);
			int status;
			if (job == null || Store.WITHDRAWN.equals(job.state)) {
				status = 404;
			} else if (job.account != r.account.id) {
				status = 403;
			} else if (!Store.OPEN.equals(job.state)) {
				status = 400;
			} else {
				status = 200;
				job.state = Store.HANDED_BACK;
				job.handBackComment = str(entry, "auftragsrueckgabe", null);
				job.updated = store.nextStamp();
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("status", status);
			result.add(o);
		}
		store.record("JOB_HAND_BACK", 0, b);
		JsonObject o = new JsonObject();
		o.add("auftraege", result);
		return json(200, o);
	}

	/** JOB_START: keeps the first start time per open job of the caller. */
	private Response jobStart(Request r) {
		JsonObject b = r.json();
		for (JsonElement e : arr(b, "auftraege")) {
			JsonObject entry = e.getAsJsonObject();
			Store.Job job = store.jobs.get(num(entry, "auftragId", 0));
			if (job != null && job.account == r.account.id && job.startedAt == null) {
				job.startedAt = str(entry, "zeitpunkt", null);
			}
		}
		store.record("JOB_START", 0, b);
		return json(200, status200());
	}

	private Response timesheet(Request r) {
		JsonObject b = r.json();
		JsonObject day = obj(b, "arbeitszeit");
		if (str(day, "datum", null) == null || obj(day, "start").size() == 0 || obj(day, "ende").size() == 0) {
			throw new Fail(400, "Ungültige Arbeitszeit", "datum, start und ende erwartet");
		}
		store.record("TIMESHEET", 0, b);
		return json(200, status200());
	}

	//
	// ++ files ++
	//

	/** GET_DOCUMENTS: the job's documents; url carries "url=<path>&" for FILE_DOWNLOAD. */
	private Response documents(Request r, long id) {
		Store.Job job = ownJob(r, id);
		long limit = r.query.containsKey("limit") ? r.longParam("limit") : Long.MAX_VALUE;
		JsonArray list = new JsonArray();
		for (JsonElement e : job.documents) {
			if (list.size() >= limit) {
				break;
			}
			JsonObject d = e.getAsJsonObject();
			String path = "auftraege/" + id + "/" + str(d, "name", "") + "." + str(d, "pfadEndung", "");
			JsonObject o = new JsonObject();
			o.addProperty("name", str(d, "name", ""));
			o.addProperty("url", url() + "dateien?url=" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "&download=true");
			o.addProperty("pfadEndung", str(d, "pfadEndung", ""));
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("auftragsDateien", list);
		return json(200, o);
	}

	/** FILE_DOWNLOAD: "auftraege/<job>/<name>.<ext>" of one of the caller's jobs. */
	private Response fileDownload(Request r) throws IOException {
		String[] path = r.param("url").split("/");
		if (path.length == 3 && path[0].equals("auftraege") && path[1].matches("\\d+")) {
			for (JsonElement e : ownJob(r, Long.parseLong(path[1])).documents) {
				JsonObject d = e.getAsJsonObject();
				if (path[2].equals(str(d, "name", "") + "." + str(d, "pfadEndung", ""))) {
					return new Response(200, "application/octet-stream", store.content(d));
				}
			}
		}
		throw new Fail(404, "Nicht gefunden", "Datei " + r.param("url") + " nicht gefunden");
	}

	/** FILE_POST: multipart part "file" for one of the caller's jobs; the adler32 must match. */
	private Response filePost(Request r) {
		Store.Job job = ownJob(r, r.longParam("auftrag"));
		long checksum = r.longParam("checksum");
		Map<String, Object[]> parts = multipart(r.header("Content-Type"), r.body);
		Object[] file = parts.get("file");
		if (file == null) {
			throw new Fail(400, "Ungültige Anfrage", "Teil 'file' fehlt");
		}
		byte[] bytes = (byte[]) file[1];
		Adler32 adler = new Adler32();
		adler.update(bytes);
		if (adler.getValue() != checksum) {
			throw new Fail(400, "Übertragungsfehler", "Prüfsumme stimmt nicht (" + adler.getValue() + " statt " + checksum + ")");
		}
		String name = file[0] != null ? (String) file[0] : partText(parts, "name");
		job.files.put(name, bytes);
		JsonObject o = new JsonObject();
		o.addProperty("name", partText(parts, "name"));
		o.addProperty("pfad", partText(parts, "pfad"));
		o.addProperty("dateiname", name);
		o.addProperty("groesse", bytes.length);
		o.addProperty("checksum", checksum);
		store.record("FILE_POST", job.id, o);
		return json(200, status200());
	}

	/** ASSET_DOWNLOAD: ZIP of the device's attachment files from data.json. */
	private Response assetDownload(Request r, long device) throws IOException {
		JsonArray files = arr(store.attachments, String.valueOf(device));
		if (files.size() == 0) {
			throw new Fail(404, "Nicht gefunden", "Keine Anhänge für Gerät " + device);
		}
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (JsonElement e : files) {
			entries.put(str(e.getAsJsonObject(), "name", "datei"), store.content(e.getAsJsonObject()));
		}
		return zip(entries);
	}

	/**
	 * DEVICE_FIRST / DEVICE_SINCE: ZIP with one JSON array of the devices, for the caller's projects
	 * with handbuchAktiv; with "seit" (local "yyyy-MM-dd HH:mm:ss") only devices changed after it.
	 * Nothing changed gives an empty ZIP.
	 */
	private Response deviceExport(Request r) {
		JsonObject project = ownProject(r, r.longParam("projekt"), "handbuchAktiv");
		long since = r.query.containsKey("seit") ? Store.parseInstant(r.param("seit")).getEpochSecond() : -1;
		JsonArray list = new JsonArray();
		for (JsonElement e : store.devices) {
			JsonObject d = e.getAsJsonObject();
			long changed = Math.max(stamp(str(d, "createdAt", null)), stamp(str(d, "updatedAt", null)));
			if (changed > since) {
				list.add(d.deepCopy());
			}
		}
		Map<String, byte[]> entries = new LinkedHashMap<>();
		if (list.size() > 0) {
			entries.put("geraete_" + num(project, "id", 0) + ".json", GSON.toJson(list).getBytes(StandardCharsets.UTF_8));
		}
		return zip(entries);
	}

	/** EQUIPMENT: ZIP whose first entry is the project's equipment JSON array. */
	private Response equipment(Request r) {
		long id = r.longParam("projektId");
		ownProject(r, id, "equipmentLagerAktiv");
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put("equipment_" + id + ".json", GSON.toJson(arr(store.equipment, String.valueOf(id))).getBytes(StandardCharsets.UTF_8));
		return zip(entries);
	}

	//
	// ++ job events ++
	//

	/**
	 * PROCESS: the process from data.json "prozesse"; each returned parameter is its template from
	 * "werte" (or the sent value), with {key} = sent value, {auftrag} = job id, |upper|lower|trim.
	 */
	private Response process(Request r) {
		JsonObject b = r.json();
		Store.Job job = ownJob(r, num(b, "order", 0));
		String name = str(b, "process", "");
		JsonObject def = obj(store.processes, name);
		if (def.size() == 0) {
			throw new Fail(404, "Prozess unbekannt", "Prozess '" + name + "' gibt es nicht");
		}
		Map<String, String> values = new LinkedHashMap<>();
		values.put("auftrag", String.valueOf(job.id));
		Map<String, String> out = new LinkedHashMap<>();
		for (JsonElement e : arr(b, "parameters")) {
			JsonObject p = e.getAsJsonObject();
			values.put(str(p, "key", ""), str(p, "value", ""));
			out.put(str(p, "key", ""), str(p, "value", ""));
		}
		JsonObject templates = obj(def, "werte");
		for (String key : templates.keySet()) {
			out.put(key, fill(str(templates, key, ""), values));
		}
		JsonObject o = new JsonObject();
		o.addProperty("button", fill(str(def, "button", ""), values));
		JsonObject message = new JsonObject();
		message.addProperty("title", fill(str(def, "titel", ""), values));
		message.addProperty("text", fill(str(def, "text", ""), values));
		o.add("message", message);
		o.add("parameters", keyValues(out));
		store.record("PROCESS", job.id, b);
		return json(200, o);
	}

	/** ADDITIONS: the requested keys' values from the job's auftragsZusatz (unknown keys left out). */
	private Response additions(Request r) {
		JsonObject b = r.json();
		Store.Job job = ownJob(r, num(b, "order", 0));
		JsonObject extras = obj(job.data, "auftragsZusatz");
		Map<String, String> out = new LinkedHashMap<>();
		for (JsonElement e : arr(b, "additions")) {
			String key = str(e.getAsJsonObject(), "key", "");
			JsonElement v = extras.get(key);
			if (v != null && v.isJsonObject() && v.getAsJsonObject().has("value")) {
				out.put(key, str(v.getAsJsonObject(), "value", null));
			} else if (v != null && v.isJsonPrimitive()) {
				out.put(key, v.getAsString());
			}
		}
		JsonObject o = new JsonObject();
		o.add("additions", keyValues(out));
		store.record("ADDITIONS", job.id, b);
		return json(200, o);
	}

	/**
	 * ACCOUNT_STATS for von..bis (local times): the caller's jobs finished in the range, the
	 * gas-device groups (source "gasgeräte") in their posted scenarios, and per project the number of
	 * finished jobs plus the futile trips in the range as service positions.
	 */
	private Response statistics(Request r) {
		LocalDateTime from = Store.parseLocal(r.param("von")), to = Store.parseLocal(r.param("bis"));
		int jobs = 0, devices = 0, trips = 0;
		Map<String, Integer> positions = new LinkedHashMap<>();
		for (Store.Job job : store.jobs.values()) {
			if (job.account != r.account.id) {
				continue;
			}
			if (Store.FINISHED.equals(job.state) && job.finishedAt != null) {
				LocalDateTime at = Store.parseLocal(job.finishedAt);
				if (!at.isBefore(from) && !at.isAfter(to)) {
					jobs++;
					positions.merge(str(obj(job.data, "projekt"), "name", "Projekt"), 1, Integer::sum);
					for (JsonElement g : arr(obj(job.result, "szenarioDaten"), "groups")) {
						if ("gasgeräte".equals(str(g.getAsJsonObject(), "source", ""))) {
							devices++;
						}
					}
				}
			}
			for (JsonElement e : arr(job.data, "vergeblicheAnfahrten")) {
				String when = str(e.getAsJsonObject(), "zeitpunkt", null);
				if (when != null) {
					LocalDateTime at = LocalDateTime.ofInstant(Store.parseInstant(when), ZoneId.systemDefault());
					if (!at.isBefore(from) && !at.isAfter(to)) {
						trips++;
					}
				}
			}
		}
		if (trips > 0) {
			positions.put("Vergebliche Anfahrt", trips);
		}
		JsonArray list = new JsonArray();
		positions.forEach((k, v) -> {
			JsonObject p = new JsonObject();
			p.addProperty("bezeichnung", k);
			p.addProperty("menge", String.valueOf(v));
			list.add(p);
		});
		JsonObject stats = new JsonObject();
		stats.add("auftraege", count(jobs));
		stats.add("kundengasgeraete", count(devices));
		stats.add("leistungspositionen", list);
		JsonObject o = new JsonObject();
		o.add("auswertung", stats);
		return json(200, o);
	}

	/** PARAMETRISATION: data.json "parametrierung" plus a request counter and the time. */
	private Response parametrisation(Request r) {
		JsonObject o = store.parametrisation.deepCopy();
		o.addProperty("anfrage", ++store.parametrisationCount);
		o.addProperty("zeitpunkt", Store.iso(Instant.now().getEpochSecond()));
		return json(200, o);
	}

	/** DE_PARAM_PUT: a complete request starts the process for the job. */
	private Response deParamPut(Request r) {
		JsonObject b = r.json();
		Store.Job job = ownJob(r, num(b, "id", 0));
		for (String key : new String[]{"vorgangsnummer", "auftragsnummerExtern", "auftragsnummerIntern", "kommunikationsgeraetenummer"}) {
			if (str(b, key, "").isEmpty()) {
				throw new Fail(400, "Deparametrierung", key + " fehlt");
			}
		}
		if (!str(b, "deparametrierDatum", "").matches("\\d{8}") || !str(b, "deparametrierZeitpunkt", "").matches("\\d{4}00")) {
			throw new Fail(400, "Deparametrierung", "Datum (yyyyMMdd) oder Zeitpunkt (HHmm00) ungültig");
		}
		job.deParamPolls = store.deParamPolls;
		store.record("DE_PARAM_PUT", job.id, b);
		return json(200, status200());
	}

	/** DE_PARAM_GET: 205 not started, 208 while in progress (abfragenInBearbeitung times), then 200. */
	private Response deParamGet(Request r) {
		Store.Job job = ownJob(r, r.longParam("auftrag"));
		if (job.deParamPolls == null) {
			return new Response(205, null, null);
		} else if (job.deParamPolls > 0) {
			job.deParamPolls--;
			return json(208, status(208));
		}
		return json(200, status200());
	}

	//
	// ++ stash ++
	//

	/** STASH_GET: the materials booked to the caller in the project. */
	private Response stashMaterials(Request r) {
		long project = r.longParam("project");
		ownProject(r, project, "stashBookingAppActive");
		JsonArray list = new JsonArray();
		for (JsonObject m : store.stash) {
			if (num(m, "project", 0) == project && num(m, "konto", 0) == r.account.id) {
				JsonObject o = new JsonObject();
				for (String key : new String[]{"project", "articleNumber", "routeId", "order", "meterNumber"}) {
					o.add(key, m.get(key));
				}
				list.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.add("stashedMaterial", list);
		return json(200, o);
	}

	/**
	 * STASH_BOOK_*: without kit all free materials of the route move to the caller; with kit that
	 * free article does (route taken over when sent). A mobileTrxId seen before changes nothing.
	 */
	private Response stashBooking(Request r) {
		long project = r.longParam("project");
		ownProject(r, project, "stashBookingAppActive");
		String trx = r.param("mobileTrxId"), location = r.query.get("storageLocation"), kit = r.query.get("kit");
		if (store.stashTrx.add(trx)) {
			if (kit == null) {
				long route = r.longParam("route");
				int moved = 0;
				for (JsonObject m : store.stash) {
					if (num(m, "project", 0) == project && num(m, "routeId", -1) == route && num(m, "konto", 0) == 0) {
						m.addProperty("konto", r.account.id);
						m.addProperty("lagerort", location);
						moved++;
					}
				}
				if (moved == 0) {
					store.stashTrx.remove(trx);
					throw new Fail(404, "Buchung fehlgeschlagen", "Keine freien Materialien für Tour " + route);
				}
			} else {
				JsonObject m = material(project, kit, null, null);
				String error = m == null ? "Material " + kit + " unbekannt"
						: num(m, "konto", 0) == r.account.id ? "Material " + kit + " ist bereits gebucht"
						: num(m, "konto", 0) != 0 ? "Material " + kit + " ist einem anderen Konto gebucht" : null;
				if (error != null) {
					store.stashTrx.remove(trx);
					throw new Fail(m == null ? 404 : 409, "Buchung fehlgeschlagen", error);
				}
				m.addProperty("konto", r.account.id);
				m.addProperty("lagerort", location);
				if (r.query.containsKey("route")) {
					m.addProperty("routeId", r.longParam("route"));
				}
			}
		}
		store.record("STASH_BOOKING", 0, queryJSON(r));
		return json(200, status200());
	}

	/**
	 * STASH_REBOOK_*: the caller's article (with that order) goes to newAccount (order released),
	 * back to the warehouse (isRetoure) or into the caller's buffer (route 0).
	 */
	private Response stashRebook(Request r) {
		long project = r.longParam("project"), order = r.longParam("order");
		ownProject(r, project, "stashBookingAppActive");
		String trx = r.param("mobileTrxId"), kit = r.param("kit");
		if (!store.stashTrx.contains(trx)) {
			JsonObject m = material(project, kit, r.account.id, order);
			if (m == null) {
				throw new Fail(404, "Umbuchung fehlgeschlagen", "Material " + kit + " ist nicht im Bestand");
			}
			if (r.query.containsKey("newAccount")) {
				Store.Account target = store.accounts.get(r.longParam("newAccount"));
				if (target == null || !target.projects.contains(project)) {
					throw new Fail(404, "Umbuchung fehlgeschlagen", "Konto " + r.param("newAccount") + " unbekannt");
				}
				m.addProperty("konto", target.id);
				m.addProperty("order", 0);
				m.addProperty("routeId", 0);
			} else if (Boolean.parseBoolean(r.query.get("isRetoure"))) {
				m.addProperty("konto", 0);
				m.addProperty("order", 0);
				m.addProperty("routeId", 0);
				m.addProperty("lagerort", "Retoure");
			} else {
				m.addProperty("routeId", 0);
			}
			store.stashTrx.add(trx);
		}
		store.record("STASH_REBOOK", 0, queryJSON(r));
		return json(200, status200());
	}

	/** STASH_ACCOUNTS: the other accounts of the project. */
	private Response stashAccounts(Request r) {
		long project = r.longParam("project");
		ownProject(r, project, "stashBookingAppActive");
		JsonArray list = new JsonArray();
		for (Store.Account a : store.accounts.values()) {
			if (a.id != r.account.id && a.projects.contains(project)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", a.id);
				o.addProperty("firstname", a.firstName);
				o.addProperty("lastname", a.lastName);
				list.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.add("accounts", list);
		return json(200, o);
	}

	private JsonObject material(long project, String article, Long account, Long order) {
		for (JsonObject m : store.stash) {
			if (num(m, "project", 0) == project && article.equals(str(m, "articleNumber", null))
					&& (account == null || num(m, "konto", 0) == account) && (order == null || num(m, "order", 0) == order)) {
				return m;
			}
		}
		return null;
	}

	//
	// ++ helpers ++
	//

	/** The caller's project that has the flag set; otherwise 404. */
	private JsonObject ownProject(Request r, long id, String flag) {
		JsonObject project = store.projects.get(id);
		if (project == null || !r.account.projects.contains(id) || !bool(project, flag)) {
			throw new Fail(404, "Nicht gefunden", "Projekt " + id + " nicht verfügbar (" + flag + ")");
		}
		return project;
	}

	private static long stamp(String date) {
		return date == null ? 0 : Store.parseInstant(date).getEpochSecond();
	}

	private static String fill(String template, Map<String, String> values) {
		StringBuilder out = new StringBuilder();
		int pos = 0, open;
		while ((open = template.indexOf('{', pos)) >= 0 && template.indexOf('}', open) > 0) {
			int close = template.indexOf('}', open);
			out.append(template, pos, open);
			String[] spec = template.substring(open + 1, close).split("\\|");
			String v = values.getOrDefault(spec[0], "");
			for (int i = 1; i < spec.length; i++) {
				v = switch (spec[i]) {
					case "upper" -> v.toUpperCase();
					case "lower" -> v.toLowerCase();
					case "trim" -> v.trim();
					default -> v;
				};
			}
			out.append(v);
			pos = close + 1;
		}
		return out.append(template.substring(pos)).toString();
	}

	private static JsonArray keyValues(Map<String, String> map) {
		JsonArray a = new JsonArray();
		map.forEach((k, v) -> {
			JsonObject o = new JsonObject();
			o.addProperty("key", k);
			o.addProperty("value", v);
			a.add(o);
		});
		return a;
	}

	private static JsonObject queryJSON(Request r) {
		JsonObject o = new JsonObject();
		r.query.forEach(o::addProperty);
		return o;
	}

	private static JsonObject count(int n) {
		JsonObject o = new JsonObject();
		o.addProperty("bearbeitet", n);
		return o;
	}

	private static JsonObject status(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("status", code);
		return o;
	}

	private static JsonObject status200() {
		return status(200);
	}

	private static Response json(int status, JsonElement body) {
		return new Response(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Response text(int status, String body) {
		return new Response(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static Response zip(Map<String, byte[]> entries) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Response(200, "application/zip", bytes.toByteArray());
	}

	/** Parts of a multipart/form-data body: name -> {filename or null, bytes}. */
	private static Map<String, Object[]> multipart(String contentType, byte[] body) {
		String boundary = null;
		for (String p : (contentType == null ? "" : contentType).split(";")) {
			if (p.trim().startsWith("boundary=")) {
				boundary = p.trim().substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			throw new Fail(400, "Ungültige Anfrage", "multipart/form-data erwartet");
		}
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, Object[]> parts = new HashMap<>();
		int pos = indexOf(body, first, 0);
		while (pos >= 0) {
			int start = pos + first.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headerEnd < 0 ? -1 : indexOf(body, next, headerEnd + 4);
			if (end < 0) {
				throw new Fail(400, "Ungültige Anfrage", "multipart-Teil unvollständig");
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			parts.put(headerValue(headers, "name"), new Object[]{headerValue(headers, "filename"), Arrays.copyOfRange(body, headerEnd + 4, end)});
			pos = end + 2;
		}
		return parts;
	}

	private static String headerValue(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int start = i + key.length() + 4;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static String partText(Map<String, Object[]> parts, String name) {
		Object[] part = parts.get(name);
		return part == null ? null : new String((byte[]) part[1], StandardCharsets.UTF_8);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

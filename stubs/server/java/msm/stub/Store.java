package msm.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * In-memory state of the stand-in server: the start data read from data.json, everything the app
 * has posted since, and a few admin calls for tests. All methods lock on the store; StubServer
 * handles every request under the same lock.
 */
public final class Store {

	static final String OPEN = "offen", FINISHED = "abgeschlossen", HANDED_BACK = "zurueckgegeben", WITHDRAWN = "zurueckgezogen";

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private static final Pattern TODAY = Pattern.compile("HEUTE([+-]\\d+)? (\\d{2}):(\\d{2})");

	static final class Account {
		long id;
		String email, password, firstName, lastName;
		int maxTries, failedTries;
		boolean locked, passwordAlmostExpired, passwordExpired;
		final Set<Long> projects = new LinkedHashSet<>();
		final List<String> oldPasswords = new ArrayList<>();

		String initials() {
			return (firstName.isEmpty() ? "" : firstName.substring(0, 1)) + (lastName.isEmpty() ? "" : lastName.substring(0, 1));
		}
	}

	static final class Job {
		long id, account, created, updated;
		JsonObject data;
		String scenario, state = OPEN, finishedAt, startedAt, handBackComment;
		JsonArray documents = new JsonArray();
		JsonObject result;
		final Map<String, byte[]> files = new LinkedHashMap<>();
		final Set<String> reachTrx = new HashSet<>();
		Integer deParamPolls;
	}

	static final class Token {
		final long account, exp;

		Token(long account, long exp) {
			this.account = account;
			this.exp = exp;
		}
	}

	static final class Terminal {
		boolean lock, wipe;
	}

	private record Posted(String what, long job, JsonObject body) {
	}

	final Path dataDir;
	final String apiVersion;
	final long tokenSeconds;
	final JsonObject appVersion, scenarios, attachments, equipment, processes, parametrisation;
	final JsonArray globalReasons, devices;
	final int deParamPolls;
	final Map<Long, Account> accounts = new LinkedHashMap<>();
	final Map<Long, JsonObject> projects = new LinkedHashMap<>();
	final Map<Long, Job> jobs = new LinkedHashMap<>();
	final List<JsonObject> stash = new ArrayList<>();
	final Set<String> stashTrx = new HashSet<>();
	final Set<Long> refusedUploads = new HashSet<>();
	final Map<String, Terminal> terminals = new HashMap<>();
	final Map<String, Token> tokens = new HashMap<>();
	int parametrisationCount;

	private final List<Posted> posted = new ArrayList<>();
	private final byte[] secret = new byte[32];
	private long lastStamp, tokenCount;

	Store(Path file) throws IOException {
		JsonObject d = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
		dataDir = file.toAbsolutePath().getParent();
		new SecureRandom().nextBytes(secret);
		apiVersion = str(d, "apiVersion", "2");
		tokenSeconds = num(d, "tokenGueltigkeitSekunden", 3600);
		appVersion = obj(d, "appVersion");
		scenarios = obj(d, "szenarien");
		attachments = obj(d, "geraeteAnhaenge");
		equipment = obj(d, "equipment");
		processes = obj(d, "prozesse");
		parametrisation = obj(d, "parametrierung");
		globalReasons = arr(d, "vergeblicheAnfahrtGruende");
		devices = arr(d, "geraete");
		deParamPolls = (int) num(obj(d, "deparametrierung"), "abfragenInBearbeitung", 1);
		for (JsonElement e : arr(d, "konten")) {
			JsonObject o = e.getAsJsonObject();
			Account a = new Account();
			a.id = num(o, "id", 0);
			a.email = str(o, "email", "");
			a.password = str(o, "passwort", "");
			a.firstName = str(o, "vorname", "");
			a.lastName = str(o, "nachname", "");
			a.maxTries = (int) num(o, "maxLoginVersuche", 5);
			a.passwordAlmostExpired = bool(o, "passwortFastAbgelaufen");
			a.passwordExpired = bool(o, "passwortAbgelaufen");
			for (JsonElement p : arr(o, "projekte")) {
				a.projects.add(p.getAsLong());
			}
			for (JsonElement p : arr(o, "altePasswoerter")) {
				a.oldPasswords.add(p.getAsString());
			}
			accounts.put(a.id, a);
		}
		for (JsonElement e : arr(d, "projekte")) {
			projects.put(num(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
		}
		for (JsonElement e : arr(d, "auftraege")) {
			JsonObject o = e.getAsJsonObject();
			Job job = new Job();
			job.data = resolveToday(obj(o, "auftrag").deepCopy()).getAsJsonObject();
			job.id = num(job.data, "id", 0);
			job.account = num(o, "kontoId", 0);
			job.scenario = str(o, "szenario", null);
			job.documents = arr(o, "dokumente");
			// A job the account finished before: its state, finish time and posted scenario.
			job.state = str(o, "status", OPEN);
			job.finishedAt = str(resolveToday(o.deepCopy()).getAsJsonObject(), "bearbeitetAm", null);
			job.result = o.has("ergebnis") ? obj(o, "ergebnis").deepCopy() : null;
			job.created = job.updated = nextStamp();
			jobs.put(job.id, job);
		}
		for (JsonElement e : arr(d, "lager")) {
			stash.add(e.getAsJsonObject().deepCopy());
		}
		for (JsonElement e : arr(d, "endgeraete")) {
			JsonObject o = e.getAsJsonObject();
			Terminal t = terminal(str(o, "imei", ""));
			t.lock = bool(o, "sperren");
			t.wipe = bool(o, "loeschen");
		}
	}

	//
	// ++ API for tests ++
	//

	/**
	 * The last body the app posted to the endpoint named like the MSMEndpoint constant (e.g.
	 * "JOB_POST", "JOB_JOURNAL", "TIMESHEET"), for the job id (0 for posts without a job), or null.
	 * FILE_POST records {name, pfad, groesse, checksum}; the STASH_* bookings record their query
	 * parameters under "STASH_BOOKING" and "STASH_REBOOK"; LOGOUT records {konto}; every JOB_PING body is kept too.
	 */
	public synchronized JsonObject posted(String what, long jobId) {
		List<JsonObject> all = postedAll(what, jobId);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	public synchronized List<JsonObject> postedAll(String what, long jobId) {
		List<JsonObject> list = new ArrayList<>();
		for (Posted p : posted) {
			if (p.what.equals(what) && p.job == jobId) {
				list.add(p.body.deepCopy());
			}
		}
		return list;
	}

	/** Bytes of a file the app uploaded for the job (FILE_POST), or null. */
	public synchronized byte[] file(long jobId, String name) {
		Job job = jobs.get(jobId);
		return job != null ? job.files.get(name) : null;
	}

	/** The job as JOB_UPDATE answers it, plus "_status" (offen/abgeschlossen/zurueckgegeben/zurueckgezogen). */
	public synchronized JsonObject job(long jobId) {
		Job job = jobs.get(jobId);
		if (job == null) {
			return null;
		}
		JsonObject o = jobJSON(job);
		o.addProperty("_status", job.state);
		return o;
	}

	/** Withdraws a job: the next ping lists it in auftraegeDelete, its endpoints answer 404. */
	public synchronized void withdrawJob(long jobId) {
		Job job = jobs.get(jobId);
		if (job != null) {
			job.state = WITHDRAWN;
			job.updated = nextStamp();
		}
	}

	/** Changes a job as the planning does: the fields replace the job's own, the next ping lists it for update. */
	public synchronized void changeJob(long jobId, JsonObject fields) {
		Job job = jobs.get(jobId);
		if (job != null) {
			fields.entrySet().forEach(e -> job.data.add(e.getKey(), e.getValue().deepCopy()));
			job.updated = nextStamp();
		}
	}

	/** The warehouse books a material to an account (0: back into the warehouse), outside the app. */
	public synchronized void bookStash(String article, long account) {
		for (JsonObject m : stash) {
			if (article.equals(str(m, "articleNumber", null))) {
				m.addProperty("konto", account);
			}
		}
	}

	/** Device ids are the app's "device.imei" header value. */
	public synchronized void lockDevice(String deviceId, boolean lock) {
		terminal(deviceId).lock = lock;
	}

	public synchronized void wipeDevice(String deviceId) {
		terminal(deviceId).wipe = true;
	}

	/** The password is changed elsewhere (the web portal); tokens already issued stay valid. */
	public synchronized void setPassword(String email, String password) {
		Account a = accountByEmail(email);
		a.oldPasswords.add(a.password);
		a.password = password;
	}

	/** The build (ddMMyyHHmm) the update check's version file names from now on. */
	public synchronized void setAppVersion(String version) {
		appVersion.addProperty("version", version);
	}

	/** From now on the job's scenario upload (JOB_POST) fails with a server error (500). */
	public synchronized void refuseUpload(long jobId) {
		refusedUploads.add(jobId);
	}

	/** The material list of the stash (project, articleNumber, routeId, order, meterNumber, konto). */
	public synchronized JsonArray stash() {
		JsonArray a = new JsonArray();
		stash.forEach(m -> a.add(m.deepCopy()));
		return a;
	}

	//
	// ++ used by StubServer ++
	//

	void record(String what, long job, JsonObject body) {
		posted.add(new Posted(what, job, body.deepCopy()));
	}

	Terminal terminal(String id) {
		return terminals.computeIfAbsent(id == null ? "" : id, k -> new Terminal());
	}

	Account accountByEmail(String email) {
		for (Account a : accounts.values()) {
			if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * A JWT whose parts are standard Base64 (the app reads standard or URL-safe Base64), with
	 * sub, konto, iat and exp (epoch seconds). The server keeps every issued token until it expires
	 * or the app logs out.
	 */
	String issueToken(Account a) {
		long now = Instant.now().getEpochSecond(), exp = now + tokenSeconds;
		JsonObject header = new JsonObject();
		header.addProperty("alg", "HS256");
		header.addProperty("typ", "JWT");
		JsonObject payload = new JsonObject();
		payload.addProperty("sub", a.email);
		payload.addProperty("konto", a.id);
		payload.addProperty("iat", now);
		payload.addProperty("exp", exp);
		payload.addProperty("jti", ++tokenCount);
		Base64.Encoder b64 = Base64.getEncoder();
		String body = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
				+ b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret, "HmacSHA256"));
			body += "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		tokens.put(body, new Token(a.id, exp));
		return body;
	}

	/**
	 * Change stamps in epoch seconds that never repeat, so a job changed after the app's last ping
	 * always has a stamp above the "seit" the app sends.
	 */
	long nextStamp() {
		lastStamp = Math.max(Instant.now().getEpochSecond(), lastStamp + 1);
		return lastStamp;
	}

	/** The job as the app reads it from JOB_UPDATE ("auftrag"). */
	JsonObject jobJSON(Job job) {
		JsonObject o = job.data.deepCopy();
		o.addProperty("id", job.id);
		o.addProperty("createdAt", iso(job.created));
		o.addProperty("updatedAt", iso(job.updated));
		JsonObject current = currentDate(o);
		if (current != null) {
			o.addProperty("termin", parseInstant(str(current, "start", null)).toEpochMilli());
		} else {
			o.remove("termin");
		}
		JsonObject scenario = obj(scenarios, job.scenario);
		if (scenario.size() > 0) {
			o.add("szenario", scenario.deepCopy());
		}
		return o;
	}

	/** The current date of the job: status 0 with a start, highest id wins (as MSMJobInfo). */
	static JsonObject currentDate(JsonObject data) {
		JsonObject newest = null;
		for (JsonElement e : arr(data, "termine")) {
			JsonObject d = e.getAsJsonObject();
			if (num(d, "status", 0) == 0 && str(d, "start", null) != null && (newest == null || num(d, "id", 0) > num(newest, "id", 0))) {
				newest = d;
			}
		}
		return newest;
	}

	String reasonName(long project, long reason) {
		JsonArray list = new JsonArray();
		list.addAll(arr(obj(projects.get(project), "vergeblicheAnfahrten"), "gruende"));
		list.addAll(globalReasons);
		for (JsonElement e : list) {
			JsonObject r = e.getAsJsonObject();
			if (num(r, "id", 0) == reason) {
				return str(r, "name", str(r, "grund", ""));
			}
		}
		return "Grund " + reason;
	}

	byte[] content(JsonObject file) throws IOException {
		String path = str(file, "datei", null);
		return path != null ? Files.readAllBytes(dataDir.resolve(path)) : str(file, "inhalt", "").getBytes(StandardCharsets.UTF_8);
	}

	//
	// ++ helpers ++
	//

	static String iso(long epochSecond) {
		return ISO.format(Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()));
	}

	/** Dates with zone ("…Z", "…+01:00") as they are; without zone in local time. */
	static Instant parseInstant(String s) {
		try {
			return OffsetDateTime.parse(s).toInstant();
		} catch (RuntimeException e) {
			return LocalDateTime.parse(s.substring(0, 19).replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant();
		}
	}

	/** The app's "local time with a literal Z" (DEFAULT_UTC, CDateUtil): the Z is ignored. */
	static LocalDateTime parseLocal(String s) {
		return LocalDateTime.parse(s.substring(0, 19).replace(' ', 'T'));
	}

	/** "HEUTE HH:mm" / "HEUTE+n HH:mm" in the start data become real dates (today + n days, local time). */
	private static JsonElement resolveToday(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				entry.setValue(resolveToday(entry.getValue()));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolveToday(a.get(i)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = TODAY.matcher(e.getAsString());
			if (m.matches()) {
				LocalDateTime t = LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1)))
						.atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
				return new JsonPrimitive(ISO.format(t.atZone(ZoneId.systemDefault())));
			}
		}
		return e;
	}

	static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o == null || key == null ? null : o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static String str(JsonObject o, String key, String def) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
	}

	static long num(JsonObject o, String key, long def) {
		try {
			JsonElement e = o == null ? null : o.get(key);
			return e != null && e.isJsonPrimitive() ? e.getAsLong() : def;
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	static boolean bool(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() && e.getAsBoolean();
	}
}

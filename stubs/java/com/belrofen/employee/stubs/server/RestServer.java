/*
 * Stand-in for the app's REST server (and Openfire's user REST API): a small HTTP server on
 * 127.0.0.1, JDK only. It answers
 *  - POST .../admin/gamerestapinew/index.php/users/<endpoint>: JSON body in, JSON out, computed from
 *    its state in memory (Store: the seed file stubs/data/seed.json plus what the app has posted);
 *  - POST /plugins/restapi/v1/users (Constants.XMPP_USER_REGISTRATION, Openfire's "create a user"):
 *    registers the chat account on the local prosody with prosodyctl, 201 as Openfire answers;
 *  - GET /files/<name>: the pictures it hands out (league pictures the app uploaded; flags, icons and
 *    avatars as small generated PNGs).
 * Requests are routed by the last path segment, so the app's many hosts and prefixes all work.
 * Answers are HTTP 200 with {"status":1|0,"msg":...,"data":...}; the endpoints whose callers read
 * only the HTTP status (update_password, create_new_challenge, sendrequest, removefriend,
 * friend_request_accept) answer 400 when they refuse. "setresult" is not the app's: it lets a test
 * settle a match ({"match_id","score":"team1-team2"}), as the real server's admin did.
 */
package com.belrofen.employee.stubs.server;

import com.belrofen.employee.stubs.xmpp.Prosody;

import com.belrofen.employee.stubs.server.Store.Challenge;
import com.belrofen.employee.stubs.server.Store.League;
import com.belrofen.employee.stubs.server.Store.Match;
import com.belrofen.employee.stubs.server.Store.Prediction;
import com.belrofen.employee.stubs.server.Store.Team;
import com.belrofen.employee.stubs.server.Store.Tournament;
import com.belrofen.employee.stubs.server.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class RestServer {

	static final String DEFAULT_SEED = "stubs/data/seed.json";
	static final String XMPP_DOMAIN = "example.local";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store st;
	private final Map<String, Function<Req, Reply>> endpoints = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	/** Starts the server on 127.0.0.1:port (0: any free port). */
	public static RestServer start(int port) throws IOException {
		return new RestServer(port);
	}

	private RestServer(int port) throws IOException {
		try {
			st = Store.load(System.getProperty("bragtrack.seed", DEFAULT_SEED));
		} catch (Exception e) {
			throw new IOException("cannot load the seed: " + e, e);
		}
		register();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "rest-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		log("listening on " + url());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The push registration id last sent for the account with this email; null when there is no such account. */
	public String deviceOf(String email) {
		synchronized (st) {
			for (User u : st.users.values()) if (u.email.equalsIgnoreCase(email)) return u.device;
		}
		return null;
	}

	/** The reset code last mailed to the account with this email, as its user reads it (empty when none); null when there is no such account. */
	public String resetCodeOf(String email) {
		synchronized (st) {
			for (User u : st.users.values()) if (u.email.equalsIgnoreCase(email)) return u.resetCode;
		}
		return null;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		RestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.url());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	static final class Req {
		final Map<String, Object> m;

		Req(Map<String, Object> m) {
			this.m = m;
		}

		String s(String key) {
			return Store.s(m, key).trim();
		}

		boolean has(String key) {
			return m.containsKey(key);
		}
	}

	static final class Reply {
		final int code;
		final byte[] body;
		final String type;

		Reply(int code, byte[] body, String type) {
			this.code = code;
			this.body = body;
			this.type = type;
		}

		static Reply json(int code, Object body) {
			return new Reply(code, Json.write(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Reply reply;
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			if (ex.getRequestMethod().equals("GET") && name.contains(".")) {
				reply = picture(name);
			} else {
				Req req = new Req(body(new String(in, StandardCharsets.UTF_8), ex.getRequestURI().getRawQuery()));
				// Any path ending in /users comes here whatever its method, so a GET registers
				// too, unlike Openfire's REST API plugin, which lists users on GET. No
				// Authorization header is checked either, whereas the plugin answers 401 without
				// its secret key or an admin login.
				if (name.equals("users")) {
					reply = xmppRegister(req);
				} else {
					Function<Req, Reply> f = endpoints.get(name);
					synchronized (st) {
						reply = f == null ? Reply.json(404, env(0, "Unknown endpoint " + name, list())) : f.apply(req);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, env(0, "Server error: " + e, list()));
		}
		log(ex.getRequestMethod() + " " + path + " -> " + reply.code);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** The JSON object of the body; form fields (body or query) if it is not JSON; none if empty. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> body(String text, String query) throws IOException {
		text = text.trim();
		if (text.startsWith("{")) return (Map<String, Object>) Json.parse(text);
		if (text.isEmpty() && query != null) text = query;
		Map<String, Object> m = new LinkedHashMap<>();
		for (String kv : text.split("&")) {
			if (kv.isEmpty()) continue;
			int eq = kv.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static void log(String s) {
		System.err.println("[RestServer] " + s);
	}

	// ---- JSON helpers ----

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static List<Object> list() {
		return new ArrayList<>();
	}

	static Map<String, Object> env(int status, String msg, Object data) {
		return obj("status", status, "msg", msg, "data", data);
	}

	static Reply ok(String msg, Object data) {
		return Reply.json(200, env(1, msg, data));
	}

	static Reply no(String msg) {
		return Reply.json(200, env(0, msg, list()));
	}

	static Reply refuse(String msg) {
		return Reply.json(400, env(0, msg, list()));
	}

	// ---- rows ----

	private static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	private static String time(long t) {
		return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(t));
	}

	private static String day(long t) {
		return new SimpleDateFormat("EEEE", Locale.US).format(new Date(t));
	}

	private String file(String name) {
		return url() + "/files/" + name;
	}

	private String avatar(User u) {
		return file("avatar_" + u.id + ".png");
	}

	private String teamIcon(String teamId) {
		return file("team_" + teamId + ".png");
	}

	private String tournamentIcon(String id) {
		return file("tournament_" + id + ".png");
	}

	private Map<String, Object> userRow(User u) {
		return obj("id", String.valueOf(u.id), "user_name", u.name, "email_id", u.email, "profile_pic", avatar(u),
				"earned_point", st.stats(u.id, m -> true)[3], "u_country", u.country, "fb_id", u.fbId,
				"mobile_no", u.mobile, "country_code", u.countryCode, "user_interest", u.interest,
				"my_tournament", u.tournaments);
	}

	private Map<String, Object> matchRow(Match m) {
		Team t1 = st.teams.get(m.team1), t2 = st.teams.get(m.team2);
		Tournament tm = st.tournaments.get(m.tournament);
		return obj("match_id", m.id, "match_name", t1.name + " vs " + t2.name, "status", st.status(m),
				"team1_id", t1.id, "team2_id", t2.id, "team1", t1.name, "team2", t2.name,
				"team1_icon", teamIcon(t1.id), "team2_icon", teamIcon(t2.id),
				"team1_shortname", t1.shortName, "team2_shortname", t2.shortName,
				"tournament_id", tm.id, "tournament_name", tm.name, "tournamenticon", tournamentIcon(tm.id),
				"hosting_country", m.venue, "formated_startdate", date(m.kickoff), "starttime", time(m.kickoff),
				"day", day(m.kickoff), "longdate_time", String.valueOf(m.kickoff), "gameid", tm.game,
				"gamename", st.gameName(tm.game), "score", m.score);
	}

	private Map<String, Object> leagueRow(League l, int viewer) {
		User admin = st.users.get(l.admin);
		return obj("league_id", l.id, "league_name", l.name, "league_desc", l.desc, "league_game", l.game,
				"league_type", l.type, "league_members", String.valueOf(l.members.size()),
				"league_admin", String.valueOf(l.admin), "league_admin_name", admin == null ? "" : admin.name,
				"created_on", date(l.created), "league_icons", file(l.icon), "xmpp_group", l.xmpp,
				"j_status", l.members.contains(viewer) ? 1 : 0, "is_admin", l.admin == viewer ? 1 : 0);
	}

	private Map<String, Object> friendRow(User u, String requestStatus) {
		return obj("friend_id", String.valueOf(u.id), "friend_name", u.name, "friends_mb", u.mobile,
				"friendprofile_pic", avatar(u), "request_status", requestStatus, "u_city", u.city,
				"u_country", u.country, "fb_id", u.fbId);
	}

	/** Users ranked by points, then successes, then id; each row's stats over the scope. */
	private List<Object> ranking(List<User> who, Predicate<Match> scope, int viewer, boolean league) {
		List<User> sorted = new ArrayList<>(who);
		Map<Integer, int[]> stats = new HashMap<>();
		for (User u : sorted) stats.put(u.id, st.stats(u.id, scope));
		sorted.sort(Comparator.<User>comparingInt(u -> -stats.get(u.id)[3])
				.thenComparingInt(u -> -stats.get(u.id)[1]).thenComparingInt(u -> u.id));
		List<Object> rows = list();
		for (User u : sorted) {
			int[] s = stats.get(u.id);
			Map<String, Object> row = obj(league ? "league_user" : "uid", String.valueOf(u.id), "user_name", u.name,
					"profile_pic", avatar(u), "fb_id", u.fbId, league ? "point" : "earned_point", String.valueOf(s[3]),
					"rank", String.valueOf(rows.size() + 1), "bid_count", String.valueOf(s[0]),
					"success", String.valueOf(s[1]), "failure", String.valueOf(s[2]),
					"u_state", u.state, "u_country", u.country, "j_status", u.id == viewer ? 1 : 0);
			rows.add(row);
		}
		return rows;
	}

	private List<Match> matches(Predicate<Match> which) {
		List<Match> out = new ArrayList<>();
		for (Match m : st.matches.values()) if (which.test(m)) out.add(m);
		out.sort(Comparator.comparingLong(m -> m.kickoff));
		return out;
	}

	private static int id(User u) {
		return u == null ? 0 : u.id;
	}

	// ---- endpoints ----

	private void register() {
		endpoints.put("login", this::login);
		endpoints.put("singup", this::signup);
		endpoints.put("facebooklogin", this::facebookLogin);
		endpoints.put("forgetpassword", this::forgetPassword);
		endpoints.put("update_password", this::updatePassword);
		endpoints.put("update_user_details", this::updateUserDetails);
		endpoints.put("getcountries", this::countries);
		endpoints.put("getgames", this::games);
		endpoints.put("matchList", r -> matchList(r, false));
		endpoints.put("matchListweekly", r -> matchList(r, true));
		endpoints.put("matchPrediction", this::predict);
		endpoints.put("showmatchlive_result", this::liveResults);
		endpoints.put("setresult", this::setResult);
		endpoints.put("getteam", this::teams);
		endpoints.put("gettournament_byteam", this::tournamentsByTeam);
		endpoints.put("get_tournament_info", this::tournamentInfo);
		endpoints.put("matchList_by_tournament", this::matchesByTournament);
		endpoints.put("create_new_challenge", this::createChallenge);
		endpoints.put("createleague", this::createLeague);
		endpoints.put("getleague", this::getLeague);
		endpoints.put("getleagueindividual", this::leagueDetail);
		endpoints.put("acceptleague", this::acceptLeague);
		endpoints.put("addmembers_byadmin", this::addMembers);
		endpoints.put("getleaguerank", this::leagueRank);
		endpoints.put("getrank", this::rank);
		endpoints.put("showfriend_list", this::friendList);
		endpoints.put("userList", this::userList);
		endpoints.put("sendrequest", this::sendRequest);
		endpoints.put("removefriend", this::removeFriend);
		endpoints.put("showfriendrequests", this::friendRequests);
		endpoints.put("friend_request_accept", this::acceptRequest);
	}

	/** {login_id (email or mobile number), password, device_registration_id}. */
	private Reply login(Req r) {
		String login = r.s("login_id"), password = r.s("password");
		for (User u : st.users.values()) {
			boolean match = (!u.email.isEmpty() && u.email.equalsIgnoreCase(login))
					|| (!u.mobile.isEmpty() && u.mobile.equals(login));
			if (match && !password.isEmpty() && u.password.equals(password)) {
				if (r.has("device_registration_id")) u.device = r.s("device_registration_id");
				return ok("Login successful", list(userRow(u)));
			}
		}
		return no("Invalid email or password");
	}

	private static List<Object> list(Object one) {
		List<Object> l = list();
		l.add(one);
		return l;
	}

	/** {user_name, email_id, password, device_registration_id, device_name, u_country}. */
	private Reply signup(Req r) {
		String email = r.s("email_id");
		if (email.isEmpty() || r.s("password").isEmpty()) return no("Email and password are required");
		for (User u : st.users.values())
			if (u.email.equalsIgnoreCase(email)) return no("This email is already registered");
		User u = new User();
		u.id = st.newUserId();
		u.name = r.s("user_name");
		u.email = email;
		u.password = r.s("password");
		u.device = r.s("device_registration_id");
		u.deviceName = r.s("device_name");
		u.country = r.s("u_country");
		u.created = Store.now();
		st.users.put(u.id, u);
		return ok("Registration successful", list(userRow(u)));
	}

	/** {user_name, fb_id, device_registration_id, device_name, email_id, u_country}; l_status 0 when new. */
	private Reply facebookLogin(Req r) {
		String fb = r.s("fb_id"), email = r.s("email_id");
		if (fb.isEmpty()) return no("fb_id is required");
		User u = null;
		int lStatus = 1;
		for (User x : st.users.values()) if (x.fbId.equals(fb)) u = x;
		if (u == null) {
			lStatus = 0;
			for (User x : st.users.values()) if (!email.isEmpty() && x.email.equalsIgnoreCase(email)) u = x;
			if (u == null) {
				u = new User();
				u.id = st.newUserId();
				u.name = r.s("user_name");
				u.email = email;
				u.created = Store.now();
				st.users.put(u.id, u);
			}
			u.fbId = fb;
		}
		if (r.has("device_registration_id")) u.device = r.s("device_registration_id");
		if (r.has("device_name")) u.deviceName = r.s("device_name");
		if (!r.s("u_country").isEmpty()) u.country = r.s("u_country");
		Map<String, Object> row = userRow(u);
		row.put("l_status", lStatus);
		return ok("Login successful", list(row));
	}

	/** {emailorno}: a six-digit code valid for an hour, kept here as if mailed to the user (resetCodeOf), not answered. */
	private Reply forgetPassword(Req r) {
		String key = r.s("emailorno");
		for (User u : st.users.values()) {
			if (key.isEmpty() || !(u.email.equalsIgnoreCase(key) || u.mobile.equals(key))) continue;
			String code;
			do {
				code = String.format("%06d", random.nextInt(1000000));
			} while (userByCode(code) != null);
			u.resetCode = code;
			u.resetUntil = Store.now() + 3600 * 1000;
			return ok("A reset code has been sent", obj());
		}
		return Reply.json(200, env(0, "No account found for " + key, obj()));
	}

	private User userByCode(String code) {
		for (User u : st.users.values())
			if (!u.resetCode.isEmpty() && u.resetCode.equals(code) && u.resetUntil > Store.now()) return u;
		return null;
	}

	/** {user_id (ignored), sec_code, password}: the account holding the code gets the password. */
	private Reply updatePassword(Req r) {
		User u = userByCode(r.s("sec_code"));
		if (u == null) return refuse("Invalid or expired code");
		if (r.s("password").isEmpty()) return refuse("Password is required");
		u.password = r.s("password");
		u.resetCode = "";
		return ok("Password updated", list());
	}

	/** {user_id, u_country, mobile_no, country_code, user_interest, my_tournament, my_league}; absent keys stay. */
	private Reply updateUserDetails(Req r) {
		User u = st.user(r.s("user_id"));
		if (u == null) return no("Unknown user");
		if (r.has("u_country")) u.country = r.s("u_country");
		if (r.has("u_state")) u.state = r.s("u_state");
		if (r.has("u_city")) u.city = r.s("u_city");
		if (r.has("mobile_no")) u.mobile = r.s("mobile_no");
		if (r.has("country_code")) u.countryCode = r.s("country_code");
		if (r.has("user_interest")) u.interest = r.s("user_interest");
		if (r.has("my_tournament")) u.tournaments = r.s("my_tournament");
		for (String id : Store.ids(r.s("my_league"))) {
			League l = st.leagues.get(id);
			if (l != null && (l.type.equals("public") || l.invited.contains(u.id))) {
				l.members.add(u.id);
				l.invited.remove(u.id);
			}
		}
		return ok("Profile updated", list(userRow(u)));
	}

	/** {countryname}: countries whose name contains it. */
	private Reply countries(Req r) {
		String q = r.s("countryname").toLowerCase(Locale.ROOT);
		List<Object> rows = list();
		for (String[] c : st.countries)
			if (c[0].toLowerCase(Locale.ROOT).contains(q))
				rows.add(obj("countryname", c[0], "countryflag", file(c[2]), "mobile_code", c[1]));
		return ok("Countries", rows);
	}

	private Reply games(Req r) {
		List<Object> rows = list();
		for (String[] g : st.games)
			rows.add(obj("id", g[0], "name", g[1], "icon_url", file(g[2]),
					"small_icon_url", file(g[2].replace(".png", "_small.png")),
					"large_icon_url", file(g[2].replace(".png", "_large.png"))));
		return ok("Games", rows);
	}

	/** {user_id}: open matches the user has not predicted; this week, or (weekly) the week after. */
	private Reply matchList(Req r, boolean weekly) {
		int user = id(st.user(r.s("user_id")));
		long weekEnd = Store.now() + 7 * Store.DAY;
		List<Object> rows = list();
		for (Match m : matches(m -> st.open(m) && (m.kickoff >= weekEnd) == weekly))
			if (st.prediction(user, m.id) == null) rows.add(matchRow(m));
		return ok("Matches", rows);
	}

	/** {id (user), match_id, team_id ("0" draw), match_prediction ("1" team, "3" draw), match_type, match_date}. */
	private Reply predict(Req r) {
		User u = st.user(r.s("id"));
		Match m = st.matches.get(r.s("match_id"));
		String team = r.s("team_id");
		if (u == null) return no("Unknown user");
		if (m == null) return no("Unknown match");
		if (!st.open(m)) return no("Predictions for this match are closed");
		if (st.prediction(u.id, m.id) != null) return no("You have already predicted this match");
		if (!team.equals(m.team1) && !team.equals(m.team2) && !team.equals("0")) return no("Unknown team");
		Prediction p = new Prediction();
		p.user = u.id;
		p.match = m.id;
		p.team = team;
		p.kind = team.equals("0") ? "3" : "1";
		p.created = Store.now();
		st.predictions.add(p);
		return ok("Prediction saved", list());
	}

	/** {user_id, game_id}: the user's predictions, newest first, with their outcome. */
	private Reply liveResults(Req r) {
		User u = st.user(r.s("user_id"));
		Predicate<Match> game = st.inGame(r.s("game_id"));
		List<Prediction> mine = new ArrayList<>();
		for (Prediction p : st.predictions)
			if (u != null && p.user == u.id && game.test(st.matches.get(p.match))) mine.add(p);
		mine.sort(Comparator.comparingLong((Prediction p) -> -p.created));
		List<Object> rows = list();
		for (Prediction p : mine) {
			Match m = st.matches.get(p.match);
			Team my = st.teams.get(p.team.equals("0") ? m.team1 : p.team);
			Team other = st.teams.get(my.id.equals(m.team1) ? m.team2 : m.team1);
			Tournament tm = st.tournaments.get(m.tournament);
			int result = st.result(p);
			rows.add(obj("selectedteam", p.team, "match_id", m.id, "matchname", st.teams.get(m.team1).name + " vs " + st.teams.get(m.team2).name,
					"tournamentname", tm.name, "tournamenticon", tournamentIcon(tm.id), "venue", m.venue,
					"result_index", result, "points", result == 1 ? Store.POINTS : 0, "wonby", st.wonBy(m),
					"matchstaus", st.status(m), "gamename", st.gameName(tm.game),
					"my_team", my.name, "my_team_icon", teamIcon(my.id), "my_team_shortname", my.shortName,
					"anotherteamname", my.name, "anotherteamicon", teamIcon(my.id),
					"team_id", other.id, "team", other.name, "team_icon", teamIcon(other.id),
					"team_shortname", other.shortName,
					"teamid", other.id, "teamname", other.name, "teamicon", teamIcon(other.id),
					"startdate", date(m.kickoff), "starttime", time(m.kickoff)));
		}
		return ok("Results", rows);
	}

	/** Not the app's: {match_id, score "team1-team2"} settles a match. */
	private Reply setResult(Req r) {
		Match m = st.matches.get(r.s("match_id"));
		if (m == null || !r.s("score").matches("\\d+\\s*-\\s*\\d+")) return refuse("match_id and score \"a-b\" needed");
		m.score = r.s("score");
		m.settled = true;
		return ok("Result saved", list(matchRow(m)));
	}

	/** {game_id}. */
	private Reply teams(Req r) {
		String game = r.s("game_id");
		List<Object> rows = list();
		for (Team t : st.teams.values())
			if (game.isEmpty() || t.game.equals(game))
				rows.add(obj("teamid", t.id, "teamname", t.name, "teamshortname", t.shortName, "status", "1",
						"created", t.created, "teamicon", teamIcon(t.id), "game_id", t.game));
		return ok("Teams", rows);
	}

	/** {team_id: comma list or ""}: tournaments any of the teams plays in; all for "". */
	private Reply tournamentsByTeam(Req r) {
		List<String> ids = Store.ids(r.s("team_id"));
		List<Object> rows = list();
		for (Tournament tm : st.tournaments.values()) {
			boolean plays = ids.isEmpty();
			for (String t : ids) plays |= tm.teams.contains(t);
			if (plays)
				rows.add(obj("id", Integer.parseInt(tm.id), "tournamentname", tm.name,
						"tournamenticon", tournamentIcon(tm.id), "game_id", tm.game));
		}
		return ok("Tournaments", rows);
	}

	/** {gameid or game_type, u_country, user_id}: the game's tournaments, the user's country's first. */
	private Reply tournamentInfo(Req r) {
		String game = r.has("gameid") ? r.s("gameid") : r.s("game_type");
		String country = r.s("u_country");
		List<Tournament> list = new ArrayList<>();
		for (Tournament tm : st.tournaments.values()) if (game.isEmpty() || tm.game.equals(game)) list.add(tm);
		list.sort(Comparator.comparingInt(tm -> tm.country.equalsIgnoreCase(country) ? 0 : 1));
		List<Object> rows = list();
		for (Tournament tm : list) {
			int open = matches(m -> m.tournament.equals(tm.id) && st.open(m)).isEmpty() ? 0 : 1;
			rows.add(obj("tournament_id", Integer.parseInt(tm.id), "tournamentname", tm.name,
					"tournamenticon", tournamentIcon(tm.id), "tm_status", open, "game_id", tm.game, "country", tm.country));
		}
		return ok("Tournaments", rows);
	}

	/** {tournament_id}: its matches still open. */
	private Reply matchesByTournament(Req r) {
		String id = r.s("tournament_id");
		List<Object> rows = list();
		for (Match m : matches(m -> m.tournament.equals(id) && st.open(m))) rows.add(matchRow(m));
		return ok("Matches", rows);
	}

	/** {uid, friends_list_ids, game_id, match_id, Team_A_id, Team_B_id, your_brag_id}. */
	private Reply createChallenge(Req r) {
		User u = st.user(r.s("uid"));
		Match m = st.matches.get(r.s("match_id"));
		List<String> friends = Store.ids(r.s("friends_list_ids"));
		if (u == null) return refuse("Unknown user");
		if (m == null || !st.open(m)) return refuse("Pick a match that has not started");
		if (friends.isEmpty()) return refuse("Pick at least one friend");
		Challenge c = new Challenge();
		c.id = st.nextChallenge++;
		c.creator = u.id;
		c.game = r.s("game_id");
		c.match = m.id;
		c.teamA = r.s("Team_A_id");
		c.teamB = r.s("Team_B_id");
		c.brag = r.s("your_brag_id");
		for (String f : friends) {
			User x = st.userByIdOrFb(f);
			c.invitees.add(x == null ? f : String.valueOf(x.id));
		}
		c.created = Store.now();
		st.challenges.add(c);
		return ok("Challenge sent to " + friends.size() + (friends.size() == 1 ? " friend" : " friends"),
				list(obj("challenge_id", String.valueOf(c.id))));
	}

	/** Invites (or, join = true, adds) league_friend / league_fbfriend ids and invite_no numbers. */
	private int invite(League l, Req r, boolean join) {
		int n = 0;
		List<String> ids = Store.ids(r.s("league_friend"));
		ids.addAll(Store.ids(r.s("league_fbfriend")));
		List<User> who = new ArrayList<>();
		for (String id : ids) who.add(st.userByIdOrFb(id));
		for (String number : Store.ids(r.s("invite_no"))) {
			User u = st.userByMobile(number);
			if (u == null) l.invitedNumbers.add(number);
			who.add(u);
		}
		for (User u : who) {
			if (u == null || l.members.contains(u.id)) continue;
			n++;
			if (join) {
				l.members.add(u.id);
				l.invited.remove(u.id);
			} else {
				l.invited.add(u.id);
			}
		}
		return n;
	}

	/**
	 * {league_user, league_name, league_desc, league_game, league_friend, league_fbfriend, invite_no,
	 * league_tournaments, league_teams, xmpp_group, league_icons (base64 picture), league_type}.
	 */
	private Reply createLeague(Req r) {
		User u = st.user(r.s("league_user"));
		if (u == null) return no("Unknown user");
		if (r.s("league_icons").isEmpty()) return no("Pick an image first");
		if (r.s("league_name").isEmpty()) return no("Enter name first");
		if (r.s("league_desc").isEmpty()) return no("Enter Description first");
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(r.s("league_icons"));
		} catch (IllegalArgumentException e) {
			return no("The picture is not base64");
		}
		League l = new League();
		l.id = String.valueOf(st.nextLeague++);
		l.name = r.s("league_name");
		l.desc = r.s("league_desc");
		l.game = r.s("league_game").isEmpty() ? "2" : r.s("league_game");
		l.type = r.s("league_type").equals("private") ? "private" : "public";
		l.xmpp = r.s("xmpp_group");
		l.admin = u.id;
		l.created = Store.now();
		l.icon = "league_" + l.id + (picture.length > 1 && (picture[0] & 0xff) == 0xff ? ".jpg" : ".png");
		l.tournaments = Store.ids(r.s("league_tournaments"));
		l.teams = Store.ids(r.s("league_teams"));
		l.members.add(u.id);
		st.files.put(l.icon, picture);
		st.leagues.put(l.id, l);
		invite(l, r, false);
		return ok("League created successfully", list(leagueRow(l, u.id)));
	}

	/**
	 * Three shapes: getstatus "2" with j_user: the leagues j_user belongs to; getstatus "1" with
	 * league_admin = the viewer: the leagues the viewer made, may join (public, invited) and has joined
	 * (j_status 1); neither: public leagues. All filtered by game_type and league_name.
	 */
	private Reply getLeague(Req r) {
		String game = r.s("game_type"), name = r.s("league_name").toLowerCase(Locale.ROOT), how = r.s("getstatus");
		int viewer = id(st.user(how.equals("2") ? r.s("j_user") : r.s("league_admin")));
		List<Object> rows = list();
		for (League l : st.leagues.values()) {
			if (!game.isEmpty() && !l.game.equals(game)) continue;
			if (!l.name.toLowerCase(Locale.ROOT).contains(name)) continue;
			boolean member = l.members.contains(viewer);
			boolean shown = how.equals("2") ? member
					: l.type.equals("public") || member || l.invited.contains(viewer);
			if (!shown) continue;
			Map<String, Object> row = leagueRow(l, viewer);
			// On the join list ("1") the leagues the viewer made are theirs, not joined ones, so the app shows them.
			if (how.equals("1") && l.admin == viewer) row.put("j_status", 0);
			rows.add(row);
		}
		return ok("Leagues", rows);
	}

	/** {league_id, league_admin = the viewer}. */
	private Reply leagueDetail(Req r) {
		League l = st.leagues.get(r.s("league_id"));
		if (l == null) return Reply.json(200, env(0, "Unknown league", obj()));
		int viewer = id(st.user(r.s("league_admin")));
		List<Object> tournaments = list(), members = list();
		for (String id : l.tournaments) {
			Tournament tm = st.tournaments.get(id);
			if (tm != null)
				tournaments.add(obj("tournament_id", tm.id, "tournamentname", tm.name, "tournamenticon", tournamentIcon(tm.id)));
		}
		for (int id : l.members) {
			User u = st.users.get(id);
			members.add(obj("user_id", String.valueOf(u.id), "user_name", u.name, "profile_pic", avatar(u), "fb_id", u.fbId));
		}
		Map<String, Object> reply = env(1, "League", leagueRow(l, viewer));
		reply.put("tournaments", tournaments);
		reply.put("members_info", members);
		reply.put("league_rank", ranking(leagueMembers(l), st.inLeague(l), viewer, true));
		return Reply.json(200, reply);
	}

	private List<User> leagueMembers(League l) {
		List<User> out = new ArrayList<>();
		for (int id : l.members) out.add(st.users.get(id));
		return out;
	}

	/** {league_user, league_id}: joins a public league, or a private one the user was invited to. */
	private Reply acceptLeague(Req r) {
		User u = st.user(r.s("league_user"));
		League l = st.leagues.get(r.s("league_id"));
		if (u == null || l == null) return no("Unknown user or league");
		if (l.type.equals("private") && !l.invited.contains(u.id) && !l.members.contains(u.id))
			return no("This league is private");
		l.members.add(u.id);
		l.invited.remove(u.id);
		return ok("You have joined this league", list(leagueRow(l, u.id)));
	}

	/** {league_id, admin_id, league_friend, league_fbfriend, invite_no}: the admin adds members. */
	private Reply addMembers(Req r) {
		League l = st.leagues.get(r.s("league_id"));
		User u = st.user(r.s("admin_id"));
		if (l == null || u == null || l.admin != u.id) return no("Only the league's admin can add members");
		int n = invite(l, r, true);
		return ok(n + " members added", list(leagueRow(l, u.id)));
	}

	/** {uid, league_id}: members by points scored on the league's game, tournaments and teams. */
	private Reply leagueRank(Req r) {
		League l = st.leagues.get(r.s("league_id"));
		if (l == null) return no("Unknown league");
		return ok("League table", ranking(leagueMembers(l), st.inLeague(l), id(st.user(r.s("uid"))), true));
	}

	/** {uid, game_type, search: national | state | international}. */
	private Reply rank(Req r) {
		User me = st.user(r.s("uid"));
		String search = r.s("search");
		List<User> who = new ArrayList<>();
		for (User u : st.users.values()) {
			boolean in = me == null || search.equals("international")
					|| (search.equals("state") ? me.state.isEmpty() || u.state.equalsIgnoreCase(me.state)
							: me.country.isEmpty() || u.country.equalsIgnoreCase(me.country));
			if (in) who.add(u);
		}
		return ok("Leaderboard", ranking(who, st.inGame(r.s("game_type")), id(me), false));
	}

	/** {user_id}: accepted friends, both directions. */
	private Reply friendList(Req r) {
		List<Object> rows = list();
		for (User f : st.friendsOf(id(st.user(r.s("user_id"))))) rows.add(friendRow(f, "friend"));
		return ok("Friends", rows);
	}

	/** {user_id}: every other user, request_status friend / sent / received / none. */
	private Reply userList(Req r) {
		int me = id(st.user(r.s("user_id")));
		List<Object> rows = list();
		for (User u : st.users.values()) {
			if (u.id == me) continue;
			String status = st.friends(me, u.id) ? "friend" : "none";
			for (int[] q : st.requests) {
				if (q[0] == me && q[1] == u.id) status = "sent";
				if (q[0] == u.id && q[1] == me) status = "received";
			}
			rows.add(friendRow(u, status));
		}
		return ok("Users", rows);
	}

	/** {from_user, to_user (app or Facebook id), req_type}: a pending request. */
	private Reply sendRequest(Req r) {
		User from = st.user(r.s("from_user")), to = st.userByIdOrFb(r.s("to_user"));
		if (from == null || to == null || from.id == to.id) return refuse("Unknown user");
		if (st.friends(from.id, to.id)) return refuse("You are already friends");
		for (int[] q : st.requests) if (q[0] == from.id && q[1] == to.id) return ok("Request already sent", list());
		st.requests.add(new int[] {from.id, to.id});
		return ok("Friend request sent", list());
	}

	/** {from_user, to_user} (or {user_id, friend_id}): ends the friendship. */
	private Reply removeFriend(Req r) {
		User a = st.user(r.has("from_user") ? r.s("from_user") : r.s("user_id"));
		User b = st.userByIdOrFb(r.has("to_user") ? r.s("to_user") : r.s("friend_id"));
		if (a == null || b == null || !st.friends(a.id, b.id)) return refuse("Not friends");
		st.friendships.remove(Store.pair(a.id, b.id));
		return ok("Friend removed", list());
	}

	/** {user_id}: pending requests sent to the user. */
	private Reply friendRequests(Req r) {
		int me = id(st.user(r.s("user_id")));
		List<Object> rows = list();
		for (int[] q : st.requests) {
			User u = st.users.get(q[0]);
			if (q[1] == me)
				rows.add(obj("sender_id", String.valueOf(u.id), "user_name", u.name, "u_city", u.city,
						"u_country", u.country, "profile_pic", avatar(u), "fb_id", u.fbId, "req_type", "add_friend"));
		}
		return ok("Friend requests", rows);
	}

	/** {from_user = the one accepting, to_user = the one who asked}. */
	private Reply acceptRequest(Req r) {
		int me = id(st.user(r.s("from_user"))), sender = id(st.user(r.s("to_user")));
		for (int[] q : st.requests) {
			if (q[0] == sender && q[1] == me) {
				st.befriend(me, sender);
				return ok("Friend request accepted", list());
			}
		}
		return refuse("No such friend request");
	}

	// ---- Openfire's user REST API, on prosody ----

	/** {username, password, name, email}: the account on the local prosody, 201 as Openfire answers. */
	private Reply xmppRegister(Req r) {
		// Only username and password are passed on to prosody; Openfire stores the name and email
		// fields on the new account, but here they are dropped.
		String user = r.s("username"), password = r.s("password");
		byte[] none = new byte[0];
		if (user.isEmpty() || password.isEmpty()) return new Reply(400, none, "text/plain");
		try {
			if (Prosody.register(user, password)) return new Reply(201, none, "text/plain");
		} catch (IOException | InterruptedException e) {
			log("prosodyctl register " + user + " failed: " + e);
		}
		return new Reply(500, none, "text/plain");
	}

	// ---- pictures ----

	private Reply picture(String name) throws IOException {
		byte[] stored = st.files.get(name);
		if (stored != null) return new Reply(200, stored, name.endsWith(".jpg") ? "image/jpeg" : "image/png");
		if (name.endsWith(".png")) return new Reply(200, png(name), "image/png");
		return new Reply(404, new byte[0], "text/plain");
	}

	/** A 64x64 PNG: a disc on a square, in colours taken from the name. */
	static byte[] png(String name) throws IOException {
		int size = 64, h = name.hashCode();
		int[] back = {(h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff};
		byte[] raw = new byte[size * (1 + size * 3)];
		int p = 0;
		for (int y = 0; y < size; y++) {
			raw[p++] = 0;
			for (int x = 0; x < size; x++) {
				int dx = x - size / 2, dy = y - size / 2;
				boolean disc = dx * dx + dy * dy < (size * size) / 9;
				for (int c : back) raw[p++] = (byte) (disc ? 255 - c : c);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}

/*
 * Part of the stand-in for the app's REST server: its state, in memory. Loaded from the seed file
 * (stubs/data/seed.json, or the file the system property bragtrack.seed names) and changed by what
 * the app posts. Match times in the seed are days from today plus a clock time, so the fixtures
 * stay in the future and the results in the past whenever it runs.
 */
package com.belrofen.employee.stubs.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Store {

	/** Points a correct prediction earns, in every table. */
	static final int POINTS = 3;
	static final long DAY = 24L * 3600 * 1000;

	static final class User {
		int id;
		String name = "", email = "", password = "", fbId = "", mobile = "", countryCode = "", country = "",
				state = "", city = "", device = "", deviceName = "", interest = "", tournaments = "", resetCode = "";
		long resetUntil, created;
	}

	static final class Team {
		String id, game, name, shortName, created;
	}

	static final class Tournament {
		String id, game, name, country;
		List<String> teams = new ArrayList<>();
	}

	static final class Match {
		String id, tournament, team1, team2, venue, score = "";
		long kickoff;
		boolean settled;
	}

	static final class Prediction {
		int user;
		String match, team, kind;
		long created;
	}

	static final class League {
		String id, name, desc, game, icon, type, xmpp;
		int admin;
		long created;
		List<String> tournaments = new ArrayList<>(), teams = new ArrayList<>();
		Set<Integer> members = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
		Set<String> invitedNumbers = new LinkedHashSet<>();
	}

	static final class Challenge {
		int id, creator;
		String game, match, teamA, teamB, brag;
		List<String> invitees = new ArrayList<>();
		long created;
	}

	final List<String[]> countries = new ArrayList<>(); // name, dialling code, flag file
	final List<String[]> games = new ArrayList<>(); // id, name, icon file
	final Map<String, Team> teams = new LinkedHashMap<>();
	final Map<String, Tournament> tournaments = new LinkedHashMap<>();
	final Map<String, Match> matches = new LinkedHashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final List<Prediction> predictions = new ArrayList<>();
	final Map<String, League> leagues = new LinkedHashMap<>();
	final List<Challenge> challenges = new ArrayList<>();
	final List<int[]> requests = new ArrayList<>(); // pending friend requests {from, to}
	final Set<String> friendships = new LinkedHashSet<>(); // "lowId:highId"
	final Map<String, byte[]> files = new LinkedHashMap<>(); // uploaded pictures by file name
	int nextUser = 278, nextLeague = 1, nextChallenge = 1;

	/** The next free user id: 278 (above Constants.OLD_USER_COUNT) and up, past the seeded ids. */
	int newUserId() {
		while (users.containsKey(nextUser)) nextUser++;
		return nextUser++;
	}

	static long now() {
		return Instant.now().toEpochMilli();
	}

	/** Today's date plus days, at the clock time hh:mm, in this machine's zone. */
	static long at(long days, String time) {
		return LocalDate.now().plusDays(days).atTime(LocalTime.parse(time))
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@SuppressWarnings("unchecked")
	static Store load(String path) throws Exception {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		Store st = new Store();
		for (Map<String, Object> c : rows(seed, "countries"))
			st.countries.add(new String[] {s(c, "countryname"), s(c, "mobile_code"), s(c, "flag")});
		for (Map<String, Object> g : rows(seed, "games"))
			st.games.add(new String[] {s(g, "id"), s(g, "name"), s(g, "icon")});
		for (Map<String, Object> t : rows(seed, "teams")) {
			Team team = new Team();
			team.id = s(t, "teamid");
			team.game = s(t, "game_id");
			team.name = s(t, "teamname");
			team.shortName = s(t, "teamshortname");
			team.created = s(t, "created");
			st.teams.put(team.id, team);
		}
		for (Map<String, Object> t : rows(seed, "tournaments")) {
			Tournament tm = new Tournament();
			tm.id = s(t, "id");
			tm.game = s(t, "game_id");
			tm.name = s(t, "name");
			tm.country = s(t, "country");
			tm.teams = strings(t.get("teams"));
			st.tournaments.put(tm.id, tm);
		}
		for (Map<String, Object> m : rows(seed, "matches")) {
			Match match = new Match();
			match.id = s(m, "match_id");
			match.tournament = s(m, "tournament_id");
			match.team1 = s(m, "team1_id");
			match.team2 = s(m, "team2_id");
			match.venue = s(m, "venue");
			match.kickoff = at(Long.parseLong(s(m, "day")), s(m, "time"));
			match.score = s(m, "score");
			match.settled = !match.score.isEmpty();
			st.matches.put(match.id, match);
		}
		for (Map<String, Object> u : rows(seed, "users")) {
			User user = new User();
			user.id = Integer.parseInt(s(u, "id"));
			user.name = s(u, "user_name");
			user.email = s(u, "email_id");
			user.password = s(u, "password");
			user.fbId = s(u, "fb_id");
			user.mobile = s(u, "mobile_no");
			user.countryCode = s(u, "country_code");
			user.country = s(u, "u_country");
			user.state = s(u, "u_state");
			user.city = s(u, "u_city");
			user.interest = s(u, "user_interest");
			user.created = now() - 30 * DAY;
			st.users.put(user.id, user);
		}
		for (Map<String, Object> p : rows(seed, "predictions")) {
			Prediction pr = new Prediction();
			pr.user = Integer.parseInt(s(p, "user_id"));
			pr.match = s(p, "match_id");
			pr.team = s(p, "team_id");
			pr.kind = pr.team.equals("0") ? "3" : "1";
			pr.created = st.matches.get(pr.match).kickoff - DAY;
			st.predictions.add(pr);
		}
		for (Object f : (List<Object>) seed.get("friends")) {
			List<String> pair = strings(f);
			st.befriend(Integer.parseInt(pair.get(0)), Integer.parseInt(pair.get(1)));
		}
		for (Object f : (List<Object>) seed.get("friend_requests")) {
			List<String> pair = strings(f);
			st.requests.add(new int[] {Integer.parseInt(pair.get(0)), Integer.parseInt(pair.get(1))});
		}
		for (Map<String, Object> l : rows(seed, "leagues")) {
			League lg = new League();
			lg.id = s(l, "league_id");
			lg.name = s(l, "league_name");
			lg.desc = s(l, "league_desc");
			lg.game = s(l, "league_game");
			lg.type = s(l, "league_type");
			lg.xmpp = s(l, "xmpp_group");
			lg.icon = "league_" + lg.id + ".png";
			lg.admin = Integer.parseInt(s(l, "league_admin"));
			lg.created = at(Long.parseLong(s(l, "created_day")), "10:00");
			lg.tournaments = strings(l.get("league_tournaments"));
			lg.teams = strings(l.get("league_teams"));
			for (String id : strings(l.get("members"))) lg.members.add(Integer.parseInt(id));
			for (String id : strings(l.get("invited"))) lg.invited.add(Integer.parseInt(id));
			st.leagues.put(lg.id, lg);
			st.nextLeague = Math.max(st.nextLeague, Integer.parseInt(lg.id) + 1);
		}
		return st;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> seed, String key) {
		return (List<Map<String, Object>>) seed.get(key);
	}

	static String s(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (v == null) return "";
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v.toString();
	}

	@SuppressWarnings("unchecked")
	private static List<String> strings(Object list) {
		List<String> out = new ArrayList<>();
		if (list != null) for (Object o : (List<Object>) list) out.add(String.valueOf(o));
		return out;
	}

	// ---- derived values ----

	String gameOf(Match m) {
		return tournaments.get(m.tournament).game;
	}

	String gameName(String gameId) {
		for (String[] g : games) if (g[0].equals(gameId)) return g[1];
		return "";
	}

	String status(Match m) {
		if (m.settled) return "Finished";
		return m.kickoff > now() ? "Active" : "Live";
	}

	boolean open(Match m) {
		return !m.settled && m.kickoff > now();
	}

	/** The winning team's id, "0" for a draw, null while unsettled. Scores read "team1-team2". */
	String winner(Match m) {
		if (!m.settled) return null;
		String[] g = m.score.split("-");
		int a = Integer.parseInt(g[0].trim()), b = Integer.parseInt(g[1].trim());
		return a > b ? m.team1 : b > a ? m.team2 : "0";
	}

	/** "winner-loser" goals or runs, as the app shows a result. */
	String wonBy(Match m) {
		if (!m.settled) return "";
		String[] g = m.score.split("-");
		int a = Integer.parseInt(g[0].trim()), b = Integer.parseInt(g[1].trim());
		return Math.max(a, b) + "-" + Math.min(a, b);
	}

	/** 0 waiting, 1 won, 2 lost. */
	int result(Prediction p) {
		String w = winner(matches.get(p.match));
		if (w == null) return 0;
		return w.equals(p.team) ? 1 : 2;
	}

	Prediction prediction(int user, String match) {
		for (Prediction p : predictions) if (p.user == user && p.match.equals(match)) return p;
		return null;
	}

	/** {bid_count, success, failure, points} of a user over the matches the filter accepts. */
	int[] stats(int user, Predicate<Match> scope) {
		int[] r = new int[4];
		for (Prediction p : predictions) {
			if (p.user != user || !scope.test(matches.get(p.match))) continue;
			r[0]++;
			int res = result(p);
			if (res == 1) { r[1]++; r[3] += POINTS; }
			if (res == 2) r[2]++;
		}
		return r;
	}

	Predicate<Match> inGame(String game) {
		return m -> game.isEmpty() || gameOf(m).equals(game);
	}

	Predicate<Match> inLeague(League l) {
		return m -> gameOf(m).equals(l.game)
				&& (l.tournaments.isEmpty() || l.tournaments.contains(m.tournament))
				&& (l.teams.isEmpty() || l.teams.contains(m.team1) || l.teams.contains(m.team2));
	}

	// ---- users and friends ----

	User user(String id) {
		try {
			return users.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A user by app id or, failing that, by Facebook id. */
	User userByIdOrFb(String id) {
		User u = user(id);
		if (u != null) return u;
		for (User x : users.values()) if (!x.fbId.isEmpty() && x.fbId.equals(id.trim())) return x;
		return null;
	}

	User userByMobile(String number) {
		String n = number.replaceAll("\\D", "");
		if (n.length() < 6) return null;
		for (User x : users.values()) {
			String m = x.mobile.replaceAll("\\D", "");
			if (m.length() >= 6 && (m.endsWith(n) || n.endsWith(m))) return x;
		}
		return null;
	}

	static String pair(int a, int b) {
		return Math.min(a, b) + ":" + Math.max(a, b);
	}

	boolean friends(int a, int b) {
		return friendships.contains(pair(a, b));
	}

	void befriend(int a, int b) {
		friendships.add(pair(a, b));
		requests.removeIf(r -> (r[0] == a && r[1] == b) || (r[0] == b && r[1] == a));
	}

	List<User> friendsOf(int id) {
		List<User> out = new ArrayList<>();
		for (User u : users.values()) if (u.id != id && friends(id, u.id)) out.add(u);
		return out;
	}

	static List<String> ids(String commaList) {
		List<String> out = new ArrayList<>();
		for (String s : commaList.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
		return out;
	}
}

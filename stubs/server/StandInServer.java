// Stand-in for the station's servers the app talks to (they cannot be reached here), all on 127.0.0.1:
// the HTTP API on port 8081 (every *.example host, routed by the last path segment, plus the image, audio and
// page files its answers point at under /files/), the news feed json2.asp on 9298, Facebook's Graph API on 80
// (graph.facebook.com: names, pictures, fan pages) and the presence / live-message socket on 9000 (frames of a
// 4-byte big-endian length, a command byte and UTF-8 text).
// The catalogue comes from stubs/server/catalogue.json (system property ufo.server.catalogue); users, friends,
// likes, listen records, votes, topics, replies and messages are kept in memory while it runs.
// Run: java -cp <test classes>:<android-all jar> StandInServer   (in tests: StandInServer.start())

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Shared state is guarded by the class monitor: api, command, left, feed, page, load, ensureWeek,
 * publishDue and the person/page lookup in graph all lock it. HTTP requests from the pool threads
 * and socket commands from the per-connection threads therefore run one at a time against these
 * maps and lists. Only the socket writes in broadcast run without that lock, which is why conns is
 * a copy-on-write list.
 */
public class StandInServer {
	static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Every formatted time, day boundary and week boundary below is reckoned in this zone,
	 * whatever the host's zone is.
	 */
	static final TimeZone TZ = TimeZone.getTimeZone("GMT+8");
	/**
	 * Durations in milliseconds, matching System.currentTimeMillis.
	 */
	static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
	/**
	 * FILES is the base of every generated image, recording and page link in the answers, served
	 * by file(); GRAPH is the base avatar() builds on, served by graph() on port 80.
	 */
	static final String FILES = "http://radio-api.example:8081/files/", GRAPH = "http://graph.facebook.com/";

	/**
	 * uidx is the index a device holds, fbId is empty until an account is tied to it, and sex is
	 * "1" for male and "0" otherwise. likes holds programme idx strings; mins maps a programme idx
	 * string to the minutes listened so far.
	 */
	static class User {
		String uidx = "", fbId = "", name = "", sex = "0", birthday = "", image = "";
		final Set<String> likes = new LinkedHashSet<String>();
		final Map<String, Integer> mins = new LinkedHashMap<String, Integer>();
	}

	/** A topic (Q&A, board, programme news) or a reply or a listener message. */
	static class Post {
		/**
		 * idx comes from the single counter nextIdx shared by every kind of post. parent is 0 for
		 * a Q&A topic, a programme idx for a board topic, an airing idx for programme news and
		 * listener messages, and the topic's idx for a reply. sticky is 1 for a topic pinned to
		 * the top.
		 */
		int idx, parent, sticky;
		/**
		 * time is always written by fmt(t) as yyyy-MM-dd HH:mm:ss, so comparing it as a string, as
		 * sorted() does, orders posts by time.
		 */
		String uidx = "", header = "", content = "", name = "", image = "", time = "";
		/**
		 * Only programme news uses due, its publication time; find() and the list answers skip a
		 * post while published is false.
		 */
		long due;
		boolean published = true;
		final List<Post> replies = new ArrayList<Post>();
	}

	/**
	 * One slot of the weekly schedule. idx stays the same for the same week across restarts,
	 * unlike post indexes, because airings() derives it from the week and the slot's position.
	 */
	static class Airing {
		int idx, pidx;
		String djs;
		long begin, end;
	}

	/**
	 * started makes start() run once per JVM; serving records whether this JVM bound any port; log
	 * turns on printing of requests and socket commands.
	 */
	private static boolean started, serving, log;
	static JSONObject cat;
	/**
	 * weekStart starts at -1 so the first ensureWeek always builds the week.
	 */
	static long startTime, weekStart = -1;
	static List<Airing> week = new ArrayList<Airing>();
	/**
	 * Several device indexes in byUidx can point at one User after setFB_user. byFb keeps
	 * insertion order, and it can hold records with no uidx, made by setFB_friends for unknown
	 * accounts.
	 */
	static final Map<String, User> byUidx = new HashMap<String, User>(), byFb = new LinkedHashMap<String, User>();
	/**
	 * A GCM registration id maps to the user index handed out for it, so a device that registers
	 * again with the same id gets the same index.
	 */
	static final Map<String, String> regids = new HashMap<String, String>();
	/**
	 * Kept symmetric by setFriends: if A lists B then B's set holds A.
	 */
	static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	/**
	 * Song idx to vote count, seeded from the catalogue and raised by sendVote.
	 */
	static final Map<Integer, Integer> votes = new HashMap<Integer, Integer>();
	static final List<Post> qa = new ArrayList<Post>(), board = new ArrayList<Post>(), pnews = new ArrayList<Post>(),
			msgs = new ArrayList<Post>();
	/**
	 * Table name to the last time its content changed; since() compares it with the time of the
	 * client's copy to decide whether getAllData resends the table.
	 */
	static final Map<String, Long> changed = new HashMap<String, Long>();
	static int nextUidx = 1, nextIdx = 1;
	/**
	 * A copy-on-write list lets broadcast and gone iterate while the accept thread adds and
	 * closing connections remove, without locking.
	 */
	static final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	/**
	 * Generated PNG and WAV bytes are cached by file name; HTML pages are rebuilt on each request
	 * and never cached.
	 */
	static final Map<String, byte[]> fileCache = new ConcurrentHashMap<String, byte[]>();
	/** Requests served, by port and path: what tests read to see whether the app asked again. */
	static final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
	/** API functions that answer a failure, as a server in trouble does: what tests set to see how the app copes. */
	static final Set<String> failing = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception {
		log = true;
		start();
		if (!serving)
			System.exit(1);
		System.out.println("stand-in server listening on 127.0.0.1: 8081 (API), 9298 (json2.asp), 80 (Graph API), 9000 (socket)");
		// Every thread start() creates is a daemon, so this sleep is what keeps the process alive.
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Starts every listener in this JVM (once) and returns when they are listening. */
	public static synchronized void start() {
		// started is set only after everything is bound, so a start() that threw can be called
		// again.
		if (started)
			return;
		// png() draws with BufferedImage and ImageIO, which need no display in headless mode.
		System.setProperty("java.awt.headless", "true");
		// Daemon threads let the JVM exit when the program or test run ends, without stopping the
		// servers.
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in");
				t.setDaemon(true);
				return t;
			}
		};
		try {
			load();
			int bound = 0;
			ExecutorService pool = Executors.newCachedThreadPool(daemons);
			int[] ports = { 8081, 9298, 80 };
			for (final int port : ports) {
				HttpServer s;
				try {
					// Bound to the loopback address only, with a backlog of 50 pending
					// connections.
					s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				} catch (BindException e) {
					// A held port is skipped here and judged with the others after the loop, by
					// the bound count.
					continue;
				}
				s.createContext("/", new HttpHandler() {
					public void handle(HttpExchange x) throws IOException {
						serve(port, x);
					}
				});
				// One cached pool serves all three HTTP ports; the synchronized handlers still
				// take requests one at a time.
				s.setExecutor(pool);
				final HttpServer server = s;
				Thread t = daemons.newThread(new Runnable() { // its dispatcher thread inherits daemon status
					public void run() {
						server.start();
					}
				});
				t.start();
				// join returns once server.start() has returned, so the port is listening before
				// start() goes on.
				t.join();
				bound++;
			}
			ServerSocket ss = null;
			try {
				ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress("127.0.0.1", 9000));
				bound++;
			} catch (BindException e) {
				ss = null;
			}
			if (bound == 0) {
				// every port is held: a stand-in started earlier (another process or class loader) serves
				System.err.println("stand-in server: ports already in use, using the running one");
			} else if (bound < 4)
				throw new IllegalStateException("stand-in server: some of ports 8081, 9298, 80, 9000 are in use");
			// Example: all four bound gives 4 and serving; none bound gives 0 and not serving,
			// with the running instance used.
			serving = bound > 0;
			// ss is non-null only when all four ports were bound, so only the instance that really
			// serves runs the accept loop and the publishing timer.
			if (ss != null) {
				final ServerSocket server = ss;
				daemons.newThread(new Runnable() {
					public void run() {
						while (true) {
							try {
								// Each connection gets its own reading thread; a failed accept is
								// printed and the loop keeps accepting.
								Conn c = new Conn(server.accept());
								conns.add(c);
								Thread t = new Thread(c, "stand-in socket");
								t.setDaemon(true);
								t.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				// Every 10 seconds, first after 10, programme news whose due time has passed is
				// published and pushed as cmd 65. api() also publishes due news on every request,
				// so the HTTP answers never lag behind this timer.
				Executors.newSingleThreadScheduledExecutor(daemons).scheduleWithFixedDelay(new Runnable() {
					public void run() {
						try {
							publishDue();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 10, 10, TimeUnit.SECONDS);
			}
			// Set last, after every listener is up.
			started = true;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad catalogue", e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- catalogue and seed state

	static synchronized void load() throws IOException, JSONException {
		// The catalogue path can be overridden with the system property; a missing file or bad
		// JSON makes start() throw.
		File f = new File(System.getProperty("ufo.server.catalogue", "stubs/server/catalogue.json"));
		cat = new JSONObject(new String(readAll(new FileInputStream(f)), UTF8));
		// startTime anchors every relative time in the catalogue (age_minutes, begin_days,
		// end_days), so the seeded content looks just as recent on every run.
		startTime = System.currentTimeMillis();
		// Every table counts as changed at start, so a client whose copy is older than this run
		// receives each table in full.
		for (String t : new String[] { "program_week", "Program", "DJ", "program_news", "msg", "UFO_news", "album_news",
				"vote", "rank", "UFO_info", "advertisement", "ufo_qa" })
			changed.put(t, startTime);
		for (JSONObject o : list("users")) {
			User u = newUser();
			u.fbId = o.getString("fb_id");
			u.name = o.getString("name");
			// Any gender other than exactly "male", or none, is stored as "0".
			u.sex = "male".equals(o.optString("gender")) ? "1" : "0";
			u.birthday = o.optString("birthday");
			u.image = avatar(u.fbId);
			byFb.put(u.fbId, u);
			JSONArray likes = o.optJSONArray("likes");
			for (int i = 0; likes != null && i < likes.length(); i++)
				u.likes.add(likes.getString(i));
			JSONObject listen = o.optJSONObject("listen");
			for (Iterator<String> k = listen == null ? null : listen.keys(); k != null && k.hasNext();) {
				String pidx = k.next();
				u.mins.put(pidx, listen.getInt(pidx));
			}
		}
		// Q&A topics have parent 0; board topics take the programme idx given by pidx.
		for (JSONObject o : list("ufo_qa"))
			qa.add(seedPost(o, 0));
		for (JSONObject o : list("bulletin_board"))
			board.add(seedPost(o, o.getInt("pidx")));
		// optInt gives 0 votes for a song with no votes field.
		for (JSONObject c : list("charts"))
			for (int i = 0; i < c.getJSONArray("songs").length(); i++) {
				JSONObject s = c.getJSONArray("songs").getJSONObject(i);
				votes.put(s.getInt("idx"), s.optInt("votes"));
			}
		// Builds the current week's airings and programme news now, so the first request does not
		// have to.
		ensureWeek();
	}

	/**
	 * Recursive: the post takes its idx before its replies, so every reply's idx is larger than
	 * its topic's and its parent is that idx.
	 */
	static Post seedPost(JSONObject o, int parent) throws JSONException {
		Post p = new Post();
		p.idx = nextIdx++;
		p.parent = parent;
		// A catalogue post by a known fb_id takes that user's index, name and avatar; any other
		// post keeps only the catalogue name.
		User u = byFb.get(o.optString("fb_id"));
		if (u != null)
			author(p, u);
		else
			p.name = o.optString("name");
		p.header = o.optString("header");
		p.content = o.optString("content");
		p.sticky = o.optInt("isSticky");
		// Example: age_minutes 90 dates the post an hour and a half before this run started.
		p.time = fmt(startTime - o.optLong("age_minutes") * MIN);
		JSONArray r = o.optJSONArray("replies");
		for (int i = 0; r != null && i < r.length(); i++)
			p.replies.add(seedPost(r.getJSONObject(i), p.idx));
		return p;
	}

	/**
	 * A missing key gives an empty list. Each call builds a new list, so callers may sort it, but
	 * the JSONObjects inside are the catalogue's own.
	 */
	static List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = cat.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/**
	 * Linear search over the catalogue's programmes; null when pidx names none.
	 */
	static JSONObject program(int pidx) throws JSONException {
		for (JSONObject p : list("programs"))
			if (p.getInt("idx") == pidx)
				return p;
		return null;
	}

	static String programName(int pidx) throws JSONException {
		JSONObject p = program(pidx);
		return p == null ? "" : p.getString("name");
	}

	// ---------------------------------------------------------------- time and the weekly schedule

	static String fmt(long t, String pattern) {
		// A new formatter on each call, so no formatter instance is shared between threads.
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TZ);
		return f.format(new Date(t));
	}

	static String fmt(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Tries the full pattern, then the date-only one, both strict; anything else, the empty string
	 * included, gives -1, which newsList reads as no lower bound.
	 */
	static long parse(String s) {
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" })
			try {
				SimpleDateFormat f = new SimpleDateFormat(pattern);
				f.setTimeZone(TZ);
				f.setLenient(false);
				return f.parse(s).getTime();
			} catch (Exception e) {
			}
		return -1;
	}

	/**
	 * Midnight GMT+8 of the day holding t: shift 8 hours into that zone, floor to whole days,
	 * shift back. floorDiv keeps times before the epoch on the right day.
	 */
	static long dayStart(long t) {
		return Math.floorDiv(t + 8 * HOUR, DAY) * DAY - 8 * HOUR;
	}

	/** Monday 06:00 (GMT+8) that begins the broadcast week holding t. */
	static long weekStartOf(long t) {
		// Adding 2 hours turns 06:00 GMT+8 into UTC midnight, so day counts broadcast days.
		// Example: t = 0 is a Thursday 08:00 GMT+8; day is 0, floorMod(3, 7) is 3, so the answer
		// is (0 - 3) * DAY - 2 hours, the Monday 06:00 GMT+8 three days earlier.
		long day = Math.floorDiv(t + 2 * HOUR, DAY); // broadcast days start at 06:00 GMT+8
		return (day - Math.floorMod(day + 3, 7)) * DAY - 2 * HOUR; // epoch day 0 was a Thursday
	}

	/** Minutes from the broadcast day's 06:00; an end of 06:00 is the day's end. */
	static int minutesFrom6(String hhmm, boolean end) {
		String[] p = hhmm.split(":");
		// Examples: "07:30" gives (450 + 1080) % 1440 = 90; "05:59" gives 1439; "06:00" gives 0,
		// or 1440 as an end.
		int m = (Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) + 1440 - 360) % 1440;
		return end && m == 0 ? 1440 : m;
	}

	/**
	 * Each schedule entry becomes one airing on each of its days (1 is Monday). The sorted airings
	 * must tile the week exactly, each beginning where the last ended and together running from ws
	 * to ws + 7 days; any gap or overlap throws.
	 */
	static List<Airing> airings(long ws) throws JSONException {
		List<Airing> l = new ArrayList<Airing>();
		for (JSONObject e : list("schedule")) {
			int b = minutesFrom6(e.getString("begin"), false), en = minutesFrom6(e.getString("end"), true);
			JSONArray days = e.getJSONArray("days");
			for (int i = 0; i < days.length(); i++) {
				Airing a = new Airing();
				a.pidx = e.getInt("pidx");
				// The entry's own DJidxs wins over the programme's.
				a.djs = e.has("DJidxs") ? e.getString("DJidxs") : program(a.pidx).getString("DJidxs");
				// Example: day 2 with begin 90 minutes is Tuesday 07:30 GMT+8 of that week.
				a.begin = ws + (days.getInt(i) - 1) * DAY + b * MIN;
				a.end = ws + (days.getInt(i) - 1) * DAY + en * MIN;
				l.add(a);
			}
		}
		Collections.sort(l, new Comparator<Airing>() {
			public int compare(Airing x, Airing y) {
				return Long.compare(x.begin, y.begin);
			}
		});
		// at walks the sorted airings; each begin must equal the previous end.
		long at = ws;
		// Counts whole weeks since the epoch from the Monday's UTC midnight, so consecutive weeks
		// get consecutive numbers.
		int weekNo = (int) ((ws + 2 * HOUR) / DAY / 7);
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).begin != at)
				throw new IllegalStateException("schedule must cover the whole week; wrong at " + fmt(at));
			at = l.get(i).end;
			// Example: the third airing of week 2800 gets idx 2800003.
			l.get(i).idx = weekNo * 1000 + i + 1;
		}
		if (at != ws + 7 * DAY)
			throw new IllegalStateException("schedule must cover the whole week; ends at " + fmt(at));
		return l;
	}

	/** Computes the current broadcast week's airings and their programme news when a new week begins. */
	static synchronized void ensureWeek() throws JSONException {
		// The week is rebuilt only when now has moved into another broadcast week.
		long now = System.currentTimeMillis(), ws = weekStartOf(now);
		if (ws == weekStart)
			return;
		weekStart = ws;
		week = airings(ws);
		// Each template in program_news yields one item per airing, due minute minutes after it
		// begins. A template with pidx applies only to that programme's airings, and an item due
		// at or after the airing's end is dropped. Example: an airing from 10:00 to 12:00 gets a
		// minute-30 item due at 10:30 and none for minute 150.
		for (Airing a : week)
			for (JSONObject t : list("program_news")) {
				long due = a.begin + t.getInt("minute") * MIN;
				if ((t.has("pidx") && t.getInt("pidx") != a.pidx) || due >= a.end)
					continue;
				String name = programName(a.pidx);
				Post p = new Post();
				p.idx = nextIdx++;
				p.parent = a.idx;
				p.name = name;
				p.header = t.getString("header").replace("{name}", name);
				p.content = t.getString("content").replace("{name}", name);
				p.due = due;
				p.time = fmt(due);
				// Items already due are published at once, without a socket push; later ones wait
				// for publishDue. Items from earlier weeks stay in pnews and are left out of
				// getAllData by inWeek.
				p.published = due <= now;
				pnews.add(p);
			}
		// On the first build ws precedes startTime, so the mark stays at startTime; at a later
		// week boundary it is ws.
		long c = Math.max(startTime, ws);
		for (String t : new String[] { "program_week", "program_news", "msg", "vote", "rank" })
			changed.put(t, c);
	}

	/**
	 * Once ensureWeek has run for the current week, the airings tile the whole broadcast week
	 * holding now, so this finds one; it returns null only when week has not been built for that
	 * week.
	 */
	static Airing onAir() {
		long now = System.currentTimeMillis();
		for (Airing a : week)
			if (a.begin <= now && now < a.end)
				return a;
		return null;
	}

	/**
	 * Used by getAllData to send only this week's programme news and listener messages.
	 */
	static boolean inWeek(int airingIdx) {
		for (Airing a : week)
			if (a.idx == airingIdx)
				return true;
		return false;
	}

	/** Publishes programme news whose time has come, pushing socket cmd 65 for each. */
	static synchronized void publishDue() throws JSONException {
		// Rebuilds the week first, so news of a week that just began is in pnews when it falls
		// due.
		ensureWeek();
		long now = System.currentTimeMillis();
		for (Post p : pnews)
			if (!p.published && p.due <= now)
				publish(p);
	}

	/**
	 * Marks program_news changed so getAllData resends it, then pushes cmd 65 to every connection
	 * with the airing and news indexes as strings and the due time as HH:mm.
	 */
	static void publish(Post p) throws JSONException {
		p.published = true;
		changed.put("program_news", System.currentTimeMillis());
		broadcast(65, new JSONObject().put("piidx", String.valueOf(p.parent)).put("pnidx", String.valueOf(p.idx))
				.put("header", p.header).put("published_date", fmt(p.due, "HH:mm")).toString());
	}

	/** Adds a programme news item to an airing (the one on air when piidx is empty) and returns its idx. */
	public static synchronized int addProgramNews(String piidx, String header, String content) throws JSONException {
		// Public for tests and reached through socket cmd -127 with text; the item is published
		// and pushed at once.
		ensureWeek();
		Airing on = onAir();
		Post p = new Post();
		p.idx = nextIdx++;
		// An empty piidx takes the airing on air; any other value is parsed as an airing idx.
		p.parent = piidx == null || piidx.isEmpty() ? on.idx : Integer.parseInt(piidx);
		// name is left empty when piidx matches no airing of this week.
		for (Airing a : week)
			if (a.idx == p.parent)
				p.name = programName(a.pidx);
		p.header = header;
		p.content = content;
		p.due = System.currentTimeMillis();
		p.time = fmt(p.due);
		pnews.add(p);
		publish(p);
		return p.idx;
	}

	// ---------------------------------------------------------------- users

	static User newUser() {
		// Indexes come from one counter, so each new user gets the next unused number, as a
		// string.
		User u = new User();
		u.uidx = String.valueOf(nextUidx++);
		// The default name is a fixed word followed by the index.
		u.name = "聽眾" + u.uidx;
		byUidx.put(u.uidx, u);
		return u;
	}

	/** The user behind a device's index; an index handed out by an earlier run gets a fresh record. */
	static User user(String uidx) {
		if (uidx == null || uidx.isEmpty())
			return null;
		User u = byUidx.get(uidx);
		if (u == null) {
			u = new User();
			u.uidx = uidx;
			u.name = "聽眾" + uidx;
			byUidx.put(uidx, u);
			// Moving the counter past numeric indexes keeps new users from taking an index a
			// device already holds; the 1 to 9 digit limit keeps parseInt within int. Example: a
			// device sends "57" from an earlier run, so nextUidx becomes at least 58.
			if (uidx.matches("\\d{1,9}"))
				nextUidx = Math.max(nextUidx, Integer.parseInt(uidx) + 1);
		}
		return u;
	}

	/**
	 * graph() answers this URL with a redirect to a generated PNG under FILES.
	 */
	static String avatar(String fbId) {
		return GRAPH + fbId + "/picture?width=150&height=150";
	}

	/** A listener message to the programme on air (from an unknown user: 聽眾), pushed to every connection as 67. */
	static synchronized Post leaveMessage(User u, String text) throws JSONException {
		long now = System.currentTimeMillis();
		Post msg = new Post();
		msg.idx = nextIdx++;
		// The message belongs to the airing on air.
		msg.parent = onAir().idx;
		if (u != null)
			author(msg, u);
		else
			msg.name = "聽眾";
		msg.content = text;
		msg.time = fmt(now);
		msgs.add(msg);
		changed.put("msg", now);
		// Marks msg changed for getAllData, then pushes cmd 67 with the name, text, avatar and
		// HH:mm time to every connection, anonymous ones included.
		broadcast(67, new JSONObject().put("name", msg.name).put("content", msg.content).put("image_url", msg.image)
				.put("post_time", fmt(now, "HH:mm")).toString());
		return msg;
	}

	/**
	 * The author's name and avatar are copied when the post is made, so a later rename does not
	 * change earlier posts.
	 */
	static void author(Post p, User u) {
		p.uidx = u.uidx;
		p.name = u.name;
		p.image = u.image;
	}

	static void setFriends(String me, JSONArray ids) throws JSONException {
		// Replaces the whole friend list and keeps both directions in step. Example: A had {B} and
		// now sends [C, A]; B's set loses A, A's set becomes {C}, C's set gains A, and A's own id
		// is skipped.
		Set<String> mine = friendSet(me);
		for (String f : mine)
			friendSet(f).remove(me);
		mine.clear();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			String f = ids.getString(i);
			if (!f.equals(me)) {
				mine.add(f);
				friendSet(f).add(me);
			}
		}
	}

	/**
	 * Creates and stores an empty set on first lookup, so reading an unknown id also adds an
	 * entry.
	 */
	static Set<String> friendSet(String fbId) {
		Set<String> s = friends.get(fbId);
		if (s == null)
			friends.put(fbId, s = new LinkedHashSet<String>());
		return s;
	}

	/** The friends of fbId who use the app. */
	static List<User> appFriends(String fbId) {
		// Only friends with a record in byFb count as using the app.
		List<User> l = new ArrayList<User>();
		for (String f : friendSet(fbId))
			if (byFb.containsKey(f))
				l.add(byFb.get(f));
		return l;
	}

	// ---------------------------------------------------------------- HTTP

	static void serve(int port, HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			// Counted before dispatch, under keys such as "8081/files/live.wav", so tests also see
			// requests that failed.
			requests.merge(port + path, 1, Integer::sum);
			if (log)
				System.out.println(port + " " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + path);
			if (port == 80)
				graph(x, path);
			else if (port == 8081 && path.startsWith("/files/"))
				file(x, path.substring(7));
			else {
				// Trailing slashes are dropped and the last path segment names the function.
				// Example: "/api/getAllData/" gives "getAllData".
				String name = path.replaceAll("/+$", "");
				name = name.substring(name.lastIndexOf('/') + 1);
				Object r;
				if (port == 9298)
					r = name.equals("json2.asp") ? feed(params(x)) : null;
				else
					r = api(name, params(x));
				// null means an unknown function, or any path other than json2.asp on 9298.
				if (r == null)
					reply(x, 404, "application/json; charset=utf-8", "{\"status\":\"error\",\"message\":\"no such function\"}");
				else
					reply(x, 200, "application/json; charset=utf-8", r.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in a handler becomes a 500 with a JSON error body.
			reply(x, 500, "application/json; charset=utf-8", "{\"status\":\"error\"}");
		} finally {
			// The exchange is closed on every path, including after a failed reply.
			x.close();
		}
	}

	static void reply(HttpExchange x, int code, String type, String body) throws IOException {
		reply(x, code, type, body.getBytes(UTF8));
	}

	static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
		if (type != null)
			x.getResponseHeaders().set("Content-Type", type);
		boolean head = x.getRequestMethod().equals("HEAD");
		// With this HttpServer a length of -1 sends no body and 0 would start a chunked one, so
		// HEAD requests and empty bodies use -1.
		x.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0)
			x.getResponseBody().write(body);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until end of stream; the buffer is never empty, so read never returns 0 here.
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		// Closes the stream it was given, including the request body.
		in.close();
		return b.toByteArray();
	}

	/** Query string and form body, both UTF-8. */
	static Map<String, String> params(HttpExchange x) throws IOException {
		// Query fields go in first, so a form field of the same name in the body replaces them.
		Map<String, String> m = new HashMap<String, String>();
		form(x.getRequestURI().getRawQuery(), m);
		// An empty body adds nothing, since form() skips empty pieces.
		form(new String(readAll(x.getRequestBody()), UTF8), m);
		return m;
	}

	static void form(String s, Map<String, String> m) {
		if (s == null)
			return;
		// URLDecoder also turns + into a space.
		for (String kv : s.split("&"))
			try {
				// A piece without = becomes a key with the value "".
				int i = kv.indexOf('=');
				// A bad percent escape throws IllegalArgumentException, caught below, so only that
				// field is dropped.
				if (!kv.isEmpty())
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				// not a form field
			}
	}

	static String p(Map<String, String> m, String k) {
		// A missing parameter reads as "", so callers test isEmpty rather than null.
		String v = m.get(k);
		return v == null ? "" : v;
	}

	static int num(Map<String, String> m, String k, int def) {
		try {
			// Surrounding spaces are trimmed; a missing or non-numeric value gives def. Example: "
			// 5" gives 5, and "x" gives def.
			return Integer.parseInt(p(m, k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", "success");
	}

	static JSONObject fail(String why) throws JSONException {
		return new JSONObject().put("status", "fail").put("message", why);
	}

	// ---------------------------------------------------------------- API (port 8081), by function name

	static synchronized Object api(String f, Map<String, String> m) throws Exception {
		// Every call first brings the week and programme news up to date, so answers reflect now
		// even between timer runs.
		ensureWeek();
		publishDue();
		// A function named in failing still gets the state update above, then answers a fail.
		if (failing.contains(f))
			return fail("unavailable");
		long now = System.currentTimeMillis();
		User u;
		Post t;
		if (f.equals("getAllData"))
			return allData(m);
		if (f.equals("getHLS"))
			return new JSONObject().put("hlsurl", cat.getString("hlsurl"));
		// The same regid always gets the same index; a new regid creates a new user.
		if (f.equals("setGCM_regid")) {
			String reg = p(m, "regid");
			if (reg.isEmpty())
				return fail("no regid");
			if (!regids.containsKey(reg))
				regids.put(reg, newUser().uidx);
			return ok().put("user_idx", regids.get(reg));
		}
		// Ties a Facebook account to the device's index in fb_uidx. A known account keeps its
		// record and the device's index is pointed at it. An unknown account takes over the
		// device's record when that record has no account yet, otherwise gets a new user. Example:
		// device 5 logs in as unknown account X, so user 5 gets X; device 9 then logs in as X, so
		// index 9 points at user 5 and 9 is returned.
		if (f.equals("setFB_user")) {
			String fb = p(m, "fb_id"), di = p(m, "fb_uidx");
			if (fb.isEmpty())
				return fail("no fb_id");
			u = byFb.get(fb);
			User device = user(di);
			if (u == null) {
				u = device != null && device.fbId.isEmpty() ? device : newUser();
				u.fbId = fb;
				byFb.put(fb, u);
			}
			if (device != null)
				byUidx.put(di, u); // the device's index now stands for this account
			if (!p(m, "name").isEmpty())
				u.name = p(m, "name");
			// Only "1" means male; anything else, including a missing value, stores "0".
			u.sex = p(m, "sex").equals("1") ? "1" : "0";
			u.birthday = p(m, "birthday");
			u.image = p(m, "image_url").isEmpty() ? avatar(fb) : p(m, "image_url");
			// A device that sent its index gets that same index back, so the index it holds stays
			// valid.
			return ok().put("user_idx", device != null ? di : u.uidx);
		}
		if (f.equals("setFB_friends")) {
			JSONObject j;
			try {
				j = new JSONObject(p(m, "fb_JSON"));
			} catch (JSONException e) {
				return fail("bad fb_JSON").put("friends_list", new JSONArray());
			}
			// fb_JSON carries fbid, name and friends; every failure answer still has an empty
			// friends_list.
			String me = j.optString("fbid");
			if (me.isEmpty())
				return fail("no fbid").put("friends_list", new JSONArray());
			// An unknown account gets a record in byFb only, with no device index.
			if (!byFb.containsKey(me)) {
				u = new User();
				u.fbId = me;
				u.name = j.optString("name");
				u.image = avatar(me);
				byFb.put(me, u);
			}
			// friends_list then holds only friends who use the app, with their id and name.
			setFriends(me, j.optJSONArray("friends"));
			JSONArray a = new JSONArray();
			for (User fr : appFriends(me))
				a.put(new JSONObject().put("fb_id", fr.fbId).put("name", fr.name));
			return ok().put("friends_list", a);
		}
		if (f.equals("getfriends")) {
			JSONArray a = new JSONArray();
			// A bare array with the id under node, unlike the other answers, which wrap their data
			// in an object.
			for (User fr : appFriends(p(m, "fb_id")))
				a.put(new JSONObject().put("node", fr.fbId).put("name", fr.name));
			return a;
		}
		if (f.equals("getFriendInfo")) {
			JSONArray likes = new JSONArray(), listen = new JSONArray();
			u = byFb.get(p(m, "fb_id"));
			if (u != null) {
				// Likes keep the order they were added; programmes missing from the catalogue are
				// skipped. An unknown user gets two empty arrays.
				for (String pidx : u.likes)
					if (!programName(Integer.parseInt(pidx)).isEmpty())
						likes.put(new JSONObject().put("name", programName(Integer.parseInt(pidx))));
				List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(u.mins.entrySet());
				// Listening records by minutes, most first.
				Collections.sort(l, new Comparator<Map.Entry<String, Integer>>() {
					public int compare(Map.Entry<String, Integer> x, Map.Entry<String, Integer> y) {
						return y.getValue() - x.getValue();
					}
				});
				for (Map.Entry<String, Integer> e : l)
					if (!programName(Integer.parseInt(e.getKey())).isEmpty())
						listen.put(new JSONObject().put("name", programName(Integer.parseInt(e.getKey()))));
			}
			return new JSONObject().put("friendInfo",
					new JSONObject().put("program_like", likes).put("program_listen_record", listen));
		}
		if (f.equals("send_notification")) {
			// Nothing is sent: an id counts as a success when it names a known account. Example:
			// "a, b,,c" with only a known gives success 1 and failure 2.
			int sent = 0, total = 0;
			for (String id : p(m, "fb_ids").split(","))
				if (!id.trim().isEmpty()) {
					total++;
					if (byFb.containsKey(id.trim()))
						sent++;
				}
			return new JSONObject().put("success", sent).put("failure", total - sent);
		}
		if (f.equals("getProgramLike")) {
			JSONArray a = new JSONArray();
			u = byFb.get(p(m, "fb_id"));
			// An unknown account gives an empty pidxs list.
			for (String pidx : u == null ? new HashSet<String>() : u.likes)
				a.put(new JSONObject().put("pidx", pidx));
			return new JSONObject().put("pidxs", a);
		}
		if (f.equals("setProgramLike") || f.equals("setProgramListenRecord")) {
			u = user(p(m, "fb_uidx"));
			// Both functions need a known device index and a programme in the catalogue.
			if (u == null || program(num(m, "pidx", -1)) == null)
				return fail("no such user or programme");
			// pidx is rewritten from its parsed number, so " 3" and "3" are stored as the same
			// key.
			String pidx = String.valueOf(num(m, "pidx", -1));
			if (f.equals("setProgramLike")) {
				// enable "1" adds the like; any other value removes it.
				if (p(m, "enable").equals("1"))
					u.likes.add(pidx);
				else
					u.likes.remove(pidx);
			} else
				u.mins.put(pidx, (u.mins.containsKey(pidx) ? u.mins.get(pidx) : 0) + Math.max(0, num(m, "mins", 0)));
			return ok();
		}
		if (f.equals("sendMsg")) {
			u = user(p(m, "fb_uidx"));
			if (u == null || p(m, "input").isEmpty())
				return fail("no user or text");
			return ok().put("idx", leaveMessage(u, p(m, "input")).idx);
		}
		if (f.equals("getProgramNews")) {
			// Published news of one airing (piidx), oldest first, paged by start and size (10 by
			// default).
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Post n : sorted(pnews, false))
				if (n.published && n.parent == num(m, "piidx", -1))
					rows.add(new JSONObject().put("idx", n.idx).put("header", n.header).put("content", n.content)
							.put("published_date", n.time));
			return new JSONObject().put("program_news", slice(rows, m));
		}
		// These three answer an empty array for an unknown or unpublished topic, since find
		// returns null.
		if (f.equals("getProgramNewsMsg"))
			return new JSONObject().put("program_news_msg", thread(find(pnews, num(m, "pnidx", -1)), m));
		if (f.equals("getProgramBulletinBoardMsg"))
			return new JSONObject().put("program_BulletinBoardMsg", thread(find(board, num(m, "pbidx", -1)), m));
		if (f.equals("getUFO_QA_msg"))
			return new JSONObject().put("UFO_QA_msg", thread(find(qa, num(m, "uqidx", -1)), m));
		if (f.equals("getProgramBulletinBoard"))
			return new JSONObject().put("program_BulletinBoard", topics(board, num(m, "pidx", -1), m));
		// Q&A topics all have parent 0.
		if (f.equals("getUFO_QA"))
			return new JSONObject().put("ufo_qa", topics(qa, 0, m));
		// A board topic needs a programme in the catalogue; a Q&A topic only needs the user.
		if (f.equals("setProgramBulletinBoard") || f.equals("sendUFO_QA")) {
			u = user(p(m, "fb_uidx"));
			boolean isQa = f.equals("sendUFO_QA");
			if (u == null || (!isQa && program(num(m, "pidx", -1)) == null))
				return fail("no such user or programme");
			t = new Post();
			t.idx = nextIdx++;
			t.parent = isQa ? 0 : num(m, "pidx", -1);
			author(t, u);
			t.header = p(m, "header");
			t.content = p(m, "content");
			t.time = fmt(now);
			(isQa ? qa : board).add(t);
			// Only Q&A topics are part of getAllData, so only they mark a table changed.
			if (isQa)
				changed.put("ufo_qa", now);
			return ok().put("idx", t.idx);
		}
		if (f.equals("sendProgramNewsMsg") || f.equals("setProgramBulletinBoardMsg") || f.equals("sendUFO_QA_msg")) {
			u = user(p(m, "fb_uidx"));
			// Which list is searched, and which parameter gives the topic idx, depends on the
			// function.
			t = f.equals("sendProgramNewsMsg") ? find(pnews, num(m, "pnidx", -1))
					: f.equals("sendUFO_QA_msg") ? find(qa, num(m, "uqidx", -1)) : find(board, num(m, "pbidx", -1));
			// A reply needs a known user and a published topic of that kind.
			if (u == null || t == null || !t.published)
				return fail("no such user or topic");
			Post r = new Post();
			r.idx = nextIdx++;
			r.parent = t.idx;
			author(r, u);
			r.content = p(m, "content");
			r.time = fmt(now);
			t.replies.add(r);
			// parent 0 means a Q&A topic, whose reply counts appear in getAllData.
			if (t.parent == 0)
				changed.put("ufo_qa", now);
			// Replies to programme news are pushed as cmd 66 with the news idx as a string and a
			// date-only time.
			if (f.equals("sendProgramNewsMsg"))
				broadcast(66, new JSONObject().put("idx", String.valueOf(t.idx)).put("name", r.name).put("content", r.content)
						.put("image_url", r.image).put("post_time", fmt(now, "yyyy-MM-dd")).toString());
			return ok().put("idx", r.idx);
		}
		if (f.equals("getRecordFile")) {
			JSONArray a = new JSONArray();
			// Last week's airings are rebuilt from the schedule and joined with this week's, then
			// reversed to run newest first.
			List<Airing> past = new ArrayList<Airing>(airings(weekStart - 7 * DAY));
			past.addAll(week);
			Collections.reverse(past);
			// Up to 10 airings of the programme that have already ended; each file name holds the
			// programme and begin minute, and file() generates the WAV on request.
			for (Airing r : past)
				if (r.pidx == num(m, "pidx", -1) && r.end <= now && a.length() < 10)
					a.put(new JSONObject().put("file_path", FILES + "rec_" + r.pidx + "_" + fmt(r.begin, "yyyyMMddHHmm") + ".wav")
							.put("name", fmt(r.begin, "yyyy-MM-dd HH:mm") + " " + programName(r.pidx))
							.put("date_string", fmt(r.begin, "yyyy-MM-dd")));
			return new JSONObject().put("records", a);
		}
		// A datetime that does not parse gives -1, which lists every item.
		if (f.equals("getUFONews"))
			return new JSONObject().put("UFO_news", slice(newsList("UFO_news", parse(p(m, "datetime"))), m));
		if (f.equals("getAlbumNews"))
			return new JSONObject().put("album_news", slice(newsList("album_news", parse(p(m, "datetime"))), m));
		if (f.equals("sendVote")) {
			// The song must be in the chart whose list_idx is vlidx; a vote marks only rank
			// changed, since the vote list itself is unchanged.
			for (JSONObject c : list("charts"))
				if (c.getInt("list_idx") == num(m, "vlidx", -1))
					for (int i = 0; i < c.getJSONArray("songs").length(); i++)
						if (c.getJSONArray("songs").getJSONObject(i).getInt("idx") == num(m, "sidx", -1)) {
							votes.put(num(m, "sidx", -1), votes.get(num(m, "sidx", -1)) + 1);
							changed.put("rank", now);
							return ok();
						}
			return fail("no such song in that list");
		}
		return null;
	}

	static JSONObject allData(Map<String, String> m) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("ad_sec", cat.optInt("ad_sec"));
		r.put("golden_rank_url", cat.optString("golden_rank_url"));
		r.put("golden_img_url", cat.optString("golden_img_url"));
		// Each table is sent only when since() finds it changed at or after the time the client
		// gives for its copy; ad_sec, the golden-rank links, hlsurl and the popup are sent every
		// time.
		if (since(m, "program_week", "program_week_datetime")) {
			JSONArray a = new JSONArray();
			for (Airing w : week)
				a.put(new JSONObject().put("idx", w.idx).put("pidx", w.pidx).put("DJidxs", w.djs)
						.put("begin_date", fmt(w.begin, "yyyy-MM-dd")).put("end_date", fmt(w.end, "yyyy-MM-dd"))
						.put("begin_time", fmt(w.begin)).put("end_time", fmt(w.end)));
			r.put("program_week", a);
		}
		if (since(m, "Program", "program_datetime"))
			r.put("Program", picked(list("programs"), "idx", "name", "introduction", "DJidxs", "record_path", "fb_fans_link"));
		if (since(m, "DJ", "DJ_datetime"))
			r.put("DJ", picked(list("djs"), "idx", "name", "introduction", "image_name", "fb_fans_link"));
		if (since(m, "program_news", "program_news_datetime")) {
			JSONArray a = new JSONArray();
			for (Post n : sorted(pnews, false))
				if (n.published && inWeek(n.parent))
					a.put(new JSONObject().put("idx", n.idx).put("piidx", n.parent).put("header", n.header)
							.put("content", n.content).put("published_date", n.time));
			r.put("program_news", a);
		}
		if (since(m, "msg", "msg_datetime")) {
			JSONArray a = new JSONArray();
			for (Post n : msgs)
				if (inWeek(n.parent))
					a.put(new JSONObject().put("idx", n.idx).put("piidx", n.parent).put("fb_uidx", n.uidx)
							.put("content", n.content).put("post_time", n.time).put("image_url", n.image).put("name", n.name));
			r.put("msg", a);
		}
		if (since(m, "UFO_news", "UFO_news_datetime"))
			r.put("UFO_news", new JSONArray(newsList("UFO_news", -1)));
		if (since(m, "album_news", "album_news_datetime"))
			r.put("album_news", new JSONArray(newsList("album_news", -1)));
		if (since(m, "vote", "vote_datetime"))
			r.put("vote", chart(false));
		if (since(m, "rank", "rank_datetime"))
			r.put("rank", chart(true));
		if (since(m, "UFO_info", "UFO_info_datetime"))
			r.put("UFO_info", new JSONArray().put(pick(cat.getJSONObject("ufo_info"), "image_name", "fb_fans_link")));
		if (since(m, "advertisement", "advertisement_datetime")) {
			JSONArray a = new JSONArray();
			for (JSONObject ad : list("advertisement"))
				a.put(pick(ad, "idx", "type", "name", "banner_name", "header", "content", "link", "image_name")
						.put("begin_time", fmt(windowStart(ad))).put("end_time", fmt(windowEnd(ad))));
			r.put("advertisement", a);
		}
		r.put("hlsurl", cat.getString("hlsurl"));
		// The popup is sent only while now lies within its window.
		JSONObject pop = cat.optJSONObject("popup");
		long now = System.currentTimeMillis();
		if (pop != null && windowStart(pop) <= now && now <= windowEnd(pop))
			r.put("popup", pick(pop, "idx", "title", "url", "image_url").put("start_time", fmt(windowStart(pop)))
					.put("end_time", fmt(windowEnd(pop))));
		if (since(m, "ufo_qa", "UFO_QA_datetime"))
			r.put("ufo_qa", topics(qa, 0, null));
		return r;
	}

	/** Whether the table changed at or after the time the client says its copy is from. */
	static boolean since(Map<String, String> m, String table, String param) {
		// A missing parameter is "", which sorts before every formatted time, so the table is
		// sent. The fixed yyyy-MM-dd HH:mm:ss form sorts as text in time order, and equal strings
		// also count, so a client holding exactly the change time gets the table again. Every
		// table name passed in is seeded by load.
		return fmt(changed.get(table)).compareTo(p(m, param)) >= 0;
	}

	static long windowStart(JSONObject o) {
		// Midnight GMT+8 of the day this run started, plus begin_days days.
		return dayStart(startTime) + o.optInt("begin_days") * DAY;
	}

	static long windowEnd(JSONObject o) {
		// Minus one second gives 23:59:59 of the day before. Example: begin_days 0 and end_days 7
		// run from the start day's 00:00:00 to 23:59:59 six days later.
		return dayStart(startTime) + o.optInt("end_days") * DAY - 1000;
	}

	static JSONObject pick(JSONObject src, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			Object v = src.opt(k);
			// A missing key or a JSON null becomes "", so every picked key is present in the
			// answer.
			o.put(k, v == null || v == JSONObject.NULL ? "" : v);
		}
		return o;
	}

	static JSONArray picked(List<JSONObject> l, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(pick(o, keys));
		return a;
	}

	/** UFO_news / album_news newest first, only those published after `after` (-1: all). */
	static List<JSONObject> newsList(String key, long after) throws JSONException {
		List<JSONObject> l = list(key);
		// Smallest age first, which is newest first.
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(x.optLong("age_minutes"), y.optLong("age_minutes"));
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : l) {
			long pub = startTime - o.optLong("age_minutes") * MIN;
			// after is exclusive: an item published exactly at after is left out.
			if (pub > after)
				out.add(pick(o, "idx", "header", "content", "image1_name", "image2_name", "image3_name", "u2", "u2_img")
						.put("published_date", fmt(pub)));
		}
		// The u2 and u2_img keys are kept only for album_news.
		if (key.equals("UFO_news"))
			for (JSONObject o : out) {
				o.remove("u2");
				o.remove("u2_img");
			}
		return out;
	}

	/** The vote list (catalogue order) or the ranking (by votes), for every chart type. */
	static JSONArray chart(boolean rank) throws JSONException {
		// The label is the week-year and week number of weekStart, with weeks starting Monday and
		// the first week holding at least 4 days.
		Calendar c = Calendar.getInstance(TZ);
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		c.setTimeInMillis(weekStart);
		String weekLabel = c.getWeekYear() + "年第" + c.get(Calendar.WEEK_OF_YEAR) + "週";
		JSONArray a = new JSONArray();
		for (JSONObject ch : list("charts")) {
			List<JSONObject> songs = new ArrayList<JSONObject>();
			for (int i = 0; i < ch.getJSONArray("songs").length(); i++)
				songs.add(ch.getJSONArray("songs").getJSONObject(i));
			// Most votes first; the sort is stable, so songs with equal votes keep catalogue
			// order.
			if (rank)
				Collections.sort(songs, new Comparator<JSONObject>() {
					public int compare(JSONObject x, JSONObject y) {
						return votes.get(y.optInt("idx")) - votes.get(x.optInt("idx"));
					}
				});
			for (int i = 0; i < songs.size(); i++) {
				JSONObject s = songs.get(i);
				JSONObject o = pick(s, "idx", "album_name", "song_name", "singer_name", "company_name")
						.put("image_name", s.optString("image_name", FILES + "song_" + s.getInt("idx") + ".png"))
						.put("week", weekLabel).put("begin_date", fmt(weekStart, "yyyy-MM-dd"))
						.put("end_date", fmt(weekStart + 6 * DAY, "yyyy-MM-dd")).put("order", i).put("type", ch.getInt("type"))
						.put("list_Server_idx", ch.getInt("list_idx"));
				// change is last_order minus the 0-based order, or 999 for a song with no
				// last_order. Example: last_order 3 and now at 1 gives 2.
				if (rank)
					o.put("change", s.has("last_order") ? s.getInt("last_order") - i : 999);
				a.put(o);
			}
		}
		return a;
	}

	static Post find(List<Post> l, int idx) {
		// Unpublished posts are not found, so they cannot be read or replied to.
		for (Post p : l)
			if (p.idx == idx && p.published)
				return p;
		return null;
	}

	/** Copy sorted by time (and idx), oldest first or newest first. */
	static List<Post> sorted(List<Post> l, final boolean newestFirst) {
		List<Post> s = new ArrayList<Post>(l);
		Collections.sort(s, new Comparator<Post>() {
			public int compare(Post x, Post y) {
				// Time first, then idx to order posts made within the same second.
				int c = x.time.compareTo(y.time) != 0 ? x.time.compareTo(y.time) : x.idx - y.idx;
				return newestFirst ? -c : c;
			}
		});
		return s;
	}

	static JSONArray slice(List<JSONObject> rows, Map<String, String> m) {
		JSONArray a = new JSONArray();
		// Without parameters every row is sent; a negative start counts as 0, size defaults to 10,
		// and a size of 0 or less gives no rows. Example: start 10 and size 10 give rows 10 to 19.
		int start = m == null ? 0 : Math.max(0, num(m, "start", 0)), size = m == null ? rows.size() : num(m, "size", 10);
		for (int i = start; i < rows.size() && i < start + size; i++)
			a.put(rows.get(i));
		return a;
	}

	/** Topic list: sticky first, then newest. parent = programme idx for the boards, 0 for Q&A. */
	static JSONArray topics(List<Post> l, int parent, Map<String, String> m) throws JSONException {
		List<JSONObject> sticky = new ArrayList<JSONObject>(), rest = new ArrayList<JSONObject>();
		// Sticky topics come first, each group newest first.
		for (Post t : sorted(l, true))
			if (t.parent == parent)
				(t.sticky == 1 ? sticky : rest).add(new JSONObject().put("idx", t.idx).put("name", t.name)
						.put("isSticky", t.sticky).put("header", t.header).put("content", t.content).put("post_time", t.time)
						.put("count", t.replies.size()));
		// Paging runs over the joined list, so sticky topics fill the first page.
		sticky.addAll(rest);
		return slice(sticky, m);
	}

	/** A thread: the topic as row 0, then its replies newest first. */
	static JSONArray thread(Post t, Map<String, String> m) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (t != null) {
			// The topic is row 0 and counts in paging: start 0 and size 10 give the topic and its
			// nine newest replies.
			rows.add(row(t).put("header", t.header).put("isSticky", t.sticky));
			for (Post r : sorted(t.replies, true))
				rows.add(row(r));
		}
		return slice(rows, m);
	}

	static JSONObject row(Post p) throws JSONException {
		return new JSONObject().put("idx", p.idx).put("name", p.name).put("image_url", p.image).put("post_time", p.time)
				.put("content", p.content);
	}

	// ---------------------------------------------------------------- news feed (port 9298)

	static synchronized JSONObject feed(Map<String, String> m) throws JSONException {
		// Newest first, with times as yyyyMMddHHmmss.
		List<JSONObject> l = list("news");
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(x.optLong("age_minutes"), y.optLong("age_minutes"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : l)
			rows.add(pick(o, "id", "header", "content").put("published_date",
					fmt(startTime - o.optLong("age_minutes") * MIN, "yyyyMMddHHmmss")));
		Map<String, String> page = new HashMap<String, String>();
		// index is a 1-based page of 20 rows; missing or below 1 gives page 1. Example: index 3
		// gives rows 40 to 59.
		page.put("start", String.valueOf((Math.max(1, num(m, "index", 1)) - 1) * 20));
		page.put("size", "20");
		return new JSONObject().put("data", slice(rows, page));
	}

	// ---------------------------------------------------------------- Graph API (port 80)

	static void graph(HttpExchange x, String path) throws Exception {
		// Leading and trailing slashes are stripped before splitting. Example: "/123/picture"
		// gives ["123", "picture"].
		String[] seg = path.replaceAll("^/+|/+$", "").split("/");
		// Any id's picture redirects to a generated PNG, whether or not the id is known.
		if (seg.length == 2 && seg[1].equals("picture")) {
			x.getResponseHeaders().set("Location", FILES + "fb_" + seg[0] + ".png");
			reply(x, 302, null, new byte[0]);
			return;
		}
		JSONObject r = null;
		synchronized (StandInServer.class) {
			if (seg.length == 1) {
				// Matches a page by id, or by username ignoring case; when several match, the last
				// wins.
				for (JSONObject pg : list("fb_pages"))
					if (seg[0].equals(pg.getString("id")) || seg[0].equalsIgnoreCase(pg.getString("username")))
						// a page has a category; an entry without one is a person's profile
						r = pick(pg, pg.has("category") ? new String[] { "id", "name", "category" } : new String[] { "id", "name" })
								.put("username", pg.getString("username"));
				// A person known to this server answers only when no page matched, with gender
				// taken from sex ("1" male, otherwise female).
				User u = byFb.get(seg[0]);
				if (r == null && u != null)
					r = new JSONObject().put("id", u.fbId).put("name", u.name).put("gender", u.sex.equals("1") ? "male" : "female");
			}
		}
		if (r != null)
			reply(x, 200, "application/json; charset=utf-8", r.toString());
		else
			reply(x, 404, "application/json; charset=utf-8", new JSONObject().put("error", new JSONObject()
					.put("message", "Unsupported get request.").put("type", "GraphMethodException").put("code", 100)).toString());
	}

	// ---------------------------------------------------------------- files: images, audio, pages (port 8081)

	static void file(HttpExchange x, String name) throws Exception {
		byte[] data = fileCache.get(name);
		// Names ending in neither .png nor .wav are served as HTML.
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav" : "text/html; charset=utf-8";
		if (data == null) {
			// live.wav lasts 60 seconds, every other recording 10; unknown HTML pages give null
			// and a 404.
			if (name.endsWith(".png"))
				data = png(name);
			else if (name.endsWith(".wav"))
				data = wav(name, name.equals("live.wav") ? 60 : 10);
			else if (name.endsWith(".html")) {
				String page = page(FILES + name);
				data = page == null ? null : page.getBytes(UTF8);
			}
			if (data == null) {
				reply(x, 404, "text/plain", "not found");
				return;
			}
			// Pages are rebuilt on each request because the ranking page follows the votes.
			if (!name.endsWith(".html"))
				fileCache.put(name, data);
		}
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = x.getRequestHeaders().getFirst("Range");
		// Only a single range of the form bytes=from- or bytes=from-to is honoured; any other
		// Range header, a suffix range included, gets the whole file with 200.
		Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
		if (r.matches()) {
			// to is clamped to the last byte. Example: a 1000-byte file with bytes=900- gives
			// 900-999/1000, 100 bytes.
			long from = Long.parseLong(r.group(1)), to = r.group(2).isEmpty() ? data.length - 1
					: Math.min(data.length - 1, Long.parseLong(r.group(2)));
			// A start beyond the end answers 416 with the full length in Content-Range.
			if (from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				reply(x, 416, type, new byte[0]);
				return;
			}
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			reply(x, 206, type, Arrays.copyOfRange(data, (int) from, (int) to + 1));
		} else
			reply(x, 200, type, data);
	}

	/** A solid-colour PNG, its colour from the name; a name ending in _WxH.png gives its size (else 200x200). */
	static byte[] png(String name) throws IOException {
		int w = 200, h = 200;
		// A name ending in _WxH.png sets the size, each side clamped to 1 to 2048. Example:
		// cover_640x480.png is 640 by 480.
		Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$").matcher(name);
		if (m.find()) {
			w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
			h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// The hue comes from the low 16 bits of the name's hash; String.hashCode is fixed by the
		// language, so a name gets the same colour on every run.
		int rgb = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f).getRGB();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** An 8 kHz 8-bit mono WAV of a soft tone, its pitch from the name. */
	static byte[] wav(String name, int seconds) {
		int rate = 8000, n = rate * seconds;
		// A 44-byte RIFF header: PCM format 1, one channel, byte rate equal to the sample rate
		// with one byte per sample, block align 1, 8 bits. Example: 10 seconds is 80000 samples,
		// 80044 bytes.
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(UTF8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF8)).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(UTF8)).putInt(n);
		// The pitch lies between 300 and 811 Hz, fixed by the name.
		double hz = 300 + (name.hashCode() & 0x1ff);
		// 8-bit WAV samples are unsigned, so the sine sits around 128 with amplitude 40.
		for (int i = 0; i < n; i++)
			b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / rate)));
		return b.array();
	}

	/** Pages the answers link to: the golden ranking, an advertisement's and the popup's page. */
	static synchronized String page(String url) throws JSONException {
		StringBuilder s = new StringBuilder();
		// The URL must equal the catalogue link exactly; a URL matching several entries gets all
		// their sections on one page.
		if (url.equals(cat.optString("golden_rank_url"))) {
			s.append("<h1>飛碟排行榜</h1><ol>");
			JSONArray r = chart(true);
			for (int i = 0; i < r.length(); i++)
				s.append("<li>").append(esc(r.getJSONObject(i).getString("song_name") + " - "
						+ r.getJSONObject(i).getString("singer_name"))).append("</li>");
			s.append("</ol>");
		}
		for (JSONObject ad : list("advertisement"))
			if (url.equals(ad.optString("link")))
				s.append("<h1>").append(esc(ad.optString("header"))).append("</h1><p>").append(esc(ad.optString("content")))
						.append("</p><img src=\"").append(ad.optString("image_name")).append("\">");
		JSONObject pop = cat.optJSONObject("popup");
		if (pop != null && url.equals(pop.optString("url")))
			s.append("<h1>").append(esc(pop.optString("title"))).append("</h1><p>").append(esc(pop.optString("content")))
					.append("</p><img src=\"").append(pop.optString("image_url")).append("\">");
		// null when nothing matched, which file() answers with 404.
		return s.length() == 0 ? null
				: "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + s + "</body></html>";
	}

	static String esc(String s) {
		// & is replaced first, so the entities added after it are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- socket (port 9000)

	static class Conn implements Runnable {
		/**
		 * One client connection; fbid and friendIds are set by a RegisterId command and read when
		 * friends come and go.
		 */
		final Socket s;
		final OutputStream out;
		/**
		 * volatile because broadcasts and other connections' commands read it from other threads.
		 */
		volatile String fbid;
		/**
		 * The friends of this connection's account as sent at registration, joined with the stored
		 * friend set; gone() tells these of a departure.
		 */
		Set<String> friendIds = new HashSet<String>();

		Conn(Socket s) throws IOException {
			this.s = s;
			out = s.getOutputStream();
		}

		/** One frame: 4-byte big-endian length, command byte, UTF-8 text, written at once. */
		synchronized void send(int cmd, String text) {
			// Synchronized per connection, so a broadcast and a direct answer never interleave
			// their bytes.
			byte[] t = text.getBytes(UTF8);
			// The length counts the command byte. Example: text "abc" gives length 4 and 8 bytes
			// in all.
			ByteBuffer b = ByteBuffer.allocate(5 + t.length).putInt(t.length + 1).put((byte) cmd).put(t);
			try {
				out.write(b.array());
				out.flush();
			} catch (IOException e) {
				// A failed write closes the socket; the reading loop then ends and left() runs.
				close();
			}
		}

		void close() {
			try {
				s.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					// readInt reads big-endian; end of stream throws EOFException, which ends the
					// loop.
					int len = in.readInt();
					// A zero or negative length carries no payload and is skipped.
					if (len <= 0)
						continue;
					// 65536 or more cannot be a real frame, so the reader has lost its place in
					// the stream.
					if (len >= 65536)
						break; // out of step: closing makes the client reconnect
					byte[] b = new byte[len];
					in.readFully(b);
					// The command byte is signed, so 0x81 arrives as -127.
					command(this, b[0], new String(b, 1, len - 1, UTF8));
				}
			} catch (Exception e) {
				// closed
			} finally {
				close();
				left(this);
			}
		}
	}

	/**
	 * Goes to every connection, anonymous ones included.
	 */
	static void broadcast(int cmd, String text) {
		for (Conn c : conns)
			c.send(cmd, text);
	}

	static synchronized void command(Conn c, int cmd, String text) throws JSONException {
		if (log)
			System.out.println("9000 cmd " + cmd + " " + text);
		// The friend set is the stored one joined with the friends sent, without the user's own
		// id. The new connection gets cmd 71 listing online friends once each, and each of those
		// friends' connections gets cmd 69 with this id.
		if (cmd == 0) { // RegisterId {"fbid","name","friends":[...]}; {} or other text stays anonymous
			JSONObject j;
			try {
				j = new JSONObject(text);
			} catch (JSONException e) {
				return;
			}
			String me = j.optString("fbid");
			if (me.isEmpty())
				return;
			// The old account's friends hear it leave, using the friend set registered for it,
			// before friendIds is replaced.
			if (c.fbid != null && !c.fbid.equals(me))
				gone(c, c.fbid); // another account on this connection
			// A copy, so adding the sent friends does not change the stored friend set.
			Set<String> fs = new LinkedHashSet<String>(friendSet(me));
			JSONArray a = j.optJSONArray("friends");
			for (int i = 0; a != null && i < a.length(); i++)
				fs.add(a.getString(i));
			fs.remove(me);
			c.fbid = me;
			c.friendIds = fs;
			// seen keeps a friend on several connections from being listed twice.
			JSONArray online = new JSONArray();
			Set<String> seen = new HashSet<String>();
			for (Conn o : conns)
				if (o != c && o.fbid != null && fs.contains(o.fbid) && seen.add(o.fbid))
					online.put(o.fbid);
			c.send(71, new JSONObject().put("online", online).toString());
			// Sent once per connection, so a friend on two devices hears it on both.
			for (Conn o : conns)
				if (o != c && o.fbid != null && fs.contains(o.fbid))
					o.send(69, me);
		} else if (cmd == -127) { // NewInstantNews: the next news item of the airing on air comes out now
			// Text holding JSON adds a new item through addProgramNews; empty text publishes the
			// earliest unpublished item of the airing on air, with its due time moved to now.
			ensureWeek();
			// Non-empty text that is not JSON throws, and the exception ends this connection's
			// reading loop.
			if (!text.trim().isEmpty()) {
				JSONObject j = new JSONObject(text);
				addProgramNews(j.optString("piidx"), j.optString("header"), j.optString("content"));
				return;
			}
			Airing on = onAir();
			Post next = null;
			for (Post p : pnews)
				if (!p.published && p.parent == on.idx && (next == null || p.due < next.due))
					next = p;
			if (next != null) {
				next.due = System.currentTimeMillis();
				next.time = fmt(next.due);
				publish(next);
			}
		} else if (cmd == 1 && !text.isEmpty()) { // LeaveMessage with text (the console client): a listener message
			// The message is credited to the registered account when byFb knows it, otherwise it
			// is anonymous.
			ensureWeek();
			leaveMessage(c.fbid == null ? null : byFb.get(c.fbid), text);
		}
		// 1 without text (ping) and other commands: nothing to do
	}

	/** A connection closed: its friends hear cmd 70 unless the user is still on through another one. */
	static synchronized void left(Conn c) {
		// Removed first so no further broadcast writes to the closed socket.
		conns.remove(c);
		// A connection that never registered has a null fbid, which gone ignores.
		gone(c, c.fbid);
	}

	/**
	 * Does nothing while the same account is still connected elsewhere; otherwise sends cmd 70
	 * with the id to the connections of the friends this connection registered.
	 */
	static void gone(Conn c, String me) {
		if (me == null)
			return;
		for (Conn o : conns)
			if (o != c && me.equals(o.fbid))
				return;
		for (Conn o : conns)
			if (o != c && o.fbid != null && c.friendIds.contains(o.fbid))
				o.send(70, me);
	}
}

/*
 * A stand-in for the app's coupon server (every op posted as form field "json" to .../mobile/json_new,
 * the widgets' hosts, the image hosts, the web pages and the APK download) and for its push server
 * (raw TCP, port 36000 in PushService). Not the real service: it answers from the data file
 * stubs/taltato-data.json and from each request, keeping its state (devices, codes, follows, orders) in
 * memory. It also works as an HTTP proxy for any host (it answers requests with absolute URLs), so the
 * JVM settings -Dhttp.proxyHost/-Dhttp.proxyPort and -Dtaltato.push=host:port point the app here.
 *
 * Start: java com.taltato.stub.StubServer [httpPort [pushPort [dataFile]]]  (defaults 8080 36000
 * stubs/taltato-data.json; port 0 picks a free one). JDK only, plus the app's LonlatCoder.
 */
package com.taltato.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltato.openInterface.kaixin.KaixinStandIn;
import com.taltato.openInterface.renren.RenrenStandIn;
import com.taltato.utils.LonlatCoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

	public static final String SHOP_IMG = "http://img1.coupons.example/upload/image/shop/mobile/";

	/** The loaded data file; a test may change it (e.g. client.version) before asking. */
	public final Map<String, Object> data;
	public boolean verbose = false;

	private final long start = System.currentTimeMillis() / 1000;
	private HttpServer http;
	private ServerSocket push;

	// state, all in memory
	private final Map<String, Map<String, Object>> devicesByDid = new HashMap<String, Map<String, Object>>();
	/**
	 * Like devicesByDid above, this and the state fields below live only while this server runs
	 * and are never saved, so a restart forgets devices, codes, follows, read marks and orders.
	 */
	private final Map<String, Map<String, Object>> devicesByCode = new HashMap<String, Map<String, Object>>();
	private final Map<String, List<Map<String, Object>>> bindings = new HashMap<String, List<Map<String, Object>>>();
	private final Map<Integer, Integer> remaining = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
	private final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	private final Map<String, Set<Integer>> follows = new HashMap<String, Set<Integer>>();
	private final Map<String, Set<Integer>> readMsgs = new HashMap<String, Set<Integer>>();
	private final Map<Integer, Map<String, Object>> orders = new HashMap<Integer, Map<String, Object>>();
	/** Mails the server "sent" (verification, reset, invites, group-buy links): to, text. */
	public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());
	public final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());
	/** Every request the app made (HTTP ops and push), in order, for tests to read. */
	public final List<Map<String, Object>> requests = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	private int seq = 0;

	static class Code {
		String code;
		int cid;
		String tg, uid;
		boolean used, deleted;
	}

	@SuppressWarnings("unchecked")
	public StubServer(Map<String, Object> data) {
		this.data = data;
		for (Map<String, Object> c : list(data, "coupons"))
			remaining.put(i(c, "id"), i(c, "re"));
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> loadData(String path) throws Exception {
		String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		return (Map<String, Object>) Json.parse(text);
	}

	// ------------------------------------------------------------------ start / stop

	public void start(String host, int httpPort, int pushPort) throws Exception {
		InetAddress addr = InetAddress.getByName(host);
		http = HttpServer.create(new InetSocketAddress(addr, httpPort), 50);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					serve(ex);
				} catch (Exception e) {
					if (verbose)
						e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		// the sign-in and share stand-ins, by path, for www.kaixin001.com, graph.renren.com and api.renren.com
		http.createContext("/rest/rest.php", new KaixinStandIn());
		RenrenStandIn renren = new RenrenStandIn();
		http.createContext("/renren_api/session_key", renren);
		http.createContext("/restserver.do", renren);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		push = new ServerSocket(pushPort, 50, addr);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!push.isClosed()) {
					try {
						final Socket s = push.accept();
						new Thread(new Runnable() {
							public void run() {
								servePush(s);
							}
						}).start();
					} catch (Exception e) {
					}
				}
			}
		}, "stub-push");
		t.setDaemon(true);
		t.start();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int pushPort() {
		return push.getLocalPort();
	}

	public void stop() {
		try {
			push.close();
		} catch (Exception e) {
		}
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 36000;
		String file = args.length > 2 ? args[2] : "stubs/taltato-data.json";
		StubServer server = new StubServer(loadData(file));
		server.verbose = true;
		server.start("127.0.0.1", httpPort, pushPort);
		System.out.println("stand-in coupon/push server on 127.0.0.1, http " + server.httpPort() + ", push " + server.pushPort());
		System.out.println("app setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.httpPort()
				+ " -Dtaltato.push=127.0.0.1:" + server.pushPort());
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		if (path == null)
			path = "/";
		String method = ex.getRequestMethod();
		if ("POST".equals(method) && path.endsWith("/mobile/json_new")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String json = null;
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals("json"))
					json = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
			String reply;
			try {
				reply = Json.write(answer(asMap(Json.parse(json))));
			} catch (Exception e) {
				reply = Json.write(obj("state", 0, "msg", "bad request: " + e));
			}
			if (verbose)
				System.out.println("op " + json + "\n  -> " + reply);
			send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		} else if ("GET".equals(method) || "HEAD".equals(method)) {
			// An HTTP proxy would forward a request for another host to that host; this server
			// instead answers every GET or HEAD itself, whatever host its absolute URL names.
			// Paths ending in .apk get the placeholder package, image paths get a generated PNG,
			// and anything else gets a short page echoing the URL. Any other method, and any post
			// not aimed at the op path, gets 404 below.
			String lower = path.toLowerCase();
			if (lower.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else if (lower.contains("/upload/image/") || lower.matches(".*\\.(png|jpg|jpeg|gif)$")) {
				send(ex, 200, "image/png", png(lower));
			} else {
				String url = ex.getRequestURI().toString();
				String html = "<html><head><meta charset=\"utf-8\"><title>Taltato</title></head><body>"
						+ "<p>stand-in page</p><p>" + url.replace("<", "&lt;") + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(ex, 404, "text/plain", "not here".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	// ------------------------------------------------------------------ push over TCP

	/**
	 * Reads one JSON request, a line as PushService sends it, and answers with one line; then the
	 * socket closes.
	 */
	private void servePush(Socket s) {
		try {
			s.setSoTimeout(15000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n')
				buf.write(c);
			Map<String, Object> req = asMap(Json.parse(new String(buf.toByteArray(), StandardCharsets.UTF_8)));
			byte[] reply = Json.write(answer(req)).getBytes(StandardCharsets.UTF_8);
			if (verbose)
				System.out.println("push " + req + " -> " + new String(reply, StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			out.write(reply);
			out.write('\n');
			out.flush();
		} catch (Exception e) {
			if (verbose)
				e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}

	// ------------------------------------------------------------------ ops

	public synchronized Map<String, Object> answer(Map<String, Object> q) {
		String op = s(q, "op");
		requests.add(q);
		switch (op) {
		case "activation": return activation(q);
		case "update": return update(q);
		case "getcitylist": return refList("cil", "city", cityRows());
		case "getarealist": return refList("arl", "area", areaRows());
		case "gettypelist": return refList("tyl", "type", typeRows());
		case "getcardlist": return refList("cal", "card", cardRows());
		// activity and the four ops below are only logged in requests and answered as successful,
		// activity with the string "1" and the others with the number 1; nothing they carry
		// changes what the server keeps.
		case "activity":
			return obj("state", "1");
		case "locationinfo":
		case "share":
		case "share_ev":
		case "adaction":
			return obj("state", 1);
		case "getcityarea": return cityArea(q);
		case "getallshops": return allShops(q);
		case "getnearshop": return nearShop(q);
		case "getallstoresother": return search(q);
		case "getcitybranch": return cityBranch(q);
		case "getshopdetail": return shopDetail(q);
		case "getshopdetail_groupon": return grouponDetail(q);
		case "get_merchant_detail": return merchantDetail(q);
		case "getcoupondetail": return couponDetail(q);
		case "get_channel": return channel(q);
		case "get_adver": return adver(q);
		case "getcoupon": return getCoupon(q);
		case "usecoupon": return useCoupon(q);
		case "deletecoupon": return deleteCoupon(q);
		case "browsecoupon":
			views.merge(i(q, "cid"), 1, Integer::sum);
			return obj("state", 1);
		case "getmycoupon": return myCoupons(q);
		case "clear_coupon": return clearCoupons(q);
		case "changecouponowner": return changeOwner(q);
		case "send_email": return mail(s(q, "email"), s(q, "content"));
		case "feedback":
			if (s(q, "cnt").trim().length() == 0)
				return obj("state", "0");
			feedbacks.add(s(q, "tg") + "/" + s(q, "uid") + " [" + s(q, "ct") + "] " + s(q, "cnt"));
			return obj("state", "1");
		case "login": return login(q);
		case "check_email": return checkEmail(q);
		case "forget_pwd": return forgetPwd(q);
		case "change_pwd": return changePwd(q);
		case "invite_friend": return invite(q);
		case "binduser": return bindUser(q);
		case "bind_attention": return bindAttention(q);
		case "adduser": return bindUser(q);
		case "add_attention": return addAttention(q);
		case "cancel_attention": return cancelAttention(q);
		case "get_publish_list": return publishList(q);
		case "get_brand_detail": return brandDetail(q);
		case "get_brand_msg": return brandMsg(q);
		case "search_brand": return searchBrand(q);
		case "read_msg":
			readMsgs.computeIfAbsent(user(q), k -> new LinkedHashSet<Integer>()).add(i(q, "cid"));
			return obj("state", "1");
		case "createorder": return createOrder(q);
		case "queryorder": return queryOrder(q);
		case "get_latest_push": return latestPush(q);
		case "get_push_detail": return pushDetail(q);
		default:
			return obj("state", 0, "msg", "unknown op " + op);
		}
	}

	// --- start-up and reference lists

	private Map<String, Object> activation(Map<String, Object> q) {
		String did = s(q, "did");
		Map<String, Object> dev = null;
		if (s(q, "event").equals("1"))
			dev = devicesByCode.get(s(q, "client_code"));
		if (dev == null)
			dev = devicesByDid.get(did);
		if (dev == null) {
			dev = new HashMap<String, Object>();
			dev.put("yid", String.valueOf(100000 + (++seq)));
			devicesByDid.put(did, dev);
		}
		String code = "1_" + dev.get("yid") + "_" + (++seq);
		dev.put("client_code", code);
		dev.put("client_version", s(q, "client_version"));
		devicesByCode.put(code, dev);
		List<Object> usl = new ArrayList<Object>();
		for (Map<String, Object> b : bindings.getOrDefault((String) dev.get("yid"), new ArrayList<Map<String, Object>>()))
			usl.add(obj("tg", s(b, "tg"), "uid", s(b, "uid"), "un", s(b, "un")));
		return obj("state", "1", "client_code", code, "yid", dev.get("yid"), "usl", usl);
	}

	private Map<String, Object> update(Map<String, Object> q) {
		Map<String, Object> v = asMap(data.get("versions"));
		String latest = s(asMap(data.get("client")), "version");
		String cl = num(latest) > num(s(q, "client_version")) ? "1" : "0";
		return obj("state", "1", "cl", cl,
				"ci", differs(v, "city", s(q, "city_version")),
				"ar", differs(v, "area", s(q, "area_version")),
				"ca", differs(v, "card", s(q, "card_version")),
				"ty", differs(v, "type", s(q, "type_version")),
				"fl", s(data, "follow_limit"));
	}

	private String differs(Map<String, Object> v, String key, String client) {
		return num(s(v, key)) == num(client) ? "0" : "1";
	}

	private Map<String, Object> refList(String key, String version, List<Object> rows) {
		return obj("state", "1", "ver", s(asMap(data.get("versions")), version), key, rows);
	}

	private List<Object> cityRows() {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> c : list(data, "cities"))
			r.add(obj("id", s(c, "id"), "nm", s(c, "nm")));
		return r;
	}

	private List<Object> areaRows() {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> a : list(data, "areas"))
			r.add(obj("id", s(a, "id"), "cid", s(a, "cid"), "bin", s(a, "bin")));
		return r;
	}

	private List<Object> typeRows() {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> t : list(data, "types"))
			r.add(obj("cd", s(t, "cd"), "tyn", s(t, "tyn")));
		return r;
	}

	private List<Object> cardRows() {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> c : list(data, "cards")) {
			int bank = i(c, "id") / 10000 * 10000;
			r.add(obj("id", s(c, "id"), "im", s(c, "im"), "ty", s(byId("cards", bank), "nm"), "cnm", s(c, "nm")));
		}
		return r;
	}

	// --- position

	/** lon/lat from an encoded ll, else from the cells or Wi-Fi list, else null. */
	private double[] locate(Map<String, Object> q) {
		String ll = s(q, "ll");
		if (ll.length() > 5) {
			try {
				return LonlatCoder.decodeLonlat(ll);
			} catch (Exception e) {
			}
		}
		for (String cell : s(q, "cell_info").split(";")) {
			String[] f = cell.split(",");
			if (f.length < 2)
				continue;
			for (Map<String, Object> c : list(data, "cells"))
				if (s(c, "cell").equals(f[0].trim()) && s(c, "lac").equals(f[1].trim()))
					return new double[] { d(c, "lon"), d(c, "lat") };
		}
		for (String w : s(q, "wifi_info").split(";")) {
			String mac = w.split(",")[0].trim().toLowerCase();
			for (Map<String, Object> c : list(data, "wifi"))
				if (s(c, "mac").equalsIgnoreCase(mac))
					return new double[] { d(c, "lon"), d(c, "lat") };
		}
		return null;
	}

	private double[] cityCentre(int city) {
		Map<String, Object> c = byId("cities", city);
		return c == null ? null : new double[] { d(c, "lon"), d(c, "lat") };
	}

	static int metres(double[] a, double lon, double lat) {
		double r = 6371000, p1 = Math.toRadians(a[1]), p2 = Math.toRadians(lat);
		double dp = p2 - p1, dl = Math.toRadians(lon - a[0]);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return (int) Math.round(2 * r * Math.asin(Math.sqrt(h)));
	}

	private int dist(double[] pos, Map<String, Object> shop) {
		return metres(pos, d(shop, "lon"), d(shop, "lat"));
	}

	/** {city, area} of a position: the nearest city, and its nearest area if within that area's radius. */
	private int[] cityAreaOf(double[] pos) {
		int city = i(data, "default_city"), best = Integer.MAX_VALUE;
		for (Map<String, Object> c : list(data, "cities")) {
			int m = metres(pos, d(c, "lon"), d(c, "lat"));
			if (m < best) {
				best = m;
				city = i(c, "id");
			}
		}
		int area = 0;
		best = Integer.MAX_VALUE;
		for (Map<String, Object> a : list(data, "areas")) {
			if (i(a, "cid") != city || a.get("lon") == null)
				continue;
			int m = metres(pos, d(a, "lon"), d(a, "lat"));
			if (m <= i(a, "r") && m < best) {
				best = m;
				area = i(a, "id");
			}
		}
		return new int[] { city, area };
	}

	private Map<String, Object> cityArea(Map<String, Object> q) {
		double[] pos = locate(q);
		int[] ca = pos == null ? new int[] { i(data, "default_city"), 0 } : cityAreaOf(pos);
		return obj("state", "1", "cid", String.valueOf(ca[0]), "aid", String.valueOf(ca[1]));
	}

	// --- shops, coupons and their filters

	private int cityOfShop(Map<String, Object> shop) {
		return i(shop, "aid") / 100;
	}

	private long now() {
		return System.currentTimeMillis() / 1000;
	}

	private long day(Map<String, Object> m, String key, int idx) {
		// Dates in the data file are day offsets from this server's start, not calendar dates. For
		// example, days [-1, 30] gives a window from one day before start to 30 days after, so
		// coupons stay current on every run. The times sent to the app are these Unix seconds.
		return start + 86400L * ((Number) ((List<?>) m.get(key)).get(idx)).longValue();
	}

	private long useEnd(Map<String, Object> c) {
		return c.get("use_days") != null ? day(c, "use_days", 1) : day(c, "days", 1);
	}

	private boolean active(Map<String, Object> c) {
		long n = now();
		return day(c, "days", 0) <= n && n <= day(c, "days", 1);
	}

	private List<Map<String, Object>> couponsOfShop(int sid) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : list(data, "coupons"))
			if (ints(c, "sids").contains(sid) && active(c))
				r.add(c);
		return r;
	}

	/** The newest active coupon of a shop (latest start), optionally only staff or only ad ones. */
	private Map<String, Object> newest(int sid, boolean staffOnly) {
		Map<String, Object> best = null;
		for (Map<String, Object> c : couponsOfShop(sid))
			if ((!staffOnly || b(c, "staff")) && (best == null || day(c, "days", 0) > day(best, "days", 0)))
				best = c;
		return best;
	}

	private List<Map<String, Object>> grouponsOfShop(int sid) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		long n = now();
		for (Map<String, Object> g : list(data, "groupons"))
			if (i(g, "sid") == sid && day(g, "days", 0) <= n && n <= day(g, "days", 1))
				r.add(g);
		return r;
	}

	private boolean couponValidInCity(Map<String, Object> c, int city) {
		for (int sid : ints(c, "sids"))
			if (cityOfShop(byId("shops", sid)) == city)
				return true;
		return false;
	}

	private boolean typeMatches(Map<String, Object> shop, String type1) {
		int t = (int) num(type1);
		if (t == 0)
			return true;
		int st = i(shop, "t1");
		return st == t || (t % 1000 == 0 && st / 1000 == t / 1000);
	}

	private Set<Integer> cardSet(String ids) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		for (String s : ids.split(","))
			if (num(s) > 0)
				r.add((int) num(s));
		return r;
	}

	/** The first of the shop's offer cards that the user selected (any when none selected); 0 = none. */
	private int matchingCard(Map<String, Object> shop, Set<Integer> selected) {
		for (int card : ints(shop, "cards"))
			if (selected.isEmpty() || selected.contains(card) || selected.contains(card / 10000 * 10000))
				return card;
		return 0;
	}

	private boolean fast(Map<String, Object> shop) {
		return i(byId("merchants", i(shop, "mid")), "channel") == 1;
	}

	private int hot(Map<String, Object> c) {
		return c == null ? 0 : i(c, "hot") + views.getOrDefault(i(c, "id"), 0);
	}

	private Map<String, Object> allShops(Map<String, Object> q) {
		double[] pos = locate(q);
		int rc = i(q, "rc");
		if (pos == null && rc != 0)
			pos = cityCentre(rc);
		if (pos == null)
			return obj("state", "-1", "ll", "", "spl", new ArrayList<Object>());
		int radius = s(q, "r").length() == 0 ? 1000 : i(q, "r");
		int tab = i(q, "ty");
		Set<Integer> cards = cardSet(s(q, "bank_card_ids"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : list(data, "shops")) {
			int dis = dist(pos, shop);
			if (dis > radius || !typeMatches(shop, s(q, "type1")))
				continue;
			Map<String, Object> row = shopRow(shop, tab, cards);
			if (row == null)
				continue;
			row.put("dis", String.valueOf(dis));
			row.put("_dis", dis);
			rows.add(row);
		}
		sortRows(rows, s(q, "sort"));
		List<Object> adl = new ArrayList<Object>();
		if (tab == 10)
			adl = adRows(pos, radius, 0);
		return obj("state", "1", "ll", LonlatCoder.encodeLonlat(pos[0], pos[1]), "adl", adl, "spl", strip(rows));
	}

	/** An Around-list row for a shop on tab 10 (coupons), 9 (staff), 4 (cards) or 3 (group buys); null if none. */
	private Map<String, Object> shopRow(Map<String, Object> shop, int tab, Set<Integer> cards) {
		int sid = i(shop, "id");
		Map<String, Object> row = obj("id", String.valueOf(sid), "im", s(shop, "img"), "nm", s(shop, "nm"), "mid", i(shop, "mid"),
				"t1", s(shop, "t1"), "bk", "0");
		Map<String, Object> c;
		if (tab == 4) {
			int card = matchingCard(shop, cards);
			if (card == 0)
				return null;
			row.put("cn", s(shop, "cde"));
			row.put("ty", 4);
			row.put("prc", 0);
			row.put("bk", String.valueOf(card / 10000 * 10000));
			row.put("_hot", i(byId("merchants", i(shop, "mid")), "fans") / 10);
			return row;
		}
		if (tab == 3) {
			List<Map<String, Object>> gs = grouponsOfShop(sid);
			if (gs.isEmpty())
				return null;
			row.put("im", s(gs.get(0), "im"));
			row.put("cn", s(gs.get(0), "ttl"));
			row.put("ty", 3);
			row.put("prc", num(s(gs.get(0), "npr")));
			row.put("_hot", views.getOrDefault(i(gs.get(0), "id"), 0));
			return row;
		}
		c = newest(sid, tab == 9);
		if (c == null)
			return null;
		row.put("cn", s(c, "nm"));
		row.put("ty", fast(shop) ? 5 : 1);
		row.put("prc", d(c, "prc"));
		row.put("dstype", i(c, "dstype"));
		row.put("_hot", hot(c));
		row.put("_cid", i(c, "id"));
		return row;
	}

	private void sortRows(List<Map<String, Object>> rows, final String sort) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int da = a.get("_dis") == null ? 0 : (Integer) a.get("_dis");
				int db = b.get("_dis") == null ? 0 : (Integer) b.get("_dis");
				int ha = (Integer) a.get("_hot"), hb = (Integer) b.get("_hot");
				if (sort.equals("3"))
					return Integer.compare(da, db);
				if (sort.equals("2"))
					return hb != ha ? Integer.compare(hb, ha) : Integer.compare(da, db);
				// overall: popularity weighted by nearness
				return Double.compare(hb / (1.0 + db / 500.0), ha / (1.0 + da / 500.0));
			}
		});
	}

	private List<Object> strip(List<Map<String, Object>> rows) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : row.entrySet())
				if (!e.getKey().startsWith("_"))
					m.put(e.getKey(), e.getValue());
			r.add(m);
		}
		return r;
	}

	/** Ad rows: ad coupons at their nearest shop, within radius of pos (pos null: any shop of city). */
	private List<Object> adRows(double[] pos, int radius, int city) {
		List<Object> r = new ArrayList<Object>();
		for (Map<String, Object> c : list(data, "coupons")) {
			if (!b(c, "ad") || !active(c))
				continue;
			Map<String, Object> best = null;
			int bestDis = Integer.MAX_VALUE;
			for (int sid : ints(c, "sids")) {
				Map<String, Object> shop = byId("shops", sid);
				int dis = pos == null ? (cityOfShop(shop) == city ? 0 : Integer.MAX_VALUE) : dist(pos, shop);
				if (dis <= radius && dis < bestDis) {
					best = shop;
					bestDis = dis;
				}
			}
			if (best != null)
				r.add(obj("id", i(best, "id"), "cid", i(c, "id"), "dstype", i(c, "dstype"), "nm", s(best, "nm"), "cn", s(c, "nm"),
						"im", s(best, "img"), "dis", pos == null ? "" : String.valueOf(bestDis), "mid", i(c, "mid"),
						"des", s(c, "det")));
		}
		return r;
	}

	private Map<String, Object> nearShop(Map<String, Object> q) {
		double[] pos = locate(q);
		if (pos == null)
			pos = cityCentre(i(data, "default_city"));
		boolean thl = i(q, "ty") == 90;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : list(data, "shops")) {
			int dis = dist(pos, shop);
			Map<String, Object> c = newest(i(shop, "id"), false);
			if (thl ? i(shop, "mid") != 17509 : (dis > i(data, "widget_radius") || c == null))
				continue;
			rows.add(obj("ty", thl ? 90 : (fast(shop) ? 5 : 1), "id", i(shop, "id"), "cid", c == null ? 0 : i(c, "id"),
					"nm", s(shop, "nm"), "cn", c == null ? s(shop, "add") : s(c, "nm"), "im", s(shop, "img"),
					"dis", String.valueOf(dis), "mid", i(shop, "mid"), "_dis", dis, "_hot", hot(c)));
		}
		sortRows(rows, "3");
		if (rows.size() > 10)
			rows = rows.subList(0, 10);
		return obj("state", "1", "ll", LonlatCoder.encodeLonlat(pos[0], pos[1]),
				"adl", thl ? new ArrayList<Object>() : adRows(pos, i(data, "widget_radius"), 0), "spl", strip(rows));
	}

	private Map<String, Object> search(Map<String, Object> q) {
		int city = i(q, "city_id");
		String kw = s(q, "kw").trim();
		int area = i(q, "biz_area_id");
		int tab = s(q, "ty").length() == 0 ? 10 : i(q, "ty");
		Set<Integer> cards = cardSet(s(q, "bank_card_ids"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : list(data, "shops")) {
			if (cityOfShop(shop) != city || (area % 100 != 0 && i(shop, "aid") != area) || !typeMatches(shop, s(q, "type1")))
				continue;
			if (kw.length() > 0 && !matchesKeyword(shop, kw))
				continue;
			Map<String, Object> row = shopRow(shop, tab, cards);
			if (row == null)
				continue;
			if (tab != 3 && tab != 4) {
				// coupon rows: the row id becomes the coupon id (ty 8 opens the coupon, ty 5 the merchant)
				row.put("cid", row.get("_cid"));
				if ((Integer) row.get("ty") != 5)
					row.put("ty", 8);
			}
			rows.add(row);
		}
		sortRows(rows, s(q, "sort"));
		List<Object> adl = new ArrayList<Object>();
		if (kw.length() == 0 && tab == 10)
			adl = adRows(null, 0, city);
		return obj("state", "1", "spl", strip(rows), "adl", adl);
	}

	private boolean matchesKeyword(Map<String, Object> shop, String kw) {
		StringBuilder text = new StringBuilder(s(shop, "nm") + " " + s(shop, "add") + " " + s(shop, "des") + " " + s(shop, "cde"));
		text.append(' ').append(s(byId("merchants", i(shop, "mid")), "nm"));
		for (Map<String, Object> t : list(data, "types"))
			if (typeMatches(shop, s(t, "cd")))
				text.append(' ').append(s(t, "tyn"));
		text.append(' ').append(s(byId("areas", i(shop, "aid")), "bin"));
		for (Map<String, Object> c : couponsOfShop(i(shop, "id")))
			text.append(' ').append(s(c, "nm"));
		for (Map<String, Object> g : grouponsOfShop(i(shop, "id")))
			text.append(' ').append(s(g, "ttl"));
		for (String word : kw.split("\\s+"))
			if (text.indexOf(word) < 0)
				return false;
		return true;
	}

	private List<Map<String, Object>> branches(Map<String, Object> shop) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : list(data, "shops"))
			if (i(o, "mid") == i(shop, "mid") && i(o, "id") != i(shop, "id") && cityOfShop(o) == cityOfShop(shop))
				r.add(o);
		return r;
	}

	private Map<String, Object> cityBranch(Map<String, Object> q) {
		int sid = i(q, "sid");
		Map<String, Object> shop = byId("shops", sid);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (shop != null)
			found = branches(shop);
		else
			for (Map<String, Object> o : list(data, "shops"))
				if (i(o, "mid") == sid)
					found.add(o);
		List<Object> spl = new ArrayList<Object>();
		for (Map<String, Object> o : found) {
			Map<String, Object> c = newest(i(o, "id"), false);
			spl.add(obj("id", s(o, "id"), "im", s(o, "img"), "nm", s(o, "nm"), "cn", c == null ? "" : s(c, "nm"), "add", s(o, "add")));
		}
		return obj("state", "1", "spl", spl);
	}

	private Map<String, Object> couponFields(Map<String, Object> c) {
		long use0 = c.get("use_days") != null ? day(c, "use_days", 0) : day(c, "days", 0);
		return obj("id", s(c, "id"), "im", s(c, "im"), "nm", s(c, "nm"), "det", s(c, "det"), "des", s(c, "des"),
				"to", s(c, "to"), "re", String.valueOf(remaining.get(i(c, "id"))),
				"ast", String.valueOf(day(c, "days", 0)), "aed", String.valueOf(day(c, "days", 1)),
				"rst", String.valueOf(day(c, "days", 0)), "red", String.valueOf(day(c, "days", 1)),
				"st", String.valueOf(use0), "ed", String.valueOf(useEnd(c)), "ct", s(c, "ct"));
	}

	private Map<String, Object> shopDetail(Map<String, Object> q) {
		Map<String, Object> shop = byId("shops", i(q, "shop_id"));
		if (shop == null)
			return obj("state", "0");
		List<Object> cnl = new ArrayList<Object>();
		for (Map<String, Object> c : couponsOfShop(i(shop, "id"))) {
			Map<String, Object> m = couponFields(c);
			m.put("bid", i(c, "mid"));
			m.put("from", s(c, "from"));
			m.put("url", s(c, "url"));
			m.put("ty", i(c, "ty"));
			m.put("prc", String.valueOf(d(c, "prc")));
			cnl.add(m);
		}
		boolean at = follows.getOrDefault(user(q), Collections.<Integer>emptySet()).contains(i(shop, "mid"));
		return obj("state", "1", "nm", s(shop, "nm"), "add", s(shop, "add"), "img", s(shop, "img"), "des", s(shop, "des"),
				"tel", s(shop, "tel"), "cde", s(shop, "cde"), "ll", ll(shop), "merchant_id", i(shop, "mid"), "at", at ? 1 : 0,
				"cb", branches(shop).isEmpty() ? "0" : "1", "cnl", cnl);
	}

	private Map<String, Object> grouponDetail(Map<String, Object> q) {
		Map<String, Object> shop = byId("shops", i(q, "shop_id"));
		if (shop == null)
			return obj("state", "0");
		List<Object> gpl = new ArrayList<Object>();
		for (Map<String, Object> g : grouponsOfShop(i(shop, "id")))
			gpl.add(obj("id", s(g, "id"), "im", s(g, "im"), "ttl", s(g, "ttl"), "det", s(g, "det"), "src", s(g, "src"),
					"url", s(g, "url"), "opr", s(g, "opr"), "ed", String.valueOf(day(g, "days", 1)), "npr", s(g, "npr"),
					"dct", s(g, "dct")));
		return obj("state", "1", "nm", s(shop, "nm"), "add", s(shop, "add"), "des", s(shop, "des"), "tel", s(shop, "tel"),
				"ll", ll(shop), "cb", branches(shop).isEmpty() ? "0" : "1", "gpl", gpl);
	}

	private Map<String, Object> merchantDetail(Map<String, Object> q) {
		int mid = i(q, "mid"), city = i(q, "cid"), area = i(q, "aid");
		Map<String, Object> m = byId("merchants", mid);
		if (m == null)
			return obj("state", "0");
		List<Object> spl = new ArrayList<Object>(), inArea = new ArrayList<Object>();
		for (Map<String, Object> shop : list(data, "shops")) {
			if (i(shop, "mid") != mid || cityOfShop(shop) != city)
				continue;
			Map<String, Object> row = obj("sid", i(shop, "id"), "add", s(shop, "add"), "ll", ll(shop), "tel", s(shop, "tel"), "nm", s(shop, "nm"));
			spl.add(row);
			if (i(shop, "aid") == area)
				inArea.add(row);
		}
		if (area != 0 && !inArea.isEmpty())
			spl = inArea;
		List<Object> cnl = new ArrayList<Object>();
		for (Map<String, Object> c : list(data, "coupons")) {
			if (i(c, "mid") != mid || !active(c) || !couponValidInCity(c, city))
				continue;
			Map<String, Object> f = couponFields(c);
			f.put("prc", d(c, "prc"));
			cnl.add(f);
		}
		return obj("state", "1", "nm", s(m, "nm"), "spl", spl, "cnl", cnl);
	}

	private Map<String, Object> couponDetail(Map<String, Object> q) {
		int city = i(q, "cid");
		List<Object> cnl = new ArrayList<Object>();
		for (String id : s(q, "ids").split(",")) {
			Map<String, Object> c = byId("coupons", (int) num(id));
			if (c == null)
				continue;
			List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
			for (int sid : ints(c, "sids"))
				if (cityOfShop(byId("shops", sid)) == city)
					shops.add(byId("shops", sid));
			if (shops.isEmpty())
				for (int sid : ints(c, "sids"))
					shops.add(byId("shops", sid));
			Map<String, Object> shop = shops.get(0);
			Map<String, Object> f = couponFields(c);
			f.put("sid", i(shop, "id"));
			f.put("sdes", s(shop, "des"));
			f.put("add", s(shop, "add"));
			f.put("mname", s(shop, "nm"));
			f.put("tel", s(shop, "tel"));
			f.put("ll", ll(shop));
			f.put("ty", i(c, "ty"));
			f.put("prc", d(c, "prc"));
			f.put("url", s(c, "url"));
			f.put("from", s(c, "from"));
			f.put("bid", i(c, "mid"));
			List<Object> spl = new ArrayList<Object>();
			for (Map<String, Object> o : shops)
				spl.add(obj("id", i(o, "id"), "snm", s(o, "nm"), "img", s(o, "img"), "ll", ll(o), "add", s(o, "add"), "tel", s(o, "tel")));
			f.put("spl", spl);
			cnl.add(f);
		}
		return obj("state", "1", "cnl", cnl);
	}

	private Map<String, Object> channel(Map<String, Object> q) {
		int ty = i(q, "ty"), city = i(q, "cid");
		if (ty == 6 || ty == 7) {
			List<Object> cnl = new ArrayList<Object>();
			for (Map<String, Object> c : list(data, "coupons"))
				if (active(c) && couponValidInCity(c, city) && (ty == 6 ? b(c, "rec") : b(c, "staff")))
					cnl.add(obj("id", s(c, "id"), "im", s(c, "im"), "nm", s(c, "nm"), "des", s(c, "det"), "dstype", i(c, "dstype")));
			List<Object> adl = new ArrayList<Object>();
			if (ty == 6)
				for (Object a : adRows(null, 0, city)) {
					Map<String, Object> m = asMap(a);
					adl.add(obj("id", m.get("cid"), "dstype", m.get("dstype"), "nm", m.get("cn"), "des", m.get("des"),
							"im", s(byId("coupons", i(m, "cid")), "im"), "mid", m.get("mid")));
				}
			return obj("state", "1", "adl", adl, "cnl", cnl);
		}
		List<Object> mtl = new ArrayList<Object>();
		for (Map<String, Object> m : list(data, "merchants")) {
			if (i(m, "channel") != ty)
				continue;
			Map<String, Object> first = null;
			for (Map<String, Object> shop : list(data, "shops"))
				if (i(shop, "mid") == i(m, "id") && cityOfShop(shop) == city && first == null)
					first = shop;
			if (first == null)
				continue;
			Map<String, Object> c = newest(i(first, "id"), false);
			mtl.add(obj("id", s(m, "id"), "im", s(first, "img"), "nm", s(m, "nm"), "cnm", c == null ? "" : s(c, "nm"),
					"add", s(first, "add"), "dstype", c == null ? 0 : i(c, "dstype")));
		}
		return obj("state", "1", "mtl", mtl);
	}

	private Map<String, Object> adver(Map<String, Object> q) {
		int city = i(q, "cid");
		List<Object> asl = new ArrayList<Object>();
		for (Map<String, Object> a : list(data, "banners")) {
			if (i(a, "city") != city)
				continue;
			List<Object> spl = new ArrayList<Object>();
			for (int cid : ints(a, "coupons")) {
				Map<String, Object> c = byId("coupons", cid);
				if (c != null && active(c))
					spl.add(obj("cid", s(c, "id"), "img", s(c, "im"), "cnm", s(c, "nm"), "des", s(c, "det"), "dstype", i(c, "dstype")));
			}
			asl.add(obj("id", s(a, "id"), "ty", s(a, "ty"), "im", s(a, "im"), "url", s(a, "url"), "title", s(a, "title"),
					"to", i(a, "to"), "spl", spl));
		}
		return obj("state", "1", "asl", asl);
	}

	// --- coupon codes

	private Map<String, Object> getCoupon(Map<String, Object> q) {
		int cid = i(q, "coupon_id");
		Map<String, Object> c = byId("coupons", cid);
		if (c == null || !active(c) || s(c, "ct").equals("1") || d(c, "prc") != 0)
			return obj("state", "0", "cc", "");
		String tg = s(q, "tg"), uid = s(q, "uid");
		for (Code k : codes.values())
			if (k.cid == cid && !k.deleted && !k.used && k.tg.equals(tg) && k.uid.equals(uid))
				return obj("state", "1", "cc", k.code);
		int re = remaining.get(cid);
		if (re <= 0)
			return obj("state", "-1", "cc", "");
		remaining.put(cid, re - 1);
		Code k = new Code();
		k.code = String.format("%d%06d", cid, ++seq);
		k.cid = cid;
		k.tg = tg;
		k.uid = uid;
		codes.put(k.code, k);
		return obj("state", "1", "cc", k.code);
	}

	private Map<String, Object> useCoupon(Map<String, Object> q) {
		Code k = codes.get(s(q, "cc"));
		if (k == null || k.deleted || k.cid != i(q, "cid"))
			return obj("state", 0);
		if (k.used)
			return obj("state", 2);
		if (now() > useEnd(byId("coupons", k.cid)))
			return obj("state", 3);
		k.used = true;
		return obj("state", 1);
	}

	private Map<String, Object> deleteCoupon(Map<String, Object> q) {
		Code k = codes.get(s(q, "cc"));
		if (k == null || k.deleted || k.cid != i(q, "cid") || !k.tg.equals(s(q, "tg")) || !k.uid.equals(s(q, "uid")))
			return obj("state", 0);
		k.deleted = true;
		return obj("state", 1);
	}

	private Set<String> users(Map<String, Object> q) {
		Set<String> r = new LinkedHashSet<String>();
		Object usl = q.get("usl");
		if (usl instanceof String)
			usl = Json.parse((String) usl);
		if (usl instanceof List)
			for (Object o : (List<?>) usl)
				r.add(s(asMap(o), "tg") + ":" + s(asMap(o), "uid"));
		return r;
	}

	private Map<String, Object> myCoupons(Map<String, Object> q) {
		Set<String> us = users(q);
		List<Object> cnl = new ArrayList<Object>();
		for (Code k : codes.values()) {
			if (k.deleted || !us.contains(k.tg + ":" + k.uid))
				continue;
			Map<String, Object> shop = byId("shops", ints(byId("coupons", k.cid), "sids").get(0));
			cnl.add(obj("id", String.valueOf(k.cid), "cc", k.code, "snm", s(shop, "nm"), "add", s(shop, "add"), "tg", k.tg,
					"uid", k.uid, "cst", k.used ? 1 : 0));
		}
		return obj("state", "1", "cnl", cnl);
	}

	private Map<String, Object> clearCoupons(Map<String, Object> q) {
		Set<String> us = users(q);
		for (Code k : codes.values())
			if (us.contains(k.tg + ":" + k.uid) && now() > useEnd(byId("coupons", k.cid)))
				k.deleted = true;
		return obj("state", 1);
	}

	private Map<String, Object> changeOwner(Map<String, Object> q) {
		Object cnl = q.get("cnl");
		if (cnl instanceof String)
			cnl = Json.parse((String) cnl);
		boolean all = true;
		for (Object o : (List<?>) cnl) {
			Code k = codes.get(s(asMap(o), "cc"));
			if (k == null || k.deleted || k.cid != i(asMap(o), "id")) {
				all = false;
				continue;
			}
			k.tg = s(q, "tg");
			k.uid = s(q, "uid");
		}
		return obj("state", all ? "1" : "0");
	}

	// --- accounts

	private Map<String, Object> account(String key, String value) {
		for (Map<String, Object> a : list(data, "accounts"))
			if (s(a, key).equalsIgnoreCase(value.trim()))
				return a;
		return null;
	}

	private Map<String, Object> mail(String to, String text) {
		int n = 0;
		for (String addr : to.split(","))
			if (addr.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				outbox.add(new String[] { addr.trim(), text });
				n++;
			}
		return obj("state", n > 0 ? 1 : 0);
	}

	private Map<String, Object> login(Map<String, Object> q) {
		Map<String, Object> a = account("email", s(q, "email"));
		if (a == null)
			return obj("state", 2);
		if (!s(a, "pwd").equals(s(q, "pwd")))
			return obj("state", 0);
		return obj("state", 1, "uid", i(a, "uid"), "invite", i(a, "invite"), "sts", i(a, "sts"));
	}

	private Map<String, Object> checkEmail(Map<String, Object> q) {
		Map<String, Object> a = account("uid", s(q, "uid"));
		if (a == null || i(a, "sts") == 1)
			return obj("state", 0);
		return mail(s(a, "email"), "请点击链接验证您的邮箱");
	}

	private Map<String, Object> forgetPwd(Map<String, Object> q) {
		Map<String, Object> a = account("email", s(q, "email"));
		if (a == null)
			return obj("state", 0);
		// The six-digit password is taken from the clock and put only into the loaded data map.
		// The data file is only ever read by loadData, never written, so a restart brings back the
		// old password; the same holds for changePwd.
		String pwd = String.format("%06d", (System.nanoTime() / 1000) % 1000000);
		a.put("pwd", pwd);
		return mail(s(a, "email"), "您的新密码：" + pwd);
	}

	private Map<String, Object> changePwd(Map<String, Object> q) {
		Map<String, Object> a = account("uid", s(q, "uid"));
		if (a == null)
			return obj("state", 0);
		if (!s(a, "pwd").equals(s(q, "opwd")))
			return obj("state", 2);
		String npwd = s(q, "npwd");
		if (npwd.length() < 6 || npwd.length() > 16)
			return obj("state", 0);
		a.put("pwd", npwd);
		return obj("state", 1);
	}

	private Map<String, Object> invite(Map<String, Object> q) {
		Map<String, Object> a = account("uid", s(q, "uid"));
		if (a == null)
			return obj("state", 0);
		int before = outbox.size();
		Map<String, Object> r = mail(s(q, "email"), s(a, "email") + " 邀请您使用优惠券客户端");
		a.put("invite", (long) (i(a, "invite") + outbox.size() - before));
		return r;
	}

	private Map<String, Object> bindUser(Map<String, Object> q) {
		String yid = s(q, "yid");
		if (yid.length() == 0 || s(q, "uid").length() == 0)
			return obj("state", "0");
		List<Map<String, Object>> l = bindings.computeIfAbsent(yid, k -> new ArrayList<Map<String, Object>>());
		l.removeIf(b -> s(b, "tg").equals(s(q, "tg")));
		l.add(obj("tg", s(q, "tg"), "uid", s(q, "uid"), "un", s(q, "un")));
		return obj("state", "1");
	}

	// --- follows and messages

	private String user(Map<String, Object> q) {
		return s(q, "tg") + ":" + s(q, "uid");
	}

	private int limit() {
		return i(data, "follow_limit");
	}

	private Map<String, Object> bindAttention(Map<String, Object> q) {
		Set<Integer> from = follows.getOrDefault(s(q, "tg1") + ":" + s(q, "uid1"), Collections.<Integer>emptySet());
		Set<Integer> to = follows.computeIfAbsent(s(q, "tg2") + ":" + s(q, "uid2"), k -> new LinkedHashSet<Integer>());
		for (int bid : from)
			if (to.size() < limit())
				to.add(bid);
		return obj("state", "1");
	}

	private Map<String, Object> addAttention(Map<String, Object> q) {
		Object bids = q.get("bid");
		if (bids instanceof String)
			bids = Json.parse(((String) bids).startsWith("[") ? (String) bids : "[" + bids + "]");
		if (!(bids instanceof List))
			bids = Collections.singletonList(bids);
		Set<Integer> mine = follows.computeIfAbsent(user(q), k -> new LinkedHashSet<Integer>());
		Set<Integer> add = new LinkedHashSet<Integer>();
		for (Object o : (List<?>) bids) {
			int bid = (int) num(String.valueOf(o));
			if (byId("merchants", bid) == null)
				return obj("state", 0);
			if (!mine.contains(bid))
				add.add(bid);
		}
		if (mine.size() + add.size() > limit())
			return obj("state", 2);
		mine.addAll(add);
		return obj("state", 1);
	}

	private Map<String, Object> cancelAttention(Map<String, Object> q) {
		Set<Integer> mine = follows.getOrDefault(user(q), new LinkedHashSet<Integer>());
		return obj("state", mine.remove(i(q, "bid")) ? 1 : 0);
	}

	private int followers(int bid) {
		int n = i(byId("merchants", bid), "fans");
		for (Set<Integer> s : follows.values())
			if (s.contains(bid))
				n++;
		return n;
	}

	private List<Map<String, Object>> messages(int bid) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list(data, "messages"))
			if (i(m, "bid") == bid)
				r.add(m);
		return r;
	}

	private boolean unread(Map<String, Object> q, Map<String, Object> msg) {
		return !readMsgs.getOrDefault(user(q), Collections.<Integer>emptySet()).contains(i(msg, "cid"));
	}

	private Map<String, Object> publishList(Map<String, Object> q) {
		List<Object> l = new ArrayList<Object>();
		for (int bid : follows.getOrDefault(user(q), Collections.<Integer>emptySet())) {
			Map<String, Object> m = byId("merchants", bid);
			int un = 0;
			for (Map<String, Object> msg : messages(bid))
				if (unread(q, msg))
					un++;
			l.add(obj("bid", bid, "nm", s(m, "nm"), "img", s(m, "img"), "des", s(m, "des"), "tn", messages(bid).size(), "un", un));
		}
		return obj("state", 1, "list", l);
	}

	private Map<String, Object> brandDetail(Map<String, Object> q) {
		int bid = i(q, "bid");
		Map<String, Object> m = byId("merchants", bid);
		if (m == null)
			return obj("state", 0);
		boolean goods = i(q, "ty") == 1;
		List<Object> cpl = new ArrayList<Object>();
		if (goods) {
			for (Map<String, Object> c : list(data, "coupons"))
				if (i(c, "mid") == bid && active(c)) {
					Map<String, Object> shop = byId("shops", ints(c, "sids").get(0));
					cpl.add(obj("cid", i(c, "id"), "cnm", s(c, "nm"), "snm", s(shop, "nm"), "img", s(c, "im"), "sid", i(shop, "id"),
							"status", 0, "content", s(c, "det"), "time", (int) day(c, "days", 0)));
				}
		} else {
			for (Map<String, Object> msg : messages(bid)) {
				Map<String, Object> c = byId("coupons", i(msg, "cid"));
				cpl.add(obj("cid", i(msg, "cid"), "status", unread(q, msg) ? 1 : 0, "content", s(msg, "content"),
						"time", (int) (start + 86400L * i(msg, "day")), "sid", i(msg, "sid"), "cnm", s(c, "nm"),
						"snm", s(byId("shops", i(msg, "sid")), "nm"), "img", s(c, "im")));
			}
		}
		boolean at = follows.getOrDefault(user(q), Collections.<Integer>emptySet()).contains(bid);
		// ty 1 (BrandGoodsActivity) uses img as a full URL, ty 0 prefixes it
		return obj("state", 1, "bid", bid, "nm", s(m, "nm"), "img", goods ? SHOP_IMG + s(m, "img") : s(m, "img"),
				"des", s(m, "des"), "num", followers(bid), "at", at ? 1 : 0, "cpl", cpl);
	}

	private Map<String, Object> brandMsg(Map<String, Object> q) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> msg : messages(i(q, "bid")))
			l.add(obj("cid", i(msg, "cid"), "status", unread(q, msg) ? 1 : 0, "prc", (int) d(byId("coupons", i(msg, "cid")), "prc"),
					"content", s(msg, "content"), "time", (int) (start + 86400L * i(msg, "day"))));
		return obj("state", 1, "list", l);
	}

	private Map<String, Object> searchBrand(Map<String, Object> q) {
		String kw = s(q, "kw").trim().toLowerCase();
		List<Object> bl = new ArrayList<Object>();
		for (Map<String, Object> m : list(data, "merchants"))
			if (s(m, "nm").toLowerCase().contains(kw) || s(m, "des").toLowerCase().contains(kw))
				bl.add(obj("bid", i(m, "id"), "bnm", s(m, "nm")));
		return obj("state", 1, "bl", bl);
	}

	// --- orders

	private Map<String, Object> createOrder(Map<String, Object> q) {
		Object gl = q.get("gl");
		if (gl instanceof String)
			gl = Json.parse((String) gl);
		double total = 0;
		for (Object o : (List<?>) gl) {
			Map<String, Object> g = asMap(o);
			Map<String, Object> c = byId("coupons", i(g, "cid"));
			int n = i(g, "num");
			if (c == null || !active(c) || d(c, "prc") <= 0 || n <= 0 || n > remaining.get(i(c, "id")))
				return obj("state", 0, "oid", 0);
			total += d(c, "prc") * n;
		}
		if (Math.abs(total - num(s(q, "tp"))) > 0.005)
			return obj("state", 0, "oid", 0);
		// No payment service is reached and nothing else happens to the order here: it waits in
		// memory, unpaid, until markPaid is called for its oid.
		int oid = 800000 + (++seq);
		Map<String, Object> order = obj("tg", s(q, "tg"), "uid", s(q, "uid"), "gl", gl, "tp", total, "paid", false,
				"codes", new ArrayList<Object>());
		orders.put(oid, order);
		return obj("state", 1, "oid", oid);
	}

	/** The payment side: only a test's own call marks an order paid; its codes are then issued. */
	@SuppressWarnings("unchecked")
	public synchronized boolean markPaid(int oid) {
		Map<String, Object> order = orders.get(oid);
		if (order == null || b(order, "paid"))
			return false;
		order.put("paid", true);
		for (Object o : (List<?>) order.get("gl")) {
			Map<String, Object> g = asMap(o);
			for (int k = 0; k < i(g, "num"); k++) {
				int cid = i(g, "cid");
				remaining.put(cid, remaining.get(cid) - 1);
				Code code = new Code();
				code.code = String.format("%d%06d", cid, ++seq);
				code.cid = cid;
				code.tg = s(order, "tg");
				code.uid = s(order, "uid");
				codes.put(code.code, code);
				((List<Object>) order.get("codes")).add(code.code);
			}
		}
		return true;
	}

	private Map<String, Object> queryOrder(Map<String, Object> q) {
		Map<String, Object> order = orders.get(i(q, "oid"));
		if (order == null)
			return obj("state", 0, "ost", 0, "cdl", new ArrayList<Object>());
		return obj("state", 1, "ost", b(order, "paid") ? 1 : 0, "cdl", order.get("codes"));
	}

	// --- push

	private Map<String, Object> latestPush(Map<String, Object> q) {
		int city = i(q, "cid");
		Set<Integer> areas = new LinkedHashSet<Integer>();
		String a = q.containsKey("area_ids") ? s(q, "area_ids") : s(q, "biz_id");
		for (String x : a.split(","))
			areas.add((int) num(x));
		int pid = 0;
		for (Map<String, Object> p : list(data, "pushes"))
			if (i(p, "city") == city && (i(p, "aid") == 0 || areas.contains(i(p, "aid"))))
				pid = Math.max(pid, i(p, "pid"));
		return pid == 0 ? obj("state", 0) : obj("state", 1, "pid", pid);
	}

	private Map<String, Object> pushDetail(Map<String, Object> q) {
		for (Map<String, Object> p : list(data, "pushes"))
			if (i(p, "pid") == i(q, "id") && (i(q, "cid") == 0 || i(p, "city") == i(q, "cid")))
				return obj("state", 1, "ty", i(p, "ty"), "tyid", s(p, "tyid"), "des", s(p, "des"), "title", s(p, "title"));
		return obj("state", 0);
	}

	// ------------------------------------------------------------------ images and APK

	/** A 48x48 PNG of one colour; the colour tells the image kind (shop, coupon, groupon, banner, card). */
	static byte[] png(String path) throws Exception {
		// Every image path gets a flat-coloured 48x48 square rather than a stored picture. Its
		// colour is chosen only by whether the path holds /coupon/, /groupon/, /adver/ or
		// /bank_card/, and is grey otherwise.
		int rgb = path.contains("/coupon/") ? 0xE8A33C : path.contains("/groupon/") ? 0x4CA64C : path.contains("/adver/") ? 0x3C78D8
				: path.contains("/bank_card/") ? 0x8E5BC8 : 0xB0B0B0;
		int w = 48, h = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write((rgb >> 8) & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater def = new Deflater();
		def.setInput(raw.toByteArray());
		def.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!def.finished())
			z.write(buf, 0, def.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(body.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt((int) crc.getValue());
	}

	/** A placeholder package (a zip with a note), padded to the data file's apk_size. */
	private byte[] apk() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(b);
		zip.putNextEntry(new ZipEntry("stand-in.txt"));
		zip.write(("Taltato stand-in package, version " + s(asMap(data.get("client")), "version")).getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("padding.bin"));
		zip.setLevel(0);
		zip.write(new byte[Math.max(0, i(asMap(data.get("client")), "apk_size"))]);
		zip.closeEntry();
		zip.close();
		return b.toByteArray();
	}

	// ------------------------------------------------------------------ small helpers

	@SuppressWarnings("unchecked")
	static Map<String, Object> asMap(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>();
	}

	private final Map<String, Map<Integer, Map<String, Object>>> index = new HashMap<String, Map<Integer, Map<String, Object>>>();

	Map<String, Object> byId(String table, int id) {
		Map<Integer, Map<String, Object>> idx = index.get(table);
		if (idx == null) {
			idx = new HashMap<Integer, Map<String, Object>>();
			for (Map<String, Object> m : list(data, table))
				idx.put(i(m, "id"), m);
			index.put(table, idx);
		}
		return idx.get(id);
	}

	static List<Integer> ints(Map<String, Object> m, String key) {
		List<Integer> r = new ArrayList<Integer>();
		if (m != null && m.get(key) instanceof List)
			for (Object o : (List<?>) m.get(key))
				r.add(((Number) o).intValue());
		return r;
	}

	static String s(Map<String, Object> m, String key) {
		Object o = m == null ? null : m.get(key);
		if (o == null)
			return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return o.toString();
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static int i(Map<String, Object> m, String key) {
		return (int) num(s(m, key));
	}

	static double d(Map<String, Object> m, String key) {
		return num(s(m, key));
	}

	static boolean b(Map<String, Object> m, String key) {
		return m != null && Boolean.TRUE.equals(m.get(key));
	}

	private static String ll(Map<String, Object> shop) {
		if (shop.get("lon") == null)
			return ""; // a shop with no position
		return LonlatCoder.encodeLonlat(d(shop, "lon"), d(shop, "lat"));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}
}

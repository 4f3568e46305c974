package com.taltato.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltato.utils.LonlatCoder;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Checks the stand-in coupon/push server (stubs/com/taltato/stub) on loopback: a few ops posted the
 * way the app posts them (form field "json"), and the push socket's framing.
 */
public class StubServerTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer(StubServer.loadData("stubs/taltato-data.json"));
		server.start("127.0.0.1", 0, 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> post(String json) throws Exception {
		// the app posts to its own host through the proxy; the server answers the same path directly
		URL url = new URL("http://127.0.0.1:" + server.httpPort() + "/mobile/json_new");
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.ISO_8859_1));
		os.close();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		return (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void nearbyShopsAreWithinRadiusAndSortedByDistance() throws Exception {
		String ll = LonlatCoder.encodeLonlat(116.4109, 39.9139);
		Map<String, Object> r = post("{\"op\":\"getallshops\",\"ll\":\"" + ll + "\",\"ip\":\"\",\"cell_info\":\"\",\"wifi_info\":\"\","
				+ "\"r\":\"500\",\"type1\":\"0\",\"ty\":10,\"type2\":\"0\",\"bank_card_ids\":\"\",\"sort\":\"3\",\"iswifi\":\"0\","
				+ "\"gps\":\"1\",\"rc\":1101,\"ck\":\"0\",\"did\":\"1\",\"pv\":6}");
		assertEquals("1", r.get("state"));
		assertEquals(ll, r.get("ll"));
		List<Map<String, Object>> spl = StubServer.list(r, "spl");
		assertTrue(spl.size() > 2);
		int last = 0;
		for (Map<String, Object> row : spl) {
			int dis = Integer.parseInt((String) row.get("dis"));
			assertTrue(dis <= 500 && dis >= last);
			last = dis;
		}
	}

	@Test
	public void couponCodeIsIssuedUsedOnceAndSoldOutAnswered() throws Exception {
		Map<String, Object> a = post("{\"op\":\"activation\",\"client_type\":\"0\",\"client_version\":\"2.5\",\"channel_id\":\"0\","
				+ "\"event\":\"0\",\"client_code\":\"0\",\"did\":\"860000000000001\",\"mo\":\"x\",\"h\":\"800\",\"w\":\"480\",\"pv\":3}");
		String yid = (String) a.get("yid");
		Map<String, Object> got = post("{\"op\":\"getcoupon\",\"coupon_id\":\"5001\",\"ct\":\"0\",\"uid\":\"" + yid + "\",\"tg\":\"0\",\"sid\":\"1001\"}");
		assertEquals("1", got.get("state"));
		String cc = (String) got.get("cc");
		assertEquals(1L, post("{\"op\":\"usecoupon\",\"cc\":\"" + cc + "\",\"cid\":5001}").get("state"));
		assertEquals(2L, post("{\"op\":\"usecoupon\",\"cc\":\"" + cc + "\",\"cid\":5001}").get("state"));
		Map<String, Object> soldOut = post("{\"op\":\"getcoupon\",\"coupon_id\":\"5002\",\"ct\":\"0\",\"uid\":\"" + yid + "\",\"tg\":\"0\",\"sid\":\"1001\"}");
		assertEquals("-1", soldOut.get("state"));
		assertEquals("", soldOut.get("cc"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pushSocketAnswersLatestPushOnOneLine() throws Exception {
		Socket s = new Socket("127.0.0.1", server.pushPort());
		s.getOutputStream().write("{\"op\":\"get_latest_push\",\"cid\":1101,\"area_ids\":\"0\",\"pv\":1}\n".getBytes(StandardCharsets.UTF_8));
		String line = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		s.close();
		assertTrue(line.endsWith("\n"));
		Map<String, Object> r = (Map<String, Object>) Json.parse(line.trim());
		assertEquals(1L, r.get("state"));
		assertEquals(3L, r.get("pid"));
	}
}

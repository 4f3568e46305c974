/*
 * Stand-in for the Kaixin001 (开心网) REST service at http://www.kaixin001.com/rest/rest.php: not the
 * vendor's service. It answers the form posts the app sends through HttpConnectApi.getSessoinKey, in
 * the shapes JsonParser.getKaiXin* read: sign-in gives a local session key that carries the user
 * name, a share is kept nowhere and answered with a record id. Mount it on the stand-in server at the
 * path /rest/rest.php.
 *
 * Methods (form field "method"), as SharePopuDialog sends them:
 *   auth.login       username, password  -> {"result":"<session key>"}
 *   users.getLoggedInUser  session_key   -> {"result":"<uid>"}
 *   users.getInfo    session_key         -> {"name":"<user name>"}
 *   records.add      session_key, content -> {"result":"<record id>"}
 */
package com.taltato.openInterface.kaixin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class KaixinStandIn implements HttpHandler {
	private static int lastRecordId = 0;

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = reply(readForm(exchange.getRequestBody())).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The JSON reply to one form post.
	 */
	public static synchronized String reply(Map<String, String> form) {
		String method = value(form, "method");
		if (method.equals("auth.login")) {
			String name = value(form, "username").trim();
			String key = Base64.getUrlEncoder().withoutPadding().encodeToString(name.getBytes(StandardCharsets.UTF_8));
			return "{\"result\":" + quote(key) + "}";
		} else if (method.equals("users.getLoggedInUser")) {
			return "{\"result\":" + quote(String.valueOf(name(form).hashCode() & 0x7fffffff)) + "}";
		} else if (method.equals("users.getInfo")) {
			return "{\"name\":" + quote(name(form)) + "}";
		}
		// records.add
		lastRecordId++;
		return "{\"result\":" + quote(String.valueOf(lastRecordId)) + "}";
	}

	/**
	 * The user name that the session key carries.
	 */
	private static String name(Map<String, String> form) {
		return new String(Base64.getUrlDecoder().decode(value(form, "session_key")), StandardCharsets.UTF_8);
	}

	private static String value(Map<String, String> form, String key) {
		String v = form.get(key);
		return v == null ? "" : v;
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < ' ')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	/**
	 * Reads an application/x-www-form-urlencoded body (UTF-8).
	 */
	public static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		String text = buf.toString("UTF-8");
		if (text.length() == 0)
			return form;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				form.put(URLDecoder.decode(pair, "UTF-8"), "");
			else
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}

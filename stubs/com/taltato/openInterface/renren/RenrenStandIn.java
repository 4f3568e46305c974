/*
 * Stand-in for the Renren (人人网) services the app posts to: not the vendor's service.
 *   POST http://graph.renren.com/renren_api/session_key  (HttpConnectApi.getRenren, form oauth_token)
 *        -> {"renren_token":{"session_key":..,"session_secret":..},"user":{"id":..}} as
 *           JsonParser.getRenrenData reads it
 *   POST http://api.renren.com/restserver.do  (HttpConnectApi.setRenren, form method=status.set,
 *        session_key, status) -> {"result":1}; the status is kept nowhere
 * Any non-empty token (RenrenAuthActivity, the sign-in stand-in, hands them out) gets a session key;
 * only session keys handed out here may post. JDK only. Mount it on the stand-in server at the paths
 * /renren_api/session_key and /restserver.do.
 */
package com.taltato.openInterface.renren;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.taltato.openInterface.kaixin.KaixinStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RenrenStandIn implements HttpHandler {
	/** session key -> user id */
	private static final Map<String, String> sessions = new HashMap<String, String>();

	public void handle(HttpExchange exchange) throws IOException {
		String answer = reply(exchange.getRequestURI().getPath(), KaixinStandIn.readForm(exchange.getRequestBody()));
		int code = answer == null ? 400 : 200;
		byte[] body = (answer == null ? "" : answer).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The JSON reply to one post, or null for a refused one (answered 400).
	 */
	public static synchronized String reply(String path, Map<String, String> form) {
		if (path.endsWith("/renren_api/session_key")) {
			String token = form.get("oauth_token");
			if (token == null || token.length() == 0)
				return null;
			String key = UUID.randomUUID().toString().replace("-", "");
			String uid = String.valueOf(token.hashCode() & 0x7fffffff);
			sessions.put(key, uid);
			return "{\"renren_token\":{\"session_key\":\"" + key + "\",\"session_secret\":\""
					+ UUID.randomUUID().toString().replace("-", "") + "\"},\"user\":{\"id\":\"" + uid + "\"}}";
		}
		if (path.endsWith("/restserver.do")) {
			if (!sessions.containsKey(form.get("session_key")))
				return "{\"error_code\":450,\"error_msg\":\"session_key无效\"}";
			if (!"status.set".equals(form.get("method")) || form.get("status") == null || form.get("status").trim().length() == 0)
				return "{\"error_code\":100,\"error_msg\":\"参数错误\"}";
			return "{\"result\":1}";
		}
		return null;
	}
}

/*
 * Stand-in for the Renren (人人网) services the app posts to: not the vendor's service.
 *   POST http://graph.renren.com/renren_api/session_key  (HttpConnectApi.getRenren, form oauth_token)
 *        -> {"renren_token":{"session_key":..,"session_secret":..},"user":{"id":..}} as
 *           JsonParser.getRenrenData reads it
 *   POST http://api.renren.com/restserver.do  (HttpConnectApi.setRenren, form method=status.set,
 *        session_key, status) -> {"result":1}; the status is kept nowhere
 * The token comes from RenrenAuthActivity, the sign-in stand-in. JDK only. Mount it on the stand-in
 * server at the paths /renren_api/session_key and /restserver.do.
 */
package com.taltato.openInterface.renren;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.taltato.openInterface.kaixin.KaixinStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

public class RenrenStandIn implements HttpHandler {
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = reply(exchange.getRequestURI().getPath(), KaixinStandIn.readForm(exchange.getRequestBody())).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The JSON reply to one post.
	 */
	public static String reply(String path, Map<String, String> form) {
		if (path.endsWith("/renren_api/session_key")) {
			String token = String.valueOf(form.get("oauth_token"));
			String key = UUID.randomUUID().toString().replace("-", "");
			String uid = String.valueOf(token.hashCode() & 0x7fffffff);
			return "{\"renren_token\":{\"session_key\":\"" + key + "\",\"session_secret\":\""
					+ UUID.randomUUID().toString().replace("-", "") + "\"},\"user\":{\"id\":\"" + uid + "\"}}";
		}
		// /restserver.do
		return "{\"result\":1}";
	}
}

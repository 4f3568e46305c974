package com.taltato.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.taltato.json.JsonParser;

/**
 * JsonParser turning server replies into the data classes, each reply handed over as
 * HttpConnectApi hands it: an HttpResponse whose entity holds the JSON text.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserRulesTest {

	private final JsonParser parser = JsonParser.getInstance();

	private static HttpResponse reply(String json) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new ByteArrayEntity(json.replace('\'', '"').getBytes("UTF-8")));
		return response;
	}

	/** Replies the jobs' tests never get: a refused login, push or follow list, and a sold-out coupon. */
	@Test
	public void refusedRepliesGiveNothingOrTheirState() throws Exception {
		assertNull(parser.getLogin(reply("{'state':5}")));
		assertNull(parser.getPushDetail(reply("{'state':0}")));
		assertNull(parser.getPublishList(reply("{'state':0}")));
		assertEquals("-1", parser.getCoupon(reply("{'state':'-1','cc':''}")).getState());
	}
}

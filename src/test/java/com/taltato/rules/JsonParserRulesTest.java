package com.taltato.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.taltato.json.JsonParser;
import com.taltato.object.Listobject.AdverPicList;
import com.taltato.object.Listobject.BankList;
import com.taltato.object.Listobject.BrandList;
import com.taltato.object.Listobject.CouponIDList;
import com.taltato.object.Listobject.MessageList;
import com.taltato.object.Listobject.WidgetList;
import com.taltato.object.baseobject.BizArea;
import com.taltato.object.baseobject.GongKaUser;
import com.taltato.object.baseobject.PushDetail;
import com.taltato.object.requestobject.RequestBankData;
import com.taltato.object.requestobject.RequestCityAreaData;
import com.taltato.object.requestobject.RequestCityData;
import com.taltato.object.requestobject.RequestOrderData;
import com.taltato.object.requestobject.RequestTypeData;
import com.taltato.object.requestobject.ResquestBizAreaData;

/**
 * JsonParser turning server replies into the data classes, each reply handed over as
 * HttpConnectApi hands it: an HttpResponse whose entity holds the JSON text. Chinese text is
 * written as JSON \\u escapes so the reply's bytes are plain ASCII.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParserRulesTest {

	private final JsonParser parser = JsonParser.getInstance();

	private static HttpResponse reply(String json) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new ByteArrayEntity(json.replace('\'', '"').getBytes("UTF-8")));
		return response;
	}

	@Test
	public void startListsBecomeCitiesAreasCategoriesAndCards() throws Exception {
		RequestCityData cities = parser.getCitylist(reply(
				"{'state':'1','ver':'3','cil':[{'id':'1101','nm':'\\u5317\\u4eac'},{'id':'3101','nm':'\\u4e0a\\u6d77'}]}"));
		assertEquals(2, cities.getCityList().getCount());
		assertEquals(1101, cities.getCityList().getItem(0).getId());
		assertEquals("北京", cities.getCityList().getItem(0).getName());

		ResquestBizAreaData areas = parser.getArealist(reply(
				"{'state':'1','ver':'2','arl':[{'id':'110101','cid':'1101','bin':'\\u738b\\u5e9c\\u4e95'}]}"));
		BizArea area = areas.getBizAreaist().getItem(0);
		assertEquals(110101, area.getId());
		assertEquals(1101, area.getCityId());
		assertEquals("王府井", area.getName());

		RequestTypeData types = parser.getTypelist(reply(
				"{'state':'1','ver':'1','tyl':[{'cd':'1000','tyn':'\\u7f8e\\u98df'}]}"));
		assertEquals(1000, types.getTypeList().getItem(0).getId());
		assertEquals("美食", types.getTypeList().getItem(0).getName());

		// The bank's name comes in "ty"; banks and cards come in one list, told apart by id
		RequestBankData cards = parser.getcardlist(reply(
				"{'state':'1','ver':'5','cal':[{'id':'10000','im':'b1.png','ty':'CMB','cnm':''},"
						+ "{'id':'10001','im':'c1.png','ty':'CMB','cnm':'Gold'}]}"));
		BankList bankList = cards.getBankList();
		assertEquals(2, bankList.getCount());
		assertEquals(10001, bankList.getItem(1).getId());
		assertEquals("CMB", bankList.getItem(1).getBankName());
		assertEquals("Gold", bankList.getItem(1).getCardName());
		assertEquals("c1.png", bankList.getItem(1).getImageUrl());
		assertEquals(0, bankList.getItem(1).getSelected());

		RequestCityAreaData where = parser.getCityArea(reply("{'state':'1','cid':'1101','aid':'110103'}"));
		assertEquals("1", where.getState());
		assertEquals(1101, where.getCityId());
		assertEquals(110103, where.getAreaId());
	}

	@Test
	public void loginPushCouponIdsAndOrderReplies() throws Exception {
		// login: state 1 carries the account, 0 is a wrong password (2), 2 an unknown name (3)
		GongKaUser user = parser.getLogin(reply("{'state':1,'uid':77,'invite':3,'sts':1}"));
		assertEquals(77, user.getUid());
		assertEquals(3, user.getInvite());
		assertEquals(1, user.getStatus());
		assertEquals(2, parser.getLogin(reply("{'state':0}")).getStatus());
		assertEquals(3, parser.getLogin(reply("{'state':2}")).getStatus());
		assertNull(parser.getLogin(reply("{'state':5}")));

		PushDetail push = parser.getPushDetail(reply(
				"{'state':1,'ty':2,'tyid':'501','des':'\\u65b0\\u5238','title':'Taltato'}"));
		assertEquals(2, push.getType());
		assertEquals("501", push.getTypeID());
		assertEquals("新券", push.getDes());
		assertEquals("Taltato", push.getTitle());
		assertNull(parser.getPushDetail(reply("{'state':0}")));

		CouponIDList mine = parser.getMyCouponIDList(reply(
				"{'state':'1','cnl':[{'id':'501','cc':'A501','snm':'s','add':'a','tg':'9','uid':'77','cst':0},"
						+ "{'id':'502','cc':'A502','snm':'s','add':'a','tg':'0','uid':'yid','cst':1}]}"))
				.getCouponIDList();
		assertEquals(2, mine.getCount());
		assertEquals("501", mine.getItem(0).getId());
		assertEquals("A501", mine.getItem(0).getCode());
		assertEquals("9", mine.getItem(0).getUserType());
		assertEquals("77", mine.getItem(0).getUserID());
		assertEquals(1, mine.getItem(1).getStatus());

		RequestOrderData order = parser.getCreateOrder(reply("{'state':1,'oid':9001}"));
		assertEquals(1, order.getState());
		assertEquals(9001, order.getOrderID());
		assertEquals("A777", parser.getCoupon(reply("{'state':'1','cc':'A777'}")).getCode());
		assertEquals("-1", parser.getCoupon(reply("{'state':'-1','cc':''}")).getState());
	}

	@Test
	public void brandsMessagesBannersAndWidgetRows() throws Exception {
		BrandList follows = parser.getPublishList(reply(
				"{'state':1,'list':[{'bid':12,'nm':'KFC','img':'k.png','des':'d','tn':4,'un':2}]}"));
		assertEquals(12, follows.getItem(0).getId());
		assertEquals("KFC", follows.getItem(0).getName());
		assertEquals("k.png", follows.getItem(0).getImage_url());
		assertEquals(2, follows.getItem(0).getUnreadCount());
		assertNull(parser.getPublishList(reply("{'state':0}")));
		BrandList found = parser.getSearchBrand(reply("{'state':1,'bl':[{'bid':13,'bnm':'McD'}]}"));
		assertEquals(13, found.getItem(0).getId());
		assertEquals("McD", found.getItem(0).getName());

		MessageList messages = parser.getMessageList(reply(
				"{'state':1,'list':[{'cid':501,'status':1,'prc':0,'content':'c','time':1356969600}]}"));
		assertEquals(501, messages.getItem(0).getCouponID());
		assertEquals(1, messages.getItem(0).getStatus());
		assertEquals(1356969600, messages.getItem(0).getTime());

		// Banners: image under the advert folder, their coupons under the coupon folder
		AdverPicList banners = parser.getAdvert(reply(
				"{'state':'1','asl':[{'id':'1','ty':'1','im':'a.png','url':'u','title':'t','to':2,"
						+ "'spl':[{'cid':'501','img':'c.png','cnm':'n','des':'d','dstype':1}]}]}"));
		assertEquals(1, banners.getCount());
		assertEquals(1, banners.getItem(0).getType());
		assertEquals(2, banners.getItem(0).getTo());
		assertTrue(banners.getItem(0).getImg_url().endsWith("/upload/image/adver/a.png"));
		assertEquals("501", banners.getItem(0).getContentList().get(0).getId());

		// Widget: ads are type 20 before the shop rows, which keep their "ty"
		WidgetList rows = parser.getWidget(reply(
				"{'state':'1','ll':'x','adl':[{'id':1,'cid':501,'dstype':0,'nm':'ad','cn':'c','im':'a.png','dis':'100','mid':3}],"
						+ "'spl':[{'id':2,'cid':502,'nm':'shop','cn':'c','im':'s.png','dis':'200','ty':1,'mid':4}]}"));
		assertEquals(2, rows.getCount());
		assertEquals(20, rows.getItem(0).getType());
		assertEquals(501, rows.getItem(0).getAdv_id());
		assertEquals(1, rows.getItem(1).getType());
		assertEquals("200", rows.getItem(1).getDis());
		// The widget keeps its rows in a file between updates
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(rows);
		out.close();
		WidgetList back = (WidgetList) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("shop", back.getItem(1).getTitle());
		assertEquals(4, back.getItem(1).getMid());
	}
}

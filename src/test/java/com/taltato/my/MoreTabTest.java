/*
 * Drives the More tab through the app's own activities under Robolectric, reusing TabFlow's server
 * reset, tab navigation and list readers. Each test first sets the inherited main field with
 * AppHost.startToMain, because every helper here finds its views through main. A test clicks a
 * view, calls AppHost.settle before reading anything that waits on a server reply, then checks
 * toasts, dialogs, the static flags in ContextApplication and the server's own records (outbox,
 * feedbacks, data). The static helpers type text, pick cards, drive spinners and pause and resume
 * screens, as the user or the system would.
 */
package com.taltato.my;

import static com.taltato.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.taltato.AppHost;
import com.taltato.activity.R;
import com.taltato.activity.tabs.channel.GongKaActivity;
import com.taltato.activity.tabs.more.AccountActivity;
import com.taltato.activity.tabs.more.CardActivity;
import com.taltato.activity.tabs.more.MoreActivity;
import com.taltato.activity.tabs.more.SetActivity;
import com.taltato.activity.tabs.more.SupportActivity;
import com.taltato.activity.view.WebViews;
import com.taltato.context.ContextApplication;
import com.taltato.database.dataoperate.RequestDB;
import com.taltato.utils.DataStore;

/** The More tab from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends TabFlow {

	/** Staff sign-in from the account row, then change password, invite, forgotten password, log out. */
	@Test
	public void accountPasswordInviteForgotLogout() throws Exception {
		main = AppHost.startToMain();
		// Records a follow of brand 101 on the server and saves that brand's first coupon, so
		// later My coupons checks expect exactly one row.
		followOnServer(101);
		collect(openFollows(), 0);
		AccountActivity account = signIn("staff@taltato.example", "123456");
		assertEquals("员工特惠登录", ((TextView) account.findViewById(R.id.title)).getText().toString());
		assertEquals("已邀请0人", ((TextView) account.findViewById(R.id.invitenum)).getText().toString());

		// The change row comes first; the old, new and repeated passwords then go into oldp, newp
		// and pwd.
		account.findViewById(R.id.change).performClick();
		type(account, R.id.oldp, "123456");
		type(account, R.id.newp, "654321");
		type(account, R.id.pwd, "654321");
		account.findViewById(R.id.sure).performClick();
		AppHost.settle(1500);
		assertEquals("恭喜您，密码修改成功", toast());
		// staff() reads the account map straight from the server's data, so this checks what the
		// server stored, not only what the screen said.
		assertEquals("654321", staff().get("pwd"));

		account.findViewById(R.id.invite).performClick();
		// The two addresses are split by a full-width comma, which the send is expected to accept.
		type(account, R.id.invites, "li@work.example，wang@work.example");
		account.findViewById(R.id.send).performClick();
		AppHost.settle(1500);
		assertEquals("邀请发送成功", toast());
		// Each outbox entry is a String array with the recipient at index 0, and the addresses are
		// expected in the order typed: with n = 5, wang is at index 4 and li at index 3.
		int n = AppHost.server.outbox.size();
		assertEquals("wang@work.example", AppHost.server.outbox.get(n - 1)[0]);
		assertEquals("li@work.example", AppHost.server.outbox.get(n - 2)[0]);

		account.findViewById(R.id.getpwd).performClick();
		// The reset screen is another AccountActivity, started from the account screen and told
		// apart only by its title.
		AccountActivity reset = AppHost.follow(account, AccountActivity.class).get();
		assertEquals("重置密码", ((TextView) reset.findViewById(R.id.title)).getText().toString());
		type(reset, R.id.email, "staff@taltato.example");
		reset.findViewById(R.id.submit).performClick();
		AppHost.settle(1500);
		assertEquals("提交成功", toast());
		assertTrue(reset.isFinishing());
		String[] mail = AppHost.server.outbox.get(AppHost.server.outbox.size() - 1);
		assertEquals("staff@taltato.example", mail[0]);
		// The body is compared with the password read after the reset, so the test holds whatever
		// new password the server chose.
		assertEquals("您的新密码：" + staff().get("pwd"), mail[1]);

		account.findViewById(R.id.logout).performClick();
		confirm();
		assertFalse(ContextApplication.isUserActivity);
		assertFalse(ContextApplication.isGongKaLogin);
		// After logout the account screen is expected to open the staff sign-in and finish itself.
		AppHost.follow(account, GongKaActivity.class);
		assertTrue(account.isFinishing());
		// signed out, My coupons still lists the saved coupon
		assertEquals(1, rows((ListView) openMyCoupons(main).findViewById(R.id.mycoupon_list)).size());
	}

	/**
	 * Radius, sort order, a credit card, push off, Sina binding from its row (Kaixin's row opens its
	 * sign-in), frequent places, and clearing expired coupons, which keeps the coupons still valid.
	 */
	@Test
	public void settings() throws Exception {
		main = AppHost.startToMain();
		followOnServer(101);
		collect(openFollows(), 0);

		SetActivity set = openSettings();
		// The d row has to be tapped before its spinner is used; the s row likewise before sortsp.
		set.findViewById(R.id.d).performClick();
		choose((Spinner) set.findViewById(R.id.dissp), 2);
		set.findViewById(R.id.s).performClick();
		choose((Spinner) set.findViewById(R.id.sortsp), 2);
		assertEquals("2公里", ((TextView) set.findViewById(R.id.dis)).getText().toString());
		assertEquals("距离", ((TextView) set.findViewById(R.id.sort)).getText().toString());
		RequestDB db = new RequestDB(set, "Taltato", 1);
		db.openRead();
		Cursor c = db.fetchAllRecords();
		assertTrue(c.moveToFirst());
		String saved = "";
		// Builds "column=value " for every column of the first settings row; the trailing space
		// keeps "=2000 " from matching a value like 20000.
		for (int i = 0; i < c.getColumnCount(); i++)
			saved += c.getColumnName(i) + "=" + c.getString(i) + " ";
		c.close();
		db.close();
		// Position 2 of each spinner is expected to be stored as 2000 for the radius and 3 for the
		// sort; the whole row is the failure message.
		assertTrue(saved, saved.contains("=2000 ") && saved.contains("=3 "));

		set.findViewById(R.id.c).performClick();
		CardActivity cards = AppHost.follow(set, CardActivity.class).get();
		ExpandableListView elv = (ExpandableListView) cards.findViewById(R.id.card_list);
		pickCard(elv, 0);
		assertEquals(1, ContextApplication.cardCount);
		cards.finish();
		// The card count label is expected to change only once the settings screen goes through a
		// pause and resume.
		resume(set);
		assertEquals("1张", ((TextView) set.findViewById(R.id.count)).getText().toString());

		set.findViewById(R.id.push).performClick();
		confirm();
		assertFalse(ContextApplication.is_Receive_Push);
		assertFalse(DataStore.fetchIsPush(set));
		// The push row's background must come from R.drawable.s_2, read through Robolectric's
		// record of the resource id a drawable was created from.
		assertEquals(R.drawable.s_2, shadowOf(set.findViewById(R.id.push).getBackground()).getCreatedFromResId());

		set.findViewById(R.id.cqd).performClick();
		// Only checks that the row starts a CqdActivity; the screen itself is not used.
		AppHost.follow(set, com.taltato.activity.tabs.more.CqdActivity.class);

		// clearing expired coupons keeps the coupon still valid, signed out (local only) and bound (server first)
		set.findViewById(R.id.clear).performClick();
		confirm();
		// Signed out, the clear is local, and its toast text differs from the bound case below.
		assertEquals("删除过期优惠券成功！", toast());
		ListView list = (ListView) openMyCoupons(main).findViewById(R.id.mycoupon_list);
		assertEquals(1, rows(list).size());

		set.findViewById(R.id.kaixin).performClick();
		// The R.id.kaixin row is expected to open a sign-in dialog, read as the latest AlertDialog
		// Robolectric saw.
		assertEquals("登录开心网", shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		bindSina(set, "weibo_fan");
		assertTrue(ContextApplication.isUserActivity);
		assertEquals(1, ContextApplication.bindUser.getEutype());
		// The More tab is reopened after binding so the My coupons view is opened on a fresh tab
		// switch.
		openMore();
		assertEquals("the account's coupons, downloaded", 1, rows((ListView) openMyCoupons(main).findViewById(R.id.mycoupon_list)).size());

		set.findViewById(R.id.clear).performClick();
		confirm();
		// Bound, the clear waits on a server reply, hence the settle and a different toast.
		AppHost.settle(1500);
		assertEquals("清除成功！", toast());
		openMore();
		assertEquals(1, rows((ListView) openMyCoupons(main).findViewById(R.id.mycoupon_list)).size());
	}

	/** Feedback reaches the server; About, Help and the recommended-apps page open. */
	@Test
	public void feedbackAboutHelpApps() throws Exception {
		main = AppHost.startToMain();
		MoreActivity more = openMore();
		more.findViewById(R.id.advice).performClick();
		// Screens opened from the More tab are followed from main, not from the MoreActivity.
		SupportActivity advice = AppHost.follow(main, SupportActivity.class).get();
		assertEquals("意见反馈", ((TextView) advice.findViewById(R.id.title)).getText().toString());
		type(advice, R.id.advice, "希望增加更多城市");
		type(advice, R.id.contact, "me@mail.example");
		advice.findViewById(R.id.post).performClick();
		AppHost.settle(1500);
		assertEquals("提交反馈成功！", toast());
		String fb = AppHost.server.feedbacks.get(AppHost.server.feedbacks.size() - 1);
		// The server stores feedback as id, contact in brackets, then the text; endsWith leaves
		// any prefix unchecked.
		assertTrue(fb, fb.endsWith(ContextApplication.TALTATO_ID + " [me@mail.example] 希望增加更多城市"));

		more.findViewById(R.id.about).performClick();
		SupportActivity about = AppHost.follow(main, SupportActivity.class).get();
		assertEquals("关于", ((TextView) about.findViewById(R.id.title)).getText().toString());

		more.findViewById(R.id.help).performClick();
		WebViews help = AppHost.follow(main, WebViews.class).get();
		// The page's URL is read from the WebView shadow's last loaded URL, since the WebView may
		// not fetch anything under Robolectric.
		assertEquals("http://portal.example/index_android.html", shadowOf(webView(help)).getLastLoadedUrl());
		more.findViewById(R.id.app).performClick();
		WebViews apps = AppHost.follow(main, WebViews.class).get();
		assertEquals("http://portal.example/index_jptj_az.html", shadowOf(webView(apps)).getLastLoadedUrl());
	}

	/** The rules the More jobs rest on: a wrong old password, invalid e-mails, the 10-card limit, an empty feedback. */
	@Test
	public void errorPaths() throws Exception {
		main = AppHost.startToMain();
		AccountActivity account = signIn("staff@taltato.example", "123456");
		account.findViewById(R.id.change).performClick();
		type(account, R.id.oldp, "000000");
		type(account, R.id.newp, "654321");
		type(account, R.id.pwd, "654321");
		account.findViewById(R.id.sure).performClick();
		AppHost.settle(1500);
		assertEquals("对不起,您输入的旧密码有误", toast());
		// The stored password is unchanged after the rejected change.
		assertEquals("123456", staff().get("pwd"));
		account.findViewById(R.id.back).performClick();

		// Counted before the bad invite and both reset attempts; the equality at the end shows
		// none of the three sent any mail.
		int mails = AppHost.server.outbox.size();
		account.findViewById(R.id.invite).performClick();
		// The second address has no @, so the whole send is refused, the valid first address
		// included.
		type(account, R.id.invites, "li@work.example，wang-at-work");
		account.findViewById(R.id.send).performClick();
		assertEquals("您输入的邮箱地址错误，多个邮箱请用逗号隔开", toast());
		account.findViewById(R.id.getpwd).performClick();
		AccountActivity reset = AppHost.follow(account, AccountActivity.class).get();
		type(reset, R.id.email, "staff-at-taltato");
		reset.findViewById(R.id.submit).performClick();
		// The expected toast ends with a space and must match exactly.
		assertEquals("请输入正确的邮箱地址 ", toast());
		// A well-formed address with no account reaches the server and gets its refusal.
		type(reset, R.id.email, "nobody@taltato.example");
		reset.findViewById(R.id.submit).performClick();
		AppHost.settle(1500);
		assertEquals("此帐号还未开通。", toast());
		assertEquals(mails, AppHost.server.outbox.size());

		SetActivity set = openSettings();
		set.findViewById(R.id.c).performClick();
		CardActivity cards = AppHost.follow(set, CardActivity.class).get();
		ExpandableListView elv = (ExpandableListView) cards.findViewById(R.id.card_list);
		for (int i = 0; i < 10; i++)
			pickCard(elv, i);
		assertEquals(10, ContextApplication.cardCount);
		// An eleventh card needs index 10, so the card list must hold at least 11 cards or
		// pickCard throws.
		pickCard(elv, 10);
		assertEquals("对不起，您最多只能选择10个信用卡。", dialogMessage());
		assertEquals(10, ContextApplication.cardCount);
		// Tapping a ticked card unticks it, allowed even at the limit.
		pickCard(elv, 0);
		assertEquals("a card can still be taken off", 9, ContextApplication.cardCount);

		openMore().findViewById(R.id.advice).performClick();
		SupportActivity advice = AppHost.follow(main, SupportActivity.class).get();
		int fbs = AppHost.server.feedbacks.size();
		advice.findViewById(R.id.post).performClick();
		// Only 500 ms settle, and the feedback count must be unchanged: the empty text is refused
		// with no server record.
		AppHost.settle(500);
		assertEquals("您还没有填写意见哦", toast());
		assertEquals(fbs, AppHost.server.feedbacks.size());
	}

	// ------------------------------------------------------------------ helpers

	/** More → 帐号 while signed out opens the staff sign-in; signing in there opens the account screen. */
	AccountActivity signIn(String email, String pwd) {
		// Signed out, the account row opens the staff sign-in screen; main must already be set.
		openMore().findViewById(R.id.account).performClick();
		GongKaActivity gk = AppHost.follow(main, GongKaActivity.class).get();
		// The sign-in screen takes the e-mail in its oldp field.
		type(gk, R.id.oldp, email);
		type(gk, R.id.pwd, pwd);
		gk.findViewById(R.id.login).performClick();
		AppHost.settle(1500);
		return AppHost.follow(gk, AccountActivity.class).get();
	}

	/**
	 * Throws ClassCastException if the id is not an EditText.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The server data holds plain Objects, hence the unchecked casts to a list of account maps.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> staff() {
		for (Object o : (java.util.List<Object>) AppHost.server.data.get("accounts")) {
			Map<String, Object> a = (Map<String, Object>) o;
			if ("staff@taltato.example".equals(a.get("email")))
				return a;
		}
		// No matching account gives null, so a caller's get would throw NullPointerException.
		return null;
	}

	/** Taps the n-th card (counted over all banks' cards), as a tap on its row does. */
	static void pickCard(ExpandableListView elv, int n) {
		android.widget.ExpandableListAdapter a = elv.getExpandableListAdapter();
		// Subtracts each group's child count from n until n falls inside a group: with groups of 2
		// and 1 cards, n = 2 skips group 0 (n becomes 0) and picks child 0 of group 1.
		for (int g = 0; g < a.getGroupCount(); g++) {
			if (n >= a.getChildrenCount(g)) {
				n -= a.getChildrenCount(g);
				continue;
			}
			// A child of a collapsed group has no flat list position, so the group is expanded
			// first.
			elv.expandGroup(g);
			int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, n));
			// A fresh row view is built from the adapter and passed to the click, as a real tap
			// passes the row.
			View row = a.getChildView(g, n, false, null, elv);
			elv.performItemClick(row, flat, a.getChildId(g, n));
			AppHost.settle(200);
			return;
		}
		// Reached when n is at least the total number of cards.
		throw new AssertionError("no such card");
	}

	/** The spinner's dropdown: the user picks a position, the spinner reports it to its listener. */
	static void choose(Spinner sp, int pos) {
		sp.setSelection(pos);
		// The listener is called by hand so the choice is handled now, not on a later layout pass.
		sp.getOnItemSelectedListener().onItemSelected(sp, sp.getSelectedView(), pos, sp.getItemIdAtPosition(pos));
		AppHost.settle(300);
	}

	static WebView webView(WebViews page) {
		// Expects the page's WebView as the first child of the activity's content frame.
		return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void resume(android.app.Activity a) {
		// Pauses and resumes any activity, like TabFlow.back, but with a shorter settle.
		android.app.Instrumentation in = new android.app.Instrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		AppHost.settle(500);
	}
}

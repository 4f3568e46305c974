/*
 * Pins Utility's input checks and date rules by their boundary cases, with no app screens
 * involved: passwords, one or several e-mail addresses, mobile numbers, whole days left until an
 * end time, and the date shown for a time in seconds.
 */
package com.taltato.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.taltato.object.baseobject.Coupon;
import com.taltato.utils.Utility;

/**
 * Utility's input checks (the account, invite, login and order forms) and its date rules (days
 * left of a coupon, the date under a brand message).
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

	/**
	 * Milliseconds in an hour; coupon end times below are built in milliseconds, then divided by
	 * 1000 because Coupon takes its end time in seconds.
	 */
	private static final long HOUR = 60L * 60 * 1000;

	@Test
	public void inputChecksAcceptOnlyWhatTheFormsAskFor() {
		// 密码必须由6-16个字符组成
		assertFalse(Utility.isPwdValid("12345"));
		// The length bounds are inclusive at 6 and 16 characters, and null gives false rather than
		// throwing.
		assertTrue(Utility.isPwdValid("123456"));
		assertTrue(Utility.isPwdValid("abcdefghijklmnop"));
		assertFalse(Utility.isPwdValid("abcdefghijklmnopq"));
		assertFalse(Utility.isPwdValid(null));

		assertTrue(Utility.isEmail("zhang.san@example.com.cn"));
		// Spaces around the address are accepted, but a space inside it, a missing @ or a domain
		// without a dot is not.
		assertTrue(Utility.isEmail(" li_si+tag@mail.example.com "));
		assertFalse(Utility.isEmail("zhangsan@example"));
		assertFalse(Utility.isEmail("zhangsan.example.com"));
		assertFalse(Utility.isEmail("zhang san@example.com"));
		assertFalse(Utility.isEmail(""));

		// 同事的邮箱，多个用逗号分隔 (AccountActivity turns "，" into "," first)
		assertTrue(Utility.isEmails("a@example.com"));
		// A space after a comma is allowed, a trailing comma leaves an empty entry that fails, and
		// only commas separate.
		assertTrue(Utility.isEmails("a@example.com,b@example.cn, c@example.net"));
		assertFalse(Utility.isEmails("a@example.com,b@example"));
		assertFalse(Utility.isEmails("a@example.com,"));
		assertFalse(Utility.isEmails("a@example.com;b@example.com"));
		assertFalse(Utility.isEmails(""));

		// Eleven digits starting 13 or 18 pass; a 12 prefix, ten or twelve digits, a letter or a
		// country code fail.
		assertTrue(Utility.isMobileNO("13800138000"));
		assertTrue(Utility.isMobileNO("18912345678"));
		assertFalse(Utility.isMobileNO("12800138000"));
		assertFalse(Utility.isMobileNO("1380013800"));
		assertFalse(Utility.isMobileNO("138001380001"));
		assertFalse(Utility.isMobileNO("1380013800a"));
		assertFalse(Utility.isMobileNO("+8613800138000"));
	}

	@Test
	public void daysLeftCountFromNowToAnEndInSeconds() {
		long now = 1356969600000L; // 2013-01-01 00:00 GMT+8
		// The start is in milliseconds and the end in seconds; results match rounding the
		// difference up to whole days: 36 h is 1.5, giving 2; 1 h gives 1; -1 h gives 0; -36 h
		// gives -1.
		long nowSec = now / 1000;
		assertEquals(2, Utility.getDaysBetween(now, nowSec + 36 * 3600));
		assertEquals(1, Utility.getDaysBetween(now, nowSec + 24 * 3600));
		assertEquals(1, Utility.getDaysBetween(now, nowSec + 3600));
		assertEquals(0, Utility.getDaysBetween(now, nowSec));
		assertEquals(0, Utility.getDaysBetween(now, nowSec - 3600));
		assertEquals(-1, Utility.getDaysBetween(now, nowSec - 36 * 3600));

		// As a coupon takes it from its "ed": still valid shows days left, past shows expired
		Coupon valid = new Coupon();
		valid.setUseEndTime("" + (System.currentTimeMillis() + 3 * 24 * HOUR - HOUR) / 1000);
		assertEquals(3, valid.getDueData());
		Coupon expired = new Coupon();
		expired.setUseEndTime("" + (System.currentTimeMillis() - 2 * HOUR) / 1000);
		assertTrue(expired.getDueData() <= 0);

		// 有效期至 yyyy-MM-dd in Beijing time, whatever the device's zone
		assertEquals("1970-01-01", Utility.getTimeShow("0"));
		assertEquals("2013-01-01", Utility.getTimeShow("1356969600"));
		assertEquals("2012-12-31", Utility.getTimeShow("1356969599"));
		assertEquals("", Utility.getTimeShow("abc"));
	}
}

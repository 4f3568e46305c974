package com.taltato.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.taltato.utils.StringUtil;

/**
 * The A-Z list of business areas on the Search tab: SearchActivity puts an area into bucket
 * getIndex(cn2py(name).charAt(0)) of 28, shows buckets 0 to 24 in order, and bucket 0 holds the
 * frequent places.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaIndexRulesTest {

	private static int bucket(String name) {
		return StringUtil.getIndex(StringUtil.cn2py(name).charAt(0));
	}

	@Test
	public void areasFallIntoTheBucketOfTheirFirstPinyinLetter() {
		assertEquals("ZHONGGUANCUN", StringUtil.cn2py("中关村"));
		assertEquals("LUJIAZUI", StringUtil.cn2py("陆家嘴"));
		assertEquals("798YISHUQU", StringUtil.cn2py("798艺术区"));
		assertEquals("IFC", StringUtil.cn2py("ifc"));

		// In pinyin order the areas come out in rising buckets, each after the frequent places
		// (0) and inside the 25 that the screen lists
		String[] byPinyin = { "安贞", "国贸", "华强北", "陆家嘴", "前门", "人民广场", "三里屯", "天河城",
				"王府井", "西单", "亚运村", "中关村" };
		int last = 0;
		for (int i = 0; i < byPinyin.length; i++) {
			int b = bucket(byPinyin[i]);
			assertTrue(byPinyin[i] + " in " + b + " after " + last, b > last);
			assertTrue(byPinyin[i] + " in " + b, b < 25);
			last = b;
		}
		assertEquals(1, bucket("安贞"));
		assertEquals(23, bucket("中关村"));
		// Areas of one letter share its bucket, whatever the case of a Latin name
		assertEquals(bucket("西单"), bucket("徐家汇"));
		assertEquals(bucket("王府井"), bucket("wanda"));
		// Every letter a syllable can start with has its own bucket; anything else goes last
		String letters = "ABCDEFGHJKLMNOPQRSTWXYZ";
		for (int i = 0; i < letters.length(); i++) {
			assertEquals(i + 1, StringUtil.getIndex(letters.charAt(i)));
		}
		assertEquals(24, bucket("798艺术区"));
		assertEquals(24, StringUtil.getIndex('I'));
	}
}

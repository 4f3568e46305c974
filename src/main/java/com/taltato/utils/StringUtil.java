package com.taltato.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin helpers for the business-area list, which groups areas by the first letter of their
 * name's pinyin.
 */
public class StringUtil {

	/**
	 * Letters a pinyin syllable can start with, in order; I, U and V start none. Their place plus
	 * one is the bucket getIndex returns.
	 */
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * 汉字转拼音, upper case without tones: "中关村" gives "ZHONGGUANCUN". A character with several
	 * readings takes the first; other characters are kept (letters upper-cased).
	 */
	public static String cn2py(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (py != null && py.length > 0) {
				sb.append(py[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * The bucket of SearchActivity's area list for a first letter: 0 is the frequent places, 1-23
	 * the letters A-Z without I, U and V (A gives 1, Z gives 23) and 24 anything else.
	 */
	public static int getIndex(char c) {
		int index = LETTERS.indexOf(Character.toUpperCase(c));
		if (index < 0) {
			return 24;
		}
		return index + 1;
	}
}

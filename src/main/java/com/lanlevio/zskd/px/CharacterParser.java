/*
 * Converts text to toneless lowercase pinyin with one shared pinyin4j format, leaving characters
 * that have no reading unchanged.
 */
package com.lanlevio.zskd.px;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class CharacterParser {

	private static CharacterParser instance = null;

	private final HanyuPinyinOutputFormat format;

	/**
	 * Lowercase, no tone marks, and ü written as v.
	 */
	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * 把一串文字转成拼音：汉字换成它的拼音（多音字取第一个读音），其它字符原样保留
	 */
	public String getSelling(String chs) {
		// null yields an empty string.
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				// pinyin4j gives no readings for characters that are not Chinese, so they are
				// appended as they are.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A format error is handled like a character with no reading.
				pinyins = null;
			}
			if (pinyins != null && pinyins.length > 0) {
				// For example, "中A1" becomes "zhongA1".
				buffer.append(pinyins[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}

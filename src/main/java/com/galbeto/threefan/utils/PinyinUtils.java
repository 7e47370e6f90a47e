/*
 * Converts Chinese text to pinyin with the pinyin4j library, either as full lowercase toneless
 * syllables or as a run of initial letters. Both methods walk the input one char at a time,
 * convert the characters the library maps and keep the rest; no state is shared between calls.
 */
package com.galbeto.threefan.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
	public static String getPinYin(String str) {

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		str = str.trim();
		char[] charStr = str.toCharArray();
		String pinyin = "";
		try {
			for (int i = 0, len = charStr.length; i < len; i++) {
				char strChar = charStr[i];

				String charString = Character.toString(strChar);
				// Only chars in the CJK range U+4E00 to U+9FA5 go to the library; letters, digits
				// and punctuation are copied unchanged.
				if (charString.matches("[\\u4E00-\\u9FA5]+")) {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(
							strChar, format);
					// A character with several readings always takes the first reading the library
					// returns, so polyphonic characters may come out with the wrong syllable.
					pinyin += pinyins[0];
				} else {
					pinyin += Character.toString(strChar);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		return pinyin;
	}

	public static String getFirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char curchar : arr) {
			// Every char above 128 is offered to the library; a null result, for a symbol it
			// cannot map, drops that char entirely.
			if (curchar > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							curchar, defaultFormat);
					if (temp != null) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(curchar);
			}
		}
		// \W removes everything that is not a letter, digit or underscore, so spaces and
		// punctuation from the ASCII branch are dropped as well.
		return pybf.toString().replaceAll("\\W", "").trim();
	}
}

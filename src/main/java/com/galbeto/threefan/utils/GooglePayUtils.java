/*
 * Extracts the first price-shaped number from a displayed price string and, separately, whatever
 * text remains once all numbers and ASCII letters are removed.
 */
package com.galbeto.threefan.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GooglePayUtils {
    /**
     * 提取金额数字
     */
    public static String findPriceInt(String str) {
        String updatedStrNeg = null;
        // Matches digits, one optional comma, digits, an optional dot, then digits. For example,
        // "US$1,299.99" matches "1,299.99", which is returned here as "1299.99" with the decimal
        // part kept. A string with no digit gives null.
        Matcher m = Pattern.compile("\\d+,?\\d*\\.?\\d*").matcher(str);
        if (m.find()) {
            updatedStrNeg = m.group();
            if (updatedStrNeg != null && updatedStrNeg.contains(",")) {
                updatedStrNeg = updatedStrNeg.replaceAll(",", "");
            }
        }
        return updatedStrNeg;

    }

    /**
     * 提取金额数字
     */
    public static String findPriceShow(String str) {
        String updatedStrNeg = null;
        Matcher m = Pattern.compile("\\d+,?\\d*\\.?\\d*").matcher(str);
        if (m.find()) {
            updatedStrNeg = m.group();
        }
        return updatedStrNeg;

    }

    /**
     * 提取货币单位
     */
    public static String findUnit(String str) {
        // For example, "US$1,299.99" leaves "$".
        String extractUnit = str.replaceAll("\\d+,?\\d*\\.?\\d*", "");
        //去除所有的英文字母
        extractUnit = extractUnit.replaceAll("[a-zA-Z]", "");
        return extractUnit;
    }
}

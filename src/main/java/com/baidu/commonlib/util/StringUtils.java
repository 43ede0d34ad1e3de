/*
 * Static helpers for hex encoding and decoding, number-to-text formatting, email checks, joining
 * and searching string lists, and sorting string arrays. fromHexString relies on getAsciiCode to
 * turn each character into a nibble, and arraySort relies on isBiggerThan for its ordering. The
 * formatting methods share three DecimalFormat instances held in static fields. Their string
 * overloads parse with Double.parseDouble first and turn empty or unparsable input into a
 * placeholder, which is "", "--" or null depending on the method.
 */
package com.baidu.commonlib.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static final String SLASH = "/";

    /**
     * These patterns give one, two and no fraction digits. The leading "0" forces at least one
     * integer digit, so 0.5 formats as "0.50" with the two-digit pattern.
     */
    private static final DecimalFormat DATA_FORMAT_ONE_DECIMAL_POINT = new DecimalFormat("0.0");
    private static final DecimalFormat DATA_FORMAT_TWO_DECIMAL_POINT = new DecimalFormat("0.00");
    public static final DecimalFormat DATA_FORMAT_NO_DECIMAL_POINT = new DecimalFormat("0");

    /**
     * These are the code points of '0' and 'a', which getAsciiCode uses as bases for digit and
     * letter offsets.
     */
    private static final char DIGIST_ZERO = (char) 0x30;
    private static final char DIGIST_A = (char) 0x61;
    /**
     * A lower-case digit table indexed by a nibble value 0..15; toHexString upper-cases the whole
     * result afterwards when asked.
     */
    private static final char[] HEX_DIGIST = {'0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * to convert hex string(0~9, a~f) to byte array The hex
     * string can be defined like this: Upper case 'A~F' and low case 'a~f'
     * @param hexString
     *            the hex string
     */
    public static byte[] fromHexString(String hexString) {
        // Null or odd-length input returns null because every byte needs exactly two characters;
        // an empty string yields an empty array.
        if (hexString != null && ((hexString.length() & 0x01) == 0)) {
            // Lower-casing first lets getAsciiCode handle only 'a'..'f' while still accepting
            // 'A'..'F'.
            char[] temphexChars = hexString.toLowerCase().toCharArray();
            byte[] output = new byte[temphexChars.length >>> 1];

            final int k = 1;
            for (int i = 0; i < output.length; i++) {
                // t is the index of the first character of byte i, that is 2*i.
                int t = i << k;
                int higher = getAsciiCode(temphexChars[t]);
                int _lower = getAsciiCode(temphexChars[t + k]);
                // Any character outside 0-9 and a-f aborts the whole decode with null rather than
                // returning a partial array.
                if ((higher == -1) || (_lower == -1)) {
                    return null;
                }

                // For "1A", higher is 1 and lower is 10, giving (1<<4)+10 = 26; "ff" gives 255,
                // which the cast stores as -1.
                output[i] = (byte) ((higher << 4) + _lower);
            }

            return output;
        } else {
            return null;
        }
    }

    /**
     * Each byte becomes two characters, high nibble first, and a null array gives an empty string.
     * For example, {26, -1} gives "1aff", or "1AFF" with upperCase.
     */
    public static String toHexString(byte[] b, boolean upperCase) {
        if (b == null) {
            return "";
        }

        char[] temp = new char[b.length << 1];

        for (int i = 0, j = 0; i < b.length; i++) {
            byte ele = b[i];
            // The byte is sign-extended to int before the shift, so the mask keeps only the high
            // four bits; for -1 this gives 15, not a negative index.
            temp[j++] = HEX_DIGIST[(ele >>> 4) & 0x0f];
            temp[j++] = HEX_DIGIST[ele & 0x0f];
        }

        String rs = new String(temp);
        if (upperCase) {
            return rs.toUpperCase();
        } else {
            return rs;
        }
    }


    /**
     * The pattern is compiled on each call. The ^ and $ anchors make find() accept only a
     * whole-string match, with a final label of 2 to 6 letters, and case is ignored.
     */
    public static boolean isEmail(String email) {
        final Pattern emailPattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
                Pattern.CASE_INSENSITIVE);
        final Matcher emailMatcher = emailPattern.matcher(email);
        return emailMatcher.find();
    }

    public static String getTwoDecimalPoint(double value) {
        return DATA_FORMAT_TWO_DECIMAL_POINT.format(value);
    }

    /**
     * Empty input gives "", and unparsable input is logged and also gives "". For example,
     * "3.14159" becomes "3.14".
     */
    public static String getTwoDecimalPoint(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return DATA_FORMAT_TWO_DECIMAL_POINT.format(Double.parseDouble(value));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String getNoDecimalPoint(double value) {
        return DATA_FORMAT_NO_DECIMAL_POINT.format(value);
    }

    /**
     * Works the same as getTwoDecimalPoint(String), but with no fraction digits and "--" as the
     * placeholder.
     */
    public static String getNoDecimalPoint(String value) {
        if (TextUtils.isEmpty(value)) {
            return "--";
        }
        try {
            return DATA_FORMAT_NO_DECIMAL_POINT.format(Double.parseDouble(value));
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }

    }

    /**
     * The value is taken as already a percentage and only gets a "%" suffix, so "12.3" becomes
     * "12.30%". Compare getOneDecimalPoint, which multiplies by 100.
     */
    public static String getTwoDecimalPointPercent(String value) {
        if (TextUtils.isEmpty(value)) {
            return "--";
        }
        try {
            return DATA_FORMAT_TWO_DECIMAL_POINT.format(Double.parseDouble(value)) + "%";
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }

    }

    public static String getTwoDecimalPointPercent(double value) {
        try {
            return DATA_FORMAT_TWO_DECIMAL_POINT.format(value) + "%";
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }

    }

    public static String getNoDecimalPointPercent(String value) {
        if (TextUtils.isEmpty(value)) {
            return "--";
        }
        try {
            return DATA_FORMAT_NO_DECIMAL_POINT.format(Double.parseDouble(value)) + "%";
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }

    }

    /**
     * Treats value as a fraction: 0.1234 becomes 12.34 and then "12.3%".
     */
    public static String getOneDecimalPoint(double value) {
        return DATA_FORMAT_ONE_DECIMAL_POINT.format(value * 100) + "%";
    }

    /**
     * Null or unparsable input throws inside the try from parseDouble, is logged, and returns null
     * rather than a placeholder.
     */
    public static String getOneDecimalPoint(String value){
        try {
            return DATA_FORMAT_ONE_DECIMAL_POINT.format(Double.parseDouble(value) * 100) + "%";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getOneDecimalPoint(String) but with a caller-chosen pattern; a null format also
     * ends in the catch and returns null.
     */
    public static String getDecimalPoint(String value, DecimalFormat format){
        try {
            return format.format(Double.parseDouble(value) * 100) + "%";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins the non-empty entries with commas, so ["a", "", "b"] gives "a,b"; a list holding only
     * empty entries gives "".
     */
    public static String getStringList(List<String> list) {
        if ((list == null) || (list.size() == 0)) {
            return "";
        }
        StringBuffer groupName = new StringBuffer("");
        for (String key : list) {
            if (!TextUtils.isEmpty(key)) {
                groupName.append(key);
                groupName.append(",");
            }
        }
        if (groupName.length() == 0) {
            return "";
        }
        // drop the trailing separator
        return groupName.subSequence(0, groupName.length() - 1).toString();
    }

    /**
     * A case-insensitive membership test that skips empty entries: ["Foo"] with "foo" gives true,
     * and an empty item is never found.
     */
    public static boolean isExistInList(List<String> list, String item) {
        if ((list == null) || (list.size() == 0) || TextUtils.isEmpty(item)) {
            return false;
        }
        boolean isExist = false;
        for (String ele : list) {
            if (TextUtils.isEmpty(ele)) {
                continue;
            } else {
                if (item.equalsIgnoreCase(ele)) {
                    isExist = true;
                    break;
                } else {
                    continue;
                }
            }
        }
        return isExist;
    }

    /**
     * Bubble-sorts in place using isBiggerThan and returns the same array. A null or empty entry
     * never compares bigger, so no swap happens next to one, and elements are not moved across it.
     */
    public static String[] arraySort(String a[]) {
        int i, j;
        for (i = 0; i < (a.length - 1); i++)
            for (j = 0; j < (a.length - i - 1); j++)
                if (isBiggerThan(a[j], a[j + 1])) {
                    String temp = a[j];
                    a[j] = a[j + 1];
                    a[j + 1] = temp;
                }
        return a;
    }

    /**
     * Compares char values one by one, so upper-case letters sort before lower-case ones. When one
     * string is a prefix of the other, the longer one is bigger, so "abc" is bigger than "ab".
     */
    private static boolean isBiggerThan(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }

        char[] ca = a.toCharArray();
        char[] cb = b.toCharArray();

        int len = Math.min(ca.length, cb.length);
        for (int i = 0; i < len; i++) {
            if (ca[i] > cb[i]) {
                return true;
            } else if (ca[i] < cb[i]) {
                return false;
            }
        }

        return ca.length > cb.length;

    }

    /**
     * Maps '0'..'9' to 0..9 and 'a'..'f' to 10..15, and anything else to -1. For ':', the letter
     * branch gives 58-97+10 = -29, which the range check rejects, and 'g' gives 16, also rejected.
     * Expects lower-case input, which fromHexString supplies.
     */
    private static int getAsciiCode(char in) {
        int i = in - DIGIST_ZERO;

        if (i > 9)
            i = in - DIGIST_A + 10; // a~f
        if (i < 0 || i > 15)
            i = -1; // not in 0~f

        return i;
    }
}

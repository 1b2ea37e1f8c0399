package com.youku.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    /** Chinese (full-width) punctuation, each mapped to its ASCII counterpart. */
    public static final Map<Character, Character> SIGN_MAP;

    static {
        String chinese = "，。？！：；、“”‘’（）《》【】〈〉「」…—～￥";
        String ascii = ",.?!:;,\"\"''()<>[]<>\"\".-~$";
        Map<Character, Character> map = new HashMap<Character, Character>();
        for (int i = 0; i < chinese.length(); i++) {
            map.put(chinese.charAt(i), ascii.charAt(i));
        }
        SIGN_MAP = Collections.unmodifiableMap(map);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** True for null, "" and text of white space only. */
    public static boolean isBlank(CharSequence str) {
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** URL-encodes as UTF-8 (application/x-www-form-urlencoded); null gives "". */
    public static String utf8Encode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** Links the text's lines into one line, separated by a space; null gives "". */
    public static String linkedStr(String str) {
        if (str == null) {
            return "";
        }
        return str.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }
}

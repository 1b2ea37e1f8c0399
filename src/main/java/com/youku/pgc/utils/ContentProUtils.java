/*
 * Collapses runs of line breaks in comment text and checks it, returning an error string resource
 * id, or 0 when acceptable.
 */
package com.youku.pgc.utils;

import com.youku.pgc.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentProUtils {

	public static String commentPro(String text){
		Pattern p = Pattern.compile("((\r\n)|(\n)){2,}"); //多个连续的\r\n或\n匹配出来
		Matcher m = p.matcher(text);
		String dest = m.replaceAll("\r\n");
		return dest;
	}

	public static int commentCheck(String text){
		if(text.length()<1){
			return R.string.comment_content_short;
		}
		return 0;
	}
}

/*
 * Restricts typed input to ASCII letters, digits and a fixed set of punctuation, reporting a
 * text-password input type. Space and characters outside the set, such as backslash, brackets or
 * the pipe, are rejected by the NumberKeyListener filter.
 */
package com.youku.pgc.base;

import android.text.InputType;
import android.text.method.NumberKeyListener;

public class PasswordKeyListener extends NumberKeyListener {
	protected char[] getAcceptedChars() {
		return sAccepted;
	}

	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	}

	/**
	 * Filled once when the class loads and shared by every instance.
	 */
	private static char[] sAccepted;
	static {
		char i;
		StringBuffer str = new StringBuffer();
		for (i = '0'; i <= '9'; i++) {
			str.append(i);
		}
		for (i = 'a'; i <= 'z'; i++) {
			str.append(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			str.append(i);
		}
		str.append("-_=+;:'\",<.>/?~!@#$%^&*()");
		sAccepted = str.toString().toCharArray();
	}
}

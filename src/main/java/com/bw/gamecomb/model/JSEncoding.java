/*
 * Undoes JavaScript escape() with one regex pass over the text.
 */
package com.bw.gamecomb.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text a page hands over escaped with JavaScript's escape().
 */
public final class JSEncoding {
	private static final Pattern ESCAPE = Pattern.compile("%u([0-9a-fA-F]{4})|%([0-9a-fA-F]{2})");

	/** Undoes escape(): %uXXXX and %XX become their characters. */
	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		Matcher m = ESCAPE.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Group 1 holds the four-digit %u form and group 2 the two-digit form. For example,
			// both %u0041 and %41 give 'A'.
			String hex = m.group(1) != null ? m.group(1) : m.group(2);
			// quoteReplacement stops a decoded $ or backslash from being read as a group
			// reference, for example %24.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(hex, 16))));
		}
		return m.appendTail(sb).toString();
	}
}

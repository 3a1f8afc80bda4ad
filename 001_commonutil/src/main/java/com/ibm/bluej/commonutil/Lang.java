package com.ibm.bluej.commonutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

/**
 * Small language-level helpers.
 */
public class Lang {

	/** value, or ifNull when value is null. */
	public static <T> T NVL(T value, T ifNull) {
		return value == null ? ifNull : value;
	}

	public static boolean isDouble(String s) {
		if (s == null) {
			return false;
		}
		try {
			// Accepts whatever parseDouble does, such as "1e3", "NaN" and "Infinity".
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Prefixes every line of s with indent spaces. */
	public static String indent(String s, int indent) {
		String pad = LPAD("", indent);
		StringBuilder buf = new StringBuilder();
		// A limit of -1 keeps trailing empty strings, so "a\n" indented by 2 gives "  a\n  ": the
		// empty last line is padded too.
		String[] lines = s.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				buf.append('\n');
			}
			buf.append(pad).append(lines[i]);
		}
		return buf.toString();
	}

	/** The elements' strings joined by sep. */
	public static String stringList(Iterable<?> items, String sep) {
		StringBuilder buf = new StringBuilder();
		boolean first = true;
		for (Object o : items) {
			if (!first) {
				buf.append(sep);
			}
			first = false;
			buf.append(o);
		}
		return buf.toString();
	}

	public static String stringList(Object[] items, String sep) {
		return stringList(Arrays.asList(items), sep);
	}

	/**
	 * Created on first use and then shared, so input the reader buffered ahead is not lost between
	 * calls. synchronized guards this lazy creation.
	 */
	private static BufferedReader stdin;

	/** Reads one line from standard input; null at its end. */
	public static synchronized String readln() {
		try {
			if (stdin == null) {
				stdin = new BufferedReader(new InputStreamReader(System.in));
			}
			return stdin.readLine();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/** s padded on the left with spaces to length len (not cut when longer). */
	public static String LPAD(String s, int len) {
		StringBuilder buf = new StringBuilder();
		// When len is at most s's length, nothing is added.
		for (int i = s.length(); i < len; i++) {
			buf.append(' ');
		}
		return buf.append(s).toString();
	}

	/** s padded on the right with spaces to length len (not cut when longer). */
	public static String RPAD(String s, int len) {
		StringBuilder buf = new StringBuilder(s);
		while (buf.length() < len) {
			buf.append(' ');
		}
		return buf.toString();
	}

	/** A short form of d with at most four decimals. */
	public static String dblStr(double d) {
		// Locale.ROOT keeps '.' as the decimal separator whatever the default locale. E.g. 2.0
		// gives "2" and 0.123456 gives "0.1235".
		return new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(d);
	}

	public static String urlEncode(String s) {
		try {
			// This is form encoding: a space becomes '+', and urlDecode turns '+' back into a
			// space.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	public static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}
}

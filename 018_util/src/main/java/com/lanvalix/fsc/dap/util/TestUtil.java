/*
 * Builds random test values from one shared Random and reshapes strings: a case-insensitive
 * replace, and makeSortable, which upper-cases text and zero-pads digit runs through stretchNumber
 * so numbers compare by value.
 */
package com.lanvalix.fsc.dap.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;

public final class TestUtil {

	private static Random rand = new Random();
	private static final String HEX_SEQ = "0123456789ABCDEF";

	/**
	 * Return new GUID suitable and useful only for testing
	 * 
	 * @return well-formed upper-case UUID string
	 */
	public static String getRandomGUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	/**
	 * @param length desired length of hex string
	 * 
	 * @return random hex string of <code>length</code>
	 */
	public static String getRandomHexString(int length) {
		StringBuilder buf = new StringBuilder();
		while (buf.length() < length) {
			// Picks an index from 0 to 15 into HEX_SEQ, so every character is an upper-case hex
			// digit; a length of zero or less gives "".
			buf.append(HEX_SEQ.charAt(getNumber(HEX_SEQ.length())));
		}
		return buf.toString();
	}

	public static String replaceAllCaseInsensitive(
			String src,
			String from,
			String to) {
		StringBuilder out = new StringBuilder();
		int prev = 0;

		if (src != null) {
			from = from.toUpperCase();
			while (prev < src.length()) {
				// Matches against an upper-cased copy of src. For example, with from "x" and to
				// "-", "aXbx" matches at 1 and then 3 and yields "a-b-"; a null src yields "".
				int x = src.toUpperCase().indexOf(from, prev);

				if (x == -1) {
					if (prev < src.length()) {
						out.append(src.substring(prev));
					}
					prev = src.length();
				} else {
					if (x > prev) {
						out.append(src.substring(prev, x));
					}
					prev = x + from.length();
					out.append(to);
				}
			}
		}

		return out.toString();
	}

	private static String getASCII7Chars(final int numberOfChars) {
		return RandomStringUtils.randomAlphabetic(numberOfChars);
	}

	public static String getRandomString(final int min, final int max) {
		// Passing max+1 makes max inclusive: getRandomString(5,10) calls nextInt(6)+5, giving 5 to
		// 10 letters.
		int size = getNumber(min, max+1);
		return getASCII7Chars(size);
	}

	public static String getRandomWords(final int min, final int max) {
		StringBuilder str = new StringBuilder();
		int size = getNumber(min, max+1);
		while (str.length() < size) {
			int wsize = getNumber(5, 21);

			str.
				append(
					str.length() > 0
					? " "
					: "").
				append(getASCII7Chars(wsize));
		}
		// The loop stops once the text reaches size, so the last word is cut there; trim then
		// drops a trailing space, so the result can be one shorter than size.
		return str.toString().substring(0, size).trim();
	}

	public static String getRandomNumericString(final int length) {
		// Yields 0 to 10^length-1 with no leading zeros, so a length of 3 can give "7".
		return String.valueOf(rand.nextInt((int) Math.pow(10, length)));
	}

	public static String getString(final int size) {
		return getASCII7Chars(size);
	}

	public static int getNumber(final int maxNotInclusive) {
		return rand.nextInt(maxNotInclusive);
	}

	public static int getNumber(final int minInclusive, final int maxNotInclusive) {
		// Requires maxNotInclusive to be greater than minInclusive; otherwise nextInt throws
		// IllegalArgumentException.
		return rand.nextInt(maxNotInclusive - minInclusive) + minInclusive;
	}

	public static String getRandomEmailAddress() {
		return getRandomString(5,10) + "@" + getRandomString(5,10) + ".com";
	}

	/**
	 * Return a random decimal value.
	 * 
	 * @param minInclusive
	 * @param maxNotInclusive
	 * @param scale
	 * 
	 * @return
	 */
	public static BigDecimal getRandomDecimal(
			final double minInclusive,
			final double maxNotInclusive,
			final int scale) {
		/*
		 * FIXME use BigDecimal(String) constructor
		 */

		double val = rand.nextDouble();
		double range = maxNotInclusive - minInclusive;
		BigDecimal retValue = new BigDecimal(val * range + minInclusive);
		// Rounding can reach the upper bound: min 1, max 2, scale 2 and a draw of 0.9996 give
		// 1.9996, which rounds to 2.00.
		retValue = retValue.setScale(scale, RoundingMode.HALF_UP);
		return retValue;
	}

	//-------------- sort funcs --------------//
	private static String stretchNumber(final StringBuilder num) {
		// This dump autosort procedure does not stretch numbers, it can yield
		// "1" > "10", which will not sort semantically. So, we will stretch
		// numbers to 10 places.
		while (num.length() < 10) {
			// Left-pads to ten digits, so "1" becomes "0000000001" and sorts before "0000000010";
			// longer runs stay whole.
			num.insert(0, '0');
		}

		return num.toString();
	}

	public static String makeSortable(final String string, final int maxLength/*buffer length*/) {
		StringBuilder s = new StringBuilder();

		boolean wasWS = false;
		StringBuilder number = null;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);

			boolean isWS = Character.isWhitespace(c);
			boolean isNUM = !isWS && Character.isDigit(c);

			// A character that is not a letter, digit or whitespace counts as whitespace here, so
			// a run such as "--" keeps only its first character.
			if (!isNUM && !isWS && !Character.isLetter(c)) {
				c=' ';
				isWS = true;
			}

			if (!isNUM && number != null) {
				s.append(stretchNumber(number));
				number = null;
			}

			if (isWS) {
				if (wasWS)
				  c =0;
				else
				  c = ' ';
			}

			else if (isNUM) {
				if (number == null) {
					number = new StringBuilder();
				}
				number.append(c);
				// Zero marks the character as not appended; digits are buffered and flushed,
				// padded, when the run ends.
				c=0;
			}

			wasWS = isWS;

			if (c != 0) {
				// Appends the original character upper-cased; for example, "a 7b" gives "A", then
				// " ", then "0000000007" flushed on reaching 'b', then "B".
				s.append(Character.toUpperCase(string.charAt(i)));
			}
		}

		if (number != null) {
			s.append(stretchNumber(number));
			number = null;
		}

		// Truncate to the buffer length.
		if (s.length() > maxLength) {
			s.delete(maxLength, s.length());
		}

		return s.toString();
	}

	public static String getRandomIP() {
		return
			getRandomNumericString(3) +
			"." +
			getRandomNumericString(3) +
			"." +
			getRandomNumericString(3) +
			"." +
			getRandomNumericString(3);
	}
}

/*
 * Static string helpers for web and fixed-width output: URL decoding and encoding, escaping and
 * unescaping the five HTML-special characters, padding, truncating and literal substring
 * replacement. The four markup methods return an empty string for null input instead of throwing.
 * toSafeMarkup and fromSafeMarkup reverse each other for the five entities, except that
 * toSafeMarkup also turns newlines into <br>, which fromSafeMarkup leaves as written.
 */
package com.lanvalix.fsc.util;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * The Class StrUtil provides some general purpose string processing methods.
 */
public class StrUtil {

	/**
	 * Decodes a URLEncoded string. The character "+" is interpreted as a space.
	 * 
	 * @param strMarkup String
	 * @return String
	 */
	public static final String fromEncodedMarkup(String strMarkup) {
		StringBuffer sb = null;

		try {
			int len = strMarkup.length();
			sb = new StringBuffer(len);

			// Text with no % and no + is returned as it is.
			if (strMarkup.indexOf('%') == -1 && strMarkup.indexOf('+') == -1) {
				sb.append(strMarkup);
			} else {
				char c;
	
				for (int i = 0; i < len; i++) {
					c = strMarkup.charAt(i);
					switch (c) {
					case '+':
						sb.append(' ');
						break;
	
					// A run of consecutive %XX escapes is gathered into one byte array and then
					// decoded with the platform default charset, so a multi-byte sequence such as
					// %C3%A9 is decoded together; each XX is parsed as hex.
					case '%':
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						while (i < len && strMarkup.charAt(i) == '%') {
							bytes.write(Integer.parseInt(strMarkup.substring(i + 1, i + 3), 16));
							i += 3;
						}
						// This steps back one because the loop's i++ would otherwise skip the
						// character after the run. Example: in "a%41b" the run ends with i at 4,
						// i-- makes it 3, and the loop resumes at "b".
						i--;
						sb.append(new String(bytes.toByteArray()));
						break;
	
					default:
						sb.append(c);
						break;
					}
				}
			}
		} catch (NumberFormatException nfe) {
			// Malformed escapes replace the whole result with a marker instead of throwing.
			// Non-hex digits, as in "%zz", give INVALID_HEX; an escape cut short at the end, as in
			// "abc%4", gives OUT_OF_BOUNDS.
			sb.setLength(0);
			sb.append("BAD MARKUP (INVALID_HEX)");
		} catch (IndexOutOfBoundsException iobe) {
			sb.setLength(0);
			sb.append("BAD MARKUP (OUT_OF_BOUNDS)");
		} catch (NullPointerException npe) {
			sb = new StringBuffer("");
		}
		return sb.toString();
	}

	/**
	 * Unformats unsafe characters from safe markup.
	 * 
	 * @param strMarkup
	 *            the string to unformat.
	 * @return String value with HTML markup removed
	 */
	public static final String fromSafeMarkup(String strMarkup) {
		StringBuffer sb;
		
		try {
			int len = strMarkup.length();
			sb = new StringBuffer(len);
			
			if (strMarkup.indexOf('&') == -1) {
				sb.append(strMarkup);
			} else {
				char c;
				
				for (int i = 0; i < len; i++) {
					c = strMarkup.charAt(i);
					if (c == '&') {
						// A recognised entity appends its character and advances i by the entity
						// length minus one, leaving the loop's i++ to step past the ";". An
						// unrecognised "&", as in "&nbsp;", is copied unchanged.
						String str = strMarkup.substring(i);
						
						if (str.startsWith("&amp;")) {
							i += 4;
							sb.append('&');
						} else if (str.startsWith("&apos;")) {
							i += 5;
							sb.append('\'');
						} else if (str.startsWith("&lt;")) {
							i += 3;
							sb.append('<');
						} else if (str.startsWith("&gt;")) {
							i += 3;
							sb.append('>');
						} else if (str.startsWith("&quot;")) {
							i += 5;
							sb.append('"');
						} else {
							sb.append(c);
						}
					} else {
						sb.append(c);
					}
				}
			}
		} catch (NullPointerException npe) {
			sb = new StringBuffer("");
		}
		return sb.toString();
	}

	/**
	 * Pad left.
	 *
	 * @param str the str
	 * @param maxLen the max len
	 * @return the string
	 */
	public static final String padLeft(String str, int maxLen) {
		return padLeft(str, maxLen, ' ');
	}

	/**
	 * Pad left.
	 *
	 * @param str the str
	 * @param maxLen the max len
	 * @param padChar the pad char
	 * @return the string
	 */
	public static final String padLeft(String str, int maxLen, char padChar) {
		// Strings at least maxLen long are cut to their first maxLen characters, so the result has
		// exactly maxLen characters. padLeft("42", 5, '0') gives "00042", and padLeft("abcdef", 3,
		// ' ') gives "abc".
		StringBuffer sb = new StringBuffer(maxLen);
		int len = str.length();

		if (len >= maxLen) {
			sb.append(str.substring(0, maxLen));
		} else {
			for (int i = len; i < maxLen; i++) {
				sb.append(padChar);
			}
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Pad right.
	 *
	 * @param str the str
	 * @param maxLen the max len
	 * @return the string
	 */
	public static final String padRight(String str, int maxLen) {
		return padRight(str, maxLen, ' ');
	}

	/**
	 * Pad right is intended to help format fixed length fields for
	 * input into other programs - like mainframe programs.
	 * 
	 * @param str
	 *            String value to format.
	 * @param maxLen
	 *            int maximum length of the field.
	 * @param padChar
	 *            padding character.
	 * @return String
	 */
	public static final String padRight(String str, int maxLen, char padChar) {
		// This follows the same length rule as padLeft, with the padding placed after the text:
		// padRight("ab", 4, '*') gives "ab**".
		StringBuffer sb = new StringBuffer(maxLen);
		int len = str.length();

		if (len >= maxLen) {
			sb.append(str.substring(0, maxLen));
		} else {
			sb.append(str);
			for (int i = len; i < maxLen; i++) {
				sb.append(padChar);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces occurrences of a substring within a string.
	 * 
	 * @param strOrg
	 *            String value containing test markup.
	 * @param strFrom
	 *            String value to search for in input value.
	 * @param strTo
	 *            String value to replace
	 * @return String value strFrom replaced by strTo in strOrg.
	 */
	public static final String replace(String strOrg, String strFrom, String strTo) {
		// Matches are literal, not regular expressions. replace("aaa", "a", "aa") gives "aaaaaa"
		// because each search resumes after the text just inserted.
		int idx = strOrg.indexOf(strFrom);

		while (idx != -1) {
			strOrg = strOrg.substring(0, idx) + strTo + strOrg.substring(idx + strFrom.length());
			// Continue after the inserted text so it is not matched again
			idx = strOrg.indexOf(strFrom, idx + strTo.length());
		}
		return strOrg;
	}

	/**
	 * Encode a string to send as a request parameter in a link or header.
	 *
	 * @param strMarkup the markup
	 * @return the string
	 */
	public static String toEncodedMarkup(String strMarkup) {
		String str;
		
		try {
			// The one-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into "+", which fromEncodedMarkup turns back into spaces.
			str = URLEncoder.encode(strMarkup);
		} catch (NullPointerException npe) {
			str = "";
		}
		return new String(str);
	}

	/**
	 * Handles characters that can be used to inject SCRIPT.
	 * 
	 * @param strMarkup
	 *            string value containing test markup.
	 * @return String value with markup characters replaced
	 */
	public static String toSafeMarkup(String strMarkup) {
		StringBuffer sb;

		try {
			int len = strMarkup.length();
			sb = new StringBuffer(len);

			// "&" is escaped as well, so input that already contains "&lt;" becomes "&amp;lt;" and
			// decodes back to the literal "&lt;", not "<".
			for (int i = 0; i < len; i++) {
				char c = strMarkup.charAt(i);

				switch (c) {
				case '<':
					sb.append("&lt;");
					break;

				case '>':
					sb.append("&gt;");
					break;

				case '&':
					sb.append("&amp;");
					break;

				case '"':
					sb.append("&quot;");
					break;

				case '\'':
					sb.append("&apos;");
					break;

				case '\n':
					sb.append("<br>");
					break;

				default:
					sb.append(c);
					break;
				}
			}
		} catch (NullPointerException npe) {
			sb = new StringBuffer("");
		}
		return sb.toString();
	}

	/**
	 * Truncate is intended to help format fixed length fields for
	 * input into other programs - like mainframe programs.
	 * 
	 * @param str
	 *            String value to format.
	 * @param len
	 *            int maximum length of the field.
	 * @return String
	 */
	public static final String truncate(String str, int len) {
		// Strings within len come back as the same object; longer ones are cut to their first len
		// characters.
		return str.length() <= len ? str : str.substring(0, len);
	}

	/**
	 * Truncate elipsis is intended to help format fixed length fields for
	 * input into other programs - like mainframe programs.
	 * 
	 * @param str
	 *            String value to format.
	 * @param maxLen
	 *            int maximum length of the field (including the elipsis).
	 * @return String
	 */
	public static final String truncateElipsis(String str, int maxLen) {
		// The text is rebuilt from whitespace-separated words joined by single spaces. The word
		// that would reach maxLen - 3 is cut there, and dots fill the rest to maxLen. With maxLen
		// 12, "the quick brown fox" keeps "the ", then "quick" brings the length to 9 and stops,
		// giving "the quick...". A short "hi" with maxLen 10 gives "hi .......", and maxLen 3 or
		// less gives only dots.
		StringBuffer sb = new StringBuffer(maxLen);

		if (maxLen > 3) {
			StringTokenizer tok = new StringTokenizer(str);

			while (tok.hasMoreTokens()) {
				String s = tok.nextToken();

				if (sb.length() + s.length() >= maxLen - 3) {
					sb.append(s);
					sb.setLength(maxLen - 3);
					break;
				} else {
					sb.append(s);
					sb.append(' ');
				}
			}
		}
		for (int i = sb.length(); i < maxLen; i++) {
			sb.append('.');
		}
		return sb.toString();
	}

	/**
	 * Checks if is empty.
	 *
	 * @param str the str
	 * @return true, if is empty
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as not empty; the StringBuffer overload below follows the
		// same rule.
		boolean result = str == null || str.length() == 0;
		
		return result;
	}

	/**
	 * Checks if is empty.
	 *
	 * @param buf the buf
	 * @return true, if is empty
	 */
	public static boolean isEmpty(StringBuffer buf) {
		boolean result = buf == null || buf.length() == 0;
		
		return result;
	}
}

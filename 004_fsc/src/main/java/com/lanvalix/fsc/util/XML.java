package com.lanvalix.fsc.util;

import java.util.StringTokenizer;

/**
 * class containing XML utility methods
 */
public class XML {
	/**
	 * Locates the start of a specific XML element. Returns whether the
	 * requested element starts at the specified location in the XML string.
	 * If so, updates the specified offset to the point after the end of the
	 * element.
	 *
	 * @param strTag The name of the desired element
	 * @param strXML The XML string being searched
	 * @param start The current offset in the XML string
	 * @param end The updated offset in the XML string
	 *
	 * @return True if the requested element starts at the specified offset
	 */
	public static final boolean atStart(String strTag, String strXML, int start, Offset end) {
		// check if start of element
		char nextChar = strXML.charAt(start + strTag.length() + 1);

		// check if valid empty element
		int slashIndex = strXML.indexOf("/>", start),
			ltIndex = 0;
		if (slashIndex != -1) {
			String nameText = strXML.substring(start + 1, slashIndex);

			ltIndex = nameText.indexOf('<');
		}

		// A "/>" only marks this element empty if no '<' lies between the start and the slash.
		// Otherwise the slash belongs to a later tag. Zero means not empty; a real end is always
		// at least 2. For example, "<a/>" at 0 gives offset 4.
		if (slashIndex != -1 && strXML.charAt(slashIndex + 1) == '>' && ltIndex == -1) {
			// empty element -- get offset
			end.offset = slashIndex + 2;
		} else {
			// not empty element
			end.offset = 0;
		}

		// return true if start of element validated
		return nextChar == ' ' || nextChar == '/' || nextChar == '>';
	}

	/**
	 * Decodes safe markup back to HTML
	 *
	 * @param strHTML The string to be decoded
	 *
	 * @return The decoded string
	 */
	public static final String decodeHTML(String strHTML) {
		return StrUtil.fromSafeMarkup(strHTML);
	}

	/**
	 * Decodes an encoded parameter string
     *
     * @param strParms The string to be decoded
     *
	 * @return The decoded parameter string
	 */
	public static final String decodeParms(String strParms) {
		return StrUtil.fromEncodedMarkup(strParms);
	}

	/**
	 * Encodes a parameter string for placement in parameter of markup element
	 *
	 * @param strParms The string to be encoded
	 *
	 * @return The encoded parameter string
	 */
	public static final String encodeParms(String strParms) {
		return StrUtil.toEncodedMarkup(strParms);
	}

	/**
	 * Encodes HTML or plain text for placement in XML element
	 *
	 * @param strXML The string to be encoded
	 *
	 * @return The encoded string
	 */
	public static final String encodeXML(String strXML) {
		return StrUtil.toSafeMarkup(strXML);
	}

	/**
	 * Extracts an attribute value from an element using the default starting
	 * point
	 *
	 * @param strXML The XML string being searched
	 * @param strTag The name of the parent element
	 * @param strAttr The name of the attribute whose value is to be extracted
	 * @param strValue The value of the attribute
	 *
	 * @return True if an attribute was retrieved
	 */
	public static final boolean getAttribute(String strXML, String strTag, String strAttr, StringBuffer strValue) {
		Offset o = new Offset();

		return getAttribute(strXML, strTag, strAttr, strValue, o);
	}

	/**
	 * Extracts an attribute value from an XML string
	 *
	 * @param strXML The XML string being searched
	 * @param strTag The name of the parent element
	 * @param strAttr The name of the attribute whose value is to be extracted
	 * @param strValue The value of the attribute
	 * @param offset The starting point of the string for the search
	 *
	 * @return True if an attribute was retrieved
	 */
	public static final boolean getAttribute(String strXML, String strTag, String strAttr, StringBuffer strValue, Offset offset) {
		StringBuffer elementText = new StringBuffer();

		// Cleared first so the value is empty whenever false is returned.
		strValue.setLength(0);

		// This also advances the offset past the element, as getElement does.
		boolean found = getElement(strXML, strTag, elementText, offset);

		if (found) {
			int attrIndex = -1, gtIndex = -1;

			String element = elementText.toString();

			gtIndex = element.indexOf('>');

			// The attribute is searched only inside the opening tag, before its first '>'.
			attrIndex = findAttr(element.substring(0, gtIndex), strAttr);

			found = (attrIndex != -1);

			if (found) {
				// The value is the text between the first two double quotes after the match.
				// Single-quoted values are not read.
				int quoteStart = element.indexOf("\"", attrIndex),
					quoteEnd = element.indexOf("\"", quoteStart + 1);

				// Without a quote pair the method still reports true, with an empty value.
				if (quoteStart != -1 && quoteEnd != -1) {
					strValue.append(element.substring(quoteStart+1, quoteEnd));
				}
			}
		}

		return found;
	}

	/**
	 * Returns the index of an attribute name in an opening tag, or -1. The
	 * name must follow whitespace and be followed by '='.
	 */
	private static int findAttr(String tag, String strAttr) {
		int i = -1;

		while ((i = tag.indexOf(strAttr, i + 1)) != -1) {
			if (i > 0 && Character.isWhitespace(tag.charAt(i - 1))
				&& tag.substring(i + strAttr.length()).trim().startsWith("=")) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Locates an XML element
	 *
	 * @param strXML The XML string being searched
	 * @param strTag The name of the element
	 * @param strValue The value of the element
	 *
	 * @return True if the element was found
	 */
	public static final boolean getElement(String strXML, String strTag, StringBuffer strValue) {
		Offset o = new Offset();

		return getElement(strXML, strTag, strValue, o);
	}

	/**
	 * Locates an XML element
	 *
	 * @param strXML The XML string being searched
	 * @param strTag The name of the element
	 * @param strValue The value of the element
	 * @param offset The starting point of the string for the search
	 *
	 * @return True if the element was found
	 */
	public static final boolean getElement(String strXML, String strTag, StringBuffer strValue, Offset offset) {
		boolean found = false;
		int pos, nextPos, closeIndex;
		Offset endInfo = new Offset(),
			nestedInfo = new Offset();

		// clear result
		strValue.setLength(0);

		// Positions below are relative to this substring. That is why the caller's offset is
		// advanced by adding the relative end rather than assigned.
		String remaining = strXML.substring(offset.offset);
		pos = 0;

		// A match of "<" plus the name also hits longer names that share the prefix; atStart
		// rejects those by the following character. For a non-empty match, each nested non-empty
		// start of the same name before the closing tag pushes the end to the next closing tag.
		// For example, "<a><a></a></a>" yields the whole 14 characters, not the first 10.
		while ((pos = remaining.indexOf("<" + strTag, pos)) != -1) {
			// attempt to analyze element start
			if (atStart(strTag, remaining, pos, endInfo)) {
				// preserve offset for non-empty element
				nextPos = pos;

				// check if empty element
				if (endInfo.offset == 0) {
					// non-empty element -- locate closing tag
					closeIndex = remaining.indexOf("</" + strTag + ">", nextPos);

					// if no closing tag, element invalid
					if (closeIndex == -1) return found;

					// check for elements starting within this one
					while ((nextPos = remaining.indexOf("<" + strTag, nextPos + 1)) != -1 && nextPos < closeIndex) {
						// element starts before closing tag
						if (atStart(strTag, remaining, nextPos, nestedInfo) && nestedInfo.offset <= 0) {
							// element not empty -- move to next closing tag
							closeIndex = remaining.indexOf("</" + strTag + ">",
								closeIndex + 1);

							// if no more closing tags, element invalid
							if (closeIndex == -1) return found;
						}
					}

					// offset value after end of element
					endInfo.offset = closeIndex + strTag.length() + 3;
				}

				// verify correct element nesting
				if (endInfo.offset > pos) {
					// indicate element located
					found = true;

					// extract element value
					strValue.append(remaining.substring(pos, endInfo.offset));

					// update offset for next use
					offset.offset += endInfo.offset;
				}

				// terminate at first usable element
				if (found) {
					// The offset now points just past the returned element, so a repeated call
					// with the same Offset walks successive elements. On a miss it is left
					// unchanged.
					break;
				}
			} else {
				// not the requested element -- keep searching
				pos++;
			}
		}
		return found;
	}

	/**
	 * Locates an XML element and returns its body
	 *
	 * @param strXML The XML string being searched
	 * @param strTag The name of the element
	 * @param strValue The value of the element
	 *
	 * @return True if the element was found
	 */
	public static final boolean getElementBody(String strXML, String strTag, StringBuffer strValue) {
		Offset o = new Offset();

		return getElementBody(strXML, strTag, strValue, o);
	}

	/**
	 * Locates an XML element and returns its body
	 *
	 * @param strXML The XML string being searched
	 * @param strTag The name of the element
	 * @param strValue The value of the element
	 * @param offset The starting point of the string for the search
	 *
	 * @return True if the element was found
	 */
	public static final boolean getElementBody(String strXML, String strTag, StringBuffer strValue, Offset offset) {
		boolean found = false;

		if (getElement(strXML, strTag, strValue, offset)) {
			found = true;

			String element = strValue.toString();

			strValue.setLength(0);

			// A self-closing element has no body. It still returns true, with an empty value.
			if (element.endsWith("/>") == false) {
				// The body runs from the first '>' to the last '<', so nested child markup is
				// returned as-is. For example, "<a x=\"1\">t</a>" gives "t".
				int openEnd = element.indexOf('>'),
					closeStart = element.lastIndexOf('<');

				if (openEnd != -1 && closeStart != -1) {
					strValue.append(element.substring(openEnd+1, closeStart));
				}
			}
		} else {
			strValue.setLength(0);
		}

		return found;
	}

	/**
	 * Returns the name of the next element that starts at or after the
	 * specified offset
	 *
	 * @param strXML The XML string being searched
	 * @param strName The name of the element
	 *
	 * @return True if an element was found
	 */
	public static final boolean getElementName(String strXML, StringBuffer strName) {
		Offset o = new Offset();

		return getElementName(strXML, strName, o);
	}

	/**
	 * Returns the name of the next element that starts at or after the
	 * specified offset
	 *
	 * @param strXML The XML string being searched
	 * @param strName The name of the element
	 * @param o The starting point of the string for the search
	 *
	 * @return True if an element was found
	 */
	public static final boolean getElementName(String strXML, StringBuffer strName, Offset o) {
		boolean found = false;

		// The offset is only read here, never advanced.
		String remaining = strXML.substring(o.offset);

		// Any '<' counts, so a closing tag also yields its name, since '/' is a delimiter.
		int ltIndex = remaining.indexOf('<');

		if (ltIndex != -1) {
			// extract first token, up to whitespace or closing tag
			StringTokenizer tokenizer = new StringTokenizer(
				remaining.substring(ltIndex+1), " />");

			if (tokenizer.hasMoreTokens()) {
				found = true;

				// The name is replaced only on success. On false it keeps its previous content.
				strName.setLength(0);
				strName.append(tokenizer.nextToken());
			}
		}

		return found;
	}
}

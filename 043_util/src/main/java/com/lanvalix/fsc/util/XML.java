package com.lanvalix.fsc.util;

import java.util.StringTokenizer;

/**
 * String-scanning helpers for XML text; an Offset carries a position between calls so successive
 * elements can be read.
 */
public class XML {
    // determine if the tag starts off an XML string
    public static final boolean atStart(String strTag, String strXML,
            int start, Offset end) {
        // The character right after "<" plus the tag must be a space, '/' or '>', so searching for
        // "a" does not match "<ab>"; a tag ending at the very end of strXML makes charAt throw.
        boolean found;
        int i, j;
        char c;
        String str;

        // get character following the tag string
        c = strXML.charAt(start + strTag.length() + 1);

        // locate the nearest "/>"
        i = strXML.indexOf("/>", start);
        // make sure that '<' is not within body of tag by accident
        if (i != -1) {
            str = strXML.substring(start + 1, i);
            j = str.indexOf('<');
        } else
            j = 0;
        // A '/' directly followed by '>' with no '<' between the tag start and it marks a
        // self-closing tag: for "<a x='1'/>" at 0 the offset is 10, just past "/>"; otherwise 0
        // tells the caller to look for a closing tag.
        end.offset = (i != -1 && strXML.charAt(i + 1) == '>' && j == -1) ? i + 2 : 0;

        // determine if the tag name ends right after the given tag
        found = (c == ' ' || c == '/' || c == '>');

        return found;
    }

    // convert string to plain text from HTML
    public static final String decodeHTML(String strHTML) {
        return StrUtil.fromSafeMarkup(strHTML);
    }

    // convert string to plain text from an encoded value
    public static final String decodeParms(String strParms) {
        return StrUtil.fromEncodedMarkup(strParms);
    }

    // convert string to an encoded value including XML and URLs
    public static final String encodeParms(String strParms) {
        return StrUtil.toEncodedMarkup(strParms);
    }

    // convert string to a safe markup encoding
    public static final String encodeXML(String strXML) {
        return StrUtil.toSafeMarkup(strXML);
    }

    // find the given attribute within a given XML tag and return its value
    public static final boolean getAttribute(String strXML, String strTag,
            String strAttr, StringBuffer strValue) {
        // A fresh Offset starts the search at the beginning of strXML.
        Offset o = new Offset();
        return getAttribute(strXML, strTag, strAttr, strValue, o);
    }

    // find the given attribute within a given XML tag and return its value
    public static final boolean getAttribute(String strXML, String strTag,
            String strAttr, StringBuffer strValue, Offset offset) {
        boolean found;
        int i, j, b, e;
        StringBuffer sb = new StringBuffer();
        String str;

        // reset the internal buffer
        strValue.setLength(0);

        // check to see if the value exists
        found = getElement(strXML, strTag, sb, offset);

        // build a string to parse
        if (found) {
            str = sb.toString();
            // find the location of the attribute
            j = str.indexOf('>');
            // Only the start tag up to the first '>' is searched, for the name after white space
            // and before '=', and the value is the text between the next two double quotes; found
            // stays true with an empty value when those quotes are missing.
            i = findAttr(str.substring(0, j), strAttr);
            found = (i != -1);

            // find the location of the first and last '"'
            if (found) {
                b = str.indexOf("\"", i);
                e = str.indexOf("\"", b + 1);
                // grab the value if valid
                if (b != -1 && e != -1)
                    strValue.append(str.substring(b + 1, e));
            }
        }

        return found;
    }

    // find an attribute name that follows white space and is followed by '='
    private static int findAttr(String str, String strAttr) {
        int i = -1;

        while ((i = str.indexOf(strAttr, i + 1)) != -1) {
            if (i > 0 && Character.isWhitespace(str.charAt(i - 1)) &&
                    str.substring(i + strAttr.length()).trim().startsWith("="))
                return i;
        }

        return -1;
    }

    // locate an XML element with its body text and return its text
    public static final boolean getElement(String strXML, String strTag,
            StringBuffer strValue) {
        Offset o = new Offset();
        return getElement(strXML, strTag, strValue, o);
    }

    // locate an XML element with its body text and return its text
    public static final boolean getElement(String strXML, String strTag,
            StringBuffer strValue, Offset o) {
        // The search begins at o.offset within strXML and all positions below are relative to that
        // start.
        boolean found = false;
        Offset o1 = new Offset(), o2 = new Offset();
        int i, i1, k1;
        String str;

        // reset the return value
        strValue.setLength(0);

        // convert the reference to a local object
        str = strXML.substring(o.offset);

        // first locate the start of the next key name
        i = 0;
        while ((i = str.indexOf("<" + strTag, i)) != -1) {
            // check to make sure that it is a start element
            if (!atStart(strTag, str, i, o1)) {
                i++;
                continue;
            }

            // found one, so determine if the end is included too
            i1 = i;
            if (o1.offset == 0) {
                // Each further non-self-closing start of the same tag before the current closing
                // tag moves the match to the next closing tag, so nested elements of one name pair
                // with the outer close.
                k1 = str.indexOf("</" + strTag + ">", i1);
                if (k1 == -1)
                    break;
                // make sure there isn't another nested tag before
                //  found ending is not nested deeper than found tag
                while ((i1 = str.indexOf("<" + strTag, i1 + 1)) != -1 &&
                        i1 < k1) {
                    if (atStart(strTag, str, i1, o2) &&
                            o2.offset <= 0) {
                        k1 = str.indexOf("</" + strTag + ">", k1 + 1);
                        // no closing tag left for the element
                        if (k1 == -1)
                            return found;
                    }
                }

                // found an end tag which indicates the offset of the closing
                o1.offset = k1 + strTag.length() + 3;
            }

            // determine if the end is valid
            if (o1.offset > i) {
                found = true;
                // The returned text spans the whole element, including its start and closing tags.
                strValue.append(str.substring(i, o1.offset));
                // o advances past the element, so calling again with the same Offset finds the
                // next one.
                o.offset += o1.offset;
            }

            // stop searching when we finally find one
            if (found)
                break;
        }

        return found;
    }

    // return the body of a tag within an XML expression
    public static final boolean getElementBody(String strXML, String strTag,
            StringBuffer strValue) {
        Offset o = new Offset();
        return getElementBody(strXML, strTag, strValue, o);
    }

    // return the body of a tag within an XML expression
    public static final boolean getElementBody(String strXML, String strTag,
            StringBuffer strValue, Offset offset) {
        boolean found = false;
        int i, j;
        String str;

        // check to see if the value exists
        if (getElement(strXML, strTag, strValue, offset)) {
            found = true;
            // remove strTag and attributes
            str = strValue.toString();
            strValue.setLength(0);
            // A self-closing element has no body, so it is reported found with an empty value;
            // otherwise the body lies between the first '>' and the last '<'.
            if (!str.endsWith("/>")) {
                // add the substring of the body
                i = str.indexOf('>');
                j = str.lastIndexOf('<');
                // grab the value if valid
                if (i != -1 && j != -1)
                    strValue.append(str.substring(i + 1, j));
            }
        } else
            strValue.setLength(0);

        return found;
    }

    // return the element name of the next tagged value
    public static final boolean getElementName(String strXML,
            StringBuffer strName) {
        Offset o = new Offset();
        return getElementName(strXML, strName, o);
    }

    // return the element name of the next tagged value
    public static final boolean getElementName(String strXML,
            StringBuffer strName, Offset o) {
        boolean found = false;
        int i;
        StringTokenizer st;
        String str;

        // convert the reference to a local object
        str = strXML.substring(o.offset);

        // locate the first '<' char
        i = str.indexOf('<');

        // find the next name
        if (i != -1) {
            // find the next tag component delimited by white-space or /
            st = new StringTokenizer(str.substring(i + 1), " />");
            // A leading '/' is skipped as a delimiter, so a closing tag "</a>" also yields "a"; o
            // is read but never advanced.
            if (st.hasMoreTokens()) {
                found = true;
                strName.setLength(0);
                strName.append(st.nextToken());
            }
        }

        return found;
    }
}

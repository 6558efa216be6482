package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

import com.lanvalix.fsc.destiny.util.xml.XMLData;

/**
 * One subfield of a MARC variable field: a one-character code and its data.
 * Stored as &lt;subfield code="a"&gt;data&lt;/subfield&gt;.
 */
public class Subfield implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final java.util.regex.Pattern SITE_SHORT_NAME = java.util.regex.Pattern.compile("DestinyShortSiteName\\((.+)\\)\\s*");
    private static final java.util.regex.Pattern SITE_SPECIFIC = java.util.regex.Pattern.compile("Destiny\\((\\d{1,18})\\)\\s*");

    char code;
    String data;

    public Subfield(char code, String data) {
        this.code = code;
        this.data = data == null ? "" : data;
    }

    /** Parses the stored form &lt;subfield code="x"&gt;data&lt;/subfield&gt;. */
    public Subfield(String xml) {
        int end = xml.indexOf('>');
        String start = xml.substring(0, end);
        String codeText = XMLData.unescape(start.substring(start.indexOf('"') + 1, start.lastIndexOf('"')));
        this.code = codeText.length() > 0 ? codeText.charAt(0) : ' ';
        int close = xml.lastIndexOf("</subfield>");
        this.data = XMLData.unescape(xml.substring(end + 1, close < 0 ? xml.length() : close));
    }

    /**
     * @return the site of a site-specific subfield: a $5 reading "Destiny(&lt;site ID&gt;)" (blanks after
     *         it allowed); null otherwise
     */
    public Long getSiteSpecificSiteID() {
        if (code != '5' || data == null) {
            return null;
        }
        java.util.regex.Matcher m = SITE_SPECIFIC.matcher(data);
        return m.matches() ? Long.valueOf(m.group(1)) : null;
    }

    /** @return the short name of the site a $5 "DestinyShortSiteName(&lt;name&gt;)" keeps the tag for; null otherwise */
    public String getSiteSpecificSiteShortName() {
        if (code != '5' || data == null) {
            return null;
        }
        java.util.regex.Matcher m = SITE_SHORT_NAME.matcher(data);
        return m.matches() ? m.group(1) : null;
    }

    public char getCode() {
        return code;
    }

    public void setCode(char code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    @Override
    public Subfield clone() {
        return new Subfield(code, data);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Subfield && ((Subfield) o).code == code && ((Subfield) o).data.equals(data);
    }

    @Override
    public int hashCode() {
        return code * 31 + data.hashCode();
    }

    @Override
    public String toString() {
        return "<subfield code=\"" + XMLData.escape(String.valueOf(code)) + "\">" + XMLData.escape(data) + "</subfield>";
    }
}

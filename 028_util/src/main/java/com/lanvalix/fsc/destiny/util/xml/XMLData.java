package com.lanvalix.fsc.destiny.util.xml;

import java.io.Serializable;

/**
 * Data that an entity keeps as one XML string (a MARC record, an asset's field values).
 * toString() gives the stored form; each kind parses it back in its constructor.
 */
public abstract class XMLData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Escapes the five XML special characters. */
    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** Reverses {@link #escape(String)} (and numeric character references). */
    public static String unescape(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i) {
                String ent = s.substring(i + 1, semi);
                String rep = null;
                if (ent.equals("amp")) rep = "&";
                else if (ent.equals("lt")) rep = "<";
                else if (ent.equals("gt")) rep = ">";
                else if (ent.equals("quot")) rep = "\"";
                else if (ent.equals("apos")) rep = "'";
                else if (ent.startsWith("#x")) rep = String.valueOf((char) Integer.parseInt(ent.substring(2), 16));
                else if (ent.startsWith("#")) rep = String.valueOf((char) Integer.parseInt(ent.substring(1)));
                if (rep != null) {
                    b.append(rep);
                    i = semi + 1;
                    continue;
                }
            }
            b.append(c);
            i++;
        }
        return b.toString();
    }

    /** @return the value of attribute name in the start tag text, unescaped, or null. */
    protected static String attribute(String startTag, String name) {
        String key = " " + name + "=\"";
        int i = startTag.indexOf(key);
        if (i < 0) {
            return null;
        }
        int from = i + key.length();
        int to = startTag.indexOf('"', from);
        return unescape(startTag.substring(from, to));
    }

    @Override
    public abstract String toString();
}

package com.lanvalix.fsc.destiny.util.marc.scraper;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvalix.fsc.destiny.util.xml.XMLData;

/**
 * One element of a bib XML document: a name, attributes (in the order set) and params, each param a
 * child element whose value is written as CDATA. Lines end in CRLF.
 */
public class BibXMLEntry {

    static final String EOL = "\r\n";

    private String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setParam(String param, String value) {
        params.put(param, value);
    }

    /** @return the param as a child element: &lt;NAME&gt;&lt;![CDATA[value]]&gt;&lt;/NAME&gt;. */
    static String param(String param, String value) {
        String data = value == null ? "" : value.replace("]]>", "]]]]><![CDATA[>");
        return "<" + param + "><![CDATA[" + data + "]]></" + param + ">";
    }

    private String openTag(boolean close) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            b.append(' ').append(a.getKey()).append("=\"").append(XMLData.escape(a.getValue())).append('"');
        }
        return b.append(close ? "/>" : ">").append(EOL).toString();
    }

    private String params(String indent) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            b.append(indent).append(param(p.getKey(), p.getValue())).append(EOL);
        }
        return b.toString();
    }

    /** @return the opening tag and the params; with no params the element closes itself. */
    public String getXMLHeader() {
        return params.isEmpty() ? openTag(true) : openTag(false) + params("");
    }

    /** @return the closing tag; "" when the header closed the element itself. */
    public String getXMLFooter() {
        return params.isEmpty() ? "" : "</" + name + ">" + EOL;
    }

    @Override
    public String toString() {
        return params.isEmpty() ? openTag(true) : openTag(false) + params("   ") + getXMLFooter();
    }
}

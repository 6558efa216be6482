package com.lanvalix.fsc.destiny.util.marc.scraper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bib XML document: the declaration (ISO_8859-1 unless set), the root element, its params
 * (CDATA child elements) and its entries. Lines end in CRLF.
 */
public class BibXMLBuilder {

    private final String rootName;
    private String encoding = "ISO_8859-1";
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<BibXMLEntry> entries = new ArrayList<BibXMLEntry>();

    public BibXMLBuilder(String rootName) {
        this.rootName = rootName;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setParam(String param, String value) {
        params.put(param, value);
    }

    /** @return a new entry of the name, written after the params. */
    public BibXMLEntry createEntry(String name) {
        BibXMLEntry entry = new BibXMLEntry();
        entry.setName(name);
        entries.add(entry);
        return entry;
    }

    /** @return the declaration, the root's opening tag and the params. */
    public String getXMLHeader() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>")
            .append(BibXMLEntry.EOL).append('<').append(rootName).append('>').append(BibXMLEntry.EOL);
        for (Map.Entry<String, String> p : params.entrySet()) {
            b.append(BibXMLEntry.param(p.getKey(), p.getValue())).append(BibXMLEntry.EOL);
        }
        return b.toString();
    }

    /** @return the root's closing tag. */
    public String getXMLFooter() {
        return "</" + rootName + ">" + BibXMLEntry.EOL;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(getXMLHeader());
        for (BibXMLEntry e : entries) {
            b.append(e.toString());
        }
        return b.append(getXMLFooter()).toString();
    }
}

package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.xml.XMLData;

/** A MARC control field (001-009): data without indicators or subfields. */
public class FixedTag extends Tag {

    private static final long serialVersionUID = 1L;

    protected String data;

    public FixedTag(int tagNumber) {
        this(tagNumber, "");
    }

    public FixedTag(int tagNumber, String data) {
        super(tagNumber);
        this.data = data == null ? "" : data;
    }

    @Override
    public String getTagData() {
        return data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data == null ? "" : data;
    }

    public void setTagData(String data) {
        setData(data);
    }

    /** @return the characters from..to (inclusive) of the data, blank-padded. */
    public String getPositions(int from, int to) {
        StringBuilder b = new StringBuilder(data);
        while (b.length() <= to) {
            b.append(' ');
        }
        return b.substring(from, to + 1);
    }

    /** Writes value at position from, padding the data with blanks as needed. */
    public void setPositions(int from, String value) {
        StringBuilder b = new StringBuilder(data);
        while (b.length() < from + value.length()) {
            b.append(' ');
        }
        b.replace(from, from + value.length(), value);
        data = b.toString();
    }

    /** @return length characters from position start, cut at the end of the data; "" past it. */
    public String getSubString(int start, int length) {
        if (data == null || start >= data.length()) {
            return "";
        }
        return data.substring(start, Math.min(data.length(), start + length));
    }

    @Override
    public String getDisplayable() {
        return data;
    }

    @Override
    public String getSortable() {
        return MarcHelper.buildSortKey(data);
    }

    @Override
    public String getExportData() {
        return data;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public FixedTag clone() {
        FixedTag t = new FixedTag(tagNumber, data);
        t.tagID = tagID;
        return t;
    }

    @Override
    public String toString() {
        return "<tag number=\"" + tagNumber + "\" tagID=\"" + tagID + "\">" + XMLData.escape(data) + "</tag>";
    }
}

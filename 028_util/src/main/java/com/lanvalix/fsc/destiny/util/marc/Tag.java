package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

/**
 * One field of a MARC record: control fields (001-009) are {@link FixedTag}s, the others
 * {@link SubfieldTag}s. tagID numbers the tags of one record (kept when stored).
 */
public abstract class Tag implements Serializable, Cloneable, Comparable<Tag>, BibMarc.Tag {

    private static final long serialVersionUID = 1L;

    public int tagID;
    protected int tagNumber;

    protected Tag(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public void setTagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    public int getTagID() {
        return tagID;
    }

    /** @return the tag number as the three digits MARC writes. */
    public String getTagNumberString() {
        return Marc.formatTagNumber(tagNumber);
    }

    /** @return the field's data as text (control data, or the subfields' data joined). */
    public abstract String getTagData();

    /** @return the field's sort key. */
    public abstract String getSortable();

    /** @return the tag as read by a person. */
    public abstract String getDisplayable();

    /** @return the field as ISO 2709 writes it, without the field terminator. */
    public abstract String getExportData();

    public boolean isFixed() {
        return false;
    }

    public int compareTo(Tag o) {
        return tagNumber - o.tagNumber;
    }

    @Override
    public abstract Tag clone();

    /** @return the stored form of the tag, with its tagID attribute or without it. */
    public String buildString(boolean withTagID) {
        String s = toString();
        return withTagID ? s : s.replaceFirst(" tagID=\"" + tagID + "\"", "");
    }
}

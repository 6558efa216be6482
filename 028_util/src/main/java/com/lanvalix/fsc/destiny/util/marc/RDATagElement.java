package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The RDA vocabulary of one tag (336 content, 337 media, 338 carrier type): its source ($2) and terms. */
public class RDATagElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int tagNumber;
    private String source;
    private final List<RDAEntryElement> entries = new ArrayList<RDAEntryElement>();
    private MarcRulesTagElement marcTag;

    public RDATagElement(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    public String getSource() {
        return source;
    }

    void setSource(String source) {
        this.source = source;
    }

    /** @return the MARC rules of the tag (indicators, subfield codes), or null when the specs hold none. */
    public MarcRulesTagElement getMarcTag() {
        return marcTag;
    }

    void setMarcTag(MarcRulesTagElement marcTag) {
        this.marcTag = marcTag;
    }

    public List<RDAEntryElement> getEntries() {
        return entries;
    }

    /** @return the term with the code (exact), or null. */
    public RDAEntryElement findByCode(String code) {
        if (code == null) {
            return null;
        }
        for (RDAEntryElement e : entries) {
            if (code.equals(e.getCode())) {
                return e;
            }
        }
        return null;
    }

    /** @return the term with the description (ignoring case), or null. */
    public RDAEntryElement findByDescription(String desc) {
        if (desc == null) {
            return null;
        }
        for (RDAEntryElement e : entries) {
            if (desc.equalsIgnoreCase(e.getDesc())) {
                return e;
            }
        }
        return null;
    }
}

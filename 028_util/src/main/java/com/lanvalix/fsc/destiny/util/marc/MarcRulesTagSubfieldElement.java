package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The subfield codes that a tag defines. */
public class MarcRulesTagSubfieldElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<MarcRulesLineEntryElement> entryList = new ArrayList<MarcRulesLineEntryElement>();

    public List<MarcRulesLineEntryElement> getEntryList() {
        return entryList;
    }

    /** @return the entry of the code, or null when the tag does not define it. */
    public MarcRulesLineEntryElement getEntryByCode(char code) {
        for (MarcRulesLineEntryElement e : entryList) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }
}

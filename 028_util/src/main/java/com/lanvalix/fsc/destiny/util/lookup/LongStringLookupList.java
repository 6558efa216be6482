package com.lanvalix.fsc.destiny.util.lookup;

import java.util.ArrayList;

/**
 * A pick list of ids with their descriptions.
 */
public class LongStringLookupList extends ArrayList<LongStringLookup> {

    private static final long serialVersionUID = 1L;

    public boolean add(Long id, String description) {
        return add(new LongStringLookup(id, description));
    }

    /** @return the description at the index. */
    public String getString(int index) {
        return get(index).getStringDesc();
    }

    /** @return the ids in order, joined by the delimiter. */
    public String idsAsDelimitedString(char delimiter) {
        StringBuilder sb = new StringBuilder();
        for (LongStringLookup lookup : this) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(lookup.getLongID());
        }
        return sb.toString();
    }

    public String[] descriptionsAsStringArray() {
        String[] result = new String[size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getString(i);
        }
        return result;
    }

    /** @return whether a lookup of the list has the id (false for null). */
    public boolean containsID(Long id) {
        return id != null && LongStringLookup.locateByCode(this, id) != null;
    }
}

package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A set of material types, stored as their numbers in ascending order joined by commas ("2,5").
 */
public final class BibTypeList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final SortedSet<BibType.Type> bibTypes;

    private BibTypeList(SortedSet<BibType.Type> bibTypes) {
        this.bibTypes = Collections.unmodifiableSortedSet(bibTypes);
    }

    /**
     * @param rawList numbers joined by commas; null or empty is the empty list
     * @throws IllegalArgumentException when an entry is no number
     */
    public static BibTypeList getInstance(String rawList) throws IllegalArgumentException {
        SortedSet<BibType.Type> set = new TreeSet<BibType.Type>();
        if (rawList != null) {
            for (String part : rawList.split(",")) {
                if (part.trim().length() == 0) {
                    continue;
                }
                try {
                    add(set, BibType.Type.get(Integer.parseInt(part.trim())));
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException("Not a material type number: '" + part + "' in " + rawList);
                }
            }
        }
        return new BibTypeList(set);
    }

    /** @return the list of the given types; null entries are left out. */
    public static BibTypeList getInstance(BibType.Type[] types) {
        SortedSet<BibType.Type> set = new TreeSet<BibType.Type>();
        if (types != null) {
            for (BibType.Type type : types) {
                add(set, type);
            }
        }
        return new BibTypeList(set);
    }

    private static void add(SortedSet<BibType.Type> set, BibType.Type type) {
        if (type != null) {
            set.add(type);
        }
    }

    /** @return the types, by number. */
    public SortedSet<BibType.Type> getBibTypeSet() {
        return bibTypes;
    }

    /** @return the numbers in ascending order joined by commas. */
    public String getRawList() {
        StringBuilder raw = new StringBuilder();
        for (Iterator<BibType.Type> it = bibTypes.iterator(); it.hasNext();) {
            raw.append(it.next().getValue());
            if (it.hasNext()) {
                raw.append(',');
            }
        }
        return raw.toString();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BibTypeList && ((BibTypeList) obj).bibTypes.equals(bibTypes);
    }

    @Override
    public int hashCode() {
        return bibTypes.hashCode();
    }

    @Override
    public String toString() {
        return getRawList();
    }
}

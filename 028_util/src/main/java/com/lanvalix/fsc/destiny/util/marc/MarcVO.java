package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** One tag of a record as the MARC editor shows it: the tag, whether it may be deleted or edited, and its help page. */
public class MarcVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The tag numbers that have a help page; the local subject tags 690-699 share the page "69X". */
    public static final Set<String> availableHelpForTagNumber = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
        "010", "015", "020", "022", "024", "028", "037", "040", "041", "050", "082", "100", "110", "111", "130", "240",
        "245", "246", "250", "255", "256", "260", "264", "300", "336", "337", "338", "344", "345", "346", "347", "377",
        "385", "386", "440", "490", "500", "504", "505", "508", "510", "511", "520", "521", "526", "530", "533", "538",
        "546", "586", "600", "610", "611", "630", "648", "650", "651", "655", "658", "69X", "700", "710", "711", "730",
        "740", "753", "800", "810", "811", "830", "856", "883")));

    private final Tag tag;
    private final boolean deletable;
    private final boolean editable;
    private final boolean nonbreaking;

    /** A row of the tag: deletable and editable; a fixed tag does not break. */
    public MarcVO(Tag tag) {
        this(tag, true, true, tag.isFixed());
    }

    public MarcVO(Tag tag, boolean deletable, boolean editable, boolean nonbreaking) {
        this.tag = tag;
        this.deletable = deletable;
        this.editable = editable;
        this.nonbreaking = nonbreaking;
    }

    public Tag getTag() {
        return tag;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isNonbreaking() {
        return nonbreaking;
    }

    /** @return the help page of the tag ("010", "69X" for 690-699), null when it has none. */
    public String getTagNumberForHelp() {
        int n = tag.getTagNumber();
        String number = n >= 690 && n <= 699 ? "69X" : tag.getTagNumberString();
        return availableHelpForTagNumber.contains(number) ? number : null;
    }
}

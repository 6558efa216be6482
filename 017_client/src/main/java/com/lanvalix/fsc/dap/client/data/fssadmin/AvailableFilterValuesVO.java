/*
 * Carries the filter values a list view can offer: interest levels, single-character book type
 * codes, and whether any pushed copies exist. Both sets start empty, and HashSet drops duplicates,
 * so adding the same level twice leaves one entry.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AvailableFilterValuesVO implements Serializable {

    /**
     * The getters hand out these live sets, so a caller that adds to a returned set changes this
     * object directly.
     */
    private Set<InterestLevel> interestLevels = new HashSet<>();
    private Set<Character> bookTypeCodes = new HashSet<>();
    private boolean containsPushedCopies = false;

    public AvailableFilterValuesVO() {
    }

    public Set<InterestLevel> getInterestLevels() {
        return interestLevels;
    }

    public void setInterestLevels(Set<InterestLevel> interestLevels) {
        this.interestLevels = interestLevels;
    }

    public Set<Character> getBookTypeCodes() {
        return bookTypeCodes;
    }

    public void setBookTypeCodes(Set<Character> bookTypeCodes) {
        this.bookTypeCodes = bookTypeCodes;
    }

    public boolean isContainsPushedCopies() {
        return containsPushedCopies;
    }

    public void setContainsPushedCopies(boolean containsPushedCopies) {
        this.containsPushedCopies = containsPushedCopies;
    }
}

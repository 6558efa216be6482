package com.lanvalix.fsc.commons.marc.stdnum;

/**
 * Makes the standard number that a MARC tag holds.
 */
public class StandardNumberFactory
{
    protected StandardNumberFactory() {
        super();
    }

    /** An LCCN for tag 010, an ISBN for 020, an ISSN for 022. */
    public static StandardNumber create(int tagNumber, String raw) {
        switch (tagNumber) {
            case LCCN.TAG_NUMBER:
                return new LCCN(raw);
            case ISBN.TAG_NUMBER:
                return new ISBN(raw);
            case ISSN.TAG_NUMBER:
                return new ISSN(raw);
            default:
                throw new IllegalArgumentException("Tag " + tagNumber + " holds no standard number");
        }
    }
}

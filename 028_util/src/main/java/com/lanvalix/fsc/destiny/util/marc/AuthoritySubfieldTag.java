package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.List;

import com.lanvalix.fsc.common.StringHelper;

/** A variable field of an authority record: the authorized heading (1XX) or a tracing (4XX see-from, 5XX see-also). */
public class AuthoritySubfieldTag extends SubfieldTag {

    private static final long serialVersionUID = 1L;

    public AuthoritySubfieldTag(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** In an authority record the uniform titles (130, 430, 530) give their nonfiling characters in the second indicator. */
    @Override
    protected int nonFilingCharacters() {
        if (tagNumber == 130 || tagNumber == 430 || tagNumber == 530) {
            return Character.isDigit(secondIndicator) ? secondIndicator - '0' : 0;
        }
        return super.nonFilingCharacters();
    }

    /** @return the text without the tag's nonfiling characters (unchanged when it is no longer than they are) */
    public String stripNonFilingCharacters(String text) {
        int skip = nonFilingCharacters();
        return skip > 0 && skip < text.length() ? text.substring(skip) : text;
    }

    /**
     * @return the codes of the heading of the tag, by its last two digits, followed after '/' by
     *         those that repeat (the others count once); null for a tag of no such kind
     */
    private String getHeadingCodes() {
        switch (tagNumber % 100) {
            case 0: return "abcdejklmnpqtvxyz/cejkmnpvxyz";
            case 10: return "abcdklmnptvxyz/bdkmnpvxyz";
            case 11: return "acdeklnptvxyz/eknpvxyz";
            case 30: return "adklmnpsvxyz/dkmnpvxyz";
            case 48: case 50: case 51: case 55: return "avxyz/vxyz";
            case 80: case 81: case 82: case 85: return "vxyz/vxyz";
            default: return null;
        }
    }

    /** @return the heading from the tag's heading subfields; empty when it holds none but a title ($t) */
    @Override
    public List<String> getHeadingDisplayable() {
        String codes = getHeadingCodes();
        if (codes == null) {
            return super.getHeadingDisplayable();
        }
        String heading = codes.substring(0, codes.indexOf('/'));
        String repeatable = codes.substring(codes.indexOf('/') + 1);
        SubfieldTag shown = new SubfieldTag(tagNumber, firstIndicator, secondIndicator);
        boolean named = false;
        for (Subfield s : subfields) {
            char c = s.getCode();
            if (heading.indexOf(c) >= 0 && (repeatable.indexOf(c) >= 0 || shown.getSubfield(c) == null)) {
                shown.addSubfield(s);
                named |= c != 't';
            }
        }
        return named ? shown.getHeadingDisplayable() : new ArrayList<String>();
    }

    /** @return the sort keys of the heading, cut at the 400 characters a heading row keeps */
    @Override
    public List<String> getHeadingSortKey() {
        List<String> keys = new ArrayList<String>();
        for (String key : super.getHeadingSortKey()) {
            keys.add(StringHelper.leftMost(key, 400));
        }
        return keys;
    }

    /** The special relationships of $w/0 and the words that tell them. */
    private static final String RELATIONSHIP_CODES = "abdfgh";
    private static final String[] RELATIONSHIPS = {"the later heading:", "the earlier heading:",
        "the full form of the heading:", "the musical piece based on this work:", "the narrower term:", "the broader term:"};

    /**
     * @return how a tracing refers to the heading: "See" (4XX) or "See also" (5XX), followed by the
     *         special relationship its $w/0 gives, else by ":"; null for a tag that is no tracing
     */
    public String getSpecialRelationship() {
        String see = tagNumber / 100 == 4 ? "See" : tagNumber / 100 == 5 ? "See also" : null;
        if (see == null) {
            return null;
        }
        String w = getSubfieldData('w');
        int code = w == null || w.length() == 0 ? -1 : RELATIONSHIP_CODES.indexOf(w.charAt(0));
        return code < 0 ? see + ":" : see + " " + RELATIONSHIPS[code];
    }
}

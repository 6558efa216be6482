package com.lanvalix.fsc.destiny.util.marc;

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

    /** @return the tracing's control subfield $w (special relationship), or null. */
    public String getSpecialRelationship() {
        return getSubfieldData('w');
    }
}

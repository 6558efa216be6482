package com.lanvalix.fsc.commons.marc.stdnum;

/**
 * International Standard Serial Number (MARC tag 022), shown as NNNN-NNNC.
 */
public class ISSN extends StandardNumber
{
    private static final long serialVersionUID = 1L;

    public static final int TAG_NUMBER = 22;

    public ISSN(String raw) {
        super(raw);
    }

    @Override
    protected String normalize(String trimmed) {
        return numberPart(trimmed);
    }

    @Override
    protected int validate(String issn) {
        if (!issn.matches("\\d{7}[\\dX]")) {
            return ERR_FORMAT;
        }
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            char c = issn.charAt(i);
            sum += (8 - i) * (c == 'X' ? 10 : c - '0');
        }
        return sum % 11 == 0 ? ERR_NONE : ERR_CHECK_DIGIT;
    }

    @Override
    public int getTagNumber() {
        return TAG_NUMBER;
    }

    @Override
    public String getDisplayable() {
        String issn = getSortable();
        return issn.length() == 8 ? issn.substring(0, 4) + "-" + issn.substring(4) : issn;
    }
}

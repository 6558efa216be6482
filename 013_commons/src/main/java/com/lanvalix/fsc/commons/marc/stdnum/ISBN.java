package com.lanvalix.fsc.commons.marc.stdnum;

/**
 * International Standard Book Number (MARC tag 020), of 10 or 13 characters.
 */
public class ISBN extends StandardNumber
{
    private static final long serialVersionUID = 1L;

    public static final int TAG_NUMBER = 20;

    public ISBN(String raw) {
        super(raw);
    }

    @Override
    protected String normalize(String trimmed) {
        return numberPart(trimmed);
    }

    @Override
    protected int validate(String isbn) {
        if (isbn.matches("\\d{9}[\\dX]")) {
            int sum = 0;
            for (int i = 0; i < 10; i++) {
                char c = isbn.charAt(i);
                sum += (10 - i) * (c == 'X' ? 10 : c - '0');
            }
            return sum % 11 == 0 ? ERR_NONE : ERR_CHECK_DIGIT;
        }
        if (isbn.matches("97[89]\\d{10}")) {
            return eanCheckDigit(isbn.substring(0, 12)) == isbn.charAt(12) ? ERR_NONE : ERR_CHECK_DIGIT;
        }
        return ERR_FORMAT;
    }

    @Override
    public int getTagNumber() {
        return TAG_NUMBER;
    }

    /** The 13-digit form, so that a 10-digit ISBN and its 13-digit form match; null if not valid. */
    @Override
    public String getSortableExtended() {
        if (!isValid()) {
            return null;
        }
        String isbn = getSortable();
        if (isbn.length() == 13) {
            return isbn;
        }
        String first12 = "978" + isbn.substring(0, 9);
        return first12 + eanCheckDigit(first12);
    }

    private static char eanCheckDigit(String first12) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (first12.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }
}

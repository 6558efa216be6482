package com.lanvalix.fsc.destiny.util;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A barcode of a patron, copy, textbook copy, asset item or location.
 *
 * A "classic" barcode is a prefix letter and up to seven digits ("T 123"); its sortable form pads
 * the number to seven digits ("T0000123") and its displayable form is letter, space, number
 * ("T 123"). Patron barcodes take the letter P, library copies T, textbook copies and asset items
 * T or X; patron, library and textbook barcodes may leave the letter out (a textbook copy then
 * takes the site's preferred prefix). Any other barcode sorts as typed, without leading blanks.
 */
public class Barcode implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final int BARCODETYPE_UNKNOWN = 0;
    public static final int BARCODETYPE_PATRON = 1;
    public static final int BARCODETYPE_COPY = 2;
    public static final int BARCODETYPE_TEXTBOOKCOPY = 3;
    public static final int BARCODETYPE_ASSETITEM = 4;
    public static final int BARCODETYPE_LOCATION = 5;

    /** Preferred textbook prefix for the barcode types that take none. */
    public static final String PREFERRED_TEXTBOOK_PREFIX_UNUSED = null;
    public static final String LANVALIX_CLASSIC_BARCODE_PREFIX_T = "T ";
    public static final String LANVALIX_CLASSIC_BARCODE_PREFIX_X = "X ";

    public static final int CLASSIC_DIGITS = 7;
    public static final long CLASSIC_MAX_NUMBER = 9999999L;

    static final String EXCEPTION_REQUIRED_PARAM_FOR_TEXTBOOK =
        "Must specify a preferred textbook prefix for barcodes of type BARCODETYPE_TEXTBOOKCOPY";
    static final String EXCEPTION_ILLEGAL_PARAM_FOR_TEXTBOOK =
        "Must only specify a 'T' or 'X' as the preferred textbook prefix (use LANVALIX_CLASSIC_BARCODE_PREFIX_* constants)";
    static final String EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK =
        "Can only specify a preferred textbook prefix for barcodes of type BARCODETYPE_TEXTBOOKCOPY";

    /** The characters of Code 39, in the order of their Mod 43 values. */
    public static final char[] MOD43_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".toCharArray();

    /** Patron, location and unknown barcodes are at most this long; copy, textbook and asset barcodes may be longer. */
    public static final int MAX_PATRON_LOCATION_LENGTH = 14;

    private static final Pattern CLASSIC = Pattern.compile("([A-Za-z])?\\s*([0-9]{1," + CLASSIC_DIGITS + "})");

    private String text;

    /** The form shown to users (getDisplayable), kept as the barcode changes. */
    String displayable;
    private final int type;
    private final String preferredTextbookPrefix;
    private final int symbology;

    /** Prefix, item number and check character of a symbology barcode (item -1 otherwise). */
    private String itemPrefix = "";
    private long itemNumber = -1;
    private int itemTotalLength;
    private String checkDigit = "";

    /** Classic letter and number, when the text is a classic barcode of its type. */
    private char classicLetter;
    private long classicNumber = -1;

    public Barcode(String text, int type, String preferredTextbookPrefix) throws BarcodeValidationException {
        this(text, type, preferredTextbookPrefix, 0, 0, 0);
    }

    public Barcode(String text, int type, String preferredTextbookPrefix, int prefixLength, int symbology)
        throws BarcodeValidationException {
        this(text, type, preferredTextbookPrefix, prefixLength, symbology, 0);
    }

    /**
     * @param totalLength the length the barcode must have (0: any)
     */
    public Barcode(String text, int type, String preferredTextbookPrefix, int prefixLength, int symbology, int totalLength)
        throws BarcodeValidationException {
        this(text, type, preferredTextbookPrefix, prefixLength, symbology, totalLength, true);
    }

    /** @param typed whether the text comes from outside (a made barcode may overflow its length, see getNextBarcode) */
    private Barcode(String text, int type, String preferredTextbookPrefix, int prefixLength, int symbology, int totalLength,
                    boolean typed) throws BarcodeValidationException {
        if (type == BARCODETYPE_TEXTBOOKCOPY) {
            if (preferredTextbookPrefix == null || preferredTextbookPrefix.length() == 0) {
                throw new BarcodeValidationException(EXCEPTION_REQUIRED_PARAM_FOR_TEXTBOOK);
            }
            if (!LANVALIX_CLASSIC_BARCODE_PREFIX_T.equals(preferredTextbookPrefix)
                && !LANVALIX_CLASSIC_BARCODE_PREFIX_X.equals(preferredTextbookPrefix)) {
                throw new BarcodeValidationException(EXCEPTION_ILLEGAL_PARAM_FOR_TEXTBOOK);
            }
        } else if (preferredTextbookPrefix != null && preferredTextbookPrefix.length() > 0) {
            throw new BarcodeValidationException(EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK);
        }
        if (text == null || text.length() == 0) {
            throw new BarcodeValidationException("A barcode must have text");
        }
        if (totalLength > 0 && text.length() != totalLength) {
            throw new BarcodeValidationException("Barcode length not valid: '" + text + "' is not " + totalLength + " long");
        }
        String stripped = stripLeadingWhitespace(text);
        if (typed && (type == BARCODETYPE_PATRON || type == BARCODETYPE_LOCATION || type == BARCODETYPE_UNKNOWN)
            && stripped.length() > MAX_PATRON_LOCATION_LENGTH) {
            throw new BarcodeValidationException("Barcode '" + stripped + "' is longer than " + MAX_PATRON_LOCATION_LENGTH);
        }
        this.text = stripped.toUpperCase();
        this.type = type;
        this.preferredTextbookPrefix = preferredTextbookPrefix;
        this.symbology = symbology;
        parseClassic();
        if (symbology > 0) {
            parseSymbology(stripped, prefixLength);
        }
        displayable = getDisplayable();
    }

    private static String stripLeadingWhitespace(String s) {
        int start = 0;
        while (start < s.length() && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        return s.substring(start);
    }

    /**
     * Splits a symbology barcode into prefix, item number and check character, checking its
     * characters and check character. A classic barcode (symbology 1) is read as Code 39 Mod 43
     * when its last character is the right check character; a classic-looking text that fits no
     * symbology stays classic.
     */
    private void parseSymbology(String typed, int prefixLength) throws BarcodeValidationException {
        try {
            if (symbology == BarcodeHelper.SYMBOLOGY_CLASSIC) {
                try {
                    parseItem(typed, prefixLength, BarcodeHelper.SYMBOLOGY_CODE39_MOD43);
                } catch (BarcodeValidationException notMod43) {
                    if (!isValidLanvalixClassic()) {
                        throw new BarcodeValidationException("Barcode '" + typed + "' is no valid classic barcode");
                    }
                    return;
                }
            } else {
                parseItem(typed, prefixLength, symbology);
            }
            classicNumber = -1;
        } catch (BarcodeValidationException ex) {
            if (!isValidLanvalixClassic()) {
                throw ex;
            }
        }
    }

    private void parseItem(String typed, int prefixLength, int itemSymbology) throws BarcodeValidationException {
        for (char c : typed.toCharArray()) {
            if (new String(MOD43_CHARACTERS).indexOf(c) < 0) {
                throw new BarcodeValidationException("'" + c + "' is no Code 39 character (" + typed + ")");
            }
        }
        String body = typed;
        String check = "";
        int length = typed.length();
        if (itemSymbology == BarcodeHelper.SYMBOLOGY_CODE39_MOD43 || itemSymbology == BarcodeHelper.SYMBOLOGY_MOD10) {
            body = typed.substring(0, typed.length() - 1);
            check = typed.substring(typed.length() - 1);
            if (itemSymbology == BarcodeHelper.SYMBOLOGY_MOD10) {
                if (body.length() == 0 || !body.matches("[0-9]+") || BarcodeHelper.getMod10CheckDigit(body) != check.charAt(0)) {
                    throw new BarcodeValidationException("Barcode '" + typed + "' has no valid Mod 10 check digit");
                }
            } else if (body.length() == 0 || BarcodeHelper.getCode39Mod43CheckDigit(body) != check.charAt(0)) {
                if (BarcodeHelper.getCode39Mod43CheckDigit(typed) != ' ') {
                    throw new BarcodeValidationException("Barcode '" + typed + "' has no valid Mod 43 check character");
                }
                // the check character is a space that was lost at the end
                body = typed;
                check = " ";
                length++;
            }
        }
        if (prefixLength >= body.length() || !body.substring(prefixLength).matches("[0-9]+")) {
            throw new BarcodeValidationException("Barcode '" + typed + "' has no item number after a prefix of "
                                                 + prefixLength + " characters");
        }
        itemPrefix = body.substring(0, prefixLength);
        itemNumber = Long.parseLong(body.substring(prefixLength));
        itemTotalLength = length;
        checkDigit = check;
        itemSymbology_ = itemSymbology;
    }

    /** The symbology the item number was read in (a classic setting can read a Mod 43 barcode). */
    private int itemSymbology_;

    private void parseClassic() {
        Matcher m = CLASSIC.matcher(text.trim());
        if (!m.matches()) {
            return;
        }
        char letter;
        if (m.group(1) != null) {
            letter = Character.toUpperCase(m.group(1).charAt(0));
            if (allowedLetters().indexOf(letter) < 0) {
                return;
            }
        } else {
            letter = defaultLetter();
            if (letter == 0) {
                return;
            }
        }
        classicLetter = letter;
        classicNumber = Long.parseLong(m.group(2));
    }

    private String allowedLetters() {
        switch (type) {
            case BARCODETYPE_PATRON:
                return "P";
            case BARCODETYPE_COPY:
                return "T";
            case BARCODETYPE_TEXTBOOKCOPY:
            case BARCODETYPE_ASSETITEM:
                return "TX";
            default:
                return "";
        }
    }

    /** @return the letter a bare number takes, 0 when a bare number is no classic barcode. */
    private char defaultLetter() {
        switch (type) {
            case BARCODETYPE_PATRON:
                return 'P';
            case BARCODETYPE_COPY:
                return 'T';
            case BARCODETYPE_TEXTBOOKCOPY:
                return preferredTextbookPrefix.charAt(0);
            default:
                return 0;
        }
    }

    private static Barcode classic(char letter, long number, int type, String preferredTextbookPrefix)
        throws BarcodeValidationException {
        return new Barcode(letter + " " + number, type, preferredTextbookPrefix);
    }

    /**
     * Builds a symbology barcode: the prefix, the item number zero-padded to fill the total
     * length, and for symbology 2 (Code 39 Mod 43) or 3 (Mod 10) a check character.
     */
    public static Barcode createWithItemNumber(int symbology, String prefix, int totalLength, long itemNumber)
        throws BarcodeValidationException {
        String thePrefix = prefix == null ? "" : prefix;
        if (!thePrefix.equals(stripLeadingWhitespace(thePrefix))) {
            throw new BarcodeValidationException("A barcode prefix may not start with a space: '" + thePrefix + "'");
        }
        boolean checked = symbology == BarcodeHelper.SYMBOLOGY_CODE39_MOD43 || symbology == BarcodeHelper.SYMBOLOGY_MOD10;
        int digits = totalLength - thePrefix.length() - (checked ? 1 : 0);
        StringBuilder body = new StringBuilder(Long.toString(itemNumber));
        while (body.length() < digits) {
            body.insert(0, '0');
        }
        body.insert(0, thePrefix);
        if (symbology == BarcodeHelper.SYMBOLOGY_CODE39_MOD43) {
            body.append(BarcodeHelper.getCode39Mod43CheckDigit(body.toString()));
        } else if (symbology == BarcodeHelper.SYMBOLOGY_MOD10) {
            body.append(BarcodeHelper.getMod10CheckDigit(body.toString()));
        }
        Barcode barcode = new Barcode(body.toString(), BARCODETYPE_UNKNOWN, PREFERRED_TEXTBOOK_PREFIX_UNUSED,
                                      thePrefix.length(), symbology, 0, false);
        barcode.itemTotalLength = totalLength;
        barcode.displayable = barcode.getDisplayable();
        return barcode;
    }

    /** @return the classic barcode of the type's letter (the preferred prefix for textbooks) and number. */
    public static Barcode createLanvalixClassicWithItemNumber(int type, String preferredTextbookPrefix, long itemNumber)
        throws BarcodeValidationException {
        Barcode any = new Barcode("0", type, preferredTextbookPrefix);
        return classic(any.defaultLetter(), itemNumber, type, preferredTextbookPrefix);
    }

    public boolean isValidLanvalixClassic() {
        return classicNumber >= 0;
    }

    /** @return the form stored for searching and sorting. */
    public String getSortable() {
        if (isValidLanvalixClassic()) {
            StringBuilder number = new StringBuilder(Long.toString(classicNumber));
            while (number.length() < CLASSIC_DIGITS) {
                number.insert(0, '0');
            }
            return classicLetter + number.toString();
        }
        return text;
    }

    /** @return the sortable form with its quotes doubled, to stand inside an SQL string literal. */
    public String getSQLSafeSortable() {
        return com.lanvalix.fsc.common.QueryBuffer.makeSafeSQLString(getSortable());
    }

    /** @return the form shown to users. */
    public String getDisplayable() {
        return isValidLanvalixClassic() ? classicLetter + " " + classicNumber : text;
    }

    /**
     * @return the classic barcode after this one
     * @throws BarcodeIncrementException when this is no classic barcode or the last one
     */
    public Barcode getNextBarcode() throws BarcodeValidationException {
        if (itemNumber >= 0) {
            boolean checked = itemSymbology_ == BarcodeHelper.SYMBOLOGY_CODE39_MOD43 || itemSymbology_ == BarcodeHelper.SYMBOLOGY_MOD10;
            int digits = itemTotalLength - itemPrefix.length() - (checked ? 1 : 0);
            if (Long.toString(itemNumber + 1).length() > digits) {
                throw new BarcodeIncrementException("No barcode after " + text + ": item " + (itemNumber + 1)
                                                    + " does not fit " + digits + " digits");
            }
            return createWithItemNumber(itemSymbology_, itemPrefix, itemTotalLength, itemNumber + 1);
        }
        if (!isValidLanvalixClassic()) {
            throw new BarcodeIncrementException("Only classic barcodes have a next barcode: " + text);
        }
        if (classicNumber >= CLASSIC_MAX_NUMBER) {
            throw new BarcodeIncrementException("No barcode after " + getDisplayable());
        }
        return classic(classicLetter, classicNumber + 1, type, preferredTextbookPrefix);
    }

    /** Makes this barcode the one after it (see getNextBarcode). */
    public void increment() throws BarcodeValidationException {
        Barcode next = getNextBarcode();
        text = next.text;
        itemPrefix = next.itemPrefix;
        itemNumber = next.itemNumber;
        itemTotalLength = next.itemTotalLength;
        checkDigit = next.checkDigit;
        itemSymbology_ = next.itemSymbology_;
        classicLetter = next.classicLetter;
        classicNumber = next.classicNumber;
        displayable = next.displayable;
    }

    /** @return a copy of this barcode, which increment does not change */
    @Override
    public Barcode clone() {
        try {
            return (Barcode) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** @return the prefix of a symbology barcode ("" for others). */
    public String getPrefix() {
        return itemPrefix;
    }

    /** @return the item number of a symbology barcode (-1 for others). */
    public long getItemNumber() {
        return itemNumber;
    }

    /** @return the check character of a Mod 43 or Mod 10 barcode ("" for others). */
    public String getCheckDigit() {
        return checkDigit;
    }

    public int getType() {
        return type;
    }

    public int getSymbology() {
        return symbology;
    }

    public boolean isPatron() {
        return type == BARCODETYPE_PATRON;
    }

    public boolean isCopy() {
        return type == BARCODETYPE_COPY;
    }

    public boolean isTextbookCopy() {
        return type == BARCODETYPE_TEXTBOOKCOPY;
    }

    public boolean isAssetItem() {
        return type == BARCODETYPE_ASSETITEM;
    }

    public boolean isLocation() {
        return type == BARCODETYPE_LOCATION;
    }

    /** Barcodes are equal when their sortable forms are (letter case aside, as the text is upper-cased). */
    @Override
    public boolean equals(Object o) {
        return o instanceof Barcode && getSortable().equals(((Barcode) o).getSortable());
    }

    @Override
    public int hashCode() {
        return getSortable().hashCode();
    }

    @Override
    public String toString() {
        return getDisplayable();
    }
}

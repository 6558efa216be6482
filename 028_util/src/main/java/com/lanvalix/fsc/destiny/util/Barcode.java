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
public class Barcode implements Serializable {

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

    private static final Pattern CLASSIC = Pattern.compile("([A-Za-z])?\\s*([0-9]{1," + CLASSIC_DIGITS + "})");

    private final String text;
    private final int type;
    private final String preferredTextbookPrefix;
    private final int symbology;

    /** Prefix and item number of a barcode made by createWithItemNumber (item -1 otherwise). */
    private String itemPrefix;
    private long itemNumber = -1;
    private int itemTotalLength;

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
        if (text == null) {
            throw new BarcodeValidationException("A barcode must have text");
        }
        if (totalLength > 0 && text.length() != totalLength) {
            throw new BarcodeValidationException("Barcode length not valid: '" + text + "' is not " + totalLength + " long");
        }
        this.text = text;
        this.type = type;
        this.preferredTextbookPrefix = preferredTextbookPrefix;
        this.symbology = symbology;
        parseClassic();
    }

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
        boolean checked = symbology == BarcodeHelper.SYMBOLOGY_CODE39_MOD43 || symbology == BarcodeHelper.SYMBOLOGY_MOD10;
        int digits = totalLength - thePrefix.length() - (checked ? 1 : 0);
        StringBuilder body = new StringBuilder(Long.toString(itemNumber));
        if (digits < body.length()) {
            throw new BarcodeIncrementException("Item " + itemNumber + " does not fit a barcode of length " + totalLength
                                                + " with prefix '" + thePrefix + "'");
        }
        while (body.length() < digits) {
            body.insert(0, '0');
        }
        body.insert(0, thePrefix);
        if (symbology == BarcodeHelper.SYMBOLOGY_CODE39_MOD43) {
            body.append(BarcodeHelper.getCode39Mod43CheckDigit(body.toString()));
        } else if (symbology == BarcodeHelper.SYMBOLOGY_MOD10) {
            body.append(BarcodeHelper.getMod10CheckDigit(body.toString()));
        }
        Barcode barcode = new Barcode(body.toString(), BARCODETYPE_UNKNOWN, PREFERRED_TEXTBOOK_PREFIX_UNUSED, 0, symbology);
        barcode.itemPrefix = thePrefix;
        barcode.itemNumber = itemNumber;
        barcode.itemTotalLength = totalLength;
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
        int start = 0;
        while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        return text.substring(start);
    }

    /** @return the sortable form with its quotes doubled, to stand inside an SQL string literal. */
    public String getSQLSafeSortable() {
        return com.lanvalix.fsc.common.QueryBuffer.makeSafeSQLString(getSortable());
    }

    /** @return the form shown to users. */
    public String getDisplayable() {
        return isValidLanvalixClassic() ? classicLetter + " " + classicNumber : text.trim();
    }

    /**
     * @return the classic barcode after this one
     * @throws BarcodeIncrementException when this is no classic barcode or the last one
     */
    public Barcode getNextBarcode() throws BarcodeValidationException {
        if (itemNumber >= 0) {
            return createWithItemNumber(symbology, itemPrefix, itemTotalLength, itemNumber + 1);
        }
        if (!isValidLanvalixClassic()) {
            throw new BarcodeIncrementException("Only classic barcodes have a next barcode: " + text);
        }
        if (classicNumber >= CLASSIC_MAX_NUMBER) {
            throw new BarcodeIncrementException("No barcode after " + getDisplayable());
        }
        return classic(classicLetter, classicNumber + 1, type, preferredTextbookPrefix);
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

    @Override
    public String toString() {
        return getDisplayable();
    }
}

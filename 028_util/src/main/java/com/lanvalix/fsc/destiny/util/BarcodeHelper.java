package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringStringLookup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Check characters of barcode symbologies and the next free barcodes of a site.
 *
 * A site's barcode settings name a symbology (1 classic, 2 Code 39 Mod 43, 3 Mod 10, 4 Code 39
 * without check character), a prefix and a total length; a barcode is the prefix, the item number
 * padded with zeros and the check character (see Barcode.createWithItemNumber).
 */
public final class BarcodeHelper {

    public static final int SYMBOLOGY_CLASSIC = 1;
    public static final int SYMBOLOGY_CODE39_MOD43 = 2;
    public static final int SYMBOLOGY_MOD10 = 3;
    public static final int SYMBOLOGY_CODE39 = 4;

    private static final String CODE39_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    private static final String PATRON_TABLE = "SitePatron";
    private static final String PATRON_COLUMN = "PatronBarcodeSortable";
    private static final String LOCATION_TABLE = "Location";
    private static final String LOCATION_COLUMN = "SortableBarcode";
    private static final String COPY_TABLE = "Copy";
    private static final String COPY_COLUMN = "SortableCopyBarcode";

    private BarcodeHelper() {
    }

    /** @return the classic textbook prefix a site prefers: "T " or "X ". */
    public static String buildPreferredLanvalixClassicTextbookPrefixString(boolean preferT) {
        return preferT ? Barcode.LANVALIX_CLASSIC_BARCODE_PREFIX_T : Barcode.LANVALIX_CLASSIC_BARCODE_PREFIX_X;
    }

    /** @return whether the classic textbook prefix ("T " or "X ") is the preferred T prefix. */
    public static boolean buildPreferredLanvalixClassicTextbookPrefixFlag(String prefix) {
        return Barcode.LANVALIX_CLASSIC_BARCODE_PREFIX_T.equals(prefix);
    }

    /**
     * Reads a classic barcode that a scanner sent as ten digits: seven digits of item number, two of
     * type (02 T, 03 P, 04 X) and a check digit. Any other text comes back unchanged.
     */
    public static String convertFromFalconToLanvalixClassic(String scanned) {
        if (scanned == null || !scanned.matches("[0-9]{10}")) {
            return scanned;
        }
        int typeIndex = "020304".indexOf(scanned.substring(7, 9));
        if (typeIndex < 0 || typeIndex % 2 != 0) {
            return scanned;
        }
        return "TPX".charAt(typeIndex / 2) + " " + Long.parseLong(scanned.substring(0, 7));
    }

    /** @return the Code 39 Mod 43 check character of the text. */
    public static char getCode39Mod43CheckDigit(String text) throws BarcodeValidationException {
        int sum = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            int value = CODE39_CHARS.indexOf(c);
            if (value < 0) {
                throw new BarcodeValidationException("'" + c + "' is no Code 39 character (" + text + ")");
            }
            sum += value;
        }
        return CODE39_CHARS.charAt(sum % 43);
    }

    /** @return the Mod 10 check digit of the digits: odd positions doubled (less 9 above 9), all summed. */
    public static char getMod10CheckDigit(String digits) throws BarcodeValidationException {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') {
                throw new BarcodeValidationException("'" + c + "' is no digit (" + digits + ")");
            }
            int value = c - '0';
            if (i % 2 == 0) {
                value *= 2;
                if (value > 9) {
                    value -= 9;
                }
            }
            sum += value;
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    public static Barcode getNextHighestPatronBarcode(Connection conn, Long siteID, String prefix, int symbology,
                                                      int totalLength) throws BaseException {
        return nextHighest(conn, PATRON_TABLE, PATRON_COLUMN, siteID, Barcode.BARCODETYPE_PATRON, prefix, symbology, totalLength);
    }

    public static Barcode getNextHighestLocationBarcode(Connection conn, Long siteID, String prefix, int symbology,
                                                        int totalLength) throws BaseException {
        return nextHighest(conn, LOCATION_TABLE, LOCATION_COLUMN, siteID, Barcode.BARCODETYPE_LOCATION, prefix, symbology, totalLength);
    }

    /** @return the lowest patron barcode of the site's settings that no patron of the site has. */
    public static Barcode getNextAvailablePatronBarcode(Connection conn, Long siteID, String prefix, int symbology,
                                                        int totalLength) throws BaseException {
        return nextAvailable(conn, PATRON_TABLE, PATRON_COLUMN, siteID,
                             first(Barcode.BARCODETYPE_PATRON, prefix, symbology, totalLength));
    }

    /** @return the starting barcode, or the first after it, that no patron of the site has. */
    public static Barcode getNextAvailablePatronBarcode(Connection conn, Long siteID, Barcode startingBarcode)
        throws BaseException {
        return nextAvailable(conn, PATRON_TABLE, PATRON_COLUMN, siteID, startingBarcode);
    }

    // ---------------------------------------------------------------- copies (Copy.SortableCopyBarcode)

    /** @return the SQL condition for the copies of a collection type (0 library, 1 textbook, 2 media, 4 asset). */
    private static String collection(int collectionType) {
        return " AND CollectionType = " + collectionType;
    }

    /**
     * @param lowestSafeBarcodeToUse a floor: the result is above it (may be null)
     * @return one above the site's highest copy barcode of the collection type
     */
    public static Barcode getNextHighestCopyBarcode(Connection conn, Long siteID, String prefix, int symbology, int totalLength,
                                                    int collectionType, Barcode lowestSafeBarcodeToUse) throws BaseException {
        Barcode next = nextHighest(conn, COPY_TABLE, COPY_COLUMN, collection(collectionType), siteID, Barcode.BARCODETYPE_COPY,
                                   null, prefix, symbology, totalLength);
        if (lowestSafeBarcodeToUse != null && next.getSortable().length() == lowestSafeBarcodeToUse.getSortable().length()
            && next.getSortable().compareTo(lowestSafeBarcodeToUse.getSortable()) <= 0) {
            next = lowestSafeBarcodeToUse.getNextBarcode();
        }
        return next;
    }

    /** @param setSiteSequence unused: the next barcode is read from the copies themselves */
    public static Barcode getNextHighestTextbookBarcode(Connection conn, Long siteID, String prefix, int symbology, int totalLength,
                                                        boolean setSiteSequence, String preferredTextbookPrefix)
        throws BaseException {
        return nextHighest(conn, COPY_TABLE, COPY_COLUMN, collection(1), siteID, Barcode.BARCODETYPE_TEXTBOOKCOPY,
                           preferredTextbookPrefix, prefix, symbology, totalLength);
    }

    /** @param setSiteSequence unused: the next barcode is read from the items themselves */
    public static Barcode getNextHighestAssetItemBarcode(Connection conn, Long siteID, String prefix, int symbology, int totalLength,
                                                         boolean setSiteSequence) throws BaseException {
        return nextHighest(conn, COPY_TABLE, COPY_COLUMN, collection(4), siteID, Barcode.BARCODETYPE_ASSETITEM, null, prefix,
                           symbology, totalLength);
    }

    /** @return the lowest copy barcode of the site's settings that no copy of the collection type has. */
    public static Barcode getNextAvailableCopyBarcode(Connection conn, Long siteID, String prefix, int symbology, int totalLength,
                                                      int collectionType) throws BaseException {
        return nextAvailable(conn, COPY_TABLE, COPY_COLUMN, collection(collectionType), siteID,
                             first(Barcode.BARCODETYPE_COPY, prefix, symbology, totalLength));
    }

    public static Barcode getNextAvailableCopyBarcode(Connection conn, Long siteID, Barcode startingBarcode, int collectionType)
        throws BaseException {
        return nextAvailable(conn, COPY_TABLE, COPY_COLUMN, collection(collectionType), siteID, startingBarcode);
    }

    public static Barcode getNextAvailableTextbookBarcode(Connection conn, Long siteID, String prefix, int symbology,
                                                          int totalLength, String preferredTextbookPrefix) throws BaseException {
        return nextAvailable(conn, COPY_TABLE, COPY_COLUMN, collection(1), siteID,
                             first(Barcode.BARCODETYPE_TEXTBOOKCOPY, preferredTextbookPrefix, prefix, symbology, totalLength));
    }

    /** @param setSiteSequence unused: the free barcode is read from the copies themselves */
    public static Barcode getNextAvailableTextbookBarcode(Connection conn, Long siteID, Barcode startingBarcode,
                                                          boolean setSiteSequence) throws BaseException {
        return nextAvailable(conn, COPY_TABLE, COPY_COLUMN, collection(1), siteID, startingBarcode);
    }

    public static Barcode getNextAvailableAssetItemBarcode(Connection conn, Long siteID, String prefix, int symbology,
                                                           int totalLength) throws BaseException {
        return nextAvailable(conn, COPY_TABLE, COPY_COLUMN, collection(4), siteID,
                             first(Barcode.BARCODETYPE_ASSETITEM, prefix, symbology, totalLength));
    }

    /** @param setSiteSequence unused: the free barcode is read from the items themselves */
    public static Barcode getNextAvailableAssetItemBarcode(Connection conn, Long siteID, Barcode startingBarcode,
                                                           boolean setSiteSequence) throws BaseException {
        return nextAvailable(conn, COPY_TABLE, COPY_COLUMN, collection(4), siteID, startingBarcode);
    }

    /** The state textbook format set for tests (configureStateTextbookSymbologyForTest), else null. */
    private static String[] stateTextbookSymbologyForTest;

    /**
     * Sets the state textbook format for tests, in place of the settings; all null goes back to
     * the settings.
     */
    public static void configureStateTextbookSymbologyForTest(String symbologyCode, String prefix, String prefixLength,
                                                              String totalLength) {
        stateTextbookSymbologyForTest = symbologyCode == null && prefix == null && prefixLength == null && totalLength == null
            ? null : new String[] { symbologyCode, prefix, prefixLength, totalLength };
    }

    private static String stateTextbookSetting(int index, String name, String defaultValue) {
        String[] forTest = stateTextbookSymbologyForTest;
        if (forTest != null && forTest[index] != null) {
            return forTest[index];
        }
        return DestinySystemProperties.getStringSystemProperty("STATE_TEXTBOOK_SYMBOLOGY_" + name, defaultValue);
    }

    /** @return the state textbook barcodes' symbology (setting STATE_TEXTBOOK_SYMBOLOGY_CODE, default Code 39). */
    public static int getStateTextbookBarcodeSymbology() {
        return Integer.parseInt(stateTextbookSetting(0, "CODE", String.valueOf(SYMBOLOGY_CODE39)).trim());
    }

    /** @return the state textbook barcodes' prefix (STATE_TEXTBOOK_SYMBOLOGY_PREFIX). */
    public static String getStateTextbookBarcodePrefix() {
        return stateTextbookSetting(1, "PREFIX", "");
    }

    /** @return the length of the prefix (STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE, default the prefix's own). */
    public static int getStateTextbookBarcodePrefixLength() {
        return Integer.parseInt(stateTextbookSetting(2, "PREFIX_SIZE", String.valueOf(getStateTextbookBarcodePrefix().length())).trim());
    }

    /** @return the state textbook barcodes' length (STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH, 0: any). */
    public static int getStateTextbookBarcodeTotalLength() {
        return Integer.parseInt(stateTextbookSetting(3, "TOTAL_LENGTH", "0").trim());
    }

    /**
     * A state textbook barcode, in the state textbook format (the STATE_TEXTBOOK_SYMBOLOGY_*
     * settings).
     *
     * @throws BarcodeValidationException when the text does not start with the prefix or has another length
     */
    public static Barcode buildStateTextbookBarcode(String text) throws BarcodeValidationException {
        String prefix = getStateTextbookBarcodePrefix();
        if (text == null || !text.startsWith(prefix)) {
            throw new BarcodeValidationException("State textbook barcode '" + text + "' does not start with '" + prefix + "'");
        }
        return new Barcode(text, Barcode.BARCODETYPE_TEXTBOOKCOPY, Barcode.LANVALIX_CLASSIC_BARCODE_PREFIX_T,
                           getStateTextbookBarcodePrefixLength(), getStateTextbookBarcodeSymbology(),
                           getStateTextbookBarcodeTotalLength());
    }

    /**
     * @return true when the text has the state textbook format: the prefix (in either case), the
     *         total length (a Code 39 Mod 43 barcode whose check character is a space may come
     *         without it) and a right check character
     * @throws BaseException when the state format is set to Lanvalix classic barcodes, which no state uses
     */
    public static boolean isStateTextbookBarcodeString(String text) throws BaseException {
        int symbology = getStateTextbookBarcodeSymbology();
        if (symbology == SYMBOLOGY_CLASSIC) {
            throw new BaseException("State textbook barcodes can't be Lanvalix classic barcodes");
        }
        String barcode = text == null ? "" : text.replaceAll("\\s+$", "").toUpperCase();
        int total = getStateTextbookBarcodeTotalLength();
        if (barcode.length() == 0 || !barcode.startsWith(getStateTextbookBarcodePrefix().toUpperCase())) {
            return false;
        }
        if (symbology == SYMBOLOGY_CODE39_MOD43 && total > 0 && barcode.length() == total - 1) {
            barcode += " ";
        }
        if (total > 0 && barcode.length() != total) {
            return false;
        }
        String body = barcode.substring(0, barcode.length() - 1);
        char check = barcode.charAt(barcode.length() - 1);
        try {
            switch (symbology) {
                case SYMBOLOGY_CODE39_MOD43:
                    return getCode39Mod43CheckDigit(body) == check;
                case SYMBOLOGY_MOD10:
                    return getMod10CheckDigit(body.substring(getStateTextbookBarcodePrefix().length())) == check;
                default:
                    return true;
            }
        } catch (BarcodeValidationException ex) {
            return false;
        }
    }

    /** @return true when the barcode is a state textbook barcode, no Lanvalix classic one */
    public static boolean isStateTextbookBarcode(String barcode) throws BaseException {
        if (barcode == null || barcode.trim().matches("[A-Za-z]?\\s*[0-9]{1," + Barcode.CLASSIC_DIGITS + "}")) {
            return false;
        }
        return isStateTextbookBarcodeString(barcode);
    }

    /** @return the last barcode of the count barcodes that start at start (start itself for a count of 1) */
    public static Barcode calculateEndingBarcodeFromCount(Barcode start, int count) throws BarcodeValidationException {
        Barcode end = start;
        for (int i = 1; i < count; i++) {
            end = end.getNextBarcode();
        }
        return end;
    }

    /** @return the barcode as shown to users: trimmed, and a classic barcode without its leading zeros ("T 12") */
    public static String getTruncatedBarcode(String barcode) {
        if (barcode == null) {
            return null;
        }
        java.util.regex.Matcher classic = java.util.regex.Pattern.compile("([A-Za-z])\\s*0*(\\d+)").matcher(barcode.trim());
        return classic.matches() ? classic.group(1) + " " + classic.group(2) : barcode.trim();
    }

    private static Barcode first(int type, String prefix, int symbology, int totalLength) throws BaseException {
        return first(type, null, prefix, symbology, totalLength);
    }

    private static Barcode first(int type, String preferredTextbookPrefix, String prefix, int symbology, int totalLength)
        throws BaseException {
        return symbology == SYMBOLOGY_CLASSIC
            ? Barcode.createLanvalixClassicWithItemNumber(type, preferredTextbookPrefix, 1)
            : Barcode.createWithItemNumber(symbology, prefix, totalLength, 1);
    }

    private static Barcode nextAvailable(Connection conn, String table, String column, Long siteID, Barcode start)
        throws BaseException {
        return nextAvailable(conn, table, column, "", siteID, start);
    }

    /** @param condition more SQL of the WHERE clause, starting with " AND " (no values) */
    private static Barcode nextAvailable(Connection conn, String table, String column, String condition, Long siteID,
                                         Barcode start) throws BaseException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE SiteID = ? AND " + column + " = ?" + condition);
            List<StringStringLookup> reserved = COPY_TABLE.equals(table) ? getVendorBarcodeRanges(conn, siteID)
                : new ArrayList<StringStringLookup>();
            Barcode candidate = start;
            while (true) {
                stmt.setLong(1, siteID.longValue());
                stmt.setString(2, candidate.getSortable());
                ResultSet rs = stmt.executeQuery();
                try {
                    rs.next();
                    if (rs.getLong(1) == 0 && !isReserved(candidate, reserved)) {
                        return candidate;
                    }
                } finally {
                    DbUtil.closeNoThrow(rs);
                }
                candidate = candidate.getNextBarcode();
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to look for a free barcode in " + table, ex);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /** @return whether the barcode lies in one of the vendors' reserved ranges (sortable forms of its length) */
    private static boolean isReserved(Barcode barcode, List<StringStringLookup> ranges) {
        String sortable = barcode.getSortable();
        for (StringStringLookup range : ranges) {
            if (range.getStringCode().length() == sortable.length() && range.getStringDesc().length() == sortable.length()
                && sortable.compareTo(range.getStringCode()) >= 0 && sortable.compareTo(range.getStringDesc()) <= 0) {
                return true;
            }
        }
        return false;
    }

    private static Barcode nextHighest(Connection conn, String table, String column, Long siteID, int type, String prefix,
                                       int symbology, int totalLength) throws BaseException {
        return nextHighest(conn, table, column, "", siteID, type, null, prefix, symbology, totalLength);
    }

    private static Barcode nextHighest(Connection conn, String table, String column, String condition, Long siteID,
                                       int type, String preferredTextbookPrefix, String prefix, int symbology,
                                       int totalLength) throws BaseException {
        boolean classic = symbology == SYMBOLOGY_CLASSIC;
        Barcode firstBarcode = first(type, preferredTextbookPrefix, prefix, symbology, totalLength);
        String likePrefix = classic ? firstBarcode.getSortable().substring(0, 1) : (prefix == null ? "" : prefix);
        int length = classic ? firstBarcode.getSortable().length() : totalLength;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT MAX(" + column + ") FROM " + table + " WHERE SiteID = ? AND " + column
                                         + " LIKE ? AND LEN(" + column + ") = ?" + condition);
            stmt.setLong(1, siteID.longValue());
            stmt.setString(2, likePrefix.replace("[", "[[]").replace("%", "[%]").replace("_", "[_]") + "%");
            stmt.setInt(3, length);
            rs = stmt.executeQuery();
            String highest = rs.next() ? rs.getString(1) : null;
            if (highest == null) {
                return firstBarcode;
            }
            if (classic) {
                return new Barcode(highest, type, preferredTextbookPrefix).getNextBarcode();
            }
            boolean checked = symbology == SYMBOLOGY_CODE39_MOD43 || symbology == SYMBOLOGY_MOD10;
            String digits = highest.substring(likePrefix.length(), highest.length() - (checked ? 1 : 0));
            try {
                return Barcode.createWithItemNumber(symbology, prefix, totalLength, Long.parseLong(digits)).getNextBarcode();
            } catch (NumberFormatException ex) {
                throw new BarcodeIncrementException("Highest barcode " + highest + " has no item number");
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the highest barcode in " + table, ex);
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }

    // ---------------------------------------------------------------- validation

    /**
     * @param prefix the prefix the site's settings give (checked when not null)
     * @return the barcode when the text is a valid barcode of the type in the symbology, else null
     */
    public static Barcode getBarcodeIfValid(String text, int symbology, int prefixLength, String prefix, int barcodeType,
                                            String preferredTextbookPrefix) {
        try {
            Barcode barcode = new Barcode(text, barcodeType, preferredTextbookPrefix, prefixLength, symbology);
            if (symbology != SYMBOLOGY_CLASSIC && prefix != null && !prefix.equalsIgnoreCase(barcode.getPrefix())) {
                return null;
            }
            return barcode;
        } catch (BarcodeValidationException ex) {
            return null;
        }
    }

    /**
     * @return the Mod 10 check digit of a Code 39 barcode's digits (getMod10CheckDigit)
     * @throws NumberFormatException when the text is not all digits
     */
    public static char getCode39Mod10CheckDigit(String digits) throws BarcodeValidationException {
        if (digits == null || !digits.matches("[0-9]+")) {
            throw new NumberFormatException("Not all digits: " + digits);
        }
        return getMod10CheckDigit(digits);
    }

    /** @return whether the text is digits whose last one is the Mod 10 check digit of the others */
    public static boolean isValidMod10Barcode(String text) {
        if (text == null || text.length() < 2 || !text.matches("[0-9]+")) {
            return false;
        }
        try {
            return getMod10CheckDigit(text.substring(0, text.length() - 1)) == text.charAt(text.length() - 1);
        } catch (BarcodeValidationException ex) {
            return false;
        }
    }

    /** @return whether the text is a Code 39 Mod 43 barcode: prefix, item number and check character */
    public static boolean isValidCode39Mod43Barcode(String text, int prefixLength) {
        return isValid(text, Barcode.BARCODETYPE_UNKNOWN, prefixLength, SYMBOLOGY_CODE39_MOD43);
    }

    /** @return whether the text is a Code 39 barcode of the type: prefix and an item number above 0 */
    public static boolean isValidCode39GenericBarcode(String text, int prefixLength, int barcodeType) {
        return isValid(text, barcodeType, prefixLength, SYMBOLOGY_CODE39);
    }

    private static boolean isValid(String text, int barcodeType, int prefixLength, int symbology) {
        if (text == null || text.length() == 0) {
            return false;
        }
        try {
            String textbookPrefix = barcodeType == Barcode.BARCODETYPE_TEXTBOOKCOPY ? Barcode.LANVALIX_CLASSIC_BARCODE_PREFIX_T : null;
            return new Barcode(text, barcodeType, textbookPrefix, prefixLength, symbology).getItemNumber() > 0;
        } catch (BarcodeValidationException ex) {
            return false;
        }
    }

    /**
     * The type a barcode is of, when its classic letter tells it: P patron, X textbook copy, T a
     * copy (or the textbook copy it was said to be, as textbooks take T too). Anything else is
     * unknown (0).
     *
     * @param markedType the type the caller takes it for
     */
    public static int getBarcodeType(String barcode, int markedType) {
        if (barcode == null) {
            return Barcode.BARCODETYPE_UNKNOWN;
        }
        java.util.regex.Matcher classic = java.util.regex.Pattern.compile("([PpTtXx])\\s*[0-9]{1," + Barcode.CLASSIC_DIGITS + "}")
            .matcher(barcode.trim());
        if (!classic.matches()) {
            return Barcode.BARCODETYPE_UNKNOWN;
        }
        switch (Character.toUpperCase(classic.group(1).charAt(0))) {
            case 'P':
                return Barcode.BARCODETYPE_PATRON;
            case 'X':
                return Barcode.BARCODETYPE_TEXTBOOKCOPY;
            default:
                return markedType == Barcode.BARCODETYPE_TEXTBOOKCOPY ? Barcode.BARCODETYPE_TEXTBOOKCOPY : Barcode.BARCODETYPE_COPY;
        }
    }

    // ---------------------------------------------------------------- Dolphin 7600 scanner labels

    private static final String CODABAR_CHARS = "0123456789-$:/.+";

    /**
     * A classic barcode that the Dolphin 7600 read as seven Codabar characters: a type character
     * (3 patron, else a copy), five characters of item and a check digit. Other text comes back
     * unchanged.
     */
    public static String lanvalixCodabarConversion_ForDolphin7600UseOnly(String scanned) {
        if (scanned == null || scanned.length() != 7 || !Character.isDigit(scanned.charAt(6))) {
            return scanned;
        }
        for (int i = 0; i < 6; i++) {
            if (CODABAR_CHARS.indexOf(scanned.charAt(i)) < 0) {
                return scanned;
            }
        }
        return (scanned.charAt(0) == '3' ? "P " : "T ") + scanned.substring(1, 6);
    }

    /** A copy barcode that the Dolphin 7600 read as Label Code IV: up to five digits, 1 to 65535. */
    public static String lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly(String scanned) {
        if (scanned == null || !scanned.matches("[0-9]{1,5}")) {
            return scanned;
        }
        long value = Long.parseLong(scanned);
        return value >= 1 && value <= LABEL_CODE_BAND - 1 ? "T " + value : scanned;
    }

    /** Label Code V numbers of one type: 1 to 65535 in band 0 (copies) or band 6 (patrons). */
    private static final long LABEL_CODE_BAND = 65536L;
    private static final long LABEL_CODE_V_PATRON_BAND = 6;

    /**
     * A classic barcode that the Dolphin 7600 read as Label Code V: up to six digits, the band
     * (value / 65536) telling copy (0) or patron (6), the rest (1 to 65535) the item.
     */
    public static String lanvalixLabelCodeVConversion_ForDolphin7600UseOnly(String scanned) {
        if (scanned == null || !scanned.matches("[0-9]{1,6}")) {
            return scanned;
        }
        long value = Long.parseLong(scanned);
        long band = value / LABEL_CODE_BAND;
        long item = value % LABEL_CODE_BAND;
        if (item == 0 || (band != 0 && band != LABEL_CODE_V_PATRON_BAND)) {
            return scanned;
        }
        return (band == 0 ? "T " : "P ") + item;
    }

    // ---------------------------------------------------------------- lists of barcodes

    /** @return count barcodes, the start and those after it */
    public static ArrayList<Barcode> getBarcodeList(Barcode start, int count) throws BarcodeValidationException {
        ArrayList<Barcode> list = new ArrayList<Barcode>(count);
        for (Barcode barcode = start; list.size() < count; barcode = barcode.getNextBarcode()) {
            list.add(barcode);
            if (list.size() == count) {
                break;
            }
        }
        return list;
    }

    /** @return the displayable forms of getBarcodeList */
    public static List<String> getDisplayableBarcodeList(Barcode start, int count) throws BarcodeValidationException {
        List<String> list = new ArrayList<String>(count);
        for (Barcode barcode : getBarcodeList(start, count)) {
            list.add(barcode.getDisplayable());
        }
        return list;
    }

    /**
     * @param conflicts displayable barcodes already taken (trailing blanks aside)
     * @return count barcodes from the start on that are not taken
     */
    public static ArrayList<Barcode> getBarcodeListWithoutConflicts(Barcode start, List<?> conflicts, int count)
        throws BarcodeValidationException {
        Set<String> taken = new HashSet<String>();
        for (Object conflict : conflicts) {
            taken.add(String.valueOf(conflict).trim());
        }
        ArrayList<Barcode> list = new ArrayList<Barcode>(count);
        for (Barcode barcode = start; list.size() < count; barcode = barcode.getNextBarcode()) {
            if (!taken.contains(barcode.getDisplayable().trim())) {
                list.add(barcode);
            }
            if (list.size() == count) {
                break;
            }
        }
        return list;
    }

    /** @return the barcodes from start to end, both included; it ends early where no next barcode can be made */
    public static ArrayList<Barcode> getBarcodeListWithoutIncrementException(Barcode start, Barcode end) {
        ArrayList<Barcode> list = new ArrayList<Barcode>();
        Barcode barcode = start;
        while (true) {
            list.add(barcode);
            if (barcode.equals(end)) {
                return list;
            }
            try {
                barcode = barcode.getNextBarcode();
            } catch (BarcodeValidationException ex) {
                return list;
            }
        }
    }

    /** Takes out of the list the barcodes that patrons of the site have. */
    public static void removeUsedPatronBarcodes(Connection conn, Long siteID, List<?> barcodes) throws BaseException {
        removeUsed(conn, "SELECT COUNT(*) FROM " + PATRON_TABLE + " WHERE " + PATRON_COLUMN + " = ? AND SiteID = ?", siteID,
                   barcodes);
    }

    /**
     * Takes out of the list the barcodes that copies of the collection type have: at the site, or
     * for unique textbook barcodes (type 3) at any site.
     *
     * @param lowestSafeBarcodeToUse a floor (may be null): the barcodes at or below it go too
     */
    public static void removeUsedBarcodes(Connection conn, Long siteID, List<?> barcodes, int barcodeType,
                                          String preferredTextbookPrefix, boolean unique, int collectionType,
                                          Barcode lowestSafeBarcodeToUse) throws BaseException {
        if (lowestSafeBarcodeToUse != null) {
            String floor = lowestSafeBarcodeToUse.getSortable();
            for (Iterator<?> it = barcodes.iterator(); it.hasNext();) {
                String sortable = ((Barcode) it.next()).getSortable();
                if (sortable.length() == floor.length() && sortable.compareTo(floor) <= 0) {
                    it.remove();
                }
            }
        }
        boolean anySite = unique && barcodeType == Barcode.BARCODETYPE_TEXTBOOKCOPY;
        removeUsed(conn, "SELECT COUNT(*) FROM " + COPY_TABLE + " WHERE " + COPY_COLUMN + " = ? AND CollectionType = "
                   + collectionType + (anySite ? "" : " AND SiteID = ?"), anySite ? null : siteID, barcodes);
    }

    /** @param sql a count of the rows with the sortable barcode (1st parameter) and the site (2nd, unless siteID is null) */
    private static void removeUsed(Connection conn, String sql, Long siteID, List<?> barcodes) throws BaseException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(sql);
            for (Iterator<?> it = barcodes.iterator(); it.hasNext();) {
                stmt.setString(1, ((Barcode) it.next()).getSortable());
                if (siteID != null) {
                    stmt.setLong(2, siteID.longValue());
                }
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next() && rs.getLong(1) > 0) {
                        it.remove();
                    }
                } finally {
                    DbUtil.closeNoThrow(rs);
                }
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to look for used barcodes", ex);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /**
     * @return up to max patron barcodes from the start on that no patron of the site has; fewer
     *         when the barcodes run out
     * @throws BarcodeIncrementException when there is none
     */
    public static ArrayList<Barcode> getUnusedPatronBarcodes(Connection conn, Long siteID, Barcode start, int max)
        throws BaseException {
        ArrayList<Barcode> unused = new ArrayList<Barcode>();
        Barcode next = start;
        while (next != null && unused.size() < max) {
            ArrayList<Barcode> batch = new ArrayList<Barcode>();
            try {
                for (int i = unused.size(); i < max && next != null; i++) {
                    batch.add(next);
                    next = next.getNextBarcode();
                }
            } catch (BarcodeValidationException ex) {
                next = null;
            }
            removeUsedPatronBarcodes(conn, siteID, batch);
            unused.addAll(batch);
        }
        if (unused.isEmpty()) {
            throw new BarcodeIncrementException("No unused patron barcode from " + start);
        }
        return unused;
    }

    /**
     * @return the site's vendors' reserved barcode ranges: sortable first (code) and last (description)
     *         barcode, for the vendors that have one
     */
    public static ArrayList<StringStringLookup> getVendorBarcodeRanges(Connection conn, Long siteID) throws BaseException {
        ArrayList<StringStringLookup> ranges = new ArrayList<StringStringLookup>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT SortableStartingBarcode, SortableEndingBarcode FROM LibraryVendor WHERE SiteID = ?"
                                         + " AND SortableStartingBarcode IS NOT NULL AND SortableEndingBarcode IS NOT NULL"
                                         + " ORDER BY SortableStartingBarcode");
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            while (rs.next()) {
                ranges.add(new StringStringLookup(rs.getString(1).trim(), rs.getString(2).trim()));
            }
            return ranges;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the vendors' barcode ranges", ex);
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }
}

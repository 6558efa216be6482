package com.lanvalix.fsc.destiny.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import com.lanvalix.fsc.common.UnicodeHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;

/**
 * Random test data of the catalogue, circulation and district tests: the strings, names, numbers
 * and barcodes of com.lanvalix.fsc.sif.testing.testobjects.RandomHelper, plus titles, authors,
 * call numbers, standard numbers (ISBN, ISSN, LCCN), copy barcodes and database names.
 *
 * Language codes of getFullAlphabetChars and getCharsFromAlphabet: 0 English, 1 Arabic, 2 Dutch,
 * 3 French, 4 German, 5 Italian, 6 Portuguese, 7 Spanish, 8 Turkish.
 */
public class RandomHelper extends com.lanvalix.fsc.sif.testing.testobjects.RandomHelper {

    private static final String[][] ALPHABETS = { UnicodeHelper.ALPHABET_ENGLISH, UnicodeHelper.ALPHABET_ARABIC,
            UnicodeHelper.ALPHABET_DUTCH, UnicodeHelper.ALPHABET_FRENCH, UnicodeHelper.ALPHABET_GERMAN,
            UnicodeHelper.ALPHABET_ITALIAN, UnicodeHelper.ALPHABET_PORTUGUESE, UnicodeHelper.ALPHABET_SPANISH,
            UnicodeHelper.ALPHABET_TURKISH };

    private static final String DIGITS_OF_PI = "31415926535897932384626433832795028841971693993751";

    private static final String[] LOGIC_STOP_WORDS = { "and", "or", "not" };

    private static final String[] FEMALE_FIRST_NAMES = { "Mary", "Anne", "Sue", "Karin", "Kim", "Peggy", "Kathy",
            "Simona", "Judy", "Ellen" };

    private static final String[] MALE_FIRST_NAMES = { "Ted", "Emil", "Dave", "Ray", "Brian", "Eric", "Frank", "Tom",
            "Greg", "Neil" };

    protected RandomHelper() {
    }

    /** The letters of the language, concatenated in table order; "" for an unknown code. */
    public static String getFullAlphabetChars(int language) {
        StringBuilder sb = new StringBuilder();
        if (language >= 0 && language < ALPHABETS.length) {
            for (String entry : ALPHABETS[language]) {
                sb.append(entry);
            }
        }
        return sb.toString();
    }

    /** numberOfChars letters of the language drawn at random; null for an unknown code. */
    public static String getCharsFromAlphabet(int language, int numberOfChars) {
        String letters = getFullAlphabetChars(language);
        if (letters.length() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numberOfChars; i++) {
            sb.append(letters.charAt(getIndex(letters.length())));
        }
        return sb.toString();
    }

    public static boolean flipACoin() {
        return Math.random() < 0.5;
    }

    public static boolean getBoolean() {
        return flipACoin();
    }

    /** A digit of PI, 0 to 9. */
    public static long getDigitOfPI() {
        return DIGITS_OF_PI.charAt(getIndex(DIGITS_OF_PI.length())) - '0';
    }

    public static String getIntegerAsString(int start, int end) {
        return String.valueOf(getInteger(start, end));
    }

    /** minWords to maxWords funny words, separated by blanks. */
    public static String getFunnyWords(int minWords, int maxWords) {
        int count = getInteger(Math.max(minWords, 1), Math.max(minWords, maxWords));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : " ").append(getFunnyWord());
        }
        return sb.toString();
    }

    /** Two funny words: at most 120 characters, without punctuation or double blanks. */
    public static String getTitle() {
        String title = (getFunnyWord() + " " + getFunnyWord()).trim();
        return title.length() > 120 ? title.substring(0, 120).trim() : title;
    }

    /** A random title that begins with the given text. */
    public static String getTitle(String prefix) {
        return prefix + getTitle();
    }

    /** A random title that begins with the given text, at most maxLength characters long. */
    public static String getTitle(String prefix, int maxLength) {
        String title = getTitle(prefix);
        return title.length() > maxLength ? title.substring(0, maxLength).trim() : title;
    }

    public static String[] getTitleSorted(int count) {
        return sortedDistinct(count, new Source() {
            public String next() {
                return getTitle();
            }
        });
    }

    public static String[] getSubjectsSorted(int count) {
        return sortedDistinct(count, new Source() {
            public String next() {
                return getFunnyWord();
            }
        });
    }

    public static String[] getSiteNamesSorted(int count) {
        return sortedDistinct(count, new Source() {
            public String next() {
                return getSiteName();
            }
        });
    }

    /** A site type name of at most 50 characters. */
    public static String getSiteTypeName() {
        String name = "Type " + getFunnyWord();
        return name.length() > 50 ? name.substring(0, 50).trim() : name;
    }

    /** An asset name holding the keyword, so that a search for the keyword finds it. */
    public static String getAssetName(String keyword) {
        return (keyword == null ? "" : keyword + " ") + getFunnyWord();
    }

    /** An author heading "Last, First". */
    public static String getAuthor() {
        return getDestinyLastName() + ", " + getDestinyFirstName();
    }

    /** An author as "First M. Last". */
    public static String getAuthorFML() {
        return getDestinyFirstName() + " " + getASCII7String(1).toUpperCase() + ". " + getDestinyLastName();
    }

    public static String getAuthorFemale() {
        return getDestinyLastName() + ", " + FEMALE_FIRST_NAMES[getIndex(FEMALE_FIRST_NAMES.length)] + getChars(2);
    }

    public static String getAuthorMale() {
        return getDestinyLastName() + ", " + MALE_FIRST_NAMES[getIndex(MALE_FIRST_NAMES.length)] + getChars(2);
    }

    /** A Dewey call number with a cutter, e.g. "523.47 ABC". */
    public static String getCallNumber() {
        return getDigitNonZero() + getDigits(2) + "." + getDigits(2) + " " + getBarcode(3);
    }

    public static String getURL() {
        return "http://www." + getASCII7String(10).toLowerCase() + ".com/" + getASCII7String(6).toLowerCase() + ".html";
    }

    /** 32 lower-case hex digits: the MD5 of a random string. */
    public static String getMD5() {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((getChars(20) + System.nanoTime()).getBytes("UTF-8"));
            String hex = new BigInteger(1, digest).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the current time */
    public static Timestamp getDateToday() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** A time in the last ten years. */
    public static Timestamp getTimestamp() {
        return new Timestamp(System.currentTimeMillis() - (long) (Math.random() * 10L * 365 * 24 * 3600 * 1000));
    }

    /** A database name: lower-case ASCII letters, starting "db". */
    public static String getDatabaseName() {
        return "db" + getASCII7String(10).toLowerCase();
    }

    public static String getStateDatabaseName() {
        return "state" + getASCII7String(8).toLowerCase();
    }

    /** Upper- and lower-case letters, digits and a sign. */
    public static String getStrongPassword() {
        return getASCII7String(3).toUpperCase() + getASCII7String(3).toLowerCase() + getDigits(2) + "#";
    }

    /**
     * Drops the logic words "and", "or" and "not" (any case) from the end of text, with the blank
     * before them, while one is last. Null stays null.
     */
    public static String removeTrailingLogicStopWords(String text) {
        if (text == null) {
            return null;
        }
        String result = text.trim();
        boolean removed = true;
        while (removed) {
            removed = false;
            int blank = result.lastIndexOf(' ');
            String last = result.substring(blank + 1);
            for (String word : LOGIC_STOP_WORDS) {
                if (word.equalsIgnoreCase(last)) {
                    result = blank < 0 ? "" : result.substring(0, blank).trim();
                    removed = true;
                    break;
                }
            }
        }
        return result;
    }

    // ---- copy barcodes

    /** A copy barcode of 10 to 14 upper-case letters. */
    public static String getBarcodeCopy() {
        return getBarcodeAsset();
    }

    /** A classic copy barcode, of a textbook ("X ") or a library copy ("T "). */
    public static String getBarcodeCopy(boolean isTextbook) {
        return isTextbook ? getBarcodeCopyTextbookClassic() : getBarcodeCopyClassic();
    }

    public static String getBarcodeCopyClassic() {
        return getBarcode(BARCODE_TYPE_LANVALIX_CLASSIC, false, false);
    }

    public static String getBarcodeCopyTextbookClassic() {
        return getBarcode(BARCODE_TYPE_LANVALIX_CLASSIC, false, true);
    }

    /** A barcode of length upper-case letters, at least 15. */
    public static String getBarcodeCopyLongerThan14(Integer length) {
        return getBarcode(Math.max(15, length == null ? 15 : length.intValue()));
    }

    /** A state repository barcode: 13 digits and a Code 39 Mod 43 check character. */
    public static String getBarcodeCopyStateRepository() {
        return getBarcodeCopyStateRepository(BarcodeHelper.SYMBOLOGY_CODE39_MOD43, 13);
    }

    /**
     * length random digits (the first not zero) followed by the check character of the symbology:
     * none for Code 39 and classic, Code 39 Mod 43 or Mod 10 otherwise.
     */
    public static String getBarcodeCopyStateRepository(int symbology, int length) throws BaseException {
        String digits = length < 1 ? "" : getDigitNonZero() + getDigits(length - 1);
        switch (symbology) {
            case BarcodeHelper.SYMBOLOGY_CODE39_MOD43:
                return digits + BarcodeHelper.getCode39Mod43CheckDigit(digits);
            case BarcodeHelper.SYMBOLOGY_MOD10:
                return digits + BarcodeHelper.getMod10CheckDigit(digits);
            default:
                return digits;
        }
    }

    public static String[] getBarcodeAssetSorted(int count) {
        return sortedDistinct(count, new Source() {
            public String next() {
                return getBarcodeAsset();
            }
        });
    }

    public static void sortBarcodes(String[] barcodes) {
        Arrays.sort(barcodes);
    }

    // ---- standard numbers

    /** A valid ISBN, 10 or 13 digits. */
    public static String getISBN() {
        return flipACoin() ? getISBN10Digit() : getISBN13Digit();
    }

    /** A valid 10-digit ISBN; its check character may be X. */
    public static String getISBN10Digit() {
        String digits = getDigitNonZero() + getDigits(8);
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (10 - i) * (digits.charAt(i) - '0');
        }
        int check = (11 - sum % 11) % 11;
        return digits + (check == 10 ? "X" : String.valueOf(check));
    }

    /** A valid 13-digit ISBN (EAN 978). */
    public static String getISBN13Digit() {
        String digits = "978" + getDigitNonZero() + getDigits(8);
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (i % 2 == 0 ? 1 : 3) * (digits.charAt(i) - '0');
        }
        return digits + (10 - sum % 10) % 10;
    }

    /** count different 13-digit ISBNs. */
    public static String[] getISBNs(int count) {
        return distinct(count, new Source() {
            public String next() {
                return getISBN13Digit();
            }
        });
    }

    public static String[] getISBNs10Digit(int count) {
        return distinct(count, new Source() {
            public String next() {
                return getISBN10Digit();
            }
        });
    }

    public static ISBN[] getISBNArray(int count) {
        String[] values = getISBNs(count);
        ISBN[] result = new ISBN[count];
        for (int i = 0; i < count; i++) {
            result[i] = new ISBN(values[i]);
        }
        return result;
    }

    /** A valid ISSN, "dddd-dddC". */
    public static String getISSN() {
        String digits = getDigitNonZero() + getDigits(6);
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += (8 - i) * (digits.charAt(i) - '0');
        }
        int check = (11 - sum % 11) % 11;
        return digits.substring(0, 4) + "-" + digits.substring(4) + (check == 10 ? "X" : String.valueOf(check));
    }

    public static String[] getISSNs(int count) {
        return distinct(count, new Source() {
            public String next() {
                return getISSN();
            }
        });
    }

    public static ISSN[] getISSNArray(int count) {
        String[] values = getISSNs(count);
        ISSN[] result = new ISSN[count];
        for (int i = 0; i < count; i++) {
            result[i] = new ISSN(values[i]);
        }
        return result;
    }

    /** A valid LCCN: up to two letters, a two-digit year and a six-digit serial, e.g. "ab12345678". */
    public static String getLCCN() {
        return getASCII7String(getInteger(0, 2)).toLowerCase() + getDigits(2) + getDigitNonZero() + getDigits(5);
    }

    /** An LCCN written with a hyphen and a serial with leading zeroes, e.g. "ab12-0045". */
    public static String getLCCNwithLeadingZeroes() {
        return getASCII7String(getInteger(1, 2)).toLowerCase() + getDigits(2) + "-00" + getDigitNonZero() + getDigits(1);
    }

    public static String[] getLCCNs(int count) {
        return distinct(count, new Source() {
            public String next() {
                return getLCCN();
            }
        });
    }

    public static LCCN[] getLCCNArray(int count) {
        String[] values = getLCCNs(count);
        LCCN[] result = new LCCN[count];
        for (int i = 0; i < count; i++) {
            result[i] = new LCCN(values[i]);
        }
        return result;
    }

    // ---- helpers

    private interface Source {
        String next();
    }

    private static String[] distinct(int count, Source source) {
        Set<String> values = new LinkedHashSet<String>();
        while (values.size() < count) {
            values.add(source.next());
        }
        return values.toArray(new String[count]);
    }

    private static String[] sortedDistinct(int count, Source source) {
        String[] values = distinct(count, source);
        Arrays.sort(values);
        return values;
    }

    /** 0 to size - 1. */
    private static int getIndex(int size) {
        return (int) (Math.random() * size);
    }
}

package com.lanvalix.fsc.common;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Character set and character checks for files that are read or written as text.
 */
public class UnicodeHelper
{
    /** determineEncodingType: a Unicode encoding. */
    public static final int ENCODING_TYPE_UNICODE = 0;
    /** determineEncodingType: a supported single byte encoding. */
    public static final int ENCODING_TYPE_NON_UNICODE = 1;
    /** determineEncodingType: an encoding that is not supported. */
    public static final int ENCODING_TYPE_NOT_SUPPORTED = 2;

    private static final Set<String> UNICODE_ENCODINGS = new HashSet<String>(Arrays.asList(
            "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE"));

    private static final Set<String> NON_UNICODE_ENCODINGS = new HashSet<String>(Arrays.asList(
            "windows-1252", "ISO-8859-1", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-5", "ISO-8859-6",
            "ISO-8859-7", "ISO-8859-8", "ISO-8859-9", "x-iso-8859-11", "ISO-8859-13", "ISO-8859-15"));

    /** The letters of each language, lower case then upper case, one letter an entry, for tests of text handling. */
    public static final String[] ALPHABET_ENGLISH = letters("abcdefghijklmnopqrstuvwxyz", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    public static final String[] ALPHABET_FRENCH = letters("abcdefghijklmnopqrstuvwxyzàâæçéèêëîïôœùûüÿ",
            "ABCDEFGHIJKLMNOPQRSTUVWXYZÀÂÆÇÉÈÊËÎÏÔŒÙÛÜŸ");
    public static final String[] ALPHABET_SPANISH = letters("abcdefghijklmnopqrstuvwxyzáéíñóúü", "ABCDEFGHIJKLMNOPQRSTUVWXYZÁÉÍÑÓÚÜ");
    public static final String[] ALPHABET_TURKISH = letters("abcçdefgğhıijklmnoöprsştuüvyz", "ABCÇDEFGĞHIİJKLMNOÖPRSŞTUÜVYZ");
    public static final String[] ALPHABET_DUTCH = letters("abcdefghijklmnopqrstuvwxyzáéíóúàèëïöü", "ABCDEFGHIJKLMNOPQRSTUVWXYZÁÉÍÓÚÀÈËÏÖÜ");
    public static final String[] ALPHABET_ITALIAN = letters("abcdefghijklmnopqrstuvwxyzàèéìíîòóùú", "ABCDEFGHIJKLMNOPQRSTUVWXYZÀÈÉÌÍÎÒÓÙÚ");
    public static final String[] ALPHABET_PORTUGUESE = letters("abcdefghijklmnopqrstuvwxyzáâãàçéêíóôõú",
            "ABCDEFGHIJKLMNOPQRSTUVWXYZÁÂÃÀÇÉÊÍÓÔÕÚ");
    public static final String[] ALPHABET_GERMAN = letters("abcdefghijklmnopqrstuvwxyzäöüß", "ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ");
    public static final String[] ALPHABET_ARABIC = letters("ابتثجحخدذرزسشصضطظعغفقكلمنهوي");
    /** The accented letters of ISO 8859-1, which all the core products store. */
    public static final String[] ALPHABET_CORE_PRODUCTS = letters("àáâãäåæçèéêëìíîïðñòóôõöøùúûüýþÿ", "ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÐÑÒÓÔÕÖØÙÚÛÜÝÞ");

    /** Each character of the rows as an entry of its own. */
    private static String[] letters(String... rows) {
        List<String> result = new ArrayList<String>();
        for (String row : rows) {
            for (int i = 0; i < row.length(); i++) {
                result.add(row.substring(i, i + 1));
            }
        }
        return result.toArray(new String[result.size()]);
    }

    protected UnicodeHelper() {
        super();
    }

    /**
     * ENCODING_TYPE_UNICODE, ENCODING_TYPE_NON_UNICODE or ENCODING_TYPE_NOT_SUPPORTED for the
     * encoding name or one of its aliases.
     */
    public static int determineEncodingType(String encoding) {
        String name = null;
        try {
            if (encoding != null && Charset.isSupported(encoding)) {
                name = Charset.forName(encoding).name();
            }
        }
        catch (IllegalArgumentException e) {
            // an illegal name is not supported
        }
        if (UNICODE_ENCODINGS.contains(name)) {
            return ENCODING_TYPE_UNICODE;
        }
        return NON_UNICODE_ENCODINGS.contains(name) ? ENCODING_TYPE_NON_UNICODE : ENCODING_TYPE_NOT_SUPPORTED;
    }

    /** True for the characters XML 1.0 allows: tab, line feed, carriage return and U+0020 on, less surrogates, U+FFFE and U+FFFF. */
    public static boolean isValidParserXMLUnicodeCharacter(char c) {
        return c == '\t' || c == '\n' || c == '\r' || (c >= '\u0020' && c <= '\uD7FF') || (c >= '\uE000' && c <= '\uFFFD');
    }

    /** Fails the test named testName unless languageCodes hold the code of every language users may prefer. */
    public static void validateOfficiallySupportedLanguages(String testName, List<Long> languageCodes) {
        for (LocaleHelper.PreferredLanguage language : LocaleHelper.PreferredLanguage.values()) {
            Assert.assertTrue(testName + " does not cover " + language, languageCodes.contains(Long.valueOf(language.getCode())));
        }
    }
}

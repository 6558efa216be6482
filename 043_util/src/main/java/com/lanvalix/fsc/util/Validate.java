package com.lanvalix.fsc.util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// validate input data so that strings only contain valid content and are not too large
public class Validate {
    // return value for validation routines
    public static final int ERR_NONE = 0;
    /**
     * Each routine returns exactly one of these codes; ERR_NONE means the input passed.
     */
    public static final int ERR_TOO_SHORT = 1;
    public static final int ERR_TOO_SMALL = 2;
    public static final int ERR_TOO_LARGE = 3;
    public static final int ERR_TOO_LONG = 4;
    public static final int ERR_INVALID = 5;
    public static final int ERR_INVALID_OPTION = 6;
    public static final int ERR_INVALID_WEB = 7;
    public static final int ERR_NO_LOCALHOST = 8;
    public static final int ERR_NULL = 9;
    public static final int ERR_UNREACHABLE = 10;
    // types of characters that are valid
    public static final int CHAR_ANY = 0;
    public static final int CHAR_ALPHANUMERIC = 1;
    public static final int CHAR_ALPHANUMERIC_SPACE = 2;
    public static final int CHAR_ALPHANUMERIC_PUNC = 3;
    public static final int CHAR_ALPHANUMERIC_PUNC_SPACE = 4;
    public static final int CHAR_FOLDER = 5;
    public static final int CHAR_NUMERIC = 6;
    // list of invalid characters by type
    private static final String INVALID_FOLDER = "\\/:*?<>|'\"";
    private static final String INVALID_WEB = "<>&%+;\"";
    private static final String VALID_PUNCUATION = "$-_()";
    private static final String VALID_PUNCUATION_SPACE = "$-_() ";

    // ensure that a string has the right syntax and dns entry
    public static int email(String addr) {
        int result = ERR_NONE;
        String domain = "";
        // len is -1 for null so the space loop never runs.
        int j = 0, len = (addr == null) ? -1 : addr.length();
        // check for a null string or very short one
        if (addr == null)
            result = ERR_NULL;
        else if (len < 5) // (need at least "a@b.c" for now)
            result = ERR_INVALID;

        // check for spaces in the email string
        for (int i = 0; result == ERR_NONE && i < len; ++i) {
            if (Character.isSpaceChar(addr.charAt(i))) {
                result = ERR_INVALID;
                break;
            }
        }

        // check for an @ symbol
        int i = (addr == null) ? -1 : addr.indexOf('@');
        if (result == ERR_NONE && i < 1) // non-existent or at start of string
            result = ERR_INVALID;
        // also check if localhost
        if (result == ERR_NONE) {
            // The domain is everything after the first '@' and is later checked against DNS.
            domain = addr.substring(i + 1);
            if (domain.equals("127.0.0.1") ||
                    domain.equalsIgnoreCase("localhost"))
                result = ERR_NO_LOCALHOST;
        }

        // check for a period in the string
        if (result == ERR_NONE) {
            // The first period may not be the first or last character.
            j = addr.indexOf('.');
            if (j < 1 || j == addr.length() - 1)
                result = ERR_INVALID;
            // A period must also follow the '@', so "a.b@cd" is rejected even though it has a
            // period.
            j = addr.indexOf('.', i);
            if (j < i)
                result = ERR_INVALID;
            // make sure that there is no .@ string which is often inadvertantly typed
            if (addr.indexOf("@.") != -1)
                result = ERR_INVALID;
        }
        // make sure that the host exists
        if (result == ERR_NONE) {
            try {
                // hostAddress would accept "localhost", but that name was already rejected above.
                result = hostAddress(domain);
            } catch (IndexOutOfBoundsException iore) {
                result = ERR_INVALID;
            }
        }

        return result;
    }

    // check to see if the host name has a DNS entry
    public static int hostAddress(String host) {
        int result = ERR_NONE;
        // Only a name containing a period triggers a blocking DNS lookup; "localhost" is accepted
        // without one, and a name with no period is rejected before any lookup.
        try {
            if (host == null)
                result = ERR_NULL;
            else if (host.equalsIgnoreCase("localhost"))
                result = ERR_NONE;
            else if (host.indexOf('.') == -1)
                result = ERR_INVALID;
            else
                InetAddress.getByName(host);
        } catch (UnknownHostException uhe) {
            result = ERR_UNREACHABLE;
        }
        if (result == ERR_UNREACHABLE) {
            try {
                InetAddress.getByName("www." + host);
                result = ERR_NONE;
            } catch (UnknownHostException uhe) {
                result = ERR_UNREACHABLE;
            }
        }
        return result;
    }

    // ensure that an integer value is within range
    public static int integer(int val, int minVal, int maxVal) {
        int result;

        // check that the value is in-range
        if (val < minVal)
            result = ERR_TOO_SMALL;
        else if (val > maxVal)
            result = ERR_TOO_LARGE;
        else
            result = ERR_NONE;

        return result;
    }

    // ensure that an integer value within a string is within range
    public static int integer(String str, int minVal, int maxVal) {
        // Integer.MIN_VALUE marks a missing value, so a string holding exactly that number also
        // reports ERR_NULL.
        int value = FSC.toInt(str, Integer.MIN_VALUE);
        int result;

        // check that the value is in-range
        if (str == null || value == Integer.MIN_VALUE)
            result = ERR_NULL;
        else
            result = integer(value, minVal, maxVal);

        return result;
    }

    // validate an IPv4 TCP address
    public static int IP4(String addr) {
        int result;
        if (addr == null)
            result = ERR_NULL;
        else {
            try {
                // validate the 4 parts each in the range from 0-255
                result = ERR_NONE;
                // Fewer than four tokens makes nextToken throw NoSuchElementException, caught
                // below as ERR_INVALID; a fifth token is rejected after the loop.
                StringTokenizer tok = new StringTokenizer(addr, ".");
                for (int i = 0; result == ERR_NONE && i < 4; ++i) {
                    // A token that yields the -1 fallback lies outside 0-255 and is rejected.
                    int val = FSC.toInt(tok.nextToken(), -1);
                    if (val < 0 || val > 255)
                        result = ERR_INVALID;
                }
                // make sure there is nothing left over
                if (result == ERR_NONE && tok.hasMoreTokens())
                    result = ERR_INVALID;
            } catch (NoSuchElementException nse) {
                result = ERR_INVALID;
            }
        }
        return result;
    }

    // ensure that a generic string has a valid number of characters in proper set
    public static int string(String str, int minLen, int maxLen, int validCharSet) {
        // An empty string within the length limits passes with no character examined, so an
        // unknown validCharSet is reported as ERR_INVALID_OPTION only for non-empty input.
        int result = ERR_NONE, len = (str == null) ? -1 : str.length();
        char c;

        // check that the string length is OK
        if (str == null)
            result = ERR_NULL;
        else if (len < minLen)
            result = ERR_TOO_SHORT;
        else if (len > maxLen)
            result = ERR_TOO_LONG;
        else {
            // iterate through each character
            for (int i = 0; result == ERR_NONE && i < len; ++i) {
                // After the set-specific test, every character is also checked against
                // INVALID_WEB, even under CHAR_ANY and CHAR_FOLDER, so "&" fails there with
                // ERR_INVALID_WEB; the loop stops at the first failing character.
                c = str.charAt(i);

                // check if the characters are valid
                switch (validCharSet) {
                    case CHAR_ANY: // any character is valid
                    break;
                    case CHAR_ALPHANUMERIC:
                        // isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
                        if (!Character.isLetterOrDigit(c))
                            result = ERR_INVALID;
                    break;
                    case CHAR_ALPHANUMERIC_SPACE:
                        if (!Character.isLetterOrDigit(c) && c != ' ')
                            result = ERR_INVALID;
                    break;
                    case CHAR_ALPHANUMERIC_PUNC:
                        if (!Character.isLetterOrDigit(c) &&
                                VALID_PUNCUATION.indexOf(c) == -1)
                            result = ERR_INVALID;
                    break;
                    case CHAR_ALPHANUMERIC_PUNC_SPACE:
                        if (!Character.isLetterOrDigit(c) &&
                                VALID_PUNCUATION_SPACE.indexOf(c) == -1)
                            result = ERR_INVALID;
                    break;
                    case CHAR_FOLDER:
                        if (INVALID_FOLDER.indexOf(c) != -1)
                            result = ERR_INVALID;
                    break;
                    case CHAR_NUMERIC:
                        if (!Character.isDigit(c))
                            result = ERR_INVALID;
                    break;
                    default:
                        result = ERR_INVALID_OPTION;
                    break;
                }
                // make sure the character is not a reserved one from validation profile
                if (result == ERR_NONE &&
                        INVALID_WEB.indexOf(c) != -1)
                    result = ERR_INVALID_WEB;
            }
        }
        return result;
    }

    // make sure that a URL is formatted correctly
    public static int url(String str) {
        int result;
        try {
            URL u = new URL(str);
            String host = u.getHost();
            // A URL with no host part, such as a file: URL, is accepted without any DNS lookup.
            if (host != null && host.length() > 0)
                result = hostAddress(host);
            else
                result = ERR_NONE;
        } catch (MalformedURLException mue) {
            result = ERR_INVALID;
        }
        return result;
    }
}

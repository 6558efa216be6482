/*
 * Password utilities built on EncryptionHelper. hashPassword joins salt and password and returns
 * their lowercase MD5 hex digest, and checkPassword recomputes that digest and compares it with a
 * stored one. generateStrongPassword keeps drawing random alphanumeric candidates until
 * isStrongPassword accepts one.
 */
package com.lanvalix.fsc.commons.security;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.util.MiscHelper;

/**
 * A class to provide information about passwords and their use.
 */
public class PasswordHelper
{

    /**
     * The PasswordHelper constructor is made protected to prevent instantiation but still allow this
     * class to be used in an object-oriented fashion.
     */
    protected PasswordHelper()
    {
    }

    /**
     * Hashes the salt and password into a hexadecimal string (lower case).
     * @param password the password to hash
     * @param salt the salt string to include in the hash
     * @return returns the salted password hash of the raw password
     */
    public static String hashPassword(String password, String salt)
    {
        // Nulls become empty strings, so hashToHexString never receives null, and
        // hashPassword(null, null) equals the hash of the empty text.
        if (password == null)
            password = "";
        if (salt == null)
            salt = "";
        // The salt comes first with no separator: salt "x9" with password "pw" hashes the text
        // "x9pw".
        return EncryptionHelper.hashToHexString(salt + password);
    }

    /**
     * Checks the password against a stored password hash using the salt
     * @param password the raw password
     * @param salt the salt string to include in the hash
     * @param expectedHash the expected password hash
     * @return returns true if the password matches the password hash, false otherwise
     */
    public static boolean checkPassword(String password, String salt, String expectedHash)
    {
        // equals is case-sensitive and the computed hash is lowercase, so a stored hash must be
        // lowercase hex to match. A null expectedHash gives false.
        return hashPassword(password, salt).equals(expectedHash);
    }

    /**
     * Generates and returns a random password of 8-12 alphanumeric characters (no special
     * characters) that passes isStrongPassword().
     * @param eliminateConfusingLetters if true don't include "i", "l" and "o" (in either case) in
     *          the set of available characters
     * @return returns a strong password
     */
    public static String generateStrongPassword(boolean eliminateConfusingLetters)
    {
        String nonConfusingSet = "aBcDeFgHJkmNPqRsTuVwXyZ0123456789AbCdEfGhjKMnpQrStUvWxYz"; // no i, l
                                                                                              // or o
        String fullSet = "aBcDeFgHiJkLmNoPqRsTuVwXyZ0123456789AbCdEfGhIjKlMnOpQrStUvWxYz";
        StringBuffer sb = new StringBuffer();
        // Both sets contain only letters and digits, so a candidate can fail isStrongPassword only
        // by lacking a letter or a digit, never by length or spaces.
        String set = eliminateConfusingLetters ? nonConfusingSet : fullSet;
        boolean done = false;
        while (!done)
        {
            // Each retry rebuilds the candidate from scratch, including drawing a new length.
            sb.setLength(0);
            int len = MiscHelper.getInteger(8, 12);
            for (int i = 0; i < len; i++)
            {
                // The arguments 0 and set.length() - 1 cover every position in the chosen set.
                int index = MiscHelper.getInteger(0, set.length() - 1);
                sb.append(set.charAt(index));
            }
            // The loop ends only when a candidate passes. Nothing caps the number of attempts, but
            // each candidate needs only one letter and one digit.
            done = isStrongPassword(sb.toString());
        }
        return sb.toString();
    }

    /**
     * Returns true if the given password is a strong password, false otherwise. A strong password
     * is at least 8 characters long, contains no spaces, and contains at least one letter and one
     * digit.
     * @param password the password under test
     * @return true if the given password is a strong password, false otherwise
     */
    public static boolean isStrongPassword(String password)
    {
        // A null or empty password is never strong.
        boolean result = !StringHelper.isEmpty(password);
        if (result)
        {
            // All four tests must hold: no space, at least 8 characters, at least one of the
            // listed letters (with false passed as containsSome's third argument), and at least
            // one digit.
            result = !password.contains(" ") && password.length() >= 8
                    && StringHelper.containsSome(password, "abcdefghijklmnopqrstuvwxyz", false)
                    && StringHelper.containsSome(password, "0123456789");
        }
        return result;
    }
}

package com.lanvalix.fsc.commons.marc.stdnum;

/**
 * Library of Congress Control Number (MARC tag 010). Its normalized form has no blanks, drops
 * anything from a "/" on, and pads the serial after a hyphen to six digits: "99-2923" is "99002923".
 */
public class LCCN extends StandardNumber
{
    private static final long serialVersionUID = 1L;

    public static final int TAG_NUMBER = 10;

    public LCCN(String raw) {
        super(raw);
    }

    @Override
    protected String normalize(String trimmed) {
        String lccn = trimmed.replaceAll("\\s", "").toLowerCase();
        int slash = lccn.indexOf('/');
        if (slash >= 0) {
            lccn = lccn.substring(0, slash);
        }
        int hyphen = lccn.indexOf('-');
        if (hyphen >= 0) {
            String serial = lccn.substring(hyphen + 1).replace("-", "");
            while (serial.length() < 6) {
                serial = "0" + serial;
            }
            lccn = lccn.substring(0, hyphen) + serial;
        }
        return lccn;
    }

    /** Up to three letters, a year of two or four digits and a serial of six digits. */
    @Override
    protected int validate(String lccn) {
        return lccn.matches("[a-z]{0,3}(\\d{8}|\\d{10})") ? ERR_NONE : ERR_FORMAT;
    }

    @Override
    public int getTagNumber() {
        return TAG_NUMBER;
    }

    @Override
    public String getDisplayable() {
        return getRaw() == null ? "" : getRaw().trim();
    }
}

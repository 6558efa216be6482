package com.lanvalix.fsc.destiny.util.filters;

import java.util.Properties;

/**
 * A site's barcode filter: rules, keyed by the scanned barcode's length, that turn a scanned
 * barcode (with a vendor's codes around it) into the barcode the site stores. Two kinds of
 * filter file: "InfoCentre" (per length: {@code N.skip} characters to skip, {@code N.use}
 * characters to keep, {@code N.removeNonNumeric}, {@code N.removeLeadingZeros}, {@code N.prefix}
 * put in front) and "Spectrum" (per length a mask {@code N.filter} in which only the characters at
 * the positions marked B are kept, and {@code removeLeadingZeros}).
 */
public class BarcodeFilter {

    public static final String KIND = "kind";
    public static final String KIND_SPECTRUM = "Spectrum";

    private final Properties rules;

    public BarcodeFilter(Properties rules) {
        this.rules = rules;
    }

    /** @return true when the filter has a rule for barcodes of that length. */
    public boolean isBarcodeLengthPresent(int length) {
        return rules.getProperty(length + (isSpectrum() ? ".filter" : ".use")) != null;
    }

    /** @return the filtered barcode, or null when no rule is for the barcode's length. */
    public String filter(String barcode) {
        if (barcode == null || !isBarcodeLengthPresent(barcode.length())) {
            return null;
        }
        int length = barcode.length();
        StringBuilder result = new StringBuilder();
        boolean removeLeadingZeros;
        String prefix = "";
        if (isSpectrum()) {
            String mask = rules.getProperty(length + ".filter");
            for (int i = 0; i < length && i < mask.length(); i++) {
                if (mask.charAt(i) == 'B') {
                    result.append(barcode.charAt(i));
                }
            }
            removeLeadingZeros = flag("removeLeadingZeros");
        } else {
            int skip = Integer.parseInt(rules.getProperty(length + ".skip", "0"));
            int use = Integer.parseInt(rules.getProperty(length + ".use"));
            result.append(barcode, Math.min(skip, length), Math.min(skip + use, length));
            if (flag(length + ".removeNonNumeric")) {
                for (int i = result.length() - 1; i >= 0; i--) {
                    if (!Character.isDigit(result.charAt(i))) {
                        result.deleteCharAt(i);
                    }
                }
            }
            removeLeadingZeros = flag(length + ".removeLeadingZeros");
            prefix = rules.getProperty(length + ".prefix", "");
        }
        while (removeLeadingZeros && result.length() > 0 && result.charAt(0) == '0') {
            result.deleteCharAt(0);
        }
        return prefix + result;
    }

    private boolean isSpectrum() {
        return KIND_SPECTRUM.equals(rules.getProperty(KIND));
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(rules.getProperty(key, "false"));
    }
}

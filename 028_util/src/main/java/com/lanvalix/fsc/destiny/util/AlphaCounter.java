package com.lanvalix.fsc.destiny.util;

/**
 * A number written in base 26 with the letters A (0) to Z (25), left-padded with A to a fixed
 * width: 0 is "AAAAAAAAAA", 26 is "AAAAAAAABA". Tests use it for names that sort in order.
 */
public class AlphaCounter {
    private static final int DEFAULT_WIDTH = 10;

    private long value;
    private final int width;

    public AlphaCounter(long value) {
        this(value, DEFAULT_WIDTH);
    }

    public AlphaCounter(long value, int width) {
        this.value = value;
        this.width = width;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /** Counts one up. @return the new value's letters */
    public String next() {
        value++;
        return toString();
    }

    /** Counts one down. @return the new value's letters */
    public String prev() {
        value--;
        return toString();
    }

    public String toString() {
        char[] letters = new char[width];
        long rest = value;
        for (int i = width - 1; i >= 0; i--) {
            letters[i] = (char) ('A' + rest % 26);
            rest /= 26;
        }
        return new String(letters);
    }
}

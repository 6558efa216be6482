/*
 * The three test sizes that TestSize annotations carry and SizeFilter matches.
 */
package com.lanvalix.fsc.test.testsizes;

public enum Size {
    SMALL,
    MEDIUM,
    LARGE
}

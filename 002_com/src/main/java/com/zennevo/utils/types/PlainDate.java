package com.zennevo.utils.types;

import java.util.Date;

/**
 * A date without a time of day.
 */
public class PlainDate extends Date {
}

package com.lanvalix.fsc.howk.provider.api.enums;

/**
 * Whether a title can be had now: IN (a copy is on the shelf), OUT (all copies are out),
 * UNLIMITED (a digital title anyone may open), BLANK (nothing to report) or UNKNOWN.
 */
public enum AvailabilityStatus {
	IN,
	OUT,
	UNLIMITED,
	BLANK,
	UNKNOWN
}

package com.lanvalix.fsc.howk.provider.api.enums;

/**
 * The state of a patron's hold: READY for pickup, PENDING in the queue, or UNKNOWN.
 */
public enum HoldStatus_v2 {
	READY,
	PENDING,
	UNKNOWN
}

package com.lanvalix.fsc.howk.provider.api.enums;

/**
 * The circulation status of one copy, as a provider reports it.
 */
public enum ProviderCopyStatusSpecs {
	STATUS_AVAILABLE,
	STATUS_CHECKED_OUT,
	STATUS_ON_HOLD,
	STATUS_LOANED_OUT,
	STATUS_ON_ORDER,
	STATUS_OUT_FOR_REPAIRS,
	STATUS_IN_TRANSIT,
	STATUS_LOST,
	STATUS_UNKNOWN
}

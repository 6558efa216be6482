/*
 * Enum with one internal and one external TitleWave user kind.
 */
package com.lanvalix.fsc.dap.client.data;

public enum TitleWaveUserType {
	TITLEWAVE_INTERNAL,
	TITLEWAVE_EXTERNAL
}

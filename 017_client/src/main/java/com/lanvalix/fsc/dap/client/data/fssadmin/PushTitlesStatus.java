/*
 * Outcome of pushing one title, with each constant carrying a display label that
 * getDisplayableName returns.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

public enum PushTitlesStatus {

	SKIPPED("Skipped"), ADDED("Added"),WARNING("Warning"),ERROR("Error");

	private String displayableName;

	PushTitlesStatus (String displayableName) {
		this.displayableName = displayableName;
	}

	public String getDisplayableName() {
		return this.displayableName ;
	}
}

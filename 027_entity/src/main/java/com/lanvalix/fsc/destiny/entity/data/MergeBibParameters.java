/*
 * Carries the inputs of a bib merge as state sync parameters: a list of bib IDs to merge and a
 * single best bib ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.statesync.StateSyncParameters;

import java.io.Serializable;
import java.util.List;

public class MergeBibParameters extends StateSyncParameters implements Serializable {

	/**
	 * Raw List, so the element type is not enforced here and readers must cast each entry.
	 */
	private List mergeBibIDs;
	private Long bestBibID; 

	public MergeBibParameters() {
		
	}

	public List getMergeBibIDs() {
		return mergeBibIDs;
	}
	public void setMergeBibIDs(List mergeBibIDs) {
		this.mergeBibIDs = mergeBibIDs;
	}
	public Long getBestBibID() {
		return bestBibID;
	}
	public void setBestBibID(Long bestBibID) {
		this.bestBibID = bestBibID;
	}
	
}

/*
 * Pairs one deleted bib's record with a list of supplement records recorded with it, for use as
 * one entry in a merge result's deleted bibs.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;
import java.util.List;

public class MergeDeletedBibResult implements Serializable {
	private MergeBibRecord deletedBib;
	/**
	 * Null until set; no method here creates an empty list.
	 */
	private List<MergeBibRecord> movedSupplements;

	public MergeDeletedBibResult() {
		
	}

	public MergeBibRecord getDeletedBib() {
		return deletedBib;
	}

	public void setDeletedBib(MergeBibRecord deletedBib) {
		this.deletedBib = deletedBib;
	}

	public List<MergeBibRecord> getMovedSupplements() {
		return movedSupplements;
	}

	public void setMovedSupplements(List<MergeBibRecord> movedSupplements) {
		this.movedSupplements = movedSupplements;
	}
}

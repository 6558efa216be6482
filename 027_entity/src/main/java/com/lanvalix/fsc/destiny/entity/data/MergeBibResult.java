/*
 * Gathers the outcome of a bib merge: the best bib's record, one entry per deleted bib, error
 * messages, a running count of copies moved and two rollup counters. Merge code can grow
 * copiesMoved with addCopiesMoved and the errors with addError as it works, rather than building
 * totals up front.
 */
package com.lanvalix.fsc.destiny.entity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MergeBibResult implements Serializable {
	
	private MergeBibRecord bestBib;
	/**
	 * Null until setDeletedBibs runs; unlike errors, no add method creates this list.
	 */
	private List<MergeDeletedBibResult> deletedBibs;
	private List<String> errors;
	private int copiesMoved;
	private int maxRollupsAllowed_globalMerge;
	private int totalRollupsExecuted_globalMerge;

	public MergeBibResult() {

	}

	public List<MergeDeletedBibResult> getDeletedBibs() {
		return deletedBibs;
	}

	public void setDeletedBibs(List<MergeDeletedBibResult> deletedBibs) {
		this.deletedBibs = deletedBibs;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public MergeBibRecord getBestBib() {
		return bestBib;
	}

	public void setBestBib(MergeBibRecord bestBib) {
		this.bestBib = bestBib;
	}

	public int getCopiesMoved() {
		return copiesMoved;
	}

	public void setCopiesMoved(int copiesMoved) {
		this.copiesMoved = copiesMoved;
	}

	/**
	 * Adds to the running total, e.g. calls with 3 and then 4 leave 7; setCopiesMoved replaces the
	 * total instead.
	 */
	public void addCopiesMoved(int copiesMoved) {
		this.copiesMoved += copiesMoved;		
	}

	public int getMaxRollupsAllowed_globalMerge() {
		return maxRollupsAllowed_globalMerge;
	}

	public void setMaxRollupsAllowed_globalMerge(int maxRollupsAllowed_globalMerge) {
		this.maxRollupsAllowed_globalMerge = maxRollupsAllowed_globalMerge;
	}

	public int getTotalRollupsExecuted_globalMerge() {
		return totalRollupsExecuted_globalMerge;
	}

	public void setTotalRollupsExecuted_globalMerge(int totalRollupsExecuted_globalMerge) {
		this.totalRollupsExecuted_globalMerge = totalRollupsExecuted_globalMerge;
	}
	
	public void addError(String errorMessage) {
		// Creates the list on first use, so getErrors returns null when no error was ever added or
		// set.
		if (errors == null) {
			errors = new ArrayList<String>();
		}
		errors.add(errorMessage);
	}
}

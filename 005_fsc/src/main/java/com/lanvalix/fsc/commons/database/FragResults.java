/*
 * Immutable holder for one index's fragmentation figures (logical fragmentation, scan density,
 * pages and defragment priority), plus static helpers over lists of them: a capped text report, a
 * scan-density total and a lookup by index name.
 */
package com.lanvalix.fsc.commons.database;

import java.util.Iterator;
import java.util.List;

public class FragResults {
	private final String objectName;
	private final String indexName;
	private final long logicalFragmentation;
	private final long scanDensity;
	private final long pages;
	private final long defragmentPriority;
	
	public FragResults(String objectName, String indexName, long logicalFragmentation, long scanDensity, long pages, long defragmentPriority) {
		super();
		this.objectName = objectName;
		this.indexName = indexName;
		this.logicalFragmentation = logicalFragmentation;
		this.scanDensity = scanDensity;
		this.pages = pages;
		this.defragmentPriority = defragmentPriority;
	}
	public String toString() {
		return "Object: " + objectName + "  Index: " + indexName + "  logicalFrag %: " + logicalFragmentation + "  scanDensity %: " + scanDensity
				+ "  pages: " + pages + "  defragmentPriority: " + getDefragmentPriority();
	}
	
	/**
	 * Caps the report at 10000 entries.
	 */
	public static String toString(List<FragResults> list) {
		return toString(list, 10000);
	}
	
	public static String toString(List<FragResults> list, int maxToDisplay) {
		final StringBuffer result = new StringBuffer("Fragmentation of Indexes" + "\n");
		Iterator<FragResults> itr = list.iterator();
		// Stops at whichever comes first, the end of the list or maxToDisplay entries, so a cap of
		// 0 or less yields only the header, which ends in \n while each entry ends in \r\n.
		for(int i = 0; itr.hasNext() && i < maxToDisplay; i++) {
			FragResults fresults = itr.next();
			result.append(fresults.toString());
			result.append("\r\n");
		}
		return result.toString();
	}
	
	public static long addTotalScanDensity(List<FragResults> list) {
		Iterator<FragResults> itr = list.iterator();
		// Sums into an int and widens it on return; an empty list gives 0.
		int count = 0;
		while(itr.hasNext()) {
			FragResults fresults = itr.next();
			count += fresults.scanDensity;
		}
		return count;
	}
	
	/**
	 * Linear scan for the first entry whose indexName equals index. retVal is cleared after each
	 * miss, so an empty list or one with no match returns null. Reaching an entry with a null
	 * indexName throws NullPointerException.
	 */
	public static FragResults getLogicalFragForIndex(String index, List list) {
		FragResults retVal = null;
		Iterator itr = list.iterator();
		while(itr.hasNext()) {
			retVal = (FragResults) itr.next();
			if(retVal.indexName.equals(index)) {
				break;
			}
			retVal = null;
		}
		
		return retVal;
	}
	/**
	 * @return the objectName
	 */
	public String getObjectName() {
		return objectName;
	}
	/**
	 * @return the indexName
	 */
	public String getIndexName() {
		return indexName;
	}
	/**
	 * @return the logicalFragmentation
	 */
	public long getLogicalFragmentation() {
		return logicalFragmentation;
	}
	/**
	 * @return the scanDensity
	 */
	public long getScanDensity() {
		return scanDensity;
	}
	/**
	 * @return the pages
	 */
	public long getPages() {
		return pages;
	}
	/**
	 * @return the defragmentPriority
	 */
	public long getDefragmentPriority() {
		return defragmentPriority;
	}
}

package com.lanvalix.fsc.armstrong.client.interfaces;

/**
 * The common interface for all Archivers
 *
 */
public interface Archiver {

	/**
	 * Generic method to run the archiving and stuff.
	 */
	public void gather(ArmstrongConfigDataInterface configData, Long runID, boolean force);

}

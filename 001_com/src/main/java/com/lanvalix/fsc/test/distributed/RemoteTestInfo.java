/*
 * Serializable pair of a run ID and a retry flag, both set at construction and exposed only
 * through getters.
 */
package com.lanvalix.fsc.test.distributed;

import java.io.Serializable;

public class RemoteTestInfo implements Serializable {

	private long runID = 0;
	private boolean retry = false;
	
	public RemoteTestInfo(long runID, boolean retry) {
		this.runID = runID;
		this.retry = retry;
		
	}
	
	public long getRunID() {
		return runID;
	}

	public boolean isRetry() {
		return retry;
	}

	

	
}

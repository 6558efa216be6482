package com.lanvalix.fsc.jbosshelper.sync;

/**
 * Data representation of synchronization meta data (lock timeouts, parameter index)
 */
public final class SyncMetaData {
	/**
	 * Shared instance built by the no-arg constructor: isSynchronized() returns false and every
	 * other field keeps its Java default (0 or false).
	 */
	public static final SyncMetaData UNSYNCHRONIZED = new SyncMetaData();
	
	private long lockWaitTimeoutMillis;
	private long lockHoldTimeoutMillis;
	private int paramIndex;
	private boolean compareByValue;
	private boolean synced;

	/**
	 * No-arg ctor creates an "unsynchronized" object
	 */
	public SyncMetaData() {
		synced = false;
	}

	/**
	 * @param parameterIndex positional index of the method param used for synchronization.  0 = first param.
	 * @param waitTimeoutMillis max time to wait (in ms) to acquire a lock.
	 *  A negative value indicates use default timeout
	 * @param holdTimeoutMillis max time to hold a lock.
	 *  A negative value indicates use default timeout
	 * @param compareByValue whether synchronization calls are compared by parameter value.
	 */
	public SyncMetaData(int parameterIndex, long waitTimeoutMillis, long holdTimeoutMillis, boolean compareByValue) {
		synced = true;
		this.paramIndex = parameterIndex;
		// Any negative value, not only -1, selects the SyncManager default. Zero is kept as given.
		if (waitTimeoutMillis < 0)
			this.lockWaitTimeoutMillis = SyncManager.getDefaultWaitTimeoutMillis();
		else
			this.lockWaitTimeoutMillis = waitTimeoutMillis;
		
		if (holdTimeoutMillis < 0)
			this.lockHoldTimeoutMillis = SyncManager.getDefaultHoldTimeoutMillis();
		else
			this.lockHoldTimeoutMillis = holdTimeoutMillis;
		
		this.compareByValue = compareByValue;
	}

	public int getParamIndex() {
		return paramIndex;
	}

	/**
	 * @return Max time to wait (in ms) to acquire a lock.
	 */
	public long getLockWaitTimeoutMillis() {
		return lockWaitTimeoutMillis;
	}

	/**
	 * @return Max time to hold a lock.
	 */
	public long getLockHoldTimeoutMillis() {
		return lockHoldTimeoutMillis;
	}
    
    public boolean isCompareByValue() {
        return this.compareByValue;
    }
        
    public boolean isSynchronized() {
    	return synced;
    }

    public String toString() {
    	StringBuilder sb=new StringBuilder();
    	// Unsynchronized instances print only the flag, because their other fields hold defaults
    	// rather than configured values.
    	if (!isSynchronized()) {
    		sb.append("(synchronized: ").append(isSynchronized())
        	.append(")");
    	}
    	else {
	    	sb.append("(synchronized: ").append(isSynchronized())
	    	.append(", paramIndex: ").append(getParamIndex())
	    	.append(", lockWaitTimeoutMillis: ").append(getLockWaitTimeoutMillis())
	    	.append(", lockHoldTimeoutMillis: ").append(getLockHoldTimeoutMillis())
	    	.append(", compareByValue: ").append(isCompareByValue())
	    	.append(")");
    	}
        return sb.toString();
    }
}

package com.lanvalix.fsc.jbosshelper.sync;

/**
 * Holds a method element's attributes as raw strings. Nothing is parsed or checked here, and each
 * field stays null until its setter is called. Field names mirror SyncMetaData.
 */
public class XMLMethodElement {
	private String name  		 	= null;
	private String lockWaitTimeoutMillis  = null;
	private String lockHoldTimeoutMillis  = null;
	private String compareByValue 	= null;
	private String synced         	= null;
	private String paramIndex     	= null;
	
	public XMLMethodElement () {
		super();
	}

	/**
	 * @return Returns the compareByValue.
	 */
	public String getCompareByValue() {
		return compareByValue;
	}

	/**
	 * @param compareByValue The compareByValue to set.
	 */
	public void setCompareByValue(String compareByValue) {
		this.compareByValue = compareByValue;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the lockWaitTimeoutMillis.
	 */
	public String getLockWaitTimeoutMillis() {
		return lockWaitTimeoutMillis;
	}
	
	/**
	 * @param lockWaitTimeoutMillis The lockWaitTimeoutMillis to set.
	 */
	public void setLockWaitTimeoutMillis(String lockWaitTimeoutMillis) {
		this.lockWaitTimeoutMillis = lockWaitTimeoutMillis;
	}
	
	/**
	 * @return Returns the lockHoldTimeoutMillis.
	 */
	public String getLockHoldTimeoutMillis() {
		return lockHoldTimeoutMillis;
	}

	/**
	 * @param lockHoldTimeoutMillis The lockHoldTimeoutMillis to set.
	 */
	public void setLockHoldTimeoutMillis(String lockHoldTimeoutMillis) {
		this.lockHoldTimeoutMillis = lockHoldTimeoutMillis;
	}

	/**
	 * @return Returns the paramIndex.
	 */
	public String getParamIndex() {
		return paramIndex;
	}

	/**
	 * @param paramIndex The paramIndex to set.
	 */
	public void setParamIndex(String paramIndex) {
		this.paramIndex = paramIndex;
	}

	/**
	 * @return Returns the synced.
	 */
	public String getSynchronized() {
		// The accessors are named getSynchronized/setSynchronized while the field is synced, so
		// JavaBeans-style binding sees a property named "synchronized".
		return synced;
	}

	/**
	 * @param synced The synced to set.
	 */
	public void setSynchronized(String synced) {
		this.synced = synced;
	}

}

/*
 * Mutable record of one timeout override; oldTimeout starts at -1 and markForRemove false, the
 * state in which DestinyEjb3TxPolicy applies the timeout.
 */
package com.lanvalix.fsc.jbosshelper.transaction;

/**
 * Specifies a timeout override. 
 */
public final class TimeoutSpec  {
	public int timeout;
	public int oldTimeout;
	public boolean markForRemove;
	
	public TimeoutSpec(int timeout) {
		this.timeout = timeout;
		this.oldTimeout = -1;
		this.markForRemove = false;
	}	
	
	@Override
	public String toString() {
		return "TimeoutSpec (Timeout: " +this.timeout +
			", OldTimeout: " + this.oldTimeout +
			", MarkForRemove: " + this.markForRemove + ")";
	}
}

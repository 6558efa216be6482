package com.lanvalix.fsc.ws.server.security.impl;

import com.lanvalix.fsc.ws.client.WebServiceException;

import java.util.HashSet;

/**
 * This class represents a time window entry for an accepted timestamp and its nonce.
 */
public final class TimeEntry {

	private long timestamp = -1;
	/**
	 * The nonces already seen for this timestamp. The set can hold one null nonce.
	 */
	private HashSet<String> nonceEntries = null;
	
	/**
	 * Constructor for the time entry.
	 * <p/>
	 * As a convenience for testing if should be noted that any number of nonces can be included.
	 * 
	 * @param timestamp The timestamp value (in seconds)
	 * @param nonces The array of nonces for the timestamp.
	 */
	public TimeEntry(long timestamp, String... nonces) {
		this.timestamp = timestamp;
		nonceEntries = new HashSet<String>();
		// A repeated nonce among the arguments throws INVALID_ARGUMENT. No arguments give an entry
		// with an empty nonce set.
		for (String nonce : nonces) {
			if (! addNonce(nonce)) {
				throw new WebServiceException(WebServiceException.Reason.INVALID_ARGUMENT, "Can not duplicate nonce \"" + nonce + "\"");
			}
		}
	}
	
	/**
	 * Getter for the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Add a new nonce entry.  The combination of the nonce and timestamp
	 * should be unique and represent a global unique identifier (GUID).
	 * 
	 * @param nonce
	 * @return True if unique and added; false if it was a duplicate.
	 */
	public boolean addNonce(String nonce) {
		return nonceEntries.add(nonce);
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends on the mutable nonce set, so it changes after addNonce. An entry should
		// not sit in a hash-based collection while nonces are added.
		result = prime * result
				+ ((nonceEntries == null) ? 0 : nonceEntries.hashCode());
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeEntry other = (TimeEntry) obj;
		// Two entries are equal only when both the timestamp and the full set of nonces match.
		if (nonceEntries == null) {
			if (other.nonceEntries != null)
				return false;
		} else if (!nonceEntries.equals(other.nonceEntries))
			return false;
		if (timestamp != other.timestamp)
			return false;
		return true;
	}
	
	
}

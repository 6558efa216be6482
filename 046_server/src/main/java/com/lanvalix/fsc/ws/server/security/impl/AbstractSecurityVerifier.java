package com.lanvalix.fsc.ws.server.security.impl;

import com.lanvalix.fsc.ws.client.SecurityUtils;
import com.lanvalix.fsc.ws.client.impl.LinkedEntries;
import com.lanvalix.fsc.ws.client.impl.LinkedEntry;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.server.security.plugin.SecurityVerifier;

import java.security.KeyPair;
import java.security.PublicKey;

/**
 * A base securityVerifier that makes use a configurable acceptable timestamp range
 * and nonce for verifying messages are not replayed.
 */
public abstract class AbstractSecurityVerifier<T> implements SecurityVerifier<T> {
	
	/** Configure the 'time window' for acceptable timestamps and nonces represented
	 * as a long value of the number of seconds before & after the 
	 * current time. Default is 3600L (1 hour), the idea is to account for time
	 * synchronization and request transmission issues.  In addition nonce verification
	 * is required if the timestamp falls within the acceptable range. */
	public static final String PROPERTY_TIME_WINDOW_DEVIATION_SECONDS = SecurityVerifier.class.getName() + ".timeWindowDeviationSeconds";
	
	public static final long DEFAULT_TIME_WINDOW_DEVIATION_SECONDS = 3600L;
	
	/**
	 * Entries are kept in ascending timestamp order, oldest first, and are only changed inside the
	 * synchronized verifyTimestampAndNonce.
	 */
	private LinkedEntries<TimeEntry> timeWindow = new LinkedEntries<TimeEntry>();
	
	/** {@inheritDoc} */
	public synchronized boolean verifyTimestampAndNonce(long timestamp, String nonce) {
		
		// remove any expired entries and begin cleaned window
		cleanExpiredEntries();
		
		boolean verified = false;
		
		long now = getCurrentTimeInSeconds();
		// The check below is strict. With 3600 seconds, a timestamp exactly 3600 seconds before or
		// after now is rejected, which matches the >= used when cleaning.
		long deviation = getAcceptableTimeWindowDeviation();
		
		// only accept the timestamp if it is within the acceptable range
		if (Math.abs(now - timestamp) < deviation) {
			// starting at last entry, search for a timestamp match or a
			// timestamp that is older than this timestamp
			LinkedEntry<TimeEntry> currentEntry = timeWindow.getLastEntry();
			if (currentEntry == null) {
				// this is the first element so we can just add it within an entry
				timeWindow.addEntry(new TimeEntry(timestamp, nonce));
				verified = true;
			} else {
				// search through the time window entries
				boolean found = false;
				// The search walks backwards from the newest entry, so recent timestamps find
				// their place quickly and the list stays sorted.
				while (currentEntry != null && !found) {
					TimeEntry currentTimeEntry = currentEntry.getValue();
					// Requests with the same timestamp share one entry; a request fails only if
					// its nonce was already seen for that second.
					if (timestamp == currentTimeEntry.getTimestamp()) {
						// we found a matching timestamp, so verify the
						// nonce which determines if this is a replay
						verified = currentTimeEntry.addNonce(nonce);
						found = true;
					} else if (timestamp > currentTimeEntry.getTimestamp()) {
						// we found a matching insertion point
						timeWindow.addEntryAfter(currentEntry, new TimeEntry(timestamp, nonce));
						found = true;
						verified = true;
					}
					currentEntry = currentEntry.getPrevEntry();
				}

				// The timestamp is older than every stored entry, so it goes at the front.
				if (!found) {
					// no matches and the timestamp did not exceed any entry
					timeWindow.addEntryBefore(timeWindow.getFirstEntry(), new TimeEntry(timestamp, nonce));
					verified = true;
				}
							
			}
			
		}
		
		return verified;
	}

	/**
	 * This will clean out the expired entries within the time window.
	 */
	private void cleanExpiredEntries() {
		long now = getCurrentTimeInSeconds();
		long deviation = getAcceptableTimeWindowDeviation();

		LinkedEntry<TimeEntry> entry = timeWindow.getFirstEntry();
		// Sorted order lets removal stop at the first fresh entry. With now 10000 and deviation
		// 3600, an entry at 6400 is removed and one at 6401 is kept.
		while (entry != null && now - entry.getValue().getTimestamp() >= deviation) {
			timeWindow.removeEntry(entry);
			entry = timeWindow.getFirstEntry();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public CipherKey createCipherKey(String signatureMethod, T secureKey) {
		CipherKey signer = null;
		// An unknown method returns null. PlainText and HmacSHA1 need a String key and SHA1withRSA
		// a KeyPair or PublicKey; any other type throws ClassCastException.
		if ("PlainText".equals(signatureMethod)) {
			signer = CipherKey.plainText((String) secureKey);
		} else if ("HmacSHA1".equals(signatureMethod)) {
			signer = CipherKey.HMAC((String) secureKey);
		} else if ("SHA1withRSA".equals(signatureMethod)) {
			if (secureKey instanceof KeyPair) {
				signer = CipherKey.RSA( (KeyPair) secureKey);
			} else {
				signer = CipherKey.RSA((PublicKey) secureKey);
			}
		}
		return signer;		
	}
	
	/**
	 * Getter for the time range in seconds that timestamps are acceptable.
	 * Falls back to the default if the system property is missing or cannot be parsed.
	 * 
	 * @return time window in seconds
	 */
	public long getAcceptableTimeWindowDeviation() {
		// The system property is read on every call, so a change applies to the next verification.
		// A missing or non-numeric value gives 3600.
		return Long.getLong(PROPERTY_TIME_WINDOW_DEVIATION_SECONDS, DEFAULT_TIME_WINDOW_DEVIATION_SECONDS);
	}

	/**
	 * Method to return the current time which defaults to using the system
	 * utility. Sub-classes may reference different time sources thus the
	 * ability to provide an override.
	 * 
	 * @return Long value in seconds representing the current time.
	 */
	public long getCurrentTimeInSeconds() {
		return SecurityUtils.createTimestampUTCInSeconds();
	}
	
	/**
	 * Getter for the timeWindow
	 */
	LinkedEntries<TimeEntry> getTimeWindow() {
		return timeWindow;
	}
}

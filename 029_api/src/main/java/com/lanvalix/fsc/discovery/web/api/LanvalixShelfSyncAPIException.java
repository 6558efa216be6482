package com.lanvalix.fsc.discovery.web.api;

/**
 * Raised when the server cannot carry out a shelf synchronization call.
 */
public class LanvalixShelfSyncAPIException extends Exception {
	private static final long serialVersionUID = 1L;

	public LanvalixShelfSyncAPIException() {
	}

	public LanvalixShelfSyncAPIException(String message) {
		super(message);
	}
}

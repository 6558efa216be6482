/*
 * Checked exception for the shelf API that carries an int reason code alongside the message and
 * optional cause. The constants 1 to 4 name the reasons, and 0 remains when no reason is given.
 */
package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;

public class ShelfAPIException extends Exception implements Serializable {
	/**
	 * Stays 0 unless a reason-taking constructor or setReason sets it; nothing restricts it to the
	 * declared constants.
	 */
	private int reason = 0;
	private static final long serialVersionUID = 1L;
	public static final int OBJECT_NOT_FOUND = 1;
	public static final int DUPLICATE_KEY = 2;
	public static final int INVALID_ARGUMENT = 3;
	public static final int COMMUNICATION_FAILURE = 4;

	public int getReason() {
		return reason;
	}

	public ShelfAPIException(String pMessage, Exception pRootCause) {
		super(pMessage, pRootCause);
	}

	public ShelfAPIException(String pMessage, int pReason, Exception pRootCause) {
		super(pMessage, pRootCause);
		reason = pReason;
	}

	public ShelfAPIException(String pMessage) {
		super(pMessage);
	}

	public ShelfAPIException(String pMessage, int pReason) {
		super(pMessage);
		reason = pReason;
	}

	public void setReason(int pReason) {
		reason = pReason;
	}

}

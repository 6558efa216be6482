/*
 * Carries one server reply: the body text and the number of milliseconds it may be cached, both
 * fixed at construction.
 */
package com.lanvalix.fsc.webpath.clientjar;

/**
 * 
 * A bean that allows us to keep track of when the received information from the server becomes obsolete.
 *
 */
public class HttpClientReturn {

	private static final long serialVersionUID = 1L;

	private long timeout;
	private String payload;
	
	/**
	 * Package-private, so only this package creates instances; payload may be null.
	 */
	HttpClientReturn(long timeoutInMillis, String payload) {
		this.timeout = timeoutInMillis;
		this.payload = payload;
	}

	/**
	 * The timeout is for Destiny to keep track of when the information is obsolete. 
	 * 
	 * @return Returns the timeout in milliseconds.
	 */
	public long getTimeoutInMillis() {
		return timeout;
	}
	
	/**
	 * Payload it self.
	 * 
	 * @return Returns payload :).
	 */
	public String getPayload() {
		return payload;
	}

}

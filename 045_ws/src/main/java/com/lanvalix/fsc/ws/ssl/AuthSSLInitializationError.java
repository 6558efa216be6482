package com.lanvalix.fsc.ws.ssl;

/**
 * Thrown to indicate that the SSL context could not be initialized.
 */

public class AuthSSLInitializationError extends Error {
    private static final long serialVersionUID = 1L;

    /**
     * As an Error, this passes through catch (Exception) blocks.
     */
    public AuthSSLInitializationError() {
		super();
	}

	public AuthSSLInitializationError(final String s) {
		super(s);
	}
}

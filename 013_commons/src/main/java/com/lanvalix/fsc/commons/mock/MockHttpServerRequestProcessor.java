package com.lanvalix.fsc.commons.mock;

/**
 * Turns one mock server request into raw response bytes; MockLicenseCheckServer returns them
 * already HTTP-wrapped.
 */
public interface MockHttpServerRequestProcessor
	{
		public byte[] processRequest(MockHttpServerRequest request);
	}

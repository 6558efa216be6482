package com.lanvalix.fsc.dap.client.data;

import junit.framework.TestCase;

public class ResponseStatusCodeTest extends TestCase
{
	public void testCodeBandsAndMessages()
	{
		assertTrue(ResponseStatusCode.CHECKED_IN.isSuccess());
		assertFalse(ResponseStatusCode.CHECKED_IN.isWarning());
		assertTrue(ResponseStatusCode.WARN_COPY_ALREADY_CHECKED_OUT.isSuccess());
		assertTrue(ResponseStatusCode.WARN_COPY_ALREADY_CHECKED_OUT.isWarning());
		assertTrue(ResponseStatusCode.FAILURE.isError());
		assertTrue(ResponseStatusCode.GUEST_USER_NOT_ALLOWED.isError());
		assertEquals("The maximum number of holds has been reached.", ResponseStatusCode.MAX_HOLDS_REACHED.getMessage());
		assertEquals("The copy is already checked out.", ResponseStatusCode.WARN_COPY_ALREADY_CHECKED_OUT.getMessage());
	}
}

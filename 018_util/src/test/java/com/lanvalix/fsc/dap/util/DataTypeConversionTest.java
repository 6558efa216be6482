package com.lanvalix.fsc.dap.util;

import javax.ws.rs.core.Response;

import junit.framework.TestCase;

public class DataTypeConversionTest extends TestCase
{
	public void testUnparsableNumberIsABadRequestNamingTheInput()
	{
		assertEquals(Long.valueOf(-12), DataTypeConversion.stringToLong("-12"));
		try
		{
			DataTypeConversion.stringToInt("12a");
			fail();
		}
		catch (DAPBadRequestException expected)
		{
			assertEquals("Unable to convert '12a' to Integer.", expected.getMessage());
			assertEquals(Response.Status.BAD_REQUEST, expected.getResponseCode());
		}
	}
}

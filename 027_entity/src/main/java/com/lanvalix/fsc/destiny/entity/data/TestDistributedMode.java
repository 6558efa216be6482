/*
 * Test fixture that switches the STYLE_TYPE system setting to "510" in add() and puts back the
 * saved previous value in remove(), ignoring any failure during the restore.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.TransientTestObject;

import java.sql.Connection;

@TransientTestObject
public class TestDistributedMode implements ITestWrapper
{
	private String oldStyleTypeValue;
	
	public TestDistributedMode()
	{
		super();		
	}

	public void add(Long siteID, Connection conn) throws Exception
	{
		// The previous value is saved here, so remove() is only meaningful after add().
		oldStyleTypeValue = UtilTestSetup.setTestingSystemProperty("STYLE_TYPE", String.valueOf(510L));
	}

	public void remove()
	{
		try
		{
			//restores the flat/distributed setting to whatever it was when we started
			UtilTestSetup.setTestingSystemProperty("STYLE_TYPE", oldStyleTypeValue);
		}
		catch (Exception ex)
		{	
		}	
	}

	public String getCleanupName()
	{
		return "Distributed Mode";
	}

	public boolean isDistrictObject()
	{
		return true;
	}

	public void reloadFromEntity() throws Exception
	{
	}


}

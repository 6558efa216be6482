/*
 * Wraps a help ticket resolution value object so tests can insert, reload, restore and delete one
 * stored row. getInstance gives an unsaved object with a random name. add creates the entity from
 * it and copies the stored values back onto this object. remove, reloadFromEntity and
 * restoreToEntity all find the row by the resolution ID, so add must run first.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketResolution;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketResolutionVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

public abstract class TestHelpTicketResolution extends HelpTicketResolutionVO implements ITestWrapper
{
	public static TestHelpTicketResolution getInstance()
	{
		TestHelpTicketResolution resolution = (TestHelpTicketResolution) EJBHelper.getVO(TestHelpTicketResolution.class);
		resolution.setName(RandomHelper.getFunnyWord());
		return resolution;
	}

	@Override
	public void add(Long siteID, Connection conn) throws Exception
	{
		// The name is the only field checked; a null name stops the add before any entity is
		// created.
		if (getName() == null)
		{
			throw new BaseException("Add HelpTicketResolution requires a name.");
		}
		HelpTicketResolution resolution = HelpTicketResolution.create(this);
		EntityHelper.copyPropertiesForTestingOnly(this, resolution.getHelpTicketResolutionValue());
		resetDirtyFlags(false);
		// Clears cached HelpTicketResolution entities so later lookups read the new row.
		EJBHelper.invalidateEntityCache(HelpTicketResolution.class);
	}

	/**
	 * Removes the entity from the datastore or fails silently if problems
	 */
	@Override
	public void remove()
	{
		EJBHelper.deleteNoThrow(HelpTicketResolution.class, getHelpTicketResolutionID());
	}

	/**
	 * Give itself new data from the datastore
	 * @throws Exception
	 */
	public void reloadFromEntity() throws Exception
	{
		// Overwrites this object's fields with the stored values, so any local changes not yet
		// restored are lost.
		HelpTicketResolution resolution = HelpTicketResolution.findByPrimaryKey(getHelpTicketResolutionID());
		EntityHelper.copyPropertiesForTestingOnly(this, resolution.getHelpTicketResolutionValue());
	}

	public void restoreToEntity() throws Exception
	{
		HelpTicketResolution resolution = HelpTicketResolution.findByPrimaryKey(getHelpTicketResolutionID());
		resetDirtyFlags(true);
		// Applies this object's values to the found entity, which EJBHelper.update then saves.
		merge(resolution);
		resolution = EJBHelper.update(resolution);
	}

	@Override
	public String getCleanupName()
	{
		return "HelpTicketResolution";
	}

	@Override
	public boolean isDistrictObject()
	{
		return true;
	}

	//~ Static methods ===========================================================================

	/**
	 * Support for cleanup of the database; removes the given resolution and fails silently if problems
	 * @param helpTicketResolutionID
	 */
	public static void removeHelpTicketResolution(Long helpTicketResolutionID)
	{
		try
		{
			// A null ID is skipped, and any failure while finding or removing is swallowed, so
			// cleanup can call this for rows that may already be gone.
			if (helpTicketResolutionID != null)
			{
				HelpTicketResolution.findByPrimaryKey(helpTicketResolutionID).remove();
			}
		}
		catch (Exception ex)
		{
			// do nothing
		}
	}
}

package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistory;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistoryType;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistoryVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

/**
 * This is a test wrapper over the history value object. Since the class is abstract, instances
 * come only from EJBHelper.getVO.
 */
public abstract class TestHelpTicketHistory extends HelpTicketHistoryVO implements ITestWrapper
{

	public static TestHelpTicketHistory getInstance()
	{
		return (TestHelpTicketHistory) EJBHelper.getVO(TestHelpTicketHistory.class);
	}

	/**
	 * Creates a HelpTicketHistory with random description and CREATED type
	 * @param helpTicketID
	 * @return TestHelpTicketHistory
	 */
	public static TestHelpTicketHistory getInstance(Long helpTicketID)
	{
		TestHelpTicketHistory history = (TestHelpTicketHistory) EJBHelper.getVO(TestHelpTicketHistory.class);
		history.setHelpTicketID(helpTicketID);
		history.setDateCreated(TimestampHelper.getNowWithMillis());
		history.setDescription(RandomHelper.getPhrase(1000));
		history.setType(HelpTicketHistoryType.CREATED.getValue());
		return history;
	}

	/**
	 * Creates a HelpTicketHistory with a specific type and blank description
	 * @param helpTicketID
	 * @param type
	 * @return TestHelpTicketHistory
	 */
	public static TestHelpTicketHistory getInstance(Long helpTicketID, HelpTicketHistoryType type)
	{
		TestHelpTicketHistory history = (TestHelpTicketHistory) EJBHelper.getVO(TestHelpTicketHistory.class);
		history.setHelpTicketID(helpTicketID);
		history.setDateCreated(TimestampHelper.getNowWithMillis());
		// Typed histories start with an empty description instead of a random one.
		history.setDescription("");
		history.setType(type.getValue());
		return history;
	}

	@Override
	public void add(Long siteID, Connection conn) throws Exception
	{
		// A history must belong to a ticket, so add() refuses one without a ticket ID before any
		// entity is created.
		if (getHelpTicketID() == null)
		{
			throw new BaseException("Add HelpTicketHistory requires a HelpTicketID");
		}
		HelpTicketHistory helpTicketHistory = HelpTicketHistory.create(this);
		// This copies the stored entity's values into this object, so the generated history ID can
		// be read after add().
		EntityHelper.copyPropertiesForTestingOnly(this, helpTicketHistory.getHelpTicketHistoryValue());
		resetDirtyFlags(false);
		EJBHelper.invalidateEntityCache(HelpTicketHistory.class);
	}

	/**
	 * Removes the entity from the datastore or fails silently if problems
	 */
	@Override
	public void remove()
	{
		EJBHelper.deleteNoThrow(HelpTicketHistory.class, getHelpTicketHistoryID());
	}

	/**
	 * Give itself new data from the datastore
	 * @throws Exception
	 */
	public void reloadFromEntity() throws Exception
	{
		HelpTicketHistory history = HelpTicketHistory.findByPrimaryKey(getHelpTicketHistoryID());
		EntityHelper.copyPropertiesForTestingOnly(this, history.getHelpTicketHistoryValue());
	}

	public void restoreToEntity() throws Exception
	{
		HelpTicketHistory history = HelpTicketHistory.findByPrimaryKey(getHelpTicketHistoryID());
		resetDirtyFlags(true);
		merge(history);
		history = EJBHelper.update(history);
	}

	@Override
	public String getCleanupName()
	{
		return "HelpTicketHistory";
	}

	@Override
	public boolean isDistrictObject()
	{
		return true;
	}

	//~ Static methods ===========================================================================

	/**
	 * Support for cleanup of the database; removes the given history and fails silently if problems
	 * @param helpTicketHistoryID
	 */
	public static void removeHelpTicketHistory(Long helpTicketHistoryID)
	{
		try
		{
			// A null ID is ignored, and any failure to find or remove the row is swallowed.
			if (helpTicketHistoryID != null)
			{
				HelpTicketHistory.findByPrimaryKey(helpTicketHistoryID).remove();
			}
		}
		catch (Exception ex)
		{
			// do nothing
		}
	}
}

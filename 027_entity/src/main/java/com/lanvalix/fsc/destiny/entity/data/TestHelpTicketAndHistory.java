package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistoryType;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

/**
 * Provides test data for a helpticket and helpticket history along with an open and closed flag.
 * @see TestHelpTicket
 * @see TestHelpTicketHistory
 */
public class TestHelpTicketAndHistory implements ITestWrapper
{
	public TestHelpTicket helpTicket = null;

	public TestHelpTicketHistory helpTicketHistory = TestHelpTicketHistory.getInstance();

	public TestAudit helpTicketAudit = null;

	public TestHelpTicketHistory helpTicketHistoryClose = TestHelpTicketHistory.getInstance();

	public TestAudit helpTicketAuditClose = null;

	//  true if audit for creation should be added
	public boolean addTestAuditForCreate = true;

	/**
	 * True if a helpTicket is considered closed. A closed helpTicket will add an extra audit and helpTicketHistory entity
	 */
	public boolean addTestAuditForClose = false;

	/**
	 * Creates a new TestHelpTicketAndHistory object for the given copy and patrons
	 * @param assetCopyID
	 * @param requestedPatronID
	 * @param assignedPatronID
	 * @param originatorUserID
	 * @param HelpTicketSpecs_status with an assigned patron, 0 creates an open ticket, 1 creates a pending ticket and 2 creates a closed ticket
	 * @throws BaseException if any problems
	 */
	public static TestHelpTicketAndHistory getInstance(Long assetCopyID,
													   Long requestedPatronID,
													   Long assignedPatronID,
													   Long originatorUserID,
													   long HelpTicketSpecs_status
	) throws BaseException
	{
		TestHelpTicketAndHistory helpTicketAndHistory = new TestHelpTicketAndHistory();

		TestHelpTicket ticket = null;
		// The status picks a named factory only when an assigned patron is given. Without one, or
		// for any status other than 0, 1 or 2, the ticket comes from getInstance with the raw
		// status.
		if (assignedPatronID == null)
		{
			ticket = TestHelpTicket.getInstance(assetCopyID, requestedPatronID, HelpTicketSpecs_status);
		}
		else
		{
			if (0L == HelpTicketSpecs_status)
			{
				ticket = TestHelpTicket.createOpen(assetCopyID, requestedPatronID, assignedPatronID);
			}
			else if (1L == HelpTicketSpecs_status)
			{
				ticket = TestHelpTicket.createPending(assetCopyID, requestedPatronID, assignedPatronID);
			}
			else if (2L == HelpTicketSpecs_status)
			{
				ticket = TestHelpTicket.createClosed(assetCopyID, requestedPatronID, assignedPatronID);
				// Only status 2 with an assigned patron turns on the close history and audit. A
				// status-2 ticket without an assigned patron gets neither.
				helpTicketAndHistory.setAddTestAuditForClose(true);
			}
			else
			{
				ticket = TestHelpTicket.getInstance(assetCopyID, requestedPatronID, HelpTicketSpecs_status);
			}
		}

		helpTicketAndHistory.helpTicket = ticket;

		// The history gets the ticket ID here, but add() overwrites it with the stored ticket's
		// ID, along with the patron, contact, date, priority, status and type fields.
		TestHelpTicketHistory history = TestHelpTicketHistory.getInstance(ticket.getHelpTicketID());

		helpTicketAndHistory.helpTicketHistory = history;

		helpTicketAndHistory.helpTicketAudit = TestAudit.create(33);
		helpTicketAndHistory.helpTicketAudit.setOriginatorUserID(originatorUserID);
		helpTicketAndHistory.helpTicketAudit.setCopyID(assetCopyID);
		// The creation audit has no history ID yet; add() sets it once the history row exists.
		helpTicketAndHistory.helpTicketAudit.setCreated(TimestampHelper.getNowWithMillis());

		if (helpTicketAndHistory.isAddTestAuditForClose())
		{
			TestHelpTicketHistory historyClose =
				TestHelpTicketHistory.getInstance(ticket.getHelpTicketID(), HelpTicketHistoryType.RESOLUTION);
			helpTicketAndHistory.helpTicketHistoryClose = historyClose;

			helpTicketAndHistory.helpTicketAuditClose = TestAudit.create(33);
			helpTicketAndHistory.helpTicketAuditClose.setOriginatorUserID(originatorUserID);
			helpTicketAndHistory.helpTicketAuditClose.setCopyID(assetCopyID);
			// The close audit carries the RESOLUTION type as its transaction modifier, so it
			// matches the type of the close history.
			helpTicketAndHistory.helpTicketAuditClose
				.setTransModifier((int) HelpTicketHistoryType.RESOLUTION.getValue());
			helpTicketAndHistory.helpTicketAuditClose.setCreated(TimestampHelper.getNowWithMillis());
		}

		return helpTicketAndHistory;
	}

	/**
	 * Returns the helpTicket ID
	 * @return Long
	 */
	public Long getHelpTicketID()
	{
		return helpTicket.getHelpTicketID();
	}

	/**
	 * Returns the help ticket history ID
	 * @return Long
	 */
	public Long getHelpTicketHistoryID()
	{
		return helpTicketHistory.getHelpTicketHistoryID();
	}

	/**
	 * Returns the ticket number
	 * @return Long
	 */
	public Long getTicketNumber()
	{
		return helpTicket.getTicketNumber();
	}

	/**
	 * Order matters here. The ticket is added first so its ID can be copied into the histories.
	 * Each history is added before its audit so the audit can take the history ID.
	 */
	@Override
	public void add(Long siteID, Connection conn) throws Exception
	{
		helpTicket.add(siteID, conn);

		helpTicketHistory.setHelpTicketID(helpTicket.getHelpTicketID());
		helpTicketHistory.setAssignedPatronID(helpTicket.getAssignedPatronID());
		helpTicketHistory.setAssignedServicingTeamSiteJoinID(helpTicket.getAssignedServicingTeamSiteJoinID());
		helpTicketHistory.setRequestedPatronID(helpTicket.getRequestedPatronID());
		helpTicketHistory.setPhone(helpTicket.getPhone());
		helpTicketHistory.setEmail(helpTicket.getEmail());
		// This replaces the creation time set by getInstance(Long) with the ticket's own creation
		// date.
		helpTicketHistory.setDateCreated(helpTicket.getDateCreated());
		helpTicketHistory.setExpectedCompletion(helpTicket.getExpectedCompletion());
		helpTicketHistory.setPriority(new Long(helpTicket.getPriority()));
		helpTicketHistory.setStatus(new Long(helpTicket.getStatus()));
		helpTicketHistory.setType(HelpTicketHistoryType.CREATED.getValue());
		helpTicketHistory.setSubmittedForRepair(helpTicket.isSubmittedForRepair());
		helpTicketHistory.add(siteID, conn);

		if (addTestAuditForCreate)
		{
			helpTicketAudit.setHelpTicketHistoryID(helpTicketHistory.getHelpTicketHistoryID());
			helpTicketAudit.add(siteID, conn);
		}

		if (addTestAuditForClose)
		{
			helpTicketHistoryClose.setHelpTicketID(helpTicket.getHelpTicketID());
			helpTicketHistoryClose.setAssignedPatronID(helpTicket.getAssignedPatronID());
			helpTicketHistoryClose.setAssignedServicingTeamSiteJoinID(helpTicket.getAssignedServicingTeamSiteJoinID());
			// A creation date already set on the close history is kept; only a missing one is
			// filled with the current time.
			if (helpTicketHistoryClose.getDateCreated() == null)
			{
				helpTicketHistoryClose.setDateCreated(TimestampHelper.getNowWithMillis());
			}
			// Of the ticket's fields, the close history takes only the ID, the assignments and the
			// status. Priority, contact and repair fields stay as the history was built.
			helpTicketHistoryClose.setStatus(new Long(helpTicket.getStatus()));
			helpTicketHistoryClose.add(siteID, conn);

			helpTicketAuditClose.setHelpTicketHistoryID(helpTicketHistoryClose.getHelpTicketHistoryID());
			helpTicketAuditClose.add(siteID, conn);
		}
	}

	/**
	 * Removes the help ticket entity
	 */
	@Override
	public void remove()
	{
		// This removes in reverse of add(): audits before the history they point at, and histories
		// before the ticket. The same flags as add() decide which parts are touched, so the flags
		// should not change between add() and remove().
		if (addTestAuditForClose)
		{
			helpTicketAuditClose.remove();
			helpTicketHistoryClose.remove();
		}
		if (addTestAuditForCreate)
		{
			helpTicketAudit.remove();
		}
		helpTicketHistory.remove();

		helpTicket.remove();//	Remove helpTicket
	}

	/**
	 * Reload the helpTicket, its history, the creation audit and the close history and audit from entity
	 */
	public void reloadFromEntity() throws Exception
	{
		// Only the parts the flags mark as added are reloaded.
		helpTicket.reloadFromEntity();
		helpTicketHistory.reloadFromEntity();
		if (addTestAuditForCreate)
		{
			helpTicketAudit.reloadFromEntity();
		}
		if (addTestAuditForClose)
		{
			helpTicketAuditClose.reloadFromEntity();
			helpTicketHistoryClose.reloadFromEntity();
		}
	}

	@Override
	public String getCleanupName()
	{
		return "Help Ticket And History";
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("TestHelpTicketAndHistory[");
		buffer.append("helpTicket = ").append(helpTicket);
		buffer.append(" helpTicketHistory = ").append(helpTicketHistory);
		if (addTestAuditForCreate)
		{
			buffer.append(" audit = ").append(helpTicketAudit);
		}
		if (addTestAuditForClose)
		{
			buffer.append(" helpTicketHistoryClose = ").append(helpTicketHistoryClose);
			buffer.append(" auditClose = ").append(helpTicketAuditClose);
		}
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Returns true if audit for creation of the helpTicket/history should be added
	 * @return boolean
	 */
	public boolean isAddTestAuditForCreate()
	{
		return addTestAuditForCreate;
	}

	/**
	 * Pass true if audit for creation of the helpTicket/history should be added
	 *
	 * @param addTestAuditForCreate
	 */
	public void setAddTestAuditForCreate(boolean addTestAuditForCreate)
	{
		this.addTestAuditForCreate = addTestAuditForCreate;
	}

	@Override
	public boolean isDistrictObject()
	{
		return false;
	}

	/**
	 * Creates a bare minimum TestHelpTicketAndHistory
	 * @return TestHelpTicketAndHistory
	 * @throws Exception if any problems
	 */
	public static TestHelpTicketAndHistory getInstance() throws Exception
	{
		// In a bare instance, helpTicket and both audits are null while the creation audit flag is
		// on. The caller must set them, or clear the flag, before add(), remove() or
		// getHelpTicketID().
		return new TestHelpTicketAndHistory();
	}

	/**
	 * True if a helpTicket is considered closed. A closed helpTicket will add an extra audit and helpTicketHistory entity
	 * @return boolean
	 */
	public boolean isAddTestAuditForClose()
	{
		return addTestAuditForClose;
	}

	/**
	 * Pass true if audit for closing the helpTicket/history should be added
	 *
	 * @param addTestAuditForClose
	 */
	public void setAddTestAuditForClose(boolean addTestAuditForClose)
	{
		this.addTestAuditForClose = addTestAuditForClose;
	}

}

package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistoryType;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Provides test data for a help ticket history and its audit.
 *
 */
public class TestHelpTicketHistoryAndAudit implements ITestWrapper
{

	/**
	 * The default history has no ticket ID, so add() throws unless the factory or the caller sets
	 * one.
	 */
	public TestHelpTicketHistory helpTicketHistory = TestHelpTicketHistory.getInstance();

	public TestAudit helpTicketAudit = null;

	/**
	 * Creates a new TestHelpTicketHistoryAndAudit object with the given history type
	 * @param assetCopyID
	 * @param helpTicketID
	 * @param originatorUserID
	 * @param type
	 */
	public static TestHelpTicketHistoryAndAudit getInstance(Long assetCopyID,
															Long helpTicketID,
															Long originatorUserID,
															HelpTicketHistoryType type
	)
	{
		// Unlike TestHelpTicketAndHistory, nothing is copied from a ticket. Status, priority,
		// assignment and the like must be set through the setters before add().
		TestHelpTicketHistoryAndAudit helpTicketHistoryAndAudit = new TestHelpTicketHistoryAndAudit();

		TestHelpTicketHistory history = TestHelpTicketHistory.getInstance();
		history.setType(type.getValue());
		history.setDateCreated(TimestampHelper.getNowWithMillis());
		history.setHelpTicketID(helpTicketID);
		history.setDescription("");
		helpTicketHistoryAndAudit.helpTicketHistory = history;

		helpTicketHistoryAndAudit.helpTicketAudit = TestAudit.create(33);
		helpTicketHistoryAndAudit.helpTicketAudit.setOriginatorUserID(originatorUserID);
		helpTicketHistoryAndAudit.helpTicketAudit.setCopyID(assetCopyID);
		// The audit's transaction modifier mirrors the history type, the same way as the close
		// audit in TestHelpTicketAndHistory.
		helpTicketHistoryAndAudit.helpTicketAudit.setTransModifier((int) type.getValue());
		return helpTicketHistoryAndAudit;
	}

	/**
	 * 		Sets the expectedCompletion for the history
	 * @param timestamp
	 */
	public void setExpectedCompletion(Timestamp timestamp)
	{
		this.helpTicketHistory.setExpectedCompletion(timestamp);
	}

	/**
	 * 		Returns the expectedCompletion for the history
	 * @return Timestamp
	 */
	public Timestamp getExpectedCompletion()
	{
		return this.helpTicketHistory.getExpectedCompletion();
	}

	/**
	 * 		Sets the Priority for the history
	 * @param helpTicketSpecs_Priority
	 */
	public void setPriority(int helpTicketSpecs_Priority)
	{
		// The int is widened to a Long with no change in value; for example, 3 is stored as 3L.
		this.helpTicketHistory.setPriority(new Long(helpTicketSpecs_Priority));
	}

	/**
	 * 		Returns the Priority for the history
	 * @return Long
	 */
	public Long getPriority()
	{
		return this.helpTicketHistory.getPriority();
	}

	/**
	 * 		Returns the Status for the history
	 * @return Long
	 */
	public Long getStatus()
	{
		return this.helpTicketHistory.getStatus();
	}

	/**
	 * 		Sets the Status for the history
	 * @param helpTicketSpecs_Status
	 */
	public void setStatus(int helpTicketSpecs_Status)
	{
		this.helpTicketHistory.setStatus(new Long(helpTicketSpecs_Status));
	}

	/**
	 * 		Returns the description for the history
	 * @return String description
	 */
	public String getDescription()
	{
		return this.helpTicketHistory.getDescription();
	}

	/**
	 * 		Sets the description for the history
	 * @param description
	 */
	public void setDescription(String description)
	{
		this.helpTicketHistory.setDescription(description);
	}

	/**
	 * 		Returns whether the history is submitted for repair
	 * @return boolean submittedForRepair
	 */
	public boolean isSubmittedForRepair()
	{
		return this.helpTicketHistory.isSubmittedForRepair();
	}

	/**
	 * 		Sets whether the history is submitted for repair
	 * @param submittedForRepair
	 */
	public void setSubmittedForRepair(boolean submittedForRepair)
	{
		this.helpTicketHistory.setSubmittedForRepair(submittedForRepair);
	}

	/**
	 * 		Sets the created timestamp for the history
	 * @param timestamp
	 */
	public void setDateCreatedHistory(Timestamp timestamp)
	{
		this.helpTicketHistory.setDateCreated(timestamp);
	}

	/**
	 * 		Gets the created timestamp for the history
	 * @return created
	 */
	public Timestamp getDateCreatedHistory()
	{
		return this.helpTicketHistory.getDateCreated();
	}

	/**
	 * 		Sets the AssignedPatronID for the history
	 * @param assignedPatronID
	 */
	public void setAssignedPatronID(Long assignedPatronID)
	{
		this.helpTicketHistory.setAssignedPatronID(assignedPatronID);
	}

	/**
	 * The history goes first. Its add() throws when the ticket ID is null, so a failure happens
	 * before any audit row is written.
	 */
	@Override
	public void add(Long siteID, Connection conn) throws Exception
	{
		helpTicketHistory.add(siteID, conn);

		// the audit points at the history row just written
		helpTicketAudit.setHelpTicketHistoryID(this.helpTicketHistory.getHelpTicketHistoryID());
		helpTicketAudit.add(siteID, conn);
	}

	/**
	 * Removes the history entity
	 */
	@Override
	public void remove()
	{
		// The audit is removed before the history it refers to, the reverse of add().
		helpTicketAudit.remove();//  Remove history audit
		helpTicketHistory.remove();// Remove helpTicketHistory
	}

	/**
	 * Reload the history and history audit from entity
	 */
	public void reloadFromEntity() throws Exception
	{
		// Both lookups use stored IDs, so this works only after add().
		helpTicketAudit.reloadFromEntity();
		helpTicketHistory.reloadFromEntity();
	}

	@Override
	public String getCleanupName()
	{
		return "Help Ticket History And Audit";
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("TestHelpTicketHistoryAndAudit[");
		buffer.append(" helpTicketHistory = ").append(helpTicketHistory);
		buffer.append(" audit = ").append(helpTicketAudit);
		buffer.append("]");
		return buffer.toString();
	}

	@Override
	public boolean isDistrictObject()
	{
		return false;
	}

	/**
	 * Creates a bare minimum TestHelpTicketHistoryAndAudit
	 * @return TestHelpTicketHistoryAndAudit
	 * @throws Exception if any problems
	 */
	public static TestHelpTicketHistoryAndAudit getInstance() throws Exception
	{
		// In a bare instance, helpTicketAudit is null. It must be set before add(), remove() or
		// reloadFromEntity().
		return new TestHelpTicketHistoryAndAudit();
	}

}

/*
 * Builds help-ticket value objects for tests and stores them. Each factory fills in random summary
 * and details, checks that the requesting patron exists, and takes that patron's primary phone.
 * Some factories also require an assignee. add creates the HelpTicket entity, copies its stored
 * values back into this object, and can also write history rows. reopenClosedHelpTicket,
 * reloadFromEntity and restoreToEntity all find the entity by getHelpTicketID(), so they can only
 * run on an object that already holds the ID of a stored ticket. remove deletes audit rows, then
 * history rows, then the entity.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Address;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.AuditHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AuditHelperBean;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicket;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistory;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistoryType;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketHistoryVO;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.HelpTicketVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * An abstract value object that adds test set-up and clean-up to HelpTicketVO; instances come only
 * from EJBHelper.getVO, never from a constructor.
 */
public abstract class TestHelpTicket extends HelpTicketVO implements ITestWrapper
{

	/**
	 * When true, add also writes a history row (and maybe a second one, see createCreateAudit)
	 * after creating the entity; it is false unless set.
	 */
	private boolean createAuditRecords;

	public static TestHelpTicket getInstance() {
		return (TestHelpTicket) EJBHelper.getVO(TestHelpTicket.class);
	}
	
	/**
	 * Unlike the create* factories, this one takes any status and sets priority 1, an expected
	 * completion from TimestampHelper.getNextWeek(), and the requesting patron's first e-mail
	 * address. A missing patron ends in a BaseException, while a missing address only leaves the
	 * phone null. No assignee is set.
	 */
	public static TestHelpTicket getInstance(Long assetCopyID, Long requestedPatronID, long HelpTicketSpecs_status) throws BaseException {
		TestHelpTicket tat = (TestHelpTicket) EJBHelper.getVO(TestHelpTicket.class);
		tat.setPriority(1L);
		tat.setCopyID(assetCopyID);
		tat.setRequestedPatronID(requestedPatronID);
		tat.setStatus(HelpTicketSpecs_status);
		// The lengths 255 and 1000 are the largest summary and details every factory asks for;
		// only this factory runs them through StringHelper.normalize.
		String summary = RandomHelper.getPhrase(255);
		String details = RandomHelper.getPhrase(1000);
		summary = StringHelper.normalize(summary);
		details = StringHelper.normalize(details);
		tat.setSummary(summary);
		tat.setDetails(details);
		tat.setExpectedCompletion(TimestampHelper.getNextWeek());
		Patron pat = null;
		try {
			pat = Patron.findByPrimaryKey(requestedPatronID);
			tat.setEmail(pat.getEmailAddress1());
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket requires an existing patron.");
		}
		Address address = null;
		try {
			// Every factory passes the argument 1 unchanged. A FinderException here is expected
			// and leaves the phone null instead of failing the factory.
			address = Address.findAddressForPatron(pat.getPatronID(), 1);
			tat.setPhone(address.getPrimaryPhone());
		} catch (FinderException ex) {
			tat.setPhone(null);
		}
		return tat;
	}
	
	/**
	 * Builds a pending ticket with no priority, e-mail or expected completion. The assignee is
	 * required: a null ID or an ID with no patron behind it throws a BaseException.
	 */
	public static TestHelpTicket createPending(Long assetCopyID, Long requestedPatronID, Long assignedPatronID) throws BaseException {
		TestHelpTicket tat = (TestHelpTicket) EJBHelper.getVO(TestHelpTicket.class);
		tat.setCopyID(assetCopyID);
		tat.setRequestedPatronID(requestedPatronID);
		tat.setStatus(HelpTicketSpecs.STATUS_PENDING);
		String summary = RandomHelper.getPhrase(255);
		String details = RandomHelper.getPhrase(1000);
		tat.setSummary(summary);
		tat.setDetails(details);
		Patron pat = null;
		try {
			pat = Patron.findByPrimaryKey(requestedPatronID);
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket requires an existing patron.");
		}
		Address address = null;
		try {
			address = Address.findAddressForPatron(pat.getPatronID(), 1);
			tat.setPhone(address.getPrimaryPhone());
		} catch (FinderException ex) {
			tat.setPhone(null);
		}
		try {
			// The BaseException thrown in this branch is not a FinderException, so the catch below
			// lets it pass out unchanged; only a failed patron lookup goes through the catch.
			if( assignedPatronID == null ){
				throw new BaseException("Creating a ticket with any status besides unassigned requires an assigned patron ID.");
			}else{
				Patron ap = Patron.findByPrimaryKey(assignedPatronID);
				tat.setAssignedPatronID(ap.getPatronID());
			}
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket with any status besides unassigned requires an existing assigned patron.");
		}
		return tat;
	}

    /**
     * Uses HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED as the resolution.
     */
    public static TestHelpTicket createClosed(Long assetCopyID, Long requestedPatronID, Long assignedPatronID) throws BaseException
    {
        return createClosed(assetCopyID, requestedPatronID, assignedPatronID, HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED);

    }
	
	/**
	 * Marks the ticket as a first-time resolution. add accepts that flag only because the status
	 * here is STATUS_CLOSED, so reusing this flag with another status makes add throw.
	 */
	public static TestHelpTicket createClosed(Long assetCopyID, Long requestedPatronID, Long assignedPatronID, Long resolutionID) throws BaseException {
		TestHelpTicket tat = (TestHelpTicket) EJBHelper.getVO(TestHelpTicket.class);
		
		tat.setFirstTimeResolution(true);
		
		tat.setCopyID(assetCopyID);
		tat.setRequestedPatronID(requestedPatronID);
		tat.setStatus(HelpTicketSpecs.STATUS_CLOSED);
		String summary = RandomHelper.getPhrase(255);
		String details = RandomHelper.getPhrase(1000);
		tat.setSummary(summary);
		tat.setDetails(details);
		tat.setResolutionID(resolutionID);
		Patron pat = null;
		try {
			pat = Patron.findByPrimaryKey(requestedPatronID);
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket requires an existing patron.");
		}
		Address address = null;
		try {
			address = Address.findAddressForPatron(pat.getPatronID(), 1);
			tat.setPhone(address.getPrimaryPhone());
		} catch (FinderException ex) {
			tat.setPhone(null);
		}
		try {
			// an assignee is optional for closed tickets
			if( assignedPatronID != null ){
				Patron ap = Patron.findByPrimaryKey(assignedPatronID);
				tat.setAssignedPatronID(ap.getPatronID());
			}
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket with any status besides unassigned requires an existing assigned patron.");
		}
		return tat;
	}

	/**
	 * The same steps as createPending, except the status is STATUS_OPEN; an assignee is still
	 * required.
	 */
	public static TestHelpTicket createOpen(Long assetCopyID, Long requestedPatronID, Long assignedPatronID) throws BaseException {
		TestHelpTicket tat = (TestHelpTicket) EJBHelper.getVO(TestHelpTicket.class);
		tat.setCopyID(assetCopyID);
		tat.setRequestedPatronID(requestedPatronID);
		tat.setStatus(HelpTicketSpecs.STATUS_OPEN);
		String summary = RandomHelper.getPhrase(255);
		String details = RandomHelper.getPhrase(1000);
		tat.setSummary(summary);
		tat.setDetails(details);
		Patron pat = null;
		try {
			pat = Patron.findByPrimaryKey(requestedPatronID);
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket requires an existing patron.");
		}
		Address address = null;
		try {
			address = Address.findAddressForPatron(pat.getPatronID(), 1);
			tat.setPhone(address.getPrimaryPhone());
		} catch (FinderException ex) {
			tat.setPhone(null);
		}
		try {
			if( assignedPatronID == null ){
				throw new BaseException("Creating a ticket with any status besides unassigned requires an assigned patron ID.");
			}else{
				Patron ap = Patron.findByPrimaryKey(assignedPatronID);
				tat.setAssignedPatronID(ap.getPatronID());
			}
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket with any status besides unassigned requires an existing assigned patron.");
		}
		return tat;
	}

	/**
	 * Builds an open ticket with no assignee; its status is the same STATUS_OPEN that createOpen
	 * uses.
	 */
	public static TestHelpTicket createUnassigned(Long assetCopyID, Long requestedPatronID) throws BaseException 
	{
		TestHelpTicket tat = (TestHelpTicket) EJBHelper.getVO(TestHelpTicket.class);
		tat.setCopyID(assetCopyID);
		tat.setRequestedPatronID(requestedPatronID);
		tat.setStatus(HelpTicketSpecs.STATUS_OPEN);
		String summary = RandomHelper.getPhrase(255);
		String details = RandomHelper.getPhrase(1000);
		tat.setSummary(summary);
		tat.setDetails(details);
		Patron pat = null;
		try {
			pat = Patron.findByPrimaryKey(requestedPatronID);
		} catch (FinderException ex) {
			throw new BaseException("Creating a ticket requires an existing patron.");
		}
		Address address = null;
		try {
			address = Address.findAddressForPatron(pat.getPatronID(), 1);
			tat.setPhone(address.getPrimaryPhone());
		} catch (FinderException ex) {
			tat.setPhone(null);
		}
		return tat;
	}
	
	/**
	 * siteID and conn are not read. The entity is created only when the requesting patron, summary
	 * and copy ID are all non-null; otherwise the else branch throws.
	 */
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		if (getRequestedPatronID() != null && getSummary() != null && getCopyID() != null) {
			// With createClosed's flag set and the status changed to open, for example, this
			// throws before anything is stored.
			if (getStatus() != HelpTicketSpecs.STATUS_CLOSED && isFirstTimeResolution())
			{
				throw new BaseException("First time resolution is only for first time close.");
			}
			
			HelpTicket helpTicket = HelpTicket.create(this);
			
			// Copies the created entity's values, including its generated ID, back into this
			// object. The dirty flags are then reset and the HelpTicket cache is invalidated, so
			// later finds see the new row.
			EntityHelper.copyPropertiesForTestingOnly(this, helpTicket.getHelpTicketValue());
			resetDirtyFlags(false);
			EJBHelper.invalidateEntityCache(HelpTicket.class);

			if (isCreateAuditRecords()) {
				HelpTicketHistoryVO vo = HelpTicketHistoryVO.getInstance();
				vo.setDescription(RandomHelper.getChars(100));
				vo.setHelpTicketID(helpTicket.getHelpTicketID());
				Patron pat = null;
				try {
					// The patron is looked up only to get the user ID that findOrCreateUserArchive
					// needs further down.
					pat = Patron.findByPrimaryKey(getRequestedPatronID());
				} catch (FinderException ex) {
					throw new BaseException("Creating a ticket requires an existing patron.");
				}
				vo.setAssignedPatronID(helpTicket.getAssignedPatronID());
				vo.setAssignedServicingTeamSiteJoinID(helpTicket.getAssignedServicingTeamSiteJoinID());
				// This date is overwritten further down with TimestampHelper.getNowWithMillis(),
				// so the history row carries the time it was written rather than the ticket's
				// creation date.
				vo.setDateCreated(helpTicket.getDateCreated());
				vo.setEmail(helpTicket.getEmail());
				vo.setExpectedCompletion(helpTicket.getExpectedCompletion());
				vo.setPhone(helpTicket.getPhone());
				vo.setPriority(new Long(helpTicket.getPriority()));
				vo.setRequestedPatronID(helpTicket.getRequestedPatronID());
				vo.setStatus(new Long(helpTicket.getStatus()));
				// A closed ticket gets a RESOLUTION row that carries its resolution ID; any other
				// status gets a CREATED row.
				if (getStatus() == HelpTicketSpecs.STATUS_CLOSED)
				{
					vo.setType(HelpTicketHistoryType.RESOLUTION.getValue());
					vo.setTypeSortKey(HelpTicketHistoryType.RESOLUTION.getSortKey());
					vo.setHelpTicketResolutionID(helpTicket.getResolutionID());
				}
				else
				{
					vo.setType(HelpTicketHistoryType.CREATED.getValue());
					vo.setTypeSortKey(HelpTicketHistoryType.CREATED.getSortKey());
				}
				vo.setDateCreated(TimestampHelper.getNowWithMillis());
				AuditHelper ah = (AuditHelper) EJBFactory.lookup(AuditHelperBean.class);
				ah.findOrCreateUserArchive(pat.getUserID());
				
				// The CREATED copy is stored before vo. With createCreateAudit set, a closed
				// ticket gets a CREATED row followed by a RESOLUTION row; an open or pending
				// ticket gets two CREATED rows.
				if (isCreateCreateAudit())
				{
					HelpTicketHistoryVO clone = (HelpTicketHistoryVO)vo.clone();
					clone.setType(HelpTicketHistoryType.CREATED.getValue());
					clone.setTypeSortKey(HelpTicketHistoryType.CREATED.getSortKey());
					HelpTicketHistory.create(clone);
				}
				HelpTicketHistory.create(vo);
			}
		} else {
			throw new BaseException("Add HelpTicket requires a RequestedPatronID, Summary, and CopyID.");
		}
	}

	/**
	 * Reopens the stored ticket, not this object. It sets the status to open with this object's
	 * expected completion, and clears the resolution, the duplicate ticket and the first-time
	 * flag. It then writes a REOPENED history row and audit entry, and reloads this object from
	 * the entity.
	 */
	public void reopenClosedHelpTicket(Long siteID, Long userID,String description) throws Exception
	{
		try
		{
			HelpTicket ticket = HelpTicket.findByPrimaryKey(getHelpTicketID());
			ticket.setExpectedCompletion(this.getExpectedCompletion());
			ticket.setStatus(HelpTicketSpecs.STATUS_OPEN);
			ticket.setResolutionID(null);
			ticket.setDuplicateTicketID(null);
			ticket.setFirstTimeResolution(false);
			EJBHelper.update(ticket);
			HelpTicketVO helpTicketVO = ticket.getHelpTicketValue();
			this.createHelpTicketHistoryAndAudit(siteID, helpTicketVO, HelpTicketHistoryType.REOPENED, description, userID);
		} catch (FinderException fe)
		{
			throw new BaseException("Unable to find help ticket to reopen, helpTicketID: " + getHelpTicketID(), fe);
		}
		
		// The reload runs only when the find succeeded; afterwards this object shows the cleared
		// resolution fields.
		reloadFromEntity();
	}
	
	/**
	 * Fills only the history fields that belong to the given type and leaves the rest unset. The
	 * description is "" unless the type stores one. The history row is created first because the
	 * audit entry is built from it and tied to the ticket's copy ID and the given user.
	 */
	private void createHelpTicketHistoryAndAudit(Long siteID, HelpTicketVO ht, HelpTicketHistoryType type, String description, Long userID)
			throws BaseException
	{
		HelpTicketHistoryVO hvo = HelpTicketHistory.getBlankVO();
		hvo.setDateCreated(TimestampHelper.getNow());
		hvo.setHelpTicketID(ht.getHelpTicketID());
		hvo.setType(type.getValue());
		hvo.setDescription("");

		switch (type)
		{
		case CREATED:
			hvo.setAssignedPatronID(ht.getAssignedPatronID());
			hvo.setAssignedServicingTeamSiteJoinID(ht.getAssignedServicingTeamSiteJoinID());
			hvo.setRequestedPatronID(ht.getRequestedPatronID());
			hvo.setEmail(ht.getEmail());
			hvo.setPhone(ht.getPhone());
			hvo.setPriority(new Long(ht.getPriority()));
			hvo.setStatus(new Long(ht.getStatus()));
			hvo.setExpectedCompletion(ht.getExpectedCompletion());
			// For CREATED, the ticket's own creation date replaces the current time set above.
			hvo.setDateCreated(ht.getDateCreated());
			hvo.setSubmittedForRepair(ht.isSubmittedForRepair());
			break;
		case ASSIGNEE:
			hvo.setAssignedPatronID(ht.getAssignedPatronID());
			break;
		case SERVICINGTEAM:
			hvo.setAssignedServicingTeamSiteJoinID(ht.getAssignedServicingTeamSiteJoinID());
			break;
		case REQUESTOR:
			hvo.setRequestedPatronID(ht.getRequestedPatronID());
			break;
		case EMAIL:
			hvo.setEmail(ht.getEmail());
			break;
		case PHONE:
			hvo.setPhone(ht.getPhone());
			break;
		case PRIORITY:
			hvo.setPriority(new Long(ht.getPriority()));
			break;
		case STATUS:
			hvo.setStatus(new Long(ht.getStatus()));
			break;
		case COMPLETION_DATE:
			hvo.setExpectedCompletion(ht.getExpectedCompletion());
			break;
		case RESOLUTION:
			hvo.setDescription(description);
			hvo.setHelpTicketResolutionID(ht.getResolutionID());
			hvo.setAssignedPatronID(ht.getAssignedPatronID());
			hvo.setAssignedServicingTeamSiteJoinID(ht.getAssignedServicingTeamSiteJoinID());
			// The duplicate ticket ID is copied only when the resolution is the duplicate type;
			// the null check comes first, so a missing resolution is never unboxed.
			if (ht.getResolutionID() != null && ht.getResolutionID().longValue() == HelpTicketSpecs.RESOLUTION_TYPE_DUPLICATE.longValue())
			{
				hvo.setDuplicateTicketID(ht.getDuplicateTicketID());
			}
			break;
		case REOPENED:
			hvo.setDescription(description);
			hvo.setExpectedCompletion(ht.getExpectedCompletion());
			break;
		case RESOLUTION_NAME:
			hvo.setHelpTicketResolutionID(ht.getResolutionID());
			break;
		case SUBMITTED_FOR_REPAIR:
			hvo.setSubmittedForRepair(ht.isSubmittedForRepair());
			break;
		case NOTE_ADDED:
			hvo.setDescription(description);
			break;
		// Any type not listed above ends here with a BaseException, and no history row or audit
		// entry is written.
		default:
			throw new BaseException("Unknown HelpTicketHistoryType: " + type.getValue());
		}

		HelpTicketHistory hth = null;
		try
		{
			hth = HelpTicketHistory.create(hvo);
		} catch (CreateException ex)
		{
			// A CreateException from the history or audit step becomes a BaseException; the cause
			// is not passed on.
			throw new BaseException("Unable to create HelpTicketHistory.");
		}
		try
		{
			Long originatorUserID = userID;
			Audit.createAuditHelpTicket(hth, siteID, ht.getCopyID(), originatorUserID);
		} catch (CreateException ex)
		{
			throw new BaseException("Unable to create Audit entry for HelpTicket.");
		}
	}
	
	/**
	 * Deletes in dependency order: audit rows that point at this ticket's history rows, then the
	 * history rows, then the entity. Errors in each step are ignored, so remove can run on a
	 * partly built ticket.
	 */
	@Override
	public void remove() {
		
		Connection conn = null;
		try
		{
			conn = new PooledConnection();
			String auditDeleteSql = ("DELETE Audit\r\n")
				+ ("WHERE HelpTicketHistoryID IN (SELECT HelpTicketHistoryID FROM HelpTicketHistory WHERE HelpTicketID = " + getHelpTicketID() + ")");

			String helpTicketHistorySql = ("DELETE HelpTicketHistory \r\n")
				+ ("WHERE HelpTicketID = " + getHelpTicketID());

			DbUtil.executeUpdateNoThrow(conn, auditDeleteSql);
			DbUtil.executeUpdateNoThrow(conn, helpTicketHistorySql);
		}
		catch (BaseException ex)
		{
			
		}
		finally
		{
			// The connection is closed even when building it or running the deletes throws a
			// BaseException.
			DbUtil.closeNoThrow(conn);
		}
		
		EJBHelper.deleteNoThrow(HelpTicket.class, this.getHelpTicketID());
	}
		
	public void reloadFromEntity() throws Exception {
		// Overwrites this object's values with those of the stored entity; it throws when no
		// entity has this object's ID.
		HelpTicket at = HelpTicket.findByPrimaryKey(getHelpTicketID());
		EntityHelper.copyPropertiesForTestingOnly(this, at.getHelpTicketValue());
	}
	
	/**
	 * Finds the stored entity, resets this object's dirty flags with true, merges this object into
	 * it, and saves the entity through EJBHelper.update.
	 */
	public void restoreToEntity() throws Exception {
		HelpTicket at = HelpTicket.findByPrimaryKey(getHelpTicketID());
		resetDirtyFlags(true);
		merge(at);
		at = EJBHelper.update(at);
	}

	@Override
	public String getCleanupName() {
		// The fixed name "HelpTicket" is returned for every instance.
		return "HelpTicket";
	}

	@Override
	public boolean isDistrictObject() {
		// Every instance reports itself as a district object.
		return true;
	}
	
	/**
	 * remove a ticket
	 * 
	 */
	public static void removeHelpTicket(Long helpTicketID) {
		// A null ID is ignored, and any exception, including a missing ticket, is swallowed.
		try {
			if (helpTicketID != null) {
				HelpTicket.findByPrimaryKey(helpTicketID).remove();
			}

		}
		catch (Exception ex) {
		}
		return;
	}

	/**
	 * Return text the title of the copy the ticket is pertaining to and the title's barcode.
	 */
	public static String getAssetDescriptionAndBarcode(String title, String barcode)
	{
		// For the title "Hamlet" and the barcode "123", this returns "Hamlet (123)"; a null
		// argument is appended as the text "null".
		StringBuilder builder = new StringBuilder();
		builder.append(title);
		builder.append(" (");
		builder.append(barcode);
		builder.append(")");
		return builder.toString();
	}

	public boolean isCreateAuditRecords()
    {
    	return createAuditRecords;
    }

	public void setCreateAuditRecords(boolean createAuditRecords)
    {
    	this.createAuditRecords = createAuditRecords;
    }

	/**
	 * Read by add only when createAuditRecords is also true; it adds the extra CREATED history row
	 * described there.
	 */
	private boolean createCreateAudit;

	public boolean isCreateCreateAudit()
    {
    	return createCreateAudit;
    }

	public void setCreateCreateAudit(boolean createCreateAudit)
    {
    	this.createCreateAudit = createCreateAudit;
    }

}

/*
 * Remote session contract for writing audit records of circulation, holds, reserves, copy removal
 * and recovery, fines, consumables, billed amounts, lost-status changes and help tickets. Most
 * methods build and return a new Audit from the entities and values passed in, while the two
 * postCreate methods return a Long instead. Most report failure as CreateException; the AuditVO
 * overloads and the ID-only methods further down use BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.Remote;

@Remote
public interface AuditEntityHelper extends EJB3SessionInterface	{
	
	/**
	 * Explicit-argument form of the circulation event; the overload below takes a prebuilt AuditVO
	 * and reports failure as BaseException rather than CreateException.
	 */
	public Audit doCreateAuditCirculationEvent(Copy copy, long circLogID, int auditEventTypeID, int auditEventStatus, boolean isRecurring, Timestamp statusDate, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditCirculationEvent(AuditVO auditVO) throws BaseException;

	public Audit doCreateAuditHoldPlaced(Long holdID, Patron patron, BibMaster bib, Copy copy, int source, Timestamp holdDate, boolean isPrehold, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditHoldRevived(Long holdID, Patron patron, BibMaster bib, Copy copy, Timestamp holdDate, boolean isPrehold, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditHoldUndefined(Long holdID, Patron patron, BibMaster bib, Copy copy, Timestamp holdDate, boolean isPrehold, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditHoldUndefined(AuditVO auditVO) throws BaseException;

	public Audit doCreateAuditCopyRemoved(Copy copy, Timestamp inventoryDate, Long scopeID, Long inventoryUnit, int inventoryNoItemCode, Long inventoryBranch, Long inventorySubUnit) throws CreateException;

	/**
	 * Unlike the doCreate methods, the postCreate variants take an existing audit ID and return a
	 * Long rather than an Audit.
	 */
	public Long postCreateAuditCopyRemoved(Long auditID, Copy copy, int eventStatus, int source, Timestamp eventDate, Long scopeID) throws CreateException;

	public Long postCreateAuditCopyRemoved(Long auditID, Copy copy, Timestamp inventoryDate, Long scopeID, Long inventoryUnit, int inventoryNoItemCode, Long inventoryBranch, Long inventorySubUnit) throws CreateException;

	public Audit doCreateAuditCopyRemoved(Copy copy, int eventStatus, int source, Timestamp eventDate, Long scopeID) throws CreateException;
	
	/**
	 * Money values such as amount, waiveAmount and newBalance are primitive longs, so they cannot
	 * be null, while scope and inventory unit are boxed and may be.
	 */
	public Audit doCreateAuditFinePaid(Fine fine, long amount, long newBalance, int payTypeID, Timestamp paymentDate, Long scopeID, Long inventoryUnit) throws CreateException;
	
	public Audit doCreateAuditFineWaived(Fine fine, long waiveAmount, long newBalance, Timestamp waiveDate, Long scopeID, Long inventoryUnit) throws CreateException;
	
	public Audit doCreateAuditFineDeleted(Fine fine, int deletedCode, Timestamp deletedDate, Long scopeID, Long inventoryUnit) throws CreateException;
	
	/**
	 * General fine form taking the event type and status explicitly, beside the paid, waived and
	 * deleted methods above.
	 */
	public Audit doCreateAuditFine(Fine fine, long amount, long newBalance, int auditEventTypeID, int auditEventStatus, Timestamp statusDate, Long scopeID, Long inventoryUnit) throws CreateException;
	
	public Audit doCreateAuditCheckIn(Copy copy, long circLogID,  int status, boolean isRecurring, Timestamp inventoryDate, Long scopeID, Timestamp statusDate) throws CreateException;
	
	public Audit doCreateAuditCheckOut(Copy copy, long circLogID, int status, boolean isRecurring, Timestamp statusDate, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditChangeDueDate(Copy copy, Timestamp statusDate, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditReserveAssigned(Long reserveID, Patron patron, BibMaster bib, Timestamp statusDate,boolean isPreReserve, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditConsumableCreated(Long consumableID, long amount, Long bibMasterID, Long patronID, int type) throws CreateException;

	public Audit doCreateAuditConsumableRemoved(Long consumableID, long amount, Long bibMasterID, Long patronID, int type) throws CreateException;
	
	/**
	 * This and the lost-status and copy-found methods take plain IDs instead of entities and throw
	 * BaseException.
	 */
	public Audit doCreateAuditBilledAmountAtState(Long fineID, Long copyID, Long patronID, Long inventoryUnit, long billedAmount, Timestamp statusDate) throws BaseException;
	
	/**
	 * These three variants take an explicit patron, location or department in addition to the copy
	 * and circulation log ID used by the plain circulation form.
	 */
	public Audit doCreateAuditCirculationEventUsingExplicitPatron(Patron patron, Copy copy, long circLogID, int auditEventTypeID, int auditEventStatus, boolean isRecurring, Timestamp statusDate, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditCirculationEventUsingExplicitLocation(Location location, Copy copy, long circLogID, int auditEventTypeID, int auditEventStatus, boolean isRecurring, Timestamp statusDate, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditCirculationEventUsingExplicitDepartment(SiteDeptJoin dept, Copy copy, long circLogID, int auditEventTypeID, int auditEventStatus, boolean isRecurring, Timestamp statusDate, Long scopeID) throws CreateException;
	
	public Audit doCreateAuditInventoryChangeCopyStatusToLostForStateFinalizationOfMember(Long inventoryUnit, Long patronID, Timestamp statusDate) throws BaseException;
	
	public Audit doCreateAuditCopyFound(Long copyID, Timestamp statusDate, Long scopePK, int auditEventStatus) throws BaseException;
		
	public Audit doCreateAuditHelpTicket(final HelpTicketHistory helpTicketHistory, final Long patronID, final Long helpTicketID, final Long scopePK) throws CreateException;

}

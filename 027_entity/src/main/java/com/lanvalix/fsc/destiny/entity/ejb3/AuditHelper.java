/*
 * Remote session contract for archive lookups and pending audits: it finds or creates archive
 * records for patrons, users, circulation and patron types, bibs and copies absent from their live
 * tables, returning each archive ID, and records pending audit entries.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.sql.Timestamp;

import javax.ejb.Remote;

@Remote
public interface AuditHelper extends EJB3SessionInterface {

	/**
	 * The patron variant also declares BarcodeValidationException beside BaseException.
	 */
	Long findOrCreatePatronArchiveForPatronThatDoesNotExistInTheRealPatronTable(Long patronID,
			String patronName) throws BaseException, BarcodeValidationException;

	void createUserArchive(Long userID) throws BaseException;

	Long findOrCreateUserArchive(Long userID) throws BaseException;

	Long findOrCreateCircTypeArchiveForCircTypeThatDoesNotExistInTheRealCircTypeTable(String circType)
			throws BaseException;

	Long findOrCreatePatronTypeArchiveForPatronTypeThatDoesNotExistInTheRealPatronTypeTable(
			String patronType) throws BaseException;

	/**
	 * The bib key is a primitive int here, while the other lookups take Long IDs or strings.
	 */
	Long findOrCreateBibMasterArchiveForBibMasterThatDoesNotExistInTheRealBibMasterTable(int bibPK)
			throws BaseException;

	Long findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable(Long circLogCopyID, String barcode,
			String pdc2, boolean audited) throws BaseException;

	/**
	 * The two overloads differ only by the leading Patron argument; both return a Long.
	 */
	Long createPendingAudit(Patron patron, Copy copy, int auditEventTypeID, int auditEventStatus, long amount,
			boolean isRenewal, Long scopeID, long amount2, Timestamp statusDate, Long inventoryUnit,
			Long inventorySubUnit) throws BaseException;

	Long createPendingAudit(Copy copy, int auditEventTypeID, int auditEventStatus, long amount, boolean isRenewal,
			Long scopeID, long amount2, Timestamp statusDate, Long inventoryUnit, Long inventorySubUnit)
			throws BaseException;
}

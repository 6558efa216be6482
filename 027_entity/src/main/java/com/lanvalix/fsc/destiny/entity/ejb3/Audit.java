/*
 * Persistent audit-trail row for circulation, inventory, license, kit, fine, hold, help-ticket and
 * site events, with static finders and one static factory per kind of event. The factories work in
 * one of three ways. Some fill a new Audit from a Copy through the shared helpers
 * setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy, setLocationFromCopy,
 * setDepartmentAndCustodianFromAsset and setCondition, then store it with EJBHelper.create. Others
 * look up AuditEntityHelperBean through EJBFactory and delegate to it, and a few merge an AuditVO
 * onto a blank Audit. Each factory marks its kind of event through transType and transModifier.
 * Before every insert or update the prePersistUpdate callback keeps currencyUnitID consistent with
 * amount.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries(value = { 
		@NamedQuery(name = "Audit.findByCopyID", query = "FROM Audit WHERE CopyID = :copyID ORDER BY AuditID"),
		@NamedQuery(name = "Audit.findLastOriginatorUserIDForModifiedCopy", query = "FROM Audit WHERE CopyID = :copyID AND  TransType = 8 AND  TransModifier = 32768 ORDER BY AuditID DESC")			
	})
@Entity
@Table(name = "Audit")
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {
		@Parameter(name = "seqName", value = "sAuditID") })
public class Audit extends ConsortiumEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	// A single static logger shared by every factory for enter and exit tracing; it holds no
	// per-record state.
	private static DestinyLogger logger = new DestinyLogger("Audit", Audit.class);

    // Returns the sequence-generated key. It is null until the entity has been persisted, unless
    // setAuditID was called first.
    public Serializable getPK() {
        return auditID;
    }
    
    // JPA calls this before the first insert and before each update, so every stored row pairs
    // amount and currencyUnitID. For example, amount 500 with no unit gets the default unit from
    // CurrencyUnitSpecs. Amount null with unit 7 has the unit cleared. Amount 500 with unit 7, or
    // both null, is left unchanged.
    @PrePersist
    @PreUpdate
    private void prePersistUpdate() {
        // an amount gets the default currency unit if it has none; without an amount the unit is cleared
        if (getAmount() != null && getCurrencyUnitID() == null) {
            // A failed default-unit lookup is rethrown as Hibernate's unchecked CallbackException,
            // because this callback declares no checked exceptions. Throwing it aborts the insert
            // or update, and the message it carries does not include the original cause.
            try {
                setCurrencyUnitID(CurrencyUnitSpecs.getDefaultCurrencyUnitID());
            } catch (BaseException ex) {
                throw new CallbackException("Error finding currency unit id ");
            }
        } else if (getAmount() == null && getCurrencyUnitID() != null) {
            // Clearing the unit here means it cannot outlive its amount, for example after
            // setAmount(null) on a row that already had a unit.
            setCurrencyUnitID(null);
        }
    }
	
	// Filled at persist time from the sAuditID sequence via the generator declared on the class;
	// callers read it back from the entity the factories return.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	public Long auditID;
	public Long siteID;
	public Timestamp created;
	// Event code set by each factory. For example, doCreateAuditCopyTransferEvent stores 5 for
	// createAuditCopyTransferred and 6 for createAuditCopyReceived, and the second named query
	// filters on 8.
	public int transType;
	// Refines transType. Many factories store AuditSpecs.TRANS_MODIFIER_UNDEFINED, while others
	// pass explicit values such as 1 for in-library and 2 for renew checkouts. Because it is a
	// primitive it reads 0 when a factory never sets it, as in createAuditForDCPIClickThrough.
	public int transModifier;
	public Long copyID;
	public Long bibID;
	public Long circTypeID;
	public Long patronTypeID;
	public Long patronID;
	// Copied from the copy by the copy-based factories. The validation checks treat 4 as asset and
	// 1 as textbook, as their error messages state.
	public int collectionType;
	public Timestamp dateDue;
	// The quantity the event carries: a fine amount, a license count change, or a count of copies
	// adjusted. prePersistUpdate decides whether to keep currencyUnitID by checking whether this
	// field is null.
	public Long amount;
	// The running total paired with amount, such as the balance passed to a fine audit or the
	// total copy count in inventory finalization.
	public Long balance;
	public boolean patronEmpowered;
	// For transfers and receipts, the other site. For license and kit records, the target copy's
	// site, stored together with transactionTargetBibID and transactionTargetCopyID.
	public Long transactionTargetSiteID;
	public Long fineID;
	public Long originatorUserID;
	public Long locationID;
	public Long siteDeptID;
	public Long checkoutLocationID;
	public Long checkoutSiteDeptID;
	public Long custodianPatronID;
    // Copy status at the time of the event; createAuditBilledAmountAtMember writes the fixed value
    // 200.
    public Long copyStatus;
    // Set by setCondition from the copy's asset or textbook values. For any other collection type
    // it stays null.
    public Integer assetCondition;
    public Long inventoryID;
    public Long historicalNoteID;
    public Long assetTemplateID;
    public Long transactionTargetBibID;
    public Long transactionTargetCopyID;
    public Long districtInventoryID;
    // The state-site pair is written by the state transfer factory and, for stateSiteID, by the
    // copy-added overload that takes a state site.
    public Long stateSiteID;
    public Long sourceStateSiteID;
    public Long returnID;
    public Long sourceSiteID;
    // Set by createAuditForDCPIClickThrough from its int arguments, which are boxed into these
    // Integer fields.
    public Integer dcpiRole;
    public Integer searchOrigin;
    // Kept consistent with amount by prePersistUpdate. It can also be set explicitly, as in
    // createAuditBilledAmountAtMember, or through setCurrencyValue.
    public Long currencyUnitID;
    public Long helpTicketHistoryID;


    public Long getAuditID() {
		return auditID;
	}

	public void setAuditID(Long auditID) {
		this.auditID = auditID;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public int getTransType() {
		return transType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public int getTransModifier() {
		return transModifier;
	}

	public void setTransModifier(int transModifier) {
		this.transModifier = transModifier;
	}

	public Long getCopyID() {
		return copyID;
	}

	public void setCopyID(Long copyID) {
		this.copyID = copyID;
	}

	public Long getBibID() {
		return bibID;
	}

	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}

	public Long getCircTypeID() {
		return circTypeID;
	}

	public void setCircTypeID(Long circTypeID) {
		this.circTypeID = circTypeID;
	}

	public Long getPatronTypeID() {
		return patronTypeID;
	}

	public void setPatronTypeID(Long patronTypeID) {
		this.patronTypeID = patronTypeID;
	}

	public Long getPatronID() {
		return patronID;
	}

	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}

	public int getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}

	public Timestamp getDateDue() {
		return dateDue;
	}

	public void setDateDue(Timestamp dateDue) {
		this.dateDue = dateDue;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Long getBalance() {
		return balance;
	}

	public void setBalance(Long balance) {
		this.balance = balance;
	}

	public boolean isPatronEmpowered() {
		return patronEmpowered;
	}

	public void setPatronEmpowered(boolean patronEmpowered) {
		this.patronEmpowered = patronEmpowered;
	}

	public Long getTransactionTargetSiteID() {
		return transactionTargetSiteID;
	}

	public void setTransactionTargetSiteID(Long transactionTargetSiteID) {
		this.transactionTargetSiteID = transactionTargetSiteID;
	}

	public Long getFineID() {
		return fineID;
	}

	public void setFineID(Long fineID) {
		this.fineID = fineID;
	}

	public Long getOriginatorUserID() {
		return originatorUserID;
	}

	public void setOriginatorUserID(Long originatorUserID) {
		this.originatorUserID = originatorUserID;
	}

	public Long getLocationID() {
		return locationID;
	}

	public void setLocationID(Long locationID) {
		this.locationID = locationID;
	}

	public Long getSiteDeptID() {
		return siteDeptID;
	}

	public void setSiteDeptID(Long siteDeptID) {
		this.siteDeptID = siteDeptID;
	}

	public Long getCheckoutLocationID() {
		return checkoutLocationID;
	}

	public void setCheckoutLocationID(Long checkoutLocationID) {
		this.checkoutLocationID = checkoutLocationID;
	}

	public Long getCheckoutSiteDeptID() {
		return checkoutSiteDeptID;
	}

	public void setCheckoutSiteDeptID(Long checkoutSiteDeptID) {
		this.checkoutSiteDeptID = checkoutSiteDeptID;
	}

	public Long getCustodianPatronID() {
		return custodianPatronID;
	}

	public void setCustodianPatronID(Long custodianPatronID) {
		this.custodianPatronID = custodianPatronID;
	}

	public Long getCopyStatus() {
		return copyStatus;
	}

	public void setCopyStatus(Long copyStatus) {
		this.copyStatus = copyStatus;
	}

	public Integer getAssetCondition() {
		return assetCondition;
	}

	public void setAssetCondition(Integer assetCondition) {
		this.assetCondition = assetCondition;
	}

	public Long getInventoryID() {
		return inventoryID;
	}

	public void setInventoryID(Long inventoryID) {
		this.inventoryID = inventoryID;
	}

	public Long getHistoricalNoteID() {
		return historicalNoteID;
	}

	public void setHistoricalNoteID(Long historicalNoteID) {
		this.historicalNoteID = historicalNoteID;
	}

	public Long getAssetTemplateID() {
		return assetTemplateID;
	}

	public void setAssetTemplateID(Long assetTemplateID) {
		this.assetTemplateID = assetTemplateID;
	}

	public Long getTransactionTargetBibID() {
		return transactionTargetBibID;
	}

	public void setTransactionTargetBibID(Long transactionTargetBibID) {
		this.transactionTargetBibID = transactionTargetBibID;
	}

	public Long getTransactionTargetCopyID() {
		return transactionTargetCopyID;
	}

	public void setTransactionTargetCopyID(Long transactionTargetCopyID) {
		this.transactionTargetCopyID = transactionTargetCopyID;
	}

	public Long getDistrictInventoryID() {
		return districtInventoryID;
	}

	public void setDistrictInventoryID(Long districtInventoryID) {
		this.districtInventoryID = districtInventoryID;
	}

	public Long getStateSiteID() {
		return stateSiteID;
	}

	public void setStateSiteID(Long stateSiteID) {
		this.stateSiteID = stateSiteID;
	}

	public Long getSourceStateSiteID() {
		return sourceStateSiteID;
	}

	public void setSourceStateSiteID(Long sourceStateSiteID) {
		this.sourceStateSiteID = sourceStateSiteID;
	}

	public Long getReturnID() {
		return returnID;
	}

	public void setReturnID(Long returnID) {
		this.returnID = returnID;
	}

	public Long getSourceSiteID() {
		return sourceSiteID;
	}

	public void setSourceSiteID(Long ssid) {
		sourceSiteID = ssid;
	}

	// COMPOSITE BUSINESS METHODS --------------------------------
	public void remove() throws RemoveException {
        // Deletion goes through EJBHelper and not through an entity manager held by this entity;
        // nothing in the body throws the declared RemoveException directly.
        EJBHelper.delete(this);
	}

    // Builds an empty AuditVO through EJBHelper.getVO; the cast is there because that call takes
    // the VO class as an argument.
    public static AuditVO getBlankVO() {
        return (AuditVO) EJBHelper.getVO(AuditVO.class);
    }

    // Works in two steps: it takes a blank VO from getBlankVO, then initialize fills that VO from
    // the given entity.
    public static AuditVO getVO(final Audit audit) {
        AuditVO vo = getBlankVO();
        vo.initialize(audit);
        return vo;
    }

    public AuditVO getVO() {
        return getVO(this);
    }

    // FINDER --------------------------------

	public static Audit findByPrimaryKey(Long auditID) throws FinderException {
        // The key is the sequence-generated auditID; any FinderException from EJBHelper.findByPK
        // reaches the caller unwrapped.
        return (Audit)EJBHelper.findByPK(Audit.class, auditID);
	}
	
    public static Collection<Audit> findByCopyID(Long copyID) {
        // The map holds one entry, and its key must match the :copyID placeholder of the named
        // query. Results arrive in ascending AuditID order, so the record with the lowest id for
        // the copy comes first.
        HashMap<String, Object> vals = new HashMap<>(1);
        vals.put("copyID", copyID);
        return EJBHelper.findAll("Audit.findByCopyID", vals);
	}

	/**
	 * Return the most recent copy-modified audit record (trans type 8, modifier 32768)
	 * for the indicated copy.
	 * 
	 * @param copyID
	 * @return
	 */
	public static Audit findLastOriginatorUserIDForModifiedCopy(Long copyID) throws FinderException {
        // The named query sorts by AuditID descending, so findFirst returns the trans type 8,
        // modifier 32768 record with the highest id for the copy. The key "copyID" must match the
        // query's :copyID placeholder.
        HashMap<String, Object> vals = new HashMap<>(1);
        vals.put("copyID", copyID);
        return (Audit)EJBHelper.findFirst("Audit.findLastOriginatorUserIDForModifiedCopy", vals);
	}
	
    /** for dcpi remote audit operations */
	public static Audit createAuditForDCPIClickThrough(int dcpiRole, int searchOrigin, Long bibID, Timestamp createdDate, Long siteID) throws BaseException {
	    // Builds the row directly, not from a Copy. It fills only the bib, the site, the created
	    // date, the DCPI role and the search origin. transModifier stays 0 and no copy id is
	    // stored.
	    Audit a = new Audit();
	    a.setBibID(bibID);
	    a.setSearchOrigin(searchOrigin);
	    a.setDcpiRole(dcpiRole);
	    a.setCreated(createdDate);
	    a.setTransType(AuditSpecs.TRANS_DCPI_CLICK_THROUGH);
	    a.setSiteID(siteID);
        return EJBHelper.create(a);
	}
	
	/**
	 * Standard factory
	 * @param vo
	 * @return
	 * @throws BaseException
	 */
	public static Audit createAudit(AuditVO vo) throws BaseException {
	    // The VO supplies every field through merge and nothing is defaulted here. The row
	    // therefore gets whatever transType, transModifier and created the caller put on the VO,
	    // as createAuditInventoryFinalizationUnbarcodedAction does before calling this method.
	    Audit a = new Audit();
	    vo.merge(a);
        return EJBHelper.create(a);
	}
	
	/**
	 * Check out audit with an explicit transModifier
	 * 
	 * @param copy
	 * @param formerCopyStatusBeforeCheckout
	 * @param patronEmpowered
	 * @param created
	 * @param originatorUserID
	 * @param transModifier
	 * @return
	 * @throws CreateException
	 */
	public static Audit createAuditCheckOut(Copy copy, long formerCopyStatusBeforeCheckout, boolean patronEmpowered,
			Timestamp created, Long originatorUserID, int transModifier) throws CreateException {
		logger.logEnter("createAuditCheckOut");
		// A thin wrapper. doCreateAuditCheckOut fixes trans type 1 and passes this modifier
		// through, but it takes transModifier before patronEmpowered, unlike this method's
		// parameter order.
		Audit a = doCreateAuditCheckOut(copy, formerCopyStatusBeforeCheckout, transModifier, patronEmpowered, created, originatorUserID);
		logger.logExit("createAuditCheckOut");
		return a;
	}

    public static Audit createAuditCheckOut(AuditVO value) throws CreateException {
        logger.logEnter("create");
        // Overwrites the modifier on the caller's own VO before the VO path sets TRANS_CHECKOUT,
        // so the AuditVO passed in is changed as a side effect.
        value.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
        Audit a = doCreateAuditCheckOut(value);
        logger.logExit("create");
        return a;
    }

	public static Audit createAuditCopyTransferred(Copy copy, Long originalSiteID, Long siteCopyIsBeingTransferredTo, Timestamp created,
			Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditCopyTransferred");
		// Transfer and receipt records share doCreateAuditCopyTransferEvent and differ only in
		// trans type, 5 here and 6 in createAuditCopyReceived. originalSiteID replaces the copy's
		// own site in siteID.
		Audit a = doCreateAuditCopyTransferEvent(copy, 5, originalSiteID, siteCopyIsBeingTransferredTo, created, originatorUserID);
		logger.logExit("createAuditCopyTransferred");
		return a;
	}
    
    public static Audit createAuditCopyTransferredForState(Copy copy, Long stateSiteID, Long sourceStateSiteID, Timestamp created)
            throws CreateException {
        logger.logEnter("createAuditCopyTransferred");
        // Uses the same trans type 5 as a site transfer, but stores the state site pair instead of
        // a target site and records no originating user. The log names match the non-state
        // transfer method.
        Audit a = Audit.doCreateStateAuditTransferEvent(copy, 5, stateSiteID, sourceStateSiteID, created);
        logger.logExit("createAuditCopyTransferred");
        return a;
    }

	public static Audit createAuditSiteConfigChanged(Long siteID, Timestamp created, Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditSiteConfigChanged");
		// The helper stores only site, created date, user and the site-config trans type. Failures
		// that DbUtil reports as duplicates get their message from the underlying cause.
		Audit a = doCreateAuditSiteConfigChanged(siteID, created, originatorUserID);
		logger.logExit("createAuditSiteConfigChanged");
		return a;
	}

	public static Audit createAuditSiteAccessLevelsChanged(Long siteID, Timestamp created, Long originatorUserID)
			throws CreateException {
		logger.logEnter("createAuditSiteAccessLevelsChanged");
		Audit a = doCreateAuditSiteAccessLevelsChanged(siteID, created, originatorUserID);
		logger.logExit("createAuditSiteAccessLevelsChanged");
		return a;
	}

	public static Audit createAuditCopyReceived(Copy copy, Long siteID, Long transactionTargetSiteID, Timestamp created,
			Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditCopyReceived");
		// Here siteID is the receiving call's site and transactionTargetSiteID the other site.
		// Both replace what the copy would otherwise supply.
		Audit a = doCreateAuditCopyTransferEvent(copy, 6, siteID, transactionTargetSiteID, created, originatorUserID);
		logger.logExit("createAuditCopyReceived");
		return a;
	}

	/**
	 * Records a hold assigned: a hold placed audit with transModifier 8.
	 * @param patronEmpowered 
	 */
    public static Audit createAuditHoldAssigned(Long siteID, Patron patron, BibMaster bm, Copy copy, Timestamp created,
            boolean patronEmpowered, Long originatorUserID) throws CreateException {
		// A hold assignment is recorded as a hold-placed audit that differs only by transModifier
		// 8; unlike most factories, this one does no enter or exit logging.
		return Audit.doCreateAuditHoldPlaced(siteID, patron, bm, copy, 8, created, patronEmpowered, originatorUserID);
	}

	public static Audit createAuditCopyAdded(Copy copy, Timestamp created, Long originatorUserID, Long historicalNoteID)
			throws CreateException {
		logger.logEnter("createAuditCopyAdded");
		// This overload does not check the collection type, unlike the overload that takes a state
		// site. Any collection type is accepted, and the asset-only department, custodian and
		// template steps simply do nothing for non-assets.
		Audit a = new Audit();
		try {
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_COPY_ADDED);
			a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            // Runs first because it sets site, copy, circ type and bib ids. For asset copies it
            // also performs a BibMaster lookup that can throw BaseException, and the catch below
            // converts that exception.
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
			a.setCollectionType(copy.getCollectionType());
			a.setCopyStatus(copy.getStatus());
            a.setLocationFromCopy(copy);
            a.setDepartmentAndCustodianFromAsset(copy);
            a.setCondition(copy);
			a.setOriginatorUserID(originatorUserID);
			a.setHistoricalNoteID(historicalNoteID);
	        // Keeps the instance returned by EJBHelper.create, not the local one, so callers see
	        // the entity that was stored.
	        a = EJBHelper.create(a);
		} catch (Exception ex) {
			// Every failure, including a BaseException from the asset template lookup, becomes a
			// CreateException that carries only the original message.
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditCopyAdded");
		return a;
	}

	/**
	 * Creates the copy removed audit and then stores the fine id returned by the post-create step.
	 * @param copy
	 * @param created
	 * @param stateSiteID
	 * @param originatingUserID
	 * @param transModifier
	 * @param returnID
	 * @param amount
	 * @return
	 * @throws CreateException
	 */
	public static Audit createAuditCopyRemoved(Copy copy, Timestamp created, Long stateSiteID, Long originatingUserID,
			int transModifier, Long returnID, Long amount) throws CreateException {
		logger.logEnter("createAuditCopyRemoved");
		// Creating the record and computing the fine are two separate helper calls, so the fine
		// step can receive the new audit's id.
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		Audit a = ai.doCreateAuditCopyRemoved(copy, created, stateSiteID, originatingUserID, transModifier, returnID,
				amount);
		try {
			// postCreateAuditCopyRemoved receives a.getAuditID(), so it has to run after the first
			// call has created the row. Its return value is stored as fineID.
			a.setFineID(ai.postCreateAuditCopyRemoved(a.getAuditID(), copy,
					created, stateSiteID, originatingUserID, transModifier, returnID, amount));
	        // A second write stores fineID, and prePersistUpdate runs again on this update, so the
	        // currency rule applies to both writes.
	        a = EJBHelper.update(a);
		} catch (BaseException ex) {
			// Only BaseException from the post-create step or the update is converted. A
			// CreateException from the first helper call is not inside this try, so it reaches the
			// caller unchanged.
			throw new CreateException("Unable to update post create" + ex.getMessage());
		}
		logger.logExit("createAuditCopyRemoved");
		return a;
	}

	public static Audit createAuditCopyRemoved(Copy copy, int removeType, int removeModifier, Timestamp created,
			Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditCopyRemoved");
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		// Same two-step flow as the other overload, with a caller-chosen removeType and
		// removeModifier in place of the state site, return id and amount.
		Audit a = ai.doCreateAuditCopyRemoved(copy, removeType, removeModifier, created, originatorUserID);
		try {
			a.setFineID(ai.postCreateAuditCopyRemoved(a.getAuditID(), copy, removeType, removeModifier,
					created, originatorUserID));
	        a = EJBHelper.update(a);
		} catch (BaseException ex) {
			throw new CreateException("Unable to update post create" + ex.getMessage());
		}
		logger.logExit("createAuditCopyRemoved");
		return a;
	}

	public static Audit createAuditNoteAdded(Copy copy, Timestamp created, Long originatorUserID, Long historicalNoteID)
			throws CreateException {
		logger.logEnter("createAuditNoteAdded");
		Audit a = new Audit();
		try {
			// NoteAdded audit record should only be written for assets
			if (4 != copy.getCollectionType()) {
				throw new CreateException("NoteAdded audit record should only be written for assets. Attempted for: "
						+ copy.getCollectionType());
			}
			// A note-added record carries the copy ids, the collection type, the user and the
			// note, but no copy status, location, department or condition.
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_NOTE_ADDED);
			a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
			a.setCollectionType(copy.getCollectionType());
			a.setOriginatorUserID(originatorUserID);
			a.setHistoricalNoteID(historicalNoteID);
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditNoteAdded");
		return a;
	}

	/**
	 * Copy added audit record carrying a state site; assets and textbooks only
	 */
	public static Audit createAuditCopyAdded(Copy copy, Timestamp created, Long stateSiteID) throws CreateException {
		logger.logEnter("createAuditCopyAdded");
		Audit a = new Audit();
		try {
			// CopyAdded audit record should only be written for assets and textbooks
			if (4 != copy.getCollectionType() && 1 != copy.getCollectionType()) {
				throw new CreateException(
						"CopyAdded audit record should only be written for assets and textbooks. Attempted for: "
								+ copy.getCollectionType());
			}
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_COPY_ADDED);
			a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
			a.setCollectionType(copy.getCollectionType());
			a.setCopyStatus(copy.getStatus());
            a.setCondition(copy);
			// Records stateSiteID in place of an originating user; location, department and
			// custodian are not copied.
			a.setStateSiteID(stateSiteID);
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditCopyAdded");
		return a;
	}

	/**
	 * Used for recording modifications made to a copy
	 */
	public static Audit createAuditCopyModified(Copy copy, int transModifier, Timestamp created, Long originatorUserID,
			Long inventoryID, Long historicalNoteID) throws CreateException {
		logger.logEnter("createAuditCopyAdded");
		Audit a = new Audit();
		// Trans type 8 with the caller's modifier. Rows written here with modifier 32768 are the
		// ones findLastOriginatorUserIDForModifiedCopy returns.
		int transType = 8;
		try {
			a.setCreated(created);
			a.setTransType(transType);
			a.setTransModifier(transModifier);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
            a.setCollectionType(copy.getCollectionType());
			a.setCopyStatus(copy.getStatus());
            a.setLocationFromCopy(copy);
            a.setDepartmentAndCustodianFromAsset(copy);
            a.setCondition(copy);

			a.setOriginatorUserID(originatorUserID);
			a.setInventoryID(inventoryID);
			a.setHistoricalNoteID(historicalNoteID);

			// Unlike the other copy-based factories, this one also stores the copy's current
			// patron id.
			a.setPatronID(copy.getPatronID());
	        a = EJBHelper.create(a);
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditCopyAdded");
		return a;
	}

	public static Audit createAuditInventoryScan(Copy copy, Long inventoryID, Long scanLocationID, Timestamp created,
			Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditInventoryScan");
		Audit a = new Audit();
		try {
			// InventoryScan audit record should only be written for assets
			if (4 != copy.getCollectionType()) {
				throw new CreateException("InventoryScan audit record should only be written for assets. Attempted for: "
						+ copy.getCollectionType());
			}
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_INVENTORY_SCAN);
			a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
			a.setCollectionType(copy.getCollectionType());
			a.setOriginatorUserID(originatorUserID);
			a.setInventoryID(inventoryID);
			// Stores the scan location passed in; setLocationFromCopy is not called, so the copy's
			// own location is not consulted.
			a.setLocationID(scanLocationID);
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditInventoryScan");
		return a;
	}

	public static Audit createAuditLicenseAdded(Copy copy, Timestamp created, Long originatorUserID,
			Long historicalNoteID) throws CreateException {
		// Delegates to doCreateAuditLicenseAdded, which chooses the modifier from the license's
		// transferability.
		return doCreateAuditLicenseAdded(copy, created, originatorUserID, historicalNoteID);
	}

	/**
	 * Create audit record for fine paid
	 * @param fine
	 * @param amountPaid
	 * @param balance
	 * @param transModifier
	 * @param created
	 * @param originatorUserID
	 * @param payingSiteID
	 * @return the new audit record
	 * @throws CreateException
	 */
    public static Audit createAuditFinePaid(Fine fine, long amountPaid, long balance, int transModifier, Timestamp created,
            Long originatorUserID, Long payingSiteID) throws CreateException {
        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
    	// Passes trans type 12, amountPaid as the amount and the caller's balance; the helper
    	// fills every other field from the fine.
    	return ai.doCreateAuditFine(fine, amountPaid, balance, 12, transModifier, created, originatorUserID, payingSiteID);
    }

	public static Audit createAuditFineWaived(Fine fine, long amountWaived, long balance, Timestamp created,
			Long originatorUserID, Long waivingSiteID) throws CreateException {
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		// The helper receives the waived amount and the remaining balance, and the trans type is
		// chosen inside the helper.
		return ai.doCreateAuditFineWaived(fine, amountWaived, balance, created, originatorUserID, waivingSiteID);
	}

	public static Audit createAuditFineDeleted(Fine fine, int transModifier, Timestamp created, Long originatorUserID,
			Long deletingSiteID) throws CreateException {
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		// No amount is passed for a deletion; the helper gets only the fine, the modifier and the
		// deleting site.
		return ai.doCreateAuditFineDeleted(fine, transModifier, created, originatorUserID, deletingSiteID);
	}

	/**
	 * Create audit record for a newly created fine
     */
	public static Audit createAuditFineCreated(Fine fine, int transModifier, Timestamp created, Long originatorUserID,
			Long creatingSiteID) throws CreateException {
		// the fine amount, or for modifier 131072 the absolute amount due
		long amount = fine.getAmount();
		// Only for modifier 131072 does the amount become the absolute amount due. For example, an
		// amount due of -250 gives amount 250, while the balance argument below still passes the
		// signed -250. Every other modifier uses fine.getAmount().
		if (transModifier == 131072) {
			amount = Math.abs(fine.getAmountDue());
		}
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		// Trans type 11, with fine.getAmountDue() as the balance.
		return ai.doCreateAuditFine(fine, amount, fine.getAmountDue(), 11, transModifier, created, originatorUserID,
				creatingSiteID);
	}

    public static Audit createAuditHelpTicket(HelpTicketHistory history, Long sourceSiteID, Long copyID,
            Long originatorUserID) throws CreateException {
        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
        // The help-ticket history, source site and copy go to the helper, which builds the whole
        // record.
        return ai.doCreateAuditHelpTicket(history, sourceSiteID, copyID, originatorUserID);
    }

	public static Audit createAuditLicenseAssigned(Copy itemCopy, Copy licenseCopy, Timestamp created,
			Long originatorUserID, Long historicalNoteID) throws CreateException {
		logger.logEnter("createAuditLicenseAssigned");
		Audit a = new Audit();
		try {
			// LicenseAssigned audit record should only be written for assets
			if (4 != itemCopy.getCollectionType()) {
				throw new CreateException(
						"LicenseAssigned audit record should only be written for assets. Attempted for: "
								+ itemCopy.getCollectionType());
			}
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_LICENSE_ASSIGNED);
			a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(itemCopy);
			a.setCollectionType(itemCopy.getCollectionType());
			// Boxes the status into the Long field.
			a.setCopyStatus(new Long(itemCopy.getStatus()));
            a.setLocationFromCopy(itemCopy);
            a.setDepartmentAndCustodianFromAsset(itemCopy);
            a.setCondition(itemCopy);
			a.setOriginatorUserID(originatorUserID);
			a.setHistoricalNoteID(historicalNoteID);
			// LicenseAssigned audit record should only be written for licenses
			if (4 != licenseCopy.getCollectionType()
					|| licenseCopy.getCopyAssetValue().getLicensesCount() == null) {
				throw new CreateException(
						"LicenseAssigned audit record should only be written for licenses. Attempted for: "
								+ licenseCopy.getCollectionType());
			}
			// The transaction target fields describe the license copy, while siteID, copyID and
			// bibID describe the item it is assigned to.
			a.setTransactionTargetSiteID(licenseCopy.getSiteID());
			a.setTransactionTargetBibID(licenseCopy.getBibID());
			a.setTransactionTargetCopyID(licenseCopy.getCopyID());
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditLicenseAssigned");
		return a;
	}

	public static Audit createAuditLicenseRemoved(Copy itemCopy, Copy licenseCopy, Timestamp created,
			Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditLicenseRemoved");
		Audit a = new Audit();
		try {
			// LicenseAssigned audit record should only be written for assets
			if (4 != itemCopy.getCollectionType()) {
				throw new CreateException(
						"LicenseAssigned audit record should only be written for assets. Attempted for: "
								+ itemCopy.getCollectionType());
			}
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_LICENSE_REMOVED);
			a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(itemCopy);
			a.setCollectionType(itemCopy.getCollectionType());
			a.setCopyStatus(itemCopy.getStatus());
            a.setLocationFromCopy(itemCopy);
            a.setDepartmentAndCustodianFromAsset(itemCopy);
            a.setCondition(itemCopy);
			// A removal stores no historical note, unlike an assignment.
			a.setOriginatorUserID(originatorUserID);
			// LicenseAssigned audit record should only be written for licenses
			if (4 != licenseCopy.getCollectionType()
					|| licenseCopy.getCopyAssetValue().getLicensesCount() == null) {
				throw new CreateException(
						"LicenseAssigned audit record should only be written for licenses. Attempted for: "
								+ licenseCopy.getCollectionType());
			}
			a.setTransactionTargetSiteID(licenseCopy.getSiteID());
			a.setTransactionTargetBibID(licenseCopy.getBibID());
			a.setTransactionTargetCopyID(licenseCopy.getCopyID());
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditLicenseRemoved");
		return a;
	}

	public static Audit createAuditLicenseCountChange(Copy itemCopy, Long changeAmount, Long balance,
			Timestamp created, Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditLicenseCountChange");
		Audit a = new Audit();
		try {
			// LicenseAssigned audit record should only be written for assets
			if (4 != itemCopy.getCollectionType()) {
				throw new CreateException(
						"LicenseAssigned audit record should only be written for assets. Attempted for: "
								+ itemCopy.getCollectionType());
			}
			a.setCreated(created);
			// License count changes are copy-modified records that differ only in transModifier:
			// 4194304 here, 8388608 for a change to unlimited, and 16777216 for a change from
			// unlimited.
			a.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
			a.setTransModifier(4194304);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(itemCopy);
			a.setCollectionType(itemCopy.getCollectionType());
			a.setCopyStatus(itemCopy.getStatus());
            a.setLocationFromCopy(itemCopy);
            a.setDepartmentAndCustodianFromAsset(itemCopy);
            a.setCondition(itemCopy);
			a.setOriginatorUserID(originatorUserID);
			// For example, adding 5 licenses to reach 25 stores amount 5 and balance 25. Because
			// amount is non-null, prePersistUpdate also gives the row the default currency unit.
			a.setAmount(changeAmount);
			a.setBalance(balance);
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditLicenseCountChange");
		return a;
	}

	public static Audit createAuditLicenseCountChangeToUnlimited(Copy itemCopy, Long fromBalance, Timestamp created,
			Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditLicenseCountChange");
		Audit a = new Audit();
		try {
			// LicenseAssigned audit record should only be written for assets
			if (4 != itemCopy.getCollectionType()) {
				throw new CreateException(
						"LicenseAssigned audit record should only be written for assets. Attempted for: "
								+ itemCopy.getCollectionType());
			}
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
			a.setTransModifier(8388608);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(itemCopy);
			a.setCollectionType(itemCopy.getCollectionType());
			a.setCopyStatus(itemCopy.getStatus());
            a.setLocationFromCopy(itemCopy);
            a.setDepartmentAndCustodianFromAsset(itemCopy);
            a.setCondition(itemCopy);
			a.setOriginatorUserID(originatorUserID);
			// Only the previous balance is stored. Amount stays null, so prePersistUpdate leaves
			// no currency unit on the row.
			a.setBalance(fromBalance);
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("ejbCreateAuditLicenseCountChange");
		return a;
	}

	public static Audit createAuditLicenseCountChangeFromUnlimited(Copy itemCopy, Long toBalance, Timestamp created,
			Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditLicenseCountChange");
		Audit a = new Audit();
		try {
			// LicenseAssigned audit record should only be written for assets
			if (4 != itemCopy.getCollectionType()) {
				throw new CreateException(
						"LicenseAssigned audit record should only be written for assets. Attempted for: "
								+ itemCopy.getCollectionType());
			}
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
			a.setTransModifier(16777216);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(itemCopy);
			a.setCollectionType(itemCopy.getCollectionType());
			a.setCopyStatus(itemCopy.getStatus());
            a.setLocationFromCopy(itemCopy);
            a.setDepartmentAndCustodianFromAsset(itemCopy);
            a.setCondition(itemCopy);
			a.setOriginatorUserID(originatorUserID);
			// Stores the new balance and no amount, which mirrors the change to unlimited.
			a.setBalance(toBalance);
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("createAuditLicenseCountChange");
		return a;
	}

	public static Audit createAuditKitAddComponent(Copy kit, Copy component, Timestamp created, Long originatorUserID)
			throws CreateException {
        // Each kit link is recorded from both sides. Here the kit is the source copy and the
        // component the target, while createAuditComponentAssignedToKit swaps the two. Both copies
        // have to be collection type 4.
        return Audit.doCreateKitAuditTransaction(kit, component, created, originatorUserID, AuditSpecs.TRANS_KIT_COMPONENT_ADDED);
	}

    public static Audit createAuditComponentAssignedToKit(Copy component, Copy kit, Timestamp created,
            Long originatorUserID) throws CreateException {
        // The component is the source, so siteID and copyID name the component and the target
        // fields name the kit.
        return Audit.doCreateKitAuditTransaction(component, kit, created, originatorUserID, AuditSpecs.TRANS_COMPONENT_ASSIGNED_TO_KIT);
    }

	public static Audit createAuditKitRemoveComponent(Copy kit, Copy component, Timestamp created, Long originatorUserID)
			throws CreateException {
        // The kit is the source for a removal, which mirrors createAuditKitAddComponent.
        return Audit.doCreateKitAuditTransaction(kit, component, created, originatorUserID, AuditSpecs.TRANS_KIT_COMPONENT_REMOVED);
	}

    public static Audit createAuditComponentUnassignedFromKit(Copy component, Copy kit, Timestamp created,
            Long originatorUserID) throws CreateException {
        // The component is the source for an unassignment, which mirrors
        // createAuditComponentAssignedToKit.
        return Audit.doCreateKitAuditTransaction(component, kit, created, originatorUserID, AuditSpecs.TRANS_COMPONENT_UNASSIGNED_FROM_KIT);
    }

    /**
     * Check in audit with an explicit transModifier
     *
     * @param copy
     * @param formerCopyStatusBeforeCheckin
     * @param patronEmpowered
     * @param created
     * @param originatorUserID
     * @param originalDueDate
     * @param transModifier
     * @return
     * @throws CreateException
     */
    public static Audit createAuditCheckIn(Copy copy, long formerCopyStatusBeforeCheckin,
            boolean patronEmpowered, Timestamp created, Long originatorUserID,
            Timestamp originalDueDate, int transModifier) throws CreateException {
        logger.logEnter("createAuditCheckIn");
        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);

        // Check-ins always go through the helper. The original due date is passed along with the
        // caller's modifier.
        Audit a = ai.doCreateAuditCheckIn(copy, formerCopyStatusBeforeCheckin, transModifier, patronEmpowered, created, originatorUserID, originalDueDate);

        logger.logExit("createAuditCheckIn");
        return a;
    }

    /**
     * Creates a check in audit (trans type 2) from the given values with the given transModifier
     * @param transModifier
     * @param value
     * @return
     * @throws CreateException
     */
    public static Audit createAuditCheckInForConversion(AuditVO value, int transModifier) throws CreateException {
		// Changes the caller's VO: the modifier first, then TRANS_CHECKIN, before the record is
		// created through the VO path.
		value.setTransModifier(transModifier);
		value.setTransType(AuditSpecs.TRANS_CHECKIN);
		return Audit.doCreateAuditCirculationEvent(value);
	}

	public static Audit createAuditRenewCheckOut(AuditVO value) throws CreateException {
		logger.logEnter("createAuditRenewCheckOut");
		// Modifier 2 on the caller's VO; doCreateAuditCheckOut then sets TRANS_CHECKOUT.
		value.setTransModifier(2);
		Audit a = Audit.doCreateAuditCheckOut(value);
		logger.logExit("createAuditRenewCheckOut");
		return a;
	}
	
	public static Audit createAuditInLibraryCheckOut(AuditVO value)
	throws CreateException {
	logger.logEnter("createAuditInLibraryCheckOut");
	// Modifier 1 on the caller's VO, stored as a checkout.
	value.setTransModifier(1);
	Audit a = Audit.doCreateAuditCheckOut(value);
	logger.logExit("createAuditInLibraryCheckOut");
	return a;
	}

	
	public static Audit createAuditInLibraryCheckOut(
			Copy copy,
			long formerCopyStatusBeforeCheckout,
			boolean patronEmpowered,
			Timestamp created, Long originatorUserID) throws CreateException {
		logger.logEnter("createAuditInLibraryCheckOut");
		
	    // The copy-based form of the in-library checkout: trans type 1 with modifier 1.
	    Audit a = Audit.doCreateAuditCheckOut(copy, formerCopyStatusBeforeCheckout,
		    1, patronEmpowered, created, originatorUserID);

		logger.logExit("createAuditInLibraryCheckOut");
		return a;
	}
	
	public static Audit createAuditRenewCheckOut(
			Copy copy,
			long formerCopyStatusBeforeRenew,
			boolean patronEmpowered,
			Timestamp created,
			Long originatorUserID)
		throws CreateException {
		logger.logEnter("createAuditRenewCheckOut");
        
	    // Renewal is stored as trans type 1 with modifier 2, the same modifier the renew check-in
	    // uses.
	    Audit a = Audit.doCreateAuditCheckOut(copy, formerCopyStatusBeforeRenew,
		    2, patronEmpowered, created, originatorUserID);
		logger.logExit("createAuditRenewCheckOut");
		return a;
	}
	
	
	public static Audit createAuditRenewToTeacherCheckOut(
			Copy copy,
			long formerCopyStatusBeforeRenew,
			boolean patronEmpowered,
			Timestamp created,
			Long originatorUserID)
		throws CreateException {
		logger.logEnter("ejbCreate");
		// Renewal to a teacher uses modifier 18.
		Audit a = Audit.doCreateAuditCheckOut(copy, formerCopyStatusBeforeRenew,
		    18, patronEmpowered, created, originatorUserID);
		logger.logExit("ejbCreate");
		return a;
	}
	
	public static Audit createAuditRenewCheckIn(
			Copy copy,
			long formerCopyStatusBeforeCheckin,
			boolean patronEmpowered,
			Timestamp created,
			Long originatorUserID,
			Timestamp originalDueDate) 
		throws CreateException {
		logger.logEnter("ejbCreate");
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		
		// Renew check-in with modifier 2, sent straight to the helper together with the original
		// due date.
		Audit a = ai.doCreateAuditCheckIn(
			copy,
			formerCopyStatusBeforeCheckin,
			2/*transModifier*/,
			patronEmpowered,
			created,
			originatorUserID,
			originalDueDate);
		logger.logExit("ejbCreate");
		return a;
	}
	
	/**
	 * Check out to a teacher (transModifier 16)
	 * @param copy
	 * @param formerCopyStatusBeforeCheckout
	 * @param patronEmpowered
	 * @param created
	 * @param originatorUserID
	 * @return the newly created audit record
	 * @throws CreateException 
	 */
	public static Audit createAuditCheckOutToTeacher(
			Copy copy,
			long formerCopyStatusBeforeCheckout,
			boolean patronEmpowered,
			Timestamp created,
			Long originatorUserID)
		throws CreateException {
		logger.logEnter("createAuditCheckOutToTeacher");
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		
		// Calls the helper's checkout method directly instead of doCreateAuditCheckOut, with
		// modifier 16; the trans type is decided inside the helper.
		Audit a = ai.doCreateAuditCheckOut(
				copy,
				formerCopyStatusBeforeCheckout,
				16 /*transModifier*/,
				patronEmpowered,
				created,
				originatorUserID);
		
		logger.logExit("createAuditCheckOutToTeacher");
		return a;
	}
	
	/**
	 * Create the audit record for a due date change of the given copy
	 * @param copy
	 * @param created
	 * @param originatorUserID
	 * @return
	 * @throws CreateException
	 */
	public static Audit createAuditChangeDueDate(
			Copy copy,
			Timestamp created,
			Long originatorUserID)
		throws CreateException {
		AuditEntityHelper ai = (AuditEntityHelper)EJBFactory
		.lookup(AuditEntityHelperBean.class);
		// The helper receives only the copy, the time and the user, and reads everything else from
		// the copy.
		return ai.doCreateAuditChangeDueDate(
				copy,
				created,
				originatorUserID);
	}
	
	/**
	 * Create the audit record for an assigned reserve
	 * @param siteID
	 * @param patron
	 * @param bm
	 * @param created
	 * @param patronEmpowered
	 * @param originatorUserID
	 * @return
	 * @throws CreateException
	 */
    public static Audit createAuditReserveAssigned(Long siteID, Patron patron, BibMaster bm, Timestamp created,
            boolean patronEmpowered, Long originatorUserID) throws CreateException {	
    	AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
    	// Reserves take no copy; the helper records patron, bib and site.
    	return ai.doCreateAuditReserveAssigned(siteID, patron, bm, created, patronEmpowered, originatorUserID);
	}
    
    public static Audit createAuditHoldRevived(Long siteID, Patron patron, BibMaster bm, Copy copy, Timestamp created,
            boolean patronEmpowered, Long originatorUserID) throws CreateException {
    	AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
    	// Takes the same arguments as a hold placement but has no modifier parameter; the helper
    	// chooses the codes.
    	return ai.doCreateAuditHoldRevived(siteID, patron, bm, copy, created, patronEmpowered, originatorUserID);
    }

    public static Audit createAuditHoldUndefined(Long siteID, Patron patron, BibMaster bm, Copy copy, Timestamp created,
            boolean patronEmpowered, Long originatorUserID) throws CreateException {
    	AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
    	// Copy-based form; the overload below takes a prepared VO instead.
    	return ai.doCreateAuditHoldUndefined(siteID, patron, bm, copy, created, patronEmpowered, originatorUserID);
    }
    
    public static Audit createAuditHoldUndefined(AuditVO vo) throws BaseException {
    	AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
    	// Passes the caller's VO straight to the helper; BaseException propagates unwrapped.
    	return ai.doCreateAuditHoldUndefined(vo);
    }

	public static Audit createAuditInventoryFinalizationUnbarcodedAction(Long siteID, Long userID, Long bibID,
			boolean isConsumable, Long inventoryID, Long districtInventoryID, long countOfCopiesAdjusted,
			long countOfCopiesTotal, int collectionType) throws BaseException {
		logger.logEnter("createAuditInventoryFinalizationUnbarcodedAction");
		// Builds a blank VO and fills it field by field, then createAudit merges it onto a new
		// Audit.
		AuditVO value = (AuditVO)EJBHelper.getVO(AuditVO.class);

		//populate siteID and bibID fields
		value.setSiteID(siteID);
		value.setBibID(bibID);
		value.setCollectionType(collectionType);

		//populate transtype, transmodifier, createdDate, and user fields
		value.setTransType(isConsumable ? 26 : 27);
		value.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
		// The created time is taken when this method runs, not from a caller timestamp.
		value.setCreated(TimestampHelper.getNow());
		value.setOriginatorUserID(userID);

		//populate inventoryID, districtInventoryID, amount, and balance fields
		value.setInventoryID(inventoryID);
		value.setDistrictInventoryID(districtInventoryID);
		// For example, 3 copies adjusted out of 40 gives amount 3 and balance 40. Since amount is
		// set, prePersistUpdate adds the default currency unit.
		value.setAmount(new Long(countOfCopiesAdjusted));
		value.setBalance(new Long(countOfCopiesTotal));

		return createAudit(value);
	}

    public static Audit createAuditConsumableCreated(Long bibID, long amtCreated, Long userID, Long siteID, int collectionType)
            throws CreateException {
        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
        // The count created goes to the helper with the bib, the user and the site.
        return ai.doCreateAuditConsumableCreated(bibID, amtCreated, userID, siteID, collectionType);
	}

    public static Audit createAuditConsumableRemoved(Long bibID, long amtDeleted, Long userID, Long siteID, int collectionType)
            throws CreateException {
        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
        // Mirrors createAuditConsumableCreated with the count deleted.
        return ai.doCreateAuditConsumableRemoved(bibID, amtDeleted, userID, siteID, collectionType);
    }
    
	public static Audit createAuditBilledAmountAtMember(Long copyID, Long siteID, Long bibID, Long inventoryID, long fineAmount,
	        Timestamp dateMadeLost, Long currencyUnitID) throws BaseException {
		logger.logEnter("createAuditBilledAmountAtMember");
		// Built directly, with a fixed textbook collection type, copy status 200 and no
		// originating user. The created date is the date the copy was made lost.
		Audit a = new Audit();
		a.setBibID(bibID);
		a.setCopyID(copyID);
		a.setSiteID(siteID);
		a.setCollectionType(BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK);
		a.setCopyStatus(200L);
		a.setTransType(AuditSpecs.TRANS_INVENTORY_COPY_BILLED);
		a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
		a.setCreated(dateMadeLost);
		a.setOriginatorUserID(null);
		a.setInventoryID(inventoryID);
		a.setAmount(fineAmount);
		// A non-null unit from the caller is kept. A null unit is replaced by the default at
		// persist, because amount is always set from the primitive fineAmount.
		a.setCurrencyUnitID(currencyUnitID);
		a = EJBHelper.create(a);
		logger.logExit("createAuditBilledAmountAtMember");
		return a;
	}

    public static Audit createAuditBilledAmountAtState(Long userID, Long stateCopyID, Long stateBibID,
            Long stateInventoryID, long fineAmount, Timestamp dateMadeLost) throws BaseException {
        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
        // The state-side billing record is built by the helper from the state copy, bib and
        // inventory ids.
        return ai.doCreateAuditBilledAmountAtState(userID, stateCopyID, stateBibID, stateInventoryID, fineAmount, dateMadeLost);
    }

    /**
    * Check out audit for the given patron (trans type 1, modifier 0).
    *
    * @param patron
    * @param copy
    * @param formerCopyStatusBeforeCheckout
    * @param patronEmpowered
    * @param created
    * @param originatorUserID
    */
    public static Audit createAuditCheckOutUsingExplicitPatron(Patron patron, Copy copy,
    		long formerCopyStatusBeforeCheckout,
            boolean patronEmpowered, Timestamp created, Long originatorUserID) throws CreateException
        {
        logger.logEnter("createAuditCheckOutUsingExplicitPatron");
        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);

        // Trans type 1 and modifier 0 are passed positionally; the patron given here is recorded
        // instead of one taken from the copy.
        Audit a = ai.doCreateAuditCirculationEventUsingExplicitPatron(patron, copy, formerCopyStatusBeforeCheckout,
                1,
                0,
                patronEmpowered, created, originatorUserID);

        logger.logExit("createAuditCheckOutUsingExplicitPatron");
        return a;
    }

    /**
     * Check out audit for the given location (trans type 1, modifier 0).
     *
     * @param location
     * @param copy
     * @param formerCopyStatus
     * @param patronEmpowered
     * @param created
     * @param originatorUserID
     */
    public static Audit createAuditCheckOutUsingExplicitLocation(Location location, Copy copy,
            long formerCopyStatus,
            boolean patronEmpowered, Timestamp created, Long originatorUserID) throws CreateException {
        logger.logEnter("createAuditCirculationEventUsingExplicitLocation");

        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
        // Same positional codes, 1 and 0, with the location given here recorded instead.
        Audit a = ai.doCreateAuditCirculationEventUsingExplicitLocation(location, copy, formerCopyStatus,
        1,
        0,
        patronEmpowered, created, originatorUserID);

        logger.logExit("createAuditCirculationEventUsingExplicitLocation");
        return a;
    }

    /**
     * Check out audit for the given department (trans type 1, modifier 0).
     *
     * @param sdj
     * @param copy
     * @param formerCopyStatus
     * @param patronEmpowered
     * @param created
     * @param originatorUserID
     */
    public static Audit createAuditCheckOutUsingExplicitDepartment(SiteDeptJoin sdj, Copy copy,
            long formerCopyStatus,
            boolean patronEmpowered, Timestamp created, Long originatorUserID) throws CreateException
        {
        logger.logEnter("doCreateAuditCirculationEventUsingExplicitDepartment");

        AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
        // Same positional codes, 1 and 0, with the department join given here recorded instead.
        Audit a = ai.doCreateAuditCirculationEventUsingExplicitDepartment(sdj, copy, formerCopyStatus, 1,
        0, patronEmpowered, created, originatorUserID);

        logger.logExit("doCreateAuditCirculationEventUsingExplicitDepartment");
        return a;
    }

	/**
	 * Front door for inventory transaction logging audit data
	 * 
	 * @param bibID
	 * @param userID
	 * @param siteID
	 * @param partialID
	 * @param amount
	 * @param collectionType
	 */
    public static Audit createAuditUnbarcodedCopyAccountedFor(Long bibID, Long userID,
            Long siteID, Long partialID, Long amount, int collectionType) throws CreateException {
        Audit a = new Audit();
        try {
            // The created time is taken when this method runs. partialID is stored in inventoryID.
            a.setCreated(TimestampHelper.getNow());
            a.setTransType(AuditSpecs.TRANS_UNBARCODED_COPY_ACCOUNTED_FOR);
            a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setCollectionType(collectionType);
            a.setOriginatorUserID(userID);
            a.setBibID(bibID);
            a.setSiteID(siteID);
            a.setInventoryID(partialID);
            a.setAmount(amount);
            EJBHelper.create(a);
            return a;
        } catch (Exception ex) {
            // Every failure, including a failed create, becomes a CreateException with the generic
            // prefix.
            throw new CreateException("Failed to create Audit: " + ex.getMessage());
        }
    }

	public static Audit createAuditInventoryChangeCopyStatusToLostForStateFinalizationOfMember(Long copyID,
			Long inventoryID,
			Timestamp dateMadeLost) throws BaseException {
    	AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
    	// The helper builds the lost-status record, dated at the time the copy was made lost.
    	return ai.doCreateAuditInventoryChangeCopyStatusToLostForStateFinalizationOfMember(
    			copyID,
    			inventoryID,
    			dateMadeLost);
	}

	// HELPER METHODS -------------------------------------------------------------------

    public static Audit doCreateAuditCheckOut(Copy copy, long formerCopyStatusBeforeCheckout,
	            int transModifier, boolean patronEmpowered, Timestamp created, Long originatorUserID)
		throws CreateException{
	    // Shared by the copy-based checkouts and renewals. The trans type is fixed at 1 and only
	    // the modifier varies, for example 1 for in-library, 2 for renew and 18 for renew to a
	    // teacher.
	    AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
	    return ai.doCreateAuditCirculationEvent( /*used for both checkout and renew checkout*/
            copy,
            formerCopyStatusBeforeCheckout,
            1 /*transtype*/,
            transModifier,
            patronEmpowered,
            created,
            originatorUserID);
	}

    protected static Audit doCreateAuditCheckOut(AuditVO value) throws CreateException {
        // Sets TRANS_CHECKOUT on the caller's VO, after any modifier the caller set, then creates
        // through the VO path.
        value.setTransType(AuditSpecs.TRANS_CHECKOUT);
        return Audit.doCreateAuditCirculationEvent(value);
    }

	private static Audit doCreateAuditCopyTransferEvent(
			Copy copy,
			int transType,
			Long originalSiteID,
			Long transactionTargetSiteID,
			Timestamp created,
			Long originatorUserID)
		throws CreateException {
		Audit a = new Audit();
		try {
			a.setCreated(created);
			a.setTransType(transType);
			a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            // Fills site, copy and bib from the copy first; the explicit siteID below has to come
            // after this call.
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
			a.setCollectionType(copy.getCollectionType());
            a.setLocationFromCopy(copy);
            a.setDepartmentAndCustodianFromAsset(copy);
            a.setCondition(copy);
			a.setOriginatorUserID(originatorUserID);

			// Overwrites the site that the copy helper set, so the row records originalSiteID.
			// Moving this line above the helper call would store the copy's current site instead.
			a.setSiteID(originalSiteID);
			a.setTransactionTargetSiteID(transactionTargetSiteID);
			// For asset copies, the copy's own id is also written as the transaction target copy.
			if (copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
				a.setTransactionTargetCopyID(copy.getCopyID());
			}
	        a = EJBHelper.create(a);
			return a;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
	}

    private static Audit doCreateStateAuditTransferEvent(Copy copy, int transType, Long stateSiteID,
            Long sourceStateSiteID, Timestamp created) throws CreateException {
        Audit a = new Audit();
        try {
            a.setCreated(created);
            a.setTransType(transType);
            a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
            a.setCollectionType(copy.getCollectionType());
            a.setLocationFromCopy(copy);
            a.setDepartmentAndCustodianFromAsset(copy);
            a.setCondition(copy);
            // State transfers record no originating user, only the state site pair.
            a.setOriginatorUserID(null);
            a.setStateSiteID(stateSiteID);
            a.setSourceStateSiteID(sourceStateSiteID);
            a = EJBHelper.create(a);
            return a;
        } catch (Exception ex) {
            throw new CreateException("Failed to create Audit: " + ex.getMessage());
        }
    }
	
	/**
	 * Delegates the hold placed audit to the entity helper
	 * @param siteID
	 * @param patron
	 * @param bm
	 * @param copy
	 * @param transModifier
	 * @param created
	 * @param patronEmpowered
	 * @param originatorUserID
	 * @return
	 * @throws CreateException
	 */
    private static Audit doCreateAuditHoldPlaced(Long siteID, Patron patron, BibMaster bm, Copy copy, int transModifier,
            Timestamp created, boolean patronEmpowered, Long originatorUserID) throws CreateException {
    	AuditEntityHelper ai = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
    	// Private path shared by createAuditHoldAssigned; the helper receives the modifier that
    	// method passes.
    	return ai.doCreateAuditHoldPlaced(siteID, patron, bm, copy, transModifier, created, patronEmpowered, originatorUserID);
	}

    private static Audit doCreateAuditLicenseAdded(Copy copy, Timestamp created, Long originatorUserID,
            Long historicalNoteID) throws CreateException {
		logger.logEnter("doCreateAuditLicenseAdded");
		Audit a = new Audit();
		try {
			// LicenseAdded audit record should only be written for assets
			if (4 != copy.getCollectionType()) {
				throw new CreateException("CopyAdded audit record should only be written for assets. Attempted for: "
						+ copy.getCollectionType());
			}
			a.setCreated(created);
			a.setTransType(AuditSpecs.TRANS_LICENSE_ADDED);
			// The modifier is chosen by whether the licenses are transferable: 1048576 if they
			// are, 2097152 otherwise. This call reads getCopyAsset, where the other helpers read
			// getCopyAssetValue.
			if (copy.getCopyAsset().getLicensesTransferable()) {
				a.setTransModifier(1048576);
			} else {
				a.setTransModifier(2097152);
			}
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(copy);
			a.setCollectionType(copy.getCollectionType());
			a.setCopyStatus(copy.getStatus());
            a.setLocationFromCopy(copy);
            a.setDepartmentAndCustodianFromAsset(copy);
            a.setCondition(copy);
			a.setOriginatorUserID(originatorUserID);
			a.setHistoricalNoteID(historicalNoteID);
	        a = EJBHelper.create(a);
		} catch (CreateException cex) {
			throw cex;
		} catch (Exception ex) {
			throw new CreateException("Failed to create Audit: " + ex.getMessage());
		}
		logger.logExit("doCreateAuditLicenseAdded");
		return a;
	}

    private static Audit doCreateKitAuditTransaction(Copy source, Copy target, Timestamp created, Long originatorUserID,
            int transType) throws CreateException {
        logger.logEnter("doCreateKitAuditTransaction");
        Audit a = new Audit();
        try {
            // KitComponent audit record should only be written for assets
            if (4 != source.getCollectionType()) {
                throw new CreateException("Audit record should only be written for assets. Attempted for collectionType: "
                        + source.getCollectionType() + ", transType: " + transType);
            }
            a.setCreated(created);
            a.setTransType(transType);
            a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(source);
            a.setCollectionType(source.getCollectionType());
            // Kit records copy status and location from the source but, unlike most copy-based
            // factories, set no condition, department or custodian.
            a.setCopyStatus(new Long(source.getStatus()));
            a.setLocationFromCopy(source);
            a.setOriginatorUserID(originatorUserID);
            // KitComponent audit record should only be written for assets
            if (4 != target.getCollectionType()) {
                throw new CreateException("Audit record should only be written for assets. Attempted for collectionType: "
                        + target.getCollectionType() + ", transType: " + transType);
            }
            a.setTransactionTargetSiteID(target.getSiteID());
            a.setTransactionTargetBibID(target.getBibID());
            a.setTransactionTargetCopyID(target.getCopyID());
            a = EJBHelper.create(a);
        } catch (CreateException cex) {
            throw cex;
        } catch (Exception ex) {
            throw new CreateException("Failed to create Audit: " + ex.getMessage());
        }
        logger.logExit("doCreateKitAuditTransaction");
        return a;
    }

    private static Audit doCreateAuditCirculationEvent(AuditVO value) throws CreateException {
        logger.logEnter("doCreateAuditCirculationEvent");
        Audit a = new Audit();
        try {
            // These two are copied before merge so that, if merge also writes them, the values
            // merge writes are the ones kept.
            a.setAssetCondition(value.getAssetCondition());
            a.setAssetTemplateID(value.getAssetTemplateID());
            value.merge(a);                // do this after setting assetCondition and assetTemplateID
	        a = EJBHelper.create(a);
        } catch (Exception ex) {
            throw new CreateException("Failed to create Audit: " + ex.getMessage());
        }
        logger.logExit("doCreateAuditCirculationEvent");
        return a;
    }

    public static final Collection<Audit> findAll() {
        // Native SQL that loads every Audit row, ordered by TransModifier, with no parameters and
        // Audit.class as the result type.
        final String sql = "SELECT * FROM Audit\r\n" +
            "ORDER BY TransModifier ASC";

        return EJBHelper.findAll(sql, Audit.class, new Object[0]);
    }

    private static Audit doCreateAuditSiteConfigChanged(Long siteID, Timestamp created, Long originatorUserID)
            throws CreateException {
        Audit a = new Audit();
        try {
            a.setCreated(created);
            a.setTransType(AuditSpecs.TRANS_SITE_CONFIG_CHANGED);
            a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteID(siteID);
            a.setOriginatorUserID(originatorUserID);
            a = EJBHelper.create(a);
            return a;
        } catch (Exception ex) {
            // When DbUtil reports the cause as a duplicate-key error, the message comes from that
            // cause and not from the wrapper; either way a CreateException is thrown.
            if (!DbUtil.isDuplicateException(ex.getCause()))
                throw new CreateException("Failed to create Audit: " + ex.getMessage());
            else
                //Duplicate exception occurred: report the cause's message to the caller.
                throw new CreateException("Failed to create Audit: " + ex.getCause().getMessage());
        }
    }

    private static Audit doCreateAuditSiteAccessLevelsChanged(Long siteID, Timestamp created, Long originatorUserID)
            throws CreateException {
        Audit a = new Audit();
        try {
            a.setCreated(created);
            a.setTransType(AuditSpecs.TRANS_SITE_ACCESS_LEVELS_CHANGED);
            a.setTransModifier(AuditSpecs.TRANS_MODIFIER_UNDEFINED);
            a.setSiteID(siteID);
            a.setOriginatorUserID(originatorUserID);
            a = EJBHelper.create(a);
            return a;
        } catch (Exception ex) {
            // The site access-levels record has no duplicate handling; every failure gets the
            // generic message.
            throw new CreateException("Failed to create Audit: " + ex.getMessage());
        }
    }
    
	public static Audit doCreateAuditCopyFound(Long copyID, Timestamp created,
			Long originatorUserID, int collectionType) throws CreateException {
		AuditEntityHelper aeh = (AuditEntityHelper)EJBFactory.lookup(AuditEntityHelperBean.class);
		
        try {
			// The helper's result is not kept. A BaseException becomes a CreateException naming
			// the copy id and the user id.
			aeh.doCreateAuditCopyFound(copyID, created, originatorUserID, collectionType);
		} catch (BaseException ex) {
			throw new CreateException("Failed to create Audit for copyID: " + copyID + " for originatorUserID: " + originatorUserID + " and " + ex.getMessage());
		}
		// the created audit is not returned
		return null;
	}

	
	/*
	 * Utility helper methods used by the factory methods in this class:
	 * copies site, copy, circ type and bib ids from the copy; assets also get their asset template id
	 */
	public void setSiteCopyBibAndCircTypeAndAssetTemplateFromCopy(Copy copy) throws BaseException {	
		this.setSiteID(copy.getSiteID());
		this.setCopyID(copy.getCopyID());
		// The circ type is overwritten only when the copy has one, so a null leaves any earlier
		// value in place.
		if (copy.getCircTypeID() != null) {
			this.setCircTypeID(copy.getCircTypeID());
        }
		this.setBibID(copy.getBibID());
        // Only asset copies trigger the bib lookup for a template id, so other collection types
        // avoid that extra find.
        if (copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
            this.setAssetTemplateID(getAssetTemplateIDForCopy(copy));
        }
	}
	
	/**
	 * Find the assetTemplateID stored on the bib record for a given copy
	 * @param copy  - given copy
	 * @return  the assetTemplateID, if one is found on the BibAsset associated with this copy
	 * @throws BaseException 
	 */
	private Long getAssetTemplateIDForCopy(Copy copy) throws BaseException{
		Long theAssetTemplateID = null;
	try {
		// A missing bib becomes a BaseException naming the copy id. The template id may still be
		// null if the bib asset holds none.
		BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
		theAssetTemplateID = bm.getBibAsset().getTemplateID();
		} catch (FinderException ex) {
			throw new BaseException("Could not find associated bib for copy " + copy.getCopyID(), ex);
		}
	    return theAssetTemplateID;
	}
	
    /**
     * Set the location ID only if the copy has one
     * @param copy: given copy values
     */
    public void setLocationFromCopy(Copy copy) {
        // A null location leaves any earlier value in place; on a new Audit that value is null.
        if (copy.getLocationID() != null) {
            this.setLocationID(copy.getLocationID() );
        }
    }

    /**
     * If the collection type happens to be asset and the department and custodian exist, set then in the audit
     * @param copy
     * @throws BaseException 
     */
    public void setDepartmentAndCustodianFromAsset(Copy copy) throws BaseException {
        // Non-asset copies leave both fields untouched. Each field is copied on its own, so an
        // asset with a department but no custodian gets only siteDeptID.
        if (4 == copy.getCollectionType()) {
            if (copy.getCopyAssetValue().getSiteDeptID() != null) {
                this.setSiteDeptID(copy.getCopyAssetValue().getSiteDeptID());
            }
            if (copy.getCopyAssetValue().getCustodian() != null) {
                this.setCustodianPatronID(copy.getCopyAssetValue().getCustodian());
            }
        }
    }

    /**
     * Sets the condition from the asset or textbook values of the copy
     * @param copy
     * @throws BaseException 
     */
    public void setCondition(Copy copy) throws BaseException {
        // Collection types other than 4 and 1 leave assetCondition as it was, which is null on a
        // new Audit.
        if (4 == copy.getCollectionType()) {
            this.setAssetCondition(new Integer(copy.getCopyAssetValue().getCondition()));
        } else if (1 == copy.getCollectionType()) {
            this.setAssetCondition(new Integer(copy.getCopyTextbookValue().getCondition()));
        }
    }

    public Integer getDcpiRole() {
        return dcpiRole;
    }

    public void setDcpiRole(Integer dcpiRole) {
        this.dcpiRole = dcpiRole;
    }

    public Integer getSearchOrigin() {
        return searchOrigin;
    }

    public void setSearchOrigin(Integer searchOrigin) {
        this.searchOrigin = searchOrigin;
    }

    public Long getCurrencyUnitID() {
        return currencyUnitID;
    }

    public void setCurrencyUnitID(Long currencyUnitID) {
        this.currencyUnitID = currencyUnitID;
    }

    /**
     * Sets amount and currency unit from the given currency value
     * @param value
     * @throws BaseException
     */
    public void setCurrencyValue(CurrencyValue value) throws BaseException {
        // Amount and unit are set together. At persist, prePersistUpdate fills in the default unit
        // only if this lookup returned null while the amount is non-null.
        setAmount(value.getAmount());
        setCurrencyUnitID(CurrencyUnitSpecs.getCurrencyUnitIDForCurrencyValue(value));
    }

    /**
     * Builds a currency value from amount and currency unit
     * @throws BaseException
     */
    public CurrencyValue getCurrencyValue() throws BaseException {
        // Combines the stored amount and currency unit through CurrencyUnitSpecs; any
        // BaseException it raises reaches the caller.
        return CurrencyUnitSpecs.makeCurrencyValue(getAmount(), getCurrencyUnitID());
    }

    public Long getHelpTicketHistoryID() {
        return helpTicketHistoryID;
    }

    public void setHelpTicketHistoryID(Long helpTicketHistoryID) {
        this.helpTicketHistoryID = helpTicketHistoryID;
    }

}

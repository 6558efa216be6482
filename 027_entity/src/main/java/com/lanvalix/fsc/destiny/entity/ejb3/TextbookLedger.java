/*
 * Persists one textbook ledger entry for a state site: a whole-number amount, its currency unit,
 * fiscal year, record type, an optional inventory ID and the acting user. The static finders run
 * the named queries declared on the class through EJBHelper. Two return every entry for a site,
 * oldest first or newest first. The third returns the newest entry of record type 1. Before each
 * insert or update, a lifecycle callback fills in a missing currencyUnitID with the USD unit.
 * getAmountCurrencyValue pairs the stored amount with that unit, so the unit should be set before
 * the value is read.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * dynamicUpdate makes Hibernate write only changed columns on update. Primary keys come from the
 * HibernateSequenceCache generator reading sequence sTextbookLedgerID.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sTextbookLedgerID") })
@NamedQueries({
    // Each ordering sorts by creation date and then by ledgerID, so entries that share a timestamp
    // still come back in a fixed order.
    @NamedQuery(name = "TextbookLedger.findByStateSiteID", query = "FROM TextbookLedger WHERE stateSiteID = :stateSiteID ORDER BY DateCreated ASC, ledgerID ASC"),
    @NamedQuery(name = "TextbookLedger.findByStateSiteIDByDateDescending", query = "FROM TextbookLedger WHERE stateSiteID = :stateSiteID ORDER BY DateCreated DESC, ledgerID DESC"),
    @NamedQuery(name = "TextbookLedger.findLastInventoryLedgerByStateSiteID", query = "FROM TextbookLedger WHERE stateSiteID = :stateSiteID AND recordType= :recordType ORDER BY dateCreated DESC, ledgerID DESC") })
@Proxy(lazy = true)
public class TextbookLedger extends ConsortiumEntity{
    private static final long serialVersionUID = 1L;

    @Id 
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long ledgerID;
    
    private Timestamp dateCreated;
    private int fiscalYear;
    private int recordType;
    private Long inventoryID;
    private Long stateSiteID;
    // Kept as a bare long; the unit it is measured in is identified only by currencyUnitID.
    private long amount;
    private Long userID;
    private String userLoginID;
    private String note;
    private String description;
	
    private Long auditID;
    
    /**
     * Holds the physical representation of the unit in which amount is denominated -- not a set of allowed values.
     */
    private Long currencyUnitID;
    


    public static TextbookLedger findByPrimaryKey(Long primaryKey) throws FinderException {
        return (TextbookLedger) EJBHelper.findByPK(TextbookLedger.class, primaryKey);
    }
    
    // Returns the site's entries oldest first, for example for a running history.
    public static List<TextbookLedger> findByStateSiteID(Long stateSiteID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("stateSiteID", stateSiteID);
        return EJBHelper.findAll("TextbookLedger.findByStateSiteID", vals);
    }
    
    // Same entries as findByStateSiteID, newest first.
    public static List<TextbookLedger> findByStateSiteIDByDateDescending(Long stateSiteID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("stateSiteID", stateSiteID);
        return EJBHelper.findAll("TextbookLedger.findByStateSiteIDByDateDescending", vals);
    }
    
    // The query sorts newest first and findFirst takes the head. Of two inventory entries with
    // equal dateCreated, the one with the larger ledgerID is returned.
    public static TextbookLedger findLastInventoryLedgerByStateSiteID(Long stateSiteID) throws FinderException {
    	HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("stateSiteID", stateSiteID);
        // 1 is the inventory ledger record type
        vals.put("recordType",new Integer(1));
        return (TextbookLedger)EJBHelper.findFirst("TextbookLedger.findLastInventoryLedgerByStateSiteID", vals);
    }

    
    // Runs before both insert and update, so an entry saved without a unit gets USD, while an
    // existing unit is never replaced. If the USD row cannot be found, the FinderException is
    // wrapped in Hibernate's CallbackException and thrown out of the persist or flush.
    @PrePersist
    @PreUpdate
    private void updateCurrencyUnitID() {
       if(getCurrencyUnitID() == null) {
           try {
               CurrencyUnit cu = CurrencyUnit.findByCharacterCode("USD");
               setCurrencyUnitID(cu.getCurrencyUnitID());
           } catch (FinderException ex) {
               throw new CallbackException("Could not load currency unit for USD", ex);
           }
       }
    }

    // Properties
    
    public Long getLedgerID() {
        return ledgerID;
    }

    public void setLedgerID(Long ledgerID) {
        this.ledgerID = ledgerID;
    }

    public Timestamp getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Timestamp dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getFiscalYear() {
        return fiscalYear;
    }

    public void setFiscalYear(int fiscalYear) {
        this.fiscalYear = fiscalYear;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public Long getInventoryID() {
        return inventoryID;
    }

    public void setInventoryID(Long inventoryID) {
        this.inventoryID = inventoryID;
    }
    // end inventoryID properties

    // stateSiteID properties
    public Long getStateSiteID() {
        return stateSiteID;
    }

    public void setStateSiteID(Long stateSiteID) {
        this.stateSiteID = stateSiteID;
    }
    // end stateSiteID properties

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getUserLoginID() {
        return userLoginID;
    }

    public void setUserLoginID(String userLoginID) {
        this.userLoginID = userLoginID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
    
    public Long getAuditID() {
        return auditID;
    }

    public void setAuditID(Long auditID) {
        this.auditID = auditID;
    }

    // Returns null until the generator assigns ledgerID at persist time.
    public Serializable getPK() {
        return getLedgerID();
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCurrencyUnitID() {
        return currencyUnitID;
    }

    public void setCurrencyUnitID(Long currencyUnitID) {
        this.currencyUnitID = currencyUnitID;
    }

    // Reads currencyUnitID as it currently is. On an entity not yet persisted or updated, the
    // callback above has not run, so a unit never set explicitly is still null here.
    public CurrencyValue getAmountCurrencyValue() throws BaseException {
        return CurrencyUnitSpecs.buildCurrencyValue(this.amount, this.currencyUnitID, 0);
    }

}

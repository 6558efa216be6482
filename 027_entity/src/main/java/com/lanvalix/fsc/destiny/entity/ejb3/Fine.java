package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * A fine pertaining to book issued to the patron. A fine can also be independent
 * of a checkout.
 *
 */
//!PUBLISHABLE
@NamedQueries(value = {
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindByBibID",
  query = " FROM Fine "
   + " WHERE siteID = :siteID "
   + " AND bibID = :bibID "
   + " AND active = 1"
 ),
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindAllByBibID",
  query = " FROM Fine "
   + " WHERE bibID = :bibID"
 ),
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindByCopyID",
  query = " FROM Fine "
   + " WHERE CopyID = :copyID "
   + " AND Active = 1"
 ),
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindAllByCopyID",
  query = " FROM Fine "
   + " WHERE copyID = :copyID "
 ),
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindAllActiveFines",
  query = " FROM Fine "
   + " WHERE active =:active "
   + " ORDER BY fineID"
 ),
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindByFineTypeID",
  query = " FROM Fine "
   + " WHERE fineTypeID = :fineTypeID "
   + " ORDER BY fineID"
 ),
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindByCopyPatronAndFineTypeActiveOnly",
  query = " FROM Fine "
   + " WHERE patronID = :patronID "
   + " AND copyID = :copyID "
   + " AND fineType = :fineType "
   + " AND active = :active"
 ),
 //!QUERYDEFNS
 @NamedQuery(name = "Fine.FindByCopyPatronAndFineType",
  query = " FROM Fine "
   + " WHERE patronID = :patronID "
   + " AND copyID = :copyID "
   + " AND fineType = :fineType"
 ),
})
//!HIBERNATEANNOTATIONS
@Entity
@org.hibernate.annotations.Entity
@GenericGenerator(
 name = "HibernateSequenceCache",
 strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
 parameters = {
  @Parameter(name = "seqName", value = "sFineID"),}
)
public class Fine extends ConsortiumEntity implements Serializable {

  //!PROPERTY_COPY_BEGIN
  /**
   * Auto-generated primary key for the fine record.
   */
  //!EJBPRIMARYKEY
  @Id
  //!HIBERNATEGENERATEDVALUE
  @GeneratedValue(generator = "HibernateSequenceCache")
  private Long fineID;
  /**
   * Foreign key to the Site entity.
   */
  //!NUMBERLONG
  //!FKOFSITE
  private Long siteID;
  /**
   * Indicates the fine type. A valid type for fine of checkout are.
   */
  private Long fineType; //!LISTOFFINESTYPES
  /**
   * Timestamp indicating when the fine was entered in the system.
   */
  //!TIMESTAMP
  private java.sql.Timestamp created;
  /**
   * Foreign key to the patron entity.
   */
  //!NUMBERLONG
  //!FKOFPATRON
  private Long patronID;
  /**
   * Foreign key to the bibliographic entity.
   */
  //!NUMBERLONG
  //!FKOFBIBMASTER
  private Long bibID;
  /**
   * Foreign key to the copy entity.
   */
  //!NUMBERLONG
  //!FKOFCOPY
  private Long copyID;
  /**
   * Timestamp indicating the due date for this fine to accrue funds.
   */
  //!NONEBLANK //!TIMESTAMP
  private java.sql.Timestamp due;
  /**
   * Timestamp indicating the return date. It is set for overdue fines.
   */
  //!TIMESTAMP
  private java.sql.Timestamp returned;
  /**
   * Attribute holding the amount of fine.
   */
  private long amount;
  /**
   * Attribute holding the amount paid towards the fine.
   */
  private long amountPaid;
  /**
   * Attribute holding the amount waived off for this fine.
   */
  private long amountWaived;
  /**
   * Coment to be stored along with the fine.
   */
  //!ALLOWNULL //!LENGTH 2000
  private String note;
  /**
   * Destiny fine type id
   */
  private Long fineTypeID;
  /**
   * Fine Type Original ID Origin.
   * Set solely on create.
   *
   * if the bibID is not set then it is a Bib-Agnostic fine ;
   * otherwise:
   * if the bibID is set and it is a normal bib, then it is a Normal Bib Fine;
   * else if the bibID is set and it is a Textbook bib then it is a Textbook fine;
   */
  //!PROPERTY_TYPE int
  private int fineTypeOrigin = 0;

  /*
   * Set the primary key.
   *
   * @param fineID the primary key to set
   *
   */
  @SuppressWarnings("unused")
  private void setFineID(Long fineID) {
    this.fineID = fineID;
  } //!CLEVERSETTER

  /*
   * getter fineID
   */
  public Long getFineID() {
    return fineID;
  }

  /*
   * Set the siteID
   *
   * @param siteID siteID to set
   */
  @SuppressWarnings("unused")
  private void setSiteID(Long siteID) {
    this.siteID = siteID;
  } //!CLEVERSETTER

  /*
   * getter for siteID
   */
  public Long getSiteID() {
    return siteID;
  }

  /*
   * Setter for created
   */
  @SuppressWarnings("unused")
  private void setCreated(java.sql.Timestamp created) {
    this.created = created;
  } //!CLEVERSETTER

  /*
   * getter for created
   */
  public java.sql.Timestamp getCreated() {
    if (created != null) {
      // Returns a copy, so a caller that changes the returned Timestamp does not change the
      // entity's value.
      return new Timestamp(created.getTime());
    } else {
      return created;
    }
  }

  /*
   * setter for patron
   *
   * @param patronID the patronID to set
   */
  @SuppressWarnings("unused")
  private void setPatronID(Long patronID) {
    this.patronID = patronID;
  } //!CLEVERSETTER

  /*
   * getter for patronID
   */
  public Long getPatronID() {
    return patronID;
  }

  /**
   * getter bibID
   *
   */
  public Long getBibID() {
    return bibID;
  }

  /**
   * setter bibID
   *
   */
  @SuppressWarnings("unused")
  private void setBibID(Long bibID) {
    this.bibID = bibID;
  } //!CLEVERSETTER

  /*
   * getter fineType
   */
  public Long getFineType() {
    return fineType;
  }

  /**
   * Getter for fineTypeID
   *
   * @return fineTypeID
   */
  public Long getFineTypeID() {
    return fineTypeID;
  }

  /**
   * Getter for fineTypeOrigin
   */
  public int getFineTypeOrigin() {
    return fineTypeOrigin;
  }

  /**
   * Setter for fineTypeOrigin
   */
  public void setFineTypeOrigin(int newOrigin) {
    // Public, but doCreate is the only shown caller and always sets it from the bib.
    fineTypeOrigin = newOrigin;
  }

  /**
   * Setter for fineTypeID
   * This sets fineTypeID only for FINE_USERDEFINED types.
   * Other types are set to NULL.
   *
   * @param fineTypeID to set
   */
  public void setFineTypeID(Long fineTypeID) {
    // fineType is always derived from the id through FineSpecs, so the two cannot disagree. A null
    // id clears fineTypeID but leaves the existing fineType untouched.
    if (fineTypeID != null) {
      fineType = FineSpecs.getFineTypeFromFineTypeID(fineTypeID);
      // Only user-defined types keep their id; for every other type the type code alone identifies
      // the fine and fineTypeID is stored as null.
      if (FineSpecs.FINE_USERDEFINED.equals(fineType)) {
        this.fineTypeID = fineTypeID;
      } else {
        this.fineTypeID = null;
      }
    } else {
      this.fineTypeID = null;
    }
  }

  /**
   * Getter of copyID
   *
   */
  public Long getCopyID() {
    return copyID;
  }

  /**
   * Setter of copyID
   *
   */
  public void setCopyID(Long newCopyID) {
    this.copyID = newCopyID;
  }

  /**
   * getter for due
   *
   */
  public java.sql.Timestamp getDue() {
    if (due != null) {
      // Returns a copy; the setter stores the caller's object as passed.
      return new Timestamp(due.getTime());
    } else {
      return due;
    }
  }

  /**
   * setter for due
   *
   */
  public void setDue(java.sql.Timestamp pDue) {
    this.due = pDue;
  }

  /**
   * getter for returned
   *
   */
  public java.sql.Timestamp getReturned() {
    if (returned != null) {
      // Returns a copy; null is returned when the fine has no return date.
      return new Timestamp(returned.getTime());
    } else {
      return returned;
    }
  }

  /**
   * setter for returned
   *
   */
  public void setReturned(java.sql.Timestamp returned) {
    this.returned = returned;
  }

  /**
   * getter for amount
   *
   */
  public long getAmount() {
    return amount;
  }

  /**
   * setter for amount
   *
   */
  public void setAmount(long pAmount) {
    this.amount = pAmount;
  }

  /**
   * getter for amountPaid
   *
   */
  public long getAmountPaid() {
    return amountPaid;
  }

  /**
   * setter for amountPaid
   *
   */
  public void setAmountPaid(long pAmountPaid) {
    this.amountPaid = pAmountPaid;
  }

  /**
   * getter for amountWaived
   *
   */
  public long getAmountWaived() {
    return amountWaived;
  }

  /**
   * setter for amountWaived
   *
   */
  public void setAmountWaived(long pAmountWaived) {
    this.amountWaived = pAmountWaived;
  }
  /**
   * the CurrencyUnit for this fine.
   *
   */
  //!DEFAULT (SELECT intdata
  //!DEFAULT   FROM [SiteVariables]
  //!DEFAULT   WHERE type = 'DEFAULTFINECURRENCYUNITID' AND numperiod = 0
  //!DEFAULT )
  private Long currencyUnitID;

  /**
   * @return the currencyUnitID of this fine
   */
  public Long getCurrencyUnitID() {
    return currencyUnitID;
  }

  /**
   * @param currencyUnitID the currencyUnitID to set
   */
  public void setCurrencyUnitID(Long currencyUnitID) {
    this.currencyUnitID = currencyUnitID;
  }

  /**
   * @return the CurrencyValue made up of CurrencyUnit and the fine amount
   */
  public CurrencyValue getAmountCurrencyValue() throws BaseException {
    // All five currency values use this fine's single currencyUnitID, so amount, paid, waived and
    // refund amounts are always in the same unit.
    return CurrencyUnitSpecs.buildCurrencyValue(
     this.amount, this.currencyUnitID, 1);
  }

  /**
   * @return the CurrencyValue made up of CurrencyUnit and the amount Paid
   */
  public CurrencyValue getAmountPaidCurrencyValue() throws BaseException {
    return CurrencyUnitSpecs.buildCurrencyValue(
     this.amountPaid, this.currencyUnitID, 1);
  }

  /**
   * @return the CurrencyValue made up of CurrencyUnit and the amount Waived
   */
  public CurrencyValue getAmountWaivedCurrencyValue() throws BaseException {
    return CurrencyUnitSpecs.buildCurrencyValue(
     this.amountWaived, this.currencyUnitID, 1);
  }

  /**
   * @return the CurrencyValue made up of CurrencyUnit and the refund Amount
   */
  public CurrencyValue getRefundAmountCurrencyValue() throws BaseException {
    return CurrencyUnitSpecs.buildCurrencyValue(
     this.refundAmount, this.currencyUnitID, 1);
  }

  /**
   * @return the CurrencyValue made up of CurrencyUnit and the refunded amount
   */
  public CurrencyValue getRefundedAmountCurrencyValue() throws BaseException {
    return CurrencyUnitSpecs.buildCurrencyValue(
     this.refundedAmount, this.currencyUnitID, 1);
  }
  //!PROPERTY_COPY_END
  /**
   * getter for note
   *
   */
  public String getNote() {
    return note;
  }

  /**
   * setter for note
   *
   */
  public void setNote(String mynote) {
    if (mynote != null) {
      // Cut to the 2000 characters the note column allows, so a long note does not fail the write.
      this.note = StringHelper.leftMost(mynote, 2000);
    } else {
      this.note = mynote;
    }
  }
  /*****************************************************************************
   * amountDue is a calculated field. Its setter ignores the value passed in.
   */

  public long getAmountDue() {
    // The result is signed. While refundAmount is zero it is the unpaid balance: amount 500,
    // waived 100, paid 150 gives 250. Once refundAmount is nonzero the fine amounts are ignored
    // and the result is the unrefunded part, negated: refund 300, refunded 100 gives -200.
    long amount = 0;

    if (getRefundAmount() == 0) {
      amount = getAmount()
       - getAmountWaived()
       - getAmountPaid();
    } else {
      // Negative on purpose, so a value below zero means money owed to the patron rather than by
      // the patron.
      amount = 0 - (
       getRefundAmount()
        - getRefundedAmount()
       );
    }
    return amount;
  }
  @SuppressWarnings("unused")
  protected void setAmountDue(long amountDue) {
    //!DONOTALTER //!IGNORE
    //!JAVACODE
  }
  /****************************************************************************/

  @SuppressWarnings("unused")
  private void setFineType(Long fineType) {
    // Private, so callers set the type through setFineTypeID, which keeps fineType and fineTypeID
    // consistent.
    this.fineType = fineType;
  } //!CLEVERSETTER

  //public methods

  /**
   * set the list of values for the entity
   *
   */
  //!NOCAPGET
  //!NOCLEVERSETTERS
  //!EJBMETHOD
  //!CALLTIMESTAMPBEFORE
  public void setFineValue(FineVO vo) throws BaseException {
    // A null value object is ignored and leaves the entity unchanged.
    if (vo != null) {
      vo.merge(this);
    }
  }

  /**
   * getter for the VO
   */
  //!EJBMETHOD
  public FineVO getFineValue() throws BaseException {
    // A fresh value object is filled from the entity, so later changes to it do not touch this
    // fine.
    FineVO vo = (FineVO) EJBHelper.getVO(FineVO.class);
    vo.initialize(this);
    return vo;
  }

  /**
   * getter for the attribute "active"
   *
   */
  public boolean isActive() {
    return this.active;
  }

  /**
   * setter for the attribute "active"
   *
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  /**
   * getter for the attribute "refundAmount"
   *
   */
  public long getRefundAmount() {
    return refundAmount;
  }

  /**
   * setter for the attribute "refundAmount"
   *
   */
  public void setRefundAmount(long pRefundAmount) {
    this.refundAmount = pRefundAmount;
  }

  /**
   * getter for the attribute "refundedAmount"
   *
   */
  public long getRefundedAmount() {
    return refundedAmount;
  }

  /**
   * setter for the attribute "refundedAmount"
   *
   */
  public void setRefundedAmount(long pRefundedAmount) {
    this.refundedAmount = pRefundedAmount;
  }

  /*
   * @param siteID is siteID
   * @param fineTypeID the type of the fine
   * @param patronID the patron the fine is for
   * @param bibID the bib the fine is for
   * @param copyID the copy the fine is for
   */
  public static Fine create(
   Long siteID,
   Long fineTypeID,
   Long patronID,
   Long bibID,
   Long copyID)
   throws CreateException {
    // Same as the overload below, with the creation time taken as now.
    return doCreate(
     TimestampHelper.getNow(), siteID, fineTypeID, patronID, bibID, copyID);
  }

  /*
   * @param createdDate the date the fine was created
   * @param siteID is siteID
   * @param fineTypeID the type of the fine
   * @param patronID the patron the fine is for
   * @param bibID the bib the fine is for
   * @param copyID the copy the fine is for
   */
  public static Fine create(
   Timestamp createdDate,
   Long siteID,
   Long fineTypeID,
   Long patronID,
   Long bibID,
   Long copyID)
   throws CreateException {
    return doCreate(createdDate, siteID, fineTypeID, patronID, bibID, copyID);
  }

  private static Fine doCreate(
   Timestamp createdDate,
   Long siteID,
   Long newFineTypeID,
   Long patronID,
   Long bibID,
   Long copyID)
   throws CreateException {
    Connection conn = null;
    PreparedStatement stmt = null;
    PreparedStatement stmt1 = null;
    ResultSet rs = null;
    Fine fine = null;

    logFlow.info("Enter: doCreate");

    fine = new Fine();

    try {

      // Assign parameters and attributes
      fine.setCreated(createdDate);
      fine.setSiteID(siteID);

      /* attach the fine to the patron. Each fine is tied to a patron. */
      fine.setPatronID(patronID);

      /* Attach the bib to the fine if there is one */
      fine.setBibID(bibID);
      /* Attach the copy to the fine is there is one */
      fine.setCopyID(copyID);

      // Must run before persisting, because it is the only place that fills fineType, which the
      // finders and the fineType queries filter on.
      fine.setFineTypeID(newFineTypeID);

      // fineTypeOrigin depends on the bib's collection type, so a bibID that does not resolve
      // aborts the create with a CreateException and nothing is persisted.
      if (bibID != null) {
        try {
          // Let's find out if this bib is a textbook or not
          BibMaster bm = null;
          bm = BibMaster.findByPrimaryKey(bibID);
          // Collection type 1 gives origin 1, type 4 gives origin 3, anything else origin 0
          if (bm.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK) {
            // Collection type 1 is stored as origin 1 and type 4 as origin 3; every other type
            // becomes 0, and a fine without a bib becomes 2.
            fine.setFineTypeOrigin(1);
          } else if (bm.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_ASSET) {
            fine.setFineTypeOrigin(3);
          } else {
            fine.setFineTypeOrigin(0);
          }
        } catch (FinderException fex) {
          throw new CreateException(
           "Error determining whether a bib is a textbook or not"
            + StringHelper.stackTraceToString(fex));
        }
      } else {
        // No bib: bib-agnostic origin
        fine.setFineTypeOrigin(2);
      }

      /* patronID must be a valid patron. */
      try {
        // Only checks that the patron exists; the result is discarded. It runs before the insert,
        // so an unknown patron leaves no fine row behind.
        EJBHelper.findByPK(Patron.class, patronID);
      } catch (FinderException fex) {
        throw new CreateException(
         "Error finding patron\n" + StringHelper.stackTraceToString(fex));
      }

      /* the fine starts out inactive. */
      fine.setActive(false);

    } finally {
      DbUtilCommon.closeNoThrow(rs);
      DbUtilCommon.closeNoThrow(stmt);
      DbUtilCommon.closeNoThrow(stmt1);
      DbUtilCommon.closeNoThrow(conn);
    }
    /* if unable to create a fine an error is thrown. */
    try {
      // The instance returned by EJBHelper.create replaces the local one, so the caller gets the
      // persisted entity and its generated fineID.
      fine = EJBHelper.create(fine);
    } catch (BaseException ex) {
      logger.error("Error adding Fine", ex);
      // The cause is logged and its stack trace folded into the message, because CreateException
      // is raised without a cause here.
      throw new CreateException(
       "Fine.ejbCreate() () -- " + StringHelper.stackTraceToString(ex));
    }

    logFlow.info("Exit: doCreate");
    return fine;
  }

  // Runs before both insert and update, so a fine is never written with a null currency unit. An
  // explicitly set unit is never overwritten.
  @PrePersist
  @PreUpdate
  private void updateCurrencyUnitID() throws BaseException {
    // If we don't have a currencyUnitID assigned then
    // let's go try to pick one up from the site variable.
    if (getCurrencyUnitID() == null) {
      try {
        setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
      } catch (BaseException ex) {
        // Turning the failure into a Hibernate CallbackException aborts the flush instead of
        // writing a row without a currency unit.
        throw new CallbackException("Error finding currency unit id ");
      }
    }
  }
  /*
   * This will delete a fine record. <br>
   * If the fine is not found, then the error is thrown.
   *
   */
  public void ejbRemove() throws RemoveException {

    Connection conn = null;
    PreparedStatement stmt = null;

    logFlow.info("Enter: ejbRemove");

    try {
      conn = new PooledConnection();
      stmt = conn.prepareStatement("DELETE FROM Fine WHERE FineID = ?");
      // fineID is unboxed here, so this must only run on a fine that already has a key.
      stmt.setLong(1, fineID);

      // Zero affected rows means the fine no longer exists; that is reported as a RemoveException
      // rather than treated as success.
      if (stmt.executeUpdate() < 1) {
        throw new RemoveException("Error deleting fine (fineID "
         + fineID + ")");
      }
    } catch (SQLException se) {
      logger.error("Failure deleting fine (fineID: " + fineID + ")", se);
      throw new RemoveException(
       "Fine.ejbRemove() (fineID " + fineID + ") -- "
        + StringHelper.stackTraceToString(se));
    } catch (BaseException ex) {
      logger.error("Failure deleting fine (fineID: " + fineID + ")", ex);
      throw new RemoveException(
       "Fine.ejbRemove() (fineID: " + fineID + ") -- "
        + StringHelper.stackTraceToString(ex));
    } finally {
      DbUtilCommon.closeNoThrow(stmt);
      DbUtilCommon.closeNoThrow(conn);
    }
    logFlow.info("Exit: ejbRemove");

  }
  /*****************************************************************************/
  /*         FINDER METHODS                                                    */

  /**
   * Find the fine by fineID
   *
   * @param key the fine id of fine to find
   * @return the Fine object that was found
   * @exception FinderException
   */
  //!EJBFINDERMETHOD
  public static Fine findByPrimaryKey(Long key)
   throws FinderException {
    return (Fine) EJBHelper.findByPrimaryKey(Fine.class, key);
  }

  /**
   * Find the fine(s) by copyID, patronID and fineType
   *
   * @param copyID the copy ID associated with the fine
   * @param patronID the patron ID associated with the fine
   * @param fineType the fineType associated with the fine
   * @param activeOnly only return active fines
   */
  //!EJBFINDERMETHOD
  public static Collection<Fine> findByCopyPatronAndFineType(
   Long copyID, Long patronID, Long fineType, boolean activeOnly) {
    Collection<Fine> fine = null;
    HashMap<String, Object> vals = new HashMap<>(1);
    vals.put("copyID", copyID);
    vals.put("patronID", patronID);
    vals.put("fineType", fineType);
    // fineType here is the type code produced by setFineTypeID, not a fineTypeID.
    if (activeOnly) {
      vals.put("active", new Boolean(true));
      fine = EJBHelper.findAll("Fine.FindByCopyPatronAndFineTypeActiveOnly", vals);
    } else {
      fine = EJBHelper.findAll("Fine.FindByCopyPatronAndFineType", vals);
    }
    return fine;
  }

  /**
   * Find the active fine(s) by site and bibID
   *
   * @param siteID the site ID associated with the fine
   * @param bibID the bib ID associated with the fine
   */
  //!EJBFINDERMETHOD
  public static Collection<Fine> findByBibID(Long siteID, Long bibID) {
    Collection<Fine> fine = null;
    HashMap<String, Object> vals = new HashMap<>(1);
    vals.put("bibID", bibID);
    vals.put("siteID", siteID);
    // Limited to one site and to active fines; findAllByBibID below ignores both site and active.
    fine = EJBHelper.findAll("Fine.FindByBibID", vals);
    return fine;
  }

  /**
   * Find all the fine(s) by bibID
   *
   * @param bibID the bib ID associated with the fine
   */
  //!EJBFINDERMETHOD
  public static Collection<Fine> findAllByBibID(Long bibID) {
    Collection<Fine> fine = null;
    HashMap<String, Object> vals = new HashMap<>(1);
    vals.put("bibID", bibID);
    // Spans every site and includes inactive fines.
    fine = EJBHelper.findAll("Fine.FindAllByBibID", vals);
    return fine;
  }

  /*
   * Finds a collection of fine objects in the database
   * for the given patron.
   *
   */
  //!EJBFINDERMETHOD
  public static Collection<Fine> findByPatronID(Long patronID) {
    return findByPatronID(patronID, false);
  }

  /**
   * Finds a collection of fine objects in the database
   * for the given patron.
   *
   * @param patronID ID of the Patron to find fines for.
   * @param onlyFinesWithBalance only return active fines
   * @return the fines found, ordered by fineID
   */
  //!EJBFINDERMETHOD
  public static Collection<Fine> findByPatronID(
   Long patronID, boolean onlyFinesWithBalance) {
    String sqlStr = null;
    String tableColumns =
     EJBHelper.getSelectColumnsString(Fine.class.getSimpleName(), "Fine");

    // The flag filters on active only; it does not look at amounts. Both branches order by FineID.
    if (onlyFinesWithBalance) {
      sqlStr = "SELECT " + tableColumns
       + " FROM Fine"
       + " WHERE PatronID = " + patronID
       + " AND active = 1"
       + " ORDER BY FineID";
    } else {
      // patronID is concatenated as a number. A null patronID produces "PatronID = null", which
      // SQL never matches, so the result is empty.
      sqlStr = "SELECT " + tableColumns
       + " FROM Fine"
       + " WHERE PatronID = " + patronID
       + " ORDER BY FineID";
    }
    return EJBHelper.findAll(sqlStr, Fine.class, new Object[]{});
  }

  /**
   * Find the active fine(s) by copyID
   *
   * @param copyID the copy ID associated with the fine
   */
  //!EJBFINDERMETHOD
  public static Collection<Fine> findByCopyID(Long copyID) {
    Collection<Fine> fine = null;
    HashMap<String, Object> vals = new HashMap<>(1);
    vals.put("copyID", copyID);
    // Active fines only, across all sites.
    fine = EJBHelper.findAll("Fine.FindByCopyID", vals);
    return fine;
  }

  /**
   * Find all the fine(s) by copyID
   *
   * @param copyID the copy ID associated with the fine
   * @exception FinderException if fine record is not found
   */
  //!EJBFINDERMETHOD
  public static Collection findAllFinesByCopyID(Long copyID) throws FinderException {
    Collection<Fine> fine = null;
    HashMap<String, Object> vals = new HashMap<>(1);
    vals.put("copyID", copyID);
    fine = EJBHelper.findAll("Fine.FindAllByCopyID", vals);
    // Unlike the other collection finders, an empty result here is an error rather than an empty
    // collection.
    if (fine.size() == 0) {
      throw new FinderException("Unable to find any Fines");
    }
    return fine;
  }

  /**
   * Returns all the fine(s) which are active.
   *
   * @return Collection
   */
  //!EJBFINDERMETHOD
  public static Collection findAllActiveFines() {
    Collection<Fine> fine = null;
    HashMap<String, Object> vals = new HashMap<>(1);
    vals.put("active", new Boolean(true));
    // Results are ordered by fineID, as the named query defines.
    fine = EJBHelper.findAll("Fine.FindAllActiveFines", vals);
    return fine;
  }

  /*
   * Find all fines given the fineTypeID
   *
   * @return Collection
   */
  //!EJBFINDERMETHOD
  public static Collection findByFineTypeID(Long fineTypeID) {
    Collection<Fine> fine = null;
    HashMap<String, Object> vals = new HashMap<>(1);
    vals.put("fineTypeID", fineTypeID);
    // Matches only user-defined fines, because fineTypeID is null for every other type.
    fine = EJBHelper.findAll("Fine.FindByFineTypeID", vals);
    return fine;
  }
  //!PROPERTY_COPY_BEGIN
  //!HEADER com.lanvalix.fsc.destiny.util.BaseException

  /*
   * Amount to refund patron the cost of the fine.
   *
   */
  private long refundAmount;

  /*
   * Amount of moneys refunded to the patron.
   *
   */
  private long refundedAmount;

  /*
   * Is this active and subject to accumulation?
   *
   */
  private boolean active;

  /*
   * The logger.
   *
   */
  private static final Logger logger = Logger.getLogger(Fine.class);

  /*
   * The flow logger.
   *
   */
  private static Logger logFlow =
   Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.flow.entity.fine");
  //!END_PROPERTY_COPY

  /*****************************************************************************
   * Remove
   */
  public void remove() throws RemoveException {
    // Goes through EJBHelper.delete; ejbRemove above deletes the row with direct SQL instead.
    EJBHelper.delete(this);
  }

  /*****************************************************************************
   * Get the primary key
   */
  public Serializable getPK() {
    // Null until the fine has been persisted and given a key from the sFineID sequence.
    return getFineID();
  }

  /*****************************************************************************
   * Callbacks
   */
  @PostUpdate
  private void postUpdate() {
    // Runs after every update. A failed refresh is rethrown as a CallbackException, so the error
    // is not silently lost.
    try {
      EJBHelper.refresh(this);
    } catch (BaseException ex) {
      throw new CallbackException("Unable to execute postUpdate:", ex);
    }
  }
  //!MACRODEFAULTS PROJECT=src/destiny
}

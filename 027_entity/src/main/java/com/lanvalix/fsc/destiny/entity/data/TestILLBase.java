/*
 * Builds an ILL test fixture from up to three kinds of rows: a hold row written by the superclass,
 * a copy-routing row, and any queued hold-declined rows. Subclasses choose the rows by turning on
 * mustAddHold and mustAddCopyRouting, and add() refuses to run unless at least one is on.
 * Hold-declined rows are queued by addHoldDeclinedRow before add() and are written after the hold,
 * each stamped with its hold ID. Cleanup reverses this: remove() deletes the hold and then the
 * copy-routing row, and validateNoLongerExists checks that both tables hold no rows for this
 * fixture.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyRouting;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldDeclinedVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestHasSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

/*
 * Implements a common base for ILL's, which consist of hold rows, copy-routing rows,
 * and possibly hold-declined rows.
 */
public abstract class TestILLBase extends TestHoldBase implements ITestWrapper, ITestHasSite {
  /**
   * Written as the copy-routing row's to-site ID and read back from that column by
   * reloadCopyRoutingRow.
   */
  private Long requestingSiteID = null;

  /**
   * Key used by remove() and reloadCopyRoutingRow to find the copy-routing row; add() fills it
   * from the copy ID.
   */
  private Long copyRoutingID = null;
  private Timestamp dateShipped = null;
  private Timestamp dateReceived = null;
  private Timestamp dateShippedBack = null;
  /**
   * The two flags below decide which rows add() writes; both start false.
   */
  private boolean mustAddCopyRouting = false;
  private boolean mustAddHold = false;
  /**
   * Only read and written through its accessors here; add() never uses it.
   */
  private Long copyRoutingPatronID = null;

  /**
   * Queued hold-declined rows; nothing reaches the database until add() runs.
   */
  private List<HoldDeclinedVO> holdDeclinedVOsToAdd = new ArrayList<HoldDeclinedVO>();

  /**
   * Leaves both flags off, so a subclass must turn one on or add() throws.
   */
  protected TestILLBase() {
    setMustAddHold(false);
    setMustAddCopyRouting(false);
    setCopyID(null);
    setSiteID(null);
    setRequestingSiteID(null);
    setDateShipped(null);
    setDateReceived(null);
    setDateShippedBack(null);
  }

  /**
   * Creates the row keyed by copy and site, copies the three dates and the requesting site onto
   * it, saves it through EJBHelper.update, and records the saved row's copy ID as the copy-routing
   * key.
   */
  private void addCopyRouting(Long siteID) throws Exception {
    CopyRouting obj = CopyRouting.create(getCopyID(), siteID);
    obj.setDateReceived(getDateReceived());
    obj.setDateShipped(getDateShipped());
    obj.setDateShippedBack(getDateShippedBack());
    obj.setToSiteID(getRequestingSiteID());
    obj = EJBHelper.update(obj);
    setCopyRoutingID(obj.getCopyID());
  }

  /**
   * Only queues the row; if siteID is null, add() later fills in the site it is given.
   */
  protected void addHoldDeclinedRow(
    Long siteID,
    String declinedNote_nullForNone,
    Long userID,
    Timestamp created) {

    HoldDeclinedVO value = HoldDeclinedVO.getInstance();
    value.setSiteID(siteID);
    value.setDeclinedNote(declinedNote_nullForNone);
    value.setUserID(userID);
    value.setCreated(created);

    this.holdDeclinedVOsToAdd.add(value);
  }

  protected boolean hasHoldDeclinedRows() {
    return this.holdDeclinedVOsToAdd.size() > 0;
  }

  @Override
  public void add(Long siteID, Connection conn) throws Exception {
    // Flags are read once, so the checks below all see the same values.
    boolean theMustAddHoldFlag = isMustAddHold();
    boolean theMustAddCopyRoutingFlag = isMustAddCopyRouting();
    boolean theNeedsValidationFlag = false;

    // ILL must have a hold or copy routing entry.
    if ((!theMustAddHoldFlag) && (!theMustAddCopyRoutingFlag)) {
      throw new Exception(
        "ILL must have an entry in either the Hold or CopyRouting table");
    }

    // If the ILL needs a copy-routing row, add it.
    if (theMustAddCopyRoutingFlag) {
      // Set before the row is created, so remove() still has a key to try if addCopyRouting throws
      // partway.
      setCopyRoutingID(getCopyID());
      addCopyRouting(siteID);
      theNeedsValidationFlag = true;
    }

    // If the ILL needs a hold row, add it.
    if (theMustAddHoldFlag) {
      super.add(siteID, conn);
      // Clearing the flag means validate() runs only for an ILL that has a copy-routing row and no
      // hold row.
      theNeedsValidationFlag = false;
    }

    // If validation is still needed, perform it to ensure the ILL was fully
    // initialized.
    if (theNeedsValidationFlag) {
      validate();
    }

    // If one or more HoldDeclined rows are prepared for writing, write
    // them here.
    for (HoldDeclinedVO vo : this.holdDeclinedVOsToAdd) {
      if (vo.getSiteID() == null) {
        vo.setSiteID(siteID);
      }
      vo.setHoldID(getHoldID());
      EJBHelper.create(vo);
    }
  }

  @Override
  public void remove() {
    // The hold goes first; a failed copy-routing delete is swallowed, so cleanup of a row that is
    // already gone does not throw.
    super.remove();

    if (getCopyRoutingID() != null) {
      try {
        CopyRouting.findByPrimaryKey(getCopyRoutingID()).remove();
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Must follow add() or an explicit setCopyRoutingID; the finder throws if no row has that key.
   */
  protected final void reloadCopyRoutingRow() throws Exception {
    CopyRouting obj = CopyRouting.findByPrimaryKey(copyRoutingID);

    setRequestingSiteID(obj.getToSiteID());
    setDateShipped(obj.getDateShipped());
    setDateReceived(obj.getDateReceived());
    setDateShippedBack(obj.getDateShippedBack());
  }

  /** Contextual object. */
  @Override
  public boolean isDistrictObject() {
    return false;
  }

  public Long getRequestingSiteID() {
    return requestingSiteID;
  }

  protected void setRequestingSiteID(Long requestingSiteID) {
    this.requestingSiteID = requestingSiteID;
  }

  public Long getCopyRoutingID() {
    return copyRoutingID;
  }

  protected void setCopyRoutingID(Long copyRoutingID) {
    this.copyRoutingID = copyRoutingID;
  }

  public Timestamp getDateReceived() {
    return dateReceived;
  }

  protected void setDateReceived(Timestamp dateReceived) {
    this.dateReceived = dateReceived;
  }

  public Timestamp getDateShipped() {
    return dateShipped;
  }

  protected void setDateShipped(Timestamp dateShipped) {
    this.dateShipped = dateShipped;
  }

  public Timestamp getDateShippedBack() {
    return dateShippedBack;
  }

  protected void setDateShippedBack(Timestamp dateShippedBack) {
    this.dateShippedBack = dateShippedBack;
  }

  protected boolean isMustAddCopyRouting() {
    return mustAddCopyRouting;
  }

  protected void setMustAddCopyRouting(boolean mustAddCopyRouting) {
    this.mustAddCopyRouting = mustAddCopyRouting;
  }

  protected boolean isMustAddHold() {
    return mustAddHold;
  }

  protected void setMustAddHold(boolean mustAddHold) {
    this.mustAddHold = mustAddHold;
  }

  protected Long getCopyRoutingPatronID() {
    return copyRoutingPatronID;
  }

  protected void setCopyRoutingPatronID(Long copyRoutingPatronID) {
    this.copyRoutingPatronID = copyRoutingPatronID;
  }

  /**
   * Supports testing whether an ILL was successfully deleted.
   */
  @Override
  public void validateNoLongerExists() throws Exception {
    // Concatenates the hold ID into the SQL; a null ID gives "HoldID = null", which matches no
    // row, so the count is 0 and the check passes.
    super.validateNoLongerExists();

    PooledConnection conn = null;

    try {
      conn = new PooledConnection();

      // Check that the HoldDeclined rows were removed
      Long theHoldID = getHoldID();
      Assert.assertEquals("Should not have any HoldDeclined rows for " +
        getCleanupName() + " (holdID: " + theHoldID + ")",
        0L,
        DbUtil.getQueryCount(conn,
          "SELECT COUNT(*) FROM HoldDeclined WHERE HoldID = " + theHoldID));

      // Check that the CopyRouting row was removed
      Long theCopyID = getCopyID();
      // The check is keyed by copy ID; a FinderException means the row is gone and the check
      // passes, while a successful find leads to a count assert that fails with the fixture's
      // name.
      if (theCopyID != null) {
        try {
          CopyRouting.findByPrimaryKey(theCopyID);
          // If the above did not fail, hit an Assert.
          Assert.assertEquals("Should not have any CopyRouting rows for " +
            getCleanupName() + " (copyID: " + theCopyID + ")",
            0L,
            DbUtil.getQueryCount(conn,
              "SELECT COUNT(*) FROM CopyRouting WHERE CopyID = " + theCopyID));
        } catch (FinderException ex) {
          // Ignore
        }
      }
    } finally {
      // Closes the connection quietly even when an assert above has thrown.
      DbUtil.closeNoThrow(conn);
    }
  }
}

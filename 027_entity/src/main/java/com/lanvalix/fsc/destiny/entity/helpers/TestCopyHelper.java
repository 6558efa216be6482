/*
 * Static test helpers that create, change and remove library, textbook and asset copy rows so
 * tests can set up circulation, inventory, fine and audit scenarios. Most methods load an entity
 * by key, change it and save it with EJBHelper.update. Raw SQL through the test admin connection
 * is used where entities cannot reach, and the entity cache is then invalidated so later finds
 * read the new rows. The addCopy overloads build a Copy from a test object, write the generated
 * ID, site, bib and dates back into that object, attach the site to the bib and schedule the copy
 * for removal when the test ends. The audit helpers pair a status change with an audit row dated
 * by the caller.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItems;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyDocumentJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyLibrary;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyNote;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyTextbookVO;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnit;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Department;
import com.lanvalix.fsc.destiny.entity.ejb3.Fine;
import com.lanvalix.fsc.destiny.entity.ejb3.FineSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Location;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBibPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteDeptJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.StateCopyToSiteJoin;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.CurrencyValueTestObjectHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyBase;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Holds no state, so every method is static and callers share nothing except the database, the
 * entity cache and the thread's user context.
 */
public class TestCopyHelper {

  /**
   * Rewrites the asset XML of the given copy and saves it with the test-only
   * update-and-force-write call rather than a plain update.
   */
  public static void updateCopyAssetXML(ITestCopy item, CopyAssetXML xml) throws Exception {
    CopyAsset ca = CopyAsset.findByPrimaryKey(item.getCopyID());
    ca.updateXMLData(xml);
    EJBHelper.updateAndForceWriteTestOnly(ca);
  }

  /**
   * Works out the name a checked out item is checked out to (location, department or patron), followed by the site's
   * short name when that is not my site.
   */
  public static String getAssetCheckedOutToName(ITestCopy item, Long mySiteID) throws Exception {
    // Stays null unless the copy is checked out and one of the three holders below is found, so
    // callers must expect a null result.
    String checkedOutToName = null;
    Long checkedOutToSiteID = null;
    Copy copy = Copy.findByPrimaryKey(item.getCopyID());
    CopyAsset copyAsset = null;

    // The CopyAsset is read only for collection type 4; for other types copyAsset stays null, so
    // the location and department checks below are skipped.
    if (copy.getCollectionType() == 4) {
      copyAsset = copy.getCopyAsset();
    }

    if (copy.getStatus() == CopySpecs.STATUS_CHECKED_OUT) {
      // The three checks run in order and each one overwrites the previous result, so a patron
      // wins over a department and a department wins over a location. An asset with both a
      // department and a patron gives the patron's name.
      if (copyAsset != null && copyAsset.getCheckoutLocationID() != null) {
        Location location = Location.findByPrimaryKey(copyAsset.getCheckoutLocationID());
        checkedOutToName = location.getName();
        checkedOutToSiteID = location.getSiteID();
      }
      if (copyAsset != null && copyAsset.getCheckoutSiteDeptID() != null) {
        SiteDeptJoin deptJoin = SiteDeptJoin.findByPrimaryKey(copyAsset.getCheckoutSiteDeptID());
        Department department = Department.findByPrimaryKey(deptJoin.getDeptID());
        checkedOutToName = department.getName();
        checkedOutToSiteID = deptJoin.getSiteID();
      }
      if (copy.getPatronID() != null) {
        // The holder's site comes from the patron's site record for the copy's own site, not from
        // the patron's home record.
        PatronVO patron = (PatronVO) EJBHelper.findByPK(PatronVO.class, copy.getPatronID());
        checkedOutToName = patron.getLastFirstMiddleName();
        checkedOutToSiteID = patron.getSitePatronBySiteIDVO(copy.getSiteID(), true).getSiteID();
      }

      // if it is at another site its name should be followed by the site's short name.
      if (null != checkedOutToSiteID) {
        // mySiteID must not be null once a holder site is found. With the holder at site 7 and
        // mySiteID 3, the result is the name followed by " [", site 7's short name and "]".
        if (!mySiteID.equals(checkedOutToSiteID)) {
          checkedOutToName += " [" + ConfigSite.findByPrimaryKey(checkedOutToSiteID).getSiteShortName() + "]";
        }
      }
    }

    return checkedOutToName;
  }

  /**
   * Both dates go through formatNormalizedDate and the formatted strings are compared, so only
   * what that formatter prints has to match; a null message is replaced by an empty string.
   */
  public static void assertDateAccountedForIsStartOfThisDay(Copy copy, String errorMsg) throws Exception {
    Assert.assertEquals((errorMsg == null) ? "" : errorMsg, LocaleHelper.formatNormalizedDate(TimestampHelper.gimmeStartOfThisDay()),
        LocaleHelper.formatNormalizedDate(copy.getDateLastAccountedFor()));
  }

  /**
   * Same check as the overload above, but it loads the Copy by ID first, so it sees the saved row
   * rather than an entity the caller already holds.
   */
  public static void assertDateAccountedForIsStartOfThisDay(Long copyID, String errorMsg) throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    Assert.assertEquals((errorMsg == null) ? "" : errorMsg, LocaleHelper.formatNormalizedDate(TimestampHelper.gimmeStartOfThisDay()),
        LocaleHelper.formatNormalizedDate(copy.getDateLastAccountedFor()));
    return;
  }

  /**
   * This method removes all CopyDocumentJoin rows.
   */
  public static void removeAllCopyDocuments() {
    // Clears the whole table, not only rows for one copy; any failure, including a failed
    // connection, is swallowed, so the caller gets no sign that rows remain.
    Connection conn = null;

    try {
      conn = DbUtil.getCircCatAdminConnectionForTesting();

      final String truncateSQL = "TRUNCATE TABLE CopyDocumentJoin";
      DbUtil.executeUpdateNoThrow(conn, truncateSQL);
      // The table was emptied behind the entity layer, so the whole CopyDocumentJoin cache is
      // invalidated to stop finds from returning cached rows.
      EJBHelper.invalidateEntityCache(CopyDocumentJoin.class);
    } catch (Exception ex) {
      // ignore
    } finally {
      DbUtilCommon.closeNoThrow(conn);
    }
  }

  public static void removeCopyStateTransactions(Long copyID) {
    Connection conn = null;
    // The copy ID is put straight into both statements; a null ID becomes the SQL literal null,
    // which matches no rows.
    final String sql = "DELETE FROM StateSyncQueue WHERE ID = " + copyID + " AND eventType IN (5, 6, 7, 8)";
    final String sqlCopyJoin = "DELETE FROM StateCopyToSiteJoin WHERE StateCopyID = " + copyID;

    try {
      conn = DbUtil.getCircCatAdminConnectionForTesting();
      DbUtil.executeUpdateNoThrow(conn, sql);
      EJBHelper.invalidateEntityCache(CopyDocumentJoin.class);
      // Join rows are removed only when the current context is the state repository, and then only
      // the cache entry for this copy ID is invalidated.
      if (UserContext.isMyContextStateRepository()) {
        DbUtil.executeUpdateNoThrow(conn, sqlCopyJoin);
        EJBHelper.invalidateEntityCache(StateCopyToSiteJoin.class, copyID);
      }
    } catch (Exception ex) {
      // ignore
    } finally {
      DbUtilCommon.closeNoThrow(conn);
    }
  }

  /**
   * Shared core of the lost-copy helpers. The copy is marked lost for the patron and saved before
   * the parameter check, so when the check throws, the copy already stays lost. A fine is created
   * only when fineAmount is not null; otherwise the result is null.
   */
  private static Long makeCopyLostAndCreateFine(Long siteID, Long patronID, Long copyID, Long fineAmount,
      Long finePayment, Long waivedAmount) throws Exception {
    Long fineID = null;

    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setStatus(CopySpecs.STATUS_LOST);
    copy.setPatronID(patronID);
    copy = EJBHelper.update(copy);

    // Throws only when all three hold: a site ID was given, the copy's own site is a district
    // media site, and a fine amount was given. Lost media copies without a fine are allowed.
    if ((siteID != null) && SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(
        ConfigSite.findByPrimaryKey(copy.getSiteID()).getSiteTypeID()) && (fineAmount != null)) {
      throw new BaseException("bad parameters - do not create fines for media copies");
    }

    if (fineAmount != null) {
      // The fine is charged to the siteID argument, not to the copy's site, so the caller decides
      // which site owns the fine.
      Fine fine = Fine.create(siteID, FineSpecs.FINE_LOST, patronID, copy.getBibID(), copy.getCopyID());
      fine.setAmount(fineAmount);

      if (finePayment != null) {
        fine.setAmountPaid(finePayment);
      }

      if (waivedAmount != null) {
        fine.setAmountWaived(waivedAmount);
      }

      fine = EJBHelper.update(fine);
      fineID = fine.getFineID();
    }

    return fineID;
  }

  /**
   * Makes two saves: the shared helper saves the status and patron, then the copy is loaded again
   * so the lost date is written on top.
   */
  public static void makeCopyLost(Long siteID, Long patronID, Long copyID, Timestamp dateLost) throws Exception {
    makeCopyLostAndCreateFine(siteID, patronID, copyID, null, null, null);

    Copy c = Copy.findByPrimaryKey(copyID);
    c.setDateLost(dateLost);
    c = EJBHelper.update(c);
  }

  public static void makeCopyLost(Long siteID, Long patronID, Long copyID) throws Exception {
    makeCopyLostAndCreateFine(siteID, patronID, copyID, null, null, null);
  }

  public static void makeCopyLostAndBilled(Long siteID, Long patronID, Long copyID, Timestamp dateLost, Timestamp dateBilled) throws Exception {
    makeCopyLostAndBilled(siteID, patronID, copyID, dateLost, dateBilled, null);
  }

  /**
   * Needs a CopyTextbook row for the copy, so this overload suits textbook copies; a null amount
   * clears the billed amount.
   */
  public static void makeCopyLostAndBilled(Long siteID, Long patronID, Long copyID, Timestamp dateLost, Timestamp dateBilled, Long amount) throws Exception {
    makeCopyLost(siteID, patronID, copyID, dateLost);

    CopyTextbook c = CopyTextbook.findByPrimaryKey(copyID);
    c.setBilledDate(dateBilled);
    c.setBilledAmount(amount);
    c = EJBHelper.update(c);
  }

  /**
   * Goes through the amount overload with a null amount, which uses the current time for both the
   * lost date and the billed date.
   */
  public static void makeCopyLostAndBilled(Long siteID, Long patronID, Long copyID) throws Exception {
    makeCopyLostAndBilled(siteID, patronID, copyID, null);
  }

  public static void makeCopyLostAndBilled(Long siteID, Long patronID, Long copyID, Long amount) throws Exception {
    makeCopyLostAndBilled(siteID, patronID, copyID, TimestampHelper.getNow(), TimestampHelper.getNow(), amount);
  }

  /**
   * The copy is found by barcode within the given collection type; no waived amount is set.
   */
  public static Long makeCopyLostAndCreateFine(Long siteID, Long patronID, String copyBarcode, Long fineAmount,
      Long finePayment, int collectionType) throws Exception {
    Copy copy = Copy.findByCopyBarcode(siteID, copyBarcode, collectionType);
    return makeCopyLostAndCreateFine(siteID, patronID, copy.getCopyID(), fineAmount, finePayment, null);
  }

  /**
   * The primitive amounts are boxed, so a fine is always created here, even for a zero amount.
   */
  public static Long makeCopyLostAndCreateFine(Long siteID, Long patronID, Long copyID, long fineAmount,
      long finePayment) throws Exception {
    return makeCopyLostAndCreateFine(siteID, patronID, copyID, new Long(fineAmount), new Long(finePayment), null);
  }

  public static Long makeCopyLostAndCreateFine(Long siteID, Long patronID, Long copyID, long fineAmount,
      long finePayment, long waivedAmount) throws Exception {
    return makeCopyLostAndCreateFine(siteID, patronID, copyID, new Long(fineAmount), new Long(finePayment),
        new Long(waivedAmount));
  }

  /**
   * Setting the department and clearing the location means only one checkout target is recorded;
   * the patron is cleared so the department is the holder.
   */
  public static void makeAssetItemLostForDepartment(TestDepartment department, Long copyID) throws Exception {
    Copy c = Copy.findByPrimaryKey(copyID);

    CopyAsset ca = c.getCopyAsset();
    ca.setCheckoutSiteDeptID(department.getSiteDeptID());
    ca.setCheckoutLocationID(null);

    c.setPatronID(null);
    c.setStatus(CopySpecs.STATUS_LOST);
    c = EJBHelper.update(c);
  }

  /**
   * Mirror of the department version: the location is set and the department is cleared.
   */
  public static void makeAssetItemLostForLocation(TestLocation location, Long copyID) throws Exception {
    Copy c = Copy.findByPrimaryKey(copyID);
    c.getCopyAsset().setCheckoutSiteDeptID(null);
    c.getCopyAsset().setCheckoutLocationID(location.getLocationID());
    c.setPatronID(null);
    c.setStatus(CopySpecs.STATUS_LOST);
    c = EJBHelper.update(c);
  }

  public static void attachLocationToCopy(Long copyID, Long locationID) throws Exception {
    // A null copy ID does nothing; a null location ID clears the copy's location.
    if (copyID != null) {
      Copy c = Copy.findByPrimaryKey(copyID);
      c.setLocationID(locationID);
      c = EJBHelper.update(c);
    }
  }

  public static Long addCopyNote(Long copyID, String text, boolean urgencyFlag) throws Exception {
    // Each call takes more than a second because of the pause below, so adding many notes slows a
    // test noticeably.
    CopyNote copyNote = CopyNote.create(copyID, urgencyFlag, text);
    // wait a bit, so ordering by created always works
    Thread.sleep(1100);
    return copyNote.getCopyNoteID();
  }

  public static void removeCopyNote(Long noteID) throws Exception {
    // ignore if copynote already deleted
    if (noteID != null) {
      try {
        CopyNote copyNote = CopyNote.findByPrimaryKey(noteID);
        EJBHelper.removeNoThrow(copyNote);
      } catch (FinderException fex) {
        // ignore
      }
    }
  }

  public static void removeCopyNotes(Long[] copyNotes) throws Exception {
    // The array itself must not be null; null entries are skipped by removeCopyNote.
    for (int index = 0; index < copyNotes.length; index++) {
      Long copyNoteID = copyNotes[index];
      removeCopyNote(copyNoteID);
    }
  }

  /**
   * Unlike inventoryCopy and makeUnaccountedFor, this saves and then calls forceWrite on the copy.
   */
  public static void setCopyDateLastAccountedFor(Long copyID, Timestamp dateAccountedFor) throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);

    copy.setDateLastAccountedFor(dateAccountedFor);

    copy = EJBHelper.update(copy);
    EJBHelper.forceWrite(copy);
  }

  /**
   * Saves the lost date and then calls forceWrite; the status is not changed.
   */
  public static void setDateLost(Long copyID, Timestamp dateLost) throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setDateLost(dateLost);
    copy = EJBHelper.update(copy);
    EJBHelper.forceWrite(copy);
  }

  public static void setDateLastAccountedFor(Long copyID, Timestamp dateLastAccountedFor) throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setDateLastAccountedFor(dateLastAccountedFor);
    copy = EJBHelper.update(copy);
    EJBHelper.forceWrite(copy);
  }

  public static Long getCopyID(Long siteID, String copyBarcode) throws Exception {
    // Collection type 0 is passed to the barcode lookup; getCopyIDTextbook passes 1 instead.
    Copy copy = Copy.findByCopyBarcode(siteID, copyBarcode, 0);
    return copy.getCopyID();
  }

  /**
   * Any failure, including no copy with that barcode, gives null instead of an exception.
   */
  public static Long getCopyIDNoThrow(Long siteID, String copyBarcode) throws Exception {
    Long copyID = null;

    try {
      copyID = getCopyID(siteID, copyBarcode);
    } catch (Exception ex) {
      // ignore
    }

    return copyID;
  }

  public static Long getCopyIDTextbook(Long siteID, String copyBarcode) throws Exception {
    Copy copy = Copy.findByCopyBarcode(siteID, copyBarcode, 1);
    return copy.getCopyID();
  }

  /**
   * Asks a database function for the custodian name and returns the first column of the first row,
   * or null when no row comes back.
   */
  public static String getCopyCustodianName(Long CopyID) throws Exception {
    String result = null;

    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    String sql = "SELECT CircCatAdmin.GetCustodianNameFromHierarchy(" + CopyID + ") AS CustodianName\n";

    try {
      conn = DbUtil.getCircCatAdminConnectionForTesting();
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);

      if (rs.next()) {
        result = rs.getString(1);
      }
    } finally {
      DbUtilCommon.closeNoThrow(rs, stmt, conn);
    }

    return result;
  }

  public static void setCopyPrice(Long copyID, Long price) throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setPrice(price);
    copy = EJBHelper.update(copy);
  }

  /**
   * this is really really evil - usually only needs to be done in really edge cases testing Make sure you know what you
   * are doing.
   */
  public static void setCopyDateCreated(Long copyID, Timestamp newDateCreated) throws Exception {
    // The date is turned into a database literal by TimestampHelper; the Created column cannot be
    // set through the entity, so SQL is used.
    String sql = "UPDATE Copy SET Created = " + TimestampHelper.makeLiteralForDatabase(newDateCreated)
        + " WHERE CopyID = " + copyID;

    Connection conn = null;

    try {
      // Pending entity writes are pushed out first, and the cached Copy is invalidated after the
      // update, so a later find reads the new Created value rather than a cached one.
      EJBHelper.forceWrite();
      conn = DbUtil.getCircCatAdminConnectionForTesting();
      DbUtilCommon.executeUpdate(conn, sql);
      EJBHelper.invalidateEntityCache(Copy.class, copyID);
    } catch (SQLException ex) {
      // Only SQL errors are wrapped, with the SQL text added to the message; other exceptions pass
      // through unchanged.
      throw new BaseException("SQL error: sql = " + sql, ex);
    } finally {
      DbUtil.closeNoThrow(conn);
    }
  }

  public static void setCopyCustodian(TestAssetItem ai, Long patronID) throws Exception {
    // The custodian is stored on the CopyAsset row, so the copy must be an asset item.
    CopyAsset copy = CopyAsset.findByPrimaryKey(ai.getCopyID());

    copy.setCustodian(patronID);
    copy = EJBHelper.update(copy);
  }

  public static void setCopyCustodian(TestAssetAndItem ai, ITestPatron patron) throws Exception {
    setCopyCustodian(ai, patron.getPatronID());
  }

  public static void setCopyCustodian(TestAssetAndItem ai, Long patronID) throws Exception {
    setCopyCustodian(ai.item, patronID);
  }

  public static void setCopyCustodian(TestAssetAndItems ai, Long patronID) throws Exception {
    // Sets the same custodian on every item of the group, in array order.
    for (int x = 0; x < ai.items.length; x++) {
      setCopyCustodian(ai.items[x], patronID);
    }
  }

  /**
   * Creates the copy already checked out to the patron with the given dates, then attaches the
   * site to the bib so the bib is visible at that site.
   */
  public static Long addCheckedOutCopy(Long siteID, Long bibID, String barcode, String callNumber, Long patronID,
      Timestamp dateDue, Timestamp dateOut) throws Exception {
    Copy copy = Copy.create(siteID, bibID, barcode, null, true);
    copy.setCallNumber(callNumber);
    copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
    copy.setPatronID(patronID);
    copy.setDateDue(dateDue);
    copy.setDateOut(dateOut);
    copy = EJBHelper.update(copy);

    Long result = copy.getCopyID();

    TestBibHelper.attachSiteToBib(bibID, siteID);

    return result;
  }

  public static void checkOutCopy(ITestCopy copy, ITestPatron patron, Timestamp dateDue, Timestamp dateOut)
      throws Exception {
    // Does not check the current status, so an already checked-out copy is simply reassigned to
    // the new patron and dates.
    Copy theCopy = Copy.findByPrimaryKey(copy.getCopyID());

    theCopy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
    theCopy.setPatronID(patron.getPatronID());
    theCopy.setDateDue(dateDue);
    theCopy.setDateOut(dateOut);

    theCopy = EJBHelper.update(theCopy);
  }

  public static void removeCopy(Long copyID) throws Exception {
    // ignore if copy already deleted
    if (copyID != null) {
      // Order matters: the copy is deleted, then its queued state events are cleared, then the
      // helper waits for offline circulation statistics. A missing copy is ignored, but a failed
      // delete still throws.
      try {
        Copy copy = Copy.findByPrimaryKey(copyID);
        EJBHelper.delete(copy);
        removeCopyStateTransactions(copyID);
        TestStatHelper.waitForOfflineCirculationStatsMaybe();
      } catch (FinderException ex) {
        // ignore
      }
    }
  }

  public static void removeCopy(TestCopyBase testCopy) throws Exception {
    if (testCopy != null) {
      removeCopy(testCopy.ID);
    }
  }

  public static void removeCopies(TestCopyBase[] copies) throws Exception {
    for (int index = 0; index < copies.length; index++) {
      TestCopyBase copy = copies[index];

      // Null elements and elements without an ID are skipped, so test objects that were never
      // added can be passed.
      if ((copy != null) && (copy.ID != null)) {
        removeCopy(copy.ID);
      }
    }
  }

  public static void removeCopies(Long[] copyIDs) throws Exception {
    // Null IDs in the array are passed on and ignored by removeCopy.
    for (int index = 0; index < copyIDs.length; index++) {
      Long copyID = copyIDs[index];
      removeCopy(copyID);
    }
  }

  public static void setCopyVendor(Long copyID, String vendor) throws Exception {
    CopyLibrary copy = CopyLibrary.findByPrimaryKey(copyID);
    copy.setVendor(vendor);
    copy = EJBHelper.update(copy);
  }

  /**
   * Only saves; unlike setCopyDateLastAccountedFor, there is no forceWrite.
   */
  public static void inventoryCopy(Long copyID, Timestamp dateLastAccountedFor) throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setDateLastAccountedFor(dateLastAccountedFor);
    copy = EJBHelper.update(copy);
  }

  public static void inventoryCopy(Long siteID, String copyBarcode, Timestamp dateLastAccountedFor) throws Exception {
    // Looks the copy up within collection type 0 and then delegates to the ID version.
    Copy copy = Copy.findByCopyBarcode(siteID, copyBarcode, 0);
    inventoryCopy(copy.getCopyID(), dateLastAccountedFor);
  }

  /**
   * Unlike addCopy and addCheckedOutCopy, this does not attach the site to the bib.
   */
  public static Long addLostCopy(Long siteID, Long bibID, String barcode, String callNumber) throws Exception {
    Copy copy = Copy.create(siteID, bibID, barcode, null, true);
    copy.setCallNumber(callNumber);
    copy.setStatus(CopySpecs.STATUS_LOST);
    copy = EJBHelper.update(copy);

    return copy.getCopyID();
  }

  /**
   * The caller owns the connection and it is not closed here; only the statement is closed.
   */
  public static void setAssetItemXMLData(Connection conn, Long copyID, String xmlData) throws Exception {
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      stmt = conn.prepareStatement("UPDATE CopyAsset SET XMLData=? WHERE CopyID = ?");

      // The XML is passed as a character stream with its length; a null xmlData throws before
      // anything is written.
      stmt.setCharacterStream(1, new StringReader(xmlData), xmlData.length());
      stmt.setObject(2, copyID);

      // The test fails unless exactly one row changed, so an unknown copy ID or a copy without an
      // asset row is caught here.
      Assert.assertEquals("copy row not modified", 1, stmt.executeUpdate());
      // The row was changed behind the entity layer, so the whole CopyAsset cache is invalidated.
      EJBHelper.invalidateEntityCache(CopyAsset.class);
    } finally {
      DbUtil.closeNoThrow(rs, stmt, null);
    }
  }

  public static String getAssetItemXMLData(Connection conn, Long copyID) throws Exception {
    Statement stmt = null;
    ResultSet rs = null;

    String result = null;

    try {
      stmt = conn.createStatement();
      // Returns null when the copy has no asset row; the column is read with the NText reader.
      rs = stmt.executeQuery("SELECT XMLData FROM CopyAsset WHERE CopyID = " + copyID);

      if (rs.next()) {
        result = DbUtil.getNTextFromResultSet(rs, "XMLData");
      }
    } finally {
      DbUtil.closeNoThrow(rs, stmt, null);
    }

    return result;
  }

  /**
   * Copies the test object's fields onto a new Copy without saving it; callers save afterwards.
   * The barcode and e-book URL are always copied, and acquired only when set.
   */
  private static void populateCopyWithTestObjectData(TestCopyBase testCopyObject, Copy copy) throws Exception {
    copy.setCopyBarcode(testCopyObject.barcode);
    copy.setLanvalixEBookURL(testCopyObject.getLanvalixEBookURL());
    if (testCopyObject.acquired != null) {
      copy.setAcquired(testCopyObject.acquired);
    }

    // TestCopyTextbook is tested first, so its branch runs for any object that passes both checks;
    // objects of neither type throw.
    if (testCopyObject instanceof TestCopyTextbook) {
      TestCopyTextbook testCopy = (TestCopyTextbook) testCopyObject;
      copy.getCopyTextbook().setCondition(testCopy.condition);
    } else if (testCopyObject instanceof TestCopy) {
      TestCopy testCopy = ((TestCopy) testCopyObject);
      copy.setCallNumber(testCopy.callNumber);
      copy.setLocationID(testCopy.getLocationID());

      // Each library field is copied only when it is not null, so the CopyLibrary keeps whatever
      // the create call gave it for fields left unset.
      if (testCopy.description1 != null) {
        copy.getCopyLibrary().setDescription1(testCopy.description1);
      }

      if (testCopy.description2 != null) {
        copy.getCopyLibrary().setDescription2(testCopy.description2);
      }

      if (testCopy.description3 != null) {
        copy.getCopyLibrary().setDescription3(testCopy.description3);
      }

      if (testCopy.enumeration1 != null) {
        copy.getCopyLibrary().setEnumeration1(testCopy.enumeration1);
      }

      if (testCopy.enumeration2 != null) {
        copy.getCopyLibrary().setEnumeration2(testCopy.enumeration2);
      }

      if (testCopy.enumeration3 != null) {
        copy.getCopyLibrary().setEnumeration3(testCopy.enumeration3);
      }

      if (testCopy.copyNumber != null) {
        copy.getCopyLibrary().setCopyNumber(testCopy.copyNumber);
      }

      if (testCopy.fundingSource != null) {
        copy.getCopyLibrary().setFundingSource(testCopy.fundingSource);
      }

      if (testCopy.subLocation != null) {
        copy.getCopyLibrary().setSublocation(testCopy.subLocation);
      }

      if (testCopy.vendor != null) {
        copy.getCopyLibrary().setVendor(testCopy.vendor);
      }

      if (testCopy.circTypeID != null) {
        copy.setCircTypeID(testCopy.circTypeID);
      }
    } else {
      throw new Exception("Invalid instance of test copy object");
    }

    // the price stuff
    copy.setPrice(testCopyObject.price);

    copy.setReplacementCost(testCopyObject.replacementCost);

    // Price and replacement cost are always copied, even when null. With both null, the currency
    // unit is cleared. A given code is looked up. Otherwise the region default is used and its
    // code is written back: a price of 500 with no code gives the default unit and sets
    // currencyCode to the default code.
    if ((testCopyObject.price == null) && (testCopyObject.replacementCost == null)) {
      copy.setCurrencyUnitID(null);
    } else if (testCopyObject.currencyCode != null) {
      copy.setCurrencyUnitID(CurrencyUnit.findByCharacterCode(testCopyObject.currencyCode).getCurrencyUnitID());
    } else {
      // Default to the region format currency if none was passed in
      copy.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
      testCopyObject.currencyCode = CurrencyUnitSpecs.defaultRegionFormatCurrencyCharacterCode();
    }

    // The status is copied only when given. The date last accounted for is always copied, so
    // callers fill it in first or it becomes null.
    if (testCopyObject.getStatus() != null) {
      copy.setStatus(testCopyObject.getStatus());
    }

    copy.setDateLastAccountedFor(testCopyObject.getDateLastAccountedFor());
  }

  /**
   * Both circulation type and price are left null.
   */
  public static Long addCopy(Long siteID, Long bibID, String barcode, String callNumber) throws Exception {
    // by default, pass in NULL for CircTypeID and Price, which just happen to be the next 2 params in the method
    return addCopy(siteID, bibID, barcode, callNumber, null, null);
  }

  public static Long addCopy(Long siteID, Long bibID, String barcode, String callNumber, Long circTypeID)
      throws Exception {
    // by default, pass in NULL for Price, which just happens to be the next param in the method
    return addCopy(siteID, bibID, barcode, callNumber, circTypeID, null);
  }

  // This addCopy accepts all the data as parameters so there is no ambiguity in usage of the other methods
  public static Long addCopy(Long siteID, Long bibID, String barcode, String callNumber, Long circTypeID, Long price)
      throws Exception {
    // The copy is created and saved; the currency unit is set only when a price is given, and then
    // always to the region default.
    Copy copy = Copy.create(siteID, bibID, barcode, null, true);

    if (circTypeID != null) {
      copy.setCircTypeID(circTypeID);
    }
    copy.setCallNumber(callNumber);

    // setting copy price as requested in test case - defaulting currency type to the region format default
    if (price != null) {
      copy.setPrice(price);
      copy.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
    }

    copy = EJBHelper.update(copy);

    Long result = copy.getCopyID();

    TestBibHelper.attachSiteToBib(bibID, siteID);

    return result;
  }

  /**
   * Builds the copy straight from the TestCopy getters instead of populateCopyWithTestObjectData.
   * The currency lookup uses the caller's connection, and the copy is not marked for removal, so
   * the caller must remove it.
   */
  public static Long addCopy(Long siteID, TestCopy testCopy, Connection conn) throws Exception {
    Copy copy = Copy.create(siteID, testCopy.getBibID(), testCopy.getBarcode(), null, true);

    if (testCopy.getCircTypeID() != null) {
      copy.setCircTypeID(testCopy.getCircTypeID());
    }
    copy.setCallNumber(testCopy.getCallNumber());

    // setting copy price as requested in test case - defaulting currency type to the region format default
    if (testCopy.getPrice() != null) {
      copy.setPrice(testCopy.getPrice());

      // With a price but no code, the region default code is used and stored back in the test
      // object, so later assertions can read it.
      String currencyCharacterCode = null;
      if (testCopy.getCurrencyCode() != null) {
        currencyCharacterCode = testCopy.getCurrencyCode();
      } else {
        currencyCharacterCode = CurrencyUnitSpecs.defaultRegionFormatCurrencyCharacterCode();
        testCopy.setCurrencyCode(currencyCharacterCode);
      }
      copy.setCurrencyUnitID(CurrencyValueTestObjectHelper.currencyUnitIDForCharacterCode(conn, currencyCharacterCode));
    }

    if (testCopy.getStatus() != null) {
      copy.setStatus(testCopy.getStatus());
    }

    // With no date given, only the test object gets the copy's created timestamp; otherwise the
    // given date is written onto the copy.
    if (testCopy.getDateLastAccountedFor() == null) {
      testCopy.setDateLastAccountedFor(copy.getCreated());
    } else {
      copy.setDateLastAccountedFor(testCopy.getDateLastAccountedFor());
    }

    if (testCopy.getLanvalixEBookURL() != null) {
      copy.setLanvalixEBookURL(testCopy.getLanvalixEBookURL());
    }

    copy = EJBHelper.update(copy);

    Long result = copy.getCopyID();

    // The generated ID goes back into the test object, and the site is attached to the bib after
    // the save.
    testCopy.ID = copy.getCopyID();
    TestBibHelper.attachSiteToBib(testCopy.getBibID(), siteID);

    return result;
  }

  public static void addCopies(Long siteID, Long bibID, TestCopyBase[] copies) throws Exception {
    // Each copy goes through addCopy(Long, Long, TestCopyBase), which writes each generated ID
    // back into its test object.
    for (int i = 0; i < copies.length; i++) {
      addCopy(siteID, bibID, copies[i]);
    }
  }

  public static void addCopy(TestSiteBase site, TestBibAndCopyBase bibCopy, TestCopyBase copy) throws Exception {
    addCopy(site.getSiteID(), bibCopy.testBib.ID, copy);
  }

  public static void addStateCopy(Long siteID, Long stateBibID, TestCopyBase testCopy) throws Exception {
    // The state bib ID is mapped to the local bib row before adding, so the local BibMaster for
    // that state bib must already exist.
    Long bibID = BibMaster.findByStateBibID(stateBibID).getBibID();
    addCopy(siteID, bibID, testCopy);
  }

  public static void addStateCopy(Long siteID, Long stateBibID, TestCopyBase[] testCopy) throws Exception {
    for (int i = 0; i < testCopy.length; i++) {
      addStateCopy(siteID, stateBibID, testCopy[i]);
    }
  }

  /**
   * Adds a copy to a bib given by ID. The bib's collection type decides whether a state copy ID is
   * needed; the copy is created, filled from the test object, its type-specific row is saved, and
   * the site is checked and attached.
   */
  public static void addCopy(Long siteID, Long bibID, TestCopyBase testCopy) throws Exception {
    BibMaster bm = BibMaster.findByPrimaryKey(bibID);
    Long stateID = null;
    // A state copy ID is looked up only for bibs of collection type 1; getAndOrSetCopyStateID
    // still returns null unless the test object is a TestStateCopyTextbook.
    if (bm.getCollectionType() == 1) {
      stateID = getAndOrSetCopyStateID(testCopy);
    }

    Copy copy = Copy.create(stateID, siteID, bibID, testCopy.barcode, testCopy.circTypeID, false);

    // The date is set on the test object before populating because populateCopyWithTestObjectData
    // copies it onto the copy; a missing date thus becomes the copy's created time on both.
    if (testCopy.getDateLastAccountedFor() == null) {
      testCopy.setDateLastAccountedFor(copy.getCreated());
    }
    populateCopyWithTestObjectData(testCopy, copy);

    // send the newly assigned ID back out to the caller, so the caller can
    // use it in subsequent tests
    testCopy.ID = copy.getCopyID();

    // A textbook test object has its textbook fields copied through the value object; otherwise
    // the copy's own collection type picks which row is saved: 1 saves the CopyTextbook, 4 the
    // CopyAsset, anything else the CopyLibrary.
    if (testCopy instanceof TestCopyTextbook) {
      copy.setLocationID(((TestCopyTextbook) testCopy).getLocationID());
      CopyTextbookVO ctv = copy.getCopyTextbookValue();

      ctv.setStateCopyID(((TestCopyTextbook) testCopy).getStateCopyID());
      ctv.setCircSinceLastConditionChange(((TestCopyTextbook) testCopy).textbookCircSinceLastConditionChange);
      ctv.setBilledDate(((TestCopyTextbook) testCopy).getBilledDate());
      ctv.setBilledAmount(((TestCopyTextbook) testCopy).getBilledAmount());
      ctv.setCondition(((TestCopyTextbook) testCopy).getCondition());
      ctv.setUnknownBarcode(((TestCopyTextbook) testCopy).isUnknownBarcode());
      ctv.setDeleteOnCheckin(((TestCopyTextbook) testCopy).isDeleteOnCheckin());
      ctv = EJBHelper.update(ctv);

    } else if (copy.getCollectionType() == 1) {
      CopyTextbook copyTextbook = copy.getCopyTextbook();
      EJBHelper.update(copyTextbook);
    } else if (copy.getCollectionType() == 4) {
      CopyAsset copyAsset = copy.getCopyAsset();
      EJBHelper.update(copyAsset);
    } else {
      CopyLibrary copyLibrary = copy.getCopyLibrary();
      EJBHelper.update(copyLibrary);
    }

    copy = EJBHelper.update(copy);

    testCopy.setSiteID(siteID);
    // The circulation type is read back after the save, so the test object holds what was stored,
    // including any value the create call chose.
    testCopy.circTypeID = copy.getCircTypeID();

    // for textbook imports, we need to manually attach the site to the bib
    if (siteID != null) {
      ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
      // On a district media site the test fails unless the bib's collection type is 2.
      if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID()))
        Assert.assertEquals("Bib collection type must be district media when adding copy to "
            + "media site (this can be done in tests by adding bib to a media site).", 2,
            bm.getCollectionType());

      TestBibHelper.attachSiteToBib(bibID, siteID);
    }

    // schedule copy for removal from DB at end of JUnit for this test case, unless the test case explicitly removes it.
    EntityTestSetup.markForRemove(testCopy);

  }

  /**
   * Acts only on TestTextbookBibAndCopies; other wrappers do nothing. Each entry of
   * copiesToCheckout is an index into the wrapper's copies array; that copy is added and then
   * checked out to the patron with the class ID.
   */
  public static void addCheckedOutCopyToClass(Long siteID, ITestWrapper tw, int[] copiesToCheckout, Long patronID,
      Timestamp dateDue, Timestamp dateOut, Long classID) throws Exception {
    if (tw instanceof TestTextbookBibAndCopies) {
      TestTextbookBibAndCopies bibCopyObject = (TestTextbookBibAndCopies) tw;

      for (int i = 0; i < copiesToCheckout.length; i++) {
        addCopy(siteID, bibCopyObject.bib, bibCopyObject.copies[copiesToCheckout[i]]);
        TestCircHelper.checkOutCopy(bibCopyObject.copies[copiesToCheckout[i]].ID, patronID, dateDue, dateOut, null,
            classID);
      }
    }
  }

  public static void addCopies(Long siteID, TestBibBase bib, TestCopyBase[] copies) throws Exception {
    // Each copy goes through addCopy(Long, TestBibBase, TestCopyBase), which runs a state sync for
    // state textbook copies.
    for (int i = 0; i < copies.length; i++) {
      addCopy(siteID, bib, copies[i]);
    }
  }

  public static void addCopies(ITestSite site, TestBibBase bib, TestCopyBase[] copies) throws Exception {
    for (int i = 0; i < copies.length; i++) {
      addCopy(site.getSiteID(), bib, copies[i]);
    }
  }

  public static Long addCopy(TestSiteBase site, TestBibBase testBib, TestCopyBase testCopy) throws Exception {
    return addCopy(site.getSiteID(), testBib, testCopy);
  }

  public static Long addCopy(TestSite site, TestBibBase testBib, TestCopyBase testCopy) throws Exception {
    return addCopy(site.getSiteID(), testBib, testCopy);
  }

  public static Long addCopy(Long siteID, TestBibBase bib, TestCopyBase testCopy) throws Exception {
    return addCopy(siteID, bib, testCopy, null, true);
  }

  /**
   * With a null site, the site checks, the bib attach and the media circulation type step are all
   * skipped.
   */
  public static Long addCopyToNoSite(TestBibBase bib, TestCopyBase testCopy) throws Exception {
    return addCopy(null, bib, testCopy, null, true);
  }

  /**
   * The returned IDs are in the same order as the test objects.
   */
  public static Long[] addCopiesToNoSite(TestBibBase bib, TestCopyBase[] testCopies) throws Exception {
    Long[] copyIDs = new Long[testCopies.length];
    for (int i = 0; i < testCopies.length; i++) {
      copyIDs[i] = addCopy(null, bib, testCopies[i], null, true);
    }
    return copyIDs;
  }

  // Allows the caller to specify whether a state sync should be triggered
  public static Long addCopy(Long siteID, TestBibBase bib, TestCopyBase testCopy, Long circTypeID, boolean runStateSync)
      throws Exception {
    // The bib and the copy must both be textbook types or both be other types. A TestTextbook bib
    // with a plain TestCopy throws before anything is created.
    if ((bib instanceof TestTextbook) != (testCopy instanceof TestCopyTextbook))
      throw new Exception("The copy must match the bib type");

    try {
      Long stateCopyID = null;
      // A state copy ID is fetched only for textbook bibs, and only TestStateCopyTextbook objects
      // get a non-null one.
      if (bib instanceof TestTextbook)
        stateCopyID = getAndOrSetCopyStateID(testCopy);

      Long bibID = bib.ID;
      // A state textbook bib is resolved to its local bib ID, and that ID is used from here on and
      // written back with setBibID.
      if (bib instanceof TestStateTextbook) {
        BibMaster bm = BibMaster.findByStateBibID(((TestStateTextbook) bib).getStateBibID());
        bibID = bm.getBibID();
      }

      Copy copy = Copy.create(stateCopyID, siteID, bibID, testCopy.barcode, circTypeID, false);

      if (testCopy instanceof TestCopyTextbook) {
        TestCopyTextbook tct = (TestCopyTextbook) testCopy;
        // The state copy ID is read back from the created textbook row, so the test object matches
        // what was stored.
        tct.setStateCopyID(copy.getCopyTextbook().getStateCopyID());
      }

      if (testCopy.getDateLastAccountedFor() == null) {
        testCopy.setDateLastAccountedFor(copy.getCreated());
      }

      // The ID is set before populating so later steps that read tct.ID, such as setCopyID on the
      // value object, see the new ID.
      testCopy.ID = copy.getCopyID();
      populateCopyWithTestObjectData(testCopy, copy);
      testCopy.setBibID(bibID);

      // The circTypeID argument replaces the TestCopy's own value after populate has already
      // copied the old value onto the copy. With the object holding 5 and the argument null, the
      // copy keeps 5, the test object ends with null, and the check at 926 is skipped.
      if (testCopy instanceof TestCopy) {
        ((TestCopy) testCopy).circTypeID = circTypeID;
      }

      if (testCopy instanceof TestCopyTextbook) {
        TestCopyTextbook tct = (TestCopyTextbook) testCopy;
        copy.setLocationID(tct.getLocationID());
        CopyTextbookVO ct = copy.getCopyTextbookValue();

        ct.setCircSinceLastConditionChange(tct.textbookCircSinceLastConditionChange);
        ct.setCondition(tct.getCondition());
        ct.setStateCopyID(tct.getStateCopyID());
        ct.setUnknownBarcode(tct.isUnknownBarcode());
        ct.setBilledDate(tct.getBilledDate());
        ct.setBilledAmount(tct.getBilledAmount());
        ct.setDeleteOnCheckin(tct.isDeleteOnCheckin());

        // A currency unit is set only when there is a billed amount, and then always to the region
        // default.
        if (tct.getBilledAmount() != null) {
          ct.setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
        } else {
          ct.setCurrencyUnitID(null);
        }

        ct.setBudgetCategoryID(tct.getBudgetCategoryID());
        ct.setCopyID(tct.ID);
        ct.setPurchaseOrderNumber(tct.getPurchaseOrderNumber());

        copy.setCopyTextbookValue(ct);
      }

      if (testCopy.circTypeID != null) {
        copy.setCircTypeID(testCopy.circTypeID);
      }
      // for textbook imports, we need to manually attach the site to the bib
      if (siteID != null) {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID())) {
          BibMaster bm = BibMaster.findByPrimaryKey(bibID);
          Assert.assertEquals("Bib collection type must be district media when adding copy to "
              + "media site (this can be done in tests by adding bib to a media site).", 2,
              bm.getCollectionType());
        }
        TestBibHelper.attachSiteToBib(bibID, siteID);

        // On district media sites the circulation type is also stored on the site-bib row, taken
        // from the test object.
        if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID())) {
          SiteBib siteBib = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibID));
          siteBib.setMediaCircTypeID(testCopy.circTypeID);
          siteBib = EJBHelper.update(siteBib);
        }
      }

      // treat Library updates specially, the entity/DB cache has an issue with saving after a delete where
      // the unsaved copylibrary shows up in the cache. So update it so it is flushed/updated
      if (copy.getCopyLibrary() != null) {
        EJBHelper.update(copy.getCopyLibrary());
      }
      copy = EJBHelper.update(copy);
      // Categories are replaced after the final save, and only when the list is not empty.
      if (null != testCopy.getCopyCategory() && testCopy.getCopyCategory().size() > 0) {
        addCategories(copy, testCopy.getCopyCategory());
      }

      testCopy.setSiteID(siteID);
      // State synchronization runs only when the caller asks for it and the copy is a state
      // textbook copy.
      if (testCopy instanceof TestStateCopyTextbook && runStateSync) {
        EntityTestSetup.runStateSynchronizationNow();
      }

      // schedule copy for removal from DB at end of JUnit for this test case, unless the test case explicitly removes
      // it.
      EntityTestSetup.markForRemove(testCopy);

    } catch (Exception ex) {
      throw ex;
    }

    // The same ID that was written into the test object is returned.
    return testCopy.ID;
  }

  /**
   * Same steps as the runStateSync overload, except a state sync always runs for state textbook
   * copies, and the textbook currency unit and purchase order number are not set.
   */
  public static Long addCopy(Long siteID, TestBibBase bib, TestCopyBase testCopy, Long circTypeID) throws Exception {
    if ((bib instanceof TestTextbook) != (testCopy instanceof TestCopyTextbook)) {
      throw new Exception("The copy must match the bib type");
    }

    try {
      Long stateCopyID = null;
      if (bib instanceof TestTextbook)
        stateCopyID = getAndOrSetCopyStateID(testCopy);

      Long bibID = bib.ID;
      if (bib instanceof TestStateTextbook) {
        BibMaster bm = BibMaster.findByStateBibID(((TestStateTextbook) bib).getStateBibID());
        bibID = bm.getBibID();
      }

      Copy copy = Copy.create(stateCopyID, siteID, bibID, testCopy.barcode, circTypeID, false);

      if (testCopy instanceof TestCopyTextbook) {
        TestCopyTextbook tct = (TestCopyTextbook) testCopy;
        tct.setStateCopyID(copy.getCopyTextbook().getStateCopyID());
      }

      if (testCopy.getDateLastAccountedFor() == null)
        testCopy.setDateLastAccountedFor(copy.getCreated());

      testCopy.ID = copy.getCopyID();
      populateCopyWithTestObjectData(testCopy, copy);
      testCopy.setBibID(bibID);

      if (testCopy instanceof TestCopy)
        ((TestCopy) testCopy).circTypeID = circTypeID;

      if (testCopy instanceof TestCopyTextbook) {
        TestCopyTextbook tct = (TestCopyTextbook) testCopy;
        copy.setLocationID(tct.getLocationID());
        CopyTextbookVO ct = copy.getCopyTextbookValue();

        ct.setCircSinceLastConditionChange(tct.textbookCircSinceLastConditionChange);
        ct.setCondition(tct.getCondition());
        ct.setStateCopyID(tct.getStateCopyID());
        ct.setUnknownBarcode(tct.isUnknownBarcode());
        ct.setBilledDate(tct.getBilledDate());
        ct.setBilledAmount(tct.getBilledAmount());
        ct.setBudgetCategoryID(tct.getBudgetCategoryID());
        ct.setDeleteOnCheckin(tct.isDeleteOnCheckin());
        ct.setCopyID(tct.ID);

        copy.setCopyTextbookValue(ct);
      }

      if (testCopy.circTypeID != null)
        copy.setCircTypeID(testCopy.circTypeID);

      // for textbook imports, we need to manually attach the site to the bib
      if (siteID != null) {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID())) {
          BibMaster bm = BibMaster.findByPrimaryKey(bibID);
          Assert.assertEquals("Bib collection type must be district media when adding copy to "
              + "media site (this can be done in tests by adding bib to a media site).", 2,
              bm.getCollectionType());
        }
        TestBibHelper.attachSiteToBib(bibID, siteID);

        if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID())) {
          SiteBib siteBib = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibID));
          siteBib.setMediaCircTypeID(testCopy.circTypeID);
          siteBib = EJBHelper.update(siteBib);
        }
      }

      // treat Library updates specially, the entity/DB cache has an issue with saving after a delete where
      // the unsaved copylibrary shows up in the cache. So update it so it is flushed/updated
      if (copy.getCopyLibrary() != null)
        EJBHelper.update(copy.getCopyLibrary());

      copy = EJBHelper.update(copy);
      if (null != testCopy.getCopyCategory() && testCopy.getCopyCategory().size() > 0) {
        addCategories(copy, testCopy.getCopyCategory());
      }

      testCopy.setSiteID(siteID);
      if (testCopy instanceof TestStateCopyTextbook)
        EntityTestSetup.runStateSynchronizationNow();

      // schedule copy for removal from DB at end of JUnit for this test case, unless the test case explicitly removes
      // it.
      EntityTestSetup.markForRemove(testCopy);

    } catch (Exception ex) {
      throw ex;
    }

    return testCopy.ID;
  }

  /**
   * Replaces the copy's categories using its own pooled connection. The first statement removes
   * the copy's joins to categories of the copy's site, and the second inserts joins for the listed
   * IDs. Both run in one batch, so the delete always comes first.
   */
  private static void addCategories(Copy c, List<Long> categories) throws BaseException {
    PooledConnection con = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      con = new PooledConnection();
      stmt = con.createStatement();
      stmt.addBatch("DELETE CopyCategoryJoin\r\n" + "FROM Category \r\n"
          + "WHERE CopyCategoryJoin.CategoryID = Category.CategoryID \r\n" + "AND CopyCategoryJoin.CopyID = "
          + c.getCopyID() + " AND Category.siteID = " + c.getSiteID());

      if (categories.size() > 0) {
        // The list's toString form has its brackets stripped: a list of 3 and 7 prints as "[3, 7]"
        // and becomes "3, 7" for the IN clause.
        StringBuffer categoryList = new StringBuffer(categories.toString());
        String catList = categoryList.substring(1, categoryList.length() - 1);
        // The insert selects from Category filtered by the copy's site, so listed IDs that belong
        // to another site or do not exist are skipped without an error.
        stmt.addBatch(new StringBuilder()
            .append("INSERT INTO CopyCategoryJoin(CopyID, CategoryID) SELECT ").append(c.getCopyID())
            .append(", CategoryID ").append("FROM Category ").append("WHERE SiteID=").append(c.getSiteID()).append(" ")
            .append("AND CategoryID IN (").append(catList).append(")").toString());
      }
      stmt.executeBatch();
    } catch (SQLException e) {
      throw new BaseException("SQL Problem", e);
    } finally {
      DbUtilCommon.closeNoThrow(rs);
      DbUtilCommon.closeNoThrow(stmt);
      DbUtilCommon.closeNoThrow(con);
    }
  }

  /**
   * Gives a TestStateCopyTextbook a state copy ID if it has none, taking the next "sCopyID"
   * sequence value, and returns the stored ID; every other test object gets null.
   */
  private static Long getAndOrSetCopyStateID(TestCopyBase testCopy) throws Exception {
    Long stateCopyID = null;

    if (testCopy instanceof TestStateCopyTextbook) {
      TestStateCopyTextbook stateCopy = (TestStateCopyTextbook) testCopy;

      if (stateCopy.getStateCopyID() == null) {
        // Outside the state repository, the sequence has to be drawn in the state repository
        // context, so the thread's district context is switched and then restored by name in the
        // finally block, even if the lookup fails.
        if (!UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()) {
          // If sCopyID is not pre-fetched,
          // Lots of State data is faked in unit tests, so don't require
          // the sCopyID to be pre-fetched. So, do it here
          String originalContext = UserContext.getMyContextName();
          try {
            UserContext.getMyThreadUserContext()
                .setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
            stateCopy.setStateCopyID(((UtilFacade) EJBFactory.lookup(UtilFacadeBean.class))
                .getNextSequence("sCopyID", 1));
          } finally {
            UserContext.setMyContextName(originalContext);
          }
        } else {
          stateCopy
              .setStateCopyID(((UtilFacade) EJBFactory.lookup(UtilFacadeBean.class)).getNextSequence("sCopyID", 1));
        }
      }

      stateCopyID = ((TestCopyTextbook) testCopy).getStateCopyID();
    }

    return stateCopyID;
  }

  /**
   * Saves the new status and then writes a copy-modified audit with the caller's date, or the
   * current time when none is given.
   */
  public static void changeCopyStatusToOutForRepairs(Long copyID, Long originatorUserID, Timestamp createDate)
      throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    if (createDate == null) {
      createDate = TimestampHelper.getNow();
    }
    copy.setStatus(CopySpecs.STATUS_OUT_FOR_REPAIRS);
    copy = EJBHelper.update(copy);

    Audit.createAuditCopyModified(copy, 32768, createDate, originatorUserID, null, null);
  }

  /**
   * Same as the out-for-repairs helper with the available status and the same audit arguments.
   */
  public static void changeCopyStatusToAvailable(Long copyID, Long originatorUserID, Timestamp createDate)
      throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    if (createDate == null) {
      createDate = TimestampHelper.getNow();
    }
    copy.setStatus(CopySpecs.STATUS_AVAILABLE);
    copy = EJBHelper.update(copy);

    Audit.createAuditCopyModified(copy, 32768, createDate, originatorUserID, null, null);
  }

  /**
   * A last-accounted-for date a week back marks the copy unaccounted for; makeAccountedFor uses
   * tomorrow instead.
   */
  public static void makeUnaccountedFor(ITestCopy unacc) throws Exception {
    Copy copy = Copy.findByPrimaryKey(unacc.getCopyID());
    copy.setDateLastAccountedFor(TimestampHelper.gimmeAWeekAgo());
    copy = EJBHelper.update(copy);
  }

  public static void makeAccountedFor(ITestCopy acc) throws Exception {
    Copy copy = Copy.findByPrimaryKey(acc.getCopyID());
    copy.setDateLastAccountedFor(TimestampHelper.getTomorrow());
    copy = EJBHelper.update(copy);
  }

  /**
   * Changes only the status; the patron, lost date and fines are left unchanged.
   */
  public static void makeCopyLostStatusOnly(ITestCopy lost) throws Exception {
    makeCopyLostStatusOnly(lost.getCopyID());
  }

  public static void makeCopyLostStatusOnly(Long copyID) throws Exception {
    Copy copy = Copy.findByPrimaryKey(copyID);
    copy.setStatus(CopySpecs.STATUS_LOST);
    copy = EJBHelper.update(copy);
  }

  public static void makeCopyAvailableStatusOnly(ITestCopy lost) throws Exception {
    Copy copy = Copy.findByPrimaryKey(lost.getCopyID());
    copy.setStatus(CopySpecs.STATUS_AVAILABLE);
    copy = EJBHelper.update(copy);
  }

  /**
   * Pairs the amount with the region format currency code of the current context's locale.
   */
  public static CurrencyValue makePriceCopyValue(Long copyAmount) {
    LocaleHelper lh = UserContext.getMyContextLocaleHelper();
    return new CurrencyValue(copyAmount, lh.getRegionFormatCurrencyCharacterCode());
  }

  public static void makeCopyLost(ITestCopy lost, Timestamp dateLost) throws Exception {
    Copy copy = Copy.findByPrimaryKey(lost.getCopyID());
    copy.setStatus(CopySpecs.STATUS_LOST);
    copy.setDateLost(dateLost);
    copy = EJBHelper.update(copy);
  }

  /**
   * The audit is written first, then the copy's Created column is overwritten with raw SQL so the
   * added date matches dateAdded.
   */
  public static void makeCopyAddedAndCreateAudit(ITestCopy testCopy, Timestamp dateAdded) throws Exception {
    // create audit
    Audit.createAuditCopyAdded(Copy.findByPrimaryKey(testCopy.getCopyID()), dateAdded, null);

    // now fix date added (no way to set date added when calling createCopy only way to do so is at time of creation
    setCopyDateCreated(testCopy.getCopyID(), dateAdded);
  }

  /**
   * Clears the patron, unlike the circulation version below, which records the patron who marked
   * the copy lost.
   */
  public static void makeCopyLostThroughInventoryAndCreateAudit(ITestCopy testCopy, Timestamp dateLost)
      throws Exception {
    Copy copy = Copy.findByPrimaryKey(testCopy.getCopyID());
    copy.setStatus(CopySpecs.STATUS_LOST);
    copy.setDateLost(dateLost);
    copy.setPatronID(null);
    copy = EJBHelper.update(copy);
    Audit.createAuditCopyModified(copy, 32768, dateLost, null, null, null);
  }

  public static void makeCopyLostThroughCirculationAndCreateAudit(ITestCopy testCopy,
      ITestPatron patronThatMarkedItLost, Timestamp dateLost) throws Exception {
    Copy copy = Copy.findByPrimaryKey(testCopy.getCopyID());
    copy.setStatus(CopySpecs.STATUS_LOST);
    copy.setDateLost(dateLost);
    copy.setPatronID(patronThatMarkedItLost.getPatronID());
    copy = EJBHelper.update(copy);
    Audit.createAuditCopyModified(copy, 32768, dateLost, null, null, null);
  }

  /**
   * Finding the copy clears both the lost date and the due date, and then writes a found audit
   * dated dateFound.
   */
  public static void makeCopyFoundAndCreateAudit(ITestCopy testCopy, Timestamp dateFound) throws Exception {
    Copy copy = Copy.findByPrimaryKey(testCopy.getCopyID());
    copy.setStatus(CopySpecs.STATUS_AVAILABLE);
    copy.setDateLost(null);
    copy.setDateDue(null);
    copy = EJBHelper.update(copy);
    Audit.doCreateAuditCopyFound(copy.getCopyID(), dateFound, null, copy.getCollectionType());
  }

  /**
   * Supports only TestCopy and TestAssetItem objects; anything else throws, with "null" in the
   * message for a null argument. The copy is removed directly through the entity, so its state
   * queue rows are not cleared as they are in removeCopy.
   */
  public static void makeCopyDeletedAndCreateAudit(Connection conn, ITestCopy testCopyObj, Timestamp dateDeleted)
      throws Exception {
    boolean consumable = false;
    Long bibID = null;
    Copy copy = null;

    if (testCopyObj instanceof TestCopy) {
      TestCopy testCopy = (TestCopy) testCopyObj;
      copy = Copy.findByPrimaryKey(testCopy.getCopyID());
      bibID = testCopy.getBibID();
    } else if (testCopyObj instanceof TestAssetItem) {
      TestAssetItem testItem = (TestAssetItem) testCopyObj;
      copy = Copy.findByPrimaryKey(testItem.getCopyID());
      BibAsset bibAsset = BibAsset.findByPrimaryKey(testItem.getBibID());
      consumable = bibAsset.icIsConsumable();
      bibID = bibAsset.getBibID();
    } else {
      String objectName = (testCopyObj != null) ? testCopyObj.getClass().getName() : "null";
      throw new Exception("No support yet for given test copy object type: " + objectName);
    }

    // Consumable asset bibs get a consumable-removed audit whose Created column is then
    // overwritten through the caller's connection; other copies get a copy-removed audit that is
    // given the date directly.
    if (consumable) {
      Audit a = Audit.createAuditConsumableRemoved(bibID, 1L, null, copy.getSiteID(), copy.getCollectionType());
      DbUtil.executeUpdate(conn, "UPDATE Audit SET Created=" + TimestampHelper.makeLiteralForDatabase(dateDeleted)
          + " WHERE AuditID=" + a.getAuditID());
    } else {
      Audit.createAuditCopyRemoved(copy, 2, 2, dateDeleted, null);
    }
    copy.remove();
  }

  public static void makeCopyTransferredAndCreateAudit(ITestCopy copy, ITestSite receivingSite,
      Timestamp dateTransferred) throws Exception {
    // Order matters: the removed audit is written while the copy still belongs to the sending
    // site, then the copy is moved, then the transfer audit records both site IDs.
    Copy c = Copy.findByPrimaryKey(copy.getCopyID());
    Long sendingSiteID = c.getSiteID();
    Long receivingSiteID = receivingSite.getSiteID();

    // create copy removed from sending site
    Audit.createAuditCopyRemoved(c, 1, 8, dateTransferred, null);

    // move the copy to the receiving site
    c.setSiteID(receivingSiteID);
    EJBHelper.update(c);

    // create copy transferred records
    Audit.createAuditCopyTransferred(c, sendingSiteID, receivingSiteID, dateTransferred, null);
  }

  public static void makeCopyReceivedAndCreateAudit(ITestCopy copy, ITestSite sendingSite, Timestamp dateReceived)
      throws Exception {
    // The receiving site is the copy's current site; the sending site comes from the argument.
    Copy c = Copy.findByPrimaryKey(copy.getCopyID());

    // create copy received record
    Audit.createAuditCopyReceived(Copy.findByPrimaryKey(c.getCopyID()), c.getSiteID(), sendingSite.getSiteID(),
        dateReceived, null);
  }

  public static void makeCopyTransferredAndReceivedAndCreateAudits(ITestCopy copy, ITestSite sendingSite,
      ITestSite receivingSite, Timestamp dateTransferred, Timestamp dateReceived) throws Exception {
    // The dates may be equal, because before() is strict; only a receipt earlier than the transfer
    // is rejected.
    if (dateReceived.before(dateTransferred)) {
      throw new Exception("Date received cannot be before date transferred.");
    }

    // The transfer must run first because it moves the copy, and the received audit then reads the
    // new site as the receiver.
    makeCopyTransferredAndCreateAudit(copy, receivingSite, dateTransferred);
    makeCopyReceivedAndCreateAudit(copy, sendingSite, dateReceived);
  }
}

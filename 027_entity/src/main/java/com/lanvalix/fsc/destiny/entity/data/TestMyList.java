/*
 * Builds and persists test lists. A value object gets a random name, a random description and the
 * current time. It queues bib IDs, shared user IDs and digital-content entries in memory. add()
 * then creates the row through the MyList entity and writes those queues straight into the detail,
 * ownership and digital-content tables over the caller's connection. Anything queued after add()
 * is never written. Static helpers work on lists already in the database by ID: they treat a
 * user's lowest-numbered list as the default, create one when it is absent, and insert, mark,
 * delete, count and assert detail rows.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.MyList;
import com.lanvalix.fsc.destiny.entity.ejb3.MyListVO;
import com.lanvalix.fsc.destiny.util.BadSiteIDException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;

import junit.framework.Assert;

/**
 * Implements the TestData concept for MyList data objects.
 */
public abstract class TestMyList extends MyListVO implements ITestWrapper {

  private static final long serialVersionUID = 1L;

  /**
   * Bib IDs queued for add(), each becoming one MyListDetail row; duplicates are kept.
   * reloadFromEntity replaces the contents with the rows read back, and setBibIDs can swap in
   * another list, including null, which makes add() skip the detail inserts.
   */
  private List<Long> bibIDs = new ArrayList<Long>();
  /**
   * User IDs that add() writes as one MyListOwnershipJoin row each; when empty, no statement is
   * created for them.
   */
  private List<Long> sharedUsers = new ArrayList<Long>();
  
  /**
   * A digital-content record to attach to the list. The two GUIDs are fixed at construction, while
   * the site ID and the shelf flag can be set later. A null site ID makes add() fall back to the
   * site ID passed into add().
   */
  public static class DCPIEntry {
    private final String recordguid;
    private final String DCPICollectionGUID;
    private Long siteID = null;
    private boolean isLanvalixShelf = false;
    
    public DCPIEntry(String recordguid, String collectionGUID) {
      this.recordguid = recordguid;
      this.DCPICollectionGUID = collectionGUID;
    }
    
    public String getRecordguid() {
      return recordguid;
    }
    public String getDCPICollectionGUID() {
      return DCPICollectionGUID;
    }
    public Long getSiteID() {
      return siteID;
    }
    public void setSiteID(Long siteID) {
      this.siteID = siteID;
    }
    public boolean isLanvalixShelf() {
      return isLanvalixShelf;
    }
    public void setLanvalixShelf(boolean isLanvalixShelf) {
      this.isLanvalixShelf = isLanvalixShelf;
    }
    
  }
  
  /**
   * Entries queued through addDcpiContent and written only by add().
   */
  private List<DCPIEntry> dcpis = new ArrayList<DCPIEntry>();
  
  /**
   * Takes the value object from EJBHelper.getVO and fills in a 30-character random name, a random
   * description and the current time as Updated; add() later forces exactly that timestamp into
   * the row. The user ID is not set here, so callers use setPatron or the userID overload before
   * add().
   */
  public static TestMyList getInstance() {
    TestMyList myList = (TestMyList)EJBHelper.getVO(TestMyList.class);
    myList.setName(RandomHelper.getChars(30));
    myList.setDescription(RandomHelper.getFunnyWord());
    myList.setUpdated(TimestampHelper.getNow());
    return myList;
  }

  /**
   * A null name or description keeps the random value chosen by getInstance().
   */
  public static TestMyList getInstance(String name, String desc) {
      TestMyList myList = getInstance();
      if (name != null) {myList.setName(name);}
      if (desc != null) {myList.setDescription(desc);}
      return myList;
  }
  
  public static TestMyList getInstance(Long userID) {
      TestMyList myList = getInstance();
      if (userID != null) {myList.setUserID(userID);}
      return myList;
  }

  /**
   * Creates the MyList entity from this object's user, name and description, then writes the
   * queued bibs, shared users and digital entries in three batches, each on its own Statement
   * closed in finally. If a batch throws, the exception propagates after the close, and the entity
   * and any earlier batches stay in the database. Finally it overwrites Updated and copies the
   * entity's value object back onto this wrapper.
   */
  @Override
  public void add(Long siteID, Connection conn) throws Exception {

      MyList ml = MyList.create(this.getUserID(), this.getName(), this.getDescription());
      // The generated ID must be on this object before populate and before the SQL below, because
      // every insert embeds getListID().
      setListID(ml.getListID());
      ml.populate(this);

      /*
       * The bib IDs are inserted into MyListDetail directly here.
       */
      if (bibIDs != null) {

	  java.sql.Statement stmt = null;
	  Iterator iter = bibIDs.iterator();

	  try {

	      stmt = conn.createStatement();

	      while (iter.hasNext()) {

		  Long bibID = (Long) iter.next();
		  // INSERT ... SELECT copies the bib's collectionType from BibMaster, so an ID with no
		  // BibMaster row inserts nothing instead of failing. DuplicateSelect starts at 0. For
		  // list 12 and bib 345 it reads SELECT 12, bibID, 0, collectionType FROM BibMaster WHERE
		  // bibID = 345.
		  String sql = "INSERT INTO MyListDetail (listID, bibID, DuplicateSelect, CollectionType) " +
		      "SELECT " + this.getListID() + ", bibID, 0, collectionType " +
		      "FROM BibMaster WHERE bibID = " + bibID;

		  stmt.addBatch(sql);
	      }
	      stmt.executeBatch();
	  } finally {

	      DbUtil.closeNoThrow(stmt);
	  }
      }
      
      /*
       * The shared users are inserted into MyListOwnershipJoin directly here.
       */
      if (sharedUsers != null && sharedUsers.size() > 0) {
        
        java.sql.Statement stmt = null;
        try {
          stmt = conn.createStatement();
          
          for (Long userID : sharedUsers) {
            // DateCreated is computed on the database side from its UTC clock, not taken from this
            // object's Updated value.
            String sql = "INSERT INTO MyListOwnershipJoin(ListID, UserID, DateCreated) " +
            		"VALUES (" + this.getListID() + ", " + userID + ", CircCatAdmin.GetDestinyDate(GETUTCDATE()))";
            stmt.addBatch(sql);
          }
          stmt.executeBatch();
        } finally {
          DbUtil.closeNoThrow(stmt);
        }
        
      }
      
      if (dcpis != null) {
        
        java.sql.Statement stmt = null;
        try {
          stmt = conn.createStatement();

          for (DCPIEntry entry : dcpis) {
            // The entry's own site ID wins when set; otherwise the siteID argument of add() is
            // written. The shelf flag goes in as 1 or 0, and the GUIDs as N-prefixed Unicode
            // literals.
            String sql = "INSERT INTO DigitalContentListDetail (listID, DCPIRecordGUID, DCPICollectionGUID, SiteID, isLanvalixShelfEbook) " +
                "VALUES (" + this.getListID() + ",N'" + entry.getRecordguid() + "',N'" + entry.getDCPICollectionGUID() + "'," +
                    (entry.getSiteID() != null ? entry.getSiteID() : siteID) + "," +
                    (entry.isLanvalixShelf() ? 1 : 0) + ")";
            stmt.addBatch(sql);
          }
          stmt.executeBatch();
        } finally {
          DbUtil.closeNoThrow(stmt);
        }
      }
      
      /*
       * Now must update the date to EXACTLY match what we expect to make the
       * tests work.
       */
      PreparedStatement pstmt = null;
      try {

        String sql = "UPDATE MyList set Updated = ? WHERE ListID = ?";
        pstmt = conn.prepareStatement(sql);
        pstmt.setTimestamp(1, this.getUpdated());
        pstmt.setLong(2, this.getListID());
        pstmt.executeUpdate();
      } finally {
        DbUtil.closeNoThrow(pstmt);
      }
      
      // Runs last, so this wrapper picks up the entity's value-object properties after all rows
      // for the list exist.
      EntityHelper.copyPropertiesForTestingOnly(this, ml.getVO());
  }

  /**
   * Inserts one digital-content row for an existing list with the same columns as add(), but
   * writes siteID exactly as given with no fallback; a null value is concatenated as the text
   * null.
   */
  public static void addDigitalContentListDetail(Connection conn, Long listID, String recordGUID, String collectionGUID, Long siteID, boolean isLanvalixShelf) throws Exception {
    String sql = "INSERT INTO DigitalContentListDetail (listID, DCPIRecordGUID, DCPICollectionGUID, SiteID, isLanvalixShelfEbook) " +
        "VALUES (" + listID + ",N'" + recordGUID + "',N'" + collectionGUID + "'," + siteID + "," +
            (isLanvalixShelf ? 1 : 0) + ")";
    DbUtil.executeUpdate(conn, sql);
  }
  
  /**
   * Removes the current entry.
   */
  @Override
  public void remove() {
      // Looks the list up by this object's ID and removes it. Any exception from the lookup is
      // swallowed, so calling this twice, or before add(), throws nothing.
      try {

	  MyList ml = MyList.findByPrimaryKey(this.getListID());
	  EJBHelper.removeNoThrow(ml);
      } catch (Exception ex) {
	  // ignored; the list may already be removed
      }
  }

  /**
   * Only records the IDs; the ownership rows are written when add() runs.
   */
  public void addSharedUsersToMyList(ITestUser[] users) throws Exception {
    for (int i = 0; i < users.length; i++) {
      sharedUsers.add(users[i].getUserID());
    }
  }
  
  public void addSharedUserToMyList(ITestUser users) throws Exception {
    sharedUsers.add(users.getUserID());
  }
  
  public void addBibsToMyList(ITestBib[] bibs) throws Exception {
    for (int i = 0; i < bibs.length; i++) {
      bibIDs.add(bibs[i].getBibID());
    }
  }

  /**
   * A textbook without a state bib ID is queued by its own bib ID. Otherwise the local bib is
   * looked up through BibMaster.findByStateBibID, called with the textbook's getBibID(), and the
   * ID that lookup returns is queued.
   */
  public void addBibsToMyList(TestTextbook[] bibs) throws Exception {
    for (int i = 0; i < bibs.length; i++) {
      // use the state bib ID if there is one
      Long stateBib = bibs[i].getStateBibID();
      if (stateBib == null) {
        bibIDs.add(bibs[i].getBibID());
      } else {
        // we need to find what is actually in the bibmaster.
        Long localBib = BibMaster.findByStateBibID(bibs[i].getBibID()).getBibID();
        bibIDs.add(localBib);
      }
    }
  }

  /**
   * Unwraps each pair to its textbook and delegates, so the state-bib resolution above applies to
   * these too.
   */
  public void addBibsToMyList(TestTextbookBibAndCopy[] bibs) throws Exception {
    TestTextbook[] textbook = new TestTextbook[bibs.length];
    for (int i = 0; i < bibs.length; i++) {
      textbook[i] = bibs[i].getTestBib();
    }
    addBibsToMyList(textbook);
  }
  
  public void addBibToMyList(ITestBib bib) throws Exception {
    bibIDs.add(bib.getBibID());
  }
  
  public void addToMyList(ITestBib [] bibs) throws Exception {
    for (int i = 0; i < bibs.length; i++) {
      bibIDs.add(bibs[i].getBibID());
    }
  }
  
  public void addToMyList(ITestBib bib) throws Exception {
    bibIDs.add(bib.getBibID());
  }
  
  public void addBibToMyList(Long bibID) throws Exception {
    bibIDs.add(bibID);
  }

  public void setPatron(ITestUser patron){
    this.setUserID(patron.getUserID());
  }
  
  public void setPatron(Long userID){
    this.setUserID(userID);
  }
  
  public void addAssetsToMyList(ITestBib [] assets) throws Exception {
    for (int i = 0; i < assets.length; i++) {
      bibIDs.add(assets[i].getBibID());
    }
  }

  public void addAssetToMyList(ITestBib asset) throws Exception {
    bibIDs.add(asset.getBibID());
  }
  
  public void addTextbookToMyList(ITestBib textbook) throws Exception {
    bibIDs.add(textbook.getBibID());
  }
  
  public void addTextbooksToMyList(ITestBib [] textbooks) throws Exception 
  {
    for (int i = 0; i < textbooks.length; i++) 
    {
      bibIDs.add(textbooks[i].getBibID());
    }
  }

  public void addOnlineResourcesToMyListBySettingTheListIDOnTheTestResourceObject() throws Exception
  {
    
  }
  
  
  /**
   * Builds an unsaved public list holding one bib and owned by the patron; the caller must still
   * call add().
   */
  public static TestMyList createPublicList(String name, String desc, ITestBib bib, ITestUser patron) throws Exception{
    TestMyList list = getInstance(name, desc);
    list.setPublicList(true);
    list.addBibToMyList(bib);
    list.setPatron(patron);
    return list;
  }

  /**
   * Each element is an independent random instance from getInstance(); 0 gives an empty array, and
   * a negative count throws NegativeArraySizeException.
   */
  public static TestMyList [] createArray(int numberOfLists) throws Exception {
      TestMyList [] mylists = new TestMyList[numberOfLists];
      for (int i = 0; i < mylists.length; i++) {
	mylists[i] = getInstance();
      }
      return mylists;
  }

  /**
   * The array length sets the count; names are applied by index, and the descriptions stay random.
   */
  public static TestMyList [] createArray(String [] names) throws Exception {
    TestMyList[] result = createArray(names.length);
    for (int i = 0; i < result.length; i++) {
      result[i].setName(names[i]);
    }
    return result;
  }
  
  /**
   * Copies the entity's properties onto this object, then opens its own pooled connection and
   * reads the list's detail rows back into bibIDs. Shared users and digital entries are not
   * reloaded. The clear happens only after the query has run, so a failing query leaves the old
   * bib IDs in place.
   */
  public void reloadFromEntity() throws Exception {
      MyList ml = MyList.findByPrimaryKey(getListID());
      EntityHelper.copyPropertiesForTestingOnly(this, ml.getVO());
      
      Connection conn = new com.lanvalix.fsc.destiny.util.PooledConnection();
      Statement stmt = null;
      ResultSet rs = null;
      
      try {
        stmt = conn.createStatement();
        String sql = "SELECT BibID FROM MyListDetail WHERE ListID = " + ml.getListID();
        rs = stmt.executeQuery(sql);
        bibIDs.clear();

        while(rs.next()) {
          bibIDs.add(new Long(rs.getLong("BibID")));
        }
      } finally {
        DbUtil.closeNoThrow(rs, stmt, conn);
      }
    }

  /**
   * Pushes this object's scalar fields to the entity through populate; queued bibs, users and
   * digital entries are not written here.
   */
  public void restoreToEntity() throws Exception {
      MyList ml = MyList.findByPrimaryKey(this.getListID());
      ml.populate(this);
  }

  @Override
  public String getCleanupName() {
      return "TestMyList";
  }

    /**
     * Returns the live list, so changes made by the caller alter what add() inserts.
     */
    public List getBibIDs() {
	return bibIDs;
    }

    public void setBibIDs(List bibids) {
	bibIDs = bibids;
    }

  /**
   * Copies every bib on this list into MyListSnapshot under a new value from the sJobID sequence,
   * stored in the UserID column, and returns that value so callers can find the rows. For list 12
   * with bibs 5 and 9 and job 300, it inserts rows (300, 5) and (300, 9).
   */
  public Long createSnapshot(Connection conn) throws Exception {

      //  A new job ID is used as the snapshot's user ID.
      Long jobID = DbUtil.getNextSEQ("sJobID");

      String query =
	  "INSERT INTO MyListSnapshot(UserID, BibID) "
	  + "SELECT " + jobID + ", BibID "
	  + "FROM MyListDetail mld "
	  + "WHERE mld.ListID = " + this.getListID();

      DbUtil.executeUpdate(conn, query);

      return jobID;
  }

  @Override
  public boolean isDistrictObject() {
    return true;
  }
  /**
   * Deletes every MyList and MyListSnapshot row on a new pooled connection, then invalidates the
   * MyList entity cache. A BadSiteIDException is logged and swallowed; other exceptions propagate
   * after the statement and connection are closed.
   */
  public static void removeAllMyLists() throws Exception {
    Connection conn = null;
    java.sql.Statement stmt = null;
    
    try {
      conn = new PooledConnection();
      stmt = conn.createStatement();
      stmt.executeUpdate("DELETE FROM MyList");
      stmt.executeUpdate("DELETE FROM MyListSnapshot");
      EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.MyList");
    } catch (BadSiteIDException ex) {
      
      // the site may already have been removed
      EntityTestSetup.logger.error(
     		  "Ignoring a BadSiteIDException in removesite for a test - assume the test has already been cleaned up and moving on");
      
    } finally {
      DbUtil.closeNoThrow(null, stmt, conn);
    }
  }
  
  /**
   * The same cleanup scoped to one user. Snapshot rows are matched on userID, which in
   * createSnapshot holds a job ID rather than a user ID.
   */
  public static void removeAllMyLists(Long userID) throws Exception {
    Connection conn = null;
    java.sql.Statement stmt = null;
    
    try {
      conn = new PooledConnection();
      stmt = conn.createStatement();
      stmt.executeUpdate("DELETE FROM MyList WHERE userID = " + userID);
      stmt.executeUpdate("DELETE FROM MyListSnapshot WHERE userID = " + userID);
      EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.MyList");
    } catch (BadSiteIDException ex) {
      
      // the site may already have been removed
      EntityTestSetup.logger.error(
     		  "Ignoring a BadSiteIDException in removesite for a test - assume the test has already been cleaned up and moving on");
      
    } finally {
      DbUtil.closeNoThrow(null, stmt, conn);
    }
  }

  /**
   * Removes only the detail rows; the list row itself remains. The entity cache is invalidated
   * afterwards.
   */
  public static void removeAllTitlesFromList(Long listID) throws Exception {
    Connection conn = null;
    java.sql.Statement stmt = null;
    
    try {
      conn = new PooledConnection();
      stmt = conn.createStatement();
      stmt.executeUpdate("DELETE FROM MyListDetail WHERE listID = "+listID);
      EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.MyList");
    } finally {
      DbUtil.closeNoThrow(null, stmt, conn);
    }
  }
  
  public static void addBibToBookList(Connection conn, ITestUser user, Long bibID) throws SQLException,
  BaseException {
    addBibToBookList(conn, user.getUserID(), bibID);
  }

  public static void addBibToBookList(Connection conn, ITestUser user,
      ITestBib bib) throws SQLException, BaseException {
    addBibToBookList(conn, user.getUserID(), bib.getBibID());
  }

  /**
   * Resolves the user's default list, creating it if needed, then inserts the bib and returns the
   * list ID that was used.
   */
  public static Long addBibToBookList(Connection conn, Long userID, Long bibID)
  throws SQLException, BaseException {
    Long listID = getOrCreateDefaultMyList(conn, userID);
    return addBibToSpecificBookList(conn, listID, bibID);
  }

  /**
   * Any SQLException is swallowed, and listID is returned whether or not a row went in. The
   * caller's connection is left open, because null is passed as the connection to close.
   */
  public static Long addBibToSpecificBookList(Connection conn, Long listID, Long bibID) {
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.createStatement();
      String query = "INSERT INTO MyListDetail (BibID, listID, collectionType) " + "select " + bibID + ", " + listID + ", CollectionType from Bibmaster where bibid = " + bibID;
      stmt.execute(query);
    } catch (SQLException ex) {
      // ignored; the bib may already be on the list
    } finally {
      DbUtilCommon.closeNoThrow(rs, stmt, null);
    }
    return listID;
  }
  
  /**
   * Always creates a new list named My Personal List, even when the user already has lists. Unlike
   * addBibToSpecificBookList, an SQL failure here propagates.
   */
  public static Long addBibToNewMyListForUser(Connection conn, Long userID, Long bibID) throws Exception {
    Statement stmt = null;
    ResultSet rs = null;
    Long listID = MyList.create(userID, "My Personal List", null).getListID();
    try {
      stmt = conn.createStatement();
      String query = "INSERT INTO MyListDetail (BibID, listID, collectionType) " + "select " + bibID + ", " + listID + ", CollectionType from Bibmaster where bibid = " + bibID;
      stmt.execute(query);
    } finally {
      DbUtilCommon.closeNoThrow(rs, stmt, null);
    }
    return listID;
  }
  
  public static void addBibToExistingMyList(Connection conn, Long myListID, Long bibID) throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.createStatement();
      String query = "INSERT INTO MyListDetail (BibID, listID, collectionType) " + "select " + bibID + ", " + myListID + ", CollectionType from Bibmaster where bibid = " + bibID;
      stmt.execute(query);
    } finally {
      DbUtilCommon.closeNoThrow(rs, stmt, null);
    }
  }

  public static void addBibsToMyListSnapShot(Connection conn, Long myListJobID, ITestBib[] bibCopies)
  throws SQLException {
    for (int i = 0; i < bibCopies.length; i++) {
      addBibToMyListSnapShot(conn, myListJobID, bibCopies[i].getBibID());
    }
  }
  
  /**
   * Writes the values directly without a BibMaster lookup, so any bib ID is accepted;
   * duplicateSelect is set to 0.
   */
  public static void addBibToMyListSnapShot(Connection conn, Long myListJobID, Long bibID)
  throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.createStatement();
      String query = "INSERT INTO MyListSnapshot (BibID, userID, duplicateSelect) values( " + bibID + ", " + myListJobID + ", 0)";
      stmt.execute(query);
    } finally {
      DbUtilCommon.closeNoThrow(rs, stmt, null);
    }
  }

  public static void addBibsToBookList(Connection conn, Long userID, ITestBib[] bibCopies)
  throws SQLException, BaseException {
    for (int i = 0; i < bibCopies.length; i++) {
      addBibToBookList(conn, userID, bibCopies[i].getBibID());
    }
  }

  public static void addBibsToBookList(Connection conn, Long userID, List<Long> bibIDs)
  throws SQLException, BaseException {
    for (int i = 0; i < bibIDs.size(); i++) {
      addBibToBookList(conn, userID, bibIDs.get(i));
    }
  }

  /**
   * The default list is the user's lowest list ID, for example 3 when the user owns lists 7 and 3.
   * Returns null when the user has no list; only the first row is read.
   */
  public static Long getDefaultMyList(Connection conn, Long userID)
  throws SQLException {
    Long result = null;
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery("SELECT ListID FROM MyList WHERE userid = " + userID
      + " ORDER BY listID");
      if (rs.next()) {
        result = new Long(rs.getLong("listID"));
      }
    } finally {
      DbUtilCommon.closeNoThrow(rs, stmt, null);
    }
    return result;
  }

  /**
   * Reuses the default list when one exists, otherwise creates one through MyList.create; a
   * CreateException is rethrown wrapped in BaseException.
   */
  public static Long getOrCreateDefaultMyList(Connection conn, Long userID)
  throws SQLException, BaseException {
    Statement stmt = null;
    Long listID = getDefaultMyList(conn, userID);
    MyList ml = null;
    try {
      stmt = conn.createStatement();
      if (listID == null) { // create a personal list
        try {
          ml = MyList.create(userID, "My Personal List", null);
          listID = ml.getListID();
        } catch (CreateException ex) {
          throw new BaseException("Error creating MyList", ex);
        }
      }
    } finally {
      DbUtilCommon.closeNoThrow(stmt);
    }
    return listID;
  }
  
  public static void addBibToBookList(Connection conn, Long userID,
      ITestBib bibCopy) throws SQLException, BaseException {
    addBibToBookList(conn, userID, bibCopy.getBibID());
  }

  public static void addAssetToBookList(Connection conn, Long userID,
      TestAsset asset) throws SQLException, BaseException {
    addBibToBookList(conn, userID, asset.getBibID());
  }

  public static void addAssetToBookList(Connection conn, ITestUser user,
      TestAsset asset) throws SQLException, BaseException {
    addBibToBookList(conn, user.getUserID(), asset.getBibID());
  }

  public static void addAssetsToBookList(Connection conn, Long userID,
      TestAsset[] asset) throws SQLException, BaseException {
    for (int index = 0; index < asset.length; index++) {
      addAssetToBookList(conn, userID, asset[index]);
    }
  }

  public static void addAssetToBookList(Connection conn, ITestUser user,
      TestAssetAndItem asset) throws SQLException, BaseException {
    addBibToBookList(conn, user.getUserID(), asset.getBibID());
  }

  public static void addAssetToBookList(Connection conn, Long userID,
      TestAssetAndItem asset) throws SQLException, BaseException {
    addBibToBookList(conn, userID, asset.getBibID());
  }

  public static void addAssetToBookList(Connection conn, ITestUser user,
      TestAssetAndItems asset) throws SQLException, BaseException {
    addBibToBookList(conn, user.getUserID(), asset.getBibID());
  }

  public static void addAssetToBookList(Connection conn, Long userID,
      TestAssetAndItems asset) throws SQLException, BaseException {
    addBibToBookList(conn, userID, asset.getBibID());
  }

  /**
   * Mark (or unmark) a bib in the current users bookcart as a duplicate
   * 
   * @param conn
   * @param userID
   * @param bibID
   * @param duplicate
   * @throws Exception
   */
  public static void setDuplicateOnBibInBookcart(Connection conn, Long userID,
      Long bibID, boolean duplicate) throws Exception {
    java.sql.Statement stmt = null;

    Long listID = getDefaultMyList(conn, userID);

    // A user with no list leaves the database untouched; otherwise the flag is written as 1 or 0
    // on that bib's row in the default list.
    if (listID != null) {
      try {

        stmt = conn.createStatement();
        String query = "UPDATE MyListDetail SET DuplicateSelect = "
        + (duplicate ? "1" : "0") + " WHERE BibID = " + bibID + " AND ListID = " + listID;
        stmt.execute(query);
      } finally {
        DbUtilCommon.closeNoThrow(stmt);
      }
    }
  }

  public static void deleteFromDefaultList(Connection conn, Long userID,
      Long bibID) throws SQLException {
    java.sql.Statement stmt = null;

    Long listID = getDefaultMyList(conn, userID);

    // Does nothing when the user has no list, so it does not report whether anything was deleted.
    if (listID != null) {
      try {
        stmt = conn.createStatement();
        String query = "DELETE FROM MyListDetail WHERE BibID=" + bibID + " AND listID=" + listID;
        stmt.execute(query);
      } finally {
        DbUtilCommon.closeNoThrow(stmt);
      }
    }
  }

  /**
  * Delete all bookList data associated to the specified userID
  * 
  * @param conn
  * @param userID
  */
  public static void deleteBookListItemsForUserID(Connection conn, Long userID){
      // Each delete ignores its own failure, so a failing first delete does not stop the second.
      // The MyList rows themselves are kept.
      DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM MyListDetail WHERE ListID IN (SELECT ListID FROM MyList WHERE UserID = " + userID + ")");
      DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM OnlineResourcesListDetail WHERE ListID IN (SELECT ListID FROM MyList WHERE UserID = " + userID + ")");
  }
  
  /**
   * Deletes from all lists.
   * 
   * @param conn
   * @param bibID
   * @throws SQLException
   */
  public static void deleteFromAllBookLists(Connection conn, Long bibID)
      throws SQLException {
    java.sql.Statement stmt = null;

    try {
      stmt = conn.createStatement();
      // Removes the bib from every list of every user, not only from default lists.
      String query = "DELETE FROM MyListDetail WHERE BibID=" + bibID;
      stmt.execute(query);
    } finally {
      DbUtilCommon.closeNoThrow(stmt);
    }
  }

  public static long getNumTimesBibInAnyBookList(Connection conn, Long bibID) throws SQLException {
    // Counts rows across all lists, so a bib on two lists counts as 2.
    return DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM MyListDetail WHERE BibID="+bibID);
  }

  public static void validateBibIsInUsersDefaultBooklist(Connection conn, Long userID, Long bibID) throws Exception {
    // A user with no list passes a null list ID on to the check below.
    Long listID = getDefaultMyList(conn, userID);
    validateBibIsInBooklist(conn, listID, bibID);
  }

  public static void validateBibIsInBooklist(Connection conn, Long listID, Long bibID) throws Exception {
    // Asserts exactly one matching row, so a bib listed twice on the same list fails just as an
    // absent one does.
    long count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM MyListDetail WHERE BibID="+bibID+" AND ListID="+listID);
    Assert.assertEquals("BookList should contain bibID", 1L, count);
  }
  

  /**
   * Counts every detail row on the list, duplicates included.
   */
  public static long getNumberOfBibsInBooklist(Connection conn, Long listID) throws Exception {
    return DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM MyListDetail WHERE ListID="+listID);
  }


/**
 * Sets the ID and returns this, so it can be chained after getInstance() for a list that already
 * exists.
 */
public TestMyList andSetListID(Long listID) {

    setListID(listID);
    return this;
}

/**
 * The entry is only queued; it reaches DigitalContentListDetail when add() runs afterwards.
 */
public void addDcpiContent(DCPIEntry dcpi) {
  
  this.dcpis.add(dcpi);
  
}

}

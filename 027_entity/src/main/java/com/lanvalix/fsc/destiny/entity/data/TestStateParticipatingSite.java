/*
 * Builds test value objects for state participating site records and creates, reloads and deletes
 * the matching entities. Objects are filled either with random data or with district, site and
 * site type details read from a consortium member's database. The member-based factories switch
 * the calling thread's district context to the member's context so that the ConfigDistrict,
 * ConfigSite and SiteType lookups read that member's data, then put the saved context back in a
 * finally block. Deletion covers two tables: the StateParticipatingSite entity, and
 * StateParticipatingSiteArchive rows removed by direct SQL on a test admin connection.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSiteVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteBase;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * The class is abstract, so every factory here obtains instances through EJBHelper.getVO rather
 * than a constructor.
 */
public abstract class TestStateParticipatingSite extends StateParticipatingSiteVO implements ITestWrapper {
	
	 /**
	   * Creates a single test instance
	   */
	  public static TestStateParticipatingSite getInstance() {
		  TestStateParticipatingSite tsps = (TestStateParticipatingSite) EJBHelper.getVO(TestStateParticipatingSite.class);
		  // The state site ID is left null so the key is assigned when add creates the entity.
		  tsps.setStateSiteID(null);
		  tsps.setMemberContextName(RandomHelper.getChars(10));
		  tsps.setDistrictName(RandomHelper.getChars(10));
		  tsps.setSiteName(RandomHelper.getSiteName());
		  tsps.setSiteShortName(RandomHelper.getSiteShortName());
		  // Site and member IDs are random integers and are not tied to existing rows.
		  tsps.setSiteID(new Long(RandomHelper.getInteger()));
		  tsps.setMemberID(new Long (RandomHelper.getInteger()));		  
		  return tsps;
	  }  
	  
	  public static TestStateParticipatingSite getInstance(TestConsortiumMember member) throws Exception {
		  TestStateParticipatingSite tsps = (TestStateParticipatingSite) EJBHelper.getVO(TestStateParticipatingSite.class);
		  tsps.setMemberContextName(member.getConsortiumContextName());
		  tsps.setMemberID(member.getMemberID());
		  // The thread's current district context is saved first so the finally block can restore
		  // it even when a lookup throws; without that, later code on this thread would keep
		  // reading the member's database.
		  DistrictContext saveContext = UserContext.getMyThreadUserContext().getDistrictContext();
		  try {
			  DistrictContext context = ContextManager.getContextManager().getDistrictContext(tsps.getMemberContextName());
			  UserContext.getMyThreadUserContext().setDistrictContext(context);
			  // ConfigDistrict.find takes no key and reads the district of whatever context is
			  // current, which is why the context switch must happen first.
			  ConfigDistrict d = ConfigDistrict.find();
			  tsps.setDistrictName(d.getDistrictName());
			  tsps.setDistrictNameSortKey(d.getDistrictNameSortKey());
			  // When the member has no site ID, the site name, short name, site ID and site type
			  // fields are left unset.
			  if (member.getSiteID() != null) {
				  ConfigSite s = ConfigSite.findByPrimaryKey(member.getSiteID());
				  tsps.setSiteName(s.getSiteName());
				  tsps.setSiteNameSortKey(s.getSiteSortKey());
				  tsps.setSiteShortName(s.getSiteShortName());
				  tsps.setSiteShortNameSortKey(s.getSiteShortNameSortKey());
				  tsps.setSiteID(s.getSiteID());
				  // A site type description and its sort key are copied only when the site has a
				  // type.
				  if (s.getSiteTypeID() != null) {
					  SiteType st = SiteType.findByPrimaryKey(s.getSiteTypeID());
					  tsps.setSiteTypeDescription(st.getSiteTypeDescription());
					  tsps.setSiteTypeDescriptionSortKey(st.getSiteTypeDescriptionSortable());
				  }
			  }
		  } finally {
			  UserContext.getMyThreadUserContext().setDistrictContext(saveContext);
		  }
		  return tsps;
	  }

	  /**
	   * Works like the member-only factory, but the site name, short name and ID come from the
	   * given TestSiteBase instead of a ConfigSite lookup, and no site name sort keys are set.
	   */
	  public static TestStateParticipatingSite getInstance(TestConsortiumMember member, TestSiteBase s) throws Exception {
		  TestStateParticipatingSite tsps = (TestStateParticipatingSite) EJBHelper.getVO(TestStateParticipatingSite.class);
		  tsps.setMemberContextName(member.getConsortiumContextName());
		  tsps.setMemberID(member.getMemberID());
		  DistrictContext saveContext = UserContext.getMyThreadUserContext().getDistrictContext();
		  try {
			  DistrictContext context = ContextManager.getContextManager().getDistrictContext(tsps.getMemberContextName());
			  UserContext.getMyThreadUserContext().setDistrictContext(context);
			  ConfigDistrict d = ConfigDistrict.find();
			  tsps.setDistrictName(d.getDistrictName());
			  tsps.setDistrictNameSortKey(d.getDistrictNameSortKey());
			  tsps.setSiteName(s.getName());
			  tsps.setSiteShortName(s.getSiteShortName());
			  tsps.setSiteID(s.getSiteID());
			  if (s.getSiteTypeID() != null) {
				  SiteType st = SiteType.findByPrimaryKey(s.getSiteTypeID());
				  tsps.setSiteTypeDescription(st.getSiteTypeDescription());
				  tsps.setSiteTypeDescriptionSortKey(st.getSiteTypeDescriptionSortable());
			  }
		  } finally {
			  UserContext.getMyThreadUserContext().setDistrictContext(saveContext);
		  }
		  return tsps;
	  }
	  
	  /**
	   * Starts from a fully random instance and overrides only the member context name and member
	   * ID.
	   */
	  public static TestStateParticipatingSite getInstance(String contextName, Long memberID) {
		  TestStateParticipatingSite tsps = getInstance();
		  tsps.setMemberContextName(contextName);
		  tsps.setMemberID(memberID);
		  return tsps;
	  }  
	  
	  /**
	   * Inserts this state site into the current database
	   * 
	   * @throws Exception
	   */
	  public void add(Long primaryKey, Connection conn) throws Exception {
		  // EJBHelper.create persists this object and returns the created version; its generated
		  // state site ID is copied back, then the remaining properties are copied so this object
		  // matches what was stored.
		  TestStateParticipatingSite site = EJBHelper.create(this);
		  setStateSiteID(site.getStateSiteID());
		  EntityHelper.copyPropertiesForTestingOnly(this, site);
	  }

	  /**
	   * Removes the item from the repository via the EJB framework.
	   */
	  public void remove() {
		  // The archive rows are deleted before the entity, and any exception, including a missing
		  // entity, is swallowed so remove never throws.
		  try {
			  /* Remove archive first */
			  removeStateParticipatingSiteArchive(getStateSiteID());
			  StateParticipatingSite.findByPrimaryKey(getStateSiteID()).remove();
		  }
		  catch (Exception ex) {
		  }      
	  }

	  public void reloadFromEntity() throws Exception {
		  StateParticipatingSite sps = StateParticipatingSite.findByPrimaryKey(getStateSiteID());
		  EntityHelper.copyPropertiesForTestingOnly(this, sps.getVO());
	  }

	  /**
	   * Returns the entity's primary key
	   */
	  public Long getPrimaryKey() {
		  return getStateSiteID();
	  }

	  /**
	   * Returns the name of the entity
	   */
	  public String getCleanupName() { return "StateParticipatingSite"; }

	  /**
	   * Creates a specific number of test objects
	   */
	  public static TestStateParticipatingSite[] createArray(int numberOfItems) {
		  // A count of zero gives an empty array; a negative count makes the array allocation
		  // throw NegativeArraySizeException.
		  TestStateParticipatingSite[] results = new TestStateParticipatingSite[numberOfItems];
		  for (int i = 0; i < results.length; i++) {
			  results[i] = getInstance();
		  }
		  return results;
	  }

	  public static TestStateParticipatingSite[] createArray(String contextName, Long memberID, int numberOfItems) {
	  TestStateParticipatingSite[] results = new TestStateParticipatingSite[numberOfItems];
	  for (int i = 0; i < results.length; i++) {
		  results[i] = getInstance(contextName, memberID);
	  }
	  return results;
	  }
	  
	  /* (non-Javadoc)
	   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
	   */
	  public boolean isDistrictObject() { return false; }
	  
	  /**
	   * Deletes every row in both tables. The entity cache is then invalidated because the SQL
	   * bypasses the EJB layer, and cached StateParticipatingSite entities would otherwise still
	   * be returned.
	   */
	  public static void removeAllStateParticipatingSites() throws Exception {
		  Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
		  try {
			  EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM StateParticipatingSite");
			  EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM StateParticipatingSiteArchive");
			  EJBHelper.invalidateEntityCache(StateParticipatingSite.class);
		  } finally {
			  DbUtilCommon.closeNoThrow(conn);
		  }
	  }
	  
	  /**
	   * A null ID does nothing. Unlike remove, the entity is deleted before its archive rows, so
	   * when the finder throws FinderException the archive rows are left in place.
	   */
	  public static void removeStateParticipatingSite(Long stateSiteID) throws Exception {
		  if (stateSiteID != null) {
			  try {
				  StateParticipatingSite.findByPrimaryKey(stateSiteID).remove();
				  /* Remove the archive value too */
				  removeStateParticipatingSiteArchive(stateSiteID);
			  } catch (FinderException fex) {
			  }
		  }
	  }
	  
	  /* Remove StateParticipatingSiteArchive entry */
	  private static void removeStateParticipatingSiteArchive(Long stateSiteID) throws Exception {
		  Connection conn = null;
		  // With a non-null ID, only that site's archive rows are deleted, for example 42 gives
		  // DELETE FROM StateParticipatingSiteArchive WHERE StateSiteID = 42.
		  if (stateSiteID != null) {
			  try {
				  conn = DbUtil.getCircCatAdminConnectionForTesting();
				  String sql = "DELETE FROM StateParticipatingSiteArchive";
				  if (stateSiteID != null) sql += " WHERE StateSiteID = " + stateSiteID;
				  EntityTestSetup.executeSimpleSQL(conn, sql);
			  } finally {
				  // The connection is closed without throwing, so a close failure cannot hide an
				  // exception from the delete.
				  DbUtilCommon.closeNoThrow(conn);
			  }
		  }
	  }
	  
}

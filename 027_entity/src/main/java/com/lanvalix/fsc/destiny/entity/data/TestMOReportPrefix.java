/*
 * Builds MOReportPrefix value objects in memory for tests, and persists, reloads or deletes them
 * when asked. getInstance gets an instance through EJBHelper.getVO, and initializeMe copies in the
 * report type, prefix and Dewey flag. Nothing is stored until add is called. add creates the
 * entity for a site, saves it and copies the saved state back into the wrapper, so
 * reloadFromEntity, which looks the entity up by getPrefixID, should run only after add.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.MOReportPrefix;
import com.lanvalix.fsc.destiny.entity.ejb3.MOReportPrefixVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * Test wrapper class for MOReportPrefix entity objects
 */
public abstract class TestMOReportPrefix extends MOReportPrefixVO implements ITestWrapper {
   private static final long serialVersionUID = 1L;
   
   
   public static TestMOReportPrefix getInstance() {
      return (TestMOReportPrefix)EJBHelper.getVO(TestMOReportPrefix.class);
   }
   
   
   public static TestMOReportPrefix getInstance(int reportType, String prefix, boolean withDewey)   {
      TestMOReportPrefix trp = getInstance();
      trp.initializeMe(reportType, prefix, withDewey);
      return(trp);
   }
   
   
   public void initializeMe(int reportType, String prefix, boolean withDewey) {
      setReportType(reportType);
      setPrefix(prefix);
      setWithDewey(withDewey);
   }

   /**
    * Override to force set the siteID on the created entity
    */
   public void add(Long siteID, Connection conn) throws Exception {
      // Only the prefix goes into create; the Dewey flag, report type and the caller's site ID are
      // set afterwards and saved through EJBHelper.update, and initialize then copies back the
      // instance that update returns.
      MOReportPrefix p = MOReportPrefix.create(getPrefix());
      p.setWithDewey(isWithDewey());
      p.setReportType(getReportType());
      p.setSiteID(siteID);
      p = EJBHelper.update(p);
      initialize(p);
   }
   
   
   /**
    * Create MOReportPrefix test wrappers, one per prefix
    * @param prefixes Array of prefix names
    */
   public static TestMOReportPrefix[] create(int reportType, boolean withDewey, String... prefixes) { 
      // Builds wrappers only and persists none of them; an empty prefix list gives an empty array.
      TestMOReportPrefix[] prefixObjects = new TestMOReportPrefix[prefixes.length]; 
      for(int i=0; i<prefixObjects.length; i++) {
         prefixObjects[i] = getInstance(reportType, prefixes[i], withDewey);
      }
      
      return prefixObjects;
   }
   
   
   /**
    * Create MOReportPrefix test wrappers, one per prefix
    * @param prefixes Array of prefix names, matching the report types by position
    */
   public static TestMOReportPrefix[] create(int[] reportType, boolean withDewey, String[] prefixes) { 
      // The assertion fails when the lengths differ. For types {1, 2} and prefixes {"A", "B"}, the
      // result pairs 1 with A and 2 with B, and all of them share one Dewey flag.
      Assert.assertEquals("Report types and prefixes must match", reportType.length, prefixes.length);
      
      TestMOReportPrefix[] prefixObjects = new TestMOReportPrefix[prefixes.length]; 
      for(int i=0; i<prefixObjects.length; i++) {
         prefixObjects[i] = getInstance(reportType[i], prefixes[i], withDewey);
      }
      
      return prefixObjects;
   }

   
   
   public void remove() {
      EJBHelper.deleteNoThrow(this);
   }
   
   
   public String getCleanupName() {
      return "MOReportPrefix";
   }
   
   
   public boolean isDistrictObject() {
      return false;
   }
   
   
   public void reloadFromEntity() throws Exception {
      MOReportPrefix mop = MOReportPrefix.findByPrimaryKey(getPrefixID());
      initialize(mop);
   }

}

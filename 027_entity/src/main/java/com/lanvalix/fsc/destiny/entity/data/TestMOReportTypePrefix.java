/*
 * Builds MOReportTypePrefix value objects in memory for tests, holding a material type, a prefix
 * and a Dewey flag, and persists, reloads or deletes them when asked. getInstance gets an instance
 * through EJBHelper.getVO, and initializeMe fills it in. add creates and saves the entity with the
 * caller's site ID, then copies the saved state back, so that reloadFromEntity can find the entity
 * by getPrefixID. remove deletes the entity through deleteNoThrow.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.MOReportTypePrefix;
import com.lanvalix.fsc.destiny.entity.ejb3.MOReportTypePrefixVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * Test wrapper class for MOReportTypePrefix entity objects
 */
public abstract class TestMOReportTypePrefix extends MOReportTypePrefixVO implements ITestWrapper {
   private static final long serialVersionUID = 1L;
   
   
   public static TestMOReportTypePrefix getInstance() {
      return (TestMOReportTypePrefix)EJBHelper.getVO(TestMOReportTypePrefix.class);
   }
   
   
   public static TestMOReportTypePrefix getInstance(int materialType, String prefix, boolean withDewey)   {
      TestMOReportTypePrefix trp = getInstance();
      trp.initializeMe(materialType, prefix, withDewey);
      return(trp);
   }
   
   
   public void initializeMe(int materialType, String prefix, boolean withDewey) {
      setMaterialType(materialType);
      setPrefix(prefix);
      setWithDewey(withDewey);
   }

   /**
    * Override to force set the siteID on the created entity
    */
   public void add(Long siteID, Connection conn) throws Exception {
      // Only the prefix goes into create; the Dewey flag, material type and site ID are set before
      // EJBHelper.update, and initialize refreshes this wrapper from the instance that update
      // returns.
      MOReportTypePrefix p = MOReportTypePrefix.create(getPrefix());
      p.setWithDewey(isWithDewey());
      p.setMaterialType(getMaterialType());
      p.setSiteID(siteID);
      p = EJBHelper.update(p);
      initialize(p);
   }
   
   
   /**
    * Create MOReportTypePrefix test wrappers, one per prefix
    * @param prefixes Array of prefix names
    */
   public static TestMOReportTypePrefix[] create(int reportType, boolean withDewey, String... prefixes) { 
      // The reportType argument becomes the material type of every wrapper. An empty prefix list
      // gives an empty array, and nothing is persisted here.
      TestMOReportTypePrefix[] prefixObjects = new TestMOReportTypePrefix[prefixes.length]; 
      for(int i=0; i<prefixObjects.length; i++) {
         prefixObjects[i] = getInstance(reportType, prefixes[i], withDewey);
      }
      
      return prefixObjects;
   }
   
   
   /**
    * Create MOReportTypePrefix test wrappers, one per prefix
    * @param prefixes Array of prefix names, matching the report types by position
    */
   public static TestMOReportTypePrefix[] create(int[] reportType, boolean withDewey, String[] prefixes) { 
      // The lengths must match or the assertion fails. For types {3, 5} and prefixes {"X", "Y"},
      // the wrappers get material types 3 and 5 in that order.
      Assert.assertEquals("Report types and prefixes must match", reportType.length, prefixes.length);
      
      TestMOReportTypePrefix[] prefixObjects = new TestMOReportTypePrefix[prefixes.length]; 
      for(int i=0; i<prefixObjects.length; i++) {
         prefixObjects[i] = getInstance(reportType[i], prefixes[i], withDewey);
      }
      
      return prefixObjects;
   }

   
   
   public void remove() {
      EJBHelper.deleteNoThrow(this);
   }
   
   
   public String getCleanupName() {
      return "MOReportTypePrefix";
   }
   
   
   public boolean isDistrictObject() {
      return false;
   }
   
   
   public void reloadFromEntity() throws Exception {
      MOReportTypePrefix mop = MOReportTypePrefix.findByPrimaryKey(getPrefixID());
      initialize(mop);
   }

}

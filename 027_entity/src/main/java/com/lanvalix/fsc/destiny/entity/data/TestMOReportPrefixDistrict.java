/*
 * Variant of the MOReportPrefix test wrapper whose getInstance builds this subclass and whose add
 * always saves the entity with a null site ID, whatever site the caller passes.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.MOReportPrefix;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

/**
 * Test wrapper class for a district MOReportPrefix
 */
public abstract class TestMOReportPrefixDistrict extends TestMOReportPrefix implements ITestWrapper {
   private static final long serialVersionUID = 1L;

   
   public static TestMOReportPrefixDistrict getInstance(int reportType, String prefix, boolean withDewey)   {
      // Calls getVO with this class directly, because the inherited getInstance() builds the
      // parent wrapper type, which could not be cast to this subclass.
      TestMOReportPrefixDistrict trp = (TestMOReportPrefixDistrict)EJBHelper.getVO(TestMOReportPrefixDistrict.class);
      trp.initializeMe(reportType, prefix, withDewey);
      return(trp);
   }

   
   /**
    * Override to force set the siteID to null, ignoring the given site
    */
   public void add(Long siteID, Connection conn) throws Exception {
      MOReportPrefix p = MOReportPrefix.create(getPrefix());
      p.setWithDewey(isWithDewey());
      p.setReportType(getReportType());
      p.setSiteID(null);
      p = EJBHelper.update(p);
      initialize(p);
   }
     
}

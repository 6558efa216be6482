package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestUser;

import java.sql.Connection;
import java.sql.SQLException;

import junit.framework.Assert;

/**
 * Media booking site. Its site type is fixed when it is built and cannot be changed later.
 */
public class TestSiteMedia extends TestSite {
   public TestSiteMedia() {
      super();
      // Goes through super because this class's own setSiteTypeID always throws.
      super.setSiteTypeID(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
      super.setAllowDistrictCircs(true);
      setTextbookSite(false); // extra safety for our unit tests
   }
   
   public TestSiteMedia(String siteName) {
      super(siteName);
      super.setSiteTypeID(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
      super.setAllowDistrictCircs(true);
      setTextbookSite(false);
   }
   
   public static TestSiteMedia getInstance() {
      return new TestSiteMedia();
   }
   
   /**
    * Always throws; a media site takes none of these flags.
    */
   public static TestSiteMedia getInstance(boolean isLibrarySite, boolean isTextbookSite, boolean isAssetSite) {
      throw new UnsupportedOperationException("Cannot specify media site as a library, textbook, or asset site.");
   }
   
   public static TestSiteMedia[] createArray(int numberOfItems) {
      TestSiteMedia[] sites = new TestSiteMedia[numberOfItems];

      for (int i = 0; i < sites.length; i++) {
         sites[i] = new TestSiteMedia();
      }

      return sites;
   } // createArray

   /**
    * Create an array of TestSiteMedia objects with names specified in var args
    */
   public static TestSiteMedia[] createArray(String... siteNames) { 
      // No names gives an empty array.
      TestSiteMedia[] sites = TestSiteMedia.createArray(siteNames.length);

      for (int i = 0; i < sites.length; i++) {
         sites[i].setName(siteNames[i]);
      }

      return sites;
   }

   /**
    * Create an array of TestSiteMedia objects.
    *
    * @param numberOfItems number of site objects to create
    * @param createOption Indicates how site names should be assigned: 1 names
    *        them alphabetically forward, 2 alphabetically backward, any other
    *        value keeps the default names.
    *
    * @return array of TestSiteMedia objects
    */
   public static TestSiteMedia[] createArray(int numberOfItems,
                                           int createOption) {
      TestSiteMedia[] sites = new TestSiteMedia[numberOfItems];

      for (int i = 0; i < sites.length; i++) {
         sites[i] = new TestSiteMedia();

         switch (createOption) {
            case 1:
               // i=0 gives "Site A"; past 26 sites the names leave the A to Z range.
               sites[i].setName("Site " + (char) ((byte) 'A' + i));

               break;

            case 2:
               sites[i].setName("Site " + (char) ((byte) 'Z' - i));

               break;

            default:
               break;
         }
      }

      return sites;
   }
   
   @Override
   public void setSiteTypeID(Long siteTypeID) {
      // Keeps the media type set by the constructors from being replaced.
      throw new UnsupportedOperationException("Cannot change site type on media booking library");
   }

   /**
    * Set the overdue-to-lost settings of this site directly in the database.
    *
    * @param enable whether overdue items become lost
    * @param days number of overdue days before an item is lost
    */
   public void setOverdueToLostForMedia(Connection conn, boolean enable, int days) throws SQLException, BaseException {
      // siteID is set only once the site has been added.
      Assert.assertNotNull("Call this method after adding the site", this.siteID);
      String sql = "UPDATE ConfigSite\r\n" +
          "    SET OverdueToLostEnable = " + (enable ? "1" : "0") +
          "    , OverdueToLostDays = " + days + "\r\n" +
          "    WHERE SiteID = " + this.siteID;
      DbUtil.executeUpdate(conn, sql);
      // The row was changed by direct SQL, so the cached ConfigSite is dropped so that later reads
      // see the change.
      EJBHelper.invalidateEntityCache(ConfigSite.class, siteID);
   }
   
   /** look up the site admin patron for this site */
   public TestUser lookupSiteAdmin() {
      return EntityTestSetup.getSiteAdminTestPatron(getSiteID());
   }
}

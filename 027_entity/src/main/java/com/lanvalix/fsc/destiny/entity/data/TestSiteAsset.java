package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoinPK;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;

import java.sql.Connection;
import java.sql.SQLException;

import junit.framework.Assert;

/**
 * Site that is an asset site only, with library and textbook off and district circulations
 * allowed.
 */
public class TestSiteAsset extends TestSite {
   //~ Constructors ===========================================================

   public TestSiteAsset() {
      super();
      super.setAllowDistrictCircs(true);
      setTextbookSite(false);
      setLibrarySite(false);
      setAssetSite(true);
      // "Asset" goes in at index 5, so the random name needs at least 5 characters. For example,
      // "ABCDEFG" becomes "ABCDEAssetFG".
      setName((new StringBuilder(RandomHelper.getSiteName())).insert(5, "Asset").toString());
   }

   /**
    * Same flags as the no-argument constructor, but the given name is kept unchanged.
    */
   public TestSiteAsset(String siteName) {
      super(siteName);
      super.setAllowDistrictCircs(true);
      setTextbookSite(false);
      setLibrarySite(false);
      setAssetSite(true);
   }

   //~ Methods ================================================================

   public static TestSiteAsset getInstance() {
      return new TestSiteAsset();
   }

   /**
    * Create an array of TestSiteAsset objects with random names.
    *
    * @param numberOfItems number of site objects to create
    *
    * @return array of TestSiteAsset objects
    */
   public static TestSiteAsset[] createArray(int numberOfItems) {
      TestSiteAsset[] sites = new TestSiteAsset[numberOfItems];

      for (int i = 0; i < sites.length; i++) {
         sites[i] = new TestSiteAsset();
      }

      return sites;
   }

   /**
    * Create an array of TestSiteAsset objects.
    *
    * @param numberOfItems number of site objects to create
    * @param createOption Indicates how site names should be assigned: 1 names
    *        them alphabetically forward, 2 alphabetically backward, any other
    *        value keeps the random names.
    *
    * @return array of TestSiteAsset objects
    */
   public static TestSiteAsset[] createArray(int numberOfItems,
                                           int createOption) {
      TestSiteAsset[] sites = new TestSiteAsset[numberOfItems];

      for (int i = 0; i < sites.length; i++) {
         sites[i] = new TestSiteAsset();

         switch (createOption) {
            case 1:
               // i=0 gives "Site A" and i=2 gives "Site C"; past 26 sites the names run beyond the
               // letter Z.
               sites[i].setName("Site " + (char) ((byte) 'A' + i));

               break;

            case 2:
               // i=0 gives "Site Z" and i=1 gives "Site Y"; past 26 sites the names run below the
               // letter A.
               sites[i].setName("Site " + (char) ((byte) 'Z' - i));

               break;

            default:
               break;
         }
      }

      return sites;
   }
   
   /**
    * Assign the default system date to the site's asset policies that have none
    */
   @Override
   public void postAdd() throws Exception {
      super.postAdd();
        // If no join row exists for this key, the lookup throws and no policy is updated.
        AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(this.getSiteID(), new Long(1));
        Long defaultID = AssetSystemDateJoin.findByPrimaryKey(key).getSystemDateID();

        Connection conn = null;
        String query = (new StringBuilder())
                .append("UPDATE AssetPolicy SET SystemDateID = ").append(defaultID).append("\n")
                .append("FROM AssetPolicy ap").append("\n")
                .append("JOIN PatronType pt ON ap.PatronTypeID = pt.PatronTypeID").append("\n")
                .append("JOIN ConfigSite cs ON cs.SiteID = pt.SiteID").append("\n")
                .append("WHERE AssetTemplateID = ").append(1).append("\n")
                .append(" AND cs.SiteID  = ").append(this.getSiteID()).append("\n")
                .append(" AND SystemDateID IS NULL")
                .toString();
        try {
            // This method opens and closes its own connection, separate from any caller
            // transaction.
            conn = new PooledConnection();
            // Update assets associations if there are any
            DbUtil.executeUpdate(conn, query);
        } catch (SQLException ex) {
            // The failing SQL text is included in the message.
            throw new BaseException(("Error adding default SystemDateIDs" + "\n-->" + query), ex);
        } finally {
            DbUtil.closeNoThrow(conn);
        }

   }

   /**
    * Create an array of TestSiteAsset objects with names specified in the String
    * array.
    *
    * @param numSites number of site objects to create
    * @param siteNames array of site names, one for each site object
    *
    */
   public static TestSiteAsset[] createArray(int numSites, String[] siteNames) {
      // siteNames needs at least numSites entries or indexing fails; any extra names are ignored.
      TestSiteAsset[] sites = TestSiteAsset.createArray(numSites);

      for (int i = 0; i < sites.length; i++) {
         sites[i].setName(siteNames[i]);
      }

      return sites;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.TestSite#andTruncateNameTo(int)
    */
   @Override
   public TestSiteAsset andTruncateNameTo(int maxLength) {
      // Returns this type so the call can be chained without a cast.
      super.andTruncateNameTo(maxLength);
      return this;
   }

   /**
    * Set the overdue-to-lost settings of this site directly in the database.
    *
    * @param enable whether overdue items become lost
    * @param days number of overdue days before an item is lost
    */
   public void setOverdueToLost(Connection conn, boolean enable, int days) throws SQLException, BaseException {
      // siteID is set only once the site has been added.
      Assert.assertNotNull("Call this method after adding the site", this.siteID);
      String sql = "UPDATE ConfigSite\r\n" +
          "    SET OverdueToLostEnable = " + (enable ? "1" : "0") +
          "    , OverdueToLostDays = " + days + "\r\n" +
          "    WHERE SiteID = " + this.siteID;
      DbUtil.executeUpdate(conn, sql);
      try {
         // The row was changed by direct SQL, so the cached ConfigSite entity is dropped so that
         // later reads see the new values.
         EJBHelper.invalidateEntityCache(
               Class.forName("com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite"), siteID);
      } catch (ClassNotFoundException ex) {
         // Shouldn't happen
      }
   }

}

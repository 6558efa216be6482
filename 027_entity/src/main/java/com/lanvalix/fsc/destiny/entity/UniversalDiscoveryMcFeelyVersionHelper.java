package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class that maintains maps of versions for McFeely docs: browse versions per site and
 * MarcSiteInfo versions per document. The maps are kept in the current district context.
 *
 */
public class UniversalDiscoveryMcFeelyVersionHelper {
   private static DestinyLogger logger = new DestinyLogger("UniversalDiscoveryMcFeelyVersionHelper",
         UniversalDiscoveryMcFeelyVersionHelper.class);

   //Keys of the version maps in the district context.
   static final String UNIVERSAL_DISCOVERY_BROWSE_VERSION_MAP = "UNIVERSAL_DISCOVERY_BROWSE_VERSION_MAP";
   static final String UNIVERSAL_DISCOVERY_MARC_SITE_INFO_VERSION_MAP = "UNIVERSAL_DISCOVERY_MARC_SITE_INFO_VERSION_MAP";

   private UniversalDiscoveryMcFeelyVersionHelper() {
   }

   /**
    * Clears UD browse version from the sites that have a SiteBib for the specified bib.
    */
   public static synchronized void clearUDBrowseVersion(BibMaster bm) throws BaseException {
      // Bibs that are not UD ebooks leave the map untouched. The SiteBib query runs while the
      // class lock is held, so other version calls wait for it.
      if (bm.isUdLanvalixEbook() || bm.isUdNonLanvalixEbook()) {
         Map<Long, Long> browseMap = getOrCreateBrowseVersionMap();
         // No SiteBib rows gives an empty list, and nothing is removed.
         List<Long> siteIds = lookupSites(bm.getBibID());
         for (Long siteId : siteIds) {
            browseMap.remove(siteId);
         }
      }
   }

   /**
    * Clears UD browse version for specific site.
    */
   public static synchronized void clearUDBrowseVersionForSite(Long siteID) {
      Map<Long, Long> browseMap = getOrCreateBrowseVersionMap();
      browseMap.remove(siteID);
   }

   /**
    * Clears all UD browse versions if the specified bib is a UD ebook.
    */
   public static synchronized void clearAllUDBrowseVersions(BibMaster bm) {
      // Drops versions for every site in the district, not only the sites holding this bib. The
      // next access starts with an empty map.
      if (bm.isUdLanvalixEbook() || bm.isUdNonLanvalixEbook()) {
         destroyBrowseVersionMap();
      }
   }

   /**
    * Gets the current browse version of the specified site, or null if there isn't
    * one.
    */
   public static synchronized Long getBrowseVersion(Long siteID) {
      Long version = null;
      Map<Long, Long> map = getOrCreateBrowseVersionMap();
      // Reading also creates an empty map in the district context when none exists.
      if (map != null) {
         version = map.get(siteID);
      }
      return version;
   }

   /**
    * Gets the current version of the specified marc site info record, or null if there isn't
    * one.
    */
   public static synchronized Long getMarcSiteInfoVersion(String documentID) {
      Long version = null;
      Map<String, Long> map = getOrCreateMarcSiteInfoVersionMap();
      if (map != null) {
         version = map.get(documentID);
      }
      return version;
   }

   /**
    * Sets the current browse version of the specified site.
    */
   public static synchronized void setBrowseVersion(Long siteId, Long version) {
      // A null version can be stored. getBrowseVersion then returns null, just as for a missing
      // site.
      getOrCreateBrowseVersionMap().put(siteId, version);
   }

   /**
    * Sets the current version of the specified marc site info doc.
    */
   public static synchronized void setMarcSiteInfoVersion(String documentId, Long version) {
      getOrCreateMarcSiteInfoVersionMap().put(documentId, version);
   }

   /**
    * Returns a list of siteIDs that contain a SiteBib pointing to the specified bibID.
    */
   private static List<Long> lookupSites(Long bibId) throws BaseException {
      List<Long> siteIds = new ArrayList<Long>();
      String query = "SELECT SiteID FROM SiteBib WHERE BibID = ?";

      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         conn = new PooledConnection();
         stmt = conn.prepareStatement(query);
         stmt.setLong(1, bibId);
         rs = stmt.executeQuery();

         while (rs.next()) {
            // JDBC column labels are case-insensitive, so siteId matches the selected SiteID.
            siteIds.add(new Long(rs.getLong("siteId")));
         }
      } catch (SQLException ex) {
         throw new BaseException("Failed to retrieve SiteBibs associated with bibId " + bibId, ex);
      } finally {
         DbUtil.closeNoThrow(rs, stmt, conn);
      }
      return siteIds;
   }

   /**
    * Lazily creates the map in the calling thread's district context. The maps are plain HashMaps
    * shared by every thread of that district, so they must be touched only from the
    * class-synchronized methods here.
    */
   private static Map<Long, Long> getOrCreateBrowseVersionMap() {
      Map<Long, Long> versionMap = null;
      UserContext userContext = UserContext.getMyThreadUserContext();
      DistrictContext dc = userContext.getDistrictContext();

      // Unchecked cast: anything other than a map of Long to Long stored under this key fails once
      // its entries are used.
      versionMap = (Map<Long, Long>) dc.getObject(UNIVERSAL_DISCOVERY_BROWSE_VERSION_MAP);

      if (versionMap == null) {
         versionMap = new HashMap<Long, Long>();
         dc.putObject(UNIVERSAL_DISCOVERY_BROWSE_VERSION_MAP, versionMap);
      }

      return versionMap;
   }

   private static Map<String, Long> getOrCreateMarcSiteInfoVersionMap() {
      Map<String, Long> versionMap = null;
      UserContext userContext = UserContext.getMyThreadUserContext();
      DistrictContext dc = userContext.getDistrictContext();

      versionMap = (Map<String, Long>) dc.getObject(UNIVERSAL_DISCOVERY_MARC_SITE_INFO_VERSION_MAP);

      if (versionMap == null) {
         versionMap = new HashMap<String, Long>();
         dc.putObject(UNIVERSAL_DISCOVERY_MARC_SITE_INFO_VERSION_MAP, versionMap);
      }

      return versionMap;
   }

   /**
    * Destroys the UD browse version map.
    */
   public synchronized static void destroyBrowseVersionMap() {
      // Removes the map; the next get or set recreates an empty one.
      UserContext userContext = UserContext.getMyThreadUserContext();
      DistrictContext dc = userContext.getDistrictContext();
      dc.removeObject(UNIVERSAL_DISCOVERY_BROWSE_VERSION_MAP);
   }

   /**
    * Destroys the UD marc site info version map.
    */
   public synchronized static void destroyMarcSiteInfoVersionMap() {
      UserContext userContext = UserContext.getMyThreadUserContext();
      DistrictContext dc = userContext.getDistrictContext();
      dc.removeObject(UNIVERSAL_DISCOVERY_MARC_SITE_INFO_VERSION_MAP);
   }

   /**
    * Clears the marc site info version of the specified document.
    */
   public synchronized static void clearMarcSiteInfoVersion(String documentId) {
      getOrCreateMarcSiteInfoVersionMap().remove(documentId);
   }
}

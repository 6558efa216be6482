/*
 * Builds, saves, reloads and deletes test records that join an asset template, a servicing team
 * and an optional site. Both getInstance methods return an unsaved value object with a null
 * primary key. They store the district site ID as a null site. add then creates the entity, copies
 * the generated key and the entity-updated values back onto this object, and enables
 * reloadFromEntity, getPrimaryKey and remove. The static remove helpers delete rows by key and
 * skip rows that cannot be found.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamTemplateJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamTemplateJoinVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestSite;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestServicingTeamTemplateJoin extends ServicingTeamTemplateJoinVO implements ITestWrapper {
   //~ Static methods =========================================================

   public static TestServicingTeamTemplateJoin getInstance(TestAssetTemplate at, TestSite testSite, TestServicingTeam testServicingTeam) {
      // With no site, the join gets a null site ID; otherwise the site's ID is passed on, and the
      // next method may still turn it into null.
      if (testSite == null) {
         return TestServicingTeamTemplateJoin.getInstance(at.getAssetTemplateID(), null, testServicingTeam.getServicingTeamID());
      }
      return TestServicingTeamTemplateJoin.getInstance(at.getAssetTemplateID(), testSite.getSiteID(), testServicingTeam.getServicingTeamID());
   }

   public static TestServicingTeamTemplateJoin getInstance(Long assetTemplateID, Long siteID, Long servicingTeamID) {
      // The key is cleared so that add lets the entity assign one.
      TestServicingTeamTemplateJoin join = (TestServicingTeamTemplateJoin) EJBHelper.getVO(TestServicingTeamTemplateJoin.class);
      join.setServicingTeamTemplateJoinID(null);
      join.setAssetTemplateID(assetTemplateID);

      // For example, passing SITE_ID_MY_DISTRICT stores null as the site ID, while any other ID is
      // stored as given.
      if (ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)) {
         siteID = null;
      }
      join.setSiteID(siteID);

      join.setServicingTeamID(servicingTeamID);
      return join;
   }

   //~ Methods ================================================================
   @Override
   public void add(Long siteID, Connection conn) throws Exception {
      // Set the site null if "District" site is passed in.
      if (ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(getSiteID())) {
         // This repeats the check from getInstance because setSiteID may have been called after
         // construction.
         setSiteID(null);
      }
      ServicingTeamTemplateJoin join = ServicingTeamTemplateJoin.create(this);
      // Copy primary key
      setServicingTeamTemplateJoinID(join.getServicingTeamTemplateJoinID());
      // Copy the values updated by the entity
      EntityHelper.copyPropertiesForTestingOnly(this, join.getVO());
   }

   @Override
   public void remove() {
      ServicingTeamTemplateJoin join = null;
      try {
         // If the lookup throws, join stays null, and the finally block still runs after the
         // return in the catch, so removeNoThrow is called with null.
         join = ServicingTeamTemplateJoin.findByPrimaryKey(getServicingTeamTemplateJoinID());
      } catch (Exception ex) {
         return;
      } finally {
         EJBHelper.removeNoThrow(join);
      }
   }

   public void reloadFromEntity() throws Exception {
      // This needs a key set by add; findByPrimaryKey throws when no row matches.
      ServicingTeamTemplateJoin join = ServicingTeamTemplateJoin.findByPrimaryKey(getServicingTeamTemplateJoinID());
      EntityHelper.copyPropertiesForTestingOnly(this, join.getVO());
   }

   public Long getPrimaryKey() {
      return getServicingTeamTemplateJoinID();
   }

   @Override
   public String getCleanupName() {
      return "ServicingTeamTemplateJoin";
   }

   /**
    * A null array does nothing, and null entries are skipped by the single-ID method.
    */
   public static void removeServicingTeamTemplateJoins(Long[] servicingTeamTemplateJoinIDs) throws Exception{
      if (servicingTeamTemplateJoinIDs == null)
         return;

      for (int i = 0; i < servicingTeamTemplateJoinIDs.length; i++) {
         removeServicingTeamTemplateJoin(servicingTeamTemplateJoinIDs[i]);
      }
   }

   public static void removeServicingTeamTemplateJoin(Long servicingTeamTemplateJoinID) throws Exception {
      if (servicingTeamTemplateJoinID == null)
         return;

      try {
         // A FinderException is swallowed, so IDs that were already deleted are skipped, but any
         // other exception from the lookup or the removal propagates.
         ServicingTeamTemplateJoin.findByPrimaryKey(servicingTeamTemplateJoinID).remove();
      } catch (FinderException fex) {
      }
   }


}

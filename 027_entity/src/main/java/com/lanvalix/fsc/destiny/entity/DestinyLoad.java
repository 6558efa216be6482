/*
 * Static entry points for loading stock setup data, such as roles, permissions, fine, patron and
 * circulation types, policies, years, bib copies and textbook classes, for a site or for the
 * warehouse. Nearly every method looks up a DestinyLoadEJB through EJBFactory, keyed by the bean
 * implementation class, and forwards its arguments unchanged. Some methods wrap a FinderException
 * or CreateException in a BaseException that names the site; the rest let every failure reach the
 * caller as is. getStatMonth is the one method that works directly in SQL, on a connection the
 * caller owns. No state is kept between calls, so the methods can be called in any order.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.ejb.DestinyLoadEJB;
import com.lanvalix.fsc.destiny.entity.ejb.DestinyLoadEJBBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public class DestinyLoad {

   /**
    * Private so the class is only ever used through its static methods.
    */
   private DestinyLoad() {
   }

   public static void destinyLoadStockRolesAndPermissionsFromDistrict(Long siteID) throws BaseException, SQLException {

      try {
         // Every call does a fresh lookup and casts the result to the bean interface; no bean
         // reference is cached across calls.
         DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
         destinyLoadEJB.destinyLoadStockRolesAndPermissionsFromDistrict(siteID);
      } catch (javax.ejb.FinderException fex) {
         throw new BaseException("Failed to find the config site in Stock Roles session bean for site:" + siteID,
               fex);
      }
   }

   /**
    * The three product flags go to the bean in the same order they arrive.
    */
   public static void destinyLoadProductSpecificStockRoles(Long siteID, boolean libraryRole, boolean textbookRole,
                                                           boolean assetRole) throws BaseException, SQLException {

      try {
         DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
         destinyLoadEJB.destinyLoadProductSpecificStockRoles(siteID, libraryRole, textbookRole, assetRole);
      } catch (FinderException fex) {
         throw new BaseException("Failed to find the config site in Stock Roles session bean for site:" + siteID,
               fex);
      }
   }

   /**
    * There is no site ID in the warehouse variant, so its error message names none.
    */
   public static void destinyLoadProductSpecificStockRolesForWarehouse(boolean textbookRole, boolean assetRole)
         throws BaseException, SQLException {

      try {
         DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
         destinyLoadEJB.destinyLoadProductSpecificStockRolesForWarehouse(textbookRole, assetRole);
      } catch (FinderException fex) {
         throw new BaseException("Failed to find the config site in Stock Roles session bean for site", fex);
      }
   }

   /**
    * Here only a CreateException is turned into a BaseException; this method declares no
    * SQLException.
    */
   public static void destinyLoadFineTypes(Long siteID) throws BaseException {

      try {
         DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
         destinyLoadEJB.destinyLoadStockFineTypes(siteID);
      } catch (javax.ejb.CreateException cex) {
         throw new BaseException("Failed to create Fine Types session bean for site:" + siteID, cex);
      }
   }

   /**
    * Declared to throw Exception, so lookup and bean failures reach the caller unwrapped.
    */
   public static void destinyLoadStockSystemDate(Long siteID) throws Exception {
      DestinyLoadEJB destinyLoadEJB = null;
      destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadStockSystemDate(siteID);
   }

   public static void destinyLoadDefaultTextbookClasses() throws Exception {
      DestinyLoadEJB destinyLoadEJB = null;
      destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadDefaultTextbookClasses();
   }

   /**
    * Reads the statistics month from ConfigDistrict using the caller's open connection.
    */
   public static int getStatMonth(Connection conn) throws com.lanvalix.fsc.destiny.util.BaseException {

      // Stays 0 when ConfigDistrict has no rows, so callers get 0 rather than an exception on an
      // empty table.
      int statMonth = 0;

      Statement stmt = null;
      ResultSet rs = null;
      try {
         stmt = conn.createStatement();
         rs = stmt.executeQuery("SELECT statmonth from ConfigDistrict");
         // Only the first row is read; any further rows are ignored.
         if (rs.next()) {
            statMonth = rs.getInt("statMonth");
         }
      } catch (java.sql.SQLException sex) {
         throw new BaseException("Error getting stat month", sex);
      } finally {
         // The connection slot is null, so only the result set and statement are handed over for
         // closing and conn stays with the caller.
         DbUtilCommon.closeNoThrow(rs, stmt, null);
      }

      return statMonth;
   }

   /**
    * Returns whatever Long the bean call returns.
    */
   public static Long destinyLoadStockPatronTypes(Long siteID) throws Exception {
      DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      return destinyLoadEJB.destinyLoadStockPatronTypes(siteID);
   }

   public static void destinyLoadStockCircTypes(Long siteID) throws Exception {
      DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadStockCircTypes(siteID);
   }

   public static void destinyLoadStockMediaBibTypeCircPolicy(Long siteID) throws Exception {
      DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadStockMediaBibTypeCircPolicy(siteID);
   }

   /**
    * Only a CreateException is wrapped here; a FinderException is not caught.
    */
   public static void destinyLoadStockPolicies(Long siteID) throws BaseException, SQLException {

      try {
         DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
         destinyLoadEJB.destinyLoadStockPolicies(siteID);
      } catch (javax.ejb.CreateException cex) {
         throw new BaseException("Failed to create Stock Roles session bean for site:" + siteID, cex);
      }
   }

   /**
    * The year is forwarded with the site ID as is, with no range check here.
    */
   public static void destinyLoadStockYear(Long siteID, int year) throws Exception {
      DestinyLoadEJB destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadStockYear(siteID, year);
   }

   public static void destinyLoadStockBibCopy(Long siteID) throws Exception {
      DestinyLoadEJB destinyLoadEJB = null;
      destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadStockBibCopy(siteID);
   }

   /**
    * Unlike the role loaders, no exception is wrapped here.
    */
   public static void destinyLoadProductSpecificStockPermissions(Long siteID, boolean librarySite, boolean textbookSite,
                                                                 boolean assetSite) throws BaseException, SQLException {
      DestinyLoadEJB destinyLoadEJB = null;
      destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadProductSpecificStockPermissions(siteID, librarySite, textbookSite, assetSite);
   }

   public static void destinyLoadProductSpecificStockPermissionsForWarehouse(boolean librarySite, boolean textbookSite,
                                                                             boolean assetSite)
         throws BaseException, SQLException {
      DestinyLoadEJB destinyLoadEJB = null;
      destinyLoadEJB = (DestinyLoadEJB) EJBFactory.lookup(DestinyLoadEJBBean.class);
      destinyLoadEJB.destinyLoadProductSpecificStockPermissionsForWarehouse(textbookSite, assetSite);
   }

}

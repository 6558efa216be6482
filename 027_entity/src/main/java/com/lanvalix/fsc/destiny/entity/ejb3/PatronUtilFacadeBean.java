/*
 * Creates Patron entities together with their per-site SitePatron rows, and keeps those rows
 * consistent afterwards. The value-object path merges and persists the Patron first, so the ID it
 * returns can key every SitePatron. It then allows one preferred site before persisting each
 * SitePatron, and refreshes the value object from the stored entity last. The three shorter create
 * overloads each persist a Patron with exactly one SitePatron. updatePatronPreferredSite moves the
 * preferred flag to a chosen site. updateSitePatron either updates a row in place or, when the
 * site changes, copies it under a new key and deletes the old row.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Timestamp;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Facade for Patron, creates Patron records together with their SitePatron
 * records and maintains the SitePatron records of a Patron.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class PatronUtilFacadeBean extends SessionBase implements PatronUtilFacade, PatronUtilFacadeLocal {

   private static DestinyLogger log = new DestinyLogger("PatronUtilFacadeBean", PatronUtilFacadeBean.class);

   public Patron create(PatronVO patronVO) throws BaseException {

      Timestamp now = TimestampHelper.getNow();
      Patron p = new Patron();
      // set all dirty flags, new object
      patronVO.resetDirtyFlags(true);
      // The site VOs are flagged too, because each one is later merged into a brand-new
      // SitePatron.
      for (Iterator<SitePatronVO> iter = patronVO.getSitePatronVOs().iterator(); iter.hasNext();) {
         iter.next().resetDirtyFlags(true);
      }

      // Only a missing creation time is filled in; a timestamp the caller supplied is kept.
      if (patronVO.getCreated() == null) {
         patronVO.setCreated(now);
      }

      patronVO.merge(p);
      // p is reassigned to the instance returned by create, and that instance's getPatronID() keys
      // each SitePatron below.
      p = EJBHelper.create(p);

      // Defaults to 0, so the first site becomes preferred when no VO is marked. For flags [false,
      // true, true] the loop stops at index 1, so preferredSiteIndex is 1.
      int preferredSiteIndex = 0;
      for (int x = 0; x < patronVO.getSitePatronVOs().size(); x++) {
         SitePatronVO spvo = patronVO.getSitePatronVOs().get(x);
         if (spvo.getCreated() == null) {
            spvo.setCreated(now);
         }

         if (spvo.isPreferredSite()) {
            preferredSiteIndex = x;
            break;
         }
      }

      // make sure that only 1 site was set to be the Preferred Site
      boolean preferredFound = false;
      // Clears the preferred flag on every VO after the first marked one; flags [false, true,
      // true] become [false, true, false]. Each SitePatron is built as preferred only at
      // preferredSiteIndex.
      for (int x = 0; x < patronVO.getSitePatronVOs().size(); x++) {
         SitePatronVO spvo = patronVO.getSitePatronVOs().get(x);
         if (preferredFound && spvo.isPreferredSite()) {
            spvo.setPreferredSite(false);
         }
         preferredFound = preferredFound || spvo.isPreferredSite();

         SitePatron sp = new SitePatron(p.getPatronID(), spvo.getSiteID(), spvo.getAssignBarcodeType(), spvo
            .getStartingBarcode(), (preferredSiteIndex == x));
         spvo.merge(sp);
         // Patron ID and link are set after spvo.merge, so values carried in the VO cannot
         // override them.
         sp.setPatronID(p.getPatronID());
         sp.setPatron(p);
         sp = EJBHelper.create(sp);
         // Uses set, not add, so the Patron's list must already hold an entry at index x; a
         // shorter list makes List.set throw IndexOutOfBoundsException.
         p.getSitePatrons().set(x, sp);
      }

      // sync the context -- THIS CALL SHOULD BE LAST 
      patronVO.initialize(p);

      return p;

   }

   /**
    * Persists the Patron first so its ID is available for the SitePatron key, then attaches one
    * SitePatron built from the given barcode.
    */
   public Patron create(Long siteID, String patronBarcode) throws BaseException {
      Patron p = EJBHelper.create(new Patron(true));

      SitePatron sp = new SitePatron(p.getPatronID(), siteID, patronBarcode);
      sp.setPatron(p);
      sp = EJBHelper.create(sp);
      p.getSitePatrons().add(sp);

      return p;
   }

   /**
    * Same sequence, but the single SitePatron gets a barcode assignment type and starting barcode,
    * and is explicitly marked preferred.
    */
   public Patron create(Long siteID, int assignBarcodeType, Barcode startingBarcode) throws BaseException {
      Patron p = EJBHelper.create(new Patron(true));

      SitePatron sp = new SitePatron(p.getPatronID(), siteID, assignBarcodeType, startingBarcode, true);
      sp.setPatron(p);
      sp = EJBHelper.create(sp);
      p.getSitePatrons().add(sp);

      return p;
   }

   /**
    * Same sequence with only an assignment type, and the single SitePatron is marked preferred.
    */
   public Patron create(Long siteID, int assignBarcodeType) throws BaseException {
      Patron p = EJBHelper.create(new Patron(true));

      SitePatron sp = new SitePatron(p.getPatronID(), siteID, assignBarcodeType, true);
      sp.setPatron(p);
      sp = EJBHelper.create(sp);
      p.getSitePatrons().add(sp);

      return p;
   }

   /**
    * A null ID is a silent no-op, and an unknown patron raises BaseException. If the patron has no
    * row for siteID, nothing changes. Otherwise the matching row is made preferred and every other
    * preferred row is cleared. Only rows whose flag actually changes are passed to
    * EJBHelper.update; for sites 3 (preferred) and 5 with siteID 5, both rows are updated.
    */
   public void updatePatronPreferredSite(Long patronID, Long siteID) throws BaseException {

      if (patronID == null || siteID == null)
         return; // parameters are not specified, nothing to do

      Patron pat = null;
      try {
         pat = Patron.findByPrimaryKey(patronID);
      } catch (FinderException ex) {
         throw new BaseException("Unable to locate patron with ID " + patronID, ex);
      }

      // first check is to see that the patron.site is valid
      Iterator<SitePatron> spIter = pat.getSitePatrons().iterator();
      boolean sitePatronFound = false;
      // Scans the whole list without breaking; only the boolean outcome matters.
      while (spIter.hasNext()) {
         if (spIter.next().getSiteID().equals(siteID))
            sitePatronFound = true;
      }

      if (sitePatronFound) {
         spIter = pat.getSitePatrons().iterator(); // need to reset, can only iterate once
         while (spIter.hasNext()) {
            SitePatron sp = spIter.next();
            if (sp.getSiteID().equals(siteID) && !sp.isPreferredSite()) {
               sp.setPreferredSite(true);
               EJBHelper.update(sp);
            } else if (!sp.getSiteID().equals(siteID) && sp.isPreferredSite()) {
               sp.setPreferredSite(false);
               EJBHelper.update(sp);
            }
         }
      }
   }

   /**
    * A non-null spvo site ID that differs from the row's means the key changes, so a new row is
    * created and the old one deleted. In that case the returned SitePatron is a different instance
    * from sp, and callers must use the result.
    */
   public SitePatron updateSitePatron(SitePatron sp, SitePatronVO spvo) throws BaseException {
      SitePatron result = sp;
      if ((spvo.getSiteID() != null) && (!spvo.getSiteID().equals(sp.getSiteID()))) {
         // new record required
         
         log.debug("Moving site patron from: " + sp.getSiteID() + " to: " + spvo.getSiteID());

         result = new SitePatron();
         
         result.setAcceptableUsePolicyOnFile(sp.isAcceptableUsePolicyOnFile());
         result.setCreated(sp.getCreated());
         result.setLanvalixEBookBookingNotification(sp.isLanvalixEBookBookingNotification());
         result.setHomeroomID(sp.getHomeroomID());
         result.setPatronBarcode(sp.getPatronBarcode());
         result.setStatus(sp.getStatus());
         result.setTeacher(sp.isTeacher());
         result.setUpdated(TimestampHelper.getNow());
         result.setUserField1(sp.getUserField1());
         result.setUserField2(sp.getUserField2());
         result.setUserField3(sp.getUserField3());
         result.setUserField4(sp.getUserField4());
         result.setUserField5(sp.getUserField5());
         result.setPatronTypeID(sp.getPatronTypeID());
         result.setRoleID(sp.getRoleID());
         // Old values are copied first so that spvo.merge applies the VO's values on top of them.
         result.setPreferredSite(sp.isPreferredSite());

         spvo.merge(result);

         // The key is set after the merge, from the VO's new site ID and the old row's patron ID.
         result.setSitePatronPK(new SitePatronPK(spvo.getSiteID(), sp.getPatronID()));

         EJBHelper.create(result);
         try {
            EJBHelper.delete(sp);
            EJBHelper.forceWrite(sp);
         } catch (RemoveException ex) {
            // Delete failure is wrapped with the old row's key.
            throw new BaseException("Unable to delete SitePatron: " + sp.getPK(), ex);
         }
      } else {

         // preserver the site ID and Patron ID
         spvo.setSiteID(sp.getSiteID());

         // Overwrites the caller's VO site and patron IDs, so the merge cannot change the row's
         // key.
         spvo.setPatronID(sp.getPatronID());
         spvo.merge(result);

         result = EJBHelper.update(result);
      }
      return result;
   }

}

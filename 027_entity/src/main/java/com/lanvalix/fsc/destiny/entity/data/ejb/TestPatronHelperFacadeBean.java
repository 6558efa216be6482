/*
 * Stateless session bean, run in a required transaction, that writes test patrons and their site
 * mappings. add makes sure a mapping exists for the given site and creates the patron. It then
 * links or creates a user, creates two addresses, copies the personal fields, flushes, and
 * optionally indexes the patron. The other methods load a patron with its site patrons, merge a
 * value object into an existing site patron, and re-create a site patron under another site before
 * deleting the original.
 */
package com.lanvalix.fsc.destiny.entity.data.ejb;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Address;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Connection;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class TestPatronHelperFacadeBean extends SessionBase implements TestPatronHelperFacade, TestPatronHelperFacadeLocal {


    /**
     * Test method to add TestPatron and add an Address.
     *
     * @param siteID     if a sitePatron mapping doesn't exist, add this default site.
     */
    @Override
    public Patron add(TestPatron testPatron, Long siteID) throws Exception {
        // If the first mapping has no site, it takes siteID. The next line adds a default-role
        // mapping only when none exists for siteID. For example, a mapping with a null site
        // becomes site 5 and no mapping is added; a mapping for site 3 stays, and a second one for
        // site 5 is added.
        if (testPatron.getSitePatronVOs().size() > 0 && testPatron.getSitePatronVOs().get(0).getSiteID() == null) {
            testPatron.getSitePatronVOs().get(0).setSiteID(siteID);
        }
        if (testPatron.getSitePatronBySiteIDVO(siteID, false) == null) testPatron.addSitePatron(SitePatronSpecs.buildSitePatronVOWithDefaultRoleAndPatronType(siteID));
        Patron p = Patron.create(testPatron);
        // A user is created only when the patron has no user ID and the attached user has a
        // non-empty login ID. The patron is then updated and flushed so the new user ID is stored.
        // The pooled connection is closed in finally.
        if (testPatron.getUserID() == null) {
            Connection conn = null;
            try {
                conn = new PooledConnection();
                if (!StringHelper.isEmpty(testPatron.user.getLoginID())) {
                    testPatron.user.add(siteID, conn);
                    p.setUserID(testPatron.user.getUserID());
                    p = EJBHelper.update(p);
                    // flush the persistence context
                    EJBHelper.forceWrite(p);
                }
            } finally {
                DbUtil.closeNoThrow(conn);
            }
        } else {
            // An existing user ID is only set on the entity here; it is written by the update
            // further down.
            p.setUserID(testPatron.getUserID());
        }
        // Both addresses, numbered 1 and 2, are always created, blank when the test patron has
        // none. The test patron's address values are then replaced with the stored versions.
        Address address1 = new Address(p.getPatronID(), 1);
        if (testPatron.getAddress1() != null) {
            address1.setLine1(testPatron.getAddress1Line1());
            address1.setLine2(testPatron.getAddress1Line2());
            address1.setCity(testPatron.getAddress1City());
            address1.setState(testPatron.getAddress1State());
            address1.setZip(testPatron.getAddress1Zip());
            address1.setPrimaryPhone(testPatron.getAddress1PrimaryPhone());
            address1.setOtherPhone(testPatron.getAddress1OtherPhone());
        }
        address1 = EJBHelper.create(address1);
        testPatron.setAddress1(address1.getVO());
        Address address2 = new Address(p.getPatronID(), 2);
        if (testPatron.getAddress2() != null) {
            address2.setLine1(testPatron.getAddress2Line1());
            address2.setLine2(testPatron.getAddress2Line2());
            address2.setCity(testPatron.getAddress2City());
            address2.setState(testPatron.getAddress2State());
            address2.setZip(testPatron.getAddress2Zip());
            address2.setPrimaryPhone(testPatron.getAddress2PrimaryPhone());
            address2.setOtherPhone(testPatron.getAddress2OtherPhone());
        }
        address2 = EJBHelper.create(address2);
        testPatron.setAddress2(address2.getVO());
        p.setEmailAddress1(testPatron.getEmailAddress1());
        p.setEmailAddress2(testPatron.getEmailAddress2());
        p.setDistrictID(testPatron.getDistrictID());
        p.setFirstName(testPatron.getFirstName());
        p.setLastName(testPatron.getLastName());
        p.setMiddleName(testPatron.getMiddleName());
        p.setNickname(testPatron.getNickname());
        p.setCreated(testPatron.getCreated());
        p.setGradeLevel(testPatron.getGradeLevel());
        p.setGraduationYear(testPatron.getGraduationYear());
        p.setBirthDate(testPatron.getBirthDate());
        p.setGender(testPatron.getGender());
        p.setPictureName(testPatron.getPictureName());
        // All personal fields are written in one update and flushed before indexing, so the
        // indexer works on stored data.
        p = EJBHelper.update(p);
        EJBHelper.forceWrite(p);
        if (testPatron.isIndexOnCreate()) KeywordUtil.indexPatron(p.getPatronID());
        // The SitePatron entity cache is invalidated after the patron and its site mappings have
        // been created.
        EJBHelper.invalidateEntityCache(SitePatron.class);
        return p;
    }



    /**
     * Finds a patron by Id and traverses all related sitePatrons.
     */
    @Override
    public Patron buildPatron(Long patronID) throws FinderException {
        // Throws FinderException when no patron has this ID. Calling size() forces the site patron
        // collection to load before the entity is returned.
        Patron myPatron = Patron.findByPrimaryKey(patronID);
        if (myPatron.getSitePatrons() != null) {
            // traverse all so data will be present.
            myPatron.getSitePatrons().size();
        }
        return myPatron;
    }

    /**
     * Merges an updated SitePatron to an existing SitePatron and returns the saved SitePatron object.
     */
    @Override
    public SitePatron mergeSitePatron(Patron ptn, SitePatronVO spvo) throws BaseException {
        // The site patron is selected by the value object's site ID, then updated and flushed, so
        // the changes are written before the entity is returned.
        SitePatron sp = ptn.getSitePatronBySiteID(spvo.getSiteID(), false);
        spvo.merge(sp);
        sp = EJBHelper.update(sp);
        EJBHelper.forceWrite(sp);
        return sp;
    }

    /**
     * Creates a sitePatron equal to the sitePatron passed in, but assigned to the new siteID,
     * and deletes the original one.
     */
    @Override
    public SitePatron moveSitePatron(SitePatron sp, Long siteID) throws BaseException {
        // The copy keeps the original created time but sets updated to now. Its key is the new
        // siteID with the same patron ID.
        SitePatron result = new SitePatron();
        result.setAcceptableUsePolicyOnFile(sp.isAcceptableUsePolicyOnFile());
        result.setCardExpires(sp.getCardExpires());
        result.setCreated(sp.getCreated());
        result.setLanvalixEBookBookingNotification(sp.isLanvalixEBookBookingNotification());
        result.setHomeroomID(sp.getHomeroomID());
        result.setPatronBarcode(sp.getPatronBarcode());
        result.setPatronTypeID(sp.getPatronTypeID());
        result.setRoleID(sp.getRoleID());
        result.setStatus(sp.getStatus());
        result.setTeacher(sp.isTeacher());
        result.setUpdated(TimestampHelper.getNow());
        result.setUserField1(sp.getUserField1());
        result.setUserField2(sp.getUserField2());
        result.setUserField3(sp.getUserField3());
        result.setUserField4(sp.getUserField4());
        result.setUserField5(sp.getUserField5());
        result.setPreferredSite(sp.isPreferredSite());
        result.setSitePatronPK(new SitePatronPK(siteID, sp.getPatronID()));
        // The new row is created before the original is deleted; a failed delete is rethrown as
        // BaseException carrying the original key.
        result = EJBHelper.create(result);
        try {
            EJBHelper.delete(sp);
        } catch (RemoveException ex) {
            throw new BaseException("Unable to delete SitePatron: " + sp.getPK(), ex);
        }
        return result;
    }



}

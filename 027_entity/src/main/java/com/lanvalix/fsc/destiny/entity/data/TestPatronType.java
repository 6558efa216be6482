/*
 * Builds, saves and removes patron type test fixtures through EJBHelper. The static getInstance
 * overloads start from an empty PatronType template with a random 10-character description and
 * sifType 1, then apply any overrides. add follows one of two paths. If an ID is already set, it
 * adopts that row and saves its prior VO for remove to write back. Otherwise it creates a new row
 * and gives it a circulation policy for each circulation type of the site. The static helpers
 * find, create, update and delete patron types directly by ID or by description within a site.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DestinyBeanUtilsBean;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronTypeVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestPatronType;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import junit.framework.Assert;

/**
 * Being abstract, instances come in the shown code from getInstance, which casts what
 * EJBHelper.getVO returns. As a PatronTypeVO itself, the wrapper is what add copies for create and
 * what remove passes to EJBHelper.delete.
 */
public abstract class TestPatronType implements ITestPatronType, PatronTypeVO, ITestWrapper {
    /**
     * Snapshot of an existing row, taken by add when an ID was already set. While it is non-null,
     * remove writes it back instead of deleting, and add asserts it is null to reject a second
     * add.
     */
    private PatronTypeVO prevPatronType = null;
    public List permissions = null;
    /**
     * When true, add creates the patron type with a null site ID instead of the given one, and the
     * circulation type lookup also runs for the null site.
     */
    private boolean forDistrict = false;
    /*
     * Set through preSetIncludeInTopTen. When set, add() explicitly writes
     * the includeInTopTen value to the patron type after finding or
     * creating it.
     */
    private boolean includeInTopTenDirty = false;

    /**
     * Every other factory starts here, so each instance has a random 10-character description and
     * sifType 1 unless a later setter replaces them.
     */
    public static TestPatronType getInstance() {
        TestPatronType tp = (TestPatronType) EJBHelper.getVO(TestPatronType.class);
        PatronType typeTemplate = new PatronType();
        tp.initialize(typeTemplate);
        tp.setPatronTypeDescription(RandomHelper.getChars(10));
        tp.setSifType(1L);
        return tp;
    }

    /**
     * Copies pt's bean properties over a fresh instance, so pt's values replace the random
     * defaults in a separate object.
     */
    public static TestPatronType getInstance(TestPatronType pt) throws IllegalAccessException, InvocationTargetException {
        TestPatronType result = getInstance();
        DestinyBeanUtilsBean.getBeanUtils().copyProperties(result, pt);
        return result;
    }

    /**
     * With an ID set, add takes its existing-row path: it looks that row up instead of creating
     * one, and remove later restores the row instead of deleting it.
     */
    public static TestPatronType getInstance(Long patronTypeID) {
        TestPatronType result = getInstance();
        result.setPatronTypeID(patronTypeID);
        return result;
    }

    public static TestPatronType getInstance(String description) {
        TestPatronType result = getInstance();
        result.setPatronTypeDescription(description);
        result.setSifType(1L);
        return result;
    }

    public static TestPatronType getInstance(String description, long sifType) {
        TestPatronType result = getInstance();
        result.setPatronTypeDescription(description);
        result.setSifType(sifType);
        return result;
    }

    /**
     * Throws whatever findByDescription throws when the site has no patron type with that
     * description; otherwise the found entity's VO is copied into a fresh wrapper.
     */
    public static TestPatronType findTestPatronTypeByDescription(Long siteID, String patronTypeDescription) throws Exception {
        TestPatronType patronType = TestPatronType.getInstance();
        PatronType pt = PatronType.findByDescription(siteID, patronTypeDescription);
        EntityHelper.copyPropertiesForTestingOnly(patronType, pt.getVO());
        return patronType;
    }

    /**
     * A num of zero gives an empty array; a negative num makes the array allocation throw
     * NegativeArraySizeException.
     */
    public static TestPatronType[] createArray(int num) {
        TestPatronType[] result = new TestPatronType[num];
        for (int index = 0; index < num; index++) {
            result[index] = TestPatronType.getInstance();
        }
        return result;
    }

    /**
     * Descriptions go to the first entries in order. For example, createArray(3, "A") gives three
     * types: the first described A, the other two with random descriptions.
     */
    public static TestPatronType[] createArray(int numPatronTypes, String... ptDescriptions) {
        TestPatronType[] sources = TestPatronType.createArray(numPatronTypes);
        for (int i = 0; i < ptDescriptions.length; i++) {
            sources[i].setPatronTypeDescription(ptDescriptions[i]);
        }
        return sources;
    }

    /**
     * Marks the includeInTopTen value for explicit writing by add and returns its argument
     * unchanged.
     */
    public boolean preSetIncludeInTopTen(boolean include) {
        this.resetIncludeInTopTenDirty(true);
        return include;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        if (getPatronTypeID() != null) {
            // A second add on the same object would overwrite the snapshot that remove needs to
            // restore, so the test fails here instead.
            Assert.assertNull("Add already called on TestPatronType", prevPatronType);
            // findByPK throws if no row has this ID, and prevPatronType then stays null.
            PatronType pt = (PatronType) EJBHelper.findByPK(PatronType.class, getPatronTypeID());
            // The VO is taken before any update, so it holds the values remove writes back.
            prevPatronType = pt.getVO();
            setPatronTypeID(pt.getPatronTypeID());
            // Only includeInTopTen is written to the existing row; the wrapper then takes the
            // stored entity's properties, so other values set on it before add are not saved.
            if (this.isIncludeInTopTenDirty()) {
                pt.setIncludeInTopTen(this.isIncludeInTopTen());
                pt = EJBHelper.update(pt);
            }

            EntityHelper.copyPropertiesForTestingOnly(this, pt);
        } else {
            // For district types the site ID is dropped, so setSiteID stores null and the CircType
            // lookup below also runs for null.
            if (this.isForDistrict()) {
                siteID = null;
            }
            this.setSiteID(siteID);
            // Create works on a copy of this VO with resetDirtyFlags(true) applied. The created
            // entity's values are copied back afterward, which is how this wrapper gets the patron
            // type ID used by the policy loop and by remove.
            TestPatronType pt = (TestPatronType) this.copyThisVO();
            pt.resetDirtyFlags(true);
            pt = EJBHelper.create(pt);
            /*
             * If the includeInTopTenDirty flag has been set, update this PT.
             */
            if (this.isIncludeInTopTenDirty()) {
                pt.setIncludeInTopTen(this.isIncludeInTopTen());
                pt = EJBHelper.update(pt);
            }
            EntityHelper.copyPropertiesForTestingOnly(this, pt);
            // we want to make sure the new patron type is written before we try to create a CircPolicy.
            EJBHelper.forceWrite();

            //now that we've added this PT, make sure there is a CP for each CT
            //for us...
            Collection c = CircType.findCircTypeBySite(siteID);
            // Each circulation type of the site gets a new policy for this patron type, seeded
            // from that type's defaults, except the fixed due date, which comes from this patron
            // type. An empty collection adds no policies.
            Iterator itr = c.iterator();
            while (itr.hasNext()) {
                CircType ct = (CircType) itr.next();
                CircPolicy policy = EntityTestSetup.addCircPolicy(ct.getCircTypeID(), this.getPatronTypeID());
                policy.setPeriodType(ct.getDefaultPeriodType());
                policy.setMaxRenewals(ct.getDefaultMaxRenewals());
                policy.setMaximumFine(ct.getDefaultMaxFine());
                policy.setLoanPeriod(ct.getDefaultLoanPeriod());
                policy.setGracePeriod(ct.getDefaultGracePeriod());
                policy.setFineIncrement(ct.getDefaultFineIncrement());
                policy.setFixedDueDate(this.getFixedDueDate());
                policy = EJBHelper.update(policy);
            }
        }
    }
    /**
     *  Moves the patrons of this pt to their site's default PT before removing.
     */

    private void resetThisPatronTypeFromPatrons() {
        // Errors are printed and swallowed, so remove still goes on to delete even if the patrons
        // could not be moved.
        Connection conn = null;
        try {
            conn = new PooledConnection();
            // One correlated UPDATE sets each SitePatron row of this type to the
            // DefaultPatronTypeID of its own site's ConfigSite row. A patron whose site has no
            // ConfigSite row gets NULL from the subquery.
            DbUtil.executeUpdate(conn, "UPDATE SitePatron SET PatronTypeID = "
                        + "(SELECT DefaultPatronTypeID "
                        + "FROM ConfigSite cs "
                        + "WHERE cs.SiteID = SitePatron.SiteID) "
                        + "WHERE PatronTypeID = " + this.getPatronTypeID());

            // The SQL bypasses the entity layer, so cached SitePatron entities are invalidated;
            // otherwise later reads could still see the old patron type.
            EJBHelper.invalidateEntityCache(SitePatron.class);
        }
        catch (Exception ex) {ex.printStackTrace(System.err);}
        finally {DbUtil.closeNoThrow(conn);}
    }

    /**
     * Undoes add. An adopted row is written back from the snapshot, and a created row is deleted
     * after its patrons are reassigned. Any exception is caught and ignored, so remove does not
     * throw.
     */
    public void remove() {
        try {
            // Drops any cached entity for this ID before the row is written back or deleted.
            EJBHelper.invalidateEntityCache(PatronType.class, this.getPatronTypeID());
            if (prevPatronType != null) {
                EJBHelper.update(prevPatronType);
                // Clearing the snapshot lets add be called again on this object.
                prevPatronType = null;
            }
            else {
                resetThisPatronTypeFromPatrons();
                EJBHelper.delete(this);
            }
        } catch (Exception ex) {}
    }

    /**
     * Overwrites this wrapper with the stored values for its current ID, and throws whatever
     * findByPK throws when the row is missing.
     */
    public void reloadFromEntity() throws Exception {
        PatronType pt = (PatronType) EJBHelper.findByPK(PatronType.class, getPatronTypeID());
        EntityHelper.copyPropertiesForTestingOnly(this, pt.getVO());
    }

    public void reloadFromEntity(Long patronTypeID) throws Exception {
        PatronType pt = (PatronType) EJBHelper.findByPK(PatronType.class, patronTypeID);
        EntityHelper.copyPropertiesForTestingOnly(this, pt.getVO());
    }

    public void restoreToEntity() throws Exception {
    }

    public String getCleanupName() {
        return "PatronType";
    }

    public boolean isDistrictObject() {
        return false;
    }

    public static String getPatronTypeDescription(Long patronTypeID) throws Exception {
        return ((PatronType) EJBHelper.findByPK(PatronType.class, patronTypeID)).getPatronTypeDescription();
    }

    /**
     * Only FinderException is turned into null; other exceptions still propagate. A null
     * description gives null without any lookup.
     */
    public static Long getPatronTypeIDNoThrow(Long siteID, String patronTypeDesc) throws Exception {
        Long patronTypeID = null;
        try {
            patronTypeID = getPatronTypeID(siteID, patronTypeDesc);
        } catch (FinderException ex) {
        }
        return patronTypeID;
    }

    /**
     * A null description returns null before any query; a description with no match throws from
     * findByDescription.
     */
    public static Long getPatronTypeID(Long siteID, String patronTypeDesc) throws Exception {
        if (patronTypeDesc == null) {
            return null;
        }
        PatronType patronType = PatronType.findByDescription(siteID, patronTypeDesc);
        return patronType.getPatronTypeID();
    }

    /**
     * IDs are removed in array order and null entries are skipped. A missing or unremovable type
     * is only logged by removePatronType, so the loop goes on to the rest.
     */
    public static void removePatronTypes(Long patronTypeIDs[]) throws Exception {
            for (int index = 0; index < patronTypeIDs.length; index++) {
                Long ptID = patronTypeIDs[index];
                if (ptID != null) {
                    TestPatronType.removePatronType(ptID);
                }
            }
    }

    /**
     * Delegates with sifType 1. A null site or an empty description gives null and creates
     * nothing.
     */
    public static Long addPatronType(Long siteID, String description) throws Exception {
        return addPatronType(siteID, description, 1L);
    }

    public static Long addPatronType(Long siteID, String patronTypeDescription, long maxCheckouts, long maxHolds, long pendingHoldExpire, long readyHoldExpire, boolean setBlockOnFinesOrOverdues, Timestamp ceilingDueDate, long defaultPriority) throws Exception {
        return addPatronTypeReturnPT(siteID, patronTypeDescription, maxCheckouts, maxHolds, pendingHoldExpire, readyHoldExpire, setBlockOnFinesOrOverdues, ceilingDueDate, defaultPriority).getPatronTypeID();
    }

    /**
     * All the given limits, flags and dates are set on the new entity before the single create
     * call. The entity that create returns is what comes back.
     */
    public static PatronType addPatronTypeReturnPT(Long siteID, String patronTypeDescription, long maxCheckouts, long maxHolds, long pendingHoldExpire, long readyHoldExpire, boolean setBlockOnFinesOrOverdues, Timestamp ceilingDueDate, long defaultPriority) throws Exception {
        PatronType patronType = new PatronType(siteID, patronTypeDescription);
        patronType.setPatronTypeDescription(patronTypeDescription);
        patronType.setMaxCheckouts(maxCheckouts);
        patronType.setMaxHolds(maxHolds);
        patronType.setPendingHoldExpire(pendingHoldExpire);
        patronType.setReadyHoldExpire(readyHoldExpire);
        patronType.setBlockOnFinesOrOverdues(setBlockOnFinesOrOverdues);
        patronType.setCeilingDueDate(ceilingDueDate);
        patronType.setDefaultPriority(defaultPriority);
        patronType = EJBHelper.create(patronType);
        return patronType;
    }

    /**
     * Returns null and creates nothing when siteID is null or StringHelper.isEmpty holds for the
     * description; otherwise returns the new row's ID.
     */
    public static Long addPatronType(Long siteID, String description, long sifType) throws Exception {
        Long result = null;
        if (siteID != null && !StringHelper.isEmpty(description)) {
            PatronType pt = new PatronType(siteID, description);
            pt.setSifType(sifType);
            pt = EJBHelper.create(pt);
            result = pt.getPatronTypeID();
        }
        return result;
    }

    /**
     * Throws what findByPK throws for an unknown ID; only sifType is changed.
     */
    public static void setSIFTypeForPatronTypeID(Long patronTypeID, Long sifType) throws Exception{
        PatronType patronType = (PatronType) EJBHelper.findByPK(PatronType.class, patronTypeID);
        patronType.setSifType(sifType);
        EJBHelper.update(patronType);
    }

    /**
     * Removes through the entity's own remove, not EJBHelper.delete, and does not reassign patrons
     * first. FinderException and RemoveException are logged on the server through UtilTestFacade
     * with their stack trace and then swallowed.
     */
    public static void removePatronType(Long ptID) {
        if (ptID != null) {
            try {
                PatronType pt = (PatronType) EJBHelper.findByPK(PatronType.class, ptID);
                pt.remove();
            } catch (FinderException ex) {
                ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).
                        debugLogOnServer("TestPatronType.removePatronType warn." +
                        "Finder exception was thrown but caught. ptID= " + ptID +
                        ".  Exception: " + StringHelper.stackTraceToString(ex));
            } catch (RemoveException ex) {
                ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).
                        debugLogOnServer("TestPatronType.removePatronType warn." +
                        "RemoveException was thrown but caught. ptID= " + ptID +
                        ".  Exception: " + StringHelper.stackTraceToString(ex));
            }
        }
    }

    /**
     * Changes only the ceiling due date of the stored row; a null ceilingDate is passed straight
     * to setCeilingDueDate.
     */
    public static void setCeilingDate(Long patronTypeID, Timestamp ceilingDate) throws Exception {
        PatronType pt = (PatronType) EJBHelper.findByPK(PatronType.class, patronTypeID);
        pt.setCeilingDueDate(ceilingDate);
        EJBHelper.update(pt);
    }

    /**
     * Looks up the site's patron type described exactly "Faculty", and throws if the site has
     * none.
     */
    public static TestPatronType getTestPatronTypeFaculty(Long siteID) throws Exception {
        return TestPatronType.findTestPatronTypeByDescription(siteID, "Faculty");
    }

    /**
     * Same lookup as getTestPatronTypeFaculty, with the site ID taken from site.
     */
    public static TestPatronType getFaculty(ITestSite site) throws Exception {
        return TestPatronType.findTestPatronTypeByDescription(site.getSiteID(), "Faculty");
    }

    public static TestPatronType getTestPatronTypeStudent(Long siteID) throws Exception {
        return TestPatronType.findTestPatronTypeByDescription(siteID, "Student");
    }

    /**
     * Same lookup as getTestPatronTypeStudent, with the site ID taken from site.
     */
    public static TestPatronType getStudent(ITestSite site) throws Exception {
        return TestPatronType.findTestPatronTypeByDescription(site.getSiteID(), "Student");
    }

    /**
     * @return the forDistrict
     */
    public boolean isForDistrict() {
        return forDistrict;
    }

    /**
     * @param forDistrict the forDistrict to set
     */
    public void setForDistrict(boolean forDistrict) {
        this.forDistrict = forDistrict;
    }

    /**
     * @return the includeInTopTenDirty
     */
    public boolean isIncludeInTopTenDirty() {
        return includeInTopTenDirty;
    }

    /**
     * @param includeInTopTenDirty the includeInTopTenDirty to set
     */
    public void setIncludeInTopTenDirty(boolean includeInTopTenDirty) {
        this.includeInTopTenDirty = includeInTopTenDirty;
    }

}

/*
 * Builds quick-pick value objects for tests, stores them through the QuickPick entity and deletes
 * them again. Static factories get an instance from EJBHelper.getVO, name it (ten random
 * characters when no name is given) and set its control number; nothing is stored until add is
 * called. add records the site, creates the entity and syncs this object with it, so the generated
 * ID is then present for remove, reloadFromEntity and getPrimaryKey. removeAllQuickPicks clears
 * the whole table and the entity cache, and addLocation is a separate helper that creates a
 * Location row.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Location;
import com.lanvalix.fsc.destiny.entity.ejb3.LocationVO;
import com.lanvalix.fsc.destiny.entity.ejb3.QuickPick;
import com.lanvalix.fsc.destiny.entity.ejb3.QuickPickVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestQuickPick extends QuickPickVO implements ITestWrapper {
    
    /**
     * The options are bit flags combined with |, so OPTION_ORDER_BY_NAME_DESC is 1|2 = 3 and
     * OPTION_ORDER_BY_NAME_DESC_WITH_BARCODE is 1|2|4 = 7; OPTION_NONE (0) sets no bit.
     */
    public static final int OPTION_NONE = 0;
    public static final int OPTION_ORDER_BY_NAME = 1;
    public static final int OPTION_ORDER_DESC = 2;
    public static final int OPTION_WITH_BARCODE = 4;
    public static final int OPTION_NORANDOM = 8;
    public static final int OPTION_ORDER_BY_NAME_DESC = OPTION_ORDER_BY_NAME | OPTION_ORDER_DESC;
    public static final int OPTION_ORDER_BY_NAME_WITH_BARCODE = 
                    OPTION_ORDER_BY_NAME | OPTION_WITH_BARCODE;
    public static final int OPTION_ORDER_BY_NAME_DESC_WITH_BARCODE = 
                     OPTION_ORDER_BY_NAME | OPTION_ORDER_DESC | OPTION_WITH_BARCODE; 
                    
    public TestQuickPick () {
    }
    
    public static TestQuickPick getInstance (int quickPickSpecs_CONTROL_NUM){
        return getInstance(null, quickPickSpecs_CONTROL_NUM);
    }
    
    
    
    public static TestQuickPick getInstance (String name, int quickPickSpecs_CONTROL_NUM){
        // The class is abstract and cannot be built with new, so the instance comes from
        // EJBHelper.getVO and is cast back.
        TestQuickPick qp = (TestQuickPick) EJBHelper.getVO(TestQuickPick.class);
        // A null name is replaced by ten random characters; any other value, including an empty
        // string, is kept as given.
        if(name==null) {
            qp.setName(RandomHelper.getChars(10));
        } else {
            qp.setName(name);
        }
        qp.setControlNum(quickPickSpecs_CONTROL_NUM);
        return qp;
    }
    
    public void add (Long siteID, 
                     Connection conn) 
    throws Exception {
        // The site ID must be set before QuickPick.create reads this object; afterwards the new ID
        // is copied over and this object is synced with the entity's value object through
        // EntityHelper.
        this.setSiteID(siteID);
        QuickPick qp = QuickPick.create(this);
        this.setQuickPickID(qp.getQuickPickID());
        EntityHelper.copyPropertiesForTestingOnly(this, qp.getVO());        
    }

    public void remove () {
        // Any exception from the lookup or the removal is swallowed, so calling remove on an
        // object that was never added or is already gone does not fail a test.
        try {
            QuickPick.findByPrimaryKey(getQuickPickID()).remove();
        } catch (Exception ex) {}
    }
    
    public void reloadFromEntity() throws Exception {
        QuickPick qp = QuickPick.findByPrimaryKey(getQuickPickID());
        EntityHelper.copyPropertiesForTestingOnly(this, qp.getVO());
    }

    
    public Long getPrimaryKey() {
        return getQuickPickID();
    }

    public String getCleanupName() {
        return "QuickPick";
    }

    // control number 1 is a sub-location, 3 a funding source
    public static TestQuickPick createSubLocation(String name) {
        return getInstance(name, 1);
    }

    public static TestQuickPick createFundingSource(String name) {
        return getInstance(name, 3);
    }

    public static TestQuickPick createSubLocation() {
        return getInstance(1);
    }

    public static TestQuickPick createFundingSource() {
        return getInstance(3);
    }
    
    /**
     * Each entry gets its own random name and none is stored; a count of zero gives an empty array
     * and a negative count makes the array allocation throw.
     */
    public static TestQuickPick[] createArray(int controlNum, int numberOfItems) {
        TestQuickPick[] results = new TestQuickPick[numberOfItems];
        for (int i = 0; i < results.length; i++) {
            results[i] = getInstance(controlNum);
        }
        return results;
    }

    public static TestQuickPick[] createSubLocationArray(int numberOfItems) {
        return createArray(1,numberOfItems);
    }
    
    public static TestQuickPick[] createFundingSourceArray(int numberOfItems) {
        return createArray(3, numberOfItems);
    }
    
    /**
     * One entry per name, in order; a null element in the names falls back to a random name
     * through getInstance.
     */
    public static TestQuickPick[] createArray(int controlNum, String... quickPickNames) {
        TestQuickPick[] results = new TestQuickPick[quickPickNames.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = getInstance(quickPickNames[i], controlNum);
        }
        return results;
    }

    public static TestQuickPick[] createSubLocationArray(String... quickPickNames) {
        return createArray(1,quickPickNames);
    }
    
    public static TestQuickPick[] createFundingSourceArray(String... quickPickNames) {
        return createArray(3,quickPickNames);
    }
    
    public boolean isDistrictObject() {
        return false;
    }
    
    public static void removeAllQuickPicks() throws Exception {
        // The raw DELETE bypasses the entities, so the QuickPick entity cache is invalidated
        // afterwards; the connection is closed in finally even if the delete fails.
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM QuickPick");
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.QuickPick");
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }
    
    public static void removeQuickPick(Long quickPickID) throws Exception {
        // A null ID does nothing; only FinderException is swallowed here, unlike remove, so other
        // failures reach the caller.
        if (quickPickID != null) {
            try {
                QuickPick.findByPrimaryKey(quickPickID).remove();
            } catch (FinderException fex) {}
        }
    }
    
    public static Long addLocation(Long siteID, String name) throws Exception {
        // The Location is created directly through its entity and only its ID is returned; nothing
        // here removes it again.
        LocationVO locationVO = (LocationVO)EJBHelper.getVO(LocationVO.class);
        locationVO.setName(name);
        locationVO.setSiteID(siteID);
        Location location = Location.createLocation(locationVO);
        return location.getLocationID();
    }
    
}

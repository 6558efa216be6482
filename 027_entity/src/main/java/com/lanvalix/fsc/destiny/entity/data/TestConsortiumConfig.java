/*
 * Sets up the single consortium configuration record for tests and puts it back afterwards. add()
 * saves a copy of the current values in prevConsortium and writes this object's values to the
 * entity. remove() writes the copy back and prints any failure instead of throwing it. Unlike the
 * district and site wrappers, isDistrictObject returns false.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumConfig;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumConfigVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestConsortiumConfig extends ConsortiumConfigVO implements ITestWrapper {

    /**
     * Copy saved by add; never cleared, so add can run only once per instance.
     */
    private TestConsortiumConfig prevConsortium = null;

    public static TestConsortiumConfig getInstance() {
        return (TestConsortiumConfig) EJBHelper.getVO(TestConsortiumConfig.class);
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        Assert.assertNull("Add already called on TestConsortiumConfig", prevConsortium);
        // The copy is taken before the entity is changed.
        prevConsortium = getCurrentConsortiumConfig();
        ConsortiumConfig cd = ConsortiumConfig.findByPrimaryKey();
        cd.setConsortiumConfigVO(this);
        cd = EJBHelper.update(cd);
    }

    @Override
    public void remove() {
        try {
            if (prevConsortium != null) {
                ConsortiumConfig cc = ConsortiumConfig.findByPrimaryKey();
                cc.setConsortiumConfigVO(prevConsortium);
                cc = EJBHelper.update(cc);
            }
        } catch (Exception ex) {
            // Printed rather than thrown, so cleanup continues.
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites this object's fields with the entity's current values.
     */
    public void reloadFromEntity() throws Exception {
        ConsortiumConfig ccro = ConsortiumConfig.findByPrimaryKey();
        EntityHelper.copyPropertiesForTestingOnly(this, ccro.getConsortiumConfigVO());
    }

    public void restoreToEntity() throws Exception {
        ConsortiumConfig cc = ConsortiumConfig.findByPrimaryKey();
        cc.setConsortiumConfigVO(this);
        cc = EJBHelper.update(cc);
    }

    @Override
    public String getCleanupName() {
        return "Consortium Config";
    }

    public static TestConsortiumConfig getCurrentConsortiumConfig() throws Exception {
        TestConsortiumConfig cc = getInstance();
        cc.reloadFromEntity();
        return cc;
    }

    /**
     * Reports this wrapper as not a district object.
     */
    @Override
    public boolean isDistrictObject() {
        return false;
    }

}

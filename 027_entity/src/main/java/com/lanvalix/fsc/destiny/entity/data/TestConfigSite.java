/*
 * Sets up the configuration record of one site for tests and puts it back afterwards. add() saves
 * a copy of the site's current values in prevSite and writes this object's values to the entity;
 * remove() writes the copy back. add uses its siteID parameter, while remove, reloadFromEntity and
 * restoreToEntity use the siteID field, so the two must name the same site.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestConfigSite extends ConfigSiteVO implements ITestWrapper {

    /**
     * Copy saved by add; never cleared, so add can run only once per instance.
     */
    private TestConfigSite prevSite = null;

    /**
     * Site key used by every lookup except the ones in add.
     */
    private Long siteID = null;

    public TestConfigSite(Long siteID) {
        this.siteID = siteID;
    }

    public TestConfigSite() {
    }

    /**
     * Instances come from EJBHelper.getVO because the class is abstract.
     */
    public static TestConfigSite getInstance(Long siteID) {
        TestConfigSite tcs = (TestConfigSite) EJBHelper.getVO(TestConfigSite.class);
        tcs.siteID = siteID;
        return tcs;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        Assert.assertNull("Add already called on TestConfigSite", prevSite);
        // The copy is taken before the entity changes.
        prevSite = getCurrentSite(siteID);
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setConfigSiteValue(this);
        EJBHelper.update(cs);
    }

    @Override
    public void remove() {
        try {
            if (prevSite != null) {
                // Looks up the site by the field, not by the site passed to add.
                ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
                cs.setConfigSiteValue(prevSite);
                EJBHelper.update(cs);
            }
        } catch (Exception ex) {
            // Failures are printed, not thrown, so cleanup continues.
            ex.printStackTrace();
        }
    }

    public void reloadFromEntity() throws Exception {
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        EntityHelper.copyPropertiesForTestingOnly(this, cs.getConfigSiteValue());
    }

    public void restoreToEntity() throws Exception {
        // Invalidated so the lookup returns the stored record rather than a cached one.
        EJBHelper.invalidateEntityCache(ConfigSite.class);
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setConfigSiteValue(this);
        EJBHelper.update(cs);
    }

    @Override
    public String getCleanupName() {
        return "TestConfigSite";
    }

    public static TestConfigSite getCurrentSite(Long siteID) throws Exception {
        TestConfigSite cd = getInstance(siteID);
        cd.reloadFromEntity();
        return cd;
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }

    /**
     * Converts the prefix string to the stored flag through BarcodeHelper.
     */
    public void setPreferredLanvalixClassicTextbookPrefixString(String preferredLanvalixClassicTextbookPrefix) {
        setPreferredLanvalixClassicTextbookPrefix(BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixFlag(preferredLanvalixClassicTextbookPrefix));
    }
}

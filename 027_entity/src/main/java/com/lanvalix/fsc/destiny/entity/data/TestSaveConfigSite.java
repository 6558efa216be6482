/*
 * Takes a snapshot of a site's configuration so that a test can change it and have it restored.
 * add records the site ID and loads the current ConfigSite values into this object. remove writes
 * those saved values back to the entity. add must therefore run before remove, or the site ID used
 * for the lookup is unset.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

public abstract class TestSaveConfigSite extends ConfigSiteVO implements ITestWrapper{

    public static TestSaveConfigSite getInstance(){
        return (TestSaveConfigSite) EJBHelper.getVO(TestSaveConfigSite.class);
    }

    @Override
    public void add(Long mySiteID, Connection conn) throws Exception{
        // Nothing is created here; the current config of the site is loaded
        // so that remove() can write it back.
        setSiteID(mySiteID);
        // Loads the values as they are before the test changes them; these are what remove
        // restores.
        reloadFromEntity();
    }
   
    @Override
    public void remove() {
        // A failed restore only prints the stack trace, so cleanup continues without throwing.
        try{
            ConfigSite cs = ConfigSite.findByPrimaryKey(getSiteID());
            cs.setConfigSiteValue(this);
            EJBHelper.update(cs);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void reloadFromEntity() throws Exception{
        ConfigSite cs = ConfigSite.findByPrimaryKey(getSiteID());
        EntityHelper.copyPropertiesForTestingOnly(this, cs.getConfigSiteValue());
    }
    
    public void restoreToEntity() throws Exception{
       
        // Pushes the wrapper's current values onto the site's ConfigSite entity and saves them.
        ConfigSite cs = ConfigSite.findByPrimaryKey(getSiteID());
        cs.setConfigSiteValue(this);
        cs = EJBHelper.update(cs);
    }

    @Override
    public String getCleanupName() {
        return "TestConfigSite";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }
}

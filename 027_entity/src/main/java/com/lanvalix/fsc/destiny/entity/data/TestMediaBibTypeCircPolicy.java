/*
 * Test wrapper that temporarily changes the media circulation type of an existing
 * MediaBibTypeCircPolicy, found by site ID and bib type, and later puts the old value back. add
 * records the entity's current circulation type in originalCircTypeID before writing the new one,
 * and remove writes that recorded value back, so remove has an effect only after add has run.
 * reloadFromEntity copies the stored values into the wrapper, and restoreToEntity pushes the
 * wrapper's circulation type to the entity.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.MediaBibTypeCircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.MediaBibTypeCircPolicyPK;
import com.lanvalix.fsc.destiny.entity.ejb3.MediaBibTypeCircPolicyVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBib;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * Test wrapper for MediaBibTypeCircPolicy.
 *
 */
public abstract class TestMediaBibTypeCircPolicy extends MediaBibTypeCircPolicyVO implements ITestWrapper {
    private static final DestinyLogger logger = new DestinyLogger("TestMediaBibTypeCircPolicy", TestMediaBibTypeCircPolicy.class);
    
    /**
     * Holds the circulation type the entity had before add changed it; while it is null, remove
     * does nothing.
     */
    public abstract Long getOriginalCircTypeID();
    public abstract void setOriginalCircTypeID(Long originalCircTypeID);
    
    
    private static TestMediaBibTypeCircPolicy getInstance() {
        return (TestMediaBibTypeCircPolicy)EJBHelper.getVO(TestMediaBibTypeCircPolicy.class);
    }
    
    /**
     * Takes the bib type from the test bib and the circulation type ID from the test circ type;
     * the site ID is set only later, by add.
     */
    public static TestMediaBibTypeCircPolicy getInstance(TestBib bib, TestCircType circType) {
        TestMediaBibTypeCircPolicy p = getInstance();
        p.setBibType(bib.getBibType());
        p.setMediaCircTypeID(circType.getCircTypeID());
        
        return p;
    }
    
    public static TestMediaBibTypeCircPolicy getInstance(int bibType, Long mediaCircTypeID) {
        TestMediaBibTypeCircPolicy p = getInstance();
        p.setBibType(bibType);
        p.setMediaCircTypeID(mediaCircTypeID);
        
        return p;
    }

    public static TestMediaBibTypeCircPolicy getInstance(int bibType, TestCircType mediaCircType) {
        TestMediaBibTypeCircPolicy p = getInstance();
        p.setBibType(bibType);
        p.setMediaCircTypeID(mediaCircType.getCircTypeID());
        
        return p;
    }
    
    public void add(Long siteID, Connection conn) throws Exception {
        // The site ID is stored first because the key below is built from it and the bib type.
        setSiteID(siteID);

        // note that this method will find an existing entity if it exists...
        MediaBibTypeCircPolicy cp = MediaBibTypeCircPolicy.findByPrimaryKey(new MediaBibTypeCircPolicyPK(getSiteID(), getBibType()));
        // ...so the add will set it to the new value and remember the previous value for cleanup
        setOriginalCircTypeID(cp.getMediaCircTypeID());
        // If the policy held circ type 7 and the wrapper holds 12, the entity now holds 12, and
        // originalCircTypeID keeps 7 for remove to restore.
        cp.setMediaCircTypeID(getMediaCircTypeID());
        cp = EJBHelper.update(cp);
    }
    
    public void remove() {
        // revert to previous value
        if(getOriginalCircTypeID()==null) 
            return;
        // A missing policy is ignored and a BaseException from the update is only logged, so
        // neither one escapes remove.
        try {
            MediaBibTypeCircPolicy cp = MediaBibTypeCircPolicy.findByPrimaryKey(new MediaBibTypeCircPolicyPK(getSiteID(), getBibType()));
            cp.setMediaCircTypeID(getOriginalCircTypeID());
            cp = EJBHelper.update(cp);
        }
        catch(FinderException ex) {
            // no MediaBibTypeCircPolicy found, so nothing to revert
        }
        catch(BaseException ex) {
            logger.error("Couldn't remove TestMediaBibTypeCircPolicy: siteid="+getSiteID()+" bibtype="+getBibType(), ex);
        }
    }
    
    public void reloadFromEntity() throws Exception {
        // Uses the site ID and bib type already in the wrapper, so it works only after both are
        // set, for example by add.
        MediaBibTypeCircPolicy cp = MediaBibTypeCircPolicy.findByPrimaryKey(new MediaBibTypeCircPolicyPK(getSiteID(),getBibType()));
        EntityHelper.copyPropertiesForTestingOnly(this, cp.getMediaBibTypeCircPolicyValue());
    }
    
    public void restoreToEntity() throws Exception {
        MediaBibTypeCircPolicy cp = MediaBibTypeCircPolicy.findByPrimaryKey(new MediaBibTypeCircPolicyPK(getSiteID(), getBibType()));
        cp.setMediaCircTypeID(getMediaCircTypeID());
        cp = EJBHelper.update(cp);
    }
    
    public String getCleanupName() {
        return "MediaBibTypeCircPolicy";
    }
    
    public boolean isDistrictObject() {
        return false;
    }

}

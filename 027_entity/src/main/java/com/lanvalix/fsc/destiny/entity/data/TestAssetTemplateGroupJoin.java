/*
 * Test wrapper for the row that links one asset template group to one asset template, keyed by a
 * composite key of the two IDs. Factories build that key from raw IDs or from group and template
 * wrappers. add reuses an existing row for the pair or creates one, then copies the stored values
 * and key back. remove, reloadFromEntity and restoreToEntity each find the row by that key, while
 * changeStatusOfRole sets the view flag with a direct SQL update on a given connection.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroupJoinPK;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroupJoinVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.io.Serializable;
import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestAssetTemplateGroupJoin extends AssetTemplateGroupJoinVO implements ITestWrapper {

    /**
     * Only the composite key is set here; all other fields keep whatever getVO gives.
     */
    public static TestAssetTemplateGroupJoin getInstance(Long assetTemplateGroupID, Long assetTemplateID) {
        TestAssetTemplateGroupJoin info = (TestAssetTemplateGroupJoin)EJBHelper.getVO(TestAssetTemplateGroupJoin.class);
        info.setAssetTemplateGroupJoinPK(new AssetTemplateGroupJoinPK(assetTemplateGroupID, assetTemplateID));        
        return(info);
    }

    /**
     * Reads the IDs from the wrappers, so both should have been added first.
     */
    public static TestAssetTemplateGroupJoin getInstance(TestAssetTemplateGroup group, TestAssetTemplate template) {
        TestAssetTemplateGroupJoin info = (TestAssetTemplateGroupJoin)EJBHelper.getVO(TestAssetTemplateGroupJoin.class);
        info.setAssetTemplateGroupJoinPK(new AssetTemplateGroupJoinPK(group.getAssetTemplateGroupID(), template.getAssetTemplateID()));
        return(info);
    }
    
    public static TestAssetTemplateGroupJoin getInstance(Long assetTemplateGroupID, TestAssetTemplate template) {
        TestAssetTemplateGroupJoin info = (TestAssetTemplateGroupJoin)EJBHelper.getVO(TestAssetTemplateGroupJoin.class);
        info.setAssetTemplateGroupJoinPK(new AssetTemplateGroupJoinPK(assetTemplateGroupID, template.getAssetTemplateID()));
        return(info);
    }
    
    public static TestAssetTemplateGroupJoin getInstance(TestAssetTemplateGroup group, Long assetTemplateID) {
        TestAssetTemplateGroupJoin info = (TestAssetTemplateGroupJoin)EJBHelper.getVO(TestAssetTemplateGroupJoin.class);
        info.setAssetTemplateGroupJoinPK(new AssetTemplateGroupJoinPK(group.getAssetTemplateGroupID(), assetTemplateID));
        return(info);
    }
    

    /**
     * A FinderException means no row exists for the pair, so one is created from this object; an
     * existing row is kept as it is, and its values, including allowView, overwrite this object's.
     */
    public void add(Long siteID, Connection conn) throws Exception {
        AssetTemplateGroupJoin info = null;

        try {
            info = AssetTemplateGroupJoin.findByAssetTemplateGroupIDAndTemplateID(getAssetTemplateGroupID(), getAssetTemplateID());
        } catch (FinderException ex) {
            info = AssetTemplateGroupJoin.create(this);
        }

        EntityHelper.copyPropertiesForTestingOnly(this, info.getAssetTemplateGroupJoinVO());
        // The key is taken from the entity so later lookups by key use the stored one.
        setAssetTemplateGroupJoinPK((AssetTemplateGroupJoinPK)info.getPK());
    }
    
   	/**
   	 * Writes the flag as 1 or 0 straight to the table through the given connection, bypassing the
   	 * entity layer, so any wrapper already loaded keeps its old value until reloadFromEntity is
   	 * called.
   	 */
   	public static void changeStatusOfRole(Connection conn,Long groupID, Long templateID,
   			                              boolean allowView)	throws Exception {    	
        String sql = "UPDATE AssetTemplateGroupJoin"+
                     " SET AllowView = "  + (allowView?1:0) +
                     " WHERE AssetTemplateGroupID = "  + groupID +
                     " AND assetTemplateID = " + templateID;
        DbUtil.executeUpdate(conn, sql);
   	}

    /**
     * Exceptions, including a missing row, are caught and dropped, so remove never throws.
     */
    public void remove() {
        try {
            AssetTemplateGroupJoin info = AssetTemplateGroupJoin.findByPrimaryKey(getAssetTemplateGroupJoinPK());
            EJBHelper.removeNoThrow(info);
         }
        catch (Exception ex){
        }
    }

    public void reloadFromEntity() throws Exception {
        AssetTemplateGroupJoin info = AssetTemplateGroupJoin.findByPrimaryKey(getAssetTemplateGroupJoinPK());
        EntityHelper.copyPropertiesForTestingOnly(this, info.getAssetTemplateGroupJoinVO());
    }

    /**
     * Copies all of this object's values onto the stored row and saves it; a failed lookup
     * propagates if the row is gone.
     */
    public void restoreToEntity() throws Exception {
        AssetTemplateGroupJoin info = AssetTemplateGroupJoin.findByPrimaryKey(getAssetTemplateGroupJoinPK());
        info.setAssetTemplateGroupJoinValue(this);
        EJBHelper.update(info);
    }
    
    public String getCleanupName() {
        return "AssetTemplateGroupJoin";
    }
    public boolean isDistrictObject(){
        return false;
    }
    
    /**
     * The composite key serves as this object's identity.
     */
    public Serializable getPK() {
        return getAssetTemplateGroupJoinPK();
    }

}

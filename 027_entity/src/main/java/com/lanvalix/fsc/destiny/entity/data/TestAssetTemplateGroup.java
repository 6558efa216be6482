/*
 * Builds and manages test value objects for asset template groups. Static factories fill in a
 * role, a group name (15 random characters when none is given), its sort key and the default flag,
 * and add then stores the group through the entity layer and copies the stored values back.
 * reloadFromEntity and restoreToEntity find the stored entity by this object's group ID, so they
 * need add to have run or an ID to be set first. Static helpers create or flip the per-template
 * view permissions (group joins) of one group or of a role's default group.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateGroupVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Abstract, so every instance is obtained through EJBHelper.getVO in the factories below rather
 * than by new.
 */
public abstract class TestAssetTemplateGroup extends AssetTemplateGroupVO implements ITestWrapper {

    /**
     * Sets no fields itself, so callers must set the role and both names before add, which checks
     * them.
     */
    public static TestAssetTemplateGroup getInstance() throws Exception {
        TestAssetTemplateGroup tatg = (TestAssetTemplateGroup)EJBHelper.getVO(TestAssetTemplateGroup.class);
        return(tatg);
    }

    public static TestAssetTemplateGroup getInstance(Long roleID, String groupName, boolean defaultGroup) throws Exception {
        TestAssetTemplateGroup tatg = (TestAssetTemplateGroup)EJBHelper.getVO(TestAssetTemplateGroup.class);
        tatg.setRoleID(roleID);
        tatg.setGroupName(groupName);
        // The sort key is built from the group name with a limit of 60; add later replaces it with
        // the value the created entity holds.
        tatg.setSortableGroupName(StringHelper.makeSortKey(groupName, 60));
        tatg.setDefaultGroup(defaultGroup);
        return(tatg);
    }

    /**
     * Same as the roleID overload but reads the ID from the role, so a null role fails here rather
     * than with the BaseException that setRole throws.
     */
    public static TestAssetTemplateGroup getInstance(TestRole role, String groupName, boolean defaultGroup) throws Exception {
        TestAssetTemplateGroup tatg = (TestAssetTemplateGroup)EJBHelper.getVO(TestAssetTemplateGroup.class);
        tatg.setRoleID(role.getRoleID());
        tatg.setGroupName(groupName);
        tatg.setSortableGroupName(StringHelper.makeSortKey(groupName, 60));
        tatg.setDefaultGroup(defaultGroup);
        return(tatg);
    }
    
    public static TestAssetTemplateGroup getInstance(TestRole role, boolean defaultGroup) throws Exception {
        TestAssetTemplateGroup tatg = (TestAssetTemplateGroup)EJBHelper.getVO(TestAssetTemplateGroup.class);
        tatg.setRoleID(role.getRoleID());
        // A random 15-character name spares tests from supplying one when the name does not
        // matter.
        String groupName = RandomHelper.getChars(15);
        tatg.setGroupName(groupName);
        tatg.setSortableGroupName(StringHelper.makeSortKey(groupName, 60));
        tatg.setDefaultGroup(defaultGroup);
        return(tatg);
    }

    public static TestAssetTemplateGroup getInstance(Long roleID, boolean defaultGroup) throws Exception {
        TestAssetTemplateGroup tatg = (TestAssetTemplateGroup)EJBHelper.getVO(TestAssetTemplateGroup.class);
        tatg.setRoleID(roleID);
        String groupName = RandomHelper.getChars(15);
        tatg.setGroupName(groupName);
        tatg.setSortableGroupName(StringHelper.makeSortKey(groupName, 60));
        tatg.setDefaultGroup(defaultGroup);
        return(tatg);
    }

    /**
     * Each element is a bare instance from getInstance(); a num of zero gives an empty array and a
     * negative num throws NegativeArraySizeException.
     */
    public static TestAssetTemplateGroup[] createArray(int num) throws Exception {
        TestAssetTemplateGroup[] result = new TestAssetTemplateGroup[num];

        for (int index = 0; index < num; index++) {
            result[index] = TestAssetTemplateGroup.getInstance();
        }

        return(result);
    }

    /**
     * All num groups share the role, get their own random names and are non-default.
     */
    public static TestAssetTemplateGroup[] createArray(int num, Long roleID) throws Exception {
        TestAssetTemplateGroup[] result = new TestAssetTemplateGroup[num];

        for (int index = 0; index < num; index++) {
            result[index] = TestAssetTemplateGroup.getInstance(roleID, false);
        }

        return(result);
    }

     public void setRole(TestRole role) throws BaseException {
        if(role != null) {
            setRoleID(role.getRoleID());
        } else {
            throw new BaseException("Role param cannot be null");
        }
    }

    /**
     * Creates the entity from role, name and default flag, merges this object's other values onto
     * it and saves it, so the stored row carries more than the three create arguments.
     */
    public void add(Long siteID, Connection conn) throws Exception {
        if (getRoleID() == null ||
            getGroupName() == null ||
            getSortableGroupName() == null) {
        	throw new BaseException("Add AssetTemplateGroup requires a roleID, "+
            				        "GroupName, and SortableGroupName.");
        }
        AssetTemplateGroup atg = AssetTemplateGroup.create(getRoleID(), getGroupName(), isDefaultGroup());
        setAssetTemplateGroupID(atg.getAssetTemplateGroupID());
        // Taking the entity's sort key keeps this object equal to what was stored, even if it
        // differs from the one the factory computed.
        setSortableGroupName(atg.getSortableGroupName());


        //set entity properties with this vo's properties
        merge(atg);

        // The entity returned by update is the one used from here on, so the ID is read again from
        // it.
        atg = EJBHelper.update(atg);
        setAssetTemplateGroupID(atg.getAssetTemplateGroupID());
                
        //copy entity properties back to this object so any defaults will
        //be present.
        EntityHelper.copyPropertiesForTestingOnly(this, atg.getVO());

        //reset dirty bits
        resetDirtyFlags(false);

        //clear the templategroup cache so our add will be represented.
        EJBHelper.invalidateEntityCache(AssetTemplateGroup.class);
    }


    /**
     * Any exception, including a failed lookup, is caught and dropped, so remove never throws.
     */
    public void remove() {
        try {
            AssetTemplateGroup atg = AssetTemplateGroup.findByAssetTemplateGroupID(getAssetTemplateGroupID());

            //A default group is only removed when the role has other groups;
            //those other groups are made default before it is removed.
            if (atg.isDefaultGroup()) {
                Collection<AssetTemplateGroup> atgs = AssetTemplateGroup.findAllByRoleID(getRoleID());
                if (atgs.size() > 1) {
                    // For a role with groups A (default), B and C, removing A flags both B and C
                    // as default before A is deleted.
                    for (AssetTemplateGroup assetTemplateGroup : atgs) {
                        if (!assetTemplateGroup.isDefaultGroup()) {
                            assetTemplateGroup.setDefaultGroup(true);
                            EJBHelper.update(assetTemplateGroup);
                        }
                    }
                    EJBHelper.removeNoThrow(atg);
                    // The cache is cleared after the delete so later finder calls do not return
                    // the removed group.
                    EJBHelper.invalidateEntityCache(AssetTemplateGroup.class);
                }
            
            } else {
                EJBHelper.removeNoThrow(atg);
                EJBHelper.invalidateEntityCache(AssetTemplateGroup.class);
            }
        }
        catch (Exception ex){
        }
    }

    /**
     * Overwrites this object's fields with the stored entity's values; a failed lookup propagates
     * to the caller.
     */
    public void reloadFromEntity() throws Exception {
        AssetTemplateGroup atg = AssetTemplateGroup.findByAssetTemplateGroupID(getAssetTemplateGroupID());
        EntityHelper.copyPropertiesForTestingOnly(this, atg.getVO());
    }

    /**
     * Setting every dirty flag first makes merge treat all fields as changed, so the whole object
     * is written back rather than only the edited fields.
     */
    public void restoreToEntity() throws Exception {
        AssetTemplateGroup atg = AssetTemplateGroup.findByAssetTemplateGroupID(getAssetTemplateGroupID());

        //just set all dirty flags
        resetDirtyFlags(true);

        //set entity properties with this vo's properties
        merge(atg);

        atg = EJBHelper.update(atg);
    }
    
    public String getCleanupName() {
        return "AssetTemplateGroup";
    }
    
    /**
     * Returns true, whereas the join wrapper returns false.
     */
    public boolean isDistrictObject(){
        return true;
    }    

    /**
     * Removes by ID straight on the entity: a null ID does nothing, any exception is dropped, and
     * unlike the instance remove there is no default-group handling or cache clearing.
     */
    public static void removeAssetTemplateGroup(Long assetTemplateGroupID) {

        try {
            if (assetTemplateGroupID != null) {
                AssetTemplateGroup atg = AssetTemplateGroup.findByAssetTemplateGroupID(assetTemplateGroupID);
                atg.remove();
            }
        } catch (Exception e) {}
    }

    /**
     * Creates one join per existing asset template, with allowView true for IDs in the list and
     * false for the rest. For example, templates 1, 2 and 3 with the list [2] give joins
     * (1,false), (2,true) and (3,false); listed IDs that match no template are ignored.
     */
    public static void addPermissionsForGroup(Long groupID, List<Long> assetTemplateIDsToHavePermissionToView) throws Exception{
    	
        Collection<Long> assetTemplateIDs = AssetTemplate.findAllAssetTemplateIDs();
        
        for (Long assetTemplateID : assetTemplateIDs) {
            if (assetTemplateIDsToHavePermissionToView.contains(assetTemplateID))
                AssetTemplateGroupJoin.create(groupID, assetTemplateID, true);
            else
                AssetTemplateGroupJoin.create(groupID, assetTemplateID, false);
        }    	
    }

    /**
     * Copies the varargs into a list, so passing no IDs creates a join with view denied for every
     * template.
     */
    public static void addPermissionsForGroup(Long groupID, Long... assetTemplateIDsToSetAllowView) throws Exception{
    	
        List<Long> assetTemplateIDList = new ArrayList<Long>();
        for(Long assetTemplateID : assetTemplateIDsToSetAllowView)
        	assetTemplateIDList.add(assetTemplateID);
        addPermissionsForGroup(groupID, assetTemplateIDList);
    }
    
    /**
     * Changes only joins that already exist for the group: listed templates get allowView and
     * every other template gets its opposite. For example, allowView false with ID 5 sets template
     * 5 to false and all others to true.
     */
    public static void turnOnOffOnlyThesePermissionsForGroup(Long groupID, boolean allowView, Long... assetTemplateIDsToSetAllowView) throws Exception{
    	
        Collection<AssetTemplateGroupJoin> assetTemplateGroupJoins = AssetTemplateGroupJoin.findByAssetTemplateGroupID(groupID);
        
        List<Long> assetTemplateIDsToHavePermissionToViewList = Arrays.asList(assetTemplateIDsToSetAllowView);
  
        for (AssetTemplateGroupJoin assetTemplateGroupJoin : assetTemplateGroupJoins) {
            if (assetTemplateIDsToHavePermissionToViewList.contains(assetTemplateGroupJoin.getAssetTemplateID())) {
                assetTemplateGroupJoin.setAllowView(allowView);
                EJBHelper.update(assetTemplateGroupJoin);
            }
            else{
                assetTemplateGroupJoin.setAllowView(!allowView);
                EJBHelper.update(assetTemplateGroupJoin);
            }
        }        
    }    
    
    /**
     * Uses the wrapper's stored group ID, so the group should have been added first.
     */
    public static void turnOnOffOnlyThesePermissionsForGroup(TestAssetTemplateGroup g, boolean allowView, Long... assetTemplateIDsToSetAllowView) throws Exception{
        
        turnOnOffOnlyThesePermissionsForGroup(g.getAssetTemplateGroupID(), allowView, assetTemplateIDsToSetAllowView);
    }
    
    /**
     * Applies the same rule as the group version to the role's default group; an exception from
     * the default-group lookup stops the method before any join is changed.
     */
    public static void turnOnOffOnlyThesePermissionsForRoleForDefaultGroup(Long roleID, boolean allowView, Long... assetTemplateIDsToSetAllowView) throws Exception{

        Long defaultAssetTemplateGroupID = AssetTemplateGroup.findDefaultByRoleID(roleID).getAssetTemplateGroupID();
        
        Collection<AssetTemplateGroupJoin> assetTemplateGroupJoins = AssetTemplateGroupJoin.findByAssetTemplateGroupID(defaultAssetTemplateGroupID);
        
        List<Long> assetTemplateIDsToHavePermissionToViewList = Arrays.asList(assetTemplateIDsToSetAllowView);
  
        for (AssetTemplateGroupJoin assetTemplateGroupJoin : assetTemplateGroupJoins) {
            if (assetTemplateIDsToHavePermissionToViewList.contains(assetTemplateGroupJoin.getAssetTemplateID())) {
                assetTemplateGroupJoin.setAllowView(allowView);
                EJBHelper.update(assetTemplateGroupJoin);
            }
            else{
                assetTemplateGroupJoin.setAllowView(!allowView);
                EJBHelper.update(assetTemplateGroupJoin);
            }
        }        
    }    


}

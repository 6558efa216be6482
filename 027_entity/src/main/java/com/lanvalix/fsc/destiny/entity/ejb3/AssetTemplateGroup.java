/*
 * Persists named asset template groups that belong to a role, each with a sort key derived from
 * its name and a flag that marks the role's default group. Factory methods fill an instance
 * through setters and persist it with EJBHelper.create. Finders run the named queries or a
 * primary-key lookup through EJBHelper. The VO helpers build an AssetTemplateGroupVO either by
 * loading it by key or by initializing a blank one from an entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/*****************************************************************************
 *
 * Stores an asset template group for a role.
 *
 *****************************************************************************/
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name = "HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",  parameters = @Parameter(name="seqName", value="sAssetTemplateGroupID"))
@NamedQueries(
        {
            // findAllByRoleID sorts on the derived sort key. The DefaultGroup DESC ordering lists
            // the default group ahead of the others, and findDefaultByRoleID keeps only rows whose
            // flag is 1.
            @NamedQuery(name = "AssetTemplateGroup.findAllByRoleID", query="FROM AssetTemplateGroup WHERE RoleID = :roleID ORDER BY SortableGroupName"),
            @NamedQuery(name = "AssetTemplateGroup.findAllByRoleIDOrderByDefaultGroup", query="FROM AssetTemplateGroup WHERE RoleID = :roleID ORDER BY DefaultGroup DESC"),
            @NamedQuery(name = "AssetTemplateGroup.findDefaultByRoleID", query="FROM AssetTemplateGroup WHERE RoleID = :roleID AND DefaultGroup = 1"),
            @NamedQuery(name = "AssetTemplateGroup.findByRoleIDAndGroupName", query="FROM AssetTemplateGroup WHERE RoleID = :roleID AND groupName = :groupName")
        })

public class AssetTemplateGroup extends ConsortiumEntity implements Serializable {
	
	//Logger
	private static DestinyLogger logger = new DestinyLogger("assettemplategroup", AssetTemplateGroup.class);
	
    // Drawn from the sAssetTemplateGroupID sequence through the HibernateSequenceCache generator;
    // getPK returns it.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long assetTemplateGroupID;
	
    private Long roleID;
    private String groupName;
    private String sortableGroupName;
    // A true value is what the DefaultGroup = 1 filter and the DESC ordering pick out first.
    private boolean defaultGroup;
    // The length limit passed to makeSortKey whenever setGroupName rebuilds sortableGroupName.
    public static final int MAX_SORT_KEY_LENGTH = 60;
	
	//Create
    public static AssetTemplateGroup create(
        Long roleID,
        String groupName,
		String sortableGroupName,
        boolean defaultGroup
    ) throws CreateException {
		AssetTemplateGroup atg = new AssetTemplateGroup();
        try {
            atg.setRoleID(roleID);
            // The sort key is set inside setGroupName from groupName. A BaseException from
            // persisting is logged and rethrown as a CreateException that carries the stack trace
            // as text.
            atg.setGroupName(groupName);
            atg.setDefaultGroup(defaultGroup);
			atg = EJBHelper.create(atg);
        } catch (BaseException ex) {
            logger.error("Error adding AssetTemplateGroup (assetTemplateGroupID: " + atg.getAssetTemplateGroupID() + ")", ex);
            throw new CreateException("AssetTemplateGroup.ejbCreate() (assetTemplateGroupID: " + atg.getAssetTemplateGroupID() + ") -- " + StringHelper.stackTraceToString(ex));
        }
        return atg;
    }
    
    //Create
    public static AssetTemplateGroup create(
        Long roleID,
        String groupName,
        boolean defaultGroup
    ) throws CreateException {
		AssetTemplateGroup atg = new AssetTemplateGroup();
        try {
            atg.setRoleID(roleID);
            atg.setGroupName(groupName);
            atg.setDefaultGroup(defaultGroup);
			atg = EJBHelper.create(atg);
        } catch (BaseException ex) {
            logger.error("Error adding AssetTemplateGroup (assetTemplateGroupID: " + atg.getAssetTemplateGroupID() + ")", ex);
            throw new CreateException("AssetTemplateGroup.ejbCreate() (assetTemplateGroupID: " + atg.getAssetTemplateGroupID() + ") -- " + StringHelper.stackTraceToString(ex));
        }
        return atg;
    }

    public static Collection<AssetTemplateGroup> findAllByRoleID(Long roleID) {
        HashMap<String, Object> parms = new HashMap<String, Object>(1);
        parms.put("roleID", roleID);
        return EJBHelper.findAll("AssetTemplateGroup.findAllByRoleID", parms);
    }

    public static Collection<AssetTemplateGroup> findAllByRoleIDOrderByDefaultGroup(Long roleID) {
        HashMap<String, Object> parms = new HashMap<String, Object>(1);
        parms.put("roleID", roleID);
        return EJBHelper.findAll("AssetTemplateGroup.findAllByRoleIDOrderByDefaultGroup", parms);
    }

    public static AssetTemplateGroup findDefaultByRoleID(Long roleID) throws EJB3FinderException {
        HashMap<String, Object> parms = new HashMap<String, Object>(1);
        parms.put("roleID", roleID);
        return (AssetTemplateGroup) EJBHelper.find("AssetTemplateGroup.findDefaultByRoleID", parms);
    }

    // Matches the stored groupName, not sortableGroupName, so the caller's text is compared
    // exactly as given.
    public static AssetTemplateGroup findByRoleIDAndGroupName(Long roleID, String groupName) throws EJB3FinderException {
        HashMap<String, Object> parms = new HashMap<String, Object>(2);
        parms.put("roleID", roleID);
        parms.put("groupName", groupName);
        return (AssetTemplateGroup) EJBHelper.find("AssetTemplateGroup.findByRoleIDAndGroupName", parms);
    }

    public static AssetTemplateGroup findByAssetTemplateGroupID(Long assetTemplateGroupID) throws EJB3FinderException {
        return EJBHelper.findByPK(AssetTemplateGroup.class, assetTemplateGroupID);
    }

    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    // Loads the VO straight by primary key, passing the VO class to EJBHelper.findByPK, without
    // going through an entity instance.
    public static AssetTemplateGroupVO getVO(Long assetTemplateGroupID) throws FinderException {
        return (AssetTemplateGroupVO)EJBHelper.findByPK(AssetTemplateGroupVO.class, assetTemplateGroupID);
    }

    public static AssetTemplateGroupVO getBlankVO() {
        return (AssetTemplateGroupVO)EJBHelper.getVO(AssetTemplateGroupVO.class);
    }

    // Takes a blank VO from EJBHelper and copies the entity's values into it; the no-argument
    // getVO applies this to the current instance.
    public static AssetTemplateGroupVO getVO(AssetTemplateGroup atg) {
        AssetTemplateGroupVO vo = getBlankVO();
        vo.initialize(atg);
        return vo;
    }

    public AssetTemplateGroupVO getVO() {
        return getVO(this);
    }

    public Serializable getPK() {
        return getAssetTemplateGroupID();
    }
    
    public Long getAssetTemplateGroupID() {
        return this.assetTemplateGroupID;
    }

    public void setAssetTemplateGroupID(Long assetTemplateGroupID) {
        this.assetTemplateGroupID = assetTemplateGroupID;
    }

    public Long getRoleID() {
        return this.roleID;
    }

    public void setRoleID(Long roleID) {
        this.roleID = roleID;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
        // Every name change rebuilds sortableGroupName from the new name, capped at
        // MAX_SORT_KEY_LENGTH, so the ordering in findAllByRoleID follows the latest name.
        setSortableGroupName(StringHelper.makeSortKey(groupName, MAX_SORT_KEY_LENGTH));
    }

    public String getSortableGroupName() {
        return this.sortableGroupName;
    }

    // setGroupName overwrites anything set here.
    public void setSortableGroupName(String sortableGroupName) {
        this.sortableGroupName = sortableGroupName;
    }

    public boolean isDefaultGroup() {
        return this.defaultGroup;
    }

    public void setDefaultGroup(boolean defaultGroup) {
        this.defaultGroup = defaultGroup;
    }

}

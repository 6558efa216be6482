/*
 * Abstract value object for an asset template group, holding its ID, role ID, display and sortable
 * names and a default-group flag, with subclasses supplying storage and the initialize and merge
 * logic.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class AssetTemplateGroupVO implements Serializable, EntityVO {

	public abstract void initialize(AssetTemplateGroup assetTemplateGroup);

	public abstract void merge(AssetTemplateGroup assetTemplateGroup);

	/**
	 * The generic EntityVO key is simply the group ID, so a null ID yields a null key.
	 */
	@Override
	public Serializable getPK() {
		return getAssetTemplateGroupID();
	}

	public abstract Long getAssetTemplateGroupID();

	public abstract void setAssetTemplateGroupID(Long assetTemplateGroupID);

	public abstract Long getRoleID();

	public abstract void setRoleID(Long roleID);

	public abstract String getGroupName();

	public abstract void setGroupName(String groupName);

	public abstract String getSortableGroupName();

	public abstract void setSortableGroupName(String sortableGroupName);

	public abstract boolean isDefaultGroup();

	public abstract void setDefaultGroup(boolean defaultGroup);

}

/*
 * Abstract value object describing an asset template: its identity and naming, parent and
 * assignment links, four composite field IDs, depreciation values, maintenance notification
 * settings, and kit and textbook flags. Subclasses hold the data and implement initialize and
 * merge against an AssetTemplate entity, while the base class supplies only the key used by
 * EntityVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class AssetTemplateVO implements Serializable, EntityVO {

	public abstract void initialize(AssetTemplate assetTemplate);

	public abstract void merge(AssetTemplate assetTemplate);

	/**
	 * Reports the template ID as the EntityVO primary key; a null ID gives a null key.
	 */
	@Override
	public Serializable getPK() {
		return getAssetTemplateID();
	}

	public abstract Long getAssetTemplateID();

	public abstract void setAssetTemplateID(Long assetTemplateID);

	/**
	 * Declared without a setter, so callers of this type can read the fully qualified name but not
	 * assign it.
	 */
	public abstract String getFullyQualifiedName();

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getNameSortKey();

	public abstract void setNameSortKey(String nameSortKey);

	public abstract Timestamp getDateUpdated();

	public abstract void setDateUpdated(Timestamp dateUpdated);

	/**
	 * Parent and assigned-to links are boxed Longs and may be null.
	 */
	public abstract Long getParentID();

	public abstract void setParentID(Long parentID);

	public abstract Long getAssignedToAssetTemplateID();

	public abstract void setAssignedToAssetTemplateID(Long assignedToAssetTemplateID);

	/**
	 * The four composite slots are independent nullable IDs, each with its own getter and setter
	 * pair.
	 */
	public abstract Long getComposite1FieldID();

	public abstract void setComposite1FieldID(Long composite1FieldID);

	public abstract Long getComposite2FieldID();

	public abstract void setComposite2FieldID(Long composite2FieldID);

	public abstract Long getComposite3FieldID();

	public abstract void setComposite3FieldID(Long composite3FieldID);

	public abstract Long getComposite4FieldID();

	public abstract void setComposite4FieldID(Long composite4FieldID);

	/**
	 * Depreciation life and convention are boxed Integers and may be null, unlike the primitive
	 * inherit flag below, which always holds a value.
	 */
	public abstract Integer getDepreciableLife();

	public abstract void setDepreciableLife(Integer depreciableLife);

	public abstract Integer getDepreciationConvention();

	public abstract void setDepreciationConvention(Integer depreciationConvention);

	public abstract boolean isInheritDepreciation();

	public abstract void setInheritDepreciation(boolean inheritDepreciation);

	public abstract boolean isTransferCheckedOutItems();

	public abstract void setTransferCheckedOutItems(boolean transferCheckedOutItems);

	// Maintenance settings
	public abstract boolean isMaintenanceEnabled();

	public abstract void setMaintenanceEnabled(boolean maintenanceEnabled);

	public abstract Integer getMaintenanceNotificationWindow();

	public abstract void setMaintenanceNotificationWindow(Integer maintenanceNotificationWindow);

	public abstract Integer getMaintenanceNotificationUnitOfMeasure();

	public abstract void setMaintenanceNotificationUnitOfMeasure(Integer maintenanceNotificationUnitOfMeasure);

	public abstract String getMaintenanceNotificationDescription();

	public abstract void setMaintenanceNotificationDescription(String maintenanceNotificationDescription);

	public abstract boolean isKit();

	public abstract void setKit(boolean isKit);

	public abstract boolean isTextbookAsset();

	public abstract void setTextbookAsset(boolean textbookAsset);

}

/*
 * Abstract value object for a row joining an asset template group to an asset template, identified
 * by a composite key and carrying an allow-view flag.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class AssetTemplateGroupJoinVO implements Serializable, EntityVO{

	public abstract void initialize(AssetTemplateGroupJoin assetTemplateGroupJoin);

	public abstract void merge(AssetTemplateGroupJoin assetTemplateGroupJoin);

	public abstract AssetTemplateGroupJoinVO copyThisVO();

	public abstract void resetDirtyFlags(boolean isInsertDMLReady);

	public abstract AssetTemplateGroupJoinPK getAssetTemplateGroupJoinPK();

	public abstract void setAssetTemplateGroupJoinPK(AssetTemplateGroupJoinPK assetTemplateGroupJoinPK);

	public abstract boolean isAllowView();

	public abstract void setAllowView(boolean allowView);

	/**
	 * Both ID getters read through the composite key and return null instead of failing when no
	 * key has been set yet.
	 */
	public Long getAssetTemplateGroupID() {
		return getAssetTemplateGroupJoinPK() == null ? null : getAssetTemplateGroupJoinPK().getAssetTemplateGroupID();
	}

	public Long getAssetTemplateID() {
		return getAssetTemplateGroupJoinPK() == null ? null : getAssetTemplateGroupJoinPK().getAssetTemplateID();
	}

}

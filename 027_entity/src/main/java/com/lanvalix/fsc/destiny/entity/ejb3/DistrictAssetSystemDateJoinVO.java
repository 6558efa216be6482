/*
 * Declares an abstract serializable value object for an asset template and system date join, with
 * Long accessors and two hooks that take an AssetSystemDateJoin bean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class DistrictAssetSystemDateJoinVO implements EntityVO, Serializable {
   private static final long serialVersionUID = 1L;

   @Override
   public Serializable getPK() {
      // The key is the asset template ID alone, so the system date ID plays no part in identity
      // here.
      return getAssetTemplateID();
   }

   public abstract void initialize(AssetSystemDateJoin bean);
   public abstract void merge(AssetSystemDateJoin bean);

   public abstract Long getAssetTemplateID();
   public abstract void setAssetTemplateID(Long assetTemplateID);
   public abstract Long getSystemDateID();
   public abstract void setSystemDateID(Long systemDateID);
   public abstract Long getEffectiveSystemDate();
   public abstract void setEffectiveSystemDate(Long effectiveSystemDate);
}

package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
* We have virtual pks with this class.
* The real PK is userID.
* @generated
*/
public abstract class DistrictUsersVO implements Serializable, EntityVO
{

   private static final long serialVersionUID = 1L;

   /**
    * @return the virtual PK userID
    * @generated
    */
   @Override
   public Serializable getPK()
   {
      return getUserID();
   }

   /**
    * @generated
    */
   public abstract Long getPrimaryKey();

   /**
    * @generated
    */
   public abstract void setPrimaryKey(Long primaryKey);

   /**
    * @generated
    */
   public abstract Long getUserID();

   /**
    * @generated
    */
   public abstract boolean isPatronAdmin();

   /**
    * @generated
    */
   public abstract void setPatronAdmin(boolean patronAdmin);

   /**
    * @generated
    */
   public abstract boolean isLibraryCopyAdmin();

   /**
    * @generated
    */
   public abstract void setLibraryCopyAdmin(boolean libraryCopyAdmin);

   /**
    * @generated
    */
   public abstract boolean isAssetAdmin();

   /**
    * @generated
    */
   public abstract void setAssetAdmin(boolean assetAdmin);

   /**
    * @generated
    */
   public abstract boolean isAllowSiteAccess();

   /**
    * @generated
    */
   public abstract void setAllowSiteAccess(boolean allowSiteAccess);

   /**
    * @generated
    */
   public abstract boolean isTextbookCopyAdmin();

   /**
    * @generated
    */
   public abstract void setTextbookCopyAdmin(boolean textbookCopyAdmin);

   /**
    * @generated
    */
   public abstract Long getRoleID();

   /**
    * @generated
    */
   public abstract void setRoleID(Long roleID);

   /**
    * @generated
    */
   public abstract Long getAssetTemplateGroupID();

   /**
    * @generated
    */
   public abstract void setAssetTemplateGroupID(Long assetTemplateGroupID);

   /**
    * @generated
    */
   public abstract boolean isAllowCreateDistrictReports();

   /**
    * @generated
    */
   public abstract void setAllowCreateDistrictReports(boolean allowCreateDistrictReports);

   /**
    * @generated
    */
   public abstract Long getDistrictWarehouseRoleID();

   /**
    * @generated
    */
   public abstract void setDistrictWarehouseRoleID(Long districtWarehouseRoleID);

   /**
    * @generated
    */
   public abstract boolean isDisplayLibraryDashboard();

   /**
    * @generated
    */
   public abstract void setDisplayLibraryDashboard(boolean displayLibraryDashboard);

   /**
    * @generated
    */
   public abstract boolean isDisplayTextbookDashboard();

   /**
    * @generated
    */
   public abstract void setDisplayTextbookDashboard(boolean displayTextbookDashboard);

   /**
    * @generated
    */
   public abstract boolean isDisplayAssetDashboard();

   /**
    * @generated
    */
   public abstract void setDisplayAssetDashboard(boolean displayAssetDashboard);

   /**
    * @generated
    */
   public abstract boolean isDistrictBatchRequestor();

   /**
    * @generated
    */
   public abstract void setDistrictBatchRequestor(boolean districtBatchRequestor);

}

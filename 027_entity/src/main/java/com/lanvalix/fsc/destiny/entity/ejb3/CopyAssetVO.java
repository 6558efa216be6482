/*
 * Defines the abstract value-object contract for copy asset data. It covers accessors for custody,
 * location, department, purchase, licence, serial, billing and condition fields, plus initialize
 * and merge methods that each take a CopyAsset entity. getInstance casts whatever EJBHelper.getVO
 * returns for this class, so callers work against this type alone. The class holds only one piece
 * of state of its own, a CopyAssetXML that callers may store and read back later. It derives its
 * primary key from the subclass's getCopyID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class CopyAssetVO implements EntityVO, Serializable {
	
private static final long serialVersionUID = 1L;
	
	/**
	 * Separate from the abstract properties; it is set and read only through storeCopyAssetXML and
	 * retrieveStoredCopyAssetXML and stays null until stored.
	 */
	private CopyAssetXML storedCopyAssetXML;

	
	/**
	 * initialize and merge both take a CopyAsset; the concrete subclass decides what each one
	 * copies.
	 */
	public abstract void initialize(CopyAsset item) throws BaseException;
	
	public abstract void merge(CopyAsset item) throws BaseException;    
    
	/**
	 * Casts whatever EJBHelper.getVO returns for this abstract class, so a ClassCastException
	 * follows if that object is not a CopyAssetVO.
	 */
	public static CopyAssetVO getInstance() {
        return (CopyAssetVO) EJBHelper.getVO(CopyAssetVO.class);
    }

    public void storeCopyAssetXML(CopyAssetXML copyAssetXML) {
        this.storedCopyAssetXML = copyAssetXML;
    }

    public CopyAssetXML retrieveStoredCopyAssetXML() {
        return this.storedCopyAssetXML;
    }
    
    public abstract Long getCopyID();

    public abstract void setCopyID(Long copyID);

    /**
     * The key is the subclass's copy ID, so a VO with no copy ID set reports a null key.
     */
    public Serializable getPK(){
	    return getCopyID();
    }
   
    public abstract int getCondition();

   
    public abstract void setCondition(int condition);
    

    public abstract Long getCustodian();

    public abstract void setCustodian(Long custodian);

    public abstract Long getCheckoutLocationID();

    public abstract void setCheckoutLocationID(Long checkoutLocationID);

    public abstract Long getSiteDeptID();

    public abstract void setSiteDeptID(Long siteDeptID);

    public abstract Long getCheckoutSiteDeptID();

    public abstract void setCheckoutSiteDeptID(Long checkoutSiteDeptID);

    public abstract String getPurchaseOrderNumber();

    public abstract void setPurchaseOrderNumber(String purchaseOrderNumber);

    public abstract String getNormalizedPurchaseOrderNumber();

    public abstract void setNormalizedPurchaseOrderNumber(String normalizedPurchaseOrderNumber);

    public abstract String getDistrictID();

    public abstract void setDistrictID(String districtID);
    
    public abstract Long getSalvageValue();

    public abstract void setSalvageValue(Long salvageValue);

    public abstract Integer getProjectedLife();

    public abstract void setProjectedLife(Integer projectedLife);

    public abstract Long getFundingSourceID();

    public abstract void setFundingSourceID(Long fundingSourceID);

    public abstract Long getLicensesCount();

    public abstract void setLicensesCount(Long licensesCount);

    public abstract boolean getLicensesTransferable();

    public abstract void setLicensesTransferable(boolean licensesTransferable);
    
    public abstract String getSerialNumber();

    public abstract void setSerialNumber(String serialNumber);

    public abstract String getNormalizedSerialNumber();

    public abstract void setNormalizedSerialNumber(String normalizedSerialNumber);

    public abstract Timestamp getLastMaintenanceNotificationDate();

    public abstract void setLastMaintenanceNotificationDate(Timestamp lastMaintenanceNotificationDate);
    
    /**
     * Change tracking and copying of the VO are left entirely to the subclass.
     */
    public abstract boolean isDirty();
	    
    public abstract CopyAssetVO copyThisVO();

    public abstract Long getCurrencyUnitID();

    public abstract void setCurrencyUnitID(Long currencyUnitID);

    public abstract boolean isTextbookAsset();

    public abstract void setTextbookAsset(boolean textbookAsset);

    public abstract int getCircSinceLastConditionChange();
    public abstract void setCircSinceLastConditionChange(int circSinceLastConditionChange); 

    public abstract Long getClassSectionID();
    public abstract void setClassSectionID(Long classSectionID); 

    public abstract boolean isUnknownBarcode();
    public abstract void setUnknownBarcode(boolean unknownBarcode);
    
    public abstract Timestamp getBilledDate();

    public abstract void setBilledDate(Timestamp billedDate);

    public abstract Long getBilledAmount();

    public abstract void setBilledAmount(Long customerCost);

    public abstract Long getBudgetCategoryID();

    public abstract void setBudgetCategoryID(Long budgetCategoryID);
    
    public abstract boolean isDeleteOnCheckin();
    public abstract void setDeleteOnCheckin(boolean deleteOnCheckin);

}

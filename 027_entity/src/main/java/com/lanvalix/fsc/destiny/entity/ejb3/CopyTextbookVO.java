/*
 * Abstract value object for a textbook copy; getInstance asks EJBHelper.getVO for the
 * implementation, so callers get one without naming a subclass. Ten of its fields pair a getter
 * and setter with a resetXDirty method that takes a boolean, letting a subclass restore that
 * field's dirty flag; copy ID, modifiedBySync and state copy ID have no such method. getPK hands
 * back getCopyID as the key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class CopyTextbookVO implements EntityVO, Serializable {
  private static final long serialVersionUID = 1L;

  public static CopyTextbookVO getInstance() {
    return EJBHelper.getVO(CopyTextbookVO.class);
  }

  /**
   * Both declare BaseException, unlike the redemption code VO, so callers must handle or pass it
   * on.
   */
  public abstract void initialize(CopyTextbook fromEJB) throws BaseException;
  public abstract void merge(CopyTextbook toEJB) throws BaseException;

  public abstract Long getCopyID();
  public abstract void setCopyID(Long newCopyID);

  /**
   * Returns the boxed copy ID as the EntityVO key, so a null copy ID gives a null key.
   */
  public Serializable getPK() {
    return getCopyID();
  }

  public abstract int getCondition();
  public abstract void setCondition(int newCondition);
  public abstract void resetConditionDirty(boolean oldConditionDirty);

  public abstract boolean getModifiedBySync();
  public abstract void setModifiedBySync(boolean newModifiedBySync);

  public abstract Long getStateCopyID();
  public abstract void setStateCopyID(Long newStateCopyID);

  public abstract Timestamp getBilledDate();
  public abstract void setBilledDate(Timestamp newBilledDate);
  public abstract void resetBilledDateDirty(boolean oldBilledDateDirty);

  public abstract Long getBilledAmount();
  public abstract void setBilledAmount(Long newBilledAmount);
  public abstract void resetBilledAmountDirty(boolean oldBilledAmountDirty);

  public abstract Long getCurrencyUnitID();
  public abstract void setCurrencyUnitID(Long currencyUnitID);
  public abstract void resetCurrencyUnitIDDirty(boolean oldCurrencyUnitIDDirty);

  public abstract int getCircSinceLastConditionChange();
  public abstract void setCircSinceLastConditionChange(int newCircSinceLastConditionChange);
  public abstract void resetCircSinceLastConditionChangeDirty(boolean oldCircSinceLastConditionChangeDirty);

  public abstract boolean isUnknownBarcode();
  public abstract void setUnknownBarcode(boolean newUnknownBarcode);
  public abstract void resetUnknownBarcodeDirty(boolean oldUnknownBarcodeDirty);

  public abstract boolean isDeleteOnCheckin();
  public abstract void setDeleteOnCheckin(boolean deleteOnCheckin);
  public abstract void resetDeleteOnCheckinDirty(boolean oldDeleteOnCheckinDirty);

  public abstract Long getClassSectionID();
  public abstract void setClassSectionID(Long newClassSectionID);
  public abstract void resetClassSectionIDDirty(boolean oldClassSectionIDDirty);

  public abstract Long getBudgetCategoryID();
  public abstract void setBudgetCategoryID(Long newBudgetCategoryID);
  public abstract void resetBudgetCategoryIDDirty(boolean oldBudgetCategoryIDDirty);

  public abstract String getPurchaseOrderNumber();
  public abstract void setPurchaseOrderNumber(String newPurchaseOrderNumber);
  public abstract void resetPurchaseOrderNumberDirty(boolean oldPurchaseOrderNumberDirty);

  /**
   * Abstract, so which fields count toward dirtiness is up to the subclass; the reset methods
   * above take their boolean as the flag to put back.
   */
  public abstract boolean isDirty();

  /**
   * Returns a CopyTextbookVO of the same abstract type; whether field values and dirty flags carry
   * over depends on the subclass.
   */
  public abstract CopyTextbookVO copyThisVO();
}

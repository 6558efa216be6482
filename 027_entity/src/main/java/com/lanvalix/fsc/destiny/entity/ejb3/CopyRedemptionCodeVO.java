/*
 * Abstract value object for a redemption code record: it declares typed accessors for IDs, due,
 * expiry and creation timestamps, the code string, a URL, a type and a reusable flag, and leaves
 * their storage to subclasses. Its one concrete method, getPK, hands the EntityVO key back through
 * getRedemptionCodeID, so a subclass's ID field is the key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class CopyRedemptionCodeVO implements EntityVO, Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Returns the boxed Long from getRedemptionCodeID as the key, so a null ID yields a null key.
   */
  public Serializable getPK() {
    return getRedemptionCodeID();
  }

  public abstract void initialize(CopyRedemptionCode fromEntity);
  public abstract void merge(CopyRedemptionCode toEntity);

  public abstract Long getRedemptionCodeID();
  public abstract void setRedemptionCodeID(Long redemptionCodeID);

  public abstract Long getBibID();
  public abstract void setBibID(Long bibID);

  public abstract Long getCopyID();
  public abstract void setCopyID(Long copyID);

  public abstract Timestamp getDueDate();
  public abstract void setDueDate(Timestamp dueDate);

  public abstract Timestamp getExpiresDate();
  public abstract void setExpiresDate(Timestamp expiresDate);

  public abstract Timestamp getCreatedDate();
  public abstract void setCreatedDate(Timestamp createdDate);

  public abstract String getRedemptionCode();
  public abstract void setRedemptionCode(String code);

  public abstract String getUrl();
  public abstract void setUrl(String url);

  public abstract String getType();
  public abstract void setType(String type);

  public abstract boolean isReusable();
  public abstract void setReusable(boolean reusable);
}

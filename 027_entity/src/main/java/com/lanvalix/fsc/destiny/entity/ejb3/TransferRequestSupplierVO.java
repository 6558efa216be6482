/*
 * Abstract value object for one supplier site's part in a transfer request, keyed by transfer
 * request ID plus site ID. getInstance obtains the concrete subclass through EJBHelper, and
 * initialize and merge exchange state with a TransferRequestSupplier entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class TransferRequestSupplierVO implements EntityVO, Serializable {
  private static final long serialVersionUID = 1L;

  public abstract void initialize(TransferRequestSupplier entity) throws BaseException;
  public abstract void merge(TransferRequestSupplier entity) throws BaseException;

  public static TransferRequestSupplierVO getInstance() {
    // EJBHelper.getVO picks the implementation from the class passed in, and the cast assumes that
    // the result extends this class.
    return (TransferRequestSupplierVO) EJBHelper.getVO(TransferRequestSupplierVO.class);
  }

  @Override
  public Serializable getPK() {
    // A new key is built on each call from the current IDs, so it follows any later setter calls.
    return new TransferRequestSupplierPK(getTransferRequestID(), getSiteID());
  }

  public TransferRequestSupplierPK getTransferRequestSupplierPK() {
    // The cast holds unless a subclass overrides getPK to return another type.
    return (TransferRequestSupplierPK) getPK();
  }

  public abstract Long getTransferRequestID();
  public abstract void setTransferRequestID(Long transferRequestID);

  public abstract Long getSiteID();
  public abstract void setSiteID(Long siteID);

  public abstract TransferRequestStatus getStatus();
  public abstract void setStatus(TransferRequestStatus status);

  public abstract Long getCopiesRequested();
  public abstract void setCopiesRequested(Long copiesRequested);

  public abstract Long getCopiesPromised();
  public abstract void setCopiesPromised(Long copiesPromised);

  public abstract Long getUserID();
  public abstract void setUserID(Long userID);

  public abstract Timestamp getLastUpdated();
  public abstract void setLastUpdated(Timestamp lastUpdated);

  public abstract boolean isDeletedBySupplier();
  public abstract void setDeletedBySupplier(boolean deletedBySupplier);
}

/*
 * Abstract value object for a transfer request from one requesting site for copies of a bib
 * record. getInstance obtains the concrete subclass through EJBHelper, and initialize and merge
 * exchange state with a TransferRequest entity. Unlike TransferRequestSupplierVO, this class
 * defines no getPK, so the key comes from the subclass.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class TransferRequestVO implements EntityVO, Serializable {
  private static final long serialVersionUID = 1L;

  public abstract void initialize(TransferRequest entity) throws BaseException;
  public abstract void merge(TransferRequest entity) throws BaseException;

  public static TransferRequestVO getInstance() {
    return (TransferRequestVO) EJBHelper.getVO(TransferRequestVO.class);
  }

  public abstract Long getTransferRequestID();
  public abstract void setTransferRequestID(Long transferRequestID);

  public abstract Long getRequestingSiteID();
  public abstract void setRequestingSiteID(Long requestingSiteID);

  public abstract Long getBibID();
  public abstract void setBibID(Long bibID);

  /**
   * @return The total number of copies requested.
   */
  public abstract Long getCopiesRequested();
  /**
   * The getter's comment calls this the total, while TransferRequestSupplierVO holds copies
   * requested and promised for each site.
   */
  public abstract void setCopiesRequested(Long copiesRequested);

  public abstract Long getRequestedByUserID();
  public abstract void setRequestedByUserID(Long requestedByUserID);

  public abstract Timestamp getLastUpdated();
  public abstract void setLastUpdated(Timestamp lastUpdated);

  public abstract Timestamp getNeededBy();
  public abstract void setNeededBy(Timestamp neededBy);

  /**
   * True if the request has been deleted by the requesting site.
   */
  public abstract boolean isDeletedByRequestingSite();
  /**
   * This flag is kept apart from the district flag, so each side's deletion is recorded
   * separately.
   */
  public abstract void setDeletedByRequestingSite(boolean deletedByRequestingSite);

  /**
   * True if the request has been deleted at the district.
   */
  public abstract boolean isDeletedByDistrict();
  public abstract void setDeletedByDistrict(boolean deletedByDistrict);

  /**
   * This uses the same TransferRequestStatus type as the status on each supplier row.
   */
  public abstract TransferRequestStatus getStatus();
  public abstract void setStatus(TransferRequestStatus status);
}

/*
 * Abstract value object for one transfer of copies between sites or members, recording who created
 * it, its type and a removal flag for each party. getInstance obtains the concrete subclass
 * through EJBHelper, initialize and merge exchange state with a Transfer entity, and copyThisVO
 * yields another TransferVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class TransferVO implements EntityVO, Serializable {
  private static final long serialVersionUID = 1L;

  public abstract void initialize(Transfer entity) throws BaseException;
  public abstract void merge(Transfer entity) throws BaseException;

  public static TransferVO getInstance() {
    return (TransferVO) EJBHelper.getVO(TransferVO.class);
  }

  public abstract Long getTransferID();
  public abstract void setTransferID(Long transferID);

  public abstract Long getFromSiteID();
  public abstract void setFromSiteID(Long fromSiteID);

  public abstract String getPONumber();
  /**
   * TransferSpecs caps this at MAX_LENGTH_PO_NUMBER, which is 80 characters, but nothing in this
   * class enforces the limit.
   */
  public abstract void setPONumber(String PONumber);

  /**
   * There is no setter here, so only the subclass supplies this value; TransferSpecs allows 255
   * characters for it.
   */
  public abstract String getSortablePONumber();

  public abstract String getLoginID();
  public abstract void setLoginID(String loginID);

  public abstract Long getUserID();
  public abstract void setUserID(Long userID);

  /**
   * 0 = transfer
   * 1 = order
   * 2 = return
   */
  public abstract int getTransferType();
  /**
   * The codes match TransferSpecs TRANSFER_TYPE_TRANSFER, TRANSFER_TYPE_ORDER and
   * TRANSFER_TYPE_RETURN, but the int parameter accepts other values too.
   */
  public abstract void setTransferType(int transferType);

  public abstract int getCollectionType();
  public abstract void setCollectionType(int collectionType);

  public abstract Long getToSiteID();
  public abstract void setToSiteID(Long toSiteID);

  public abstract Timestamp getCreated();
  public abstract void setCreated(Timestamp created);

  public abstract boolean isFinalizedWithLostCopies();
  public abstract void setFinalizedWithLostCopies(boolean finalizedWithLostCopies);

  /**
   * There is one removal flag each for the district, the source site and the destination site, so
   * each party's removal is recorded separately.
   */
  public abstract boolean isRemovedAtDistrict();
  public abstract void setRemovedAtDistrict(boolean removedAtDistrict);

  public abstract boolean isRemovedAtFromSite();
  public abstract void setRemovedAtFromSite(boolean removedAtFromSite);

  public abstract boolean isRemovedAtToSite();
  public abstract void setRemovedAtToSite(boolean removedAtToSite);

  public abstract Long getToMemberID();
  public abstract void setToMemberID(Long toMemberID);

  public abstract Long getFromMemberID();
  public abstract void setFromMemberID(Long fromMemberID);

  /**
   * The reference to the corresponding StateTransfer record.
   */
  public abstract Long getStateTransferID();
  public abstract void setStateTransferID(Long stateTransferID);

  /**
   * @return true if there is a discrepancy generated for the transfer.
   */
  public abstract boolean isPendingDiscrepancy();
  public abstract void setPendingDiscrepancy(boolean pendingDiscrepancy);

  /**
   * @return true if the transfer was created from an update file.
   */
  public abstract boolean isFromUpdateFile();
  public abstract void setFromUpdateFile(boolean fromUpdateFile);

  /**
   * @return link back to the shipment record, if this is a district transfer
   */
  public abstract Long getShipmentID();
  public abstract void setShipmentID(Long shipmentID);

  public abstract boolean isNoteExists();
  public abstract void setNoteExists(boolean noteExists);

  /**
   * Returns a TransferVO; whether its fields are copied deeply depends on the subclass.
   */
  public abstract TransferVO copyThisVO();
}

/*
 * Abstract value object for one item of a transfer, carrying IDs, title and barcode details and
 * status flags. Callers get a concrete instance through getInstance rather than by construction,
 * then fill it from a TransferItems bean with initialize or fold a bean's values in with merge.
 * The entity key reported through EntityVO is the transfer-items ID, and a separate business key
 * can be attached.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class TransferItemsVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The concrete subclass comes from EJBHelper.getVO, looked up by this class. The cast fails
	 * with ClassCastException if the returned object is not a TransferItemsVO.
	 */
	public static TransferItemsVO getInstance() throws BaseException {
		return (TransferItemsVO) EJBHelper.getVO(TransferItemsVO.class);
	}
	
	public abstract void initialize(TransferItems bean) throws BaseException;

	public abstract void merge(TransferItems bean) throws BaseException;

	/**
	 * The primary key is the transfer-items ID itself, so it is null until setTransferItemsID has
	 * been called with a value.
	 */
	@Override
	public Long getPK() {
		return getTransferItemsID();
	}

	public abstract Long getTransferItemsID();

	public abstract void setTransferItemsID(Long transferItemsID);

	public abstract Long getTransferID();

	public abstract void setTransferID(Long transferID);

	public abstract Long getBibID();

	public abstract void setBibID(Long bibID);

    public abstract Long getCopyID();

    public abstract void setCopyID(Long copyID);

	/**
	 * Status is a primitive int, so unlike the Long IDs it can never be null and must be checked
	 * by value rather than for absence.
	 */
	public abstract int getStatus();

	public abstract void setStatus(int status);

	public abstract String getTitle();

	public abstract void setTitle(String title);

	public abstract String getTitleSortable();

	public abstract void setTitleSortable(String titleSortable);

	public abstract String getIsbn();

	public abstract void setIsbn(String isbn);

    public abstract String getOriginalCopyBarcode();

    public abstract void setOriginalCopyBarcode(String originalCopyBarcode);

    public abstract String getOriginalCopyBarcodeSortable();

    public abstract void setOriginalCopyBarcodeSortable(
        String originalCopyBarcodeSortable);

	public abstract String getPublisher();

	public abstract void setPublisher(String publisher);

	public abstract Integer getCopyright();

	public abstract void setCopyright(Integer copyright);

    public abstract String getFinalizedBarcode();

    public abstract void setFinalizedBarcode(String finalizedBarcode);

    public abstract Long getOriginalCopyStatus();

    public abstract void setOriginalCopyStatus(Long originalCopyStatus);

    public abstract Long getStateCopyID();

    public abstract void setStateCopyID(Long stateCopyID);

    /**
     * The copyDeleted and unknownBarcode flags are primitive booleans and so always hold a
     * definite value.
     */
    public abstract boolean isCopyDeleted();

    public abstract void setCopyDeleted(boolean copyDeleted);

    public abstract boolean isUnknownBarcode();

    public abstract void setUnknownBarcode(boolean unknownBarcode);

    /**
     * @return the missing
     */
    public abstract boolean isMissing();

    /**
     * @param missing the missing to set
     */
    public abstract void setMissing(boolean missing);

    /**
     * @return the true if the finalized barcode is also a state copy
     */
    public abstract boolean isStateCopy();
    
	/**
	 * The business key is held apart from getPK, so setting one does not change the primary key
	 * reported through EntityVO.
	 */
	public abstract TransferItemsBusinessKey getTransferItemsBusinessKey();
	public abstract void setTransferItemsBusinessKey(TransferItemsBusinessKey key);
}

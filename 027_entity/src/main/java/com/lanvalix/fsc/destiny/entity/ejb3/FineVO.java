package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Abstract, so instances come only from EJBHelper.getVO. The amount fields are primitive longs: an
 * unset amount reads as 0, never null, unlike the ID and timestamp fields.
 */
public abstract class FineVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	public static FineVO getInstance() {
		return (FineVO) EJBHelper.getVO(FineVO.class);
	}

	/**
	 * Starts from a fresh VO and fills it with the values copied from vo. The object returned is never vo
	 * itself.
	 */
	public static FineVO getInstance(FineVO vo) {
		FineVO fine = (FineVO) EJBHelper.getVO(FineVO.class);

		fine.setSiteID(vo.getSiteID());
		fine.setActive(vo.isActive());
		fine.setFineType(vo.getFineType());
		fine.setFineID(vo.getFineID());
		fine.setCreated(vo.getCreated());
		fine.setPatronID(vo.getPatronID());
		fine.setBibID(vo.getBibID());
		fine.setFineTypeID(vo.getFineTypeID());
		fine.setCopyID(vo.getCopyID());
		fine.setDue(vo.getDue());
		fine.setReturned(vo.getReturned());
		fine.setAmount(vo.getAmount());
		fine.setAmountDue(vo.getAmountDue());
		fine.setAmountPaid(vo.getAmountPaid());
		fine.setAmountWaived(vo.getAmountWaived());
		fine.setNote(vo.getNote());
		fine.setRefundAmount(vo.getRefundAmount());
		fine.setRefundedAmount(vo.getRefundedAmount());
		fine.setCurrencyUnitID(vo.getCurrencyUnitID());

		return fine;
	}

	public abstract void initialize(Fine fine);

	/*
	 * Set the object from the view object
	 */
	public abstract void merge(Fine fine);

	
	/**
	 * @param siteID
	 *            the siteID to set
	 */
	public abstract void setSiteID(Long siteID);

	/**
	 * @return the siteID
	 */
	public abstract Long getSiteID();

	/**
	 * @param active
	 *            the active to set
	 */
	public abstract void setActive(boolean active);

	/**
	 * @return the active
	 */
	public abstract boolean isActive();

	/**
	 * @param fineType
	 *            the fineType to set
	 */
	public abstract void setFineType(Long fineType);

	/**
	 * @param fineID
	 *            the fineID to set
	 */
	public abstract void setFineID(Long fineID);

	/**
	 * @return the fineID
	 */
	public abstract Long getFineID();

	/**
	 * @return the fineType
	 */
	public abstract Long getFineType();

	public abstract void setCreated(Timestamp created);

	public abstract Timestamp getCreated();

	/**
	 * @param patronID
	 *            the patronID to set
	 */
	public abstract void setPatronID(Long patronID);

	/**
	 * @return the patronID
	 */
	public abstract Long getPatronID();

	/**
	 * @param bibID
	 *            the bibID to set
	 */
	public abstract void setBibID(Long bibID);

	/**
	 * @return the bibID
	 */
	public abstract Long getBibID();

	/**
	 * @return the fineTypeID
	 */
	public abstract Long getFineTypeID() ;
	
	/**
	 * @param fineTypeID
	 *            the fineTypeID to set
	 */
	public abstract void setFineTypeID(Long fineTypeID);


	/**
	 * Unlike the other properties, no setter is declared for this value.
	 */
	public abstract int getFineTypeOrigin();
	
	/**
	 * @return the copyID
	 */
	public abstract Long getCopyID() ;
	
	/**
	 * @param copyID
	 *            the copyID to set
	 */
	public abstract void setCopyID(Long copyID) ;

	/**
	 * @return the due
	 */
	public abstract Timestamp getDue() ;
	
	/**
	 * @param due
	 *            the due to set
	 */
	public abstract void setDue(Timestamp due) ;

	/**
	 * @return the returned
	 */
	public abstract Timestamp getReturned() ;
	
	/**
	 * @param returned
	 *            the returned to set
	 */
	public abstract void setReturned(Timestamp returned) ;

	/**
	 * @return the amount
	 */
	public abstract long getAmount();

	/**
	 * @param amount
	 *            the amount to set
	 */
	public abstract void setAmount(long amount);

	
	/**
	 * @param amountDue
	 *            the amountDue to set
	 */
	public abstract void setAmountDue(long amountDue);
	
	
	
	/**
	 * @return the amountPaid
	 */
	public abstract long getAmountPaid();

	/**
	 * @param amountPaid
	 *            the amountPaid to set
	 */
	public abstract void setAmountPaid(long amountPaid);

	/**
	 * @return the amountWaived
	 */
	public abstract long getAmountWaived();

	/**
	 * @param amountWaived
	 *            the amountWaived to set
	 */
	public abstract void setAmountWaived(long amountWaived);

	/**
	 * @return the note
	 */
	public abstract String getNote();

	/**
	 * @param note
	 *            the note to set
	 */
	public abstract void setNote(String note);
	
	public abstract long getAmountDue();
	
	public abstract void setRefundAmount(long refundAmount);
	
	public abstract void setRefundedAmount(long refundedAmount);
	
	public abstract long getRefundAmount() ;
	
	public abstract long getRefundedAmount() ;
	
	/**
	 * @return the currencyUnitID 
	 */
	public abstract Long getCurrencyUnitID();
	/**
	 * @param currencyUnitID the currencyUnitID to set
	 */
	public abstract void setCurrencyUnitID(Long currencyUnitID);


}

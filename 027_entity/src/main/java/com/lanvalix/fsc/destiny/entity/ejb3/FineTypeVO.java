package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Abstract, so instances come only from EJBHelper.getVO. The getPK value is null until fineTypeID
 * is set.
 */
public abstract class FineTypeVO implements EntityVO, Serializable {


	private static final long serialVersionUID = 1L;

	public static FineTypeVO getInstance() {
		return (FineTypeVO) EJBHelper.getVO(FineTypeVO.class);
	}

	public static FineTypeVO getInstance(Long id, String name) {
		FineTypeVO vo = (FineTypeVO) EJBHelper.getVO(FineTypeVO.class);
		vo.setFineTypeID(id);
		vo.setDescription(name);
		return vo;
	}

	/**
	 * Sets every field except currencyUnitID, which stays unset. For FineTypeSpecs, amount is a
	 * money value when calculationMethod is CALCULATION_METHOD_FIXED and a percentage when it is
	 * CALCULATION_METHOD_PERCENTAGE.
	 */
	public static FineTypeVO getInstance(Long fineTypeID, Long siteID , boolean copySpecific ,String description, 
			Long amount, int calculationMethod) {
		FineTypeVO vo = (FineTypeVO) EJBHelper.getVO(FineTypeVO.class);
		vo.setFineTypeID(fineTypeID);
		vo.setSiteID(siteID);
		vo.setCopySpecific(copySpecific);
		vo.setDescription(description);
		vo.setAmount(amount);
		vo.setCalculationMethod(calculationMethod);
		return vo;
	}
	
	
	public abstract void initialize(FineType ft) throws BaseException;
	public abstract void merge(FineType ft) throws BaseException;

	/**
	 * @return the siteID
	 */
	public abstract Long getSiteID();

	/**
	 * @param siteID
	 *            the siteID to set
	 */
	public abstract void setSiteID(Long siteID);

	/**
	 * @return the fineTypeID
	 */
	public abstract Long getFineTypeID();

	/**
	 * @param fineTypeID
	 *            the fineTypeID to set
	 */
	public abstract void setFineTypeID(Long fineTypeID);

	/**
	 * @return the copySpecific
	 */
	public abstract boolean isCopySpecific();

	/**
	 * @param copySpecific
	 *            the copySpecific to set
	 */
	public abstract void setCopySpecific(boolean copySpecific);

	/**
	 * @return the calculationMethod
	 */
	public abstract int getCalculationMethod();

	/**
	 * @param calculationMethod
	 *            the calculationMethod to set
	 */
	public abstract void setCalculationMethod(int calculationMethod);

	/**
	 * @return the amount
	 */
	public abstract Long getAmount();

	/**
	 * @param amount
	 *            the amount to set
	 */
	public abstract void setAmount(Long amount);

	/**
	 * @return the currencyUnitID
	 */
	public abstract Long getCurrencyUnitID();

	/**
	 * @param currencyUnitID
	 *            the currencyUnitID to set
	 */
	public abstract void setCurrencyUnitID(Long currencyUnitID);

	/**
	 * @return the description
	 */
	public abstract String getDescription();

	/**
	 * @param description
	 *            the description to set
	 */
	public abstract void setDescription(String description);
	
	/**
	 * The primary key is the fine type ID itself, so it is null on a VO whose ID has not been
	 * assigned.
	 */
	@Override
	public Serializable getPK() {
		return getFineTypeID();
	}

}

/*
 * Declares an abstract, serializable value object for a currency unit, with a currency unit ID,
 * character and numeric codes, a description and a minor unit. Instances come from a helper
 * factory, and the currency unit ID serves as the primary key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class CurrencyUnitVO implements EntityVO, Serializable
{
	/***************************************************************************
	 * @return an instance of this VO.
	 **************************************************************************/
	public static CurrencyUnitVO getInstance()
	{
		// The helper picks the concrete subclass, so callers never name it, and the cast assumes
		// the helper returns a CurrencyUnitVO for this class.
		return (CurrencyUnitVO) EJBHelper.getVO(CurrencyUnitVO.class);
	}

	abstract public void initialize(CurrencyUnit currencyUnit);

	abstract public void merge(CurrencyUnit currencyUnit);

  public abstract Long getCurrencyUnitID();

  public abstract void setCurrencyUnitID(Long aValue);

  public abstract String getCharacterCode();

  public abstract void setCharacterCode(String characterCode);
  
  public abstract String getNumericCode();

  public abstract void setNumericCode(String numericCode);
  
  public abstract String getDescription();

  public abstract void setDescription(String description);
  
  public abstract int getMinorUnit();
  
  public abstract void setMinorUnit(int minorUnit);
  
	 
  /**
   * Returns whatever getCurrencyUnitID gives, so an unset ID yields a null key.
   */
  public Serializable getPK()
  {
  	return getCurrencyUnitID();
  }
}

/*
 * Declares an abstract value object for a CircType, whose concrete class is supplied at run time
 * through EJBHelper.getVO. Subclasses must implement initialize and merge against a CircType plus
 * every property accessor, and getPK exposes the CircTypeID so the object can serve as an
 * EntityVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class CircTypeVO
	implements EntityVO, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both initialize and merge declare BaseException, which callers of either method must catch
     * or propagate.
     */
    public abstract void initialize(CircType circType)
            throws BaseException;

    public abstract void merge(CircType circType)
            throws BaseException;

    /**
     * Delegates to getCircTypeID; because that ID is a Long, the returned key can be null.
     */
    public Serializable getPK(){
		return getCircTypeID();
	}

    /**
     * EJBHelper.getVO picks the concrete subclass, and this cast throws ClassCastException if it
     * returns anything else.
     */
    public static CircTypeVO getInstance(){
    	return (CircTypeVO)EJBHelper.getVO(CircTypeVO.class);
    }

	// Setter/Getter operations

    public abstract Long getCircTypeID();

    public abstract void setCircTypeID(Long newCircTypeID);

    public abstract Long getSiteID();

    public abstract void setSiteID(Long siteID);

    /**
     * These defaults use primitive long and boolean, so unlike the Long IDs they can never be
     * null.
     */
    public abstract long getDefaultLoanPeriod();

    public abstract void setDefaultLoanPeriod(long periodDays);

    public abstract String getCircTypeDescription();

    public abstract void setCircTypeDescription(String newDescription);
    
    public abstract String getCircTypeSortKey();

    public abstract void setCircTypeSortKey(String newDescription);

    public abstract long getDefaultGracePeriod();

    public abstract void setDefaultGracePeriod(long newGracePeriod);

	public abstract long getDefaultMaxFine();

	public abstract void setDefaultMaxFine(long newMaxFine);

    public abstract long getDefaultFineIncrement();

    public abstract void setDefaultFineIncrement(long amtStr);

    public abstract boolean isHideFromPatron();

    public abstract void setHideFromPatron(boolean hideFromPatronBool);

    public abstract long getDefaultMaxRenewals();

    public abstract void setDefaultMaxRenewals(long newMaxRenewals);

    public abstract long getDefaultPeriodType();

    public abstract void setDefaultPeriodType(long newDefaultPeriodType);
    	    
	public abstract boolean isDefaultOverdueToLostEnable();

    public abstract void setDefaultOverdueToLostEnable(boolean newDefaultOverdueToLostEnable);
    
    public abstract long getDefaultOverdueToLostDays();

    public abstract void setDefaultOverdueToLostDays(long newDefaultOverdueToLostDays);
    
    public abstract Long getCurrencyUnitID();

    public abstract void setCurrencyUnitID(Long currencyUnitID);
}

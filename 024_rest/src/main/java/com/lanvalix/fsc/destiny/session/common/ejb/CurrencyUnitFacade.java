package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * Currency units of amounts (fines, prices). See also {@link CurrencyUnitFacadeLocal}.
 */
@Remote
public interface CurrencyUnitFacade extends EJB3SessionInterface
{
    /**
     * @param buildOption which currency unit a null currencyUnitID stands for, one of
     *        CurrencyUnitSpecs.BUILD_OPTION_*
     * @return the amount (in minor units) as a value of its currency unit
     */
    public CurrencyValue buildCurrencyValue(Long amount, Long currencyUnitID, int buildOption) throws BaseException;
}

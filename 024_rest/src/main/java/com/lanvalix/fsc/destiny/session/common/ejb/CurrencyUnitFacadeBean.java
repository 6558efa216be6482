package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class CurrencyUnitFacadeBean extends SessionBase implements CurrencyUnitFacade, CurrencyUnitFacadeLocal
{
    @Override
    public CurrencyValue buildCurrencyValue(Long amount, Long currencyUnitID, int buildOption) throws BaseException
    {
        return CurrencyUnitSpecs.buildCurrencyValue(amount, currencyUnitID, buildOption);
    }
}

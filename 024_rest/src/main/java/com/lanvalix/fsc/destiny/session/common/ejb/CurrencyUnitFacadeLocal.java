package com.lanvalix.fsc.destiny.session.common.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link CurrencyUnitFacadeBean}
 */
@Local
public interface CurrencyUnitFacadeLocal extends CurrencyUnitFacade
{}

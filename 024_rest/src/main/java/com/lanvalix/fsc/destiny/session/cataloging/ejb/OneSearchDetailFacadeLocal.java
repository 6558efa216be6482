package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link OneSearchDetailFacadeBean}
 */
@Local
public interface OneSearchDetailFacadeLocal extends OneSearchDetailFacade
{}

package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link DapApiFacadeBean}
 */
@Local
public interface DapApiFacadeLocal extends DapApiFacade
{}

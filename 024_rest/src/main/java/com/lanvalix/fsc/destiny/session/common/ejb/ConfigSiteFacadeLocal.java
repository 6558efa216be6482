package com.lanvalix.fsc.destiny.session.common.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link ConfigSiteFacadeBean}
 */
@Local
public interface ConfigSiteFacadeLocal extends ConfigSiteFacade
{}

package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link UniversalDiscoveryFacadeBean}
 */
@Local
public interface UniversalDiscoveryFacadeLocal extends UniversalDiscoveryFacade
{}

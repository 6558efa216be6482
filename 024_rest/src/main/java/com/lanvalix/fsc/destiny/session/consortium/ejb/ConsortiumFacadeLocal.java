package com.lanvalix.fsc.destiny.session.consortium.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link ConsortiumFacadeBean}
 */
@Local
public interface ConsortiumFacadeLocal extends ConsortiumFacade
{}

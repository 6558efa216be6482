package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link VopacFacadeBean}
 */
@Local
public interface VopacFacadeLocal extends VopacFacade
{}

package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link LanvalixShelfFacadeBean}
 */
@Local
public interface LanvalixShelfFacadeLocal extends LanvalixShelfFacade
{}

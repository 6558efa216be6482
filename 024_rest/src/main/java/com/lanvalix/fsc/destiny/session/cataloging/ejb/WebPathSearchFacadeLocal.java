package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link WebPathSearchFacadeBean}
 */
@Local
public interface WebPathSearchFacadeLocal extends WebPathSearchFacade
{}

package com.lanvalix.fsc.destiny.session.backoffice.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link PatronSitePatronFindFacadeBean}
 */
@Local
public interface PatronSitePatronFindFacadeLocal extends PatronSitePatronFindFacade
{}

package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link BookListFacadeBean}
 */
@Local
public interface BookListFacadeLocal extends BookListFacade
{}

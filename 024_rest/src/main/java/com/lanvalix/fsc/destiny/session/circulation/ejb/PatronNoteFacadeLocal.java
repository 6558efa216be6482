package com.lanvalix.fsc.destiny.session.circulation.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link PatronNoteFacadeBean}
 */
@Local
public interface PatronNoteFacadeLocal extends PatronNoteFacade
{}

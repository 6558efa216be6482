package com.lanvalix.fsc.destiny.session.circulation.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link HoldFacadeBean}
 */
@Local
public interface HoldFacadeLocal extends HoldFacade
{}

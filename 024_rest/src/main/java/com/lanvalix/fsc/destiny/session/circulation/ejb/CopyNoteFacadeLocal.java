package com.lanvalix.fsc.destiny.session.circulation.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link CopyNoteFacadeBean}
 */
@Local
public interface CopyNoteFacadeLocal extends CopyNoteFacade
{}

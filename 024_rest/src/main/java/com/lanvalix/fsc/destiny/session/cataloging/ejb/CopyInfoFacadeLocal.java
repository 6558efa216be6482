package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link CopyInfoFacadeBean}
 */
@Local
public interface CopyInfoFacadeLocal extends CopyInfoFacade
{}

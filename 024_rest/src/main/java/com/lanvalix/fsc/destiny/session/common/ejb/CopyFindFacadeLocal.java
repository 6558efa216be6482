package com.lanvalix.fsc.destiny.session.common.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link CopyFindFacadeBean}
 */
@Local
public interface CopyFindFacadeLocal extends CopyFindFacade
{}

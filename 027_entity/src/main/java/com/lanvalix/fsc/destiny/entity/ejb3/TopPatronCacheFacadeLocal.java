package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

/**
 * Local Facade for {@link TopPatronCacheFacadeBean}
 */
@Local
public interface TopPatronCacheFacadeLocal extends TopPatronCacheFacade
{}

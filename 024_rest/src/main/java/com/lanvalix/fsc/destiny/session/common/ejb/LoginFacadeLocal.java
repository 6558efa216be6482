package com.lanvalix.fsc.destiny.session.common.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link LoginFacadeBean}
 */
@Local
public interface LoginFacadeLocal extends LoginFacade
{}

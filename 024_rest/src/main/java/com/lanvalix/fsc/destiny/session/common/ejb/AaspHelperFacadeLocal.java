package com.lanvalix.fsc.destiny.session.common.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link AaspHelperFacadeBean}
 */
@Local
public interface AaspHelperFacadeLocal extends AaspHelperFacade
{}

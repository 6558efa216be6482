package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link TitleDetailFacadeBean}
 */
@Local
public interface TitleDetailFacadeLocal extends TitleDetailFacade
{}

package com.lanvalix.fsc.destiny.session.district.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link ConfigDistrictFacadeBean}
 */
@Local
public interface ConfigDistrictFacadeLocal extends ConfigDistrictFacade
{}

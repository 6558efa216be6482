package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link LicenseCheckFacadeBean}
 */
@Local
public interface LicenseCheckFacadeLocal extends LicenseCheckFacade
{}

package com.lanvalix.fsc.destiny.session.district.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link DataTransferFacadeBean}
 */
@Local
public interface DataTransferFacadeLocal extends DataTransferFacade
{}

package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link DataTransferBiblioCommonsFacadeBean}
 */
@Local
public interface DataTransferBiblioCommonsFacadeLocal extends DataTransferBiblioCommonsFacade
{}

package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import javax.ejb.Local;

/**
 * Local Facade for {@link KeywordSearchFacadeBean}
 */
@Local
public interface KeywordSearchFacadeLocal extends KeywordSearchFacade
{}

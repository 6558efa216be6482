package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

/**
 * Local interface for PatronUtilFacade.
 */
@Local
public interface PatronUtilFacadeLocal extends com.lanvalix.fsc.destiny.entity.ejb3.PatronUtilFacade {
}

/*
 * Local EJB view offering the same award-loading call as the remote facade.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface AwardsCacheFacadeLocal extends AwardsCacheFacade {

}

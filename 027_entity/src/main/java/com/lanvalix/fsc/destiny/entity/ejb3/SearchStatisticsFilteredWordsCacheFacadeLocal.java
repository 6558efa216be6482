/*
 * A local EJB view with the same single method as its remote parent.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import javax.ejb.Local;

@Local
public interface SearchStatisticsFilteredWordsCacheFacadeLocal extends SearchStatisticsFilteredWordsCacheFacade {

}

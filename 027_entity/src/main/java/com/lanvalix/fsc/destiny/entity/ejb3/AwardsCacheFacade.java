/*
 * Remote session interface whose single call loads award groups and names into an AwardsCacheVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

@Remote
public interface AwardsCacheFacade extends EJB3SessionInterface {

    AwardsCacheVO loadAwardsGroupAndNames();
}

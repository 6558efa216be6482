/*
 * Before Hibernate's EJB3 persist handling runs, binds the entity through
 * DestinyHibernateHelper.bindDistrictContext and marks the thread's user context as flushing. Both
 * the flag and the district context are put back afterwards, even when persist throws.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.ejb.event.EJB3PersistEventListener;
import org.hibernate.event.PersistEvent;

/**
 * Hibernate Persist Interceptor.
 * 
 */
public class DestinyHibernatePersistListener extends EJB3PersistEventListener {
  @Override
  @SuppressWarnings("unchecked")
  public void onPersist(PersistEvent event, Map createCache) throws HibernateException {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext districtContext = userContext.getDistrictContext();
    // The earlier flag may be null. It is restored exactly as found, so a nested persist leaves
    // the outer call's value intact.
    Boolean origFlushInProgress = (Boolean)UserContext.getMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS");
    try {
      DestinyHibernateHelper.bindDistrictContext(event.getObject());
      userContext.putTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", Boolean.TRUE);
      super.onPersist(event, createCache);
    } finally {
      userContext.putTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", origFlushInProgress);
      userContext.setDistrictContext(districtContext);
    }
  }
}

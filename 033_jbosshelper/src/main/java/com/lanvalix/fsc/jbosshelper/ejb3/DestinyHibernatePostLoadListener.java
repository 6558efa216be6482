/*
 * After Hibernate's EJB3 post-load handling, binds the loaded entity through
 * DestinyHibernateHelper.bindDistrictContext while the thread's flush-in-progress flag is set. It
 * then restores the earlier flag, possibly null, and the district context.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.hibernate.ejb.event.EJB3PostLoadEventListener;
import org.hibernate.event.PostLoadEvent;

public class DestinyHibernatePostLoadListener extends EJB3PostLoadEventListener {
  @Override
  public void onPostLoad(PostLoadEvent event) {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext districtContext = userContext.getDistrictContext();
    Boolean origFlushInProgress = (Boolean)UserContext.getMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS");
    try {
      userContext.putTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", Boolean.TRUE);
      super.onPostLoad(event);
      // Binding runs after the base listener here, the reverse of the persist listener's order.
      DestinyHibernateHelper.bindDistrictContext(event.getEntity());
    } finally {
      userContext.putTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", origFlushInProgress);
      userContext.setDistrictContext(districtContext);
    }
  }
}

/*
 * Wraps Hibernate's default update listener. The object's district context is bound through
 * DestinyHibernateHelper before the update, and the thread's earlier district context is put back
 * afterwards.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.def.DefaultUpdateEventListener;

public class DestinyHibernateUpdateListener extends DefaultUpdateEventListener {
  @Override
  public void onSaveOrUpdate(SaveOrUpdateEvent event) {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext districtContext = userContext.getDistrictContext();
    try {
      // Runs before delegation. The finally block below resets the district context on every exit
      // path.
      DestinyHibernateHelper.bindDistrictContext(event.getObject());
      super.onSaveOrUpdate(event);
    } finally {
      userContext.setDistrictContext(districtContext);
    }
  }
}

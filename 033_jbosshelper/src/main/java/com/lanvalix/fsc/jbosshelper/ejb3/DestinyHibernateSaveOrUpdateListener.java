/*
 * Wraps Hibernate's EJB3 save-or-update listener in the same way as the default save listener. It
 * binds the object's district context, delegates, then restores the context the thread held
 * before.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.hibernate.ejb.event.EJB3SaveOrUpdateEventListener;
import org.hibernate.event.SaveOrUpdateEvent;

public class DestinyHibernateSaveOrUpdateListener extends EJB3SaveOrUpdateEventListener {
  @Override
  public void onSaveOrUpdate(SaveOrUpdateEvent event) {
    UserContext userContext = UserContext.getMyThreadUserContext();
    // Captured before binding so that the finally block can put it back.
    DistrictContext districtContext = userContext.getDistrictContext();
    try {
      DestinyHibernateHelper.bindDistrictContext(event.getObject());
      super.onSaveOrUpdate(event);
    } finally {
      userContext.setDistrictContext(districtContext);
    }
  }
}

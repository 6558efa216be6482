/*
 * Binds the saved or updated object via DestinyHibernateHelper.bindDistrictContext, then runs
 * Hibernate's default save-or-update listener.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.hibernate.event.SaveOrUpdateEvent;
import org.hibernate.event.def.DefaultSaveOrUpdateEventListener;

public class DestinyHibernateSaveListener extends DefaultSaveOrUpdateEventListener {
  @Override
  public void onSaveOrUpdate(SaveOrUpdateEvent event) {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext districtContext = userContext.getDistrictContext();
    try {
      DestinyHibernateHelper.bindDistrictContext(event.getObject());
      super.onSaveOrUpdate(event);
    } finally {
      userContext.setDistrictContext(districtContext);
    }
  }
}

/*
 * Binds the refreshed object through DestinyHibernateHelper.bindDistrictContext before Hibernate's
 * default refresh runs, and restores the thread's earlier district context afterwards.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.event.RefreshEvent;
import org.hibernate.event.def.DefaultRefreshEventListener;

public class DestinyHibernateRefreshListener extends DefaultRefreshEventListener {
  @SuppressWarnings("unchecked")
  public void onRefresh(RefreshEvent event, Map refreshedAlready) throws HibernateException {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext districtContext = userContext.getDistrictContext();
    try {
      DestinyHibernateHelper.bindDistrictContext(event.getObject());
      super.onRefresh(event, refreshedAlready);
    } finally {
      userContext.setDistrictContext(districtContext);
    }
  }
}

/*
 * Merge listener that binds the district context for the object passed to merge. It then runs
 * Hibernate's default save-or-update-copy handling and restores the thread's district context.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.event.MergeEvent;
import org.hibernate.event.def.DefaultSaveOrUpdateCopyEventListener;

public class DestinyHibernateSaveOrUpdateCopyListener extends DefaultSaveOrUpdateCopyEventListener {
  @SuppressWarnings("unchecked")
  @Override
  public void onMerge(MergeEvent event, Map copyCache) throws HibernateException {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext districtContext = userContext.getDistrictContext();
    try {
      // Binding uses the original object handed to merge, before the base listener resolves any
      // copy.
      DestinyHibernateHelper.bindDistrictContext(event.getOriginal());
      super.onMerge(event, copyCache);
    } finally {
      userContext.setDistrictContext(districtContext);
    }
  }
}

/*
 * Stamps each replicated ConsortiumEntity with the current thread's context name before
 * Hibernate's default replicate handling runs. Other objects pass through unchanged.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.UserContext;

import org.hibernate.event.ReplicateEvent;
import org.hibernate.event.def.DefaultReplicateEventListener;

public class DestinyHibernateReplicateListener extends DefaultReplicateEventListener {
  @Override
  public void onReplicate(ReplicateEvent event) {
    Object entity = event.getObject();
    if (entity instanceof ConsortiumEntity) {
      ((ConsortiumEntity)entity).setContextName(UserContext.getMyContextName());
    }
    super.onReplicate(event);
  }
}

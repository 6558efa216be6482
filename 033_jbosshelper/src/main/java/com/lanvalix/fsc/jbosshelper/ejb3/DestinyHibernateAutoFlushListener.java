/*
 * Runs the standard EJB3 auto-flush once for each context name held by the session's
 * DestinyStatefulPersistenceContext. Before each pass it switches the thread's UserContext to that
 * name, and it restores the original district context at the end.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Collection;
import java.util.Iterator;

import org.hibernate.HibernateException;
import org.hibernate.ejb.event.EJB3AutoFlushEventListener;
import org.hibernate.event.AutoFlushEvent;
import org.hibernate.event.EventSource;

public class DestinyHibernateAutoFlushListener extends EJB3AutoFlushEventListener {

  public DestinyHibernateAutoFlushListener() {
    super();
  }

  @Override
  public void onAutoFlush(final AutoFlushEvent event) throws HibernateException {

    // loop through all contexts
    final UserContext userContext = UserContext.getMyThreadUserContext();
    // Saved so that the finally block can restore it even if a pass throws.
    final DistrictContext originalContext = userContext.getDistrictContext();

    try {
      final EventSource source = event.getSession();
      // The cast requires the session's persistence context to be a
      // DestinyStatefulPersistenceContext; any other kind fails with ClassCastException.
      final DestinyStatefulPersistenceContext rootContext = (DestinyStatefulPersistenceContext)source.getPersistenceContext();
      final Collection<String> contexts = rootContext.getContextNames();
      final Iterator<String> itr = contexts.iterator();

      // With no context names, no auto-flush runs at all. With names A and B, the same event goes
      // through super twice, first under A and then under B.
      while (itr.hasNext()) {
        userContext.setContextName(itr.next());
        super.onAutoFlush(event);
      }
    } finally {
      userContext.setDistrictContext(originalContext);
    }
  }
}

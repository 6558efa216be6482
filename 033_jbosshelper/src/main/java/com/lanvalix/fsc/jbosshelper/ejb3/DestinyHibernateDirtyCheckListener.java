/*
 * Dirty-checks the session one context at a time, switching the thread's context name to each name
 * from the DestinyStatefulPersistenceContext in turn. The caller's district context is restored at
 * the end.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Collection;
import java.util.Iterator;

import org.hibernate.HibernateException;
import org.hibernate.event.DirtyCheckEvent;
import org.hibernate.event.EventSource;
import org.hibernate.event.def.DefaultDirtyCheckEventListener;

public class DestinyHibernateDirtyCheckListener extends DefaultDirtyCheckEventListener
{
   @Override
public void onDirtyCheck(final DirtyCheckEvent event) throws HibernateException
   {
      // loop through all contexts
      final UserContext userContext = UserContext.getMyThreadUserContext();
      final DistrictContext originalContext = userContext.getDistrictContext();

      try
      {
         final EventSource source = event.getSession();
         final DestinyStatefulPersistenceContext rootContext = (DestinyStatefulPersistenceContext)source
               .getPersistenceContext();
         final Collection<String> contexts = rootContext.getContextNames();
         final Iterator<String> itr = contexts.iterator();

         // The loop stops at the first context that marks the event dirty, so the result is true
         // if any context has changes. For example, with contexts A, B and C where A is dirty, B
         // and C are never checked. With no contexts, the event is left as it came in.
         while (!event.isDirty() && itr.hasNext())
         {
            userContext.setContextName(itr.next());
            super.onDirtyCheck(event);
         }
      } finally
      {
         userContext.setDistrictContext(originalContext);
      }
   }
}

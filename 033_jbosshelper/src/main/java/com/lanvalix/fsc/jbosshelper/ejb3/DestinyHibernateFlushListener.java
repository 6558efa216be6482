package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Collection;
import java.util.Iterator;

import org.hibernate.HibernateException;
import org.hibernate.ejb.event.EJB3FlushEventListener;
import org.hibernate.event.EventSource;
import org.hibernate.event.FlushEvent;
import org.jboss.logging.Logger;

/**
 * <p>
 * Flushes the session once for each context name known to the persistence
 * context, switching the thread's context before each flush.
 * </p>
 * <p>
 * Contexts that no longer exist are skipped with a warning.
 * </p>
 */
public class DestinyHibernateFlushListener extends EJB3FlushEventListener {
	Logger logger = Logger.getLogger(DestinyHibernateFlushListener.class);
	/**
	 * Key for a thread transient Boolean set to TRUE while the flush and delete listeners run.
	 * Each sets it and restores the previous value, which may be null.
	 */
	public static final String HIBERNATE_FLUSH_IN_PROGRESS = "HIBERNATE_FLUSH_IN_PROGRESS"; 

	/**
	 * Flushes once per context name. A ContextNotFoundException for one name is only logged and
	 * the remaining names are still flushed; any other exception ends the loop. The flag and the
	 * district context are restored in all cases.
	 */
	@Override
	public void onFlush(final FlushEvent event) throws HibernateException {
		final UserContext userContext = UserContext.getMyThreadUserContext();
		final DistrictContext originalContext = userContext.getDistrictContext();
		final Boolean origFlushInProgress = (Boolean) UserContext.getMyTransientObject(DestinyHibernateFlushListener.HIBERNATE_FLUSH_IN_PROGRESS);
		try {
			userContext.putTransientObject(DestinyHibernateFlushListener.HIBERNATE_FLUSH_IN_PROGRESS, Boolean.TRUE);
			final EventSource source = event.getSession();
			final DestinyStatefulPersistenceContext rootContext = (DestinyStatefulPersistenceContext) source.getPersistenceContext();
			final Collection<String> contexts = rootContext.getContextNames();
			final Iterator<String> itr = contexts.iterator();

			while (itr.hasNext()) {
				final String contextName = itr.next();

				/*
				 * a missing context is logged and the remaining contexts are still flushed
				 */
				try {
					userContext.setContextName(contextName);
					super.onFlush(event);
				} catch (final ContextNotFoundException ex) {
					logger.warn("could not flush entries for context '" + contextName + "' because it no longer exists.");
				}
			}
		} finally {
			userContext.putTransientObject(DestinyHibernateFlushListener.HIBERNATE_FLUSH_IN_PROGRESS, origFlushInProgress);
			userContext.setDistrictContext(originalContext);
		}
	}
}

package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.Serializable;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.ejb.event.EJB3DeleteEventListener;
import org.hibernate.engine.EntityEntry;
import org.hibernate.engine.PersistenceContext;
import org.hibernate.event.DeleteEvent;
import org.hibernate.impl.SessionImpl;
import org.hibernate.persister.entity.EntityPersister;

/**
 * Override the default delete event listener in EJB3 to add context.
 * 
 */
public class DestinyHibernateDeleteListener extends EJB3DeleteEventListener {
	/**
	 * Marks a flush as in progress for the whole delete and binds the entity's context. Both the
	 * flag, even when it was null, and the district context are restored afterward.
	 */
	@Override
	public void onDelete(final DeleteEvent event, final Set transientEntities) throws HibernateException {
		final UserContext userContext = UserContext.getMyThreadUserContext();
		final DistrictContext districtContext = userContext.getDistrictContext();
		final Boolean origFlushInProgress = (Boolean) UserContext.getMyTransientObject(DestinyHibernateFlushListener.HIBERNATE_FLUSH_IN_PROGRESS);
		try {
			userContext.putTransientObject(DestinyHibernateFlushListener.HIBERNATE_FLUSH_IN_PROGRESS, Boolean.TRUE);

			// the object within the event may be a proxy, 
			// check if we have a PersistentContext context
			// if not, then re-query database 
			DestinyHibernateHelper.bindDistrictContext(event.getObject());
			
			deleteWithForcedPersistence(event, transientEntities);
		} finally {
			userContext.putTransientObject(DestinyHibernateFlushListener.HIBERNATE_FLUSH_IN_PROGRESS, origFlushInProgress);
			userContext.setDistrictContext(districtContext);
		}
	}

	/**
	 * On delete, an object may be a proxy from the current transaction
	 * unproxying will not help as the object may not have a persistent context
	 * if it is a proxy. This fix will defeat the idea of a proxy's lazy loading,
	 * but hibernate is going to require it to be persisted during the delete anyway
	 * 
	 * Fix replaces object to delete with one in an active context, if available
	 */
	private void deleteWithForcedPersistence(DeleteEvent event, Set transientEntities) {
		

		SessionImpl session = (SessionImpl)event.getSession();
 		PersistenceContext persistenceContext = session.getPersistenceContext();
        Object entity = persistenceContext.unproxyAndReassociate( event.getObject() );
 		EntityEntry entityEntry = persistenceContext.getEntry(entity);
 		// A null entry means the unproxied entity is not in this session's persistence context. It
 		// is then reloaded by identifier and, when found, the event is rebuilt around the session's own
 		// instance.
 		if (entityEntry == null) {
 			// Fix replaces object to delete with one in an active context, if available
 			// to deal with sharing during transaction
 			String entityName = event.getEntityName();
            EntityPersister persister = session.getEntityPersister(entityName, event.getObject());
            // The identifier is read from the event object itself, which may still be a proxy.
            Serializable id = persister.getIdentifier( event.getObject(), session.getEntityMode() );
            
            // what does the session know about this id
            Class clazz = entity.getClass();
            // Uses the class of the unproxied entity, not the class of a possible proxy.
            Object persistentEntity = id == null ? null : session.get(clazz, id);
            
            // now, since this is acceptable, lets rebuild this event to use the entity
            if (persistentEntity != null) {
                event = new DeleteEvent(persistentEntity, session);
            }
 		}

		super.onDelete(event, transientEntities);
	}
}

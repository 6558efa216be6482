/*
 * Extends the Hibernate EJB3 configuration so that each session event type it sets is handled by a
 * single Destiny listener, and so that the factory it builds is a DestinyEntityManagerFactory. The
 * constructor installs the listeners, and the two configure overloads delegate unchanged.
 * buildEntityManagerFactory reads cfg, transactionType, discardOnClose and overridenClassLoader
 * from superclass fields through getProtectedField. That method walks up the class hierarchy by
 * reflection. The session factory is then built under the overriding class loader when one is set.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import java.lang.reflect.Field;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.ejb.util.NamingHelper;
import org.hibernate.event.AutoFlushEventListener;
import org.hibernate.event.DeleteEventListener;
import org.hibernate.event.DirtyCheckEventListener;
import org.hibernate.event.EventListeners;
import org.hibernate.event.EvictEventListener;
import org.hibernate.event.FlushEntityEventListener;
import org.hibernate.event.FlushEventListener;
import org.hibernate.event.LoadEventListener;
import org.hibernate.event.LockEventListener;
import org.hibernate.event.MergeEventListener;
import org.hibernate.event.PersistEventListener;
import org.hibernate.event.PostLoadEventListener;
import org.hibernate.event.RefreshEventListener;
import org.hibernate.event.ReplicateEventListener;
import org.hibernate.event.SaveOrUpdateEventListener;

/**
 * EJB3 configuration for the Destiny framework. All configuration that is specific to the framework can
 * be done here.
 * 
 */
public class DestinyEjb3Configuration extends Ejb3Configuration
{
    private static Logger logger = Logger.getLogger(DestinyEjb3Configuration.class);

    public static final String ENTITY_MANAGER_TOKEN = "THREAD_ENTITY_MANAGER";

	/**
	 * Constructor. Sets up event listeners.
	 */
	@SuppressWarnings("deprecation")
	public DestinyEjb3Configuration() {

		super();

		// Each setter replaces the whole array for its event type, so any listener registered
		// earlier for that type is dropped and only the one Destiny listener handles it.
		EventListeners listenerConfig = getEventListeners();
		listenerConfig.setPersistEventListeners(new PersistEventListener[] { new DestinyHibernatePersistListener() });
		listenerConfig.setMergeEventListeners(new MergeEventListener[] { new DestinyHibernateMergeListener() });
		listenerConfig.setLoadEventListeners(new LoadEventListener[] { new DestinyHibernateLoadListener() });
		listenerConfig.setPostLoadEventListeners(new PostLoadEventListener[] { new DestinyHibernatePostLoadListener() });
		listenerConfig.setDeleteEventListeners(new DeleteEventListener[] { new DestinyHibernateDeleteListener() });
		listenerConfig.setFlushEntityEventListeners(new FlushEntityEventListener[] { new DestinyHibernateFlushEntityListener() });
		listenerConfig.setFlushEventListeners(new FlushEventListener[] { new DestinyHibernateFlushListener() });
		listenerConfig.setAutoFlushEventListeners(new AutoFlushEventListener[] { new DestinyHibernateAutoFlushListener() });
		listenerConfig.setEvictEventListeners(new EvictEventListener[] { new DestinyHibernateEvictListener() });
		listenerConfig.setRefreshEventListeners(new RefreshEventListener[] { new DestinyHibernateRefreshListener() });
		listenerConfig.setReplicateEventListeners(new ReplicateEventListener[] { new DestinyHibernateReplicateListener() });
		listenerConfig.setSaveOrUpdateEventListeners(new SaveOrUpdateEventListener[] { new DestinyHibernateSaveOrUpdateListener() });
		// Save-or-update-copy events take MergeEventListener instances, so the copy listener goes
		// in a MergeEventListener array rather than a SaveOrUpdateEventListener one.
		listenerConfig.setSaveOrUpdateCopyEventListeners(new MergeEventListener[] { new DestinyHibernateSaveOrUpdateCopyListener() });
		listenerConfig.setDirtyCheckEventListeners(new DirtyCheckEventListener[] { new DestinyHibernateDirtyCheckListener() });

		// Plain save, update and lock events get their own listeners as well, separate from the
		// save-or-update listener above.
		listenerConfig.setSaveEventListeners(new SaveOrUpdateEventListener[] { new DestinyHibernateSaveListener() });
		listenerConfig.setUpdateEventListeners(new SaveOrUpdateEventListener[] { new DestinyHibernateUpdateListener() });
		listenerConfig.setLockEventListeners(new LockEventListener[] { new DestinyHibernateLockListener() });
	}

	@SuppressWarnings("unchecked")
	@Override
	public Ejb3Configuration configure(PersistenceUnitInfo info, Map integration) {
		return super.configure(info, integration);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Ejb3Configuration configure(String persistenceUnitName, Map integration) {
		return super.configure(persistenceUnitName, integration);
	}

	@Override
	public EntityManagerFactory buildEntityManagerFactory() {
		/*
		 * Mirrors the super implementation, reading its private state by reflection,
		 * but builds a DestinyEntityManagerFactory.
		 */
		Thread thread = null;
		// This is null when no overriding loader is set, and also when getProtectedField cannot
		// find or read the field. In that case thread stays null, and the finally block leaves the
		// context class loader alone.
		ClassLoader overridenClassLoader = (ClassLoader) getProtectedField("overridenClassLoader");
		ClassLoader contextClassLoader = null;
		if (overridenClassLoader != null) {
			thread = Thread.currentThread();
			contextClassLoader = thread.getContextClassLoader();
			// Installs the overriding loader so that classes resolved while the session factory is
			// built come from it. The previous loader is kept in contextClassLoader for the
			// finally block.
			thread.setContextClassLoader(overridenClassLoader);
		}
		try {
			// These values come from fields of these exact names somewhere up the class hierarchy.
			// If such a field is renamed or retyped, getProtectedField returns null or the cast
			// fails here.
			AnnotationConfiguration cfg = (AnnotationConfiguration) getProtectedField("cfg");
			PersistenceUnitTransactionType transactionType = (PersistenceUnitTransactionType) getProtectedField("transactionType");
			Boolean discardOnClose = (Boolean) getProtectedField("discardOnClose");
			// Binds this configuration through Hibernate's NamingHelper before the session factory
			// is built.
			NamingHelper.bind(this);
			// The new session factory is handed to the DestinyEntityManagerFactory, whose close()
			// closes it.
			return new DestinyEntityManagerFactory(cfg.buildSessionFactory(), transactionType, discardOnClose);
		} catch (HibernateException e) {
			// Only HibernateException is wrapped in the JPA PersistenceException; other runtime
			// exceptions pass through unchanged.
			throw new PersistenceException(e);
		} finally {
			if (thread != null) {
				// Runs on success and on failure, so the thread never keeps the overriding loader
				// after this call.
				thread.setContextClassLoader(contextClassLoader);
			}
		}
	}

	/**
	 * Return given field object.
	 */
	private Object getProtectedField(String fieldName) {
		// The result stays null when no class in the hierarchy declares the field or reading it
		// throws; callers never see an exception.
		Object result = null;
		try {
			Class clazz = this.getClass();
			Field f = null;
			// getDeclaredField only sees fields declared by that exact class, so each miss moves
			// to the superclass. The search ends at a match or when getSuperclass returns null
			// above Object. Example: for "cfg", a miss in DestinyEjb3Configuration continues the
			// search in its superclass.
			do {
				try {
					f = clazz.getDeclaredField(fieldName);
				} catch (NoSuchFieldException ex) {
					clazz = clazz.getSuperclass();
				}
			} while (f == null && clazz != null);
			if (f != null) {
				// Lets private fields be read. A SecurityException or IllegalAccessException from
				// here or from get() is logged by the catch below.
				f.setAccessible(true);
				result = f.get(this);
			}
		}

		// catch everything, we don't want this method to throw exceptions
		catch (Exception ex) {
			DestinyEjb3Configuration.logger.error("Failed to get field '" + fieldName + "'", ex);
		}
		return result;
	}

}

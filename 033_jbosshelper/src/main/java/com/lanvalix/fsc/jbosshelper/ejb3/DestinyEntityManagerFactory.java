/*
 * Wraps one Hibernate SessionFactory and hands out DestinyEntityManagerImpl instances built from
 * it with the stored transaction type and discard-on-close flag. The factory's open state follows
 * the session factory: close() closes it, and isOpen() returns the inverse of its closed flag.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContextType;
import javax.persistence.spi.PersistenceUnitTransactionType;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.ejb.HibernateEntityManagerFactory;

public class DestinyEntityManagerFactory implements HibernateEntityManagerFactory {
	private static Logger logger = Logger.getLogger(DestinyEntityManagerFactory.class);
	private SessionFactory sessionFactory;
	private PersistenceUnitTransactionType transactionType;
	private boolean discardOnClose;

	public DestinyEntityManagerFactory(SessionFactory sessionFactory,
			PersistenceUnitTransactionType transactionType,
			boolean discardOnClose) {
		this.sessionFactory = sessionFactory;
		this.transactionType = transactionType;
		this.discardOnClose = discardOnClose;
	}

	public void close() {
		sessionFactory.close();
	}

    public EntityManager createEntityManager() {
        return createEntityManager( null );
    }

    public EntityManager createEntityManager(Map map) {
        // Every entity manager gets an EXTENDED persistence context. The map becomes its
        // properties and is null when reached through the no-argument overload.
        return new DestinyEntityManagerImpl(sessionFactory, PersistenceContextType.EXTENDED, transactionType, discardOnClose, map);
    }

	public boolean isOpen() {
		return !sessionFactory.isClosed();
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}
}

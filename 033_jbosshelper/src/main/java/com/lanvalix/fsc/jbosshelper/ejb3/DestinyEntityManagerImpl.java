/*
 * Entity manager that opens its Hibernate session lazily on the first getRawSession call and wraps
 * it in a DestinySessionImpl; later calls reuse that same wrapped session.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import java.util.Map;

import javax.persistence.PersistenceContextType;
import javax.persistence.spi.PersistenceUnitTransactionType;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.ejb.EntityManagerImpl;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.SessionImpl;

/**
 * Entity manager that wraps its raw session in a DestinySessionImpl.
 */
public class DestinyEntityManagerImpl extends
		EntityManagerImpl {

	private static final Logger logger = Logger.getLogger( DestinyEntityManagerImpl.class );


    public DestinyEntityManagerImpl(SessionFactory sessionFactory, PersistenceContextType pcType, PersistenceUnitTransactionType transactionType, boolean discardOnClose, Map properties) {
        super(sessionFactory, pcType, transactionType, discardOnClose, properties);
	}

	protected Session getRawSession() {
		if ( session == null ) {
            // The cast requires openSession to return a SessionImpl. Only TRANSACTION-scoped
            // managers get auto-clear, and those made by DestinyEntityManagerFactory are always
            // EXTENDED, so they skip it.
            session = new DestinySessionImpl((SessionImpl)this.sessionFactory.openSession());
			if ( persistenceContextType == PersistenceContextType.TRANSACTION ) {
				( (SessionImplementor) session ).setAutoClear( true );
			}
		}

		return session;
	}




}

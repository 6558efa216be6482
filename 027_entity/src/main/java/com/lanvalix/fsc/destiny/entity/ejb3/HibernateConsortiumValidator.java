/*
 * Declares a remote session contract for exercising patron-type persistence across named contexts.
 * It offers plain create, read, update, delete and query entry points, plus scripted scenarios
 * that switch context partway through and report what the session or database then holds. Several
 * calls leave a different context selected, so callers must switch back before relying on the
 * default one. The Local interface extends it unchanged.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.Collection;
import java.util.List;

import javax.ejb.Remote;
import javax.persistence.LockModeType;

import org.hibernate.ReplicationMode;

@Remote
public interface HibernateConsortiumValidator extends	EJB3SessionInterface {

	/**
	 * fetches the patron type provided (either from Hibernate's cache if 
	 * it was previously fetched from disk or from disk and then put
	 * into that cache)
	 * @param patronTypeID primary key
	 */
	PatronType lookupPatronType(Long patronTypeID);

	/**
	 * The AtDifferentContext forms name the context to read from instead of using the current one,
	 * and the Proxy forms are separate entry points taking the same key argument.
	 */
	PatronType lookupPatronTypeAtDifferentContext(Long patronTypeID, String context);
	PatronType lookupPatronTypeProxy(Long patronTypeID);
	PatronType lookupPatronTypeProxyAtDifferentContext(Long patronTypeID, String context);

	/**
	 * inserts a new patron type in the current context
	 */
	PatronType addPatronType(PatronType patronType);
	
	/**
	 * adds the patrontype (to whatever context is currently set).
	 * then changes the current context to contextName.
	 * don't forget to switch back to the default context
	 * @param patronType
	 * @param contextName
	 */
	PatronType addPatronTypeAndChangeContext(PatronType patronType, 
										String contextName);
	
	/**
	 * goes through patronTypes array and goes sets the user context to the
	 * current string in 'contexts' array and calls add on that object before
	 * consumning the next. Both arrays must have the same length.
	 * @param patronTypes
	 */
	PatronType[] addOrUpdatePatronTypes(PatronType[] patronTypes, 
										String... contexts);
	
	/**
	 * ReplicationMode is Hibernate's setting for how a row that already exists under the same
	 * identifier is handled, such as ignoring it, overwriting it or failing.
	 */
	void replicatePatronType(PatronType pt, ReplicationMode mode);

	/**
	 * Deletion is offered by primary key here and by entity instance in the overload below.
	 */
	void deletePatronType(Long patronTypeID);
	/**
	 * removes the patron type.
	 * @param patronType
	 */
	void deletePatronType(PatronType patronType);

	/**
	 * Updates come in single, session-level and varargs batch forms, the batch form returning
	 * nothing while the others hand back a PatronType.
	 */
	PatronType updatePatronType(PatronType patronType);
	PatronType updatePatronTypeSession(PatronType patronType);
	void updatePatronTypes(PatronType... patronTypes);
	PatronType savePatronType(PatronType patronType);

	/**
	 * returns the description of the PatronType with the given key
	 * from every district context
	 */
	List<String> getPatronTypeNamesInEveryDatabase(Long pk);

	/**
	 * Starts from a PatronType instance rather than an ID, unlike
	 * loadPatronTypeChangeContextAndModify, and returns a Long while taking the same context name
	 * and description arguments.
	 */
	Long persistPatronTypeChangeContextAndModify(PatronType patronType,
			String contextName, String description);

	/**
	 * queries the patronType out of the current context and then switches context
	 * and sets the description
	 * 
	 * @param patronTypeID
	 * @param contextName
	 * @param description
	 */
	void loadPatronTypeChangeContextAndModify(Long patronTypeID,
			String contextName, String description);
	
	/**
	 * Three query styles, each with a single-result and a collection form: a query string, a named
	 * query whose parameter names and values arrive as two separate arrays, and a native query
	 * string.
	 */
	PatronType queryPatronTypeSingleResult(String query);
	Collection<PatronType> queryPatronTypes(String query);
	PatronType queryPatronTypeNamedQuerySingleResult(String name, String[] parameterNames, Object[] parameterValues);
	Collection<PatronType> queryPatronTypeNamedQuery(String name, String[] parameterNames, Object[] parameterValues);
	PatronType queryPatronTypeNativeQuerySingleResult(String query);
	Collection<PatronType> queryPatronTypeNativeQuery(String query);

	String getContextName();

	/** 
	 * 1. load a patronType in 'contextName' context
	 * 2. set patron type description to 'description'
	 * 3. query patron type otherPatronTypeID out of queryContextName 
	 * 4. return what is in the jdbc connection for the PatronType description in context 'contextName'
	 * 
	 * interesting behavior due to auto flush:
	 *
	 * the update to the description only updates the desription in 'contextName' context
	 * because the update is flushed before the second query is executed
	 * 
	 * @param contextName
	 * @param patronTypeID - patron type with id patronTypeID will have split personality
	 * @param description
	 * @param queryContextName - context the second query runs in
	 * @throws BaseException
	 */
	String testAutoFlushActions(String contextName, Long patronTypeID, String description, String queryContextName, Long otherPatronTypeID) throws BaseException;

	/**
	 * The make-persistent and create variants mirror findPatronTypeAndValidateDifferentContext
	 * below: each takes a context to switch to and reduces the outcome to a boolean.
	 */
	boolean makePersistentAndValidateDifferentContext(PatronType patronType, String otherContext);

	/** 
	 * finds the patron type, switches to otherContext and reports
	 * whether the persistence context still contains it.
	 */
	boolean findPatronTypeAndValidateDifferentContext(Long patronTypeID, String otherContext);
	boolean createPatronTypeAndValidateDifferentContext(PatronType patronType, String otherContext);

	/**
	 * 1. pull PatronType out of the current context
	 * 2. changes the description 
	 * 3. Writes to the DB with DbUtil description passed in is the last thing written
	 * 4. invalidates the entity cache and evicts the patron type in contextName
	 * @param contextName
	 * @param description
	 * @throws Exception
	 */
	PatronType modifyEvictAndUpdate(Long patronTypeID, String description, String contextName) throws Exception;
	
	/**
	 * 1. pulls patron type from the current context
	 * 2. modifies it
	 * 3. Calls refresh in 'otherContextName' 
	 * 
	 * @param patronTypeID
	 * @param description
	 * @param otherContextName
	 */
	PatronType modifyAndRefresh(Long patronTypeID, String description, String otherContextName);

	/**
	 * Sits beside savePatronType and updatePatronType as a third write path, also returning a
	 * PatronType.
	 */
	PatronType saveOrUpdatePatronType(PatronType patronType);

	/**
	 * Takes an ID, a description and a context name, the same inputs modifyEvictAndUpdate uses,
	 * and answers with a single boolean.
	 */
	boolean checkIsDirty(Long patronTypeID, String description, String contextName);
	
	/**
	 * Takes two context, ID and description triples in parallel order, so each change names its
	 * own context.
	 */
	void modifyAndFlush(String contextNameOne, Long patronTypeID, String descriptionOne,
						String contextNameTwo, Long patronTypeTwoID, String descriptionTwo);
	
	/**
	 * pulls the patron type out of the context we are in and issues the lock
	 * sleeps for timeout amount of time and then commits
	 * the transaction terminates
	 * @param patronTypeID
	 * @param lockMode
	 * @param timeout
	 */
	void lockpatronType(Long patronTypeID, LockModeType lockMode, long timeout);
	
	/**
	 * Same as lockpatronType but names the context to lock in. LockModeType is the JPA lock mode,
	 * and timeout keeps the transaction open for that long before it commits.
	 */
	void lockpatronTypeInContext(Long patronTypeID, LockModeType lockMode, long timeout, String context);
	
	/**
	 * runs through array of events and performs them.
	 * @return the ids of the patron types added
	 */
	List<Long> performScript(HibernateConsortiumValidatorBean.Event... events);

	
	/**
	 * @param newContext
	 *		- context the patron type is looked up and changed in
	 * @param patronTypeID 
	 *		- this is the PatronType that all the work will be done on
	 * @param newDescription
	 * 		- the description the patron type is set to
	 * 
	 *	1. 	lookup PatronType in newContext
	 *	2. 	change the description to newDescription
	 *	3.	switch back to the original context
	 *	4.	disconnect and serialize the Hibernate session
	 *	5. 	clear the Hibernate session 
	 *	6. 	reconnect the deserialized session with the disconnected connection and flush it
	 */
	void serializeHibernateSession(String newContext, Long patronTypeID, String newDescription) throws Exception;
}

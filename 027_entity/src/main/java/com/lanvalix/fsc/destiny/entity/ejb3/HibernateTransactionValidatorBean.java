/*
 * A stateless session bean that creates, merges, removes and queries PatronType, SitePatron and
 * Patron entities, and exercises how container-managed transactions behave around those writes.
 * Calls made through the injected remote reference, or through the local interface fetched from
 * EJBHelper, pass through the container, so the callee's transaction attribute applies. Calls made
 * on this are plain Java calls and run in whatever transaction the caller already holds. Several
 * methods can throw after persisting. The two multi-insert methods check each new row with a count
 * query on a PooledConnection before moving on. All entity work goes through the one injected
 * EntityManager.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.jboss.annotation.ejb.TransactionTimeout;
import org.jboss.logging.Logger;

/**
 * Every method without its own attribute runs under REQUIRED, joining the caller's transaction or
 * starting one.
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class HibernateTransactionValidatorBean extends SessionBase implements
		HibernateTransactionValidatorLocal, HibernateTransactionValidator {

	private final static Logger logger = Logger.getLogger(HibernateTransactionValidatorBean.class);

	/**
	 * The container supplies a reference to this same bean; invoking methods on it instead of on
	 * this makes their transaction attributes and timeouts take effect.
	 */
	@EJB
	HibernateTransactionValidator remote;

	@PersistenceContext(unitName = "default")
	private EntityManager manager;

	/**
	 * The new transaction and the 13 second timeout apply only when the call enters through the
	 * container; the overloads below call this method directly and so stay in the caller's
	 * transaction.
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
	@TransactionTimeout(value = 13)
	public Long createPatronType(PatronType patronType) throws Exception {
		manager.persist(patronType);
		// The ID is read right after persist, so it holds whatever the entity's generator has
		// assigned by then.
		return patronType.getPatronTypeID();
	}

	@TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
	@TransactionTimeout(value = 13)
	public Long createSitePatron(SitePatron sitePat) throws Exception {
		manager.persist(sitePat);
		return sitePat.getPatronID();
	}

	/**
	 * manager.remove works only on an instance managed by this persistence context; JPA rejects a
	 * detached one.
	 */
	public Long deletePatronType(PatronType patronType) throws Exception {
		manager.remove(patronType);
		return patronType.getPatronTypeID();
	}

	public Long deleteSitePatron(SitePatron sitePat) throws Exception {
		manager.remove(sitePat);
		return sitePat.getPatronID();
	}

	@Override
	public PatronType lookupPatronType(Long patronTypeID) throws Exception {
		return manager.find(PatronType.class, patronTypeID);
	}

	/**
	 * Merges and then sleeps for millis, keeping the surrounding transaction open for that long.
	 */
	@Override
	public PatronType TESTONLY_updatePatronType(PatronType pt, long millis)
			throws Exception {
		PatronType retVal = updatePatronType(pt);
		Thread.sleep(millis);
		return retVal;
	}

	/**
	 * The sleeping update is called on this, so the merge and the sleep both run inside the new
	 * transaction this method starts.
	 */
	@TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
	@Override
	public PatronType TESTONLY_updatePatronTypeRequireNewTransaction(PatronType pt, long millis) throws Exception {
		return TESTONLY_updatePatronType(pt, millis);
	}

	/**
	 * The caller's transaction is suspended here; going through remote makes the inner call start
	 * its own REQUIRED transaction, which ends when that call returns.
	 */
	@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
	@Override
	public PatronType TESTONLY_updatePatronTypeNotSupportedTransaction(PatronType pt, long millis) throws Exception {
		return remote.TESTONLY_updatePatronType(pt, millis);
	}

	/**
	 * The container rejects a call to this method made while a transaction is active; the inner
	 * call through remote then starts its own.
	 */
	@TransactionAttribute(value = TransactionAttributeType.NEVER)
	@Override
	public PatronType TESTONLY_updatePatronTypeNeverTransaction(PatronType pt, long millis) throws Exception {
		return remote.TESTONLY_updatePatronType(pt, millis);
	}

	@Override
	public PatronType updatePatronType(PatronType pt) throws Exception {
		// merge returns the managed copy; later changes made to pt itself are not tracked.
		return manager.merge(pt);
	}

	/**
	 * A native query with no result class returns raw rows, not PatronType entities.
	 */
	@Override
	public List patronFindByDescription(String patronTypeDescription, Long siteID) {
		String SQL = "Select * from PatronType";
		SQL += " where PatronTypeDescription = ?1";

		Query query = null;

		// A null siteID is matched with IS NULL, because an equality test against NULL never
		// matches a row in SQL.
		if (siteID != null) {
			SQL += " and siteID ='" + siteID + "'";
		} else {
			SQL += " and siteID IS NULL";
		}
		query = manager.createNativeQuery(SQL);
		query.setParameter(1, patronTypeDescription);
		return query.getResultList();
	}

	/**
	 * Persists first and only then throws when throwException is set, so the new row is already in
	 * the persistence context when the exception leaves. With no class given, the exception is a
	 * BaseException.
	 */
	@Override
	public Long createPatronType(PatronType patronType, boolean throwException, Class exceptionClass)
			throws Exception{
		Long inserted = createPatronType(patronType);
		if (throwException) {
			if (exceptionClass != null) {
				Class clazz = Class.forName(exceptionClass.getName());
				Constructor[] cons = clazz.getConstructors();
				// A null argument array works only when cons[0] takes no parameters;
				// getConstructors returns the public constructors in no specified order, and the
				// cast below needs a subclass of Exception.
				Object exc = cons[0].newInstance((Object[])null);
				throw (Exception)exc;
			}
			throw new BaseException("rollback time");
		}
		return inserted;
	}

	@Override
	public Long createSitePatron(SitePatron sitePatron, boolean throwException, Class exceptionClass)
			throws Exception{
		// Same persist-then-throw sequence as the PatronType overload.
		Long inserted = createSitePatron(sitePatron);
		if (throwException) {
			if (exceptionClass != null) {
				Class clazz = Class.forName(exceptionClass.getName());
				Constructor[] cons = clazz.getConstructors();
				Object exc = cons[0].newInstance((Object[])null);
				throw (Exception)exc;
			}
			throw new BaseException("rollback time");
		}
		return inserted;
	}

	/**
	 * All inserts share one transaction, and only the last iteration may throw. With count 3 and
	 * throwException true, the first two rows are flushed and checked, then the third call throws
	 * out of the loop. A count of zero or less returns an empty list.
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public List<Long> doMultiInserts(int count, boolean throwException, Class exception)
			throws Exception{
		List added = new ArrayList<Long>();
		for (int i = 0; i < count; i++) {
			boolean doException = (i == (count - 1)) && throwException;
			PatronType pt = new PatronType();
			pt.setPatronTypeDescription("DELME" + RandomHelper.getFirstName());
			Long id = createPatronType(pt, doException, exception);
			// flush sends the insert to the database now, before the count query looks for it.
			manager.flush();
			// ensure we can see it even though we havent committed
			verifyPooledConnectionWorksWithUncommittedTransaction(id);
			added.add(id);
		}

		return added;
	}

	/**
	 * Runs outside any transaction, so each remote.createPatronType call starts and ends its own
	 * REQUIRED transaction. Example: with count 3 and throwException true, iterations 0 and 1 add
	 * their IDs; iteration 2 throws, the exception is logged at debug level, and the returned list
	 * holds two IDs.
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
	public List<Long> doMultiInsertsTransPerInsert(int count, boolean throwException, Class exception)
			throws Exception {
		List added = new ArrayList<Long>();
		for (int i = 0; i < count; i++) {
			boolean doException = (i == (count - 1)) && throwException;
			PatronType pt = new PatronType();
			pt.setPatronTypeDescription("DELME_" + RandomHelper.getFirstName());
			try {
				Long id = remote.createPatronType(pt, doException, exception);
				// do this within try because if we have an exception, we dont
				// want to run this
				verifyPooledConnectionWorksWithUncommittedTransaction(id);

				added.add(id);
			} catch (Exception ex) {
				logger.debug(ex.getMessage());
			}

		}
		return added;
	}

	/*
	 * Use the pooled connection to verify that we can see something that has not
	 * been committed
	 *
	 */
	private void verifyPooledConnectionWorksWithUncommittedTransaction(Long id) throws Exception {
		// The ID must match an existing PatronType; find returns null otherwise, and reading the
		// description then fails.
		PatronType pt = lookupPatronType(id);
		logger.debug(pt.getPatronTypeDescription());
		Connection conn = null;
		try {
			conn = new PooledConnection();
			long count = DbUtil.getQueryCount(conn,
					"SELECT COUNT(*) FROM patrontype where patrontypeid=" + id.toString());
			// Any count other than exactly 1 fails with a RuntimeException, including 0 when the
			// row cannot be seen.
			if (count != 1) {
				throw new RuntimeException("Wasn't able to use pooled connection to view flushed data");
			}
			logger.debug("count for ID " + id.toString() + " is: " + count);
		} finally {
			// conn is closed even when the query or the count check throws.
			DbUtil.closeNoThrow(conn);
		}
	}

	/**
	 * The Patron is created through the local interface, while the PatronType is created by a
	 * direct call in the current transaction. p must already hold at least one SitePatron, which
	 * receives the new type ID. If throwException is set, the exception leaves before that step.
	 */
	@Override
	public boolean addPatronAndType(Patron p, PatronType pt, boolean throwException,
									Class exception) throws Exception {
		final String patronLocalEJB = "destiny/HibernateTransactionValidatorBean/local";
		HibernateTransactionValidatorLocal patronBean = (HibernateTransactionValidatorLocal) EJBHelper
				.getHome(patronLocalEJB, HibernateTransactionValidatorLocal.class);
		Long patronID = patronBean.createPatron(p);
		p.setPatronID(patronID);
		Long typeID = this.createPatronType(pt, throwException, exception);
		pt.setPatronTypeID(typeID);

		p.getSitePatrons().get(0).setPatronTypeID(pt.getPatronTypeID());

		// True only when both generated IDs are non-null.
		return typeID != null && patronID != null;
	}

	@Override
	public boolean addPatronAndType(Patron p, SitePatron sp, PatronType pt,
									boolean throwException, Class exception) throws Exception {
		final String patronLocalEJB = "destiny/HibernateTransactionValidatorBean/local";

		HibernateTransactionValidatorLocal bean = (HibernateTransactionValidatorLocal) EJBHelper.getHome(patronLocalEJB,
				HibernateTransactionValidatorLocal.class);
		// The array holds the patron ID at index 0 and the type ID at index 1. Both are copied
		// into p, pt and sp before sp is persisted by a direct call that may throw after
		// persisting.
		Long[] IDs = bean.createPatronAndType(p, pt);

		p.setPatronID(IDs[0]);
		pt.setPatronTypeID(IDs[1]);
		sp.setPatronID(IDs[0]);
		sp.setPatronTypeID(IDs[1]);

		Long sitePatronID = this.createSitePatron(sp, throwException, exception);

		return sitePatronID != null && IDs[1] != null && IDs[0] != null;
	}

	/**
	 * test-only method that wraps a call to another method that throws a special
	 * base-exception
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public Long TESTONLY_createPatronTypeTopLevel(PatronType patronType, boolean throwException)
			throws BaseException {
		Long id = null;
		try {
			// Through remote, the lower method's REQUIRED attribute joins this transaction; a
			// BaseException it throws is printed to standard error, and this method then returns
			// null instead of an ID.
			id = remote.TESTONLY_createPatronTypeLower(patronType, throwException);
		} catch (BaseException bex) {
			System.err.println("Threw base exception " + bex.getLocalizedMessage());
			bex.printStackTrace();
		}
		return id;
	}

	/**
	 * test-only method that throws a special base-exception
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public Long TESTONLY_createPatronTypeLower(PatronType patronType, boolean throwException)
			throws BaseException {
		// The persist happens before the optional throw, so the entity is already in the
		// persistence context when the BaseException leaves.
		manager.persist(patronType);
		if (throwException) {
			throw new BaseException("hi, i'm a base exception");
		}
		return patronType.getPatronTypeID();
	}

	@Override
	public Long createPatron(Patron pat) throws Exception {
		manager.persist(pat);
		return pat.getPatronID();
	}

	@Override
	public Long[] createPatronAndType(Patron pat, PatronType patType) throws Exception {
		// Both entities are persisted in the same persistence context; addPatronAndType relies on
		// the returned order, patron first.
		manager.persist(pat);
		manager.persist(patType);
		return new Long[] {pat.getPatronID(), patType.getPatronTypeID()};
	}
}

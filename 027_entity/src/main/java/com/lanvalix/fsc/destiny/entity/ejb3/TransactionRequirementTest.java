package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Illustrates the transaction behavior of the HibernateTransactionValidator
 * bean methods.
 */
public class TransactionRequirementTest extends DestinyTestCase {

	public TransactionRequirementTest(String name) {
		super(name);
	}

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Shared by every test; only suite() assigns it, so setUp and the tests need suite() to have
	 * built the run before they can get a connection.
	 */
	private static EntityTestSetup setup = null;
	HibernateTransactionValidator bean = null;
	Class exceptionToThrow = null;

	protected void setUp() throws Exception {
		super.setUp();

		// a patron type sequence must be in seqtable
		long count = DbUtil
				.getQueryCount(
						setup.getConnection(),
						"select count(*) from circcatadmin.seqtable where seqname='sPatronTypeID'");
		// The sequence row is inserted only when missing, starting at 500, so repeated runs never
		// add a second row for it.
		if (count == 0) {
			DbUtil
					.executeUpdate(setup.getConnection(),
							"insert into seqtable values('sPatronTypeID', 500) ");
		}
		// A new bean reference is looked up before each test.
		bean = ((HibernateTransactionValidator) EJBFactory
				.lookup(HibernateTransactionValidatorBean.class));
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * All of the inserts are expected to occur in one transaction, so when
	 * the bean method throws, no record is inserted.
	 */
	public void testMultiInsertWithFlushes() throws Exception {
		Connection conn = null;
		long startCount = 0;

		try {
			conn = setup.getConnection();
			startCount = DbUtil.getQueryCount(conn,
					"SELECT COUNT(*) FROM patrontype");
			PatronType pt = new PatronType();
			pt.setPatronTypeDescription("Initial insert");

			try {
				// Four inserts are requested with the failure flag set. Any exception satisfies
				// the catch; what proves the single transaction is that the count below is
				// unchanged.
				bean.doMultiInserts(4, true, exceptionToThrow);
				fail("expected exception to be thrown");
			} catch (Exception e) {
			}

			long count = DbUtil.getQueryCount(conn,
					"SELECT count(*) FROM patrontype");
			assertEquals("Shouldn't have inserted record", startCount, count);
		} finally {
			// Rows are matched by a sort key starting with DELME. This runs even when an assertion
			// fails, so later tests see the same starting count.
			DbUtil
					.executeUpdate(conn,
							"delete from patrontype where patrontypesortkey like 'DELME%'");
		}
	}

	/**
	 * Each insert runs in its own transaction, so the inserts made before a
	 * failure are kept.
	 */
	public void testMultiInsertEachInsertATransaction() throws Exception {
		Connection conn = null;
		long startCount = 0;

		try {
			conn = setup.getConnection();
			startCount = DbUtil.getQueryCount(conn,
					"SELECT COUNT(*) FROM patrontype");
			PatronType pt = new PatronType();
			pt.setPatronTypeDescription("Initial insert");

			// the last insert fails, the three before it stay
			List<Long> list = bean.doMultiInsertsTransPerInsert(4, true,
					exceptionToThrow);
			// The returned list holds only the inserts that committed, so its size must match the
			// table delta: 3 with the failure flag, 4 without.
			assertEquals("Expected 3 to have been added.", 3, list.size());
			long count = DbUtil.getQueryCount(conn,
					"SELECT count(*) FROM patrontype");
			assertEquals("Shouldn't have inserted record", startCount + 3,
					count);

			// clean up the 3
			DbUtil
					.executeUpdate(conn,
							"delete from patrontype where patrontypesortkey like 'DELME%'");
			count = DbUtil.getQueryCount(conn,
					"SELECT count(*) FROM patrontype");
			assertEquals("Didn't clean up from insert", startCount, count);
			// startCount is read again after the cleanup so the next check measures only the 4 new
			// rows.
			startCount = DbUtil.getQueryCount(conn,
					"SELECT COUNT(*) FROM patrontype");
			pt = new PatronType();
			pt.setPatronTypeDescription("Initial insert");

			// insert will succeed
			list = bean.doMultiInsertsTransPerInsert(4, false, exceptionToThrow);
			assertEquals("Expected 4 to have been added.", 4, list.size());
			count = DbUtil.getQueryCount(conn,
					"SELECT count(*) FROM patrontype");
			assertEquals("Shouldn't have inserted record", startCount + 4,
					count);
		} finally {
			DbUtil
					.executeUpdate(conn,
							"delete from patrontype where patrontypesortkey like 'DELME%'");
		}
	}

	/**
	 * This test demonstrates that if a transaction method calls other
	 * transactional methods, the whole thing fails if one of said methods
	 * fails. In this test, we insert patron, site patron, and patron type.
	 * Along the way, we add the patron type in a nested method. If something
	 * bad happens, all the nested methods are rolled back, but if nothing bad
	 * happens, the transaction proceeds as expected.
	 */
	public void testInsertPatronAndPatronTypeRollsBackNestedBeanCalls()
			throws Exception {
		Connection conn = null;

		String firstName = "Nina";
		// Every count is keyed on these literal values. The finally block deletes by the same
		// values, so rows from an earlier run can't break the expected zeros.
		String patronCount = "SELECT COUNT(*) FROM Patron WHERE FirstName = '"
				+ firstName + "'";
		String patronBarcode = "P 1";
		String sitePatronCount = "SELECT COUNT(*) FROM SitePatron WHERE PatronBarcode = '"
				+ patronBarcode + "'";
		String patronTypeDescription = "bad agent";
		String typeCount = "SELECT COUNT(*) FROM PatronType where PatronTypeDescription = '"
				+ patronTypeDescription + "'";

		Patron p = null;
		SitePatron sp = null;
		PatronType pt = null;
		try {
			conn = setup.getConnection();

			p = new Patron();
			p.setLastName("Myers");
			p.setFirstName(firstName);
			p.setMiddleName("");

			sp = new SitePatron(p.getPatronID(), setup.getSiteID(),
					patronBarcode);
			PatronType t = new PatronType();
			t.setPatronTypeID(new Long(1));
			sp.setPatronID(t.getPatronTypeID());

			Role role = (Role) EJBHelper
					.findByPK(Role.class, setup.getAdminRoleID());
			sp.setRoleID(role.getRoleID());
			sp.setAcceptableUsePolicyOnFile(true);
			sp.setSiteID(setup.getSiteID());
			sp.setStatus(SitePatronSpecs.STATUS_ACTIVE);

			pt = new PatronType();
			pt.setPatronTypeDescription(patronTypeDescription);
			pt.setSiteID(setup.getSiteID());

			try {
				// The same p, sp and pt objects go to both calls, first with the failure flag and
				// then without.
				bean.addPatronAndType(p, sp, pt, true, exceptionToThrow);
				fail("expected exception to be thrown");
			} catch (Exception e) {
				e.printStackTrace();				
			}
			
			// All three counts at 0 show that the nested patron type insert rolled back together
			// with the outer inserts.
			assertEquals("Patron should have rolled back", 0,
					DbUtil.getQueryCount(conn, patronCount));
			assertEquals("Site patron should have rolled back", 0,
					DbUtil.getQueryCount(conn, sitePatronCount));
			assertEquals("Patron type should have rolled back", 0,
					DbUtil.getQueryCount(conn, typeCount));

			bean.addPatronAndType(p, sp, pt, false, exceptionToThrow);

			assertEquals("Patron should not have rolled back", 1,
					DbUtil.getQueryCount(conn, patronCount));
			assertEquals("Site patron should not have rolled back", 1,
					DbUtil.getQueryCount(conn, sitePatronCount));
			assertEquals("Patron type should not have rolled back", 1,
					DbUtil.getQueryCount(conn, typeCount));

			// The WHERE on pt.PatronTypeDescription drops the rows with no match, so the count is
			// 1 only when the site patron points at the new type.
			String patronTypeLinked = "SELECT COUNT(*) FROM Patron p "
					+ "LEFT JOIN SitePatron sp ON sp.PatronID = p.PatronID "
					+ "LEFT JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID "
					+ "WHERE p.FirstName = '"
					+ firstName
					+ "'"
					+ " AND pt.PatronTypeDescription = '"
					+ patronTypeDescription
					+ "'";
			assertEquals("Patron type not linked to patron", 1, DbUtil
					.getQueryCount(conn, patronTypeLinked));

		} finally {
			DbUtil.executeUpdate(conn, "DELETE FROM Patron where FirstName='"
					+ firstName + "'");
			DbUtil.executeUpdate(conn,
					"DELETE FROM SitePatron WHERE PatronBarcode = '"
							+ patronBarcode + "'");
			DbUtil
					.executeUpdate(conn,
							"DELETE FROM PatronType where PatronTypeDescription = '"
									+ patronTypeDescription + "'");
		}
	}

	/**
	 * Tests that a transaction timeout override for a specific bean method
	 * rolls back the update when the method runs too long.
	 */
	public void testTransactionTimeoutOverride() throws Exception {
		Connection conn = null;

		String typeCount = "Select count(*) from patrontype where patrontypedescription = 'bad agent'";
		PatronType pt = null;

		// The override key is the bean's fully qualified class name, a dot, and the method name.
		String override = HibernateTransactionValidatorBean.class.getName()
				+ ".TESTONLY_updatePatronType";
		try {
			conn = setup.getConnection();

			// set the override for the bean method to 2 seconds
			setup.setTransactionTimeout(override, 2);
			pt = new PatronType();
			pt.setPatronTypeDescription("bad agent");
			// The 'bad agent' row is created before the timed update, so a rollback leaves it
			// readable under its old description.
			Long id = bean.createPatronType(pt);
			pt.setPatronTypeID(id);
			pt.setPatronTypeDescription("updated");

			try {
				bean.TESTONLY_updatePatronType(pt, 4000);
				fail("Should have thrown exception due to transaction timeout!!");
			} catch (Exception e) {
				// yep, expects exception
			}

			// assert the type is still bad agent

			assertEquals("Patrontype shouldn've rolled back", 1, DbUtil
					.getQueryCount(conn, typeCount));
		} finally {
			// The id stays null when createPatronType failed, and then there is no row to delete.
			if (pt != null && pt.getPatronTypeID() != null) {
				DbUtil.executeUpdate(conn,
						"delete from patrontype where patrontypeid ="
								+ pt.getPatronTypeID());
			}

			// The override is removed in finally so it cannot carry over to later tests that call
			// the same method.
			setup.removeTransactionTimeout(override);
		}
	}

	/**
	 * Tests that transactions with propagation behavior REQUIRES_NEW still
	 * honor the propagated transaction timeout on the first (outer)
	 * transaction.
	 */
	public void testTransactionOverrideRequiresNewHonorsStartingTransaction()
			throws Exception {
		Connection conn = null;

		String typeCount = "Select count(*) from patrontype where patrontypedescription = 'bad agent'";
		PatronType pt = null;

		String overrideFirstMethod = HibernateTransactionValidatorBean.class
				.getName()
				+ ".TESTONLY_updatePatronTypeRequireNewTransaction";

		String overrideSecondMethod = HibernateTransactionValidatorBean.class
				.getName()
				+ ".TESTONLY_updatePatronType";
		try {
			conn = setup.getConnection();

			// setting white box brains to intentionally fail REQUIRES_NEW txn
			setup.setTransactionTimeout(overrideFirstMethod, 2);
			setup.setTransactionTimeout(overrideSecondMethod, 10);
			pt = new PatronType();
			pt.setPatronTypeDescription("bad agent");
			Long id = bean.createPatronType(pt);
			pt.setPatronTypeID(id);
			pt.setPatronTypeDescription("updated");

			try {
				bean.TESTONLY_updatePatronTypeRequireNewTransaction(pt, 4000);
				fail("Should have thrown exception due to transaction timeout!!");
			} catch (Exception e) {
			}

			assertEquals("Patrontype shouldn've rolled back", 1, DbUtil
					.getQueryCount(conn, typeCount));
		} finally {
			if (pt != null && pt.getPatronTypeID() != null) {
				DbUtil.executeUpdate(conn,
						"delete from patrontype where patrontypeid ="
								+ pt.getPatronTypeID());
			}

			setup.removeTransactionTimeout(overrideFirstMethod);
			setup.removeTransactionTimeout(overrideSecondMethod);
		}
	}

	/**
	 * Tests that transactions with propagation behavior NOT_SUPPORTED end
	 * transaction, rather than honor error from propagating transaction. See
	 * also testTransactionOverrideRequiresNewHonorsStartingTransaction.
	 */
	public void testTransactionOverrideNotSupportedTransaction()
			throws Exception {
		Connection conn = null;

		// Unlike the timeout tests, this one expects 'updated' afterwards: the NOT_SUPPORTED
		// method keeps its change even though it outlasts the 2-second override.
		String typeCount = "Select count(*) from patrontype where patrontypedescription = 'updated'";
		PatronType pt = null;

		String overrideFirstMethod = HibernateTransactionValidatorBean.class
				.getName()
				+ ".TESTONLY_updatePatronTypeNotSupportedTransaction";

		try {
			conn = setup.getConnection();

			// timeout override that the NOT_SUPPORTED method should not be bound by
			setup.setTransactionTimeout(overrideFirstMethod, 2);
			pt = new PatronType();
			pt.setPatronTypeDescription("bad agent");
			Long id = bean.createPatronType(pt);
			pt.setPatronTypeID(id);
			pt.setPatronTypeDescription("updated");

			try {
				bean.TESTONLY_updatePatronTypeNotSupportedTransaction(pt, 4000);
			} catch (Exception e) {
				e.printStackTrace();
				fail("Should not have thrown exception!");
			}

			assertEquals("Patrontype shouldn've rolled back", 1, DbUtil
					.getQueryCount(conn, typeCount));
		} finally {
			if (pt != null && pt.getPatronTypeID() != null) {
				DbUtil.executeUpdate(conn,
						"delete from patrontype where patrontypeid ="
								+ pt.getPatronTypeID());
			}

			setup.removeTransactionTimeout(overrideFirstMethod);
		}
	}

	/**
	 * Tests that transactions with propagation behavior NEVER end transaction <b>if
	 * it has no parent</b>, rather than honor error from outer transaction. See also
	 * testTransactionOverrideRequiresNewHonorsStartingTransaction.
	 */
	public void testTransactionOverrideNeverTransaction() throws Exception {
		Connection conn = null;

		// As with NOT_SUPPORTED, the change must stay and no exception may escape, because the
		// NEVER method is called with no outer transaction.
		String typeCount = "Select count(*) from patrontype where patrontypedescription = 'updated'";
		PatronType pt = null;

		String overrideFirstMethod = HibernateTransactionValidatorBean.class
				.getName()
				+ ".TESTONLY_updatePatronTypeNeverTransaction";

		try {
			conn = setup.getConnection();

			// timeout override that the NEVER method should not be bound by
			setup.setTransactionTimeout(overrideFirstMethod, 2);
			pt = new PatronType();
			pt.setPatronTypeDescription("bad agent");
			Long id = bean.createPatronType(pt);
			pt.setPatronTypeID(id);
			pt.setPatronTypeDescription("updated");

			try {
				bean.TESTONLY_updatePatronTypeNeverTransaction(pt, 4000);
			} catch (Exception e) {
				e.printStackTrace();
				fail("Should not have thrown exception!");
			}

			assertEquals("Patrontype shouldn've rolled back", 1, DbUtil
					.getQueryCount(conn, typeCount));
		} finally {
			if (pt != null && pt.getPatronTypeID() != null) {
				DbUtil.executeUpdate(conn,
						"delete from patrontype where patrontypeid ="
								+ pt.getPatronTypeID());
			}

			setup.removeTransactionTimeout(overrideFirstMethod);
		}
	}

	/**
	 * <b>Common bug:</b>:
	 * This method tests that if you call a module from a module, but the subsequent
	 * module swallows the error and doesn't mark the transaction for rollback, or
	 * rethrow the exception into the parent, or even if the parent catches the error
	 * attempting to partially protect itself, the whole thing will not roll back.
	 */
	public void testNestedTransactionDoesNotRollsBackIfParentMethodSwallowsBaseException()
			throws Exception {
		Connection conn = null;

		String typeCount = "Select count(*) from patrontype where patrontypedescription = 'DELME_Added'";
		String delQuery = "delete from patrontype where patrontypedescription = 'DELME_Added'";
		PatronType pt = null;
		try {
			conn = setup.getConnection();
			assertEquals("Patrontype should have rolled back", 0, DbUtil
					.getQueryCount(conn, typeCount));

			// a lower level nested bean swallowing and not rethrowing
			// the error does not fail the transaction

			pt = new PatronType();
			pt.setPatronTypeDescription("DELME_Added");

			// With the flag set, the lower method fails but the top-level method swallows the
			// error, so the row still commits and counts as 1.
			bean.TESTONLY_createPatronTypeTopLevel(pt, true);
			assertEquals("Patrontype should not have rolled back", 1, DbUtil
					.getQueryCount(conn, typeCount));

			// The row is deleted directly so the second half starts from zero.
			DbUtil.executeUpdate(conn, delQuery);
			assertEquals("Patrontype should have rolled back", 0, DbUtil
					.getQueryCount(conn, typeCount));

			// make sure the error is correctly rethrown and framework protects
			// itself
			pt = new PatronType();
			pt.setPatronTypeDescription("DELME_Added");

			try {
				// Called directly, the lower method lets the BaseException reach the caller, and
				// its insert is rolled back.
				bean.TESTONLY_createPatronTypeLower(pt, true);
				fail("Expected base exception to be thrown");
			} catch (BaseException bex) {
				// expected
			}

			assertEquals("Patrontype should have rolled back", 0, DbUtil
					.getQueryCount(conn, typeCount));
		} finally {
			DbUtil.executeUpdate(conn, typeCount);
			DbUtil.executeUpdate(conn, delQuery);
		}
	}

	public static void main(String[] args) {
		String[] testCaseName = { TransactionRequirementTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// Check if no parameter value passed from command line
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TransactionRequirementTest.class);
		}

		// The suite is wrapped in EntityTestSetup and kept in the static field, and the tests take
		// connections and site data from this same instance.
		setup = new EntityTestSetup(newSuite);

		return setup;
	}
}

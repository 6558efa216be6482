/*
 * Tests second-level caching of ConfigSite and Zone entities and of cached session bean method
 * results. Each entity test inserts fixtures through the shared static setup, changes rows
 * directly over JDBC so the cache is bypassed, then reads through EJBHelper to see whether the
 * cached copy or the fresh row comes back. Transaction tests run the change inside a facade bean
 * method, then compare the database row with what the cache returns. The setup field is only
 * assigned in suite(), so tests rely on being run through that suite; setUp looks up a fresh
 * facade before each test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestZone;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.QueryParam;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;

import javax.ejb.EJBException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for the second level cache of entities and session bean methods.
 */
public class SecondLevelCacheTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	/**
	 * Shared fixture wrapper that supplies the JDBC connection, adds test rows and sets
	 * transaction timeouts; it stays null until suite() builds it, so every test depends on
	 * suite() having run first.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Stateless facade whose methods run the transactional scenarios; replaced in setUp before
	 * every test.
	 */
	private SecondLevelCacheTestingFacade facade = null;

	/**
	 * Constructor for SecondLevelCacheTest.
	 *
	 * @param name
	 *            java.lang.String
	 */
	public SecondLevelCacheTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		// The bean class is passed to the factory, and the result is cast to the facade interface
		// that the tests call.
		facade = (SecondLevelCacheTestingFacade) EJBFactory.lookup(SecondLevelCacheTestingFacadeBean.class);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}// end of tearDown

	/**
	 * Checks that a primary key lookup serves a cached entity: once loaded, a later direct
	 * database change is not seen.
	 */
	public void testLevelTwoCache_FindByPrimaryKeyCachesEntity() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site = new TestSite();

		try {
			setup.add(site);
			// Drops any copy cached while the site was being added, so the next lookup is forced
			// to read the row as updated just below.
			EJBHelper.invalidateEntityCache(ConfigSite.class, site.getSiteID());
			// A direct JDBC update does not pass through the entity layer, so the cache never
			// learns of it; this is what lets the test tell cached from fresh data.
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'ABC' WHERE SiteID = " + site.getSiteID());
			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("Sitename should be loaded from database", "ABC", cs.getSiteName());

			// The row now holds DEF, but the entity cached by the previous lookup still holds ABC,
			// which is the value the assertion below expects.
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'DEF' WHERE SiteID = " + site.getSiteID());
			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("Sitename should be loaded from cache", "ABC", cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * Checks that a named-query lookup reloads the entity from the database: the second read must
	 * see DEF even though the entity was read before. The assertions rely on the test site being
	 * the first row that ConfigSite.findAll returns.
	 */
	public void testLevelTwoCache_FindFirstCausesCacheReload() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site = new TestSite();

		try {
			setup.add(site);
			EJBHelper.invalidateEntityCache(ConfigSite.class, site.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteSortKey = N'ABC' WHERE SiteID = " + site.getSiteID());
			ConfigSite cs = (ConfigSite) EJBHelper.findFirst("ConfigSite.findAll");

			assertEquals("Sitename should be loaded from database", "ABC", cs.getSiteSortKey());

			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteSortKey = N'DEF' WHERE SiteID = " + site.getSiteID());
			cs = (ConfigSite) EJBHelper.findFirst("ConfigSite.findAll");

			assertEquals("Sitename should be loaded from cache", "DEF", cs.getSiteSortKey());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * Same reload check as above, but using a parameterised named query that matches on the site's
	 * principal patron.
	 */
	public void testLevelTwoCache_FindCausesCacheReload() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site = new TestSite();
		TestPatron patron = TestPatron.getInstance();

		try {
			setup.add(site);
			setup.add(patron, site);
			// The patron is linked to the site through the entity API, so the named query below
			// has a row to match on.
			ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
			cs.setPrincipalPatronID(patron.getPatronID());
			EJBHelper.update(cs);

			// The update just above may have cached the entity, so it is invalidated before the
			// direct SQL change to make the first query read ABC from the database.
			EJBHelper.invalidateEntityCache(ConfigSite.class, site.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'ABC' WHERE SiteID = " + site.getSiteID());
			cs = (ConfigSite) EJBHelper.find("ConfigSite.findByPrincipalPatronID",
					new QueryParam[] { new QueryParam("principalPatronID", patron.getPatronID()) });

			assertEquals("SiteName should be loaded from database", "ABC", cs.getSiteName());

			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'DEF' WHERE SiteID = " + site.getSiteID());
			cs = (ConfigSite) EJBHelper.find("ConfigSite.findByPrincipalPatronID",
					new QueryParam[] { new QueryParam("principalPatronID", patron.getPatronID()) });

			assertEquals("SiteName should be loaded from cache", "DEF", cs.getSiteName());
		} finally {
			// The patron was added against the site, so it is removed first and the site after it.
			EntityTestSetup.remove(patron);
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * Checks that a list query reloads entities: the second list must carry DEF for the test site.
	 */
	public void testLevelTwoCache_FindAllCausesCacheReload() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site = new TestSite();

		try {
			setup.add(site);
			EJBHelper.invalidateEntityCache(ConfigSite.class, site.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteSortKey = N'ABC' WHERE SiteID = " + site.getSiteID());
			List<ConfigSite> list = EJBHelper.findAll("ConfigSite.findAll", new QueryParam[] {});

			// The query is expected to return exactly two sites, the one added here and one other,
			// with the test site first in the list.
			assertEquals("number of records", 2, list.size());
			assertEquals("SiteName should be loaded from database", "ABC", list.get(0).getSiteSortKey());

			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteSortKey = N'DEF' WHERE SiteID = " + site.getSiteID());
			list = EJBHelper.findAll("ConfigSite.findAll", new QueryParam[] {});

			assertEquals("number of records", 2, list.size());
			assertEquals("SiteName should be loaded from cache", "DEF", list.get(0).getSiteSortKey());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * Checks that invalidating a single primary key reloads only that entity and leaves other
	 * cached entities untouched.
	 */
	public void testLevelTwoCache_Invalidate_ByPrimaryKey() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();

		try {
			setup.add(site1);
			setup.add(site2);
			// Both sites are read once so their original names are cached before the direct
			// updates.
			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());
			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site2.getSiteID());

			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'ABC' WHERE SiteID = " + site1.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'LMN' WHERE SiteID = " + site2.getSiteID());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());

			// Both rows have changed in the database, yet both lookups still return the names the
			// fixtures were created with, showing they come from the cache.
			assertEquals("siteName", site1.getName(), cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site2.getSiteID());

			assertEquals("siteName", site2.getName(), cs.getSiteName());

			// Only site1 is evicted: it reloads as ABC, while site2 still returns its cached
			// original name instead of LMN.
			EJBHelper.invalidateEntityCache(ConfigSite.class, site1.getSiteID());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());

			assertEquals("should have invalidated", "ABC", cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site2.getSiteID());

			assertEquals("should not have invalidated", site2.getName(), cs.getSiteName());

			// Evicting site2 now brings in LMN; site1 stays ABC because it was already reloaded
			// from the database.
			EJBHelper.invalidateEntityCache(ConfigSite.class, site2.getSiteID());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());

			assertEquals("should have invalidated", "ABC", cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site2.getSiteID());

			assertEquals("should have invalidated", "LMN", cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site1);
			EntityTestSetup.remove(site2);
		}
	}

	/**
	 * Checks that invalidating by entity class evicts every cached ConfigSite but leaves the
	 * cached Zone untouched.
	 */
	public void testLevelTwoCache_Invalidate_ByClass() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site = new TestSite();
		TestSite site1 = new TestSite();
		TestZone zone = TestZone.getInstance();

		try {
			setup.add(site);
			setup.add(site1);
			setup.add(zone);

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());
			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());
			// The zone is cached alongside the two sites so the test can show that a class-wide
			// eviction stays within its class.
			Zone z = (Zone) EJBHelper.findByPK(Zone.class, zone.getZoneID());

			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'ABC' WHERE SiteID = " + site.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'LMN' WHERE SiteID = " + site1.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE Zone SET ZoneDescription = N'ZZZ' WHERE ZoneID = " + zone.getZoneID());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("siteName", site.getName(), cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());

			assertEquals("siteName", site1.getName(), cs.getSiteName());

			z = (Zone) EJBHelper.findByPK(Zone.class, zone.getZoneID());

			assertEquals("ZoneDescription", zone.getZoneDescription(), z.getZoneDescription());

			// After this call both sites reload their new names ABC and LMN, while the zone still
			// returns its original description rather than ZZZ.
			EJBHelper.invalidateEntityCache(ConfigSite.class);

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("should be invalidated", "ABC", cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());

			assertEquals("should be invalidated", "LMN", cs.getSiteName());

			z = (Zone) EJBHelper.findByPK(Zone.class, zone.getZoneID());

			assertEquals("should not be invalidated", zone.getZoneDescription(), z.getZoneDescription());
		} finally {
			EntityTestSetup.remove(site);
			EntityTestSetup.remove(site1);
			EntityTestSetup.remove(zone);
		}
	}

	/**
	 * Checks invalidation driven by an SQL query that returns primary keys: only the sites whose
	 * IDs the query returns are evicted.
	 */
	public void testLevelTwoCache_Invalidate_ByQuery() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site = new TestSite();
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();

		try {
			setup.add(site);
			setup.add(site1);
			setup.add(site2);

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());
			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());
			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site2.getSiteID());

			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'ABC' WHERE SiteID = " + site.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'LMN' WHERE SiteID = " + site1.getSiteID());
			DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'QRS' WHERE SiteID = " + site2.getSiteID());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("siteName", site.getName(), cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());

			assertEquals("siteName", site1.getName(), cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site2.getSiteID());

			assertEquals("siteName", site2.getName(), cs.getSiteName());

			// The query runs on the given connection and each SiteID it returns is evicted; with
			// IDs 5 and 7 the text reads "SELECT SiteID FROM ConfigSite WHERE SiteID IN (5, 7)",
			// so site and site2 reload while site1 keeps its cached original name.
			EJBHelper.invalidateEntityCache(conn, ConfigSite.class,
					"SELECT SiteID FROM ConfigSite WHERE SiteID IN (" + site.getSiteID() + ", " + site2.getSiteID() + ")");

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("should be invalidated", "ABC", cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site1.getSiteID());

			assertEquals("should not be invalidated", site1.getName(), cs.getSiteName());

			cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site2.getSiteID());

			assertEquals("should be invalidated", "QRS", cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
			EntityTestSetup.remove(site1);
			EntityTestSetup.remove(site2);
		}
	}

	/**
	 * The facade method gets the site ID, the old name and the new name and does its work inside a
	 * bean transaction; once it returns, a lookup outside that transaction must yield the new
	 * name.
	 */
	public void testLevelTwoCache_InvalidateWithinTransaction_DeferUntilEnd() throws Exception {
		TestSite site = new TestSite();
		site.setName("oldSiteName");

		try {
			setup.add(site);

			String newSiteName = "newSiteName";

			facade.testLevelTwoCache_InvalidateWithinTransaction_DeferUntilEnd(site.getSiteID(), site.getName(),
					newSiteName);

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("should invalidate at the end of the transaction", newSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * Same scenario as the previous test, but it also asserts that the facade method reports
	 * success.
	 */
	public void testLevelTwoCache_TransactionCommit_UpdatesCache() throws Exception {
		TestSite site = new TestSite();
		site.setName("oldSiteName");

		try {
			setup.add(site);

			String newSiteName = "newSiteName";

			assertTrue("should succeed",
					facade.testLevelTwoCache_InvalidateWithinTransaction_DeferUntilEnd(site.getSiteID(),
							site.getName(), newSiteName));

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("should invalidate at the end of the transaction", newSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * The facade marks its transaction rollback-only after applying the new name; afterwards both
	 * the database row and the cached entity must still show the old name.
	 */
	public void testLevelTwoCache_setRollbackOnly_RollbackCache() throws Exception {
		Connection conn = setup.getConnection();

		String oldSiteName = "oldSiteName";
		String newSiteName = "newSiteName";

		TestSite site = new TestSite();
		site.setName(oldSiteName);

		try {
			setup.add(site);

			assertTrue("should succeed",
					facade.testLevelTwoCache_setRollbackOnly_RollbackCache(site.getSiteID(), newSiteName));

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			// Counting rows that still carry the old name for this ID shows whether the database
			// rolled back; exactly one such row is expected.
			assertEquals(
					"Should have rolled back in database",
					1L,
					DbUtil.getQueryCount(conn,
							"SELECT COUNT(*) FROM ConfigSite WHERE SiteName = N'" + oldSiteName + "' AND SiteID = "
									+ site.getSiteID()));

			assertEquals("should restore cache to original setting", oldSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * The facade method runs under a short transaction timeout; whatever it changed must be rolled
	 * back both in the database and in the cache.
	 */
	public void testLevelTwoCache_TransactionTimeout_RollbackCache() throws Exception {
		Connection conn = setup.getConnection();

		String oldSiteName = "oldSiteName";
		String newSiteName = "newSiteName";

		TestSite site = new TestSite();
		site.setName(oldSiteName);

		try {
			setup.add(site);

			// The timeout is keyed by the bean's fully qualified class name plus "." plus the
			// method name, so it applies only to that one bean method.
			setup.setTransactionTimeout(SecondLevelCacheTestingFacadeBean.class.getName()
					+ ".testLevelTwoCache_TransactionTimeout_RollbackCache", 1);

			// An IllegalStateException from the timed-out call is expected and swallowed; any
			// other exception escapes and fails the test.
			try {
				facade.testLevelTwoCache_TransactionTimeout_RollbackCache(site.getSiteID(), newSiteName);
			} catch (IllegalStateException ex) {
				// ignore exception
			}

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals(
					"Should have rolled back in database",
					1L,
					DbUtil.getQueryCount(conn,
							"SELECT COUNT(*) FROM ConfigSite WHERE SiteName = N'" + oldSiteName + "' AND SiteID = "
									+ site.getSiteID()));

			assertEquals("should restore cache to original setting", oldSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * The facade throws an unchecked exception after changing the name; both the database and the
	 * cache must keep the old name.
	 */
	public void testLevelTwoCache_ThrowUncheckedException_RollbackCache() throws Exception {
		Connection conn = setup.getConnection();

		String oldSiteName = "oldSiteName";
		String newSiteName = "newSiteName";

		TestSite site = new TestSite();
		site.setName(oldSiteName);

		try {
			setup.add(site);

			// The bean's unchecked exception reaches this client as an EJBException, which is
			// caught so that the checks below still run.
			try {
				facade.testLevelTwoCache_ThrowUncheckedException_RollbackCache(site.getSiteID(), newSiteName);
			} catch (EJBException ex) {
				// ignore exception
			}

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals(
					"Should have rolled back in database",
					1L,
					DbUtil.getQueryCount(conn,
							"SELECT COUNT(*) FROM ConfigSite WHERE SiteName = N'" + oldSiteName + "' AND SiteID = "
									+ site.getSiteID()));

			assertEquals("should restore cache to original setting", oldSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * The facade throws an application exception marked as not rolling back, so the change is
	 * expected to commit: the assertions expect the new name in both the database and the cache.
	 */
	public void testLevelTwoCache_ThrowApplicationException_NoRollback_DoesNotRollbackCache() throws Exception {
		Connection conn = setup.getConnection();

		String oldSiteName = "oldSiteName";
		String newSiteName = "newSiteName";

		TestSite site = new TestSite();
		site.setName(oldSiteName);

		try {
			setup.add(site);

			try {
				facade.testLevelTwoCache_ThrowApplicationException_NoRollback_DoesNotRollbackCache(site.getSiteID(),
						newSiteName);
			} catch (SecondLevelCacheTestingFacadeBean.ApplicationExceptionNoRollback ex) {
				// ignore exception
			}

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals(
					"Should have rolled back in database",
					1L,
					DbUtil.getQueryCount(conn,
							"SELECT COUNT(*) FROM ConfigSite WHERE SiteName = N'" + newSiteName + "' AND SiteID = "
									+ site.getSiteID()));

			assertEquals("should restore cache to original setting", newSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * The facade throws an application exception marked for rollback; the assertions expect the
	 * old name in both the database and the cache.
	 */
	public void testLevelTwoCache_ThrowApplicationException_WithRollback_RollbackCache() throws Exception {
		Connection conn = setup.getConnection();

		String oldSiteName = "oldSiteName";
		String newSiteName = "newSiteName";

		TestSite site = new TestSite();
		site.setName(oldSiteName);

		try {
			setup.add(site);

			try {
				facade.testLevelTwoCache_ThrowApplicationException_WithRollback_RollbackCache(site.getSiteID(),
						newSiteName);
			} catch (SecondLevelCacheTestingFacadeBean.ApplicationExceptionWithRollback ex) {
				// ignore exception
			}

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals(
					"Should have rolled back in database",
					1L,
					DbUtil.getQueryCount(conn,
							"SELECT COUNT(*) FROM ConfigSite WHERE SiteName = N'" + oldSiteName + "' AND SiteID = "
									+ site.getSiteID()));

			assertEquals("should restore cache to original setting", oldSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * Two threads repeatedly run the facade's worker method against one site for about five
	 * seconds, one in each mode of the boolean flag; neither may fail, and the cached entity must
	 * then agree with whatever name the database holds.
	 */
	public void testLevelTwoCache_ContendOnTransactionInvalidation() throws Exception {
		Connection conn = setup.getConnection();

		TestSite site = new TestSite();
		String oldSiteName = "oldSiteName";
		site.setName(oldSiteName);

		try {
			setup.add(site);

			Worker worker1 = new Worker(site.getSiteID(), false);
			Worker worker2 = new Worker(site.getSiteID(), true);

			worker1.start();
			worker2.start();

			// The fixed five-second window sets how long the two workers contend; stop() then
			// waits for each thread's current iteration to finish.
			Thread.sleep(5000);

			worker1.stop();
			worker2.stop();

			assertFalse("worker 1 should not have failed", worker1.isFailed());
			assertFalse("worker 2 should not have failed", worker2.isFailed());

			// The database value is read first and used as the expected value, since the final
			// name depends on how the two threads interleaved.
			String dbSiteName = DbUtil
					.getQueryString(conn, "SELECT SiteName FROM ConfigSite WHERE SiteID = " + site.getSiteID());

			ConfigSite cs = (ConfigSite) EJBHelper.findByPK(ConfigSite.class, site.getSiteID());

			assertEquals("should be the same as the database", dbSiteName, cs.getSiteName());
		} finally {
			EntityTestSetup.remove(site);
		}
	}

	/**
	 * Runs facade.doWorkerThread in a loop on its own thread until told to stop or until a call
	 * throws.
	 */
	private static final class Worker implements Runnable {
		private Long siteID;
		/**
		 * Passed straight through to doWorkerThread to choose which of its two modes the worker
		 * runs in.
		 */
		private boolean workWithEntity = false;
		/**
		 * Set by the worker thread on the first Throwable and read by the test after stop() has
		 * joined the thread.
		 */
		private boolean failed = false;
		private Thread thread = null;
		/**
		 * Checked at the top of each loop pass, so a stop request takes effect only after the call
		 * in progress returns.
		 */
		private boolean stop = false;

		public Worker(Long siteID, boolean workWithEntity) {
			this.siteID = siteID;
			this.workWithEntity = workWithEntity;
		}

		@Override
		public void run() {
			while (!stop && !failed) {
				try {
					// A new facade proxy is looked up on every pass, so each call runs as a
					// separate bean invocation.
					SecondLevelCacheTestingFacade facade = (SecondLevelCacheTestingFacade) EJBFactory
							.lookup(SecondLevelCacheTestingFacadeBean.class);

					facade.doWorkerThread(siteID, workWithEntity);
				} catch (Throwable th) {
					th.printStackTrace();
					failed = true;
				}
			}
		}

		public void start() {
			thread = new Thread(this);
			thread.start();
		}

		/**
		 * Sets the stop flag and then joins the thread so the caller reads the final failed value;
		 * if start() was never called there is no thread and nothing to wait for.
		 */
		public void stop() {
			stop = true;

			if (thread != null) {
				try {
					thread.join();
				} catch (InterruptedException ex) {
					// ignore
				}
			}
		}

		public boolean isFailed() {
			return failed;
		}
	}

	/**
	 * This test checks the caching provided by the stateless session bean setup. Caching functionality provided by the
	 * storage provider is not tested.
	 */
	public void testMethodLevelSupport_StatelessSessionBean() throws Exception {
		// Each key is expected to start with an empty list; additions then build up per key: key 0
		// gets ABC, GHI and JKL for a size of 3, and key 1 gets DEF, MNO, PQR and STU for a size
		// of 4, which shows the keys do not share entries.
		SecondLevelCacheTestingFacade facade = (SecondLevelCacheTestingFacade) EJBFactory
				.lookup(SecondLevelCacheTestingFacadeBean.class);

		Long CACHE_KEY_1 = new Long(0);
		Long CACHE_KEY_2 = new Long(1);

		List list = facade.lookupListFromCache(CACHE_KEY_1);

		assertNotNull(list);
		assertEquals("number of elements", 0, list.size());

		facade.addToListInCache(CACHE_KEY_1, "ABC");

		list = facade.lookupListFromCache(CACHE_KEY_2);

		assertNotNull(list);
		assertEquals("number of elements", 0, list.size());

		facade.addToListInCache(CACHE_KEY_2, "DEF");

		list = facade.lookupListFromCache(CACHE_KEY_1);

		assertNotNull(list);
		assertEquals("number of elements", 1, list.size());
		assertEquals("first element", "ABC", list.get(0));

		facade.addToListInCache(CACHE_KEY_1, "GHI");
		facade.addToListInCache(CACHE_KEY_1, "JKL");

		list = facade.lookupListFromCache(CACHE_KEY_2);

		assertNotNull(list);
		assertEquals("number of elements", 1, list.size());
		assertEquals("first element", "DEF", list.get(0));

		facade.addToListInCache(CACHE_KEY_2, "MNO");
		facade.addToListInCache(CACHE_KEY_2, "PQR");
		facade.addToListInCache(CACHE_KEY_2, "STU");

		list = facade.lookupListFromCache(CACHE_KEY_1);

		assertNotNull(list);
		assertEquals("number of elements", 3, list.size());

		list = facade.lookupListFromCache(CACHE_KEY_2);

		assertNotNull(list);
		assertEquals("number of elements", 4, list.size());
	}

	/**
	 * This test checks the caching provided by the stateful session bean. Caching functionality provided by the storage
	 * provider is not tested.
	 */
	public void testMethodLevelSupport_StatefulSessionBean() throws Exception {
		// Same key-by-key trace as the stateless test, run against the stateful bean, with the
		// same expected sizes of 3 and 4.
		SecondLevelCacheTestingFacadeStateful facade = (SecondLevelCacheTestingFacadeStateful) EJBFactory
				.lookup(SecondLevelCacheTestingFacadeStatefulBean.class);

		Long CACHE_KEY_1 = new Long(0);
		Long CACHE_KEY_2 = new Long(1);

		List list = facade.lookupListFromCache(CACHE_KEY_1);

		assertNotNull(list);
		assertEquals("number of elements", 0, list.size());

		facade.addToListInCache(CACHE_KEY_1, "ABC");

		list = facade.lookupListFromCache(CACHE_KEY_2);

		assertNotNull(list);
		assertEquals("number of elements", 0, list.size());

		facade.addToListInCache(CACHE_KEY_2, "DEF");

		list = facade.lookupListFromCache(CACHE_KEY_1);

		assertNotNull(list);
		assertEquals("number of elements", 1, list.size());
		assertEquals("first element", "ABC", list.get(0));

		facade.addToListInCache(CACHE_KEY_1, "GHI");
		facade.addToListInCache(CACHE_KEY_1, "JKL");

		list = facade.lookupListFromCache(CACHE_KEY_2);

		assertNotNull(list);
		assertEquals("number of elements", 1, list.size());
		assertEquals("first element", "DEF", list.get(0));

		facade.addToListInCache(CACHE_KEY_2, "MNO");
		facade.addToListInCache(CACHE_KEY_2, "PQR");
		facade.addToListInCache(CACHE_KEY_2, "STU");

		list = facade.lookupListFromCache(CACHE_KEY_1);

		assertNotNull(list);
		assertEquals("number of elements", 3, list.size());

		list = facade.lookupListFromCache(CACHE_KEY_2);

		assertNotNull(list);
		assertEquals("number of elements", 4, list.size());
	}

	/**
	 * Each key keeps returning its first random value until it is evicted, so a changed value
	 * shows a reload; the check relies on a new random number differing from the cached one.
	 */
	public void testMethodCacheInvalication_RegionName() throws Exception {
		Long KEY1 = new Long(10);
		Long KEY2 = new Long(20);

		SecondLevelCacheTestingFacade facade = (SecondLevelCacheTestingFacade) EJBFactory
				.lookup(SecondLevelCacheTestingFacadeBean.class);

		long value1 = facade.getRandomCachedNumber(KEY1);
		long value2 = facade.getRandomCachedNumber(KEY2);

		// Only KEY2's entry in the named region is evicted, so KEY1 must return its original
		// value; the region-wide call further down then evicts both keys.
		EJBHelper.invalidateMethodCache("testSecondLevelCacheRegionName", KEY2);

		assertTrue("key2 should be removed", value2 != facade.getRandomCachedNumber(KEY2));
		assertTrue("key1 should still be present", value1 == facade.getRandomCachedNumber(KEY1));

		EJBHelper.invalidateMethodCache("testSecondLevelCacheRegionName");

		assertTrue("key2 should be removed", value2 != facade.getRandomCachedNumber(KEY2));
		assertTrue("key1 should be removed", value1 != facade.getRandomCachedNumber(KEY1));
	}

	/**
	 * Same check as the region test, but the entries are named by bean class and method name
	 * instead of by region.
	 */
	public void testMethodCacheInvalication_ClassAndMethod() throws Exception {
		Long KEY1 = new Long(10);
		Long KEY2 = new Long(20);

		SecondLevelCacheTestingFacade facade = (SecondLevelCacheTestingFacade) EJBFactory
				.lookup(SecondLevelCacheTestingFacadeBean.class);

		long value1 = facade.getAnotherRandomCachedNumber(KEY1);
		long value2 = facade.getAnotherRandomCachedNumber(KEY2);

		EJBHelper.invalidateMethodCache(SecondLevelCacheTestingFacadeBean.class, "getAnotherRandomCachedNumber", KEY2);

		assertTrue("key2 should be removed", value2 != facade.getAnotherRandomCachedNumber(KEY2));
		assertTrue("key1 should still be present", value1 == facade.getAnotherRandomCachedNumber(KEY1));

		EJBHelper.invalidateMethodCache(SecondLevelCacheTestingFacadeBean.class, "getAnotherRandomCachedNumber");

		assertTrue("key2 should be removed", value2 != facade.getAnotherRandomCachedNumber(KEY2));
		assertTrue("key1 should be removed", value1 != facade.getAnotherRandomCachedNumber(KEY1));
	}

	/**
	 * Runs only this class's tests through the project's runner.
	 */
	public static void main(String[] args) {
		String[] testCaseName = { SecondLevelCacheTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Statement to return all of the test cases of this class
	 *
	 * @return junit.framework.Test
	 */
	public static Test suite() {
		// The test_type system property, when set, is one of the conditions for building the suite
		// from specific test methods.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A freshly created suite holds zero tests, so this branch is taken and the suite is
		// filled by getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(SecondLevelCacheTest.class);
		}
		// Stores the wrapper in the static field the tests read, and returns it so JUnit runs
		// every test inside it.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}// end of SecondLevelCacheTest

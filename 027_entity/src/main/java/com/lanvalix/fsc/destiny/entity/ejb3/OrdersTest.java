/*
 * Exercises the Orders entity against the database. testFindByPrimaryKey creates an order, reads
 * it back by ID, by state order ID and by order number, and checks that an update keeps
 * DateCreated. testDeleteOrder deletes an order and expects the primary-key finder to fail. Both
 * tests use the static setup built in suite(), which supplies the site and clears every order in
 * finally blocks.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestOrder;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class OrdersTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Assigned only in suite(), so it is null until suite() has run; the tests use it for the site
	 * and for cleanup.
	 */
	private static EntityTestSetup setup;

	public OrdersTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFindByPrimaryKey() throws Exception {
		Long siteID = setup.getSiteID();

		try {
			Orders orders = new Orders();
			// The random values are longer than what is read back: the assertions compare against
			// the first 200, 30, 50 and 30 characters, so the stored email, fax, name and phone
			// are expected to be cut from 250, 50, 75 and 50.
			orders.setEmailAddress(RandomHelper.getChars(250));
			orders.setFaxNumber(RandomHelper.getChars(50));
			orders.setMemberID(new Long(101));
			orders.setName(RandomHelper.getChars(75));
			orders.setPhoneNumber(RandomHelper.getChars(50));
			// Truncating to whole seconds lets the exact ShipAfterDate equality below hold after
			// the round trip.
			orders.setShipAfterDate(TimestampHelper.truncToSecond(RandomHelper
					.getDateToday()));
			orders.setSiteID(siteID);
			orders.setOrderNumber("RA1321321321");
			orders.setStateOrderID(new Long(123));
			orders.setStatus(OrdersSpecs.STATUS_DENIED);
			orders.setRemovedAtTextbookRepository(false);
			orders.setVisibleInArchive(false);
			orders.setPreOrderApproved(true);
			// create returns the persisted entity, which carries the generated order ID that
			// findByPK needs.
			orders = EJBHelper.create(orders);

			Orders newOrder = (Orders) EJBHelper.findByPK(Orders.class,
					orders.getOrderID());
			assertEquals(StringHelper.leftMost(orders.getEmailAddress(), 200),
					newOrder.getEmailAddress());
			assertEquals(StringHelper.leftMost(orders.getFaxNumber(), 30),
					newOrder.getFaxNumber());
			assertEquals(StringHelper.leftMost(orders.getName(), 50),
					newOrder.getName());
			assertEquals(StringHelper.leftMost(orders.getPhoneNumber(), 30),
					newOrder.getPhoneNumber());
			assertEquals(orders.getStatus(), newOrder.getStatus());
			// The test never sets DateCreated, so it is compared only by day against now; ts keeps
			// the exact value to show that the update and the finders leave it unchanged.
			assertEquals(TimestampHelper.truncToDay(TimestampHelper.getNow()),
					TimestampHelper.truncToDay(newOrder.getDateCreated()));
			Timestamp ts = newOrder.getDateCreated();
			assertEquals(orders.getOrderID(), newOrder.getOrderID());
			assertEquals(orders.getMemberID(), newOrder.getMemberID());
			assertEquals(orders.getStateOrderID(), newOrder.getStateOrderID());
			assertEquals(orders.getShipAfterDate(), newOrder.getShipAfterDate());
			assertEquals(orders.isVisibleInArchive(), newOrder.isVisibleInArchive());
			assertEquals(orders.isPreOrderApproved(), newOrder.isPreOrderApproved());
			assertEquals(orders.isRemovedAtTextbookRepository(), newOrder.isRemovedAtTextbookRepository());

			// Six characters fit within every truncation limit, so this value compares exactly
			// after the update.
			orders.setEmailAddress("lkasdj");
			orders = EJBHelper.update(orders);
			newOrder = (Orders) EJBHelper.findByPK(Orders.class,
					orders.getOrderID());
			assertEquals(orders.getEmailAddress(), newOrder.getEmailAddress());
			assertEquals(ts, newOrder.getDateCreated());

			newOrder = Orders.findStateOrderID(orders.getStateOrderID());
			assertEquals(orders.getEmailAddress(), newOrder.getEmailAddress());
			assertEquals(orders.getOrderID(), newOrder.getOrderID());
			assertEquals(ts, newOrder.getDateCreated());

			newOrder = Orders.findOrderNumber(orders.getOrderNumber());
			assertEquals(orders.getEmailAddress(), newOrder.getEmailAddress());
			assertEquals(orders.getOrderID(), newOrder.getOrderID());
			assertEquals(ts, newOrder.getDateCreated());
		} finally {
			// Removes all orders, not only this one, even when an assertion fails.
			setup.removeAllOrders();
		}
	}

	public void testDeleteOrder() throws Exception {
		try {	
			TestOrder testOrder = TestOrder.makeUnsent();
			setup.add(testOrder, setup.getSite());
			Long pk = testOrder.getOrderID();

			Orders order = Orders.findByPrimaryKey(pk);
			EJBHelper.delete(order);

			// Only FinderException counts as success here; any other exception propagates and
			// fails the test.
			try {
				Orders.findByPrimaryKey(pk);
				fail("Should not have found an order");
			}
			catch (FinderException fex) {
			}
		} finally {
			setup.removeAllOrders();
		}
	}

	public static void main(String args[]) throws Exception {
		DestinyConfigurator.configure();

		String[] testCaseName = { OrdersTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new OrdersTest("testFindByPrimaryKey"));
		// newSuite already holds one test, so it is replaced only when the test_type property is
		// set.
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(OrdersTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}

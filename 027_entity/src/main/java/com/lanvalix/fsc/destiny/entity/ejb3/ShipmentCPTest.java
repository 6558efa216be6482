/*
 * Checks Shipment finders in a setup with a state repository and a consortium member. Each test
 * stores a repository, a member, a site with an in-transit copy, and a transfer from the
 * repository to that site. It adds a matching site transfer that carries the repository transfer's
 * ID as its stateTransferID, plus an order for the copy, calling runStateSynchronizationNow() at
 * fixed points between those adds. Shipments are then stored against the order's state order ID
 * and the repository transfer, and the finders are checked for ordering by creation time and for
 * the values they return before and after member.useMe(). setup is created by suite(), and each
 * test wraps its adds in trackAdds()/removeAdds() so they are removed even on failure.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestOrder;
import com.lanvalix.fsc.destiny.entity.data.TestShipment;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferItems;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ShipmentCPTest extends DestinyTestCase {

    // Constants
    // ======================================================================
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

    /**
     * Assigned only in suite(); the test methods use it without a null check, so suite() must run
     * first.
     */
    private static EntityTestSetup setup;

    // ShipmentCPTest
    // ======================================================================
    public ShipmentCPTest (String name)
    {
        super(name);
    }

    @Override
    public void setUp()
            throws Exception
    {
        // Only delegates to DestinyTestCase; unlike ServicingTeamTest no site ID is read here,
        // since each test creates its own site.
        super.setUp();
    }

    @Override
    public void tearDown()
            throws Exception
    {
        super.tearDown();
    }

    public void testFindByOrderIDCreatedSort()
        throws Exception
    {
        // Created before the try block but added only after trackAdds(), so their removal is
        // tracked along with the rest.
        TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member);
            // The useMe() calls on member and repository are interleaved with the adds in a fixed
            // order; testFindByPrimaryKey shows the same finder returning different records
            // depending on which was called last, so steps should not be moved across these calls.
            member.useMe();
            // copies for site
            TestSiteTextbook site = new TestSiteTextbook();
            setup.add(site);
            TestStateTextbookAndCopy bib = new TestStateTextbookAndCopy();
            // The copy is stored as in transit; its state copy ID is used by both transfer items
            // below.
            bib.setStatus(CopySpecs.STATUS_IN_TRANSIT);
            setup.add(bib, site.getSiteID());
            // Synchronization runs after the site copy is added and before the transfer items use
            // bib.getStateCopyID().
            setup.runStateSynchronizationNow();
            repository.useMe();
            TestTransfer transfer = TestTransfer.getInstance(1);
            transfer.setFromMemberID(repository.getMemberID());
            transfer.setToMemberID(member.getMemberID());
            transfer.setFromSiteID(repository.getSiteID());
            transfer.setToSiteID(site.getSiteID());
            setup.add(transfer);
            // The repository-side item ties the repository transfer to the copy's state copy ID.
            TestTransferItems item =
                TestTransferItems.getInstance(
                    transfer.getTransferID(),
                    null,
                    bib.getStateCopyID());
            setup.add(item);
            member.useMe();
            TestTransfer siteTransfer = TestTransfer.getInstance(1);
            siteTransfer.setFromMemberID(repository.getMemberID());
            siteTransfer.setToMemberID(member.getMemberID());
            siteTransfer.setFromSiteID(repository.getSiteID());
            siteTransfer.setToSiteID(site.getSiteID());
            // The site transfer records the repository transfer's ID as its stateTransferID.
            siteTransfer.setStateTransferID(transfer.getTransferID());
            setup.add(siteTransfer, site.getSiteID());
            // The stored site transfer is reloaded by primary key and given the same
            // stateTransferID, and EJBHelper.update writes it back before the site item and the
            // order are added.
            Transfer t = Transfer.findByPrimaryKey(siteTransfer.getTransferID());
            t.setStateTransferID(transfer.getTransferID());
            EJBHelper.update(t);
            TestTransferItems siteItem =
                TestTransferItems.getInstance(
                    siteTransfer.getTransferID(),
                    null,
                    bib.getStateCopyID());
            setup.add(siteItem, site.getSiteID());
            TestOrder order = TestOrder.makeOnOrder();
            order.addBib(
                bib.getTestBib(),
                5L,
                new Long(1));
            setup.add(order, site.getSiteID());

            // The second synchronization runs after the order is stored and before any shipment is
            // built from order.getStateOrderID().
            setup.runStateSynchronizationNow();

            // send them back, ship, etc.
            repository.useMe();
            // All three shipments share order, transfer, repository shipment number, tracking
            // number and weight; only the created time differs, so it alone decides the order
            // checked below.
            TestShipment shipment = 
                TestShipment.getInstance(
                    order.getStateOrderID(),
                    transfer.getTransferID());
            shipment.setRepositoryShipmentNumber("123456");
            // Created 1 day ago; shipment2 is 4 days back and shipment3 2 days back.
            shipment.setCreated(
                TimestampHelper.addDaysToNow(-1));
            shipment.setTrackingNumber("12XYZ");
            shipment.setWeight("15 pounds");
            setup.add(shipment, site.getSiteID());
            TestShipment shipment2 = 
                TestShipment.getInstance(
                    order.getStateOrderID(),
                    transfer.getTransferID());
            shipment2.setRepositoryShipmentNumber("123456");
            shipment2.setCreated(
                TimestampHelper.addDaysToNow(-4));
            shipment2.setTrackingNumber("12XYZ");
            shipment2.setWeight("15 pounds");
            setup.add(shipment2, site.getSiteID());
            TestShipment shipment3 = 
                TestShipment.getInstance(
                    order.getStateOrderID(),
                    transfer.getTransferID());
            shipment3.setRepositoryShipmentNumber("123456");
            shipment3.setCreated(
                TimestampHelper.addDaysToNow(-2));
            shipment3.setTrackingNumber("12XYZ");
            shipment3.setWeight("15 pounds");
            setup.add(shipment3, site.getSiteID());
            
            // With false as the second argument the expected order is oldest first: shipment2 (-4
            // days), then shipment3 (-2 days), then shipment (-1 day).
            Collection<Shipment> ships = Shipment.findByOrderIDCreatedSort(order.getStateOrderID(), false);
            assertEquals("size", 3, ships.size());

            // The iterator is read exactly three times, matching the size asserted just above.
            Iterator<Shipment> itr = ships.iterator();
            assertEquals("order",
                         shipment2.getShipmentID(), 
                         itr.next().getShipmentID());
            assertEquals("order", 
                         shipment3.getShipmentID(), 
                         itr.next().getShipmentID());
            assertEquals("order", 
                         shipment.getShipmentID(), 
                         itr.next().getShipmentID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByPrimaryKey()
        throws Exception
    {
        // Builds the same repository, member, site, transfer and order data as
        // testFindByOrderIDCreatedSort, in the same order.
        TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member);
            member.useMe();
            // copies for site
            TestSiteTextbook site = new TestSiteTextbook();
            setup.add(site);
            TestStateTextbookAndCopy bib = new TestStateTextbookAndCopy();
            bib.setStatus(CopySpecs.STATUS_IN_TRANSIT);
            setup.add(bib, site.getSiteID());
            setup.runStateSynchronizationNow();
            repository.useMe();
            TestTransfer transfer = TestTransfer.getInstance(1);
            transfer.setFromMemberID(repository.getMemberID());
            transfer.setToMemberID(member.getMemberID());
            transfer.setFromSiteID(repository.getSiteID());
            transfer.setToSiteID(site.getSiteID());
            setup.add(transfer);
            TestTransferItems item =
                TestTransferItems.getInstance(
                    transfer.getTransferID(),
                    null,
                    bib.getStateCopyID());
            setup.add(item);
            member.useMe();
            TestTransfer siteTransfer = TestTransfer.getInstance(1);
            siteTransfer.setFromMemberID(repository.getMemberID());
            siteTransfer.setToMemberID(member.getMemberID());
            siteTransfer.setFromSiteID(repository.getSiteID());
            siteTransfer.setToSiteID(site.getSiteID());
            siteTransfer.setStateTransferID(transfer.getTransferID());
            setup.add(siteTransfer, site.getSiteID());
            Transfer t = Transfer.findByPrimaryKey(siteTransfer.getTransferID());
            t.setStateTransferID(transfer.getTransferID());
            EJBHelper.update(t);
            TestTransferItems siteItem =
                TestTransferItems.getInstance(
                    siteTransfer.getTransferID(),
                    null,
                    bib.getStateCopyID());
            setup.add(siteItem, site.getSiteID());
            TestOrder order = TestOrder.makeOnOrder();
            order.addBib(
                bib.getTestBib(),
                5L,
                new Long(1));
            setup.add(order, site.getSiteID());

            setup.runStateSynchronizationNow();

            // send them back, ship, etc.
            repository.useMe();
            TestShipment shipment = 
                TestShipment.getInstance(
                    order.getStateOrderID(),
                    transfer.getTransferID());
            shipment.setRepositoryShipmentNumber("123456");
            // The created value is compared for equality after every lookup below.
            shipment.setCreated(
                TimestampHelper.getYesterday());
            shipment.setTrackingNumber("12XYZ");
            shipment.setWeight("15 pounds");
            setup.add(shipment, site.getSiteID());
            // With the repository last passed to useMe(), lookups by primary key, by state order
            // ID and by state shipment ID must all return this shipment with the repository
            // transfer's ID.
            Shipment s = Shipment.findByPrimaryKey(shipment.getShipmentID());
            assertEquals(shipment.getRepositoryShipmentNumber(), s.getRepositoryShipmentNumber());
            assertEquals(shipment.getTrackingNumber(), s.getTrackingNumber());
            assertEquals(shipment.getCreated(), s.getCreated());
            assertEquals(shipment.getWeight(), s.getWeight());
            assertEquals(shipment.getOrderID(), s.getOrderID());
            assertEquals(transfer.getTransferID(), s.getTransferID());
            Collection<Shipment> col = Shipment.findByOrderID(order.getStateOrderID());
            // Only one shipment is stored in this test, so exactly one is expected for the state
            // order ID.
            assertEquals("Should have one shipment returned", 1, col.size());
            s = col.iterator().next();
            assertEquals(shipment.getRepositoryShipmentNumber(), s.getRepositoryShipmentNumber());
            assertEquals(shipment.getTrackingNumber(), s.getTrackingNumber());
            assertEquals(shipment.getCreated(), s.getCreated());
            assertEquals(shipment.getWeight(), s.getWeight());
            assertEquals(shipment.getOrderID(), s.getOrderID());
            assertEquals(transfer.getTransferID(), s.getTransferID());
            s = Shipment.findByStateShipmentID(shipment.getStateShipmentID());
            assertEquals(shipment.getRepositoryShipmentNumber(), s.getRepositoryShipmentNumber());
            assertEquals(shipment.getCreated(), s.getCreated());
            assertEquals(shipment.getTrackingNumber(), s.getTrackingNumber());
            assertEquals(shipment.getWeight(), s.getWeight());
            assertEquals(shipment.getOrderID(), s.getOrderID());
            assertEquals(transfer.getTransferID(), s.getTransferID());
            // After member.useMe() the same state shipment ID resolves to a shipment whose orderID
            // is order.getOrderID() and whose transferID is the site transfer's ID, not the
            // repository values checked above.
            member.useMe();
            s =
                Shipment.findByStateShipmentID(
                    shipment.getStateShipmentID());
            // The member-side shipment ID is kept so the shipment can be looked up again by
            // primary key.
            Long shipmentID = s.getShipmentID();
            assertEquals(shipment.getRepositoryShipmentNumber(), s.getRepositoryShipmentNumber());
            assertEquals(shipment.getCreated(), s.getCreated());
            assertEquals(shipment.getTrackingNumber(), s.getTrackingNumber());
            assertEquals(shipment.getWeight(), s.getWeight());
            assertEquals(order.getOrderID(), s.getOrderID());
            assertEquals(siteTransfer.getTransferID(), s.getTransferID());
            s = Shipment.findByPrimaryKey(shipmentID);
            assertEquals(shipment.getRepositoryShipmentNumber(), s.getRepositoryShipmentNumber());
            assertEquals(shipment.getTrackingNumber(), s.getTrackingNumber());
            assertEquals(shipment.getCreated(), s.getCreated());
            assertEquals(shipment.getWeight(), s.getWeight());
            assertEquals(order.getOrderID(), s.getOrderID());
            assertEquals(siteTransfer.getTransferID(), s.getTransferID());
            // On the member side the lookup uses order.getOrderID() rather than the state order
            // ID, and again exactly one shipment is expected.
            col = Shipment.findByOrderID(order.getOrderID());
            assertEquals("Should have one shipment returned", 1, col.size());
            s = col.iterator().next();
            assertEquals(shipment.getRepositoryShipmentNumber(), s.getRepositoryShipmentNumber());
            assertEquals(shipment.getTrackingNumber(), s.getTrackingNumber());
            assertEquals(shipment.getCreated(), s.getCreated());
            assertEquals(shipment.getWeight(), s.getWeight());
            assertEquals(order.getOrderID(), s.getOrderID());
            assertEquals(siteTransfer.getTransferID(), s.getTransferID());
        } finally {
            setup.removeAdds();
        }
    }

    // main
    // ======================================================================
    public static void main (java.lang.String[] args)
        throws Exception
    {
    	// Configuration runs first so it is in place before DestinyTestRunner starts the tests.
    	DestinyConfigurator.configure();
        String testCaseName[] = { ShipmentCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    // suite
    // ======================================================================
    public static Test suite ()
    {
        // Always polls for specific unit test method calls -- see
        // getSpecificTestMethods() method in superclass for details
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // With this test added up front, countTestCases() is 1 and null == newSuite never holds,
        // so getSpecificTestMethods replaces the suite only when the test_type property is set;
        // otherwise only testFindByOrderIDCreatedSort runs and testFindByPrimaryKey is left out.
        newSuite.addTest(new ShipmentCPTest("testFindByOrderIDCreatedSort"));
        if (null != testType
            || null == newSuite
            || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(ShipmentCPTest.class);
        }
        // Storing the wrapper in the static field is what gives the test methods their setup
        // instance.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}

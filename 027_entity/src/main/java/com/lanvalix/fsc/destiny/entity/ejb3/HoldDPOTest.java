/*
 * Checks the Hold finders that select by hold group: all holds in a group, and only those in a
 * given ready state. The one test builds a site, a patron, a bib and five copies. It then adds two
 * booking groups that share one hold group ID: a picked group on two named copies and an
 * unavailable group. The asserted counts of 5, 2 and 3 follow from those two groups. suite() must
 * run first, because it creates the static EntityTestSetup the test uses.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBooking;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class HoldDPOTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    public HoldDPOTest(String name) {
        super(name);
    }

    private static EntityTestSetup setup = null;

    protected void setUp()
        throws Exception {
        super.setUp();
    }

    protected void tearDown()
        throws Exception {
        super.tearDown();
    }

    public void testFindByHoldGroupIDAndReadyState()
        throws Exception {

        TestSiteMedia mediaSite = new TestSiteMedia();
        TestPatron patron = TestPatron.getInstance();
        TestBib bib = new TestBib();
        TestCopy []pickedCopies = TestCopy.createArray(2);
        TestCopy []unavailableCopies = TestCopy.createArray(3);
        TestBooking [] pickedBooking = null;
        TestBooking [] unavailableBooking = null;
        // Both booking groups are given this same ID, which is why findByHoldGroupID should see
        // all five holds.
        long SHARED_HOLD_GROUP_ID = 989;


        try {
            // Everything added after this call is undone by removeAdds in the finally block, even
            // if an assertion throws.
            setup.trackAdds();
            setup.add(mediaSite);
            // The patron and the bib are added against mediaSite, the site registered just before.
            setup.add(patron, mediaSite);
            setup.add(bib, mediaSite);

            //Create 2 picked copies:
            TestCopyHelper.addCopy(mediaSite, bib, pickedCopies[0]);
            TestCopyHelper.addCopy(mediaSite, bib, pickedCopies[1]);

            //3 unavailable copies:
            for (int i=0; i < unavailableCopies.length; i++)
                TestCopyHelper.addCopy(mediaSite, bib, unavailableCopies[i]);

            // The picked group is tied to the two picked copies through their copy IDs.
            pickedBooking = TestBooking.createPickedGroup(
                    patron.getPatronID(),
                    bib.getBibID(),
                    new Long[]{pickedCopies[0].getCopyID(), pickedCopies[1].getCopyID()},
                    TimestampHelper.getNow(),
                    TimestampHelper.getNextWeek(),
                    1L,2,
                    SHARED_HOLD_GROUP_ID
            );
            setup.add(pickedBooking, mediaSite);

            // Unlike the picked group, the unavailable group is built without any copy IDs.
            unavailableBooking = TestBooking.createUnavailableGroup(
                    patron.getPatronID(),
                    bib.getBibID(),
                    TimestampHelper.getNow(),
                    TimestampHelper.getNextWeek(),
                    1L,
                    TimestampHelper.getNow(),
                    3,
                    SHARED_HOLD_GROUP_ID);
            setup.add(unavailableBooking, mediaSite);

            Collection c = null;

            c = Hold.findByHoldGroupID(new Long(SHARED_HOLD_GROUP_ID));
            assertEquals("Should get all five", 5, c.size());

            // Ready state 1 must match only the two picked holds, and 0 only the three unavailable
            // ones.
            c = Hold.findByHoldGroupIDAndReadyState(new Long(SHARED_HOLD_GROUP_ID), 1L);
            assertEquals("Ready should only get 2", 2, c.size());

            c = Hold.findByHoldGroupIDAndReadyState(new Long(SHARED_HOLD_GROUP_ID), 0L);
            assertEquals("Pending should only get 3", 3, c.size());

        }
        finally {
            setup.removeAdds();
        }

    }

    public static void main(String[] args) {
        // Logging is configured first, then only this class is run through DestinyTestRunner.
        DestinyConfigurator.configure();
        String testCaseName[] = { HoldDPOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // The suite was just created empty, so this condition always holds and
        // getSpecificTestMethods supplies the tests.
        if((testType != null)
        || (newSuite == null)
        || (newSuite.countTestCases() < 1)){

           newSuite = getSpecificTestMethods(HoldDPOTest.class);
        }

        // Create an initializer for the test suite
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}

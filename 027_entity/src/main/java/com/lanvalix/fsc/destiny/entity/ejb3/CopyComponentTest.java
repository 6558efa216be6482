/*
 * Checks the three CopyComponent finders, which return the quantity rows linking a bib's
 * components to its copies. Each test adds a textbook bib with copies through the static
 * EntityTestSetup between trackAdds and removeAdds. It then creates BibComponents on that bib,
 * links them to copies with CopyComponent.create, and compares what a finder returns. The quantity
 * given to create doubles as a marker: each is different and is read back with getActualQuantity
 * to tell rows apart, and rows are expected in creation order.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyComponentTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned only in suite(), it lets tests add bibs and remove them again in finally.
     */
    private static EntityTestSetup setup = null;


    /*
     * Constructor
     *
     */
    public CopyComponentTest(String name)
    {
        // name - name created by suite()

        super(name);

    } // end of CopyComponentTest constructor

    /*
     * setUp
     *
     */
    public void setUp() throws Exception
    {
        super.setUp();
    } // end of setUp method

    /*
     * tearDown
     *
     */
    public void tearDown() throws Exception
    {
        super.tearDown();
    } // end of tearDown method


    public void testFindByBibComponentID() throws Exception
    {
        try {
            setup.trackAdds();

            // Three copies on one bib, so a single component can be linked to each of them.
            TestTextbookBibAndCopies bib = TestTextbookBibAndCopies.create(3);
            setup.add(bib);

            BibComponent comp = BibComponent.create(bib.getBibID(), "My component", 10, null);

            // Quantities 5, 8 and 10 are distinct, so each returned row can be matched to its
            // copy.
            CopyComponent.create(comp.getBibComponentID(), bib.getCopyID(0), 5);
            CopyComponent.create(comp.getBibComponentID(), bib.getCopyID(1), 8);
            CopyComponent.create(comp.getBibComponentID(), bib.getCopyID(2), 10);

            Collection col = CopyComponent.findByBibComponentID(comp.getBibComponentID());
            assertNotNull(col);
            assertEquals(3, col.size());

            // The assertions below expect rows in creation order, copy 0 first, then 1, then 2.
            Iterator itr = col.iterator();
            CopyComponent cc = (CopyComponent) itr.next();
            assertEquals("actual quantity", 5, cc.getActualQuantity());
            assertEquals("copyID", bib.getCopyID(0), cc.getCopyID());

            cc = (CopyComponent) itr.next();
            assertEquals("actual quantity", 8, cc.getActualQuantity());
            assertEquals("copyID", bib.getCopyID(1), cc.getCopyID());

            cc = (CopyComponent) itr.next();
            assertEquals("actual quantity", 10, cc.getActualQuantity());
            assertEquals("copyID", bib.getCopyID(2), cc.getCopyID());

        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByCopyID() throws Exception
    {
        try {
            setup.trackAdds();

            TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
            setup.add(bib);

            // Three components on one bib, all linked to its single copy, so findByCopyID should
            // return three rows.
            BibComponent comp = BibComponent.create(bib.getBibID(), "My component", 10, null);
            BibComponent comp2 = BibComponent.create(bib.getBibID(), "My component 2", 15, null);
            BibComponent comp3 = BibComponent.create(bib.getBibID(), "My component 3", 20, null);

            CopyComponent.create(comp.getBibComponentID(), bib.getCopyID(), 10);
            CopyComponent.create(comp2.getBibComponentID(), bib.getCopyID(), 15);
            CopyComponent.create(comp3.getBibComponentID(), bib.getCopyID(), 20);

            Collection col = CopyComponent.findByCopyID(bib.getCopyID());
            assertNotNull(col);
            assertEquals(3, col.size());

            // The expected order follows creation, comp then comp2 then comp3, recognized by
            // quantities 10, 15 and 20.
            Iterator itr = col.iterator();
            CopyComponent cc = (CopyComponent) itr.next();
            assertEquals("actual quantity", 10, cc.getActualQuantity());
            assertEquals("bibComponentID", comp.getBibComponentID(), cc.getBibComponentID());

            cc = (CopyComponent) itr.next();
            assertEquals("actual quantity", 15, cc.getActualQuantity());
            assertEquals("bibComponentID", comp2.getBibComponentID(), cc.getBibComponentID());

            cc = (CopyComponent) itr.next();
            assertEquals("actual quantity", 20, cc.getActualQuantity());
            assertEquals("bibComponentID", comp3.getBibComponentID(), cc.getBibComponentID());

        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByBibComponentIDAndCopyID() throws Exception
    {
        try {
            setup.trackAdds();

            TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
            setup.add(bib);

            BibComponent comp = BibComponent.create(bib.getBibID(), "My component", 10, null);
            BibComponent comp2 = BibComponent.create(bib.getBibID(), "My component 2", 20, null);

            CopyComponent.create(comp.getBibComponentID(), bib.getCopyID(), 10);
            CopyComponent.create(comp2.getBibComponentID(), bib.getCopyID(), 20);

            // Two components share the copy, so each lookup must pick the row for its exact pair,
            // told apart by quantity 10 versus 20.
            CopyComponent cc = CopyComponent.findByBibComponentIDAndCopyID(comp.getBibComponentID(),
                                                                           bib.getCopyID());
            assertNotNull(cc);
            assertEquals("actual quantity", 10, cc.getActualQuantity());

            cc = CopyComponent.findByBibComponentIDAndCopyID(comp2.getBibComponentID(),
                                                             bib.getCopyID());
            assertNotNull(cc);
            assertEquals("actual quantity", 20, cc.getActualQuantity());

        } finally {
            setup.removeAdds();
        }
    }



    /*
     * Main
     *
     */
    // static
    public static void main(String aArgs[]) throws Exception
    {
        // aArgs - string array of command line arguments

        DestinyConfigurator.configure(); // init logging

        // Run all test methods

        String[] testCaseName = { CopyComponentTest.class.getName() };
        DestinyTestRunner.main(testCaseName);

    } // end of main method

    /*
     * Suite
     *
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();


        // newSuite is never null and starts empty, so this branch always runs and every test comes
        // from getSpecificTestMethods.
        if( (testType != null) || (newSuite == null) ||
            (newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods(CopyComponentTest.class);
        } // if

        // Wraps the suite in EntityTestSetup and stores it in the static field the tests use for
        // adds and cleanup.
        setup = new EntityTestSetup(newSuite);
        return setup;

    } // end of suite method


} // end of CopyComponentTest class

/*
 * Builds transfer-tracking test data in district mode. Each data method creates textbook sites,
 * textbook copies and transfers between those sites, and the larger one also adds a district user
 * and patrons. Everything goes through the shared BaseTestSetup, with every add placed between
 * setup.trackAdds() and a finally block that calls setup.removeAdds(). The static setup is
 * assigned only in suite(), so these methods depend on being run through that suite.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TransferTrackViewFormDPOTest extends DestinyTestCase
{

    /**
     * Responsible for selecting appropriate suite of tests to run. This is a
     * UNIT test.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final String TEST_MODE = "DISTRICT";
    
    /**
     * Constructor
     * 
     * @param testName
     *                  Name of method to test.
     */
    public TransferTrackViewFormDPOTest(String testName)
    {
        super(testName);
    }

    /* common test cases... used for all modes of test */

    public void setUp() throws Exception
    {

        super.setUp();
    }

    public void tearDown() throws Exception
    {

        super.tearDown();
    }

    // sets up a transfer test case with multiple titles in one transfer
    public void testDataSetup () throws Exception {

    	// Builds one transfer from site1 to site2 carrying all ten copies. The copies are added at
    	// site1 before the transfer, so its items are at its source site.
    	TestTextbookBibAndCopy[] tbs = TestTextbookBibAndCopy.createArray(10);
		TestSiteTextbook site1 = new TestSiteTextbook();
		TestSiteTextbook site2 = new TestSiteTextbook();
		TestTransfer transfer = TestTransfer.getInstance(1);

		// removeAdds sits in the finally block so it is reached even if an add throws partway
		// through.
		try {
			setup.trackAdds();
			
			setup.add(site1);
			setup.add(site2);
			setup.add(tbs, site1);
			transfer.setFromSiteID(site1.getSiteID());
			transfer.setToSiteID(site2.getSiteID());
			transfer.addTransferItems(tbs);
			setup.add(transfer);

		} finally {
			setup.removeAdds();
		}

	}
   
		/*
	 * BEGIN OF TEST DATA SETUP
	 */    
    
    public void testDataSetupEd() throws Exception
    {
        // Four batches of ten copies are created. tbs1 and tbs2 are added without a site argument,
        // while tbs3 and tbs4 are added at siteB, which is the source of the transfers that carry
        // them.
        TestTextbookBibAndCopy[] tbs1 = TestTextbookBibAndCopy.createArray( 10 );

        TestTextbookBibAndCopy[] tbs2 = TestTextbookBibAndCopy.createArray( 10 );
        TestTextbookBibAndCopy[] tbs3 = TestTextbookBibAndCopy.createArray( 10 );
        TestTextbookBibAndCopy[] tbs4 = TestTextbookBibAndCopy.createArray( 10 );

        TestSiteTextbook siteA = new TestSiteTextbook();
        TestSiteTextbook siteB = new TestSiteTextbook();

        TestDistrictUser du = TestDistrictUser.getInstance( false, false, 
				false, true, false);

        // Two transfers move batches from siteA to siteB and two move batches back, giving traffic
        // in both directions between the same pair of sites.
        TestTransfer tt1 = TestTransfer.getInstance( 1 ); //siteA->siteB
        TestTransfer tt2 = TestTransfer.getInstance( 1 ); //siteA->siteB
        TestTransfer tt3 = TestTransfer.getInstance( 1 ); //siteB->siteA
        TestTransfer tt4 = TestTransfer.getInstance( 1 ); //siteB->siteA

        TestTextbookBibAndCopy tbsExists1 = new TestTextbookBibAndCopy();
        TestTextbookBibAndCopy tbsExists2 = new TestTextbookBibAndCopy();

        TestPatron patron1 = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();

        try
        {
            // BEGIN TRACK ADDS
            setup.trackAdds();

            // BEGIN ADDS
            setup.add( siteA );
            setup.add( siteB );

            setup.add( tbs1 );
            setup.add( tbs2 );

            setup.add( tbs3, siteB.getSiteID() );
            setup.add( tbs4, siteB.getSiteID() );

            // The district user gets a fixed login name and password before being added.
            du.setLoginName( "txt" );
            du.setPassword( "txt" );
            setup.add( du );

            tt1.setFromSiteID( siteA.getSiteID() );
            tt1.setToSiteID( siteB.getSiteID() );
            tt1.addTransferItems( tbs1 );

            tt2.setFromSiteID( siteA.getSiteID() );
            tt2.setToSiteID( siteB.getSiteID() );
            tt2.addTransferItems( tbs2 );

            tt3.setFromSiteID( siteB.getSiteID() );
            tt3.setToSiteID( siteA.getSiteID() );
            tt3.addTransferItems( tbs3 );

            tt4.setFromSiteID( siteB.getSiteID() );
            tt4.setToSiteID( siteA.getSiteID() );
            tt4.addTransferItems( tbs4 );

            setup.add( tt1 );
            setup.add( tt2 );
            setup.add( tt3 );
            setup.add( tt4 );

            // Two copies share the barcode "X 1" but are added at different sites, so one barcode
            // exists at both siteA and siteB.
            tbsExists1.setBarcode("X 1");
            tbsExists2.setBarcode("X 1");

            setup.add(tbsExists1, siteA.getSiteID());
            setup.add(tbsExists2, siteB.getSiteID());

            // The patrons get distinct barcodes and are placed one per site, mirroring the two
            // sites used by the transfers.
            patron1.setPatronBarcode( "P 1" );
            patron2.setPatronBarcode( "P 2" );

            setup.add( patron1, siteA.getSiteID() );
            setup.add( patron2, siteB.getSiteID() );
        }
        finally
        {
            // END TRACK ADDS
            setup.removeAdds();
        }
    }
    

	    /*
     * END OF TEST DATA SETUP
     */

    public static void main(String args[])
    {
        DestinyConfigurator.configure();
        String[] testCaseName =
            { TransferTrackViewFormDPOTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );

        TestSuite newSuite = new TestSuite();

        // A newly built TestSuite counts zero test cases, so getSpecificTestMethods always
        // supplies the tests from this class.
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase
                    .getSpecificTestMethods( TransferTrackViewFormDPOTest.class );
        }

        // The returned BaseTestSetup is also the object the data methods call add on.
        setup = new BaseTestSetup( newSuite );

        return setup;
    }

    /**
     * Starts as null and is replaced in suite(); it is static so every test instance the suite
     * creates shares the same setup.
     */
    private static BaseTestSetup setup = null;
}

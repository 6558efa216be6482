/*
 * Runs title searches and recon (record matching) calls against a remote server and prints
 * timings, match counts and record differences rather than asserting results. setUp reads the
 * gate's server flag, switches it on if it was off, and keeps the old value in a field; tearDown
 * writes that value back after each test. Each test fetches records through
 * AllianceOnlineGateServletTestUtils.doSearch, then reconciles or searches again, storing results
 * by iteration position so two passes can be paired record by record. Exceptions from recon calls
 * are swallowed and leave a null result, which the later loops treat as not found. The suite is
 * built by getSpecificTestMethods and wrapped in UtilTestSetup.
 */
package com.lanvalix.fsc.destiny.client.online;

import com.lanvalix.fsc.destiny.session.online.ejb.AllianceOnlineGate;
import com.lanvalix.fsc.destiny.session.online.ejb.AllianceOnlineGateBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * AllianceOnlineGateServletRemoteTest is an emulation test to try to recon and
 * search against a predefined set of records
 */

public final class AllianceOnlineGateServletRemoteTest extends DestinyTestCase {
	
	/**
	 * Holds the wrapper last built by suite(); it is assigned there and not read anywhere else in
	 * this class.
	 */
	private static UtilTestSetup setup = null;

	/**
	 * Flag value seen before the test changed it. JUnit creates a new instance for each test
	 * method, so each test restores the value it saved itself.
	 */
	private boolean isAWOLEnabled = false;
	
    /**
	 * Constructor for AllianceOnlineGateServletRemoteTest
	 * 
	 * @param testName
	 */
    public AllianceOnlineGateServletRemoteTest(String testName) {
        super(testName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
    	// Always save current state and set it back after a test runs
    	isAWOLEnabled = ((AllianceOnlineGate)EJBFactory.lookup(AllianceOnlineGateBean.class)).isAWOLServerEnabled();
    	// The flag is only written when it was off, so an already enabled server is left as it is;
    	// tearDown writes the saved value back in both cases.
    	if (!isAWOLEnabled) {
    		// Setup so we can use AWOLServer
    		((AllianceOnlineGate)EJBFactory.lookup(AllianceOnlineGateBean.class)).setAWOLServerEnabled_TESTING_ONLY(true);
    	}
    	// The gate flag is changed before the base setup runs, so it is already on by the time the
    	// base setup executes.
    	super.setUp();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
    	// Base teardown runs first, then the value saved in setUp is restored, so the gate ends
    	// the test in the state it started in.
    	super.tearDown();
		((AllianceOnlineGate)EJBFactory.lookup(AllianceOnlineGateBean.class)).setAWOLServerEnabled_TESTING_ONLY(isAWOLEnabled);
    }

    /**
     * test reconn match
     * 
     */
    public void testReconAB() throws Exception {
        // Separator printed ahead of each reported record so separate reports stand apart in
        // console output.
        final String LINER = "------------------------------------------------------------------------\n";
        String STAPLES_IP = "172.30.1.90";
        String STAPLES_KEY = "ALLIANCE_KEY_PLACEHOLDER";

        boolean includeEnhanced = false;
        boolean doLexile = false;

        // Title search for "cat" with a count argument of 10, no Lexile data and no enhanced
        // content. The iteration order of this collection defines the index used by both result
        // arrays below.
        Collection bibMarcs = AllianceOnlineGateServletTestUtils.doSearch(STAPLES_IP, STAPLES_KEY, "TITLE", "cat", null, 10, doLexile, includeEnhanced, 0);
        int recCount = 0;
        BibMarc elementA;
        BibMarc elementB;
        BibMarc elementC;

        // Both arrays are sized to the hit count and filled in iteration order, so slot i of each
        // holds the recon result for the i-th searched record, or null if that recon failed or
        // returned null.
        BibMarc[] elementBs = new BibMarc[bibMarcs.size()];
        BibMarc[] elementCs = new BibMarc[bibMarcs.size()];

        // staples first
        long startTime = System.currentTimeMillis();
        int i = 0;
        for (Iterator iter = bibMarcs.iterator(); iter.hasNext(); ) {
            elementA = (BibMarc) iter.next();
            try {
            	// The index is evaluated and incremented before doRecon is called, so a thrown
            	// exception still advances i and leaves that slot null, keeping later results
            	// aligned with their records.
            	elementBs[i++] = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, elementA, doLexile);
            } catch (Exception ex) { /* Ignored */ }
        }
        // Elapsed time is printed in whole seconds by integer division, so 2500 ms prints as 2.
        System.out.println("***** reconned " + bibMarcs.size() + " records from " + STAPLES_IP + " in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds.");

        // live second
        startTime = System.currentTimeMillis();
        // i must go back to 0 so the second pass fills elementCs from its first slot.
        i = 0;
        for (Iterator iter = bibMarcs.iterator(); iter.hasNext(); ) {
            elementA = (BibMarc) iter.next();
            try {
            	elementCs[i++] = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, elementA, doLexile);
            } catch (Exception ex) { /* Ignored */ }
        }
        System.out.println("***** reconned " + bibMarcs.size() + " records from " + STAPLES_IP + " in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds.");

        // Here i is advanced by the for header, so it counts every record, including those that
        // fall into the both-null branch, and stays equal to the slot being compared.
        i = 0;
        for (Iterator iter = bibMarcs.iterator(); iter.hasNext(); i++) {
            elementA = (BibMarc) iter.next();

            elementB = elementBs[i];
            elementC = elementCs[i];
            
            // Four outcomes: both null prints nothing, one null names the side that missed, and
            // both present prints diffs only when returnDiffs gives a non-null string.
            if ((elementB == null) && (elementC == null)) {
                // neither server found the record, nothing to compare
            } else if (elementB == null) {
                System.out.println(LINER + "Emulation did not find record.");
                System.out.println("Local = '" + elementA.getMainTitleTag().getDisplayable() + "' - '" + elementA.toString(true) + "'");
            } else if (elementC == null) {
                System.out.println(LINER + "Live did not find record.");
                System.out.println("Local = '" + elementA.getMainTitleTag().getDisplayable() + "' - '" + elementA.toString(true) + "'");
            } else {
                String result = AllianceOnlineGateServletTestUtils.returnDiffs(elementB, elementC);
                if (result != null) {
                    System.out.println(LINER + "Local = '" + elementA.getMainTitleTag().getDisplayable() + "' - '" + elementA.toString(true) + "'");
                    System.out.println("Diffs in bib # " + i + ":\n" + result);
                }
            }
            
            // recCount reaches 101 on the 101st record, so at most 101 records are compared; with
            // fewer hits the iterator simply runs out first.
            recCount++;
            if (recCount > 100) {
                break;
            }
        }
    }

    /**
     * test reconn match
     * 
     */
    public void testLexileReconAB() throws Exception {
        final String LINER = "------------------------------------------------------------------------\n";
        String STAPLES_IP = "172.30.1.90";
        String STAPLES_KEY = "ALLIANCE_KEY_PLACEHOLDER";

        boolean includeEnhanced = false;
        // Same flow as testReconAB, but Lexile data is requested both in the search and in every
        // recon call.
        boolean doLexile = true;

        Collection bibMarcs = AllianceOnlineGateServletTestUtils.doSearch(STAPLES_IP, STAPLES_KEY, "TITLE", "cat", null, 10, doLexile, includeEnhanced, 0);
        int recCount = 0;
        BibMarc elementA;
        BibMarc elementB;
        BibMarc elementC;

        BibMarc[] elementBs = new BibMarc[bibMarcs.size()];
        BibMarc[] elementCs = new BibMarc[bibMarcs.size()];

        long startTime = System.currentTimeMillis();
        int i = 0;
        for (Iterator iter = bibMarcs.iterator(); iter.hasNext(); ) {
            elementA = (BibMarc) iter.next();
            try {
            	// i is incremented after the try block rather than inside the index; the effect is
            	// the same, since a failing recon leaves slot i null and the next record still
            	// moves on to i+1.
            	elementBs[i] = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, elementA, doLexile);
            } catch (Exception ex) { /* Ignored */ }
            i++;
        }
        System.out.println("***** reconned " + bibMarcs.size() + " records from " + STAPLES_IP + " in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds.");

        // second
        startTime = System.currentTimeMillis();
        i = 0;
        for (Iterator iter = bibMarcs.iterator(); iter.hasNext(); ) {
            elementA = (BibMarc) iter.next();
            try {
            	elementCs[i] = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, elementA, doLexile);
            } catch (Exception ex) { /* Ignored */ }
            i++;
        }
        System.out.println("***** reconned " + bibMarcs.size() + " records from " + STAPLES_IP + " in " + (System.currentTimeMillis() - startTime) / 1000 + " seconds.");

        // Reset so the comparison reads both arrays from slot 0 in the same order the passes wrote
        // them.
        i = 0;
        for (Iterator iter = bibMarcs.iterator(); iter.hasNext(); i++) {
            elementA = (BibMarc) iter.next();

            elementB = elementBs[i];
            elementC = elementCs[i];
            
            if ((elementB == null) && (elementC == null)) {
                // neither server found the record, nothing to compare
            } else if (elementB == null) {
                System.out.println(LINER + "Emulation did not find record.");
                System.out.println("Local = '" + elementA.getMainTitleTag().getDisplayable() + "' - '" + elementA.toString(true) + "'");
            } else if (elementC == null) {
                System.out.println(LINER + "Live did not find record.");
                System.out.println("Local = '" + elementA.getMainTitleTag().getDisplayable() + "' - '" + elementA.toString(true) + "'");
            } else {
                String result = AllianceOnlineGateServletTestUtils.returnDiffs(elementB, elementC);
                if (result != null) {
                    System.out.println(LINER + "Local = '" + elementA.getMainTitleTag().getDisplayable() + "' - '" + elementA.toString(true) + "'");
                    System.out.println("Diffs in bib # " + i + ":\n" + result);
                }
            }
            
            // Same cap as in testReconAB: the loop stops after the 101st record is compared.
            recCount++;
            if (recCount > 100) {
                break;
            }
        }
    }

    /**
     * test match
     * 
     */
    public void testCompareODDS2() throws Exception {
        // Two title searches for the same term with a count argument of 500, each timed, then
        // compared by control number.
        final String TERM = "cat";

        String STAPLES_IP = "172.30.1.90";
        String STAPLES_KEY = "ALLIANCE_KEY_PLACEHOLDER";

        long startTime = System.currentTimeMillis();
        Collection liveHits = AllianceOnlineGateServletTestUtils.doSearch(STAPLES_IP, STAPLES_KEY, "TITLE", TERM, null, 500, false, false, 0);
        long liveElapsed = (System.currentTimeMillis() - startTime);

        // Control numbers from the first search; records whose control number is null are left out
        // of the set.
        HashSet foundInLive = new HashSet();
        for (Iterator iter = liveHits.iterator(); iter.hasNext(); ) {
            BibMarc marc = (BibMarc) iter.next();
            String oclcNumber = AllianceOnlineGateServletTestUtils.getControlNumber(marc);
            if (oclcNumber != null) {
                foundInLive.add(oclcNumber);
            }
        }
        
        startTime = System.currentTimeMillis();
        Collection testHits = AllianceOnlineGateServletTestUtils.doSearch(STAPLES_IP, STAPLES_KEY, "TITLE", TERM, null, 500, false, false, 0);
        long testElapsed = (System.currentTimeMillis() - startTime);
        
        int found = 0;
        int missing = 0;
        for (Iterator iter = testHits.iterator(); iter.hasNext(); ) {
            BibMarc marc = (BibMarc) iter.next();
            String oclcNumber = AllianceOnlineGateServletTestUtils.getControlNumber(marc);
            // HashSet.contains(null) returns false, so a second-pass record without a control
            // number counts as missing. Example: first pass numbers {x, y}, second pass {x, z,
            // null} gives found 1 and missing 2.
            if (foundInLive.contains(oclcNumber)) {
                found++;
            } else {
                missing++;
            }
        }
        // Times are whole seconds; the record counts are collection sizes, so records sharing a
        // control number are each counted here.
        System.out.println("Test server (" + (testElapsed / 1000) + " seconds) returned " + testHits.size() + " records, " + "live server (" + (liveElapsed / 1000) + " seconds) returned " + liveHits.size());
        System.out.println("Test server matched on " + found + " records but is missing " + missing + " records.");
    }

    /**
     * test recon match
     * 
     */
    public void testCompareRecon() throws Exception {
        final String TERM = "snake";

        String STAPLES_IP = "172.30.1.90";
        String STAPLES_KEY = "ALLIANCE_KEY_PLACEHOLDER";

        // One search for "snake" supplies the records that both recon passes below work through.
        Collection testHits = AllianceOnlineGateServletTestUtils.doSearch(STAPLES_IP, STAPLES_KEY, "TITLE", TERM, null, 500, false, false, 0);
        
        int testMatched = 0;
        int testExact = 0;
        // Times are summed per recon call, so the time spent in the initial search is not included
        // in either total.
        long testElapsed = 0;
        int liveMatched = 0;
        int liveExact = 0;
        long liveElapsed = 0;

        BibMarc result;
        System.out.println("Reconning " + testHits.size() + " against test server...");
        int counter = 0;
        for (Iterator iter = testHits.iterator(); iter.hasNext(); ) {
            BibMarc marc = (BibMarc) iter.next();
            // Reset each time so a failed call counts as no match instead of reusing the previous
            // record's result.
            result = null;
            long startTime = System.currentTimeMillis();
            try {
                result = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, marc, false);
            } catch (Exception ex) {
            	/* ignored */
            }
            testElapsed = testElapsed + (System.currentTimeMillis() - startTime);
            if (result != null) {
                testMatched++;
                // An exact match needs the result's control number to equal the source record's.
                // Example: 40 non-null results, 35 of them with the same control number, gives
                // testMatched 40 and testExact 35.
                if (AllianceOnlineGateServletTestUtils.getControlNumber(marc).equals(AllianceOnlineGateServletTestUtils.getControlNumber(result))) {
                    testExact++;
                }
            }
            // One dot per record, plus a line break and the running count every 100 records, so
            // after 200 records the output shows a new line starting with 200.
            System.out.print(".");
            counter++;
            if (counter % 100 == 0) {
                System.out.print("\n" + counter);
            }
        }
        System.out.println("\nElapsed = " + testElapsed / 1000);

        System.out.println("Reconning " + testHits.size() + " against live server...");
        counter = 0;
        for (Iterator iter = testHits.iterator(); iter.hasNext(); ) {
            BibMarc marc = (BibMarc) iter.next();
            result = null;
            long startTime = System.currentTimeMillis();
            try {
                result = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, marc, false);
            } catch (Exception ex) { /* Ignored */ }
            liveElapsed = liveElapsed + (System.currentTimeMillis() - startTime);
            
            if (result != null) {
                liveMatched++;
                if (AllianceOnlineGateServletTestUtils.getControlNumber(marc).equals(AllianceOnlineGateServletTestUtils.getControlNumber(result))) {
                    liveExact++;
                }
            }
            // In this loop the count is printed before the record's dot, so the dot for record 100
            // appears after the 100 marker rather than before it.
            counter++;
            if (counter % 100 == 0) {
                System.out.print("\n" + counter);
            }
            System.out.print(".");
        }
        System.out.println("\nElapsed = " + liveElapsed / 1000);

        // Plain counts are records with any recon result; counts in parentheses are exact
        // control-number matches.
        System.out.println("Out of " + testHits.size() + " reconned records, " + "test matched on " + testMatched + " (" + testExact + "), " + "live matched on " + liveMatched + " (" + liveExact + ")");
    }

    /**
     * test Lexile recon match
     * 
     */
    public void testCompareLexileRecon() throws Exception {
        final String TERM = "bird";

        String STAPLES_IP = "172.30.1.90";
        String STAPLES_KEY = "ALLIANCE_KEY_PLACEHOLDER";

        // Same as testCompareRecon but for "bird", with Lexile requested in the search and in both
        // recon passes.
        Collection testHits = AllianceOnlineGateServletTestUtils.doSearch(STAPLES_IP, STAPLES_KEY, "TITLE", TERM, null, 500, true, false, 0);
        int testMatched = 0;
        int testExact = 0;
        long testElapsed = 0;
        int liveMatched = 0;
        int liveExact = 0;
        long liveElapsed = 0;

        BibMarc result;
        System.out.println("Reconning " + testHits.size() + " against test server...");
        int counter = 0;
        for (Iterator iter = testHits.iterator(); iter.hasNext(); ) {
            BibMarc marc = (BibMarc) iter.next();
            result = null;
            long startTime = System.currentTimeMillis();
            try {
                result = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, marc, true);
            } catch (Exception ex) {
            	/* ignored */
            }
            // Accumulates only the duration of each recon call; the printing and counting below
            // are outside the timed span.
            testElapsed = testElapsed + (System.currentTimeMillis() - startTime);
            if (result != null) {
                testMatched++;
                if (AllianceOnlineGateServletTestUtils.getControlNumber(marc).equals(AllianceOnlineGateServletTestUtils.getControlNumber(result))) {
                    testExact++;
                }
            }
            System.out.print(".");
            counter++;
            if (counter % 100 == 0) {
                System.out.print("\n" + counter);
            }
        }
        // Total recon time for the first pass in whole seconds, from the summed milliseconds.
        System.out.println("\nElapsed = " + testElapsed / 1000);

        System.out.println("Reconning " + testHits.size() + " against live server...");
        counter = 0;
        for (Iterator iter = testHits.iterator(); iter.hasNext(); ) {
            BibMarc marc = (BibMarc) iter.next();
            result = null;
            long startTime = System.currentTimeMillis();
            try {
                result = AllianceOnlineGateServletTestUtils.doRecon(STAPLES_IP, STAPLES_KEY, marc, true);
            } catch (Exception ex) { /* Ignored */ }
            liveElapsed = liveElapsed + (System.currentTimeMillis() - startTime);
            
            if (result != null) {
                liveMatched++;
                if (AllianceOnlineGateServletTestUtils.getControlNumber(marc).equals(AllianceOnlineGateServletTestUtils.getControlNumber(result))) {
                    liveExact++;
                }
            }
            counter++;
            if (counter % 100 == 0) {
                System.out.print("\n" + counter);
            }
            System.out.print(".");
        }
        System.out.println("\nElapsed = " + liveElapsed / 1000);

        // Plain counts are records with any recon result; counts in parentheses are exact
        // control-number matches.
        System.out.println("Out of " + testHits.size() + " reconned records, " + "test matched on " + testMatched + " (" + testExact + "), " + "live matched on " + liveMatched + " (" + liveExact + ")");
    }

    /**
     * Main Method to run the tests defined in this class
     * 
     * @param args
     */
    public static void main(String[] args) {
        // DestinyConfigurator.configure runs before the runner is handed this class name.
        DestinyConfigurator.configure();
        String[] testCaseName = { AllianceOnlineGateServletRemoteTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Creates a test suite and adds the test case methods
     * 
     * @return Test
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
       
        // The suite was just created and holds no tests, so countTestCases is 0, the condition
        // holds whatever test_type is, and the test list always comes from getSpecificTestMethods.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(AllianceOnlineGateServletRemoteTest.class);
        }
        
        // The selected tests are wrapped in UtilTestSetup, and the wrapper is also kept in the
        // static field.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }

}

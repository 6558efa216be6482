/*
 * Checks that an Alliance Online connection retries a recon request when the server is too slow,
 * then gives up with an AllianceException. setUp starts a local mock server whose replies are
 * delayed 35 seconds; the test sets a 1-second client timeout and registers a recon command for
 * the same service ID the connection uses. A failure is expected, and only its elapsed time, error
 * code and message are checked. tearDown stops the server and waits one second before the next
 * test.
 */
package com.lanvalix.fsc.destiny.util.alliance;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class AllianceOnlineConnectionDelayedHttpTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    
    private static final int ONE_SECOND = 1000;

    private MockAllianceServer server = null;

    public AllianceOnlineConnectionDelayedHttpTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();

        // System flags are set before the mock server is built or started.
        UtilTestSetup.setupSystemFlagsForTesting();

        // Set up the server
        server = new MockAllianceServer();

        // Delay the server's replies well past the client timeout so that
        // the commands we send time out as expected.
        server.setDataReturnDelay(35 * ONE_SECOND, false);
        server.startServer();
    }

    public void tearDown() throws Exception {
        try {
            if (server != null) {
                // Failures while stopping are only printed, so super.tearDown still runs and the
                // field is cleared.
                server.stopServer();
            }
            // Pauses one second after stopping the server before the next test's setUp starts a
            // new one.
            Thread.sleep(ONE_SECOND);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        server = null;
        super.tearDown();
    }

    public void testReconRetryOnTimeout() throws Exception {
        AllianceOnlineConnection conn = null;
        Timestamp timeBegin = null;
        Timestamp timeCompleted = null;
        final int EXPECTED_MIN_DELAY = 4; // in seconds
        try {
            timeBegin = TimestampHelper.getNow();
            // The "USEMOC" ID must match the one in the mock ReconCommand below.
            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");

            /*
             * For this test, we have the timeout set to 1 second, and we have a
             * delay before the server returns commands of 35 seconds. If the
             * elapsed time before the AllianceException is less than 4 seconds,
             * the connection did not retry as expected.
             */
            conn.setAOLTimeout(1000);
            BibMarc inMarc = buildReconMarc();
            // Registers the reply for this record, so the failure comes from the delay and not
            // from an unknown request.
            server.addMockCommand(new MockAllianceServer.ReconCommand("USEMOC", inMarc, null, 77));

            // The start time is reset here so the measured span covers only getReconRecord, not
            // connection setup or record building.
            timeBegin = TimestampHelper.getNow();
            conn.getReconRecord(inMarc);

            // Shouldn't get here.
            fail("Should not have gotten here");
        } catch (AllianceException aex) {
            timeCompleted = TimestampHelper.getNow();
            // The elapsed seconds in the message use integer division, so 4900 ms shows as 4; the
            // check itself requires completion strictly later than the start plus
            // EXPECTED_MIN_DELAY seconds.
            assertTrue("Invalid timeout period (elapsed "
                    + ((timeCompleted.getTime() - timeBegin.getTime()) / 1000) + " seconds, expected > "
                    + EXPECTED_MIN_DELAY + ")",
                    timeCompleted.after(TimestampHelper.addTime(timeBegin, ONE_SECOND, EXPECTED_MIN_DELAY)));
            // Zero marks the service as unreachable, as opposed to an error code returned by the
            // server.
            assertEquals("No error code on unavailable", 0, aex.getErrorCode());
            if (ContextManager.getContextManager().isInConsortiumMode()) {
                String msg = aex.getMessage();
                // strip the context prefix that ends with ']'
                int eoctx = msg.lastIndexOf(']');
                // For "[ctx] Unable..." the ']' is at index 4 and the text is taken from index 6,
                // skipping the bracket and the one character after it; a message starting with ']'
                // is left unchanged.
                if (eoctx > 0) {
                    msg = msg.substring(eoctx + 2);
                }
                assertEquals("Unable to connect with the Alliance Online service.  Please contact your administrator for assistance.",
                        msg);
            } else {
                assertEquals("Unable to connect with the Alliance Online service.  Please contact your administrator for assistance.",
                        aex.getMessage());
            }
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public BibMarc buildReconMarc() throws Exception {

        BibMarc marc = new BibMarc();
        // The 001 fixed field gets a random integer, so each built record differs from earlier
        // ones.
        marc.addTag(marc.createFixedTag(1, String.valueOf(RandomHelper.getInteger())));
        // Adds a 245 title with blank indicators, giving the record the minimum content sent in
        // the recon request.
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Title")));

        return marc;
    }

    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = { AllianceOnlineConnectionDelayedHttpTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /*
     * ============== Standard Test Setup ================
     */

    public static Test suite() {

        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            newSuite = getSpecificTestMethods(AllianceOnlineConnectionDelayedHttpTest.class);

        // Returned without a UtilTestSetup wrapper; only the system flags from setUp and the mock
        // server are prepared for these tests.
        return newSuite;
    }
}

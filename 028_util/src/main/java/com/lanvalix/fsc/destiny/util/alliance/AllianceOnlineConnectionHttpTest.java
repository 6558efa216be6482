package com.lanvalix.fsc.destiny.util.alliance;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.MockCommand;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.ibm.icu.text.Normalizer;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 test case for AllianceOnlineConnection over HTTP. Each test runs against a fresh
 * MockAllianceServer started in setUp, and most tests hand their checks to
 * AllianceOnlineConnectionTestHelper. The connection reads its port through the server's
 * setAOLPort/resetAOLPort, so any test that moves the port must reset it in a finally block, or
 * later tests would miss the mock.
 */
public final class AllianceOnlineConnectionHttpTest extends DestinyTestCase {
    
    /** this is the type of test this test case is */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /** should this test be run by its self ? With no other tests running? */
    public static final boolean RUNS_STANDALONE = true;

    public AllianceOnlineConnectionHttpTest(String name) {
        super(name);
    }

    /**
     * start up the mock server
     * @throws Exception if it can't start
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        
        // System properties and flags are set before the mock server is created, so the server and
        // any connections built in the test see the test configuration.
        DestinyTestRunner.setupSystemProperties();
        DestinyTestRunner.isServerRunningInConsortiumMode();
        UtilTestSetup.setupSystemFlagsForTesting();
        server = new MockAllianceServer(); 
        server.startServer();
    }

    /**
     * stop the mock server
     * @throws Exception if there is a problem
     */
    @Override
    public void tearDown() throws Exception {
        // Failures while stopping the server or sleeping are printed, not rethrown. This way
        // server is always cleared and super.tearDown always runs.
        try {
            if(null != server) {
                server.stopServer();
            }
            // Gives the stopped mock server a second before the next test's setUp starts another
            // one.
            Thread.sleep(1000);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
            
        server = null;
        super.tearDown();
    }
    
    /**
     * Test that we can connect to alliance
     */
    public void testConnect() throws Exception {
        AllianceOnlineConnectionTestHelper.testConnect(server);
    }
    
    /**
     * test that use default data source value is true and 
     * data source is Alliance
     */
    public void testDataSourceIsDefault() throws Exception {
        AllianceOnlineConnectionTestHelper.testDataSourceIsDefault();
    }
    
    /**
     * test that the special characters needed by the encoder have
     * proper values.
     * @throws Exception
     */
    public void testSearchTermEncoding() throws Exception {
        AllianceOnlineConnectionTestHelper.testSearchTermEncoding();
    }
    
    /**
     * test that the check for alliance exception works in all its
     * various forn
     * @throws Exception
     */
    public void testCheckForAllianceException() throws Exception {
        AllianceOnlineConnectionTestHelper.testCheckForAllianceException();
    }
    
    /**
     * test that we can detect when the reply string is invalid
     */
    public void testIsValidCustomerNumber() throws Exception {
        AllianceOnlineConnectionTestHelper.testIsValidCustomerNumber(server);
    }
    
    /**
     * test that we can do a search and have the unwanted subject headings
     * removed.
     */
    public void testGetMarcRecordAndRemoveUnwantedSubjectHeadings() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetMarcRecordAndRemoveUnwantedSubjectHeadings(server);
    }
    
    /**
     * test a search when the removal of unwanted subject headings
     * is turned off in the system setting.
     */
    public void testGetMarcRecordAndRemoveUnwantedSubjectHeadingsIsDisabled() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetMarcRecordAndRemoveUnwantedSubjectHeadingsIsDisabled(server);
    }
    
    /**
     * test that we can do an LCCN search and get a record back
     */
    public void testGetMarcRecordLccn() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetMarcRecordLccn(server);
    }

    /**
     * test that we can do a search and get on record back
     */
    public void testGetMarcRecordIsbn() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetMarcRecordIsbn(server);
    }

    /**
     * test that we can do a search and get on record back
     */
    public void testGetMarcRecordIssn() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetMarcRecordIssn(server);
    }

    /**
     * test that we can a search and get multiple records back
     */
    public void testGetMultipleRecordsTitle() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetMultipleRecordsTitle(server);
    }

    /**
     * test the building of a marc record search command with multiple 
     * bibtypes.
     * @throws Exception
     */
    public void testLimitsByBibType() throws Exception {
        AllianceOnlineConnection conn = null;
        
        final String TITLE_SEARCH = "C";
        // Kept equal to the 10 passed to getMarcRecords below, so the registered commands describe
        // the same requests the connection sends.
        final int MAX_RESULTS = 10;
        
        BibMarc tmpBook = new BibMarc(2);
        tmpBook.addTag(tmpBook.createFixedTag(8));
        tmpBook.addTag(tmpBook.createSubfieldTag(245, ' ', ' ', 'a', "BOOK"));
        BibMarc tmpFilm = new BibMarc(5);
        tmpFilm.addTag(tmpFilm.createFixedTag(8));
        tmpFilm.addTag(tmpFilm.createSubfieldTag(245, ' ', ' ', 'a', "FILM"));
        BibMarc[] resultsList = new BibMarc[2];
        resultsList[0] = tmpBook;
        resultsList[1] = tmpFilm;
        // The arguments are customer, search type, search term, bibtype limit (null for none), hit
        // count and the records to return. ODDS2 is the same command name that appears as
        // cmd=ODDS2 in built search strings.
        MockCommand command = new MockAllianceServer.ODDS2Command("USEMOC", "TITLE", TITLE_SEARCH, null, MAX_RESULTS, resultsList);
        server.addMockCommand(command);
        
        // A new array is built rather than reusing the one above, so the command already
        // registered keeps its two-record result.
        resultsList = new BibMarc[1];
        resultsList[0] = tmpBook;
        // Registered under bibtype 2, so a search limited to 2 gets only the BOOK record. The
        // null-bibtype command above stands for an unlimited search and answers with both records,
        // BOOK first.
        command = new MockAllianceServer.ODDS2Command("USEMOC", "TITLE", TITLE_SEARCH, Integer.valueOf(2), MAX_RESULTS, resultsList);
        server.addMockCommand(command);

        resultsList = new BibMarc[1];
        resultsList[0] = tmpFilm;
        command = new MockAllianceServer.ODDS2Command("USEMOC", "TITLE", TITLE_SEARCH, Integer.valueOf(5), MAX_RESULTS, resultsList);
        server.addMockCommand(command);

        Collection c;
        Iterator iter;
        BibMarc marc;
        
        try {
            // The customer "USEMOC" must match the customer each mock command was registered
            // under, or the mock will not answer it.
            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            
            // fail if the wrong number of records come back
            // fail if the rights records do not come back
            c = conn.getMarcRecords("TITLE", TITLE_SEARCH, 10, 5, 0);
            Assert.assertEquals("Incorrect number of records returned", 1, c.size());
            iter = c.iterator();
            marc = (BibMarc) iter.next();
            Assert.assertEquals("Wrong title", "FILM", marc.getTitle());

            c = conn.getMarcRecords("TITLE", TITLE_SEARCH, 10, 2, 0);
            Assert.assertEquals("Incorrect number of records returned", 1, c.size());
            iter = c.iterator();
            marc = (BibMarc) iter.next();
            Assert.assertEquals("Wrong title", "BOOK", marc.getTitle());

            // A bibtype argument of 0 is expected to match the command registered with a null
            // bibtype. Both records come back, in the order they were put in the mock's result
            // array.
            c = conn.getMarcRecords("TITLE", TITLE_SEARCH, 10, 0, 0);
            Assert.assertEquals("Incorrect number of records returned", 2, c.size());
            iter = c.iterator();
            marc = (BibMarc) iter.next();
            Assert.assertEquals("Wrong title", "BOOK", marc.getTitle());
            marc = (BibMarc) iter.next();
            Assert.assertEquals("Wrong title", "FILM", marc.getTitle());
            
        } finally {
            if(null != conn) {
                conn.close();
                conn = null;
            }
        }
    }
        
    /**
     * test that building the marc command and passing it through
     * the url encoder, that we use the right emcoder
     * @throws Exception
     */
    public void testBuildMarcRecordSearchCommandWithUnicode() throws Exception {
        AllianceOnlineConnectionTestHelper.testBuildMarcRecordSearchCommandWithUnicode();
    }
    
    /**
     * test that we can a search and get multiple records back
     */
    public void testGetMultipleRecordsAuthor() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetMultipleRecordsAuthor(server);
    }

    /**
     * test that we can a search and get back no records
     */
    public void testGetNoRecords() throws Exception {
        AllianceOnlineConnectionTestHelper.testGetNoRecords(server);
    }

    /**
     * test that we can tell when Alliance Online is alive or not
     */
    public void testIsAllianceOnlineUpForTestingOnly() throws Exception {
        AllianceOnlineConnectionTestHelper.testIsAllianceOnlineUpForTestingOnly(server);
    }
    
    /**
     * test that we can tell we are getting the server name from the
     * config.
     * @throws Exception
     */
    public void testGetServer() throws Exception {
        try {
            this.server.resetAOLPort();
            
            AllianceOnlineConnection conn = new AllianceOnlineConnection(null, "1206599", "Alliance Online");
                    
            // Only the default name is expected while AOL_SERVER_LIVE_URL is unset. resetAOLPort
            // runs first so that port settings left by an earlier test do not leak into this one.
            assertEquals("Did not get default server name", "marc-service.example", conn.getServerName());

            // The same connection object must report the new value, so getServerName has to read
            // the setting on each call and not keep the value from construction.
            UtilTestSetup.setTestingSystemProperty("AOL_SERVER_LIVE_URL","xyz");
            assertEquals("Did not get config server name from config", "xyz", conn.getServerName());
        } finally {
            this.server.resetAOLPort();
        }
    }
    
    /**
     * test that build a marc recon command is behaving correctly
     * @throws Exception
     */
    public void testBuildReconCommand() throws Exception {
        AllianceOnlineConnection conn = new AllianceOnlineConnection(null, "1206599", "Alliance Online");
        String sessionID = MockCommand.getSessionID("1206599");

        BibMarc marc = new BibMarc();
        String reconCommand = conn.buildMarcRecordReconCommand(marc);
        // The recon command is compared as one exact string, so both parameter order and values
        // matter. For an empty BibMarc: db=default, rtype=0, count=1, and the session id
        // MockCommand derives from the customer number.
        assertEquals("Command string is wrong",
                "cmd=RECON"+
                "&customer=1206599"+
                "&db=default"+
                "&rtype=0"+
                "&app_source=Destiny"+
                "&count=1"+
                "&session_id="+sessionID,
                reconCommand);
    }

    /**
     * test that build a Lexile recon command is behaving correctly
     * @throws Exception
     */
    public void testBuildLexileCommand() throws Exception {
        AllianceOnlineConnection conn = new AllianceOnlineConnection(null, "1206599", "RPS Lexile");
        String sessionID = MockCommand.getSessionID("1206599");

        BibMarc marc = new BibMarc();
        String lexileCommand = conn.buildMarcRecordLexileCommand(marc);
        // The Lexile recon command uses db=lexile and has no rtype or count parameters, unlike the
        // plain recon command.
        assertEquals("Command string is wrong",
                "cmd=LEXILE_RECON"+
                "&customer=1206599"+
                "&db=lexile"+
                "&app_source=Destiny"+
                "&session_id="+sessionID,
                lexileCommand);
    }

    /**
     * test that we can timeout correctly and can recover from a timeout.
     */
    public void testTimeout() throws Exception {
        AllianceOnlineConnection conn = null;
        final String TITLE = "A Title";
        try {
            MockCommand command = new MockAllianceServer.ODDS2Command("USEMOC", "TITLE", TITLE, null, 1, new BibMarc[]{new BibMarc()});
            this.server.addMockCommand(command);
                        
            // tell the connection to timeout in 500 ms
            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            conn.setAOLTimeout(500);
            
            // we can get a good result first
            conn.getMarcRecords("TITLE", TITLE, 1, 0, 0);
                
            // tell the server to delay its reply by 1000 ms
            try {
                // The 1000 ms delay is twice the 500 ms timeout set above, so the reply arrives
                // after the connection has given up. ex.isTimeout() must be true, not merely some
                // AllianceException raised.
                this.server.setDataReturnDelay(1000);
                conn.getMarcRecords("TITLE", TITLE, 1, 0, 0);
                Assert.fail("Should have failed with timeout");
            } catch(AllianceException ex) {
                Assert.assertTrue("Should have timed out", ex.isTimeout());
            }
            
            // can we recover?
            conn.getMarcRecords("TITLE", TITLE, 1, 0, 0);
            
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        
    }
    
    /**
     * test that we can recon a good record.
     */
    public void testLexileGoodResult() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = 0;
            BibMarc inMarc = buildReconMarc();
            BibMarc outMarc = buildReconMarc();
            
            // Error code 0 is success: the mock replies with outMarc, and getLexileRecord must
            // return it.
            MockCommand command = new MockAllianceServer.LexileCommand("USEMOC", inMarc, outMarc, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "RPS Lexile");
            BibMarc result = conn.getLexileRecord(inMarc);

            assertNotNull(result);
            // inMarc and outMarc come from separate buildReconMarc calls, and each call stamps its
            // own random 001 value. Equality with outMarc therefore shows the record came from the
            // mock's reply and is not an echo of the input.
            assertTrue("raw marc compare", result.equals(outMarc));
            
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that we can recon a good record.
     */
    public void testReconGoodResult() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = 0;
            BibMarc inMarc = buildReconMarc();
            BibMarc outMarc = buildReconMarc();
            
            // Same contract as the Lexile test above, but through the recon command and the
            // "Alliance Online" data source.
            MockCommand command = new MockAllianceServer.ReconCommand("USEMOC", inMarc, outMarc, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            BibMarc result = conn.getReconRecord(inMarc);

            assertNotNull(result);
            assertTrue("raw marc compare", result.equals(outMarc));
            
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that we can recon a missed record.  This should return a null
     * result and an error code of -1007 
     */
    public void testReconMissResult() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1007;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.ReconCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            BibMarc result = null;
            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            try {
                result = conn.getReconRecord(inMarc);
                // Error code -1007 is a miss: the call must return null instead of throwing.
                assertNull(result);
            } catch (AllianceException aex) {
                fail("Should not throw AllianceException on a miss:"+aex.getMessage());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that we can recon a missed record.  This should return a null
     * result and an error code of -1007 
     */
    public void testLexileMissResult() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1007;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.LexileCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            BibMarc result = null;
            conn = new AllianceOnlineConnection(null, "USEMOC", "RPS Lexile");
            try {
                result = conn.getLexileRecord(inMarc);
                assertNull(result);
            } catch (AllianceException aex) {
                fail("Should not throw AllianceException on a miss:"+aex.getMessage());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a recon failure reports correctly and with the correct
     * error code -- except for 0  
     */
    public void testReconFailure() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.ReconCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            try {
                // Any nonzero code other than the -1007 miss must surface as an AllianceException
                // that carries the same code. This test uses -1; the tests below cover -1038,
                // -1039 and -1040.
                conn.getReconRecord(inMarc);
                fail("Should throw AllianceException on a failure");
            } catch (AllianceException aex) {
                assertEquals("Invalid Failure code", -1, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a recon failure reports correctly and with the correct
     * error code -- except for 0  
     */
    public void testLexileFailure() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.LexileCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "RPS Lexile");
            try {
                conn.getLexileRecord(inMarc);
                fail("Should throw AllianceException on a failure");
            } catch (AllianceException aex) {
                assertEquals("Invalid Failure code", -1, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a failure is reported on expiration 
     */
    public void testReconSubscription() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1038;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.ReconCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            try {
                conn.getReconRecord(inMarc);
                fail("Should throw AllianceException on an expiration");
            } catch (AllianceException aex) {
                assertEquals("Invalid Expired code", -1038, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a failure is reported on expiration 
     */
    public void testLexileSubscription() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1038;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.LexileCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "RPS Lexile");
            try {
                conn.getLexileRecord(inMarc);
                fail("Should throw AllianceException on an expiration");
            } catch (AllianceException aex) {
                assertEquals("Invalid Expired code", -1038, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a failure is reported on server down 
     */
    public void testReconServerDown() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1039;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.ReconCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            try {
                conn.getReconRecord(inMarc);
                fail("Should throw AllianceException on a servier down");
            } catch (AllianceException aex) {
                assertEquals("Invalid servier down code", -1039, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a failure is reported on server down 
     */
    public void testLexileServerDown() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1039;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.LexileCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "RPS Lexile");
            try {
                conn.getLexileRecord(inMarc);
                fail("Should throw AllianceException on a servier down");
            } catch (AllianceException aex) {
                assertEquals("Invalid servier down code", -1039, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a failure is reported on access denied 
     */
    public void testReconAccessDenied() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1040;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.ReconCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            try {
                conn.getReconRecord(inMarc);
                fail("Should throw AllianceException on a Access denied");
            } catch (AllianceException aex) {
                assertEquals("Invalid access denied code", -1040, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that a failure is reported on access denied 
     */
    public void testLexileAccessDenied() throws Exception {
        AllianceOnlineConnection conn = null;
        try {
            final int errorCode = -1040;
            BibMarc inMarc = buildReconMarc();
            
            MockCommand command = new MockAllianceServer.LexileCommand("USEMOC", inMarc, null, errorCode);
            this.server.addMockCommand(command);

            conn = new AllianceOnlineConnection(null, "USEMOC", "RPS Lexile");
            try {
                conn.getLexileRecord(inMarc);
                fail("Should throw AllianceException on a Access denied");
            } catch (AllianceException aex) {
                assertEquals("Invalid access denied code", -1040, aex.getErrorCode());
            }

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * test that we can get a good message back if we are unalbe to connect
     * to the server.
     */
    public void testReconUnableToConnect() throws Exception {
        AllianceOnlineConnection conn = null;
        // Port 4081 is where this test expects nothing to answer, so the connection cannot reach
        // the mock. The finally block restores the port for later tests.
        this.server.setAOLPort(4081);
        try {
            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            // A short timeout keeps the connection failure from stalling the test run.
            conn.setAOLTimeout(500);
            BibMarc inMarc = buildReconMarc();
            
            conn.getReconRecord(inMarc);
                    
            fail("Should not have gotten here");
        } catch (AllianceException aex) {
            // A connection failure has no server error code, so the exception carries 0. Its
            // message names the data source passed as the constructor's third argument, which is
            // why the Lexile variant expects "RPS Lexile" in the text.
            assertEquals("No error code on unavailable", 0, aex.getErrorCode());
            String expected = "Unable to connect with the Alliance Online service.  Please contact your administrator for assistance.";
            assertTrue("Unable to find '"+expected+"' in '"+aex.getMessage()+"'.", StringHelper.contains(aex.getMessage(), expected));
        } finally {
            if (conn != null) {
                conn.close();
            }
            this.server.resetAOLPort();
        }
    }
    
    /**
     * test that we can get a good message back if we are unalbe to connect
     * to the server.
     */
    public void testLexileUnableToConnect() throws Exception {
        AllianceOnlineConnection conn = null;
        this.server.setAOLPort(4081);
        try {
            conn = new AllianceOnlineConnection(null, "USEMOC", "RPS Lexile");
            conn.setAOLTimeout(500);
            BibMarc inMarc = buildReconMarc();
            
            conn.getLexileRecord(inMarc);
                    
            fail("Should not have gotten here");
        } catch (AllianceException aex) {
            assertEquals("No error code on unavailable", 0, aex.getErrorCode());
            String expected = "Unable to connect with the RPS Lexile service.  Please contact your administrator for assistance.";
            assertTrue("Unable to find '"+expected+"' in '"+aex.getMessage()+"'.", StringHelper.contains(aex.getMessage(), expected));
        } finally {
            if (conn != null) {
                conn.close();
            }
            this.server.resetAOLPort();
        }
    }
    
    /**
     * test that the commands pattern is built correctly for subject search
     */
    public void testbuildMarcRecordSearchCommandForSubject() throws Exception {
        AllianceOnlineConnection conn = null;
        // Building a command string needs no live server, so the port is pointed at 4081 and reset
        // in finally.
        this.server.setAOLPort(4081);
        try {
            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            // A random 5 to 10 character term is decomposed with NFKD before use. The expected
            // sterm is that same string passed through URLHelper.encodeURL, so the test checks
            // which encoder is applied, not fixed text.
            String searchString = RandomHelper.getChars(RandomHelper.getInteger(5,10));
            searchString = Normalizer.normalize(searchString, Normalizer.NFKD, 0x10000);
            String result = conn.buildMarcRecordSearchCommand("SUBJECT", searchString, null, 1, 0);
            // Parameter order is part of the expected string: cmd, customer, db, stype, sterm,
            // hits, desccatform, session_id. The last two call arguments, 1 and 0, appear as
            // hits=1 and desccatform=0.
            StringBuilder expected = new StringBuilder();
            expected.append("cmd=").append("ODDS2");
            expected.append("&customer=").append(URLHelper.encodeURL("USEMOC"));
            expected.append("&db=").append("default");
            expected.append("&stype=").append("SUBJECT");
            expected.append("&sterm=").append(URLHelper.encodeURL(searchString));
            expected.append("&hits=").append("1");
            expected.append("&desccatform=").append("0");
            expected.append("&session_id=").append(MockCommand.getSessionID("USEMOC"));
                
            assertEquals("Wrong command string", expected.toString(), result);
        } catch (AllianceException aex) {
            // connection errors are ignored here
        } finally {
            if (conn != null) {
                conn.close();
            }
            this.server.resetAOLPort();
        }
    }
    
    /**
     * test that the command patterns is built correctly for bibtype search
     */
    public void testbuildMarcRecordSearchCommandForBibType() throws Exception {
        AllianceOnlineConnection conn = null;
        this.server.setAOLPort(4081);
        try {
            conn = new AllianceOnlineConnection(null, "USEMOC", "Alliance Online");
            String searchString = RandomHelper.getChars(RandomHelper.getInteger(5,10));
            searchString = Normalizer.normalize(searchString, Normalizer.NFKD, 0x10000);
            String result = conn.buildMarcRecordSearchCommand("TITLE", searchString, null, 1, 0);
            StringBuilder expected = new StringBuilder();
            expected.append("cmd=").append("ODDS2");
            expected.append("&customer=").append(URLHelper.encodeURL("USEMOC"));
            expected.append("&db=").append("default");
            expected.append("&stype=").append("TITLE");
            expected.append("&sterm=").append(URLHelper.encodeURL(searchString));
            expected.append("&hits=").append("1");
            expected.append("&desccatform=").append("0");
            expected.append("&session_id=").append(MockCommand.getSessionID("USEMOC"));
                
            assertEquals("Wrong command string", expected.toString(), result);
            
            // bibtype is added only when a non-null bibtype is passed, and it goes after
            // session_id. For example, 5 adds "&bibtype=5" to the end of the earlier string.
            expected.append("&bibtype=").append(5);
            result = conn.buildMarcRecordSearchCommand("TITLE", searchString, new Integer(5), 1, 0);
            assertEquals("Wrong command string", expected.toString(), result);
        } catch (AllianceException aex) {
            // connection errors are ignored here
        } finally {
            if (conn != null) {
                conn.close();
            }
            this.server.resetAOLPort();
        }
    }
    
    /**
     * build a marc record that can be used for testing recon
     * @return the marc record
     */
    public BibMarc buildReconMarc() throws Exception {
        BibMarc marc = new BibMarc();

        // Tag 001 gets a random integer, so two records built here normally differ. Tag 245 $a
        // always holds "Title".
        marc.addTag(marc.createFixedTag(1, String.valueOf(RandomHelper.getInteger())));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Title")));
        return marc;
    }
    
    /**
     * main method you just run these tests.
     * @param args
     */
    public static void main(String[] args) throws Exception {
        // Logging is configured before the runner starts, because running from main bypasses any
        // outer test harness.
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] {
                AllianceOnlineConnectionHttpTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * method to create the test suite if we are running the whole thing
     *
     * @return - a test runnable
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so this branch is always taken and the suite comes from
        // getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(AllianceOnlineConnectionHttpTest.class);
        }
        return newSuite;
    }
    
    /**
     * Created in setUp and set back to null in tearDown, so it is only valid inside a test method.
     */
    private MockAllianceServer server = null;

}

/*
 * Checks how BaseException detects deadlocks, reports its cause, builds messages and prints stack
 * traces, and that a BaseException thrown by a facade bean leaves no inserted row behind. Deadlock
 * detection is probed with an SQLException carrying deadlock text, with known deadlock wording
 * anywhere in the chain, and with a ConcurrencyException at any depth, even under an EJBException.
 * suite() wraps the chosen tests in a UtilTestSetup kept in a static field, and
 * testBaseExceptionRollsbackTransaction takes its connection from it, so that test relies on
 * suite() having run. Without the test_type property only
 * testGetRealCauseReturnsRealCauseException is run.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.EJBException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The Class BaseExceptionTest.
 */
public class BaseExceptionTest extends DestinyTestCase {
    /** The Constant TEST_ALL_TEST_TYPE. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /** The setup. */
    private static UtilTestSetup setup;

    /**
     * Instantiates a new base exception test.
     * 
     * @param Name_
     *            the name_
     */
    public BaseExceptionTest(String Name_) {
        super(Name_);
    }

    /**
     * Sets the up.
     * 
     * @throws Exception
     *             the exception
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Tear down.
     * 
     * @throws Exception
     *             the exception
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Each throw is caught at once so the next case can wrap what was caught; the nesting builds
     * chains of growing depth and checks isFromDeadlock() at every level.
     */
    public void testConcurrency() throws Exception {
        // Arguments are message, SQL state and vendor code; the message already holds the deadlock
        // text and the code is 1205, and only this combination is asserted.
        SQLException sqlEx = new SQLException("Transaction (Process ID 52) was deadlocked on lock resources with another process and has been chosen as the deadlock victim. Rerun the transaction", "state", 1205);
        try {
            throw sqlEx;
        } catch(SQLException ex) {
            try {
                throw new BaseException("Some string", sqlEx);
            } catch(BaseException bex) {
                assertTrue("Should have detected deadlock by SQLException", bex.isFromDeadlock());
                // Wrapping must keep the SQLException in the printed stack trace, not just set the
                // flag.
                assertTrue("exception should still have full stack trace", StringHelper.stackTraceContains(bex, "SQLException"));
                
                // Deadlock text variations without a deadlock SQLException must still be detected
                try {
                    throw new BaseException("outerException this one does NOT have the deadlock straight from SQL, but has deadlock text so should be found (deadlocked on lock resources with another process)");
                } catch(BaseException ex1){
                    try {
                        throw new BaseException("Some string", ex1);
                    } catch(BaseException bex1){
                        assertTrue(bex1.isFromDeadlock());
                        try {
                           // A second wording, with braces around lock, must also be found when it
                           // sits only in the message of a wrapped BaseException.
                           throw new BaseException("outerException this one does NOT have the deadlock straight from SQL, but has another version of the deadlock text we've seen, "
                                   + "so should be found (deadlocked on {lock} resources with another process)");
                        } catch(BaseException ex2){
                            try {
                                throw new BaseException("Some string", ex2);
                            } catch(BaseException bex2){
                                assertTrue(bex2.isFromDeadlock());
                                try {
                                    // A ConcurrencyException counts as a deadlock on its own; its
                                    // message here has no deadlock text.
                                    throw new ConcurrencyException(1, "outerException is a concurrency exception"); 
                                } catch(ConcurrencyException ex3){
                                    assertTrue("should always be a deadlock exception", ex3.isFromDeadlock());
                                    try {
                                        throw new BaseException("should be a deadlock because contains a concurrency", ex3);
                                    } catch(BaseException bex3){
                                        assertTrue(bex3.isFromDeadlock());
                                        try {
                                            // A non-BaseException layer in between must not hide
                                            // the ConcurrencyException from the outer
                                            // BaseException's check.
                                            throw new EJBException("wrap concurrency ex in ejb", ex3);
                                        } catch(EJBException ejbex){ 
                                            try {
                                                throw new BaseException("now we have concurrency nested in bowels of base - should still be from deadlock", ejbex);
                                            } catch(BaseException xxex) {
                                                assertTrue("ConcurrencyException ANYWHERE in stack trace means deadlock", xxex.isFromDeadlock());
                                            }
                                        }
                                    }
                                }
                            }   
                         }
                    }
                }
            }
        }
    }
   
    public void testNotDeadlock() throws Exception {
        // Neither the message nor vendor code 100 matches a deadlock, so the flag must stay false.
        SQLException sqlEx = new SQLException("Monkey Butt so says Quill", "state", 100);
        try {
            throw new BaseException("Some string", sqlEx);
        } catch(BaseException bex) {
            assertTrue("We should not have detected a concurrency problem", !bex.isFromDeadlock());
        }
    }
    
    /**
     * Calls the static text check directly: only the second message contains the deadlock phrase.
     */
    public void testContainsDeadlockText() throws Exception {
        try {
            throw new BaseException("not the deadlock text we're looking for");
        } catch(Exception ex) {
            assertTrue("should NOT have a deadlock message", !ConcurrencyException.containsDeadlockText(ex));
            try {
                throw new BaseException("this one has the (deadlocked on lock resources with another process) text we're looking for");
            } catch(Exception ex1) {
                assertTrue("should have a deadlock message", ConcurrencyException.containsDeadlockText(ex1));
            }
        }
    }
    
    public void testBaseExceptionRollsbackTransaction() throws Exception
    {
        UtilTestFacade facade = null;
        // The connection comes from the static setup built in suite(); it is taken before the try
        // so the finally block can use it.
        Connection conn = setup.getConnection();

        try {
            // The facade is looked up by its bean class; the call must end in BaseException,
            // otherwise fail() is reached.
            facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
    
            String sql = "INSERT INTO SeqTable VALUES ('MyName', 13)";
            // Should insert 1 row then throw BaseException and insert should be rolled back
            try {
                facade.remoteThrowBaseExceptionAfterSQL(sql);
                fail("Expected BaseException");
            } catch (BaseException ex) {
                // Expected.
            }
            
            // A count of 0 means the row inserted through the facade did not persist once the
            // exception was thrown.
            assertEquals("Row should have been rolled back", 
                    0L, 
                    DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SeqTable WHERE SeqName='MyName'"));
        }
        finally {
            // Removes any MyName row whatever the outcome, so a row that did persist does not stay
            // for later runs.
            DbUtilCommon.executeUpdate(conn, "DELETE FROM SeqTable WHERE SeqName='MyName'");
        }
    }
   
    public void testGetCauseReturnsRootException() {
    	// A plain exception passed in stays the cause with its type unchanged.
    	BaseException ex = new BaseException("", new IOException());
        assertNotNull("cause should not be null", ex.getCause());
        assertEquals("cause should be IOException", IOException.class.getName(), ex.getCause().getClass().getName());
    }
    
    public void testGetRealCauseReturnsRealCauseException() {
    	// With UnauthorizedAccessException wrapped, getCause() must be null while getRealCause()
    	// still returns it.
    	BaseException ex = new BaseException("", new UnauthorizedAccessException("hungry hippos"));
        assertNull("cause should be null since its UnauthorizedAccessException is a base exception", ex.getCause());
        assertEquals("real cause should be UnauthorizedAccessException", UnauthorizedAccessException.class.getName(), ex.getRealCause().getClass().getName());
    }

    public void testRewrapRootException() {
    	/* A BaseException whose cause is another BaseException is rewrapped, so the nested
    	 * BaseException does not show up as the cause while its message and stack trace are kept. */
    	// ensure we do really wrapping
    	try {
    		// The chain is BaseException("Parent exception") around BaseException("Root
    		// BaseException") around Exception("Root Exception"), and every assertion below reads
    		// that chain.
    		throwExceptionOuter();
    	} catch(Exception ex) {
    		// After rewrapping the cause must not be a BaseException
    		assertTrue("Root cause should not be BaseException", !(ex.getCause() instanceof BaseException));
    		// The merged message keeps the outer text, then a newline and a Wrapping line naming
    		// the inner class, for example "Parent exception\nWrapping (...BaseException)
    		// MESSAGE:".
    		assertTrue("All messages should be preserved", StringHelper.contains(ex.getMessage(), "Parent exception\nWrapping (" + BaseException.class.getName() + ") MESSAGE:"));
    		StringWriter writer = new StringWriter();
    		ex.printStackTrace(new PrintWriter(writer));
    		// The stack trace may show either the plain or the compiled method names
    		assertTrue("Stack trace should be from first baseexception in stack trace\n" + writer.toString(), StringHelper.contains(writer.toString(), "throwExceptionOuter") || StringHelper.contains(writer.toString(),  "BaseExceptionTest.a"));
    		assertTrue("Stack trace should be from first baseexception in stack trace\n" + writer.toString(), StringHelper.contains(writer.toString(), "throwExceptionInner") || StringHelper.contains(writer.toString(), "BaseExceptionTest.b"));
    		// The root marker and the innermost message show that the plain Exception at the
    		// bottom is printed too.
    		assertTrue("stack trace should contain root exception in stack trace\n" + writer.toString(), StringHelper.contains(writer.toString(), "---ROOT EXCEPTION IS AS FOLLOWS---"));
    		assertTrue("stack trace should contain root exception in stack trace\n" + writer.toString(), StringHelper.contains(writer.toString(), "Root Exception"));
    		
    	}
    	// A single wrap around a plain exception also prints the root section.
    	BaseException ex = new BaseException("Parent exception", new Exception("Root Exception"));
    	assertTrue("All messages should be preserved", StringHelper.contains(ex.getMessage(), "Parent exception"));
    	StringWriter writer = new StringWriter();
    	ex.printStackTrace(new PrintWriter(writer));
    	assertTrue("stack trace should contain root exception", StringHelper.contains(writer.toString(), "---ROOT EXCEPTION IS AS FOLLOWS---"));
    	assertTrue("stack trace should contain root exception", StringHelper.contains(writer.toString(), "Root Exception"));
    	
    	// With no cause the trace has no root section.
    	ex = new BaseException("Only Exception");
    	assertNull("should not have a root exception", ex.getCause());
    	assertTrue(StringHelper.contains(ex.getMessage(), "Only Exception"));
    	writer = new StringWriter();
    	ex.printStackTrace(new PrintWriter(writer));
    	assertTrue("Should not have root in stack trace", !StringHelper.contains(writer.toString(), "---ROOT EXCEPTION IS AS FOLLOWS---"));
    }
    /**
     * Inner link of the chain: a BaseException that already has a plain root cause.
     */
    private void throwExceptionInner() throws Exception {
    	throw new BaseException("Root BaseException", new Exception("Root Exception"));
    }
    /**
     * Outer link: catches the inner BaseException and wraps it again, producing the
     * BaseException-in-BaseException chain that must be rewrapped.
     */
    private void throwExceptionOuter() throws Exception {
    	try {
    		throwExceptionInner();
    	} catch(Exception ex) {
    		throw new BaseException("Parent exception", ex);
    	}
    }
    
    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {
        String testCaseName[] = {BaseExceptionTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the test suite; the test methods are selected by
     * getSpecificTestMethods when the 'test_type' property is set.
     * 
     * @return the suite
     */
    public static Test suite() {
        String testType = "";

        testType = java.lang.System.getProperty("test_type");

        // Without test_type the suite holds just this one test, so countTestCases() is 1 and only
        // a set property switches to getSpecificTestMethods.
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new BaseExceptionTest("testGetRealCauseReturnsRealCauseException"));
        
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)){
            newSuite = getSpecificTestMethods(BaseExceptionTest.class);
        }

        // Replaced on each suite() call; the tests reach the shared setup through this static
        // field.
        setup = new UtilTestSetup(newSuite);
        
        return setup;
    }
}

/*
 * Checks that a ContextAwareMap keeps separate entries per district context: a key put under one
 * context reads back only while that context is set on the current thread. setUp saves the
 * thread's district context and tearDown restores it, so later tests see the original context.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;

import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Tests consortium functionality to ensure that we are
 * setting data based on district context.
 *
 */
public class ContextAwareMapTest  extends TestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    
    /**
     * Constructor
     * @param Name_
     */
    public ContextAwareMapTest(String Name_) {
        super(Name_);
    }

    DistrictContext originalThreadContext=null;
    @Override
	public void setUp() throws Exception {
    	originalThreadContext = UserContext.getMyThreadUserContext().getDistrictContext();
    }
    
    @Override
	public void tearDown() throws Exception {
    	UserContext.getMyThreadUserContext().setDistrictContext(originalThreadContext);
    }
	
	public void testSimple()
	{
		Map map = null;
		try {
			 map = new ContextAwareMap();
		} catch(ContextAwareObject.InvalidTypeException e)
		{
			fail("Should construct");
		}
		final String CONTEXT_A ="wextawwe-A";
		final String CONTEXT_B ="wextawwe-B";
		final ContextManager contextManager = ContextManager.getContextManager();
		try
		{
			final String KEY_A ="keya";
			final String KEY_B ="keyb";
			DistrictContext ctxA = contextManager.getOrCreateDistrictContext(CONTEXT_A);
			DistrictContext ctxB = contextManager.getOrCreateDistrictContext(CONTEXT_B);
			UserContext.getMyThreadUserContext().setDistrictContext(ctxA);
			// Key and value are the same string, and only presence matters, so a null from get
			// means the key is absent in the current context.
			map.put(KEY_A,KEY_A);
			UserContext.getMyThreadUserContext().setDistrictContext(ctxB);
			map.put(KEY_B,KEY_B);			
			
			assertNull("Key A should not be associated with ctxB",map.get(KEY_A));
			assertNotNull("Key B should be associated with ctxB",map.get(KEY_B));
			
			// Returning to ctxA must still find KEY_A, which shows its map was kept while ctxB was
			// active.
			UserContext.getMyThreadUserContext().setDistrictContext(ctxA);
			assertNull("Key B should not be associated with ctxB",map.get(KEY_B));
			assertNotNull("Key A should be associated with ctxB",map.get(KEY_A));
			
			
		} finally
		{
			// Removes the contexts by the same literal names that were passed to
			// getOrCreateDistrictContext.
			contextManager.removeDistrictContext("wextawwe-A");
			contextManager.removeDistrictContext("wextawwe-B");
		}
	}

    /**
     * Method main
     * @param args
     */
    public static void main(String[] args) {
    	// Sets up default console logging for log4j before the text test runner starts.
    	org.apache.log4j.BasicConfigurator.configure();
        String[] testCaseName = { ContextAwareMapTest.class.getName() };
        junit.textui.TestRunner.main(testCaseName);
    }
    
    /**
     * Method suite
     * @return Test
     */
    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new empty TestSuite counts zero tests, so this branch runs whatever test_type holds,
        // and the suite covers every test method of the class.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(ContextAwareMapTest.class);
        }
        return new CommonUtilsTestSetup(newSuite);

    }

}

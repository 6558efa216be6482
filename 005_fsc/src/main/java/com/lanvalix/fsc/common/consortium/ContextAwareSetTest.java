/*
 * Checks that a ContextAwareSet keeps a separate set for each district context. The test takes two
 * named contexts from the shared context manager, switches the thread's district context between
 * them, and adds one key under each. setUp saves the thread's district context and tearDown puts
 * it back, so the test can switch contexts freely.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;

import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class ContextAwareSetTest extends TestCase
{
 static public final String TEST_ALL_TEST_TYPE = "UNIT";

  public ContextAwareSetTest( String Name_ )
  {
    super( Name_ );
  }

  DistrictContext originalThreadContext = null;

  public void setUp() throws Exception
  {
    originalThreadContext = UserContext.getMyThreadUserContext().getDistrictContext();
  }


  public void tearDown () throws Exception
  {
    UserContext.getMyThreadUserContext().setDistrictContext( originalThreadContext );
  }

  public void testSimple()
  {
    Set set = null;
    try
    {
      // Construction must not throw InvalidTypeException, because the set's delegate accepts any
      // value type.
      set = new ContextAwareSet();
    }
    catch (ContextAwareObject.InvalidTypeException e)
    {
      fail("Should construct");
    }

    final String CONTEXT_A = "wextawwe-A";
    final String CONTEXT_B = "wextawwe-B";
    ContextManager contextManager = ContextManager.getContextManager();
    try
    {
      final String KEY_A = "keya";
      final String KEY_B = "keyb";

      DistrictContext ctxA = contextManager.getOrCreateDistrictContext(CONTEXT_A);
      DistrictContext ctxB = contextManager.getOrCreateDistrictContext(CONTEXT_B);

      UserContext.getMyThreadUserContext().setDistrictContext(ctxA);
      set.add(KEY_A);

      // From here on the set works on ctxB's own set, so the key added under ctxA must not show
      // up.
      UserContext.getMyThreadUserContext().setDistrictContext(ctxB);
      set.add(KEY_B);
      assertFalse("Key A should not be associated with ctxB", set.contains(KEY_A));
      assertTrue("Key B should be associated with ctxB", set.contains(KEY_B));

      // Switching back to ctxA must bring back ctxA's set, which still holds only KEY_A.
      UserContext.getMyThreadUserContext().setDistrictContext(ctxA);
      assertFalse("Key B should not be associated with ctxB", set.contains(KEY_B));
      assertTrue("Key A should be associated with ctxB", set.contains(KEY_A));

    }
    finally
    {
      // Both contexts are removed in finally, even when an assertion fails.
      contextManager.removeDistrictContext(CONTEXT_A);
      contextManager.removeDistrictContext(CONTEXT_B);
    }
  }


  public static void main( String[] args )
  {
    BasicConfigurator.configure();
    String [] testCaseName  = { ContextAwareSetTest.class.getName() };
    TestRunner.main( testCaseName );
  }

  public static Test suite()
  {
    final String testType = System.getProperty("test_type");
    // No single test is added to this suite, so countTestCases() is 0 and the whole class always
    // runs.
    TestSuite newSuite = new TestSuite();
    // Run all tests in this file when a test type is given or no single test was added
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      newSuite = new TestSuite(ContextAwareSetTest.class);

    return new CommonUtilsTestSetup(newSuite);
  }

}

package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.tagext.Tag;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the com.lanvalix.fsc.destiny.client.common.jsptag.OutlinedTableTag class.
 *
 * @see com.lanvalix.fsc.destiny.client.common.jsptag.OutlinedTableTag
 */
public final class OutlinedTableTagTest extends DestinyTestCase
{
/**
 *  TEST_ALL_TEST_TYPE is the unit test classification. <p>
 *
 *  Unit tests test a single class or method. <p>
 *
 */
  final public static String TEST_ALL_TEST_TYPE = "UNIT";

/**
 *  Class constructor. <p>
 *
 *  @param  testName
 */
  public OutlinedTableTagTest(String testName) {
    super(testName);
  }

  /**
   * reference to the concrete setup for the JUnit test harness that 
   * defines which tests get run.
   */

  private static BaseTestSetup setup = null;

  /**
   * Returns the baseTestSetup
   */
  public BaseTestSetup getSetup()
  {
    return setup;
  }


  public void setUp() throws Exception
  {
    super.setUp();
  }

  public void tearDown() throws Exception
  {
    super.tearDown();
  }


  /**
   * Tests the return codes and output of the tag's start and end.
   */
  public void testOutputTable() throws Exception
  { 
    int action = 0;

  

    OutlinedTableTag myTag = new OutlinedTableTag();
    DestinyMockPageContext context = new DestinyMockPageContext();
    myTag.setPageContext(context);

    String result;
		

    // Start must return EVAL_BODY_INCLUDE, so the tag's body is written straight into the page
    // rather than buffered.
    action = myTag.doStartTag();
    assertEquals("EVAL_BODY_INCLUDE", Tag.EVAL_BODY_INCLUDE, action);
    result = context.getOutput();
    
    action = myTag.doEndTag();
    assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);
    result = context.getOutput();
    // Only that some output exists is checked after the end tag; its markup is not compared.
    assertNotNull(result);
  }




  /**
   * Runs this test case with DestinyTestRunner.
   */
  public static void main(String args[])
  {
    DestinyConfigurator.configure();
    String[] testCaseName = {OutlinedTableTagTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Run just the methods that have been marked for this test
   * type.
   */
  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    
    TestSuite newSuite = new TestSuite();
    
    // Fall back to the methods marked for the test type when the suite is empty.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
        // newSuite is always empty at this point, so this branch always runs.
        newSuite = getSpecificTestMethods(OutlinedTableTagTest.class);
    }
    
    // Tests reach setup only through this static field, which only suite() assigns.
    setup = new BaseTestSetup(newSuite);
    return setup;
  }

}

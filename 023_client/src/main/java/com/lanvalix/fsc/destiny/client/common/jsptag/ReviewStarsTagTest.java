package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the ReviewStarsTag class and various use cases involved with its output.
 */
public final class ReviewStarsTagTest extends DestinyTestCase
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
  public ReviewStarsTagTest(String testName) {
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
   * Test tag for alt text.
   */
  public void testStarsAltText() throws Exception
  { 
    try
    {
      setup.trackAdds();

      DestinyMockPageContext context = new DestinyMockPageContext();
      
      // No district config is added here, so the expected alt text uses a period as the decimal
      // mark.
      SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());

      context.setAttribute("sessionStoreProxyKey", store);
  
      ReviewStarsTag tag = new ReviewStarsTag();
      tag.setPageContext(context);

      // The same tag is reused; each doStartTag recomputes the alt text from the latest value.
      tag.setValue(new Double(1));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1.0", tag.getAltText());

      tag.setValue(new Double(1.5));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1.5", tag.getAltText());

      // Values round to the nearest half star: 1.33 is 0.17 from 1.5 but 0.33 from 1.0, so it
      // becomes 1.5.
      tag.setValue(new Double(1.33));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1.5", tag.getAltText());  
      
      // 1.67 is 0.17 from 1.5 and 0.33 from 2.0, so it rounds down to 1.5.
      tag.setValue(new Double(1.67));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1.5", tag.getAltText());
      
      // 1.76 is 0.24 from 2.0 and 0.26 from 1.5, so it rounds up to 2.0.
      tag.setValue(new Double(1.76));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 2.0", tag.getAltText());  

      // 1.21 is 0.21 from 1.0 and 0.29 from 1.5, so it rounds down to 1.0.
      tag.setValue(new Double(1.21));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1.0", tag.getAltText());      
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Test tag for alt text with locale that uses comma rather than decimal in numbers.
   */
  public void testStarsAltText_localeCommaForDecimal() throws Exception
  { 
    try
    {
      setup.trackAdds();
      
      // With the ca,ES district locale the alt text uses a comma as the decimal mark; the rounding
      // to half stars is unchanged.
      setup.add(TestConfigDistrict.getInstance("ca,ES, "));

      DestinyMockPageContext context = new DestinyMockPageContext();
      
      SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());

      context.setAttribute("sessionStoreProxyKey", store);
  
      ReviewStarsTag tag = new ReviewStarsTag();
      tag.setPageContext(context);

      tag.setValue(new Double(1));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1,0", tag.getAltText());

      tag.setValue(new Double(1.5));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1,5", tag.getAltText());

      tag.setValue(new Double(1.33));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1,5", tag.getAltText());  
      
      tag.setValue(new Double(1.67));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1,5", tag.getAltText());
      
      tag.setValue(new Double(1.76));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 2,0", tag.getAltText());  

      tag.setValue(new Double(1.21));
      tag.doStartTag();
      assertEquals("Wrong alt text", "Stars: 1,0", tag.getAltText());      
    }
    finally
    {
      setup.removeAdds();
    }
  }


  /**
   * Runs this test case with DestinyTestRunner.
   */
  public static void main(String args[])
  {
    DestinyConfigurator.configure();
    String[] testCaseName = {ReviewStarsTagTest.class.getName()};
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
        // newSuite is always empty here, so the branch always runs.
        newSuite = getSpecificTestMethods(ReviewStarsTagTest.class);
    }
    
    // The test methods rely on this static field, so suite() must run before them.
    setup = new BaseTestSetup(newSuite);
    return setup;
  }    
}

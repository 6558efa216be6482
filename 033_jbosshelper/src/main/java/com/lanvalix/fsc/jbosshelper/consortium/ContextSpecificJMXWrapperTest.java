/*
 * Checks that ContextSpecificJMXWrapper.AnnotationLimiter excludes methods without
 * @ContextSpecificMethod and keeps annotated ones. It builds a local class with one method of each
 * kind and passes their Method objects to excludeMethod. The test is run through DestinyTestRunner
 * from main or through suite().
 */
package com.lanvalix.fsc.jbosshelper.consortium;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;

public class ContextSpecificJMXWrapperTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public ContextSpecificJMXWrapperTest(final String Name_)
  {
    super(Name_);
  }

  /**
   * Left empty because the single test builds everything it needs itself.
   */
  @Override
  public void setUp() throws Exception
  {

  }

  @Override
  public void tearDown() throws Exception
  {

  }

  /**
   * Verify that methods annotated with the method level annotation return false when calling excludeMethod, and those
   * without return true.
   */
  public void testAnnotationLimiter() throws Exception
  {

    // Both methods are public because Class.getMethod finds only public methods. The annotation
    // has runtime retention, so isAnnotationPresent can see it.
    class SimpleBean
    {

      @ContextSpecificMethod
      public void hasAnnotation()
      {
      }

      public void doesNotHaveAnnotation()
      {
      }
    }

    ContextSpecificJMXWrapper.AnnotationLimiter limiter = new ContextSpecificJMXWrapper.AnnotationLimiter();

    Method methodWithAnnotation = SimpleBean.class.getMethod("hasAnnotation");
    Method methodWithOutAnnotation = SimpleBean.class.getMethod("doesNotHaveAnnotation");

    assertFalse("method with annotation", limiter.excludeMethod(methodWithAnnotation));
    assertTrue("method with annotation", limiter.excludeMethod(methodWithOutAnnotation));

  }

  public static void main(final String[] args)
  {
    BasicConfigurator.configure();

    final String[] testCaseName =
    { ContextSpecificJMXWrapperTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();

    // An empty new suite always meets this condition, so the suite returned is always the one
    // getSpecificTestMethods builds for this class.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
      newSuite = getSpecificTestMethods(ContextSpecificJMXWrapperTest.class);
    }

    return newSuite;
  }
}

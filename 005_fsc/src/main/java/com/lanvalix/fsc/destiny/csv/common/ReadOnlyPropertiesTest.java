/*
 * JUnit 3 tests for ReadOnlyProperties.load(File): a file that does not exist must return false,
 * and an empty file must return true, because processLines accepts zero lines. suite() builds the
 * test suite and main runs this class through the text runner.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.FileHelper;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ReadOnlyPropertiesTest extends TestCase 
{
  public final static String TEST_ALL_TEST_TYPE = "UNIT";
  public final static String TEST_MODE = "DISTRICT" ;

  public ReadOnlyPropertiesTest(String name)
  {
    super(name);
  }

  public void setUp() throws Exception 
  {
    super.setUp();
  }

  public void tearDown() throws Exception 
  {
    super.tearDown();
  }

//-------------------- testLoadNonExistentFile() --------------------//

  public void testLoadNonExistentFile() throws Exception
  {
    ReadOnlyProperties props = new ReadOnlyProperties();
    // The name only has to refer to a file that does not exist in the working directory.
    boolean result = props.load(new File("your.mom"));
    assertFalse(result);
  }

//-------------------- testLoadEmptyFile() --------------------//

  public void testLoadEmptyFile() throws Exception
  {
    File emptyFile = null;
    try { 
      // The finally block deletes the temp file even when the assertion fails.
      emptyFile = FileHelper.createTempFile("temp", ".$$$");
      ReadOnlyProperties props = new ReadOnlyProperties();
      boolean result = props.load(emptyFile);
      assertTrue(result);
    }
    finally {
      if (emptyFile != null)
        emptyFile.delete();
    }
  }

//-------------------- end test methods --------------------//

  public static Test suite() 
  {
    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();

    // newSuite has just been created with no tests, so countTestCases() is 0 and the full class
    // suite is built whatever test_type holds.
    if ((testType != null) || newSuite.countTestCases() < 1)
    {
      newSuite = new TestSuite(ReadOnlyPropertiesTest.class);
    }

    return newSuite;

  }

  public static void main(String[] args)
  {
    String[] testArgs = new String[] {
        "-noloading",
        ReadOnlyPropertiesTest.class.getName()
      };

    TestRunner.main(testArgs);
  }

}

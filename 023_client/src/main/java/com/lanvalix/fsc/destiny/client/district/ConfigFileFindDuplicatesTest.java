/*
 * Checks ConfigFileFindDuplicates.findDuplicatePropertyLines by writing small property texts to
 * temp files and comparing the returned report string with one built by getMessage or
 * getNoFoundMessage. The report is compared as a whole, so any change to its header, line format
 * or path text must be matched in those two helpers. testDoubleTokenProperties also sends
 * System.out to a temp file to check the warning printed for lines with more than one '='. suite()
 * wraps the chosen tests in a BaseTestSetup kept in the static setup field.
 */
package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public final class ConfigFileFindDuplicatesTest extends DestinyTestCase
{
  static Logger logger = Logger.getLogger(ConfigFileFindDuplicatesTest.class);
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  /**
   * Assigned only in suite(); no test in this class reads it.
   */
  private static BaseTestSetup setup = null;


  public ConfigFileFindDuplicatesTest(String Name_)
  {
    super(Name_);
  }


  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
  }


  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }


  /**
   * Each case writes a fresh temp file; line numbers in the expected report are 1-based and count
   * blank lines, and pairs are reported as key=value with the spaces removed.
   */
  public void testDuplicateProperties() throws Exception
  {
    StringBuilder sb = new StringBuilder();

    sb.append("server = x\n");
    sb.append("server2 = x\n");

    File file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    String result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found duplicate, should not have", getNoFoundMessage(file), result);

    sb = new StringBuilder();

    // This line has no '=', so it is not read as a property and only one server key exists.
    sb.append("server  x\n");
    sb.append("server = x\n");

    file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found duplicate, should not have", getNoFoundMessage(file), result);

    sb = new StringBuilder();

    sb.append("server = x\n");
    sb.append("\n ");
    sb.append("server = y\n");

    file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found incorrect simple duplicate",
      getMessage(file, new String[] {"server=y"}, new String[] {"server=x"},
      new int[] {3}, new int[] {1}), result);

    sb = new StringBuilder();

    sb.append("server  x\n");
    sb.append(" \n ");
    sb.append("server = x\n");
    sb.append("\n");

    file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found duplicate, should not have", getNoFoundMessage(file), result);

    sb = new StringBuilder();

    // Whitespace before the key and around '=' is ignored, and a repeated key counts as a
    // duplicate even when its value is the same.
    sb.append("  server   = x\n");
    sb.append("server=x\n");

    file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found incorrect duplicate with spaces",
      getMessage(file, new String[] {"server=x"}, new String[] {"server=x"},
      new int[] {2}, new int[] {1}), result);

    sb = new StringBuilder();

    sb.append("server = xo\n");
    sb.append("#server = x\n");

    file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found duplicate, should not have it is a comment", getNoFoundMessage(file), result);

    sb = new StringBuilder();

    // Lines starting with '#' are skipped even when every line is a comment with the same key.
    sb.append("#server = y\n");
    sb.append("#server = x\n");

    file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found duplicate, should not have it is a comment (same values)", getNoFoundMessage(file), result);

    sb = new StringBuilder();

    sb.append("server = 1x" + System.getProperty("line.separator"));
    sb.append("\n");
    sb.append("db = db1\n");
    sb.append("  server = 2x\n"); // 1st dup
    sb.append("servernodup = x\n");  // shouldn't find this
    sb.append("server = 3x\n");  // 2nd dup
    sb.append("no equal  inthis line\n");
    sb.append("#server = commentx\n"); // should be ignored
    sb.append("server = 4x\n");  // 3rd dup
    sb.append("db = db2\n");  // 4th dup

    file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
    result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

    assertEquals("found incorrect duplicates, should be 4",
      getMessage(file, new String[] {"server=2x", "server=3x", "server=4x", "db=db2"},
      new String[] {"server=1x", "server=2x", "server=3x", "db=db1"},
      new int[] {4, 6, 9, 10}, new int[] {1, 4, 6, 3}), result);
  }


  /**
   * Test property lines with more than one "=" in line.
   * This test captures the output and ensures that the correct log messages are generated.
   * @throws Exception
   */
  public void testDoubleTokenProperties() throws Exception
  {
    // Saved so the finally block puts System.out back even when an assertion fails.
    PrintStream origstream = System.out;
    File tmpOutFile = null;
    try
    {
      StringBuilder sb = new StringBuilder();

      sb.append("JDBC_URL=x=202\n");

      tmpOutFile = File.createTempFile("duplicateConfigPropsTest_", ".txt");
      // Autoflush is on, and the file is opened once and never truncated, so the second read
      // returns everything printed since this point.
      PrintStream logOutput = new PrintStream(new FileOutputStream(tmpOutFile, false), true);
      System.setOut(logOutput);

      File file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
      String result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

      assertEquals("found duplicate, should not have", getNoFoundMessage(file), result);

      logOutput.flush();
      String data = new String(FileHelper.readAll(tmpOutFile));

      // A JDBC_URL line with two '=' is not a duplicate and prints no warning.
      assertTrue("Should be empty", StringHelper.isEmpty(data));

      sb = new StringBuilder();

      sb.append("JDBC_DRIVER_CLASS=x=202\n");

      file = FileHelper.createTempFileFromString(sb.toString(), "UTF-8");
      result = ConfigFileFindDuplicates.findDuplicatePropertyLines(file.getPath());

      assertEquals("found duplicate, should not have", getNoFoundMessage(file), result);

      logOutput.flush();
      data = new String(FileHelper.readAll(tmpOutFile));

      assertFalse("Should NOT be empty", StringHelper.isEmpty(data));
      // The same line shape under JDBC_DRIVER_CLASS does print the warning; startsWith holds only
      // because the first check left the file empty.
      assertTrue("Output stream should contain a warning about two tokens.", data.startsWith("WARN- Property file contain a line with more than one '=':"));
    }
    finally
    {
      System.setOut(origstream);
    }
  }

  ///CLOVER:OFF
  private String getMessage(File file, String[] newValues, String[] oldValues,
    int[] lineNumber, int[] previousFoundLineNumber)
  {
    // The arrays are parallel, so each has one entry per duplicate: a banner, the count and path,
    // then one "new [line:n] AND old [line:m]" line each.
    String result = "********************************************\n" +
             "**********WARNING***************************\n" +
             " Found " + newValues.length +  " duplicate properties in " +
             file.getPath() + ":\n";

    for (int i = 0; i < newValues.length; i++)
    {
      result += newValues[i] + " [line:"+lineNumber[i] + "] AND " + oldValues[i] +
                 " [line:"+previousFoundLineNumber[i] + "]" + "\n";
    }

    return result;
  }


  private String getNoFoundMessage(File file)
  {
    // The no-duplicate report has no banner and no trailing newline.
    return "Found 0 duplicate properties in " + file.getPath();
  }
  ///CLOVER:ON


  // TEST HARNESS

  public static void main(String[] args)
  {
    String[] testCaseName = {ConfigFileFindDuplicatesTest.class.getName()};

    // Logging is configured before the runner loads this class by name.
    DestinyConfigurator.configure();

    DestinyTestRunner.main(testCaseName);
  }


  public static Test suite()
  {
    String testType = System.getProperty("test_type");

    // set up the initial suite to use to get all the test methods
    TestSuite newSuite = new TestSuite();
    newSuite.addTest(new ConfigFileFindDuplicatesTest("testDoubleTokenProperties"));

    // With no test_type property only testDoubleTokenProperties runs; otherwise the suite is
    // whatever getSpecificTestMethods returns for this class.
    if ((testType == null) && (newSuite != null) && (newSuite.countTestCases() >= 1))
    {
      // use the given test suite
    }
    else
    {
      newSuite = getSpecificTestMethods(ConfigFileFindDuplicatesTest.class);
    }

    setup = new BaseTestSetup(newSuite);
    return setup;
  }
}

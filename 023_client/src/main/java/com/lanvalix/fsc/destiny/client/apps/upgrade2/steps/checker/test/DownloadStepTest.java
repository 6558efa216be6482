/*
 * JUnit tests that check the HTML row DownloadStep writes, for a forced pass and a forced fail,
 * under each of two running classes, UpgradeCheck and Upgrade. Each test puts its state into
 * static UpgradeInfo (running class and VERSION_ID), points the step's writer at a temp file, runs
 * the step, and compares the first line read back against the expected markup. setUp and tearDown
 * both reset UpgradeInfo so the static state set by one test cannot leak into the next.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.Upgrade;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeCheck;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.DownloadStep;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DownloadStepTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public DownloadStepTest(String testName)
  {
    super(testName);
  }


  @Override
  public void setUp() throws Exception
  {
    super.setUp();
    // Reset before each test as well as after, so a test starts clean even if an earlier class
    // left UpgradeInfo populated.
    UpgradeInfo.reset();
  }
  
  
  @Override
  public void tearDown() throws Exception
  {
    super.tearDown();
    UpgradeInfo.reset();
  }

  
  public void testPassMessageForUpgradeCheck() throws Exception
  {
    // The running class picks the message family: UpgradeCheck yields the "Download ... version"
    // heading, Upgrade yields "Upgrade to ... version".
    UpgradeInfo.setRunningClass(new UpgradeCheck(false));
    // VERSION_ID supplies the version in the heading, so "9.5" here shows up as "version 9.5" in
    // the expected text.
    UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "9.5");

    DownloadStep step = new DownloadStep();
    
    // Forces the step's outcome to pass, so the test does not depend on real system checks.
    step.setPassFlag_TestingPurposesOnly(true);
    
    //Redirect output to local file
    String tempDir = FileHelper.getTmpDir();
    File f = null;
    BufferedWriter writer = null;
    try {
      // Output goes to a file in the temp directory; all four tests reuse the same file name, so
      // they rely on the finally block deleting it.
      writer = new BufferedWriter(new FileWriter(tempDir + "/" + "testoutput.html"));
      step.setHtmlWriter_TestingPurposesOnly(writer);
      
      //run step
      step.run();
      // BufferedWriter holds output in memory; without this flush the file read below could be
      // empty or partial.
      writer.flush();
      
      //now open file that contains contents for comparison
      f = new File(tempDir + "/" + "testoutput.html");
      
      //confirm proper message
      String exp = "<tr><td colspan=\"2\" class=\"ColRowBold\"><u>Download Destiny version 9.5</u></td></tr>";
      // The link text uses getDestinyVersion() rather than the VERSION_ID value, so this
      // expectation follows whatever that method returns.
      exp += "<tr><td colspan=\"2\" class=\"ColRow\">We have successfully completed checking your system. Click here to download <a href=\"http://www.software-vendor.example/secured/Destiny_Updates/destiny_updater.cfm\">Destiny version " + UpgradeInfo.getDestinyVersion() + "</a></td></tr>";
      
      // Only lines[0] is compared, so the heading row and message row are expected to be written
      // on one line with no line break between them.
      String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
      assertEquals("Incorrect message", exp, lines[0]); 
      
    }
    catch (IOException ex) {
      // Only IOException is wrapped; assertion failures are not IOExceptions and pass through
      // unchanged.
      throw new Exception("Error with file IO", ex);
    }
    finally {
      if (writer != null) {
        // The writer is closed before the file is deleted so the handle is released first.
        writer.close();
        writer = null;
      }
      // f is assigned only after run and flush succeed, so if anything earlier throws, f is still
      // null when it reaches this call.
      FileHelper.deleteNoThrow(f);
      
    }
  }
  
  
  public void testFailMessageForUpgradeCheck() throws Exception
  {
    UpgradeInfo.setRunningClass(new UpgradeCheck(false));
    UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "9.5");

    DownloadStep step = new DownloadStep();
    
    step.setPassFlag_TestingPurposesOnly(false);
    
    //Redirect output to local file
    String tempDir = FileHelper.getTmpDir();
    File f = null;
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(tempDir + "/" + "testoutput.html"));
      step.setHtmlWriter_TestingPurposesOnly(writer);
      
      //run step
      step.run();
      writer.flush();
      
      //now open file that contains contents for comparison
      f = new File(tempDir + "/" + "testoutput.html");
      
      //confirm proper message
      String exp = "<tr><td colspan=\"2\" class=\"ColRowBold\"><u>Download Destiny version 9.5</u></td></tr>";
      // On failure no link is given; the message points back to the check application instead.
      exp += "<tr><td colspan=\"2\" class=\"ColRow\">We have successfully completed checking your system. After addressing the issues above, please re-run the Pre-Upgrade Check application and a link will be provided to download Destiny version 9.5.</td></tr>";
      
      String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
      assertEquals("Incorrect message", exp, lines[0]); 
      
    }
    catch (IOException ex) {
      throw new Exception("Error with file IO", ex);
    }
    finally {
      if (writer != null) {
        writer.close();
        writer = null;
      }
      FileHelper.deleteNoThrow(f);
      
    }
  }
  
  
  public void testPassMessageForUpgrader() throws Exception
  {
    UpgradeInfo.setRunningClass(new Upgrade(false));
    UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "9.5");

    DownloadStep step = new DownloadStep();
    
    step.setPassFlag_TestingPurposesOnly(true);
    
    //Redirect output to local file
    String tempDir = FileHelper.getTmpDir();
    File f = null;
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(tempDir + "/" + "testoutput.html"));
      step.setHtmlWriter_TestingPurposesOnly(writer);
      
      //run step
      step.run();
      writer.flush();
      
      //now open file that contains contents for comparison
      f = new File(tempDir + "/" + "testoutput.html");
      
      
      //confirm proper message
      String exp = "<tr><td colspan=\"2\" class=\"ColRowBold\"><u>Upgrade to Destiny version 9.5</u></td></tr>";
      
      // For Upgrade with a pass, only the heading row is expected, with no message row after it.
      String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
      assertEquals("Incorrect message", exp, lines[0]); 
      
    }
    catch (IOException ex) {
      throw new Exception("Error with file IO", ex);
    }
    finally {
      if (writer != null) {
        writer.close();
        writer = null;
      }
      FileHelper.deleteNoThrow(f);
      
    }
    
  }
  
  
  public void testFailMessageForUpgrader() throws Exception
  {
    UpgradeInfo.setRunningClass(new Upgrade(false));
    UpgradeInfo.getUpgradeProperties().put("VERSION_ID", "9.5");

    DownloadStep step = new DownloadStep();
    
    step.setPassFlag_TestingPurposesOnly(false);
    
    //Redirect output to local file
    String tempDir = FileHelper.getTmpDir();
    File f = null;
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(tempDir + "/" + "testoutput.html"));
      step.setHtmlWriter_TestingPurposesOnly(writer);
      
      //run step
      step.run();
      writer.flush();
      
      //now open file that contains contents for comparison
      f = new File(tempDir + "/" + "testoutput.html");
      
      //confirm proper message
      String exp = "<tr><td colspan=\"2\" class=\"ColRowBold\"><u>Upgrade to Destiny version 9.5</u></td></tr>";
      // The Upgrade failure text asks to re-run the Upgrade application, unlike the check failure
      // text.
      exp += "<tr><td colspan=\"2\" class=\"ColRow\">We have successfully completed checking your system. After addressing the issues above, please re-run the Upgrade application to continue the upgrade process.</td></tr>";
      
      String[] lines = FileHelper.readAllLinesFromFile(f, "windows-1252");
      assertEquals("Incorrect message", exp, lines[0]); 
      
    }
    catch (IOException ex) {
      throw new Exception("Error with file IO", ex);
    }
    finally {
      if (writer != null) {
        writer.close();
        writer = null;
      }
      FileHelper.deleteNoThrow(f);
      
    }
  }
  
  
  
  public static void main(String[] args)
  {
    // Logging is configured before the runner starts so output from the step under test is
    // captured.
    DestinyConfigurator.configure();
    String testCaseName[] = {DownloadStepTest.class.getName()};
    
    DestinyTestRunner.main(testCaseName);
  }
  

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A newly built TestSuite is never null and holds zero test cases, so this branch is always
    // taken whatever test_type holds.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
      // The suite is built from the methods getSpecificTestMethods selects from this class, not
      // from the empty suite above.
      newSuite = DestinyTestCase.getSpecificTestMethods(DownloadStepTest.class);
    }

    return newSuite;
  }


}

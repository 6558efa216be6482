/*
 * A single test checks that StorageFormatter.buildUniqueFilename gives back a name different from
 * the one passed in. suite() collects the test methods and main runs them through
 * DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;

public class StorageFormatterTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Constructor
   * 
   */
  public StorageFormatterTest(String name) {
    super(name);
  }

  public void testBuildUniqueFilename() throws Exception {
    String fileName = "ReallyCoolTestFile.gif";
    String newFileName = null;
    newFileName = StorageFormatter.buildUniqueFilename(fileName);
    // Only inequality is checked, ignoring case; the form of the new name is not asserted.
    assertTrue("We should have a unique name", !fileName.equalsIgnoreCase(newFileName));
  }

  /**
   * Build up the suite of test methods.
   */
  public static Test suite() {
    // The suite comes straight from getSpecificTestMethods, with no test_type check.
    return (Test) getSpecificTestMethods(StorageFormatterTest.class);
  }

  /**
   * run me to test w/ the test runner
   * 
   * @param args
   *          - not used
   */
  public static void main(String args[]) {
    String[] testCaseName = {StorageFormatterTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
    return;
  }
}

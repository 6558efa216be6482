/*
 * Tests StartsWithFileFilter by listing the working directory with prefixes of different lengths.
 * A random five-character prefix keeps files already in the folder from matching. Two files that
 * share a prefix are created, counted under different prefixes, and deleted in the finally block.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public class StartsWithFileFilterTest extends DestinyTestCase {
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Constructor
   */
  public StartsWithFileFilterTest(String name) {
    super(name);
  }

  public void testStartsWithFiltering() throws Exception {
    File fileA = null;
    File fileB = null;

    String baseName = RandomHelper.getChars(5);
    
    try {
      File currentPath = new File(".");
      File[] listNone = currentPath.listFiles(new StartsWithFileFilter(baseName));
      assertEquals("Should have no files", 0, listNone.length);
      
      try {
        // The filter is only applied when listFiles visits each entry, so a null prefix surfaces
        // there as a NullPointerException; the empty catch below is the passing path.
        listNone = currentPath.listFiles(new StartsWithFileFilter(null));
        fail("expecting behavior of java API to throw NullPointerException");
      } catch (NullPointerException ex) {
      }
      
      fileA = new File(baseName + "testStartsWith.deleteme");
      fileB = new File(baseName + "testStartsWithALittleDifferent.deleteme");
      fileA.createNewFile();
      fileB.createNewFile();
      
      File[] listBoth = currentPath.listFiles(new StartsWithFileFilter(baseName + "testStartsWith"));
      assertEquals("Should have both files", 2, listBoth.length);
      
      // Only the second name continues with "A" after "testStartsWith"; the first continues with
      // ".deleteme".
      File[] listSecond = currentPath.listFiles(new StartsWithFileFilter(baseName + "testStartsWithA"));
      assertEquals("Should have only second file", 1, listSecond.length);
      
      // Every name starts with the empty string, so the result holds at least the two files
      // created above.
      listNone = currentPath.listFiles(new StartsWithFileFilter(""));
      assertTrue("Should be all files in the folder", listNone.length >= 2);

    }
    finally {
      // clean up our files
      if (fileA != null) {
        fileA.delete();
      }
      if (fileB != null) {
        fileB.delete();
      }
    }
  }

  /**
   * run me to test w/ the test runner
   * 
   * @param args - not used
   */
  public static void main(String args[]) {
    String[] testCaseName = {StartsWithFileFilterTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Build up the suite of test methods
   */
  public static Test suite() {
    // get the test type we're supposed to run.
    String testType = System.getProperty("UNIT");

    // get the suite of tests
    TestSuite newSuite = new TestSuite();
    // build a class specific test suite
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = (TestSuite) getSpecificTestMethods(StartsWithFileFilterTest.class);
    }
    return newSuite;
  }
}

/*
 * Unit-tests two helpers of the patron update scheduling form: resolving the converter program's
 * path from the JBoss home directory, and checking a property file's size, which a system property
 * can override. Both tests register their system properties through the shared BaseTestSetup
 * between trackAdds and removeAdds. The finally blocks undo those properties even when an
 * assertion fails. tearDown also resets the JBoss home directory held by URLHelper to null.
 */
package com.lanvalix.fsc.destiny.client.backoffice.servlet;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Mockito;

@ServerSideTest
public class SchedulePatronUpdateFormTest extends DestinyTestCase {
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Built in suite(); both tests call trackAdds, add and removeAdds on it, so it must exist
    * before they run.
    */
   private static BaseTestSetup setup = null;

   public SchedulePatronUpdateFormTest(String testName) {
      super(testName);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
    */
   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
      // Reset after every test so that a home directory set here does not affect later tests.
      URLHelper.setJBossHomeDir_TEST_ONLY(null);
   }

   public void testGetPicPath() throws Exception {
      try {
         setup.trackAdds();
         // Cleared before the property is added, so the only home directory in play is the one
         // this test supplies.
         URLHelper.setJBossHomeDir_TEST_ONLY(null);
         setup.add(new TestSystemProperty("jboss.home.dir", "C:\\Lanvalix\\FSC-Destiny\\jboss"));
         SchedulePatronUpdateForm form = new SchedulePatronUpdateForm();
         File f;
         f = form.getPicPath(false);
         // The expected path sits beside the jboss folder, under fsc\bin; false picks the .exe
         // file and true picks the .dmg file.
         assertEquals("Patron import converter", "C:\\Lanvalix\\FSC-Destiny\\fsc\\bin\\PatronImportConverter.exe", f.getAbsolutePath());
         f = form.getPicPath(true);
         assertEquals("Patron import converter", "C:\\Lanvalix\\FSC-Destiny\\fsc\\bin\\PatronImportConverter.dmg", f.getAbsolutePath());
      } finally {
         setup.removeAdds();
      }
   }

   public void testIsPropertyFileReasonablySized() throws Exception {
      try {
         setup.trackAdds();
         File smallFile = Mockito.mock(File.class);
         // 20 * 1024 = 20,480 bytes is expected to pass and 20 * 1024 * 1024 = 20,971,520 bytes to
         // fail, so the size limit lies between them.
         Mockito.when(smallFile.length()).thenReturn(new Long(20 * 1024));// 20k
         File largeFile = Mockito.mock(File.class);
         Mockito.when(largeFile.length()).thenReturn(new Long(20 * 1024 * 1024));// 20mb

         assertEquals(true, SchedulePatronUpdateForm.isPropertyFileReasonablySized(smallFile));
         assertEquals(false, SchedulePatronUpdateForm.isPropertyFileReasonablySized(largeFile));

         // With this property set to true the size check is skipped, so both files pass.
         setup.add(new TestSystemProperty("SKIP_SCHEDULE_PATRON_UPDATE_SANITY_CHECK", "true"));
         assertEquals(true, SchedulePatronUpdateForm.isPropertyFileReasonablySized(smallFile));
         assertEquals(true, SchedulePatronUpdateForm.isPropertyFileReasonablySized(largeFile));
      } finally {
         setup.removeAdds();
      }
   }

   public static void main(String[] args) {
      // Set before configuring, so it is already in place when the runner starts.
      System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
      DestinyConfigurator.configure();

      String[] testCaseName = { SchedulePatronUpdateFormTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite() {
      String testType = System.getProperty("test_type");
      // Fall back to the class's specific test methods when a test type is set
      // or the suite is empty.
      TestSuite newSuite = new TestSuite();
      // The suite is empty, so the fallback always runs.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(SchedulePatronUpdateFormTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}

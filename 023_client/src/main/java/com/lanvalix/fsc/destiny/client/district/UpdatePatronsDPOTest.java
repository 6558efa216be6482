package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.tools.ant.filters.StringInputStream;

/**
 * Tests how UpdatePatrons resolves the patron XML file name, which errors it reports, and how it
 * normalizes its boolean properties.
 */
public class UpdatePatronsDPOTest extends DestinyTestCase {

   /** The property name that allows UNIT tests to be let through (negated) */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /** The property name that allows DISTRICT tests to be let through (negated) */
   public static final String TEST_MODE = "DISTRICT";

   /** Shared test setup, created by suite(). */
   private static BaseTestSetup setup = null;

   /**
    * Constructor.
    * 
    * @param Name_ the test name
    */
   public UpdatePatronsDPOTest(String Name_) {

      super(Name_);
   }

   @Override
   protected void setUp() throws Exception {

      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception {

      super.tearDown();
   }

   /**
    * patronFileName stands for the command-line name, and null means none was given. The
    * UpdatePatrons constructor may itself throw, as testNonSpecifiedXML expects.
    */
   private UpdatePatrons setupForRun(String properties, final String patronFileName) throws Exception {

      UpdatePatrons updatePatrons = null;
      Properties props = null;

      // Properties.load accepts both "key = value" and "key=value" with \r\n line ends, dropping
      // the whitespace around the separator. The finally block closes the stream even when loading
      // fails.
      StringInputStream fis = new StringInputStream(properties);
      try {
         props = new Properties();
         props.load(fis);

      } finally {
         fis.close();
      }

      updatePatrons = new UpdatePatrons(props, patronFileName);
      return updatePatrons;

   }

   /**
    * Test what happens when the file named in the input parameter does not exist.
    */
   public void testNonExistentXMLInPropsFile() throws Exception {

      // A real patronizer user is added so that the credentials in the properties belong to an
      // existing account.
      TestDistrictUser du = TestDistrictUser.createPatronizer();
      try {
         // trackAdds comes before add, and removeAdds sits in finally, so the user is removed even
         // when an assertion fails.
         setup.trackAdds();
         setup.add(du);

         final String PROPS = "patronFile = configfilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n"
               + "password = " + du.getPassword() + "\r\n" + "deletePatronsWithTransactions = false\r\n" + "";

         // With no command-line name, the patronFile from the properties is used.
         final UpdatePatrons up = setupForRun(PROPS, null);

         try {
            up.run();
            // fail throws an Error, which the BaseException handler cannot catch, so a run that
            // unexpectedly succeeds is still reported.
            fail("Should have failed");

         } catch (BaseException ex) {
            assertTrue("Incorrect message",
                  StringHelper.contains(ex.getMessage(), "Cannot find file 'configfilename.xml'"));
         }

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Test what happens when the file named on the commandline does not exist.
    */
   public void testNonExistentXMLSpecifiedOnCommandLine() throws Exception {

      TestDistrictUser du = TestDistrictUser.createPatronizer();
      try {
         setup.trackAdds();
         setup.add(du);

         final String PROPS = "patronFile = configfilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n"
               + "password = " + du.getPassword() + "\r\n" + "deletePatronsWithTransactions = false\r\n" + "";

         final UpdatePatrons up = setupForRun(PROPS, "nonexistent.xml");

         try {
            up.run();
            fail("Should have failed");

         } catch (BaseException ex) {
            // The message names the command-line file, which shows that it was the file looked up.
            assertTrue("Incorrect message", StringHelper.contains(ex.getMessage(), "Cannot find file 'nonexistent.xml'"));
         }

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Test what happens if no file is specified at all
    */
   public void testNonSpecifiedXML() throws Exception {

      try {
         setup.trackAdds();

         // No user is created, because the failure is expected from setupForRun itself, before any
         // login.
         final String PROPS = "username = notused\r\n" + "password = notused\r\n"
               + "deletePatronsWithTransactions = false\r\n" + "";

         try {
            setupForRun(PROPS, null);
            fail("Should have failed");

         } catch (BaseException ex) {
            assertTrue(
                  "Incorrect message",
                  StringHelper
                        .contains(ex.getMessage(),
                              "You must specify the patron update XML file name on the command line or in the configuration file"));
         }

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Test that the command line file name overrides the configuration filename
    */
   public void testXMLSpecifiedOnCommandLineOverridesConfigFile() throws Exception {

      TestDistrictUser du = TestDistrictUser.createPatronizer();
      try {
         setup.trackAdds();
         setup.add(du);

         final String PROPS = "patronFile = configfilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n"
               + "password = " + du.getPassword() + "\r\n" + "deletePatronsWithTransactions = false\r\n" + "";

         // Both names are set. The error must name cmdlinefilename.xml, not configfilename.xml, to
         // prove the command line wins. This relies on neither file existing.
         final UpdatePatrons up = setupForRun(PROPS, "cmdlinefilename.xml");

         try {
            up.run();
            fail("Should have failed");

         } catch (BaseException ex) {
            assertTrue("Incorrect message",
                  StringHelper.contains(ex.getMessage(), "Cannot find file 'cmdlinefilename.xml'"));
         }

      } finally {
         setup.removeAdds();
      }

   }

   /*
    * Test that the properties for limit to errors and wanings is correctly processed.
    */
   public void testPropertiesLimitToErrorsAndWarnings() throws Exception {

      // by default, the limit setting is false.
      TestDistrictUser du = TestDistrictUser.createPatronizer();
      try {
         setup.trackAdds();
         setup.add(du);

         String PROPS = "patronFile=cmdlinefilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n"
               + "password = " + du.getPassword() + "\r\n" + "limitToErrorsAndWarnings=false\r\n" + "";

         // These tests never call run, so the named file need not exist.
         UpdatePatrons up = setupForRun(PROPS, "cmdlinefilename.xml");
         assertEquals("limit value 1", "false", up.getProperties().getProperty("limitToErrorsAndWarnings"));

         // if 'off, not specified, use the default value false
         String PROPS2 = "patronFile=cmdlinefilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n"
               + "password = " + du.getPassword() + "\r\n" + "" + "";

         // With the key absent, UpdatePatrons must fill in "false".
         up = setupForRun(PROPS2, "cmdlinefilename.xml");
         assertEquals("limit value 2", "false", up.getProperties().getProperty("limitToErrorsAndWarnings"));

      } finally {
         setup.removeAdds();
      }

   }

   /*
    * Test that the properties for limit to errors and wanings is correctly processed.
    */
   public void testPropertiesDealsWithInvalidLimitToErrorsAndWarnings() throws Exception {

      TestDistrictUser du = TestDistrictUser.createPatronizer();
      try {
         setup.trackAdds();
         setup.add(du);

         String PROPS = "patronFile = cmdlinefilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n"
               + "password = " + du.getPassword() + "\r\n" + "deletePatronsWithTransactions = false\r\n"
               + "limitToErrorsAndWarnings = boafon2302r5obaelbows\r\n" + "";

         // An unrecognized value is replaced with "false", not kept as given.
         UpdatePatrons up = setupForRun(PROPS, "cmdlinefilename.xml");
         assertEquals("limit value 1", "false", up.getProperties().getProperty("limitToErrorsAndWarnings"));

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Test that an invalid deletePatronsWithTransactions value is reset to false and that a value of true is kept.
    */
   public void testPropertiesDealsWithInvalidDeletePatronsWithTransactions() throws Exception {

      TestDistrictUser du = TestDistrictUser.createPatronizer();
      try {
         setup.trackAdds();
         setup.add(du);

         // test invalid value gets reset to false (regardless of limted warnings/errors)
         String props = "patronFile = cmdlinefilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n"
               + "password = " + du.getPassword() + "\r\n" + "deletePatronsWithTransactions = a;sldkjfjdkjfll\r\n"
               + "limitToErrorsAndWarnings = false\r\n" + "";

         // An invalid deletePatronsWithTransactions is reset to "false" and leaves
         // limitToErrorsAndWarnings unaffected.
         UpdatePatrons up = setupForRun(props, "cmdlinefilename.xml");
         assertEquals("limit value 1", "false", up.getProperties().getProperty("deletePatronsWithTransactions"));
         assertEquals("limit value 1", "false", up.getProperties().getProperty("limitToErrorsAndWarnings"));

         props = "patronFile = cmdlinefilename.xml\r\n" + "username = " + du.getLoginName() + "\r\n" + "password = "
               + du.getPassword() + "\r\n" + "deletePatronsWithTransactions = true\r\n"
               + "limitToErrorsAndWarnings = false\r\n" + "";

         up = setupForRun(props, "cmdlinefilename.xml");
         // A valid "true" must survive the normalization.
         assertEquals("limit value 1", "true", up.getProperties().getProperty("deletePatronsWithTransactions"));
         assertEquals("limit value 1", "false", up.getProperties().getProperty("limitToErrorsAndWarnings"));

      } finally {
         setup.removeAdds();
      }

   }

   /**
    * Add test methods here or better yet use BaseTestCase.getSpecificTestMethods(). Can be run directly by putting
    * 'test_name=" and using DestinyTestRunner(test_name))'.
    * 
    * @param args_ - ignored. use VM args to modify the test_name parm
    */
   public static void main(String args_[]) {

      String[] testCaseName = { UpdatePatronsDPOTest.class.getName() };

      // main does not call setup() so it's called here
      DestinyConfigurator.configure();

      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Suite is run by the comnsole test runner.
    */
   public static Test suite() {

      String testType = System.getProperty("test_type");

      // A freshly constructed TestSuite has no tests, so the branch below always runs.
      TestSuite newSuite = new TestSuite();
      // if there are no tests declared assume this is called by console runner wrapper
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = getSpecificTestMethods(UpdatePatronsDPOTest.class);
      }
      // Kept in a static field so that test instances can reach the shared setup for add tracking.
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}

/*
 * Checks the system-control-number search REST endpoint end to end. It limits valid control
 * prefixes to OCoLC, stores a test bib carrying several 035 fields with assorted prefixes, then
 * downloads MARC from the running Tomcat server and parses it with BibMarc. A matching number must
 * return the record with one 852 copy tag. A non-matching number must return a record titled
 * 'Invalid record' with no 852 or 035 tags. suite() fills the static setup field the test uses,
 * and the finally block removes the added data and restores the property.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SystemCtrlSearchServiceTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";

  private static BaseTestSetup setup = null;

  public SystemCtrlSearchServiceTest(String testName) {
    super(testName);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  public void testSearchReturnsRecord() throws Exception {
    // Saved so the finally block can put back whatever value was set before the test.
    String origProp = System.getProperty("VALID_SYSTEM_CONTROL_PREFIXES");
    try {
      // Only OCoLC is valid here, so of the 035 fields below only '(OCoLC) 00045678' carries an
      // accepted prefix.
      DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES", "OCoLC");

      setup.trackAdds();
      TestBibAndCopy bib = new TestBibAndCopy();
      // These 035 fields mix the one valid prefix with other prefixes, a prefix with no number and
      // a value with no prefix at all, so the search has to pick out the single valid entry.
      bib.getTestBib().addSubfieldTagToList(
          BibMarc.createNewSubFieldTag(35, ' ', ' ', new Subfield[] { new Subfield('a', "(OCoLC) 00045678") }));
      bib.getTestBib().addSubfieldTagToList(
          BibMarc.createNewSubFieldTag(35, ' ', ' ', new Subfield[] { new Subfield('a', "(OCmLC) 00056789") }));
      bib.getTestBib().addSubfieldTagToList(
          BibMarc.createNewSubFieldTag(35, ' ', ' ', new Subfield[] { new Subfield('a', "(OCxLC) 00023456") }));
      bib.getTestBib().addSubfieldTagToList(
          BibMarc.createNewSubFieldTag(35, ' ', ' ', new Subfield[] { new Subfield('a', "(OCaLC)") }));
      bib.getTestBib().addSubfieldTagToList(
          BibMarc.createNewSubFieldTag(35, ' ', ' ', new Subfield[] { new Subfield('a', "BR567") }));
      bib.getTestBib().addSubfieldTagToList(
          BibMarc.createNewSubFieldTag(581, ' ', ' ', new Subfield[] { new Subfield('a', "Placeholder") }));
      // The first search below expects exactly one 852 copy tag from this stored record.
      setup.add(bib);

      // The query 45678 is expected to match the stored '00045678', so the leading zeros need not
      // be typed.
      String searchString = "/rest/sysctrl/search/?ctrlnum=45678";
      // When the server runs as a consortium, the current database name is also passed as
      // contextName.
      if (BaseTestSetup.isDestinyServerRunningConsortium()) {
        searchString += "&contextName=" + UserContext.getMyDbName();
      }
      byte[] marcdata = URLHelper
          .downloadFromURL(HttpTestUtil.getTomcatURI() + searchString, 1, 5000);
      assertNotNull("Should have response");
      BibMarc marc = new BibMarc();
      // A return value of 0 is taken as the bytes parsing into a valid MARC record.
      int retval = marc.initialize(marcdata);
      assertEquals("Should be valid", 0, retval);
      assertEquals("Should have 1 copy", 1, marc.getAllTags(852).size());

      // 45679 matches no stored number, yet the service is still expected to answer with a
      // parseable record.
      searchString = "/rest/sysctrl/search/?ctrlnum=45679";
      if (BaseTestSetup.isDestinyServerRunningConsortium()) {
        searchString += "&contextName=" + UserContext.getMyDbName();
      }
      marcdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + searchString, 1, 5000);
      assertNotNull("Should have response");
      marc = new BibMarc();
      retval = marc.initialize(marcdata);
      assertEquals("Should be valid", 0, retval);
      assertEquals("Should have no copy", 0, marc.getAllTags(852).size());
      assertEquals("Should have no control number", 0, marc.getAllTags(35).size());
      // That error record is recognised by its title.
      assertEquals("Should have error message title", "Invalid record", marc.getTitle());
    } finally {
      setup.removeAdds();
      // Restored after removeAdds so that later tests see the original prefix list.
      DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES", origProp);
    }
  }

  public static void main(String[] args) {
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
    String[] testCaseName = { SystemCtrlSearchServiceTest.class.getName() };
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();
    if (testType != null || ((newSuite == null) || (newSuite.countTestCases() < 1))) {
      newSuite = DestinyTestCase.getSpecificTestMethods(SystemCtrlSearchServiceTest.class);
    }

    setup = new BaseTestSetup(newSuite);
    return setup;
  }
}

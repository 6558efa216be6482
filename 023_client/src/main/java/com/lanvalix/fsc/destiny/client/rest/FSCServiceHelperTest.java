/*
 * Exercises FSCServiceHelper.getAcceptHeader against RESTEasy header objects built by hand. It
 * checks that the helper returns the first Accept value, ignores other header names, and yields
 * null when there is no header object or no Accept entry. The static suite() builds the
 * BaseTestSetup wrapper that the test reaches through the shared setup field, so suite() must run
 * before any test method. The test brackets its work with trackAdds and removeAdds, and tearDown
 * deletes every ConsortiumMember row after switching to the consortium.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ws.rs.core.MultivaluedMap;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.jboss.resteasy.specimpl.HttpHeadersImpl;
import org.jboss.resteasy.specimpl.MultivaluedMapImpl;

public class FSCServiceHelperTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM";

  /**
   * Assigned only in suite(); it stays null until the runner has called suite().
   */
  private static BaseTestSetup setup;

  public FSCServiceHelperTest(String testName) {
    super(testName);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception {
    teardownConsortiumDatabase();
    super.tearDown();
  }

  private void teardownConsortiumDatabase() throws Exception {

    // Switches to the consortium database first so that findAll reads the consortium's member
    // rows.
    BaseTestSetup.useConsortium();
    for (ConsortiumMember cm : ConsortiumMember.findAll()) {
      cm.remove();
    }
  }

  public void testGetAcceptHeader() throws Exception {
    try {
      setup.trackAdds();
      // A null HttpHeaders argument must give null rather than throw.
      String headerString = FSCServiceHelper.getAcceptHeader(null);
      assertNull("null accept header expected", headerString);
      // An empty request-header map must also give null.
      HttpHeadersImpl header = new HttpHeadersImpl();
      MultivaluedMap<String, String> map = (MultivaluedMap<String, String>) new MultivaluedMapImpl();
      header.setRequestHeaders(map);
      headerString = FSCServiceHelper.getAcceptHeader(header);
      assertNull("null accept header expected", headerString);

      header = new HttpHeadersImpl();
      map = (MultivaluedMap<String, String>) new MultivaluedMapImpl();
      // Two values are stored under Accept, and the helper must return the first one added, so
      // 'ABC' is expected rather than 'BCD'.
      map.add("Accept", "ABC");
      map.add("Accept", "BCD");
      header.setRequestHeaders(map);
      headerString = FSCServiceHelper.getAcceptHeader(header);
      assertEquals("first AcceptHeader is 'ABC'", "ABC", headerString);

      header = new HttpHeadersImpl();
      map = (MultivaluedMap<String, String>) new MultivaluedMapImpl();
      // Only the Accept name counts, so the earlier 'NotAccept' value is skipped and 'BCD' is
      // returned.
      map.add("NotAccept", "ABC");
      map.add("Accept", "BCD");
      header.setRequestHeaders(map);
      headerString = FSCServiceHelper.getAcceptHeader(header);
      assertEquals("first AcceptHeader is 'BCD'", "BCD", headerString);

      header = new HttpHeadersImpl();
      map = (MultivaluedMap<String, String>) new MultivaluedMapImpl();
      // With no Accept entry at all, the result is null.
      map.add("NotAccept", "ABC");
      header.setRequestHeaders(map);
      headerString = FSCServiceHelper.getAcceptHeader(header);
      assertNull("null accept header expected", headerString);
    } finally {
      // Runs even when an assertion fails, undoing whatever was recorded after trackAdds.
      setup.removeAdds();
    }

  }

  public static void main(String[] args) {

    // Turns on the leftover-data check before the runner starts.
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");

    String[] testCaseName = { FSCServiceHelperTest.class.getName() };
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {

    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();
    // A just-built TestSuite holds no tests, so this branch is taken on every call and the test
    // methods come from getSpecificTestMethods.
    if (testType != null || ((newSuite == null) || (newSuite.countTestCases() < 1))) {
      newSuite = DestinyTestCase.getSpecificTestMethods(FSCServiceHelperTest.class);
    }

    // Wrapping the suite in BaseTestSetup and keeping it in the static field is what lets the test
    // call setup.trackAdds and setup.removeAdds.
    setup = new BaseTestSetup(newSuite);
    return setup;
  }

}

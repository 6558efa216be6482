/*
 * Checks how ContextFilter.getAaspConnectionInfo builds a ConnectionInfoVO from the request URL
 * and district configuration. Each test sets global host and port properties and switches to a new
 * consortium member. It then stores an AASP id and one encrypted string holding the signing secret
 * and password on that member's district, and asks the filter for connection info. The member may
 * be named in the path, in a context query parameter, or not at all. With no name, a single
 * member's values are returned, but with two members they come back null. The endpoint is built
 * from the host and port properties in every case.
 */
package com.lanvalix.fsc.destiny.client.filters;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanvalix.fsc.crypto.FSCEncryptorAES;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;
import com.lanvalix.fss.aasp.filter.ConnectionInfoVO;

import javax.servlet.http.HttpServletRequest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * All four tests share the same setup and cleanup sequence; they differ only in the request URL
 * and in how many members are configured.
 */
@ServerSideTest
public final class ContextFilterServerSideCPTest extends DestinyTestCase {

   /**
    * Only run this test in UNIT mode.
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Only run this test in the CONSORTIUM mode.
    */
   public static final String TEST_MODE = "CONSORTIUM";

   /**
    * Constructor for ContextFilterServerSideCPTest.
    * @param name the test name
    */
   public ContextFilterServerSideCPTest(String name) {
      super(name);
   }

   protected void setUp() throws Exception {
      super.setUp();
   }

   protected void tearDown() throws Exception {
      super.tearDown();
   }

   public void testgetAaspConnectionInfo_contextInPath() throws Exception {
      final ContextFilter filter = new ContextFilter();
      // These plain values must come back unchanged after going through encryption and the
      // district configuration.
      final String appId = "DESTINY-1234";
      final String appPassword = "mockPassword";
      final String signingSecret = "mockSigning";
      try {
         setup.trackAdds();
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostName",
            "aasp_host", TestSystemProperty.Scope.GLOBAL));
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostPort", "80",
            TestSystemProperty.Scope.GLOBAL));
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         // The switch to the member happens before getCurrentDistrict is read, so the AASP
         // settings below go on the district current for that member.
         setup.useConsortiumMember(member);
         // The signing secret and password are packed into one encrypted string. The filter must
         // decrypt it to return both values as given.
         FSCEncryptorAES encryptor = FSCEncryptorAES.forAaspRegistration(signingSecret,
            appPassword);
         String encryptedSecrets = encryptor.encrypt();
         final TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
         tcd.setAaspID(appId);
         tcd.setAaspSecrets(encryptedSecrets);
         setup.add(tcd);
         HttpServletRequest request = (HttpServletRequest) mock(HttpServletRequest.class);
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny/context/" + member.getContextName() + "/extra/path"));
         ConnectionInfoVO result = filter.getAaspConnectionInfo(request);
         assertEquals("wrong appID", appId, result.getAppId());
         assertEquals("wrong password", appPassword, result.getAppPassword());
         assertEquals("wrong secret", signingSecret, result.getAppSigningSecret());
         // The ${CONSUMER_ID} and ${APP_ID} placeholders come back unfilled; only host and port
         // are substituted into the endpoint.
         assertEquals("wrong endpoint",
            "https://aasp_host:80/aasp/service/sso/lti/${CONSUMER_ID}?dest=${APP_ID}",
            result.getAaspLtiEndpoint());
      } finally {
         // removeAdds runs once while the member is still in use. useConsortium then switches
         // back, and removeAdds runs again after the switch.
         setup.removeAdds();
         setup.useConsortium();
         setup.removeAdds();
      }
   }

   public void testgetAaspConnectionInfo_contextInURLParam() throws Exception {
      final ContextFilter filter = new ContextFilter();
      final String appId = "DESTINY-1234";
      final String appPassword = "mockPassword";
      final String signingSecret = "mockSigning";
      try {
         setup.trackAdds();
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostName",
            "aasp_host", TestSystemProperty.Scope.GLOBAL));
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostPort", "80",
            TestSystemProperty.Scope.GLOBAL));
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         setup.useConsortiumMember(member);
         FSCEncryptorAES encryptor = FSCEncryptorAES.forAaspRegistration(signingSecret,
            appPassword);
         String encryptedSecrets = encryptor.encrypt();
         final TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
         tcd.setAaspID(appId);
         tcd.setAaspSecrets(encryptedSecrets);
         setup.add(tcd);
         HttpServletRequest request = (HttpServletRequest) mock(HttpServletRequest.class);
         // Worked case: /destiny?context=m&extra/path names member m through the context query
         // parameter instead of a path segment.
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny?context=" + member.getContextName() + "&extra/path"));
         ConnectionInfoVO result = filter.getAaspConnectionInfo(request);
         assertEquals("wrong appID", appId, result.getAppId());
         assertEquals("wrong password", appPassword, result.getAppPassword());
         assertEquals("wrong secret", signingSecret, result.getAppSigningSecret());
         assertEquals("wrong endpoint",
            "https://aasp_host:80/aasp/service/sso/lti/${CONSUMER_ID}?dest=${APP_ID}",
            result.getAaspLtiEndpoint());
      } finally {
         setup.removeAdds();
         setup.useConsortium();
         setup.removeAdds();
      }
   }

   public void testgetAaspConnectionInfo_contextDefaultOnlyOneMember() throws Exception {
      final ContextFilter filter = new ContextFilter();
      final String appId = "DESTINY-1234";
      final String appPassword = "mockPassword";
      final String signingSecret = "mockSigning";
      try {
         setup.trackAdds();
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostName",
            "aasp_host", TestSystemProperty.Scope.GLOBAL));
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostPort", "80",
            TestSystemProperty.Scope.GLOBAL));
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         setup.useConsortiumMember(member);
         FSCEncryptorAES encryptor = FSCEncryptorAES.forAaspRegistration(signingSecret,
            appPassword);
         String encryptedSecrets = encryptor.encrypt();
         final TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
         tcd.setAaspID(appId);
         tcd.setAaspSecrets(encryptedSecrets);
         setup.add(tcd);
         HttpServletRequest request = (HttpServletRequest) mock(HttpServletRequest.class);
         // The URL names no context, yet with only one member configured the filter still returns
         // that member's id and secrets.
         when(request.getRequestURL()).thenReturn(new StringBuffer("/destiny/extra/path"));
         ConnectionInfoVO result = filter.getAaspConnectionInfo(request);
         assertEquals("wrong appID", appId, result.getAppId());
         assertEquals("wrong password", appPassword, result.getAppPassword());
         assertEquals("wrong secret", signingSecret, result.getAppSigningSecret());
         assertEquals("wrong endpoint",
            "https://aasp_host:80/aasp/service/sso/lti/${CONSUMER_ID}?dest=${APP_ID}",
            result.getAaspLtiEndpoint());
      } finally {
         setup.removeAdds();
         setup.useConsortium();
         setup.removeAdds();
      }
   }

   public void testgetAaspConnectionInfo_contextDefaultTwoMembers() throws Exception {
      final ContextFilter filter = new ContextFilter();
      final String appId = "DESTINY-1234";
      final String appPassword = "mockPassword";
      final String signingSecret = "mockSigning";
      try {
         setup.trackAdds();
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostName",
            "aasp_host", TestSystemProperty.Scope.GLOBAL));
         setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.aasp.remote.hostPort", "80",
            TestSystemProperty.Scope.GLOBAL));
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         setup.useConsortiumMember(member);
         FSCEncryptorAES encryptor = FSCEncryptorAES.forAaspRegistration(signingSecret,
            appPassword);
         String encryptedSecrets = encryptor.encrypt();
         final TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
         tcd.setAaspID(appId);
         tcd.setAaspSecrets(encryptedSecrets);
         setup.add(tcd);
         // A second member is added and configured with the same AASP id and secrets as the first.
         final TestConsortiumMember member2 = TestConsortiumMember.getInstance();
         setup.add(member2);
         // Switching to member2 makes getCurrentDistrict return its district, so each member holds
         // its own copy of the settings.
         setup.useConsortiumMember(member2);
         // A fresh encryptor produces member2's encrypted copy of the same two values.
         encryptor = FSCEncryptorAES.forAaspRegistration(signingSecret, appPassword);
         encryptedSecrets = encryptor.encrypt();
         final TestConfigDistrict tcd2 = TestConfigDistrict.getCurrentDistrict();
         tcd2.setAaspID(appId);
         tcd2.setAaspSecrets(encryptedSecrets);
         setup.add(tcd2);
         HttpServletRequest request = (HttpServletRequest) mock(HttpServletRequest.class);
         when(request.getRequestURL()).thenReturn(new StringBuffer("/destiny/extra/path"));
         ConnectionInfoVO result = filter.getAaspConnectionInfo(request);
         // With two members configured and no context in the URL, the id, password and secret all
         // come back null.
         assertNull("wrong appID", result.getAppId());
         assertNull("wrong password", result.getAppPassword());
         assertNull("wrong secret", result.getAppSigningSecret());
         // The endpoint does not depend on any member, so it is still built when the id and
         // secrets are null.
         assertEquals("wrong endpoint",
            "https://aasp_host:80/aasp/service/sso/lti/${CONSUMER_ID}?dest=${APP_ID}",
            result.getAaspLtiEndpoint());
      } finally {
         setup.removeAdds();
         setup.useConsortium();
         setup.removeAdds();
      }
   }

   /**
    * Assigned in suite() and shared by all four tests. It stays null if they run without going
    * through suite().
    */
   private static BaseTestSetup setup;

   /**
    * Run all methods in this class.
    * @param args command line arguments
    */
   public static void main(String args[]) {
      // Configuration runs before DestinyTestRunner is handed this class's name.
      DestinyConfigurator.configure();

      String[] testCaseName = {
            ContextFilterServerSideCPTest.class.getName()
      };

      DestinyTestRunner.main(testCaseName);
   }

   /**
    *
    * Suite method
    * @return a test
    */
   public static Test suite() {
      TestSuite newSuite;

      String testType = System.getProperty("test_type");

      newSuite = new TestSuite();

      // The fresh TestSuite is empty, so countTestCases() is 0 and getSpecificTestMethods always
      // supplies the tests.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(ContextFilterServerSideCPTest.class);
      }

      // The same BaseTestSetup wraps the suite for the runner and is kept in the static field for
      // the tests.
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}

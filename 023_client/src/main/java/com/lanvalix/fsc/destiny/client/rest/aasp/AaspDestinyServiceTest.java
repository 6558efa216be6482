/*
 * JUnit 3 tests of AaspDestinyService.getDestinySiteInfo, run against a mocked OAuth2 service
 * instead of a live one. Each test first calls trackAdds on the shared static setup and builds a
 * TokenState. It stubs a mocked Oauth2ServiceInterface to return that state for one fixed access
 * token and installs the mock through AaspClientFactory. It then stores a RegistrationInfo under
 * "aasp.registration" in the current district context, calls the service and checks the returned
 * site list, with removeAdds in a finally block. suite() creates the BaseTestSetup held in setup,
 * so the test methods depend on being run through suite().
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.AaspRegistrationJoblet;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteDistrictWarehouse;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoValue;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Running main passes this class's name to DestinyTestRunner. setUp and tearDown wrap every test
 * method in a disable/enable pair for the AASP registration joblet.
 */
public class AaspDestinyServiceTest extends DestinyTestCase
{

  /**
   * The test type of this test
   */

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public static final String TEST_MODE = "DISTRICT";

  /**
   * Stays null until suite() runs. Every test method dereferences it, so a test started without
   * going through suite() would fail with a NullPointerException at trackAdds.
   */
  private static BaseTestSetup setup = null;
 

  /**
   * The name is handed to DestinyTestCase, following the JUnit 3 convention where a test case
   * instance is bound to one test method by name.
   */
  public AaspDestinyServiceTest(String testName)
  {
    super(testName);
  }


  @Override
  protected void setUp() throws Exception {
    // we don't want Aasp initialization to run during most tests
    super.setUp();
    // The disable applies only to the current user context and runs after the base setup has
    // finished. tearDown pairs it with enableForMyContext.
    AaspRegistrationJoblet.disableForMyContext();
  }

  @Override
  protected void tearDown() throws Exception {
    // Restore normal Aasp state in this context
    AaspRegistrationJoblet.enableForMyContext();
    // This reverses the order used in setUp: the joblet is re-enabled first, then the base
    // teardown runs, so the context is restored while it still exists.
    super.tearDown();
  }

  //--------------------------------------------------------------------------------------------------
  public void testGetDestinySiteInfo_InvalidToken() throws Exception
  {
    // The provider and consumer IDs are only copied into the TokenState. The access token is the
    // one value the mock stub matches on.
    final String providerId = "ProviderId";
    final String consumerId = "ConsumerId";
    final String accessToken = "ThisIsAFullyMockedAccessToken";

    try
    {
      // From here on, entities added through setup are recorded so that removeAdds in the finally
      // block can delete them even when an assertion or the service call throws.
      setup.trackAdds();
  
      TokenState tokenState = new TokenState();
      // The "invalid" state is the single difference from the valid-token test, and it is what
      // makes the service return null below.
      tokenState.setTokenState("invalid");
      tokenState.setProviderId(providerId);
      tokenState.setConsumerId(consumerId);
      
      Oauth2ServiceInterface oauth = mock(Oauth2ServiceInterface.class);
      // The stub accepts any first argument but only this exact token as the second. A call with
      // any other token would get Mockito's default return of null instead of this TokenState.
      when( oauth.getAccessTokenState(anyString(), eq(accessToken))).thenReturn(tokenState);
      
      // This is a static hook on the factory, so each test installs its own freshly stubbed mock
      // before creating the service.
      AaspClientFactory.setMockOAuth2Interface(oauth);
      
      // Add a RegistrationInfo object to the current district context 
      RegistrationInfo mockRI = new RegistrationInfo();
      // The app name is taken from the test district's name. The remaining registration fields are
      // fixed fixture values.
      mockRI.setAppName(BaseTestSetup.getDistrictName());
      mockRI.setTemplate("DESTINY-12.0-01");
      mockRI.setServiceEndpointUrl("http://localhost/rest" );
      mockRI.setAppId("memberaapid");
      mockRI.setAppPassword("memberapppassword");
      mockRI.setSigningSecret("memberprovidersecret");

      // The district context is looked up by the current user context's name. The registration
      // object is stored under the "aasp.registration" key on that shared district context.
      DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
      districtContext.putObject("aasp.registration", mockRI);
      
      AaspDestinyService service = new AaspDestinyService();
      // With a token state of "invalid", the expected result is null rather than an empty site
      // list.
      assertNull("should not return info", service.getDestinySiteInfo(accessToken));
    }
    finally
    {
      setup.removeAdds();
    }
  }


  //--------------------------------------------------------------------------------------------------
  public void testGetDestinySiteInfo_ValidToken() throws Exception
  {
    final String providerId = "ProviderId";
    final String consumerId = "ConsumerId";
    final String accessToken = "ThisIsAFullyMockedAccessToken";
    
    try
    {
      setup.trackAdds();
      
      TokenState tokenState = new TokenState();
      // "valid" is the state under which the service is expected to return a non-null result.
      tokenState.setTokenState("valid");
      tokenState.setProviderId(providerId);
      tokenState.setConsumerId(consumerId);
      
      Oauth2ServiceInterface oauth = mock(Oauth2ServiceInterface.class);
      when( oauth.getAccessTokenState(anyString(), eq(accessToken))).thenReturn(tokenState);
      
      AaspClientFactory.setMockOAuth2Interface(oauth);
      
      // Add a RegistrationInfo object to the current district context 
      RegistrationInfo mockRI = new RegistrationInfo();
      mockRI.setAppName(BaseTestSetup.getDistrictName());
      mockRI.setTemplate("DESTINY-12.0-01");
      mockRI.setServiceEndpointUrl("http://localhost/rest" );
      mockRI.setAppId("memberaapid");
      mockRI.setAppPassword("memberapppassword");
      mockRI.setSigningSecret("memberprovidersecret");

      DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
      districtContext.putObject("aasp.registration", mockRI);
      
      AaspDestinyService service = new AaspDestinyService();
      
      // TODO: This isn't actually proof that it's using the consumer ID properly! needs better test...
      assertNotNull("should return info", service.getDestinySiteInfo(accessToken));
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  //--------------------------------------------------------------------------------------------------
  public void testGetDestinySiteInfo_LibrarySite() throws Exception
  {
    final String providerId = "ProviderId";
    final String consumerId = "ConsumerId";
    final String accessToken = "ThisIsAFullyMockedAccessToken";

    try
    {
      setup.trackAdds();
      
      TokenState tokenState = new TokenState();
      tokenState.setTokenState("valid");
      tokenState.setProviderId(providerId);
      tokenState.setConsumerId(consumerId);
      
      Oauth2ServiceInterface oauth = mock(Oauth2ServiceInterface.class);
      when( oauth.getAccessTokenState(anyString(), eq(accessToken))).thenReturn(tokenState);
      
      AaspClientFactory.setMockOAuth2Interface(oauth);
      
      // Add a RegistrationInfo object to the current district context 
      RegistrationInfo mockRI = new RegistrationInfo();
      mockRI.setAppName(BaseTestSetup.getDistrictName());
      mockRI.setTemplate("DESTINY-12.0-01");
      mockRI.setServiceEndpointUrl("http://localhost/rest" );
      mockRI.setAppId("memberaapid");
      mockRI.setAppPassword("memberapppassword");
      mockRI.setSigningSecret("memberprovidersecret");

      DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
      districtContext.putObject("aasp.registration", mockRI);
      
      // The site record is loaded here so its shelf ID and GUID can be compared with the values
      // the service reports.
      ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
      assertNotNull("Cannot find site", cs);

      AaspDestinyService service = new AaspDestinyService();
      
      DestinySiteInfoVO destinySiteInfo = service.getDestinySiteInfo(accessToken);
      assertNotNull("should return info", destinySiteInfo);
      
      List<DestinySiteInfoValue> values = destinySiteInfo.getDestinySiteInfoList();
      // Only the base test site exists in this test, so exactly one entry is expected.
      assertEquals("wrong number of sites", 1, values.size());
      
      DestinySiteInfoValue site0 = values.get(0);
      
      assertEquals("site name", setup.getSiteName(setup.getSiteID()), site0.getDisplayableSiteName());
      assertEquals("site customer number", setup.getSiteCustomerNumber(setup.getSiteID()), site0.getSiteCustomerNumber());
      assertEquals("site visible", Boolean.TRUE, site0.getPublicallyVisible());
      assertEquals("shelfSiteID", cs.getLanvalixShelfID(), site0.getShelfSiteId());
      assertEquals("siteGuid", cs.getGuid(), site0.getSiteGuid());
      // The expected location ID comes from a test-only helper that computes it for the current
      // district context and the base site.
      assertEquals("locationId", UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSiteID()), site0.getLocationId());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  //--------------------------------------------------------------------------------------------------
  public void testGetDestinySiteInfo_SiteTypes() throws Exception
  {
    final String providerId = "ProviderId";
    final String consumerId = "ConsumerId";
    final String accessToken = "ThisIsAFullyMockedAccessToken";

    try
    {
      setup.trackAdds();
      
      // The base site gets customer number "3333333", and the entry at index 2 is later checked
      // against this value.
      setup.setSiteCustomerNumber(setup.getSiteID(), "3333333");
      
      // asset management
      TestSiteAsset assetSite = TestSiteAsset.getInstance();
      // The asset, district warehouse, textbook and media sites, plus combo2, are added but do not
      // appear in the three expected entries. The assertions therefore require the service to
      // leave them out.
      setup.add(assetSite);

      // district warehouse
      TestSiteDistrictWarehouse dw = TestSiteDistrictWarehouse.getInstance();
      setup.add(dw);
  
      // library
      TestSiteLibrary lib2 = TestSiteLibrary.getInstance();
      // The "A" prefix goes with the expected order, in which this library comes first, ahead of
      // the "B"-prefixed combo and the base site.
      lib2.setName("A" + lib2.getName());
      lib2.setCustomerNumber("111111");
      setup.add(lib2);
      // Removing CAT_UD_SEARCH from this site's guest role is what the assertion at index 0 relies
      // on when it expects getGuestAccess to be false.
      setup.removePermission(setup.getGuestRoleID(lib2.getSiteID()), Permission.CAT_UD_SEARCH);
      
      // textbooks site
      TestSiteTextbook tb = TestSiteTextbook.getInstance();
      setup.add(tb);
      
      // media site
      TestSiteMedia media = TestSiteMedia.getInstance();
      setup.add(media);
      
      // combo library sites
      TestSite combo = TestSite.createCombo_ALL();
      // The "B" prefix places this combo site at index 1, between lib2 and the base site.
      combo.setName("B" + combo.getName());
      combo.setCustomerNumber("222222");
      setup.add(combo);
      
      TestSite combo2 = TestSite.createCombo_TM_RM();
      setup.add(combo2);

      TokenState tokenState = new TokenState();
      tokenState.setTokenState("valid");
      tokenState.setProviderId(providerId);
      tokenState.setConsumerId(consumerId);
      
      Oauth2ServiceInterface oauth = mock(Oauth2ServiceInterface.class);
      when( oauth.getAccessTokenState(anyString(), eq(accessToken))).thenReturn(tokenState);
      
      AaspClientFactory.setMockOAuth2Interface(oauth);
      
      // Add a RegistrationInfo object to the current district context 
      RegistrationInfo mockRI = new RegistrationInfo();
      mockRI.setAppName(BaseTestSetup.getDistrictName());
      mockRI.setTemplate("DESTINY-12.0-01");
      mockRI.setServiceEndpointUrl("http://localhost/rest" );
      mockRI.setAppId("memberaapid");
      mockRI.setAppPassword("memberapppassword");
      mockRI.setSigningSecret("memberprovidersecret");

      DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
      districtContext.putObject("aasp.registration", mockRI);
      
      AaspDestinyService service = new AaspDestinyService();
      
      DestinySiteInfoVO destinySiteInfo = service.getDestinySiteInfo(accessToken);
      assertNotNull("should return info", destinySiteInfo);
      
      List<DestinySiteInfoValue> values = destinySiteInfo.getDestinySiteInfoList();
      // The expected count of 3 is lib2, combo and the base site.
      assertEquals("wrong number of sites", 3, values.size());
      
      DestinySiteInfoValue site = values.get(0);
      assertEquals("site name", lib2.getName(), site.getDisplayableSiteName());
      assertEquals("site customer number", lib2.getCustomerNumber(), site.getSiteCustomerNumber());
      assertEquals("site visible", Boolean.TRUE, site.getPublicallyVisible());
      // This is the only entry expected to report no guest access, matching the permission removed
      // above.
      assertFalse("guest permission should be false", site.getGuestAccess());
      
      site = values.get(1);
      assertEquals("site name", combo.getName(), site.getDisplayableSiteName());
      assertEquals("site customer number", combo.getCustomerNumber(), site.getSiteCustomerNumber());
      assertEquals("site visible", Boolean.TRUE, site.getPublicallyVisible());
      // The combo site keeps its guest role's CAT_UD_SEARCH permission, so guest access is
      // expected to be true.
      assertTrue("guest permission should be true", site.getGuestAccess());   
      
      site = values.get(2);
      assertEquals("site name", setup.getSiteName(setup.getSiteID()), site.getDisplayableSiteName());
      assertEquals("site customer number", setup.getSiteCustomerNumber(setup.getSiteID()), site.getSiteCustomerNumber());
      assertEquals("site visible", Boolean.TRUE, site.getPublicallyVisible());
      assertTrue("guest permission should be true", site.getGuestAccess());
    }
    
    finally
    {
      setup.removeAdds();
    }

  }

  //--------------------------------------------------------------------------------------------------
  
  public void testGetDestinySiteInfo_Subscriptions() throws Exception
  {

    final String providerId = "ProviderId";
    final String consumerId = "ConsumerId";
    final String accessToken = "ThisIsAFullyMockedAccessToken";

    try
    {
      setup.trackAdds();
      
      // The same customer number is set as in the site-types test. The assertions below check only
      // names and subscriptions.
      setup.setSiteCustomerNumber(setup.getSiteID(), "3333333");
      
  
      // library - this needs to be last for these tests to work :-)
      TestSiteLibrary lib2 = TestSiteLibrary.getInstance();
      lib2.setName("Z" + lib2.getName());  // ensure it sorts last in the list
      lib2.setCustomerNumber("111111");
      // Turning on Biblionasium for lib2 is what makes its entry report the subscription string
      // "biblionasium".
      lib2.setUseBiblionasium(true);
      setup.add(lib2);
      
      TokenState tokenState = new TokenState();
      tokenState.setTokenState("valid");
      tokenState.setProviderId(providerId);
      tokenState.setConsumerId(consumerId);
      
      Oauth2ServiceInterface oauth = mock(Oauth2ServiceInterface.class);
      when( oauth.getAccessTokenState(anyString(), eq(accessToken))).thenReturn(tokenState);
      
      AaspClientFactory.setMockOAuth2Interface(oauth);
      
      // Add a RegistrationInfo object to the current district context 
      RegistrationInfo mockRI = new RegistrationInfo();
      mockRI.setAppName(BaseTestSetup.getDistrictName());
      mockRI.setTemplate("DESTINY-12.0-01");
      mockRI.setServiceEndpointUrl("http://localhost/rest" );
      mockRI.setAppId("memberaapid");
      mockRI.setAppPassword("memberapppassword");
      mockRI.setSigningSecret("memberprovidersecret");

      DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
      districtContext.putObject("aasp.registration", mockRI);
      
      AaspDestinyService service = new AaspDestinyService();
      
      DestinySiteInfoVO destinySiteInfo = service.getDestinySiteInfo(accessToken);
      assertNotNull("should return info", destinySiteInfo);
      
      List<DestinySiteInfoValue> values = destinySiteInfo.getDestinySiteInfoList();
      // The expected entries are the base site at index 0 and lib2 at index 1, in that order.
      assertEquals("wrong number of sites", 2, values.size());
      
      DestinySiteInfoValue vo = values.get(0);
      assertEquals("site name", setup.getSiteName(setup.getSiteID()), vo.getDisplayableSiteName());
      // The base site has no subscription enabled, so its subscription list is expected to be null
      // rather than an empty string.
      assertNull("subscription list", vo.getSubscriptionList());

      vo = values.get(1);
      assertEquals("site name", lib2.getName(), vo.getDisplayableSiteName());
      // This checks the exact string value produced for a site with Biblionasium enabled.
      assertEquals("subscription list", "biblionasium", vo.getSubscriptionList());
    }
    
    finally
    {
      setup.removeAdds();
    }

  }
 
  /**
   * Configures logging and then calls the test runner to actually run the test.
   */
  public static void main(String[] args)
  {
    String[] testCaseName =
    { AaspDestinyServiceTest.class.getName() };
    // Logging is configured before the runner starts, so output from suite setup and the tests
    // goes through the configured appenders.
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }


  public static Test suite()
  {
    // This will tell you if you specified a test type on the command line
    String testType = System.getProperty("test_type");

    // newSuite has just been created empty, so countTestCases() returns 0 and the branch below is
    // taken whether or not test_type is set.
    TestSuite newSuite = new TestSuite();

    // If we got a test_type setting OR we do not have any tests yet,
    // collect the specific test methods of this class
    if ((testType != null) || (newSuite == null)
        || (newSuite.countTestCases() < 1))
    {
      // The DestinyTestCase helper collects this class's test methods into a new suite, which
      // replaces the empty one.
      newSuite = DestinyTestCase.getSpecificTestMethods(AaspDestinyServiceTest.class);
    }

    // The same BaseTestSetup object is returned to the runner and stored in the static field the
    // test methods use for trackAdds, add and removeAdds.
    setup = new BaseTestSetup(newSuite);
    return setup;
  } // end of suite
}

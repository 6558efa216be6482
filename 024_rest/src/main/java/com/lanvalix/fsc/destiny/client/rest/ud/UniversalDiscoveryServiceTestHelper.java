/*
 * Drives the REST provider service from tests by building request value objects from test bibs and
 * sites and pointing a named "test" web-service client at the local server. Each call then goes
 * through a version switch to the matching ProviderInterface proxy. Public do... methods run
 * configureTestClient and then a private dispatcher; their ...FromSampler twins call the same
 * dispatcher without configuring, so they depend on a "test" configuration set up by an earlier
 * call. The dispatchers switch on API_VERSION_LATEST, so changing that one constant moves every
 * call to another interface generation at once. The remaining methods check responses and
 * exceptions with JUnit 3 Assert, matching bibs by the document IDs the spec helpers derive
 * through a JDBC Connection. The only shared state touched is the ClientConfiguration registered
 * as "test", which resetConfiguration destroys, and the static ApplicationIdentity.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeTestHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.LoginCredentialsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface10;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface11;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface2;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface3;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface4;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface5;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface6;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface7;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface8;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface9;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.ProviderVersionInterface;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyRequestVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyResponseVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagCheckoutVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagCheckoutsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHistoryItemVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHistoryItemsVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHoldVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHoldsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResult_v5;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDRequestVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDResponseVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIdsAndTitleStatusVO_v10;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDHoldResult;
import com.lanvalix.fsc.howk.provider.api.UDIdListVO;
import com.lanvalix.fsc.howk.provider.api.UDIsbnSearchResultVO_v11;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UDMarcData;
import com.lanvalix.fsc.howk.provider.api.UDPermissions;
import com.lanvalix.fsc.howk.provider.api.UDProviderResponse;
import com.lanvalix.fsc.howk.provider.api.UDRenewalVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.ws.rs.core.Response;

import junit.framework.Assert;

/**
 * Every member is static and the only fields are constants, so tests call the methods straight on
 * the class and nothing is carried between calls except the "test" client configuration kept
 * outside this class.
 */
public class UniversalDiscoveryServiceTestHelper {
   
   /**
    * Every versioned dispatcher switches on this value. At 11 each switch takes its
    * ProviderInterface11 branch, and 11 also passes the allowed-version lists in the v10 and v11
    * helpers at the end. A value with no matching case lands in a default branch that throws, so
    * raising it to 12 makes each dispatcher fail until a case 12 is added.
    */
   public static final int API_VERSION_LATEST = 11;

   /**
    * Named flags for the expected values passed to validatePermissionsResultContains and the
    * button-visibility checks, so a call reads CAN_HOLD, CANNOT_OPEN and so on instead of a row of
    * bare true and false arguments; the paired constants are just true and false.
    */
   public static final boolean CAN_HOLD = true;
   public static final boolean CANNOT_HOLD = false;
   public static final boolean CAN_REMOVE_HOLD = true;
   public static final boolean CANNOT_REMOVE_HOLD = false;
   public static final boolean CAN_OPEN = true;
   public static final boolean CANNOT_OPEN = false;
   
   /**
    * The wrappers from here to marcDataForTestBib forward to the _TEST_ONLY builders in
    * UniversalDiscoverySpecs, giving REST tests a single class to import for IDs, GUIDs and
    * request objects. None of them touch the client configuration, so they can run before
    * configureTestClient has been called.
    */
   public static String locationIDForCurrentDistrictContextAndSite(
                                                ITestSite site) throws Exception {
      return UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(site);
   }
   
   /**
    * Takes an explicit consortium member instead of using the current district context, so the
    * resulting location ID can name a chosen member together with the site.
    */
   public static String locationIDForMemberAndSite(TestConsortiumMember member,
                                                   ITestSite site) throws Exception {
      return UniversalDiscoverySpecs.locationIDForMemberAndSite_TEST_ONLY(member, site);
   }

   /**
    * Takes no arguments; whatever the spec helper returns is meant to be sent as a location ID
    * where a well-formed one would normally go.
    */
   public static String malformedLocationID() {
      return UniversalDiscoverySpecs.malformedLocationID_TEST_ONLY();
   }
   
   /**
    * Also argument-free; the value comes from the spec helper and is sent in place of a location
    * ID that the server can resolve.
    */
   public static String locationIDThatWillNeverBeFound() {
      return UniversalDiscoverySpecs.locationIDThatWillNeverBeFound_TEST_ONLY();
   }
   
   /**
    * Declared with throws Exception because the spec builder it forwards to is declared the same
    * way; the site is passed through unchanged.
    */
   public static String siteGUIDForSite(ITestSite site) throws Exception {
      return UniversalDiscoverySpecs.siteGUIDForSite_TEST_ONLY(site);
   }
   
   /**
    * Uses the patron-specific builder, a different spec method from the one userGUIDForUser calls,
    * even though both take an ITestUser.
    */
   public static String userGUIDForPatron(ITestUser user) throws Exception {
      return UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(user);
   }
   
   /**
    * Counterpart of userGUIDForPatron that goes through the general user builder; pick the one
    * whose GUID the request under test should carry.
    */
   public static String userGUIDForUser(ITestUser user) throws Exception {
      return UniversalDiscoverySpecs.userGUIDForUser_TEST_ONLY(user);
   }
   
   public static String malformedUserGUID() {
      return UniversalDiscoverySpecs.malformedUserGUID_TEST_ONLY();
   }
   
   /**
    * The JDBC Connection is passed unchanged to the spec builder. The validate...Exists methods
    * further down call this to learn which document ID identifies a bib inside a response.
    */
   public static String documentIDForBib(Connection connection,
                                         ITestBib bib) throws Exception {
      return UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(connection, bib);
   }
   
   /**
    * Builds the document list sent to the marc, site-info and permissions calls. The spec builder
    * turns the bibs into IDs in order, and a parallel cache-version list is filled with one null
    * per ID so both lists have the same length; for three bibs that gives three IDs and [null,
    * null, null].
    */
   public static UDDocumentListVO documentListVOForBibs(Connection connection,
                                                        ITestBib firstBib,
                                                        ITestBib... moreBibs) throws Exception {
      List<String> documentIDList = UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(connection, firstBib, moreBibs);
      List<Long> cacheVersionList = new ArrayList<Long>();
      // The loop only counts: documentID is not read, and each pass appends one null, so cache
      // entry i pairs with document ID i.
      for ( String documentID : documentIDList ) {
         cacheVersionList.add(null); // this test class doesn't care about cache version
      }
      UDDocumentListVO documentListVO = new UDDocumentListVO();
      documentListVO.setDocumentList(documentIDList);
      // Stored through the _v5 setter; a list of nulls carries no cache versions for any document.
      documentListVO.setCacheVersionList_v5(cacheVersionList);
      return documentListVO;
   }
   
   /**
    * Same result as the varargs overload for callers that already hold an array; the whole array
    * goes to the spec builder in one call and the cache list is padded with nulls the same way.
    */
   public static UDDocumentListVO documentListVOForBibs(Connection connection,
                                                        ITestBib[] bibs) throws Exception {
      List<String> documentIDList = UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(connection, bibs);
      List<Long> cacheVersionList = new ArrayList<Long>();
      for ( String documentID : documentIDList ) {
         cacheVersionList.add(null); // this test class doesn't care about cache version
      }
      UDDocumentListVO documentListVO = new UDDocumentListVO();
      documentListVO.setDocumentList(documentIDList);
      documentListVO.setCacheVersionList_v5(cacheVersionList);
      return documentListVO;
   }
   /**
    * Needs no database: the IDs are taken as given. For ("A", "B") the result holds IDs [A, B] and
    * cache versions [null, null], built through the two-list constructor instead of the setters
    * the bib-based overloads use.
    */
   public static UDDocumentListVO documentListVOForDocumentIDs(String firstDocumentID,
                                                               String... moreDocumentIDs) {
      List<String> documentIDList = new ArrayList<String>();
      List<Long> cacheVersionList = new ArrayList<Long>();
      documentIDList.add(firstDocumentID);
      cacheVersionList.add(null);
      // A caller can pass an explicit null for the varargs array; the guard skips the loop in that
      // case and the list keeps only the first ID, for example [A] with cache list [null].
      if ( moreDocumentIDs != null) {
         for (String documentID : moreDocumentIDs ) {          
            documentIDList.add(documentID);
            cacheVersionList.add(null);
         }
      }
      return new UDDocumentListVO(documentIDList, cacheVersionList);
   }
   
   /**
    * The caller supplies the cache versions, which are stored as passed; the method does not
    * compare their count with the number of IDs the bibs produce, so the caller sets the pairing
    * by keeping both in the same order.
    */
   public static UDDocumentListVO documentListVOForBibs(Connection connection,
                                                        List<ITestBib> bibs,
                                                        List<Long> cacheVersionList) throws Exception {
      // The list is turned into an array so the array form of the spec builder can be reused; the
      // IDs come back in the list's order.
      List<String> documentIDList = UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(connection, bibs.toArray(new ITestBib[]{}));
      UDDocumentListVO documentListVO = new UDDocumentListVO();
      documentListVO.setDocumentList(documentIDList);
      documentListVO.setCacheVersionList_v5(cacheVersionList);
      return documentListVO;
   }
   
   /**
    * The app primary key is the bib ID rendered as a decimal string, so bib 1234 becomes "1234".
    * This is the same form validateBibExistsInSearchResults expects to find in a document
    * reference, and no database lookup is needed.
    */
   public static UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestForBib(ITestBib bib) throws Exception {
      List<String> appPrimaryKeyList = new ArrayList<String>();
      appPrimaryKeyList.add( String.valueOf(bib.getBibID()) );
      return new UDAppPrimaryKeyRequestVO_v3(appPrimaryKeyList);
   }
   /**
    * The first bib is always added; the rest follow in argument order, giving ["7", "9", "12"] for
    * bibs 7, 9 and 12.
    */
   public static UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestForBibs(ITestBib firstBib,
                                                                         ITestBib... moreBibs) throws Exception {
      List<String> appPrimaryKeyList = new ArrayList<String>();
      appPrimaryKeyList.add( String.valueOf( firstBib.getBibID() ));
      // Guards against an explicit null varargs array, in which case only the first bib's key is
      // sent.
      if ( moreBibs != null ) {
         for ( ITestBib bib : moreBibs) {
            appPrimaryKeyList.add(String.valueOf(bib.getBibID()));
         }
      }
      return new UDAppPrimaryKeyRequestVO_v3(appPrimaryKeyList);
   }
   /**
    * The array form has no null check, so a null array throws NullPointerException when the
    * for-each starts; an empty array produces a request with an empty key list.
    */
   public static UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestForBibs(ITestBib[] bibs) throws Exception {
      List<String> appPrimaryKeyList = new ArrayList<String>();
      for ( ITestBib bib : bibs ) {
         appPrimaryKeyList.add( String.valueOf( bib.getBibID() ));
      }
      return new UDAppPrimaryKeyRequestVO_v3(appPrimaryKeyList);
   }
   /**
    * Reuses the multi-bib spec builder by handing it an empty extra array, so the request holds
    * exactly one document ID.
    */
   public static UDDocumentIDRequestVO_v4 documentIDRequestForBib(Connection connection,
                                                                  ITestBib bib) throws Exception {
      return new UDDocumentIDRequestVO_v4( UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(connection,
                                                                                                          bib,
                                                                                                          new ITestBib[]{}) );
   }
   /**
    * Builds the ID list in two steps, the first bib through the single-bib builder and the rest
    * through the multi-bib builder, keeping argument order so the response can be matched to the
    * input position by position.
    */
   public static UDDocumentIDRequestVO_v4 documentIDRequestForBibs(Connection connection,
                                                           ITestBib firstBib,
                                                           ITestBib... moreBibs) throws Exception {
      List<String> documentIDList = new ArrayList<String>();
      // The first ID is added on its own because the multi-bib builder used on the next line
      // receives only the remaining bibs.
      documentIDList.add( UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(connection, firstBib) );
      documentIDList.addAll( UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(connection, moreBibs) );
      return new UDDocumentIDRequestVO_v4(documentIDList);
   }   
   /**
    * Array form: the spec builder resolves every bib in one call and its list becomes the request
    * as is.
    */
   public static UDDocumentIDRequestVO_v4 documentIDRequestForBibs(Connection connection,ITestBib[] bibs) throws Exception {
      return new UDDocumentIDRequestVO_v4( UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(connection,bibs) );
   }
   
   /**
    * Returns raw MARC bytes from the spec helper for the given bib; no Connection is passed here,
    * unlike the document ID builders.
    */
   public static byte[] marcDataForTestBib(ITestBib bib) throws Exception {
      return UniversalDiscoverySpecs.marcDataForTestBib_TEST_ONLY(bib);
   }  
   
   /**
    * Points the "test" client at the local machine. Host is the loopback address, the port comes
    * from the TOMCAT_PORT system property and the root path is "/rest". Because it writes the same
    * values on every call, each do... wrapper can run it unconditionally before dispatching.
    */
   private static void configureTestClient() {
      ClientConfiguration clientConfig = ClientConfiguration.getInstance( "test" );
      clientConfig.setHost( "127.0.0.1" );
      // With -DTOMCAT_PORT=8080 the client uses port 8080; with the property unset the default
      // string "80" is used. A non-numeric value makes Integer.valueOf throw NumberFormatException
      // before any request is sent.
      clientConfig.setPort( Integer.valueOf( System.getProperty("TOMCAT_PORT","80")) );
      // This root path is what the consortium variant below replaces with a context-specific one;
      // a later plain configureTestClient call puts "/rest" back.
      clientConfig.setRootPath( "/rest" );
      // The identity is set through a static call on every configuration, so it applies to
      // requests made under any client name, not only "test".
      ApplicationIdentity.setMyIdentity( "destiny", "1.0" , "eng" );
   }
   
   /**
    * Differs from configureTestClient only in the root path, which embeds the context name: for
    * context "district1" the path becomes "destiny/context/district1/rest". The path is built by
    * plain concatenation with no check on the name.
    */
   private static void configureTestClientForContext( String context ) {
      ClientConfiguration clientConfig = ClientConfiguration.getInstance( "test" );
      clientConfig.setHost( "127.0.0.1" );
      clientConfig.setPort( Integer.valueOf( System.getProperty("TOMCAT_PORT","80")) );
      clientConfig.setRootPath( "destiny/context/" + context + "/rest" );
      ApplicationIdentity.setMyIdentity( "destiny", "1.0" , "eng" );
   }
   
   /**
    * Removes the named "test" configuration; the next configureTestClient or
    * configureTestClientForContext call obtains it again through getInstance. Calling a
    * ...FromSampler method in between would run without the settings those methods apply.
    */
   protected static void resetConfiguration() {
      // reset the client configuration
      ClientConfiguration.destroyInstance("test");
   }

   /**
    * Supports only version 999, for which ProviderInterface999 is requested from the factory. The
    * client is configured before the switch, so an unsupported version still leaves the "test"
    * configuration set when the exception is thrown.
    */
   public static UDSearchResult doProofOfConcept_VERSION_TESTING_ONLY(int apiVersion,
                                                                      String locationID,
                                                                      String userGUID,
                                                                      String sessionID) throws Exception {
      configureTestClient();      
      UDSearchResult searchResult = null;
      switch (apiVersion) {
      case 999 : {
         ProviderInterface999 provider999 = ClientFactory.getInterface("test",ProviderInterface999.class);
         searchResult = provider999.proofOfConcept(locationID,userGUID,sessionID);
         break;
      }
      default : {
         // Any version other than 999 ends here; the message carries the number that was asked
         // for, for example "No API 'proofOfConcept' found in version 5".
         throw new Exception("No API 'proofOfConcept' found in version " + apiVersion);
      }}
      
      return searchResult;   
   }
   /**
    * Unlike the private dispatchers, this switch uses the caller's apiVersion rather than
    * API_VERSION_LATEST, so a test can send the same query through an older interface. For
    * apiVersion 4 the call goes to ProviderInterface4.search; the arguments are passed as query,
    * location, user, session.
    */
   public static UDSearchResult simulateSpecificSearchVersion_VERSION_TESTING_ONLY(int apiVersion,
                                                                      ProviderQueryVO queryVO,
                                                                      String locationID,
                                                                      String userGUID,
                                                                      String sessionID) throws Exception {
      configureTestClient();      
      UDSearchResult searchResult = null;
      // Cases 1 through 11 and 999 are the versions this method can reach; 0 or 12 fall to the
      // default and throw before any request is sent.
      switch (apiVersion) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         searchResult = provider1.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         searchResult = provider2.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         searchResult = provider3.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         searchResult = provider4.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         searchResult = provider5.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         searchResult = provider6.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         searchResult = provider7.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         searchResult = provider8.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         searchResult = provider9.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         searchResult = provider10.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         searchResult = provider11.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 999 : {
         ProviderInterface999 provider999 = ClientFactory.getInterface("test",ProviderInterface999.class);
         searchResult = provider999.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'search' found in version " + apiVersion);
      }}
      
      return searchResult;   
   }
   
   /**
    * Only version 999 exposes throwException; the exceptionType string goes to the server
    * unchanged and the response, if any, is returned as a search result.
    */
   public static UDSearchResult doThrowException_TEST_ONLY(int apiVersion,
                                                              String exceptionType) throws Exception {
      configureTestClient();      
      UDSearchResult searchResult = null;
      switch (apiVersion) {
      case 999 : {
         ProviderInterface999 provider999 = ClientFactory.getInterface("test",ProviderInterface999.class);
         searchResult = provider999.throwException(exceptionType);
         break;
      }
      default : {
         throw new Exception("No API 'throwException' found in version " + apiVersion);
      }}
      
      return searchResult;   
   }

   /**
    * Not versioned: the call goes through ProviderVersionInterface whatever API_VERSION_LATEST
    * holds, and returns the number the server reports, which is null only if the service returns
    * null.
    */
   public static Integer doGetApiVersion() throws Exception {
      configureTestClient();      
      Integer apiVersion = null;
      ProviderVersionInterface provider999 = ClientFactory.getInterface("test",ProviderVersionInterface.class);
      apiVersion = provider999.getApiVersion();

      return apiVersion;
   }
   
   /**
    * Rejects location IDs that start with "SITECUSTOMERNUMBER:" before touching the client,
    * pointing the caller at the customer-number variant. The test is a case-sensitive prefix
    * match, and a null locationID skips it and reaches the server.
    */
   public static UDLaunchParams doLaunchUDParams(String locationID,
                                                 String userGUID,
                                                 String sessionID) throws Exception {
      // The null check comes first so startsWith is not called on a null reference.
      if ( locationID != null && locationID.startsWith("SITECUSTOMERNUMBER:")) {
         throw new Exception("The 'doLaunchUDParams' API cannot be used with locationIDs containing customer numbers; for that, use 'doLaunchParamsWithCustomNumberLocationID' instead");
      }
      // Configuration happens only after the prefix check, so a rejected call leaves the client
      // settings as they were.
      configureTestClient();     
      return launchUDParams(locationID,userGUID,sessionID);
   }
   /**
    * Applies the same prefix guard as doLaunchUDParams but never configures the client; the
    * request goes out with whatever "test" configuration is currently in place.
    */
   public static UDLaunchParams doLaunchUDParamsFromSampler(String locationID,
                                                         String userGUID,
                                                         String sessionID) throws Exception {
      if ( locationID != null && locationID.startsWith("SITECUSTOMERNUMBER:")) {
         throw new Exception("The 'doLaunchUDParamsFromSampler' API cannot be used with locationIDs containing customer numbers.");
      }
      return launchUDParams(locationID, userGUID, sessionID);
   }
   
   /**
    * Accepts only customer-number location IDs and rejects any starting with "context:", which
    * doLaunchUDParams handles. In consortium mode the client root path is rebuilt around
    * contextName; otherwise the plain "/rest" root is used and contextName plays no part.
    */
   public static UDLaunchParams doLaunchUDParamsWithCustomerNumberLocationID(String contextName,
                                                                             String customerNumberLocationID,
                                                                             String userGUID,
                                                                             String sessionID) throws Exception {
      if ( customerNumberLocationID != null &&  customerNumberLocationID.startsWith("context:")) {
         throw new Exception("The 'doLaunchUDParamsWithCustomerNumberLocationID' API cannot be used with locationIDs containing context/site-guid pairs; for that, use 'doLaunchUDParams'." );
      }
      // The mode is read from ContextManager at call time, so the same test yields different
      // request paths depending on whether the running system is in consortium mode.
      if ( ContextManager.getContextManager().isInConsortiumMode()) {
         configureTestClientForContext(contextName);
      } else {
         configureTestClient();
      }
      return launchUDParams(customerNumberLocationID,userGUID,sessionID);
   }
   
   /**
    * Shared dispatcher for every launch-parameter variant. Each branch fetches the proxy from
    * ClientFactory on every call; nothing is cached in this class.
    */
   private static UDLaunchParams launchUDParams(String locationID,
                                                 String userGUID,
                                                 String sessionID) throws Exception {
      UDLaunchParams launchParams = null;
      
      // The switch expression is a constant, so with API_VERSION_LATEST at 11 only the case 11
      // branch executes; the lower branches run only if the constant is changed.
      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // The provider takes userGUID before locationID, the reverse of this method's parameters,
         // so the order here is deliberate and must stay swapped.
         launchParams = provider1.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         launchParams = provider2.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         launchParams = provider3.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         launchParams = provider4.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         launchParams = provider5.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         launchParams = provider6.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         launchParams = provider7.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         launchParams = provider8.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         launchParams = provider9.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         launchParams = provider10.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         launchParams = provider11.launchUDparams(userGUID,locationID,sessionID);
         break;
      }
      // Reached only if API_VERSION_LATEST holds a value outside 1 to 11; the message reports the
      // constant's value.
      default : {
         throw new Exception("No API 'launchUDparams' found in version " + API_VERSION_LATEST);
      }}
      
      return launchParams;
   }
   
   /**
    * Parameters run user, location, query, session, while doSearchFromSampler takes query,
    * location, user, session; both hand the same values to search.
    */
   public static UDSearchResult doSearch(String userGUID,
                                         String locationID,
                                         ProviderQueryVO queryVO,
                                         String sessionID) throws Exception {     
      configureTestClient();
      return search(userGUID,locationID,queryVO,sessionID);
   }
   
   /**
    * Note the different parameter order from doSearch: the query comes first here. No
    * configuration is applied, so a client must already be set up under "test".
    */
   public static UDSearchResult doSearchFromSampler(ProviderQueryVO queryVO,
                                           String locationID,
                                           String userGUID,
                                           String sessionID) throws Exception {
      return search(userGUID,locationID,queryVO,sessionID);
   }
   
   /**
    * Configures the client and runs the fixed e-book ribbon query; the caller supplies only who
    * and where, not any search text.
    */
   public static UDSearchResult doEBookRibbonSearch(String userGUID,
                                         String locationID,
                                         String sessionID) throws Exception {     
      configureTestClient();
      return searchEBookRibbon(userGUID,locationID,sessionID);
   }
   
   /**
    * Ribbon search without configuring the client; the query is fixed as in doEBookRibbonSearch.
    */
   public static UDSearchResult doEBookRibbonSearchFromSampler(String userGUID,
                                                               String locationID,
                                                               String sessionID) throws Exception {
      return searchEBookRibbon(userGUID,locationID,sessionID);
   }
   
   /**
    * Funnels the ribbon into the ordinary search dispatcher, so it follows the same version switch
    * as a typed search.
    */
   private static UDSearchResult searchEBookRibbon(String userGUID,
                                                   String locationID,
                                                   String sessionID) throws Exception {

      // The query uses SearchType.EBOOKS_RIBBON_V2 with an empty search string. In the documents
      // returned, relevance holds the created date, which validateBibExistsInEBookSearchResults
      // relies on.
      return search(userGUID,locationID,new ProviderQueryVO(SearchType.EBOOKS_RIBBON_V2,""),sessionID);
   }
   
   /**
    * Private search dispatcher used by doSearch, the sampler variant and the ribbon helpers; it
    * reorders its arguments into the provider's query, location, user, session order.
    */
   private static UDSearchResult search(String userGUID,
                                        String locationID,
                                        ProviderQueryVO queryVO,
                                        String sessionID) throws Exception {
      UDSearchResult searchResult = null;
      
      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // Every interface generation accepts the same four-argument search, so all branches
         // differ only in the proxy type requested.
         searchResult = provider1.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         searchResult = provider2.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         searchResult = provider3.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         searchResult = provider4.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         searchResult = provider5.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         searchResult = provider6.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         searchResult = provider7.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         searchResult = provider8.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         searchResult = provider9.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         searchResult = provider10.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         searchResult = provider11.search(queryVO,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'search' found in version " + API_VERSION_LATEST);
      }}
      
      return searchResult;
   }
   
   /**
    * Fetches MARC data for the documents in docListVO; no user GUID is involved, unlike the
    * site-info and permissions calls that use the same list.
    */
   public static UDMarcData doRetrieveMarcRecord(String locationID,
                                                 UDDocumentListVO docListVO,
                                                 String sessionID) throws Exception {
      configureTestClient();
      return retrieveMarcRecord(locationID,docListVO,sessionID);
   }
   
   /**
    * Same request as doRetrieveMarcRecord using the existing "test" configuration.
    */
   public static UDMarcData doRetrieveMarcRecordFromSampler(String locationID,
                                                 UDDocumentListVO docListVO,
                                                 String sessionID) throws Exception {
      return retrieveMarcRecord(locationID,docListVO,sessionID);
   }
   
   /**
    * Private MARC dispatcher; the provider is called with the document list first, then location
    * and session.
    */
   private static UDMarcData retrieveMarcRecord(String locationID,
                                                 UDDocumentListVO docListVO,
                                                 String sessionID) throws Exception {
      UDMarcData marcData = null;
      
      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // The result's provider-result list is expected to have one entry per document ID, which
         // simulateUniversalDiscoverySearch checks together with an empty exception list.
         marcData = provider1.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         marcData = provider2.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         marcData = provider3.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         marcData = provider4.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         marcData = provider5.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         marcData = provider6.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         marcData = provider7.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         marcData = provider8.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         marcData = provider9.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         marcData = provider10.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         marcData = provider11.retrieveMarcRecord(docListVO,locationID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'marc' found in version " + API_VERSION_LATEST);
      }}
      
      return marcData;
   }
   
   /**
    * Retrieves per-site MARC details for the listed documents on behalf of a user, after
    * configuring the client.
    */
   public static UDSiteMarcInfo doRetrieveMarcRecordSiteInfo(String userGUID,
                                                            String locationID,
                                                            UDDocumentListVO docListVO,
                                                            String sessionID) throws Exception {
      configureTestClient();
      return retrieveMarcRecordSiteInfo(userGUID,locationID,docListVO,sessionID);
   }
   
   /**
    * Unconfigured twin of doRetrieveMarcRecordSiteInfo; arguments pass through in the same order.
    */
   public static UDSiteMarcInfo doRetrieveMarcRecordSiteInfoFromSampler(String userGUID,
                                                             String locationID,
                                                             UDDocumentListVO docListVO,
                                                             String sessionID) throws Exception {
      return retrieveMarcRecordSiteInfo(userGUID,locationID,docListVO,sessionID);
   }
   
   /**
    * Private dispatcher for site MARC info; the provider order is document list, location, user,
    * session, with the user moved behind the location.
    */
   private static UDSiteMarcInfo retrieveMarcRecordSiteInfo(String userGUID,
                                                             String locationID,
                                                             UDDocumentListVO docListVO,
                                                             String sessionID) throws Exception {
      UDSiteMarcInfo siteMarcData = null;
      
      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // All branches call the same method name, so changing API_VERSION_LATEST changes only
         // which proxy interface serves the request.
         siteMarcData = provider1.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         siteMarcData = provider2.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         siteMarcData = provider3.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         siteMarcData = provider4.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         siteMarcData = provider5.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         siteMarcData = provider6.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         siteMarcData = provider7.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         siteMarcData = provider8.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         siteMarcData = provider9.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         siteMarcData = provider10.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         siteMarcData = provider11.retrieveMarcRecordSiteInfo(docListVO,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'siteMarc' found in version " + API_VERSION_LATEST);
      }}
      
      return siteMarcData;
   }
   
   /**
    * Asks the server which actions the user may take on each listed document;
    * validatePermissionsResultContains and the button checks read the answer.
    */
   public static UDPermissions doRetrievePermissions(String userGUID,
                                                     String locationID,
                                                     UDDocumentListVO docListVO,
                                                     String sessionID) throws Exception {
      configureTestClient();
      return retrievePermissions(userGUID,locationID,docListVO,sessionID);
   }
   
   /**
    * Permissions request without configuring the client first.
    */
   public static UDPermissions doRetrievePermissionsFromSampler(String userGUID,
                                                     String locationID,
                                                     UDDocumentListVO docListVO,
                                                     String sessionID) throws Exception {
      return retrievePermissions(userGUID,locationID,docListVO,sessionID);
   }
   
   /**
    * Private permissions dispatcher, same argument order as the site-info call: document list,
    * location, user, session.
    */
   private static UDPermissions retrievePermissions(String userGUID,
                                                     String locationID,
                                                     UDDocumentListVO docListVO,
                                                     String sessionID) throws Exception {
      UDPermissions permissions = null;
      
      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // The returned UDPermissions carries one ProviderPermissionsVO per document, found later
         // by its record ID.
         permissions = provider1.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         permissions = provider2.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         permissions = provider3.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         permissions = provider4.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         permissions = provider5.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         permissions = provider6.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         permissions = provider7.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         permissions = provider8.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         permissions = provider9.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 10: {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         permissions = provider10.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      case 11: {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         permissions = provider11.retrievePermissions(docListVO,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'permissions' found in version " + API_VERSION_LATEST);
      }}
      
      return permissions;
   }
   
   /**
    * Fetches details for a single document ID rather than a list, after configuring the client.
    */
   public static UDTitleDetails doRetrieveTitleDetails(String locationID,
                                                       String docID,
                                                       String userGUID,
                                                       String sessionID) throws Exception {
      configureTestClient();
      return retrieveTitleDetails(locationID,docID,userGUID,sessionID);
   }
   
   /**
    * Title-details request against whatever "test" configuration is already in place.
    */
   public static UDTitleDetails doRetrieveTitleDetailsFromSampler(String locationID,
                                                       String docID,
                                                       String userGUID,
                                                       String sessionID) throws Exception {
      return retrieveTitleDetails(locationID,docID,userGUID,sessionID);
   } 
   
   /**
    * Private title-details dispatcher; the provider takes the document ID first, then location,
    * user and session.
    */
   private static UDTitleDetails retrieveTitleDetails(String locationID,
                                                      String docID,
                                                      String userGUID,
                                                      String sessionID) throws Exception {
      UDTitleDetails titleDetails = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // Only one document per call, so a test needing several titles calls this once for each
         // ID.
         titleDetails = provider1.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         titleDetails = provider2.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         titleDetails = provider3.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         titleDetails = provider4.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         titleDetails = provider5.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         titleDetails = provider6.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         titleDetails = provider7.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         titleDetails = provider8.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         titleDetails = provider9.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         titleDetails = provider10.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         titleDetails = provider11.retrieveTitleDetails(docID,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'titleDetails' found in version " + API_VERSION_LATEST);
      }}
      
      return titleDetails;
   }
   
   /**
    * Sends login credentials for a location and returns launch parameters, the same type
    * doLaunchUDParams produces.
    */
   public static UDLaunchParams doValidateUser(String locationID,
                                            LoginCredentialsVO credentialsVO,
                                            String sessionID) throws Exception {
      configureTestClient();
      return validateUser(locationID,credentialsVO,sessionID);
   }
   
   /**
    * Credential check that relies on the current client configuration.
    */
   public static UDLaunchParams doValidateUserFromSampler(String locationID,
                                            LoginCredentialsVO credentialsVO,
                                            String sessionID) throws Exception {
      return validateUser(locationID,credentialsVO,sessionID);
   }
   
   /**
    * Private dispatcher for user validation; credentials come first in the provider call, then
    * location and session, and no user GUID is sent.
    */
   private static UDLaunchParams validateUser(String locationID,
                                             LoginCredentialsVO credentialsVO,
                                             String sessionID) throws Exception {
      UDLaunchParams launchParams = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // A rejected login comes back through whatever exception the provider raises;
         // validateUniversalDiscoveryExceptionHasCode can be used to check its error code.
         launchParams = provider1.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         launchParams = provider2.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         launchParams = provider3.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         launchParams = provider4.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         launchParams = provider5.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         launchParams = provider6.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         launchParams = provider7.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         launchParams = provider8.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         launchParams = provider9.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         launchParams = provider10.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         launchParams = provider11.validateUser(credentialsVO,locationID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'user' found in version " + API_VERSION_LATEST);
      }}
      
      return launchParams;
   }
   
   /**
    * Places a hold on one document for a user at a location, after configuring the client.
    */
   public static UDHoldResult doAddHold(String locationID,
                                        String docID,
                                        String userGUID,
                                        String sessionID) throws Exception {
      configureTestClient();
      return addHold(locationID,docID,userGUID,sessionID);
   }
   
   /**
    * Hold request without configuring the client.
    */
   public static UDHoldResult doAddHoldFromSampler(String locationID,
                                        String docID,
                                        String userGUID,
                                        String sessionID) throws Exception {
      return addHold(locationID,docID,userGUID,sessionID);
   }
   
   /**
    * Private add-hold dispatcher; the provider order is document ID, location, user, session.
    */
   private static UDHoldResult addHold(String locationID,
                                        String docID,
                                        String userGUID,
                                        String sessionID) throws Exception {
      UDHoldResult holdResult = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         // Each request goes to the server, so calling this twice for the same document asks for
         // two holds and the server decides how to answer the second.
         holdResult = provider1.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         holdResult = provider2.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         holdResult = provider3.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         holdResult = provider4.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         holdResult = provider5.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         holdResult = provider6.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         holdResult = provider7.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         holdResult = provider8.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         holdResult = provider9.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         holdResult = provider10.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         holdResult = provider11.addHold(docID,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'addHold' found in version " + API_VERSION_LATEST);
      }}
      
      return holdResult;
   }
   /**
    * Cancels a user's hold on one document after configuring the client; the counterpart of
    * doAddHold with the same argument order.
    */
   public static UDHoldResult doRemoveHold(String locationID,
                                        String docID,
                                        String userGUID,
                                        String sessionID) throws Exception {
      configureTestClient();
      return removeHold(locationID,docID,userGUID,sessionID);
   }
   
   /**
    * Hold removal using the existing client configuration.
    */
   public static UDHoldResult doRemoveHoldFromSampler(String locationID,
                                        String docID,
                                        String userGUID,
                                        String sessionID) throws Exception {
      return removeHold(locationID,docID,userGUID,sessionID);
   }
   
   /**
    * Private remove-hold dispatcher; like addHold it passes the document ID first to the provider.
    */
   private static UDHoldResult removeHold(String locationID,
                                        String docID,
                                        String userGUID,
                                        String sessionID) throws Exception {
      UDHoldResult holdResult = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         holdResult = provider1.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         holdResult = provider2.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         holdResult = provider3.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         holdResult = provider4.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         holdResult = provider5.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         holdResult = provider6.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         holdResult = provider7.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         holdResult = provider8.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         holdResult = provider9.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         holdResult = provider10.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         holdResult = provider11.removeHold(docID,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'removeHold' found in version " + API_VERSION_LATEST);
      }}
      
      return holdResult;
   }
   /**
    * Returns the URL for opening one document as a plain string, after configuring the client.
    */
   public static String doGetOpenURL(String locationID,
                                     String docID,
                                     String userGUID,
                                     String sessionID) throws Exception {
      configureTestClient();
      return getOpenURL(locationID,docID,userGUID,sessionID); 
   }
   
   /**
    * Open-URL request with no client configuration step.
    */
   public static String doGetOpenURLFromSampler(String locationID,
                                     String docID,
                                     String userGUID,
                                     String sessionID) throws Exception {
      return getOpenURL(locationID,docID,userGUID,sessionID); 
   }
   
   /**
    * Private open-URL dispatcher; the result is whatever string the provider returns, including
    * null.
    */
   private static String getOpenURL(String locationID,
                                     String docID,
                                     String userGUID,
                                     String sessionID) throws Exception {
      String openURL = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         ProviderInterface provider1 = ClientFactory.getInterface("test",ProviderInterface.class);
         openURL = provider1.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 2 : {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         openURL = provider2.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         openURL = provider3.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         openURL = provider4.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         openURL = provider5.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         openURL = provider6.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         openURL = provider7.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         openURL = provider8.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         openURL = provider9.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         openURL = provider10.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         openURL = provider11.getOpenURL(docID,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'getOpenURL' found in version " + API_VERSION_LATEST);
      }}
      
      return openURL;
   }
   
   /**
    * Lists a user's bookbag checkouts; this call takes no session ID, unlike most others in the
    * class.
    */
   public static UDBookbagCheckoutsVO_v2 doGetCheckouts(String locationID,
                                                        String docID,
                                                        String userGUID) throws Exception {
      configureTestClient();
      return getCheckouts(locationID,docID,userGUID); 
   }
   
   /**
    * Checkout listing without configuring the client.
    */
   public static UDBookbagCheckoutsVO_v2 doGetCheckoutsFromSampler(String locationID,
                                                        String docID,
                                                        String userGUID) throws Exception {
      return getCheckouts(locationID,docID,userGUID); 
   }
   
   /**
    * Private checkout dispatcher using the getCheckouts_v2 method, which interfaces 2 through 11
    * share.
    */
   private static UDBookbagCheckoutsVO_v2 getCheckouts(String locationID,
                                                        String docID,
                                                        String userGUID) throws Exception {
      UDBookbagCheckoutsVO_v2 checkouts = null;

      switch (API_VERSION_LATEST) {
      // Version 1 has no checkout call, so that branch throws instead of dispatching.
      case 1 : {
         throw new Exception("API 'getCheckouts' wasn't available in version " + API_VERSION_LATEST);
      }
      case 2: {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         // The provider is given document ID, location and user; the result holds a checkout list
         // that validateNumberOfBookbagCheckouts and validateBibExistsInBookbagCheckouts inspect.
         checkouts = provider2.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         checkouts = provider3.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         checkouts = provider4.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         checkouts = provider5.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         checkouts = provider6.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         checkouts = provider7.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         checkouts = provider8.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         checkouts = provider9.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         checkouts = provider10.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         checkouts = provider11.getCheckouts_v2(docID,locationID,userGUID);
         break;
      }
      default : {
         throw new Exception("No API 'getOpenURL' found in version " + API_VERSION_LATEST);
      }}
      
      return checkouts;
   }
   
   /**
    * Lists a user's bookbag holds after configuring the client; like checkouts it takes no session
    * ID.
    */
   public static UDBookbagHoldsVO_v2 doGetHolds(String locationID,
                                               String docID,
                                               String userGUID) throws Exception {
      configureTestClient();
      return getHolds(locationID,docID,userGUID); 
   }
   
   /**
    * Holds listing relying on the existing configuration.
    */
   public static UDBookbagHoldsVO_v2 doGetHoldsFromSampler(String locationID,
                                        String docID,
                                        String userGUID) throws Exception {
      return getHolds(locationID,docID,userGUID); 
   }
   
   /**
    * Private holds dispatcher using getHolds_v2 for every interface from 2 upward; version 1
    * throws.
    */
   private static UDBookbagHoldsVO_v2 getHolds(String locationID,
                                        String docID,
                                        String userGUID) throws Exception {
      UDBookbagHoldsVO_v2 holds = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         throw new Exception("API 'getCheckouts' wasn't available in version " + API_VERSION_LATEST);
      }
      case 2: {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         holds = provider2.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         holds = provider3.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         holds = provider4.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         holds = provider5.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         holds = provider6.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         holds = provider7.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         holds = provider8.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         holds = provider9.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         holds = provider10.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         holds = provider11.getHolds_v2(docID,locationID,userGUID);
         break;
      }
      default : {
         throw new Exception("No API 'getOpenURL' found in version " + API_VERSION_LATEST);
      }}
      
      return holds;
   }
   
   /**
    * Renews one document for a user after configuring the client; the returned value carries the
    * message that validateUniversalDiscoveryNewDueDate compares.
    */
   public static UDRenewalVO_v2 doRenew(String locationID,
                                               String docID,
                                               String userGUID,
                                               String sessionID) throws Exception {
      configureTestClient();
      return renew(locationID,docID,userGUID,sessionID); 
   }
   
   /**
    * Renewal using the existing configuration.
    */
   public static UDRenewalVO_v2 doRenewFromSampler(String locationID,
                                        String docID,
                                        String userGUID,
                                               String sessionID) throws Exception {
      return renew(locationID,docID,userGUID,sessionID); 
   }
   
   /**
    * Private renewal dispatcher built on doRenew_v2, so version 1 throws before any request is
    * sent.
    */
   private static UDRenewalVO_v2 renew(String locationID,
                                        String docID,
                                        String userGUID,
                                        String sessionID) throws Exception {
      UDRenewalVO_v2 renewalResult = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         throw new Exception("API 'doRenew' wasn't available in version " + API_VERSION_LATEST);
      }
      case 2: {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         // A blocked renewal surfaces as an exception rather than a result; the validate...Block
         // methods further down check its RenewFailed code and message.
         renewalResult = provider2.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         renewalResult = provider3.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         renewalResult = provider4.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         renewalResult = provider5.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         renewalResult = provider6.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         renewalResult = provider7.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         renewalResult = provider8.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         renewalResult = provider9.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         renewalResult = provider10.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         renewalResult = provider11.doRenew_v2(docID,locationID,userGUID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'getOpenURL' found in version " + API_VERSION_LATEST);
      }}
      
      return renewalResult;
   }
   
   /**
    * Asks the server for the document ID matching one application primary key, a bib ID string as
    * built by appPrimaryKeyRequestForBib.
    */
   public static String doGetDocumentID(String locationID,
                                               String appPrimaryKey,
                                               String sessionID) throws Exception {
      configureTestClient();
      return getDocumentID(locationID,appPrimaryKey,sessionID); 
   }
   
   /**
    * Single-key lookup through the existing configuration.
    */
   public static String doGetDocumentIDFromSampler(String locationID,
                                        String appPrimaryKey,
                                        String sessionID) throws Exception {
      return getDocumentID(locationID,appPrimaryKey,sessionID); 
   }
   
   /**
    * Private document-ID dispatcher; available from version 2 on.
    */
   private static String getDocumentID(String locationID,
                                        String appPrimaryKey,
                                        String sessionID) throws Exception {
      String documentID = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         throw new Exception("API 'getDocumentID' wasn't available in version " + API_VERSION_LATEST);
      }
      case 2: {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         // Here the location comes first in the provider call, followed by the key and the
         // session.
         documentID = provider2.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         documentID = provider3.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         documentID = provider4.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         documentID = provider5.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         documentID = provider6.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         documentID = provider7.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         documentID = provider8.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         documentID = provider9.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         documentID = provider10.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         documentID = provider11.getDocumentID_v2(locationID,appPrimaryKey,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'getOpenURL' found in version " + API_VERSION_LATEST);
      }}
      
      return documentID;
   }
   
   /**
    * Fetches the shelf URL for a user at a location after configuring the client.
    */
   public static String doGetLanvalixShelfURL(String locationID,
                                               String userGUID,
                                               String sessionID) throws Exception {
      configureTestClient();
      return getLanvalixShelfURL(locationID,userGUID,sessionID); 
   }
   
   /**
    * Shelf-URL request without configuring.
    */
   public static String doGetLanvalixShelfURLFromSampler(String locationID,
                                                         String userGUID,
                                                         String sessionID) throws Exception {
      return getLanvalixShelfURL(locationID,userGUID,sessionID); 
   }
   
   /**
    * Private shelf-URL dispatcher; version 1 throws.
    */
   private static String getLanvalixShelfURL(String locationID,
                                             String userGUID,
                                             String sessionID) throws Exception {
      String followBookbagURL = null;

      switch (API_VERSION_LATEST) {
      case 1 : {
         throw new Exception("API 'getLanvalixShelfURL' wasn't available in version " + API_VERSION_LATEST);
      }
      case 2: {
         ProviderInterface2 provider2 = ClientFactory.getInterface("test",ProviderInterface2.class);
         // The provider takes userGUID before locationID, as the launch call does, so the order
         // differs from this method's parameters.
         followBookbagURL = provider2.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         followBookbagURL = provider3.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         followBookbagURL = provider4.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         followBookbagURL = provider5.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         followBookbagURL = provider6.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         followBookbagURL = provider7.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         followBookbagURL = provider8.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         followBookbagURL = provider9.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         followBookbagURL = provider10.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         followBookbagURL = provider11.getLanvalixShelfURL(userGUID,locationID,sessionID);
         break;
      }
      default : {
         throw new Exception("No API 'getLanvalixShelfURL' found in version " + API_VERSION_LATEST);
      }}
      
      return followBookbagURL;
   }
   
   /**
    * Fetches a user's checkout history with an optional cap on the number of records, after
    * configuring the client.
    */
   public static UDBookbagHistoryItemsVO_v3 doGetCheckoutHistory(String locationID,
                                              String userGUID,
                                              String sessionID,
                                              Integer maxRecords) throws Exception {
      configureTestClient();
      return getCheckoutHistory(locationID,userGUID,sessionID,maxRecords);
   }
   
   public static UDBookbagHistoryItemsVO_v3 doGetCheckoutHistoryFromSampler(String locationID,
                                              String userGUID,
                                              String sessionID,
                                              Integer maxRecords) throws Exception {
      return getCheckoutHistory(locationID,userGUID,sessionID,maxRecords);
   }
   
   /**
    * Private history dispatcher; the boxed maxRecords is forwarded as is, so null reaches the
    * server unchanged.
    */
   private static UDBookbagHistoryItemsVO_v3 getCheckoutHistory(String locationID,
                                             String userGUID,
                                             String sessionID,
                                             Integer maxRecords) throws Exception {
      UDBookbagHistoryItemsVO_v3 historyItemsVO = null;

      switch (API_VERSION_LATEST) {
      // The empty case 1 block has no break, so version 1 falls through into case 2 and throws the
      // same "wasn't available" exception.
      case 1 : {
      }
      case 2: {
         throw new Exception("API 'getCheckouts' wasn't available in version " + API_VERSION_LATEST);
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         // The history call first appears in interface 3, and getHistory_v3 is called with
         // location, user, session, then the cap.
         historyItemsVO = provider3.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         historyItemsVO = provider4.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         historyItemsVO = provider5.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         historyItemsVO = provider6.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         historyItemsVO = provider7.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         historyItemsVO = provider8.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         historyItemsVO = provider9.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         historyItemsVO = provider10.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         historyItemsVO = provider11.getHistory_v3(locationID,userGUID,sessionID,maxRecords);
         break;
      }
      default : {
         throw new Exception("No API 'getOpenURL' found in version " + API_VERSION_LATEST);
      }}
      
      return historyItemsVO;
   }
   
   /**
    * Converts application primary keys, such as bib ID strings, into document IDs after
    * configuring the client.
    */
   public static UDAppPrimaryKeyResponseVO_v3 doConvertAppPrimaryKeysToDocumentIDs(String locationID,
                                                                                UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestVO,
                                                                                String sessionID) throws Exception {
      configureTestClient();
      return convertAppPrimaryKeysToDocumentIDs(locationID,appPrimaryKeyRequestVO,sessionID);
   }
   
   /**
    * Key conversion using the existing configuration.
    */
   public static UDAppPrimaryKeyResponseVO_v3 doConvertAppPrimaryKeysToDocumentIDsFromSampler(String locationID,
                                                                                UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestVO,
                                                                                String sessionID) throws Exception {
      return convertAppPrimaryKeysToDocumentIDs(locationID,appPrimaryKeyRequestVO,sessionID);
   }
   
   /**
    * The public wrappers pass their sessionID into this method's third parameter, which goes out
    * unchanged as the provider's third argument.
    */
   private static UDAppPrimaryKeyResponseVO_v3 convertAppPrimaryKeysToDocumentIDs(String locationID,
                                                                                UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestVO,
                                                                                String userGUID) throws Exception {
      UDAppPrimaryKeyResponseVO_v3 responseVO = null;

      switch (API_VERSION_LATEST) {
      // The empty case 1 block falls through into case 2, so versions 1 and 2 both throw before
      // any request is sent.
      case 1 : {
      }
      case 2: {
         throw new Exception("API 'convertAppPrimaryKeysToDocumentIDs' wasn't available in version " + API_VERSION_LATEST);
      }
      case 3 : {
         ProviderInterface3 provider3 = ClientFactory.getInterface("test",ProviderInterface3.class);
         // The request is sent as built, for example by appPrimaryKeyRequestForBibs, with location
         // first and the request object second.
         responseVO = provider3.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         responseVO = provider4.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         responseVO = provider5.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         responseVO = provider6.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         responseVO = provider7.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         responseVO = provider8.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         responseVO = provider9.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         responseVO = provider10.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         responseVO = provider11.convertAppPrimaryKeysToDocumentIDs_v3(locationID,appPrimaryKeyRequestVO,userGUID);
         break;
      }
      default : {
         throw new Exception("No API 'convertAppPrimaryKeysToDocumentIDs' found in version " + API_VERSION_LATEST);
      }}
      
      return responseVO;
   }
   
   /**
    * The reverse of the key conversion: turns document IDs into application primary keys, after
    * configuring the client.
    */
   public static UDDocumentIDResponseVO_v4 doConvertDocumentIDsToAppPrimaryKeys(String locationID,
                                                                                UDDocumentIDRequestVO_v4 documentIDRequestVO,
                                                                                String sessionID) throws Exception {
      configureTestClient();
      return convertDocumentIDsToAppPrimaryKeys(locationID,documentIDRequestVO,sessionID);
   }
   
   /**
    * Document-ID conversion through the existing configuration, with the same arguments as the
    * configured version.
    */
   public static UDDocumentIDResponseVO_v4 doDocumentIDsToConvertAppPrimaryKeysFromSampler(String locationID,
                                                                                UDDocumentIDRequestVO_v4 documentIDRequestVO,
                                                                                String sessionID) throws Exception {
      return convertDocumentIDsToAppPrimaryKeys(locationID,documentIDRequestVO,sessionID);
   }
   
   /**
    * Private dispatcher; as with the key conversion, the caller's session ID arrives in the third
    * parameter and is forwarded in that position.
    */
   private static UDDocumentIDResponseVO_v4 convertDocumentIDsToAppPrimaryKeys(String locationID,
                                                                                UDDocumentIDRequestVO_v4 documentIDRequestVO,
                                                                                String userGUID) throws Exception {
      UDDocumentIDResponseVO_v4 responseVO = null;

      switch (API_VERSION_LATEST) {
      // Cases 1 and 2 are empty and fall through to case 3, so versions 1 to 3 all throw the same
      // exception.
      case 1 : {
      }
      case 2: {
      }
      case 3 : {
         throw new Exception("API 'convertDocumentIDsToAppPrimaryKeys' wasn't available in version " + API_VERSION_LATEST);
      }
      case 4 : {
         ProviderInterface4 provider4 = ClientFactory.getInterface("test",ProviderInterface4.class);
         // This conversion starts with interface 4, whose _v4 method the later interfaces also
         // expose.
         responseVO = provider4.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         responseVO = provider5.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         responseVO = provider6.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         responseVO = provider7.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         responseVO = provider8.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         responseVO = provider9.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         responseVO = provider10.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         responseVO = provider11.convertDocumentIDsToAppPrimaryKeys_v4(locationID,documentIDRequestVO,userGUID);
         break;
      }
      default : {
         throw new Exception("No API 'convertDocumentIDsToAppPrimaryKeys' found in version " + API_VERSION_LATEST);
      }}
      
      return responseVO;
   }
   
   /**
    * Browses around a call number identified by a cutter string and a call-number ID, after
    * configuring the client.
    */
   public static UDBrowseResult_v5 doBrowse(String locationID,
                                            String cutter,
                                            Long callNumberID,
                                            String sessionID) throws Exception {
      configureTestClient();
      return browse(locationID,cutter,callNumberID,sessionID);
   }
   
   /**
    * Browse request relying on the existing configuration.
    */
   public static UDBrowseResult_v5 doBrowseFromSampler(String locationID,
                                                       String cutter,
                                                       Long callNumberID,
                                                       String sessionID) throws Exception {
      return browse(locationID,cutter,callNumberID,sessionID);
   }
   
   /**
    * Private browse dispatcher; the session ID from the wrappers travels in the fourth parameter
    * and is passed on in that position.
    */
   private static UDBrowseResult_v5 browse(String locationID,
                                            String cutter,
                                            Long callNumberID,
                                            String userGUID) throws Exception {
      UDBrowseResult_v5 browseResult = null;

      switch (API_VERSION_LATEST) {
      // Cases 1 through 3 are empty and fall through to case 4, so every version below 5 throws
      // the same exception.
      case 1 : {
      }
      case 2: {
      }
      case 3 : {
      }
      case 4: {
         throw new Exception("API 'convertDocumentIDsToAppPrimaryKeys' wasn't available in version " + API_VERSION_LATEST);
      }
      case 5 : {
         ProviderInterface5 provider5 = ClientFactory.getInterface("test",ProviderInterface5.class);
         // browse_v5 takes location, cutter, call-number ID and the fourth value in that order;
         // callNumberID is a boxed Long and is forwarded even when null.
         browseResult = provider5.browse_v5(locationID,cutter,callNumberID,userGUID);
         break;
      }
      case 6 : {
         ProviderInterface6 provider6 = ClientFactory.getInterface("test",ProviderInterface6.class);
         browseResult = provider6.browse_v5(locationID,cutter,callNumberID,userGUID);
         break;
      }
      case 7 : {
         ProviderInterface7 provider7 = ClientFactory.getInterface("test",ProviderInterface7.class);
         browseResult = provider7.browse_v5(locationID,cutter,callNumberID,userGUID);
         break;
      }
      case 8 : {
         ProviderInterface8 provider8 = ClientFactory.getInterface("test",ProviderInterface8.class);
         browseResult = provider8.browse_v5(locationID,cutter,callNumberID,userGUID);
         break;
      }
      case 9 : {
         ProviderInterface9 provider9 = ClientFactory.getInterface("test",ProviderInterface9.class);
         browseResult = provider9.browse_v5(locationID,cutter,callNumberID,userGUID);
         break;
      }
      case 10 : {
         ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
         browseResult = provider10.browse_v5(locationID,cutter,callNumberID,userGUID);
         break;
      }
      case 11 : {
         ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
         browseResult = provider11.browse_v5(locationID,cutter,callNumberID,userGUID);
         break;
      }
      default : {
         throw new Exception("No API 'convertDocumentIDsToAppPrimaryKeys' found in version " + API_VERSION_LATEST);
      }}
      
      return browseResult;
   }
   
   /**
    * Checks only the error code of the caught exception; the message is not examined.
    */
   public static void validateUniversalDiscoveryExceptionHasCode(Exception exception,
                                       UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode expectedCode) throws Exception {
      assertUniversalDiscoveryException(exception,expectedCode,null); 
   }
   /**
    * Checks the error code and also requires the message to contain the given text anywhere.
    */
   public static void validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(Exception exception,
                                                   UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode expectedCode,
                                                   String expectedMessageSubstring) throws Exception {
      assertUniversalDiscoveryException(exception,expectedCode,expectedMessageSubstring); 
   }
                                                       
   /**
    * Shared check behind both validate variants. A null exception fails first; any type other than
    * UniversalDiscoveryServiceException fails with its class name; then the error code must equal
    * expectedCode.
    */
   private static void assertUniversalDiscoveryException(Exception exception,
                                                       UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode expectedCode,
                                                       String expectedMessageSubstring) throws Exception{
      Assert.assertNotNull("exception",exception);
      if ( exception instanceof UniversalDiscoveryServiceException ) {
         UniversalDiscoveryServiceException udException = (UniversalDiscoveryServiceException)exception;
         Assert.assertEquals("error code",expectedCode,udException.getErrorCode());
         // A null substring means the caller wants only the code checked, so the message test is
         // skipped.
         if ( expectedMessageSubstring != null ) {
            String errorMessage = udException.getMessage();
            // indexOf gives a case-sensitive containment test: expecting "unable to renew" passes
            // for the message "Sorry, we are unable to renew "Sea Birds".", while "Unable to
            // renew" does not.
            if ( errorMessage.indexOf(expectedMessageSubstring) == -1 ) {
               // The failure text surrounds both strings with angle brackets on separate lines so
               // leading or trailing spaces in either one stay visible.
               Assert.fail("Did not find \r<" + expectedMessageSubstring + "> \rin \r<" + errorMessage + ">\n");
            }
         }
      } else {
         Assert.fail("Expected 'UniversalDiscoveryServiceException' but was '" + exception.getClass().getName());
      }
   }
   
   /**
    * For failures that reach the client as a plain HTTP error rather than a service exception: the
    * exception must be a WebServiceException whose response code is 500.
    */
   public static void validateGenericServer500Exception(Exception exception) throws Exception{
      Assert.assertNotNull("exception",exception);
      if ( exception instanceof WebServiceException ) {
         WebServiceException webServiceException = (WebServiceException)exception;
         // Taken from the JAX-RS status enum rather than written as a literal;
         // INTERNAL_SERVER_ERROR maps to 500.
         int expectedStatusCode = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
         Assert.assertEquals("validate exception", expectedStatusCode, webServiceException.getResponseHttpCode());
      } else {
         Assert.fail("Expected 'WebServiceException' but was '" + exception.getClass().getName());
      }
   }
   
   /**
    * A null result or a null reference list fails before the size is compared, so an empty list
    * can be told apart from a missing one: passing 0 succeeds only for a non-null empty list.
    */
   public static void validateNumberOfSearchResults(UDSearchResult result,
                                                    int numberOfResults) throws Exception {
      Assert.assertNotNull("searchResult",result);
      List<DocumentReference> docReferenceList = result.getDocumentReferences();
      Assert.assertNotNull("documentReferences",docReferenceList);
      Assert.assertEquals("number of document references", numberOfResults, docReferenceList.size());
   }
   
   /**
    * Ribbon results share the search result shape, so the count check is the same as for an
    * ordinary search.
    */
   public static void validateNumberOfEbookRibbonResults(UDSearchResult result,
                                                    int numberOfResults) throws Exception {
      validateNumberOfSearchResults(result,numberOfResults);
   }
   
   /**
    * Finds the bib in a search result by its document ID and checks the first matching reference:
    * it must exist, have relevance above zero, carry the expected availability, and have the bib
    * ID string as its app primary key.
    */
   public static void validateBibExistsInSearchResults(Connection destiny,
                                                       UDSearchResult result,
                                                       ITestBib bib,
                                                       AvailabilityStatus availabilityStatus) throws Exception {
      Assert.assertNotNull("searchResult",result);
      List<DocumentReference> docReferenceList = result.getDocumentReferences();
      Assert.assertNotNull("documentReferences",docReferenceList);
      boolean foundBib = false; // start off by assuming there are NO bibs which match that we're looking for
      final Long lookForBibID = bib.getBibID();
      // Starts at 0 so that, had the bib not been found, the relevance check would also fail; the
      // found check runs first and reports the clearer message.
      float relevanceForBib = 0;
      // Looked up only so the failure message can show the title next to the bib ID.
      final BibMaster bibToLookFor = BibMaster.findByPrimaryKey(lookForBibID);
      // The document ID comes from the spec helpers through the Connection, the same derivation
      // documentListVOForBibs uses, so IDs the helpers build and IDs the server returns can be
      // matched.
      final String documentIDForBib = documentIDForBib(destiny,bib);
      Assert.assertNotNull("documentID",documentIDForBib);
      // UNKNOWN stays in place when the bib is not found; the found assertion stops the method
      // before the availability comparison uses it.
      AvailabilityStatus availabilityStatusForBib = AvailabilityStatus.UNKNOWN;
      String appPrimaryKeyForBib = null;
      // The loop stops at the first reference with a matching document ID, so if a document
      // appeared twice only its first entry would be checked.
      for ( DocumentReference docRef : docReferenceList ) {
         if ( documentIDForBib.equals(docRef.getDocumentID())) {
            foundBib = true;
            relevanceForBib = docRef.getAdapterRelevance();
            availabilityStatusForBib = docRef.getAvailabilityStatus();
            appPrimaryKeyForBib  =docRef.getAppPrimaryKey();
            break;
         }
      }

      // Reports the bib ID and its title, for example: Did not find BibID: 42 (title: "Sea Birds")
      // in search results.
      Assert.assertTrue("Did not find BibID: " + lookForBibID + " (title: \""  + bibToLookFor.getTitle() + "\") in search results", foundBib);
      // Strictly greater than zero: a matching document with relevance exactly 0 fails this check.
      Assert.assertTrue("Invalid relevance: " + relevanceForBib,relevanceForBib > 0);
      Assert.assertEquals("Availability status", availabilityStatus, availabilityStatusForBib);
      // The key is compared as a string, so bib 42 must come back as "42"; this ties the search
      // response to appPrimaryKeyRequestForBib's format.
      Assert.assertEquals("App Primary Key (BiB ID)", String.valueOf( lookForBibID),appPrimaryKeyForBib);      
   }
   
   /**
    * Created date held on the bib master record, read through the spec helper; it is the expected
    * value for validateBibExistsInEBookSearchResults.
    */
   public static Timestamp createdDateFromBibMaster(ITestBib bib) throws Exception {
      return UniversalDiscoverySpecs.createdDateFromBibMaster_TEST_ONLY(bib);
   }
   
   /**
    * Created date of the bib at a particular site, as opposed to the bib master's own date, again
    * read through the spec helper.
    */
   public static Timestamp createdDateFromSiteBib(ITestBib bib, ITestSite site) throws Exception {
      return UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(bib,site);
   }
   
   /*
      In this method, the 'relevance' value actually contains the CREATED DATE. So we take the 'relevance'
      (actually created date) in milliseconds and compare it to the expected created date in milliseconds...
      if they're the same, we've found our book in the list of eBooks.
   */
   public static void validateBibExistsInEBookSearchResults(Connection destiny,
                                                       UDSearchResult result,
                                                       ITestBib bib,
                                                       AvailabilityStatus availabilityStatus,
                                                       Timestamp expectedCreatedDate) throws Exception {
      Assert.assertNotNull("searchResult",result);
      Assert.assertNotNull("expectedAcquisitionDate",expectedCreatedDate);
      List<DocumentReference> docReferenceList = result.getDocumentReferences();
      Assert.assertNotNull("documentReferences",docReferenceList);
      boolean foundBib = false; // start off by assuming there are NO bibs which match that we're looking for
      final Long lookForBibID = bib.getBibID();
      float relevanceForBib = 0;
      final BibMaster bibToLookFor = BibMaster.findByPrimaryKey(lookForBibID);
      // Calls the spec builder directly rather than through documentIDForBib; both end up in the
      // same builder.
      final String documentIDForBib = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(destiny,bib);
      Assert.assertNotNull("documentID",documentIDForBib);
      AvailabilityStatus availabilityStatusForBib = AvailabilityStatus.UNKNOWN;
      String appPrimaryKeyForBib = null;
      // First match wins, as in validateBibExistsInSearchResults; a later duplicate of the same
      // document ID is not examined.
      for ( DocumentReference docRef : docReferenceList ) {
         if ( documentIDForBib.equals(docRef.getDocumentID())) {
            foundBib = true;
            relevanceForBib = docRef.getAdapterRelevance();
            availabilityStatusForBib = docRef.getAvailabilityStatus();
            appPrimaryKeyForBib  =docRef.getAppPrimaryKey();
            break;
         }
      }

      Assert.assertTrue("Did not find BibID: " + lookForBibID + " (title: \""  + bibToLookFor.getTitle() + "\") in search results", foundBib);
      // The expected timestamp's getTime() milliseconds are compared with the relevance as
      // floating-point values with a zero delta, so the two must be equal once the long is widened
      // to a floating-point value.
      Assert.assertEquals("Relevance (overloaded as created date)", expectedCreatedDate.getTime(), relevanceForBib,0);
      Assert.assertEquals("Availability status", availabilityStatus, availabilityStatusForBib);
      Assert.assertEquals("App Primary Key (Bib ID)", String.valueOf( lookForBibID),appPrimaryKeyForBib);      
   }
   
   /*  CLIENT SIDE SIMULATION OF A UD SEARCH */
   public static UniversalDiscoveryCompositeSearchResult simulateUniversalDiscoverySearch(String locationID,
                                                                                          String userGUID,
                                                                                          SearchType searchType,
                                                                                          String searchText,
                                                                                          String sessionID) throws Exception {
      // 'doSearch'
      UDSearchResult searchResult = null;
      // Replays a client session: one search, then MARC, site-info and permissions requests over
      // the same document IDs. Each response must hold one entry per ID and an empty exception
      // list before the four results are returned together.
      UDMarcData marcData = null;
      UDSiteMarcInfo siteMarcInfo = null;
      UDPermissions permissions = null;     
      ProviderQueryVO query = new ProviderQueryVO(searchType,searchText);
      // doSearch configures the client, and so do the three do... calls that follow, so the whole
      // sequence runs against the "test" configuration applied here.
      searchResult = doSearch(userGUID,locationID,query,sessionID);
      
      // collect the document IDs of the search result
      List<DocumentReference> docRefList = searchResult.getDocumentReferences();
      // IDs are collected in result order, duplicates included, so every follow-up request lists
      // the documents in the order the search returned them.
      List<String> docIDList = new ArrayList<String>();
      for ( DocumentReference docRef : docRefList ) {
         docIDList.add( docRef.getDocumentID() );
      }
      // Built with the one-argument constructor, so unlike the documentListVOFor... helpers no
      // null cache-version list is attached here.
      UDDocumentListVO requestVO = new UDDocumentListVO(docIDList);

      // 'getMarc'
      marcData = doRetrieveMarcRecord(locationID,requestVO,sessionID);
      
      // 'getMarcSiteInfo'
      siteMarcInfo = doRetrieveMarcRecordSiteInfo(userGUID,locationID,requestVO,sessionID);
      
      // 'getPermissions'
      permissions = doRetrievePermissions(userGUID,locationID,requestVO,sessionID);
      
      // the # of documentIDs is expected to be the # of marc records, # of site marc info's, # of permissions
      int numberOfExpectedResults = docIDList.size();
      
      // make sure there is an entry for every single document ID
      
      List marcDataResultList = marcData.getProviderResultVOs();
      // If the search returned five references, the MARC response must hold five provider results;
      // an empty search makes every expected count 0.
      Assert.assertNotNull("providerResults",marcDataResultList);
      Assert.assertEquals("number of provider results",numberOfExpectedResults,marcDataResultList.size());
      List<String> marcDataExcList = marcData.getExceptionList();
      Assert.assertNotNull("exceptionList",marcDataExcList);
      // An empty exception list confirms that no document in the request failed on the server
      // side.
      Assert.assertEquals("number of exceptions",0,marcDataExcList.size() );
      
      List siteMarcDataResultList = siteMarcInfo.getProviderSiteDetailsVOs();
      Assert.assertNotNull("providerSiteDetails",siteMarcDataResultList);
      // The site-info response must hold as many entries as there were document IDs, for the same
      // reason as the MARC count above.
      Assert.assertEquals("number of provider site results",numberOfExpectedResults,siteMarcDataResultList.size());
      List<String> siteMarcExcList = siteMarcInfo.getExceptionList();
      Assert.assertNotNull("exceptionList",siteMarcExcList);
      Assert.assertEquals("number of exceptions",0,siteMarcExcList.size() );
      
      List<ProviderPermissionsVO> permissionsDataResultList = permissions.getProviderPermissionsVOs();
      Assert.assertNotNull("providerPermissions",permissionsDataResultList);
      // The permissions count ties each permission entry to one searched document; the button
      // checks then reach these entries through the composite result's providerPermissionsAtIndex.
      Assert.assertEquals("number of provider permission results",numberOfExpectedResults,permissionsDataResultList.size());
      List<String> permissionsExcList = siteMarcInfo.getExceptionList();
      Assert.assertNotNull("exceptionList",permissionsExcList);
      Assert.assertEquals("number of exceptions",0,permissionsExcList.size() );
      
      // The four responses are handed back together so later assertions can read each of them
      // without repeating the requests.
      return new UniversalDiscoveryCompositeSearchResult(searchResult,marcData,siteMarcInfo,permissions);   
   }
   // for buttons, we expect the following:
   /*
    * 
    * 1. Hold
    * 2. Remove Hold
    * 
    */
   
   public static void validateHoldButtonVisibilityAtIndex(UniversalDiscoveryCompositeSearchResult compositeSearchResult,
                                                                     int index,
                                                                     boolean expectedVisibility) throws Exception {
      // Reads the permissions entry that the composite result returns for the given index and
      // compares its canHold flag with the expected visibility; a missing entry fails on the null
      // check first.
      Assert.assertNotNull("compositeSearchResult",compositeSearchResult);
      ProviderPermissionsVO permissionsVO = compositeSearchResult.providerPermissionsAtIndex(index);
      Assert.assertNotNull("permissionsVO",permissionsVO);
      // The expected value is usually one of the CAN_HOLD or CANNOT_HOLD constants at the top of
      // the class.
      Assert.assertEquals("'Hold' button visibility",expectedVisibility,permissionsVO.isCanHold());
   }
   
   /**
    * Same lookup by index as the hold check, comparing the canRemoveHold flag; pair it with
    * CAN_REMOVE_HOLD or CANNOT_REMOVE_HOLD.
    */
   public static void validateRemoveHoldButtonVisibilityAtIndex(UniversalDiscoveryCompositeSearchResult compositeSearchResult,
                                                                     int index,
                                                                     boolean expectedVisibility) throws Exception {
      Assert.assertNotNull("compositeSearchResult",compositeSearchResult);
      ProviderPermissionsVO permissionsVO = compositeSearchResult.providerPermissionsAtIndex(index);
      Assert.assertNotNull("permissionsVO",permissionsVO);
      Assert.assertEquals("'Remove Hold' button visibility",expectedVisibility,permissionsVO.isCanRemoveHold());
   }
   
   /**
    * Requires the document ID to appear in a response's exception list; both the list and the ID
    * must be non-null first.
    */
   public static void validateDocumentIDExistsInExceptionList(List<String> exceptionList,
                                                              String lookForExceptionDocumentID) throws Exception {
      Assert.assertNotNull("exceptionList",exceptionList);
      Assert.assertNotNull("documentID",lookForExceptionDocumentID);
      // contains uses String.equals, so the match is exact and case-sensitive; a partial ID does
      // not count.
      boolean foundDocumentID = exceptionList.contains(lookForExceptionDocumentID);
      if (!foundDocumentID ) {
         Assert.fail("Did not find documentID: '" + lookForExceptionDocumentID + "' in exception list.");
      }
   }
   
   /**
    * Finds a document's permissions entry by record ID and checks the three expected flags.
    * Check-in and check-out must be false whatever the caller passes, since the assertion messages
    * say that data comes from elsewhere.
    */
   public static void validatePermissionsResultContains(UDPermissions permissionsResult,
                                                        String documentID,
                                                        boolean expectedCanHold,
                                                        boolean expectedCanRemoveHold,
                                                        boolean expectedCanOpen) throws Exception{
      Assert.assertNotNull("permissionsResult",permissionsResult);
      Assert.assertNotNull("documentID",documentID);
      final List<ProviderPermissionsVO> recordList = permissionsResult.getProviderPermissionsVOs();
      Assert.assertNotNull("recordList",recordList);
      ProviderPermissionsVO permissionsVO = null;
      // Stops at the first entry whose record ID equals the document ID; a later duplicate is not
      // looked at.
      for ( ProviderPermissionsVO prospectivePermission : recordList ) {
         if ( documentID.equals(prospectivePermission.getRecordID())) {
            permissionsVO = prospectivePermission;
            break;
         }
      }
      // Assert.fail throws, so the flag comparisons below never run against a null entry.
      if ( permissionsVO == null ) {
         Assert.fail("Did not find documentID: " + documentID + " in the permissions record list");
      }
      // The checks run in a fixed order, so a failure report names the first flag that differs,
      // starting with Can Hold.
      Assert.assertEquals("Can Hold", expectedCanHold, permissionsVO.isCanHold());
      Assert.assertEquals("Can Remove Hold", expectedCanRemoveHold, permissionsVO.isCanRemoveHold());
      Assert.assertEquals("Can Open", expectedCanOpen, permissionsVO.isCanOpen());
      Assert.assertFalse("Can Check In (must always be false since Shelf will provide this data and not Destiny)",
                                permissionsVO.isCanCheckin());
      Assert.assertFalse("Can Check Out (must always be false since Shelf will provide this data and not Destiny)",
                                permissionsVO.isCanCheckout());
   }
   
   /**
    * Exact count check on the checkout list; a null result or list fails before the sizes are
    * compared.
    */
   public static void validateNumberOfBookbagCheckouts(UDBookbagCheckoutsVO_v2 checkoutsResult,
                                                       int expectedNumberOfCheckouts) throws Exception {
      Assert.assertNotNull("checkoutsResult",checkoutsResult);
      List<UDBookbagCheckoutVO_v2> bookbagCheckoutsList = checkoutsResult.getCheckoutsList();
      Assert.assertNotNull("checkoutsList",bookbagCheckoutsList);
      Assert.assertEquals("number of checkouts", expectedNumberOfCheckouts, bookbagCheckoutsList.size());
   }
   
   /**
    * Finds the bib among the checkouts by document ID, derived through the Connection as in the
    * search check; only presence is tested, not dates or other fields.
    */
   public static void validateBibExistsInBookbagCheckouts(Connection destiny,
                                                          UDBookbagCheckoutsVO_v2 checkoutsResult,
                                                          ITestBib bib) throws Exception {
      Assert.assertNotNull("checkoutsResult",checkoutsResult);
      List<UDBookbagCheckoutVO_v2> checkouts = checkoutsResult.getCheckoutsList();
      Assert.assertNotNull("checkoutsList",checkouts);
      boolean foundBib = false; // start off by assuming there are NO bibs which match that we're looking for
      final Long lookForBibID = bib.getBibID();
      final BibMaster bibToLookFor = BibMaster.findByPrimaryKey(lookForBibID);
      final String documentIDForBib = documentIDForBib(destiny,bib);
      Assert.assertNotNull("documentID",documentIDForBib);
      // The loop breaks on the first match; no field of the matching checkout is read.
      for ( UDBookbagCheckoutVO_v2 checkoutVO : checkouts ) {
         if ( documentIDForBib.equals(checkoutVO.getDocumentID())) {
            foundBib = true;
            break;
         }
      }
      Assert.assertTrue("Did not find BibID: " + lookForBibID + " (title: \""  + bibToLookFor.getTitle() + "\") in bookbag checkouts",
                                foundBib);
   }
   
   /**
    * Exact count of holds; a null result or null list fails before the size comparison.
    */
   public static void validateNumberOfBookbagHolds(UDBookbagHoldsVO_v2 holdsResult,
                                                       int expectedNumberOfHolds) throws Exception {
      Assert.assertNotNull("holdsResult",holdsResult);
      List<UDBookbagHoldVO_v2> bookbagHoldsList = holdsResult.getHoldsList();
      Assert.assertNotNull("holdsList",bookbagHoldsList);
      Assert.assertEquals("number of holds", expectedNumberOfHolds, bookbagHoldsList.size());
   }
   
   /**
    * Same presence test as for checkouts, run against the holds list; the bib's title is looked up
    * only for the failure message.
    */
   public static void validateBibExistsInBookbagHolds(Connection destiny,
                                                          UDBookbagHoldsVO_v2 holdsResult,
                                                          ITestBib bib) throws Exception {
      Assert.assertNotNull("checkoutsResult",holdsResult);
      List<UDBookbagHoldVO_v2> holds = holdsResult.getHoldsList();
      Assert.assertNotNull("holdsList",holds);
      boolean foundBib = false; // start off by assuming there are NO bibs which match that we're looking for
      final Long lookForBibID = bib.getBibID();
      final BibMaster bibToLookFor = BibMaster.findByPrimaryKey(lookForBibID);
      final String documentIDForBib = documentIDForBib(destiny,bib);
      Assert.assertNotNull("documentID",documentIDForBib);
      for ( UDBookbagHoldVO_v2 holdVO : holds ) {
         if ( documentIDForBib.equals(holdVO.getDocumentID())) {
            foundBib = true;
            break;
         }
      }
      Assert.assertTrue("Did not find BibID: " + lookForBibID + " (title: \""  + bibToLookFor.getTitle() + "\") in bookbag checkouts",
                                foundBib);
   }
   
   /**
    * Returns the first checkout record whose document ID equals the given one, for tests that then
    * inspect its fields. A miss fails the test through Assert.fail, so the method does not return
    * null.
    */
   public static UDBookbagCheckoutVO_v2 bookbagCheckoutRecordForDocumentID(UDBookbagCheckoutsVO_v2 checkoutsResult,
                                                                           String lookForExceptionDocumentID) throws Exception {
      Assert.assertNotNull("checkoutsResult",checkoutsResult);
      Assert.assertNotNull("documentID",lookForExceptionDocumentID);
      final List<UDBookbagCheckoutVO_v2> recordList = checkoutsResult.getCheckoutsList();
      Assert.assertNotNull("recordList",recordList);
      UDBookbagCheckoutVO_v2 checkoutVO = null;
      for ( UDBookbagCheckoutVO_v2 prospectiveCheckoutVO : recordList ) {
         if ( lookForExceptionDocumentID.equals(prospectiveCheckoutVO.getDocumentID())) {
            checkoutVO = prospectiveCheckoutVO;
            break;
         }
      }
      // Assert.fail throws, so control reaches the return only with a record found.
      if ( checkoutVO == null ) {
         Assert.fail("Did not find documentID: " + lookForExceptionDocumentID + " in the bookbag checkouts record list");
      }
      return checkoutVO;
   }
   
   /**
    * Hold counterpart of bookbagCheckoutRecordForDocumentID: first match by document ID, and a
    * miss ends the test instead of returning null.
    */
   public static UDBookbagHoldVO_v2 bookbagHoldRecordForDocumentID(UDBookbagHoldsVO_v2 holdResult,
                                                                           String lookForExceptionDocumentID) throws Exception {
      Assert.assertNotNull("holdsResult",holdResult);
      Assert.assertNotNull("documentID",lookForExceptionDocumentID);
      final List<UDBookbagHoldVO_v2> recordList = holdResult.getHoldsList();
      Assert.assertNotNull("recordList",recordList);
      UDBookbagHoldVO_v2 holdVO = null;
      for ( UDBookbagHoldVO_v2 prospectiveHoldVO : recordList ) {
         if ( lookForExceptionDocumentID.equals(prospectiveHoldVO.getDocumentID())) {
            holdVO = prospectiveHoldVO;
            break;
         }
      }
      if ( holdVO == null ) {
         Assert.fail("Did not find documentID: " + lookForExceptionDocumentID + " in the bookbag holds record list");
      }
      return holdVO;
   }
   
   /**
    * Exact count of history items; null checks on the result and its list come before the size
    * comparison.
    */
   public static void validateNumberOfBookbagHistoryItems(UDBookbagHistoryItemsVO_v3 historyItems,
                                                              int expectedNumberOfHistoryItems) throws Exception {
      Assert.assertNotNull("historyResult",historyItems);
      List<UDBookbagHistoryItemVO_v3> bookbagHistoryList = historyItems.getHistoryList();
      Assert.assertNotNull("historyList",bookbagHistoryList);
      Assert.assertEquals("number of history items", expectedNumberOfHistoryItems, bookbagHistoryList.size());
   }
   
   /**
    * Presence test for a bib in the checkout history, matched by the document ID the spec helper
    * derives through the Connection.
    */
   public static void validateBibExistsInBookbagHistory(Connection destiny,
                                                          UDBookbagHistoryItemsVO_v3 historyItems,
                                                          ITestBib bib) throws Exception {
      Assert.assertNotNull("historyResult",historyItems);
      List<UDBookbagHistoryItemVO_v3> history = historyItems.getHistoryList();
      Assert.assertNotNull("historyList",history);
      boolean foundBib = false; // start off by assuming there are NO bibs which match that we're looking for
      final Long lookForBibID = bib.getBibID();
      final BibMaster bibToLookFor = BibMaster.findByPrimaryKey(lookForBibID);
      final String documentIDForBib = documentIDForBib(destiny,bib);
      Assert.assertNotNull("documentID",documentIDForBib);
      for ( UDBookbagHistoryItemVO_v3 historyItem : history ) {
         if ( documentIDForBib.equals(historyItem.getDocumentID())) {
            foundBib = true;
            break;
         }
      }
      Assert.assertTrue("Did not find BibID: " + lookForBibID + " (title: \""  + bibToLookFor.getTitle() + "\") in bookbag history",
                                foundBib);
   }
   
   /**
    * Returns the first history record for a document ID so its fields can be checked; no match
    * fails the test instead of returning null.
    */
   public static UDBookbagHistoryItemVO_v3 bookbagHistoryRecordForDocumentID(UDBookbagHistoryItemsVO_v3 historyItems,
                                                                           String documentID) throws Exception {
      Assert.assertNotNull("historyResult",historyItems);
      Assert.assertNotNull("documentID",documentID);
      final List<UDBookbagHistoryItemVO_v3> recordList = historyItems.getHistoryList();
      Assert.assertNotNull("recordList",recordList);
      UDBookbagHistoryItemVO_v3 historyVO = null;
      for ( UDBookbagHistoryItemVO_v3 prospectiveHistoryItem : recordList ) {
         if ( documentID.equals(prospectiveHistoryItem.getDocumentID())) {
            historyVO = prospectiveHistoryItem;
            break;
         }
      }
      if ( historyVO == null ) {
         Assert.fail("Did not find documentID: " + documentID + " in the bookbag history record list");
      }
      return historyVO;
   }
 // RENEWAL TEST HELP

   public static void validateUniversalDiscoveryOverdueUnpaidBlock(TestBibAndCopy overdueBlockedTestBibAndCopy,
                                                                   Timestamp currentDate,
                                                                   UniversalDiscoveryServiceException ex) throws Exception {
      // A blocked renewal must raise RenewFailed with the quoted title: for title Sea Birds the
      // message must contain: Sorry, we are unable to renew "Sea Birds". Containment, not
      // equality, so text after the sentence is allowed.
      String expectedMessage = "Sorry, we are unable to renew \"" + overdueBlockedTestBibAndCopy.getTitle() + "\".";
      UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
                                                            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RenewFailed,
                                                            expectedMessage);
   }
   
   /**
    * Checks the same code and sentence as the overdue check, here for a copy blocked by a pending
    * hold; the two cannot be told apart by message alone.
    */
   public static void validateUniversalDiscoveryPendingHoldBlock(TestBibAndCopy pendingHoldBlockedTestBibAndCopy,
                                                                   Timestamp currentDate,
                                                                   UniversalDiscoveryServiceException ex) throws Exception {
      String expectedMessage = "Sorry, we are unable to renew \"" + pendingHoldBlockedTestBibAndCopy.getTitle() + "\".";
      UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
                                                            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RenewFailed,
                                                            expectedMessage);
   }
          
   /**
    * Unlike the block checks, this compares the whole renewal message for equality. For message
    * Sea Birds it expects: "Sea Birds" renewed. Your new due date is , followed by the date text
    * and a final full stop.
    */
   public static void validateUniversalDiscoveryNewDueDate(String message,
                                                             Timestamp currentDate,
                                                             UDRenewalVO_v2 renewalVO) {
      // currentDate is formatted by HttpTestUtil.timestampToLocalizedDateString, so the caller
      // must pass the expected new due date, and the string changes with the localized date
      // format.
      String successfulRenewalMessage = "\"" + message + "\" renewed." + " Your new due date is "
            + HttpTestUtil.timestampToLocalizedDateString(currentDate) + ".";
      Assert.assertEquals("remewal should be successful", successfulRenewalMessage, renewalVO.getMessage());    
   }
   
   /**
    * Same exact-message check, with the title taken from the TestBibAndCopy instead of a string
    * argument.
    */
   public static void validateUniversalDiscoveryNewDueDate(TestBibAndCopy unblockedLongTermTestBibAndCopy,
                                                                   Timestamp currentDate,
                                                                   UDRenewalVO_v2 renewalVO) {
      String successfulRenewalMessage = "\"" + unblockedLongTermTestBibAndCopy.getTitle() + "\" renewed." + " Your new due date is "
            + HttpTestUtil.timestampToLocalizedDateString(currentDate) + ".";
      Assert.assertEquals("remewal should be successful", successfulRenewalMessage, renewalVO.getMessage());
      
   }
   
   /**
    * A restriction block must produce RenewFailed and the same quoted-title sentence as the other
    * blocks; only the caller's choice of test copy distinguishes the cases.
    */
   public static void validateUniversalDiscoveryRestrictedBlock(TestBibAndCopy restrictedBlockTestBibAndCopy,
                                                                   Timestamp currentDate,
                                                                   UniversalDiscoveryServiceException ex) throws Exception {
      String expectedErrorMessage = "Sorry, we are unable to renew \"" + restrictedBlockTestBibAndCopy.getTitle() + "\".";
      UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RenewFailed,
            expectedErrorMessage);
   }
   
   /**
    * Library renewal-policy blocks are checked with the same code and sentence as the other
    * blocks.
    */
   public static void validateUniversalDiscoveryLibraryRenewalPolicyBlock(TestBibAndCopy restrictedBlockTestBibAndCopy,
                                                                   Timestamp currentDate,
                                                                   UniversalDiscoveryServiceException ex) throws Exception {
      String expectedErrorMessage = "Sorry, we are unable to renew \"" + restrictedBlockTestBibAndCopy.getTitle() + "\".";
      UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RenewFailed,
            expectedErrorMessage);
   }
   
   /**
    * Forwards with a null time zone; how null is read is left to
    * UniversalDiscoveryFacadeTestHelper.
    */
   public static void validateUniversalDiscoveryNormalizedDate(String expectedDate, Timestamp actualDate) throws Exception {
      validateUniversalDiscoveryNormalizedDate(expectedDate, actualDate, null);
   }
   
   /**
    * Delegates to the facade-level helper, so REST tests and facade tests compare normalized dates
    * by the same rule.
    */
   public static void validateUniversalDiscoveryNormalizedDate(String expectedDate, Timestamp actualDate, TimeZone tz) throws Exception {
      UniversalDiscoveryFacadeTestHelper.validateUniversalDiscoveryNormalizedDate(expectedDate, actualDate,tz);
   }
   
   /**
    * Configures the client and then asks for document IDs with title status for the given
    * application primary keys; the key request is built as in appPrimaryKeyRequestForBibs.
    */
   public static UDDocumentIdsAndTitleStatusVO_v10 retrieveDocumentIdsAndTitleStatus(UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestVO,
                                              String locationId,String userGUID,String sessionID) throws Exception {
      configureTestClient();
      
      return retrieveDocumentIdsAndTitleStatusVersioned(appPrimaryKeyRequestVO,
               locationId,userGUID,sessionID);     
   }
   
   /**
    * Two gates apply: the version must be in the list 9 to 12, and then the switch must have a
    * case for it. 9 throws "wasn't available", 12 passes the list but reaches the default, and
    * only 10 and 11 send a request.
    */
   private static UDDocumentIdsAndTitleStatusVO_v10 retrieveDocumentIdsAndTitleStatusVersioned(UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequestVO,
                                                                                                                     String locationId,String userGUID,String sessionID) throws Exception {
      UDDocumentIdsAndTitleStatusVO_v10 documentIDsAndTitleStatusVO_v10 = null;
      
      // Arrays.asList boxes the int literals, and contains matches the constant after it is
      // auto-boxed, so 11 is found.
      if (Arrays.asList(9,10,11,12).contains(API_VERSION_LATEST) ) {
         switch (API_VERSION_LATEST) {
            // Version 9 is in the allowed list but still throws, so the call works only with
            // interface 10 or later.
            case 9: {
               throw new Exception("API 'convertDocumentIDsToAppPrimaryKeys' wasn't available in version " + API_VERSION_LATEST);
            }
            case 10 : {
               ProviderInterface10 provider10 = ClientFactory.getInterface("test",ProviderInterface10.class);
               documentIDsAndTitleStatusVO_v10 = provider10.retrieveDocumentIdsAndTitleStatus_v10(appPrimaryKeyRequestVO,locationId,userGUID,sessionID);
               break;
            }
            case 11 : {
               ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
               documentIDsAndTitleStatusVO_v10 = provider11.retrieveDocumentIdsAndTitleStatus_v10(appPrimaryKeyRequestVO,locationId,userGUID,sessionID);
               break;
            }
            // A version in the list without a case, currently only 12, ends here with the "No API"
            // message instead of the else-branch one.
            default : {
               throw new Exception("No API 'convertDocumentIDsToAppPrimaryKeys' found in version " + API_VERSION_LATEST);
            }}
      } else {
         throw new Exception("API 'convertDocumentIDsToAppPrimaryKeys' wasn't available in version " + API_VERSION_LATEST);
      }
      
      return documentIDsAndTitleStatusVO_v10;
      
   }
   
   /**
    * Configures the client, then asks for a third-party launch URL; the app ID, return URL and
    * extra parameter go to the provider unchanged.
    */
   public static String getThirdPartyLaunchUrl_v11(String locationId,String userGUID,String sessionID,
                                              String appId,String returnUrl,String thirdPartyParam) throws Exception {
                                                 configureTestClient();
                                                 return getThirdPartyLaunchUrlVersioned(locationId,userGUID,sessionID,
                                                          appId,returnUrl,thirdPartyParam);
   }
   
   /**
    * Gated like the title-status call, with a shorter allowed list: 11 and 12 pass the list, and
    * only 11 has a case, so 12 reaches the default.
    */
   private static String getThirdPartyLaunchUrlVersioned(String locationId,String userGUID,String sessionID,
                                              String appId,String returnUrl,String thirdPartyParam) throws Exception {
      String thirdPartyLaunchURL = null;
         
      // Versions below 11 are refused here, so the method needs API_VERSION_LATEST to stay at 11
      // to send a request.
      if (Arrays.asList(11,12).contains(API_VERSION_LATEST) ) {
         switch (API_VERSION_LATEST) {
            case 11: {
               ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
               thirdPartyLaunchURL = provider11.getThirdPartyLaunchUrl_v11(locationId,userGUID,sessionID,
                                                       appId,returnUrl,thirdPartyParam);
               break;
            }
            // Reached by 12, which passes the version list but has no branch of its own.
            default : {
               throw new Exception("No API 'getThirdPartyLaunchUrl_v11' found in version " + API_VERSION_LATEST);
            }}
      } else {
         throw new Exception("API 'getThirdPartyLaunchUrl_v11' wasn't available in version " + API_VERSION_LATEST);
      }
      
      return thirdPartyLaunchURL;
   }
   /**
    * Configures the client and sends an ISBN search over the IDs in idListVO; the result comes
    * wrapped in a UDProviderResponse typed with the v11 result.
    */
   public static UDProviderResponse<UDIsbnSearchResultVO_v11> searchByISBN_v11(UDIdListVO idListVO,
                                                                               String locationID,
                                                                               String userGUID,
                                                                               String sessionID) throws Exception {
      configureTestClient();
      return searchByISBNVersioned(idListVO,locationID,userGUID,sessionID);
   }
   /**
    * Same gating as the third-party launch URL: only version 11 dispatches, 12 reaches the default
    * and any other value hits the else branch.
    */
   private static UDProviderResponse<UDIsbnSearchResultVO_v11> searchByISBNVersioned(UDIdListVO idListVO, String locationID, String userGUID,String sessionID) throws Exception {
      UDProviderResponse<UDIsbnSearchResultVO_v11> isbnSearchResultVO = null;
         
      // The list check happens before the switch, so a version such as 10 gets the "wasn't
      // available" message instead of "No API".
      if (Arrays.asList(11,12).contains(API_VERSION_LATEST) ) {
         switch (API_VERSION_LATEST) {
            case 11: {
               ProviderInterface11 provider11 = ClientFactory.getInterface("test",ProviderInterface11.class);
               isbnSearchResultVO = provider11.searchByISBN_v11(idListVO,locationID, userGUID,sessionID);
               break;
            }
            default : {
               throw new Exception("No API 'searchByISBN_v11' found in version " + API_VERSION_LATEST);
            }}
      } else {
         throw new Exception("API 'searchByISBN_v11' wasn't available in version " + API_VERSION_LATEST);
      }
      
      return isbnSearchResultVO;
   }
}

/*
 * Tests version 4 of the circulation REST calls for scanning a patron and reading patron status.
 * The cases cover single matches, lists of several matching patrons, unknown and off-site patrons,
 * notes, and which patron fields a search term can match. suite() builds the tests and wraps them
 * in one DCPITestSetup kept in the static setup field, which every other method reads, so suite()
 * has to run before any test. Around each test, setUp registers district and site settings and
 * tearDown removes them. Inside each test, a RestSession at version 4 logs in as the site
 * administrator through DistrictServiceTestHelper, calls CirculationServiceTestHelper, and the
 * test checks the returned result object.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.PatronHitListResult;
import com.lanvalix.fsc.destiny.client.rest.data.PatronInfoResult;
import com.lanvalix.fsc.destiny.client.rest.data.ScanPatronResult;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit tests to target the Destiny REST Circulation API version 4
 *
 */
public class CirculationService4Test extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  
  public static final String TEST_MODE = "DISTRICT";
  
  /**
   * Shared fixture for every test in the class. It stays null until suite() assigns it, so setUp,
   * tearDown and each test method depend on suite() having built the suite first.
   */
  private static DCPITestSetup setup  = null;
  MockTitlepeekServer tpServer = null;
  
  /**
   * District and site settings captured in setUp and removed again in tearDown. Each test instance
   * holds its own pair, and the same objects are passed to both add and remove.
   */
  private TestConfigDistrict cd;
  private TestConfigSite cs;

  /**
   * Default constructor used by JUnit, not for external use
   * 
   * @param testName -
   *          test case method name
   */
  public CirculationService4Test(String testName)
  {
    // JUnit 3 creates one instance per test method and passes that method's name through to the
    // base class, which picks the method to run.
    super(testName);
  }

  @Override
  public void setUp() throws Exception
  {
    super.setUp();
    // The current district record gets a customer number and is registered with the shared setup
    // before the site is touched.
    cd = TestConfigDistrict.getCurrentDistrict();
    cd.setCustomerNumber("9999999");
    setup.add(cd);
    
    // Settings are loaded for the shared setup's site, and title peek, asset and textbook support
    // are switched on. The scan tests later read asset and textbook fines, checkouts and overdues
    // from the result.
    cs = TestConfigSite.getCurrentSite(setup.getSiteID());
    cs.setCustomerNumber("9999999");
    cs.setAllowTitlePeek(true);
    cs.setAssetSite(true);
    cs.setTextbookSite(true);
    setup.add(cs);
    
    // openAllDays is applied to the test site each time, after the site settings are registered.
    setup.openAllDays(setup.getSiteID());
  }

  @Override
  public void tearDown() throws Exception
  {
    // The base teardown runs first, then the district and site objects added in setUp are removed
    // in the same order they were added.
    super.tearDown();
    setup.remove(cd);
    setup.remove(cs);
  }
  
  /**
   * Attempt to get a list of all patrons with a certain first name (that do 
   * not match any patron barcode)
   */
  public void testScanPatron_FirstName() throws Exception
  {
    // The context name and the site short name are passed with every helper call below. The
    // session is bound to the shared site's ID and set to API version 4 before any request.
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      // From this call until removeAdds in the finally block, data added through setup is paired
      // with cleanup. The finally block runs even when an assertion throws partway through.
      setup.trackAdds();

      //Create a few patrons
      TestPatron patron1 = TestPatron.getInstance("Hartwell", "Casey", false);
      patron1.setGradeLevel("1");
      // Four patrons are built. Two share a last name, and a homeroom named with that same last
      // name is linked to patron2 and assigned to patron3. patron4's first name is used by no
      // other patron.
      setup.add(patron1);
      
      TestPatron patron2 = TestPatron.getInstance("Hartwell", "Alex", false);
      setup.add(patron2);
      TestHomeroom homeroom = TestHomeroom.getInstance("Hartwell", patron2);
      setup.add(homeroom);
      
      TestPatron patron3 = TestPatron.getInstance("Brandt", "Riley", false);
      patron3.setHomeroomID(homeroom.getHomeroomID());
      setup.add(patron3);
      
      TestPatron patron4 = TestPatron.getInstance("Quinlan", "Avery", false);
      setup.add(patron4);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      // Login as the site administrator happens before any scan, using the same session object
      // that is then handed to the scan call. The trailing false flags are passed as they stand.
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      
      // The term matches only patron4's first name. A single match fills the patron detail fields
      // directly instead of returning a hit list.
      ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, "Avery");

      assertNotNull("result", result);
      assertTrue("success", result.isSuccess());
      assertEquals("last first middle", patron4.getLastFirstMiddleName(), result.getLastFirstMiddleName());
      assertEquals("barcode", patron4.getBarcode(), result.getBarcode());
      
      // No picture name is set on patron4, so the expected value is whatever URLHelper builds from
      // that picture name with a null second argument.
      assertEquals("Patron picture", URLHelper.getPatronPictureURL(patron4.getPictureName(), null), result.getPatronPictureFileName());
      
      assertEquals("patron type", patron4.getPatronTypeDescription(), result.getPatronType());
      
      // A newly created patron owes nothing, so each of the three fines is compared to the
      // localized text of a zero USD amount.
      assertEquals("library fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getLibraryFines());
      assertEquals("textbook fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getTextbookFines());
      assertEquals("asset fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getAssetFines());
      
      // Counts of checkouts and overdues are plain numbers and are zero for a patron with no
      // loans.
      assertEquals("library checkouts", 0, result.getLibraryCheckouts());
      assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
      assertEquals("asset checkouts", 0, result.getAssetCheckouts());
      
      assertEquals("library overdues", 0, result.getLibraryOverdues());
      assertEquals("textbook overdues", 0, result.getTextbookOverdues());
      assertEquals("asset overdues", 0, result.getAssetOverdues());

      // The patron ID must match the created patron. A single match leaves patronList null;
      // compare testScanPatron_MultipleResults, where the detail fields are null and the list is
      // filled.
      assertEquals("patronID", patron4.getPatronID(), result.getPatronID());
      assertTrue("messages", result.getMessages().isEmpty());
      assertTrue("notes", result.getPatronNotes().isEmpty());
      assertNull("patronList", result.getPatronList());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Uses the same four patrons as testScanPatron_FirstName but scans patron1 by barcode, expecting
   * the same single-patron result.
   */
  public void testScanPatron_Basic() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();

      //Create a few patrons
      TestPatron patron1 = TestPatron.getInstance("Hartwell", "Casey", false);
      patron1.setGradeLevel("1");
      setup.add(patron1);
      
      TestPatron patron2 = TestPatron.getInstance("Hartwell", "Alex", false);
      setup.add(patron2);
      TestHomeroom homeroom = TestHomeroom.getInstance("Hartwell", patron2);
      setup.add(homeroom);
      
      TestPatron patron3 = TestPatron.getInstance("Brandt", "Riley", false);
      patron3.setHomeroomID(homeroom.getHomeroomID());
      setup.add(patron3);
      
      TestPatron patron4 = TestPatron.getInstance("Quinlan", "Avery", false);
      setup.add(patron4);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      // A barcode scan resolves to one patron even though patron1 shares its last name with
      // patron2 and with the homeroom name.
      ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getBarcode());

      assertNotNull("result", result);
      assertTrue("success", result.isSuccess());
      assertEquals("last first middle", patron1.getLastFirstMiddleName(), result.getLastFirstMiddleName());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      assertEquals("Patron picture", URLHelper.getPatronPictureURL(patron1.getPictureName(), null), result.getPatronPictureFileName());
      
      assertEquals("patron type", patron1.getPatronTypeDescription(), result.getPatronType());
      
      assertEquals("library fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getLibraryFines());
      assertEquals("textbook fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getTextbookFines());
      assertEquals("asset fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getAssetFines());
      
      assertEquals("library checkouts", 0, result.getLibraryCheckouts());
      assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
      assertEquals("asset checkouts", 0, result.getAssetCheckouts());
      
      assertEquals("library overdues", 0, result.getLibraryOverdues());
      assertEquals("textbook overdues", 0, result.getTextbookOverdues());
      assertEquals("asset overdues", 0, result.getAssetOverdues());

      // The patron ID returned must be patron1's, not that of another patron with the same last
      // name.
      assertEquals("patronID", patron1.getPatronID(), result.getPatronID());
      assertTrue("messages", result.getMessages().isEmpty());
      assertTrue("notes", result.getPatronNotes().isEmpty());
      assertNull("patronList", result.getPatronList());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Creates one patron with every searchable field set to its own value, then scans each value
   * alone and expects it to resolve back to that patron.
   */
  public void testScanPatron_SearchableFields() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();

      //Create a homeroom and a patron
      TestHomeroom homeroom =TestHomeroom.getInstance("HR201");
      // The homeroom is added first and then assigned to patron1 with setHomeroom, so scanning the
      // homeroom's name should find patron1.
      setup.add(homeroom);
      
      TestPatron patron1 = TestPatron.getInstance("Hartwell", "Casey", false);
      patron1.setMiddleName("Everett");
      patron1.setHomeroom(homeroom);
      patron1.setUserField1("pickles");
      patron1.setUserField2("cartel");
      patron1.setUserField3("bonzai");
      patron1.setUserField4("guildwars2");
      patron1.setUserField5("you rock!");
      patron1.setGradeLevel("GL8");
      patron1.setLoginName("hellokitty101");
      patron1.setDistrictID("DID3356");
      patron1.setNickname("the man");
      // Each value is used by no other patron, so each scan below should hit exactly one patron. A
      // second match would turn the result into a hit list with a null barcode, and the barcode
      // check would fail.
      setup.add(patron1);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);

      // Scan patron by barcode number
      ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getPatronBarcode());
      // The barcode lookup is the baseline. getPatronBarcode supplies the scanned value and
      // getBarcode the expected one.
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // Scan patron by first name
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getFirstName());
      // The first name alone finds the patron.
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // The last name alone finds the patron.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getLastName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // The middle name is searchable too.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getMiddleName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // The five user fields are tried one after another, each with its own value.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getUserField1());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getUserField2());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getUserField3());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getUserField4());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getUserField5());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // The homeroom name matches the patrons assigned to that homeroom, not only fields stored on
      // the patron.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, homeroom.getName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // The grade level set above is searchable.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getGradeLevel());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());

      // The district ID is also accepted as a search term.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getDistrictID());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // The nickname is searchable.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getNickname());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // The login name is the last field checked.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getLoginName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  
  /**
   * Attempt to get a list of all patrons matching a certain last name (that do 
   * not match any patron barcode)
   */
  public void testScanPatron_MultipleResults() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();

      //Create a few patrons
      TestPatron patron1 = TestPatron.getInstance("Hartwell", "Casey", false);
      patron1.setGradeLevel("1");
      // Picture names are set only on patron1 and patron3, so the hit list shows both a built
      // picture path and a null one.
      patron1.setPictureName("chartwell.jpg");
      setup.add(patron1);
      
      TestPatron patron2 = TestPatron.getInstance("Hartwell", "Alex", false);
      setup.add(patron2);
      TestHomeroom homeroom = TestHomeroom.getInstance("Hartwell", patron2);
      setup.add(homeroom);
      
      TestPatron patron3 = TestPatron.getInstance("Brandt", "Riley", false);
      patron3.setHomeroomID(homeroom.getHomeroomID());
      patron3.setPictureName("rbrandt.png");
      setup.add(patron3);
      
      TestPatron patron4 = TestPatron.getInstance("Quinlan", "Avery", false);
      setup.add(patron4);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);

      // The scanned term is the shared last name. patron1 and patron2 match by last name and
      // patron3 through its homeroom's name, while patron4 matches nothing, giving three hits.
      ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron1.getLastName());

      assertNotNull("result", result);
      assertTrue("success", result.isSuccess());
      // When several patrons match, the single-patron text fields come back null, while the
      // numeric counts keep their zero values.
      assertNull("last first middle", result.getLastFirstMiddleName());
      assertNull("barcode", result.getBarcode());
      
      assertNull("Patron picture", result.getPatronPictureFileName());
      
      assertNull("patron type", result.getPatronType());
      
      assertNull("library fine", result.getLibraryFines());
      assertNull("textbook fine", result.getTextbookFines());
      assertNull("asset fine", result.getAssetFines());
      
      assertEquals("library checkouts", 0, result.getLibraryCheckouts());
      assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
      assertEquals("asset checkouts", 0, result.getAssetCheckouts());
      
      assertEquals("library overdues", 0, result.getLibraryOverdues());
      assertEquals("textbook overdues", 0, result.getTextbookOverdues());
      assertEquals("asset overdues", 0, result.getAssetOverdues());

      // The patron ID is checked with assertNull, so with no single match it is null.
      assertNull("patronID", result.getPatronID());
      // Messages and notes are empty lists rather than null even when no single patron is chosen.
      assertTrue("messages", result.getMessages().isEmpty());
      assertTrue("notes", result.getPatronNotes().isEmpty());
      
      List<PatronHitListResult> patronList = result.getPatronList();
      assertNotNull("patronList", patronList);
      // Exactly three hits, ordered by last name then first name. patron3's last name sorts before
      // the shared one, and patron2's first name sorts before patron1's.
      assertEquals("patronList size", 3, patronList.size());
      
      PatronHitListResult hit = patronList.get(0);
      assertEquals("last first middle", patron3.getLastFirstMiddleName(), hit.getLastFirstMiddleName());
      assertEquals("barcode", patron3.getBarcode(), hit.getBarcode());
      // patron3's hit carries the homeroom's name, which is the only way patron3 matches this
      // term.
      assertEquals("homeroom", homeroom.getName(), hit.getHomeroom());
      // No grade level was set on patron3, so the hit's grade is null.
      assertNull("gradeLevel", hit.getGradeLevel());
      // The hit's picture path is the picture name with /imagestore/patrons/ in front; rbrandt.png
      // becomes /imagestore/patrons/rbrandt.png.
      assertEquals("picture", "/imagestore/patrons/rbrandt.png",
          hit.getPatronPictureFileName());
      
      hit = patronList.get(1);
      assertEquals("last first middle", patron2.getLastFirstMiddleName(), hit.getLastFirstMiddleName());
      assertEquals("barcode", patron2.getBarcode(), hit.getBarcode());
      // patron2 is linked when the homeroom is created, yet its hit shows no homeroom, and it has
      // no picture name, so its picture is null too.
      assertNull("homeroom", hit.getHomeroom());
      assertNull("gradeLevel", hit.getGradeLevel());
      assertNull("picture", hit.getPatronPictureFileName());
      
      hit = patronList.get(2);
      assertEquals("last first middle", patron1.getLastFirstMiddleName(), hit.getLastFirstMiddleName());
      assertEquals("barcode", patron1.getBarcode(), hit.getBarcode());
      assertNull("homeroom", hit.getHomeroom());
      // Only patron1 has a grade level set, so only its hit carries one, and its picture
      // chartwell.jpg becomes /imagestore/patrons/chartwell.jpg.
      assertEquals("gradeLevel", patron1.getGradeLevel(), hit.getGradeLevel());
      assertEquals("picture", "/imagestore/patrons/chartwell.jpg",
          hit.getPatronPictureFileName());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Attempt to scan a patron that does not exist
   */
  public void testScanPatron_NotFound() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    // Two fixed barcodes: barcode1 is given to the created patron, while barcode2 belongs to
    // nobody.
    final String barcode1 = "12345";
    final String barcode2 = "54321";
    
    try
    {
      setup.trackAdds();
      
      //Create a patrons
      TestPatron patron = TestPatron.getInstance();
      patron.setPatronBarcode(barcode1);
      setup.add(patron);

      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      
      //Try to scan the new patron to make sure we can scan it
      ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, patron.getBarcode());

      // This first scan proves the patron can be reached, so the later failure comes from the
      // barcode alone.
      assertNotNull("result", result);
      assertEquals("last first middle", patron.getLastFirstMiddleName(), result.getLastFirstMiddleName());
      assertEquals("barcode", patron.getBarcode(), result.getBarcode());
      
      assertEquals("Patron picture", URLHelper.getPatronPictureURL(patron.getPictureName(), null), result.getPatronPictureFileName());
      
      assertEquals("patron type", patron.getPatronTypeDescription(), result.getPatronType());
      
      assertEquals("library fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getLibraryFines());
      assertEquals("textbook fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getTextbookFines());
      assertEquals("asset fine", HttpTestUtil.currencyToLocalizedString(new CurrencyValue(0L, "USD")), result.getAssetFines());
      
      assertEquals("library checkouts", 0, result.getLibraryCheckouts());
      assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
      assertEquals("asset checkouts", 0, result.getAssetCheckouts());
      
      assertEquals("library overdues", 0, result.getLibraryOverdues());
      assertEquals("textbook overdues", 0, result.getTextbookOverdues());
      assertEquals("asset overdues", 0, result.getAssetOverdues());

      assertEquals("patronID", patron.getPatronID(), result.getPatronID());
      assertTrue("messages", result.getMessages().isEmpty());
      assertTrue("notes", result.getPatronNotes().isEmpty());
      // Success is checked last here, after all the detail fields.
      assertTrue("sucess", result.isSuccess());
      
      //Try a different barcode to make sure this scan will fail.
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, barcode2);

      // Scanning barcode2 fails with one message of code 0 that quotes the term. For barcode2 the
      // expected text is Patron "54321" not found.
      assertNotNull("result", result);
      assertFalse("sucess", result.isSuccess());
      final List<CircMessage> messages = result.getMessages();
      assertEquals("error message", 1, messages.size());
      assertEquals("message", "Patron \"" + barcode2 + "\" not found.", messages.get(0).getMessage());
      assertEquals("code", 0, messages.get(0).getCode());
      // On failure the name and barcode fields are null.
      assertNull("last first middle", result.getLastFirstMiddleName());
      assertNull("barcode", result.getBarcode());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Attempt to scan a patron that is not at the site where they are being scanned
   */
  public void testScanPatron_Offsite() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();
      
      //Create a new site
      TestSite otherSite = TestSite.getInstance(true, true, true);
      // A second site is added after trackAdds, like the patrons, so it falls inside the same
      // cleanup.
      setup.add(otherSite);

      //Create a patrons at the other site
      TestPatron offSitePatron = TestPatron.getInstance();
      // The two-argument add places the patron at otherSite rather than at the site the session
      // logs in to.
      setup.add(offSitePatron, otherSite);

      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);

      //Try to scan patron from offsite by barcode
      ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, offSitePatron.getBarcode());
      // A barcode that exists only at another site gets the same not-found message as an unknown
      // barcode, quoting the patron's barcode.
      assertFalse("success", result.isSuccess());
      List<CircMessage> messages = result.getMessages();
      assertEquals("error message", 1, messages.size());
      assertEquals("message", "Patron \"" + offSitePatron.getPatronBarcode() + "\" not found.", messages.get(0).getMessage());
      assertEquals("code", 0, messages.get(0).getCode());
      
      //Try to scan patron from offsite by last name
      result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE, offSitePatron.getLastName());
      // A name search is limited to the session's site as well, and the message quotes the last
      // name that was searched.
      assertFalse("success", result.isSuccess());
      messages = result.getMessages();
      assertEquals("error message", 1, messages.size());
      assertEquals("message", "Patron \"" + offSitePatron.getLastName() + "\" not found.", messages.get(0).getMessage());
      assertEquals("code", 0, messages.get(0).getCode());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testScanPatron_Notes() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();
      //Create patron
      TestPatron patron = TestPatron.getInstance();
      // The patron is set to RESTRICTED before it is added. Notes are then added: one urgent and
      // one regular.
      patron.setStatus(SitePatron.Status.RESTRICTED);
      setup.add(patron);  
      patron.addNote("this is an urgent note", true);
      patron.addNote("this is a regular note", false);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      // The scan by barcode is expected to return the usual details plus one message and the
      // notes.
      ScanPatronResult result = CirculationServiceTestHelper.doScanPatron(session, true, CTX_NAME, SITE,
          patron.getBarcode());

      assertNotNull("result", result);
      assertEquals("last first middle", patron.getLastFirstMiddleName(),
          result.getLastFirstMiddleName());
      assertEquals("barcode", patron.getBarcode(), result.getBarcode());

      assertEquals("Patron picture",
          URLHelper.getPatronPictureURL(patron.getPictureName(), null),
          result.getPatronPictureFileName());

      assertEquals("patron type", patron.getPatronTypeDescription(), result
          .getPatronType());

      assertEquals("library fine", HttpTestUtil
          .currencyToLocalizedString(new CurrencyValue(0L, "USD")), result
          .getLibraryFines());
      assertEquals("textbook fine", HttpTestUtil
          .currencyToLocalizedString(new CurrencyValue(0L, "USD")), result
          .getTextbookFines());
      assertEquals("asset fine", HttpTestUtil
          .currencyToLocalizedString(new CurrencyValue(0L, "USD")), result
          .getAssetFines());

      assertEquals("library checkouts", 0, result.getLibraryCheckouts());
      assertEquals("textbook checkouts", 0, result.getTextbookCheckouts());
      assertEquals("asset checkouts", 0, result.getAssetCheckouts());

      assertEquals("library overdues", 0, result.getLibraryOverdues());
      assertEquals("textbook overdues", 0, result.getTextbookOverdues());
      assertEquals("asset overdues", 0, result.getAssetOverdues());

      // The patron's ID and details still come back even though a message is present.
      assertEquals("patronID", patron.getPatronID(), result.getPatronID());
      final List<CircMessage> messages = result.getMessages();
      // Exactly one message, made of the patron's full name followed by (Barcode: value), with
      // code 0.
      assertEquals("messages", 1, messages.size());
      assertEquals("message", patron.getFullName() + " (Barcode: "
          + patron.getBarcode() + ")", messages.get(0).getMessage());
      assertEquals("code", 0, messages.get(0).getCode());
      final List<String> notes = result.getPatronNotes();
      // Only the urgent note appears in patronNotes; the regular note is left out of the scan
      // result.
      assertEquals("notes", 1, notes.size());
      assertEquals("note", "this is an urgent note", notes.get(0));
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Test a Patron Status request with several patrons found
   */
  public void testPatronStatus_MultipleResults() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);

    try
    {
      // Same four-patron layout as the scan tests, but the homeroom patron has no picture and
      // patron4 gets one.
      setup.trackAdds();

      //Create a few patrons
      TestPatron patron1 = TestPatron.getInstance("Hartwell", "Casey", false);
      patron1.setPictureName("pickles.jpg");
      patron1.setGradeLevel("1");
      setup.add(patron1);

      TestPatron patron2 = TestPatron.getInstance("Hartwell", "Alex", false);
      setup.add(patron2);
      TestHomeroom homeroom = TestHomeroom.getInstance("Hartwell", patron2);
      setup.add(homeroom);

      TestPatron patron3 = TestPatron.getInstance("Brandt", "Riley", false);
      patron3.setHomeroomID(homeroom.getHomeroomID());
      setup.add(patron3);

      TestPatron patron4 = TestPatron.getInstance("Quinlan", "Avery", false);
      // patron4's picture name contains the search term, but patron4 must not be among the three
      // hits, so picture names are not matched.
      patron4.setPictureName("Hartwell.jpg");
      setup.add(patron4);

      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup
          .getSiteShortName(setup.getSiteID()), admin.getLoginName(), admin
          .getPassword(), false);

      // Patron status is asked for the shared last name. Several matches leave the barcode, names
      // and picture null and fill a hit list.
      PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(
          session, true, CTX_NAME, SITE, "Hartwell");

      assertNotNull("result", result);
      assertNull("barcode", result.getBarcode());
      assertNull("first name", result.getFirstName());
      assertNull("last name", result.getLastName());
      assertNull("picture", result.getPictureName());
      assertTrue("success", result.isSuccess());
      List<PatronHitListResult> patronList = result.getPatronList();
      assertNotNull("patronList", patronList);
      // Three hits as in testScanPatron_MultipleResults: two by last name and one by homeroom
      // name.
      assertEquals("patronList size", 3, patronList.size());

      PatronHitListResult hit = patronList.get(0);
      assertEquals("last first middle", patron3.getLastFirstMiddleName(), hit
          .getLastFirstMiddleName());
      assertEquals("barcode", patron3.getBarcode(), hit.getBarcode());
      assertEquals("homeroom", homeroom.getName(), hit.getHomeroom());
      assertNull("gradeLevel", hit.getGradeLevel());
      // Unlike testScanPatron_MultipleResults, patron3 has no picture name here, so its hit's
      // picture is null.
      assertNull("picture", hit.getPatronPictureFileName());

      hit = patronList.get(1);
      assertEquals("last first middle", patron2.getLastFirstMiddleName(), hit
          .getLastFirstMiddleName());
      assertEquals("barcode", patron2.getBarcode(), hit.getBarcode());
      assertNull("homeroom", hit.getHomeroom());
      assertNull("gradeLevel", hit.getGradeLevel());
      assertNull("picture", hit.getPatronPictureFileName());

      hit = patronList.get(2);
      assertEquals("last first middle", patron1.getLastFirstMiddleName(), hit
          .getLastFirstMiddleName());
      assertEquals("barcode", patron1.getBarcode(), hit.getBarcode());
      assertNull("homeroom", hit.getHomeroom());
      assertEquals("gradeLevel", patron1.getGradeLevel(), hit.getGradeLevel());
      // patron1's picture name pickles.jpg becomes /imagestore/patrons/pickles.jpg in its hit.
      assertEquals("picture", "/imagestore/patrons/pickles.jpg",
          hit.getPatronPictureFileName());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Attempt to get a list of all patrons with a certain first name (that do 
   * not match any patron barcode)
   */
  public void testPatronStatus_FirstName() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();

      //Create a few patrons
      TestPatron patron1 = TestPatron.getInstance("Hartwell", "Casey", false);
      patron1.setPictureName("pickles.jpg");
      patron1.setGradeLevel("1");
      setup.add(patron1);
      
      TestPatron patron2 = TestPatron.getInstance("Hartwell", "Alex", false);
      setup.add(patron2);
      TestHomeroom homeroom = TestHomeroom.getInstance("Hartwell", patron2);
      setup.add(homeroom);
      
      TestPatron patron3 = TestPatron.getInstance("Brandt", "Riley", false);
      patron3.setHomeroomID(homeroom.getHomeroomID());
      setup.add(patron3);
      
      TestPatron patron4 = TestPatron.getInstance("Quinlan", "Avery", false);
      patron4.setPictureName("Hartwell.jpg");
      setup.add(patron4);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      
      // patron1's first name is used by no other patron of the four, so status returns patron1's
      // details directly.
      PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getFirstName());

      assertNotNull("patron", result);
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      assertEquals("first name", patron1.getFirstName(), result.getFirstName());
      assertEquals("last name", patron1.getLastName(), result.getLastName());
      // For status results the built picture path is read through getPictureName, with the same
      // /imagestore/patrons/ prefix.
      assertEquals("picture", "/imagestore/patrons/pickles.jpg", result.getPictureName());
      assertTrue("success", result.isSuccess());
      // A single match leaves patronList null.
      assertNull("patronList", result.getPatronList());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Attempt to get a list of Patron status for a known scannable Patron barcode.
   */
  public void testPatronStatus_Basic() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();
      
      //Create a patrons
      TestPatron patron1 = TestPatron.getInstance();
      // The patron uses default values except for a picture name, which the status result must
      // return as a full path.
      patron1.setPictureName("pickles.jpg");
      setup.add(patron1);

      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      
      //Try to scan the new patron to make sure we can scan it
      PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getBarcode());

      assertNotNull("patron", result);
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      assertEquals("first name", patron1.getFirstName(), result.getFirstName());
      assertEquals("last name", patron1.getLastName(), result.getLastName());
      assertEquals("picture", "/imagestore/patrons/pickles.jpg", result.getPictureName());
      assertTrue("success", result.isSuccess());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Try to get the status of a patron with an empty barcode ("")
   */
  public void testPatronStatus_BlankBarcode() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();
      
      //Create patron
      TestPatron patron = TestPatron.getInstance();
      // A patron exists at the site, so the failure below comes from the empty term and not from
      // an empty site.
      setup.add(patron);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      
      // An empty search term must fail. Only the success flag is checked, not any message.
      PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, "");

      assertNotNull("patron", result);
      assertFalse("success", result.isSuccess());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Test Patron Status request that has notes
   */
  public void testPatronStatus_Notes() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();      
      TestPatron patron = TestPatron.getInstance();
      setup.add(patron);
      
      // Add some patron notes
      patron.addNote("Patron is belligerent", false);
      patron.addNote("Patron has tourettes", true);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);

      // Scan by the patron's barcode
      PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron.getBarcode());
      assertNotNull("patron", result);
      // Both notes come back with the urgent note first, so the returned order differs from the
      // order the notes were added.
      assertEquals("Note count", 2, result.getNotes().size());
      assertEquals("Note #1", "Patron has tourettes", result.getNotes().get(0).getText());
      assertEquals("Note #1 is urgent?", true, result.getNotes().get(0).isUrgent());
      assertEquals("Note #2", "Patron is belligerent", result.getNotes().get(1).getText());
      assertEquals("Note #2 is urgent?", false, result.getNotes().get(1).isUrgent());
      
      // Scan by the patron's first name
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron.getFirstName());
      // The first-name lookup returns the same two notes in the same order as the barcode lookup.
      assertNotNull("patron", result);
      assertEquals("Note count", 2, result.getNotes().size());
      assertEquals("Note #1", "Patron has tourettes", result.getNotes().get(0).getText());
      assertEquals("Note #1 is urgent?", true, result.getNotes().get(0).isUrgent());
      assertEquals("Note #2", "Patron is belligerent", result.getNotes().get(1).getText());
      assertEquals("Note #2 is urgent?", false, result.getNotes().get(1).isUrgent());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Try to scan a patron with a bad/unknown barcode
   */
  public void testPatronStatus_NotFound() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      
      // No patron is created, so the term matches nothing and status fails.
      PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, "ASDG");

      assertFalse("success", result.isSuccess());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Try to scan a patron with a known barcode, but where patron is at a different site 
   * than the one being scanned from
   */
  public void testPatronStatus_OffSiteNotFound() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();
      
      //Create new site
      TestSite otherSite = TestSite.getInstance(true, true, true);
      setup.add(otherSite);
      
      //Create patron at other site
      TestPatron patron = TestPatron.getInstance();
      // The patron exists only at otherSite.
      setup.add(patron, otherSite);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);
      
      PatronInfoResult result = CirculationServiceTestHelper.
        doPatronStatus(session, true, CTX_NAME, SITE, patron.getPatronBarcode());

      // Status by that patron's barcode fails from the session's site.
      assertFalse("success", result.isSuccess());
      
      result = CirculationServiceTestHelper. 
        doPatronStatus(session, true, CTX_NAME, SITE, patron.getFirstName());
      
      // Status by first name fails the same way, so both barcode and name lookups are limited to
      // the session's site.
      assertFalse("success", result.isSuccess());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  
  /**
   * Test a Patron Status request where patron is matched by various searchable 
   * fields (instead of Patron Barcode). Search by the following fields:
   * First Name
   * Last Name
   * Middle Name
   * Homeroom Name
   * Grade Level
   * User ID
   * Nickname
   * Login Name
   * User Field 1-5
   */
  public void testPatronStatus_SearchableFields() throws Exception
  {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());    
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(4);
    
    try
    {
      setup.trackAdds();
      
      //Create a homeroom and a patron
      TestHomeroom homeroom =TestHomeroom.getInstance("HR201");
      setup.add(homeroom);
      
      TestPatron patron1 = TestPatron.getInstance("Hartwell", "Casey", false);
      patron1.setMiddleName("Everett");
      patron1.setHomeroom(homeroom);
      patron1.setUserField1("pickles");
      patron1.setUserField2("cartel");
      patron1.setUserField3("bonzai");
      patron1.setUserField4("guildwars2");
      patron1.setUserField5("you rock!");
      patron1.setGradeLevel("GL8");
      patron1.setLoginName("hellokitty101");
      patron1.setDistrictID("DID3356");
      patron1.setNickname("the man");
      // Same patron values as testScanPatron_SearchableFields, checked here through patron status;
      // each value must match only patron1.
      setup.add(patron1);
      
      //Login
      TestPatron admin = TestPatron.getSiteAdmin(setup.getSite());
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME,
          setup.getSiteShortName(setup.getSiteID()), admin.getLoginName(),
          admin.getPassword(), false);

      // Scan patron by barcode number
      PatronInfoResult result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getPatronBarcode());
      // The barcode lookup is the baseline for the field lookups that follow.
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // Scan patron by first name
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getFirstName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // Last name
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getLastName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // Middle Name
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getMiddleName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // User Field 1
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getUserField1());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getUserField2());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getUserField3());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getUserField4());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getUserField5());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // Homeroom name
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, homeroom.getName());
      // The homeroom's name finds patron1 through its homeroom assignment.
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // Grade Level
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getGradeLevel());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // User ID
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getDistrictID());
      // The district ID is what the method's Javadoc calls User ID.
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());

      // Nick Name
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getNickname());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
      
      // Login Name
      result = CirculationServiceTestHelper.doPatronStatus(session, true, CTX_NAME, SITE, patron1.getLoginName());
      assertTrue("success", result.isSuccess());
      assertEquals("barcode", patron1.getBarcode(), result.getBarcode());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  
  
  //------------- Static test suite creation methods -----------------
  
  /**
   * Invoking this method directly will perform all the tests
   */
  public static void main(String args[])
  {
    // Both the system property and the logging setup are in place before the runner starts, so
    // they apply to the whole run.
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
    String[] testCaseName = new String[] { CirculationService4Test.class.getName() };
    DestinyConfigurator.configure();

    // The runner receives this class's name as its only argument.
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Builds the suite of tests for this class, wrapped in the shared test setup.
   * 
   * @return the suite to test
   */
  public static Test suite()
  {
    // test_type is read, but only its null check affects the branch below.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // newSuite has just been created with no tests, so countTestCases() is 0 and the condition
    // holds whatever test_type is. The suite therefore always comes from getSpecificTestMethods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
        newSuite = DestinyTestCase.getSpecificTestMethods(CirculationService4Test.class);
    }

    // The suite is wrapped in DCPITestSetup and stored in the static field before being returned.
    // That assignment is what lets setUp, tearDown and every test use setup.
    setup = new DCPITestSetup(newSuite);
    return setup;
  }
}

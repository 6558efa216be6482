/*
 * Runs consortium-mode REST tests of catalog title search and title detail, each against freshly
 * created district members. Each test registers its fixtures through the shared static setup that
 * suite() creates. It opens tracking with trackAdds before the first add and calls removeAdds in a
 * finally block, so cleanup runs even when an assertion fails. The search test drives
 * CatalogViewServiceTestHelper through RestSession objects. The detail test fetches a live URL
 * with HttpUnit and checks the returned text.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit test for CatalogViewService
 */
public class CatalogViewServiceCPTest extends DestinyTestCase
{
   //The default test type is unit tests
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   //The default test mode is consortium tests.
   public static final String TEST_MODE = "CONSORTIUM";
   /**
    * Created in suite() and read by every test, so suite() must run first; otherwise the first
    * setup call throws NullPointerException.
    */
   private static BaseTestSetup setup = null;

   public CatalogViewServiceCPTest(String testName)
   {
      super(testName);
   }

   /**
    * Only delegates; fixtures are added and removed through the static setup inside each test.
    */
   @Override
   public void setUp()
      throws Exception
   {
      super.setUp();
   }

    @Override
   public void tearDown()
      throws Exception
   {
      super.tearDown();
   }

   /**
    * Both districts hold a title containing "member" and both sites get customer number 9999999,
    * yet each search is expected to return only its own member's title.
    */
   public void testSearch_HonorsDistrictContest() throws Exception
   {
      TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      try
      {
         // Tracking starts before either member is added, and removeAdds in the finally block runs
         // even if an assertion or the expected failure check trips.
         setup.trackAdds();
         setup.add(member1);
         setup.add(member2);
         
         // Each bib is added right after its own member's useMe, and each search later runs right
         // after the same member's useMe again.
         member1.useMe();
         setup.setSiteCustomerNumber(member1.getSite().getSiteID(), "9999999");
         TestBibAndCopy bibMember1 = new TestBibAndCopy();
         bibMember1.setTitle("member 1");
         setup.add(bibMember1);
         
         member2.useMe();
         setup.setSiteCustomerNumber(member2.getSite().getSiteID(), "9999999");        
         TestBibAndCopy bibMember2 = new TestBibAndCopy();
         bibMember2.setTitle("member 2");
         setup.add(bibMember2);
         
         member1.useMe();
         RestSession session1 = new RestSession(member1.getSite().getSiteID());
         // Searches member1's site for "member"; exactly one title, "member 1", is expected.
         Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(
            session1,
            UserContext.getMyContextName(),
            "member",0, 1).getTitles();
         assertEquals("number of titles ", 1, c.size());
         assertEquals("number available offsite", "member 1", c.iterator().next().getTitle());
         
         member2.useMe();
         RestSession session2 = new RestSession(member2.getSite().getSiteID());
         c = CatalogViewServiceTestHelper.searchTitles(
            session2,
            UserContext.getMyContextName(),
            "member",0, 1).getTitles();
         assertEquals("number of titles ", 1, c.size());
         assertEquals("number available offsite", "member 2", c.iterator().next().getTitle());
         
         // A request built directly, with contextName set to "badContext", must make
         // doSearchTitlesDownload throw CogniteAPIException; any other exception type escapes the
         // catch and fails the test.
         SearchTitlesRequest request = new SearchTitlesRequest(member2.getSite().getSiteID(),"member");         
         request.setReadingProgramType(1);
         request.setSortHelper_SortBy(2);
         request.setContextName("badContext");
         try
         { 
            CatalogViewServiceTestHelper.doSearchTitlesDownload(session2,request,false);
            fail("Should have thrown exception");
         }
         catch(CogniteAPIException ex)
         {
            // The message is matched only for "Unknown Error", the same generic text
            // ExceptionMapperTest expects for unmapped failures.
            assertTrue("should be a context not found error",
               StringHelper.contains(ex.getMessage(), "Unknown Error"));
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Gives member1 an integrated shelf, a library pointing at that shelf and an ebook with one
    * copy. It then checks that the title-detail page links to the shelf redirect form.
    */
   public void testTitleDetailsForIntegratedLanvalixShelf() throws Exception
   {
      TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      try
      {
         setup.trackAdds();
         setup.add(member1);
         setup.add(member2);
         
         member1.useMe();

         TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
         // The shelf object is created with 1037; its site ID, site name and member GUID are then
         // copied into the library below.
         TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(1037),false);
         setup.add(shelfContainer);
         
         TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict().andSetOnIntegratedLanvalixShelf(true);
         setup.add(cd);

         // The library gets customer number 8675309 and short name bobo, and that short name is
         // what the request's site parameter carries.
         TestSiteLibrary lib = TestSiteLibrary.getInstance();
         lib.setCustomerNumber("8675309");
         lib.setSiteShortName("bobo");
         lib.setLanvalixShelfID(shelf.getSiteID().toString());
         lib.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
         lib.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
         setup.add(lib);
         
         // Built with 101, the value the expected ktsid carries; it gets one copy in lib and the
         // title FseBook1.
         TestIntegratedLanvalixEBook ebook = TestIntegratedLanvalixEBook.getInstance(101L).andAddCopies(lib, 1);
         ebook.setTitle("FseBook1");
         setup.add(ebook);

         // Called after every fixture is added and before the HTTP request is sent.
         BaseTestSetup.useConsortium();
         
         String localHost = HttpTestUtil.getLocalHost();
         WebConversation wc = new WebConversation();
         // Sends contextName, bibID and site as query parameters, where site is the library's
         // short name rather than an ID.
         WebResponse wr = wc.getResponse(localHost + "/rest/catalog/titledetail?contextName="+member1.getContextName()+
            "&bibID=" + ebook.getBibID()+"&site=" + lib.getSiteShortName());
         assertNotNull(wr);
         String url = wr.getText();
         // The response text escapes & as &amp;, so the expected fragment does too. For this data
         // it carries ktsid=101, the library's site ID and member1's context name.
         assertTrue("Data does not contain correct lanvalix shelf redirect",
            StringHelper.contains(url,
                                  "/common/servlet/presentfollettshelfredirectform.do?redirectLinkType=IntegratedTitleDetails&amp;ktsid=101&amp;dcpiRecordOwningSiteID="+lib.getSiteID()+"&amp;context="+member1.getContextName()));         
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   public static void main(String args[])
   {
      String[] testCaseName =
      {
         CatalogViewServiceCPTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * A fresh TestSuite is empty, so this branch is always taken and getSpecificTestMethods
    * supplies the tests that the BaseTestSetup wraps.
    */
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(
                    CatalogViewServiceCPTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}

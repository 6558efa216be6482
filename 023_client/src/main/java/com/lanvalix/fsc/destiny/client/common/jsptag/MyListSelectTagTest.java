/*
 * Checks the markup that MyListSelectTag writes for a user's saved lists, using a mock page
 * context in place of a live JSP page. Each test builds fixture records through the shared
 * BaseTestSetup and puts a SessionStoreProxy in session scope, where the tag reads it. It then
 * sets the tag's attributes, runs doStartTag and doEndTag, and compares the captured output with
 * an exact string. Records added to the setup are removed in a finally block, so an assertion
 * failure does not leave them behind for later tests.
 */
package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the com.lanvalix.fsc.destiny.client.common.jsptag.MyListSelectTag class.
 *
 * @see com.lanvalix.fsc.destiny.client.common.jsptag.MyListSelectTag
 */
public final class MyListSelectTagTest extends DestinyTestCase
{
/**
 *  TEST_ALL_TEST_TYPE is the unit test classification. <p>
 *
 *  Unit tests test a single class or method. <p>
 *
 */
  final public static String TEST_ALL_TEST_TYPE = "UNIT";

/**
 *  Class constructor. <p>
 *
 *  @param  testName
 */
  public MyListSelectTagTest(String testName) {
    // The test name tells JUnit which single test method this instance runs.
    super(testName);
  }

  /**
   * reference to the concrete setup for the JUnit test harness that 
   * defines which tests get run.
   */

  private static BaseTestSetup setup = null;

  /**
   * Returns the baseTestSetup
   */
  public BaseTestSetup getSetup()
  {
    // Returns the shared static setup, which stays null until suite() has run.
    return setup;
  }


  /**
   * Only delegates to DestinyTestCase; the fixture data is built inside each test, not here.
   */
  public void setUp() throws Exception
  {
    super.setUp();
  }

  public void tearDown() throws Exception
  {
    super.tearDown();
  }


  /**
   * Test MyListSelectTag output
   */
  public void testTagRendersSingleList() throws Exception
  { 
    // The store is the site admin session from the shared setup, and its logged-in user becomes
    // the owner of the lists built below.
    SessionStoreProxy store = setup.getSiteAdminSessionStore();

    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    TestBibAndCopy bibCopy = new TestBibAndCopy();
    TestMyList myList = TestMyList.getInstance();

    try
    {
      // trackAdds is paired with removeAdds in the finally block, which undoes the district, bib
      // copy and list added in this test even when an assertion fails.
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));
      setup.add(bibCopy);
      // The user ID has to exist before getLoggedInUserID is read a few lines down, because that
      // ID is stamped onto the list as its owner.
      store.getOrCreateUserID();

      // Clearing the lists first lets the expected output name only the list this test adds.
      setup.removeAllMyLists();
      myList.setUserID(store.getLoggedInUserID());
      myList.addBibToMyList(bibCopy.testBib);
      
      setup.add(myList);

      // The tag finds its session store under this key in session scope, so the key and scope must
      // match what the tag looks up.
      context.setAttribute("sessionStoreProxyKey", store, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setSelectedMyListID(myList.getListID());
      tag.setDropDownClass("ColRowBold");
      tag.setName("Fred");
      // Only doEndTag's return code is asserted; the rendered markup is read from the mock context
      // once both calls have run.
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);
      // With exactly one list the tag writes a hidden input and a plain label, not a select. The
      // span class is ColRow rather than the ColRowBold passed as the drop-down class, and every
      // line ends in CRLF.
      assertEquals("Invalid single rendered mylist item", "<input type=\"hidden\" name=\"Fred\" value=\"" + myList.getListID() + "\"/>\r\n" + 
                   "<span class=\"ColRow\"><b>Selected List: </b>" + myList.getName() + "\r\n" + "</span>\r\n", result);
    }
    finally
    {
      setup.removeAdds();
    }
  }


  /**
   * Test MyListSelectTag output
   */
  public void testTagRendersMultipleListsWithClassTag() throws Exception
  { 
    SessionStoreProxy store = setup.getSiteAdminSessionStore();

    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    TestBibAndCopy bibCopy1 = new TestBibAndCopy();
    TestBibAndCopy bibCopy2 = new TestBibAndCopy();
    TestMyList myList = TestMyList.getInstance();
    // Two lists named Z and D are created, and Z is added first. The expected output lists D
    // first, so the assertion fixes the options in name order, not in the order they were added.
    myList.setName("Z");
    TestMyList myList2 = TestMyList.getInstance();
    myList2.setName("D");

    try
    {
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));
      setup.add(bibCopy1);
      setup.add(bibCopy2);
      store.getOrCreateUserID();

      setup.removeAllMyLists();
      myList.setUserID(store.getLoggedInUserID());
      myList.addBibToMyList(bibCopy1.testBib);
      setup.add(myList);

      myList2.setUserID(store.getLoggedInUserID());
      myList2.addBibToMyList(bibCopy2.testBib);
      setup.add(myList2);

      context.setAttribute("sessionStoreProxyKey", store, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setPrompt("Hi");
      // Selecting the first list (Z) should put SELECTED on its option, which is the second option
      // in the expected output.
      tag.setSelectedMyListID(myList.getListID());
      tag.setName("Gene");
      tag.setDropDownClass("Aaaarg");
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);

      // The prompt is rendered in a FormLabel span followed by a non-breaking space, and the
      // drop-down class becomes the select's class attribute.
      String exp = "<span class=\"FormLabel\">Hi&nbsp;</span>\r\n<select class=\"Aaaarg\" name=\"Gene\">\r\n" +
                   "<option value=\"" + myList2.getListID()+"\">" + myList2.getName() + "</option>\r\n" +
                   "<option value=\"" + myList.getListID() + "\" SELECTED>" + myList.getName() + "</option>\r\n" +
                   "</select>\r\n";

      assertEquals("Invalid multilist rendered mylist items", exp, result);

      tag.setDropDownClass("aaaarg");

    }
    finally
    {
      setup.removeAdds();
    }
  }


  /**
   * Test MyListSelectTag output
   */
  public void testTagRendersMultipleLists() throws Exception
  { 
    // Same data as the previous test, but no drop-down class is set.
    SessionStoreProxy store = setup.getSiteAdminSessionStore();

    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    TestBibAndCopy bibCopy1 = new TestBibAndCopy();
    TestBibAndCopy bibCopy2 = new TestBibAndCopy();
    TestMyList myList = TestMyList.getInstance();
    myList.setName("Z");
    TestMyList myList2 = TestMyList.getInstance();
    myList2.setName("D");

    try
    {
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));
      setup.add(bibCopy1);
      setup.add(bibCopy2);
      store.getOrCreateUserID();

      setup.removeAllMyLists();
      myList.setUserID(store.getLoggedInUserID());
      myList.addBibToMyList(bibCopy1.testBib);
      setup.add(myList);

      myList2.setUserID(store.getLoggedInUserID());
      myList2.addBibToMyList(bibCopy2.testBib);
      setup.add(myList2);

      context.setAttribute("sessionStoreProxyKey", store, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setPrompt("Hi");
      tag.setSelectedMyListID(myList.getListID());
      tag.setName("Gene");
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);
      // Without a drop-down class the select tag has no class attribute, and the rest of the
      // markup is unchanged.
      String exp = "<span class=\"FormLabel\">Hi&nbsp;</span>\r\n<select name=\"Gene\">\r\n" +
                   "<option value=\"" + myList2.getListID()+"\">" + myList2.getName() + "</option>\r\n" +
                   "<option value=\"" + myList.getListID() + "\" SELECTED>" + myList.getName() + "</option>\r\n" +
                   "</select>\r\n";

      assertEquals("Invalid multilist rendered mylist items", exp, result);

      tag.setDropDownClass("aaaarg");

    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Test MyListSelectTag output
   */
  public void testTagRendersMultipleListsWithSelectAList() throws Exception
  { 
    SessionStoreProxy store = setup.getSiteAdminSessionStore();

    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    TestBibAndCopy bibCopy1 = new TestBibAndCopy();
    TestBibAndCopy bibCopy2 = new TestBibAndCopy();
    TestMyList myList = TestMyList.getInstance();
    myList.setName("Z");
    TestMyList myList2 = TestMyList.getInstance();
    myList2.setName("D");

    try
    {
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));
      setup.add(bibCopy1);
      setup.add(bibCopy2);
      store.getOrCreateUserID();

      setup.removeAllMyLists();
      myList.setUserID(store.getLoggedInUserID());
      myList.addBibToMyList(bibCopy1.testBib);
      setup.add(myList);

      myList2.setUserID(store.getLoggedInUserID());
      myList2.addBibToMyList(bibCopy2.testBib);
      setup.add(myList2);

      context.setAttribute("sessionStoreProxyKey", store, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setPrompt("Hi");
      // SELECT_A_LIST_ID is chosen instead of a real list ID.
      tag.setSelectedMyListID(MyListSelectTag.SELECT_A_LIST_ID);
      tag.setName("Gene");
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);
      // The placeholder option comes first and carries SELECTED, so neither real list option is
      // marked as selected. The real lists still follow in name order, D then Z.
      String exp = "<span class=\"FormLabel\">Hi&nbsp;</span>\r\n<select name=\"Gene\">\r\n" +
                   "<option value=\""+ MyListSelectTag.SELECT_A_LIST_ID + "\" SELECTED>-- Select a List --</option>\r\n" +
                   "<option value=\""+ myList2.getListID() + "\">" + myList2.getName() + "</option>\r\n" +
                   "<option value=\""+ myList.getListID() + "\">" + myList.getName() + "</option>\r\n" +
                   "</select>\r\n";

      assertEquals("Invalid multilist rendered mylist items", exp, result);

      tag.setDropDownClass("aaaarg");

    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Tests that a user with NO mylists does not throw an exception.
   */
  public void testTagRendersEmptyListWithoutDeath() throws Exception
  {
    // This test and the next two use other session stores (Destiny admin or guest) and add no
    // lists of their own.
    SessionStoreProxy store = setup.getDestinyAdminSessionStore();

    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    // myList is never passed to setup.add, so the selected ID set below belongs to a list that is
    // not stored.
    TestMyList myList = TestMyList.getInstance();
    myList.setName("Z");
    
    try
    {
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));      
      store.getOrCreateUserID();     

      context.setAttribute("sessionStoreProxyKey", store, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setPrompt("Hi");
      tag.setSelectedMyListID(myList.getListID());
      tag.setName("Gene");
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);
      // The expected result is an empty string: no select, no hidden input and no prompt.
      assertEquals("Empty List failed", "", result);
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Tests that a user with NO mylists does not throw an exception.
   */
  public void testTagRendersInvalidListWithoutDeath() throws Exception
  {
    SessionStoreProxy store = setup.getDestinyAdminSessionStore();

    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    TestMyList myList = TestMyList.getInstance();
    myList.setName("Z");

    // The store's sticky list ID is saved here so the finally block can put it back, since the
    // test overwrites it on the shared session store.
    Long oldUserID = store.getStickyListID();

    try
    {
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));      
      // No selected list ID is set on the tag here; the only list reference the tag can find is
      // the sticky ID set below.
      store.getOrCreateUserID();     

      context.setAttribute("sessionStoreProxyKey", store, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setPrompt("Hi");
      tag.setName("Gene");
      
      // Set a sticky ListId from the 'sticky list' cookie which doesn't actually exist in database
      store.setStickyListID(new Long(0));
      
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);
      assertEquals("Empty List failed", "", result);
    
    }
    finally
    {
      // The sticky ID is restored before removeAdds, so later tests that use this shared store see
      // the earlier value, not 0.
      store.setStickyListID(oldUserID);
      setup.removeAdds();
    }
  }
  /**
   * Tests that a user with NO mylists does not throw an exception.
   */
  public void testTagRendersGuestNullListWithoutDeath() throws Exception
  {
    // The guest store is fetched inside the try block, after trackAdds, unlike the stores in the
    // tests above.
    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    TestMyList myList = TestMyList.getInstance();
    myList.setName("Z");
    
    SessionStoreProxy guestStore = null;

    try
    {
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));      
      // A guest session is used, so the case covers a store with no logged-in user's lists.
      guestStore = setup.getGuestSessionStore();

      context.setAttribute("sessionStoreProxyKey", guestStore, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setPrompt("Hi");
      tag.setName("Gene");
      
      // Set a sticky ListId from the 'sticky list' cookie which doesn't actually exist in database
      guestStore.setStickyListID(new Long(0));
      
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);
      // The guest case must also render nothing and still return EVAL_PAGE.
      assertEquals("Empty List failed", "", result);
    }
    finally
    {
      setup.removeAdds();
    }
  }  
  
  /**
   * Tests that a user with NO mylists does not throw an exception.
   */
  public void testTagRendersDestinyAdminNullListWithoutDeath() throws Exception
  {
    // Two Destiny admin stores are obtained. The context is given destinyAdminStore, while the
    // sticky ID is set through store.
    SessionStoreProxy store = setup.getDestinyAdminSessionStore();

    MyListSelectTag tag = new MyListSelectTag();
    DestinyMockPageContext context = new DestinyMockPageContext();

    TestMyList myList = TestMyList.getInstance();
    myList.setName("Z");
    
    SessionStoreProxy destinyAdminStore = null;

    try
    {
      setup.trackAdds();

      setup.add(TestConfigDistrict.getInstance("en,US, "));      
      destinyAdminStore = setup.getDestinyAdminSessionStore();

      context.setAttribute("sessionStoreProxyKey", destinyAdminStore, PageContext.SESSION_SCOPE);

      tag.setPageContext(context);
      tag.setPrompt("Hi");
      tag.setName("Gene");
      
      // Set a sticky ListId from the 'sticky list' cookie which doesn't actually exist in database
      store.setStickyListID(new Long(0));
      
      // The sticky ID of 0 is set without saving the earlier value first.
      tag.doStartTag();
      int action = tag.doEndTag();
      assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

      String result = context.getOutput();
      assertNotNull(result);
      // Empty output is expected here too, the same as in the guest and invalid sticky ID cases.
      assertEquals("Empty List failed", "", result);
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Runs this test case with DestinyTestRunner.
   */
  public static void main(String args[])
  {
    // Logging is configured before DestinyTestRunner runs this class by name.
    DestinyConfigurator.configure();
    String[] testCaseName = {MyListSelectTagTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Run just the methods that have been marked for this test
   * type.
   */
  public static Test suite()
  {
    // Reads the test_type system property.
    String testType = System.getProperty("test_type");
    
    // A newly created TestSuite holds no tests, so countTestCases() returns 0 here. The branch
    // below is therefore taken and getSpecificTestMethods supplies the suite.
    TestSuite newSuite = new TestSuite();
    
    // Fall back to the methods marked for the test type when the suite is empty.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
        newSuite = DestinyTestCase.getSpecificTestMethods(MyListSelectTagTest.class);
    }
    
    // Wrapping the suite in BaseTestSetup and storing it in the static field is what makes setup
    // non-null for the test methods. Running a test method without going through suite() leaves
    // setup null.
    setup = new BaseTestSetup(newSuite);
    return setup;
  }

}

/*
 * Tests for the homeroom drop-down tag. Each test renders the tag for the shared test site and
 * compares the whitespace-collapsed HTML with an expected string. Homerooms and patrons are added
 * between trackAdds and removeAdds, and then doTagValidation is called with a selection and two
 * flags. When the current site has no homerooms, the tag writes only a message cell and no table.
 * Otherwise it writes a table whose select starts with a selected "-- Select a homeroom --" option
 * and lists each homeroom with its ID as the value. The label flag and the button flag each toggle
 * a part of that table.
 */
package com.lanvalix.fsc.destiny.client.cataloging.jsptag;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.tagext.Tag;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class HomeRoomDropDownTagTest extends DestinyTestCase {
  
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * The fixed wrapper around every expected result that has homerooms. The table id is compared
   * literally.
   */
  private static final String TABLE_BEGIN = "<table id=\"homeRoomDropDownTagTable\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">";
  private static final String TABLE_END = "</table>";
  /**
   * An instance field rather than a constant, because its image path comes from HttpTestUtil at
   * run time. It is rebuilt in setUp before each test.
   */
  private String SELECT_PATRON_BUTTON;
  
  public HomeRoomDropDownTagTest(String testName) {
      super(testName);
  }

  /**
   * Null until suite() runs. All test methods share this fixture, which also provides the site ID
   * passed to the tag.
   */
  private static BaseTestSetup setup     = null;
  
  public BaseTestSetup getSetup() {
    return setup;
  }


  public void setUp() throws Exception {
    super.setUp();
    SELECT_PATRON_BUTTON = "<input type=\"image\" name=\"selectPatronButton\" id=\"selectPatronButton\" src=\"" + 
      HttpTestUtil.localizedImagePathForRelativePath("/buttons/large/selectpatron.gif") +
      "\" alt=\"Select Patron\" title=\"Select Patron\">&nbsp;";
  }

  public void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * The only homeroom belongs to site2, while the tag renders setup's site, so it sees none and
   * writes the message cell instead of the table.
   */
  public void testNoHomeroomsInCurrentSite() throws Exception {

    try{
      setup.trackAdds();

      TestSiteLibrary site2 = new TestSiteLibrary();
      setup.add(site2);
      
      TestHomeroom th = TestHomeroom.getInstance();
      setup.add(th, site2);
      
      
      String text = doTagValidation(null, true, true);
  
      assertEquals("<td class=\"FormLabel\">No homeroom information has been entered for your patrons.</td>", text);
    }finally{
      setup.removeAdds();
    }    
  }

  /**
   * The mixed-case name "MY HomeRoOm" is expected unchanged as the option text. The option value
   * is the homeroom's generated ID, which is read back from the test object.
   */
  public void testHomeroomLabelShows() throws Exception {

    try{
      setup.trackAdds();

      TestHomeroom th = TestHomeroom.getInstance("MY HomeRoOm");
      setup.add(th);
      
      TestPatron tp = TestPatron.getInstance();
      // Each test that expects a table links a patron to the homeroom before adding the patron.
      tp.setHomeroomID(th.getHomeroomID());
      setup.add(tp);
      
      String text = doTagValidation(null, true, true);
  
      assertEquals(TABLE_BEGIN +
        "<tr><td class=\"FormLabel\">Homeroom&nbsp;<select name=\"homeRoomDropDownSelect\"> <option selected value=\"\">-- Select a homeroom --</option> " +
      		"<option value=\"" + th.getHomeroomID() + "\">MY HomeRoOm</option> </select></td>" +
      		"<td>&nbsp;" + 
      		SELECT_PATRON_BUTTON + 
      		"</td></tr>" + 
      		TABLE_END, text);
    }finally{
      setup.removeAdds();
    }    
  }
  
  public void testHomeroomLabelDoesNotShow() throws Exception {

    try{
      setup.trackAdds();

      TestHomeroom th = TestHomeroom.getInstance("MY HomeRoOm");
      setup.add(th);
      
      TestPatron tp = TestPatron.getInstance();
      tp.setHomeroomID(th.getHomeroomID());
      setup.add(tp);
      
      // Turning the label off drops only the "Homeroom&nbsp;" text; the button cell stays.
      String text = doTagValidation(null, false, true);
  
      assertEquals(TABLE_BEGIN +
        "<tr><td class=\"FormLabel\">" +
      		"<select name=\"homeRoomDropDownSelect\"> <option selected value=\"\">-- Select a homeroom --</option> " +
        	"<option value=\"" + th.getHomeroomID() + "\">MY HomeRoOm</option> </select>" +
        	"</td><td>&nbsp;" + 
      		SELECT_PATRON_BUTTON + 
      		"</td></tr>" + 
      		TABLE_END, text);
    }finally{
      setup.removeAdds();
    }    
  }
  
  /**
   * These inputs are the same as in testHomeroomLabelShows, so the expected HTML is identical.
   * Here the test's focus is the button cell.
   */
  public void testSelectPatronButtonShows() throws Exception {

    try{
      setup.trackAdds();

      TestHomeroom th = TestHomeroom.getInstance("MY HomeRoOm");
      setup.add(th);
      
      TestPatron tp = TestPatron.getInstance();
      tp.setHomeroomID(th.getHomeroomID());
      setup.add(tp);
      
      String text = doTagValidation(null, true,true);
  
      assertEquals(TABLE_BEGIN +
        "<tr><td class=\"FormLabel\">Homeroom&nbsp;" +
        "<select name=\"homeRoomDropDownSelect\"> <option selected value=\"\">-- Select a homeroom --</option> " +
        "<option value=\"" + th.getHomeroomID() + "\">MY HomeRoOm</option> " +
        "</select></td><td>&nbsp;" + 
        SELECT_PATRON_BUTTON + 
      	"</td></tr>" + 
      	TABLE_END, text);
    }finally{
      setup.removeAdds();
    }    
  }
  
  public void testSelectPatronButtonDoesNotShow() throws Exception {

    try{
      setup.trackAdds();

      TestHomeroom th = TestHomeroom.getInstance("MY HomeRoOm");
      setup.add(th);
      
      TestPatron tp = TestPatron.getInstance();
      tp.setHomeroomID(th.getHomeroomID());
      setup.add(tp);
      
      // With the button off, the whole second cell, including its "&nbsp;", is dropped rather than
      // left empty.
      String text = doTagValidation(null, false, false);
  
      assertEquals(TABLE_BEGIN +
        "<tr><td class=\"FormLabel\">" +
        "<select name=\"homeRoomDropDownSelect\"> <option selected value=\"\">-- Select a homeroom --</option> " +
        "<option value=\"" + th.getHomeroomID() + "\">MY HomeRoOm</option> " +
        "</select>" +
        "</td></tr>" + 
      	TABLE_END, text);
    }finally{
      setup.removeAdds();
    }    
  }
   
  public void testNoHomeroomsInCurrentSiteWithPatronWithoutHomeroom() throws Exception {

    try{
      setup.trackAdds();
      
      String text = doTagValidation(null, true, true);
  
      // We want to make sure that when there are not homerooms, the table is not built to show them
      // even if there are patrons without them.
      assertEquals("<td class=\"FormLabel\">No homeroom information has been entered for your patrons.</td>", text);
    }finally{
      setup.removeAdds();
    }    
  }
  
  /**
   * The same harness as the copy-edit drop-down test: a mock context, a site-admin store and then
   * start and end tags with asserted return codes. Every caller passes a null currentSelection,
   * which leaves the placeholder option selected.
   */
  public String doTagValidation(Long currentSelection, boolean showLabel, boolean showSelectPatronButton) throws Exception {
    
    HomeRoomDropDownTag myTag = new HomeRoomDropDownTag();
    
    DestinyMockPageContext context = new DestinyMockPageContext();
    
    // Put an admin store in as the authorized store
    SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());
  	context.getSession().setAttribute("sessionStoreProxyKey", store);

    myTag.setPageContext(context);
    myTag.setSiteID(setup.getSiteID());
    myTag.setCurrentSelection(currentSelection);
    myTag.setShowLabel(showLabel);
  	myTag.setShowSelectPatronButton(showSelectPatronButton);
    
    int action = myTag.doStartTag();
    assertEquals("EVAL_BODY_INCLUDE", Tag.EVAL_BODY_INCLUDE, action);
    
    String result = context.getOutput();
    
    action = myTag.doEndTag();
    assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);
    
    // The output is read again after doEndTag so the returned text includes the end tag's output,
    // such as the closing table.
    result = context.getOutput();
    assertNotNull(result);
    
    
    return StringHelper.removeExtraWhiteSpace(result).trim();
  }

  /**
   * Allows testing from the cmdline - Just run this junit test class.
   */
  public static void main(String[] args) {
     // Setup the Log4j Test Configuration
     DestinyConfigurator.configure();

     String     testCaseName[] = { HomeRoomDropDownTagTest.class.getName() };
     DestinyTestRunner.main(testCaseName);
  }

  /**
   * Setup a test suite for this test class, from which all tests will be
   * ran.
   *
   * @return The testing suite for this test class
   */
  public static Test suite() {
      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();

      // If the test_type has been passed in on the command line
      // or if the testCases haven't been added to the suite, use
      // the getSpecificTestMethods to add the test cases.
      if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
        newSuite = (TestSuite)getSpecificTestMethods(HomeRoomDropDownTagTest.class);
      }

      // This stores the fixture the test methods read through the static setup field, so suite()
      // must run before any test.
      setup = new BaseTestSetup(newSuite);

      return setup;
  }
  
}

/*
 * Tests for the copy-edit drop-down tag. Each test renders the tag against a mock page context and
 * compares the whitespace-collapsed HTML with an expected string. Quick picks are added through
 * the shared static BaseTestSetup between trackAdds and removeAdds, and the removal sits in a
 * finally block so the records never leak into later tests. Every test then calls doTagValidation
 * with an unofficial value, a current selection and a control number. Together the tests pin down
 * these rules: an unofficial value that matches no pick is listed first in grey, and the "--
 * Undefined --" option appears in every output. Picks come out sorted, are matched loosely against
 * the values and are escaped for HTML. Only picks for the tag's site and control number are
 * listed.
 */
package com.lanvalix.fsc.destiny.client.cataloging.jsptag;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.entity.data.TestQuickPick;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.tagext.Tag;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class EditCopyDropDownTagTest extends DestinyTestCase {
  
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  
  public EditCopyDropDownTagTest(String testName) {
      super(testName);
  }

  /**
   * Null until suite() runs, so running a test method without going through suite() fails on the
   * first use of setup. Every test shares this one fixture and its site ID.
   */
  private static BaseTestSetup setup     = null;
  
  public BaseTestSetup getSetup() {
    return setup;
  }


  public void setUp() throws Exception {
    super.setUp();
  }

  public void tearDown() throws Exception {
    super.tearDown();
  }
  
  /**
   * With no picks at all, the unofficial value "test" is the only real option. It is both selected
   * and grey, and the Undefined option follows it.
   */
  public void testUnofficialA_SelectedA_OfficialNone() throws Exception {
    String text = doTagValidation("test","test", 1);    

    assertEquals("<select name=\"fred\"> <option selected class=\"grey\" value=\"test\">test</option> <option value=\"\">-- Undefined --</option> </select>", text);
  }
  
  /**
   * The pick "pick1" does not match "test", so the unofficial entry stays as the grey, selected
   * first option. The pick is listed after Undefined and is not selected.
   */
  public void testUnofficialA_SelectedA_OfficialB() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("pick1", 1);
      setup.add(qp);
  
      String text = doTagValidation("test","test", 1);    
  
      assertEquals("<select name=\"fred\"> <option selected class=\"grey\" value=\"test\">test</option> <option value=\"\">-- Undefined --</option> <option value=\"pick1\">pick1</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }

  /**
   * The pick equals the unofficial value, so the grey entry disappears and the pick itself carries
   * "selected".
   */
  public void testUnofficialA_SelectedA_OfficialA() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("test", 1);
      setup.add(qp);
  
      String text = doTagValidation("test","test", 1);    
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"test\" selected>test</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }

  /**
   * The unofficial "test" matches no pick, so it is still shown grey, but it loses "selected" to
   * the pick named by the current selection.
   */
  public void testUnofficialA_SelectedB_OfficialB() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("pick1", 1);
      setup.add(qp);
  
      String text = doTagValidation("test","pick1", 1);    
  
      assertEquals("<select name=\"fred\"> <option class=\"grey\" value=\"test\">test</option> <option value=\"\">-- Undefined --</option> <option value=\"pick1\" selected>pick1</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }

  /**
   * The unofficial value is null and the selection "test" matches the pick "Test" regardless of
   * case. The option keeps the pick's stored spelling "Test".
   */
  public void testUnofficialNone_SelectedA_OfficialA_DifferentCase() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("Test", 1);
      setup.add(qp);
  
      String text = doTagValidation(null,"test", 1);    
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Test\" selected>Test</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }

  public void testUnofficialNone_SelectedA_OfficialA_UsesSortKey() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("Kim's Room", 1);
      setup.add(qp);
  
      // "kims room" matches "Kim's Room", so the apostrophe and the case do not count when
      // matching. The output escapes the apostrophe as &#39;.
      String text = doTagValidation(null,"kims room", 1);    
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Kim&#39;s Room\" selected>Kim&#39;s Room</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }

  /**
   * Both values are given in their loose form "kims room". Because they match "Kim's Room", no
   * grey entry is produced.
   */
  public void testUnofficialA_SelectedA_OfficialA_UsesSortKey() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("Kim's Room", 1);
      setup.add(qp);
  
      String text = doTagValidation("kims room","kims room", 1);    
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Kim&#39;s Room\" selected>Kim&#39;s Room</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }

  /**
   * "kims 0100" and "kims 00100" both match "Kim's 100", so differing runs of leading zeros do not
   * stop a match.
   */
  public void testUnofficialA_SelectedA_OfficialA_UsesSortKeyNumbers() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("Kim's 100", 1);
      setup.add(qp);
  
      String text = doTagValidation("kims 0100","kims 00100", 1);    
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Kim&#39;s 100\" selected>Kim&#39;s 100</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }

  public void testUnofficialA_SelectedA_OfficialB_UsesSafeHTML() throws Exception {
    try{
      setup.trackAdds();
     
      TestQuickPick qp = TestQuickPick.getInstance("Kim's \"Room", 1);
      setup.add(qp);
  
      // This value does not match the pick, so it stays grey and selected. Double quotes come out
      // as &quot; in both the value attribute and the text.
      String text = doTagValidation("kims \"name","kims \"name", 1);    
  
      assertEquals("<select name=\"fred\"> <option selected class=\"grey\" value=\"kims &quot;name\">kims &quot;name</option> <option value=\"\">-- Undefined --</option> <option value=\"Kim&#39;s &quot;Room\">Kim&#39;s &quot;Room</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
  }
  
  
  
  /**
   * The picks are added as Zoo, Attic, Basement but come out as Attic, Basement, Zoo. With an
   * empty selection the Undefined option is the selected one.
   */
  public void testUnofficialNone_SelectedNone_OfficialABZ_Sorts() throws Exception {
    try{
      setup.trackAdds();
     
      setup.add(TestQuickPick.getInstance("Zoo", 1));
      setup.add(TestQuickPick.getInstance("Attic", 1));
      setup.add(TestQuickPick.getInstance("Basement", 1));
      String text = doTagValidation(null,"", 1);
  
      assertEquals("<select name=\"fred\"> <option selected value=\"\">-- Undefined --</option> <option value=\"Attic\">Attic</option> <option value=\"Basement\">Basement</option> <option value=\"Zoo\">Zoo</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
    
  }

  public void testUnofficialNone_SelectedA_OfficialABZ() throws Exception {
    try{
      setup.trackAdds();
     
      setup.add(TestQuickPick.getInstance("Zoo", 1));
      setup.add(TestQuickPick.getInstance("Attic", 1));
      setup.add(TestQuickPick.getInstance("Basement", 1));
      String text = doTagValidation(null,"Attic", 1);
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Attic\" selected>Attic</option> <option value=\"Basement\">Basement</option> <option value=\"Zoo\">Zoo</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
    
  }

  /**
   * The unofficial value and the selection both equal the pick "Attic", so the output matches the
   * null-unofficial case above.
   */
  public void testUnofficialA_SelectedA_OfficialABZ() throws Exception {
    try{
      setup.trackAdds();
     
      setup.add(TestQuickPick.getInstance("Zoo", 1));
      setup.add(TestQuickPick.getInstance("Attic", 1));
      setup.add(TestQuickPick.getInstance("Basement", 1));
      String text = doTagValidation("Attic","Attic", 1);
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Attic\" selected>Attic</option> <option value=\"Basement\">Basement</option> <option value=\"Zoo\">Zoo</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
    
  }

  /**
   * The unofficial "Attic" matches a pick, so no grey row is produced even though the selection is
   * "Basement". Only Basement is marked selected.
   */
  public void testUnofficialA_SelectedB_OfficialABZ() throws Exception {
    try{
      setup.trackAdds();
     
      setup.add(TestQuickPick.getInstance("Zoo", 1));
      setup.add(TestQuickPick.getInstance("Attic", 1));
      setup.add(TestQuickPick.getInstance("Basement", 1));
      String text = doTagValidation("Attic","Basement", 1);
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Attic\">Attic</option> <option value=\"Basement\" selected>Basement</option> <option value=\"Zoo\">Zoo</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
    
  }

  /**
   * No picks and no values give a single Undefined option, selected.
   */
  public void testUnofficialNone_SelectedNone_OfficialNone() throws Exception {
    String text = doTagValidation(null,"", 1);
  
    assertEquals("<select name=\"fred\"> <option selected value=\"\">-- Undefined --</option> </select>", text);
  }

  public void testUnofficialNone_SelectedA_OfficialABRZ_IgnoreOtherSites() throws Exception {
    try{
      setup.trackAdds();
      
      TestSiteLibrary site2 = new TestSiteLibrary();
      setup.add(site2);
  
      setup.add(TestQuickPick.getInstance("Zoo", 1));
      setup.add(TestQuickPick.getInstance("Attic", 1));
      setup.add(TestQuickPick.getInstance("Basement", 1));
      // "Roof" belongs to site2, while the tag is given setup's own site ID, so Roof is absent
      // from the output.
      setup.add(TestQuickPick.getInstance("Roof", 1), site2);
      String text = doTagValidation(null,"Attic", 1);
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Attic\" selected>Attic</option> <option value=\"Basement\">Basement</option> <option value=\"Zoo\">Zoo</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
    
  }

  
  public void testUnofficialNone_SelectedA_OfficialABFZ_IgnoresOtherControlNums() throws Exception {
    try{
      setup.trackAdds();
      
      setup.add(TestQuickPick.getInstance("Zoo", 1));
      setup.add(TestQuickPick.getInstance("Attic", 1));
      setup.add(TestQuickPick.getInstance("Basement", 1));
      // These picks use control numbers 2 and 3. The tag is asked for control number 1, so they
      // are left out.
      setup.add(TestQuickPick.getInstance("Acme Widgets", 2));
      setup.add(TestQuickPick.getInstance("The Bank", 3));
      String text = doTagValidation(null,"Attic", 1);
  
      assertEquals("<select name=\"fred\"> <option value=\"\">-- Undefined --</option> <option value=\"Attic\" selected>Attic</option> <option value=\"Basement\">Basement</option> <option value=\"Zoo\">Zoo</option> </select>", text);
    }finally{
      setup.removeAdds();
    }
    
  }
    
  /**
   * Builds a fresh tag and mock context for each call and runs doStartTag then doEndTag, asserting
   * the standard JSP return codes. It returns the text written to the context with extra
   * whitespace removed and trimmed. That is why the expected strings have single spaces between
   * tags and no outer space.
   */
  public String doTagValidation(String unofficialValue, String currentSelection, int controlNum) throws Exception {
    
    EditCopyDropDownTag myTag = new EditCopyDropDownTag();
    
    DestinyMockPageContext context = new DestinyMockPageContext();
    
    // Put an admin store in as the authorized store
    SessionStoreProxy store = BaseTestSetup.getSiteAdminSessionStore(setup.getSiteID());
    context.getSession().setAttribute("sessionStoreProxyKey", store);

    myTag.setPageContext(context);
    myTag.setSiteID(setup.getSiteID());
    // The field name "fred" becomes the select's name attribute in every expected string.
    myTag.setFieldName("fred");
    myTag.setCurrentSelection(currentSelection);
    myTag.setControlNum(controlNum);
    myTag.setUnofficialValue(unofficialValue);
   
    
    int action = myTag.doStartTag();
    assertEquals("EVAL_BODY_INCLUDE", Tag.EVAL_BODY_INCLUDE, action);
    
    String result = context.getOutput();
    
    action = myTag.doEndTag();
    assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);
    
    // The output is read again after doEndTag, so the returned text holds everything written by
    // both the start tag and the end tag.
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

     String     testCaseName[] = { EditCopyDropDownTagTest.class.getName() };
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
        newSuite = (TestSuite)getSpecificTestMethods(EditCopyDropDownTagTest.class);
      }

      // Wrapping the suite in BaseTestSetup and keeping it in the static field gives every test
      // method its shared fixture. This step must come before any test runs.
      setup = new BaseTestSetup(newSuite);

      return setup;
  }
  
}

/*
 * Runs CopyChooserTag through a mocked JSP page and checks the table rows it writes. Each test
 * puts a FakeGenericForm holding random CircDeskCopyVO items into request scope under "com_fred"
 * and places the admin session store in the session. It then points the tag at that form's
 * "theList" property and calls doStartTag and then doEndTag. The captured output is wrapped in a
 * table with id ItemTable so validateItemRow can parse it with HttpUnit. The static setup field is
 * assigned only in suite(), so the tests need to be run through that suite.
 */
package com.lanvalix.fsc.destiny.client.circulation.jsptag;

import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.client.common.servlet.GenericForm;
import com.lanvalix.fsc.destiny.session.circulation.data.CircDeskCopyVO;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.DefaultWebResponse;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.mock.MockHttpServletRequest;
import org.apache.struts.mock.MockHttpSession;

/**
 * Tests for the copy chooser tag
 *
 */
public final class CopyChooserTagTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public CopyChooserTagTest(String testName) {
        super(testName);
    }

  
    // /////////////////////////////////////////////////////////
    // Variables used for setUp and tearDown

    private static BaseTestSetup setup = null;

    /**
     * Returns the shared test setup.
     */
    public BaseTestSetup getSetup() {
        return setup;
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Minimal GenericForm that carries the list under test; getTheList matches the bean property
     * name "theList" that the tests pass to setProperty.
     */
    public static class FakeGenericForm extends GenericForm {
    	private List list = null;

		public FakeGenericForm(List list) {
			super("url");
			this.list = list;
		}

		public List getTheList() {
			return list;
		}

        /**
         * initializeData, saveData and validate are stubs returning null, because the tests here
         * only use the list.
         */
        public ActionForward initializeData() throws IOException, ServletException {
            return null;
        } // initializeData

        public ActionForward saveData() throws IOException, ServletException {
            return null;
        } // saveData

        public ActionErrors validate() {
            return null;
        } // validate

		protected String getBreadcrumbID() {return null;}
    }

    public void testBasicTwoCopies() throws Exception {
    	Long siteID = setup.getSiteID();
    	
    	CopyChooserTag myTag = new CopyChooserTag();
    	DestinyMockPageContext context = new DestinyMockPageContext();
    	
    	SessionStoreProxy store = setup.getDestinyAdminSessionStore();
    	
    	MockHttpServletRequest request = (MockHttpServletRequest)context.getRequest();
    	// The site request parameter is taken from the shared setup's site ID.
    	request.addParameter("site", siteID.toString());
    	List items = CircDeskCopyVO.createRandom(2);
    	FakeGenericForm fred = new  FakeGenericForm(items);
    	
    	// The attribute name must match the value later passed to setFormName, or the tag will be
    	// looking up a different name.
    	request.setAttribute("com_fred", fred);
    	MockHttpSession session = (MockHttpSession)context.getSession();
        // Makes the admin session store available from the mock session under
        // sessionStoreProxyKey.
        session.setAttribute("sessionStoreProxyKey", store);
		myTag.setPageContext(context);
		myTag.setFormName("com_fred");
		myTag.setProperty("theList");
		myTag.setBaseUrl("/fred.do");
		    	
    	int action = myTag.doStartTag();
    	// 1 is the JSP Tag.EVAL_BODY_INCLUDE constant, so the tag asks for its body to be
    	// evaluated.
    	assertEquals("EVAL_BODY_INCLUDE",1, action);
    	String result = context.getOutput();
    	
    	action = myTag.doEndTag();
    	
    	// 6 is the JSP Tag.EVAL_PAGE constant, so the rest of the page goes on after the tag ends.
    	assertEquals("EVAL_PAGE",6,action);
    	result = context.getOutput();
    	assertNotNull(result);
    	
    	// The output is wrapped in a table with id ItemTable so HttpUnit can find the rendered
    	// rows by that id.
    	DefaultWebResponse response = new DefaultWebResponse("<table id=\"ItemTable\">"+result+"</table>");
    	
    	this.validateItemRow(response, 0, (CircDeskCopyVO)items.get(0));
    	this.validateItemRow(response, 1, (CircDeskCopyVO)items.get(1));
    	
    	
    	
    }
    
    public void testBasicOneCopy() throws Exception {
    	Long siteID = setup.getSiteID();
    	
    	CopyChooserTag myTag = new CopyChooserTag();
    	DestinyMockPageContext context = new DestinyMockPageContext();
    	
    	SessionStoreProxy store = setup.getDestinyAdminSessionStore();
    	
    	MockHttpServletRequest request = (MockHttpServletRequest)context.getRequest();
    	request.addParameter("site", siteID.toString());
    	List items = CircDeskCopyVO.createRandom(1);
    	FakeGenericForm fred = new  FakeGenericForm(items);
    	
    	request.setAttribute("com_fred", fred);
    	MockHttpSession session = (MockHttpSession)context.getSession();
        session.setAttribute("sessionStoreProxyKey", store);
		myTag.setPageContext(context);
		myTag.setFormName("com_fred");
		myTag.setProperty("theList");
		myTag.setBaseUrl("/fred.do");
		    	
    	int action = myTag.doStartTag();
    	assertEquals("EVAL_BODY_INCLUDE",1, action);
    	String result = context.getOutput();
    	
    	action = myTag.doEndTag();
    	
    	assertEquals("EVAL_PAGE",6,action);
    	result = context.getOutput();
    	assertNotNull(result);
    	
    	DefaultWebResponse response = new DefaultWebResponse("<table id=\"ItemTable\">"+result+"</table>");
    	
    	this.validateItemRow(response, 0, (CircDeskCopyVO)items.get(0));
    	
    	
    	
    }

    /**
     * Adds one to the row index, so table row 0 is skipped and item 0 is checked against row 1.
     * Column 0 must show the barcode as a link to the base URL with copySelected=1 and
     * searchString set to the barcode, both added by URLHelper.addHREFParam. Column 1 holds the
     * status and column 2 the call number.
     */
    private void validateItemRow(WebResponse response, int rowZeroBased, CircDeskCopyVO item) throws Exception{
    	WebTable table = HttpTestUtil.getTable(response, "ItemTable");
    	int row = rowZeroBased+1;
    	assertEquals("barcode", item.getBarcode(), table.getCellAsText(row, 0));
    	TableCell cell = table.getTableCell(row,0);
    	WebLink link = cell.getLinkWith(item.getBarcode());
    	assertNotNull("No barcode link",link);
    	String expectedLink = "/fred.do";
    	expectedLink =  URLHelper.addHREFParam(expectedLink,"copySelected","1");
    	expectedLink =  URLHelper.addHREFParam(expectedLink,"searchString",item.getBarcode());
    	
    	assertEquals("invalid link",expectedLink,link.getURLString());
    	assertEquals("status", item.getStatus(), table.getCellAsText(row, 1));

    	// A null call number must render as an empty cell, not as the text "null".
    	if (item.getCallNumber() == null){
    		assertEquals("call#", "", table.getCellAsText(row,2));
    	}else{
    		assertEquals("call#", item.getCallNumber(), table.getCellAsText(row,2));
    	}
    	
    }
       
    // /////////////////////////////////////////////////////////
    // main and suite

    public static void main(String[] args) {
        DestinyConfigurator.configure();
        // Turns on debug logging for this standalone run only.
        DestinyConfigurator.showDebug();
        String[] testCaseName = { CopyChooserTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    } // main

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(CopyChooserTagTest.class);
        }

        // Wraps the suite in a BaseTestSetup and keeps it in the static field that the tests read
        // for site ID and session store.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }

}

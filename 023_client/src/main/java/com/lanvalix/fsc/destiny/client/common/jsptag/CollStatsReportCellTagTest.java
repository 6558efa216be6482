/*
 * Checks how CollStatsReportCellTag renders inside a CollStatsReportRowTag: percent and count
 * formatting and the detail link parameters. The rendering tests share one mock page context
 * holding a district administrator session store and a district-mode flag. In that context, the
 * row's doStartTag runs before the cell's doEndTag, so the row's range values can appear in the
 * cell's link. The buildCopyDetailLink tests call the method directly, with no page context. setup
 * is assigned in suite() and must exist before the rendering tests run.
 */
package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CollStatsReportCellTagTest extends DestinyTestCase
    {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public CollStatsReportCellTagTest(String testName)
    {
        super(testName);
    }

    private static BaseTestSetup setup = null;
    
    public BaseTestSetup getSetup()
    {
        return setup;
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    public void testOutputCellFormatsPercent() throws Exception 
    {
        CollStatsReportRowTag myRow = new CollStatsReportRowTag();
        CollStatsReportCellTag myTag = new CollStatsReportCellTag();
            
        DestinyMockPageContext context = new DestinyMockPageContext();
            
        SessionStoreProxy store = setup.getDestinyAdminSessionStore();
        context.setAttribute("sessionStoreProxyKey",     store,  PageContext.SESSION_SCOPE);
        // Marks the request as district mode with the string "true".
        context.setAttribute("districtMode",             "true", PageContext.REQUEST_SCOPE);          
        myRow.setPageContext(context);
        
        myRow.setRange("100-110");
        myRow.setTemporary(false);
        myRow.setEnableLink(true);     
        
        // The row tag is started first so that its settings are in place when the cell renders.
        myRow.doStartTag();
        
        myTag.setPageContext(context);

        myTag.setCount(new Long(50));
        // The expected output "[10.00%]" shows that a percent of 1000 is rendered as 1000 / 100 =
        // 10.00, with two decimals and in brackets.
        myTag.setPercent(new Long(1000));
        // Only doEndTag is called on the cell; its output is expected without a doStartTag call.
        int action = myTag.doEndTag();
        assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);
    
        String result = context.getOutput();
    
        assertNotNull(result);
        
        String EXPECTED_PERCENT_FORMAT = "[10.00%]";
        
        assertTrue("Percentage not formatted properly", 
            StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
    }

    public void testBuildCopyDetailLink_encodesPoundSign() throws Exception
    {
        CollStatsReportCellTag cell = new CollStatsReportCellTag();
        cell.setColumnID("101");
        // The "#" in the prefix is URL-encoded as %23, giving prefix=%23064. The range ID
        // "somerangeid" does not appear in the link, and the trailing Long 5 becomes
        // reportSiteID=5.
        assertEquals("/backoffice/servlet/handlecollectionstatsform.do?columnID=101&prefix=%23064&gotoDetail=true&reportSiteID=5",
            cell.buildCopyDetailLink(null, null, "#064", "somerangeid", false, false, 
                                                false, new Long(5)));
    }
    
    public void testBuildCopyDetailLink_CallNumberRange() throws Exception
    {
        CollStatsReportCellTag cell = new CollStatsReportCellTag();
        cell.setColumnID("101");
        // With the range ID "noCallNumber", the prefix parameter becomes "NoCallNumber" instead of
        // the given "#064".
        assertEquals("/backoffice/servlet/handlecollectionstatsform.do?columnID=101&prefix=NoCallNumber&gotoDetail=true&reportSiteID=5",
            cell.buildCopyDetailLink(null, null, "#064", "noCallNumber", false, false, 
                                                false, new Long(5)));
    }
    
    public void testOutputCellFormatsNumber() throws Exception
    {
        CollStatsReportRowTag myRow = new CollStatsReportRowTag();
        CollStatsReportCellTag myTag = new CollStatsReportCellTag();
            
        DestinyMockPageContext context = new DestinyMockPageContext();
            
        SessionStoreProxy store = setup.getDestinyAdminSessionStore();
        context.setAttribute("sessionStoreProxyKey",     store,  PageContext.SESSION_SCOPE);
        context.setAttribute("districtMode",             "true", PageContext.REQUEST_SCOPE);          
        myRow.setPageContext(context);
        
        myRow.setRange("100-110");
        myRow.setTemporary(false);
        myRow.setEnableLink(true);     
        
        myRow.doStartTag();
        
        myTag.setPageContext(context);

        // A count of 5000 is expected with a thousands separator, as "5,000".
        myTag.setCount(new Long(5000));
        myTag.setPercent(new Long(1000));
        int action = myTag.doEndTag();
        assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);
    
        String result = context.getOutput();
    
        assertNotNull(result);
        
        String EXPECTED_PERCENT_FORMAT = "5,000";
        
        assertTrue("Number not formatted properly", 
            StringHelper.contains(result, EXPECTED_PERCENT_FORMAT));
    }

    public void testOutputCellFormatsALink() throws Exception 
    {
        CollStatsReportRowTag myRow = new CollStatsReportRowTag();
        CollStatsReportCellTag myTag = new CollStatsReportCellTag();
            
        DestinyMockPageContext context = new DestinyMockPageContext();
            
        SessionStoreProxy store = setup.getDestinyAdminSessionStore();
        
        context.setAttribute("sessionStoreProxyKey",     store,  PageContext.SESSION_SCOPE);
        context.setAttribute("districtMode",             "true", PageContext.REQUEST_SCOPE);             
        myRow.setPageContext(context);
        
        myRow.setRange("100-110");
        // The expected link below carries startDewey and endDewey parameters but no range
        // parameter.
        myRow.setRange("other");
        myRow.setTemporary(false);
        myRow.setEnableLink(true);
        myRow.setStartDewey(new Long(100));
        myRow.setEndDewey(new Long(110));
        myRow.setGroupByPrefix(true);
        
        int action = myRow.doStartTag();
        // With start and end Dewey values and group-by-prefix set, the row's start tag must return
        // EVAL_BODY_INCLUDE.
        assertEquals("EVAL_BODY_INCLUDE", Tag.EVAL_BODY_INCLUDE, action);
        
        myTag.setPageContext(context);
        
        myTag.setColumnID("3");
        myTag.setCount(new Long(10));
        action = myTag.doEndTag();
        assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);
        
        String result = context.getOutput();
        
        assertNotNull(result);
        
        String EXPECTED_LINK_TEXT = "<A HREF=";
        // columnID=3 comes from the cell; startDewey=100, endDewey=110 and groupByPrefix=true come
        // from the row. gotoDetail=true is added by the tag. Only these parameters are checked,
        // not the link text.
        String EXPECTED_URL_PARAMS = "?columnID=3&startDewey=100&endDewey=110&groupByPrefix=true&gotoDetail=true";
        
        assertTrue("HREF parameters not correct", 
            StringHelper.contains(result, EXPECTED_URL_PARAMS));
    }

    public static void main(String[] args) 
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { CollStatsReportCellTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * This method is used by the harness to dynamically get our suite of tests
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // The new suite is always empty, so the test methods always come from
        // getSpecificTestMethods.
        if ((testType != null) || ( (newSuite == null) || (newSuite.countTestCases() < 1) ) )
        {
            newSuite = getSpecificTestMethods(CollStatsReportCellTagTest.class);
        }
        
        // Stores the setup statically; the rendering tests take their session store from it.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }
}

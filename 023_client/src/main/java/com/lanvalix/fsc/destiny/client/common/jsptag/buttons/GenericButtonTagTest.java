package com.lanvalix.fsc.destiny.client.common.jsptag.buttons;

import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.jsp.tagext.Tag;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.Globals;
import org.apache.struts.taglib.html.FormTag;

/**
 * Test the functionality of the generic button tag.
 */
public final class GenericButtonTagTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT"; 

    /**
     * Constructor.
     * 
     * @param testName
     *            the name of this test case
     */
    public GenericButtonTagTest(final String testName)
    {
        super(testName);
    }

    /** The test setup for this test case. */
    private static BaseTestSetup setup = null;

    /**
     * 
     * {@inheritDoc}
     * 
     * @see com.lanvalix.fsc.test.DestinyTestCase#getSetup()
     */
    public BaseTestSetup getSetup()
    {
        return setup;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testAllPropertiesShowUpInTag() throws Exception 
    {
        DestinyMockPageContext context = new DestinyMockPageContext();
        GenericButtonTag theTag = new GenericButtonTag();

        // setup is assigned only in suite(). If these methods run outside that suite, it stays
        // null and this line throws NullPointerException.
        SessionStoreProxy store = setup.getDestinyAdminSessionStore();

        // this puts the session store proxy in session scope under the key
        // 'sessionStoreProxyKey'
        context.setAttribute("sessionStoreProxyKey", store,
                DestinyMockPageContext.SESSION_SCOPE);
        context.setAttribute("districtMode", "true",
                DestinyMockPageContext.REQUEST_SCOPE);

        // Make sure the jsp context is loaded with the struts form tag.
        FormTag formTag = new FormTag();
        // Struts html tags look for the enclosing form under Globals.FORM_KEY in the request, so
        // the button renders as if nested in an html:form.
        context.getRequest().setAttribute(Globals.FORM_KEY, formTag);

        theTag.setPageContext(context);

        theTag.setAbsbottom(true);
        theTag.setAlt("thealt");
        theTag.setId("theid");
        theTag.setName("name");
        theTag.setOnclick("onclick");
        theTag.setSrc("/thesrc");
        theTag.setUseNBSP(true);

        // The page context must be set before doStartTag, because the markup is read back from
        // that context by getOutput.
        theTag.doStartTag();
        int action = theTag.doEndTag();
        // EVAL_PAGE means the rest of the page is still processed after the button.
        assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

        String result = context.getOutput();
        assertNotNull(result);

        // The whole string is compared, so attribute order, spacing and quoting all count. The src
        // gains an /images/en prefix and a cachevers query taken from HttpTestUtil. The alt is
        // repeated as title, and absbottom becomes align="absbottom". The id is rendered from the
        // name, not from the value given to setId.
        assertEquals("Bad Tag", "<input type=\"image\" name=\"name\" id=\"name\" " +
                             "src=\"/images/en/thesrc?cachevers=" +
                             HttpTestUtil.getImageCacheVersion() + "\" " +
                             "alt=\"thealt\" title=\"thealt\" " +
                             "onclick=\"onclick\" " +
                             "align=\"absbottom\">&nbsp;", result);

    }

    public void testHideOptionalItems() throws Exception 
    {
        DestinyMockPageContext context = new DestinyMockPageContext();
        GenericButtonTag theTag = new GenericButtonTag();

        SessionStoreProxy store = setup.getDestinyAdminSessionStore();

        // this puts the session store proxy in session scope under the key
        // 'sessionStoreProxyKey'
        context.setAttribute("sessionStoreProxyKey", store,
                DestinyMockPageContext.SESSION_SCOPE);
        context.setAttribute("districtMode", "true",
                DestinyMockPageContext.REQUEST_SCOPE);

        // Make sure the jsp context is loaded with the struts form tag.
        FormTag formTag = new FormTag();
        context.getRequest().setAttribute(Globals.FORM_KEY, formTag);

        theTag.setPageContext(context);

        theTag.setId("theid");
        theTag.setName("name");
        theTag.setSrc("/thesrc");
        theTag.setUseNBSP(false);

        theTag.doStartTag();
        int action = theTag.doEndTag();
        assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

        String result = context.getOutput();
        assertNotNull(result);

        // With no alt, onclick or absbottom set, those attributes are left out entirely rather
        // than written empty. useNBSP false drops the trailing &nbsp;.
        assertEquals("Bad Tag", "<input type=\"image\" name=\"name\" id=\"name\" " +
                                "src=\"/images/en/thesrc?cachevers=" +
                                HttpTestUtil.getImageCacheVersion() + "\">", result);
    }
    
    public void testWhenUseNBSPIsNotSpecified_ShouldShowTheNBSPLikeItAlwaysDid() throws Exception 
    {
        DestinyMockPageContext context = new DestinyMockPageContext();
        GenericButtonTag theTag = new GenericButtonTag();

        SessionStoreProxy store = setup.getDestinyAdminSessionStore();

        // this puts the session store proxy in session scope under the key
        // 'sessionStoreProxyKey'
        context.setAttribute("sessionStoreProxyKey", store,
                DestinyMockPageContext.SESSION_SCOPE);
        context.setAttribute("districtMode", "true",
                DestinyMockPageContext.REQUEST_SCOPE);

        // Make sure the jsp context is loaded with the struts form tag.
        FormTag formTag = new FormTag();
        context.getRequest().setAttribute(Globals.FORM_KEY, formTag);

        theTag.setPageContext(context);

        theTag.setId("theid");
        theTag.setName("name");
        theTag.setSrc("/thesrc");

        theTag.doStartTag();
        int action = theTag.doEndTag();
        assertEquals("EVAL_PAGE", Tag.EVAL_PAGE, action);

        String result = context.getOutput();
        assertNotNull(result);

        // setUseNBSP is never called here, so the default must still append the trailing &nbsp;.
        assertEquals("Bad Tag", 
                "<input type=\"image\" name=\"name\" id=\"name\" " +
                "src=\"/images/en/thesrc?cachevers=" +
                HttpTestUtil.getImageCacheVersion() + "\">&nbsp;", result);
    }

    public static void main(String[] args)
    {        
        // Logging is configured first so a standalone run has it in place before the runner
        // starts.
        DestinyConfigurator.configure();
        DestinyTestRunner.main(new String[] {GenericButtonTagTest.class.getName()});
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(GenericButtonTagTest.class);
        }
        
        // The suite is wrapped in BaseTestSetup and kept in the static field that the test methods
        // and getSetup read.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}

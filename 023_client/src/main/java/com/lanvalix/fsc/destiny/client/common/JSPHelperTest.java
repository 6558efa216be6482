/*
 * Exercises JSPHelper's static rendering and passthrough methods by comparing their output with
 * literal expected markup or URLs. The passthrough tests share the static BaseTestSetup created by
 * suite(). Each one calls trackAdds, may register a TestSystemProperty for SKIP_PASSTHROUGH
 * through add, and calls removeAdds in a finally block so that step runs even when an assertion
 * fails. Expected passthrough URLs are built with PassThroughServlet.getDirectoryKey rather than
 * hard-coded, so they follow whatever key that method gives a directory. The markup tests compare
 * exact strings, except the show/hide tests, which strip whitespace from both sides first.
 */
package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathSearch;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class JSPHelperTest extends DestinyTestCase {

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /***************************************************************************
     * Constructs a test case
     *
     * @param name
     *            name of the test
     */
    public JSPHelperTest(String name) {
        super(name);
    }

    /***************************************************************************
     * Set up method. Called before each test.
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /***************************************************************************
     * Tear down method. Called after each test method.
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The positional arguments, as the expected output shows, are URL, link text, target, window
     * name, CSS class, a null sixth argument, width, height, and then three flags that appear as
     * resizeable, scrollbars and menubar set to 1 or 0.
     */
    public void testRenderOnClickPopupWindowLink() throws Exception {
        String link = JSPHelper.renderOnClickPopupWindowLink("http://www", "mylink", "_target", "Fred", "scum", null, 100, 400, true, true, true);
        assertEquals("bad link", "<a href=\"http://www\" class=\"scum\" target=\"_target\" onclick=\"window.open('http://www', 'Fred', 'width=100, height=400, resizeable=1, scrollbars=1, menubar=1').focus(); return false;\">mylink</a>", link);
        // With null target, window name and class and zero width and height, the target and class
        // attributes and the width/height features are absent, the window name becomes '' and the
        // three false flags become 0.
        link = JSPHelper.renderOnClickPopupWindowLink("http://www", "mylink", null, null, null, null, 0, 0, false, false, false);
        assertEquals("bad link", "<a href=\"http://www\" onclick=\"window.open('http://www', '', 'resizeable=0, scrollbars=0, menubar=0').focus(); return false;\">mylink</a>", link);
    }
    
    /**
     * A space in the link text stays a plain space rather than becoming &nbsp;.
     */
    public void testRenderOnClickPopupWindowLink_LinkTextWithSpaceIsNotNBSPed() throws Exception {
        String link = JSPHelper.renderOnClickPopupWindowLink("http://www", "my link", null, null, null, null, 100, 400, true, true, true);
        assertEquals("bad link", "<a href=\"http://www\" onclick=\"window.open('http://www', '', 'width=100, height=400, resizeable=1, scrollbars=1, menubar=1').focus(); return false;\">my link</a>", link);
    }

    /**
     * Markup in the link text is passed through unescaped, so "<B>" appears verbatim inside the
     * anchor.
     */
    public void testRenderOnClickPopupWindowLink_LinkTextWithHTMLDoesNotFilter() throws Exception {
        String link = JSPHelper.renderOnClickPopupWindowLink("http://www", "<B>my link", null, null, null, null, 100, 400, true, true, true);
        assertEquals("bad link", "<a href=\"http://www\" onclick=\"window.open('http://www', '', 'width=100, height=400, resizeable=1, scrollbars=1, menubar=1').focus(); return false;\"><B>my link</a>", link);
    }

    public void testGetPassthroughImageURLWhenImageHasQueryParams() throws Exception {
        TestSystemProperty sysProperty = new TestSystemProperty("SKIP_PASSTHROUGH","false");
        try {
            setup.trackAdds();
            // Computed through getDirectoryKey so the expectation tracks the key that method
            // produces for this directory.
            String dirKey = PassThroughServlet.getDirectoryKey("titlepeek.fsc.lanvalix.com/tp/query");
            String url = JSPHelper.getPassthroughImageURL("titlepeek.fsc.lanvalix.com/tp/query", "0786280433.gif","action=2&subnumber=1206579&isbn=0786280433&appid=4");
            // For example the expected value starts as "/passthrough?image=" + key +
            // "/0786280433.gif", and the query string is then attached as an encoded imagequery
            // parameter.
            String expUrl = "/passthrough?image=" + dirKey + "/0786280433.gif";
            
            //Need to Encode query string here because addHREFParam does the encoding.
            expUrl = URLHelper.addHREFParam(expUrl, "imagequery", "action=2&subnumber=1206579&isbn=0786280433&appid=4");
            assertEquals(expUrl, url);
            

            //don't allow a second passThrough
            url = JSPHelper.getPassthroughImageURL("titlepeek.fsc.lanvalix.com/tp/query", "0786280433.gif","action=2&subnumber=1206579&isbn=0786280433&appid=4");
            // The repeat call returns exactly the first result, with no further wrapping of the
            // passthrough URL.
            assertEquals(expUrl, url);

            // Registering SKIP_PASSTHROUGH as "false" must not change the result, so an explicit
            // false behaves the same as no setting.
            setup.add(sysProperty);
            url = JSPHelper.getPassthroughImageURL("titlepeek.fsc.lanvalix.com/tp/query", "0786280433.gif","action=2&subnumber=1206579&isbn=0786280433&appid=4");
            assertEquals(expUrl, url);

        } finally {
            // Pairs with the trackAdds call above and runs whether or not the assertions pass.
            setup.removeAdds();
        }
    }

    public void testGetPassthroughImageURLWhenImageHasQueryParamsOverridePassthrough() throws Exception {
        TestSystemProperty sysProperty = new TestSystemProperty("SKIP_PASSTHROUGH","true");
        try {
            setup.trackAdds();
            setup.add(sysProperty);
            String url = JSPHelper.getPassthroughImageURL("titlepeek.fsc.lanvalix.com/tp/query", "0786280433.gif","action=2&subnumber=1206579&isbn=0786280433&appid=4");
            // With passthrough skipped, the result is the raw directory, a "?" and the unencoded
            // query string, and the file name does not appear.
            String expUrl = "titlepeek.fsc.lanvalix.com/tp/query?action=2&subnumber=1206579&isbn=0786280433&appid=4";
            assertEquals(expUrl, url);
        } finally {
            setup.removeAdds();
        }
    }
    
   
    
    public void testGetPassthroughImageURLWhenImageNoQueryParams() throws Exception {
        TestSystemProperty sysProperty = new TestSystemProperty("SKIP_PASSTHROUGH","false");
        try {
            setup.trackAdds();
            // The directory comes from WebPathSearch, so both the key and the expected URL depend
            // on the value that method returns.
            String dirKey = PassThroughServlet.getDirectoryKey(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL());
            String url = JSPHelper.getPassthroughImageURL(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL(), "cat321.gif",null);
            // With a null query no imagequery parameter is expected, only the key plus
            // "/cat321.gif".
            String expUrl = "/passthrough?image=" + dirKey + "/cat321.gif";
            assertEquals(expUrl, url);

            setup.add(sysProperty);
            url = JSPHelper.getPassthroughImageURL(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL(), "cat321.gif",null);
            assertEquals(expUrl, url);
        } finally {
            setup.removeAdds();
        }
    }

    public void testGetPassthroughImageURLWhenImageNoQueryParamsOverridePassthrough() throws Exception {
        TestSystemProperty sysProperty = new TestSystemProperty("SKIP_PASSTHROUGH","true");
        try {
            setup.trackAdds();
            //turn off passThrough
            setup.add(sysProperty);
            String url = JSPHelper.getPassthroughImageURL(WebPathSearch.getWebpathVisualSearchBranchGraphicsURL(), "cat321.gif",null);
            // When passthrough is skipped, the file name is appended to the directory exactly as
            // returned, with no separator added by the expectation.
            String expUrl = WebPathSearch.getWebpathVisualSearchBranchGraphicsURL() + "cat321.gif";
            assertEquals(expUrl, url);
        } finally {
            setup.removeAdds();
        }
    }

    public void testGetPassthroughImageForEntireURL() throws Exception {
        TestSystemProperty sysProperty = new TestSystemProperty("SKIP_PASSTHROUGH","false");
        try {
            setup.trackAdds();
            String url = JSPHelper.getPassthroughImageURL("http://onesearch.fsc.lanvalix.com/onesearch/img/one_search/icons/enc.gif");
            String dirKey = PassThroughServlet.getDirectoryKey("onesearch.fsc.lanvalix.com/onesearch/img/one_search/icons/");
            String expUrl = "/passthrough?image=" + dirKey + "/enc.gif";
            assertEquals(expUrl, url);

            setup.add(sysProperty);
            dirKey = PassThroughServlet.getDirectoryKey("onesearch.fsc.lanvalix.com/onesearch/img/one_search/icons/");
            assertEquals(expUrl, url);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Null and whitespace-only input both give "" instead of a passthrough URL.
     */
    public void testGetPassthroughImageURLHandlesBlank() throws Exception {
        assertEquals("", JSPHelper.getPassthroughImageURL(null));
        assertEquals("", JSPHelper.getPassthroughImageURL("    "));
    }

    /**
     * With SKIP_PASSTHROUGH set to "true", the whole URL comes back unchanged.
     */
    public void testGetPassthroughImageForEntireURLOverridePassthrough() throws Exception {
        TestSystemProperty sysProperty = new TestSystemProperty("SKIP_PASSTHROUGH","true");
        try {
            String origURL = "http://onesearch.fsc.lanvalix.com/onesearch/img/one_search/icons/enc.gif";
            setup.trackAdds();
            //turn off passThrough
            setup.add(sysProperty);
            String url = JSPHelper.getPassthroughImageURL(origURL);
            assertEquals(origURL, url);
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testRenderStartOfShowHide() throws Exception {
        // The expected script defines hideElement plus the given suffix, hides divToHide<suffix>
        // and shows divToShow<suffix> in each of three browser branches, and is followed by the
        // opening hide div.
        String expected =
"<SCRIPT language=javascript>\r\n" +
"<!--\r\n" +
"function hideElementBogus() {\r\n" +
"    if (document.layers) { //netscape\r\n" +
"        window.document['divToHideBogus'].visibility = 'hide';\r\n" +
"        window.document['divToShowBogus'].visibility = 'show';\r\n" +
"    } else if (document.all) { //ie\r\n" +
"        document.all['divToHideBogus'].style.visibility = 'hidden';\r\n" +
"        document.all['divToShowBogus'].style.visibility = 'visible';\r\n" +
"    } else if (document.getElementById) { //other\r\n" +
"        document.getElementById('divToHideBogus').style.visibility = 'hidden';\r\n" +
"        document.getElementById('divToShowBogus').style.visibility = 'visible';\r\n" +
"    }\r\n" +
"}\r\n" +
"\r\n" +
"-->\r\n" +
"</script>\r\n" +
"<div id=\"divToHideBogus\" style=\"float: left; width: auto;\">";
        String url = JSPHelper.renderStartOfShowHide("Bogus", false, true);
        // Whitespace is removed from both strings before comparing, so indentation and the \r\n
        // line endings in the expected text are not checked.
        assertEquals(StringHelper.removeWhitespace(expected), StringHelper.removeWhitespace(url));
        
    }

    public void testRenderStartOfShowHideWithMultipleElements() throws Exception
    {
        List<String> elementIDs = new ArrayList<String>();
        elementIDs.add("HappyButton");
        elementIDs.add("SadButton");
        elementIDs.add("AngryButton");
        // Each extra ID adds one divToHide<ID> line per browser branch, in list order, after the
        // Bogus lines; none of them gets a matching show line.
        String expected =
"<SCRIPT language=javascript>\r\n" +
"<!--\r\n" +
"function hideElementBogus() {\r\n" +
"    if (document.layers) { //netscape\r\n" +
"        window.document['divToHideBogus'].visibility = 'hide';\r\n" +
"        window.document['divToShowBogus'].visibility = 'show';\r\n" +
"        window.document['divToHideHappyButton'].visibility = 'hide';\r\n" +
"        window.document['divToHideSadButton'].visibility = 'hide';\r\n" +
"        window.document['divToHideAngryButton'].visibility = 'hide';\r\n" +
"    } else if (document.all) { //ie\r\n" +
"        document.all['divToHideBogus'].style.visibility = 'hidden';\r\n" +
"        document.all['divToShowBogus'].style.visibility = 'visible';\r\n" +
"        document.all['divToHideHappyButton'].style.visibility = 'hidden';\r\n" +
"        document.all['divToHideSadButton'].style.visibility = 'hidden';\r\n" +
"        document.all['divToHideAngryButton'].style.visibility = 'hidden';\r\n" +
"    } else if (document.getElementById) { //other\r\n" +
"        document.getElementById('divToHideBogus').style.visibility = 'hidden';\r\n" +
"        document.getElementById('divToShowBogus').style.visibility = 'visible';\r\n" +
"        document.getElementById('divToHideHappyButton').style.visibility = 'hidden';\r\n" +
"        document.getElementById('divToHideSadButton').style.visibility = 'hidden';\r\n" +
"        document.getElementById('divToHideAngryButton').style.visibility = 'hidden';\r\n" +
"    }\r\n" +
"}\r\n" +
"\r\n" +
"-->\r\n" +
"</script>\r\n" +
"<div id=\"divToHideBogus\" style=\"float: left; width: auto;\">";
        String url = JSPHelper.renderStartOfShowHide("Bogus", elementIDs, false, true);
        assertEquals(StringHelper.removeWhitespace(expected), StringHelper.removeWhitespace(url));
    }

    /**
     * Tests JSPHelper.filterHtmlAndNulls method for support
     * for null strings, empty strings, " ", and strings
     * with combinations of them, plus <, >, &, and " characters.
     */
    public void testFilterHtmlAndNulls() throws Exception
    {
        // With true, null, "" and whitespace-only input become "&nbsp;". With false, they become
        // "". Any other text keeps its spaces, for example the leading space in " <DEF>", while <,
        // >, " and & are turned into entities.
        final String[][] TEST_DATA = {
                // Original, should-come-back-blank, should-come-back-nbsp
                { "",    "",   "&nbsp;" },
                { " ",   "",   "&nbsp;" },
                { "ABC", "ABC","ABC"    },
                { null,  "",   "&nbsp;" },

                // The following tests DO modify the display string.
                { " <DEF>", " &lt;DEF&gt;", " &lt;DEF&gt;" },
                { " <\"DEF\">", " &lt;&quot;DEF&quot;&gt;", " &lt;&quot;DEF&quot;&gt;" },
                { "&test", "&amp;test", "&amp;test" }
        };
        // Column 2 is checked with true and column 1 with false, and the row index in the message
        // identifies a failing entry.
        for ( int row=0; row<TEST_DATA.length; row++ )
        {
            assertEquals("entry (true) #"+row, TEST_DATA[row][2], JSPHelper.filterHtmlAndNulls(TEST_DATA[row][0], true));
            assertEquals("entry (false) #"+row, TEST_DATA[row][1], JSPHelper.filterHtmlAndNulls(TEST_DATA[row][0], false));
        }
    }

    /**
     * Runs this class alone: DestinyConfigurator.configure() is called first, then
     * DestinyTestRunner receives the class name as its only argument.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { JSPHelperTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Assigned only in suite(); the passthrough tests call methods on it, so running them without
     * suite() first throws a NullPointerException.
     */
    public static BaseTestSetup setup = null;

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // When test_type is unset, this single test is the whole suite, so the other tests in the
        // class do not run.
        newSuite.addTest(new JSPHelperTest("testFilterHtmlAndNulls"));

        // Because newSuite is non-null and already holds one test, only a non-null test_type
        // triggers the replacement.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // when a test type is set, this provides a _complete_ list of test cases
            newSuite = getSpecificTestMethods(JSPHelperTest.class);
        }

        // The chosen suite is wrapped in the BaseTestSetup that the passthrough tests share, and
        // that wrapper is what gets returned.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}

package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.DestinyAdminPermissions;
import com.lanvalix.fsc.destiny.util.DistrictUserPermissions;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.Permissions;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Matchers;
import org.mockito.Mockito;

/** Tests for the {@link Level2Menu} class.
 */
final public class Level2MenuTest
    extends DestinyTestCase
    {
    /** The test type of this class. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT"; 

    /** Create the test case.
     * @param testName the name of the test case
     */
    public Level2MenuTest(String testName) {
        super(testName);
    }

    // ------------------------------------------------------------------------
    // Per-test setup
    /** {@inheritDoc} */
    protected void setUp() throws Exception
        {
        super.setUp();
        }

    /** {@inheritDoc} */
    protected void tearDown() throws Exception
        {
        super.tearDown();
        }
    
    /** Test that French is rendered correctly when no Target is
     * specified.
     */
    public void testRender_French_WhenNoTarget_DoesNotIncludeTarget()
        throws Exception
        {
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        HttpSession session = Mockito.mock(HttpSession.class);
        ServletContext context = Mockito.mock(ServletContext.class);
        
        // Unstubbed Mockito methods return null, so the request-to-session-to-context chain is
        // wired to return mocks.
        Mockito.when(request.getSession()).thenReturn(session);
        Mockito.when(session.getServletContext()).thenReturn(context);
        // encodeURL is stubbed for any argument, so the expected href is always this fixed string.
        // The content URL set below never appears in the output.
        Mockito.when(response.encodeURL(Matchers.anyString())).thenReturn("http://the_encoded_URL/so/there");
        
        Level2Menu menu = new Level2Menu();
        menu.setName("french");
        menu.setAltText("myAltText");
        menu.setContentURL("junk://this_is/garbage");
        // The name "french" selects the lvl2LangButton class and the fixed label "Français" in
        // place of the alt text. No target attribute is written, and accesskey is empty because
        // none was set.
        assertEquals("<td class=\"lvl2LangButton\" ><a id=\"french\" href=\"http://the_encoded_URL/so/there\" accesskey=\"\"><span>Fran\u00e7ais</span></a></td>", 
                     menu.render("fred", request, response));
        }

    /** Test that French is rendered correctly when a valid Target is
     * specified.
     */
    public void testRender_French_WhenHasTarget_ThenIncludesTarget()
        throws Exception
        {
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        HttpSession session = Mockito.mock(HttpSession.class);
        ServletContext context = Mockito.mock(ServletContext.class);
        
        Mockito.when(request.getSession()).thenReturn(session);
        Mockito.when(session.getServletContext()).thenReturn(context);
        Mockito.when(response.encodeURL(Matchers.anyString())).thenReturn("http://the_encoded_URL/so/there");
        
        Level2Menu menu = new Level2Menu();
        menu.setName("french");
        menu.setAltText("myAltText");
        menu.setTarget("Moscow");
        menu.setContentURL("junk://this_is/garbage");
        // A supplied target is written between the id and href attributes.
        assertEquals("<td class=\"lvl2LangButton\" ><a id=\"french\" target=\"Moscow\" href=\"http://the_encoded_URL/so/there\" accesskey=\"\"><span>Fran\u00e7ais</span></a></td>", 
                     menu.render("fred", request, response));
        }

    /** Test that LanvalixShelf is rendered correctly when no Target is
     * specified.
     */
    public void testRender_LanvalixShelf_WhenNoTarget_ThenStillUsesBlank()
        throws Exception
        {
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        HttpSession session = Mockito.mock(HttpSession.class);
        ServletContext context = Mockito.mock(ServletContext.class);
        
        Mockito.when(request.getSession()).thenReturn(session);
        Mockito.when(session.getServletContext()).thenReturn(context);
        Mockito.when(response.encodeURL(Matchers.anyString())).thenReturn("http://the_encoded_URL/so/there");
        
        Level2Menu menu = new Level2Menu();
        menu.setName("LanvalixShelf");
        menu.setAltText("myAltText");
        menu.setContentURL("junk://this_is/garbage");
        // LanvalixShelf always gets target="_blank" and the lvl2ShelfButton class, and shows the
        // alt text as its label.
        assertEquals("<td class=\"lvl2ShelfButton\" ><a id=\"LanvalixShelf\" target=\"_blank\" href=\"http://the_encoded_URL/so/there\" accesskey=\"\"><span>myAltText</span></a></td>", 
                     menu.render("fred", request, response));
        }

    /** Test that LanvalixShelf is rendered correctly when a valid Target is
     * specified. But we ignore the supplied Target.
     */
    public void testRender_LanvalixShelf_WithTarget()
        throws Exception
        {
        HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
        HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
        HttpSession session = Mockito.mock(HttpSession.class);
        ServletContext context = Mockito.mock(ServletContext.class);
        
        Mockito.when(request.getSession()).thenReturn(session);
        Mockito.when(session.getServletContext()).thenReturn(context);
        Mockito.when(response.encodeURL(Matchers.anyString())).thenReturn("http://the_encoded_URL/so/there");
        
        Level2Menu menu = new Level2Menu();
        menu.setName("LanvalixShelf");
        menu.setTarget("nuclear");
        menu.setAltText("myAltText");
        menu.setContentURL("junk://this_is/garbage");
        // The supplied target "nuclear" does not appear; "_blank" is written instead.
        assertEquals("<td class=\"lvl2ShelfButton\" ><a id=\"LanvalixShelf\" target=\"_blank\" href=\"http://the_encoded_URL/so/there\" accesskey=\"\"><span>myAltText</span></a></td>", 
                     menu.render("fred", request, response));
        }
    
    /** Test that a site Superuser (In Production) is allowed to see AddTitle banner.
     * 
     * @throws Exception
     */
    public void testPermissionsAllowTitlewaveToDisplay_SiteUserPermissionNoProperty()
        throws Exception
        {
        boolean siteUser = true;
        Boolean permission = Boolean.TRUE;
        boolean property = false;
        boolean expectedBoolean = true;
        
        impl_testPermissionsAllowTitlewaveToDisplay(siteUser, permission, property, expectedBoolean);
        }
    
    /** Test that a site Superuser (In Production) is allowed to see AddTitle banner.
     * The Property to 'turn it off' is set. However, for Superuser the banner should
     * still be displayed.
     * 
     * @throws Exception
     */
    public void testPermissionsAllowTitlewaveToDisplay_SiteUserPermissionWithProperty()
        throws Exception
        {
        boolean siteUser = true;
        Boolean permission = Boolean.TRUE;
        // A site user with permission TRUE is expected to see the banner even with the disabling
        // property set.
        boolean property = true;
        boolean expectedBoolean = true;
        
        impl_testPermissionsAllowTitlewaveToDisplay(siteUser, permission, property, expectedBoolean);
        }
    
    /** Test that a Titlewave Superuser (NOT in Production) is allowed to see AddTitle banner.
     * However, for site (Not in TS Allowed) then banner should NOT be displayed.
     * 
     * @throws Exception
     */
    public void testPermissionsAllowTitlewaveToDisplay_SiteUserNoPermissionNoProperty()
        throws Exception
        {
        boolean siteUser = true;
        Boolean permission = Boolean.FALSE;
        boolean property = false;
        boolean expectedBoolean = false;
        
        impl_testPermissionsAllowTitlewaveToDisplay(siteUser, permission, property, expectedBoolean);
        }
    
    /** Test that a Titlewave Superuser (NOT in Production) is allowed to see AddTitle banner.
     * However, for site (Not in TS Allowed) then banner should NOT be displayed.
     * Even with the 'property' set, banner should NOT be displayed.
     * 
     * @throws Exception
     */
    public void testPermissionsAllowTitlewaveToDisplay_SiteUserNoPermissionWithProperty()
        throws Exception
        {
        boolean siteUser = true;
        // With permission FALSE the banner stays hidden whatever the property says.
        Boolean permission = Boolean.FALSE;
        boolean property = true;
        boolean expectedBoolean = false;
        
        impl_testPermissionsAllowTitlewaveToDisplay(siteUser, permission, property, expectedBoolean);
        }
    
    /** Test that a District Superuser is allowed to see AddTitle banner.
     * 
     * @throws Exception
     */
    public void testPermissionsAllowTitlewaveToDisplay_DistrictUserNoProperty()
        throws Exception
        {
        boolean siteUser = false;
        // Must stay null-safe: for district users the helper never unboxes permission.
        Boolean permission = null;
        boolean property = false;
        boolean expectedBoolean = true;
        
        impl_testPermissionsAllowTitlewaveToDisplay(siteUser, permission, property, expectedBoolean);
        }
    
    /** Test that a District Superuser is NOT allowed to see AddTitle banner.
     * Even though they have the right permission, the property has
     * 'turned off' the banner.
     * 
     * @throws Exception
     */
    public void testPermissionsAllowTitlewaveToDisplay_DistrictUserWithProperty()
        throws Exception
        {
        boolean siteUser = false;
        Boolean permission = null;
        boolean property = true;
        // For a district user the property alone turns the banner off.
        boolean expectedBoolean = false;
        
        impl_testPermissionsAllowTitlewaveToDisplay(siteUser, permission, property, expectedBoolean);
        }

    /** Setup common data.
     * 
     * @param siteUser {@code true} if setup as a site user;
     *        {@code false} if setup as a district user.
     * @param permission {@code null} for a district user; {@code false} means
     *        not allowed; {@code true} means allowed to process
     *        Cataloguing Titles.
     * @param property {@code false} means the DISABLE_ADDTITLE_BANNER system property is not set;
     *        {@code true} means the property is true, in that case the user must be a
     *        SuperUser in order for the banner to display.
     * @param expectedBoolean {@code true} if
     *        {@link Level2Menu#permissionsAllowTitlewaveToDisplay(SessionStoreProxy)} 
     *        is expected to return {@code true};
     *        {@code false} if {@link Level2Menu#permissionsAllowTitlewaveToDisplay(SessionStoreProxy)}  
     *        is expected to return {@code false}.
     * @throws Exception */
    private void impl_testPermissionsAllowTitlewaveToDisplay(
        boolean siteUser,
        Boolean permission,
        boolean property,
        boolean expectedBoolean)
        throws Exception
        {
        
        // The property is global to the JVM, so its prior value is kept here and restored in the
        // finally block. Otherwise one case's setting would leak into later tests.
        String oldProp = System.getProperty("DISABLE_ADDTITLE_BANNER");
        try
            {
            // Only the presence of "true" is set. When the flag is off, the property is removed
            // rather than set to "false".
            if (property)
                { System.setProperty("DISABLE_ADDTITLE_BANNER", "true"); }
            else
                { System.clearProperty("DISABLE_ADDTITLE_BANNER"); }
        
            SessionStoreProxy store = new SessionStoreProxy();
            Permissions o = null;
        
            if (siteUser)
                {
                // A site user is marked by a concrete site ID (100) plus the librarySite flag.
                store.setProperty("destiny.site.ID", 100L);
                store.setProperty("librarySite", Boolean.TRUE);
                // permission is unboxed only in this site-user branch, so a null permission is
                // allowed only when siteUser is false. FALSE builds permissions holding only
                // BACK_OFFICE_ALLOW_USE_TITLEWAVE; TRUE builds DestinyAdminPermissions with no
                // explicit list.
                if (! permission)
                    {
                    o = new DestinyAdminPermissions(
                        new Permission[] { Permission.BACK_OFFICE_ALLOW_USE_TITLEWAVE });
                    }
                else
                    { o = new DestinyAdminPermissions(); }
                }
            else
                {
                // A district user is marked by the district site ID plus the district.user flag.
                // The permissions object carries no Titlewave entry.
                store.setProperty("destiny.site.ID", ConfigSiteSpecs.SITE_ID_MY_DISTRICT);
                store.setProperty("destiny.district.user", Boolean.TRUE);
                o = new DistrictUserPermissions();
                }
       
            store.setPermissions(o);
            // The result is unboxed on the next line, so a null return fails with an exception
            // rather than an assertion message.
            Boolean result = Level2Menu.permissionsAllowTitlewaveToDisplay(store);
            assertEquals(expectedBoolean, result.booleanValue());
            }
        finally
            {
            // Clearing when there was no prior value leaves the JVM as it was before the test, not
            // with an empty-string value.
            if (oldProp != null)
                { System.setProperty("DISABLE_ADDTITLE_BANNER", oldProp); }
            else
                { System.clearProperty("DISABLE_ADDTITLE_BANNER"); }
            }
        }
    
    /** Run the tests in this file in "text" mode using the 
     * {@link DestinyTestRunner}.
     * 
     * @param args command-line arguments.
     */
    public static void main(String[] args)
        {
        DestinyConfigurator.configure();
        
        String[] testCaseName = { Level2MenuTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
        }

    /** Get the {@link TestSuite} to run the set of tests in this class.
     * 
     * @return the suite.
     */
    public static Test suite() throws Exception
        {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A freshly built suite counts zero test cases, so getSpecificTestMethods always supplies
        // the tests.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            { newSuite = getSpecificTestMethods(Level2MenuTest.class); }

        return newSuite;
        }
    }

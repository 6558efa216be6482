/*
 * Tests the two static text builders of WebsiteCitationReportForm, getLibraryString and
 * buildDetailRow, which turn an OnlineResourcesCitationVO into one HTML-escaped citation line.
 * Each test fills a new value object and checks the output, often for subscriptionRequired set to
 * true and then to false on the same object. This pins down both the subscription layout and the
 * web-only layout, including which fields each layout drops and where "n.d." goes. suite() wraps
 * the chosen test methods in a BaseTestSetup kept in a static field, and main passes the class
 * name to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.entity.ejb3.OnlineResourcesCitation;
import com.lanvalix.fsc.destiny.entity.ejb3.OnlineResourcesCitationVO;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Every test calls the form's static methods directly, so no servlet, request or session is built;
 * only the citation value object is needed as input.
 */
public class WebsiteCitationReportFormTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";

    /**
     * Holds the wrapper built by suite(); each call to suite() replaces it with a new
     * BaseTestSetup.
     */
    private static BaseTestSetup setup;

    /**
     * JUnit 3 uses this name to pick, by reflection, the single test method this instance runs.
     */
    public WebsiteCitationReportFormTest(String testName)
    {
        super(testName);

    }

    /**
     * Only defers to DestinyTestCase; each test builds its own value object, so no per-test state
     * is prepared here.
     */
    @Override
    public void setUp()
        throws Exception
    {
        super.setUp();
    }

    public static boolean LASTNAMEFIRST = true;
    public static boolean FIRSTNAMEFIRST = false;

    /**
     * With a subscription required but neither library name nor location set, the result is the
     * empty string, not a lone period.
     */
    public void testGetLibraryString_NoneSet()
        throws Exception
    {
        OnlineResourcesCitationVO citation = EJBHelper.getVO(OnlineResourcesCitationVO.class);
        citation.setSubscriptionRequired(true);
        assertEquals("", WebsiteCitationReportForm.getLibraryString(citation));
    }

    /**
     * The subscription flag decides first: a location alone still yields "" when
     * subscriptionRequired is false, so library text belongs only to the subscription layout.
     */
    public void testGetLibraryString_LocOnly_SubNotRequired_ShowNothing()
        throws Exception
    {
        OnlineResourcesCitationVO citation = EJBHelper.getVO(OnlineResourcesCitationVO.class);
        citation.setSubscriptionRequired(false);
        citation.setLocationOfLibrary("Loc");
        assertEquals("", WebsiteCitationReportForm.getLibraryString(citation));
    }

    /**
     * A location alone gets just the trailing period, so "Loc" becomes "Loc." with no leading
     * comma for the missing name.
     */
    public void testGetLibraryString_LocOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setLocationOfLibrary("Loc");
        assertEquals("Loc.", WebsiteCitationReportForm.getLibraryString(citation));
    }

    /**
     * A name alone is treated the same way: "Name" becomes "Name.".
     */
    public void testGetLibraryString_NameOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfLibrary("Name");
        assertEquals("Name.", WebsiteCitationReportForm.getLibraryString(citation));
    }
    
    /**
     * Name comes before location, joined by ", " with one period at the end: "Name" and "Loc" give
     * "Name, Loc.".
     */
    public void testGetLibraryString_AllFields()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfLibrary("Name");
        citation.setLocationOfLibrary("Loc");
        assertEquals("Name, Loc.", WebsiteCitationReportForm.getLibraryString(citation));
    }
    
    /**
     * Both fields are escaped before joining: "<" becomes "&lt;", ">" becomes "&gt;" and a double
     * quote becomes "&quot;", so "Na<br>me" comes out as "Na&lt;br&gt;me" while plain letters are
     * untouched.
     */
    public void testGetLibraryString_AllFields_FiltersHTML()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfLibrary("Na<br>me");
        citation.setLocationOfLibrary("Loc<br>\"fred\"xx");
        assertEquals("Na&lt;br&gt;me, Loc&lt;br&gt;&quot;fred&quot;xx.", WebsiteCitationReportForm.getLibraryString(citation));
    }
    
    /**
     * In the subscription layout the library text is the whole row. When the same object is
     * switched to web-only, that text is dropped and, with no publication date, only "n.d." is
     * left.
     */
    public void testBuildDetailString_PubFieldsOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfLibrary("Name");
        citation.setLocationOfLibrary("Loc");
        assertEquals("Name, Loc.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        
    }
    
    /**
     * The first author is written last name first: last name, comma, first name, space, middle
     * initial, then the closing period, so First, Last and M give "Last, First M.".
     */
    public void testBuildDetailString_AuthorOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setAuthor1FirstName("First");
        citation.setAuthor1LastName("Last");
        citation.setAuthor1MiddleInitial("M");
        assertEquals("Last, First M.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        // In the web-only layout the "n.d." for the missing date follows the author piece, joined
        // by &nbsp;.
        assertEquals("Last, First M.&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));

    }
    
    /**
     * A non-empty second argument replaces the whole author piece verbatim: "---" is used with no
     * period added, even though the author fields are set.
     */
    public void testBuildDetailString_AuthorOnly_UseInputValueIfSupplied()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setAuthor1FirstName("First");
        citation.setAuthor1LastName("Last");
        citation.setAuthor1MiddleInitial("M");
        assertEquals("---", WebsiteCitationReportForm.buildDetailRow(citation, "---"));
        citation.setSubscriptionRequired(false);
        assertEquals("---&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, "---"));

    }
    
    public void testBuildDetailString_AuthorAndTitle_UseInputValueIfSupplied()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setAuthor1FirstName("First");
        citation.setAuthor1LastName("Last");
        citation.setAuthor1MiddleInitial("M");
        citation.setTitle("Title");
        // The override is followed by the title like a normal author piece. The subscription
        // layout quotes the title as &quot;Title.&quot;, while web-only wraps it in <em> and then
        // appends n.d.
        assertEquals("---.&nbsp;&quot;Title.&quot;", WebsiteCitationReportForm.buildDetailRow(citation, "---."));
        citation.setSubscriptionRequired(false);
        assertEquals("---.&nbsp;<em>Title.</em>&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, "---."));

    }
    
    /**
     * An empty second argument counts as no override, so the author fields are formatted exactly
     * as when null is passed.
     */
    public void testBuildDetailString_AuthorOnly_IgnoreInputValueIfEmpty()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setAuthor1FirstName("First");
        citation.setAuthor1LastName("Last");
        citation.setAuthor1MiddleInitial("M");
        assertEquals("Last, First M.", WebsiteCitationReportForm.buildDetailRow(citation, ""));
        citation.setSubscriptionRequired(false);
        assertEquals("Last, First M.&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, ""));

    }
    
    /**
     * The URL is wrapped in escaped angle brackets and closed with a period; in web-only mode
     * "n.d." comes before it rather than after.
     */
    public void testBuildDetailString_URLOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setURL("http://fred.com/fred");
        assertEquals("&lt;http://fred.com/fred&gt;.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.&nbsp;&lt;http://fred.com/fred&gt;.", WebsiteCitationReportForm.buildDetailRow(citation, null));

    }
    
    /**
     * The wrapper URL carries its target address percent-encoded in the dl query parameter. The
     * expected output is that decoded address alone, so the wrapper host and the other parameters
     * do not appear in the citation.
     */
    public void testBuildDetailString_URLOnly_UsingOneSearchURLGetsConverted()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setURL("http://onesearch.catalog.example/onesearch/xltrResources/html/BritannicaAPI.html?baseURL=http%3a%2f%2fschool%2eeb%2ecom&dl=http%3a%2f%2fschool%2eeb%2ecom%2feb%2fart%2d36335&un=Yirgzmmrxz&pw=Uloovgg");
        assertEquals("&lt;http://school.eb.com/eb/art-36335&gt;.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.&nbsp;&lt;http://school.eb.com/eb/art-36335&gt;.", WebsiteCitationReportForm.buildDetailRow(citation, null));

    }
    
    /**
     * Subscription output quotes the title with escaped quotes; web-only output italicises it with
     * <em> and follows it with n.d.
     */
    public void testBuildDetailString_TitleOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setTitle("Title");
        assertEquals("&quot;Title.&quot;", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("<em>Title.</em>&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));

    }
    
    /**
     * A title that already ends in '.' keeps its single period, so "Title." and "Title" give the
     * same output.
     */
    public void testBuildDetailString_TitleOnly_IfEndsInPeriodDontAddAnother()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setTitle("Title.");
        assertEquals("&quot;Title.&quot;", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("<em>Title.</em>&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));

    }
    
    /**
     * A closing ')' also stops the added period: "(Title)" stays as typed inside the quotes or the
     * <em>.
     */
    public void testBuildDetailString_TitleOnly_IfEndsInCloseParenDontAddPeriod()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setTitle("(Title)");
        assertEquals("&quot;(Title)&quot;", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("<em>(Title)</em>&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));

    }
    
    /**
     * Only the last character is checked: "(Title}" ends in '}' and gets no period even though the
     * brackets do not match.
     */
    public void testBuildDetailString_TitleOnly_IfEndsInCloseBraceDontAddPeriod()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setTitle("(Title}");
        assertEquals("&quot;(Title}&quot;", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("<em>(Title}</em>&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));

    }
    
    /**
     * A present publication date is written with a period in both layouts, and in web-only mode it
     * takes the place of "n.d.".
     */
    public void testBuildDetailString_PublicationDateOnly_Exists()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setPublicationDate("PubDate");
        assertEquals("PubDate.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("PubDate.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    /**
     * An empty date counts as missing. The subscription layout then yields "" for an otherwise
     * blank citation, while web-only still writes "n.d.".
     */
    public void testBuildDetailString_PublicationDateOnly_EmptyResultsIsNd()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setPublicationDate("");
        assertEquals("", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    
    /**
     * A null date gives the same results as the empty string, so the date needs no normalising
     * before the call.
     */
    public void testBuildDetailString_PublicationDateOnly_NullResultsIsNd()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setPublicationDate(null);
        assertEquals("", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    /**
     * Same inputs as the publication-fields test above; web-only again drops both library name and
     * location.
     */
    public void testBuildDetailString_LibraryNamesOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfLibrary("Name");
        citation.setLocationOfLibrary("Loc");
        assertEquals("Name, Loc.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    /**
     * The database name is italicised in both layouts. Web-only keeps it and adds &nbsp;n.d. after
     * it, because that layout uses it as the website title.
     */
    public void testBuildDetailString_NameOfDatabaseOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfDatabase("Nod");
        assertEquals("<em>Nod.</em>", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("<em>Nod.</em>&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    /**
     * The service name appears only in the subscription layout; web-only leaves just n.d.
     */
    public void testBuildDetailString_NameOfServiceOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfService("Nos");
        assertEquals("Nos.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        
    }
    
    /**
     * The periodical name is italicised in the subscription layout and dropped entirely in
     * web-only.
     */
    public void testBuildDetailString_NameOfPeriodicalOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setNameOfPeriodical("NameOfPer");
        assertEquals("<em>NameOfPer.</em>", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    /**
     * In web-only mode "n.d." comes before the access date, giving "n.d.&nbsp;ADate.".
     */
    public void testBuildDetailString_AccessDateOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setAccessDate("ADate");
        assertEquals("ADate.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.&nbsp;ADate.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    
    /**
     * The medium follows "n.d." in the same way as the access date: "n.d.&nbsp;Webb.".
     */
    public void testBuildDetailString_MediumOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setMedium("Webb");
        assertEquals("Webb.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("n.d.&nbsp;Webb.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
   
    /**
     * The organization goes before n.d. ("Organ.&nbsp;n.d."), so n.d. sits between the author,
     * organization, title and database group and the medium, access date and URL group.
     */
    public void testBuildDetailString_OrganizationOnly()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        citation.setOrganization("Organ");
        assertEquals("Organ.", WebsiteCitationReportForm.buildDetailRow(citation, null));
        citation.setSubscriptionRequired(false);
        assertEquals("Organ.&nbsp;n.d.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }  
    
    
    public void testBuildDetailString_AllFields_CheckPeriodicalSubscription()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        
        // The first author keeps last-name-first order, while the second and third below come out
        // first name, initial, last name, e.g. "First2 M2 Last2". The list uses ", " and then ",
        // and " before the last author.
        citation.setAuthor1FirstName("First");
        citation.setAuthor1LastName("Last");
        citation.setAuthor1MiddleInitial("M");
        
        citation.setAuthor2FirstName("First2");
        citation.setAuthor2LastName("Last2");
        citation.setAuthor2MiddleInitial("M2");
        
        citation.setAuthor3FirstName("First3");
        citation.setAuthor3LastName("Last3");
        citation.setAuthor3MiddleInitial("M3");
        
        citation.setOrganization("Organ");
        citation.setTitle("Title");
        citation.setPublicationDate("PubDate");
        citation.setNameOfDatabase("Nod");
        citation.setNameOfPeriodical("NameOPeriodical");
        citation.setMedium("Webb");
        citation.setAccessDate("AccessDate");
        citation.setNameOfService("Nos");
        citation.setNameOfLibrary("Name");
        citation.setLocationOfLibrary("Loc");
        citation.setURL("http://fred.com/fred");
        
        // With a subscription the order is authors, organization, quoted title, italic periodical,
        // publication date, italic database, service, library, medium, access date, URL. Each
        // piece ends in a period and pieces are joined by "&nbsp;".
        assertEquals("Last, First M., First2 M2 Last2, and First3 M3 Last3.&nbsp;Organ.&nbsp;"
                   + "&quot;Title.&quot;&nbsp;<em>NameOPeriodical.</em>&nbsp;PubDate."
                   + "&nbsp;<em>Nod.</em>&nbsp;Nos.&nbsp;Name, Loc.&nbsp;Webb.&nbsp;AccessDate."
                   + "&nbsp;&lt;http://fred.com/fred&gt;.", WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    
    /**
     * With a date present no n.d. appears in web-only mode. Service, library and periodical are
     * left out, and the title is italic rather than quoted.
     */
    public void testBuildDetailString_AllFields_CheckWebOnlyCitation()
    throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(false);
        
        citation.setAuthor1FirstName("First");
        citation.setAuthor1LastName("Last");
        citation.setAuthor1MiddleInitial("M");
        
        citation.setAuthor2FirstName("First2");
        citation.setAuthor2LastName("Last2");
        // This initial already ends in '.', and the expected text shows it kept once, as "First2
        // N. Last2", before the last name.
        citation.setAuthor2MiddleInitial("N.");
        
        citation.setAuthor3FirstName("First3");
        citation.setAuthor3LastName("Last3");
        citation.setAuthor3MiddleInitial("M3");
        
        citation.setOrganization("Organ");
        citation.setTitle("Title");
        citation.setPublicationDate("PubDate");
        citation.setMedium("Webb");
        citation.setAccessDate("AccessDate");
        
        // this turns into the "titleOfWebSite" in the web only citation generator
        citation.setNameOfDatabase("Title of Website");
        // this is ignored if it's a web-only citation, and should not be displayed
        citation.setNameOfPeriodical("NameOPeriodical");
        citation.setNameOfService("Nos");
        citation.setNameOfLibrary("Name");
        citation.setLocationOfLibrary("Loc");
        citation.setURL("http://fred.com/fred");
        
        assertEquals("Last, First M., First2 N. Last2, and First3 M3 Last3.&nbsp;Organ.&nbsp;<em>Title.</em>&nbsp;"
                   + "<em>Title of Website.</em>&nbsp;PubDate.&nbsp;Webb.&nbsp;AccessDate."  
                   + "&nbsp;&lt;http://fred.com/fred&gt;.", 
                    WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    public void testBuildDetailString_AllFields_HTMLFiltered()
        throws Exception
    {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        citation.setSubscriptionRequired(true);
        
        // Each author part is escaped on its own before the names are arranged, so "Fi<I>rst"
        // shows up as "Fi&lt;I&gt;rst" after the last name.
        citation.setAuthor1FirstName("Fi<I>rst");
        citation.setAuthor1LastName("La<br>st");
        citation.setAuthor1MiddleInitial("M<b>");
        
        citation.setAuthor2FirstName("Fi<a href=\"aaaaa\">rst2</a>");
        citation.setAuthor2LastName("L&gt;ast2");
        citation.setAuthor2MiddleInitial("M&2");
        
        citation.setAuthor3FirstName("Fi<r>st3");
        citation.setAuthor3LastName("L<a>st3");
        citation.setAuthor3MiddleInitial("M<I>3");
        
        citation.setOrganization("Or<g>an");
        citation.setTitle("Ti<t>le");
        citation.setPublicationDate("Pu<b>Date");
        citation.setNameOfDatabase("N<o>d");
        citation.setNameOfPeriodical("Name<O>Periodical");
        citation.setMedium("We</b>b");
        citation.setAccessDate("Acce<ssD>ate");
        citation.setNameOfService("N</o>s");
        citation.setNameOfLibrary("N<a>me");
        citation.setLocationOfLibrary("L<o/>c");
        // The URL is escaped too, so "fr<e>d" becomes "fr&lt;e&gt;d" inside the escaped angle
        // brackets the form adds around it.
        citation.setURL("http://fr<e>d.com/fred");
        
        
        // Escaping runs on the raw field text, so an "&" that already starts an entity is escaped
        // again: "L&gt;ast2" comes out as "L&amp;gt;ast2". Only the markup the form adds itself
        // (<em>, &nbsp;, the &quot; around the title, the &lt; &gt; around the URL) stays
        // unescaped.
        assertEquals("La&lt;br&gt;st, Fi&lt;I&gt;rst M&lt;b&gt;, Fi&lt;a href=&quot;aaaaa&quot;&gt;rst2&lt;/a&gt; M&amp;2 L&amp;gt;ast2, and "
                + "Fi&lt;r&gt;st3 M&lt;I&gt;3 L&lt;a&gt;st3.&nbsp;Or&lt;g&gt;an.&nbsp;&quot;Ti&lt;t&gt;le.&quot;&nbsp;<em>Name&lt;O&gt;Periodical.</em>&nbsp;"
                + "Pu&lt;b&gt;Date.&nbsp;<em>N&lt;o&gt;d.</em>&nbsp;N&lt;/o&gt;s.&nbsp;N&lt;a&gt;me, L&lt;o/&gt;c.&nbsp;We&lt;/b&gt;b.&nbsp;"
                + "Acce&lt;ssD&gt;ate.&nbsp;&lt;http://fr&lt;e&gt;d.com/fred&gt;.", 
                    WebsiteCitationReportForm.buildDetailRow(citation, null));
    }
    
    
    /**
     * Runs the test case.
     */
    public static void main(String[] args)
    {
        // Configuration is done before the runner starts, so it is already in place when the first
        // test runs.
        DestinyConfigurator.configure();
        // The runner receives the fully qualified class name as its only argument.
        String testCaseName[] = { WebsiteCitationReportFormTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        // Read from the JVM system properties; it is null when the property is not set.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
        // taken whether or not test_type is set. The suite therefore always comes from
        // DestinyTestCase.getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(WebsiteCitationReportFormTest.class);
        }

        // The runner gets the BaseTestSetup wrapper rather than the bare suite, and the same
        // object is kept in the static field.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}

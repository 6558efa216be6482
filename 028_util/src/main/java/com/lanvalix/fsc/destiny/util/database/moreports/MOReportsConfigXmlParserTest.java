/*
 * Unit tests for MOReportsConfigXmlParser and MOReportsXmlVO, covering three things: XML parsing
 * into value objects, mapping grade-group text to a Dewey category, and loading the MOReportConfig
 * and MOReportPrefix tables from XML. The database test works in four steps. It creates two sites
 * and several bib/copy rows with chosen call numbers, then feeds XML whose site id is filled in at
 * run time to populateMOReportsTables. Next it checks row counts with validateMOConfig and
 * validateMOPrefixes, and a finally block deletes every row it touched. All database access goes
 * through the static UtilTestSetup that suite() creates, so suite() must run before any test
 * method.
 */
package com.lanvalix.fsc.destiny.util.database.moreports;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUpgradeHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.StringReader;
import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 test case; setUp and tearDown only delegate to DestinyTestCase, and all database
 * fixtures are built and removed inside testPopulateMOReportsTables itself.
 */
public class MOReportsConfigXmlParserTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Assigned only in suite() and read by the tests for their connection and for adding sites; it
     * stays null if the tests are run without going through suite().
     */
    private static UtilTestSetup setup = null;
    
    public MOReportsConfigXmlParserTest(final String name) {
        super(name);
    }    
    
    /**
     * {@inheritDoc}
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * {@inheritDoc}
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test the basic XML parsing.
     * @throws Exception
     */
    @SuppressWarnings("boxing")
    public void testParseXML() throws Exception {
        // One district block and one site block, each with a grade group, a year threshold and
        // prefix lists for the four report elements; the reference prefixes are not asserted in
        // this test.
        String TEST_XML = "<?xml version='1.0' encoding='UTF-8'?>\r\n"
            + "<ROOT>\r\n"
            + "<district>\r\n"
            + "<DefaultGroup>K-12</DefaultGroup>\r\n"
            + "<DefaultThreshold>15</DefaultThreshold>\r\n"
            + "<ProReport>\r\n"
            + "<prefix>P</prefix>\r\n"
            + "<prefix>PRO</prefix>\r\n"
            + "</ProReport>\r\n"
            + "<RefReport>\r\n"
            + "<prefix>None</prefix>\r\n"
            + "</RefReport>\r\n"
            + "<VisReport>\r\n"
            + "<prefix>Cd</prefix>\r\n"
            + "</VisReport>\r\n"
            + "<NFcReport>\r\n"
            + "<prefix>P</prefix>\r\n"
            + "<prefix>PRO</prefix>\r\n"
            + "<prefix>CD</prefix>\r\n"
            + "<includeNonDeweys>yes</includeNonDeweys>\r\n"
            + "<nonDeweyPrefix>92</nonDeweyPrefix>\r\n"
            + "</NFcReport>\r\n"
            + "</district>\r\n"
            + "<site id=\"100\" name=\"Test Site Name\">\r\n"
            + "<DefaultGroup>K</DefaultGroup>\r\n"
            + "<DefaultThreshold>11</DefaultThreshold>\r\n"
            + "<ProReport>\r\n"
            + "<prefix>BIO</prefix>\r\n"
            + "</ProReport>\r\n"
            + "<RefReport>\r\n"
            + "<prefix>None</prefix>\r\n"
            + "</RefReport>\r\n"
            + "<VisReport>\r\n"
            + "<prefix>None</prefix>\r\n"
            + "</VisReport>\r\n"
            + "<NFcReport>\r\n"
            + "<prefix>BIO</prefix>\r\n"
            + "<includeNonDeweys>no</includeNonDeweys>\r\n"
            + "<nonDeweyPrefix>None</nonDeweyPrefix>\r\n"
            + "</NFcReport>\r\n"
            + "</site>\r\n"
            + "\r\n</ROOT>\r\n";
        
        
        try {
            List<String> prefixes = null;
            MOReportsXmlVO xmlVO = null;
            String prefix = null;
            
            final MOReportsConfigXmlParser parser = new MOReportsConfigXmlParser();
            // Parses straight from a String; testPopulateMOReportsTables uses the Reader-based
            // static entry point instead.
            parser.parse(TEST_XML);
            
            // check the parsed data
            final List<MOReportsXmlVO> xmlVOList = parser.getXmlVOList();
            assertNotNull("result xml vo", xmlVOList);
            // One value object per district or site element, and the test expects them in document
            // order: the district at index 0 and the site at index 1.
            assertEquals(2, xmlVOList.size());
            xmlVO = xmlVOList.get(0); // district level config data
            assertEquals(null,xmlVO.getSiteID());
            // "K-12" is expected to give category 3, the same value testConvertDeweyCategory
            // expects for kindergarten inputs.
            assertEquals(3, xmlVO.getDeweyCategory());
            assertEquals(15, xmlVO.getYearThreshold());
            
            prefixes = xmlVO.getProfessionalPrefixes();
            assertNotNull(prefixes);
            assertEquals(2, prefixes.size());
            prefix = prefixes.get(0);
            assertEquals("P", prefix);
            prefix = prefixes.get(1);
            assertEquals("PRO", prefix);
            assertEquals("non dewey", 0, xmlVO.getProfessionalPrefixesnonDewey().size());

            prefixes = xmlVO.getVisualPrefixes();
            assertNotNull(prefixes);
            assertEquals(1, prefixes.size());
            prefix = prefixes.get(0);
            // The XML holds "Cd", so the assertion expects prefixes to be stored upper-cased.
            assertEquals("CD", prefix);
            assertEquals("non dewey", 0, xmlVO.getVisualPrefixesNonDewey().size());

            prefixes = xmlVO.getNonfictionPrefixes();
            assertNotNull(prefixes);
            // The list is expected to begin with "NONE" even though the district NFcReport does
            // not contain it, followed by P, PRO and CD in XML order.
            assertEquals(4, prefixes.size());
            prefix = prefixes.get(0);
            assertEquals("NONE", prefix);
            prefix = prefixes.get(1);
            assertEquals("P", prefix);
            prefix = prefixes.get(2);
            assertEquals("PRO", prefix);
            prefix = prefixes.get(3);
            assertEquals("CD", prefix);
            // The nonDeweyPrefix element goes into its own list, separate from the Dewey
            // nonfiction prefixes.
            prefixes = xmlVO.getNonfictionPrefixesNonDewey();
            assertEquals(1, prefixes.size());
            prefix = prefixes.get(0);
            assertEquals("92", prefix);

            
            xmlVO = xmlVOList.get(1); // site specific data
            // The id attribute "100" is expected to be parsed into a Long.
            assertEquals(new Long(100),xmlVO.getSiteID()); 
            assertEquals(3, xmlVO.getDeweyCategory());
            assertEquals(11, xmlVO.getYearThreshold());
            
            prefixes = xmlVO.getProfessionalPrefixes();
            assertNotNull(prefixes);
            assertEquals(1, prefixes.size());
            prefix = prefixes.get(0);
            assertEquals("BIO", prefix);
            assertEquals("non dewey", 0, xmlVO.getProfessionalPrefixesnonDewey().size());

            prefixes = xmlVO.getVisualPrefixes();
            assertNotNull(prefixes);
            assertEquals(1, prefixes.size());
            prefix = prefixes.get(0);
            // A "None" prefix is kept as the entry "NONE" rather than giving an empty list.
            assertEquals("NONE", prefix);
            assertEquals("non dewey", 0, xmlVO.getVisualPrefixesNonDewey().size());

            prefixes = xmlVO.getNonfictionPrefixes();
            assertNotNull(prefixes);
            assertEquals(2, prefixes.size());
            prefix = prefixes.get(0);
            assertEquals("NONE", prefix);
            prefix = prefixes.get(1);
            assertEquals("BIO", prefix);
            prefixes = xmlVO.getNonfictionPrefixesNonDewey();
            assertEquals(1, prefixes.size());
            prefix = prefixes.get(0);
            // With includeNonDeweys set to "no", the non-Dewey list still holds the upper-cased
            // "NONE" from nonDeweyPrefix.
            assertEquals("NONE", prefix);
        } 
        catch(Throwable e ) {
            throw e;
        }
    }// end testParseXML()
    
    public void testConvertDeweyCategory() throws Exception {
        // Each row pairs an input with its expected category. Per these rows, inputs that match
        // nothing, the empty string and null all give 3, while "pre...kinder" gives 0.
        final String[][] DATA = new String[][] {
            {"kindergarten","3"},
            {"K","3"},
            {"pre*&^(&*kinder","0"},
            {"","3"},
            {"&*(^&*(^","3"},
            {"middle school","1"},
            {"High","2"},
            {null,"3"}
        };
        
        for (int i = 0; i < DATA.length; i++) {
            // The int result is turned into a String so that it can be compared with the table's
            // text values.
            assertEquals(DATA[i][1], String.valueOf(MOReportsXmlVO.convertDeweyCategory(DATA[i][0])));
        } // end of FOR loop

    }
    
    @SuppressWarnings("boxing")
    public void testPopulateMOReportsTables() throws Exception {
        final Connection conn = setup.getConnection();
        String TEST_XML = "<?xml version='1.0' encoding='UTF-8'?>\r\n"
            + "<ROOT>\r\n"
            + "<district>\r\n"
            + "<DefaultGroup>K-12</DefaultGroup>\r\n"
            + "<DefaultThreshold>15</DefaultThreshold>\r\n"
            + "<ProReport>\r\n"
            + "<prefix>PR1</prefix>\r\n"
            + "<prefix>PR5</prefix>\r\n"
            + "<prefix>BOG</prefix>\r\n"
            + "</ProReport>\r\n"
            + "<VisReport>\r\n"
            + "<prefix>PR1</prefix>\r\n"
            + "<prefix>PR2</prefix>\r\n"
            + "</VisReport>\r\n"
            + "<RefReport>\r\n"
            + "<prefix>None</prefix>\r\n"
            + "</RefReport>\r\n"
            + "<NFcReport>\r\n"
            + "<prefix>PR3</prefix>\r\n"
            + "<prefix>PR2</prefix>\r\n"
            + "<prefix>PR6</prefix>\r\n"
            + "<prefix>BG2</prefix>\r\n"
            + "<includeNonDeweys>yes</includeNonDeweys>\r\n"
            + "<nonDeweyPrefix>PR4</nonDeweyPrefix>\r\n"
            + "</NFcReport>\r\n"
            + "</district>\r\n"
            + "<site id=\"${siteID}\" name=\"Test Site Name\">\r\n"
            + "<DefaultGroup>M</DefaultGroup>\r\n"
            + "<DefaultThreshold>11</DefaultThreshold>\r\n"
            + "<ProReport>\r\n"
            + "<prefix>PR1</prefix>\r\n"
            + "<prefix>PR5</prefix>\r\n"
            + "<prefix>BOG</prefix>\r\n"
            + "</ProReport>\r\n"
            + "<VisReport>\r\n"
            + "<prefix>PR1</prefix>\r\n"
            + "<prefix>PR2</prefix>\r\n"
            + "</VisReport>\r\n"
            + "<RefReport>\r\n"
            + "<prefix>PR4</prefix>\r\n"
            + "</RefReport>\r\n"
            + "<NFcReport>\r\n"
            + "<prefix>PR3</prefix>\r\n"
            + "<prefix>PR2</prefix>\r\n"
            + "<prefix>BG2</prefix>\r\n"
            + "<includeNonDeweys>yes</includeNonDeweys>\r\n"
            + "<nonDeweyPrefix>PR4</nonDeweyPrefix>\r\n"
            + "</NFcReport>\r\n"
            + "</site>\r\n"
            + "<site id=\"101101\" name=\"Test Site Name\">\r\n"
            + "<DefaultGroup>K</DefaultGroup>\r\n"
            + "<DefaultThreshold>11</DefaultThreshold>\r\n"
            + "</site>\r\n"
            + "<site id=\"bogus\" name=\"Test Site Name\">\r\n"
            + "<DefaultGroup>K</DefaultGroup>\r\n"
            + "<DefaultThreshold>11</DefaultThreshold>\r\n"
            + "</site>\r\n"
            + "\r\n</ROOT>\r\n";
        // The site ids stay null until addSite succeeds, and the finally block passes them to
        // removeSiteBackDoor whether or not that happened.
        Long siteID = null;
        Long siteID2 = null;
        final TestBibAndCopy tbc1 = new TestBibAndCopy();
        final TestBibAndCopy tbc2 = new TestBibAndCopy();
        final TestBibAndCopy tbc3 = new TestBibAndCopy();
        final TestBibAndCopy tbc4 = new TestBibAndCopy();
        final TestBibAndCopy tbc5 = new TestBibAndCopy();
        final TestBibAndCopy tbc6 = new TestBibAndCopy();
        final TestBibAndCopy tbc7 = new TestBibAndCopy();
        final TestBibAndCopy tbcNone = new TestBibAndCopy();

        try {
            siteID = setup.addSite("Site A","sa");
            siteID2 = setup.addSite("Site B","sb");
            
            // Add some test copies with call numbers
            tbcNone.setCallNumber("None 100");
            addTestBibAndCopy(siteID,tbcNone);
            
            tbc1.setCallNumber("PR1 100");
            addTestBibAndCopy(siteID,tbc1);

            tbc2.setCallNumber("PR2 100");
            addTestBibAndCopy(siteID,tbc2);

            tbc3.setCallNumber("PR3 100");
            addTestBibAndCopy(siteID,tbc3);

            tbc4.setCallNumber("PR4 100");
            addTestBibAndCopy(siteID,tbc4);

            tbc5.setCallNumber("PR5 100");
            addTestBibAndCopy(siteID2,tbc5);

            tbc6.setCallNumber("PR6 100");
            addTestBibAndCopy(siteID2,tbc6);

            // Call number with no number part after the prefix, unlike tbc4's "PR4 100".
            tbc7.setCallNumber("PR4");
            addTestBibAndCopy(siteID,tbc7);

            // The placeholder is replaced so that the first site block refers to site A. The
            // blocks with ids 101101 and "bogus" are kept as written.
            String xml = StringHelper.replaceFirst(TEST_XML,"${siteID}",siteID.toString());
            StringReader reader = new StringReader(xml);
            
            // Reads the whole XML and writes both tables through the given connection.
            MOReportsConfigXmlParser.populateMOReportsTables(conn,reader);
            
            // The report type codes used here are 1 for Professional, 2 for Reference, 3 for
            // Visual and 4 for Non-Fiction, as the trailing comments show. A null siteID selects
            // the district rows.
            validateMOConfig(null,15,3);
            validateMOPrefixes(null, 1, true, "PR1", "PR5");   // Professional
            validateMOPrefixes(null, 1, false);
            // Only PR2 is expected here, although the district VisReport lists PR1 and PR2; PR1 is
            // already expected under Professional.
            validateMOPrefixes(null, 3, true, "PR2");          // Visual 
            validateMOPrefixes(null, 3, false);        
            validateMOPrefixes(null, 2, true);                 // Reference
            // PR4 is expected as a non-Dewey reference row, although the district RefReport holds
            // only "None"; PR4 is the district's nonDeweyPrefix.
            validateMOPrefixes(null, 2, false, "PR4");        
            validateMOPrefixes(null, 4, true, "PR3", "PR6");   // Non-Fiction
            validateMOPrefixes(null, 4, false);        

            // Site A's DefaultGroup "M" is expected to be stored as Dewey category 1.
            validateMOConfig(siteID,11,1);
            validateMOPrefixes(siteID, 1, true, "PR1");
            validateMOPrefixes(siteID, 1, false);
            validateMOPrefixes(siteID, 3, true, "PR2");
            validateMOPrefixes(siteID, 3, false);        
            validateMOPrefixes(siteID, 2, true);  
            validateMOPrefixes(siteID, 2, false, "PR4");        
            
            // PR3 and PR4 are expected with Dewey. PR2 is not, since it is already expected under
            // Visual, and BG2 has no copy.
            validateMOPrefixes(siteID, 4, true, "PR3", "PR4");        
            validateMOPrefixes(siteID, 4, false);        

            // Site B has no block in the XML, so neither table may hold rows for it; the -1 values
            // turn the checks into zero-row checks.
            validateMOConfig(siteID2,-1,-1);                
            validateMOPrefixes(siteID2, -1, true);
            validateMOPrefixes(siteID2, -1, false);        
            
            // Id 101101 appears in the XML, yet no config or prefix rows are expected for it.
            validateMOConfig(new Long(101101L),-1,-1);
            validateMOPrefixes(new Long(101101L), -1, true);
            validateMOPrefixes(new Long(101101L), -1, false);        

            
        } finally {
            // Clears every row of both tables, not only those this test wrote.
            DbUtil.executeUpdateNoThrow(conn,"DELETE FROM MOReportConfig");
            DbUtil.executeUpdateNoThrow(conn,"DELETE FROM MOReportPrefix");
            
            // Remove the test copies
            removeTestBibAndCopy(tbcNone);
            removeTestBibAndCopy(tbc1);
            removeTestBibAndCopy(tbc2);
            removeTestBibAndCopy(tbc3);
            removeTestBibAndCopy(tbc4);
            removeTestBibAndCopy(tbc5);
            removeTestBibAndCopy(tbc6);
            removeTestBibAndCopy(tbc7);
            UtilTestSetup.removeSiteBackDoor(siteID);
            UtilTestSetup.removeSiteBackDoor(siteID2);
        }
        
    } // testPopulateMOReportsTables()
    
    @SuppressWarnings("boxing")
    private void validateMOConfig(final Long siteID, final int yearThreshold, final int deweyCategory) throws Exception {
        // The district rows have a null SiteID, and SQL "= NULL" never matches, so IS NULL is used
        // for them.
        final String siteIDW = siteID == null ? " IS NULL " : " = " + siteID;
        
        // The -1/-1 pair means the site must have no config row. Any other pair requires exactly
        // one row whose SiteID, threshold and category all match.
        if (yearThreshold == -1 && deweyCategory == -1) {
            assertEquals("config data", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM MOReportConfig WHERE SiteID " + siteIDW)); 
        } else {
            assertEquals("config data", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM MOReportConfig " 
                    + "WHERE SiteID " + siteIDW 
                    +   " AND YearThreshold = " + yearThreshold 
                    +   " AND DeweyCategory = " + deweyCategory )); 
        }
    } // end of validateMOConfig()
    
    @SuppressWarnings("boxing")
    private void validateMOPrefixes(final Long siteID, final int reportType, final boolean withDewey, final String... prefix) throws Exception {
        final Connection conn = setup.getConnection();
        final String siteIDW = siteID == null ? " IS NULL " : " = " + siteID;
        // A reportType of -1 drops the ReportType filter, so the count covers every report type
        // for the site.
        final String repTypeW = reportType == -1 ? "" : " AND ReportType = " + reportType;
        
        // When prefixes are given, this first check counts only the named ones. For example,
        // "PR1","PR5" builds IN ('PR1','PR5') and must count 2 rows.
        if(prefix.length > 0) {
            final StringBuilder prefs = new StringBuilder();
            for (int i = 0; i < prefix.length; i++) {
                prefs.append(i > 0 ? "," : "").append("'").append(prefix[i]).append("'");
            }
            
            assertEquals("Prefixes for siteID: " + siteID + " report: " + reportType + " - dewey: " + withDewey, prefix.length,
                DbUtil.getQueryCount(conn, new StringBuilder().append("SELECT COUNT(*) FROM MOReportPrefix WHERE SiteID ").append(siteIDW)
                .append(" AND")
                .append(" Prefix in (").append(prefs.toString()).append(") ")
                .append(repTypeW).append(" AND WithDewey = ").append(withDewey ? "1" : "0").toString()));
        }
        // The total for the site, type and Dewey flag must also equal the number of named
        // prefixes. Together the two checks mean exactly those prefixes and no others; with no
        // prefixes named, zero rows are required.
        assertEquals("Prefixes for siteID: " + siteID + " report: " + reportType + " - dewey: " + withDewey, prefix.length,
            DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM MOReportPrefix WHERE SiteID " + siteIDW + repTypeW + " AND WithDewey = " + (withDewey ? "1" : "0") ));
        
    } // end of validateMOPrefixes()
    
    private void addTestBibAndCopy(final Long siteID, final TestBibAndCopy bc) throws Exception {
        final Connection conn = setup.getConnection();
        // The bib is created first because addCopy needs its ID.
        bc.testBib.ID = DbUpgradeHelper.addBib(conn);
        final CallNumber cn = new CallNumber(bc.getTestCopy().getCallNumber());
        // The call number is parsed once, and its Dewey number is stored on the copy together with
        // the raw call number text.
        bc.testCopy.ID = DbUpgradeHelper.addCopy(conn, siteID, bc.getBibID(), bc.getCircTypeID(), bc.getTestCopy().getCallNumber(),cn.getDeweyNumber(), bc.getBarcode(), null);
        // The parsed prefix is written to the CallnumberPrefix column in a separate update, since
        // addCopy is not given the prefix.
        DbUtil.executeUpdate(setup.getConnection(), "UPDATE Copy Set CallnumberPrefix = '" + cn.getCallNumberPrefix() + "' WHERE CopyID = " + bc.testCopy.ID );
    }
    
    private void removeTestBibAndCopy(final TestBibAndCopy bc) throws Exception {
        final Connection conn = setup.getConnection();
        // Each ID is checked for null, so a fixture that failed partway through setup can still be
        // cleaned up. Removal runs copy, then circ type, then bib, the reverse of creation.
        if (bc != null) {
            if (bc.getCopyID() != null) DbUpgradeHelper.removeCopy(conn,bc.getCopyID()); 
            if (bc.getCircTypeID() != null) DbUpgradeHelper.removeCircType(conn,bc.getCircTypeID()); 
            if (bc.getBibID() != null) DbUpgradeHelper.removeBib(conn,bc.getBibID());  
        }
    } // end of removeTestBibAndCopy()
    
    public static void main(String[] args) throws Exception {
        // Logging is configured before the runner is started on this class.
        DestinyConfigurator.configure();
        String[] testCaseName = { MOReportsConfigXmlParserTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // The test_type system property is read here; when it is set, the condition below takes
        // the getSpecificTestMethods branch.
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is below 1 and the suite
        // is always taken from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(MOReportsConfigXmlParserTest.class);
        }
        // Wraps the suite and keeps the wrapper in the static field, which the tests use for their
        // connection and for site creation.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
}

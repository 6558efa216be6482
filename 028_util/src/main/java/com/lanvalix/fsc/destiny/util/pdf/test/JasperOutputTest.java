/*
 * Builds a nested model of an overdue-materials and unpaid-fines report and checks it against a
 * stored PDF. The model has a page header and footer around two outer sections, each section wraps
 * per-person groups, and those wrap column-headed detail rows. testSpiking builds the tree
 * bottom-up, because each MetaGroup takes its finished child groups in its constructor. It then
 * hands the root JasperOutput a PdfValidator loaded from a resource. suite() decides which test
 * methods run, and main sets up logging before starting the runner on this class.
 */
package com.lanvalix.fsc.destiny.util.pdf.test;

import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.pdf.PdfValidator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style test case; suite() calls the inherited static helper getSpecificTestMethods, so it
 * has to stay on the DestinyTestCase hierarchy.
 */
public class JasperOutputTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * The string names the test method to run, as suite() does when it passes "testSpiking".
   */
  public JasperOutputTest(String s)
  {
    super(s);
  }
  
  /**
   * Adds nothing to the base fixture; any per-test setup placed here must still run super.setUp()
   * first so the base state exists.
   */
  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
  }

  /**
   * Mirrors setUp: extra cleanup should come before super.tearDown() so the base teardown runs
   * last.
   */
  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }
  
  /**
   * Builds the expected overdue and fines report layout and validates it against a stored PDF.
   */
  public void testSpiking() throws Exception
  {
    // These two column headers are built once and the same instances are passed to every detail
    // group below, so changing a label here changes it for every person's section.
    Header checkedOutOverdueHeader = new Header(
        new String[][] {       
            {"Checked Out / Overdue",          "Due",      "Call Num.",  "Barcode",        "Title"}}); 
    Header unpaidFinesAndRefundsHeader = new Header(
        new String[][] {       
            {"Unpaid Fines & Refunds",          "Assessed",      "Call Num.",  "Barcode",        "Title", "Amount"}});
    Header mcFarlaneBHeader = new Header(
        new String[][] {       
            {"Hollis, Adam",       "P 1"}}); 
    // A DetailsGroup joins one of the shared column headers, the empty footer and its rows, with
    // one inner String array per printed line.
    DetailsGroup mcFarlaneBOverdue = new DetailsGroup(
        checkedOutOverdueHeader,
        Footer.EMPTY_FOOTER,
        new String[][] {      
            {"08/02/02",        "567.9/1 WIL", "T 19767",        "The riddle of the dinosaur"},
            {"08/02/02",             "999.999", "T 19232",                "Cowboys of the Americas"},
            {"08/02/02",   "DAN J 567.9 PIE",   "T 19287",  "ABC dinosaurs : and other prehistoric creatures"}});
    DetailsGroup mcFarlaneBUnpaid = new DetailsGroup(
        unpaidFinesAndRefundsHeader,
        Footer.EMPTY_FOOTER,  
        new String[][] {      
            {"Overdue",       "08/12/02",        "JF DEX", "T 26882",  "A is for apple, W is for witch",      "$10.00"}});
    // A person's MetaGroup wraps that person's detail groups, here both a checked-out group and an
    // unpaid group; it becomes a child of the outer section built next.
    MetaGroup mcFarlaneB = new MetaGroup(
        mcFarlaneBHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {mcFarlaneBOverdue, mcFarlaneBUnpaid});
    Header userDefined2BlankHeader = new Header(
        new String[][] {{"User Defined 2:"
            }});
    // First outer section, holding a single person group under a header row with one cell.
    MetaGroup userDefined2Blank = new MetaGroup(
        userDefined2BlankHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {mcFarlaneB});
    
    Header campbellHeader = new Header(
        new String[][] {       
            {"Norby, Joan",       "P 8"}}); 
    DetailsGroup campbellUnpaid = new DetailsGroup(
        unpaidFinesAndRefundsHeader,
        Footer.EMPTY_FOOTER, 
        new String[][] {       
            {"Overdue",       "08/12/02",        "FIC Sew", "T 23480", "Black Beauty : the autobiography of a horse",      "$0.50"}});
    MetaGroup campbell = new MetaGroup(
        campbellHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {campbellUnpaid});
    
    Header dahlbergHeader = new Header(
        new String[][] {       
            {"Vance, Rita",       "P 10"}}); 
    DetailsGroup dahlbergUnpaid = new DetailsGroup(
        unpaidFinesAndRefundsHeader,
        Footer.EMPTY_FOOTER, 
        new String[][] {       
            {"Damaged",       "08/12/02",        "222 Asi", "T 16128", "Words in Genesis.",      "$12.00"},
            {"Overdue",       "08/12/02",        "CDROM 709 ART", "T 23923", "Art & music",      "$9.99"}});
    MetaGroup dahlberg = new MetaGroup(
        dahlbergHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {dahlbergUnpaid});
    
    Header elliottHeader = new Header(
        new String[][] {{"Prell, Tom",
            "P 6"}});
    // Each remaining person follows the same pattern: a two-cell name header, one or two detail
    // groups, then a MetaGroup over them.
    DetailsGroup elliottCheckedOut = new DetailsGroup(
        checkedOutOverdueHeader,
        Footer.EMPTY_FOOTER,
        new String[][] {       
            {"06/13/02",        "T 256",   "Mary Lou's skull."}});
    DetailsGroup elliottUnpaid = new DetailsGroup(
        unpaidFinesAndRefundsHeader,
        Footer.EMPTY_FOOTER, 
        new String[][] {{"Overdue",       "08/12/02",        "222 Asi", "T 16128", "Words in Genesis.",      "$0.75"},
            {"Overdue",       "08/12/02",        "500 Gro", "T 11441", "The Book of popular science.",      "$3.25"}});
    MetaGroup elliott = new MetaGroup(
        elliottHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {elliottCheckedOut, elliottUnpaid});
    
    Header harnessHeader = new Header(
        new String[][] {{"Quist, Amy",
            "P 11"}});
    DetailsGroup harnessCheckedOut = new DetailsGroup(
        checkedOutOverdueHeader,
        Footer.EMPTY_FOOTER,
        new String[][] {       
            {"07/22/02",        "324.2092 Wri",   "T 12395",                                "Political leadership in America"},
            {"07/22/02",             "YA FIC TAY",  "36164000131872",   "Roll of Thunder, hear my cry"}});
    DetailsGroup harnessUnpaid = new DetailsGroup(
        unpaidFinesAndRefundsHeader,
        Footer.EMPTY_FOOTER, 
        new String[][] {       
            {"Damaged",       "08/12/02",    "031 /V. 10", "36164000231920", "The World Book encyclopedia.",      "$17.00"}});
    MetaGroup harness = new MetaGroup(
        harnessHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {harnessCheckedOut, harnessUnpaid});
    
    Header kleinHeader = new Header(
        new String[][] {{"Brody, Lena",
            "P 7"}});
    DetailsGroup kleinUnpaid = new DetailsGroup(
        unpaidFinesAndRefundsHeader,
        Footer.EMPTY_FOOTER, 
        new String[][] {       
            {"Damaged",       "08/12/02",        "305.8 KAT", "T 25232", "Minorities today",      "$1.22"}});
    MetaGroup klein = new MetaGroup(
        kleinHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {kleinUnpaid});
    
    Header mcFarlaneKHeader = new Header(
        new String[][] {{"Hollis, Bree",
            "P 2"}});
    DetailsGroup mcFarlaneKCheckedOut = new DetailsGroup(
        checkedOutOverdueHeader,
        Footer.EMPTY_FOOTER,
        new String[][] {       
            {"07/23/02",        "92920973",    "T 361",  "The Finger."}});
    MetaGroup mcFarlaneK = new MetaGroup(
        mcFarlaneKHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {mcFarlaneKCheckedOut});
    
    Header wardHeader = new Header(
        new String[][] {{"Oakes, Dora",
            "P 13"}});
    DetailsGroup wardUnpaid = new DetailsGroup(
        unpaidFinesAndRefundsHeader,
        Footer.EMPTY_FOOTER, 
        new String[][] {       
            {"Damaged",       "08/12/02",        "JF DEX",    "T 26882", "A is for apple, W is for witch",      "$1.00"},
            {"Damaged",       "08/12/02",        "OTHER",     "T 2345",  "The craft & art of bamboo : 30 elegant projects to make for home and garden",      "$12.50"},
            {"Damaged",       "08/12/02",        "REF 011 LIM", "T 29250",  "A to zoo : subject access to children's picture books",      "$3.33"}});
    MetaGroup ward = new MetaGroup(
        wardHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {wardUnpaid});
   
    Header userDefined2ApprovedHeader = new Header(
        new String[][] {{"User Defined 2: Approved"
            }});
    // Second outer section; its array holds the seven person groups built above, so adding a
    // person means building the group and listing it here.
    MetaGroup userDefined2Approved = new MetaGroup(
        userDefined2ApprovedHeader,
        Footer.EMPTY_FOOTER,
        new Group[] {campbell, dahlberg, elliott, harness, klein, 
            mcFarlaneK, ward});
    
    // Page-level header with two rows of one cell each; unlike the group headers, each inner array
    // here is its own line.
    Header pageHeader = new Header(
        new String[][] {       
            {"Overdue Materials & Unpaid Fines"},
            {"Test Site 8/12/02 09:38:46 YHWBD"}
            });
    // The footer is a single row of four cells, one of which is null.
    Footer pageFooter = new Footer(new String[][] {       
        { "Report generated on 8/12/2002 9:43 AM", null, "of", "2"}});
    
    // Root of the tree: the page header and footer plus the two outer sections, in the order
    // passed here.
    JasperOutput output = new JasperOutput(
        pageHeader,
        pageFooter,
        new Group[] {userDefined2Blank, userDefined2Approved});
    
    // Loads the stored PDF through DestinyFileHelper, passing this class together with the
    // package-style resource path.
    PdfValidator pdf = new PdfValidator(DestinyFileHelper.locateResource(
        getClass(),
        "com/lanvalix/fsc/destiny/util/pdf/test/data/788.pdf"));
    
    // The test makes no assertions of its own; its outcome rests on validatePdf, which receives
    // the whole model and the loaded PDF.
    output.validatePdf(pdf);
  }
  
  public static void main(String [] args)
  {
    // Logging is configured before the runner starts so that output from the run goes through the
    // configured setup.
    DestinyConfigurator.configure();
    // The runner takes class names as arguments, so this passes the fully qualified name of this
    // test class.
    String[] testCaseName = { JasperOutputTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }
  
  public static Test suite()
  {
    // The optional test_type system property switches how the suite is built.
    String testType =  System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // By default the suite holds just the single testSpiking case.
    newSuite.addTest(new JasperOutputTest("testSpiking"));
    
    //If a test type is specified in the system properties, or no test was added, test all the specific test methods
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
      // When the condition holds, the suite built above is discarded and replaced with whatever
      // the helper collects for this class.
      newSuite = getSpecificTestMethods(JasperOutputTest.class);
    }
    
    return newSuite;
  }
}

/*
 * Unit tests for RefactorHelper.replace, a single text-rewriting call. Each test feeds it a source
 * snippet, a PDF text dump or a server log excerpt and compares the result with the expected
 * rewrite. The snippets cover old PdfTestHelper, AcceptanceTestHelper and runTheJob_TESTONLY
 * calls, which are rewritten to methods on a pdf object. Most checks go through
 * assertNoWhitespace, so spacing and line endings are not compared. Where layout matters, a test
 * also uses assertEquals. suite normally runs only testRunTheJobWithArgs.
 */
package com.lanvalix.fsc.destiny.util.dev;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * RefactorHelper Tests
 *
 */
public class RefactorHelperTest extends DestinyTestCase
{
    public RefactorHelperTest(final String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * @throws Exception
     */
    public void test1() throws Exception
    {
        // The trailing ", 11, 9" is rearranged: page 0 from getPageAsStringArray(0) and 11 become
        // the first two arguments of validateRows, and the 9 is dropped. The receiver becomes pdf
        // even though the input variable is pdfFile.
        String test = "                PdfTestHelper.validatePdfData(pdfFile.getPageAsStringArray(0),\r\n                    new String[][] {\r\n                        null, // already tested\r\n                        null,\r\n                        { \"Total Copies Removed: 1\"}, \r\n                        { \"Deleted: \" + EXPECTED[index][0] + \", Transferred: \" + EXPECTED[index][1] + \", Weeded: \" + EXPECTED[index][2] }, \r\n                    }, 11, 9);";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("                pdf.validateRows(0, 11, \n" + 
        		 "                    new String[][] {\r\n" +
        		 "                        null, // already tested\r\n" +
        		 "                        null,\r\n" +
        		 "                        { \"Total Copies Removed: 1\"}, \r\n" +
        		 "                        { \"Deleted: \" + EXPECTED[index][0] + \", Transferred: \" + EXPECTED[index][1] + \", Weeded: \" + EXPECTED[index][2] }, \r\n" +
        		 "                    });", replace);
    }
    
    /**
     * @throws Exception
     */
    public void testValidatePage() throws Exception
    {
        // With no trailing numbers after the array, the call becomes validatePage(0, ...) instead
        // of validateRows.
        String test = "            PdfTestHelper.validatePdfData(pdf.getPageAsStringArray(0), \r\n                new String[][] {\r\n                    null,\r\n                }\r\n            ); ";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("            pdf.validatePage(0, \r\n                new String[][] {\r\n                    null,\r\n                }\r\n            ); ", 
        		 replace);
    }
    
    /**
     * just making sure no extra indentation is inserted
     * @throws Exception
     */
    public void testValidatePageIndents() throws Exception
    {
        String test = "            PdfTestHelper.validatePdfData(pdf.getPageAsStringArray(0), \n" +
        		     "                new String[][] {\n" +
        		     "                    null,\n" +
        		     "                }\n" +
        		     "            );\n";
        String replace = RefactorHelper.replace(test);
        // The extra trailing "  " in this expectation only passes because whitespace is stripped.
        // The exact check that follows proves no indentation is actually added.
        assertNoWhitespace("            pdf.validatePage(0, \n" +
       		     "                new String[][] {\n" +
       		     "                    null,\n" +
       		     "                }\n" +
       		     "            );\n" +
       		     "  ", 
       		 replace);
        // Exact comparison: the output must keep the input's indentation and \n endings.
        assertEquals("            pdf.validatePage(0, \n" +
       		     "                new String[][] {\n" +
       		     "                    null,\n" +
       		     "                }\n" +
       		     "            );\n", replace);
    }

    /**
     * @throws Exception
     */
    public void test2() throws Exception
    {
        // Same input as test1 but with the receiver already named pdf; it yields the same
        // validateRows(0, 11, ...) rewrite.
        String test = "                PdfTestHelper.validatePdfData(pdf.getPageAsStringArray(0),\r\n                    new String[][] {\r\n                        null, // already tested\r\n                        null,\r\n                        { \"Total Copies Removed: 1\"}, \r\n                        { \"Deleted: \" + EXPECTED[index][0] + \", Transferred: \" + EXPECTED[index][1] + \", Weeded: \" + EXPECTED[index][2] }, \r\n                    }, 11, 9);";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("                pdf.validateRows(0, 11, \n" + 
       		 "                    new String[][] {\r\n" +
       		 "                        null, // already tested\r\n" +
       		 "                        null,\r\n" +
       		 "                        { \"Total Copies Removed: 1\"}, \r\n" +
       		 "                        { \"Deleted: \" + EXPECTED[index][0] + \", Transferred: \" + EXPECTED[index][1] + \", Weeded: \" + EXPECTED[index][2] }, \r\n" +
       		 "                    });", replace);
    }
    
    public void testConvertDump() throws Exception
    {
        // A dump row in the form index:y=..:[(x=..)text|...] becomes a Java array row of just the
        // cell texts, each followed by a comma. The index and the coordinates are dropped.
        String test = "    0:y=743:[(x=18)1234567|(x=98)1234567.12345|(x=313)FIC|(x=393)FIC 123/456|] \n";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("    { \"1234567\", \"1234567.12345\", \"FIC\", \"FIC 123/456\", },", replace);
    }
    
    /**
     * Test converting multirow dump
     * @throws Exception
     */
    public void testConvertDumpMulti() throws Exception
    {
        // Each dump line becomes its own row whether it ends in \n or \r\n; a one-cell line gives
        // a one-element row.
        String test = "    2:y=717:[(x=18)v. 2|(x=98)Title|(x=393)Title|]\n" +
                      "    3:y=705:[(x=18)c. 8|]\r\n";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("    { \"v. 2\", \"Title\", \"Title\", },\n    { \"c. 8\", },", replace);
    }


    /**
     * Test validating object pdf with objects[] and   # of pages
     * @throws Exception
     */
    public void testValidatePdfData() throws Exception
    {
        // A plain rows variable is also treated as page 0: 2 becomes the second argument and 5 is
        // dropped, the same pattern as test1.
        String test = "            PdfTestHelper.validatePdfData( rows, new String[][] {\n" +
        		      "                {bibs[2].getTitle() + \" (1 Removed)\"},\n" +
        		      "            }, 2, 5);\n";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("            pdf.validateRows(0, 2, new String[][] {\n" +
                           "                {bibs[2].getTitle() + \" (1 Removed)\"},\n" +
                           "            });", replace);

    }

    /**
     * Test validating object pdf with page count
     * @throws Exception
     */
    public void testPageCount() throws Exception
    {    
        // The page-count assertion becomes validateNumberOfPages with the same count.
        String test = "              assertEquals(\"page count\", 1, pdf.getPageCount());";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("              pdf.validateNumberOfPages(1);", replace);

        // Without a trailing semicolon the rewrite still happens, carrying 15 through and adding
        // no semicolon.
        test = "        assertEquals(\"page count\", 15, pdf.getPageCount())";
        replace = RefactorHelper.replace(test);
        assertNoWhitespace("        pdf.validateNumberOfPages(15)", replace);
    }


    /**
     * Test printPdf
     * @throws Exception
     */
    public void testPrintPdf() throws Exception
    {
        String test = "         PdfTestHelper.printPdf(pdfFile);";
        String replace = RefactorHelper.replace(test);
        // printPdf(pdfFile) maps to pdf.printPDF(), with the receiver renamed as elsewhere.
        assertNoWhitespace("         pdf.printPDF();", replace);
        
        // Exact check on a commented-out call: the // is kept and the spaces between it and the
        // call disappear.
        test = "//         PdfTestHelper.printPdf(pdfFile);";
        replace = RefactorHelper.replace(test);
        assertEquals("//pdf.printPDF();", replace);
    }
    
    
    /**
     * Test ATHelper
     * @throws Exception
     */
    public void testATHelper() throws Exception
    {
        // The AcceptanceTestHelper form takes a path and a one-dimensional String[]. With no
        // numbers given, it becomes validateRows(0, 0, ...) with the array body kept.
        String test = "            AcceptanceTestHelper.validatePdfData(pathToPdf, new String[]{\n" +
                      "                \"{[Fic] 123\\n\\n\" + \"A Short Title\"},\n" +
                      "            });\n";  
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("            pdf.validateRows(0, 0, new String[]{\n" +
                           "                \"{[Fic] 123\\n\\n\" + \"A Short Title\"},\n" +
                           "            });\n", replace);
    }
    
    /**
     * Test RunTheJob
     * @throws Exception
     */
    public void testRunTheJob() throws Exception
    {
        // Only the assigned variable (pdfFile to pdf) and the method name (with _v appended)
        // change. The arguments are copied through as text.
        String test = "         pdfFile = BaseReportJob.runTheJob_TESTONLY(4, e.class, new 0);";
        String replace = RefactorHelper.replace(test);
        assertNoWhitespace("         pdf = BaseReportJob.runTheJob_TESTONLY_v(4, e.class, new 0);", replace);
    }

    /**
     * Test RunTheJob with args
     * @throws Exception
     */
    public void testRunTheJobWithArgs() throws Exception {
    	// A two-argument call is expanded into three parts: a RunTheJobArgs construction, two
    	// commented-out setter hints and a call that passes args.
    	String test ="      PdfValidator pdf = BaseReportJob.runTheJob_TESTONLY(params,PatronIDLabelJob.class);";
    	String replace = RefactorHelper.replace(test);
    	assertNoWhitespace("BaseReportJob.RunTheJobArgs args = new BaseReportJob.RunTheJobArgs(params,PatronIDLabelJob.class);\n" +
    			"        // args.setCopyPdf(\"C:/test.pdf\");\n" + 
    			"        // args.setXmlTemplate(new File(\".\") or XML_TEST_FILE);\n" + 
    			"     PdfValidator pdf = BaseReportJob.runTheJob_TESTONLY(args);", replace);
    }
    
    /**
     * Test openPdf File
     * 
     */
    public void testOpenPdfFile() throws Exception {
    	String test = "             pdf = PdfTestHelper.openPdfFile(pdfPath); ";
    	String replace = RefactorHelper.replace(test);
    	assertNoWhitespace("             pdf = new PdfValidator(pdfPath); ", replace);
    	// The exact check shows the leading indentation and trailing space around the statement
    	// survive the rewrite.
    	assertEquals("             pdf = new PdfValidator(pdfPath); ", replace);
    }

    public void testServerlogToSmokeProperties() throws Exception
    {
        // A JUnit failure log with two ERROR blocks; only the class name inside each ERROR line's
        // parentheses is kept. The method names and stack frames are dropped.
        String test = "------------------------------------------------------------------------------\r\n\r\nERROR: testFindByCopyID(com.lanvalix.fsc.destiny.entity.ejb.AssetTemplateDPOTest)\r\n" +
        		"java.lang.NullPointerException\r\n" +
        		"   at com.lanvalix.fsc.destiny.entity.data.TestAsset.commonConstructor(TestAsset.java:38)\r\n" +
        		"   at junit.swingui.TestRunner$16.run(TestRunner.java:623)\r\n" +
        		"\r\n------------------------------------------------------------------------------\r\n" +
        		"\r\nERROR: testCreate(com.lanvalix.fsc.destiny.entity.ejb.BibAssetTest)\r\n" +
        		"java.lang.NullPointerException\r\n" +
        		"   at com.lanvalix.fsc.destiny.entity.data.TestAsset.commonConstructor(TestAsset.java:38)\r\n" +
        		"   at junit.framework.TestSuite.run(TestSuite.java:203)\r\n" +
        		"   at junit.swingui.TestRunner$16.run(TestRunner.java:623)\r\n";
        String replace = RefactorHelper.replace(test);
        // BibAssetTest comes first although it is the second ERROR in the log, so this exact check
        // depends on the order in which replace emits names, each ending with \n.
        assertEquals("com.lanvalix.fsc.destiny.entity.ejb.BibAssetTest\n" +
                     "com.lanvalix.fsc.destiny.entity.ejb.AssetTemplateDPOTest\n", replace);
    }

    /**
     * Both strings are passed through StringHelper.removeWhitespace before comparing. Spacing and
     * line-ending differences in expectations therefore only matter in tests that also call
     * assertEquals.
     */
    private void assertNoWhitespace(String exp, String act) throws Exception
    {
        assertEquals(StringHelper.removeWhitespace(exp),
					 StringHelper.removeWhitespace(act));

    }

    // allows testing directly with the TestRunner
    public static void main(final String[] args)
    {
        final String[] testCaseName = {RefactorHelperTest.class.getName()};
        // Configured before the runner starts so test logging works.
        DestinyConfigurator.configure();             // Configure the properties to properly log, etc.
        DestinyTestRunner.main(testCaseName);
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Returns the intended test for this test case; falls back to all test
     * methods when a test type is set or no tests were added.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // This one test is added, so with test_type unset the count is 1 and the suite runs just
        // testRunTheJobWithArgs.
        newSuite.addTest(new RefactorHelperTest("testRunTheJobWithArgs"));
        if (( testType == null) && (newSuite != null) && (newSuite.countTestCases() >= 1))
        {        
            // use the Suite that has built...
        }
        else 
        {   // Set up the whole suite...
            // Reached only when the test_type property is set; the suite then comes from
            // getSpecificTestMethods for this class.
            newSuite = ((TestSuite)getSpecificTestMethods(RefactorHelperTest.class));
        }
        return newSuite;         
    }
    
}

package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class PdfHelperTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    private static UtilTestSetup setup = null;
    public static final String UTIL_JAR_FILE = "util.jar";

    public static final String TEST_CIRC_REPORT_PDFTOHTML =
        "com/lanvalix/fsc/destiny/util/data/CircReportTestSample.html";

    public static final String TEST_CIRC_REPORT_PDF =
        "com/lanvalix/fsc/destiny/util/data/CircReportTestSample.pdf";

    // PDFs compared against each other in test_comparePdfFiles
    public static final String TEST_PDF_COMPARE_1 =
        "com/lanvalix/fsc/destiny/util/data/testcompare1.pdf";
    public static final String TEST_PDF_COMPARE_2 =
        "com/lanvalix/fsc/destiny/util/data/testcompare2.pdf";

     static Logger logCat = Logger.getLogger(PdfHelperTest.class);

    /**
    * Constructor for a test named "name". <BR>
    * @param name The name of the test method.
    */
    public PdfHelperTest(String name)
    {
        super(name);
    }

    /**
     * Test method to compare the Complete PDF File.
     * @throws Exception
     */
    public void test_comparePdfFiles() throws Exception
    {
        // Both paths are resolved against this class, so the data files must stay under the
        // package path given in the constants.
        String pdf1 = DestinyFileHelper.locateResource(this.getClass(), TEST_PDF_COMPARE_1);
        String pdf2 = DestinyFileHelper.locateResource(this.getClass(), TEST_PDF_COMPARE_2);

        // No result is checked; the test fails only if comparePdfFiles throws.
        PdfHelper.comparePdfFiles(pdf1, pdf2);
    }


    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = new String[]{PdfHelperTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the test suite from the specific test methods of this class,
     * wrapped in the util test setup.
     * @return              The TestSuite
    */
   public static Test suite() {

       String testType = System.getProperty("test_type");
       TestSuite newSuite = new TestSuite();

       if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
       {
           newSuite = getSpecificTestMethods(PdfHelperTest.class);
       }

       // The suite is returned wrapped in UtilTestSetup rather than bare, and the wrapper is also
       // kept in the static setup field.
       setup = new UtilTestSetup( newSuite );
       return setup;
   }

}

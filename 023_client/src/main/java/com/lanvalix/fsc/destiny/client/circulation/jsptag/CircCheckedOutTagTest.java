/*
 * Unit test that checks CircCheckedOutTag.outputTBClassInfo appends a textbook class line to a
 * buffer, with any HTML in the class name, catalog designation and section suffix escaped as
 * entities. main sets up logging and then runs only this class through DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.client.circulation.jsptag;

import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the outputTBClassInfo method.
 *
 */
public class CircCheckedOutTagTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    
    public CircCheckedOutTagTest(String testName) {
        super(testName);
    }
    
    /**
     * From command line, run only the current class
     * @param args not used
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = {CircCheckedOutTagTest.class.getName()};
        // run of the current class Only
        DestinyTestRunner.main(testCaseName);
    } // main

    
    /**
     * The expected string fixes the output order: class name, a space, then catalog designation,
     * "/Section: " with the suffix, and "; Period: " with the period, all wrapped in a ColRow span
     * after a br.
     */
    public void testOutputTBClassInfo_escapesCopyInfo(){
    	CopyInfoBean cib = new CopyInfoBean();
    	StringBuffer output = new StringBuffer();
    	cib.setTextbookClassName("<em>className</em>");
    	cib.setTextbookSectionCatalogSuffix("<a>TextbookSectionCatalogSuffix</a>");
    	cib.setTextbookCatalogDesignation("<b>TextbookCatalogDesignation</b>");
    	// The period is an int, so it prints as plain "1" with nothing to escape.
    	cib.setTextbookPeriod(1);
    	CircCheckedOutTag.outputTBClassInfo(output, cib);
    	assertEquals("<br><span class='ColRow'>Class: &lt;em&gt;className&lt;/em&gt; &lt;b&gt;TextbookCatalogDesignation&lt;/b&gt;/Section: &lt;a&gt;TextbookSectionCatalogSuffix&lt;/a&gt;; Period: 1</span>",output.toString());
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // newSuite has just been created empty, so countTestCases() is 0 and this branch always
        // runs, building the suite from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(CircCheckedOutTagTest.class);
        }
        return newSuite;
    } // suite

	
}

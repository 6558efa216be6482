package com.lanvalix.fsc.destiny.client.backoffice.httptest;

import com.lanvalix.fsc.destiny.session.backoffice.PatronTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PatronTypeFormTest extends DestinyTestCase {
    
    private static PatronTestSetup setup = null;
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public PatronTypeFormTest(String name) {
        super(name);
    }
    
    public void testPatronTypeIDDoesNotPersistOnNewPatronType() throws Exception {
        
        WebConversation wc = new WebConversation();
        WebResponse response = null;
        
        Long siteID = setup.getSiteID();
        response = HttpTestUtil.login(wc,siteID);
        
        response = HttpTestUtil.followLinkWithID(response,"TopLevelBackOffice");
        response = HttpTestUtil.followLinkWithID(response,"Library Policies");
        response = HttpTestUtil.followLinkWithImageText(response, "Add Patron Type");
        WebForm form = HttpTestUtil.getForm(response, "backoffice_servlet_EditPatronTypeForm");        

        // default value of a new patron type id is ""
        assertEquals("patronTypeID","",form.getParameterValue("patronTypeID"));
        
        form.setParameter("patronTypeDescription","test");
        // Saving with a description gives the new type an id, which the next Add form must not
        // show.
        response = form.submit(form.getSubmitButton("save"));
        
        // Add is followed from the page that save returns, which is where the old id could carry
        // over into the new form.
        response = HttpTestUtil.followLinkWithImageText(response,"Add Patron Type");
        form = HttpTestUtil.getForm(response, "backoffice_servlet_EditPatronTypeForm");        
        
        // the id of the previously saved patron type must not carry over
        assertEquals("patronTypeID","",form.getParameterValue("patronTypeID"));
    }
    
  
    /**
     * Main for running in a singular test mode.
     */
    public static void main(String args[]) {
    	DestinyConfigurator.configure();  	
        String[] testCaseName = {PatronTypeFormTest.class.getName()};      
        DestinyTestRunner.main(testCaseName);
    }
    
   public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // If a group of tests was specified or if no tests were found, run the complete set
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // A fresh TestSuite is empty, so this branch always runs and the tests are picked by
            // getSpecificTestMethods.
            newSuite = getSpecificTestMethods(PatronTypeFormTest.class);
        }

        // Create an object to setup the database
        setup = new PatronTestSetup(newSuite);

        // Returning the PatronTestSetup also fills the static setup read by the test. Without
        // suite(), setup stays null.
        return setup;

    }
    
}

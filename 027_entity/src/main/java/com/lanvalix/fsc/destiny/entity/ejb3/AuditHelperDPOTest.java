/*
 * Checks that AuditHelperBean's lookup of archive copies keeps sites apart: the same barcode and
 * call number under two sites must give two different archive copy IDs. setUp builds a new bean
 * for each test and tearDown deletes all audit and archive records. The static EntityTestSetup
 * built in suite() supplies the first site and tracks the extra TestSite.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

@SuppressWarnings({"unchecked", "unused"})
public final class AuditHelperDPOTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	private static EntityTestSetup setup = null;

	// Built directly with new in setUp, so each test gets a new instance.
	private AuditHelperBean fakeBean = null;
	
	public AuditHelperDPOTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		fakeBean = new AuditHelperBean();
	}
	
	public void tearDown() throws Exception {
		UtilTestSetup.removeAllAuditAndArchiveRecords();
		super.tearDown();
	}
	
	public void testFindOrCreateCopyArchiveRespectsSiteID() throws Exception {
		final String COPY_BARCODE = RandomHelper.getBarcodeCopyClassic();
		final String CALL_NUMBER = RandomHelper.getCallNumber();
		
		TestSite site = new TestSite();
    	try { 
    		setup.trackAdds();
    		
    		setup.add(site);
			
			// The first site comes from the shared setup and the second from the TestSite added
			// just above, so the two IDs name different sites.
			Long siteID1 = setup.getSiteID();
			Long siteID2 = site.getSiteID();
			
			// Both calls pass the same barcode and call number and differ only in the site ID.
			Long archiveCopyIDForSite1 = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable(siteID1, COPY_BARCODE, CALL_NUMBER, false);
			Long archiveCopyIDForSite2 = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable(siteID2, COPY_BARCODE, CALL_NUMBER, false);
			
			assertFalse("Even though the copy information (Barcode and CallNumber) are identical a new copy archive must be created based on the site", 
					archiveCopyIDForSite1.equals(archiveCopyIDForSite2));
    	} finally {
    		// Sits in finally, so the archives and the added site are cleared even when the
    		// assertion fails.
    		EntityTestSetup.removeAllArchives();
    		setup.removeAdds();
    	}
	}
	
	/**
	 * Allows you to run from the command line.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String testCaseName[] = { AuditHelperDPOTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Runs all the tests in this file.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A new empty suite always falls into this branch, so getSpecificTestMethods chooses the
		// tests.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(AuditHelperDPOTest.class);
		}
		
	    
	    setup = new EntityTestSetup(newSuite);
	    return setup;

	}
}

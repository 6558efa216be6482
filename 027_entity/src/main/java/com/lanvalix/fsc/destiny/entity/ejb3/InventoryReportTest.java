/*
 * Tests the InventoryReport entity, checking its report bytes both through getReportFile and in
 * the file named by getFileName. One test creates, reads, updates and deletes a report, checks the
 * file at each stage, and checks that the file is gone after the delete. Another test shows that
 * findByPartialID returns only the report linked to the given partial inventory. Each test seeds
 * TestPartialInventoryHistory rows through the static EntityTestSetup built in suite(), then
 * deletes its reports before removeAdds in finally.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class InventoryReportTest extends DestinyTestCase{
    
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	private static EntityTestSetup setup;

    public InventoryReportTest(String name) {
        super(name);
    }

   
    public void setUp() throws Exception {
    	super.setUp();
    }

    public void tearDown() throws Exception {
    	super.tearDown();
    }

    public void testFindByPrimaryKey() throws Exception {
       final String BLOB_DATA = "THIS SHOULD BE IN THE BLOB";
       final String BLOB_DATA2 = "Completely different";
       InventoryReport rpt = null;

       try{
    	   setup.trackAdds();

    	   // A partial inventory owned by the setup site's admin user; the report points to it
    	   // through partialID.
    	   TestPartialInventoryHistory inv =
    		   TestPartialInventoryHistory.getInstance(
			    		   EntityTestSetup.getSiteAdminUserID(setup.getSiteID()) );
			setup.add(inv);
    	   	rpt = new InventoryReport();
    	   	rpt.setPartialID(inv.getPartialID());
    	   	// The text is ASCII, so its 26 UTF-8 bytes decode back to the same string.
    	   	rpt.setReportFile(BLOB_DATA.getBytes("UTF-8"));
    	   	rpt = EJBHelper.create(rpt);
    	   	assertEquals(BLOB_DATA, new String(rpt.getReportFile(), "UTF-8"));
    	    // Besides the bytes held by the entity, the file it names must contain the same text.
    	    validateFileContents(BLOB_DATA, rpt.getFileName());

    	   	InventoryReport newReport = (InventoryReport) EJBHelper.findByPK(InventoryReport.class,rpt.getInventoryReportID());
    	   	assertNotNull(newReport);
    	   	assertEquals("PartialID", inv.getPartialID(), newReport.getPartialID());
    	   	assertEquals(BLOB_DATA, new String(newReport.getReportFile(), "UTF-8"));
    	    validateFileContents(BLOB_DATA, newReport.getFileName());
    	    
    	    //test update functionality
    	    newReport.setReportFile(BLOB_DATA2.getBytes("UTF-8"));
    	    EJBHelper.update(newReport);
    	    // The cache entry is dropped so that the findByPK below does not hand back the cached
    	    // entity.
    	    EJBHelper.invalidateEntityCache(InventoryReport.class,newReport.getPK());

    	    rpt = (InventoryReport) EJBHelper.findByPK(InventoryReport.class,newReport.getPK());
    	    assertNotNull(rpt);
    	    assertEquals("PartialID", inv.getPartialID(), rpt.getPartialID());
    	    assertEquals(BLOB_DATA2, new String(newReport.getReportFile(), "UTF-8"));
    	    validateFileContents(BLOB_DATA2, rpt.getFileName());
    	    // The path is saved before the delete so that the file's absence can be checked
    	    // afterwards.
    	    String fileName = rpt.getFileName();
    	    
    	    //clear the local cache
    	    EJBHelper.invalidateEntityCache(InventoryReport.class, rpt.getPK());
    	    EJBHelper.delete(rpt);
    	    File file = new File(fileName);
    	    // Deleting the report must also remove its file from disk.
    	    assertFalse(file.exists());
       }finally{
    	   // Covers a failure that happens before the delete above. deleteNoThrow is used so that
    	   // cleanup does not raise an exception of its own.
    	   EJBHelper.deleteNoThrow(rpt);
    	   setup.removeAdds();
       }
	}

	/**
	 * Opens the file at fileName, decodes its bytes as UTF-8 and asserts that they equal the
	 * expected text.
	 */
	private void validateFileContents(String BLOB_DATA, String fileName) throws FileNotFoundException,
			IOException, UnsupportedEncodingException {
		assertNotNull(fileName);
		File file = new File(fileName);
		InputStream stream = new FileInputStream(file);
		// A single read of up to 32 KB is compared. That is enough for the 26-byte and 20-byte
		// strings used here.
		byte[] bytes = new byte[32*1024];
		int length = stream.read(bytes);
		stream.close();
		String strData = new String(bytes, 0, length, "UTF-8");
    	assertEquals("Contents in file should be the same as the string.", BLOB_DATA, strData);
	}
    
    public void testFindByPartialID() throws Exception {
       final String BLOB_DATA = "THIS SHOULD BE IN THE BLOB";

       InventoryReport rpt = null;
       InventoryReport rpt2 = null;
       
       try{
    	   setup.trackAdds();

    	   TestPartialInventoryHistory inv =
    		   TestPartialInventoryHistory.getInstance(
			    		   EntityTestSetup.getSiteAdminUserID(setup.getSiteID()) );
			setup.add(inv);

			// A second partial inventory gets a report with identical content, so only partialID
			// tells the two reports apart.
			TestPartialInventoryHistory inv2 =
	    		   TestPartialInventoryHistory.getInstance(
				    		   EntityTestSetup.getSiteAdminUserID(setup.getSiteID()) );
				setup.add(inv2);
			
    	   	rpt = new InventoryReport();
    	   	rpt.setPartialID(inv.getPartialID());
    	   	rpt.setReportFile(BLOB_DATA.getBytes("UTF-8"));
    	   	rpt = EJBHelper.create(rpt);
    	   	
    	   	rpt2 = new InventoryReport();
    	   	rpt2.setPartialID(inv2.getPartialID());
    	   	rpt2.setReportFile(BLOB_DATA.getBytes("UTF-8"));
    	   	rpt2 = EJBHelper.create(rpt2);
    	   	
    	   	Collection<InventoryReport> coll = InventoryReport.findByPartialID(inv.getPartialID());
    	   	// A size of exactly 1 shows that rpt2, which has the other partialID, is excluded.
    	   	assertEquals(1, coll.size());
    	   	
    	   	Iterator<InventoryReport> iter = coll.iterator();
    	   	InventoryReport invRep = iter.next();
    	   	assertEquals("PartialID", inv.getPartialID(), invRep.getPartialID());
    	   	assertEquals("InventoryReportID", rpt.getInventoryReportID(), invRep.getInventoryReportID());
    	   	assertEquals(BLOB_DATA, new String(invRep.getReportFile(), "UTF-8"));
       }finally{
    	   EJBHelper.deleteNoThrow(rpt);
    	   EJBHelper.deleteNoThrow(rpt2);
    	   setup.removeAdds();
       }
    }

	/**
	 * this main method allows for single test execution.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		// Logging is configured before the runner starts.
		DestinyConfigurator.configure();

		String[] testCaseName = { InventoryReportTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * This tells the test framework to run a limited set of the test methods
	 * (only for the specified type)
	 * 
	 * @return
	 */
	public static Test suite() {

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// countTestCases() is 0 on a new suite, so this branch is always taken.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(InventoryReportTest.class);
		}

		setup = new EntityTestSetup(newSuite);

		return setup;
	}
}

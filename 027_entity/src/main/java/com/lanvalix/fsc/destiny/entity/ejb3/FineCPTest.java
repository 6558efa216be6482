package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Statement;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The unit tests for fines.
 */
final public class FineCPTest extends DestinyTestCase
{

	//
	// Constants
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";
	
    //
    // Class Variables
    /**
     * The setup to manage before/after and description for tests.
     */
    private static EntityTestSetup setup = null;

    //
    // Constructors
    public FineCPTest(String name)
    {
        super(name);
    }

    //
    // Set-up and cleanup
    protected void setUp() throws Exception
	{
		super.setUp();
	}

	protected void tearDown() throws Exception
	{
		// The statement is closed in finally whether or not creating it succeeds, before the
		// parent teardown runs.
		Statement stmt = null;
		try
		{
			stmt = setup.getConnection().createStatement();
		}
		finally
		{
			DbUtilCommon.closeNoThrow(stmt);
		}

		super.tearDown();
	}
    
    /**
     * The name lacks the "test" prefix, so JUnit 3 reflection does not collect this method as a
     * test. It loads 1,000,000 patrons and 100,000 bibs and then removes them in the finally
     * block.
     */
    public void AddWholeBunchOfPatronsAndBibs() throws Exception
    {
    	int i = 0;
		final int NUM_PATRONS_TO_ADD = 1000000;
		final int NUM_BIBS_TO_ADD = 100000;
		BibAndCopyID[] bibCopy = new BibAndCopyID[NUM_BIBS_TO_ADD];
		Long[] patronID = new Long[NUM_PATRONS_TO_ADD];
		
		try
		{
			for (i = 0; i < NUM_PATRONS_TO_ADD; i++)
			{
				patronID[i] = TestPatronHelper.addPatron(
						setup.getSiteID(), 
						"P 123" + i, 
						"First" + i,
						"last" + i);
				// Progress prints at i = 333333 and i = 666666 (1000000/3 and twice that).
				if (i ==(NUM_PATRONS_TO_ADD/3))
				{
					System.out.println("Patrons - one-third done");
				}
				if (i == ((NUM_PATRONS_TO_ADD)/3)*2)
				{
					System.out.println("Patrons - two-thirds done");
				}
			}
			for (i = 0; i < NUM_BIBS_TO_ADD; i++)
			{
				bibCopy[i] = TestBibAndCopyHelper.addBibAndCopy(
						setup.getSiteID(),
						"Test Title" + i,
						"Test Author" + i,
						2,
						"T a" + i,
						"FIC A" + i);
				// Progress prints at i = 33333 and i = 66666 (100000/3 and twice that).
				if (i == NUM_BIBS_TO_ADD/3)
				{
					System.out.println("Bibs - one-third done");
				}
				if (i == (NUM_BIBS_TO_ADD/3)*2)
				{
					System.out.println("Bibs - two-thirds done");
				}
			}
			i = 0;
		}
		finally
		{
			// Cleanup walks every array slot. Slots left unfilled by an exception during loading
			// hold null.
			for (i = 0; i < NUM_PATRONS_TO_ADD; i++)
			{
				TestPatronHelper.removePatron(
						patronID[i]);
			}
			
			for (i = 0; i < NUM_BIBS_TO_ADD; i++)
			{
				TestBibAndCopyHelper.removeBibAndCopy(
						bibCopy[i]);
			}
		}
	}
    
	public void testInsertUpdateFineTriggersCP() throws Exception
    {
		//create consortium...
		/* route details: 
		 * 1. create state data - repository, member, state textbook and copy
		 * 2. synchronize state data
		 * 3. add bibs, copies and patrons in the member, plus a copy of the state textbook
		 * 4. synchronize again
		 * 5. add a fine in the given member
		 * 6. update that fine's bib, copy, and patron
		 */
		
		TestStateRepository repository = TestStateRepository.getInstance();
    	TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    	TestBibAndCopy bnc = new TestBibAndCopy();
    	TestBibAndCopy bnc2 = new TestBibAndCopy();
    	TestStateTextbookAndCopy stbc = new TestStateTextbookAndCopy();
    	TestStateCopyTextbook sc = new TestStateCopyTextbook();
    	TestPatron patron = TestPatron.getInstance();
    	TestPatron patron2 = TestPatron.getInstance();
    	TestFine fine = TestFine.getInstance();
    	
    	try
    	{
    		// Tracking starts before the first add so that removeAdds in the finally block can
    		// undo every record this test created.
    		setup.trackAdds();

    		setup.add(repository);
        	setup.add(member);

        	// The repository is selected before stbc is added, so the textbook is created on the
        	// state side. The member is selected again below for the member's own data.
        	EntityTestSetup.useConsortiumMember(repository);
        	setup.add(stbc); 
        		//StateTextbook is added to BibMasterArchive with a stateBibID
        	Long stateCopyID = stbc.getTestCopy().getCopyID();
        		//StateTextbookAndCopy is added to CopyArchive with a stateCopyID
        	EntityTestSetup.runStateSynchronizationNow();
        		//Copy and bibmaster are now synchronized on state
        	
        	EntityTestSetup.useConsortiumMember(member);
    	    	// The two bibs get different types (3 and 4). The BibType asserts can then tell
    	    	// which bib's data was copied into BibMasterArchive.
    	    	bnc.setBibType(3);
    		bnc2.setBibType(4);
        	setup.add(bnc, member.getSiteID()); 
        	setup.add(patron, member.getSiteID());
        	setup.add(bnc2, member.getSiteID());
        	setup.add(patron2, member.getSiteID());
        		//These are now added to BibMasterArchive, CopyArchive, and PatronArchive as masters - they have no state ID
        	
        	sc.setStateCopyID(stateCopyID);
            // The state bib only gets a member bibID after the first synchronization. The lookup
            // must therefore come after runStateSynchronizationNow, and sc hangs off that bib.
            Long bibID = BibMaster.findByStateBibID(
                    stbc.getTestBib().stateBibID).getBibID();
        	sc.setBibID(bibID);
        	TestCopyHelper.addCopy(
                	member.getSiteID(), bibID, sc);
        		//This sc, with the stateCopyID and the masterBibID, is added as a child of the first stbc
        	EntityTestSetup.runStateSynchronizationNow();
    		//Copy and patron are now synchronized on state
        	
        		//Testing fine insert:
        	DbUtil.executeUpdate(setup.getConnection(),
	    				"DELETE FROM " +
	    				"BibMasterArchive" +
	    				" WHERE bibID = " +
	    				bnc.getBibID());
	    	// The fine's bib, copy and patron archive rows are deleted before the fine exists. Any
	    	// row found afterwards must therefore come from the fine insert itself.
	    	DbUtil.executeUpdate(setup.getConnection(),
	    			"DELETE FROM " +
		    	    	"CopyArchive" +
	    	    	" WHERE copyID = " +
	    	    	bnc.getCopyID());
	    	DbUtil.executeUpdate(setup.getConnection(),
		    			"DELETE FROM " +
			    	    	"PatronArchive" +
		    	    	" WHERE patronID = " +
		    	    	patron.getPatronID());

        	DbUtil.executeUpdate(setup.getConnection(),
    				"DELETE FROM " +
    				"BibMasterArchive" +
    				" WHERE bibID = " +
    				bnc2.getBibID());
    	    DbUtil.executeUpdate(setup.getConnection(),
    	    			"DELETE FROM " +
    		    	    	"CopyArchive" +
    	    	    	" WHERE copyID = " +
    	    	    	bnc2.getCopyID());
    	    DbUtil.executeUpdate(setup.getConnection(),
    		    		"DELETE FROM " +
    			    	    "PatronArchive" +
    		    	    	" WHERE patronID = " +
    		    	    	patron2.getPatronID());
        	
    	    
        	fine.setBibID(bnc.getBibID());
        	fine.setCopyID(bnc.getCopyID());
        	fine.setPatronID(patron.getPatronID());
        	// The fine points at bnc and patron, whose archive rows were just removed. The asserts
        	// below expect exactly one row each, so the insert must recreate them once.
        	setup.add(fine, member.getSiteID());
        		//Fine is added while its related archive records are missing
        	
        	assertEquals(1,
        	        DbUtil.getQueryCount(
        	                setup.getConnection(),
        	                "SELECT COUNT(*) FROM " +
        	                "BibMasterArchive" +
        	                " WHERE bibID = " + bnc.getBibID()));
        	
        	assertEquals(1,
    	        DbUtil.getQueryCount(
    	                setup.getConnection(),
    	                "SELECT COUNT(*) FROM " +
    	                	"CopyArchive" +
    	                " WHERE copyID = " + bnc.getCopyID()));
        	
        	assertEquals(1,
	        	DbUtil.getQueryCount(
	        			setup.getConnection(),
	        			"SELECT COUNT(*) FROM " +
			    	   		"PatronArchive" +
	        		    " WHERE patronID = " + patron.getPatronID()));
        	
        	// This matches on bnc's type as well as its ID. It shows the recreated archive row
        	// carries the live bib's values, not just its key.
        	assertEquals(1,
	            DbUtil.getQueryCount(
	                    setup.getConnection(),
	                    "SELECT COUNT(*) FROM " +
	                    "BibMasterArchive" +
	                    " WHERE bibID = " + bnc.getBibID() + " AND BibType = " 
	                    	+ bnc.getBibType()));
            	//These prove that the fine insert does in fact generate all the related records

        	//Testing fine update:
        	DbUtil.executeUpdate(setup.getConnection(), 
        			"UPDATE " +
        			"Fine" +
        			" SET BibID = " +  
        			bnc2.getBibID() + ", copyID = " +
        			bnc2.getCopyID() + ", patronID = " +
        			patron2.getPatronID() + " WHERE fineID = " +
        			fine.getFineID());
        	
        		//Passes the test vars to update the fine record
        	
        	assertEquals(1,
        	        DbUtil.getQueryCount(
        	                setup.getConnection(),
        	                "SELECT COUNT(*) FROM " +
	        	                	"BibMasterArchive" +
	        	                " WHERE bibID = " + bnc2.getBibID()));
	        	
	        assertEquals(1,
    	        DbUtil.getQueryCount(
    	                setup.getConnection(),
    	                "SELECT COUNT(*) FROM " +
    	                	"CopyArchive" +
    	                " WHERE copyID = " +
    	                bnc2.getCopyID()));

            assertEquals(1,
	        	DbUtil.getQueryCount(
	        			setup.getConnection(),
	        			"SELECT COUNT(*) FROM " +
			    	   		"PatronArchive" +
	        		    " WHERE patronID = " + patron2.getPatronID()));
	        
	        assertEquals(1,
	            DbUtil.getQueryCount(
	                    setup.getConnection(),
	                    "SELECT COUNT(*) FROM " +
	                    "BibMasterArchive" +
	                    " WHERE bibID = " + bnc2.getBibID() + " AND BibType = "
	                    	+ bnc2.getBibType()));
            
            //Update with state-master records:
            DbUtil.executeUpdate(setup.getConnection(), 
        			"UPDATE " +
        			"Fine" +
        			" SET BibID = " +  
        			sc.getBibID() + ", copyID = " +
        			sc.getCopyID() + ", patronID = " +
        			patron2.getPatronID() + " WHERE fineID = " +
        			fine.getFineID());

            // The sc bib and copy rows were never deleted and still carry the state IDs from
            // synchronization. A count of 1 means the update neither dropped nor duplicated them.
            assertEquals(1,
    	            DbUtil.getQueryCount(
    	                    setup.getConnection(),
    	                    "SELECT COUNT(*) FROM " +
    	                    "BibMasterArchive" +
    	                    " WHERE bibID = " + sc.getBibID() +
    	                    " AND stateBibID = " +
    	                    stbc.getTestBib().getStateBibID()));
            
            assertEquals(1,
        	        DbUtil.getQueryCount(
        	                setup.getConnection(),
        	                "SELECT COUNT(*) FROM " +
        	                	"CopyArchive" +
        	                " WHERE copyID = " +
        	                sc.getCopyID() +
        	                " AND stateCopyID = " +
        	            	sc.getStateCopyID()));
   
            // patron2 is unchanged by the second update, and its row already exists from the first
            // update. The count must stay at 1.
            assertEquals(1,
    	        	DbUtil.getQueryCount(
    	        			setup.getConnection(),
    	        			"SELECT COUNT(*) FROM " +
    			    	   		"PatronArchive" +
    	        		    " WHERE patronID = " + patron2.getPatronID()));
    	      
    	}
    	//Clean up
    	finally
    	{
    		// The test switches back to the consortium before removing what it added. Records were
    		// created under both the repository and the member.
    		setup.useConsortium();
    		setup.removeAdds();
    	}
	}
    
            
    /**
     * Run the tests.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = {FineCPTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Creates the test suite.
     *
     * @return the test suite wrapped in its entity setup
     */
    public static Test suite()
    {
    	String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Use the specific test methods of this class when a test type is
        // given or the suite has no test cases.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1){
        	// A freshly built TestSuite holds no tests, so countTestCases() is 0 here and this
        	// branch is always taken.
        	newSuite = getSpecificTestMethods(FineCPTest.class);
        }
        
		// Test methods read this static field, so suite() must run before any of them. A test
		// started some other way finds setup still null.
		setup = new EntityTestSetup(newSuite);
		
        return setup;
    }
}

package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeading;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeadingBibMasterJoin;
import com.lanvalix.fsc.destiny.entity.data.TestVopacSubject;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UpdateVopacSubjectsJobletTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static EntityTestSetup setup = null;
    
    // Setup a database connection to be used in each test
    
    private Connection conn = null;


    
    public UpdateVopacSubjectsJobletTest(String name) {
	super(name);
    }


    /**
     * We need a database connection for every test so do that in setUp.
     */
    
    protected void setUp() throws Exception {
	super.setUp();
	this.conn = this.setup.getConnection();
	// Disabling the background job keeps it from consuming PendingVopacSubject rows or rebuilding
	// headings while a test is counting them, so the counts stay deterministic.
	UpdateVopacSubjectsJoblet.disableForMyContext(); // stop the job service which runs Vopac updates.
	// Join rows refer to headings and headings to subjects, so rows that refer to others are
	// deleted first.
	DbUtil.executeUpdate(this.conn, "DELETE FROM PendingVopacSubject");
        DbUtil.executeUpdate(this.conn, "DELETE FROM VopacHeadingBibMasterJoin");
        DbUtil.executeUpdate(this.conn, "DELETE FROM VopacHeading");
        DbUtil.executeUpdate(this.conn, "DELETE FROM VopacSubject");
	this.conn = this.setup.getConnection();
    }


    /**
     * Clean up our database changes.  Let the default tearDown apply
     * any tracked deletes.
     */
    
    protected void tearDown() throws Exception
    {
	DbUtil.executeUpdate(this.conn, "DELETE FROM PendingVopacSubject");
        DbUtil.executeUpdate(this.conn, "DELETE FROM VopacHeadingBibMasterJoin");
        DbUtil.executeUpdate(this.conn, "DELETE FROM VopacHeading");
        DbUtil.executeUpdate(this.conn, "DELETE FROM VopacSubject");
	// This runs after the tables are cleared, so a re-enabled job finds nothing left over, and
	// later tests start with the job enabled.
	UpdateVopacSubjectsJoblet.enableForMyContext(); // allow the job service to run Vopac updates.
	super.tearDown();
    }


    public void testChunking() throws Exception
    {
	Integer chunkSize = new Integer(2);

	try {
	    // Change the default chunk size to a small value for testing.

	    this.setup.trackAdds();
	    // With max records per run at 2 and 5 bibs, one run should write 2 join rows and leave 5 -
	    // 2 = 3 pending rows.
	    TestSystemProperty chunkSizeProp = new TestSystemProperty(UpdateVopacSubjectsJoblet.CHUNK_SIZE_KEY, "1");
	    this.setup.add(chunkSizeProp); // add to next before property save

	    // Change the max records per run
	    
	    TestSystemProperty maxPerRunProp = new TestSystemProperty(UpdateVopacSubjectsJoblet.MAX_RECORDS_PER_RUN_KEY, chunkSize.toString());
	    this.setup.add(maxPerRunProp); // add to next before property save

	    // Create lots of bibs
	    
	    TestBib[] bibs = TestBib.createArray(5);
	    this.setup.add(bibs); // N.B. test bibs use the "default"

	    // Make sure there are no Vopac headings set up yet for these bibs.

	    long count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin");
	    assertEquals("Wrong number of initial Vopac join entries", 0L, count);

	    // The action!!!
	    
	    UpdateVopacSubjectsJoblet joblet = new UpdateVopacSubjectsJoblet();
	    // A single run should stop at the per-run limit rather than process every pending bib.
	    joblet.run(false);

	    // We should have Vopac heading entries built for the chunk size first

	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin");
	    assertEquals("Wrong number updated Vopac join entries", chunkSize.longValue(), count);
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM PendingVopacSubject");
	    assertEquals("Wrong number of updated Pending Vopac subject entries", bibs.length - chunkSize.longValue(), count);
	}
	finally {
	    this.setup.removeAdds();
	}
    }
    
    
    public void testRunMethod() throws Exception
    {
	try {
	    this.setup.trackAdds();

	    // First create some bibs
	    
	    TestBib[] bibs = TestBib.createArray(5);
	    this.setup.add(bibs); // N.B. test bibs use the "default"

	    // Create a Vopac subject entry without any subject headings
	    // nor bib joins and track it's addition.
	    
	    TestVopacSubject subject = new TestVopacSubject();
	    this.setup.add(subject);

	    // Create a Vopac heading entry as well with a
	    // non-matching bibID (No such bibID).  We track the heading
	    // since we will be verifying it gets automatically deleted.

	    TestVopacHeading heading = new TestVopacHeading(subject);
	    this.setup.add(heading);
	    
	    // Create a Vopac heading link to a non-existing bibID.
	    
	    Long deletedBibID = new Long(bibs[4].getBibID().longValue() + 1);
	    TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(heading, deletedBibID);
	    this.setup.add(join);
	    
	    // Create a Pending subject record for the non-existing bibID
	    
	    DbUtil.executeUpdate(this.conn, "INSERT INTO PendingVopacSubject(bibID) VALUES(" + deletedBibID + ")");

	    // Make sure that we have one empty subject heading that needs to be deleted
	    
	    long count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + subject.getData() + "'");
	    // The subject starts with one row so the later check for zero shows it was deleted.
	    assertEquals("Wrong number of orphaned Vopac subjects", 1, count);
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin");
	    assertEquals("Wrong number of initial Vopac join entries", 1, count);

	    // The action!!!
	    
	    UpdateVopacSubjectsJoblet joblet = new UpdateVopacSubjectsJoblet();
	    joblet.run(false);
	    
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin");
	    // Five real bibs give 5 joins. The join to the missing bib is dropped rather than counted,
	    // so the total is not 6, and its pending row is cleared too.
	    assertEquals("Wrong number updated Vopac join entries", bibs.length, count);
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM PendingVopacSubject");
	    assertEquals("Wrong number of updated Pending Vopac subject entries", 0, count);
	    
	    // Verify that the orphaned heading was deleted
	    
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacHeading WHERE VopacHeadingID = " +  heading.getVopacHeadingID());
	    // This heading's only join pointed at the missing bib, so the run removes the heading, and
	    // then the subject that no longer has any heading.
	    assertEquals("Orphaned Vopac heading should be gone", 0L, count);
	    
	    // Verify that an orphaned subject was deleted
	    
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + subject.getData() + "'");
	    assertEquals("Orphaned Vopac subject should be gone", 0L, count);
	}
	finally {
	    this.setup.removeAdds();
	}
    }


    /**
     * We need JobService for the bib index to clear the
     * PendingVopacSubject table after a new bib is added.
     */

    
    public void testUsingJobService() throws Exception
    {
	// Start the JobService running Vopac subject updates

	UpdateVopacSubjectsJoblet.enableForMyContext();

	try {
	    this.setup.trackAdds();

	    // Add a new bib record

	    TestBib bib = new TestBib();
	    this.setup.add(bib);

	    // Post a JobService request to index any new bibs.
	    
	    UpdateVopacSubjectsJoblet.waitForOfflineUpdateVopacSubjects();
	    
	    // Verify that the data in the Vopac subject tables matches the bib

	    long count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin");
	    // After the wait returns, the one new bib should have exactly one join and no pending row.
	    assertEquals("Wrong number updated Vopac join entries", 1, count);
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM PendingVopacSubject");
	    assertEquals("Wrong number of updated Pending Vopac subject entries", 0, count);
	}
	finally {
	    this.setup.removeAdds();
	}
    }

    
    /**
     * Test that duplicate mappings and strings all get cleaned up here.
     */

    public void testCompleteCleanup() throws Exception
    {
	// Create a new bib.

	TestBib bib = new TestBib();

	// Create some exiting headings with names.

	String[] subjects = {
   		"Olympics",
   		"Greece",
   		"Ancient"
	};
	
	try {
	    this.setup.trackAdds();
	    
	    String[] subjectNames = { subjects[0], subjects[1], subjects[2] };
	    
	    // Create a duplicated set of headings in the database.
	    
	    TestVopacSubject extraSubject = new TestVopacSubject("XXX");
	    this.setup.add(extraSubject); // May have partial numbers of extra ones.
	    TestVopacSubject[] dupSubjects = TestVopacSubject.createArray(subjectNames);
	    this.setup.add(dupSubjects);
	    
	    // Now setup parent/child heirarchy on the subjects

	    TestVopacHeading[] dupHeadings = TestVopacHeading.createArray(dupSubjects);
	    // Each heading's parent is the one added before it, giving a chain Olympics > Greece >
	    // Ancient whose first heading has no parent.
	    Long parentID = null;
	    for (int i = 0; i < dupHeadings.length; i++)
	    {
		dupHeadings[i].setParentID(parentID);
		this.setup.add(dupHeadings[i]);
		parentID = dupHeadings[i].getVopacHeadingID();
	    }

	    // Add a new bib so we can map it to the second heading.
	    
	    this.setup.add(bib);

	    // Map bib to one of the extra headings.  N.B. this XREF is
	    // done outside of the Vopac classes so the extras will
	    // potentially be hanging around to create duplicate.
	    
	    TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(dupHeadings[1], bib.getBibID());
	    this.setup.add(join);
	    
	    // Simulate the same data being used again in another join.

	    TestVopacHeadingBibMasterJoin join2 = new TestVopacHeadingBibMasterJoin(dupHeadings[1], new Long(bib.getBibID().longValue() + 1));
	    this.setup.add(join2);
	    
	    // Just poke -1 into the PendingVopacSubject just to make
	    // sure the joblet won't get in an infinite loop.
	    
	    DbUtil.executeUpdate(this.conn, "INSERT INTO PendingVopacSubject(bibID) VALUES(-1)");
	    
	    // And run the joblet to clean up the dups.
	    
	    UpdateVopacSubjectsJoblet joblet = new UpdateVopacSubjectsJoblet();
	    joblet.runNowForTest();
	    
	    // Only the subject built from the bib survives. "XXX" and the three duplicates are gone,
	    // so the whole table holds 1 row and it matches bib.subject.
	    assertEquals("Should have exactly 1 Vopac subject entries", 1,
		    DbUtil.getQueryCount(this.conn, "SELECT COUNT(*) FROM VopacSubject"));
	    assertEquals("Should have exactly 1 Vopac subject entries", 1,
		    DbUtil.getQueryCount(this.conn, "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + bib.subject + "'"));
	    assertEquals("Should have exactly 1 Vopac headings entries", 1,
		    DbUtil.getQueryCount(this.conn, "SELECT COUNT(*) FROM VopacHeading"));
	    // join2 pointed at a bib ID with no bib, so only the join for the real bib remains.
	    assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 1,
		    DbUtil.getQueryCount(this.conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin"));
	    assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 1,
		    DbUtil.getQueryCount(this.conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID()));
   	}
	finally {
	    this.setup.removeAdds();
	}
    }


    /**
     * We do not need the JobService for the bib index to clear the
     * PendingVopacSubject table after a new bib is added.
     */
    
    public void testUsingJobTestOnly() throws Exception
    {
	try {
	    this.setup.trackAdds();

	    // Add a new bib record

	    TestBib bib = new TestBib();
	    this.setup.add(bib);

	    // Run the joblet directly to index any new bibs.
	    
	    UpdateVopacSubjectsJoblet joblet = new UpdateVopacSubjectsJoblet();
	    joblet.runNowForTest();

	    // Verify that the data in the Vopac subject tables matches the bib

	    long count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin");
	    assertEquals("Wrong number updated Vopac join entries", 1, count);
	    count = DbUtil.getQueryCount(this.conn,
		    "SELECT COUNT(*) FROM PendingVopacSubject");
	    assertEquals("Wrong number of updated Pending Vopac subject entries", 0, count);
	}
	finally {
	    this.setup.removeAdds();
	}
    }
    
    
    public static void main(String[] args)
    {
	// Set before the runner starts so it applies to every test in the run.
	System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
	
	String[] testCaseName = { UpdateVopacSubjectsJobletTest.class.getName() };

	DestinyConfigurator.configure();
	DestinyTestRunner.main(testCaseName);
    }


    public static Test suite()
    {
	String testType = System.getProperty("test_type");
	
	TestSuite newSuite = new TestSuite();
	newSuite.addTest(new UpdateVopacSubjectsJobletTest("testChunking"));
	newSuite.addTest(new UpdateVopacSubjectsJobletTest("testRunMethod"));
	newSuite.addTest(new UpdateVopacSubjectsJobletTest("testUsingJobService"));
	newSuite.addTest(new UpdateVopacSubjectsJobletTest("testCompleteCleanup"));
	newSuite.addTest(new UpdateVopacSubjectsJobletTest("testUsingJobTestOnly"));

	// When test_type is set, or the suite ends up empty, the method list comes from
	// getSpecificTestMethods instead of the fixed list above.
	if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
	    newSuite = getSpecificTestMethods(UpdateVopacSubjectsJobletTest.class);
	
	// Every test's setUp reads this static field for its connection, so suite() must run before
	// any test or setUp fails on null.
	setup = new EntityTestSetup(newSuite);
	return setup;
    }

}

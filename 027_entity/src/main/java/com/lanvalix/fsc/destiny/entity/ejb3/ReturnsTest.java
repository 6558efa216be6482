/*
 * Exercises the Returns entity against a live database. Each test builds Returns rows, and in the
 * archive tests also ReturnBibs and ReturnBibCopies rows tied to textbook copies, then saves them
 * through EJBHelper and reads them back by key, by finder or by SQL count. Static suite() wraps
 * the chosen test methods in an EntityTestSetup and keeps it in a static field. The archive,
 * field-size and uniqueness tests take a connection, the site ID and add tracking from that field.
 * tearDown deletes the returns that Returns.findAllForState reports, so the next test's finder
 * counts are not inflated by rows left behind.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test Case for testing the Returns Entity Bean
 * 
 */

public final class ReturnsTest extends DestinyTestCase
{
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	
	/**
	 * Assigned only in suite(), so a test that reaches setup.getConnection() or setup.trackAdds()
	 * needs the class to run through suite(); otherwise the field is still null and the first use
	 * throws a NullPointerException. Being static, one instance is shared by every test in the
	 * run.
	 */
	private static EntityTestSetup setup;
	
	/**
	 * Constructor for ReturnsTest.
	 * @param name
	 */
	public ReturnsTest(String name) { super(name); }

	/**
	 * Prepare the test.
	 */
	public void setUp() throws Exception { super.setUp(); }

	/**
	 * Clean up after the test.
	 */
	public void tearDown() throws Exception 
	{
		// Every return that findAllForState reports is deleted before the superclass tears down.
		// testFindAllForState asserts an exact size of 2, so a return left by an earlier test and
		// still reported by this finder would break that count.
		Collection newReturns = Returns.findAllForState();
		Iterator i = newReturns.iterator();
		while( i.hasNext() )
		{
			Returns r = (Returns)i.next();
			// Deletion goes through EJBHelper, the same path the tests use to create rows, one
			// entity per loop pass; a failure here throws out of tearDown before super.tearDown()
			// runs.
			EJBHelper.delete( r );
		}
		super.tearDown();
	}

	public void testFindByPrimaryKey() throws Exception
	{
	    // Captured once before create so the same Timestamp can be compared with what is read
	    // back; the assertion at the end of the read-back checks that the stored status date
	    // round-trips unchanged.
	    Timestamp status = TimestampHelper.getNow();
	    
		Returns returns = new Returns();
		returns.setName("Test Return");
		returns.setStateReturnID(new Long(2));
		returns.setUserID( new Long( 1 ) );
		returns.setFromMemberID(new Long(101));
		returns.setFromSiteID(new Long(102));
		returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
		returns.setJobID(new Long(10));
		returns.setNumberOfBoxes(2L);
		returns.setCurrentStatusDate( status );
		// The instance returned by create replaces the local one, because getPK() below is read
		// from it and the later update is applied to it.
		returns = EJBHelper.create(returns);

		// A fresh lookup by primary key, so the assertions compare stored values with the values
		// that were set, not the object with itself.
		Returns newReturn = (Returns)EJBHelper.findByPK(Returns.class, returns.getPK());
		
		assertEquals(returns.getName(),newReturn.getName());
		assertEquals(returns.getUserID(),newReturn.getUserID());
		assertEquals(returns.getFromMemberID(),newReturn.getFromMemberID());
		assertEquals(returns.getFromSiteID(),newReturn.getFromSiteID());
		assertEquals(returns.getStatus(),newReturn.getStatus());
		assertEquals(returns.getStateReturnID(),newReturn.getStateReturnID());
		assertEquals(returns.getJobID(),newReturn.getJobID());
		assertEquals(returns.getNumberOfBoxes(),newReturn.getNumberOfBoxes());
		assertEquals(returns.getNumberOfBoxes(),newReturn.getNumberOfBoxes());
		assertEquals(status, newReturn.getCurrentStatusDate());
		// The created timestamp is not set by the test, so a non-null value shows create filled it
		// in; it is kept to check that the update below leaves it alone.
		Timestamp ts = newReturn.getCreated();
		assertNotNull(ts);
		
		// Test Update
		returns.setEmail("lkasdj");
		// Clearing a value that was set (10) checks that update writes nulls through rather than
		// skipping unset fields; the assertNull after the re-read confirms it.
		returns.setJobID(null);
		returns = EJBHelper.update(returns);
		
		newReturn = (Returns)EJBHelper.findByPK(Returns.class, returns.getPK());
		assertEquals(returns.getEmail(),newReturn.getEmail());
		// Update must not touch the created timestamp: the value read after create has to equal
		// the value read after update.
		assertEquals(ts,newReturn.getCreated());
		assertNull(newReturn.getJobID());
	}
	
	/**
	 * Checks that a return created with NumberOfBoxes but no received count comes back with
	 * NumberOfBoxesReceived equal to NumberOfBoxes.
	 */
	public void testCreateReturnPopulatesNumberOfBoxesReceived() throws Exception
	{
		Returns returns = new Returns();
		returns.setName("Test Return");
		returns.setStateReturnID(new Long(2));
		returns.setUserID( new Long( 1 ) );
		returns.setFromMemberID(new Long(101));
		returns.setFromSiteID(new Long(102));
		returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
		returns.setJobID(new Long(10));
		// Only NumberOfBoxes is set (2); NumberOfBoxesReceived is left alone, so the later
		// assertion that it also reads 2 shows the value is filled in on create.
		returns.setNumberOfBoxes(2L);
		returns = EJBHelper.create(returns);

		Returns newReturn = (Returns)EJBHelper.findByPK(Returns.class, returns.getPK());
		assertEquals(returns.getName(),newReturn.getName());
		assertEquals(returns.getUserID(),newReturn.getUserID());
		assertEquals(returns.getFromMemberID(),newReturn.getFromMemberID());
		assertEquals(returns.getFromSiteID(),newReturn.getFromSiteID());
		assertEquals(returns.getStatus(),newReturn.getStatus());
		assertEquals(returns.getStateReturnID(),newReturn.getStateReturnID());
		assertEquals(returns.getJobID(),newReturn.getJobID());
		assertEquals(returns.getNumberOfBoxes(),newReturn.getNumberOfBoxes());
		// Compares the boxes sent on the original with the boxes received on the stored copy: 2
		// set on NumberOfBoxes must read back as 2 received.
		assertEquals(returns.getNumberOfBoxes(),newReturn.getNumberOfBoxesReceived());
		Timestamp ts = newReturn.getCreated();
		assertNotNull(ts);
	}
	
	/**
	 * Two UNSENT returns are saved and the finder must report exactly both, in creation order: the
	 * first element is checked against returns and the second against returns2.
	 */
	public void testFindAllForState() throws Exception
	{
		Returns returns = new Returns();
		returns.setName("Test Return");
		returns.setStateReturnID(new Long(2));
		returns.setUserID( new Long( 1 ) );
		returns.setFromMemberID(new Long(101));
		returns.setFromSiteID(new Long(102));
		// Only the first return gets a carrier ID, so only the first element's carrier ID is
		// compared.
		returns.setStateCarrierID(new Long( 1 ));
		returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
		
		Returns returns2 = new Returns();
		returns2.setName("Test Return2");
		returns2.setStateReturnID(new Long(3));
		returns2.setUserID( new Long( 1 ) );
		returns2.setFromMemberID(new Long(103));
		returns2.setFromSiteID(new Long(106));
		returns2.setStatus(ReturnsSpecs.STATUS_UNSENT);
		
		// Saving order matters because the iterator checks below assume returns comes back before
		// returns2.
		returns = EJBHelper.create(returns);
		returns2 = EJBHelper.create(returns2);
		
		Collection newReturns = Returns.findAllForState();
		// The exact size of 2 depends on tearDown having removed the returns of earlier tests.
		assertEquals("Should contain one return",2,newReturns.size());
		
		Iterator iter = newReturns.iterator();
		Returns newReturn = null;
		newReturn = (Returns)iter.next();
		
		assertEquals(returns.getName(),newReturn.getName());
		assertEquals(returns.getUserID(),newReturn.getUserID());
		assertEquals(returns.getFromMemberID(),newReturn.getFromMemberID());
		assertEquals(returns.getFromSiteID(),newReturn.getFromSiteID());
		assertEquals(returns.getStatus(),newReturn.getStatus());
		assertEquals(returns.getStateReturnID(),newReturn.getStateReturnID());
		assertEquals(returns.getStateCarrierID(),newReturn.getStateCarrierID());
		Timestamp ts = newReturn.getCreated();
		assertNotNull(ts);
		
		newReturn = (Returns)iter.next();
		
		assertEquals(returns2.getName(),newReturn.getName());
		assertEquals(returns2.getUserID(),newReturn.getUserID());
		assertEquals(returns2.getFromMemberID(),newReturn.getFromMemberID());
		assertEquals(returns2.getFromSiteID(),newReturn.getFromSiteID());
		assertEquals(returns2.getStatus(),newReturn.getStatus());
		assertEquals(returns2.getStateReturnID(),newReturn.getStateReturnID());
		ts = newReturn.getCreated();
		assertNotNull(ts);
	}
	
	/**
	 * Two returns with state return IDs 2 and 3 are saved; looking up 3 must give back returns2,
	 * and the ReturnID check shows it is the same row and not merely one with equal fields.
	 */
	public void testFindByStateReturnID() throws Exception
	{
		Returns returns = new Returns();
		returns.setName("Test Return");
		returns.setStateReturnID(new Long(2));
		returns.setUserID( new Long( 1 ) );
		returns.setFromMemberID(new Long(101));
		returns.setFromSiteID(new Long(102));
		returns.setStateCarrierID(new Long(1));
		returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
		
		Returns returns2 = new Returns();
		returns2.setName("Test Return2");
		returns2.setStateReturnID(new Long(3));
		returns2.setUserID( new Long( 1 ) );
		returns2.setFromMemberID(new Long(103));
		returns2.setFromSiteID(new Long(106));
		returns2.setStatus(ReturnsSpecs.STATUS_UNSENT);
		
		returns = EJBHelper.create(returns);
		returns2 = EJBHelper.create(returns2);
		
		// The ID passed in comes from the saved returns2 (3), so a finder that ignored its
		// argument or matched the first row (2) would fail the ReturnID assertion.
		Returns newReturn = Returns.findByStateReturnID(returns2.getStateReturnID());

		assertEquals(returns2.getReturnID(),newReturn.getReturnID());
		assertEquals(returns2.getName(),newReturn.getName());
		assertEquals(returns2.getUserID(),newReturn.getUserID());
		assertEquals(returns2.getFromMemberID(),newReturn.getFromMemberID());
		assertEquals(returns2.getFromSiteID(),newReturn.getFromSiteID());
		assertEquals(returns2.getStatus(),newReturn.getStatus());
	}

	/**
	 * Builds a return with three bibs and four copy rows, moves it to COMPLETED and expects all of
	 * them copied into the archive tables: 1 return, 3 bibs and 4 copies for this ReturnID.
	 */
	public void testReturnArchiveIsPopulatedOnCompletionAtDisrict() throws Exception
	{
		// The raw connection is used only for the COUNT queries against the archive tables, which
		// are read directly rather than through entities.
		Connection conn = setup.getConnection();
		
		try {

			// Called before any test data is added, so the removeAdds call in the finally block
			// can undo this test's additions even when an assertion fails.
			setup.trackAdds();
			// Two copies whose barcodes are nulled before setup.add, so they are stored
			// unbarcoded; this bib is later described by counts on rb1 and gets no ReturnBibCopies
			// rows.
			TestTextbookBibAndCopies textCopies1 = TestTextbookBibAndCopies.create( 2 );

			// Unbarcoded
			for( int i = 0; i < textCopies1.copies.length; i++ )
				textCopies1.copies[i].setBarcode(null);
			
			setup.add( textCopies1 );

			// Three barcoded copies; each becomes one ReturnBibCopies row (rbc1 to rbc3) with
			// mixed received flags.
			TestTextbookBibAndCopies textCopies2 = TestTextbookBibAndCopies.create( 3 );
			setup.add( textCopies2 );

			TestTextbookBibAndCopies textCopies3 = TestTextbookBibAndCopies.create( 1 );
			setup.add( textCopies3 );

			Returns returns = new Returns();
			returns.setName("Test Return");
			returns.setStateReturnID(new Long(2));
			returns.setUserID( new Long( 1 ) );
			returns.setFromMemberID(new Long(101));
			returns.setFromSiteID(new Long(102));
			returns.setStateCarrierID(new Long(1));
			returns.setStatus(ReturnsSpecs.STATUS_INWAREHOUSE);
			// Replaces the 102 set above, so the return points at the site that setup created.
			returns.setFromSiteID(setup.getSiteID());
			returns = EJBHelper.create(returns);

			ReturnBibs rb1 = new ReturnBibs();
			rb1.setBibID( textCopies1.getBibID() );
			rb1.setReturnID( returns.getReturnID() );
			rb1.setEdition( textCopies1.getTestBib().getEdition() );
			rb1.setIsbn( textCopies1.getTestBib().getIsbnDisplayable() );
			rb1.setPublisher( textCopies1.getTestBib().getPublisherName() );
			rb1.setTitle( textCopies1.getTestBib().getTitle() );
			rb1.setTitleSortable( textCopies1.getTestBib().getIsbnDisplayable() );
			// Unbarcoded count 2 (the copy array length) of which 1 was received, so this bib is
			// partly received.
			rb1.setUnbarcodedCopyCount( new Long(textCopies1.copies.length));
			rb1.setReceivedUnbarcodedCopyCount( 1L );
			rb1.setStatus( 3 );
			rb1 = EJBHelper.create( rb1 );


			ReturnBibs rb2 = new ReturnBibs();
			rb2.setBibID( textCopies2.getBibID() );
			rb2.setReturnID( returns.getReturnID() );
			rb2.setEdition( textCopies2.getTestBib().getEdition() );
			rb2.setIsbn( textCopies2.getTestBib().getIsbnDisplayable() );
			rb2.setPublisher( textCopies2.getTestBib().getPublisherName() );
			rb2.setTitle( textCopies2.getTestBib().getTitle() );
			rb2.setTitleSortable( textCopies2.getTestBib().getIsbnDisplayable() );
			// This bib's copies are tracked one by one through ReturnBibCopies, so both unbarcoded
			// counts are left null.
			rb2.setUnbarcodedCopyCount( null );
			rb2.setReceivedUnbarcodedCopyCount( null );
			rb2.setStatus( 2 );
			rb2 = EJBHelper.create( rb2 );

			ReturnBibs rb3 = new ReturnBibs();
			rb3.setBibID( textCopies3.getBibID() );
			rb3.setReturnID( returns.getReturnID() );
			rb3.setEdition( textCopies3.getTestBib().getEdition() );
			rb3.setIsbn( textCopies3.getTestBib().getIsbnDisplayable() );
			rb3.setPublisher( textCopies3.getTestBib().getPublisherName() );
			rb3.setTitle( textCopies3.getTestBib().getTitle() );
			rb3.setTitleSortable( textCopies3.getTestBib().getIsbnDisplayable() );
			rb3.setUnbarcodedCopyCount( null );
			rb3.setReceivedUnbarcodedCopyCount( null );
			rb3.setStatus( 1 );
			rb3 = EJBHelper.create( rb3 );

			// Copy rows are created only for textCopies2 (3 rows) and textCopies3 (1 row), giving
			// the 4 rows expected in ReturnBibCopiesArchive.
			ReturnBibCopies rbc1 = new ReturnBibCopies();
			rbc1.setBibID(textCopies2.getBibID());
			rbc1.setReturnID( returns.getReturnID() );
			rbc1.setBarcode( textCopies2.copies[0].getBarcode());
			rbc1.setSortableBarcode(textCopies2.copies[0].getBarcode());
			rbc1.setReceived(true);
			rbc1 = EJBHelper.create(rbc1);
			
			ReturnBibCopies rbc2 = new ReturnBibCopies();
			rbc2.setBibID(textCopies2.getBibID());
			rbc2.setReturnID( returns.getReturnID() );
			rbc2.setBarcode( textCopies2.copies[1].getBarcode());
			rbc2.setSortableBarcode(textCopies2.copies[1].getBarcode());
			// Copies not received are still expected in the archive: the count of 4 includes rbc2
			// and rbc4.
			rbc2.setReceived(false);
			rbc2 = EJBHelper.create(rbc2);

			ReturnBibCopies rbc3 = new ReturnBibCopies();
			rbc3.setBibID(textCopies2.getBibID());
			rbc3.setReturnID( returns.getReturnID() );
			rbc3.setBarcode( textCopies2.copies[2].getBarcode());
			rbc3.setSortableBarcode(textCopies2.copies[2].getBarcode());
			rbc3.setReceived(true);
			rbc3 = EJBHelper.create(rbc3);

			ReturnBibCopies rbc4 = new ReturnBibCopies();
			rbc4.setBibID(textCopies3.getBibID());
			rbc4.setReturnID( returns.getReturnID() );
			rbc4.setBarcode( textCopies3.copies[0].getBarcode());
			rbc4.setSortableBarcode(textCopies3.copies[0].getBarcode());
			rbc4.setReceived(false);
			rbc4 = EJBHelper.create(rbc4);

			
			// Mark as Completed
            returns.setStatus(ReturnsSpecs.STATUS_COMPLETED);
            // The status change is the only step between building the data and counting archive
            // rows, so this update is what must produce those rows.
            returns = EJBHelper.update(returns);
			
			// Should now have one Return in ReturnsArchive
			long count = 0;
			// ReturnID is a Long concatenated into the SQL text; each count is restricted to this
			// return so rows from other returns do not affect it.
			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnsArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			assertEquals("Wrong number of Returns",1,count);

			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnBibsArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			// One archive row per ReturnBibs row: rb1, rb2 and rb3 give 3, whatever their status
			// or counts.
			assertEquals("Wrong number of Returns",3,count);

			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnBibCopiesArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			// One archive row per ReturnBibCopies row: 3 for textCopies2 plus 1 for textCopies3
			// gives 4, received or not.
			assertEquals("Wrong number of Returns",4,count);
			
		} finally {
			
			// Runs in finally so the tracked test data is removed even after a failed assertion or
			// an exception.
			setup.removeAdds();
		}
	
		
	}

	/**
	 * Same data as the completion test, but the return moves to DENIED instead; the archive counts
	 * expected are the same 1, 3 and 4, so denial archives the return as completion does.
	 */
	public void testReturnArchive_DenyTransfer_WithRecivedApprovedAndDeniedBibs() throws Exception
	{
		Connection conn = setup.getConnection();
		
		try {

			setup.trackAdds();
			TestTextbookBibAndCopies textCopies1 = TestTextbookBibAndCopies.create( 2 );

			// Unbarcoded
			for( int i = 0; i < textCopies1.copies.length; i++ )
				textCopies1.copies[i].setBarcode(null);
			
			setup.add( textCopies1 );

			TestTextbookBibAndCopies textCopies2 = TestTextbookBibAndCopies.create( 3 );
			setup.add( textCopies2 );

			TestTextbookBibAndCopies textCopies3 = TestTextbookBibAndCopies.create( 1 );
			setup.add( textCopies3 );

			Returns returns = new Returns();
			returns.setName("Test Return");
			returns.setStateReturnID(new Long(2));
			returns.setUserID( new Long( 1 ) );
			returns.setFromMemberID(new Long(101));
			returns.setFromSiteID(new Long(102));
			returns.setStateCarrierID(new Long(1));
			returns.setStatus(ReturnsSpecs.STATUS_INWAREHOUSE);
			// As in the other archive tests, this overrides the 102 set above with the setup site.
			returns.setFromSiteID(setup.getSiteID());

			
			returns = EJBHelper.create(returns);

			ReturnBibs rb1 = new ReturnBibs();
			rb1.setBibID( textCopies1.getBibID() );
			rb1.setReturnID( returns.getReturnID() );
			rb1.setEdition( textCopies1.getTestBib().getEdition() );
			rb1.setIsbn( textCopies1.getTestBib().getIsbnDisplayable() );
			rb1.setPublisher( textCopies1.getTestBib().getPublisherName() );
			rb1.setTitle( textCopies1.getTestBib().getTitle() );
			rb1.setTitleSortable( textCopies1.getTestBib().getIsbnDisplayable() );
			// Unbarcoded count 2 with 1 received, matching the partly received bib of the
			// completion test.
			rb1.setUnbarcodedCopyCount( new Long(textCopies1.copies.length));
			rb1.setReceivedUnbarcodedCopyCount( 1L );
			rb1.setStatus( 3 );
			rb1 = EJBHelper.create( rb1 );


			ReturnBibs rb2 = new ReturnBibs();
			rb2.setBibID( textCopies2.getBibID() );
			rb2.setReturnID( returns.getReturnID() );
			rb2.setEdition( textCopies2.getTestBib().getEdition() );
			rb2.setIsbn( textCopies2.getTestBib().getIsbnDisplayable() );
			rb2.setPublisher( textCopies2.getTestBib().getPublisherName() );
			rb2.setTitle( textCopies2.getTestBib().getTitle() );
			rb2.setTitleSortable( textCopies2.getTestBib().getIsbnDisplayable() );
			rb2.setUnbarcodedCopyCount( null );
			rb2.setReceivedUnbarcodedCopyCount( null );
			rb2.setStatus( 2 );
			rb2 = EJBHelper.create( rb2 );

			ReturnBibs rb3 = new ReturnBibs();
			rb3.setBibID( textCopies3.getBibID() );
			rb3.setReturnID( returns.getReturnID() );
			rb3.setEdition( textCopies3.getTestBib().getEdition() );
			rb3.setIsbn( textCopies3.getTestBib().getIsbnDisplayable() );
			rb3.setPublisher( textCopies3.getTestBib().getPublisherName() );
			rb3.setTitle( textCopies3.getTestBib().getTitle() );
			rb3.setTitleSortable( textCopies3.getTestBib().getIsbnDisplayable() );
			rb3.setUnbarcodedCopyCount( null );
			rb3.setReceivedUnbarcodedCopyCount( null );
			rb3.setStatus( 1 );
			rb3 = EJBHelper.create( rb3 );

			// The same four copy rows as the completion test: three for textCopies2 with received
			// flags true, false, true, and one not received for textCopies3.
			ReturnBibCopies rbc1 = new ReturnBibCopies();
			rbc1.setBibID(textCopies2.getBibID());
			rbc1.setReturnID( returns.getReturnID() );
			rbc1.setBarcode( textCopies2.copies[0].getBarcode());
			rbc1.setSortableBarcode(textCopies2.copies[0].getBarcode());
			rbc1.setReceived(true);
			rbc1 = EJBHelper.create(rbc1);

			ReturnBibCopies rbc2 = new ReturnBibCopies();
			rbc2.setBibID(textCopies2.getBibID());
			rbc2.setReturnID( returns.getReturnID() );
			rbc2.setBarcode( textCopies2.copies[1].getBarcode());
			rbc2.setSortableBarcode(textCopies2.copies[1].getBarcode());
			rbc2.setReceived(false);
			rbc2 = EJBHelper.create(rbc2);

			ReturnBibCopies rbc3 = new ReturnBibCopies();
			rbc3.setBibID(textCopies2.getBibID());
			rbc3.setReturnID( returns.getReturnID() );
			rbc3.setBarcode( textCopies2.copies[2].getBarcode());
			rbc3.setSortableBarcode(textCopies2.copies[2].getBarcode());
			rbc3.setReceived(true);
			rbc3 = EJBHelper.create(rbc3);

			ReturnBibCopies rbc4 = new ReturnBibCopies();
			rbc4.setBibID(textCopies3.getBibID());
			rbc4.setReturnID( returns.getReturnID() );
			rbc4.setBarcode( textCopies3.copies[0].getBarcode());
			rbc4.setSortableBarcode(textCopies3.copies[0].getBarcode());
			rbc4.setReceived(false);
			rbc4 = EJBHelper.create(rbc4);

			
			// Deny Transfer
            returns.setStatus(ReturnsSpecs.STATUS_DENIED);
            // This update to DENIED is what must produce the archive rows counted below.
            returns = EJBHelper.update(returns);

			long count = 0;
			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnsArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			assertEquals("Wrong number of Returns",1,count);

			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnBibsArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			// Three ReturnBibs rows were created for this return, so 3 archive rows are expected.
			assertEquals("Wrong number of Returns",3,count);

			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnBibCopiesArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			// Four ReturnBibCopies rows were created for this return, received or not, so 4
			// archive rows are expected.
			assertEquals("Wrong number of Returns",4,count);
			
		} finally {
			
			setup.removeAdds();
		}
}



	/**
	 * Two bibs whose copies are all barcoded and all received, completed together; the expected
	 * archive counts follow from the rows made: 1 return, 2 bibs and 2 + 3 = 5 copies.
	 */
	public void testReturnArchive_Completed_WithDeniedBibs() throws Exception
	{
		Connection conn = setup.getConnection();
		
		try {

			setup.trackAdds();
			// Unlike the earlier archive tests, barcodes are kept here, so every copy gets its own
			// ReturnBibCopies row.
			TestTextbookBibAndCopies textCopies1 = TestTextbookBibAndCopies.create( 2 );
			setup.add( textCopies1 );

			TestTextbookBibAndCopies textCopies2 = TestTextbookBibAndCopies.create( 3 );
			setup.add( textCopies2 );

			Returns returns = new Returns();
			returns.setName("Test Return");
			returns.setStateReturnID(new Long(2));
			returns.setUserID( new Long( 1 ) );
			returns.setFromMemberID(new Long(101));
			returns.setFromSiteID(new Long(102));
			returns.setStateCarrierID(new Long(1));
			returns.setStatus(ReturnsSpecs.STATUS_INWAREHOUSE);
			returns.setFromSiteID(setup.getSiteID());

			
			returns = EJBHelper.create(returns);

			ReturnBibs rb1 = new ReturnBibs();
			rb1.setBibID( textCopies1.getBibID() );
			rb1.setReturnID( returns.getReturnID() );
			rb1.setEdition( textCopies1.getTestBib().getEdition() );
			rb1.setIsbn( textCopies1.getTestBib().getIsbnDisplayable() );
			rb1.setPublisher( textCopies1.getTestBib().getPublisherName() );
			rb1.setTitle( textCopies1.getTestBib().getTitle() );
			rb1.setTitleSortable( textCopies1.getTestBib().getIsbnDisplayable() );
			// Both unbarcoded counts are null because every copy of this bib is tracked as a
			// ReturnBibCopies row in the loop below.
			rb1.setUnbarcodedCopyCount( null );
			rb1.setReceivedUnbarcodedCopyCount( null );
			rb1.setStatus( 3 );
			rb1 = EJBHelper.create( rb1 );


			ReturnBibs rb2 = new ReturnBibs();
			rb2.setBibID( textCopies2.getBibID() );
			rb2.setReturnID( returns.getReturnID() );
			rb2.setEdition( textCopies2.getTestBib().getEdition() );
			rb2.setIsbn( textCopies2.getTestBib().getIsbnDisplayable() );
			rb2.setPublisher( textCopies2.getTestBib().getPublisherName() );
			rb2.setTitle( textCopies2.getTestBib().getTitle() );
			rb2.setTitleSortable( textCopies2.getTestBib().getIsbnDisplayable() );
			rb2.setUnbarcodedCopyCount( null );
			rb2.setReceivedUnbarcodedCopyCount( null );
			rb2.setStatus( 1 );
			rb2 = EJBHelper.create( rb2 );

			// One received copy row per copy of the first bib (2 rows); the next loop adds 3 for
			// the second bib.
			for( int i = 0; i < textCopies1.copies.length; i++ )
			{
				ReturnBibCopies rbc1 = new ReturnBibCopies();
				rbc1.setBibID(textCopies1.getBibID());
				rbc1.setReturnID( returns.getReturnID() );
				rbc1.setBarcode( textCopies1.copies[i].getBarcode());
				rbc1.setSortableBarcode(textCopies1.copies[i].getBarcode());
				rbc1.setReceived(true);
				rbc1 = EJBHelper.create(rbc1);
			}				

			for( int i = 0; i < textCopies2.copies.length; i++ )
			{
				ReturnBibCopies rbc2 = new ReturnBibCopies();
				rbc2.setBibID(textCopies2.getBibID());
				rbc2.setReturnID( returns.getReturnID() );
				rbc2.setBarcode( textCopies2.copies[i].getBarcode());
				rbc2.setSortableBarcode(textCopies2.copies[i].getBarcode());
				rbc2.setReceived(true);
				rbc2 = EJBHelper.create(rbc2);
				
			}
			
			// Complete
            returns.setStatus(ReturnsSpecs.STATUS_COMPLETED);
            // Completing the return is what must copy the return, its bibs and its copies into the
            // archive tables.
            returns = EJBHelper.update(returns);

			long count = 0;
			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnsArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			assertEquals("Wrong number of Returns",1,count);

			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnBibsArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			// Two ReturnBibs rows (rb1 and rb2) exist for this return, so 2 archive rows are
			// expected.
			assertEquals("Wrong number of Returns",2,count);

			count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ReturnBibCopiesArchive "+ 
					" WHERE ReturnID = "+returns.getReturnID());
			
			// 2 copy rows from the first loop plus 3 from the second give 5.
			assertEquals("Wrong number of Returns",5,count);
			
		} finally {
			
			setup.removeAdds();
		}
}


	/**
	 * Checks that the archive row written on completion carries NumberOfBoxesReceived equal to
	 * NumberOfBoxes when only NumberOfBoxes (2) was set.
	 */
	public void testReturnArchiveTriggerPopulatesNumberOfBoxesReceived() throws Exception
	{
		Connection conn = setup.getConnection();
		
		try {

			setup.trackAdds();
			TestTextbookBibAndCopies textCopies1 = TestTextbookBibAndCopies.create( 2 );
			setup.add( textCopies1 );

			TestTextbookBibAndCopies textCopies2 = TestTextbookBibAndCopies.create( 3 );
			setup.add( textCopies2 );

			
			Returns returns = new Returns();
			returns.setName("Test Return");
			returns.setStateReturnID(new Long(2));
			returns.setUserID( new Long( 1 ) );
			returns.setFromMemberID(new Long(101));
			returns.setFromSiteID(new Long(102));
			returns.setStateCarrierID(new Long(1));
			returns.setStatus(ReturnsSpecs.STATUS_INWAREHOUSE);
			returns.setFromSiteID(setup.getSiteID());
			// Only NumberOfBoxes is set; the query below expects the received count to be 2 as
			// well.
			returns.setNumberOfBoxes(2L);

			
			returns = EJBHelper.create(returns);
			
			// The count is taken before completion and must be 0: an archive row with these values
			// must not exist while the return is still INWAREHOUSE.
			String sql = "SELECT COUNT(*) FROM ReturnsArchive WHERE returnID = "+returns.getReturnID()+" AND NumberOfBoxes = 2 AND NumberOfBoxesReceived = 2";
			long count = DbUtil.getQueryCount(conn, sql);
			assertEquals("Should not have found any records",0,count);
			
			// Complete
            returns.setStatus(ReturnsSpecs.STATUS_COMPLETED);
            returns = EJBHelper.update(returns);

            // The same query after the update to COMPLETED must find exactly 1 row, with both box
            // columns equal to 2.
            sql = "SELECT COUNT(*) FROM ReturnsArchive WHERE returnID = "+returns.getReturnID()+" AND NumberOfBoxes = 2 AND NumberOfBoxesReceived = 2";
            count = DbUtil.getQueryCount(conn, sql);
			assertEquals("Should have found 1 record",1,count);
			
		} finally {
			
			setup.removeAdds();
		}
}

	/**
	 * Each text field gets a random string one character over its limit, and the object returned
	 * by create must hold the string cut to the limit instead of the save failing.
	 */
	public void testRespectsMaxFieldSizes() throws Exception
	{
		try {
            setup.trackAdds();
            
    		Returns returns = new Returns();
    		returns.setName("Test Return");
    		returns.setStateReturnID(new Long(2));
    		returns.setUserID( new Long( 1 ) );
    		returns.setFromMemberID(new Long(101));
    		returns.setFromSiteID(new Long(102));
    		returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
    		
    		// Too Long Fields
    		final String EMAIL_TOO_LONG = RandomHelper.getChars(201);
    		final String FAX_TOO_LONG = RandomHelper.getChars(31);
    		final String PHONE_TOO_LONG = RandomHelper.getChars(31);
    		// This replaces the "Test Return" set above, so the name is also one character too
    		// long (130 for 129).
    		final String NAME_TOO_LONG = RandomHelper.getChars(130);
    		final String REASON_TOO_LONG = RandomHelper.getChars(256);
    		final String RMA_TOO_LONG = RandomHelper.getChars(65);
    		
    		returns.setEmail(EMAIL_TOO_LONG);
    		returns.setFaxNumber(FAX_TOO_LONG);
    		returns.setName(NAME_TOO_LONG);
    		returns.setPhoneNumber(PHONE_TOO_LONG);
    		returns.setReasonForReturn(REASON_TOO_LONG);
    		returns.setRma(RMA_TOO_LONG);
    		
    		// The assertions read from the returned instance, so they check the values create
    		// hands back, not a fresh read from the database.
    		returns = EJBHelper.create(returns);
    		
    		// Fields should have truncated
    		assertEquals(StringHelper.truncate(EMAIL_TOO_LONG, 200, false), returns.getEmail());
    		// truncate is called with false as its third argument for every field, and the
    		// expected values are the random strings cut to each limit; for example, 31 characters
    		// become the first 30.
    		assertEquals(StringHelper.truncate(PHONE_TOO_LONG, 30, false), returns.getPhoneNumber());
    		assertEquals(StringHelper.truncate(FAX_TOO_LONG, 30, false), returns.getFaxNumber());
    		assertEquals(StringHelper.truncate(NAME_TOO_LONG, 129, false), returns.getName());
    		assertEquals(StringHelper.truncate(REASON_TOO_LONG, 255, false), returns.getReasonForReturn());
    		assertEquals(StringHelper.truncate(RMA_TOO_LONG, 64, false), returns.getRma());
    		
		} finally {
			
			setup.removeAdds();
		}	
	}
	
	/**
	 * Two Returns may not share the same stateReturnID.
	 * 
	 * @throws Exception
	 */
	public void testStateReturnIDIsUnique() throws Exception {
        try {
        	// Tracking starts before the first create, so the return saved here is removed in the
        	// finally block.
        	setup.trackAdds();
        	
			Returns returns = new Returns();
			returns.setName("Test Return");
			returns.setStateReturnID(new Long(2));
			returns.setUserID( new Long( 1 ) );
			returns.setFromMemberID(new Long(101));
			returns.setFromSiteID(new Long(102));
			returns.setStateCarrierID(new Long(1));
			returns.setStatus(ReturnsSpecs.STATUS_INWAREHOUSE);
			returns.setFromSiteID(setup.getSiteID());
			returns.setNumberOfBoxes(2L);

			returns = EJBHelper.create(returns);
			
			Returns returns2 = new Returns();
			returns2.setName("Test Return 2");
			returns2.setUserID( new Long( 1 ) );
			// Copies the stateReturnID the saved return holds (2), so the second create collides
			// on exactly that value.
			returns2.setStateReturnID(returns.getStateReturnID());
			returns2.setFromMemberID(new Long(101));
			returns2.setFromSiteID(new Long(102));
			returns2.setStateCarrierID(new Long(1));
			returns2.setStatus(ReturnsSpecs.STATUS_INWAREHOUSE);
			returns2.setFromSiteID(setup.getSiteID());
			returns2.setNumberOfBoxes(2L);

			try {
				// The second create must throw; any Exception counts as success. fail() raises a
				// JUnit assertion error, which is not an Exception, so a save that succeeds is not
				// swallowed by this catch.
				returns2 = EJBHelper.create(returns2);
				fail("Should not save");
			} catch (Exception ex) {
				// success!
			}
        }
        finally {
			setup.removeAdds();
        }
	}
	
    /**
     * Method main.
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        // Logging is configured before the runner starts, since the tests run outside any
        // container that would do it.
        DestinyConfigurator.configure();
        String[] testCaseName = { ReturnsTest.class.getName() };
        // The runner receives the class name in place of command-line arguments.
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * Suite
     * @return the test setup wrapping the suite
     */
    public static Test suite()
    {
    	// Read from a JVM system property, which could be set with -D when the tests are launched.
    	String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // a test type is given or the suite is empty: pick the specific test methods
        if (testType != null || null == newSuite || newSuite.countTestCases() < 1) {
        	// The suite comes from getSpecificTestMethods for this class and not from the empty
        	// TestSuite built above.
        	newSuite = getSpecificTestMethods(ReturnsTest.class);
        }
        
        // The wrapper is kept in the static field before it is returned, because the test methods
        // reach the connection, site ID and add tracking through setup.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}

/*
 * Exercises the audit helper bean's find-or-create methods, which make archive rows for copies,
 * patrons, users, bibs, circulation types and patron types, then checks the database directly with
 * count queries. A shared EntityTestSetup supplies the site ID, the JDBC connection and the add
 * and remove cleanup helpers. It is built once in suite() and kept in a static field. Most tests
 * call the bean, assert on row counts, then call again with the same arguments to prove the second
 * call finds the row rather than duplicating it. Archive rows are removed both in each test's
 * finally block and in tearDown, so a failed assertion does not leave rows behind for the next
 * test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.TestSuite;

public final class AuditHelperTest
    extends com.lanvalix.fsc.test.DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public AuditHelperTest(final String name)
    {
        super(name);
    }
    
    /**
     * Assigned only in suite(), so setUp and every test depend on the suite having been built
     * through suite() before any test runs; if a test method is run without it, this stays null.
     */
    private static EntityTestSetup setup = null;
    /**
     * A new bean is made in each setUp with its no-argument constructor, so no bean state carries
     * from one test to the next.
     */
    private AuditHelperBean fakeBean = null;
        
    protected void setUp() throws Exception
    {
        // The base fixture is set up first, so the shared setup and its connection are ready
        // before the site's days are opened.
        super.setUp();
        fakeBean = new AuditHelperBean();
        // Marks all days open for the shared site before every test, using the site ID the static
        // setup holds.
        setup.openAllDays(setup.getSiteID());
    }

    
    public void tearDown() throws Exception {
        // Clears every audit and archive row even where a test has no finally block of its own,
        // then lets the base class tear down last.
        UtilTestSetup.removeAllAuditAndArchiveRecords();
        super.tearDown();
    }
    
    public void testFindOrCreateCopyArchiveHandlesTickMarks() throws Exception
    {
        // A trailing apostrophe on both the barcode and the call number checks that these values
        // are quoted before they reach SQL; any exception from the call is turned into a test
        // failure rather than an error.
        String BARCODE_WITH_TICK =  RandomHelper.getBarcode(10) + "'";
        String CALLNUMBER_WITH_TICK =  RandomHelper.getCallNumber() + "'";
        try
        {
            fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), BARCODE_WITH_TICK, CALLNUMBER_WITH_TICK, false );
        }
        catch(Exception ex)
        {
            fail("CallNumber and Barcocde should be made SQL Safe");
        }finally{
            // Runs whether or not the call succeeded, so a created archive row does not carry over
            // into later tests.
            setup.removeAllArchives();
        }
    }
    
    public void testFindOrCreateCopyRespectsNullCallNumber() throws Exception
    {        
        String COPY_BARCODE = RandomHelper.getBarcodeCopyClassic();   
        try
        {   
            // Rows added after trackAdds are undone by the paired removeAdds call in the finally
            // block.
            setup.trackAdds();
            Long copy1 = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, null, false );
            // Same site, same barcode and a null call number both times; equal IDs show that a
            // null call number is matched to another null call number, not treated as different.
            Long copy2 = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, null, false );
		
            assertEquals("A null callnumber should match another null callnumber by barcocde", copy1, copy2);
        }
        finally {
            setup.removeAllArchives();
            setup.removeAdds();
        }
    }
    
    public void testFindOrCreateCopyRespectsCollectionType() throws Exception
    {        
        String COPY_BARCODE = RandomHelper.getBarcodeCopyClassic();
        try
        {
            setup.trackAdds();
            // The five-argument overload adds a collection type. The same barcode with 1 and then
            // 0 must give two separate archive rows, so the collection type is part of what the
            // lookup matches on.
            Long textbookArchive = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, null, false, 1 );
            Long libraryArchive = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, null, false, 0 );
            assertFalse("Should not use same archive copy for textbook and library book", libraryArchive.equals( textbookArchive ));
        }finally{
            setup.removeAllArchives();
            setup.removeAdds();
        }
    }
    
    public void testFindOrCreateCopyArchive_WithNullBarcodeWorks() throws Exception
    {        
        String COPY_BARCODE = null;
        String CALL_NUMBER = "FIC DAN";
        Connection conn = setup.getConnection();
        try
        {
            // A null barcode is accepted and an ID still comes back. The query below confirms the
            // row kept a null barcode, a Temporary flag of 0, the site and the call number.
            Long copyID = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, CALL_NUMBER, false );
            assertNotNull("CopyArchiveID", copyID);
            
            // getQueryCount runs the count statement on the setup's connection and returns the
            // single number it yields.
            long count = DbUtil.getQueryCount( conn,  
                "SELECT count(*) FROM CopyArchive WHERE copyID = " + copyID + ""+
                " AND CopyBarcode IS NULL "+
                " AND Temporary = 0 " +
                " AND SiteID = " + setup.getSiteID() +
                " AND CallNumber = N'" + CALL_NUMBER + "'");
            	
            assertEquals("Make sure we actually created it", 1, count );
        }
        finally {
            setup.removeAllArchives();
        }
    }
    
    public void testFindOrCreateCopyArchive_WithBadBarcodeWorks() throws Exception
    {        
        // A random 100-character string serves as an invalid barcode. For copies the bean must
        // still create the row, and the query below expects the barcode column stored as null
        // rather than the rejected value.
        String COPY_BARCODE = RandomHelper.getChars( 100 );
        String CALL_NUMBER = "FIC DAN";
        Connection conn = setup.getConnection();
        try
        {
            Long copyID = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, CALL_NUMBER, false );
            assertNotNull("CopyArchiveID", copyID);
            
            long count = DbUtil.getQueryCount( conn,  
                "SELECT count(*) FROM CopyArchive WHERE copyID = " + copyID + ""+
                "AND CopyBarcode IS NULL "+
                "AND Temporary = 0 "+
                "AND CallNumber = N'" + CALL_NUMBER + "'" +
                "AND SiteID = " + setup.getSiteID());
            	
            assertEquals("Make sure we actually created it", 1, count );
        }
        finally {
            setup.removeAllArchives();
        }
    }
    
    public void testFindOrCreateCopyArchive_WithHugeCallNumberWorks() throws Exception
    {        
        String PRE = "FICEMIUJFUEJFUIOFKJILOKINJHUFKJI";
		// PRE is 32 characters long, so the expected stored prefix keeps only its first 30.
		String expPRE = StringHelper.leftMost(PRE,30);
        String CNUM = "934.12394/0596819395011";
        // CNUM is 23 characters; removing the slash leaves 22, and the expected middle part of the
        // sortable form keeps the first 20 of those.
        String expCNUM = StringHelper.leftMost(StringHelper.removeChars(CNUM, '/'),20);
        String SUFX = "AB R/BHJIHUEDEOIDEJU";
        // Joined with single spaces, the full call number is 32 + 1 + 23 + 1 + 20 = 77 characters.
        String TEST_CALL_NUM = PRE+" "+CNUM+" "+SUFX;
        
        String COPY_BARCODE = "T 1";
        // The expected stored values apply the column limits the test assumes: 90 for the call
        // number, 30 for the prefix and 240 for the sortable form. At 77 characters the full call
        // number already fits within 90.
        String STORED_CALL_NUMBER = StringHelper.truncate(TEST_CALL_NUM, 90, false);
        String STORED_CALL_NUMBER_PREFIX = StringHelper.truncate(expPRE, 30, false);
        // The expected sortable form joins the first 20 characters of the prefix, the 20-character
        // cleaned number and the 20-character suffix with no separators. That gives 60 characters,
        // well under the 240 limit.
        String SORTABLE_CNUM = StringHelper.leftMost(PRE,20) + expCNUM + StringHelper.leftMost(SUFX,20);
        String STORED_SORTABLE_CNUM = StringHelper.truncate(SORTABLE_CNUM, 240, false);
        
        Connection conn = setup.getConnection();
        try
        {
            Long copyID = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, TEST_CALL_NUM, false );
            assertNotNull("CopyArchiveID", copyID);
            
            // Matches the row by ID, barcode, site and a Temporary flag of 0. The three queries
            // after it check each call-number column by value alone, with no site filter, so each
            // must match exactly one row in the whole table.
            long count = DbUtil.getQueryCount( conn,  
                "SELECT count(*) FROM CopyArchive WHERE copyID = " + copyID + ""+
                " AND CopyBarcode = '"+COPY_BARCODE+"' "+
                " AND SiteID = " + setup.getSiteID() +
                " AND Temporary = 0 "
                );
            assertEquals(1, DbUtil.getQueryCount( setup.getConnection(), 
                "SELECT COUNT(*) FROM CopyArchive WHERE CallNumber = N'"+STORED_CALL_NUMBER+"'"
                ));
            assertEquals(1, DbUtil.getQueryCount( setup.getConnection(), 
                "SELECT COUNT(*) FROM CopyArchive WHERE CallNumberPrefix = N'"+STORED_CALL_NUMBER_PREFIX+"'"
                ));
            assertEquals(1, DbUtil.getQueryCount( setup.getConnection(), 
                "SELECT COUNT(*) FROM CopyArchive WHERE SortableCallNumber = N'"+STORED_SORTABLE_CNUM+"'"
                ));
        	
            assertEquals("Make sure we actually created it", 1, count );
        }
        finally {
            setup.removeAllArchives();
        }
    }
    
    public void testFindOrCreatePatronArchive_WithBadBarcodeWorks() throws Exception
    {        
        // Unlike the copy case, an invalid patron barcode must raise BarcodeValidationException.
        // Reaching the fail call means nothing was thrown; the empty catch lets the test pass, and
        // any other exception type makes the test error.
        String PATRON_BARCODE = RandomHelper.getChars( 100 );        
        try {
            fakeBean.findOrCreatePatronArchiveForPatronThatDoesNotExistInTheRealPatronTable( setup.getSiteID(), PATRON_BARCODE );
            fail("Expected barcodeValidationException");
        } catch( BarcodeValidationException ex ) {
        }
    }
    
    public void testCreateUserArchive() throws Exception
    {
        TestPatron patron = TestPatron.getInstance();
        try{
            setup.trackAdds();
            setup.add(patron);
            String sql = "SELECT COUNT(*) FROM UserArchive WHERE UserID=" + patron.getUserID() + 
                    " AND LoginID='"+patron.getLoginName()+"'";
            // Sets the baseline: the new patron has no UserArchive row yet, so a count of 1 after
            // the call proves createUserArchive inserted exactly one row.
            assertEquals("Should not find the user in the UserArchive Table.", 0, DbUtil.getQueryCount( setup.getConnection(), sql ));
            fakeBean.createUserArchive( patron.getUserID() );
            assertEquals("Could not find the user created.", 1, DbUtil.getQueryCount( setup.getConnection(), sql ));
        }finally{
            setup.removeAdds();
        }
    }
    
    public void testFindOrCreateUserArchive() throws Exception
    {
        TestPatron patron = TestPatron.getInstance();
        try{
            setup.trackAdds();
            setup.add(patron);
            String sql = "SELECT COUNT(*) FROM UserArchive WHERE UserID=" + patron.getUserID() + 
                    " AND LoginID='"+patron.getLoginName()+"'";
            assertEquals("Should not find the user in the UserArchive Table.", 0, DbUtil.getQueryCount( setup.getConnection(), sql ));
            // The first call creates the row and returns the patron's own user ID, not a newly
            // generated key.
            Long userID = fakeBean.findOrCreateUserArchive( patron.getUserID() );
            assertEquals("Could not find the user created.", 1, DbUtil.getQueryCount( setup.getConnection(), sql ));
            assertEquals(patron.getUserID(), userID);
            
            // A second call must find the same row: the count stays at 1 and the same ID comes
            // back.
            userID = fakeBean.findOrCreateUserArchive( patron.getUserID() );
            assertEquals("Could not find the user created.", 1, DbUtil.getQueryCount( setup.getConnection(), sql ));
            assertEquals(patron.getUserID(), userID);
        }finally{
            setup.removeAdds();
        }
    }
    
    public void testFindOrCreatePatronArchiveHandlesTickMarks() throws Exception
    {
        // A classic patron barcode with an apostrophe appended. Any exception is reported with its
        // full text before the test fails. There is no finally block here; tearDown removes the
        // archive row this creates.
        String BARCODE_WITH_TICKS =  RandomHelper.getBarcodePatronClassic() + "'";
        try
        {
            fakeBean.findOrCreatePatronArchiveForPatronThatDoesNotExistInTheRealPatronTable( setup.getSiteID(), BARCODE_WITH_TICKS );
        }
        catch(Exception ex)
        {
            fail("Should be able to handle tick marks in patron barcode: ex=" + StringHelper.exceptionToString( ex ) );
        }
    }
    
    public void testFindOrCreatePatronArchive_WithOtherArguments() throws Exception
    {        
        String PATRON_BARCODE = "P 8882";
        
        Connection conn = setup.getConnection();
        try
        {
            Long patronID = fakeBean.findOrCreatePatronArchiveForPatronThatDoesNotExistInTheRealPatronTable( setup.getSiteID(), PATRON_BARCODE );
            assertNotNull("PatronArchiveID", patronID);
            
            long count = DbUtil.getQueryCount( conn, "SELECT count(*) FROM PatronArchive WHERE patronID = " + patronID );
            assertEquals("Make sure we actually created the patron archive", 1, count );
            
            // One patron archive call produces two rows. One is in PatronArchive, keyed by the
            // returned ID. The other is in SitePatronArchive, linking that ID to the site and the
            // barcode.
            count = DbUtil.getQueryCount( conn,
                "SELECT count(*) FROM SitePatronArchive WHERE siteID = "+setup.getSiteID()+
                " AND patronID = "+patronID+" AND PatronBarcode = N'"+PATRON_BARCODE+"'");
            assertEquals("Make sure we actually created the site patron archive", 1, count );
            
            // The same site and barcode must return the existing ID, and the counts that follow
            // prove neither table gained a second row.
            Long foundPatronID = fakeBean.findOrCreatePatronArchiveForPatronThatDoesNotExistInTheRealPatronTable( setup.getSiteID(), PATRON_BARCODE );
            assertNotNull("PatronArchiveID", foundPatronID);
            assertEquals("Should have found the existing one", patronID, foundPatronID);
            
            count = DbUtil.getQueryCount( conn, "SELECT count(*) FROM PatronArchive WHERE patronID = " + foundPatronID );
            assertEquals("Should still have one patron archive", 1, count );
            
            count = DbUtil.getQueryCount( conn,
                "SELECT count(*) FROM SitePatronArchive WHERE siteID = "+setup.getSiteID()+
                " AND patronID = "+foundPatronID+" AND PatronBarcode = N'"+PATRON_BARCODE+"'");
            assertEquals("Should still have one site patron archive", 1, count );
        }
        finally {
            setup.removeAllArchives();
        }
    }
     
    public void testFindOrCreateBibMasterArchive_WithOtherArguments() throws Exception
    {        
        long BIB_ID = 0;
        String TEST_TITLE="Deleted.", TEST_SORTABLE="DELETED";
        
        Connection conn = setup.getConnection();
        try
        {
            // Bib ID 0 is passed as an int. The query expects a BibMasterArchive row with that ID,
            // the title Deleted. and the sort key DELETED.
            Long bibID = fakeBean.findOrCreateBibMasterArchiveForBibMasterThatDoesNotExistInTheRealBibMasterTable( (int) BIB_ID );
            assertNotNull("bibID", bibID);

            long count = DbUtil.getQueryCount( conn,
                "SELECT count(*) FROM BibMasterArchive WHERE bibID = " + bibID +" "+
                "AND Title = N'" + TEST_TITLE + "'" +
                "AND TitleSortKey = N'" + TEST_SORTABLE + "'");

            assertEquals("Make sure we actually created it", 1, count );
            
            // Repeating the call with the same bib ID returns the same archive ID without adding a
            // row.
            Long foundBibID = fakeBean.findOrCreateBibMasterArchiveForBibMasterThatDoesNotExistInTheRealBibMasterTable( (int) BIB_ID );
            assertNotNull("BibID", foundBibID);
            assertEquals("Should have found the existing one", bibID, foundBibID);
            
            count = DbUtil.getQueryCount( conn,
                 "SELECT count(*) FROM BibMasterArchive WHERE bibID = " + bibID +" "+
                 "AND Title = N'" + TEST_TITLE + "'" +
                 "AND TitleSortKey = N'" + TEST_SORTABLE + "'" );

            assertEquals("Should still have only one BibArchive", 1, count );
            
        }
        finally {
            setup.removeAllArchives();
        }
    }
    
      public void testFindOrCreateCircTypeArchive_WithOtherArguments() throws Exception
    {        
        String INPUT = "Temp2";
        // The expected sort key is computed with the same helper and arguments the test expects
        // the bean to use, so the stored CircTypeSortKey must equal it exactly.
        String INPUT_SORTABLE = StringHelper.makeSortKey( "Temp2", 9999 );
        
        Connection conn = setup.getConnection();
        try
        {
            // Creation and lookup are both by description text, with no site argument. The second
            // call with the same description must return the first ID.
            Long circTypeID = fakeBean.findOrCreateCircTypeArchiveForCircTypeThatDoesNotExistInTheRealCircTypeTable( INPUT );
            assertNotNull("circTypeID", circTypeID);

            long count = DbUtil.getQueryCount( conn,
                "SELECT count(*) FROM CircTypeArchive WHERE circTypeID = " + circTypeID +" "+
                "AND CircTypeDescription = N'" + INPUT + "'" +
                "AND CircTypeSortKey = N'" + INPUT_SORTABLE + "'");

            assertEquals("Make sure we actually created it", 1, count );
            
            Long foundCircTypeID = fakeBean.findOrCreateCircTypeArchiveForCircTypeThatDoesNotExistInTheRealCircTypeTable( INPUT );
            assertNotNull("circTypeID", foundCircTypeID);
            assertEquals("Should have found the existing one", circTypeID, foundCircTypeID);
            
            count = DbUtil.getQueryCount( conn,
                 "SELECT count(*) FROM CircTypeArchive WHERE circTypeID = " + circTypeID +" "+
                 "AND CircTypeDescription = N'" + INPUT + "'" +
                 "AND CircTypeSortKey = N'" + INPUT_SORTABLE + "'" );

            assertEquals("Should still have only one CircTypeArchive", 1, count );
            
        }
        finally {
            setup.removeAllArchives();
        }
    }
 
    public void testFindOrCreatePatronTypeArchive_WithOtherArguments() throws Exception
    {        
        String INPUT = "Temp2";
        // Same pattern as the circulation type test, here against PatronTypeArchive and its
        // description and sort-key columns.
        String INPUT_SORTABLE = StringHelper.makeSortKey( "Temp2", 9999 );
        
        Connection conn = setup.getConnection();
        try
        {
            Long patronTypeID = fakeBean.findOrCreatePatronTypeArchiveForPatronTypeThatDoesNotExistInTheRealPatronTypeTable( INPUT );
            assertNotNull("patronTypeID", patronTypeID);

            long count = DbUtil.getQueryCount( conn,
                "SELECT count(*) FROM PatronTypeArchive WHERE patronTypeID = " + patronTypeID +" "+
                "AND PatronTypeDescription = N'" + INPUT + "'" +
                "AND PatronTypeSortKey = N'" + INPUT_SORTABLE + "'");

            assertEquals("Make sure we actually created it", 1, count );
            
            Long foundPatronTypeID = fakeBean.findOrCreatePatronTypeArchiveForPatronTypeThatDoesNotExistInTheRealPatronTypeTable( INPUT );
            assertNotNull("patronTypeID", foundPatronTypeID);
            assertEquals("Should have found the existing one", patronTypeID, foundPatronTypeID);
            
            count = DbUtil.getQueryCount( conn,
                 "SELECT count(*) FROM PatronTypeArchive WHERE patronTypeID = " + patronTypeID +" "+
                 "AND PatronTypeDescription = N'" + INPUT + "'" +
                 "AND PatronTypeSortKey = N'" + INPUT_SORTABLE + "'" );

            assertEquals("Should still have only one PatronTypeArchive", 1, count );
            
        }
        finally {
            setup.removeAllArchives();
        }
    }
    
    public void testFindOrCreateCopyArchive_WithOtherArguments() throws Exception
    {        
        String COPY_BARCODE = "T 8882";
    	String CALL_NUMBER = "FIC DAN";
    
        Connection conn = setup.getConnection();
        try
        {
            // True is passed for the temporary flag. The query expects Temporary = 1 and a null
            // call number, so the call number argument is not stored for a temporary archive.
            Long copyID = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, CALL_NUMBER, true );
            assertNotNull("CopyArchiveID", copyID);
            
            long count = DbUtil.getQueryCount( conn,
                "SELECT count(*) FROM CopyArchive WHERE copyID = " + copyID + ""+
                " AND CopyBarcode = N'" + COPY_BARCODE + "' "+
                " AND Temporary = 1 "+
                " AND SiteID = " + setup.getSiteID() +
                " AND CallNumber IS NULL");
            
            assertEquals("Make sure we actually created it", 1, count );
            
            // The same arguments with the flag still true find the existing temporary row instead
            // of adding one.
            Long foundCopyID = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, CALL_NUMBER, true );
            assertNotNull("CopyArchiveID", foundCopyID);
            assertEquals("Should have found the existing one", copyID, foundCopyID);
            
            count = DbUtil.getQueryCount( conn,
                "SELECT count(*) FROM CopyArchive WHERE copyID = " + copyID + ""+
                " AND CopyBarcode = N'" + COPY_BARCODE + "' "+
                " AND Temporary = 1 "+
                " AND SiteID = " + setup.getSiteID() +
                " AND CallNumber IS NULL");
            
            assertEquals("Should still have only one CopyArchive", 1, count );
            
            // Changing only the flag to false must produce a different ID, so the temporary flag
            // is part of what is matched.
            foundCopyID = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), COPY_BARCODE, CALL_NUMBER, false );
            assertNotNull("CopyArchiveID", foundCopyID);
            assertTrue("Should not have found the existing one", !copyID.equals( foundCopyID ) );
        }
        finally {
            setup.removeAllArchives();
        }
    }
    
    public void testFindOrCreateCopyArchive_WithOtherArgumentsDoesNotUseExistingCopies() throws Exception
    {        
        
        Connection conn = setup.getConnection();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestAudit audit = TestAudit.create();
        
        try
        {
            setup.trackAdds();
            setup.add(bibCopy);
            // Recording an in-library-use checkout for the real copy, then adding the audit,
            // leaves a CopyArchive row carrying that copy's own ID, barcode and call number, as
            // the count of 1 below confirms.
            audit.makeCheckoutInLibraryUseStat( 
                    bibCopy.getBibID(), 
                    bibCopy.getCopyID(), 
                    false, 
                    TimestampHelper.getNow());
            setup.add(audit);
            
            long count = DbUtil.getQueryCount( conn,
                    "SELECT count(*) FROM CopyArchive WHERE copyID = " + bibCopy.getCopyID() +"\n"+
                    "AND CopyBarcode = N'" + bibCopy.getBarcode() + "'\n" +
                     "AND CallNumber = N'" + bibCopy.getCallNumber() + "'");
            
            assertEquals(1, count );
            
            // An archive row with this exact barcode and call number already exists, yet the
            // method must not return the existing copy's ID. It adds a second row, so the count
            // for this barcode, call number and site becomes 2.
            Long copyID = fakeBean.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable(
                    setup.getSiteID(), bibCopy.getBarcode(), bibCopy.getCallNumber(), false );
            
            assertNotNull("CopyArchiveID", copyID);
            assertFalse("We shouldn't reuse the existing copyID", bibCopy.getCopyID().equals( copyID ));
            
            count = DbUtil.getQueryCount( conn, 
                    "SELECT count(*) FROM CopyArchive\n" +
                    "WHERE CopyBarcode = N'" + bibCopy.getBarcode() +"'\n" +
                    "AND CallNumber = N'" + bibCopy.getCallNumber() + "' "+
                    "AND SiteID = " + setup.getSiteID());
            
            assertEquals(2, count );
        }
        finally {
            // Cleanup removes audit rows first, then archives, then the bib and copy, then
            // anything else tracked since trackAdds. This is roughly the reverse of the order they
            // were created.
            setup.removeAllAuditRecords();
            setup.removeAllArchives();
            setup.remove(bibCopy);
            setup.removeAdds();
        }
    }
    
    /**
     * Runs this class alone: logging is configured through DestinyConfigurator, then the class
     * name is handed to DestinyTestRunner.
     */
    public static void main( final String[] args )
    {
        DestinyConfigurator.configure();
        final String[] testCaseName =
            { AuditHelperTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static junit.framework.Test suite()
    {
        // When this property is set, its non-null value is one of the conditions that sends suite
        // building through getSpecificTestMethods.
        final String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();

        if ( (testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1) )
        {
            // Builds the suite from this class's test methods through the base class helper.
            newSuite = getSpecificTestMethods( AuditHelperTest.class );
        }

        // Wrapping the suite in EntityTestSetup and storing it in the static field makes it the
        // shared fixture that setUp and every test read. Callers receive the wrapper, not the bare
        // suite.
        setup = new EntityTestSetup( newSuite );
        return setup;
    }
}

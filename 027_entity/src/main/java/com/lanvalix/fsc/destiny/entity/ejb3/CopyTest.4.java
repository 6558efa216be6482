package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Tests for the Copy entity: barcode normalization and uniqueness, storing zero and NULL, and
 * which copy SiteBib points at for each site and bib.
 */
public final class CopyTest extends DestinyTestCase
{
    private static EntityTestSetup setup;

    public void testDuplicateBarcodeOnBibAndTextbook() throws Exception
    {
        Long siteID = CopyTest.setup.getSiteID();
        TestBib bib = new TestBib();
        TestTextbook text = new TestTextbook();
        Copy bibCopy = null;
        Copy textCopy = null;
        try
        {
            CopyTest.setup.addBib(siteID, bib);
            CopyTest.setup.addBib(siteID, text);
            // adding a copy to a bib
            bibCopy = Copy.create(siteID, bib.ID, "DUP", CopyTest.setup.getCircTypeRegular(siteID));
            // adding a ccpy to atextbook
            textCopy = Copy.create(siteID, text.ID, "DUP", CopyTest.setup.getCircTypeRegular(siteID));
        }
        finally
        {
            // Copies are removed before their bibs; both creates share barcode "DUP" on one site,
            // one under a bib and one under a textbook.
            EJBHelper.removeNoThrow(textCopy);
            EJBHelper.removeNoThrow(bibCopy);
            TestBibHelper.removeBib(text);
            TestBibHelper.removeBib(bib);
        }
    }


     /**
      * Checks only the columns whose names are keys in fieldsToCheck; a key mapped to null asserts
      * that the column is NULL, and an absent key is skipped. The query selects more columns than
      * are checked, so adding a check needs only a new call below. ID columns need Long values,
      * HIDEFROMPATRON a Boolean, DEWEYNUMBER a BigDecimal and the rest Strings.
      */
     public static void validateCopyData(
        Connection  conn,
        Long        copyID,
        HashMap     fieldsToCheck )
        throws Exception
    {
        PreparedStatement       stmt = null;
        ResultSet               rs = null;

        try
        {
            stmt = conn.prepareStatement( 
                 
                "SELECT SITEID, BIBID, STATUS, DATEWITHDRAWN,"
                +" CIRCTYPEID, COPYBARCODE, SORTABLECOPYBARCODE, CALLNUMBER, CALLNUMBERPREFIX,"
                +" DEWEYNUMBER, SORTABLECALLNUMBER, "
                +" CREATED, UPDATED, ACQUIRED, PRICE, REPLACEMENTCOST,"
                // call-out-in
                +" PATRONID, DATEOUT, DATEDUE, DATERETURNED, DATEOFNOTICE, RENEWALCOUNT,"
                +" TEMPORARY, HIDEFROMPATRON FROM COPY WHERE COPYID = ?" );
            
            stmt.setLong( 1, copyID.longValue() );
            rs = stmt.executeQuery();
            // This BaseException is caught by the handler below and wrapped again, so callers see
            // it as the cause of "Fail in  validateCopyData".
            if( !rs.next() )
                throw new BaseException( "Row does not exist" );    

            checkColumnValueId( rs, "SITEID", fieldsToCheck );
            checkColumnValueId( rs, "BIBID", fieldsToCheck );
            checkColumnValueId( rs, "CIRCTYPEID", fieldsToCheck );
            checkColumnValueId( rs, "SITEID", fieldsToCheck );
            checkColumnValueBigDecimal( rs, "DEWEYNUMBER", fieldsToCheck );
            checkColumnValueString( rs, "SORTABLECOPYBARCODE", fieldsToCheck );
            checkColumnValueString( rs, "CALLNUMBER", fieldsToCheck );
            checkColumnValueString( rs, "CALLNUMBERPREFIX", fieldsToCheck );
            checkColumnValueString( rs, "SORTABLECALLNUMBER", fieldsToCheck );
            checkColumnValueBooleanFromInteger( rs, "HIDEFROMPATRON", fieldsToCheck );
            
        } // try
        catch( SQLException ex )
        {   
           throw new BaseException( "Failure within validateCopyData", ex );
        }
        catch( BaseException ex )
        {   
            throw new BaseException( "Fail in  validateCopyData", ex );
        }
        finally
        {
            // The result set is closed before the statement that produced it.
            DbUtilCommon.closeNoThrow( rs ); 
            DbUtilCommon.closeNoThrow( stmt );
        }

    }
    
    public static void checkColumnValueId(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception
    {
        if( fieldsToCheck.containsKey( columnName ) ){
            // Reference IDs must be stored as Long, and the column must come back as an Integer,
            // or the casts throw ClassCastException.
            Long refID = ( Long ) fieldsToCheck.get( columnName );
            // getObject keeps a NULL column as null; getInt would turn it into 0 and make the null
            // check meaningless.
            Object tDbID = rs.getObject( columnName );
            // the column is read as an Integer and widened to Long
            Long   dbID = ( tDbID != null )?
                (new Long (((Integer) tDbID).longValue())) : null;
    
            if(refID == null )
                assertNull( columnName +" should be null", dbID );
            else
                assertEquals( columnName +" is invalid", refID, dbID );
        }
    }
    public static void checkColumnValueString(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception
    {
        if( fieldsToCheck.containsKey( columnName ) ){
            String refStr = ( String ) fieldsToCheck.get( columnName );
            Object tDbStr = rs.getObject( columnName );
            String   dbStr = ( tDbStr != null )? ((String) tDbStr) : null;                           
                                    
            if(refStr == null )
                assertNull( columnName +" should be null", dbStr );
            else
                assertEquals( columnName +" is invalid", refStr, dbStr );
        }    
    }
    
    public static void checkColumnValueBooleanFromInteger(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception
    {
        if( fieldsToCheck.containsKey( columnName ) ){
            Boolean ref = ( Boolean ) fieldsToCheck.get( columnName );
            Object tDb = rs.getObject( columnName ) ;
            // Any nonzero value is TRUE, so 1 and -1 both map to TRUE and only 0 maps to FALSE;
            // NULL stays null.
            Boolean db = ( tDb == null )? null :
                (((( (Integer) tDb).intValue() ) != 0 )? Boolean.TRUE : Boolean.FALSE) ;
                                         
            if(ref == null )
                assertNull( columnName +" should be null", db );
            else
                assertEquals( columnName +" is invalid", ref, db );
        }    
    }


    public static void checkColumnValueBigDecimal(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception
    {
        if( fieldsToCheck.containsKey( columnName ) ){
            BigDecimal refNumber = ( BigDecimal ) fieldsToCheck.get( columnName );
            BigDecimal deweyNumber = rs.getBigDecimal( columnName );
            if(refNumber == null )
                assertNull( columnName +" should be null", deweyNumber );
            else
                assertEquals( columnName +" is invalid", refNumber.floatValue() , deweyNumber.floatValue(), 0.0F );
        }
        
    }

    /**
     * Test that a renewal count set to zero is stored as zero
     * @throws Exception
     */
    public void testRenewalCountSetToZero() throws Exception
    {
        Copy copy = null;      
        BibAndCopyID bibCopy = null;

        bibCopy = TestBibAndCopyHelper.addBibAndCopy( setup.getSiteID(),
                                                      "Test Renewal Count",
                                                      "Jon Tester",
                                                      2,
                                                      "T 18348143",
                                                      "FIC CALL" );
        copy = Copy.findByPrimaryKey( bibCopy.copyID );
        copy.setRenewalCount( 0L );
        // Checked in SQL because a NULL RenewalCount would not match RenewalCount=0, so zero and
        // NULL can be told apart.
        assertEquals("Renewal count should not be NULL", 1L,
                     DbUtilCommon.getQueryCount( setup.getConnection(),
                                     "SELECT COUNT(*) FROM Copy WHERE CopyID=" + bibCopy.copyID + " AND RenewalCount=0") );
    }
    
    public void testDocument852withTrailingSpaceBarcodeIsStrippedShouldNotBe()
        throws Exception
    {
        Copy copy = null;
        TestBib bib = new TestBib();



        try
        {
            setup.trackAdds();
            setup.add( bib );
            
            // the trailing space of the barcode is kept
            copy = Copy.create(setup.getSiteID(), bib.ID, "3085700005136 ", null);
            // Unlike the "T 5" style barcodes, this value keeps its trailing space in both the
            // sortable and the displayable form.
            assertEquals( "Sortable barcode wrong", "3085700005136 ", copy.getSortableCopyBarcode());
            assertEquals( "Displayable barcode wrong", "3085700005136 ", copy.getCopyBarcode() );
            // Changing the barcode must keep the trailing space as well, not only creating the
            // copy.
            copy.setCopyBarcode("3085700005154 ");
            assertEquals( "Sortable barcode wrong", "3085700005154 ", copy.getSortableCopyBarcode());
            assertEquals( "Displayable barcode wrong", "3085700005154 ", copy.getCopyBarcode() );

        }
        finally
        {
           setup.removeAdds();
        }
    }


    public void testSortableBarcode() throws Exception
    {
        Copy copy = null;
        Copy copy2 = null;

        Long bibID = null;

        try
        {
          bibID = EntityTestSetup.addBib(setup.getSiteID(), "Hi",
                                         "Hi", 2);
          copy = Copy.create(setup.getSiteID(), bibID,"T 5", null );
          // The digits are left-padded to seven places after the prefix, so "T 5" sorts as
          // "T0000005" and displays as "T 5".
          assertEquals( "Sortable barcode wrong", "T0000005", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T 5", copy.getCopyBarcode() );

          // Extra inner spaces collapse, so the display form and sortable key stay the same as for
          // "T 5".
          copy.setCopyBarcode("T    5");
          // The result of update is kept because later getters and setters work on the returned
          // entity.
          copy = (Copy)EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "T0000005", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T 5", copy.getCopyBarcode() );

          // Lowercase and a missing space normalize to the same "T 5" and "T0000005".
          copy.setCopyBarcode("t5");
          copy = (Copy)EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "T0000005", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T 5", copy.getCopyBarcode() );

          // Text with no number part is uppercased and used unchanged as both sortable and display
          // value.
          copy.setCopyBarcode("poop");
          copy = (Copy)EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "POOP", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "POOP", copy.getCopyBarcode() );

          // With a semicolon neither form is reformatted.
          copy.setCopyBarcode("T;5");
          copy = (Copy)EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "T;5", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T;5", copy.getCopyBarcode() );

          try
          {
              // Uniqueness is checked on the sortable barcode within the site, so a second "T;5"
              // must be rejected.
              copy2 = Copy.create(setup.getSiteID(), bibID,"T;5", null );
              // fail throws an Error rather than an Exception, so the catch below does not swallow
              // it.
              fail("Duplicate sortable barcodes are NOT allowed");
          }
          catch (Exception e)
          {
              // Good
          }
        }
        finally
        {
          EJBHelper.removeNoThrow(copy);
          EJBHelper.removeNoThrow(copy2);
          TestBibHelper.removeBib( bibID);
        }
    }



    public void testNullStringValueToDb() throws Exception
    {
        Copy copy = null;
        Long bibID = null;
        long count;
        Connection conn = null;

        try
        {
            bibID = EntityTestSetup.addBib(setup.getSiteID(), "Hi", "Hi", 2 );
            copy = Copy.create( setup.getSiteID(), bibID,"T 5", null );
            // Clearing the call number must leave both CallNumber and CallNumberPrefix NULL in the
            // row.
            copy.setCallNumber(null);
            conn = setup.getConnection();
            count = DbUtilCommon.getQueryCount(
                conn,
                "SELECT Count(*) FROM Copy WHERE CallNumber IS NULL AND CopyID = " + copy.getCopyID() );
            assertEquals("CallNumber not properly set to null", 1L, count);
            count = DbUtilCommon.getQueryCount(
                conn,
                "SELECT Count(*) FROM Copy WHERE CallNumberPrefix IS NULL AND CopyID = " + copy.getCopyID() );
            assertEquals("CallNumberPrefix not properly set to null", 1L, count);
        }
        finally
        {
          EJBHelper.removeNoThrow(copy);
          TestBibHelper.removeBib( bibID);
        }
    }

    public void testTransactionModel() throws Exception
    {
        BibAndCopyID bibCopy = null;
        TestPatron tp = TestPatron.getInstance();
        Copy copy = null;
        try {

            CopyTest.setup.add(tp);

            bibCopy = TestBibAndCopyHelper.addBibAndCopy( CopyTest.setup.getSiteID(),
                                                          "Test Transactions",
                                                          "Jon and Sam",
                                                          2,
                                                          "T 1928390",
                                                          "FIC CALL" );
            
            copy = Copy.findByPrimaryKey( bibCopy.copyID );
            // The copy is first given a status and a patron through the entity, so the raw SQL
            // below has state to overwrite.
            copy.setStatus( 100L );
            copy.setPatronID( tp.getPatronID() );
            copy = (Copy)EJBHelper.update(copy);
            Statement stmt = null;
            try {
                // Plain SQL changes the row behind the entity layer.
                String query =
                    "UPDATE Copy"
                    +" SET patronID = NULL, status = 200"
                    +" WHERE copyID = " + bibCopy.copyID;
                stmt = CopyTest.setup.getConnection().createStatement();
                stmt.execute( query );
                // Without this the next findByPrimaryKey could return the cached entity still
                // holding status 100 and the patron.
                EJBHelper.invalidateEntityCache( Copy.class, bibCopy.copyID );
            }
            finally
            {
                DbUtilCommon.closeNoThrow( stmt );
            }
            // The patron is removed only after the SQL has cleared Copy.patronID.
            CopyTest.setup.remove(tp);
            copy = Copy.findByPrimaryKey( copy.getCopyID() );
            assertEquals("Status should be lost", 200L, copy.getStatus() );
            assertNull("PatronID should be null", copy.getPatronID());
        }
        finally
        {
            if( copy != null )
            {
                // Status and patron are reset on the entity before the copy and bib are removed.
                copy.setStatus( 0L );
                copy.setPatronID( null );
            }
            TestBibAndCopyHelper.removeBibAndCopy( bibCopy );
            CopyTest.setup.remove( tp );
        }
    }

    public void testUpdateHitListCopy() throws Exception
    {
        Long siteID = CopyTest.setup.getSiteID();
        Connection conn = CopyTest.setup.getConnection();
        BibAndCopyID bibCopy = null;
        Long secondCopy = null;
        Long thirdCopy = null;
        ConfigSite   altSite = null;
        ConfigSite   altSite1 = null;
        Long   altCopyID = null;
        Long   altCopyID1 = null;
        TestPatron tp = TestPatron.getInstance();
        try{
            CopyTest.setup.add(tp);
            // adding bib and default local copy to the bib
            bibCopy = TestBibAndCopyHelper.addBibAndCheckedOutCopy( siteID,
                                                      "Local Title Local Copy",
                                                      "Sam Fieldfare",
                                                      2,
                                                      "T 185043",
                                                      "FIC RB",
                                                      tp.getPatronID(),
                                                      TimestampHelper.getNextWeek(),
                                                      TimestampHelper.getNow());
            // check default localcopy is indeed in    
            assertEquals( "Default Copy", 1L,
                          		DbUtilCommon.getQueryCount(
                                  conn,
                                  "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" +bibCopy.copyID ) );


            // adding second local copy
            secondCopy  = TestCopyHelper.addCheckedOutCopy(
                                                    siteID, bibCopy.bibID, "T 185044","FIC BR",
                                                    tp.getPatronID(),
                                                    TimestampHelper.getNextWeek(), // due
                                                    TimestampHelper.getNow()       // out
                                                    );
            // SiteBib holds one CopyID per site and bib: adding a second checked-out copy must
            // move the row to secondCopy.
            assertEquals( "New Default Copy", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );

            // adding a lost copy
            thirdCopy = TestCopyHelper.addLostCopy(
                                        siteID, bibCopy.bibID, "T 185045",
                                        "FIC RB");
            
             // A lost copy must not take over the SiteBib row from secondCopy.
             assertEquals( "default copy should remain", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );

            // let's add copy to another site
            altSite = ConfigSiteSpecs.createInstance( "Remote Site" +RandomHelper.getChars(5), 
                                                      RandomHelper.getChars( 10 ) );
            altSite.setDefaultCircTypeID( TestCircType.addCircType( altSite.getSiteID(),
                                                                    "Student" ) );
            altSite = (ConfigSite)EJBHelper.update( altSite );
            // The site is attached to the bib before a copy is added there, so that site gets its
            // own SiteBib row.
            TestBibHelper.attachSiteToBib( bibCopy.bibID, altSite.getSiteID() );
            // adding localcopy
            altCopyID = TestCopyHelper.addCopy(altSite.getSiteID(), bibCopy.bibID,
                                               "T 1234098", "FIC LB" );
            // main site should still have his local holding
            assertEquals( "main site should retain local holding", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );
            // alt site must have correct local holdings
            assertEquals( "alt site should retain local holding", 1L,
                          DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+altSite.getSiteID()+" AND BibID="+bibCopy.bibID + " AND CopyID=" + altCopyID ) );
            // ok, creating another site
            altSite1 = ConfigSiteSpecs.createInstance( "Remote Site" +RandomHelper.getChars(5), RandomHelper.getChars( 10 ) );
            altSite1.setDefaultCircTypeID( TestCircType.addCircType( altSite1.getSiteID(), "Student" ) );
            altSite = (ConfigSite)EJBHelper.update( altSite );
            altSite1 = (ConfigSite)EJBHelper.update( altSite1 );
            // Same order for the second remote site: attach to the bib first, then add the copy.
            TestBibHelper.attachSiteToBib( bibCopy.bibID, altSite1.getSiteID() );
            // we add copy to second site
            altCopyID1 = TestCopyHelper.addCopy(altSite1.getSiteID(), bibCopy.bibID,
                                               "T 1234098", "FIC LB" );
            // main site should still have his local holding
            assertEquals( "main site should retain local holding", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );
            // make sure, that first alt site has its copy
            assertEquals( "alt site should retain local holding", 1L,
                          DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+altSite.getSiteID()+" AND BibID="+bibCopy.bibID + " AND CopyID=" + altCopyID ) );
            // alt site 1 must have correct local holdings
            assertEquals( "alt site 1 should retain local holding", 1L,
                          DbUtilCommon.getQueryCount(
                                                       conn,
                                                       "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+altSite1.getSiteID()+" AND BibID="+bibCopy.bibID + " AND CopyID=" + altCopyID1 ) );
                                                           

            
        } finally
        {
            // Copies are removed before the bib and patron they refer to; IDs left null by an
            // earlier failure are passed as they are.
            TestCopyHelper.removeCopy(  altCopyID );
            TestCopyHelper.removeCopy(  altCopyID1 );
            TestCopyHelper.removeCopy( thirdCopy );
            TestCopyHelper.removeCopy(  secondCopy );
            TestBibAndCopyHelper.removeBibAndCopy( bibCopy);
            CopyTest.setup.remove( tp );     
        }
    }

    /**
     * testTriggerBetween2Connections.
     * 
     * Verify that the SiteBib trigger results are also seen on a second connection.
     */
    public void testTriggerBetween2Connections() throws Exception
    {
    	Long bibID = null;
    	Long copyID1 = null;
    	Long copyID2 = null;
    	Connection connA = CopyTest.setup.getConnection();
    	Connection connB =null;
    	Statement stmtA = null;
    	Statement stmtB = null;
    	
    	int i = -1;
    	
    	try
    	{
    		bibID = setup.addBib( CopyTest.setup.getSiteID() , RandomHelper.getChars(10), RandomHelper.getChars(10), 2 );
    		// Call numbers "BBB" and "AAA" differ so the two copies can be told apart when SiteBib
    		// picks one of them.
    		copyID1 = TestCopyHelper.addCopy( CopyTest.setup.getSiteID(), bibID, RandomHelper.getChars(10), "BBB" );
    		copyID2 = TestCopyHelper.addCopy( CopyTest.setup.getSiteID(), bibID, RandomHelper.getChars(10), "AAA" );
    		String queryCheckedOut = "UPDATE Copy SET Status = 100 WHERE CopyID = " + copyID2;
    		String queryAvailable = "UPDATE Copy SET Status = 0 WHERE CopyID = " + copyID2;
    		
    		connB = DbUtil.getCircCatAdminConnectionForTesting();
 	        stmtA = connA.createStatement();
 	        stmtB = connB.createStatement();
 	        
 	        // The toggle is repeated 100 times so the SiteBib update is checked repeatedly rather
 	        // than once.
 	        for( i =0; i < 100; i++ )
 	        {
 		        // While copyID2 has status 0, SiteBib must point at copyID2, read on the
 		        // connection that ran the update.
 		        stmtA.execute( queryAvailable );
 		        // Waits between the write and the SiteBib read, before each of the two checks.
 		        TestStatHelper.waitForOfflineCirculationStats();
 		        assertEquals( "Check trigger on the same connection as the execute", 1L,
 		        DbUtilCommon.getQueryCount( connA, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = "  + CopyTest.setup.getSiteID() + " AND BibID = " + bibID
 		        		+ " AND CopyID = " + copyID2 ) );
 		        
 		        
 		         // Once copyID2 has status 100, SiteBib must point at copyID1, and this must be
 		         // visible on connB, not only on connA.
 		         stmtA.execute( queryCheckedOut );
 		        TestStatHelper.waitForOfflineCirculationStats();
 		        assertEquals( "Check trigger on the same connection as the execute", 1L,
 		        		DbUtilCommon.getQueryCount( connB, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = "  + CopyTest.setup.getSiteID() + " AND BibID = " + bibID
 		        				+ " AND CopyID = " + copyID1 ) );
 	        }
    	}
    	finally
    	{
    		TestCopyHelper.removeCopy( copyID1);
    		TestCopyHelper.removeCopy( copyID2 );
    		TestBibHelper.removeBib( bibID );
    		DbUtilCommon.closeNoThrow( stmtA );
    		DbUtilCommon.closeNoThrow( stmtB );
    		// Only connB is opened here, so only connB is closed; connA comes from setup.
    		DbUtilCommon.closeNoThrow( connB );
    	}
    }

    public void testAddCopyUpdatesSiteBib() throws Exception {
        Copy copy = null;
        Long bibID = null;
        Long siteID = CopyTest.setup.getSiteID();
        Long addedSiteID = null;
        Long testSiteID = null;

        try {
            bibID = setup.addBib(siteID, "Test Add Copy", 
                "Update Hitlist", 2);
            addedSiteID = TestSiteHelper.addSite("Test Add Copy Updates SiteBib" + 
                RandomHelper.getChars(3));
            testSiteID = addedSiteID;
            // The copy is created before its site is attached to the bib; SiteBib must still end
            // up with a row for this copy.
            copy = CopySpecs.createInstance(testSiteID , bibID, "T 6673473");
            TestBibHelper.attachSiteToBib(bibID, testSiteID);

            String findQuery = "SELECT COUNT(*) FROM SiteBib WHERE BibID = " + bibID +
                " AND SiteID = " + testSiteID + " AND CopyID = " + copy.getCopyID();
            assertEquals("SiteBib should be up to date", 1L,
                DbUtilCommon.getQueryCount(setup.getConnection(), findQuery));
        } finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bibID);
            // The site is removed last, after the copy and bib that refer to it.
            EntityTestSetup.removeSiteBackDoor(addedSiteID);
        }
    }

}

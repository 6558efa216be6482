/*
 * Test-fixture helpers that create bibliographic records (bibs) and their copies in the catalog,
 * optionally checked out, lost or temporary, and remove them again afterwards. Most builders make
 * the bib through EntityTestSetup, TestBibHelper or a prebuilt MARC record, then create a Copy for
 * that bib, set its fields and persist it with EJBHelper.update, returning both IDs in a
 * BibAndCopyID. Wrapper-based variants take test objects such as TestBibAndCopy or
 * TestTextbookBibAndCopies, choose a path by instanceof, and write generated IDs back into the
 * wrapper. Several builders also index the bib's MARC data when TestKeywordHelper says so. Removal
 * runs either entity by entity or as bulk SQL deletes followed by cache invalidation and an index
 * rebuild.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.BibLibrary;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Stateless collection of static helpers; many overloads only fill in default arguments and
 * delegate to a fuller overload.
 */
public class TestBibAndCopyHelper
{
    
    /**
     * Creates a bib carrying a standard number under the given MARC tag, then one copy with the
     * given call number and status. The copy is persisted before its ID is read, so result.copyID
     * is the stored ID. The bib is keyword-indexed only when index-on-create is switched on.
     */
    public static BibAndCopyID addBibAndCopyWithStandardNumber( Long siteID, String title, String author, int bibType,
            String barcode, String callNumber, long copyStatus, int tagNumber, String stdNumber )throws Exception
    {
        BibAndCopyID result = new BibAndCopyID( );
        Long bibID = TestBibHelper.addBibWithStandardNumber ( siteID, title, author, bibType, tagNumber, stdNumber );

        Copy copy = Copy.create( siteID, bibID, barcode, null, true );
        copy.setCallNumber( callNumber );
        copy.setStatus( copyStatus );
        copy = EJBHelper.update( copy );
        
        result.bibID = bibID;
        result.copyID = copy.getCopyID( );
        if (TestKeywordHelper.isIndexMarcOnCreate( ))
        {
            KeywordUtil.indexMarc( bibID );
        }
        
        return result;
        
    }


    /**
     * Checks out selected copies of a multi-copy wrapper; copiesToCheckOut holds indexes into the
     * wrapper's copies array, so {0, 2} handles copies[0] and copies[2] and leaves copies[1]
     * alone. An index outside the array throws ArrayIndexOutOfBoundsException. Each chosen copy is
     * added to the site here, so the bib must already exist. A null price or circTypeID keeps the
     * copy's own value.
     */
    public static void addCheckedOutCopy( Long siteID, ITestWrapper tw, int[] copiesToCheckOut, Long patronID,
        Timestamp dateDue, Timestamp dateOut, Long price, Long circTypeID, boolean createCircStats ) throws Exception
    {
    	// The textbook wrapper is tested first, so an object matching both instanceof checks takes
    	// this branch.
    	if( tw instanceof TestTextbookBibAndCopies )
    	{
	    	TestTextbookBibAndCopies bibCopyObject = (TestTextbookBibAndCopies) tw;
	    	
	    	for ( int i = 0; i < copiesToCheckOut.length; i++ )
	        {
	    		//Put price and circtype on the copy
	    		if( price != null )
	    			bibCopyObject.copies[copiesToCheckOut[i]].price = price;
	    		
	    		if( circTypeID != null )
	    			bibCopyObject.copies[copiesToCheckOut[i]].circTypeID = circTypeID;
	            
	            //Look up the patron the copy will be checked out to
	    		EJBHelper.findByPK( Patron.class, patronID );
	            
	        	//Add the copy to the site
	            TestCopyHelper.addCopy( siteID, bibCopyObject.bib, bibCopyObject.copies[copiesToCheckOut[i]] );
	            //Track the value of the old status before checking out so our audit statistic can be in the proper format.
	            Copy copy = Copy.findByPrimaryKey( bibCopyObject.copies[copiesToCheckOut[i]].getCopyID() );
	            // Read after addCopy but before checkOutCopy, so the check-out audit records the
	            // status the copy had just before it went out.
	            long oldStatus = copy.getStatus();
	            
	            //Check the copy out to the patron
	            TestCircHelper.checkOutCopy( bibCopyObject.copies[copiesToCheckOut[i]].ID, patronID, dateDue, dateOut);
	            
	            // Statistics and the check-out audit are written only on request; otherwise only
	            // the copy's circulation state changes.
	            if ( createCircStats )
	            {
		            //Add a statistic for the check-out
		            EntityTestSetup.addStats( patronID, bibCopyObject.copies[copiesToCheckOut[i]].ID,
	    			1, 0, null );
		            
		            //Add the AUDIT (check-out)
			        Audit.createAuditCheckOut( copy, oldStatus, false, TimestampHelper.getNow(), null, 0 );
	            }
	        }
    	}
    	else if( tw instanceof TestBibAndCopies )
    	{
    		// Same steps as the textbook branch, except that the copy is looked up by its ID field
    		// rather than through getCopyID().
    		TestBibAndCopies bibCopyObject = (TestBibAndCopies) tw;
    		
	    	for ( int i = 0; i < copiesToCheckOut.length; i++ )
	        {
	    		//Put price and circtype on the copy
	    		if( price != null )
	    			bibCopyObject.copies[copiesToCheckOut[i]].price = price;
	    		
	    		if( circTypeID != null )
	    			bibCopyObject.copies[copiesToCheckOut[i]].circTypeID = circTypeID;
	            
	            //Look up the patron the copy will be checked out to
	            EJBHelper.findByPK( Patron.class, patronID );
	    		
	        	//Add the copy to the site
	            TestCopyHelper.addCopy( siteID, bibCopyObject.bib, bibCopyObject.copies[copiesToCheckOut[i]] );
	    		//Track the value of the old status before checking out so our audit statistic can be in the proper format.
	            Copy copy = Copy.findByPrimaryKey( bibCopyObject.copies[copiesToCheckOut[i]].ID );
	            // As in the textbook branch, the copy is added before it is looked up by its ID. The
	            // audit below gets this status, not the one after check-out.
	            long oldStatus = copy.getStatus();
	            
	            //Check the copy out to the patron
	            TestCircHelper.checkOutCopy( bibCopyObject.copies[copiesToCheckOut[i]].ID, patronID, dateDue, dateOut);
	            
	            // The statistic is added with fixed arguments 1, 0 and null, and the audit is
	            // stamped with the current time rather than dateOut.
	            if ( createCircStats )
	            {
		            //Add a statistic for the check-out
		            EntityTestSetup.addStats( patronID, bibCopyObject.copies[copiesToCheckOut[i]].ID,
	    			1, 0, null );
		            
		            //Add the AUDIT (check-out)
			        Audit.createAuditCheckOut( copy, oldStatus, false, TimestampHelper.getNow(), null, 0 );
	            }
	        }
    	}
    	else
    	{
    		// Any other wrapper type fails fast instead of silently adding nothing.
    		throw new BaseException( "ITestWrapper not supported.  Maybe you should add it." );
    	}
    }


    /**
     * Adds the wrapper's bib once, then adds and checks out its copy or every copy to one patron
     * with the same due and out dates. Price and circulation type override each copy only when
     * non-null.
     */
    public static void addBibAndCheckedOutCopy( Long siteID, ITestWrapper tw, Long patronID, Timestamp dateDue,
            Timestamp dateOut, Long price, Long circTypeID ) throws Exception
    {
    	if( tw instanceof TestTextbookBibAndCopy )
    	{
        	// Single-copy textbook wrapper: bib, then its one copy, then the check-out.
        	TestTextbookBibAndCopy bibCopyObject = (TestTextbookBibAndCopy) tw;
        	
            //Add the bib (and some of it)
            EntityTestSetup.addBib( siteID, bibCopyObject.getTestBib() );
            if( price != null )
            	bibCopyObject.getTestCopy().price = price;
            
            if( circTypeID != null )
            	bibCopyObject.getTestCopy().circTypeID = circTypeID;
            
        	//Add the copy to the site
            TestCopyHelper.addCopy( siteID, bibCopyObject.getTestBib(), bibCopyObject.getTestCopy() );
            //Check the copy out to the patron
            TestCircHelper.checkOutCopy( bibCopyObject.getTestCopy().ID, patronID, dateDue, dateOut);
    	}
    	else if( tw instanceof TestTextbookBibAndCopies )
    	{
    		// Multi-copy textbook wrapper: every element of copies is added and checked out, so an
    		// empty array leaves only the bib.
    		TestTextbookBibAndCopies bibCopyObject = (TestTextbookBibAndCopies) tw;
    		
    	 	//Add the bib (some of it)
            EntityTestSetup.addBib( siteID, bibCopyObject.bib );
            
            for( int i = 0; i<bibCopyObject.copies.length; i++ )
            {
            	//Put price and circtype on each copy
            	if( price != null )
            		bibCopyObject.copies[i].price = price;
                
                if( circTypeID != null )
                	bibCopyObject.copies[i].circTypeID = circTypeID;
                
            	//Add the copy to the site
                TestCopyHelper.addCopy( siteID, bibCopyObject.bib, bibCopyObject.copies[i] );
                //Check the copy out to the patron
                TestCircHelper.checkOutCopy( bibCopyObject.copies[i].ID, patronID, dateDue, dateOut);
            }
    	}
    	else
    	{
    		// Only the two textbook wrapper types are handled here; the plain TestBibAndCopies
    		// wrapper also ends in this exception.
    		throw new BaseException( "ITestWrapper not supported.  Maybe you should add it." );
    	}
    }
    
    
    /**
     * Convenience form with no price or circulation-type override.
     */
    public static void addBibAndCheckedOutCopy( Long siteID, ITestWrapper tw, Long patronID, Timestamp dateDue,
           Timestamp dateOut ) throws Exception
    {
       addBibAndCheckedOutCopy( siteID, tw, patronID, dateDue, dateOut, null, null );
    }
    
    /**
     * Like addBibAndCheckedOutCopy but checks the copy out against a class ID, passing null for
     * the extra argument before it. Only TestTextbookBibAndCopy is handled; any other wrapper
     * leaves the method with nothing created and no error.
     */
    public static void addBibAndCheckedOutCopyToClass( Long siteID, ITestWrapper tw, Long patronID, Timestamp dateDue,
               Timestamp dateOut, Long classID ) throws Exception
    {
    	if( tw instanceof TestTextbookBibAndCopy )
    	{
    		TestTextbookBibAndCopy bibCopyObject = (TestTextbookBibAndCopy) tw;
	
	        //Add the bib (and some of it)
	        EntityTestSetup.addBib( siteID, bibCopyObject.getTestBib() );
	
	        //Add the specific copy now
	        TestCopyHelper.addCopy( siteID, bibCopyObject.getTestBib(), bibCopyObject.getTestCopy() );
	
	        //Check the copy out to the patron's class
	        TestCircHelper.checkOutCopy( bibCopyObject.getTestCopy().ID, patronID, dateDue, dateOut, null, classID );
    	}
    }


    /**
     * Builds a copy that is already checked out by setting its status, patron and dates directly
     * on the entity, without going through TestCircHelper, so no circulation statistic or audit is
     * produced. isTextbook picks a textbook bib (which ignores pubDate) or a plain bib with the
     * publication date.
     */
    public static BibAndCopyID addBibAndCheckedOutCopy( Long siteID, String title, String author, int bibType,
            String barcode, String callNumber, Long patronID, Timestamp dateDue, Timestamp dateOut, Long price,
            Long circTypeID, String pubDate, boolean isTextbook ) throws Exception
    {
        Long bibID = null;
        BibAndCopyID result = new BibAndCopyID( );
        if (isTextbook)
        {
            bibID = EntityTestSetup.addBibTextbook( siteID, title, author, bibType );
        }
        else
        {
            bibID = EntityTestSetup.addBib( siteID, title, author, bibType, pubDate );
        }
        
        Copy copy = Copy.create( siteID, bibID, barcode, null, true );
        copy.setCallNumber( callNumber );
        // Status, patron and dates are all set before the single update, so the copy is persisted
        // in its checked-out state in one step.
        copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
        copy.setPatronID( patronID );
        copy.setDateDue( dateDue );
        copy.setDateOut( dateOut );
        // Price is written even when null, whereas a null circTypeID keeps the value given by
        // Copy.create.
        copy.setPrice( price );
        if (circTypeID != null)
        {
            copy.setCircTypeID( circTypeID );
        }
        copy = EJBHelper.update( copy );
        
        result.bibID = bibID;
        result.copyID = copy.getCopyID( );
        
        // The bib is linked to the site after the copy exists.
        TestBibHelper.attachSiteToBib( bibID, siteID );

        return result;
    }

    /**
     * Non-textbook form of the full builder.
     */
    public static BibAndCopyID addBibAndCheckedOutCopy( Long siteID, String title, String author,
            int bibType, String barcode, String callNumber, Long patronID, Timestamp dateDue, Timestamp dateOut, 
            Long price, Long circTypeID, String pubDate )
            throws Exception
    {
        return addBibAndCheckedOutCopy( siteID, title, author, bibType, barcode, callNumber, patronID, 
                dateDue, dateOut, price, circTypeID, pubDate, false );
    }
    
    /**
     * No circulation type and no publication date.
     */
    public static BibAndCopyID addBibAndCheckedOutCopy( Long siteID, String title, String author,
            int bibType, String barcode, String callNumber, Long patronID, Timestamp dateDue, Timestamp dateOut, 
            Long price )
            throws Exception
    {
        return addBibAndCheckedOutCopy( siteID, title, author, bibType, barcode, callNumber, patronID, 
                dateDue, dateOut, price, null, null );
    }


    /**
     * Also leaves price null.
     */
    public static BibAndCopyID addBibAndCheckedOutCopy( Long siteID, String title, String author, int bibType,
            String barcode, String callNumber, Long patronID, Timestamp dateDue, Timestamp dateOut )
            throws Exception
    {
        return addBibAndCheckedOutCopy(siteID, title, author, bibType, barcode, callNumber, patronID, dateDue, dateOut, null);
    }

    /**
     * Adds a wrapper's bib and then its single copy to the site. A wrapper that is neither a
     * TestBibAndCopy nor a TestTextbookBibAndCopy is ignored without error.
     */
    public static void addBibAndCopy( Long siteID, TestBibAndCopyBase bibCopyObject) throws Exception
    {
       // The Object cast lets the instanceof test compile whatever the declared relation between
       // the two wrapper types.
       if( (Object)bibCopyObject instanceof TestBibAndCopy )
       {
          TestBibAndCopy bibCopy = (TestBibAndCopy)(Object)bibCopyObject;
        
          //Add the bib (and some of it)
          EntityTestSetup.addBib( siteID, bibCopy.getTestBib() );
            
           //Add the specific copy now
           TestCopyHelper.addCopy( siteID, bibCopyObject.getBibID(), bibCopy.getTestCopy() );
       }
       else if( bibCopyObject instanceof TestTextbookBibAndCopy )
       {
          // Textbook path: identical steps, with the bib ID read from the base object after the
          // bib has been added.
          TestTextbookBibAndCopy bibCopy = (TestTextbookBibAndCopy)bibCopyObject;
        
          //Add the bib (and some of it)
          EntityTestSetup.addBib( siteID, bibCopy.getTestBib() );
            
           //Add the specific copy now
           TestCopyHelper.addCopy( siteID, bibCopyObject.getBibID(), bibCopy.getTestCopy() );
       }
    }
    
    /**
     * Adds each wrapper in array order; a null element reaches addBibAndCopy and takes neither of
     * its branches.
     */
    public static void addBibAndCopies( Long siteID, TestBibAndCopyBase[] bibCopies) throws Exception
    {
      for( int index = 0; index < bibCopies.length; index ++ )
      {
         addBibAndCopy( siteID, bibCopies[index] );
      }
    }

    /**
     * Plain bib with a copy in the given status, optional indexing, then a wait that
     * TestStatHelper may perform for offline circulation statistics before the IDs are returned.
     */
    public static BibAndCopyID addBibAndCopy( Long siteID, String title, String author,
            int bibType, String barcode, String callNumber, long copyStatus )
            throws Exception
    {
        BibAndCopyID result = new BibAndCopyID( );
        Long bibID = EntityTestSetup.addBib( siteID, title, author, bibType );

        Copy copy = Copy.create( siteID, bibID, barcode, null, true );
        copy.setCallNumber( callNumber );
        copy.setStatus( copyStatus );
        copy = EJBHelper.update( copy );
        
        result.bibID = bibID;
        result.copyID = copy.getCopyID( );
        if (TestKeywordHelper.isIndexMarcOnCreate( ))
        {
            KeywordUtil.indexMarc( bibID );
        }
        TestStatHelper.waitForOfflineCirculationStatsMaybe( );
        return result;
    }

    /**
     * Bib built from a prepared MARC record; unlike the title-based builder it does not wait for
     * offline statistics.
     */
    public static BibAndCopyID addBibAndCopy(  Long siteID,  BibMarc marc, String barcode, String callNumber, long copyStatus ) throws Exception
    {
        BibAndCopyID result = new BibAndCopyID( );
        Long bibID = EntityTestSetup.addBib( siteID, marc );

        Copy copy = Copy.create( siteID, bibID, barcode, null, true );
        copy.setCallNumber( callNumber );
        copy.setStatus( copyStatus );
        copy = EJBHelper.update( copy );
        
        result.bibID = bibID;
        result.copyID = copy.getCopyID( );
        if (TestKeywordHelper.isIndexMarcOnCreate( ))
        {
            KeywordUtil.indexMarc( bibID );
        }
        return result;
    }

    /**
     * Full plain-copy builder. A null makeTemporary counts as false; when true the bib's library
     * record is flagged temporary before the copy is created.
     */
    public static BibAndCopyID addBibAndCopy( Long siteID, String title, String author,
        int bibType, String barcode, String callNumber, long copyStatus, Long circTypeID,
        Long price, Boolean makeTemporary )
        throws Exception
{
    BibAndCopyID result = new BibAndCopyID( );
    Long bibID = EntityTestSetup.addBib( siteID, title, author, bibType );
    if (makeTemporary != null && makeTemporary)
    {
        BibLibrary bl = BibLibrary.findByPrimaryKey( bibID );
        bl.setTemporary( true );
        EJBHelper.update( bl );
    }

    Copy copy = Copy.create( siteID, bibID, barcode, null, true );
    copy.setCallNumber( callNumber );
    copy.setStatus( copyStatus );
    // A null circTypeID falls back to the site's default circulation type, so the copy always gets
    // one.
    copy.setCircTypeID( circTypeID == null ? TestSiteHelper.getDefaultCircTypeID( siteID ) : circTypeID );
    copy.setPrice( price );
    copy = EJBHelper.update( copy );
    
    result.bibID = bibID;
    result.copyID = copy.getCopyID( );
    if (TestKeywordHelper.isIndexMarcOnCreate( ))
    {
        KeywordUtil.indexMarc( bibID );
    }
    TestStatHelper.waitForOfflineCirculationStatsMaybe( );
    return result;
}

/**
 * Unpacks a TestBibAndCopy into the field-based builder, then stores the generated bib and copy
 * IDs back in its test bib and test copy so later removal can find them.
 */
public static void addBibAndCheckedOutCopy( Long siteID, TestBibAndCopy bibCopy, Long patronID, Timestamp dateDue,
    Timestamp dateOut, Long price, Long circTypeID ) throws Exception
{
    BibAndCopyID bc = addBibAndCheckedOutCopy( siteID, bibCopy.getTitle( ), bibCopy.getAuthor( ),
        bibCopy.getBibType( ), bibCopy.getBarcode( ), bibCopy.getCallNumber( ), patronID,
        dateDue, dateOut, price, circTypeID, bibCopy.getPubDate( ) );

    bibCopy.getTestBib( ).ID = bc.bibID;
    bibCopy.getTestCopy( ).ID = bc.copyID;
}
    
/**
 * Delegates with no circulation-type override.
 */
public static void addBibAndCheckedOutCopy( Long siteID, TestTextbookBibAndCopy bibCopy, Long patronID, 
        Timestamp dateDue, Timestamp dateOut, Long price ) throws Exception
{
    TestBibAndCopyHelper.addBibAndCheckedOutCopy( siteID, bibCopy, patronID, dateDue, dateOut,  
        price, null );
}

/**
 * Defaults the loan to out now and due next week, with no price or circulation-type override.
 */
public static void addBibAndCheckedOutCopy( Long siteID, TestTextbookBibAndCopy bibCopy, Long patronID ) throws Exception
{
    TestBibAndCopyHelper.addBibAndCheckedOutCopy( siteID, bibCopy, patronID, 
        TimestampHelper.getNextWeek(), TimestampHelper.getNow(), null, null );
}

/**
 * Textbook wrappers go through the seven-argument check-out path; every other wrapper is added
 * with addBibAndCopy and then checked out through TestCircHelper using the copy ID the wrapper
 * reports.
 */
public static void addBibAndCheckedOutCopy( Long siteID, TestBibAndCopyBase bibCopy, Long patronID,
         Timestamp dateDue, Timestamp dateOut )
         throws Exception
{
   if( bibCopy instanceof TestTextbookBibAndCopy )
   {
      TestBibAndCopyHelper.addBibAndCheckedOutCopy( siteID, bibCopy, patronID, dateDue, dateOut, null, null );
   }
   else
   {   
      TestBibAndCopyHelper.addBibAndCopy( siteID, bibCopy );
   
      //Check the copy out
      TestCircHelper.checkOutCopy( bibCopy.getCopyID( ), patronID, dateDue, dateOut );
   }
}

/**
 * Not temporary.
 */
public static BibAndCopyID addBibAndCopy( Long siteID, String title, String author,
        int bibType, String barcode, String callNumber, long copyStatus, Long circTypeID,
        Long price )
        throws Exception
{
	return TestBibAndCopyHelper.addBibAndCopy( siteID, title, author, bibType, barcode,
			callNumber, copyStatus, circTypeID, price, null );
}

/**
 * Also leaves price null.
 */
public static BibAndCopyID addBibAndCopy( Long siteID, String title, String author,
        int bibType, String barcode, String callNumber, long copyStatus, Long circTypeID )
        throws Exception
{
	return TestBibAndCopyHelper.addBibAndCopy( siteID, title, author, bibType, barcode,
			callNumber, copyStatus, circTypeID, null );
}

/**
 * Creates a copy directly in lost status with the given price. Patron and lost date are set only
 * when non-null, and this builder does no keyword indexing.
 */
public static BibAndCopyID addBibAndLostCopy( Long siteID, String title, String author, int bibType,
    String barcode, String callNumber, long copyPrice, Long checkedOutPatronID, Timestamp lostDateTimestamp ) throws Exception
{
    //Add the bib (and some of it)
    BibAndCopyID result = new BibAndCopyID( );
    Long bibID = EntityTestSetup.addBib( siteID, title, author, bibType );
    Copy copy = Copy.create( siteID, bibID, barcode, null, true );
    copy.setCallNumber( callNumber );
    copy.setStatus(CopySpecs.STATUS_LOST);
    copy.setPrice( new Long( copyPrice ) );
    if (checkedOutPatronID != null)
    {
        copy.setPatronID( checkedOutPatronID );
    }
    if (lostDateTimestamp != null)
    {
        copy.setDateLost( lostDateTimestamp );
    }
    copy = EJBHelper.update( copy );
    result.bibID = bibID;
    result.copyID = copy.getCopyID( );
    return result;
}

/**
 * Removes each non-null wrapper through EntityTestSetup; null slots are skipped, so partly filled
 * arrays are accepted.
 */
public static void removeBibAndCopies(TestBibAndCopyBase[] bibs) throws Exception
{
   for( int index = 0; index < bibs.length; index++ )
   {
      if( bibs[index] != null )
      {
         EntityTestSetup.remove( bibs[index] );
      }
   }
}

/**
 * Bulk cleanup with direct SQL. A non-null siteID limits deletion to that site, for example 5
 * gives "DELETE FROM Copy WHERE SiteID = 5" and deletes BibMaster rows whose BibID appears in
 * SiteBib for site 5. A null siteID leaves both WHERE clauses empty, which deletes every copy and
 * bib.
 */
public static void removeAllBibsAndCopiesFromSite(Long siteID) throws Exception
{
    Statement stmt = null;
    Connection conn = null;
    
    try
    {
        //First wait until any marc processes are over
        TestKeywordHelper.waitForOfflineMarcKeywordProcess( 60000 );
        // Waits first, with a limit of 60000, so no offline MARC keyword process is still working
        // on the rows about to be deleted.
        conn = DbUtil.getCircCatAdminConnectionForTesting();
        stmt = conn.createStatement();
        
        String whereClause = "";
        String extendedWhereClause = "";
        if (siteID != null)
        {
            whereClause=" WHERE SiteID = " + siteID;
            extendedWhereClause = " WHERE BibID IN (SELECT BibID FROM SiteBib" +whereClause + ")";
        }
            
        // Copies are deleted before the bibs they belong to.
        stmt.executeUpdate("DELETE FROM Copy"+whereClause);
        stmt.executeUpdate("DELETE FROM BibMaster"+extendedWhereClause);
        
        // The deletes bypass the entity layer, so cached copy, textbook-copy, bib and textbook-bib
        // entities are invalidated to stop them showing removed rows.
        EJBHelper.invalidateEntityCache(Copy.class);
        EJBHelper.invalidateEntityCache(CopyTextbook.class);
        EJBHelper.invalidateEntityCache(BibMaster.class);
        EJBHelper.invalidateEntityCache(BibTextbook.class);
        
        // A failed index rebuild is only logged, so cleanup still completes and the connection is
        // still closed.
        try
        {
            KeywordUtil.rebuildAllMarcIndexes( 100, 1, null);
        }
        catch (Exception e)
        {
            EntityTestSetup.logger.error( "rebuild marc indexes failed in our remove all bibs from site test cleanup code - maybe another job was still using indexes", e );
        }
    }
    finally
    {
        // Closes without throwing, so a failure here cannot mask an exception from the try block.
        DbUtilCommon.closeNoThrow(stmt);
        DbUtilCommon.closeNoThrow(conn);
    }
}


/**
 * Passing null removes the WHERE clauses, so every copy and bib in the database is deleted.
 */
public static void removeAllBibsAndCopiesFromDistrict() throws Exception
{
    removeAllBibsAndCopiesFromSite(null);
}


/**
 * Lost copy with no lost date.
 */
public static BibAndCopyID addBibAndLostCopy( Long siteID, String title, String author, int bibType,
    String barcode, String callNumber, long copyPrice, Long checkedOutPatronID ) throws Exception
{
   return addBibAndLostCopy(  siteID,  title,  author, bibType, barcode, callNumber, copyPrice, checkedOutPatronID, null );
}

/**
 * Removes each non-null entry; null slots are skipped.
 */
public static void removeBibAndCopies( BibAndCopyID[] bibs ) throws Exception
{
    for( int index = 0; index < bibs.length; index++ )
    {
        if( bibs[index] != null )
        {
            final BibAndCopyID b = bibs[index];
            if( b != null )
            {
                removeBibAndCopy( b );
            }
        }
    }
}

/**
 * Deletes the copy before the bib, and each part only when its ID is set, so a half-filled
 * BibAndCopyID is accepted; the copy delete does not throw.
 */
public static void removeBibAndCopy( BibAndCopyID idValues ) throws Exception
{
    if( idValues != null )
    {
        if( idValues.copyID != null )
        {
            EJBHelper.deleteNoThrow( Copy.class, idValues.copyID );
        }
        if( idValues.bibID != null )
        {
            TestBibHelper.removeBib( idValues.bibID );
        }
    }
}

/**
 * Removes the wrapper's copy, then its bib; a null wrapper does nothing.
 */
public static void removeBibAndCopy( TestBibAndCopyBase bibCopy ) throws Exception
{
    if( bibCopy != null )
    {
        TestCopyHelper.removeCopy( bibCopy.getCopyID( ) );
        TestBibHelper.removeBib( bibCopy.getBibID( ) );
    }
}

/**
 * Adds each wrapper in turn through addBibAndCopy.
 */
public static void addBibsAndCopies( Long siteID, TestBibAndCopyBase[] bibCopies ) throws Exception
{
    for( int i = 0; i < bibCopies.length; i++ )
    {
        TestBibAndCopyHelper.addBibAndCopy( siteID, bibCopies[i] );
    }
}

/**
 * Temporary bib from a MARC record plus one copy in the given status, with no call number and no
 * indexing.
 */
public static BibAndCopyID addTempBibAndCopy( Long siteID, BibMarc marc, String barcode,
        long copyStatus ) throws Exception
{
    BibAndCopyID result = new BibAndCopyID( );
    result.bibID = TestBibHelper.addTempBib( siteID, marc );
    Copy copy = Copy.create( siteID, result.bibID, barcode, null, true );
    copy.setStatus( copyStatus );

    copy = EJBHelper.update( copy );
    result.copyID = copy.getCopyID( );
    return result;
}

/**
 * Marks the wrapper temporary before creating anything, copies the new IDs into it, then registers
 * it so EntityTestSetup removes it later.
 */
public static void addTempBibAndCopy( Long siteID, TestBibAndCopy bibCopy, long copyStatus )
        throws Exception
{

    bibCopy.makeTemporary( );
    BibAndCopyID bibCopyID = TestBibAndCopyHelper.addTempBibAndCopy( siteID, bibCopy
            .getTitle( ), bibCopy.getAuthor( ), bibCopy.getBibType( ), bibCopy.getBarcode( ), copyStatus );
    bibCopy.testBib.ID = bibCopyID.bibID;
    bibCopy.testCopy.ID = bibCopyID.copyID;
    EntityTestSetup.markForRemove( bibCopy );
}

/**
 * Builds the MARC record from title, author and bib type, passing false to buildMarc.
 */
public static BibAndCopyID addTempBibAndCopy( Long siteID, String title, String author,
        int bibType, String barcode, long copyStatus ) throws Exception
{
    return addTempBibAndCopy( siteID, TestBibHelper.buildMarc( title, author,
            bibType, false ), barcode, copyStatus );
}

/**
 * Temporary bib with a copy created directly in checked-out state. A standard-number tag with
 * blank indicators and subfield a is added only when stdNumber is non-null, so tagNumber is
 * ignored otherwise; a null call number is left unset.
 */
public static BibAndCopyID addTempBibAndCheckedOutCopy( Long siteID, String title, String author, int bibType,
    String barcode, Long patronID, Timestamp dateDue, Timestamp dateOut, int tagNumber, String stdNumber,
    String callNumber ) throws Exception
{
    BibMarc marc = TestBibHelper.buildMarc( title, author, bibType, false );
    if (stdNumber != null)
    {
        marc.addTag(marc.createSubfieldTag( tagNumber, ' ', ' ', new Subfield( 'a', stdNumber)));
    }
    BibAndCopyID result = new BibAndCopyID( );
    result.bibID = TestBibHelper.addTempBib( siteID, marc);
    Copy copy = Copy.create( siteID, result.bibID, barcode, null, true );
    copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
    copy.setPatronID( patronID );
    copy.setDateDue( dateDue );
    copy.setDateOut( dateOut );
    if (callNumber != null)
    {
        copy.setCallNumber( callNumber );        
    }
    copy = EJBHelper.update( copy );
    result.copyID = copy.getCopyID( );
    return result;
}

/**
 * Tag 0 with a null standard number means no extra tag and no call number.
 */
public static BibAndCopyID addTempBibAndCheckedOutCopy( Long siteID, String title, String author, int bibType,
        String barcode, Long patronID, Timestamp dateDue, Timestamp dateOut )
        throws Exception
{
    return addTempBibAndCheckedOutCopy( siteID, title, author, bibType, barcode, 
        patronID, dateDue, dateOut, 0, null, null );
}


/**
 * As above, but with a call number.
 */
public static BibAndCopyID addTempBibAndCheckedOutCopy( Long siteID, String title, String author, int bibType, String barcode,
    String callNumber, Long patronID, Timestamp dateDue, Timestamp dateOut ) throws Exception
{
    return addTempBibAndCheckedOutCopy( siteID, title, author, bibType, barcode, patronID, dateDue, dateOut, 0, null, callNumber );
}

/**
 * Marks the wrapper temporary and, when it has an ISBN, stores it in tag 20. The generated IDs are
 * written back to the wrapper, which, unlike addTempBibAndCopy, is not registered for removal
 * here.
 */
public static void addTempBibAndCheckedOutCopy( Long siteID, TestBibAndCopy bibCopy,
         Long patronID, Timestamp dateDue, Timestamp dateOut )
         throws Exception
{
    bibCopy.makeTemporary( );
    int stdNumTag = 0;
    String stdNumTagData = null;
    if (bibCopy.getIsbn() != null)
    {
        stdNumTag = 20;
        stdNumTagData = bibCopy.getIsbn();
    }
    BibAndCopyID bibCopyID = TestBibAndCopyHelper.addTempBibAndCheckedOutCopy( siteID, bibCopy
            .getTitle( ), bibCopy.getAuthor( ), bibCopy.getBibType( ), bibCopy.getBarcode( ),
        patronID, dateDue, dateOut, stdNumTag, stdNumTagData, bibCopy.getCallNumber() );
    bibCopy.testBib.ID = bibCopyID.bibID;
    bibCopy.testCopy.ID = bibCopyID.copyID;
}

/**
 * Plain bib with a publication date and a copy whose status is not set, so it keeps whatever
 * Copy.create assigns.
 */
public static BibAndCopyID addBibAndCopy( Long siteID, String title, String author,
        int bibType, String pubDate, String barcode, String callNumber )
        throws Exception
{
    BibAndCopyID result = new BibAndCopyID( );
    Long bibID = EntityTestSetup.addBib( siteID, title, author, bibType, pubDate );
    Copy copy = Copy.create( siteID, bibID, barcode, null, true );
    copy.setCallNumber( callNumber );
    copy = EJBHelper.update( copy );
    result.bibID = bibID;
    result.copyID = copy.getCopyID( );
    if (TestKeywordHelper.isIndexMarcOnCreate( ))
    {
        KeywordUtil.indexMarc( bibID );
    }
    return result;
}


/**
 * Copy status 0.
 */
public static BibAndCopyID addBibAndCopy( Long siteID, String title, String author, int bibType, String barcode, String callNumber )
       throws Exception
{
    return addBibAndCopy( siteID, title, author, bibType, barcode, callNumber, 0 );
}

/**
 * MARC-based form with copy status 0.
 */
public static BibAndCopyID addBibAndCopy( Long siteID,  BibMarc marc, String barcode, String callNumber)
        throws Exception
{
    return addBibAndCopy( siteID, marc, barcode, callNumber, 0 );
}

/**
 * Random title, author, barcode and call number with bib type 2.
 */
public static BibAndCopyID addBibAndCopy(Long siteID) throws Exception
{
    return addBibAndCopy( siteID, RandomHelper.getTitle(), RandomHelper.getAuthor 
            (), 2, RandomHelper.getBarcodeCopy(), RandomHelper.getCallNumber());
}

/**
 * Adds the bib with a null site and the copy through addCopyToNoSite, so neither is attached to a
 * site.
 */
public static void addBibAndCopyToNoSite( TestBibAndCopyBase bibCopy)
                       throws Exception
{
   Long siteID = null;
   EntityTestSetup.addBib( siteID, bibCopy.testBib );
   
   //Add the copy (to the no site)
   TestCopyHelper.addCopyToNoSite( bibCopy.testBib, bibCopy.testCopy );
}




}

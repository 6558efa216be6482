/*
 * Test-support helpers that create, change, inspect and delete bibliographic records, their
 * per-site SiteBib rows and related shelf, heading and supplement rows. Some methods work through
 * entities: find by primary key, change a field, then write back through EJBHelper. Others send
 * SQL over a connection, and many of those then invalidate the entity cache for the touched class
 * or key so later finder calls read the new row. MARC edits follow one path: load the bib, take
 * its MARC record, change tags, and store it with EntityTestSetup.setMarcData. The validate
 * methods query SiteBib or BibHeadings and fail through JUnit Assert on a missing row or a wrong
 * value. Methods that create, attach or detach bibs reindex keywords only while
 * TestKeywordHelper.isIndexMarcOnCreate() is true.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.BibDocumentJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.BibLibrary;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalResource;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBibPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.StateCopyToSiteJoin;
import com.lanvalix.fsc.destiny.util.CollectionType;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.commons.database.QueryBuilder;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;

import java.io.BufferedReader;
import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Only static methods and no fields, so calls share nothing but the database and the entity cache.
 */
public class TestBibHelper
{
	/**
	 * Finds the existing SiteBib row by its (site, bib) key, sets its media circulation type to
	 * the ID carried by circType, and writes it back through EJBHelper.update. The row must
	 * already exist, since it is found by primary key.
	 */
	public static void setSiteBibMediaCircType( Long siteID, Long bibID, TestCircType circType ) throws Exception
	{
		SiteBibPK pk = new SiteBibPK( siteID, bibID );
	    SiteBib sb = SiteBib.findByPrimaryKey( pk );
		sb.setMediaCircTypeID( circType.getCircTypeID());
		sb = EJBHelper.update( sb );
	}
	
	/**
	 * Applies the single-pair overload to each element in array order. An empty array does
	 * nothing, and a null array throws NullPointerException at the length check.
	 */
	public static void setSiteBibMediaCircType( TestBibAndCopyBase[] bibCopy, TestCircType circType ) throws Exception
	{
	    for( int index = 0; index < bibCopy.length; index++ )
	        setSiteBibMediaCircType( bibCopy[ index ], circType );
	}
	
	/**
	 * Same as the ID overload, with the site and bib IDs taken from the bib-and-copy pair.
	 */
	public static void setSiteBibMediaCircType( TestBibAndCopyBase bibCopy, TestCircType circType ) throws Exception
	{
		SiteBibPK pk = new SiteBibPK( bibCopy.getSiteID(), bibCopy.getBibID());
	    SiteBib sb = SiteBib.findByPrimaryKey( pk );
		sb.setMediaCircTypeID( circType.getCircTypeID());
		sb = EJBHelper.update( sb );
	}
	
	/**
	 * Maps a state bib ID to the local BibID through the BibMaster finder, which must return one
	 * entity.
	 */
	public static Long getBibByStateBibID( Long stateBibID ) throws Exception
    {
        return BibMaster.findByStateBibID( stateBibID ).getBibID();
    }

	/**
	 * Reads the six counter columns of one SiteBib row and asserts each in turn. The first
	 * mismatch stops the check, so a wrong totalCount hides any later mismatch. If no row matches
	 * the site and bib, the test fails with "row not found".
	 */
	public static void validateSiteBibCount(
		Long siteID,
		Long bibID,
		int totalCount,
		int totalVisible,
		int availableCount,
		int availableVisible,
		int lostCount,
		int lostVisible )
		throws Exception
	{
		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;		
		
		try
		{
			conn = DbUtil.getCircCatAdminConnectionForTesting();
			stmt = conn.createStatement();
			rs = stmt.executeQuery( 
				"SELECT TotalCount, TotalVisibleCount, AvailableCount, AvailableVisibleCount, LostCount, LostVisibleCount " +
				" FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bibID );
			Assert.assertTrue( "row not found", rs.next());
			Assert.assertEquals( "totalCount", totalCount, rs.getInt( "TotalCount" ));
			Assert.assertEquals( "totalVisible", totalVisible, rs.getInt( "TotalVisibleCount" ));
			Assert.assertEquals( "availableCount", availableCount, rs.getInt( "AvailableCount" ));
			Assert.assertEquals( "availableVisible", availableVisible, rs.getInt( "AvailableVisibleCount" ));
			Assert.assertEquals( "lostCount", lostCount, rs.getInt( "LostCount" ));
			Assert.assertEquals( "lostVisible", lostVisible, rs.getInt( "LostVisibleCount" ));
		}
		finally
		{
			// Runs even when an assertion throws, so the result set, statement and connection are
			// closed on failure too.
			DbUtil.closeNoThrow( rs, stmt, conn );
		}
		
	}

	/**
	 * Sets the total and available counters, both plain and visible, to zero for every bib of the
	 * site. The lost counters keep their values.
	 */
	public static void clearSiteBibCounts(
		Long siteID )
	throws Exception
	{
		Connection conn = null;
		
		try
		{
			conn = DbUtil.getCircCatAdminConnectionForTesting();
			DbUtil.executeUpdate(
				conn,
				" UPDATE SiteBib SET TotalCount = 0, TotalVisibleCount = 0, " +
				" AvailableCount = 0, AvailableVisibleCount = 0 WHERE SiteID = " + siteID );		
			// The whole SiteBib cache is dropped because the UPDATE may touch any number of rows;
			// cached entities would otherwise still report the old counts.
			EJBHelper.invalidateEntityCache( SiteBib.class );
		}
		finally
		{
			DbUtil.closeNoThrow( conn );
		}
		
	}
	
	/**
	 * Read-modify-write of the stored MARC record that strips the 6xx subject tags from 600 to
	 * 699.
	 */
	public static void removeSubjectsFromBib(
	        Long bibID )
	    throws Exception
	{
	        BibMaster bib = BibMaster.findByPrimaryKey( bibID );
	        BibMarc marcRecord = bib.retrieveMARCData();
	        marcRecord.deleteTags( 600, 699 );
	        EntityTestSetup.setMarcData( bibID, marcRecord );
	}
		
	/**
	 * Adds one data field with blank indicators and a single subfield, e.g. 650 with 'a' and
	 * "Birds" gives 650 with subfield a "Birds". Tag numbers below 10 are MARC control fields,
	 * which carry no indicators or subfields, so this helper fails the test for them instead.
	 */
	public static void addTagToBib(
	    Long bibID,
	    int tagNumber,
	    String tagData,
	    char subfieldChar )
	    throws Exception
    {
	    if( tagNumber >= 10 )
	    {
	        BibMaster bib = BibMaster.findByPrimaryKey( bibID );
	        BibMarc marcRecord = bib.retrieveMARCData();
	        SubfieldTag newTag = marcRecord.createSubfieldTag(
	            tagNumber, ' ', ' ',
	            new Subfield( subfieldChar, tagData ));
	        marcRecord.addTag( newTag );
	        EntityTestSetup.setMarcData( bibID, marcRecord );
	    }
	    else
	    {
	        Assert.fail( "Dude, this helper does not add any tags less than 10." );
	    }
    }
	
	/**
	 * Adds a prebuilt tag under the same rule that tags below 10 fail the test; the tag object is
	 * added as passed.
	 */
	public static void addTagToBib(
	    Long bibID,
	    SubfieldTag newTag )
	    throws Exception
    {
	    int tagNumber = newTag.getTagNumber();
	    if( tagNumber >= 10 )
	    {
	        BibMaster bib = BibMaster.findByPrimaryKey( bibID );
	        BibMarc marcRecord = bib.retrieveMARCData();
	        marcRecord.addTag( newTag );
	        EntityTestSetup.setMarcData( bibID, marcRecord );
	    }
	    else
	    {
	        Assert.fail( "Dude, this helper does not add any tags less than 10." );
	    }
    }
	
	/**
	 * Stores the series text as subfield a of tag 400.
	 */
	public static void addSeriesToBib(
	    Long bibID,
	    String series)
	    throws Exception
	{
	     addTagToBib( bibID, 400, series, 'a' );
	}
	
	/**
	 * Stores the subject text as subfield a of tag 650.
	 */
	public static void addSubjectToBib(
	    Long bibID,
	    String subject )
	    throws Exception
	    {
	        addTagToBib( bibID, 650, subject, 'a' );
	    }
	
	/**
	 * Passes only title, author, numeric bib type and textbook flag on to BibMarc.buildMarc; every
	 * other argument is null.
	 */
	public static BibMarc buildMarc(
	    String title,
	    String author,
	    int bibType,
	    boolean isTextbook )
	    throws Exception
	{
	    return BibMarc.buildMarc( 
            title, author, null, null, bibType, null, null, null, null,
            isTextbook, null, null, null );
	}
	
	/**
	 * Enum form of the overload above; the type is turned into its int code with intValue().
	 */
	public static BibMarc buildMarc(
	    String title,
	    String author,
	    BibType.Type bibType,
	    boolean isTextbook )
	    throws Exception
	{
	    return BibMarc.buildMarc( 
            title, author, null, null, bibType.intValue(), null, null, null, null,
            isTextbook, null, null, null );
	}


	/**
	 * Builds a non-textbook record from title, author and type, then adds the standard number
	 * through the MARC overload.
	 */
	public static Long addBibWithStandardNumber(
		Long siteID,
		String title,
		String author,
		int bibType,
		int tagNumber,
		String stdNumber )
	    throws Exception
	{
		BibMarc marc = BibMarc.buildMarc( 
	        title, author, null, null, bibType, null, null, null, null,
	        false, null, null, null );
		return addBibWithStandardNumber( siteID, marc, tagNumber, stdNumber );
	}
	
	/**
	 * Adds the tag to the caller's record, so the passed marc is changed as well. For example,
	 * tagNumber 20 with "0123456789" adds 020 with subfield a "0123456789" before the bib is
	 * created, and the new bib ID is returned.
	 */
	public static Long addBibWithStandardNumber(
		Long siteID,
		BibMarc marc,
		int tagNumber,
		String stdNumber )
	    throws Exception
	{
		marc.addTag( marc.createSubfieldTag( tagNumber, ' ', ' ', new Subfield( 'a', stdNumber )));
		return EntityTestSetup.addBib( siteID, marc );
	}
	
	/**
	 * Overwrites BibMaster.created with the timestamp written as a SQL literal. The caller's
	 * connection stays open; only the statement is closed here.
	 */
	public static void setBibMasterDateAdded( Connection conn, Long bibID, java.sql.Timestamp date ) throws Exception
	{
	    java.sql.Statement stmt = null;
		try
		{
            String sql = "UPDATE BibMaster SET created = " + TimestampHelper.makeLiteralForDatabase( date ) + 
            " WHERE bibID = " + bibID;
		    stmt = conn.createStatement();
		    stmt.execute( sql );
		    // Drops the cached entity for this bib so a later find reads the new date.
		    EJBHelper.invalidateEntityCache( BibMaster.class, bibID );
		}
		finally
		{
			DbUtilCommon.closeNoThrow( stmt );
		}
	}

		/**
		 * Returns the CallNumber of the bib's copy with the smallest CopyID. It returns "" when
		 * the bib has no copies or when any exception occurs.
		 */
		public static String getCallNumberForLowestCopyID( Long bibID )
		{
			java.sql.Statement stmt = null;
		    java.sql.ResultSet rs = null;
		    java.sql.Connection conn = null;
		    String result = "";
		    try
		    {
		        String sql = "Select CallNumber FROM Copy WHERE BIBID = '" + bibID +
		        "' Order by CopyID";
		        conn = DbUtil.getCircCatAdminConnectionForTesting();
		        stmt = conn.createStatement();
		        rs = stmt.executeQuery( sql );
		      
		        // Only the first row is read; the ascending ORDER BY CopyID makes it the lowest
		        // copy.
		        if (rs.next())
		        {
		            result = rs.getString("CallNumber");	            
		        }	        
		    }
		    catch( Exception ex )
		    {
		        // Any failure returns the value gathered so far, which is "" unless the row was
		        // already read.
		        return result;
		    }
		    finally
		    {		    
		        DbUtilCommon.closeNoThrow(conn);
		    }

		   	return result;		    
		}
    
	/**
	 * Overwrites BibMaster.dateUpdated on the caller's connection and drops that bib's cached
	 * entity.
	 */
	public static void setBibMasterDateUpdated( Connection conn, Long bibID, java.sql.Timestamp date ) throws Exception
	{
	    java.sql.Statement stmt = null;
		try
		{
            String sql = "UPDATE BibMaster SET dateUpdated = " + TimestampHelper.makeLiteralForDatabase( date ) + 
            " WHERE bibID = " + bibID;
		    stmt = conn.createStatement();
		    stmt.execute( sql );
		    EJBHelper.invalidateEntityCache( BibMaster.class, bibID );
		}
		finally
		{
			DbUtilCommon.closeNoThrow( stmt );
		}
	}
	
	/**
	 * Overwrites SiteBib.created for one site and bib pair, then invalidates that pair's entry
	 * through its composite key.
	 */
	public static void setSiteBibDateAdded( Connection conn, Long siteID, Long bibID, java.sql.Timestamp date ) throws Exception
	{
	    java.sql.Statement stmt = null;
		try
		{
            String sql = "UPDATE SiteBib" +
            " SET created = " + TimestampHelper.makeLiteralForDatabase( date ) + 
            " WHERE bibID = " + bibID + " AND siteID = " + siteID;
		    stmt = conn.createStatement();
		    stmt.execute( sql );
		    EJBHelper.invalidateEntityCache( SiteBib.class, new SiteBibPK( siteID, bibID ));
		}
		finally
		{
			DbUtilCommon.closeNoThrow( stmt );
		}
	}
	
	/**
	 * Sets BibMaster's DateUpdated directly.
	 */
	public static void setBibDateUpdated( Connection conn, Long siteID, Long bibID, java.sql.Timestamp date ) throws Exception
	{
	    java.sql.Statement stmt = null;
		try
		{
            String sql = "UPDATE BibMaster" +
            " SET DateUpdated = " + TimestampHelper.makeLiteralForDatabase( date ) + 
            " WHERE bibID = " + bibID;
		    stmt = conn.createStatement();
		    stmt.execute( sql );
		    EJBHelper.invalidateEntityCache( BibMaster.class, bibID );
		    // siteID is used only to pick this SiteBib cache entry; the UPDATE itself touches
		    // BibMaster alone.
		    EJBHelper.invalidateEntityCache( SiteBib.class, new SiteBibPK( siteID, bibID ));
		}
		finally
		{
			DbUtilCommon.closeNoThrow( stmt );
		}
	}

	/**
	 * Sets the recon-missing flag on the BibLibrary row reached through the bib and writes it
	 * through EJBHelper.update.
	 */
	public static void setBibMasterReconMissing( Long bibID ) throws Exception
	{
	    BibLibrary bl = BibMaster.findByPrimaryKey( bibID ).getBibLibrary();
	    bl.setReconMiss( true );
	    bl = EJBHelper.update( bl );
	}
	
	/**
	 * Creates a web-resource bib of type 3 whose title is the given title after a fixed prefix,
	 * with a fixed author and the given subject. It adds a 500 note and an 856 link with
	 * indicators 4 and 0 and the URL in subfield u. The bib's web-path heading ID is then set from
	 * the URL.
	 */
	public static Long addWebPathExpressBib(
		String title,
		String url,
		String subject )
		throws Exception
	{
	    BibMarc marc = BibMarc.buildMarc( 
            "WebPath Express Results on " + title, 
            "Northwind Media Group.", subject, 
            null, 
            3, null, null, null, null, false, null, null, null );
        marc.addTag( marc.createSubfieldTag( 500, ' ', ' ', new Subfield( 'a', "World Wide Web" )));
        marc.addTag( marc.createSubfieldTag( 856, '4', '0', new Subfield( 'u', url )));
        
        // createBibMaster allocates the bib ID that is read on the next line, which the heading
        // fallback below may reuse.
        BibMaster bib = BibMaster.createBibMaster( false, 3 );
        Long bibID = bib.getBibID();
        bib.updateMARCData( marc );
        bib = EJBHelper.updateAndForceWriteTestOnly( bib );
        
        // fall back to the bib's own ID when the URL yields no heading ID
        Long headingID = URLHelper.getWebPathHeadingIDFromURL( url );
        bib.setWebPathHeadingID( headingID != null ? headingID : bibID );
        bib = EJBHelper.updateAndForceWriteTestOnly( bib );
        
        // Indexing runs after the last forced write, so it sees both the MARC data and the heading
        // ID.
        if( TestKeywordHelper.isIndexMarcOnCreate())
            KeywordUtil.indexMarc( bib.getBibID());
        return bibID;
	}

	/**
	 * Uses the title as the subject too.
	 */
	public static Long addWebPathExpressBib(
		String title,
		String url )
		throws Exception
	{
		return addWebPathExpressBib( title, url, title );
	}
	
	/**
	 * Maps title, author, subject, series, type and publication date. ISBN and LCCN are not passed
	 * here, unlike the TestBib overload of addBibWithID.
	 */
	public static BibMarc buildMarc( TestBib bib ) throws Exception
    {
        return BibMarc.buildMarc( 
            bib.title, bib.author, bib.subject, bib.series, 
            bib.bibType, bib.pubDate, null, null, null, false, null, null, null );
    }
	
	/**
	 * Sets the temporary flag to the given value rather than inverting it, then force-writes the
	 * BibLibrary entity.
	 */
	public static void toggleTemporary( Long bibID, boolean temporary ) throws Exception
	{
		BibMaster bib = BibMaster.findByPrimaryKey( bibID );
		BibLibrary bl = bib.getBibLibrary();
		bl.setTemporary( temporary );
		bl = EJBHelper.updateAndForceWriteTestOnly( bl );
	}

	/**
	 * Deletes every BibMaster row whose ID BibTextbook lists as a child of parentID. The caller's
	 * connection stays open.
	 */
	public static void removeAllTextbookSupplementsForBib( Connection conn, Long parentID ) throws Exception
	{
	    java.sql.Statement stmt = null;
        String sql = "DELETE FROM BibMaster WHERE bibID in " +
		    "(SELECT bibID FROM BibTextbook bx WHERE bx.parentBibID = " + parentID + ")";
		
        try
        {
			stmt = conn.createStatement();
			// The invalidation query runs before the DELETE, so it reads the child IDs while those
			// rows are still present.
			EJBHelper.invalidateEntityCache( conn, BibTextbook.class, 
			    "SELECT BibID FROM BibTextbook WHERE ParentBibID = " + parentID );
		    stmt.execute( sql );
        }
        finally
        {
            DbUtilCommon.closeNoThrow( stmt );
        }
    }
	
	/**
	 * Same pattern as the textbook variant, with the child IDs taken from BibAsset rows whose
	 * parentBibID is parentID.
	 */
	public static void removeAllAssetSupplementsForBib( Connection conn, Long parentID ) throws Exception
	{
	    java.sql.Statement stmt = null;
		
        String sql = "DELETE FROM BibMaster WHERE bibID in " +
		    "(SELECT bibID FROM BibAsset bx WHERE bx.parentBibID = " + parentID + ")";
		
        try
        {
			stmt = conn.createStatement();
			EJBHelper.invalidateEntityCache( conn, BibTextbook.class, 
			    "SELECT BibID FROM BibAsset WHERE ParentBibID = " + parentID );
		    stmt.execute( sql );
        }
        finally
        {
            DbUtilCommon.closeNoThrow( stmt );
        }
	}
	
	/**
	 * Deletes the StateCopyToSiteJoin rows whose stateCopyID belongs to a CopyTextbook copy of
	 * this bib. It uses the DELETE ... FROM join form, which standard SQL does not have. Unlike
	 * most deletes here, no entity cache is invalidated.
	 */
	public static void removeAllStateCopyJoin( Connection conn, Long bibID ) throws Exception
	{
	    java.sql.Statement stmt = null;
	
        String sql =  new StringBuilder().
		    append( "DELETE StateCopyToSiteJoin\r\n" ).
		    append( "FROM Copy c JOIN CopyTextbook ct ON c.copyID = ct.copyID\r\n" ).
		    append( "WHERE c.bibID = " ).append( bibID ).append( "\r\n" ).
		    append( "AND ct.stateCopyID = StateCopyToSiteJoin.stateCopyID\r\n" ).
		    append( "" ).
		    toString();

        try
        {
			stmt = conn.createStatement();
		    stmt.execute( sql );
        }
        finally
        {
            DbUtilCommon.closeNoThrow( stmt );
        }
    }
	
	/**
	 * Ignores a null ID. The finder call checks that the bib exists, and any exception from it or
	 * from the delete is swallowed, so a missing bib is a no-op.
	 */
	public static void removeBib( Long bibID ) throws Exception
	{
		if( bibID != null )
		{
			try
			{
				EJBHelper.findByPK( BibMaster.class, bibID );
				EJBHelper.deleteNoThrow( BibMaster.class, bibID );
			}
			catch( Exception fex)
			{
				// doesnt exist; this is ok
			}
		}
	}
	
	/**
	 * Cleans up dependent rows before deleting the bib itself. The two type checks are
	 * independent, so an object matching both gets both cleanups. A null argument does nothing.
	 */
	public static void removeBib( TestBibBase bib ) throws Exception
	{
		if ( bib != null )
		{
		    if (bib instanceof TestStateTextbook)
		    {
		        if( UserContext.isMyContextStateRepository())
		        {
		            // In a state-repository context the object's ID is overwritten with its state
		            // bib ID, so the rest of the method and the caller see the state ID.
		            bib.ID = bib.stateBibID;
		        }
		        Collection<Copy> copies = Copy.findCopiesByBibID(bib.getBibID());
		        for (Copy copy : copies)
		        {
		            // Copies that are out to a member also have a join row keyed by copy ID; it is
		            // removed first, and lookup or removal failures are ignored.
		            if (copy.getStatus() == CopySpecs.STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER) 
		            {
		                try
		                {
		                    StateCopyToSiteJoin scsj = StateCopyToSiteJoin.findByPrimaryKey(copy.getCopyID());
		                    scsj.remove();
		                } catch (Exception fe) {}
		            }
		            copy.remove();
		        }
		    }
		    if (bib instanceof TestTextbook)
		    {
                // remove digital resources
                BibMarc marc = bib.getBibMarc();
                // Each 856 tag of the subfield-tag type may have a DigitalResource keyed by bib ID
                // and tag ID; tags without one are skipped through the ignored FinderException.
                for( Tag tag : marc.getAllTags( 856 ))
                {
                	if( tag instanceof BibSubfieldTag856 )
                	{
	                    try
	                    {
	                    	DigitalResource dr = DigitalResource.findByBibIDAndTagID( 
	                    	    bib.ID, tag.tagID );
	                    	dr.remove();
	                    }
	                    catch( FinderException ex )
	                    {}
                	}
                }
                
		    }
			// Deletes the bib through the ID overload, which also swallows a missing bib.
			removeBib( bib.ID );
		}
	}
	
    /**
     * Does nothing when siteID is null. Keywords are reindexed only when attachSite returns true
     * and indexing on create is enabled. A non-null mediaCircTypeID is then stored on the new
     * SiteBib row, and the call may wait for offline circulation stats.
     */
    public static void attachSiteToBib( Long bibID, Long siteID, Long mediaCircTypeID ) throws Exception
    {
    	if( siteID != null )
    	{
	        BibMaster bib = BibMaster.findByPrimaryKey( bibID );
	        if ( BibMasterSpecs.attachSite( bib, siteID ) && 
	        		TestKeywordHelper.isIndexMarcOnCreate())
	            KeywordUtil.indexMarc( bibID );
			if ( mediaCircTypeID != null )
			{
				SiteBib sb = SiteBib.findByPrimaryKey( new SiteBibPK( siteID, bibID ));
				sb.setMediaCircTypeID( mediaCircTypeID );
				sb = EJBHelper.update( sb );
			}
	        TestStatHelper.waitForOfflineCirculationStatsMaybe();
    	}
    }
    
    /**
     * Attaches with no media circulation type.
     */
    public static void attachSiteToBib( Long bibID, Long siteID ) throws Exception
    {
    	attachSiteToBib( bibID, siteID, null );
    }
    
    /**
     * Entity form: takes the IDs from the bib entity and the test site.
     */
    public static void attachSiteToBib( TestSiteBase site, BibMaster bib ) throws Exception
	{
        attachSiteToBib( bib.getBibID(), site.getSiteID());
	}
    
    /**
     * Test-object form: uses the bib's ID field and the site's ID.
     */
    public static void attachSiteToBib( TestSiteBase site, TestBibBase bib ) throws Exception
	{
        attachSiteToBib( bib.ID, site.getSiteID());
	}

    /**
     * Also sets the media circulation type from circType's ID; a null mediaCircType throws here.
     */
    public static void attachSiteToBib( TestSiteBase site, TestBibBase bib, TestCircType mediaCircType ) throws Exception
	{
        attachSiteToBib( bib.ID, site.getSiteID(), mediaCircType.getCircTypeID());
	}
    
    /**
     * Detaches through BibMasterSpecs, then reindexes whenever indexing on create is enabled,
     * whatever the detach returned.
     */
    public static void detachSiteFromBib( Long bibID, Long siteID ) throws Exception
    {
        BibMaster bib = BibMaster.findByPrimaryKey( bibID );
        BibMasterSpecs.detachSite( bib, siteID );
        if( TestKeywordHelper.isIndexMarcOnCreate())
            KeywordUtil.indexMarc( bibID );
    }
    
    /**
     * Entity form of the detach.
     */
    public static void detachSiteFromBib( TestSiteBase site, BibMaster bib) throws Exception
	{
        detachSiteFromBib( bib.getBibID(), site.getSiteID());
	}
	
    /**
     * Skips null entries and entries whose ID is null, and clears each removed slot to null, so a
     * second call over the same array does nothing for those slots.
     */
    public static void removeBibs( TestBibBase bibs[] ) throws Exception
	{
		if( bibs != null )
		{
			for( int i = 0; i < bibs.length; i++ )
			{
				if (( bibs[i] != null ) && ( bibs[i].ID != null ))
				{
					removeBib( bibs[i] );
					bibs[i] = null;
				}
			}
		}
	}
    
    /**
     * ID-array form: removes each non-null ID and nulls its slot.
     */
    public static void removeBibs( Long bibs[] ) throws Exception
	{
		if( bibs != null )
		{
			for( int i = 0; i < bibs.length; i++ )
			{
				if ( bibs[i] != null )
				{
					removeBib( bibs[i] );
					bibs[i] = null;
				}
			}
		}
	}
    
	
	/**
	 * Removes every bib the title, material and collection finder returns, passing each to
	 * EJBHelper.removeNoThrow.
	 */
	public static void removeBib( String title, int materialType, int collectionType ) throws Exception
	{
		Collection collection = BibMaster.findByTitleAndMaterial( title, materialType, collectionType );
		Iterator itr = collection.iterator();
		while ( itr.hasNext())
		{
			BibMaster bib = (BibMaster)itr.next();
			EJBHelper.removeNoThrow( bib );
		}
	}
	
    /**
     * Creates a bib with the true flag, writes the MARC record, attaches the site and returns the
     * new ID. The result of attachSite does not gate reindexing here, unlike attachSiteToBib.
     */
    public static Long addTempBib( Long siteID, BibMarc marc ) throws Exception
    {
        BibMaster bib = BibMaster.createBibMaster( true );
		bib.updateMARCData( marc );
		bib = EJBHelper.updateAndForceWriteTestOnly( bib );
        BibMasterSpecs.attachSite( bib, siteID );
        if( TestKeywordHelper.isIndexMarcOnCreate())
            KeywordUtil.indexMarc( bib.getBibID());
        return bib.getBibID();
    }

	/**
	 * Creates a bib with a chosen ID by inserting rows directly instead of through entity
	 * creation. Any existing bib with that ID is removed first.
	 */
	public static void addBibWithID( Long siteID, Long bibID, BibMarc marc ) throws Exception
	{
        Connection conn = null;
        PreparedStatement stmt = null;
		int collectionType = 0;
		
		try
		{
			// Only FinderException is ignored, so a bib that exists but cannot be removed stops
			// the method.
			BibMaster.findByPrimaryKey( bibID ).remove();
		}
		catch( javax.ejb.FinderException fex)
		{
			// it didnt exist; this is ok
		}
		
		try
		{
			// Collection type is 2 for a district media site; any other type, or a site that is
			// not found, keeps 0.
			Long siteTypeID = ConfigSite.findByPrimaryKey( siteID ).getSiteTypeID();
	        if ( SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals( siteTypeID ) )
	        {
	            collectionType = 2;
	        }		
		}
		catch( FinderException ex )
		{
		}
		
        try
        {
            conn = new PooledConnection();
            
            int index = 1;
            // Created and DateUpdated both get the same moment, and the MARC text is streamed as
            // characters with its length in chars.
            stmt = conn.prepareStatement(
                "INSERT INTO BibMaster (BibID, Created, DateUpdated, MARCData, CollectionType) VALUES (?, ?, ?, ?, ?)" );
            stmt.setLong( index++, bibID );
            Timestamp now = TimestampHelper.getNow(); 
            stmt.setTimestamp( index++, now );
            stmt.setTimestamp( index++, now );
            String marcData = marc.toString();
            stmt.setCharacterStream(
            	index++, new BufferedReader( new StringReader( marcData )), marcData.length());
            stmt.setInt( index++, collectionType);
    
            // Each INSERT must affect exactly one row, otherwise CreateException is thrown.
            if ( stmt.executeUpdate() != 1 )
            {
                throw new CreateException( "Error adding row" );
            }

            stmt = conn.prepareStatement( "INSERT INTO BibLibrary (BibID) VALUES (?)" );
            index = 1;
            stmt.setLong( index++, bibID );
    
            if( stmt.executeUpdate() != 1 )
            {
                throw new CreateException( "Error adding row" );
            }
        }
        catch( Exception ex )
        {
            // Any failure during the inserts, including the CreateException above, is rethrown as
            // a CreateException whose message holds the cause's text.
            throw new CreateException( "BibMaster.ejbCreate() exception: " + ex );
        }
        finally
        {
            DbUtilCommon.closeNoThrow( stmt );
            DbUtilCommon.closeNoThrow( conn );
        }

		// The entity is loaded only after both rows exist, then MARC data is set again through
		// updateMARCData with true before the site is attached.
		BibMaster bib = BibMaster.findByPrimaryKey( bibID );
		bib.updateMARCData( marc, true );
		bib = EJBHelper.update( bib );
        BibMasterSpecs.attachSite( bib, siteID );
        if( TestKeywordHelper.isIndexMarcOnCreate())
            KeywordUtil.indexMarc( bibID );
	}
	
	/**
	 * Builds the record from the test bib, including ISBN and LCCN, inserts it under bibID and
	 * stores that ID back on the test bib.
	 */
	public static Long addBibWithID(
	    Long siteID,
	    Long bibID,
	    TestBib bib )
	    throws Exception
    {
		BibMarc marc = BibMarc.buildMarc( 
            bib.title, bib.author, bib.subject, bib.series, 
            bib.bibType, bib.pubDate, null, bib.isbn, bib.lccn,
            false, null, null, null );
		addBibWithID( siteID, bibID, marc );
		bib.ID = bibID;
		return bibID;
    }
	
	/**
	 * Adds the bib under bibID and then a copy of it at the same site from the pair's test copy.
	 */
	public static void addBibWithID(
	    TestSiteBase site,
	    Long bibID,
	    TestBibAndCopy bibCopy )
	    throws Exception
    {
		addBibWithID( site.getSiteID(), bibID, bibCopy.getTestBib());
		bibCopy.getTestBib().ID = bibID;
		TestCopyHelper.addCopy( site.getSiteID(), bibID, bibCopy.getTestCopy());
    }

	/**
	 * Returns the ID of the first bib the finder yields, or null when none match; which bib is
	 * first depends on the finder's order.
	 */
	public static Long getBibIDForTitle( String title, int materialType, int collectionType ) throws Exception
	{
		Long bibID = null;
		Collection list = BibMaster.findByTitleAndMaterial( title, materialType, collectionType );
		Iterator itr = list.iterator();
		if ( itr.hasNext())
		{
			BibMaster bm = (BibMaster)itr.next();
			bibID = bm.getBibID();
		}
		return bibID;
	}
	
	/**
	 * Runs the UpdateHitlistInformationForSiteBib stored procedure for one site and bib on the
	 * caller's connection, which stays open. Null IDs throw NullPointerException at longValue().
	 */
	public static void processOfflineCirculationCounts( Connection conn, Long siteID, Long bibID ) throws Exception
	{
		CallableStatement stmt = null;
		
		try
		{
			stmt = conn.prepareCall( "{CALL UpdateHitlistInformationForSiteBib(?, ?)}" );
			stmt.setLong( 1, siteID.longValue());
			stmt.setLong( 2, bibID.longValue());
			stmt.execute();		
		}
		finally
		{
			DbUtil.closeNoThrow( stmt );
		}
		
	}

	/**
	 * Asserts that exactly one BibHeadings row matches. The tag number is always a filter, while
	 * bib, tag type and collection type filter only when non-null; e.g. bib 42 and tag 650 with
	 * the rest null give only bibID and tagNumber conditions. Null expected keys are not checked,
	 * and the row's siteid must be 0.
	 */
	public static void validateBibHeadingRow(
		String message,
		ITestBib bib,
		int tagNumber,
		BibMarc.TagType tagType,
		CollectionType.Type collectionType,
		String expectedSearchKey,
		String expectedDisplayKey )
		throws Exception
	{
		Statement stmt = null;
		ResultSet rs = null;
		
		QueryBuilder qb = new QueryBuilder();
		
		qb.select( "* FROM BibHeadings" );
		
		if ( bib != null )
			qb.andWhere( "bibID", bib.getBibID());
		
		qb.andWhere( "tagNumber", tagNumber );
		
		if ( tagType != null )
			qb.andWhere( "tagtype", tagType.intValue());
		
		if ( collectionType != null )
			qb.andWhere( "collectiontype", collectionType.intValue());
			
		String sql = qb.toString();
		
		Connection conn = null;
		try
		{
			conn = new PooledConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery( sql );
			
			Assert.assertTrue( message + ": no results " + sql, rs.next());
			
			if ( expectedSearchKey != null )
				Assert.assertEquals( message + ": bad searchKey", expectedSearchKey, rs.getString( "searchkey" ));
			
			if ( expectedDisplayKey != null )
				Assert.assertEquals( message + ": bad displayKey", expectedDisplayKey, rs.getString( "displaykey" ));
				
            Assert.assertEquals( message + ": invalid siteID value in " + sql, 0L, rs.getLong( "siteid" ));
            
            // A second row fails the test, which makes the match unique.
            Assert.assertFalse( message + ": too many results in " + sql, rs.next());
            
		}
		catch( SQLException ex )
		{
			// SQL errors become assertion failures that include the query text.
			Assert.fail( message + ": SQL exception: SQL=" + sql + " ex=" + ex.getMessage());
		}
		finally
		{
			DbUtil.closeNoThrow( rs, stmt, conn );
		}
		
	}
	
	/**
	 * Counts headings with a given tag and collection type across all bibs, with no tag-type
	 * filter.
	 */
	public static void validateBibHeadingCount(
		String message,
		int tagNumber,
		CollectionType.Type collectionType,
		int expectedCount )
		throws Exception
	{
		validateBibHeadingCount( message, null, tagNumber, null, collectionType, expectedCount );
	}

	/**
	 * Each argument adds a filter only when set: a null bib, tag type or collection type, or a
	 * tagNumber of -1, adds none. For example, null bib, -1, null and null counts every
	 * BibHeadings row.
	 */
	public static void validateBibHeadingCount(
		String message,
        ITestBib bib,
		int tagNumber,
		BibMarc.TagType tagType,
		CollectionType.Type collectionType,
		int expectedCount )
		throws Exception
	{
		Statement stmt = null;
		ResultSet rs = null;
		
		QueryBuilder qb = new QueryBuilder();
		
		qb.select( "COUNT(*) FROM BibHeadings bh" );
		
        if( bib != null )
            qb.andWhere( "bh.bibID", bib.getBibID() );
		if ( tagNumber != -1 )
			qb.andWhere( "bh.tagNumber", tagNumber );
		if ( tagType != null )
			qb.andWhere( "bh.tagtype", tagType.intValue());
		if ( collectionType != null )
			qb.andWhere( "bh.collectiontype", collectionType.intValue());
			
		String sql = qb.toString();
		
		Connection conn = null;
		try
		{
			conn = new PooledConnection();
			// The count comes back as long, and the int expected count is widened to match it.
			long count = DbUtil.getQueryCount( conn, sql );
			Assert.assertEquals( message, expectedCount, count );
		}
		catch( SQLException ex )
		{
			Assert.fail( message + ": SQL exception: SQL=" + sql + " ex=" + ex.getMessage());
		}
		finally
		{
			DbUtil.closeNoThrow( rs, stmt, conn );
		}
		
	}
	
    /**
     * Counts all heading rows of one bib, any tag. A SQLException propagates here instead of
     * becoming an assertion failure.
     */
    public static void validateBibHeadingCount(
            String message,
            ITestBib bib,
            int expectedHeadingCountForBib )
        throws Exception
    {
        Connection conn = null;
        
        try
        {
            conn = new PooledConnection();
            long count = DbUtil.getQueryCount( conn, "SELECT COUNT(*) FROM BibHeadings WHERE bibID = " + bib.getBibID() );
            Assert.assertEquals( message, expectedHeadingCountForBib, count );
        }
        finally
        {
            DbUtil.closeNoThrow( conn );
        }

    }

	/**
	 * Empties BibDocumentJoin and drops all its cached entities. Every exception is swallowed, so
	 * a failure leaves the table as it was without failing the test.
	 */
	public static void removeAllBibDocuments()
	{
		Connection conn = null;
        try
        {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            DbUtil.executeUpdateNoThrow( conn, "TRUNCATE TABLE BibDocumentJoin" );
                EJBHelper.invalidateEntityCache( BibDocumentJoin.class );
        }
        catch (Exception ex)
        {
            // skip only, doesn't matter
        }
		finally
		{
			DbUtilCommon.closeNoThrow(conn);
		}
	}

	/**
	 * Uses the setup's site and the current time.
	 */
	public static Long addBibToShelf( EntityTestSetup setup, ITestBib bib, TestPatron patron,
        int shelfNumber_QuestShelfSpecs ) throws Exception
    {
	    return addBibToShelf( setup, setup.getSiteID(), bib, patron, shelfNumber_QuestShelfSpecs, null );
    }
	
	/**
	 * Inserts a QuestShelf row for the bib and user, then records a matching shelf-add audit under
	 * siteID and returns its ID. A null added means now, and the same timestamp goes into both the
	 * row and the audit so they agree.
	 */
	public static Long addBibToShelf( EntityTestSetup setup, Long siteID, ITestBib bib, ITestUser patron,
        int shelfNumber_QuestShelfSpecs, java.sql.Timestamp added ) throws Exception
    {
        Connection conn = null;
        Statement stmt = null;
        Long auditID = null;
        java.sql.Timestamp ts = added == null ? TimestampHelper.getNow() : added;

        try
        {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            stmt.execute( "INSERT INTO QuestShelf(BibID, UserID, ShelfNumber, DateAdded) VALUES (" 
                + bib.getBibID() + ", " + patron.getUserID() + ", " + shelfNumber_QuestShelfSpecs + ", "
                + TimestampHelper.makeLiteralForDatabase( ts ) + ")" );

            TestQuestAudit questAudit = TestQuestAudit.makeShelfAddAudit( 
                patron.getUserID(), bib.getBibID(), shelfNumber_QuestShelfSpecs, ts );
            setup.add( questAudit, siteID);
            auditID = questAudit.getAuditID();
        }
        finally
        {
            DbUtil.closeNoThrow( stmt );
            DbUtil.closeNoThrow( conn );
        }
        
        return auditID;
    }
    
    /**
     * Uses the current time for the move.
     */
    public static Long moveBibToShelf( EntityTestSetup setup, ITestBib bib, TestPatron patron,
        int shelfNumber_QuestShelfSpecs ) throws Exception
    {
        return moveBibToShelf( setup, bib, patron, shelfNumber_QuestShelfSpecs, null );
    }
    
    /**
     * Updates the shelf number and date of the existing bib and user row, then records a
     * shelf-move audit with no site argument and returns its ID.
     */
    public static Long moveBibToShelf( EntityTestSetup setup, ITestBib bib, TestPatron patron,
        int shelfNumber_QuestShelfSpecs, java.sql.Timestamp added ) throws Exception
    {
        Connection conn = null;
        Statement stmt = null;
        
        java.sql.Timestamp ts = added == null ? TimestampHelper.getNow() : added;
        
        try
        {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            stmt.execute( "UPDATE QuestShelf SET ShelfNumber=" + shelfNumber_QuestShelfSpecs 
                + ", DateAdded=" + TimestampHelper.makeLiteralForDatabase( ts )
                + " WHERE BibID=" + bib.getBibID() + " AND UserID=" + patron.getUserID() );
            
            TestQuestAudit audit = TestQuestAudit.makeShelfMoveAudit( patron.getUserID(), bib.getBibID(), shelfNumber_QuestShelfSpecs, ts );
            setup.add( audit );
            return audit.getAuditID();
        }
        finally
        {
            DbUtil.closeNoThrow( stmt );
            DbUtil.closeNoThrow( conn );
        }

    }
    
    /**
     * Uses the current time for the removal audit.
     */
    public static Long removeBibFromShelf( EntityTestSetup setup, ITestBib bib, TestPatron patron,
        int shelfNumber_QuestShelfSpecs ) throws Exception
    {
        return removeBibFromShelf( setup, bib, patron, shelfNumber_QuestShelfSpecs, null );
    }
    
    /**
     * Deletes the bib and user row whatever shelf it is on. The shelf number and timestamp are
     * used only in the shelf-remove audit, whose ID is returned.
     */
    public static Long removeBibFromShelf( EntityTestSetup setup, ITestBib bib, TestPatron patron,
        int shelfNumber_QuestShelfSpecs, java.sql.Timestamp added ) throws Exception
    {
        Connection conn = null;
        Statement stmt = null;
        java.sql.Timestamp ts = added == null ? TimestampHelper.getNow() : added;
        
        try
        {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            stmt.execute( "DELETE FROM QuestShelf WHERE BibID=" + bib.getBibID() + " AND UserID=" + patron.getUserID() );
            
            TestQuestAudit audit = TestQuestAudit.makeShelfRemoveAudit( patron.getUserID(), bib.getBibID(), shelfNumber_QuestShelfSpecs, ts );
            setup.add( audit );
            return audit.getAuditID();
        }
        finally
        {
            DbUtil.closeNoThrow( stmt );
            DbUtil.closeNoThrow( conn );
        }

    }
}

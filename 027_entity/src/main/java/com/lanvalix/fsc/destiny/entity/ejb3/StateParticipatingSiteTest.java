/*
 * Runs database-backed JUnit tests of the StateParticipatingSite entity through a shared
 * EntityTestSetup that supplies the connection and tracks rows added in bulk. suite() builds the
 * test suite, wraps it in that setup and stores it in the static field that setUp reads, so tests
 * have to be started through suite(). Each test creates rows with StateParticipatingSite.create or
 * setup.add and checks the result with direct COUNT(*) queries on the same connection. It then
 * removes those rows in a finally block, and tearDown empties the archive table. The tests cover
 * sort-key derivation, archive triggers on insert and update, the finder methods, direct SQL edits
 * behind the bean's back, and unique constraints on member and context.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestStateParticipatingSite;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test Cases For StateParticipatingSite
 * 
 */
public final class StateParticipatingSiteTest extends DestinyTestCase 
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  
  /**
   * Set only by suite() and shared by every test instance; setUp dereferences it, so running a
   * test without suite() throws a NullPointerException there.
   */
  private static EntityTestSetup setup = null;
  

  /**
   * Standard Test Case Constructor
   * 
   * @param name - name of test case
   */
  public StateParticipatingSiteTest( String name )
  {
    super( name );
  } 
  
  /**
   * Connection taken from the shared setup before each test; all verification queries and the
   * archive cleanup in tearDown run on it.
   */
  private Connection conn = null;
  
  public void setUp( ) throws Exception
  {
    super.setUp();
    conn = setup.getConnection();
  }    
  
  public void tearDown( ) throws Exception 
  {
    super.tearDown();
    // Empties the whole archive table after every test, so the archive counts in
    // testInsertAndUpdateTriggers only see rows that test itself caused. It runs after
    // super.tearDown() on the same connection.
    DbUtil.executeUpdate( conn, "DELETE StateParticipatingSiteArchive" );
  }
  
  /**
   * Test that when we create an object the DistrictNameSortKey is set as expected.
   * @throws Exception
   */
  public void testCreateSetsDistrictNameSortKey() throws Exception
  {
    // Declared outside the try so the finally block can remove whatever was created, even when an
    // assertion fails part way.
    StateParticipatingSite sps = null;
    
    // match case and punctuation to correct sort key
    String NAME = "AbC./FRed2";
    // Expected key traced from NAME: letters are uppercased (AbC to ABC, FRed to FRED), '.' and
    // '/' are dropped, and the trailing digit 2 becomes the ten-digit run 0000000002, giving
    // ABCFRED0000000002.
    String SORT_KEY = "ABCFRED0000000002";
    try
    {
      TestStateParticipatingSite val = TestStateParticipatingSite.getInstance();
      val.setDistrictName( NAME );      
      // create persists the row and derives the sort key. The assertions check it on the bean, and
      // the query below checks that the same values reached the table.
      sps = StateParticipatingSite.create( val );
      assertEquals( "bad name", NAME, sps.getDistrictName() );      
      assertEquals( "bad sortKey", SORT_KEY, sps.getDistrictNameSortKey() );      
      // A count of exactly 1 for this id, raw name and key shows the computed key was stored in
      // the database, not just held on the bean.
      assertEquals("not in db", 1, 
          DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM StateParticipatingSite WHERE StateSiteID = " + sps.getStateSiteID() + "AND districtname='" + NAME + "'" + "AND districtnameSortKey='" + SORT_KEY + "'" )
          );
    }
    finally
    {
      // Always runs, so a failed assertion does not leave the test row behind for later tests.
      EJBHelper.removeNoThrow( sps );
    }
  }
  
  /**
   * @throws Exception
   */
  public void testTransferRequestInvalidateCacheOnRemove() throws Exception
  {
  }   
  
  
  /**
   * Test that when we create an object the SiteNameSortKey is set as expected.
   * @throws Exception
   */
  public void testCreateSetsSiteNameSortKey() throws Exception
  {
    StateParticipatingSite sps = null;
    
    // match case and punctuation to correct sort key
    String NAME = "AbC./FRed2";
    // Same input and expected key as the district test, so site names follow the same sort-key
    // rule.
    String SORT_KEY = "ABCFRED0000000002";
    try
    {
      TestStateParticipatingSite val = TestStateParticipatingSite.getInstance();
      val.setSiteName( NAME );      
      sps = StateParticipatingSite.create( val );
      assertEquals( "bad name", NAME, sps.getSiteName() );      
      assertEquals( "bad sortKey", SORT_KEY, sps.getSiteNameSortKey() );      
      assertEquals("not in db", 1, 
          DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM StateParticipatingSite WHERE StateSiteID = " + sps.getStateSiteID() + "AND sitename='" + NAME + "'" + "AND sitenameSortKey='" + SORT_KEY + "'" )
          );
    }
    finally
    {
      EJBHelper.removeNoThrow( sps );
    }
  }
  
  /**
   * Test insert and update triggers
   * @throws Exception
   */
  public void testInsertAndUpdateTriggers() throws Exception
  {
    StateParticipatingSite sps = null;
    
    try
    {
      TestStateParticipatingSite val = TestStateParticipatingSite.getInstance();
      // Each shipping field gets a distinct literal, "1" through "11", so a column copied into the
      // wrong archive column makes the match below fail.
      val.setShippingAddressLine1( "1" );
      val.setShippingAddressLine2( "2" );
      val.setShippingCity( "3" );
      val.setShippingCoordinator( "4" );
      val.setShippingEmailAddress( "5" );
      val.setShippingFaxNumber( "6" );
      val.setShippingPhoneNumber( "7" );
      val.setShippingPostalCode( "8" );
      val.setShippingPrincipal( "9" );
      val.setShippingState( "10" );
      val.setShippingStateSchoolID( "11" );
      
      // Inserting the row is expected to write a matching row into StateParticipatingSiteArchive,
      // which the query below looks for.
      sps = StateParticipatingSite.create( val );
      // Matches one archive row on every copied column. Generated name values pass through
      // makeSafeSQLString before being quoted, while the shipping values are the plain literals
      // set above; N'' marks each literal as a Unicode string.
      String sql = "SELECT COUNT(*) FROM StateParticipatingSiteArchive WHERE StateSiteID = " + 
      		sps.getStateSiteID() + 
      		" AND memberID = " + sps.getMemberID() +
      		" AND siteID = " + sps.getSiteID() +
      		" AND contextName = N'" + QueryBuffer.makeSafeSQLString( sps.getMemberContextName() ) + "'" +
      		" AND districtName = N'" + QueryBuffer.makeSafeSQLString( sps.getDistrictName() ) + "'" +
      		" AND siteName = N'" + QueryBuffer.makeSafeSQLString( sps.getSiteName() ) + "'" +
      		" AND siteShortName = N'" + QueryBuffer.makeSafeSQLString( sps.getSiteShortName() ) + "'" +
      		" AND DistrictNameSortKey = N'" + QueryBuffer.makeSafeSQLString( sps.getDistrictNameSortKey() ) + "'" +
      		" AND SiteNameSortKey = N'" + QueryBuffer.makeSafeSQLString( sps.getSiteNameSortKey() ) + "'" +
      		" AND SiteShortNameSortKey = N'" + QueryBuffer.makeSafeSQLString( sps.getSiteShortNameSortKey() ) + "'" +
      		" AND ShippingAddressLine1 = N'" + val.getShippingAddressLine1() +  "'" +
          " AND ShippingAddressLine2 = N'" + val.getShippingAddressLine2() +  "'" +
          " AND ShippingCity = N'" + val.getShippingCity() +  "'" +
          " AND ShippingCoordinator = N'" + val.getShippingCoordinator() +  "'" +
          " AND ShippingEmailAddress = N'" + val.getShippingEmailAddress() +  "'" +
          " AND ShippingFaxNumber = N'" + val.getShippingFaxNumber() +  "'" +
          " AND ShippingPhoneNumber = N'" + val.getShippingPhoneNumber() +  "'" +
          " AND ShippingPostalCode = N'" + val.getShippingPostalCode() +  "'" +
          " AND ShippingPrincipal = N'" + val.getShippingPrincipal() +  "'" +
          " AND ShippingState = N'" + val.getShippingState() +  "'" +
          " AND ShippingStateSchoolID = N'" + val.getShippingStateSchoolID() +  "'";

      // Expecting exactly 1 relies on tearDown having emptied the archive after earlier tests.
      assertEquals("Archive is wrong", 1, 
          DbUtilCommon.getQueryCount( conn,sql )
          );
      
      // val2 points at the same StateSiteID and carries new shipping values 11 through 111; the
      // merge and forced write that follow apply them to the existing row so an update can be
      // archived.
      TestStateParticipatingSite val2 = TestStateParticipatingSite.getInstance();
      val2.setStateSiteID( sps.getStateSiteID() );
      val2.setShippingAddressLine1( "11" );
      val2.setShippingAddressLine2( "12" );
      val2.setShippingCity( "13" );
      val2.setShippingCoordinator( "14" );
      val2.setShippingEmailAddress( "15" );
      val2.setShippingFaxNumber( "16" );
      val2.setShippingPhoneNumber( "17" );
      val2.setShippingPostalCode( "18" );
      val2.setShippingPrincipal( "19" );
      val2.setShippingState( "110" );
      val2.setShippingStateSchoolID( "111" );

      val2.merge( sps );
      // The returned bean replaces sps, and its sort keys feed the query below; the write has to
      // reach the database before that query runs.
      sps = EJBHelper.updateAndForceWriteTestOnly(sps);
      
      // Member, site, name and shipping values come from val2 and the sort keys from the reloaded
      // sps. A count of 1 means the update produced an archive row carrying the new shipping
      // values, in addition to the insert-time row.
      sql = "SELECT COUNT(*) FROM StateParticipatingSiteArchive WHERE StateSiteID = " + 
  		  sps.getStateSiteID() + 
    		" AND memberID = " + val2.getMemberID() +
    		" AND siteID = " + val2.getSiteID() +
    		" AND contextName = N'" + QueryBuffer.makeSafeSQLString( val2.getMemberContextName() ) + "'" +
    		" AND districtName = N'" + QueryBuffer.makeSafeSQLString( val2.getDistrictName() ) + "'" +
    		" AND siteName = N'" + QueryBuffer.makeSafeSQLString( val2.getSiteName() ) + "'" +
    		" AND siteShortName = N'" + QueryBuffer.makeSafeSQLString( val2.getSiteShortName() ) + "'" +
    		" AND DistrictNameSortKey = N'" + QueryBuffer.makeSafeSQLString( sps.getDistrictNameSortKey() ) + "'" +
    		" AND SiteNameSortKey = N'" + QueryBuffer.makeSafeSQLString( sps.getSiteNameSortKey() ) + "'" +
    		" AND SiteShortNameSortKey = N'" + QueryBuffer.makeSafeSQLString( sps.getSiteShortNameSortKey() ) + "'" +
    		" AND ShippingAddressLine1 = N'" + val2.getShippingAddressLine1() +  "'" +
        " AND ShippingAddressLine2 = N'" + val2.getShippingAddressLine2() +  "'" +
        " AND ShippingCity = N'" + val2.getShippingCity() +  "'" +
        " AND ShippingCoordinator = N'" + val2.getShippingCoordinator() +  "'" +
        " AND ShippingEmailAddress = N'" + val2.getShippingEmailAddress() +  "'" +
        " AND ShippingFaxNumber = N'" + val2.getShippingFaxNumber() +  "'" +
        " AND ShippingPhoneNumber = N'" + val2.getShippingPhoneNumber() +  "'" +
        " AND ShippingPostalCode = N'" + val2.getShippingPostalCode() +  "'" +
        " AND ShippingPrincipal = N'" + val2.getShippingPrincipal() +  "'" +
        " AND ShippingState = N'" + val2.getShippingState() +  "'" +
        " AND ShippingStateSchoolID = N'" + val2.getShippingStateSchoolID() +  "'";

      assertEquals("Updated Archive is wrong", 1, 
          DbUtilCommon.getQueryCount( conn,sql )
          );
      }
    finally
    {
      EJBHelper.removeNoThrow( sps );
    }
    
    
  }
  
  /**
   * Test that when we create an object the SiteShortNameSortKey is set as expected.
   * @throws Exception
   */
  public void testCreateSetsSiteShortNameSortKey() throws Exception
  {
    StateParticipatingSite sps = null;
    
    // match case and punctuation to correct sort key
    String NAME = "AbC./FRed";
    // The short name has no digits, so its key is just the uppercased letters with '.' and '/'
    // removed: ABCFRED.
    String SORT_KEY = "ABCFRED";
    try
    {
      TestStateParticipatingSite val = TestStateParticipatingSite.getInstance();
      val.setSiteShortName( NAME );      
      sps = StateParticipatingSite.create( val );
      assertEquals( "bad name", NAME, sps.getSiteShortName() );      
      assertEquals( "bad sortKey", SORT_KEY, sps.getSiteShortNameSortKey() );      
      assertEquals("not in db", 1, 
          DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM StateParticipatingSite WHERE StateSiteID = " + sps.getStateSiteID() + "AND siteshortname='" + NAME + "'" + "AND siteshortnameSortKey='" + SORT_KEY + "'" )
          );
    }
    finally
    {
      EJBHelper.removeNoThrow( sps );
    }
  }
 
  /**
   * Test findByPrimaryKey and remove.
   * @throws Exception
   */
  public void testFindByPrimaryKeyAndRemove() throws Exception 
  {
    // The id is saved before removal so the deletion can be checked by query once the bean is
    // gone.
    Long id = null;
    StateParticipatingSite sps = null;
    try 
    {
      TestStateParticipatingSite val = 
        TestStateParticipatingSite.getInstance();
      sps = StateParticipatingSite.create( val );
      id = sps.getStateSiteID();
      
      // A second handle found by primary key; matching the district name ties it to the row just
      // created.
      StateParticipatingSite sps2 = StateParticipatingSite.findByPrimaryKey( sps.getStateSiteID() );
      assertEquals( "should have found quickpick name", val.getDistrictName(), sps2.getDistrictName() );
      
      // Removing through the found handle deletes the row; sps is then set to null so the finally
      // block does not remove it a second time.
      sps2.remove();
      assertEquals( "should be removed", 0, DbUtilCommon.getQueryCount( conn, 
          "SELECT COUNT(*) FROM StateParticipatingSite WHERE StateSiteID = " + id ) );
      sps = null;
    } 
    finally 
    {
      EJBHelper.removeNoThrow( sps );
    }
  }
  
  /**
   * Test creation ,update, deletion of a backdoor modification.
   * @throws Exception
   */
  public void testLifeCycle() throws Exception 
  {
    Long spsID = null;
    StateParticipatingSite sps = null;
    // Random replacement names, so the update and direct-SQL checks cannot be satisfied by data
    // left from other runs.
    String NAME2 = RandomHelper.getSiteName();
    String NAME3 = RandomHelper.getChars( 10 );
    
    try 
    {
      TestStateParticipatingSite val = 
        TestStateParticipatingSite.getInstance();
      sps = StateParticipatingSite.create( val );

      spsID = sps.getStateSiteID();
      // Expected keys are recomputed with StringHelper.makeSortKey, using 240 for the district and
      // site names and 10 for the short name. restrictOrder must read 0 right after create.
      String sql = "SELECT COUNT(*) FROM StateParticipatingSite WHERE StateSiteID = " + spsID +
        " and siteID = " + val.getSiteID() +
        " and memberID = " + val.getMemberID() +
                      " and districtname = N'" + val.getDistrictName() + "'" +
          " and sitename = N'" + val.getSiteName() + "'" + 
          " and restrictOrder = 0" +
          " and siteshortname = N'" + val.getSiteShortName() + "'" + 
          " and contextName = N'" + val.getMemberContextName() + "'" + 
          " and districtnamesortkey = N'" + StringHelper.makeSortKey(val.getDistrictName(), 240) + "'" +
          " and sitenamesortkey = N'" + StringHelper.makeSortKey(val.getSiteName(), 240) + "'" +
          " and siteshortnamesortkey = N'" + StringHelper.makeSortKey(val.getSiteShortName(), 10) + "'" 
          ;
          
      assertEquals("State participating site not added correctly", 1, DbUtilCommon.getQueryCount( conn, sql				
              ) );
      
      // Changing the site name must also refresh sitenamesortkey, and restrictOrder true must be
      // stored as 1; both are checked after the forced write.
      sps.setSiteName( NAME2 );
      sps.setRestrictOrder( true );
      sps = EJBHelper.updateAndForceWriteTestOnly(sps);
      assertEquals("State ParticipatingSite not changed correctly", 1, DbUtilCommon.getQueryCount( conn, 
          "SELECT COUNT(*) FROM StateParticipatingSite WHERE StateSiteID = " +  spsID + " and sitename = N'" + 
          NAME2 + "'" + " and restrictOrder = 1" + " and sitenamesortkey = N'" + StringHelper.makeSortKey(NAME2, 240) + "'" ) );      

      
      // Test direct SQL change to simulate back door change!!
      DbUtilCommon.executeUpdate( conn, 
          "update StateParticipatingSite set districtname = N'" + NAME3 + "' where StateSiteID = " + spsID );
      
      // Reloaded after the direct SQL update: the bean must show the new district name, while its
      // sort key keeps the value computed from the original name because that update touched only
      // the name column.
      sps = StateParticipatingSite.findByPrimaryKey( sps.getPrimaryKey() );
      assertEquals("name not updated on backdoor correctly", NAME3, sps.getDistrictName() );      
      assertEquals("sortkey should not be updated by direct sql name change", StringHelper.makeSortKey(val.getDistrictName(), 240) , sps.getDistrictNameSortKey() );
            
      // Explicit removal, checked by a count of 0; sps is then nulled so the finally block skips
      // it.
      sps.remove();  
      assertEquals("not removed in database", 0, DbUtilCommon.getQueryCount( conn, 
          "SELECT COUNT(*) FROM StateParticipatingSite WHERE StateSiteID = " +  spsID ) );      
      sps = null;
    } 
    finally 
    {
      EJBHelper.removeNoThrow( sps );
    }
  }
  
  /**
   * Test findByContextName finder method
   * @throws Exception
   */
  public void testFindByContextName() throws Exception
  {
    // Two random contexts with separate member ids: sites holds the 3 rows the finder should
    // return, and sites2 holds 4 rows it must leave out.
    String CONTEXT_NAME = RandomHelper.getChars( 10 );
    String CONTEXT_NAME2 = RandomHelper.getChars( 10 );
    Long MEMBERID_1 = new Long( RandomHelper.getInteger() );
    Long MEMBERID_2 = new Long( RandomHelper.getInteger() );


    TestStateParticipatingSite[] sites = TestStateParticipatingSite.createArray( CONTEXT_NAME, MEMBERID_1, 3 );
    TestStateParticipatingSite[] sites2 = TestStateParticipatingSite.createArray( CONTEXT_NAME2, MEMBERID_2, 4 );
    try  
    {    
      // trackAdds is called before either add, so removeAdds in the finally block deletes both
      // arrays even when an assertion fails.
      setup.trackAdds();
      setup.add( sites2 );
      setup.add( sites );
      
      Collection c = StateParticipatingSite.findByContextName( CONTEXT_NAME );
              
      assertEquals( "wrong number of sites", sites.length, c.size() );
      // found[i] marks each expected site matched by siteID. Together with the size check, all
      // flags true means the result is exactly the three expected sites.
      boolean[] found = new boolean[ sites.length ];
      Iterator iter = c.iterator();
      String lastSortKey = null;
      while ( iter.hasNext() ) 
      {
        StateParticipatingSite sps = (StateParticipatingSite)iter.next();
        assertEquals("Wrong context",CONTEXT_NAME,sps.getMemberContextName() );
        for ( int i = 0; i < sites.length; i++ ) 
        {
          if ( sites[i].getSiteID().longValue() == sps.getSiteID().longValue() ) 
          {
            found[ i ] = true;

            // Matched results must come back with non-decreasing SiteNameSortKey in iteration
            // order; a null lastSortKey lets the first item pass.
            assertFalse( "Wrong sort order for item" + i, lastSortKey != null &&  
                lastSortKey.compareTo(sps.getSiteNameSortKey() ) > 0 );
            
            lastSortKey = sps.getSiteNameSortKey();
          }
        }
      }
      for ( int i = 0; i < found.length; i++ ) 
      {
        assertTrue( "Site" + i + " not found", found[i] );
      }      
    } 
    finally 
    {      
      setup.removeAdds();
    }    
  }
  
  /**
   * Test findByContextNameAndSiteID 
   * @throws Exception
   */
  public void testFindByContextNameAndSiteID() throws Exception
  {
    String CONTEXT_NAME = RandomHelper.getChars( 10 );
    String CONTEXT_NAME2 = RandomHelper.getChars( 10 );
    Long MEMBERID_1 = new Long( RandomHelper.getInteger() );
    Long MEMBERID_2 = new Long( RandomHelper.getInteger() );

    TestStateParticipatingSite[] sites = TestStateParticipatingSite.createArray( CONTEXT_NAME, MEMBERID_1, 3 );
    TestStateParticipatingSite[] sites2 = TestStateParticipatingSite.createArray( CONTEXT_NAME2, MEMBERID_2, 4 );
    try  
    {    
      setup.trackAdds();
      setup.add( sites2 );
      setup.add( sites );
      
      // sites[1] is a middle element of the expected context, so a match shows the finder uses
      // both the context name and the siteID.
      StateParticipatingSite sps = StateParticipatingSite.findByContextNameAndSiteID( CONTEXT_NAME, sites[1].getSiteID() );
      assertEquals( "wrong object", sites[1].getDistrictName(), sps.getDistrictName() );
      
      try 
      {
        // A siteID that exists only under the other context must raise FinderException. fail()
        // throws AssertionFailedError, which this catch does not take, so an unexpected hit still
        // fails the test.
        StateParticipatingSite.findByContextNameAndSiteID( CONTEXT_NAME, sites2[1].getSiteID() );
        fail( "Should not have found row" );
      } 
      catch (FinderException expected ) { }      
    } 
    finally 
    {      
      setup.removeAdds();
    }    
  }

  /**
   * Test findByMemberIDAndSiteID 
   * @throws Exception
   */
  public void testFindByMemberIDAndSiteID() throws Exception
  {
    String CONTEXT_NAME = RandomHelper.getChars( 10 );
    String CONTEXT_NAME2 = RandomHelper.getChars( 10 );
    Long MEMBERID_1 = new Long( RandomHelper.getInteger() );
    Long MEMBERID_2 = new Long( RandomHelper.getInteger() );

    TestStateParticipatingSite[] sites = TestStateParticipatingSite.createArray( CONTEXT_NAME, MEMBERID_1, 3 );
    TestStateParticipatingSite[] sites2 = TestStateParticipatingSite.createArray( CONTEXT_NAME2, MEMBERID_2, 4 );
    try  
    {    
      setup.trackAdds();
      setup.add( sites2 );
      setup.add( sites );
      
      // Same pattern keyed by member id: the matching pair returns sites[1], and a siteID from the
      // other member must raise FinderException.
      StateParticipatingSite sps = StateParticipatingSite.findByMemberIDAndSiteID( MEMBERID_1, sites[1].getSiteID() );
      assertEquals( "wrong object", sites[1].getDistrictName(), sps.getDistrictName() );
      
      try 
      {
        StateParticipatingSite.findByMemberIDAndSiteID( MEMBERID_1, sites2[1].getSiteID() );
        fail( "Should not have found row" );
      } 
      catch (FinderException expected )             
      { // test for the no row exception
      }     
    } 
    finally 
    {      
      setup.removeAdds();
    }    
  }

  

  /**
   * Adds one row, then tries two inserts that each keep either its member id or its context name
   * while changing the other; both must be rejected. A third insert that changes both must
   * succeed.
   */
  public void testUniqueIndexes() throws Exception
  {
    TestStateParticipatingSite site = TestStateParticipatingSite.getInstance();
    try
    {
      setup.trackAdds();
      setup.add( site );
      String origMemberContextName = site.getMemberContextName();
      Long origMemberID = site.getMemberID();
      {
        site.setMemberContextName( site.getMemberContextName() + "A" );
        // The id is cleared so create inserts a new row instead of reusing the tracked row's key.
        site.setStateSiteID( null );
        try
        {
          StateParticipatingSite dup = StateParticipatingSite.create( site );
          // If the duplicate is unexpectedly created, it is removed before fail() so it does not
          // outlive the test.
          EJBHelper.removeNoThrow( dup );
          fail( "Should not have made a new row" );
        }
        catch( AssertionFailedError afe )
        {
          // Rethrown so the fail() above is not swallowed by the Throwable catch that accepts the
          // expected insert error.
          throw afe;
        }
        catch( Throwable ex )
        {
          //expected
        }
      }

      {
        site.setMemberContextName( origMemberContextName );
        // Context name restored and member id bumped by one, so only the member id differs from
        // the stored row.
        site.setMemberID( new Long( origMemberID.longValue() + 1 ) );
        try
        {
          StateParticipatingSite dup = StateParticipatingSite.create( site );
          EJBHelper.removeNoThrow( dup );
          fail( "Should not have made a new row" );
        }
        catch( AssertionFailedError afe )
        {
          throw afe;
        }
        catch( Throwable ex )
        {
          //expected
        }
      }

      {
        // Both member id and context name now differ, so the insert must succeed; the new row is
        // removed at once, and the original is cleaned up by removeAdds.
        site.setMemberID( new Long( origMemberID.longValue() + 1 ) );
        site.setMemberContextName( origMemberContextName + "A" );
        StateParticipatingSite sps = StateParticipatingSite.create( site );
        sps.remove();
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }
    
  
  /**
   * Run me!
   * @param args
   * @throws Exception
   */
  public static void main(String[] args) throws Exception
  {
    // Runs this class through DestinyTestRunner; DestinyConfigurator.configure() is called before
    // the runner starts.
    String [] testCaseName = new String[]{ StateParticipatingSiteTest.class.getName() };
    DestinyConfigurator.configure();
    DestinyTestRunner.main( testCaseName );    
  }
  
  /**
   * JUnit calls this method
   * @return the tests to run
   */
  public static Test suite()
  {
    // Read here, but the condition below also holds for an empty suite, so in this code
    // getSpecificTestMethods always supplies the tests.
    String testType = System.getProperty( "test_type" );

    TestSuite newSuite = new TestSuite();
    // A new TestSuite has no tests, so countTestCases() is 0 and this branch is always taken.
    if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 ) 
    { 
      newSuite = getSpecificTestMethods( StateParticipatingSiteTest.class );
    } 
    // Stored in the static field before returning, so setUp in each test instance can take its
    // connection from this wrapper.
    setup = new EntityTestSetup( newSuite );
    return setup;
  }
 
  
}

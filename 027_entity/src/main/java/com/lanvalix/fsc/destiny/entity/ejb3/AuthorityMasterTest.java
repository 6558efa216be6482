/*
 * Exercises the AuthorityMaster entity against a live database. Each test builds an AuthorityMarc
 * record in memory and passes its string form to AuthorityMaster.create, or creates the record
 * through TestAuthorityHelper. It then checks the entity's keys, flags and MARC data, or counts
 * rows in AuthorityMaster and AuthorityHeadings through the shared connection. suite() wraps the
 * selected tests in an EntityTestSetup kept in the static setup field, and every SQL check and
 * tearDown depend on that field. Each test removes its own records in a finally block, and
 * tearDown also deletes all authoritymaster rows after every test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestAuthorityHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.Marc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AuthorityMasterTest extends DestinyTestCase{
    static public final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(), so tearDown and every getQueryCount call need the tests to run
     * through that suite wrapper; before suite() runs it is null.
     */
    protected static EntityTestSetup setup = null;

    /**
     * Fixed 008 field values used across the tests. TAG_008_ALL and TAG_008_NONE differ from
     * TAG_008 only in three characters of the second group. testAddAuthorityMasterCreatesEntries
     * expects ALL to set the main, subject and series entry flags and NONE to clear all three.
     */
    private static final String TAG_008             = "800208n| acannabb|          |a aaa";
    private static final String TAG_008_ALL         = "800208n| acannaaa|          |a aaa";
    private static final String TAG_008_NONE        = "800208n| acannbbb|          |a aaa";

    public AuthorityMasterTest(String name) {
    super(name);
      }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        // delete the authorities created
        Statement stmt = null;
        try{
            // The delete covers any authority a test left behind, for example when a test failed
            // before its own removeNoThrow ran. The statement is closed in the finally block even
            // if the delete throws.
            stmt = setup.getConnection().createStatement();
            stmt.execute("delete from authoritymaster");
        }finally{
            DbUtilCommon.closeNoThrow(stmt);
        }
        // The base tearDown runs only after the cleanup delete has completed.
        super.tearDown();
    }
    
    public void testFindByPrimaryKey() throws Exception
    {
        AuthorityMaster authority1 = null;
        AuthorityMaster authority2 = null;
        AuthorityMaster authority3id = null;
        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Your momma" ) ) );
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008 ) );

            AuthorityMarc amMarc2 = new AuthorityMarc();
            amMarc2.addTag( amMarc2.createSubfieldTag( 110, ' ', ' ', new Subfield( 'a', "Had a baby" ) ) );
            amMarc2.addTag( amMarc2.createFixedTag( 8, TAG_008 ) );

            AuthorityMarc amMarc3 = new AuthorityMarc();
            amMarc3.addTag( amMarc3.createSubfieldTag( 111, ' ', ' ', new Subfield( 'a', "And its head popped off!" ) ) );
            amMarc3.addTag( amMarc3.createFixedTag( 8, TAG_008 ) );

            authority1 = AuthorityMaster.create( amMarc1.toString() );
            authority2 = AuthorityMaster.create( amMarc2.toString() );
            authority3id = AuthorityMaster.create( amMarc3.toString() );

            // Looks up the middle of three records, so a finder that returned the first or last
            // row created would fail the comparison of value objects.
            AuthorityMaster m = AuthorityMaster.findByPrimaryKey( authority2.getAuthorityID() );
            assertEquals( authority2.getVO(), m.getVO() );
            assertEquals( authority2.getVO(), m.getVO() );
        }
        finally
        {
            EJBHelper.removeNoThrow( authority1 );
            EJBHelper.removeNoThrow( authority2 );
            EJBHelper.removeNoThrow( authority3id );
        }
    }
    
    /**
     * tests the scenario where the search and display key is >maxFieldSize characters long
     */
    public void testMaxLength()
    throws Exception
    {
        AuthorityMaster am1 = null;
        // A 500-character field is expected to be cut to 400 characters in both keys. The search
        // key becomes 400 upper-case 'A's and the display key keeps the original 400 lower-case
        // 'a's, so the sort key is upper-cased while the display key keeps its case.
        String OVER_400_CHARS = StringHelper.createString( 'a', 500 );
        String EXACTLY_400_CHARS_SORTABLE = StringHelper.createString('A', 400);
        String EXACTLY_400_CHARS_DISPLAYABLE = StringHelper.createString('a', 400);
        AuthorityMarc authMarc = new AuthorityMarc();
        authMarc.addTag( authMarc.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', OVER_400_CHARS ) ) );
        authMarc.addTag( authMarc.createFixedTag( 8, TAG_008 ) );

        try
        {
            am1 = AuthorityMaster.create( authMarc.toString() );
            assertNotNull( am1 );
            assertEquals( EXACTLY_400_CHARS_SORTABLE, am1.getSearchKey() );
            assertEquals( EXACTLY_400_CHARS_DISPLAYABLE, am1.getDisplayKey()  );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

    public void testCreateWithNull() throws Exception
    {
        AuthorityMaster am1 = null;
        try
        {
            // A null MARC string must be rejected with CreateException; am1 stays null, so the
            // cleanup in finally has nothing to remove.
            am1 = AuthorityMaster.create(null);
            fail("Should see a CreateException with creating an AuthorityMaster with a null argument");
        }
        catch(CreateException ex)
        {
            // successful
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

    public void testCreateBuildsHeadings() throws Exception
    {
        AuthorityMaster am1 = null;
        AuthorityMarc authMarc = new AuthorityMarc();
        List<String[]> subs = new ArrayList<String[]>();
        subs.add( new String[]{"100", "a", "Harrowfeld"} );
        subs.add( new String[]{"400", "a", "THEMan"} );
        authMarc = EntityTestSetup.createAuthorityMarc( subs );
        authMarc.addTag( authMarc.createFixedTag( 8, TAG_008 ) );

        try
        {
            // The search key in the heading table is the upper-cased form of the 400 value,
            // "THEMan" becoming "THEMAN". Counting before the create checks that no leftover row
            // makes the later count of 1 pass by accident.
            String sql = "SELECT COUNT(*) FROM AuthorityHeadings WHERE SearchKey='THEMAN'";
            assertEquals( "There should be no headings of THEMAN in the authorityHeadings", 0,
                    DbUtilCommon.getQueryCount( setup.getConnection(), sql ) );
            am1 = AuthorityMaster.create( authMarc.toString() );
            assertEquals( "There should be 1 heading of THEMAN in the authorityHeadings", 1,
                    DbUtilCommon.getQueryCount( setup.getConnection(), sql ) );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

    public void testCreateWithNonIndexedSubfields() throws Exception
    {
        AuthorityMaster am1 = null;
        AuthorityMarc authMarc = new AuthorityMarc();
        List<String[]> subs = new ArrayList<String[]>();
        subs.add( new String[]{"100", "a", "Vel the Man"} );
        // This entry has no tag number and carries a subfield 6. The assertions below expect both
        // keys to come only from the 100 $a text: upper-cased for the search key and unchanged for
        // the display key.
        subs.add( new String[]{null, "6", "Weird Subfield"} );
        authMarc = EntityTestSetup.createAuthorityMarc( subs );
        authMarc.addTag( authMarc.createFixedTag( 8, TAG_008 ) );

        try
        {
            am1 = AuthorityMaster.create( authMarc.toString() );
            assertNotNull( am1 );
            assertEquals( "VEL THE MAN", am1.getSearchKey() );
            assertEquals( "Vel the Man", am1.getDisplayKey() );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

    public void testLongAuthoritySearch() throws Exception
    {
        AuthorityMaster am1 = null;
        StringBuffer longValue = new StringBuffer( 5000 );
        // 100 appends of six characters build a 600-character value, longer than the 400-character
        // key column.
        for ( int x = 0; x < 100; x++ )
        {
            longValue.append( "sdfsdf" );
        }
        AuthorityMarc authMarc = new AuthorityMarc();
        List<String[]> subs = new ArrayList<String[]>();
        subs.add( new String[]{"100", "a", longValue.toString()} );
        subs.add( new String[]{null, "6", "Weird Subfield"} );
        authMarc = EntityTestSetup.createAuthorityMarc( subs );
        authMarc.addTag( authMarc.createFixedTag( 8, TAG_008 ) );

        try
        {
            am1 = AuthorityMaster.create( authMarc.toString() );
            // The lookup key is built with a 9999-character limit, so it is the full-length sort
            // key, not the stored truncated one. The test has no assertion and passes only if
            // neither the create nor this finder throws.
            AuthorityMaster.findBySearchKeyAndTagNumber( StringHelper.makeSortKey( longValue.toString(), 9999 ), 100 );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

//  Standard create and delete test
    public void testCreateAndDelete() throws Exception
    {
        AuthorityMaster am1 = null;
        Long authorityID = null;

        AuthorityMarc authMarc = new AuthorityMarc();

        authMarc.addTag( authMarc.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Vel the Man" ) ) );
        authMarc.addTag( authMarc.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Vel the Real Man" ) ) );
        authMarc.addTag( authMarc.createFixedTag( 8, TAG_008 ) );
        try
        {
            am1 = AuthorityMaster.create( authMarc.toString() );
            assertNotNull( "AuthorityMaster must not be null", am1 );

            authorityID = am1.getAuthorityID();
            assertNotNull( "AuthorityID must not be null", authorityID );

            // The 100 tag is expected to supply the tag number and both keys; the 400 tag does not
            // affect them.
            assertEquals("Invalid TagNumber",    100,               am1.getTagNumber() );
            assertEquals("Invalid SearchKey",    "VEL THE MAN",     am1.getSearchKey() );
            assertEquals("Invalid DisplayKey",   "Vel the Man",     am1.getDisplayKey()  );
            // Creation adds a 005 tag that was not in the input record.
            assertNotNull( "should have 5 tag created automatically", am1.getMARCData().getTag( 5 ) );
            
            // add the 5tag must be added to make the test pass
            authMarc.addTag( am1.getMARCData().getTag( 5 ) );
            // validate marc AFTER the 005 tag has been added
            assertEquals( "MARCData not set as expected on creation", authMarc.toString(), am1.getMARCData().toString()  );

            // perform a remove()
            am1.remove();

            try
            {
                // After remove(), the primary-key finder must throw FinderException. Returning
                // normally reaches fail().
                AuthorityMaster.findByPrimaryKey( authorityID );
                fail( "The AuthorityMaster record should no longer exists" );
            }
            catch ( FinderException ex )
            {
                // successfully handled
            }
        }
        finally {
            EJBHelper.removeNoThrow( am1 );
        }
    }
    /**
     * add an authority.
     * then create the same authority again.
     * verify exception
     */
    public void testDuplicateKey()
    throws Exception
    {
        AuthorityMaster am1 = null;
        // This local constant shadows the class field and has the same value.
        String TAG_008 = "800208n| acannabb|          |a aaa";
        AuthorityMarc amMarc1 = new AuthorityMarc();
        amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Vel the Man" ) ) );
        amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Vel the Real Man" ) ) );
        amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008 ) );

        try
        {
            am1 = AuthorityMaster.create( amMarc1.toString() );

            try
            {
                // The second create uses the same MARC string and must throw CreateException. Its
                // result is never assigned, so only am1 needs cleanup.
                AuthorityMaster.create( amMarc1.toString() );
                fail( "Must throw a CreateException when a Duplicate is created" );
            }
            catch( CreateException ex )
            {
                // expected
            }
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }


    public void testFindBySearchKeyAndTagNumber() throws Exception
    {
        AuthorityMaster authority1 = null;
        AuthorityMaster authority2id = null;
        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Your momma" ) ) );
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008 ) );

            AuthorityMarc amMarc2 = new AuthorityMarc();
            amMarc2.addTag( amMarc2.createSubfieldTag( 110, ' ', ' ', new Subfield( 'a', "Had a baby" ) ) );
            amMarc2.addTag( amMarc2.createFixedTag( 8, TAG_008 ) );

            authority1 = AuthorityMaster.create( amMarc1.toString() );
            authority2id = AuthorityMaster.create( amMarc2.toString() );

            try
            {
                // The key exists only under tag 100, so asking for it under tag 110 must fail. The
                // finder matches on both search key and tag number, not on the key alone.
                AuthorityMaster.findBySearchKeyAndTagNumber( "YOUR MOMMA", 110 );
                fail( "Shouldn't have found a record." );
            }
            catch( FinderException e )
            {
                // what we want
            }
            AuthorityMaster result = AuthorityMaster.findBySearchKeyAndTagNumber( "YOUR MOMMA", 100 );
            assertNotNull( result );
            // The hit is checked by authority ID, which shows the 100 record was found and not the
            // 110 record created alongside it.
            assertEquals( "AuthorityID", authority1.getAuthorityID(), result.getAuthorityID() );
        }
        finally
        {
            EJBHelper.removeNoThrow( authority1 );
            EJBHelper.removeNoThrow( authority2id );
        }
    }


    public void testCreateWithout008Tag() throws Exception
    {
        AuthorityMaster am1 = null;
        AuthorityMarc amMarc1 = new AuthorityMarc();
        amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Vel the Man" ) ) );
        amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Vel the Real Man" ) ) );

        try
        {
            // The record has 100 and 400 tags but no 008 field, and create is expected to reject
            // it with CreateException.
            am1 = AuthorityMaster.create( amMarc1.toString() );
            fail( "Should see a CreateException with creating an AuthorityMaster with a null argument" );
        }
        catch( CreateException ex )
        {
            // successful
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

    public void testAddAuthorityMasterCreatesAuthorityHeadings() throws Exception
    {
        AuthorityMaster am1 = null;
        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008 ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Your momma" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Your mommy" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 500, ' ', ' ', new Subfield( 'a', "Your mom" ) ) );
            am1 = AuthorityMaster.create( amMarc1.toString() );
            // Each 400 and 500 tag is expected to produce exactly one heading row for this
            // authority, keyed by its tag number and upper-cased text. The 100 heading is stored
            // on the master row itself.
            assertEquals( "Number of authority headings", 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE TagNumber=400 AND SearchKey='YOUR MOMMY' AND AuthorityID=" + am1.getAuthorityID() ) );
            assertEquals( "Number of authority headings", 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE TagNumber=500 AND SearchKey='YOUR MOM' AND AuthorityID=" + am1.getAuthorityID() ) );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

    public void testAddAuthorityMasterCreatesEntries() throws Exception
    {
        AuthorityMaster am1 = null;
        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008_ALL ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Your momma" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Your mommy" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 500, ' ', ' ', new Subfield( 'a', "Your mom" ) ) );
            am1 = AuthorityMaster.create( amMarc1.toString() );
            // Clears the container's cached AuthorityMaster entities before the flag checks, so
            // the assertions refer to the record as created rather than to whatever the cache
            // held.
            EJBHelper.invalidateEntityCache( "com.lanvalix.fsc.destiny.entity.ejb3.AuthorityMaster" );
            assertTrue( am1.isMainEntry() );
            assertTrue( am1.isSubjectEntry() );
            assertTrue( am1.isSeriesEntry() );
            
            amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008_NONE ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Your momma" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Your mommy" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 500, ' ', ' ', new Subfield( 'a', "Your mom" ) ) );
            // Updating the MARC data with the 008 value that has none of the entry characters must
            // turn all three flags off on the same entity instance.
            am1.setMARCData( amMarc1 );
            assertFalse( am1.isMainEntry() );
            assertFalse( am1.isSubjectEntry() );
            assertFalse( am1.isSeriesEntry() );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }

    public void testAddAuthoritySearchKeyDropsLeadingArticles() throws Exception
    {
        AuthorityMaster am1 = null;
        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008 ) );
            // The second indicator '5' makes the first five characters non-filing. "Your momma"
            // loses "Your " (four letters plus the space), leaving "momma", stored upper-cased as
            // the search key MOMMA on the master row.
            amMarc1.addTag( amMarc1.createSubfieldTag( 130, ' ', '5', new Subfield( 'a', "Your momma" ) ) );
            am1 = AuthorityMaster.create( amMarc1.toString() );
            assertEquals( "search key should not have the leading article", 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                "SELECT COUNT(*) FROM AuthorityMaster WHERE TagNumber=130 AND SearchKey='MOMMA' AND AuthorityID=" + am1.getAuthorityID() ) );
            
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }
    
    public void test005Tag()throws Exception
    {
        AuthorityMaster am1 = null;
        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Vel the Man" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Vel the Real Man" ) ) );
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008 ) );
            am1 = AuthorityMaster.create( amMarc1.toString() );
            FixedTag fixed = ( FixedTag ) am1.getMARCData().getTag( 5 );
            assertNotNull( "005 - last mod date - should always be created", fixed );
            // The generated 005 value must begin with today's eight-digit date, as returned by
            // StringHelper.get8DigitDate.
            assertTrue( "Make sure the date is right", fixed.getDisplayable().startsWith( StringHelper.get8DigitDate() )  );
            
            AuthorityMarc updated = am1.getMARCData();
            // remove the 005 tag
            updated.deleteTag( 5 );
            // add a bogus 005
            updated.addTag( updated.createFixedTag( 5, "poop" ) );
            
            // do an UPDATE
            am1.setMARCData( updated );
            updated = am1.getMARCData();
            fixed = ( FixedTag ) am1.getMARCData().getTag( 5 );
            assertTrue( "Make sure the date is right", fixed.getDisplayable().startsWith( StringHelper.get8DigitDate() )  );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }
    
    public void testAddAuthorityMasterCreatesMultipleAuthorityHeadings() throws Exception
    {
        AuthorityMaster am1 = null;

        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008_ALL ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Your momma" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Your mommy" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 450, ' ', ' ', new Subfield( 'a', "Your granny" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 500, ' ', ' ', new Subfield( 'a', "Your mom" ) ) );
            am1 = AuthorityMaster.create( amMarc1.toString() );
            // Each of the three headings, from tags 400, 450 and 500, is checked with a query
            // filtered by its own tag number, search key and authority ID, and every query is
            // expected to count 3.
            assertEquals( "Number of authority headings", 3, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE TagNumber=400 AND SearchKey='YOUR MOMMY' AND AuthorityID=" + am1.getAuthorityID() ) );
            assertEquals( "Number of authority headings", 3, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE TagNumber=450 AND SearchKey='YOUR GRANNY' AND AuthorityID=" + am1.getAuthorityID() ) );
            assertEquals( "Number of authority headings", 3, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE TagNumber=500 AND SearchKey='YOUR MOM' AND AuthorityID=" + am1.getAuthorityID() ) );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }
    public void testAddAuthorityMasterPreventsDuplicates() throws Exception
    {
        AuthorityMaster am1 = null;
        String str400 = RandomHelper.getChars( 7 );
        // The expected heading key is built with the same makeSortKey call used throughout these
        // tests, with a 9999 limit, from seven random characters.
        String EXPECTED_SEARCH_KEY = StringHelper.makeSortKey( str400, 9999 );
        try
        {
            AuthorityMarc amMarc1 = new AuthorityMarc();
            amMarc1.addTag( amMarc1.createFixedTag( 8, TAG_008 ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', "Your momma" ) ) );
            // Two identical 400 tags plus a third that only adds a trailing semicolon. The single
            // row expected below shows that all three, giving the same sort key, are stored as one
            // heading.
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', str400 ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', str400 ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', str400+";" ) ) );
            amMarc1.addTag( amMarc1.createSubfieldTag( 500, ' ', ' ', new Subfield( 'a', "Your mom" ) ) );
            am1 = AuthorityMaster.create( amMarc1.toString() );
            assertEquals( "Number of authority headings - extra 400 with same sort key should NOT go down", 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE TagNumber=400 AND SearchKey='" + EXPECTED_SEARCH_KEY + "' AND AuthorityID=" + am1.getAuthorityID() ) );
        }
        finally
        {
            EJBHelper.removeNoThrow( am1 );
        }
    }
    
    public void testDeleteRemovesHeadings()throws Exception
    {
        AuthorityMaster am1 = null;
        Long authID = null;
        try
        {
            // Creates the authority through the helper with a 100 and a 400 value. The helper
            // record is expected to have exactly one heading row, which comes from the 400 value.
            authID = TestAuthorityHelper.addAuthority( 2, 100, "100data", 400, "400data" );
            am1 = AuthorityMaster.findByPrimaryKey( authID );
            String query = "SELECT COUNT(*) FROM AuthorityHeadings WHERE authorityID=" + authID;

            assertEquals("make sure it is there to start with", 1, DbUtilCommon.getQueryCount( setup.getConnection(), query ) );
            am1.remove();
            // remove() on the entity must also delete its heading rows, not just the master row.
            assertEquals("make sure headings are gone", 0, DbUtilCommon.getQueryCount( setup.getConnection(), query ) );
        }
        finally
        {
            // Cleanup goes through the helper with the ID, because the record was created by the
            // helper. authID is null if creation failed before it was set.
            TestAuthorityHelper.removeAuthority( authID );
        }

    }

    public void testUpdateModifiesHeadings()throws Exception
    {
        AuthorityMaster am1 = null;
        Long authID = null;
        try
        {
            authID = TestAuthorityHelper.addAuthority( 2, 100, "100data", 400, "Corvane is cool not" );
            assertEquals( 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE searchKey='CORVANE IS COOL NOT' AND authorityID=" + authID ) );
            am1 = AuthorityMaster.findByPrimaryKey( authID );
            AuthorityMarc current = am1.getMARCData();
            // Replaces the only 400 tag. setMARCData must then rebuild the headings, adding the
            // new key and dropping the old one, rather than only inserting new rows.
            current.deleteTag( 400 );
            current.addTag( current.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "Your granny" ) ) );
            am1.setMARCData( current );

//          now make sure you have the new and none of the old
            assertEquals( 1, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE searchKey='YOUR GRANNY' AND authorityID=" + authID ) );
            assertEquals("Old Authority Headings should be gone.", 0, DbUtilCommon.getQueryCount( setup.getConnection(),
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE searchKey='CORVANE IS COOL NOT' AND authorityID=" + authID ) );
        }
        finally
        {
            TestAuthorityHelper.removeAuthority( authID );
        }
    }

    /**
     * tests 1 bad X reference -- "*" -- does not do bad things
     */
    public void testAuthorityRecordWithOnly1BadXReference() throws Exception
    {
        AuthorityMaster auth = null;
        Connection con = setup.getConnection();
        try
        {
            Marc marc = new AuthorityMarc();
            marc.addTag( marc.createFixedTag( 8, TAG_008 ) );
            marc.addTag( marc.createSubfieldTag( 100, ' ', ' ', new Subfield( 'a', RandomHelper.getChars( 10 ) ) ) );
            // A 400 whose value is only "*" is expected to be skipped as a heading while the
            // master record is still saved. The two checks below assert one master row and zero
            // heading rows.
            marc.addTag( marc.createSubfieldTag( 400, ' ', ' ', new Subfield( 'a', "*" ) ) );
            auth = AuthorityMaster.create( marc.toString() );
            assertTrue("Authority record should have been present", DbUtilCommon.getQueryCount( con,
                    "SELECT COUNT(*) FROM AuthorityMaster WHERE AuthorityID = " + auth.getAuthorityID() ) == 1 );
            assertEquals("Authority record should have been present", 0, DbUtilCommon.getQueryCount( con,
                    "SELECT COUNT(*) FROM AuthorityHeadings WHERE AuthorityID = " + auth.getAuthorityID() ) );
        }

        finally
        {
            if ( auth != null )
            {
                // Cleanup uses remove() directly and is guarded, because create may have thrown
                // before auth was assigned.
                auth.remove();
            }
        }
    }

    /**
     * tests that we do not create the same kind of heading twice when we create an authority.
     */
    public void testDuplicateAuthorityHeadingsFromOneRecord() throws Exception
    {
        Long authorityID = null;
        try
        {
            // Both 400 values and the 100 value are expected to reduce to the same search key,
            // differing only in punctuation. Only one 400 heading row may result for that key.
            String subs[][] =
            {
                    {"100", "a", "Jorvin Q. Talbrook"},
                    {"400", "a", "Jorvin .Q. Talbrook"},
                    {"400", "a", "Jorvin Q. Talbrook"}
            };
            // create a marc record (authority) with 2 400s that will make the same search key and one 100 that will also
            // make the same search key
            Marc marc = EntityTestSetup.createAuthorityMarc( subs );
            marc.addTag( marc.createFixedTag( 8, TAG_008 ) );

            AuthorityMaster auth =  AuthorityMaster.create( marc.toString() );
            authorityID = auth.getAuthorityID();
            // Waits five seconds after the create before counting the heading rows.
            Thread.sleep( 5000 );
            StringBuilder sql = new StringBuilder();
            sql.append( "SELECT count(*) FROM AuthorityHeadings " );
            sql.append( " WHERE TagNumber = 400 AND SearchKey = 'JORVIN Q TALBROOK' AND authorityID = " );
            sql.append( authorityID );
            long count = DbUtilCommon.getQueryCount( setup.getConnection(), sql.toString() );
            assertEquals( 1, count );
        }
        finally
        {
            TestAuthorityHelper.removeAuthority( authorityID );
        }

    }

    /**
     * test that search key simply overflows the field.
     **/
    public void testSortKeyOverflow()
    throws Exception
    {
        Long authorityID = null;
        // 399 random characters plus "11" gives a 401-character field, one character longer than
        // the 400-character column.
        String AUTHOR = RandomHelper.getChars( 399 );
        String EXPECTED_SORTKEY = StringHelper.makeSortKey( AUTHOR, 9999 );
        try
        {
            String subs[][] =
                {
                        {"100", "a", AUTHOR+"11"} // Author size should be the max column size - 1
                };
            Marc marc = EntityTestSetup.createAuthorityMarc( subs );
            marc.addTag( marc.createFixedTag( 8, TAG_008 ) );

            AuthorityMaster auth =  AuthorityMaster.create( marc.toString() );
            authorityID = auth.getAuthorityID();
            // The expected search key is the sort key of the 399 random characters followed by
            // "0". The expected display key is the first 400 characters of the input, the random
            // characters plus a single "1", so the last character is cut off.
            assertEquals("search key ", EXPECTED_SORTKEY + "0",  auth.getSearchKey() );
            assertEquals("display key", AUTHOR + "1" , auth.getDisplayKey() );
        }
        finally
        {
            TestAuthorityHelper.removeAuthority( authorityID );
        }
    }
    /*************************************************************************************
     * This is the standard main to run the bulk or selected tests
     ************************************************************************************/
    public static void main(String[] args) throws Exception {
      // Hands this class's name to DestinyTestRunner, which runs the tests outside a build.
      String[] testCaseName = { AuthorityMasterTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
    }

    /**
     * create the suite of tests to be run.
     * 
     * @see DestinyTestRunner
     */
    public static Test suite()
    {
        // Reads the test_type system property before choosing which test methods go into the
        // suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if( testType !=  null  || newSuite == null  || newSuite.countTestCases() < 1 )
        {
            // Chooses the test methods of this class through getSpecificTestMethods from the base
            // test case.
            newSuite = getSpecificTestMethods( AuthorityMasterTest.class );
        }
        //now wrap everything into a local database test setup. This is DESTINY-test specific
        setup = new EntityTestSetup( newSuite );

        // The returned EntityTestSetup is also stored in the static setup field. The tests need it
        // there to reach the database connection used by their SQL checks and by tearDown.
        return setup;
    }
}

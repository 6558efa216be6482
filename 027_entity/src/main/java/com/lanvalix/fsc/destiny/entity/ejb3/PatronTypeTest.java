/*
 * Exercises the PatronType entity against a live database through EJBHelper, in JUnit 3 style.
 * suite() builds a static EntityTestSetup that wraps the chosen tests and supplies the site ID and
 * JDBC connection the tests read, so suite() must run before any test touches setup. setUp
 * persists one fully populated patron type and captures it as a PatronTypeVO, and tearDown deletes
 * it; the finder tests compare what they fetch against that VO field by field through
 * arePatronTypeFieldsEqual. The other tests build their own patron types, check persisted state by
 * invalidating the entity cache and re-reading or by raw SQL counts, and clean up in finally
 * blocks.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUpgradeHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PatronTypeTest extends DestinyTestCase
{
	/**
	 * Per-test fixture state: setUp fills all three from the one persisted entity and tearDown
	 * deletes that entity, so no test may rely on a previous test's copy.
	 */
	private PatronType patronType;
	private PatronTypeVO patronTypeValue;
	private Long patronTypeId;
	private static final String PATRON_TYPE_DESCRIPTION = "Blah Blah";
	private static final long HOLD_PRIORITY = 2;
	private static final long MAX_CHECKOUTS = 17;
	private static final long MAX_HOLDS = 9;
	private static final boolean MAX_CIRC_OVERDUES = true;
	private static final long READY_EXPIRE = 5;
	private static final long PENDING_EXPIRE = 6;
	/**
	 * Fixed ceiling date written in setUp; the finder tests expect it back unchanged through the
	 * VO comparison.
	 */
	private static final Timestamp CEILING_DUE_DATE = TimestampHelper.makeTimestamp(2005, 6, 30, 12, 0, 0);
	/**
	 * Shared by every instance and assigned only in suite(); it stays null until then, so running
	 * a test without going through suite() fails at the first setup call.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Only clears the fixture fields; the real values are created in setUp.
	 */
	public PatronTypeTest(String name)
	{
		super(name);
		patronType = null;
		patronTypeValue = null;
		patronTypeId = new Long(0);
	}

	/**
	 * Builds the fixture entity from the constants above on the shared site, persists it, and
	 * snapshots it as a VO so later tests compare against the values as stored.
	 */
	public void setUp() throws Exception
	{
		super.setUp();
		patronType = new PatronType(setup.getSiteID(), PATRON_TYPE_DESCRIPTION);
		patronType.setIncludeInTopTen(Boolean.TRUE);
		patronType.setDefaultPriority(new Long(HOLD_PRIORITY));
		patronType.setMaxCheckouts(new Long(MAX_CHECKOUTS));
		patronType.setMaxHolds(new Long(MAX_HOLDS));
		patronType.setBlockOnFinesOrOverdues(MAX_CIRC_OVERDUES);
		patronType.setCeilingDueDate(CEILING_DUE_DATE);
		patronType.setReadyHoldExpire(new Long(READY_EXPIRE));
		patronType.setPendingHoldExpire(new Long(PENDING_EXPIRE));
		// create returns the persisted entity carrying the generated PatronTypeID, so the local
		// reference is replaced before the ID is read.
		patronType = EJBHelper.create(patronType);
		// The VO is taken from EJBHelper and then initialized from the entity; comparisons in the
		// finder tests use this snapshot rather than the live entity.
		patronTypeValue = (PatronTypeVO)EJBHelper.getVO(PatronTypeVO.class);
		patronTypeValue.initialize(patronType);
		patronTypeId = patronType.getPatronTypeID();
	}

	/**
	 * Removes the fixture row before the parent teardown so each test starts with the same set of
	 * patron types on the site.
	 */
	public void tearDown() throws Exception
	{
		EJBHelper.delete(patronType);
		super.tearDown();
	}

	/**
	 * Converts both entities to VOs built by MagicVOBuilder so entities and VOs share the single
	 * comparison below; a copied entity that has not been persisted can be compared this way too.
	 */
	private boolean arePatronTypeFieldsEqual(PatronType lhs, PatronType rhs) {
		PatronTypeVO lvo = (PatronTypeVO)
		MagicVOBuilder.buildVO(PatronTypeVO.class);
		lvo.initialize(lhs);
		PatronTypeVO rvo = (PatronTypeVO)
		MagicVOBuilder.buildVO(PatronTypeVO.class);
		rvo.initialize(rhs);
		return arePatronTypeFieldsEqual(lvo,rvo);

	}

	/**
	 * Compares the listed fields in a short-circuit chain, returning false at the first mismatch;
	 * nullable fields go through ObjectHelper.equals.
	 */
	private boolean arePatronTypeFieldsEqual(PatronTypeVO lhs, PatronTypeVO rhs)
	{
		boolean isEqual = false;

		// getSiteID() is dereferenced on lhs, so lhs must carry a non-null site ID or the
		// comparison throws instead of returning false.
		isEqual = ObjectHelper.equals(lhs.getPatronTypeID(),rhs.getPatronTypeID())
			&& lhs.getSiteID().equals(rhs.getSiteID())
			&& ObjectHelper.equals(lhs.getPatronTypeDescription(),rhs.getPatronTypeDescription())
			&& lhs.getDefaultPriority() == rhs.getDefaultPriority()
			&& lhs.getMaxCheckouts() == rhs.getMaxCheckouts()
			&& lhs.getMaxHolds() == rhs.getMaxHolds()
			&& lhs.getPendingHoldExpire() == rhs.getPendingHoldExpire()
			&& lhs.getReadyHoldExpire() == rhs.getReadyHoldExpire()
			&& ObjectHelper.equals(lhs.getCeilingDueDate(),rhs.getCeilingDueDate())
			&& ObjectHelper.equals(lhs.getPatronTypeSortKey(),rhs.getPatronTypeSortKey())
			&& lhs.isBlockOnFinesOrOverdues() == rhs.isBlockOnFinesOrOverdues()
			&& lhs.getSifType() == rhs.getSifType()
			&& ObjectHelper.equals(lhs.getFixedDueDate(),rhs.getFixedDueDate())
			&& ObjectHelper.equals(lhs.getLdapPrimarySourceID(),rhs.getLdapPrimarySourceID())
			&& ObjectHelper.equals(lhs.getLdapSecondarySourceID(),rhs.getLdapSecondarySourceID())
			&& lhs.isIncludeInTopTen() == rhs.isIncludeInTopTen();
		return isEqual;
	}

	/**
	 * Looks the fixture up through the entity's own static finder, then checks that the block flag
	 * reads true and that its setter flips it on the fetched instance.
	 */
	public void testFindByPrimaryKey_PatronType() throws Exception
	{
		PatronType foundPatronType = PatronType.findByPrimaryKey(patronType.getPatronTypeID());

		PatronTypeVO foundPatronTypeVO = (PatronTypeVO)EJBHelper.getVO(PatronTypeVO.class);
		foundPatronTypeVO.initialize(foundPatronType);
		assertTrue(arePatronTypeFieldsEqual(foundPatronTypeVO, patronTypeValue));
		assertEquals(true, foundPatronTypeVO.isBlockOnFinesOrOverdues());
		assertTrue(foundPatronType.isBlockOnFinesOrOverdues());
		// Changes only the in-memory instance; nothing is updated, and tearDown deletes the row
		// afterwards.
		foundPatronType.setBlockOnFinesOrOverdues(false);
		assertTrue(!foundPatronType.isBlockOnFinesOrOverdues());
	}

	/**
	 * Same checks as the previous test, but the lookup goes through EJBHelper.findByPK and the
	 * comparison goes through the entity overload.
	 */
	public void testFindByPrimaryKey_EJBHelper() throws Exception
	{
		PatronType foundPatronType = EJBHelper.findByPK(PatronType.class, patronTypeId);

		PatronTypeVO foundPatronTypeValue = (PatronTypeVO)EJBHelper.getVO(PatronTypeVO.class);
		foundPatronTypeValue.initialize(foundPatronType);
		assertTrue("Object and returned value is not the same", arePatronTypeFieldsEqual(patronType, foundPatronType));
		assertEquals(true, foundPatronTypeValue.isBlockOnFinesOrOverdues());
		assertTrue(foundPatronType.isBlockOnFinesOrOverdues());
		foundPatronType.setBlockOnFinesOrOverdues(false);
		assertTrue(!foundPatronType.isBlockOnFinesOrOverdues());
	}

	/**
	 * Finds every patron type of the test site and checks field equality only for the element
	 * whose ID matches the fixture.
	 */
	public void testFindBySiteID() throws Exception
	{
		Collection ptColl = PatronType.findBySiteID(setup.getSiteID());
		// Three are expected: the fixture created in setUp plus the two other types the test site
		// must already hold for this to pass.
		assertEquals("Number of patron types", 3, ptColl.size());
		for (Iterator itr = ptColl.iterator(); itr.hasNext();)
		{
			PatronType foundPatronType = (PatronType)itr.next();
			// IDs are compared as primitive longs, because == on two Long objects compares
			// references.
			if (foundPatronType.getPatronTypeID().longValue() == patronType.getPatronTypeID().longValue())
			{
				PatronTypeVO foundPtVal = (PatronTypeVO)(EJBHelper.getVO(PatronTypeVO.class));
				foundPtVal.initialize(foundPatronType);
				assertTrue(arePatronTypeFieldsEqual(patronTypeValue, foundPtVal));
			}
		}
	}

	/**
	 * Checks the defaults a bare two-argument PatronType gets on create, then saves changed values
	 * and reads them back from the database.
	 */
	public void testCreate() throws Exception
	{
		PatronType patronType = null;
		try
		{
			// create an entity
			patronType = new PatronType(setup.getSiteID(), "testCreatePT");
			patronType = EJBHelper.create(patronType);
			Long patronTypeID = patronType.getPatronTypeID();

			// check default populated values
			assertNotNull(patronType);
			// Expected defaults when only site and description are given: checkouts 10, holds 5,
			// ready expiry 7, pending expiry 21, priority 2, no ceiling date, no block, no LDAP
			// sources, included in top ten.
			assertEquals(10, patronType.getMaxCheckouts());
			assertEquals(5, patronType.getMaxHolds());
			assertNull(patronType.getCeilingDueDate());
			assertEquals(7, patronType.getReadyHoldExpire());
			assertEquals(21, patronType.getPendingHoldExpire());
			assertEquals(2, patronType.getDefaultPriority());
			assertTrue(! patronType.isBlockOnFinesOrOverdues());
			assertNull(patronType.getLdapPrimarySourceID());
			assertNull(patronType.getLdapSecondarySourceID());
			assertEquals(true, patronType.isIncludeInTopTen());

			// set some new values and verify
			patronType.setMaxCheckouts(new Long(0));
			patronType.setMaxHolds(new Long(0));
			patronType.setReadyHoldExpire(new Long(0));
			patronType.setPendingHoldExpire(new Long(0));
			// Zero is saved for all four limits to show that zero is kept as written rather than
			// replaced by a default.
			patronType = EJBHelper.update(patronType);
			assertEquals(0, patronType.getMaxCheckouts());
			assertEquals(0, patronType.getMaxHolds());
			assertEquals(0, patronType.getPendingHoldExpire());
			assertEquals(0, patronType.getReadyHoldExpire());
			// After this update the SIF type reads 1, which maps to Student according to
			// testMapSifTypeDescription.
			assertEquals(1, patronType.getSifType());
			patronType.setLdapPrimarySourceID( new Long( 99999999 ) );
			patronType.setLdapSecondarySourceID( new Long( 88888888 ) );
			patronType.setSifType(1);
			// cover include in top ten setter
			patronType.setIncludeInTopTen(Boolean.FALSE);
			EJBHelper.update( patronType );

			// Invalidating the cache makes findByPK read the row again, so the following asserts
			// test what was persisted and not the cached instance.
			EJBHelper.invalidateEntityCache(PatronType.class);
			patronType = EJBHelper.findByPK(PatronType.class, patronTypeID);
			// check to see if value changed
			assertEquals(1, patronType.getSifType());
			assertEquals("primaryLdap", new Long( 99999999 ), patronType.getLdapPrimarySourceID());
			assertEquals("secondaryLdap", new Long( 88888888 ), patronType.getLdapSecondarySourceID());
			// make sure we got the update to isTop...
			assertEquals( false, patronType.isIncludeInTopTen() );

			patronType.setSifType(2);
			EJBHelper.update( patronType );
			EJBHelper.invalidateEntityCache(PatronType.class);
			patronType = EJBHelper.findByPK(PatronType.class, patronTypeID);
			assertEquals(2, patronType.getSifType());
			// A direct SQL count confirms SifType 2 reached the table and not only the entity.
			assertEquals( 1, DbUtilCommon.getQueryCount( setup.getConnection(),
				"SELECT COUNT(*) FROM PatronType where PatronTypeID = " + patronType.getPatronTypeID() +
				" AND SifType = " + 2 ));

			// see if we got the proper number of asset policies
			AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(setup.getSiteID(), new Long(1));
			// Key (siteID, 1) names the site's default system date; the asset policies created for
			// the new type are counted against that ID.
			Long defaultID = AssetSystemDateJoin.findByPrimaryKey(key).getSystemDateID();

			long templateCount = DbUtilCommon.getQueryCount(setup.getConnection(),
				"SELECT COUNT(*) FROM AssetTemplate " +
				"WHERE AssetTemplateID=" + new Long(1));
			long assetJoinCount = DbUtilCommon.getQueryCount(setup.getConnection(),
				"SELECT COUNT(*) FROM AssetPolicy " +
				"WHERE PatronTypeID=" + patronType.getPatronTypeID() +
				" AND AllowCheckout = 1" + " AND SystemDateID = " + defaultID);
			// Creating a patron type must add one checkout-allowed asset policy on the default
			// system date for each row of AssetTemplate with ID 1, so the two counts must match.
			assertEquals("Did not add the proper number of joins", templateCount, assetJoinCount);
		}
		finally
		{
			// delete patron type
			EJBHelper.delete(patronType);
		}
	}

	/**
	 * A patron type may be created with no site; the null is expected to survive a cache
	 * invalidation and re-read.
	 */
	public void testCreateWithNullSiteID() throws Exception
	{
		PatronType patronType = null;
		try
		{
			// create an entity
			patronType = new PatronType(null, "testCreatePT");
			patronType = EJBHelper.create(patronType);
			assertNotNull(patronType);
			assertNull(patronType.getSiteID());

			Long patronTypeID = patronType.getPatronTypeID();

			EJBHelper.invalidateEntityCache(PatronType.class);
			patronType = EJBHelper.findByPK(PatronType.class, patronTypeID);
			assertNull(patronType.getSiteID());
			// Finding by a null site is expected to return three types, and the other finders must
			// accept a null site without returning null.
			assertEquals(3, PatronType.findBySiteID(null).size());
			assertNotNull(PatronType.findByExpiredCeilingDate(null));
			assertNotNull(PatronType.findByDescription(null,"testCreatePT"));
		}
		finally
		{
			// delete patron type
			EJBHelper.delete(patronType);
		}
	}

	/**
	 * Sets both LDAP source IDs, confirms they persist, then saves them back as null to show the
	 * columns accept nulls on update.
	 */
	public void testSetLdapIdToNullWorks() throws Exception
	{
		PatronType patronType = null;
		try
		{
			// create an entity
			patronType = new PatronType(setup.getSiteID(), "testCreatePT");
			patronType = EJBHelper.create(patronType);
			Long patronTypeID = patronType.getPatronTypeID();

			// check default populated values
			assertNull(patronType.getLdapPrimarySourceID());
			assertNull(patronType.getLdapSecondarySourceID());
			patronType.setLdapPrimarySourceID( new Long( 99999999 ) );
			patronType.setLdapSecondarySourceID( new Long( 88888888 ) );
			EJBHelper.update( patronType );

			EJBHelper.invalidateEntityCache(PatronType.class);
			patronType = EJBHelper.findByPK(PatronType.class, patronTypeID);
			// check to see if value changed
			assertEquals("primaryLdap", new Long( 99999999 ), patronType.getLdapPrimarySourceID());
			assertEquals("secondaryLdap", new Long( 88888888 ), patronType.getLdapSecondarySourceID());

			patronType.setLdapPrimarySourceID( null ); patronType.setLdapSecondarySourceID( null );
			EJBHelper.update( patronType );
		}
		finally
		{
			// delete patron type
			EJBHelper.delete(patronType);
		}
	}

	/**
	 * Renames the existing FACULTY type so it cannot match, then saves a new type described as
	 * Faculty and expects SIF type 2 (Staff).
	 */
	public void testCreateSifTypeStaff() throws Exception
	{
		Long siteID = setup.getSiteID();
		PatronType patronType = null;
		String oldDesc = null;

		// Rename the Faculty patron type so that it is not found by the system when
		// auto setting the sif type -- we want our new Faculty patron type to have that
		// sif type
		PatronType faculty = PatronType.findByDescription( siteID, "FACULTY");
		try
		{
			oldDesc = faculty.getPatronTypeDescription();
			assertNotNull( oldDesc );
			// Renaming is needed first, because the new type's description would otherwise collide
			// with the existing FACULTY entry.
			faculty.setPatronTypeDescription( "BAD_FAC" );
			faculty = EJBHelper.update(faculty);

			// create new type with same description
			patronType = new PatronType(setup.getSiteID(), "Faculty");
			patronType = EJBHelper.update(patronType);
			assertNotNull(patronType);
			assertEquals(2, patronType.getSifType());
		}
		finally
		{
			// The original description is restored only when both the entity and its old name were
			// captured, so a failed lookup does not trigger an update on null.
			EJBHelper.delete( patronType );
			if( faculty != null && oldDesc != null )
			{
				faculty.setPatronTypeDescription( oldDesc );
				EJBHelper.update( faculty );
			}
		}
	}

	/**
	 * Same pattern as the staff test: the existing STUDENT type is renamed so the new Student type
	 * gets SIF type 1.
	 */
	public void testCreateSifTypeStudent() throws Exception
	{
		Long siteID = setup.getSiteID();
		PatronType patronType = null;
		String oldDesc = null;

		// Rename the STUDENT patron type so that it is not found by the system when
		// auto setting the sif type -- we want our STUDENT patron type to have that
		// sif type
		PatronType student = PatronType.findByDescription( siteID, "STUDENT");
		try
		{
			oldDesc = student.getPatronTypeDescription();
			assertNotNull( oldDesc );
			student.setPatronTypeDescription( "BAD_STU" );
			student = EJBHelper.update(student);

			// create new type with same description
			patronType = new PatronType(setup.getSiteID(), "Student");
			patronType = EJBHelper.create(patronType);
			assertNotNull(patronType);
			assertEquals(1, patronType.getSifType());
		}
		finally
		{
			EJBHelper.delete( patronType );
			if( student != null && oldDesc != null )
			{
				student.setPatronTypeDescription( oldDesc );
				EJBHelper.update( student );
			}
		}
	}

	/**
	 * Inserts a row with plain SQL, bypassing the entity, and checks the finder reads SifType back
	 * as 1 even though the SQL gives it as a quoted literal.
	 */
	public void testCreateSifTypeUsingSql() throws Exception
	{
		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();
		PatronType pt = null;

		try
		{
			// The ID comes from the sPatronTypeID sequence so it cannot clash with IDs the entity
			// layer hands out; description and sort key are both XYZZY, which the finder below
			// searches for.
			DbUtilCommon.executeUpdate( conn,
			"INSERT INTO PatronType " +
			"( PatronTypeID, SiteID, PatronTypeDescription, PatronTypeSortKey, SifType) " +
			"VALUES ( " +
			DbUpgradeHelper.getNextID(conn,"sPatronTypeID") + ", " +
			siteID + ", " +
			"'XYZZY', 'XYZZY', '1') "
			);
			pt = PatronType.findByDescription( siteID, "XYZZY" );

			assertNotNull( pt );
			assertEquals( 1, pt.getSifType() );
		}
		finally
		{
			EJBHelper.delete(pt);
		}
	}

	/**
	 * Create is expected to accept a null description and still return an entity.
	 */
	public void testCreateNullDescription() throws Exception
	{
		PatronType patronType = null;
		try
		{
			// create an entity
			patronType = new PatronType(setup.getSiteID(), null);
			patronType = EJBHelper.create(patronType);
			assertNotNull(patronType);
		}
		finally
		{
			// delete patron type
			EJBHelper.delete(patronType);
		}
	}

	/**
	 * Once any type on the site has includeInTopTen false, a newly created type is expected to
	 * default to false as well.
	 */
	public void testCreatePatronTypeDefaultsTopTenToFalseIfAtLeastOneExistingPatronTypeIsFalse() throws Exception
	{
		Long siteID = setup.getSiteID();
		TestPatronType patronType = TestPatronType.getInstance();
		Long[] patronTypesToRemove = new Long[2];
		try
		{
			// Starts recording the records added through setup so removeAdds in the finally block
			// can delete them, including the TestPatronType added next.
			setup.trackAdds();
			// add with default behavior
			patronType.setIncludeInTopTen(Boolean.TRUE);
			setup.add( patronType );

			// add with normal create EJBHelper so we can cover the update of includeTop
			PatronType pt = new PatronType( siteID, "New dude here");
			pt = EJBHelper.create(pt);
			patronTypesToRemove[0] = pt.getPatronTypeID();
			assertEquals(true, pt.isIncludeInTopTen());
			pt.setIncludeInTopTen(Boolean.FALSE);
			// This saved false is what makes the next create on the same site default to false.
			pt = EJBHelper.update(pt);

			// now make sure new type creates with false
			EJBHelper.invalidateEntityCache(PatronType.class);
			PatronType pt2 = new PatronType( siteID, "Another thing");
			pt2 = EJBHelper.create(pt2);
			patronTypesToRemove[1] = pt2.getPatronTypeID();
			assertEquals(false, pt2.isIncludeInTopTen());

			// cleanup
			EJBHelper.delete(pt);
			EJBHelper.delete(pt2);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Builds two 30-character descriptions from the same 29 random characters that differ only in
	 * the last one; both must yield the same sort key.
	 */
	public void testSortKeyOverflow() throws Exception
	{
		PatronType patronType = null;
		String NAME = RandomHelper.getChars( 29 );

		try
		{
			// create an entity
			patronType = new PatronType(setup.getSiteID(), NAME + "9" );
			patronType = EJBHelper.create(patronType);
			// The expected key is the key of the 29-character prefix plus "0" for both the create
			// and the update, so the description's final character does not appear in the stored
			// key.
			assertEquals("create should truncate sort key",
				StringHelper.makeSortKey( NAME , 9999) + "0", patronType.getPatronTypeSortKey() );

			patronType.setPatronTypeDescription( NAME + "8");
			patronType = EJBHelper.update(patronType);
			assertEquals("update should truncate sort key",
				StringHelper.makeSortKey( NAME , 9999) + "0", patronType.getPatronTypeSortKey() );
		}
		finally
		{
			// delete patron type
			EJBHelper.delete(patronType);
		}
	}


	/**
	 * Checks that findByExpiredCeilingDate returns a type only when its ceiling date is past and
	 * it belongs to the queried site.
	 */
	public void testFindByExpiredCeilingDate() throws Exception
	{
		Long siteID = PatronTypeTest.setup.getSiteID();
		PatronType patronType = null;
		PatronType offSitePatronType = null;
		Collection pts = null;
		Long siteID2 = null;
		try
		{
			// create an entity
			patronType = new PatronType(PatronTypeTest.setup.getSiteID(), "testCreatePT");
			patronType = EJBHelper.create(patronType);
			assertNull(patronType.getCeilingDueDate());
			pts = PatronType.findByExpiredCeilingDate(siteID);
			assertEquals("empty with no ceiling date", 0, pts.size());

			// Tomorrow's date is set only on the in-memory entity; the finder is still expected to
			// return nothing.
			patronType.setCeilingDueDate( TimestampHelper.getTomorrow() );
			pts = PatronType.findByExpiredCeilingDate(siteID);
			assertEquals("empty with valid ceiling date", 0, pts.size());

			// Yesterday's date is written with raw SQL, and the cache is cleared so the entity
			// layer reads it, after which exactly this one type is expected.
			DbUtilCommon.executeUpdate(PatronTypeTest.setup.getConnection(),
				"UPDATE PatronType SET " +
					"CeilingDueDate = " + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getYesterday() ) +
					" WHERE PatronTypeID = " + patronType.getPatronTypeID());
			EJBHelper.invalidateEntityCache(PatronType.class);

			pts = PatronType.findByExpiredCeilingDate(siteID);
			assertEquals("with expired ceiling date", 1, pts.size());
			assertEquals("did not find pt with expired ceiling date", patronType.getPatronTypeID(),
				((PatronType)pts.iterator().next()).getPatronTypeID() );

			// Clearing the reference after the delete means the finally block passes null to
			// delete instead of the removed entity.
			EJBHelper.delete(patronType);
			patronType = null;

			// an expired ceiling date on another site must not be found
			siteID2 = TestSiteHelper.addSite();
			offSitePatronType = new PatronType( siteID2 , "testCreatePT");
			offSitePatronType = EJBHelper.create(offSitePatronType);
			offSitePatronType.setCeilingDueDate( TimestampHelper.getYesterday() );

			pts = PatronType.findByExpiredCeilingDate(siteID);
			assertEquals("with expired ceiling date on other site", 0, pts.size());
		}
		finally
		{
			// clean up - use easy delete
			EJBHelper.delete(offSitePatronType);
			EJBHelper.delete(patronType);
			// Removes the extra site after its patron type has been deleted; siteID2 is still null
			// here if the test failed before the site was added.
			PatronTypeTest.setup.removeSiteBackDoor(siteID2);

		}
	}

	/**
	 * Finds the fixture by its exact description and repeats the field and block-flag checks used
	 * by the key lookups.
	 */
	public void testFindByDescription() throws Exception
	{
		PatronType foundPatronType = PatronType.findByDescription( setup.getSiteID(),PATRON_TYPE_DESCRIPTION);

		PatronTypeVO foundPatronTypeVO = (PatronTypeVO)EJBHelper.getVO(PatronTypeVO.class);
		foundPatronTypeVO.initialize(foundPatronType);
		assertTrue(arePatronTypeFieldsEqual(foundPatronTypeVO, patronTypeValue));
		assertEquals(true, foundPatronTypeVO.isBlockOnFinesOrOverdues());
		assertTrue(foundPatronType.isBlockOnFinesOrOverdues());
		foundPatronType.setBlockOnFinesOrOverdues(false);
		assertTrue(!foundPatronType.isBlockOnFinesOrOverdues());
	}

	/**
	 * A trailing apostrophe is appended to the search text and the fixture is still expected to be
	 * found, so matching is done on a key in which that character plays no part.
	 */
	public void testFindByDescriptionUsesSortKey() throws Exception
	{
		PatronType foundPatronType = PatronType.findByDescription( setup.getSiteID(),
			PATRON_TYPE_DESCRIPTION + "'");

		assertEquals("Should have the same siteID" , setup.getSiteID(),
			foundPatronType.getSiteID());
	}

	/**
	 * The lowercased description must still find the fixture, so the lookup ignores case.
	 */
	public void testFindByDescriptionDissimilarCase() throws Exception
	{
		PatronType foundPatronType = PatronType.findByDescription(setup.getSiteID(),
			PATRON_TYPE_DESCRIPTION.toLowerCase());

		PatronTypeVO foundPatronTypeValue = (PatronTypeVO)EJBHelper.getVO(PatronTypeVO.class);
		foundPatronTypeValue.initialize(foundPatronType);
		assertTrue(arePatronTypeFieldsEqual(foundPatronTypeValue, patronTypeValue));
		assertEquals(true, foundPatronTypeValue.isBlockOnFinesOrOverdues());
		assertTrue(foundPatronType.isBlockOnFinesOrOverdues());
		foundPatronType.setBlockOnFinesOrOverdues(false);
		assertTrue(!foundPatronType.isBlockOnFinesOrOverdues());
	}

	/**
	 * Values 1 and 2 map to Student and Staff; 0 and Long.MAX_VALUE both give Unassigned, so any
	 * other value falls back to it.
	 */
	public void testMapSifTypeDescription()
	throws Exception
	{
		assertEquals( "Unassigned", PatronTypeSpecs.mapSifTypeDescription( 0 ));
		assertEquals( "Student", PatronTypeSpecs.mapSifTypeDescription( 1 ));
		assertEquals( "Staff", PatronTypeSpecs.mapSifTypeDescription( 2 ));
		assertEquals( "Unassigned", PatronTypeSpecs.mapSifTypeDescription( Long.MAX_VALUE ));
	}

	/**
	 * Hands the FixedDueDate column of a freshly created type to the shared timestamp-field test
	 * helper, then deletes the type.
	 */
	public void testFixedDueDate()
	throws Exception
	{
		PatronType tp = new PatronType( setup.getSiteID(), "Howdy" );
		tp = EJBHelper.create( tp );
		try
		{
			AutoEntityTestHelper.autoTestTimestampField(setup.getConnection(),
				tp, tp.getPatronTypeID(), null, true,
				"PatronType", "PatronTypeID", "FixedDueDate", "FixedDueDate");
		}
		finally{ EJBHelper.delete( tp ); }
	}

	/**
	 * After LDAP IDs are set on the new type, the Student type must still have none, so the values
	 * are tied to that one type.
	 */
	public static void testPatronWithLdapSourceData() throws Exception
	{
		Long siteID = setup.getSiteID();

		PatronType tp = new PatronType( siteID, "LDAP PT" );
		tp = EJBHelper.create( tp );

		final Long LDAP_PRIME = new Long( 123456 );
		final Long LDAP_SECOND = new Long( 654321 );

		try
		{
			tp.setLdapPrimarySourceID( LDAP_PRIME );
			tp.setLdapSecondarySourceID( LDAP_SECOND );

			tp = EJBHelper.update( tp );
			// verify defaults came through
			tp = PatronType.findByDescription( siteID, "Student" );
			assertNull( tp.getLdapPrimarySourceID() );
			assertNull( tp.getLdapSecondarySourceID() );

			tp = PatronType.findByDescription( siteID, "LDAP PT" );
			assertEquals( LDAP_PRIME, tp.getLdapPrimarySourceID() );
			assertEquals( LDAP_SECOND, tp.getLdapSecondarySourceID() );
		}
		finally
		{
			EJBHelper.delete( tp );
		}
	}

	/**
	 * A type created through the entity constructor has no LDAP sources until they are set.
	 */
	public static void testNewPatronTypeHasNullLdapSourceIDs() throws Exception
	{
		final Long siteID = setup.getSiteID();

		PatronType tp = new PatronType( siteID, "LDAP PT" );

		try
		{
			tp = EJBHelper.create( tp );

			assertNull( tp.getLdapPrimarySourceID() );
			assertNull( tp.getLdapSecondarySourceID() );
		}
		finally
		{
			EJBHelper.delete( tp );
		}
	}

	/**
	 * Same null LDAP check, but for a type built by the TestPatronType factory and added through
	 * setup, read back by primary key after a cache clear.
	 */
	public static void testNewTestPatronTypeHasNullLdapSourceIDs() throws Exception
	{
		// we need to cover our bases here - so test build val at the factory
		TestPatronType tpt = TestPatronType.getInstance( "Rabblerabble" );
		try
		{
			setup.add( tpt );
			EJBHelper.invalidateEntityCache(PatronType.class);
			PatronType entity = EJBHelper.findByPK(PatronType.class, tpt.getPK());
			assertNull(entity.getLdapPrimarySourceID());
			assertNull(entity.getLdapSecondarySourceID());
		}
		finally
		{
			setup.remove( tpt );
		}
	}

	/**
	 * Fills every field shown on an unsaved entity, copies it with the copy constructor and
	 * expects all fields compared by arePatronTypeFieldsEqual to match.
	 */
	public void testCopyConstructor() throws Exception
	{
		try
		{
			setup.trackAdds();
			setup.setAllDaysOpen(setup.getSiteID());
			PatronType orig = new PatronType( setup.getSiteID(), "Goober's Peas" );
			orig.setBlockOnFinesOrOverdues( false );
			orig.setCeilingDueDate( TimestampHelper.getNow() );
			orig.setDefaultPriority( 42 );
			orig.setFixedDueDate( TimestampHelper.getNextMonday() );
			orig.setIncludeInTopTen( true );
			orig.setLdapPrimarySourceID( new Long( 0 ) );
			orig.setLdapSecondarySourceID( new Long( 10 ) );
			orig.setMaxCheckouts( 32 );
			orig.setMaxHolds( 42 );
			orig.setPendingHoldExpire( 1 );
			orig.setReadyHoldExpire( 99 );
			orig.setSifType( 9 );

			// The copy is never persisted; the comparison works on VOs built from the two
			// in-memory entities.
			PatronType newt = new PatronType( orig );

			assertTrue(arePatronTypeFieldsEqual( orig, newt ));
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Same copy-and-compare check with a ceiling date two days ahead instead of the current time.
	 */
	public void testSetPatronTypeValues() throws Exception
	{
		try
		{
			setup.trackAdds();
			setup.setAllDaysOpen(setup.getSiteID());
			PatronType orig = new PatronType( setup.getSiteID(), "Goober's Peas" );
			orig.setBlockOnFinesOrOverdues( false );
			orig.setCeilingDueDate( TimestampHelper.addDaysToNow( 2 ) );
			orig.setDefaultPriority( 42 );
			orig.setFixedDueDate( TimestampHelper.getNextMonday() );
			orig.setIncludeInTopTen( true );
			orig.setLdapPrimarySourceID( new Long( 0 ) );
			orig.setLdapSecondarySourceID( new Long( 10 ) );
			orig.setMaxCheckouts( 32 );
			orig.setMaxHolds( 42 );
			orig.setPendingHoldExpire( 1 );
			orig.setReadyHoldExpire( 99 );
			orig.setSifType( 9 );

			PatronType newt = new PatronType( orig );
			assertTrue(arePatronTypeFieldsEqual( orig, newt ));
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Relies on the fixture from setUp, which sets includeInTopTen true, so every type on the site
	 * starts included.
	 */
	public void testAllTrueIncludeInTopTen() throws Exception
	{
		try
		{
			setup.trackAdds();
			assertTrue("all should have been included in Top Ten" ,
				PatronType.allTrueIncludeInTopTen( setup.getSiteID() ));
			// The literal equals PATRON_TYPE_DESCRIPTION, so this finds the setUp fixture;
			// tearDown deletes it, and the false flag does not carry into later tests.
			PatronType blah = PatronType.findByDescription( setup.getSiteID(), "Blah Blah" );
			blah.setIncludeInTopTen( false );

			blah = EJBHelper.update( blah );
			assertFalse( "not all included in Top Ten",
				PatronType.allTrueIncludeInTopTen( setup.getSiteID()));
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Configures logging before handing this class name to the test runner.
	 */
	public static void main( String[] args ) throws Exception
	{
	    String[] testCaseName = { PatronTypeTest.class.getName() };
	    DestinyConfigurator.configure();
		DestinyTestRunner.main( testCaseName );
	}

	/**
	 * Runs only testCreate unless the test_type system property is set, in which case the test
	 * methods are chosen by getSpecificTestMethods.
	 */
	public static Test suite()
	{
		// run only testCreate unless a test type is requested
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new PatronTypeTest("testCreate"));
		if( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
		{
			newSuite = getSpecificTestMethods(PatronTypeTest.class);
		}

	    // The chosen suite is wrapped in the shared EntityTestSetup, and the static field is
	    // assigned here so every test instance sees the same site and connection.
	    setup = new EntityTestSetup(newSuite);

		return setup;
	}

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

}

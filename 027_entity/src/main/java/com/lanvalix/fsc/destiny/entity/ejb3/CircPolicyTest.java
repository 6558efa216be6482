/*
 * JUnit tests for the CircPolicy entity: creating it, copying defaults from a circ type, finder
 * queries, cascade deletes when a circ type or patron type is removed, entity-cache invalidation,
 * and the default fine currency unit. suite() builds an EntityTestSetup and stores it in the
 * static field that every test uses for the site ID, the JDBC connection and default type IDs, so
 * suite() must run before setUp. For each test, setUp clears leftover rows, creates three circ
 * types, three patron types and one policy with fixed values, and records that policy's value
 * object and key. tearDown removes all of these again.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Under JUnit 3 a new instance is built for each test method, so the fixture fields below are
 * filled again by setUp before every test.
 */
public final class CircPolicyTest extends DestinyTestCase
{


    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public CircPolicyTest ()
    {
        super ("CircPolicyTest");
    }

    /**
     * The name tells JUnit which test method this instance runs.
     */
    public CircPolicyTest (String name)
    {
        super (name);
    }

    /**
     * The fixture policy for circType0 and patronType0, plus its key and the value object taken
     * after its first update; the finder tests compare found beans against these.
     */
    private CircPolicy circPolicy;
    private CircPolicyPK primaryKey;
    private CircPolicyVO circPolicyVO;

    /**
     * Types 1 and 2 exist so tests can create more policies without reusing the fixture's circ
     * type and patron type pair, which is the policy's key.
     */
    private CircType circType0;
    private CircType circType1;
    private CircType circType2;

    private PatronType patronType0;
    private PatronType patronType1;
    private PatronType patronType2;

    /**
     * Values written to the fixture policy before its value object is taken, so
     * testFindByPrimaryKey checks that each one survives persistence.
     */
    private static final long FINE_INCREMENT = 10L;
    private static final long FINE_LIMIT = 100L;
    private static final Timestamp FIXED_DUE_DATE = TimestampHelper.makeTimestamp(2005, 3, 1, 12, 0, 0);
    private static final long LOAN_PERIOD = 10L;
    private static final long MAX_RENEWALS = 3L;
    private static final long PERIOD_TYPE = 0L;

    /**
     * Assigned only in suite() and shared by all tests in the class.
     */
    protected static EntityTestSetup setup = null;

    @Override
    public void setUp () throws Exception
    {
        super.setUp ();


        Long siteID = setup.getSiteID ();
        // Cleanup any rogue policies.
        Statement stmt = null;
        try
        {
            stmt = setup.getConnection ().createStatement ();
            // Deletes rows from earlier runs straight through JDBC, so that creating the fixture
            // policy does not collide with a leftover row.
            stmt.execute ("delete from circpolicy WHERE PatronTypeID >=100");
            // The SQL delete bypasses the entity layer, so the cached CircPolicy entities are
            // invalidated; otherwise a finder could still return a deleted row.
            EJBHelper.invalidateEntityCache (CircPolicy.class);
        }
        finally
        {
            // Runs in finally, so the statement is closed even when the delete throws.
            DbUtilCommon.closeNoThrow (stmt);
        }

        // Create a CircType/PatronType
        circType0 = CircType.create (siteID, "Poop");
        circType1 = CircType.create (siteID, "Poop1");
        circType2 = CircType.create (siteID, "Poop2");

        patronType0 = PatronType.create (siteID, "Poop0");
        patronType1 = PatronType.create (siteID, "Poop1");
        patronType2 = PatronType.create (siteID, "Poop2");

        // Create the CircPolicy
        circPolicy = CircPolicy.create (circType0.getCircTypeID (), patronType0.getPatronTypeID ());

        // These setters only change the bean; the values reach the database through the
        // EJBHelper.update call below.
        circPolicy.setFineIncrement (FINE_INCREMENT);
        circPolicy.setMaximumFine (FINE_LIMIT);
        circPolicy.setFixedDueDate (FIXED_DUE_DATE);
        circPolicy.setLoanPeriod (LOAN_PERIOD);
        circPolicy.setMaxRenewals (MAX_RENEWALS);
        circPolicy.setPeriodType (PERIOD_TYPE);
        // The bean returned by update replaces the old reference, and all later calls use it.
        circPolicy = EJBHelper.update (circPolicy);
        // Taken after the update so the snapshot holds the stored values that later finder results
        // are compared with by equals.
        circPolicyVO = circPolicy.getCircPolicyValue ();
        primaryKey = (CircPolicyPK) circPolicy.getPK ();
    }

    /**
     * The policy is removed before the circ types and patron types whose IDs form its key.
     */
    @Override
    public void tearDown () throws Exception
    {
        // clean up the create bean
        circPolicy.remove ();

        // clean up the circ type/patron type
        circType0.remove ();
        circType1.remove ();
        circType2.remove ();

        patronType0.remove ();
        patronType1.remove ();
        patronType2.remove ();

        super.tearDown ();
    }

    public void testFindByPrimaryKey () throws Exception
    {
        // Round trip by key: the found value object must equal the snapshot, so every field set in
        // setUp must be stored and read back unchanged.
        CircPolicy foundCircPolicy =
                CircPolicy.findByPrimaryKey (primaryKey);
        CircPolicyVO foundCircPolicyValue = foundCircPolicy.getCircPolicyValue ();
        assertEquals (foundCircPolicyValue, circPolicyVO);
    }

    public void testFindByCircType () throws Exception
    {

        // Only the fixture policy uses circType0. Other tests add policies on circType1 and
        // circType2 and remove them in finally blocks, so the count is 1.
        java.util.Collection<CircPolicy> foundCircPolicy =
                CircPolicy.findByCircType (circPolicyVO.getCircTypeID ());

        assertEquals ("Should have found 1", 1, foundCircPolicy.size ());
    }

    /**
     * Creates a policy without setting any of its fields, so the values asserted below must be the
     * defaults copied from the circ type.
     */
    public void testCreate () throws Exception
    {
        Long siteID = setup.getSiteID ();
        CircType ct = null;
        PatronType pt = null;
        CircPolicy cp = null;
        // Both values exceed the int range (2147483647), for example 7000000000 for the increment,
        // so the test fails if either fine field loses long precision. These locals hide the class
        // constant FINE_INCREMENT.
        long MAXIMUM_FINE = 135000500000L;
        long FINE_INCREMENT = 7000000000L;
        try
        {
            pt = PatronType.create (siteID, "Test Circ Policy");
            ct = CircTypeSpecs.createInstance (siteID, "Test Circ Policy");
            ct.setDefaultGracePeriod (2L);
            ct.setDefaultLoanPeriod (12L);
            ct.setDefaultPeriodType (1L);
            ct.setDefaultMaxRenewals (14L);
            ct.setDefaultMaxFine (MAXIMUM_FINE);
            ct.setDefaultFineIncrement (FINE_INCREMENT);
            // The defaults must be stored before CircPolicy.create reads them from the circ type.
            ct = EJBHelper.update (ct);
            cp = CircPolicy.create (ct.getCircTypeID (), pt.getPatronTypeID ());
            assertEquals ("Loan Period", 12L, cp.getLoanPeriod ());
            assertEquals ("Period Type", 1L, cp.getPeriodType ());
            assertEquals ("Grace Period", 2L, cp.getGracePeriod ());
            assertEquals ("Max Renewals", 14L, cp.getMaxRenewals ());
            assertEquals ("Max Fine", MAXIMUM_FINE, cp.getMaximumFine ());
            assertEquals ("Fine Increment", FINE_INCREMENT, cp.getFineIncrement ());
            // MaxCheckouts is an Integer field with no circ type default here; the assert checks
            // that it survives an update.
            cp.setMaxCheckouts (new Integer (10));
            cp = EJBHelper.update (cp);
            assertEquals ("Make sure the getter/setter works... (seems silly to me).", new Integer (10), cp.getMaxCheckouts ());
        }
        finally
        {
            // Cleanup in dependency order: first the policy, then the circ type, then the patron
            // type. It runs even when an assertion fails.
            EJBHelper.removeNoThrow (cp);
            EJBHelper.removeNoThrow (ct);
            EJBHelper.delete (pt);
        }
    }

    /**
     * The fixture policy and circPolicy2 share patronType0, and temp uses patronType1, so
     * findByPatronType(patronType0) must return exactly the first two. temp checks that policies
     * of other patron types are left out.
     */
    public void testFindBySiteAndPatronType () throws Exception
    {

        CircPolicy circPolicy2 = null;
        CircPolicy temp = null;
        try
        {
            // Create the CircPolicy
            temp = CircPolicy.create (circType1.getCircTypeID (), patronType1.getPatronTypeID ());

            circPolicy2 = CircPolicy.create (circType2.getCircTypeID (), patronType0.getPatronTypeID ());
            CircPolicyVO circPolicyValue2 = circPolicy2.getCircPolicyValue ();

            int count = 0;
            Collection<CircPolicy> list = CircPolicy.findByPatronType (patronType0.getPatronTypeID ());
            for (CircPolicy foundCircPolicy : list)
            {
                count++;
                CircPolicyVO foundCircPolicyValue = null;
                // The expected value object is chosen by circ type. A match on circType2 is
                // compared with circPolicy2's snapshot, and any other result with the fixture
                // snapshot.
                if (foundCircPolicy.getCircTypeID ().equals (circType2.getCircTypeID ()))
                {
                    foundCircPolicyValue = foundCircPolicy.getCircPolicyValue ();
                    assertEquals (foundCircPolicyValue, circPolicyValue2);
                }
                else
                {
                    foundCircPolicyValue = foundCircPolicy.getCircPolicyValue ();
                    assertEquals (foundCircPolicyValue, circPolicyVO);
                }
            }
            // The count catches missing or extra rows, which the per-row equality checks alone
            // would not.
            assertEquals ("Should've found 2 circ policy types", 2, count);
        }
        finally
        {
            // The null checks cover a create that throws before the variable is assigned.
            if (temp != null)
                temp.remove ();
            if (circPolicy2 != null)
                circPolicy2.remove ();
        }
    }

    public void testFindCircPolicyForPatron () throws Exception
    {
        Long patronID = null;
        Long siteID = setup.getSiteID ();
        Long altSiteID = null;
        try {
            // A new second site on which the patron has no record, used for the cross-site lookup
            // below.
            altSiteID = TestSiteHelper.addSite (RandomHelper.getSiteName ());
            patronID =
                    TestPatronHelper.addPatron (
                            siteID,
                            RandomHelper.getBarcode (5),
                            RandomHelper.getChars (5),
                            RandomHelper.getChars (5));

            Long localPatronTypeID = setup.getDefaultPatronTypeID ();
            Long localCircTypeID = setup.getDefaultCircTypeID ();
            // Makes sure a policy exists for the home site's default circ type and patron type, so
            // the first lookup has a row to find.
            EntityTestSetup.addCircPolicy(localCircTypeID, localPatronTypeID);

            // The patron was added at siteID, so the lookup resolves through the patron's type at
            // that site and returns the policy for the default patron type.
            CircPolicy cp =
                    CircPolicy.findCircPolicyForPatron (siteID, patronID, localCircTypeID);

            assertEquals (
                    "Should be a local patron",
                    localPatronTypeID,
                    cp.getPatronTypeID ());


            // At altSiteID the patron has no site record; the expected result is the policy for
            // that site's default patron type.
            cp =
                    CircPolicy.findCircPolicyForPatron (altSiteID, patronID, TestSiteHelper.getDefaultCircTypeID (altSiteID));
            
            assertEquals (
                    "Should be a local patron",
                    TestSiteHelper.getDefaultPatronTypeID (altSiteID),
                    cp.getPatronTypeID ());
            
        } finally {
            // Runs even if an assertion fails, removing the test patron and then the extra site.
            TestPatronHelper.removePatron (patronID);
            EntityTestSetup.removeSiteBackDoor (altSiteID);
        }
    }


    public void testFindCircPolicyForPatron_MultiSite () throws Exception
    {
        try {
            // trackAdds records every later setup.add so that removeAdds in finally undoes them
            // all, including the removal of tsp.
            setup.trackAdds ();
            TestSiteLibrary tsl = new TestSiteLibrary ();
            setup.add (tsl);
            TestPatron tp = TestPatron.getInstance ();
            setup.add (tp);
            TestSitePatron tsp = TestSitePatron.getInstance (tp);
            // The patron is linked to the new site with the faculty patron type, so the first
            // lookup must return the faculty policy.
            tsp.setPatronTypeID (setup.getPatronTypeFaculty (tsl));
            setup.add (tsp, tsl);
            
            CircPolicy cp =
                    CircPolicy.findCircPolicyForPatron (tsl.getSiteID (), tp.getPatronID (), setup.getCircTypeRegular (tsl.getSiteID ()));
            assertEquals (setup.getPatronTypeFaculty (tsl), cp.getPatronTypeID ());

            // now remove, simulating there being only an alt site assoc
            setup.remove (tsp);
            cp =
                    CircPolicy.findCircPolicyForPatron (tsl.getSiteID (), tp.getPatronID (), setup.getCircTypeRegular (tsl.getSiteID ()));
            // Without the site link, the lookup at the same site is expected to return the policy
            // for the site's student patron type.
            assertEquals (setup.getPatronTypeStudent (tsl), cp.getPatronTypeID ());

        } finally {
            setup.removeAdds ();
        }
    }






    /**
     * Shows that deleting a patron type removes its circ policies both from the table and from the
     * entity cache.
     */
    public void testCascadeDeleteFromPatronType () throws Exception
    {
        // when deleting a patron type make sure any circ policies associated with it are removed as well

        Long siteID = setup.getSiteID ();

        Long circTypeID = null;
        Long patronTypeID = null;
        try
        {
            // add a circ type
            circTypeID = TestCircType.addCircType (siteID, RandomHelper.getChars (10));
            // add a patron type
            patronTypeID = TestPatronType.addPatronType (siteID, RandomHelper.getChars (10));
            assertNotNull (patronTypeID);
            // add a circ policy that uses the two entities
            EntityTestSetup.addCircPolicy (circTypeID, patronTypeID);

            // ensure we can retrieve it


			CircPolicy circPolicy = CircPolicy.findByPrimaryKey(new CircPolicyPK(circTypeID,patronTypeID));
            // Reads a field so the entity's state is loaded before the delete; the later finder
            // call then shows that the loaded entity was not kept.
            circPolicy.getFineIncrement ();


            // and make sure its actually in the database.
            String SQL =
                "SELECT COUNT(*) FROM CircPolicy WHERE circTypeID=" +
                    circTypeID + " AND patronTypeID=" + patronTypeID;

            // A count of 1 here shows that the later count of 0 comes from the cascade and not
            // from a row that was never written.
            assertEquals (
                    "Pretest - make row is sure there so not there test later is valid",
                    1,
                    DbUtilCommon.getQueryCount (setup.getConnection (), SQL));



            // delete the patron type
            EJBHelper.delete (PatronType.class, patronTypeID);

            // verify the row is gone

            assertEquals (
                    "Row should be gone from table",
                    0,
                    DbUtilCommon.getQueryCount(setup.getConnection (), SQL));

			// ensure that the circ policy entity has been swept
			try {
				// Uses the key of the bean fetched before the delete. Only a FinderException
				// counts as a pass; if the find and the read both succeed, fail is reached, and
				// any other exception ends the test as an error.
				circPolicy = CircPolicy.findByPrimaryKey(circPolicy.getPrimaryKey());
				circPolicy.getFineIncrement ();
				fail ("Should not have found  - should cascade delete out of jboss cache");
			}
			catch (FinderException fex) {
				//ok...
			}
        }
        finally
        {
            // remove the circ type if necessary
            TestCircType.removeCircType (circTypeID);
            // remove the patron type if necessary
            TestPatronType.removePatronType (patronTypeID);
        }
    }

    /**
     * Same pattern as the patron type case, but the delete goes through the CircType entity's
     * remove instead of EJBHelper.delete.
     */
    public void testCascadeDeleteFromCircType () throws Exception
    {
        // when deleting a circ type make sure any circ policies associated with it are removed as well

        Long siteID = setup.getSiteID ();

        Long circTypeID = null;
        Long patronTypeID = null;
        try
        {
            // add a circ type
            circTypeID = TestCircType.addCircType (siteID, RandomHelper.getChars (10));
            // add a patron type
            patronTypeID = TestPatronType.addPatronType (siteID, RandomHelper.getChars (10));
            assertNotNull (patronTypeID);
            // add a circ policy that uses the two entities
            EntityTestSetup.addCircPolicy (circTypeID, patronTypeID);

            // ensure we can retrieve it


			CircPolicy circPolicy  = CircPolicy.findByPrimaryKey(new CircPolicyPK(circTypeID, patronTypeID));
            circPolicy.getFineIncrement ();


            // and make sure its actually in the database.
            String SQL =
                "SELECT COUNT(*) FROM CircPolicy WHERE circTypeID=" +
                    circTypeID + " AND patronTypeID=" + patronTypeID;

            assertEquals (
                    "Pretest - make row is sure there so not there test later is valid",
                    1,
                    DbUtilCommon.getQueryCount (setup.getConnection (), SQL));



            // delete the circ type

			CircType.findByPrimaryKey(circTypeID).remove();

            // verify the row is gone


            assertEquals (
                    "Row should be gone from table",
                    0,
                    DbUtilCommon.getQueryCount(setup.getConnection (), SQL));

			// ensure that the circ policy entity has been swept
			try {
				// A FinderException here shows that removing the circ type also dropped the cached
				// CircPolicy entity for that key.
				circPolicy = CircPolicy.findByPrimaryKey(circPolicy.getPrimaryKey());
				circPolicy.getFineIncrement ();
				fail ("Should not have found  - should cascade delete out of jboss cache");
			}
			catch (FinderException fex) {
				//ok...
			}
        }
        finally
        {
            // remove the circ type if necessary
            TestCircType.removeCircType (circTypeID);
            // remove the patron type if necessary
            TestPatronType.removePatronType (patronTypeID);
        }
    }

	/**
	 * Builds a value object through the positional getInstance with arbitrary IDs 222 and 333 and
	 * stores nothing. There is no assertion, so the test passes whenever the call does not throw.
	 */
	public void testCircPolicyValueWithNewXdoclet () throws Exception
	{

        Long circTypeID = new Long (222);
        Long patronTypeID = new Long (333);

		CircPolicyVO.getInstance(circTypeID,patronTypeID,null,1,2,3,TimestampHelper.getNow(),4,5,6,CurrencyUnitSpecs.defaultFineCurrencyUnitID());
	}

    /**
     * Sequence: create with MaxRenewals 1 and read it back, update to 22 and read again, then
     * remove. A cached copy that was not invalidated would show 1 after the update, or would still
     * be found after the remove.
     */
    public void testReadOnlyInvalidates () throws Exception
	{

		CircPolicy circPolicy = null;
		Long siteID = setup.getSiteID ();
        Long patronTypeID = null;
        try {
            Long circTypeID = null;
            
            // *FORCE* that the RO is in the cache

            circTypeID = setup.getDefaultCircTypeID ();
            PatronType pt = PatronType.create (siteID, "whatever");
            patronTypeID = pt.getPatronTypeID ();
            circPolicy = CircPolicy.create (circTypeID, patronTypeID);
            circPolicy.setMaxRenewals (1);
            circPolicy = EJBHelper.update (circPolicy);

            CircPolicyPK key = new CircPolicyPK (circTypeID, patronTypeID);
            // This lookup and read bring the entity into the cache, so the lookup after the next
            // update tests whether the update invalidated it.
            CircPolicy lookup = CircPolicy.findByPrimaryKey (key);
            assertEquals (1, lookup.getCircPolicyValue ().getMaxRenewals ());

            circPolicy.setMaxRenewals (22);

            circPolicy = EJBHelper.update (circPolicy);


            lookup = CircPolicy.findByPrimaryKey (key);
            assertEquals (22, lookup.getMaxRenewals ());

            circPolicy.remove ();

            try
            {
                // Only a FinderException passes; if the find succeeds, fail runs.
                CircPolicy.findByPrimaryKey (key);
                fail("shouldn't be found - Entity should know it was deleted");
            }
            catch (FinderException ex)
            {
                // expected
            }
        } finally {
			// Runs even if an assertion fails before the explicit remove; the policy goes before
			// the patron type it references.
			EJBHelper.removeNoThrow (circPolicy);
            TestPatronType.removePatronType (patronTypeID);
        }
	}

    public void testEJBHelperInvalidate ()
        throws Exception
    {
        CircPolicy circPolicy = null;
        Long siteID = setup.getSiteID ();
        Long patronTypeID = null;
        try {
            Long circTypeID = null;
            
            // *FORCE* that the RO is in the cache

            circTypeID = setup.getDefaultCircTypeID ();
            PatronType pt = PatronType.create (siteID, "whatever");
            patronTypeID = pt.getPatronTypeID ();
            circPolicy = CircPolicy.create (circTypeID, patronTypeID);
            circPolicy.setMaxRenewals (1);
            circPolicy = EJBHelper.update (circPolicy);

            CircPolicyPK key = new CircPolicyPK (circTypeID, patronTypeID);
            // Loads the entity with MaxRenewals 1 into the cache before the row is changed behind
            // its back.
            CircPolicy lookup = CircPolicy.findByPrimaryKey (key);

            String sql = "UPDATE CircPolicy SET MaxRenewals=7 WHERE patronTypeID="
                    + patronTypeID
                    + " AND CircTypeID=" + circTypeID;
            // Sets the value to 7 in SQL only, so the entity layer does not see the change.
            DbUtil.executeUpdate (setup.getConnection (), sql);
            // Without this invalidation the finder could return the cached entity still holding 1,
            // and the assert for 7 would fail.
            EJBHelper.invalidateEntityCache (CircPolicy.class);
            lookup = CircPolicy.findByPrimaryKey (key);
            assertEquals ("test invalidate ro direectly", 7, lookup.getMaxRenewals ());


        } finally {
			EJBHelper.removeNoThrow (circPolicy);
            TestPatronType.removePatronType (patronTypeID);
        }
    }


    public void testCreateAndUpdateUsesFineCurrencyUnit ()
        throws Exception
    {
        Long circTypeID_USD = null;
        Long circTypeID_ILS = null;

        CircPolicy circPolicy_USD = null;
        CircPolicy circPolicy_ILS = null;

        try
        {
            // Every setup.add after this point, including the district configuration below, is
            // undone by removeAdds in finally.
            setup.trackAdds ();

            Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode ("USD").getCurrencyUnitID ();
            assertNotNull ("currencyUnitID_USD", currencyUnitID_USD);
            
            Long currencyUnitID_ILS = CurrencyUnit.findByCharacterCode ("ILS").getCurrencyUnitID ();
            assertNotNull ("currencyUnitID_ILS", currencyUnitID_ILS);
            
            Long currencyUnitID_MXN = CurrencyUnit.findByCharacterCode ("MXN").getCurrencyUnitID ();
            assertNotNull ("currencyUnitID_MXN", currencyUnitID_MXN);
            
            // The IDs must differ, or the assertions that switch between currencies could not tell
            // them apart.
            assertFalse ("USD must be different ID than ILS", currencyUnitID_USD.equals (currencyUnitID_ILS));
            assertFalse ("ILS must be different ID than MXN", currencyUnitID_ILS.equals (currencyUnitID_MXN));
            
            Long patronTypeID = setup.getDefaultPatronTypeID ();
    
            CircTypeVO vo = CircTypeVO.getInstance ();
            vo.setSiteID (setup.getSiteID ());
            vo.setCircTypeDescription ("My USD Circ Type");
    
            vo.setDefaultMaxFine (6789);
            vo.setDefaultFineIncrement (456);
            
            CircType ct = CircType.create (setup.getSiteID (), vo);
            circTypeID_USD = ct.getCircTypeID ();
    
            // Created under the unchanged district configuration, so the expected default currency
            // is USD.
            circPolicy_USD = CircPolicy.create (circTypeID_USD, patronTypeID);
            assertEquals ("default fine currency unit ID should be USD",
                    currencyUnitID_USD,
                    circPolicy_USD.getCurrencyUnitID ());
    
            circPolicy_USD.setCurrencyUnitID (currencyUnitID_MXN);
            circPolicy_USD = EJBHelper.update (circPolicy_USD);
            assertEquals ("fine currency unit ID should be MXN", currencyUnitID_MXN, circPolicy_USD.getCurrencyUnitID ());
            
            // Clearing the unit and updating resets it to the default, USD here, rather than
            // keeping null.
            circPolicy_USD.setCurrencyUnitID (null);
            
            circPolicy_USD = EJBHelper.update (circPolicy_USD);
            assertEquals ("fine currency unit ID should be USD", currencyUnitID_USD, circPolicy_USD.getCurrencyUnitID ());
    
            
            // now use a different default currency: ILS
            TestConfigDistrict configDistrict = TestConfigDistrict.getInstance ("de,DE, ");
            // A district configuration whose fine currency is ILS; once added, it should be the
            // default for newly created policies.
            configDistrict.setFineCurrencyUnitID (currencyUnitID_ILS);
            setup.add (configDistrict);
    
                    
    
            vo = CircTypeVO.getInstance ();
            vo.setSiteID (setup.getSiteID ());
            vo.setCircTypeDescription ("My ILS Circ Type");
    
            vo.setDefaultMaxFine (2323);
            vo.setDefaultFineIncrement (101);
            
            ct = CircType.create (setup.getSiteID (), vo);
            circTypeID_ILS = ct.getCircTypeID ();
    
            // Same steps as the USD case: ILS as the default on create, MXN kept after an explicit
            // set, and ILS again after setting null.
            circPolicy_ILS = CircPolicy.create (circTypeID_ILS, patronTypeID);
            assertEquals ("default fine currency unit ID should be ILS",
                    currencyUnitID_ILS,
                    circPolicy_ILS.getCurrencyUnitID ());
    
            circPolicy_ILS.setCurrencyUnitID (currencyUnitID_MXN);
            
            circPolicy_ILS = EJBHelper.update (circPolicy_ILS);
            assertEquals ("fine currency unit ID should be EUR", currencyUnitID_MXN, circPolicy_ILS.getCurrencyUnitID ());
            
            circPolicy_ILS.setCurrencyUnitID (null);
            
            circPolicy_ILS = EJBHelper.update (circPolicy_ILS);
            assertEquals ("fine currency unit ID should be GBP", currencyUnitID_ILS, circPolicy_ILS.getCurrencyUnitID ());
            
        } finally {
            if (circPolicy_USD != null)
            {
                // Policies are removed before the circ types they reference; removeAdds runs last
                // and undoes the district configuration.
                EJBHelper.removeNoThrow (circPolicy_USD);
            }
            
            if (circPolicy_USD != null)
            {
                EJBHelper.removeNoThrow (circPolicy_ILS);
            }
            
            TestCircType.removeCircType (circTypeID_USD);
            TestCircType.removeCircType (circTypeID_ILS);
            
            setup.removeAdds ();
        }

    }


    // ------------------------- INSTANTIATION  -----------------------------

    /**
     * @param args String[]
     */
    public static void main (String[] args) throws Exception
    {
        // Runs the class through DestinyTestRunner using its full class name.
        String[] testCaseName = { CircPolicyTest.class.getName () };

        DestinyTestRunner.main (testCaseName);
    }

    public static Test suite ()
    {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A newly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
		// taken whatever test_type holds; the suite is then built by getSpecificTestMethods for
		// this class.
		if ( testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods ( CircPolicyTest.class);
		}
        
        // The suite is wrapped and also stored in the static field, so the object setUp and the
        // tests call is the same one the runner executes.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}

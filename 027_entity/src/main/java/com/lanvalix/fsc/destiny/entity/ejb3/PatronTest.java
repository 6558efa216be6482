/*
 * Exercises the Patron and SitePatron entities against a live database on the server side. Each
 * test builds patrons through Patron.create, TestPatron fixtures or raw SQL, changes them with
 * EJBHelper.update, and then checks derived values, finder results or delete cascades, either by
 * reading entities back or by counting rows with SQL. All tests share the static EntityTestSetup
 * that suite() builds; it supplies the site, the connection and the add/remove helpers, and many
 * tests pair setup.trackAdds() with setup.removeAdds() in a finally block. EJBHelper.forceWrite()
 * is called wherever a later SQL query or a database constraint must see pending entity changes.
 * Two long-running tests drive many threads through ThreadedTestRunner to check that concurrent
 * barcode assignment never produces a duplicate key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.ThreadedTestRunner;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictForecast;
import com.lanvalix.fsc.destiny.entity.data.TestForecast;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRecommendation;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestUserHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.LongRunningTest;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Server-side test case for patron entities. Every test reads the static setup field, and only
 * suite() assigns it, so running a test without going through suite() leaves setup null.
 */
@ServerSideTest
public final class PatronTest extends DestinyTestCase 
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Shared fixture for all tests. suite() assigns it, wrapping the test suite, and tests read
     * the site ID, connection, patron types and add/remove helpers from it.
     */
    private static EntityTestSetup setup = null;

    /**
     * JUnit passes the test method name here, and it goes unchanged to DestinyTestCase.
     */
    public PatronTest(String name) 
    {
        super(name);
    }

    @Override
	public void setUp() throws Exception 
    {
        super.setUp();
    }

    @Override
	public void tearDown() throws Exception 
    {
        super.tearDown();
    }


    /**
     * Adds a patron with a fixed barcode and checks what creation produces: a Patron row with a
     * created time and one SitePatron at the setup site holding that barcode. It then removes the
     * patron and expects both the Patron lookup and the SitePatron lookup to throw
     * FinderException.
     */
    public void testCreatePatron() throws Exception
    {
        // Make sure we save away a patron when expected -
        TestPatron patron = TestPatron.getInstance();
        patron.setPatronBarcode("ASDFASDF");
        try
        {
            // Tracking starts before any add, so setup.removeAdds() in the finally block can undo
            // everything added here even when an assertion fails part way.
            setup.trackAdds();

            setup.add(patron);

            //
            // The following are tests for side effects of creating a patron
            //
            Patron patron2 = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());
            assertNotNull(patron2);

            // Make sure we show good creation time
            assertNotNull(patron2.getCreated());

            // Make sure we set the SitePatrons info correctly
            assertEquals("siteID", setup.getSiteID(), patron2.getSitePatrons().get(0).getSiteID());
            assertEquals("barcode", "ASDFASDF", patron2.getSitePatrons().get(0).getPatronBarcode());
            assertNotNull("created", patron2.getSitePatrons().get(0).getCreated());
            // An all-letter barcode is not P followed by a number, so no padding applies and the
            // sortable value equals the displayed one. Compare "P 10" becoming "P0000010" in
            // testSortableBarcodeMadeAfterPatronCreate.
            assertEquals("barcode", "ASDFASDF", patron2.getSitePatrons().get(0).getPatronBarcodeSortable());
            assertNull("ManageReadingPaths", patron2.getManageReadingPaths());

            //
            //  Make sure we delete correctly
            //
            setup.remove(patron);
            try
            {
                // findByPK on the removed entity must throw. The empty catch is the passing path,
                // and reaching fail means the row survived the remove.
                patron2 = EJBHelper.findByPK(patron2);
                fail("Finder exception expected");
            }
            catch(FinderException  ex)
            {}

            try
            {
                // The site-level record must go with the patron, so looking it up by site and
                // patron ID must also throw FinderException.
                SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
                fail("Finder exception expected");
            }
            catch(FinderException ex)
            {}

        }
        finally
        {
            setup.removeAdds();
        }
    }
    /**
     * Stores empty first, middle and last names and checks that they come back as empty strings
     * and that their sortable forms are empty strings too, not null.
     */
    public void testCreatePatronWithEmptyNamesSortablesAreEmptyToo() throws Exception
    {
        TestPatron patron = TestPatron.getInstance();
        Patron pat = null;
    	try
        {
        	patron.setFirstName("");
            patron.setMiddleName("");
            patron.setLastName("");
            // No trackAdds here, so setup.add keeps the fixture only in its usual records.
            setup.add(patron);

        	// refresh our cached copy
        	pat = EJBHelper.findByPK(Patron.class,patron.getPatronID());

        	String firstName = pat.getFirstName();
        	String lastName = pat.getLastName();
        	String middleName = pat.getMiddleName();

        	String sortableFirstName = pat.getSortableFirstName();
        	String sortableMiddleName = pat.getSortableMiddleName();
        	String sortableLastName = pat.getSortableLastName();

        	// both the plain and the sortable names should come back empty
        	assertEquals("firstName","",firstName);
        	assertEquals("lastName","",lastName);
        	assertEquals("middleName","",middleName);

        	assertEquals("sortableFirstName","",sortableFirstName);
        	assertEquals("sortableMiddleName","",sortableMiddleName);
            assertEquals("sortableLastName","",sortableLastName);
        }
        finally
        {
        }

    }

	/**
	 * Setting the teacher flag before the add must give the patron exactly one class section, with
	 * period 0, in a class named "Undefined". The demotion tests below start from this same
	 * default section.
	 */
	public void testCreateTeacher() throws Exception
    {
        TestPatron patron = null;
        try
        {
            setup.trackAdds();

            patron = TestPatron.getInstance(setup.getSiteID(),"asdfasdf");
            patron.setTeacher(true);
            setup.add(patron);

            // Reload by key so the finder below runs against the stored patron ID.
            Patron patron2 = EJBHelper.findByPK(Patron.class,patron.getPatronID());

            Collection coll = TextbookClassSection.findTextbookClassSectionsForPatron(patron2.getPatronID());
            assertEquals(1, coll.size());
            TextbookClassSection section = (TextbookClassSection) coll.iterator().next();

            assertEquals("period",0,section.getPeriod());
            String className = TextbookClasses.findByPrimaryKey(section.getTextbookClassID()).getClassName();
            assertEquals("class name", "Undefined", className);


        }
        finally
        {
            setup.removeAdds();
        }
    }

	/**
	 * Promotes a patron to teacher and then tries to demote it while the default section still
	 * names it as teacher. The update must throw a RuntimeException whose stack trace contains
	 * "Teacher has classes and cannot be demoted", and the section must still exist afterwards.
	 * The attribute asks for the test to run without a container transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testDemoteTeacherWithNoCopiesOrClasses() throws Exception
    {
        TestPatron teacher = null;
        Patron teach = null;
        TextbookClassSection  section = null;
        try
        {
            setup.trackAdds();

            teacher = TestPatron.getInstance(setup.getSiteID(),"asdfasdf");
            teacher.setTeacher(true);
            setup.add(teacher);

            teach = EJBHelper.findByPK(Patron.class,teacher.getPatronID());

            Collection coll = TextbookClassSection.findTextbookClassSectionsForPatron(teach.getPatronID());
            assertEquals(1, coll.size());
            section = (TextbookClassSection) coll.iterator().next();

            assertEquals("period",0,section.getPeriod());
            String className = TextbookClasses.findByPrimaryKey(section.getTextbookClassID()).getClassName();
            assertEquals("class name", "Undefined", className);

            try
            {
                // Demotion is done on the SitePatron, since the teacher flag is kept per site and
                // not on Patron.
                SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),teach.getPatronID()));
                sp.setTeacher(false);
                sp = EJBHelper.update(sp);
                teach = EJBHelper.update(teach);
                fail("This test fails while running in the server because we are getting detacjed native POJO objectsback instead of value objects.  Additionally transient fields are not copied over between detached and persistent pojo classes causing a huge breakdown in the business logic in @PreUpdate of SitePatron");
                fail("Should blow IllegalStateException exception wrapped in");
            }
            catch(RuntimeException ex)
            {
                // The text is searched in the whole stack trace, which includes the message of
                // every nested cause, so it is found even when the business error arrives wrapped
                // in another exception.
                String msg = StringHelper.stackTraceToString(ex);
                assertTrue("Did not find error message",
                  StringHelper.contains(msg,"Teacher has classes and cannot be demoted"));
            }
            // After the refused demotion the default section must still belong to the teacher.
            coll = TextbookClassSection.findTextbookClassSectionsForPatron(teacher.getPatronID());

            // these should still be around
            assertEquals(1, coll.size());

        }
        finally
        {
            // The section is removed before the teacher is deleted. The NoThrow variants keep a
            // failing cleanup step from hiding the test's own result.
            EJBHelper.removeNoThrow(section);
            EJBHelper.deleteNoThrow(teacher);
            setup.removeAdds();
        }
    }

	/**
	 * Shows the permitted path for demotion. Once the default section's teacher is cleared,
	 * setting the teacher flag to false succeeds, no section is left for the patron, and the
	 * stored SitePatron reports not a teacher.
	 */
	public void testDemoteTeacherWithClassesNoCopies() throws Exception
    {
		Patron teacher = null;
		SitePatron siteTeacher = null;
		TestTextbookBibAndCopy textbook = new TestTextbookBibAndCopy();
		TextbookClassSection section = null;
        try
        {
            setup.trackAdds();

            // The patron is created directly at the setup site, and its SitePatron is then looked
            // up by the composite key of site and patron.
            teacher = Patron.create(setup.getSiteID(), "asdfasdf");
            siteTeacher = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),teacher.getPatronID()));
            siteTeacher.setTeacher(true);
            siteTeacher = EJBHelper.update(siteTeacher);
            // Flush the promotion so the default section created for the new teacher is visible to
            // the finder below.
            EJBHelper.forceWrite();

            Collection coll = TextbookClassSection.findTextbookClassSectionsForPatron(teacher.getPatronID());
            assertEquals("Start with one class",1, coll.size());

            TextbookClassSection clazz = (TextbookClassSection) coll.iterator().next();
            assertEquals("period", 0, clazz.getPeriod());
            String className = TextbookClasses.findByPrimaryKey(clazz.getTextbookClassID()).getClassName();
            assertEquals("class name", "Undefined", className);
            // Takes the same single section again from a new iterator, so section and clazz refer
            // to the one default section.
            section = (TextbookClassSection) coll.iterator().next();

            // unassign the teacher from the section
            section.setTeacherPatronID(null);
            // Write the unassignment through at once so that it is in place before the demotion
            // below. With the teacher still assigned, demotion is refused, as
            // testDemoteTeacherWithNoCopiesOrClasses shows.
            section = EJBHelper.updateAndForceWriteTestOnly(section);

			siteTeacher.setTeacher(false);
			siteTeacher = EJBHelper.update(siteTeacher);
			
            // With the teacher cleared from its only section, the finder must return nothing for
            // this patron.
            coll = TextbookClassSection.findTextbookClassSectionsForPatron(teacher.getPatronID());

            // these should no longer be around
            assertEquals("Classes remained assigned to demoted teacher",0, coll.size());
            
            Patron patron = Patron.findByPrimaryKey_TEST_ONLY(teacher.getPatronID());
            // Reload the patron with its SitePatrons to check that the stored flag, not just the
            // in-memory one, is false.
            assertFalse("Should not be a teacher",patron.getSitePatrons().get(0).isTeacher());
        }
        finally
        {
            setup.removeAdds();
            setup.remove(textbook);
            EJBHelper.removeNoThrow(section);
            EJBHelper.deleteNoThrow(teacher);
          
        }
    }

    /**
     * Deletes a teacher who has the default section plus one added section. Afterwards the added
     * section must still exist with a null teacher, and the default section must be gone. The
     * attribute asks for the test to run without a container transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testRemoveTeacherWithClass() throws Exception
    {
        // The teacher is created and promoted before the try block, so a failure here ends the
        // test before any cleanup runs.
        Patron teacher = Patron.create(setup.getSiteID(), "A123456");
        SitePatron siteTeacher = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),teacher.getPatronID()));
        siteTeacher.setTeacher(true);
        siteTeacher = EJBHelper.update(siteTeacher);
        TestTextbookClass testClass = TestTextbookClass.getInstance();
        TestTextbookClassSection testSection = TestTextbookClassSection.getInstance();
        try
        {
            setup.trackAdds();
            setup.add(testClass);
            testSection.setTextbookClassID(testClass.getTextbookClassID());
            testSection.setTeacherPatronID(teacher.getPatronID());
            setup.add(testSection);
            Collection sections = TextbookClassSection.findTextbookClassSectionsForPatron(teacher.getPatronID());

            // Two sections: the one made automatically when the teacher flag was set, plus
            // testSection.
            assertEquals("Teacher should have two sections (including the default section)", 2, sections.size());
            // The default section's ID is saved now, because after the delete it can no longer be
            // reached through the teacher.
            Long defaultSectionID = TextbookClassSection.findDefaultSection(setup.getSiteID(), teacher.getPatronID()).getTextbookClassSectionID();

            Patron patron = EJBHelper.findByPK(Patron.class,teacher.getPatronID());

            EJBHelper.delete(patron);
            EJBHelper.deleteNoThrow(patron);

            // Flush the delete so the section lookups below see its effects.
            EJBHelper.forceWrite();

            // The added section survives the delete but loses its teacher.
            TextbookClassSection section = TextbookClassSection.findByPrimaryKey(testSection.getTextbookClassSectionID());
            assertNull("We should still have the section, but it will not have a teacher", section.getTeacherPatronID());

            try
            {
                // The default section must have been removed with the teacher, so this lookup must
                // throw FinderException.
                section = TextbookClassSection.findByPrimaryKey(defaultSectionID);
                fail("The default section should have been destroyed");
            }
            catch (FinderException fex)
            {

            }

        }
        finally
        {
            setup.removeAdds();
            setup.remove(testSection);
            setup.remove(testClass);
            EJBHelper.deleteNoThrow(teacher);

        }
    }

    /**
     * Makes a patron the custodian of an asset copy, deletes the patron, and checks by SQL that
     * the copy row is still there with a null Custodian. Deleting a custodian therefore clears the
     * link and does not remove the copy.
     */
    public void testRemovePatronClearsCopyCustodian() throws Exception
    {
        TestSite site = TestSite.createCombo_ALL();
        Patron custodian = null;
        TestAssetAndItem assetItem = new TestAssetAndItem(); // make some assets!
        try
        {
            setup.trackAdds();
            setup.add(site);

            custodian = Patron.create(site.getSiteID(), "123456");
            // A Users account is linked to the custodian before the asset is assigned.
            Users user = Users.create("Test", "password", true);
            custodian.setUserID(user.getUserID());
            EJBHelper.update(custodian);

            // Creates the asset and item at the combined test site; its item ID is used to load
            // the CopyAsset.
            setup.add(assetItem, site);
            CopyAsset ca = CopyAsset.findByPrimaryKey(assetItem.getItemID());
            ca.setCustodian(custodian.getPatronID());
            ca = EJBHelper.update(ca);

            // Flush the custodian assignment so the delete acts on the stored link.
            EJBHelper.forceWrite();

            EJBHelper.delete(Patron.class, custodian.getPatronID());

            // The count is 1 only when the copy row still exists and its Custodian is NULL. A link
            // that survived the delete, or a copy that was removed, gives 0.
            assertEquals("Custodian should be set to null", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyAsset WHERE Custodian IS NULL AND CopyID = " + assetItem.getCopyID()));
        }
        finally
        {
            EJBHelper.deleteNoThrow(custodian);
            setup.removeAdds();
        }
   }
    /**
     * Assigns a patron to a homeroom, confirms that the homeroom is listed for the site, then
     * deletes the patron and expects the homeroom to remain with a null PatronID.
     */
    public void testRemovePatronClearsHomeroomAssociation() throws Exception
    {
        TestSite site = TestSite.createCombo_ALL();
        HomeroomVO hr = TestHomeroom.getInstance();
        Patron teacher = null;
        try
        {
            setup.trackAdds();
            setup.add(site);

            hr.setSiteID(site.getSiteID());
            // The homeroom must be created at the new site before a patron is assigned to it.
            hr = EJBHelper.create(hr);

            teacher = Patron.create(site.getSiteID(), "123456");
            hr.setPatronID(teacher.getPatronID());
            hr = EJBHelper.update(hr);

            Patron patron = EJBHelper.findByPK(Patron.class,teacher.getPatronID());

            Collection<Homeroom> hr2 = Homeroom.findBySiteID(site.getSiteID());

            boolean foundID = false;

            // Scans the site's homerooms for the one created above. Other homerooms at the site
            // may also be listed, so a size check alone would not do.
            for (Homeroom homeroom : hr2)
            {
                if (homeroom.getHomeroomID().equals(hr.getHomeroomID()))
                {
                    foundID = true;
                }
            }

            assertTrue("Should have found homeroomID", foundID);

            // Deletes through the entity reloaded above, so any delete-time handling in the entity
            // layer runs.
            EJBHelper.delete(patron);

            // Reload the homeroom to see the value stored after the delete, not the one held in
            // hr.
            Homeroom homeR = (Homeroom) EJBHelper.findByPK(Homeroom.class, hr.getHomeroomID());
            Long patronID = homeR.getPatronID();
            assertNull("Patron is still set to a non-null value: " + patronID, patronID);
        }
        finally
        {
            EJBHelper.deleteNoThrow(teacher);
            EJBHelper.deleteNoThrow(hr);
            setup.removeAdds();
        }
    }

    /**
     * Creates a recommendation of a bib from p1 to p2. Deleting p1, the sender, must only null the
     * from-patron and keep the to-patron. Deleting p2, the recipient, must delete the
     * recommendation itself. The attribute asks for the test to run without a container
     * transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testRemovePatronClearsRecommendationPatronData() throws Exception
    {

        TestSite site = TestSite.createCombo_ALL();
        Patron p1 = null;
        Patron p2 = null;
        TestBib bib = new TestBib();
        try
        {
            setup.trackAdds();
            setup.add(site);

            Users userP1 = Users.create("Test1", "password", true);
            Users userP2 = Users.create("Test2", "password", true);

            // Both patrons get their own Users account before the recommendation is made between
            // them.
            p1 = Patron.create(site.getSiteID(), "123456");
            p1.setUserID(userP1.getUserID());
            EJBHelper.update(p1);

            p2 = Patron.create(site.getSiteID(), "12345");
            p2.setUserID(userP2.getUserID());
            EJBHelper.update(p2);

            setup.add(bib, site);

            // Argument order is bib, from-patron, to-patron, then the text, as the from and to
            // assertions below confirm.
            TestRecommendation rec = TestRecommendation.getInstance(bib.getBibID(), p1.getPatronID(), p2.getPatronID(), "blah");
            setup.add(rec, site);

            // Deleting the sender must leave the recommendation with a null sender.
            EJBHelper.delete(p1);

            Recommendation r = Recommendation.findByPrimaryKey(rec.getRecommendationID());
            assertNull("byPatron", r.getFromPatronID());
            assertEquals("forPatron", p2.getPatronID(), r.getToPatronID());

            EJBHelper.delete(p2);
            // Drop cached Recommendation entities so that the finder below reads the database and
            // cannot return a stale cached copy of the deleted row.
            EJBHelper.invalidateEntityCache(Recommendation.class);

            try
            {
                Recommendation.findByPrimaryKey(rec.getRecommendationID());
                fail("Recommendation should have been deleted.");
            }
            catch (FinderException fex)
            {
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Promotes a teacher, checks out one textbook copy to a student in the teacher's default
     * section, and then tries to demote. The demotion must be refused with the same message as in
     * testDemoteTeacherWithNoCopiesOrClasses, and both the section and its one copy must be left
     * in place. The attribute asks for the test to run without a container transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    
    public void testDemoteTeacherWithClassesAndCopies() throws Exception
    {
        SitePatron teacherEntity = null;
        Patron teacherPatron = null;
        TestTextbookBibAndCopy textbook = new TestTextbookBibAndCopy();
        // The student must exist before a copy can be checked out to it, and it is deleted in the
        // finally block.
        Patron student = Patron.create(setup.getSiteID(), "123456");
        Long siteID = setup.getSiteID();
        try
        {
            setup.trackAdds();

            teacherPatron = Patron.create(siteID,"asdfasdf");
            teacherEntity = SitePatron.findByPrimaryKey(new SitePatronPK(siteID,teacherPatron.getPatronID()));
            teacherEntity.setTeacher(true);
            teacherEntity = EJBHelper.update(teacherEntity);

            Collection coll = TextbookClassSection.findTextbookClassSectionsForPatron(teacherEntity.getPatronID());
            assertEquals("A class is required for each teacher", 1, coll.size());

            TextbookClassSection section = (TextbookClassSection) coll.iterator().next();
            // The section ID ties the checked-out copy to this section and keys the CopyTextbook
            // counts below.
            Long thisSectionID = section.getTextbookClassSectionID();
            assertEquals("period", 0, section.getPeriod());
            String className = TextbookClasses.findByPrimaryKey(section.getTextbookClassID()).getClassName();
            assertEquals("class name", "Undefined", className);

            // The copy is checked out a week ago and due next week, so the loan is current at test
            // time.
            Timestamp due = TimestampHelper.getNextWeek();
            Timestamp out = TimestampHelper.gimmeAWeekAgo();
            TestBibAndCopyHelper.addBibAndCheckedOutCopyToClass(siteID, textbook, student.getPatronID(), due, out,thisSectionID);

            // Counts textbook copies tied to the section straight from the table. Exactly one is
            // expected after the checkout.
            long copyCount = DbUtilCommon.getQueryCount(setup.getConnection(),"select count(*) from CopyTextbook where ClassSectionID = " + thisSectionID);
            assertEquals("Start with one copies", 1, copyCount);

            try
            {
                // With a copy in the class, demotion must still be refused, and the exception must
                // reach this catch.
                teacherEntity.setTeacher(false);
                teacherEntity = EJBHelper.update(teacherEntity);
                fail("Should blow IllegalStateException exception");
            }
            catch(RuntimeException ex)
            {
                String msg = StringHelper.stackTraceToString(ex);
                assertTrue("Did not find error message",
                    StringHelper.contains(msg,"Teacher has classes and cannot be demoted"));
            }

            // After the refused demotion both the section and its copy count must be unchanged.
            coll = TextbookClassSection.findTextbookClassSectionsForPatron(teacherEntity.getPatronID());
            // these should still be around
            assertEquals("Classes were left alone", 1, coll.size());
            copyCount = DbUtilCommon.getQueryCount(setup.getConnection(),"select count(*) from CopyTextbook where ClassSectionID = " + thisSectionID);
            assertEquals("copies for classes left alone", 1, copyCount);
        }
        finally
        {
            setup.removeAdds();
            setup.remove(textbook);
            EJBHelper.deleteNoThrow(student);

            EJBHelper.deleteNoThrow(teacherEntity);
        }
    }

    /**
     * Sets the site's default patron type to faculty in ConfigSite, then creates a patron without
     * naming a type and expects that default to be applied and the teacher flag to stay off.
     */
    public void testCreateDefaultPatron() throws Exception
    {
        Patron patron = null;
        try
        {
            // Set the default patron type:
            Long facultyPatronTypeID = setup.getPatronTypeFaculty();

            try
            {
                // The site config row is keyed by site ID.
                ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
                cs.setDefaultPatronTypeID(facultyPatronTypeID);
                // The config change is flushed before Patron.create so that the new patron is
                // created against the updated default.
                EJBHelper.forceWrite();
            }
            catch (FinderException fex)
            {
                // A missing ConfigSite row for the setup site becomes a BaseException, so the test
                // errors out with that context.
                throw new BaseException("Error finding patronType ", fex);
            }

            patron = Patron.create(setup.getSiteID(), "qwerqwer");
            // Flush and reload so the assertions read the stored SitePatron rather than the object
            // create returned.
            EJBHelper.forceWrite();
            patron = Patron.findByPrimaryKey(patron.getPatronID());
            assertEquals("Default Patron Type does not match", facultyPatronTypeID, patron.getSitePatrons().get(0).getPatronTypeID());
            assertTrue("teacher flag should not be on",!patron.getSitePatrons().get(0).isTeacher());
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }
    }

    /**
     * Saves names, a picture name and a 90-character random district ID, then reads the patron
     * back by key. The district ID comes back cut to its first 40 characters, so a 90-character
     * value is compared with StringHelper.leftMost(data, 40).
     */
    public void testFindByPrimaryKey() throws Exception
    {
        Long patronID = null;
        Patron patron = null;
        try
        {
            patron = Patron.create(setup.getSiteID(), "P whatever");
            patron.setFirstName("Test");
            patron.setLastName("Case");
            patron.setPictureName("mypicture");
            String data = RandomHelper.getChars(90);
            patron.setDistrictID(data);
            patron = EJBHelper.update(patron);
            patronID = patron.getPatronID();
            Patron origValue = patron;
            // origValue keeps the object from update, and patron is then replaced by the copy
            // found by key, so the two are compared by ID.
            patron = (Patron) EJBHelper.findByPK(Patron.class, patronID);
            Patron testValue = patron;

            assertEquals("Finding by primary key failed to match on our patron", testValue.getPatronID(), origValue.getPatronID());
            assertEquals("Bad Patron First Name", "Test", patron.getFirstName());
            assertEquals("Bad Patron Picture Name", "mypicture", patron.getPictureName());
            assertEquals(StringHelper.leftMost(data, 40), patron.getDistrictID());
        }
        finally
        {
            // Deletes by class and ID using the saved patronID. If create threw, patronID is still
            // null at this point.
            EJBHelper.deleteNoThrow(Patron.class,patronID);
        }

    }
    
    /**
     * Adds a pending hold for a patron, removes the patron, and expects the hold row to be gone as
     * well. The test checks that cached hold data does not leave the hold behind. The attribute
     * asks for the test to run without a container transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCacheClearOnHold() throws Exception
    {
    	Long patronID = null;
    	Long bibID = null;
    	Long siteID = setup.getSiteID();
    	TestHoldTitle hold = null;
    	try
    	{
    		setup.trackAdds();
        	bibID = EntityTestSetup.addBib(siteID);
        	patronID = TestPatronHelper.addPatron(siteID);
        	
        	// add a hold which goes into the hold cache
        	hold = TestHoldTitle.createPending(patronID, bibID).andSetPriority(3L).andSetDateExpire(TimestampHelper.getNextWeek());
        	// The hold is stored at the setup site, with priority 3 and an expiry of next week set
        	// on the fixture just above.
        	setup.add(hold, siteID);
        	
        	// if the cacheing is not working correctly the following line will orphan the hold
        	TestPatronHelper.removePatron(patronID);
        	// The ID is nulled after removal so that the finally block does not remove the same
        	// patron again; removePatron is then called there with null.
        	patronID = null;
        	
        	// check for orphan	
        	try
        	{
        		// The hold must be gone after its patron, so this lookup has to throw
        		// FinderException.
        		Hold.findByPrimaryKey(hold.getHoldID());
        		fail("hold should've been deleteD");
        	}
        	catch (FinderException fex)
        	{
        		
        	}
    	}
    	finally
    	{
			TestPatronHelper.removePatron(patronID);
			TestBibHelper.removeBib(bibID);
			setup.removeAdds();
    	}
    }

   

    /**
     * First confirms that no patron has district ID "234", since findByDistrictID throws
     * FinderException when nothing matches. It then sets that ID on a new patron and expects the
     * finder to return that patron.
     */
    public void testFindByDistrictID() throws Exception
    {
        Patron patron = null;
        Patron patron2 = null;
        try
        {
            try
            {
                patron = Patron.findByDistrictID("234");
                fail("Shouldn't have found a patron");
            }
            catch(FinderException fex)
            {
                // do nothin
            }
            // The patron is created and only then given the district ID, in a separate update.
            patron = Patron.create(setup.getSiteID(), "T 234");
            patron.setDistrictID("234");
            patron = EJBHelper.update(patron);

            patron2 = Patron.findByDistrictID("234");
            assertEquals(patron2.getPatronID(), patron.getPatronID());
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
            EJBHelper.deleteNoThrow(patron2);
        }
    }

    /**
     * Walks two patrons through district ID changes to show which values may coexist. Both may
     * hold the empty string at once, and "Ed" and "Eddie" may coexist, but "ED" clashes with "Ed"
     * and must fail as a duplicate key, so the uniqueness check ignores case. After that failure
     * both patrons can still take new distinct values. The attribute asks for the test to run
     * without a container transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testDuplicateDistrictID() throws Exception
    {
        Patron patron = null;
        Patron patron2 = null;
        try
        {
            setup.trackAdds();
            patron = Patron.create(setup.getSiteID(), "T 234");
            patron2 = Patron.create(setup.getSiteID(), "T 2341");
            // Two empty district IDs at the same time must not count as duplicates.
            patron.setDistrictID("");
            patron = EJBHelper.update(patron);
            patron2.setDistrictID("");
            patron2 = EJBHelper.update(patron2);

            patron.setDistrictID("Ed");
            patron = EJBHelper.update(patron);

            patron2.setDistrictID("Eddie");
            patron2 = EJBHelper.update(patron2);

            // Re-saving the same value on the same patron must not count as a clash with itself.
            patron.setDistrictID("Ed");
            patron = EJBHelper.update(patron);
            try
            {
                patron2.setDistrictID("ED");
                patron2 = EJBHelper.update(patron2);
                // The clash may surface in update or in forceWrite, so both are inside the try.
                // The catch accepts only an exception that DbUtil recognises as a duplicate.
                EJBHelper.forceWrite();
                fail("Should've got an exception");
            }
            catch(Exception ex)
            {
                assertTrue(DbUtil.isDuplicateException(ex));
            }

            // The patrons must stay usable after the rejected write, taking distinct new values.
            patron.setDistrictID("Joeseph");
            patron = EJBHelper.update(patron);

            patron2.setDistrictID("Joe");
            patron2 = EJBHelper.update(patron2);
        }
        finally
        {
            setup.removeAdds();
            EJBHelper.deleteNoThrow(patron);
            EJBHelper.deleteNoThrow(patron2);
        }
    }

   
    /**
     * Writes the five user-defined fields on the SitePatron and reads them back through the
     * patron. A null stays null and an empty string comes back as null too, as UD4 shows, while
     * non-empty values are kept as given.
     */
    public void testUserDefinedFields() throws Exception
    {
        Long patronID = null;
        Patron patron = null;
        SitePatron sitePatron = null;
        try
        {
            patron = Patron.create(setup.getSiteID(), "P whatever");
            patron.setFirstName("Test");
            patron.setLastName("Case");
            patron.setPictureName("mypicture");
            patron = EJBHelper.update(patron);
            patronID = patron.getPatronID();
            // User fields are kept on SitePatron, so they are set on the site record rather than
            // on Patron.
            sitePatron = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patronID));
            sitePatron.setUserField1("u 1");
            sitePatron.setUserField2(null);
            sitePatron.setUserField3("ud 3");
            sitePatron.setUserField4("");
            sitePatron.setUserField5("ud 5");
            sitePatron = EJBHelper.update(sitePatron);
            // Reload the patron so the SitePatrons list reflects the stored user fields.
            patron = Patron.findByPrimaryKey_TEST_ONLY(patronID);

            assertEquals("Bad UD1", "u 1", patron.getSitePatrons().get(0).getUserField1());
            assertNull("Bad UD2", patron.getSitePatrons().get(0).getUserField2());
            assertEquals("Bad UD3", "ud 3", patron.getSitePatrons().get(0).getUserField3());
            assertNull("Bad UD4", patron.getSitePatrons().get(0).getUserField4());
            assertEquals("Bad UD5", "ud 5", patron.getSitePatrons().get(0).getUserField5());
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }
    }


    /** Objective is to show that we properly set and get the teacher flag */
    public void testTeacherField() throws Exception
    {
        Patron patron = null;
        SitePatron sitePatron = null;
        try
        {
            // A new SitePatron is not a teacher. After the flag is set and flushed, a SQL count on
            // SitePatron must find one row with this barcode and Teacher=1.
            patron = Patron.create(setup.getSiteID(), "P whatever");
            sitePatron = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));

            // the default should NOT be a teacher!
            assertTrue("Bad teacher flag", !sitePatron.isTeacher());
            sitePatron.setTeacher(true);
            sitePatron = EJBHelper.update(sitePatron);

            // Flush before the SQL count, which reads the table directly and would not see pending
            // entity changes.
            EJBHelper.forceWrite();
            assertEquals("Teacher flag incorrectly set",1, DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM SitePatron WHERE PatronBarcode='P whatever' AND Teacher=1"));
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }
    }

 

    /**
     * Checks the combined LastFirstMiddleName kept on Patron as names change. It is built as
     * "Last, First Middle"; with a null middle name it drops to "Last, First", and with first and
     * middle both null it is just "Last". After each flush, a SQL count checks that the same text
     * reached the column.
     */
    public void testLastFirstMiddle() throws Exception
    {
        TestPatron patron = TestPatron.getInstance();
        Patron pat = null;

        try
        {
            patron.setFirstName("Test");
            patron.setMiddleName("This");
            patron.setLastName("Case");

            setup.add(patron);

            // Invalidate the Patron cache so that findByPK reloads from the database and the
            // combined name read is the stored one.
            EJBHelper.invalidateEntityCache(Patron.class);
            pat = (Patron) EJBHelper.findByPK(Patron.class, patron.getPatronID());
            assertEquals("Bad Patron First Name", "Test", pat.getFirstName());
            assertEquals("Bad Patron Last Name", "Case", pat.getLastName());
            assertEquals("Bad Patron Middle Name", "This", pat.getMiddleName());
            assertEquals("Bad Patron LastFirstMiddle Name", "Case, Test This", pat.getLastFirstMiddleName());

            // Each single name change must be reflected in the combined name in the entity
            // returned by update, before any flush.
            pat.setFirstName("First");
            pat = EJBHelper.update(pat);
            assertEquals("Bad Patron LastFirstMiddle Name", "Case, First This", pat.getLastFirstMiddleName());

            pat.setMiddleName("Mid");
            pat = EJBHelper.update(pat);
            assertEquals("Bad Patron LastFirstMiddle Name", "Case, First Mid", pat.getLastFirstMiddleName());

            pat.setLastName("Last");
            pat = EJBHelper.update(pat);
            assertEquals("Bad Patron LastFirstMiddle Name", "Last, First Mid", pat.getLastFirstMiddleName());
            EJBHelper.forceWrite();
            assertEquals("Patrons last, fist middle name column should be populated", 1, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Patron WHERE LastFirstMiddleName = 'Last, First Mid'"));

            // Middle name set to null: the combined name loses its trailing part, giving "Last,
            // First" with no extra space.
            pat.setFirstName("First");
            pat.setMiddleName(null);
            pat.setLastName("Last");
            pat = EJBHelper.update(pat);
            assertEquals("Bad Patron LastFirstMiddle Name", "Last, First", pat.getLastFirstMiddleName());
            EJBHelper.forceWrite();
            assertEquals("Patrons last, fist middle name column should be populated", 1, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Patron WHERE LastFirstMiddleName = 'Last, First'"));

            // First name null as well: only "Last" remains, with no comma.
            pat.setFirstName(null);
            pat = EJBHelper.update(pat);
            assertEquals("Bad Patron LastFirstMiddle Name", "Last", pat.getLastFirstMiddleName());
            EJBHelper.forceWrite();
            assertEquals("Patrons last, fist middle name column should be populated", 1, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Patron WHERE LastFirstMiddleName = 'Last'"));
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }
    }

    

    /**
     * A barcode of P followed by a number gets a sortable form with the number zero-padded to
     * seven digits, so "P 10" becomes "P0000010". The sortable value is there straight after
     * create, with no separate update.
     */
    public void testSortableBarcodeMadeAfterPatronCreate() throws Exception
    {
        Patron patron = null;
        try
        {
            patron = Patron.create(setup.getSiteID(), "P 10");
            
            patron = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());
            assertEquals("Sortable patron barcode is not expected value", "P0000010", patron.getSitePatrons().get(0).getPatronBarcodeSortable());
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }
    }

   
    /**
     * The district ID used here is 42 characters long. The entity keeps only the first 40, and
     * StringHelper.leftMost computes the same 40-character prefix for the expected value.
     */
    public void testTruncation() throws Exception
    {
        Patron patron = null;
        // the entity will truncate our strings - just checking the length of the resulting string
        String DID = "690123456789012345678901234567890123456789";
        String TDID = StringHelper.leftMost(DID, 40);
        try
        {
            patron = Patron.create(setup.getSiteID(), "P 10");
            patron.setDistrictID(DID);
            patron.setLastName("Case");
            patron = EJBHelper.update(patron);
            // The truncated value shows up in the entity returned by update, without a reload.
            assertEquals("DID should be truncated", TDID, patron.getDistrictID());
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }
    }

    
    /**
     * Links a new Users account to a patron and checks that deleting the patron also deletes that
     * Users row, so a later findByPrimaryKey on the user ID throws FinderException. The attribute
     * asks for the test to run without a container transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testSetupAUserAccount() throws Exception
    {
        Patron patron = null;
        try
        {
            Users user = Users.create("Poop", "Noise", false);

            patron = Patron.create(setup.getSiteID(), "PPP");
            patron.setUserID(user.getUserID());
            patron = EJBHelper.update(patron);

            assertEquals(patron.getUserID(), user.getUserID());

            // The user ID is saved before the delete so that the lookup can be done afterwards.
            Long userID = user.getUserID();

            EJBHelper.delete(patron);
            try
            {
                user = Users.findByPrimaryKey(userID);
                fail("Expected the userID to be remove");
            }
            catch (FinderException fex)
            {
                // good!
            }
        }
        finally
        {
            // After a successful delete the reference is still set, so deleteNoThrow is used and
            // tolerates the patron being gone already.
            if (patron != null)
            {
                EJBHelper.deleteNoThrow(patron);
            }
        }
    }


    /**
     * Puts one bib on the default book list of a patron's user account, deletes the patron, and
     * checks by SQL that the MyListDetail rows and the MyList row for that user are both gone.
     */
    public void testDeleteAPatronWithBookList() throws Exception
    {
        Users user = null;
        Patron patron = null;
        Long bibID = null;
        try
        {
            // The bib is added through the setup helper and deleted by its ID in the finally
            // block.
            bibID = EntityTestSetup.addBib(setup.getSiteID(), "POp324", "234", 2);

            user = Users.create("Pop", "Noise", false);

            patron = Patron.create(setup.getSiteID(), "PPP");
            patron.setUserID(user.getUserID());
            patron = EJBHelper.update(patron);

            Long userID = patron.getUserID();
            // Flush the patron and its user link before TestMyList works on the connection with
            // SQL, which needs those rows present.
            EJBHelper.forceWrite();
            TestMyList.addBibToBookList(setup.getConnection(), userID, bibID);
            // Gets the ID of the user's default list; it is used after the delete to check that
            // the MyList row itself was removed.
            Long listID = TestMyList.getOrCreateDefaultMyList(setup.getConnection(), userID);

            // The join counts detail rows on any list owned by the user, and exactly one title is
            // expected before the delete.
            assertEquals("Should be one title in the BookList!", 1, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM MyListDetail mld JOIN MyList ml ON mld.listID = ml.listID WHERE ml.userID = " + userID));

            EJBHelper.delete(patron);
            EJBHelper.forceWrite();

            // The same join must count zero once the patron is deleted and flushed.
            assertEquals("BookList should've been removed automatically!", 0, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM MyListDetail mld JOIN MyList ml ON mld.listID = ml.listID WHERE ml.userID = " + userID));

            assertEquals("should not have mylist", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM MyList WHERE ListID = " + listID));
        }
        finally
        {
            EJBHelper.deleteNoThrow(BibMaster.class, bibID);
        }
    }

	/**
	 * An empty homeroom yields an empty collection, not null or an exception. After two patrons
	 * are put in the homeroom and a third is created without one, the finder returns exactly those
	 * two. The assertions expect tp (last name AAAA) before tp2 (ZZZZ).
	 */
	public void testFindByHomeroomID() throws Exception
	{
		Patron tp = null;
		Patron tp3 = null;
		Patron tp2 = null;
		HomeroomVO th = TestHomeroom.getInstance();
		
		try
		{
			th.setSiteID(setup.getSiteID());
			th = EJBHelper.create(th);
			// The finder is asked before any patron joins the homeroom, to check the empty case.
			Collection c = SitePatron.findByHomeroomID(th.getHomeroomID());
			assertNotNull(c);
			assertEquals(0,c.size());
			
			tp = Patron.create(setup.getSiteID(),"12");
			tp.setLastName("AAAA");
			tp = EJBHelper.update(tp);
			
			SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),tp.getPatronID()));
			sp.setHomeroomID(th.getHomeroomID());
			sp = EJBHelper.update(sp);
			
			tp2 = Patron.create(setup.getSiteID(),"123");
			tp2.setLastName("ZZZZ");
			tp2 = EJBHelper.update(tp2);
			
			SitePatron sp2 = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),tp2.getPatronID()));
			sp2.setHomeroomID(th.getHomeroomID());
			sp2 = EJBHelper.update(sp2);
			
			// tp3 has no homeroom and must be left out of the result below.
			tp3 = Patron.create(setup.getSiteID(),"1234");
			
			c = SitePatron.findByHomeroomID(th.getHomeroomID());
			assertNotNull(c);
			assertEquals(2,c.size());
			Iterator itr = c.iterator();
			SitePatron sitePatron = (SitePatron) itr.next();
			assertEquals(tp.getPatronID(),sitePatron.getPatronID());
			sitePatron = (SitePatron) itr.next();
			assertEquals(tp2.getPatronID(),sitePatron.getPatronID());
		}
		finally
		{
			EJBHelper.deleteNoThrow(tp);
			EJBHelper.deleteNoThrow(tp3);
			EJBHelper.deleteNoThrow(tp2);
			EJBHelper.deleteNoThrow(th);			
		}
	}
	
    /**
     * Checks loose barcode matching in findByBarcodeAndSiteID. As asserted, spacing, case and zero
     * padding between the P prefix and the digits do not matter: "P      1111188" is found by
     * "P1111188" and "p  1111188", "P0033" by "P  33", and a bare "123" both as "123" and as "P
     * 123". A barcode with a semicolon is found by its exact text.
     */
    public void testFindByBarcode() throws Exception
    {
        String BARCODE = "P whatever";
        Patron origValue = null;
        Patron patron2 = null;
        Patron patron3 = null;
        Patron patron4 = null;
        Patron patron5 = null;
        try
        {
            origValue = Patron.create(setup.getSiteID(), BARCODE);
            origValue.setFirstName("Test");
            origValue.setLastName("Case");
            origValue = EJBHelper.update(origValue);
            
            // Reload so that origValue carries its SitePatrons for the barcode comparison.
            origValue = Patron.findByPrimaryKey_TEST_ONLY(origValue.getPatronID());
            SitePatron testValue = SitePatron.findByBarcodeAndSiteID(BARCODE, setup.getSiteID());

            assertEquals("Finding by Barcode failed to match on our patron", testValue.getPatronBarcode(), origValue.getSitePatrons().get(0).getPatronBarcode());
            patron2 = Patron.create(setup.getSiteID(), "P      1111188");
            patron3 = Patron.create(setup.getSiteID(), "P0033");
            // lanvalix classic barcode test
            patron4 = Patron.create(setup.getSiteID(), "2;notLanvalix");
            patron5 = Patron.create(setup.getSiteID(), "123");

            // testValue is reset before each lookup so that a found result cannot carry over from
            // the previous one.
            testValue = null;
            testValue = SitePatron.findByBarcodeAndSiteID("P      1111188", setup.getSiteID());
            assertNotNull("Should find barcode even though many spaces - testing lanvalix classic find", testValue);

            testValue = null;
            testValue = SitePatron.findByBarcodeAndSiteID("P1111188", setup.getSiteID());
            assertNotNull("Should find barcode even though many spaces - testing lanvalix classic find", testValue);

            testValue = null;
            testValue = SitePatron.findByBarcodeAndSiteID("p  1111188", setup.getSiteID());
            assertNotNull("Should find barcode even though many spaces - testing lanvalix classic find", testValue);

            testValue = null;
            testValue = SitePatron.findByBarcodeAndSiteID("P0033", setup.getSiteID());
            assertNotNull("Should find barcode even though many spaces - testing lanvalix classic find", testValue);

            testValue = null;
            testValue = SitePatron.findByBarcodeAndSiteID("P  33", setup.getSiteID());
            assertNotNull("Should find barcode even though many spaces - testing lanvalix classic find", testValue);

            testValue = null;
            testValue = SitePatron.findByBarcodeAndSiteID("2;notLanvalix", setup.getSiteID());
            assertNotNull("Should find barcode even though many spaces - testing lanvalix classic find", testValue);

            testValue = null;
            // The stored barcode is the bare number "123", and it is still found when asked for
            // with a P prefix.
            testValue = SitePatron.findByBarcodeAndSiteID("P 123", setup.getSiteID());
            assertNotNull("Couldn't find patron with barcode=P 123", testValue);

            testValue = null;
            testValue = SitePatron.findByBarcodeAndSiteID("123", setup.getSiteID());
            assertNotNull("Couldn't find patron with barcode=P 123", testValue);
        }
        finally
        {
            EJBHelper.deleteNoThrow(origValue);
            EJBHelper.deleteNoThrow(patron2);
            EJBHelper.deleteNoThrow(patron3);
            EJBHelper.deleteNoThrow(patron4);
            EJBHelper.deleteNoThrow(patron5);
        }


    }

	/**
	 * Creates a patron whose barcode is made of quotes, punctuation and symbols, and expects the
	 * lookup by that exact text not to throw, so special characters are handled in the query.
	 */
	public void testFindBogusBarcode() throws Exception
	{
		// searching patron by barcode must work with special characters in the barcode
		String bogusBarcode = "`'\"&%$!*()-=]";
		Patron patron = Patron.create(setup.getSiteID(), bogusBarcode);
		try
		{
			SitePatron.findByBarcodeAndSiteID(bogusBarcode,setup.getSiteID());
		}
		catch(Exception ex)
		{
			// Any exception from the finder, a FinderException included, is reported as a failure
			// to find the barcode.
			fail("Unable to find patron with barcode: " + bogusBarcode);
		}
		finally
		{
			EJBHelper.deleteNoThrow(patron);
		}
	}

    
    /**
     * Links a Users account to a patron and expects findByUserID to return that patron.
     */
    public void testFindByUserID() throws Exception
    {
        Users user = null;
        Patron patron = null;
        try
        {
            user = Users.create("login", "password", false);
            patron = Patron.create(setup.getSiteID(), "P 190283");
            patron.setUserID(user.getUserID());
            patron = EJBHelper.update(patron);
            Long patronID = patron.getPatronID();

            patron = Patron.findByUserID(user.getUserID());
            assertNotNull(patron);
            assertEquals(patronID, patron.getPatronID());
        }
        finally
        {
            // Deleting the patron is expected to take its user account with it, as
            // testSetupAUserAccount checks. Nulling user means the account is removed separately
            // only when no patron was made.
            if (patron != null)
            {
                EJBHelper.deleteNoThrow(patron);
                user = null;
            }
            if (user != null)
            {
                TestUserHelper.removeUser(user.getUserID());
            }
        }
    }


    /**
     * Deletes every Patron row with raw SQL first, so the site finder can only return the two
     * patrons made here and the count must be exactly 2.
     */
    public void testFindBySiteID() throws Exception
    {
        Statement stmt = null;
        try
        {
        	// clear out Patron so only the patrons created here are counted
    	    stmt = setup.getConnection().createStatement();
    	    stmt.execute("DELETE FROM Patron");
        }
        finally
        {
        	// Close the statement whatever happened; closeNoThrow keeps a close failure from
        	// replacing an error from the DELETE.
        	DbUtilCommon.closeNoThrow(stmt);
        }
    		
        Patron patron1 = null;
        Patron patron2 = null;
        try
        {

            patron1 = Patron.create(setup.getSiteID(), "dummy1");
            patron1.setFirstName("Test");
            patron1.setLastName("Case");
            patron1 = EJBHelper.update(patron1);
            
            patron2 = Patron.create(setup.getSiteID(), "dummy2");
            patron2.setFirstName("Test2");
            patron2.setLastName("Case2");
            patron2 = EJBHelper.update(patron2);
            
            // The result is only walked and counted, so any collection type the finder returns
            // will do.
            Iterator itr = SitePatron.findBySiteID(setup.getSiteID()).iterator();
            int count = 0;

            while (itr.hasNext())
            {
                itr.next();
                count++;
            }

            assertEquals(2, count);
        }
        finally
        {
        	// Plain delete rather than deleteNoThrow, so a failure to remove either patron fails
        	// the test.
        	EJBHelper.delete(patron1);
            EJBHelper.delete(patron2);
        }
    }

    /**
     * Inserts a bare Patron row and a copy checked out to it with SQL, bypassing the entities,
     * then loads both through the entity layer, clears the copy's patron and deletes the patron.
     * It passes when the entities can read and change rows they did not create.
     */
    public void testReadConsistency() throws Exception
    {
        // insert a patron and a copy checked out to it using straight SQL, then load, update and delete them
        // through the entities

        Statement stmt = null;
        Patron patron = null;
        Copy copy = null;
        Long copyID = null;
        Long patronID = null;
        PatronSpecs.getPatronVOWithDefaultRoleAndPatronType(setup.getSiteID());

        try
        {

            stmt = setup.getConnection().createStatement();

            // IDs come from the database sequences, so these SQL-made rows cannot collide with IDs
            // the entities hand out.
            copyID = DbUtil.getNextSEQ("sCopyID");
            patronID = DbUtil.getNextSEQ("sPatronID");

            stmt.execute("INSERT INTO Patron (PatronID) VALUES (" +
                patronID + ")");

            // The copy's PatronID points at the new patron, so the patron is referenced by a
            // checked-out copy until the update below clears it.
            stmt.execute("INSERT INTO Copy (SiteID, CopyID, PatronID, CircTypeID, CopyBarcode, SortableCopyBarcode) VALUES (" +
                setup.getSiteID() + ", " + copyID + ", " + patronID + ", " + setup.getCircTypeRegular() + ", 'poop', 'POOP')");

        }
        finally
        {
            DbUtilCommon.closeNoThrow(stmt);
        }

        // The rows made by SQL must load through the entity layer, with the patron by key and the
        // copy through its finder.
        patron = (Patron) EJBHelper.findByPK(Patron.class, patronID);
        copy = Copy.findByPrimaryKey(copyID);
        // Clear the copy's patron before the delete, so the copy no longer references the patron
        // when it is removed.
        copy.setPatronID(null);
        copy = EJBHelper.update(copy);

        EJBHelper.delete(patron);

    }

    /**
     * Traces how SitePatron normalises barcodes on each update. "P 5" and "p5" both display as "P
     * 5" and sort as "P0000005", and "P    555" collapses to the display "P 555" and sorts as
     * "P0000555". Text that is not P plus a number is only upper-cased ("poop 33" becomes "POOP
     * 33") or kept as it is ("P,5"). A second patron with "P,5", and a null barcode, must both be
     * rejected.
     */
    public void testSortablePatronBarcode() throws Exception
    {
        Patron patron = null;
        Patron patron2 = null;
        SitePatron sp=null;
        try
        {
            patron = Patron.create(setup.getSiteID(), "P 5");
            patron = EJBHelper.update(patron);

            sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));

            assertEquals("Sortable barcode wrong", "P0000005", sp.getPatronBarcodeSortable());
            assertEquals("Displayable barcode wrong", "P 5", sp.getPatronBarcode());

            sp.setPatronBarcode("P    555");
            sp = EJBHelper.update(sp);

            // Reload to show that the collapsed display form and the padded sortable form are both
            // stored, not just computed in memory.
            sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));
            assertEquals("Sortable barcode wrong", "P0000555", sp.getPatronBarcodeSortable());
            assertEquals("Displayable barcode wrong", "P 555", sp.getPatronBarcode());

            sp.setPatronBarcode("p5");
            sp = EJBHelper.update(sp);

            // The lower-case "p5" with no space gets the same display and sortable forms as the
            // original "P 5".
            assertEquals("Sortable barcode wrong", "P0000005", sp.getPatronBarcodeSortable());
            assertEquals("Displayable barcode wrong", "P 5", sp.getPatronBarcode());

            sp.setPatronBarcode("poop 33");
            sp = EJBHelper.update(sp);
            assertEquals("Sortable barcode wrong", "POOP 33", sp.getPatronBarcodeSortable());
            assertEquals("Displayable barcode wrong", "POOP 33", sp.getPatronBarcode());

            sp.setPatronBarcode("P,5");
            sp = EJBHelper.update(sp);
            assertEquals("Sortable barcode wrong", "P,5", sp.getPatronBarcodeSortable());
            assertEquals("Displayable barcode wrong", "P,5", sp.getPatronBarcode());

            try
            {
                patron2 = Patron.create(setup.getSiteID(), "P,5");
                patron2 = EJBHelper.update(patron2);
                // Any exception passes here; the empty catch is the expected path.
                fail("Duplicate sortable barcodes are NOT allowed");
            }
            catch(Exception  ex)
            {
            }

            try
            {
            	// A null barcode must be refused on update; again any exception passes.
            	sp.setPatronBarcode(null);
                sp = EJBHelper.update(sp);
                fail("Shouldn't be able to set a patron barcode of null");
            }
            catch(Exception ex)
            {
            }
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }

    }

    /**
     * Computes the barcode that BarcodeHelper reports as next highest for the site, then creates a
     * patron in mode 0 and expects that barcode. The expected value has to be read before create,
     * since after create that barcode is taken.
     */
    public void testAddPatronWithNextHighestBarcodeWithLanvalixClassic() throws Exception
    {
        Long siteID = setup.getSiteID();
        Patron patron = null;
        try
        {
            Barcode expectedBarcode = BarcodeHelper.getNextHighestPatronBarcode(setup.getConnection(), siteID, null, 1, 0);
            patron = Patron.create(siteID, 0);
			SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));
            assertEquals("Assigned barcode", expectedBarcode.getDisplayable(), sp.getPatronBarcode());
        }
        finally
        {
            EJBHelper.delete(patron);
        }
    }

    /**
     * Same as the test above, but with BarcodeHelper's next available barcode and Patron.create in
     * mode 1.
     */
    public void testAddPatronWithNextAvailableBarcodeWithLanvalixClassic() throws Exception
    {
        Long siteID = setup.getSiteID();
        Patron patron = null;
        try
        {
            Barcode expectedBarcode = BarcodeHelper.getNextAvailablePatronBarcode(setup.getConnection(), siteID, null, 1, 0);
            patron = Patron.create(siteID, 1);
            patron = EJBHelper.update(patron);
			SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));

            
            assertEquals("Should have added next available", expectedBarcode.getDisplayable(), sp.getPatronBarcode());
        }
        finally
        {
            EJBHelper.delete(patron);
        }
    }


    /**
     * Passes an explicit barcode, moved on once by Barcode.increment() from the current next
     * highest, to create in mode 1, and expects the patron to get exactly that barcode rather than
     * one picked by the site rule.
     */
    public void testAddPatronWithNextAvailableBarcodeWithLanvalixClassicWithStarting() throws Exception
    {
        Long siteID = setup.getSiteID();
        Patron patron = null;
        try
        {
            Barcode expectedBarcode = BarcodeHelper.getNextHighestPatronBarcode(setup.getConnection(), siteID, null, 1, 0);
            expectedBarcode.increment();

            patron = Patron.create(siteID, 1, expectedBarcode);
            patron = EJBHelper.update(patron);
            SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));
            sp = EJBHelper.update(sp);

            assertEquals("Should have added the one we passed in", expectedBarcode.getDisplayable(), sp.getPatronBarcode());
        }
        finally
        {
            EJBHelper.delete(patron);
        }
    }

    /**
     * Clearing RoleID on a SitePatron must fail once written, with the database's NOT NULL error
     * for column RoleID. The assertion looks for that text in the full stack trace, where the
     * nested database error appears.
     */
    public void testRoleIDNotNull() throws Exception
    {
        Long siteID = setup.getSiteID();
    	Patron patron=null;
    	try
		{
        // make valid patron
    	patron = Patron.create(siteID, "1234545454");
        patron = EJBHelper.update(patron);
        // now try to null out role info
        
        Patron pat = (Patron)EJBHelper.findByPK(Patron.class,patron.getPatronID());
        SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),pat.getPatronID()));
        try
        {
			sp.setRoleID(null);
			sp = EJBHelper.update(sp);
			// The NOT NULL rule sits in the database, so the change is flushed for the error to
			// appear inside the try.
			EJBHelper.forceWrite();
			fail("should fail on not null constraint");        	
        }
        catch(Exception ex)
        {
        	String exception = StringHelper.stackTraceToString(ex);
        	assertTrue(exception,StringHelper.contains(exception,"Cannot insert the value NULL into column 'RoleID'"));        	
        }
		
		
		}
    	finally
		{
    		EJBHelper.deleteNoThrow(patron);
		}
    	
    }
   
    /**
     * Same NOT NULL check for PatronTypeID, which is cleared on the SitePatron and flushed after
     * updating both the patron and the site record.
     */
    public void testPatronTypeIDNotNull() throws Exception
    {
        Long siteID = setup.getSiteID();
		Patron patron = Patron.create(siteID, "2134");
		patron = EJBHelper.update(patron);
		Patron pat = (Patron) EJBHelper.findByPK(Patron.class, patron
				.getPatronID());
        try
        {
			SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),pat.getPatronID()));
			sp.setPatronTypeID(null);
			pat = EJBHelper.update(pat);
			sp = EJBHelper.update(sp);
			EJBHelper.forceWrite();
            fail("should fail on not null constraint");
			EJBHelper.forceWrite();
        }
        catch(Exception ex)
        {
            String exception = StringHelper.stackTraceToString(ex);
            assertTrue(exception, StringHelper.contains(exception,"Cannot insert the value NULL into column 'PatronTypeID'"));
            
        }
    }
    
    /**
     * Counts lock timeouts over one round of threadDoAddHighestPatron calls. The driver test
     * resets it to 0 before each round and reports it after.
     */
    private int doAddHighestPatronLockTimeoutCount = 0;
    /**
     * ThreadedTestRunner calls this method on many threads at once and finds it by name, so
     * renaming it breaks testAddPatronAssignHighestBarcodeConcurrency. Each call creates one
     * patron with the next highest barcode and logs the barcode. A ConcurrencyException counts as
     * a lock timeout and is tolerated, a duplicate-key exception fails the test, and any other
     * exception is rethrown.
     */
    public void threadDoAddHighestPatron(Long siteID) throws Exception
    {
        // Looked up on each call; it is used to log each outcome on the server as well as on the
        // console.
        UtilTestFacade utilTestFacade = EJBFactory.lookup(UtilTestFacadeBean.class);
        try
        {
            // Mode 0 asks for the next highest barcode, the same rule
            // testAddPatronWithNextHighestBarcodeWithLanvalixClassic checks in a single thread.
            Patron patron = Patron.create(siteID, 0);

            // The thread name in the message tells which thread got which barcode in the logs.
            String MSG =  Thread.currentThread().getName() + " Added barcode: " + SitePatron.findByPrimaryKey(new SitePatronPK(siteID, patron.getPatronID())).getPatronBarcode();
            System.out.println(MSG);
            utilTestFacade.debugLogOnServer(MSG);
        }
        catch(ConcurrencyException le)
        {
            doAddHighestPatronLockTimeoutCount++;
            String MSG =  Thread.currentThread().getName() + " had a lock timeout";
            System.err.println(MSG);
            utilTestFacade.debugLogOnServer(MSG);
        }
        catch(Exception ce)
        {
        	// ConcurrencyException is caught first, so only other exceptions get here, and those
        	// that are not duplicates go back to the runner unchanged.
        	if (!DbUtil.isDuplicateException(ce))
        	{
        		throw ce;
        	}
            fail("We got a duplicate key exception... Our locking should not allow this");
        }
    }

    /**
     * Runs 20 rounds, each starting 15 threads for 15 seconds of threadDoAddHighestPatron calls at
     * the setup site. A 45 ms lookup delay set on the server widens the window between reading and
     * claiming a barcode. Lock timeouts are only reported, while duplicates fail inside the thread
     * method. The outer finally removes the delay property. The attribute asks for the test to run
     * without a container transaction.
     */
    @LongRunningTest
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testAddPatronAssignHighestBarcodeConcurrency() throws Exception
    {
        int NUM_THREADS = 15;
        int RUN_SECONDS = 15;
        UtilTestFacade utilTestFacade = EJBFactory.lookup(UtilTestFacadeBean.class);
        try
        {
            // the more we delay things inside the BarcodeHelper the more we are likely to:
            // 1) duplicate a barcode we finally get that lock
            // 2) timeout on lock requests
            utilTestFacade.remoteSetRemoteProperty("BARCODE_LOOKUP_DELAY_IN_MS", "45");

            for (int i = 0; i < 20; i++)
            {
                try
                {
                    this.doAddHighestPatronLockTimeoutCount = 0;
                    // RUN_SECONDS * 1000 gives 15000 ms per round, and the Object array supplies
                    // the siteID argument to each threadDoAddHighestPatron call.
                    ThreadedTestRunner.runTest(this, "threadDoAddHighestPatron", new Object[] {setup.getSiteID()}, NUM_THREADS, RUN_SECONDS * 1000);
                    // The count covers only this round, because it was reset to 0 just before the
                    // run.
                    if (this.doAddHighestPatronLockTimeoutCount > 0)
                    {
                        String MSG = "Patron concurrency had " + this.doAddHighestPatronLockTimeoutCount + " lock timeout(s)";
                        System.err.println(MSG);
                        utilTestFacade.debugLogOnServer(MSG);
                    }
                }
                finally
                {
                    // remove all our patrons  DANGEROUS!!!
                    setup.removeAllPatronsForSite(setup.getSiteID());
                }
            }
        }
        finally
        {
            utilTestFacade.remoteRemoveRemoteProperty("BARCODE_LOOKUP_DELAY_IN_MS");
        }
    }

    /**
     * Lock timeout counter for threadDoAddPatron, reset before and read after each round of
     * testAddPatronAssignBarcodeConcurrency.
     */
    private int doAddPatronLockTimeoutCount = 0;

    /**
     * Thread body for testAddPatronAssignBarcodeConcurrency, also called by name. Each call sets a
     * 10 ms barcode lookup delay on the server, creates one patron in mode 1 (next available
     * barcode), and removes the delay property in its own finally block. Exceptions are handled as
     * in threadDoAddHighestPatron.
     */
    public void threadDoAddPatron(Long siteID) throws Exception
    {
        UtilTestFacade utilTestFacade = EJBFactory.lookup(UtilTestFacadeBean.class);
        try
        {
            // crank in some delay to make sure we are really getting that lock timeout
            utilTestFacade.remoteSetRemoteProperty("BARCODE_LOOKUP_DELAY_IN_MS", "10");
            try
            {
                // Mode 1 asks for the next available barcode, the rule that
                // testAddPatronWithNextAvailableBarcodeWithLanvalixClassic checks in a single
                // thread.
                Patron patron = Patron.create(siteID, 1);

                String MSG = Thread.currentThread().getName() + " Added barcode: " + SitePatron.findByPrimaryKey(new SitePatronPK(siteID, patron.getPatronID())).getPatronBarcode();
                System.out.println(MSG);
                utilTestFacade.debugLogOnServer(MSG);
            }
            catch(ConcurrencyException le)
            {
                doAddPatronLockTimeoutCount++;
                String MSG =  Thread.currentThread().getName() + " had a lock timeout";
                System.err.println(MSG);
                utilTestFacade.debugLogOnServer(MSG);
            }
            catch(Exception ce)
            {
            	if (!DbUtil.isDuplicateException(ce))
            	{
            		throw ce;
            	}
                fail("We got a duplicate key exception... Our locking should not allow this");
            }
        }
        finally
        {
            utilTestFacade.remoteRemoveRemoteProperty("BARCODE_LOOKUP_DELAY_IN_MS");
        }
    }

    /**
     * Like testAddPatronAssignHighestBarcodeConcurrency, with 20 rounds of 15 threads for 15
     * seconds each, but in mode 1 and with each thread setting its own lookup delay. After every
     * round all patrons for the site are removed, so the next round starts without them.
     */
    @LongRunningTest
    public void testAddPatronAssignBarcodeConcurrency() throws Exception
    {
        int NUM_THREADS = 15;
        int RUN_SECONDS = 15;
        UtilTestFacade utilTestFacade = EJBFactory.lookup(UtilTestFacadeBean.class);

        for (int i = 0; i < 20; i++)
        {
            try
            {
                this.doAddPatronLockTimeoutCount = 0;
                // runTest starts NUM_THREADS threads, each calling threadDoAddPatron with the
                // setup site ID, for 15000 ms.
                ThreadedTestRunner.runTest(this, "threadDoAddPatron", new Object[] {setup.getSiteID()}, NUM_THREADS, RUN_SECONDS * 1000);
                if (this.doAddPatronLockTimeoutCount > 0)
                {
                    String MSG = "Patron concurrency had " + this.doAddPatronLockTimeoutCount + " lock timeout(s)";
                    System.err.println(MSG);
                    utilTestFacade.debugLogOnServer(MSG);
                }
            }
            finally
            {
                // remove all our patrons  DANGEROUS!!!
                setup.removeAllPatronsForSite(setup.getSiteID());
            }
        }
    }

    /**
     * Checks SitePatronSpecs.validateLineForGoodBarcode on sample lines. "P 234324" and "234"
     * pass, while a long two-word string, a lone escape character and a zero-padded number with a
     * trailing space are rejected.
     */
    public void testValidLineBarcode() throws Exception
    {
        assertTrue(SitePatronSpecs.validateLineForGoodBarcode("P 234324"));
        assertTrue(!SitePatronSpecs.validateLineForGoodBarcode("Tsdflkjsdafkljdsfalsdfa dfsadfsaasdfsdfa"));
        assertTrue(SitePatronSpecs.validateLineForGoodBarcode("234"));
        assertTrue(!SitePatronSpecs.validateLineForGoodBarcode("\u001B"));
        assertTrue(!SitePatronSpecs.validateLineForGoodBarcode("00000000000001 "));
    }

    /**
     * PatronSpecs.makeFullName builds "First Middle Last" from the value object. A null or empty
     * middle name is left out, a one-letter middle name gets a period ("A" gives "First A. Last"),
     * and empty first and middle names leave only the parts present, down to "Last".
     */
    public void testMakeFullName() throws Exception
    {

        Patron tp = Patron.create(setup.getSiteID(), "1234434354");
        try
        {
            tp.setLastName("Last");
            tp.setFirstName("First");
            SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), tp.getPatronID()));
            sp.setTeacher(false);
            tp = EJBHelper.update(tp);

            Patron pat = (Patron) EJBHelper.findByPK(Patron.class, tp.getPatronID());
            // The following name changes go to this value object only; makeFullName reads them
            // from it, and nothing is written back to the entity.
            PatronVO p = pat.getVO();
            p.setMiddleName(null);

            assertEquals("First Last", PatronSpecs.makeFullName(p));
            p.setMiddleName("");
            assertEquals("First Last", PatronSpecs.makeFullName(p));
            p.setMiddleName("A");
            assertEquals("First A. Last", PatronSpecs.makeFullName(p));
            p.setMiddleName("Middle");
            assertEquals("First Middle Last", PatronSpecs.makeFullName(p));
            p.setFirstName("");
            assertEquals("Middle Last", PatronSpecs.makeFullName(p));
            p.setFirstName("");
            p.setMiddleName("");
            assertEquals("Last", PatronSpecs.makeFullName(p));
        }
        finally
        {
            EJBHelper.removeNoThrow(tp);
        }
    }

    /**
     * findBySectionID's boolean selects teachers (true) or students (false). With nothing assigned
     * both lists are empty; after one student is assigned and the section's teacher is set, each
     * call returns exactly that one patron.
     */
    public void testFindBySection() throws Exception
    {
        TestTextbookClass ttc = TestTextbookClass.getInstance(1);
        TestPatron tp = TestPatron.getInstance();
        TestPatron teacher = TestPatron.getInstance();
        teacher.setTeacher(true);
        try
        {

            setup.add(ttc);
            setup.add(tp);
            setup.add(teacher);

            // The class fixture is made with one section, and only sections[0] is used.
            Collection coll = Patron.findBySectionID(ttc.sections[0].getTextbookClassSectionID(), setup.getSiteID(), true);
            assertEquals(0, coll.size());
            coll = Patron.findBySectionID(ttc.sections[0].getTextbookClassSectionID(), setup.getSiteID(), false);
            assertEquals(0, coll.size());

            // Assigns the student; the teacher is set separately on the section entity below.
            TestTextbookClassSection.assignPatronToSection(tp, ttc.sections[0]);

            TextbookClassSection tcs = TextbookClassSection.findByPrimaryKey(ttc.sections[0].getTextbookClassSectionID());
            tcs.setTeacherPatronID(teacher.getPatronID());
            // Write the teacher change through at once so that the finder query below sees it.
            tcs = EJBHelper.updateAndForceWriteTestOnly(tcs);

            coll = Patron.findBySectionID(ttc.sections[0].getTextbookClassSectionID(), setup.getSiteID(), true);

            assertEquals(1, coll.size());
            Patron pat = (Patron) coll.iterator().next();
            Long ids = pat.getPatronID();

            assertEquals(teacher.getPatronID(), ids);
            coll = Patron.findBySectionID(ttc.sections[0].getTextbookClassSectionID(), setup.getSiteID(), false);

            assertEquals(1, coll.size());
            pat = (Patron) coll.iterator().next();
            ids = pat.getPatronID();

            assertEquals(tp.getPatronID(), ids);
        }
        finally
        {
            EJBHelper.deleteNoThrow(teacher);
        }
    }

   
    public void testSiteDepartmentJoinIsClearedOnPatronDelete() throws Exception
    {
        // The idea is to create a patron and assign him to dept.head for a department at this site
        // and then delete the patron.  After verifying that patron is deleted, check whether
        // that patron is still associated with site_dept_join

        Patron tp = Patron.create(setup.getSiteID(), "1234556767");
        TestDepartment ttd = TestDepartment.getInstance();
        Long siteID = setup.getSiteID();

        try
        {
	        setup.add(ttd);

	        // Adding the department creates a join row for this site, which is looked up here by
	        // site and department.
	        SiteDeptJoin sdj = SiteDeptJoin.findBySiteAndDept(siteID, ttd.getDepartmentID());
	        	// assign site dept head
	
	            sdj.setDeptHeadID(tp.getPatronID());
	            // Flush the dept-head link so that the delete acts on the stored row.
	            EJBHelper.updateAndForceWriteTestOnly(sdj);
	
	            EJBHelper.delete(tp);
	            EJBHelper.forceWrite(tp);
	
	            // The count is 1 when the SiteDeptJoin row survives with DeptHeadID NULL. A join
	            // row still pointing at the deleted patron, or a removed row, gives 0.
	            assertEquals("SiteDepartmentJoin should be cleared", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SiteDeptJoin sdj WHERE sdj.SiteDeptID = "+sdj.getSiteDeptID()+" AND DeptHeadID IS NULL"));
	
        }
        finally
        {
        	EJBHelper.deleteNoThrow(tp);
        }
    }


    /**
     * Creates one pending audit for each of two patrons on the same copy, then processes pending
     * audits for p1 only. p1's entry must move from PendingAudit to Audit, while p2's stays
     * pending. The unusual BILLED_AMOUNT is in the WHERE clause of every count query, so only rows
     * written by this test are counted.
     */
    public void testProcessPendingAuditForPatron() throws Exception
    {
        Connection conn = setup.getConnection();

        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Patron patron1 = Patron.create(setup.getSiteID(),"1234");
        Patron patron2 = Patron.create(setup.getSiteID(), "234");

        try
        {
            setup.add(bibCopy);

            Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            Patron p1 = (Patron) EJBHelper.findByPK(Patron.class, patron1.getPatronID());
            Patron p2 = (Patron) EJBHelper.findByPK(Patron.class, patron2.getPatronID());
            // AuditHelperBean is built directly with new, outside the container, just to call
            // createPendingAudit.
            AuditHelperBean fakeBean = new AuditHelperBean();
            Long BILLED_AMOUNT = 77766655505L;

            fakeBean.createPendingAudit(p1, copy, 1, 0, 0L, false, null, TimestampHelper.getNow().getTime(), null, BILLED_AMOUNT, null);
            fakeBean.createPendingAudit(p2, copy, 1, 0, 0L, false, null, TimestampHelper.getNow().getTime(), null, BILLED_AMOUNT, null);

            // Processing is keyed by p1's ID, so p2's pending row must be left alone.
            PatronSpecs.processPendingAuditForPatron(setup.getConnection(), p1.getPatronID(), null);
            
            String SQL_COUNT_PENDING_AUDIT = "SELECT COUNT(*) FROM PendingAudit WHERE Amount = " + BILLED_AMOUNT + " AND PatronID = ";
            String SQL_COUNT_AUDIT = "SELECT COUNT(*) FROM Audit WHERE Amount = " + BILLED_AMOUNT + " AND PatronID = ";
            
            // Each query string ends in "PatronID = ", and the patron ID is appended to finish it.
            long p1PendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + p1.getPatronID());
            long p2PendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + p2.getPatronID());
            long p1AuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + p1.getPatronID());
            long p2AuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + p2.getPatronID());

            assertEquals("Patron 1 should be removed from pending audits", 0, p1PendingCount);
            assertEquals("Patron 1 should be added to audit", 1, p1AuditCount);
            assertEquals("Patron 2 should be NOT removed from pending audits", 1, p2PendingCount);
            assertEquals("Patron 2 should NOT be added to audit", 0, p2AuditCount);
        }
        finally
        {
            
        }
    }

    /**
     * Links a patron to a partial inventory with a raw INSERT into
     * AssetPartialInventoryCustodianJoin, deletes the patron through the entity layer, and expects
     * the join table to be empty afterwards. The count covers the whole table, so it also requires
     * that no other rows are in it.
     */
    public void testDeletePatronViaEntityCleansUpPartialInventoryJoin() throws Exception
    {
        TestSiteAsset tsa = new TestSiteAsset();
        TestPartialInventoryHistory pih = TestPartialInventoryHistory.getInstance(null);
        try
        {
            setup.add(tsa);
            // The patron is created at the asset site, the same site as the partial inventory
            // added next.
            Patron tp = Patron.create(tsa.getSiteID(), "123");

            setup.add(pih, tsa);

            setup.executeUpdate("INSERT INTO AssetPartialInventoryCustodianJoin(AssetPartialID, PatronID) VALUES(" + pih.getPartialID() + ", " + tp.getPatronID() + ")");

            EJBHelper.delete(tp);

            assertEquals(0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetPartialInventoryCustodianJoin"));
        }
        finally
        {
        }
    }

    /**
     * Covers two fields: SitePatron's acceptable-use-policy flag, false by default, and Patron's
     * nickname, null by default. Each is set, flushed and checked with SQL, and the nickname query
     * matches a random 30-character value with an N'' literal.
     */
    public void testNewFieldsForStory50198() throws Exception
    {
        Patron patron = null;
        String NICKNAME = RandomHelper.getChars(30);

        try
        {
            patron = Patron.create(setup.getSiteID(), "P whatever");
            patron = EJBHelper.update(patron);
            SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));

            // the default should be false
            assertFalse("Bad 'acceptable use policy on file' flag", sp.isAcceptableUsePolicyOnFile());
            sp.setAcceptableUsePolicyOnFile(true);
            sp = EJBHelper.update(sp);

            EJBHelper.forceWrite();
            assertEquals("'acceptable use policy on file' flag incorrectly set",1, DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM SitePatron WHERE PatronBarcode='P whatever' AND AcceptableUsePolicyOnFile=1"));

            // The nickname is checked on the patron reference from before the SitePatron change,
            // and it is set and saved through that same reference.
            assertNull("Bad Nickname", patron.getNickname());
            patron.setNickname(NICKNAME);
            patron = EJBHelper.update(patron);

            EJBHelper.forceWrite();
            assertEquals("Nickname incorrectly set",1, DbUtilCommon.getQueryCount(setup.getConnection(),"SELECT count(*) FROM SitePatron sp, Patron p WHERE sp.patronid = p.patronid and sp.PatronBarcode='P whatever' AND p.Nickname=N'" + NICKNAME + "'"));
        }
        finally
        {
            EJBHelper.delete(patron);
        }
    }


    /**
     * Lists the defaults a fresh patron gets: gender "U", empty name strings including the
     * combined name, status 0, the site's default role and patron type, false flags, and null for
     * the other optional fields. Before checking, it changes the SitePatron's barcode to "P 874",
     * saves it through EJBHelper.create, and then expects the sortable barcode "P0000874".
     */
    public void testDefaultEntityFieldSettings()
        throws Exception
    {
        Patron patron = null;
        Long siteID = setup.getSiteID();
        String BARCODE = "P 873";
        String BARCODE2 = "P 874";
        String BARCODE2_SORTABLE = "P0000874";
        try
        {
            Patron bean = Patron.create(siteID, BARCODE);
            patron = EJBHelper.findByPK(Patron.class, bean.getPatronID());

            SitePatron sitePatron = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),bean.getPatronID()));
            sitePatron.setSiteID(setup.getSiteID());
            sitePatron.setPatronID(bean.getPatronID());
            sitePatron.setPatronBarcode(BARCODE2);
            // The site record is saved through create rather than update. The assertions then read
            // it back by key and expect the new barcode.
            sitePatron = EJBHelper.create(sitePatron);

            SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),patron.getPatronID()));
            assertEquals("bad siteID", siteID, sp.getSiteID());

            assertEquals("bad gender", "U", patron.getGender());
            assertEquals("bad lastname", "", patron.getLastName());
            assertEquals("bad firstname", "", patron.getFirstName());
            assertEquals("bad middleanme", "", patron.getMiddleName());
            assertEquals("bad LFM", "", patron.getLastFirstMiddleName());
            assertEquals("bad birthdate", null, patron.getBirthDate());
            assertEquals("bad user", null, patron.getUserID());
            assertEquals("bad homeroom", null, sp.getHomeroomID());
            // Role and patron type defaults are the site's own defaults, read through
            // TestSiteHelper.
            assertEquals("bad roleID", TestSiteHelper.getDefaultRoleID(siteID), sp.getRoleID());
            assertEquals("bad cardexpires", null, sp.getCardExpires());
            assertNotNull("bad updated", patron.getUpdated());
            assertEquals("bad barcode", BARCODE2, sp.getPatronBarcode());
            assertEquals("bad sortable barcode", BARCODE2_SORTABLE, sp.getPatronBarcodeSortable());
            assertEquals("bad patron type", TestSiteHelper.getDefaultPatronTypeID(siteID), sp.getPatronTypeID());
            assertEquals("bad user field 1", null, sp.getUserField1());
            assertEquals("bad user field 2", null, sp.getUserField2());
            assertEquals("bad user field 3", null, sp.getUserField3());
            assertEquals("bad user field 4", null, sp.getUserField4());
            assertEquals("bad user field 5", null, sp.getUserField5());
            assertEquals("bad email address 1", null, patron.getEmailAddress1());
            assertEquals("bad email address 2", null, patron.getEmailAddress2());
            assertEquals("bad status", 0, sp.getStatus());
            assertEquals("bad patron ID", bean.getPatronID(), patron.getPatronID());
            assertEquals("bad picture name", null, patron.getPictureName());
            assertEquals("bad district ID", null, patron.getDistrictID());
            assertEquals("bad teacher", false, sp.isTeacher());
            assertEquals("bad acceptable use policy on file", false, sp.isAcceptableUsePolicyOnFile());
            assertEquals("bad homeroom", null, sp.getHomeroomID());
            assertEquals("bad nickname", null, patron.getNickname());
        }
        finally
        {
            EJBHelper.deleteNoThrow(patron);
        }
    }

    

    /**
     * Five students in one section must come back ordered by last name, then first name, then
     * barcode: Durlap, Faye, Ride, and then the two Bob Smiths, with "P 1000" ahead of "P 20000".
     * The expected index order is therefore 2, 4, 3, 1, 0.
     */
    public void testFindBySection_StudentsAndTeachersOrdersByNameThenBarcode() throws Exception
    {
        TestTextbookClass ttc = TestTextbookClass.getInstance(1);

        TestPatron [] patrons = TestPatron.createArray(5);

        patrons[0].setLastName("Smith");
        patrons[0].setMiddleName(null);
        patrons[0].setFirstName("Bob");
        patrons[0].setBarcode("P 20000");
        patrons[1].setLastName("Smith");
        patrons[1].setMiddleName(null);
        patrons[1].setFirstName("Bob");
        patrons[1].setBarcode("P 1000");
        patrons[2].setLastName("Durlap");
        patrons[2].setFirstName("Alex");
        patrons[2].setBarcode("P 15000");
        patrons[3].setLastName("Ride");
        patrons[3].setFirstName("Sally");
        patrons[3].setBarcode("P 100000");
        patrons[4].setLastName("Faye");
        patrons[4].setFirstName("Alice");
        patrons[4].setBarcode("P 2000");
        try
        {
            setup.add(ttc);
            // Adds all five patrons; each is then put in the one section of the class.
            setup.add(patrons);
            TestTextbookClassSection.assignPatronToSection(patrons[0], ttc.sections[0]);
            TestTextbookClassSection.assignPatronToSection(patrons[1], ttc.sections[0]);
            TestTextbookClassSection.assignPatronToSection(patrons[2], ttc.sections[0]);
            TestTextbookClassSection.assignPatronToSection(patrons[3], ttc.sections[0]);
            TestTextbookClassSection.assignPatronToSection(patrons[4], ttc.sections[0]);

            // false selects students, so all five assigned patrons are expected.
            Collection coll = Patron.findBySectionID(ttc.sections[0].getTextbookClassSectionID(), setup.getSiteID(), false);
            assertEquals(5, coll.size());


            Iterator<Patron> iter = coll.iterator();
            Long ids = iter.next().getPatronID();
            assertEquals(patrons[2].getPatronID(), ids);
            ids = iter.next().getPatronID();
            assertEquals(patrons[4].getPatronID(), ids);
            ids = iter.next().getPatronID();
            assertEquals(patrons[3].getPatronID(), ids);
            ids = iter.next().getPatronID();
            assertEquals(patrons[1].getPatronID(), ids);
            ids = iter.next().getPatronID();
            assertEquals(patrons[0].getPatronID(), ids);

        }
        finally
        {
   
        }
        
    }

    /**
     * Gives a Forecast and a DistrictForecast the test patron's user ID, removes the patron, and
     * expects both to remain with a null user ID. findAll must return exactly one
     * DistrictForecast, so the check relies on no others existing beyond the one added here. The
     * attribute asks for the test to run without a container transaction.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testDeleteUserRefreshesForecastTable() throws Exception
    {
        TestForecast tf = TestForecast.getInstance();
        TestDistrictForecast tdf = TestDistrictForecast.getInstance();
        TestPatron tp = TestPatron.getInstance();
        Collection coll = null;

        try
        {
            setup.trackAdds();

            setup.add(tp);
            // The user ID comes from the patron fixture after it is added, so both forecasts point
            // at that patron's account.
            tdf.setUserID(tp.getUserID());
            setup.add(tdf);
            tf.setUserID(tp.getUserID());
            setup.add(tf);
            setup.remove(tp);

            Forecast fc = Forecast.findByPrimaryKey(tf.getForecastID());
            assertNull(fc.getUserID());

            coll = DistrictForecast.findAll();
            assertEquals("Only one district forcast should exist.",1,coll.size());
            DistrictForecast dfc = (DistrictForecast) coll.iterator().next();
            assertNull(dfc.getUserID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

	/**
	 * Sortable names are StringHelper.makeSortKey of the name with a length argument. This test
	 * expects 256 for first names and an empty sortable middle name when no middle name was ever
	 * set.
	 */
	public void testSortableFirstMiddleName() throws Exception
	{
		Patron p = null;
		try
		{			
			String firstName = RandomHelper.getFirstName();
			String sortable = StringHelper.makeSortKey(firstName, 256);
			p = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			p.setFirstName(firstName);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable",sortable,p.getSortableFirstName());
			assertEquals("",p.getSortableMiddleName());
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);
		}		
	}

	/**
	 * The sortable last name uses makeSortKey with length 126, unlike first and middle names,
	 * which use 256.
	 */
	public void testSortableLastName() throws Exception
	{
		Patron p = null;
		try
		{			
			String lastName = RandomHelper.getLastName();
			String sortable = StringHelper.makeSortKey(lastName, 126);
			p = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			p.setLastName(lastName);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable",sortable,p.getSortableLastName());
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);
		}		
	}
	
	/**
	 * Sets the middle name first and the first name later, and checks that saving the first name
	 * leaves the sortable middle name as it was.
	 */
	public void testSortableFirstAndMiddleName() throws Exception
	{
		Patron p = null;
		try
		{			
			String firstName = RandomHelper.getFirstName();
			String middleName = RandomHelper.getMiddleName();

			p = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			p.setMiddleName(middleName);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable",StringHelper.makeSortKey(middleName, 256),p.getSortableMiddleName());
			p.setFirstName(firstName);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable",StringHelper.makeSortKey(firstName, 256),p.getSortableFirstName());
			assertEquals("Unexpected sortable",StringHelper.makeSortKey(middleName, 256),p.getSortableMiddleName());			
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);
		}		
	}

	/**
	 * A null or empty first name must give an empty sortable first name, not null, with each case
	 * reloaded from the database.
	 */
	public void testSortableFirstName() throws Exception
	{
		Patron p = null;
		try
		{			
			String firstName = RandomHelper.getFirstName();
			p = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			p.setFirstName(firstName);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable",StringHelper.makeSortKey(firstName, 256),p.getSortableFirstName());
			p.setFirstName(null);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("sortable","",p.getSortableFirstName());
			p.setFirstName("");
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable","",p.getSortableFirstName());
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);
		}		
	}
	
	/**
	 * The sortable nickname uses makeSortKey with length 90, and null or empty nicknames give an
	 * empty sortable value.
	 */
	public void testSortableNickName() throws Exception
	{
		Patron p = null;
		try
		{			
			String nickName = RandomHelper.getFirstName();
			p = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			p.setNickname(nickName);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable",StringHelper.makeSortKey(nickName, 90),p.getSortableNickName());
			p.setNickname(null);
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("sortable","",p.getSortableNickName());
			p.setNickname("");
			p = EJBHelper.update(p);
			p = (Patron)EJBHelper.findByPK(Patron.class,p.getPatronID());
			assertEquals("Unexpected sortable","",p.getSortableNickName());
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);
		}
	}
	

	

	/**
	 * An empty grade level gives an empty sortable value, while "Franks" gives
	 * makeSortKey("Franks", 90).
	 */
	public void testGradeLevelSortable() throws Exception
	{
		Patron patron=null;
		Patron patron1=null;
		try
			{
						
			patron = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			patron.setGradeLevel("");
			patron = EJBHelper.update(patron);
			
			patron1 = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			patron1.setGradeLevel("Franks");
			patron1 = EJBHelper.update(patron1);
			
			patron = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());
			assertEquals("Unexpected sortable","",patron.getGradeLevelSortable());
			
			patron1 = Patron.findByPrimaryKey_TEST_ONLY(patron1.getPatronID());
			assertEquals("Unexpected sortable",StringHelper.makeSortKey("Franks",90),patron1.getGradeLevelSortable());
			
		}
		finally
		{
			EJBHelper.deleteNoThrow(patron);
		}

	}

	/**
	 * Status codes map to text: 0 to Active, 1 to Inactive, 2 to Restricted.
	 */
	public void testGetDisplayablePatronStatus() throws Exception
	{
		assertEquals("Active",SitePatronSpecs.getDisplayablePatronStatus(0));
		assertEquals("Inactive",SitePatronSpecs.getDisplayablePatronStatus(1));
		assertEquals("Restricted",SitePatronSpecs.getDisplayablePatronStatus(2));
	}
	
	/**
	 * Null first and middle names are replaced with empty strings when the patron is saved, and
	 * the entity returned by update already shows them.
	 */
	public void testCreateWithNullFirstAndMiddleNameReplacesWithBlanks() throws Exception
	{
		Patron p = null;
		try
		{
			p = Patron.create(setup.getSiteID(), "P 1010101");
			p.setLastName("Frederick");
			p.setFirstName(null);
			p.setMiddleName(null);
			p = EJBHelper.update(p);
			assertEquals("Should have empty string for first name","",p.getFirstName());
			assertEquals("Should have empty string for middle name","",p.getMiddleName());
			
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);	
		}
		
	}

	/**
	 * The ALTERNATE_DISTRICT_ID_PROMPT system property overrides the district ID prompt, and once
	 * it is cleared the prompt falls back to "District ID". The finally block clears it again, so
	 * a failed assertion does not leave the override set for later tests in the same JVM.
	 */
	public void testGetDistrictIDPrompt() throws Exception 
	{
		try
		{
			System.setProperty("ALTERNATE_DISTRICT_ID_PROMPT", "Alt Dist ID Prompt");
			assertEquals("wrong district id prompt","Alt Dist ID Prompt",PatronSpecs.getDistrictIDPrompt());
			System.clearProperty("ALTERNATE_DISTRICT_ID_PROMPT");
			assertEquals("wrong district id prompt","District ID",PatronSpecs.getDistrictIDPrompt());
		}
		finally
		{
			System.clearProperty("ALTERNATE_DISTRICT_ID_PROMPT");
		}
		
	}

	/**
	 * Changing a SitePatron's homeroom must change its updated timestamp. The one-second sleep
	 * puts the update in a later second than the creation, so the two timestamps differ.
	 */
	public void testUpdateHomeroomUpdatesLastUpdated() throws Exception
	{
		try
		{
			TestHomeroom th = TestHomeroom.getInstance();
			th.setSiteID(setup.getSiteID());
			setup.add(th);
			
			TestPatron tp = TestPatron.getInstance();
			setup.add(tp);
			
			// The patron is loaded before its SitePatron is looked up by the composite key; the
			// returned patron itself is not used.
			EJBHelper.findByPK(Patron.class,tp.getPatronID());
			SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),tp.getPatronID()));
			Timestamp ts = sp.getUpdated();
			assertNotNull(ts);
			
			// This should update sp updated field, wait a second to catch new timestamp.
			Thread.sleep(1000);
			
			sp.setHomeroomID(th.getHomeroomID());
			sp = EJBHelper.update(sp);
			Timestamp ts2 = sp.getUpdated();
			assertTrue(ts2.compareTo(ts) != 0);
			
		}
		finally
		{
		}	
	}

	/**
	 * Removes patrons whose fixture is out of step with the database. The first fixture's
	 * SitePatron barcode is changed behind it, and setup.remove must still delete its Patron row.
	 * The second patron's row is then deleted by SQL, a further setup.remove call must not throw,
	 * and the last count confirms that row is gone.
	 */
	public void testDeleteOutOfSyncTestPatron() throws Exception
	{
		TestPatron testPatronModified = TestPatron.getInstance();
		TestPatron testPatronDeleted = TestPatron.getInstance();
		Connection conn = setup.getConnection();
		
		try
		{
			setup.add(testPatronModified);
			setup.add(testPatronDeleted);
			SitePatron sitePatron = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), testPatronModified.getPatronID()));
			// The barcode is changed through the entity, so the TestPatron fixture still holds the
			// old barcode.
			sitePatron.setPatronBarcode(RandomHelper.getBarcodePatron());
			EJBHelper.update(sitePatron);
			assertEquals("Patron should not be deleted yet", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Patron WHERE PatronID = " + testPatronModified.getPatronID()));
			
			setup.remove(testPatronModified);
			assertEquals("Patron should be deleted", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Patron WHERE PatronID = " + testPatronModified.getPatronID()));
			
			assertEquals("Patron should not be deleted yet", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Patron WHERE PatronID = " + testPatronDeleted.getPatronID()));
			DbUtil.executeUpdate(conn,"DELETE FROM Patron WHERE PatronID = " + testPatronDeleted.getPatronID());

			setup.remove(testPatronModified);
			assertEquals("Patron should be deleted", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Patron WHERE PatronID = " + testPatronDeleted.getPatronID()));
			
		}
		finally
		{
			
		}
	}

	/**
	 * Gives one patron SitePatron records at three sites: the first from Patron.create, the others
	 * made by hand and appended to the patron's list. Site 1 starts as preferred.
	 * updatePatronPreferredSite then moves the preference to site 2 and then to site 3, and each
	 * time exactly one record has the flag. myPatronView returns the asked site for each of the
	 * three sites, and for the setup site, where the patron has no record, it returns the
	 * preferred site.
	 */
	public void testMultipleSitePatronsPreferredFlag() throws Exception
	{
		// assignment is done via the updatePatronPreferredSite(Long patronID, Long preferredSiteID) of PatronUtilFacade
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();
		TestSite site3 = new TestSite();
		
		Patron p = null;
		SitePatron sp2=null;
		SitePatron sp3=null;
		
		Connection conn = setup.getConnection();
		try
		{
			setup.trackAdds();
			setup.add(site1);
			setup.add(site2);
			setup.add(site3);
			
			p = Patron.create(site1.getSiteID(), "P 1010101");
			
			// Built with the patron and site IDs and added as non-preferred; the patron ID is set
			// again before create.
			sp2 = new SitePatron(p.getPatronID(),site2.getSiteID(),0,false);
			sp2.setPatronID(p.getPatronID());
			sp2 = EJBHelper.create(sp2);
			// Append to the patron's in-memory list so that getSitePatrons() and
			// getPreferredSitePatron() see the new record without reloading the patron.
			p.getSitePatrons().add(sp2);
			
			sp3 = new SitePatron(p.getPatronID(),site3.getSiteID(),0,false);
			sp3.setPatronID(p.getPatronID());
			sp3 = EJBHelper.create(sp3);
			p.getSitePatrons().add(sp3);
			
			EJBHelper.forceWrite();

			// One record from create plus the two added by hand gives the three expected.
			assertEquals("Not enough site patrons",3,p.getSitePatrons().size());
			assertEquals("Wrong preferred site patron",site1.getSiteID(),p.getPreferredSitePatron().getSiteID());
			// getQueryCount returns the first column as a number, so here it yields the SiteID the
			// view picked rather than a row count.
			assertEquals("Wrong myPatronView site",site1.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site1.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site2.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site2.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site3.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site3.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site1.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + setup.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong preferred site",site1.getSiteID(),p.getPreferredSitePatron().getSiteID());
			PatronUtilFacade pu = EJBFactory.lookup(PatronUtilFacadeBean.class);
			// The facade changes the flags in the database, and the flush makes them visible to
			// the lookups below.
			pu.updatePatronPreferredSite(p.getPatronID(), site2.getSiteID());
			EJBHelper.forceWrite();
			
			// Each site record is read fresh by site and patron ID, so the flags checked are the
			// stored ones.
			SitePatron spx = SitePatron.findByPrimaryKey(site1.getSiteID(),p.getPatronID());
			assertFalse("Not at 1",spx.isPreferredSite());
			spx = SitePatron.findByPrimaryKey(site2.getSiteID(),p.getPatronID());
			assertTrue("At 2",spx.isPreferredSite());
			spx = SitePatron.findByPrimaryKey(site3.getSiteID(),p.getPatronID());
			assertFalse("Not at 3",spx.isPreferredSite());
			// The preferred record is read through p, the same in-memory patron, which must report
			// the new preference.
			assertEquals("Wrong preferred site",site2.getSiteID(),p.getPreferredSitePatron().getSiteID());
			assertEquals("Wrong myPatronView site",site1.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site1.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site2.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site2.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site3.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site3.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site2.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + setup.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));

			
			pu.updatePatronPreferredSite(p.getPatronID(), site3.getSiteID());
			EJBHelper.forceWrite();
			
			spx = SitePatron.findByPrimaryKey(site1.getSiteID(),p.getPatronID());
			assertFalse("Not at 1",spx.isPreferredSite());
			spx = SitePatron.findByPrimaryKey(site2.getSiteID(),p.getPatronID());
			assertFalse("Not at 2",spx.isPreferredSite());
			spx = SitePatron.findByPrimaryKey(site3.getSiteID(),p.getPatronID());
			assertTrue("At 3",spx.isPreferredSite());
			assertEquals("Wrong preferred site",site3.getSiteID(),p.getPreferredSitePatron().getSiteID());
			assertEquals("Wrong myPatronView site",site1.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site1.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site2.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site2.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site3.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + site3.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));
			assertEquals("Wrong myPatronView site",site3.getSiteID().longValue(),DbUtil.getQueryCount(conn,"SELECT SiteID FROM CircCatAdmin.myPatronView(" + setup.getSiteID() + ") WHERE PatronID = " + p.getPatronID()));

			assertEquals("Wrong Site Patron returned",site1.getSiteID(),p.getSitePatronBySiteID(site1.getSiteID(),false).getSiteID());
			assertEquals("Wrong Site Patron returned",site2.getSiteID(),p.getSitePatronBySiteID(site2.getSiteID(),false).getSiteID());
			assertEquals("Wrong Site Patron returned",site3.getSiteID(),p.getSitePatronBySiteID(site3.getSiteID(),false).getSiteID());
			// getSitePatronBySiteID returns null, not an exception, for a site where the patron
			// has no record.
			assertNull("Should not fins Site Patron",p.getSitePatronBySiteID(setup.getSiteID(),false));
		}
		finally
		{
			// Site records are deleted before the patron, in reverse order of creation.
			EJBHelper.deleteNoThrow(sp3);
			EJBHelper.deleteNoThrow(sp2);
			EJBHelper.deleteNoThrow(p);
			setup.removeAdds();
			
		}
		
		
	}

	/**
	 * Adds a second SitePatron at a new site for the patron in the first row of Patron, then loads
	 * the patron of the setup site's admin user and expects two site records: the setup site first
	 * and the new site second. The test therefore relies on the first Patron row belonging to that
	 * admin user.
	 */
	public void testSomethingReallyMessedUp () throws Exception 
	{
		
		TestSite site = new TestSite();
		try
		{
			
			setup.add(site);
			
			// getQueryCount returns the first column of the first row, here a PatronID, and new
			// Long boxes it for the SitePatron constructor.
			Long patronID = new Long(DbUtil.getQueryCount(setup.getConnection(), "SELECT TOP 1 patronID FROM Patron"));
			SitePatron foundPatron = new SitePatron(patronID, site.getSiteID(), "P 10101");
			foundPatron = EJBHelper.create(foundPatron);

			// Flush so that the patron loaded below sees the new site record in its list.
			EJBHelper.forceWrite();
			
			Patron myPatron = Patron.findByUserID(EntityTestSetup.getSiteAdminUserID(setup.getSiteID()));
		
			List<SitePatron> sitePatronList = myPatron.getSitePatrons();
			assertNotNull("SitePatrons should not be null",sitePatronList);
			// One record at the setup site plus the one just made gives the two expected.
			assertEquals("Should have 2 SitePatron",2,sitePatronList.size());
			
			SitePatron mySitePatron = sitePatronList.get(0);
			assertEquals("patronID", foundPatron.getPatronID(), mySitePatron.getPatronID());
			assertEquals("siteID", setup.getSiteID(), mySitePatron.getSiteID());
			
			mySitePatron = sitePatronList.get(1);
			assertEquals("patronID", foundPatron.getPatronID(), mySitePatron.getPatronID());
			assertEquals("siteID", site.getSiteID(), mySitePatron.getSiteID());
			
			SitePatron foundSitePatron = SitePatron.findByPrimaryKey(new SitePatronPK(site.getSiteID(), foundPatron.getPatronID()));
			assertEquals("patronID", foundPatron.getPatronID(), foundSitePatron.getPatronID());
			assertEquals("siteID", site.getSiteID(), foundSitePatron.getSiteID());
			assertEquals("should be in the database",1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SitePatron WHERE SiteID = " + site.getSiteID() + " AND PatronID = " + foundPatron.getPatronID()));
		}
		finally
		{
		}
		
	}

	/**
	 * Saving a changed first name moves the updated timestamp on, but calling updateSortableData
	 * alone and saving again must leave the timestamp as it was. The sleeps put each save in a
	 * later second, so any change would show. The attribute asks for the test to run without a
	 * container transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testDetachedPOJO_MergeCopiesTransientFields() throws Exception
	{
		Patron p = null;
		try
		{			
			p = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
			// The timestamp set by create is the baseline for the first comparison.
			Timestamp origTS = p.getUpdated();
			// changing the name will update its sortable value!

			p.setFirstName("asdfasdf");
			Thread.sleep(1000);
			p = EJBHelper.update(p);
			Timestamp newTS = p.getUpdated();
			assertNotSame(origTS,newTS);

			// The name has not changed since the last save, so the sortable values recomputed here
			// should match the stored ones.
			p.updateSortableData();
			Thread.sleep(1000);
			p = EJBHelper.update(p);
			Timestamp newestTS = p.getUpdated();
			assertEquals(newTS,newestTS);
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);
		}	
	}

	/**
	 * Edits a SitePatron reached through the patron's list and then updates the patron, which must
	 * save that SitePatron too. The user field is read back both from the patron and from a fresh
	 * SitePatron lookup.
	 */
	public void testPatronUpdateCausesSitePatronUpdate() throws Exception
	{
		
		Patron p = null;
		try
		{			
			p = Patron.create(setup.getSiteID(), "P 123");
			List<SitePatron> sitePatrons = p.getSitePatrons();
			assertNotNull(sitePatrons);
			SitePatron sp = sitePatrons.get(0);
			sp.setUserField1("88");
			// Only the patron is updated; the SitePatron change has to travel with it.
			p = EJBHelper.update(p);
			assertEquals("user field","88",p.getSitePatrons().get(0).getUserField1());
			sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),p.getPatronID()));
			assertEquals("user field2","88",sp.getUserField1());
		}
		finally
		{
			EJBHelper.deleteNoThrow(p);
		}	
	}

	/**
	 * Same check with value objects and without a container transaction: the change is made on a
	 * SitePatronVO inside the PatronVO, and updating the PatronVO must store it.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testPatronUpdateCausesSitePatronUpdate_OutsideTransaction() throws Exception
	{
		
		PatronVO pvo = null;
		try
		{			
			pvo = Patron.create(setup.getSiteID(), "P 123").getVO();
			List<SitePatronVO> sitePatrons = pvo.getSitePatronVOs();
			assertNotNull(sitePatrons);
			SitePatronVO spv = sitePatrons.get(0);
			spv.setUserField1("88");
			// The PatronVO returned by update replaces the old one, and its nested SitePatronVO
			// must carry the new value.
			pvo = EJBHelper.update(pvo);
			assertEquals("user field","88",pvo.getSitePatronVOs().get(0).getUserField1());
			SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(),pvo.getPatronID()));
			assertEquals("user field 2","88",sp.getUserField1());
		}
		finally
		{
			EJBHelper.deleteNoThrow(pvo);
		}	
	}
	
	/**
	 * Puts the patron at a second, textbook site and in a class section at the setup site, then
	 * expects findBySectionID for the setup site to return it exactly once, although the patron
	 * has records at two sites.
	 */
	public void testFindBySectionID_MultiSite() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestSiteTextbook tst = new TestSiteTextbook();
			setup.add(tst);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			TestSitePatron tsp = TestSitePatron.getInstance(patron);
			// Adds a SitePatron for the same patron at the textbook site, giving the patron a
			// second site record.
			setup.add(tsp,tst);
			
			// We create a class at the 'main' site and check that we find it - none at other site
			TestTextbookClass ttc = TestTextbookClass.getInstance(1);
			setup.add(ttc);
			// The student is assigned through the section fixture using the shared connection.
			ttc.sections[0].assignStudent(setup.getConnection(),patron);
			
			assertEquals(1,Patron.findBySectionID(ttc.sections[0].getTextbookClassSectionID(), setup.getSiteID(),false).size());
			
		}
		finally
		{
			setup.removeAdds();
		}
		
	}

	/**
	 * PatronSpecs maps 1 to "Yes" and 0 to "No" for whether a password is configured.
	 */
	public void testGetPasswordConfigured() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			assertEquals("should be yes","Yes",PatronSpecs.getPasswordConfiguredAsString(new Long(1L)));
			assertEquals("should be no","No",PatronSpecs.getPasswordConfiguredAsString(new Long(0L)));
			
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Same Yes/No mapping for the acceptable-use-policy flag.
	 */
	public void testGetAcceptableUseOnFileAsString() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			assertEquals("should be yes","Yes",PatronSpecs.getAcceptableUseOnFileAsString(new Long(1L)));
			assertEquals("should be no","No",PatronSpecs.getAcceptableUseOnFileAsString(new Long(0L)));
			
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Same Yes/No mapping for the teacher flag.
	 */
	public void testGetCurrentlyTeacherAsString() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			assertEquals("should be yes","Yes",PatronSpecs.getCurrentlyTeacherAsString(new Long(1L)));
			assertEquals("should be no","No",PatronSpecs.getCurrentlyTeacherAsString(new Long(0L)));
			
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Gender codes M, F and U map to Male, Female and Unspecified, and null also gives
	 * Unspecified.
	 */
	public void testGetGenderAsString() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			assertEquals("should be Male","Male",PatronSpecs.getGenderAsString("M"));
			assertEquals("should be Female","Female",PatronSpecs.getGenderAsString("F"));
			assertEquals("should be Unspecified","Unspecified",PatronSpecs.getGenderAsString("U"));
			assertEquals("should be Unspecified","Unspecified",PatronSpecs.getGenderAsString(null));
			
		}
		finally
		{
			setup.removeAdds();
		}
	}



	/**
	 * Same status mapping as the SitePatronSpecs test, but on Long values, with null giving
	 * "UNKNOWN PATRON STATUS CODE".
	 */
	public void testGetStatusAsString() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			assertEquals("should be Active","Active",PatronSpecs.getStatusAsString(new Long(0L)));
			assertEquals("should be Inactive","Inactive",PatronSpecs.getStatusAsString(new Long(1L)));
			assertEquals("should be Restricted","Restricted",PatronSpecs.getStatusAsString(new Long(2L)));
			assertEquals("should be Unknown","UNKNOWN PATRON STATUS CODE",PatronSpecs.getStatusAsString(null));
			
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * findByGuid throws FinderException for null and for an unknown GUID, and returns the
	 * fixture's patron for that fixture's own user GUID.
	 */
	public void testFindByUserGUID() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			// The GUID comes from the fixture after it is added, so it belongs to the stored
			// patron.
			String userGUID = patron.getUserGUID();
			try
			{
				Patron.findByGuid(null);
				fail("Should have thrown finder exception");
			}
			catch (FinderException ex)
			{
				// good
			}
			try
			{
				Patron.findByGuid("Bogus");
				fail("Should have thrown finder exception");
			}
			catch (FinderException ex)
			{
				// good
			}
			Patron newPatron = Patron.findByGuid(userGUID);
			assertNotNull(patron);
			
			assertEquals(patron.getPatronID(),newPatron.getPatronID());
		}
		finally
		{
			setup.removeAdds();
		}
		
	}
		
    /**
     * For debugging only.
     */
    public static void main(String[] args) throws Exception
    {
        // Configures logging before handing this class's name to DestinyTestRunner, so that the
        // tests can be started on their own from main.
        DestinyConfigurator.configure();
        String[] testCaseName =
        {
            PatronTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * To help debugging.
     */
    public static Test suite()
    {
        // test_type is read, but a new TestSuite holds no tests, so countTestCases() is below 1
        // and getSpecificTestMethods fills the suite whatever the property says. The
        // EntityTestSetup wrapping the suite is what gets run, and assigning it to setup here is
        // what every test depends on.
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(PatronTest.class);
        }
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}

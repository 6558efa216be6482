/*
 * Exercises the Audit entity's factory and finder methods against a live database, one test per
 * audit path. Each test calls setup.trackAdds(), inserts fixtures through the shared
 * EntityTestSetup, then calls an Audit.create method, a finder, or a circulation helper that
 * writes an audit. It then fills a fresh AuditVO from EJBHelper.getVO with the column values it
 * expects and hands it to AuditTestHelper, which compares it with the Audit table and the archive
 * tables. A finally block calls setup.removeAdds() so the fixtures are removed even after a failed
 * assertion. tearDown then deletes all Fine, Audit and archive rows, so the next test starts with
 * no audit rows. The static setup is assigned only in suite(), so every test depends on that
 * method having run first.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.AuditCopyRemovedValue;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItems;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndLicense;
import com.lanvalix.fsc.destiny.entity.data.TestAssetKitComponent;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicket;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicketHistory;
import com.lanvalix.fsc.destiny.entity.data.TestHistoricalNote;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestStateParticipatingSite;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The class keeps no per-test state beyond local variables. Everything tests share goes through
 * the static setup field or the database itself, and tearDown resets the audit side of the
 * database after each test.
 */
public final class AuditDPOTest extends DestinyTestCase
{
    //
    // Constants
    //
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    
    //
    // Short cuts
    //
    private static EntityTestSetup setup = null;

    //
    // Constructors
    //
    public AuditDPOTest(String name) { super(name); }


    public void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * CAUTION: REMOVES ALL ENTRIES IN BOTH THE AUDIT AND ARCHIVESAUDIT
     * TABLES!!!
     */
    public void tearDown() throws Exception
    {
        // clear fine records left over from the tests
        DbUtil.executeUpdate(
            setup.getConnection(), "DELETE FROM Fine");
            
        // Runs after every test, including failed ones, so each test starts with empty Audit and
        // archive tables. testFindByCopyID and testDeleteDoesntGenerateLicenseRemovalForTransfer
        // count every row in Audit and would see leftovers from earlier tests without this reset.
        EntityTestSetup.removeAllAuditAndArchiveRecords();        
        super.tearDown();
    }
   

   /**
    * Test to find a copy that is checked out to an offsite vistring 
    * patron for an open check out must result in an audit
    */
    public void testCreateAuditCheckOutToOffsitePatron() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // A second site, separate from setup's default site. The patron is registered here while
        // the copy stays at the default site, which is what makes the borrower offsite in the
        // record.
        TestSite site = new TestSite();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();
        
        try
        {
            // Marks where tracking starts. Each setup.add after this point is undone by the
            // removeAdds call in the finally block, and the same pairing opens every test below.
            setup.trackAdds();
            setup.add(site);
            setup.add(bibCopy);
            setup.add(patron, site);
            // The checkout happens before the Copy entity is loaded. The entity read on the next
            // line therefore carries the due date that the expectation copies from c.getDateDue().
            TestCircHelper.checkOutCopy(bibCopy, patron);
            Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Writes the checkout audit row under test, with literal arguments 0L, true and 0 and
            // the site admin as originator. The expectation built below must agree with what this
            // call derives from the copy and its borrower.
            Audit.createAuditCheckOut(
                c, 0L, true, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 0); 

            // Builds the expected row. getVO supplies a fresh AuditVO, each setter pins a column
            // that validateAudit compares, and the two expect helpers fill the bib, copy and
            // patron columns from the fixtures so they need not be set one by one.
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_CHECKOUT);
            v.setTransModifier(0);
            AuditTestHelper.expectBibCopyStuff(v, bibCopy);
            AuditTestHelper.expectPatronStuff(v, patron);
            
            v.setDateDue(c.getDateDue());
            v.setPatronEmpowered(true);
            
            // SiteID is the default site that owns the copy, and TransactionTargetSiteID is the
            // patron's own site. Swapping the two would fail the comparison, which is how the test
            // tells an offsite checkout apart.
            v.setTransactionTargetSiteID(site.getSiteID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setCopyStatus(new Long(0));
        
            // The same expectation is checked twice: first against the live Audit table, then
            // against the archive tables.
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
     
    /**
    * Creates an audit record directly from a value object that refers to
    * a help ticket history entry
    */
    public void testCreateAuditFromValueObject() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite site = new TestSite();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(bibCopy);
            setup.add(patron, site);

            Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            TestCircHelper.checkOutCopy(bibCopy, patron);

            // The help ticket is tied to the copy and the admin patron, and the history entry is
            // tied to that ticket. The whole chain exists before the VO names the history row by
            // ID.
            TestHelpTicket ht = TestHelpTicket.getInstance(c.getCopyID(),
                                            setup.getAdminPatronID(),
                                            0L);
            setup.add(ht);
            TestHelpTicketHistory history = TestHelpTicketHistory.getInstance(ht.getHelpTicketID());
            setup.add(history);

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_CHECKOUT);
            v.setTransModifier(0);
            v.setDateDue(c.getDateDue());
            v.setPatronEmpowered(true);
            v.setTransactionTargetSiteID( site.getSiteID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setCopyStatus(new Long(0));
            // HelpTicketHistoryID is the only link from this record to the help ticket, so it must
            // name the history row added above.
            v.setHelpTicketHistoryID(history.getHelpTicketHistoryID());
            
            // The record is created straight from the VO, so the same object serves as the input
            // here and as the expectation on the next line.
            Audit.createAudit(v);
            
            // Only the archive side is checked for this record. No validateAudit call is made.
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            // Audit and archive rows are cleared before removeAdds. The rows carrying the
            // HelpTicketHistoryID are therefore gone before the history and ticket fixtures they
            // name are removed.
            setup.removeAllAuditAndArchiveRecords();    
            setup.removeAdds();
        }
    }
    
   /**
    * Creates a check out audit record for an asset checked out to a location
    */
    public void testCreateAuditCheckOutToLocation() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // Uses TestSiteAsset instead of TestSite. The asset is added to this site, so this site,
        // not the default one, becomes the expected SiteID.
        TestSiteAsset site = new TestSiteAsset();
        TestLocation location = TestLocation.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(location);
            setup.add(asset, site);
            // The item is checked out to a location rather than a patron. The expectation
            // therefore sets CheckoutLocationID and no patron columns.
            TestCircHelper.checkOutItemToLocation(asset.getCopyID(), location.getLocationID());
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            Audit.createAuditCheckOut(
                c, 0L, true, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 0);
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_CHECKOUT);
            v.setTransModifier(0);
            // expectAssetBibCopyStuff fills the bib and copy columns from the asset fixture. Asset
            // tests use it where library-copy tests use expectBibCopyStuff.
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setDateDue(c.getDateDue());
            v.setPatronEmpowered(true);
            // For asset checkouts the default site is the target. This is the reverse of the
            // patron case, where the target was the patron's site and SiteID was the default.
            v.setTransactionTargetSiteID(siteID);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setCheckoutLocationID(location.getLocationID());
            v.setCopyStatus(new Long(0));
            // The condition is read back from the fixture's own value object. The expectation thus
            // follows whatever condition the fixture was created with, rather than a literal.
            v.setAssetCondition( new Integer(asset.item.getCopyAssetValue().getCondition()));
            v.setAssetTemplateID(new Long(1));
        
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }

   /**
    * Creates a check out audit record for an asset checked out to a department
    */
    public void testCreateAuditCheckOutToDepartment() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestDepartment dept = TestDepartment.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(dept);
            setup.add(asset, site);
            // Department checkout. The expectation carries the department in CheckoutSiteDeptID
            // and leaves CheckoutLocationID unset, the mirror of the location test above.
            TestCircHelper.checkOutItemToDepartment(asset.getCopyID(), dept.getSiteDeptID());
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            Audit.createAuditCheckOut(
                c, 0L, true, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 0);
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_CHECKOUT);
            v.setTransModifier(0);
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setDateDue(c.getDateDue());
            v.setPatronEmpowered(true);
            v.setTransactionTargetSiteID(siteID);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setCheckoutSiteDeptID(dept.getSiteDeptID());
            v.setCopyStatus(new Long(0));
            v.setAssetCondition( new Integer(asset.item.getCopyAssetValue().getCondition()));
            v.setAssetTemplateID(new Long(1));
        
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
   /**
    * Creates a check out audit record for an asset with a home department
    * checked out to another department
    */
    public void testCreateAuditCheckOutAssetToDepartment() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestDepartment homeDept = TestDepartment.getInstance();
        TestDepartment dept = TestDepartment.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            // The home department is added under the asset site, while the borrowing department is
            // added without one.
            setup.add(homeDept, site);
            setup.add(dept);
            // Both values are put on the fixture's asset value before setup.add, so they are part
            // of the stored asset. The Copy found after the checkout then carries the home
            // department and a condition of 1.
            asset.item.getCopyAssetValue().setSiteDeptID(homeDept.getSiteDeptID());
            asset.item.getCopyAssetValue().setCondition(1);
            setup.add(asset, site);
            TestCircHelper.checkOutItemToDepartment(asset.getCopyID(), dept.getSiteDeptID());
            Copy c = Copy.findByPrimaryKey(asset.item.getCopyID());
            
            Audit.createAuditCheckOut(
                c, 0L, true, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 0);
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_CHECKOUT);
            v.setTransModifier(0);
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setDateDue(c.getDateDue());
            v.setPatronEmpowered(true);
            v.setTransactionTargetSiteID(siteID);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            // SiteDeptID holds the home department and CheckoutSiteDeptID the borrowing one. The
            // two come from different fixtures, so a record that mixed them up would fail.
            v.setSiteDeptID(homeDept.getSiteDeptID());
            v.setCheckoutSiteDeptID(dept.getSiteDeptID());
            v.setCopyStatus(new Long(0));
            // Evaluates to 1 here, the condition set on the fixture before it was added.
            v.setAssetCondition( new Integer(asset.item.getCopyAssetValue().getCondition()));
            v.setAssetTemplateID(new Long(1));
        
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Creates audit records for items transferred for visitors 
     */ 
    public void testCreateAuditCopyTransferred() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite site = new TestSite();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(bibCopy);         
            
            // The source is the copy's current site and the destination is the new TestSite. The
            // expectation mirrors this as SiteID equal to the default site and
            // TransactionTargetSiteID equal to the new site.
            Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // transfer item to bogus site
            Audit.createAuditCopyTransferred(c, 
                c.getSiteID(), site.getSiteID(), now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_TRANSFERRED);
            v.setTransModifier(0);
            AuditTestHelper.expectBibCopyStuff(v, bibCopy);
            // Transfers expect PatronEmpowered false, whereas the checkout tests above expect
            // true.
            v.setPatronEmpowered(false);
            v.setTransactionTargetSiteID(site.getSiteID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID()); 
            AuditTestHelper.validateAudit(conn, v);  
            AuditTestHelper.validateAuditArchiveRecords(conn, v);  
        }
        finally
        {
            setup.removeAdds();
        }   
    }
     
    /**
     * Creates audit records for items transferred from state to this site 
     */ 
    public void testCreateAuditCopyTransferredFromState() throws Exception
    {
        final Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
		final TestBibAndCopy bibCopy = new TestBibAndCopy();
		// Three state sites: the first is used for the audit, the third for a direct SQL update,
		// and the second for an update made through the entity.
		final TestStateParticipatingSite stateSite = TestStateParticipatingSite.getInstance();
        final TestStateParticipatingSite stateSite2 = TestStateParticipatingSite.getInstance();
        final TestStateParticipatingSite stateSite3 = TestStateParticipatingSite.getInstance();
		final Timestamp now = TimestampHelper.getNow();

        try
        {
        	setup.trackAdds();
			setup.add(bibCopy);
			setup.add(stateSite);
            setup.add(stateSite2);
            setup.add(stateSite3);
            
			// A null third argument means no destination, so the record has no target site and no
			// originator. The source state site appears as StateSiteID instead.
			final Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
			// transfer item from the state site
			final Audit a = Audit.createAuditCopyTransferredForState(c, stateSite.getStateSiteID(), null, now);
            
			final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
			v.setSiteID(siteID);
			v.setCreated(now);
			v.setTransType(AuditSpecs.TRANS_COPY_TRANSFERRED);
			v.setTransModifier(0);
			AuditTestHelper.expectBibCopyStuff(v, bibCopy);
			v.setPatronEmpowered(false);
			v.setTransactionTargetSiteID(null);
			v.setOriginatorUserID(null);
            v.setStateSiteID(stateSite.getStateSiteID());            
			AuditTestHelper.validateAudit(conn, v);  
			AuditTestHelper.validateAuditArchiveRecords(conn, v);  

            // Verify that the StateSiteID winds up validated by the DB ...
            DbUtil.executeUpdate(conn, "UPDATE Audit SET StateSiteID = " + stateSite3.getStateSiteID()
                + " WHERE AuditID = " + a.getAuditID());
            // The row was changed by plain SQL, behind the entity layer, so the cached Audit bean
            // is dropped before re-reading it. Otherwise the lookup could return the old
            // StateSiteID and the assertion would not see stateSite3.
            EJBHelper.invalidateEntityCache(Audit.class, a.getAuditID());
            final Audit a1 = Audit.findByPrimaryKey(a.getAuditID());
            assertEquals("StateSiteID", stateSite3.getStateSiteID(), a1.getStateSiteID());
            // The reverse direction: the change is made on the entity and force-written. The count
            // query below then reads the table directly to confirm that stateSite2 reached the
            // row.
            a1.setStateSiteID(stateSite2.getStateSiteID());
            EJBHelper.updateAndForceWriteTestOnly(a1);
            
			long count = DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM Audit WHERE AuditID = " + a.getAuditID() + " AND StateSiteID = "+stateSite2.getStateSiteID());
            // The query filters by primary key, so exactly one row is the only passing result.
            assertEquals("wrong result", 1l, count);
            try
            {
                // -1 matches none of the state sites added above, so creation must throw
                // CreateException. fail() throws an assertion error, which the CreateException
                // catch does not swallow, so a create that succeeds still fails the test.
                Audit.createAuditCopyTransferredForState(c, new Long(-1), null,  now);
                fail("Should violate foreign key constraint");
            }
            catch (CreateException ex) {}
            
            // Counts StateParticipatingSiteArchive rows for all three state site IDs together. The
            // expected total is 3 across the three IDs.
            count = DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM StateParticipatingSiteArchive "
            + "WHERE  StateSiteID IN (" 
            + stateSite.getStateSiteID() + ", " + stateSite2.getStateSiteID() + ", " + stateSite3.getStateSiteID() + ")");
            assertEquals("wrong result", 3L, count);
        }
        finally
        {
            setup.removeAdds();
        }   
    }
    
    /**
     * Creates audit records for items transferred from this site to state
     */ 
    public void testCreateAuditCopyTransferredToState() throws Exception
    {
        final Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
		final TestBibAndCopy bibCopy = new TestBibAndCopy();
		final TestStateParticipatingSite stateSite = TestStateParticipatingSite.getInstance();
        final TestStateParticipatingSite stateSite2 = TestStateParticipatingSite.getInstance();
        final TestStateParticipatingSite stateSite3 = TestStateParticipatingSite.getInstance();
		final Timestamp now = TimestampHelper.getNow();

        try
        {
        	setup.trackAdds();
			setup.add(bibCopy);
			setup.add(stateSite);
            setup.add(stateSite2);
            setup.add(stateSite3);
            
			// The state site goes in the third argument here. The expectation records it as
			// SourceStateSiteID and leaves StateSiteID unset, the mirror image of the from-state
			// test.
			final Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
			// transfer item to the state site
			final Audit a = Audit.createAuditCopyTransferredForState(c, null, stateSite.getStateSiteID(), now);
            
			final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
			v.setSiteID(siteID);
			v.setCreated(now);
			v.setTransType(AuditSpecs.TRANS_COPY_TRANSFERRED);
			v.setTransModifier(0);
			AuditTestHelper.expectBibCopyStuff(v, bibCopy);
			v.setPatronEmpowered(false);
			v.setTransactionTargetSiteID(null);
			v.setOriginatorUserID(null);
            v.setSourceStateSiteID(stateSite.getStateSiteID());            
			AuditTestHelper.validateAudit(conn, v);  
			AuditTestHelper.validateAuditArchiveRecords(conn, v);  

            // Verify that the SourceStateSiteID winds up validated by the DB ...
            DbUtil.executeUpdate(conn, "UPDATE Audit SET SourceStateSiteID = " + stateSite3.getStateSiteID()
                + " WHERE AuditID = " + a.getAuditID());
            // The same cache drop as in the from-state test, needed because the SQL update above
            // bypassed the entity.
            EJBHelper.invalidateEntityCache(Audit.class, a.getAuditID());
            final Audit a1 = Audit.findByPrimaryKey(a.getAuditID());
            assertEquals("SourceStateSiteID", stateSite3.getStateSiteID(), a1.getSourceStateSiteID());
            a1.setSourceStateSiteID(stateSite2.getStateSiteID());
            EJBHelper.updateAndForceWriteTestOnly(a1);
            
			final long count = DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM Audit WHERE AuditID = " + a.getAuditID() + " AND SourceStateSiteID = "+stateSite2.getStateSiteID());
            // One matching row shows that the entity write of stateSite2 replaced the stateSite3
            // value set by SQL.
            assertEquals("wrong result", 1l, count);
            
            try
            {
                // This time the unknown ID is in the destination position, and the same
                // CreateException is required.
                Audit.createAuditCopyTransferredForState(c, null, new Long(-1), now);
                fail("Should violate foreign key constraint");
            }
            catch (CreateException ex) {}
            
            // Validate that SourceStateSiteID and StateSiteID updates also changed
            // the respective archive tables.
            final long count1 = DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM StateParticipatingSiteArchive "
            + "WHERE  StateSiteID IN (" 
            + stateSite.getStateSiteID() + ", " + stateSite2.getStateSiteID() + ", " + stateSite3.getStateSiteID() + ")");
            assertEquals("wrong result", 3L, count1);
        }
        finally
        {
            setup.removeAdds();
        }   
    }

    /**
     * Creates audit records for items received by visitors 
     */ 
    public void testCreateAuditCopyReceived() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite site = new TestSite();
        TestLocation location = TestLocation.getInstance();
        TestDepartment dept = TestDepartment.getInstance();
        TestPatron custodian = TestPatron.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(location);
            setup.add(dept);
            setup.add(custodian);

            // Location, department and custodian are set on the item before it is added. The
            // expectation checks that all three were carried into the received-copy record.
            asset.item.setLocationID(location.getLocationID());
            asset.item.setSiteDeptID(dept.getSiteDeptID());
            asset.item.setCustodian(custodian.getPatronID());
            setup.add(asset);

            // The argument order matches createAuditCopyTransferred: the copy's own site first,
            // then the other site, then time and originator.
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            // receive item from bogus site
            Audit.createAuditCopyReceived(c, 
                c.getSiteID(), site.getSiteID(), now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_RECEIVED);
            v.setTransModifier(0);
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setPatronEmpowered(false);
            v.setTransactionTargetSiteID(site.getSiteID());
            // A received copy also records the copy itself as TransactionTargetCopyID, which the
            // transfer test does not expect.
            v.setTransactionTargetCopyID(asset.getCopyID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setLocationID(location.getLocationID());
            v.setSiteDeptID(dept.getSiteDeptID());
            v.setCustodianPatronID(custodian.getPatronID());
            v.setAssetCondition(new Integer(asset.item.getCopyAssetValue().getCondition()));
            v.setAssetTemplateID(new Long(1));

            AuditTestHelper.validateAudit(conn, v);    
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }   
    }
 
    /**
     * Records a hold assignment for a patron registered at another site. The expected row uses the
     * hold-placed transaction type with modifier 8 and the patron's site as target.
     */
    public void testCreateAuditHoldAssignedOffsite() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite site = new TestSite();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestHoldILL holdILL = null;
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(patron, site);
            setup.add(bibCopy);
            
            // createReady builds a hold for this patron on this bib and copy. It is added through
            // setup, so removeAdds removes it with the other fixtures.
            holdILL = TestHoldILL.createReady(patron, bibCopy);
            setup.add(holdILL);
    
            // Loads the Patron, BibMaster and Copy entities that createAuditHoldAssigned takes.
            // The leading siteID argument is the default site, which is also the expected SiteID.
            Patron p = (Patron)EJBHelper.findByPK(Patron.class, patron.getPatronID());
            BibMaster bm = BibMaster.findByPrimaryKey(bibCopy.getBibID());
            Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            Audit.createAuditHoldAssigned(siteID, p, bm, c, now, true, 
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            // The expected type is TRANS_HOLD_PLACED with modifier 8. This is what the call under
            // test must write for an assigned hold.
            v.setTransType(AuditSpecs.TRANS_HOLD_PLACED);
            v.setTransModifier(8);
            // Bib, copy, circ type and patron columns are set one by one here instead of through
            // the expect helpers, with collection type 0.
            v.setBibID(bibCopy.getBibID());
            v.setCopyID(bibCopy.getCopyID()); 
            v.setCircTypeID(bibCopy.getCircTypeID());
            v.setPatronTypeID(patron.getPatronTypeID());
            v.setPatronID(patron.getPatronID());
            v.setCollectionType(0);
        
            v.setPatronEmpowered(true);
            v.setTransactionTargetSiteID(site.getSiteID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());

            AuditTestHelper.validateAudit(conn, v);  
            AuditTestHelper.validateAuditArchiveRecords(conn, v);  
        }
        finally
        {
            setup.removeAdds();
        }   
    }
                      
    /**
     * Creates audit records for asset added to collection 
     */ 
    public void testCreateAuditCopyAdded() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite site = new TestSite();
        TestLocation location = TestLocation.getInstance();
        TestDepartment dept = TestDepartment.getInstance();
        TestPatron custodian = TestPatron.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // The note's ID is the last argument of the first createAuditCopyAdded call, so the note
        // is added to the database before that call.
        TestHistoricalNote note = TestHistoricalNote.getInstance();
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(location);
            setup.add(dept);
            setup.add(custodian);

            asset.item.setLocationID(location.getLocationID());
            asset.item.setSiteDeptID(dept.getSiteDeptID());
            asset.item.setCustodian(custodian.getPatronID());
            setup.add(asset);
            setup.add(note);

            // The first call passes the note ID, and the second call for the library copy passes
            // null. Only the first record's full set of columns is compared.
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            Audit.createAuditCopyAdded(c, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), note.getHistoricalNoteID());

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_ADDED);
            v.setTransModifier(0);
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setLocationID(location.getLocationID());
            v.setSiteDeptID(dept.getSiteDeptID());
            v.setCustodianPatronID(custodian.getPatronID());
            // A literal 0 is expected for CopyStatus, as in the other tests on freshly added
            // copies.
            v.setCopyStatus(new Long(0));
            v.setAssetCondition(new Integer(asset.item.getCopyAssetValue().getCondition()));
            v.setCopyID(asset.getCopyID());
            v.setHistoricalNoteID(note.getHistoricalNoteID());
            v.setAssetTemplateID(new Long(1));

            AuditTestHelper.validateAudit(conn, v);    
            AuditTestHelper.validateAuditArchiveRecords(conn, v);

            // make sure copyID goes NULL when there's no asset attachment.
            setup.add(bibCopy);
            // A plain library copy with no asset. Only its copy archive record is checked, with
            // null as the expected value.
            c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            Audit.createAuditCopyAdded(c, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), null);
            AuditTestHelper.validateCopyArchiveRecord(
                conn, bibCopy.getCopyID(), null);
        }
        finally
        {
            setup.removeAdds();
        }
    }             
    
    /**
     * Creates audit records for asset added to state collection 
     */ 
    public void testCreateAuditCopyAddedAtState() throws Exception
    {
        final Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
        final TestSite site = new TestSite();
        final Timestamp now = TimestampHelper.getNow();
        final TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy();
        final TestStateParticipatingSite sps = TestStateParticipatingSite.getInstance ();

        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(sps);
            setup.add(bibCopy);
            
            final Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // This three-argument overload takes a state site ID in place of an originator and a
            // note. The expectation therefore has a null OriginatorUserID and StateSiteID set.
            Audit.createAuditCopyAdded(c, now, sps.getStateSiteID());

            final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setBibID(bibCopy.getBibID());
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_ADDED);
            v.setTransModifier(0);
            v.setOriginatorUserID(null);
            v.setCopyStatus(new Long(0));
            // Collection type 1 is expected for the textbook copy, where asset tests in this class
            // expect 4 and library copies expect 0.
            v.setCollectionType(1);
            v.setCopyID(c.getCopyID());
            v.setStateSiteID(sps.getStateSiteID());
            // above is standard all audit stuff

            // following items are set as per a textbook
            v.setAssetCondition(new Integer(0));
            
            AuditTestHelper.validateAudit(conn, v);    
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }             

    /**
     * Creates audit records for asset removed from state collection 
     */ 
    public void testCreateAuditCopyRemovedAtState() throws Exception
    {
        final Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
        final TestSite site = new TestSite();
        final Timestamp now = TimestampHelper.getNow();
        final TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy();
        final TestStateParticipatingSite sps = TestStateParticipatingSite.getInstance ();

        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(sps);
            setup.add(bibCopy);

            // A district user fixture whose user ID is passed as the originator of the removal and
            // expected as OriginatorUserID.
            final TestDistrictUser txt = TestDistrictUser.createTxt();
            setup.add(txt);
            
            // The seven-argument createAuditCopyRemoved takes the copy, time, state site,
            // originator, modifier 0, a null in the position testCreateAuditWithReturnID fills
            // with a ReturnID, and an amount of 10000. The expectation checks that amount with the
            // default currency unit.
            final Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // remove item from the state collection
            final Audit audit = Audit.createAuditCopyRemoved(c, now, sps.getStateSiteID(), txt.getUserID(), 0, null, new Long(10000));

            final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setBibID(bibCopy.getBibID());
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_REMOVED);
            v.setTransModifier(0);
            v.setOriginatorUserID(txt.getUserID());
            v.setCopyStatus(new Long(0));
            v.setCollectionType(1);
            v.setCopyID(c.getCopyID());
            v.setStateSiteID(sps.getStateSiteID());
            v.setAmount(new Long(10000));
            v.setCurrencyUnitID(CurrencyUnitSpecs.getDefaultCurrencyUnitID());
            // above is standard all audit stuff

            // following items are set as per a textbook
            v.setAssetCondition(new Integer(0));
            
            AuditTestHelper.validateAudit(conn, v);    
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
            
            // The removal also writes an AuditCopyRemoved row keyed by the new AuditID. This value
            // holds the remove type 2, modifier 12 and status text expected in that row.
            final AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue(audit.getAuditID());
            acrValue.setRemoveType(2);
            acrValue.setRemoveModifier(12);
            acrValue.setStatusString("Was Available -- Deleted");
            AuditTestHelper.validateAuditCopyRemoved(acrValue);
        }
        finally
        {
            setup.removeAdds();
        }
    }             
    
    /**
     * Creates audit records for item notes 
     */ 
    public void testCreateAuditNoteAdded() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite site = new TestSite();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        TestHistoricalNote note = TestHistoricalNote.getInstance();
        
        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(asset); 
            setup.add(note);

            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            // Records a note on the asset's copy. The note must already exist, since its ID is
            // stored in HistoricalNoteID and compared below.
            Audit.createAuditNoteAdded(c, now, 
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 
                note.getHistoricalNoteID());

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_NOTE_ADDED);
            v.setTransModifier(0);
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setCopyID(asset.getCopyID());
            v.setHistoricalNoteID(note.getHistoricalNoteID());
            v.setAssetTemplateID(new Long(1));

            AuditTestHelper.validateAudit(conn, v);  
            AuditTestHelper.validateAuditArchiveRecords(conn, v);  
        }
        finally
        {
            setup.removeAdds();
        }   
    }              
    
    /**
     * Creates audit records for items attrb modifications 
     */ 
    public void testCreateAuditCopyModified() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestLocation location = TestLocation.getInstance();
        TestDepartment dept = TestDepartment.getInstance();
        TestPatron custodian = TestPatron.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
        // The inventory fixture is built up front with the site admin's user ID, but it is added
        // to the database only midway, just before the call that references it.
        TestPartialInventoryHistory inventory = 
            TestPartialInventoryHistory.getInstance(
            	TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
        TestHistoricalNote historicalNote = TestHistoricalNote.getInstance();
        
        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(location, site);
            setup.add(dept, site);
            setup.add(custodian);
            
            asset.item.setLocationID(location.getLocationID());
            asset.item.setSiteDeptID(dept.getSiteDeptID());
            asset.item.setCustodian(custodian.getPatronID());

            setup.add(asset, site);
            setup.add(historicalNote);
            
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            // The first call uses modifier 4096 with no inventory and no note. Only the live Audit
            // row is validated for it, not the archive.
            int transModifier = 4096;
            Audit.createAuditCopyModified(c, transModifier,
                now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 
                null, null);

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
            v.setTransModifier(4096);
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setOriginatorUserID(TestPatron.getSiteAdmin(setup.getSiteID())
                .getUserID());
            v.setLocationID(location.getLocationID());
            v.setSiteDeptID(dept.getSiteDeptID());
            v.setCustodianPatronID(custodian.getPatronID());
            v.setCopyStatus(new Long(0));
            v.setAssetCondition(new Integer(
                asset.item.getCopyAssetValue().getCondition()));
            v.setAssetTemplateID(new Long(1));

            AuditTestHelper.validateAudit(conn, v);  
           
            // test inventory change
            setup.add(inventory);
            // The variable is set to 8192 and not changed again. The two later calls for the
            // non-asset copies therefore also pass 8192.
            transModifier = 8192;
            Audit.createAuditCopyModified(
                c, transModifier,
                now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 
                inventory.getPartialID(), historicalNote.getHistoricalNoteID());
            
            // Counts every row in historicalnote, so it passes only if the note added above is the
            // single note in the table at this point.
            assertEquals("Could not find historical note", 1L, 
            	DbUtil.getQueryCount(conn,"select count(*) from historicalnote"));
            
            // A fresh VO is requested instead of reusing the first one, so nothing from the 4096
            // expectation carries over. InventoryID and HistoricalNoteID are then added on top of
            // the same asset fields.
            v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
            v.setTransModifier(8192);
            AuditTestHelper.expectAssetBibCopyStuff(v, asset);
            v.setOriginatorUserID(TestPatron.getSiteAdmin(setup.getSiteID())
                .getUserID());
            v.setLocationID(location.getLocationID());
            v.setSiteDeptID(dept.getSiteDeptID());
            v.setCustodianPatronID(custodian.getPatronID());
            v.setCopyStatus(new Long(0));
            v.setAssetCondition(new Integer(
                asset.item.getCopyAssetValue().getCondition()));
            v.setInventoryID(inventory.getPartialID());
            v.setHistoricalNoteID(historicalNote.getHistoricalNoteID());
            v.setAssetTemplateID(new Long(1));

            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
            
            // make copyID goes NULL when there's no asset attached and
            // that assetTemplateID goes null when there's no asset.
            setup.add(bibCopy);
            // Two non-asset copies, a library copy and a textbook copy, each get a modify record.
            // For each, the archive record is checked with null.
            c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            Audit.createAuditCopyModified(c, transModifier,
                now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 
                null, null);
            AuditTestHelper.validateCopyArchiveRecord(
                conn, bibCopy.getCopyID(), null);
                
            setup.add(tbCopy);
            c = Copy.findByPrimaryKey(tbCopy.getCopyID());
            Audit.createAuditCopyModified(c, transModifier,
                now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 
                null, null);
            AuditTestHelper.validateCopyArchiveRecord(
                conn, tbCopy.getCopyID(), null);
        }
        finally
        {
            setup.removeAdds();
        }  
    }             

    /**
     * Verifies that an audit record can be created with a null SiteID 
     */ 
    public void testAllowsNullSiteIDColumn() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteTextbook site = new TestSiteTextbook();
        Timestamp now = TimestampHelper.getNow();
        TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy();
        // The status is set on the fixture before it is added, so the copy is stored as in
        // transit.
        bibCopy.setStatus(CopySpecs.STATUS_IN_TRANSIT);

        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(bibCopy, site);
            
            final Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Only the loaded entity's SiteID is cleared. c.getSiteID() in the next call then
            // passes null as the source site, and the record is expected to keep that null.
            c.setSiteID(null);
            Audit.createAuditCopyTransferred(c, 
                c.getSiteID(), site.getSiteID(), now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                
            // The audit created above is not kept in a variable, so its ID is fetched through
            // getLastID on the Audit table before loading it.
            Long auditID = EntityTestSetup.getLastID(conn, "Audit", "AuditID");
            Audit audit1 = Audit.findByPrimaryKey(auditID);
            assertNull(audit1.getSiteID());
        }
        finally
        {
            setup.removeAdds();
        }   
    }

    /**
     * Creates audit records for inventory scans 
     */ 
    public void testCreateAuditInventoryScan() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestLocation homeLocation = TestLocation.getInstance();
        TestLocation scanLocation = TestLocation.getInstance();
        TestDepartment homeDept = TestDepartment.getInstance();
        TestDepartment checkoutDept = TestDepartment.getInstance();
        TestPatron custodian = TestPatron.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
        TestPartialInventoryHistory inventory = 
            TestPartialInventoryHistory.getInstance(
            	TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
        
        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(homeLocation, site);
            setup.add(scanLocation, site);
            setup.add(homeDept, site);
            setup.add(checkoutDept, site);
            setup.add(custodian, site);
            
            asset.item.setLocationID(homeLocation.getLocationID());
            asset.item.setSiteDeptID(homeDept.getSiteDeptID());
            asset.item.setCustodian(custodian.getPatronID());

            // The inventory is added before the asset and the checkout. The scan record points at
            // it through getPartialID, and the expectation checks it as InventoryID.
            setup.add(inventory, site);
            setup.add(asset, site);
            // The item is out to checkoutDept when scanned. The expectation still names
            // scanLocation, not homeLocation, as LocationID.
            TestCircHelper.checkOutItemToDepartment(
                asset.getCopyID(), checkoutDept.getSiteDeptID());
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            Audit.createAuditInventoryScan(c, 
                inventory.getPartialID(), scanLocation.getLocationID(), now, 
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_INVENTORY_SCAN);
            v.setTransModifier(0);
            v.setBibID(asset.getBibID());
            v.setCopyID(asset.getCopyID());
            // Collection type 4 is the value every asset record in this class expects.
            v.setCollectionType(4);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setLocationID(scanLocation.getLocationID());
            v.setInventoryID(inventory.getPartialID());
            v.setAssetTemplateID(new Long(1));
            AuditTestHelper.validateAudit(conn, v); 
            AuditTestHelper.validateAuditArchiveRecords(conn, v);  
            
            setup.add(bibCopy);
            c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // A library copy with no asset must be rejected: the call has to throw
            // CreateException, and otherwise fail() ends the test.
            try
            {
                Audit.createAuditInventoryScan(c, 
                    inventory.getPartialID(), scanLocation.getLocationID(), 
                    now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                    fail("should not be able to create one of these for non "
                    +    "asset");
            }
            catch (CreateException ex){}

            setup.add(tbCopy);
            c = Copy.findByPrimaryKey(tbCopy.getCopyID());
            // A textbook copy must be rejected in the same way.
            try
            {
                Audit.createAuditInventoryScan(c, 
                    inventory.getPartialID(), scanLocation.getLocationID(), 
                    now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                    fail("should not be able to create one of these for non "
                    +    "asset");
            }
            catch (CreateException ex){}
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Removes a software license copy that is assigned to another item, then checks that exactly
     * one Audit row exists afterward.
     */
    public void testDeleteDoesntGenerateLicenseRemovalForTransfer() throws Exception
    {
        TestAssetAndItem tai = new TestAssetAndItem();

        // getInstance(true) gives the template assigned to the license asset. The same call builds
        // the software template in the other license tests.
        final TestAssetTemplate soft = TestAssetTemplate.getInstance(true);
        TestAssetAndLicense tal = new TestAssetAndLicense();
        
        try
        {
            setup.trackAdds();
            setup.add(soft);
            tal.asset.setAssetTemplateID(soft);
            setup.add(tal);            

            setup.add(tai);
            // Links the license to tai through the connection. With this link in place, the
            // removal below must still leave a single row in Audit.
            tal.assignSoftware(setup.getConnection(), tai.getCopyID());

            
            final Copy c = Copy.findByPrimaryKey(tal.getCopyID());
            // Removal with arguments 1 and 0 and a null originator, for the license copy.
            Audit.createAuditCopyRemoved(c, 
                1, 
                0, 
                TimestampHelper.getNow(),
                null);
            // Counts the whole Audit table, which tearDown emptied after the previous test. The
            // value 1 therefore allows only one record from the fixture setup and the removal
            // together.
            assertEquals(1L, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM AUdit"));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
   /**
    * Creates audit records for a weeded copy that is checked out to a
    * visiting patron
    */
    public void testCreateAuditCopyRemovedWeededWithCheckedOutCopyToVisitingPatron() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite site = new TestSite();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();
        // The due date is seven days after now. It reappears in the expected DateDue and,
        // localized, inside the status text.
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays(now, 7);
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(patron, site);
            setup.add(bibCopy);
            // Both timestamps are passed explicitly, so the stored due date is the known
            // tsOneWeekFromNow and the expectations can use it directly.
            TestCircHelper.checkOutCopy(bibCopy, patron, tsOneWeekFromNow, now);
            Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Called with 0 and 1. The expected record has TransModifier 1, and the removed-copy
            // record has RemoveType 0 and RemoveModifier 1.
            Audit audit = Audit.createAuditCopyRemoved(
                c, 0, 
                1, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_REMOVED);
            v.setTransModifier(1);
            v.setBibID(bibCopy.getBibID());
            v.setCopyID(bibCopy.getCopyID());
            v.setCircTypeID(bibCopy.getCircTypeID());
            v.setPatronTypeID(patron.getPatronTypeID());
            v.setPatronID(patron.getPatronID());
            v.setCollectionType(0);
            v.setDateDue(tsOneWeekFromNow);
            v.setTransactionTargetSiteID(site.getSiteID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setCopyStatus(new Long(100L));
        
            final AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue(audit.getAuditID());
            acrValue.setRemoveType(0);
            acrValue.setRemoveModifier(1);
            // The expected text is built from fixture data: the patron's last-first-middle name,
            // the barcode of its first site patron VO, and the due date in HttpTestUtil's
            // localized form. The expectation thus follows the generated names and the local date
            // format.
            acrValue.setStatusString(
                "Was Checked Out to "
                + patron.getLastFirstMiddleName()
                + " (Student: "
                + patron.getSitePatronVOs().get(0).
                    getPatronBarcode()
                + ") Due "
                + HttpTestUtil.timestampToLocalizedDateString(tsOneWeekFromNow)
                + " -- Weeded");
                
            // Checks run in order: the live Audit row, the AuditCopyRemoved row, then the archive
            // tables.
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditCopyRemoved(acrValue);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Creates audit records for asset removed weeded with asset checked out to visiting location
     */ 
    public void testCreateAuditCopyRemovedWeededWithCheckedOutAssetToVisitingLocation() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestLocation location = TestLocation.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        TestLocation homeLocation = TestLocation.getInstance();
        TestDepartment homeDept = TestDepartment.getInstance();
        TestPatron custodian = TestPatron.getInstance();
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays(now, 7);
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            // The checkout location is added without a site, while the home location and
            // department belong to the asset site. The record keeps the home location in
            // LocationID and the checkout location in CheckoutLocationID.
            setup.add(location);
            setup.add(homeLocation, site);
            setup.add(homeDept, site);
            setup.add(custodian, site);
            
            asset.item.setLocationID(homeLocation.getLocationID());
            asset.item.setSiteDeptID(homeDept.getSiteDeptID());
            asset.item.setCustodian(custodian.getPatronID());
            setup.add(asset, site);
            TestCircHelper.checkOutItemToLocation(asset.getCopyID(), 
                location.getLocationID(), now, tsOneWeekFromNow);
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());
            // Called with 0 and 2. Both the expected TransModifier and the RemoveModifier are 2,
            // and the status text has no patron or due date.
            Audit audit = Audit.createAuditCopyRemoved(
                c, 0, 
                2, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_REMOVED);
            v.setTransModifier(2);
            v.setBibID(asset.getBibID());
            v.setCopyID(asset.getCopyID());
            v.setCollectionType(4);
            v.setDateDue(tsOneWeekFromNow);
            v.setTransactionTargetSiteID(siteID);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setLocationID(homeLocation.getLocationID());
            v.setSiteDeptID(homeDept.getSiteDeptID());
            v.setCheckoutLocationID(location.getLocationID());
            v.setCustodianPatronID(custodian.getPatronID());
            v.setCopyStatus(new Long(100L));
            v.setAssetCondition( new Integer(asset.item.getCopyAssetValue().getCondition()));
            v.setAssetTemplateID(new Long(1));
                
            AuditTestHelper.validateAudit(conn, v);
            final AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue(audit.getAuditID());
            acrValue.setRemoveType(0);
            acrValue.setRemoveModifier(2);
            acrValue.setStatusString("Was Checked Out -- Weeded");
            AuditTestHelper.validateAuditCopyRemoved(acrValue);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Creates audit records for asset removed weeded with asset checked out to visiting department
     */ 
    public void testCreateAuditCopyRemovedWeededWithCheckedOutAssetToVisitingDepartment() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestDepartment dept = TestDepartment.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        TestLocation homeLocation = TestLocation.getInstance();
        TestDepartment homeDept = TestDepartment.getInstance();
        TestPatron custodian = TestPatron.getInstance();
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays(now, 7);
        
        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(dept);
            setup.add(homeLocation, site);
            setup.add(homeDept, site);
            setup.add(custodian, site);
            
            asset.item.setLocationID(homeLocation.getLocationID());
            asset.item.setSiteDeptID(homeDept.getSiteDeptID());
            asset.item.setCustodian(custodian.getPatronID());
            setup.add(asset, site);
            // The item is checked out to a department added without a site. The expectation
            // carries it in CheckoutSiteDeptID, next to the home department in SiteDeptID.
            TestCircHelper.checkOutItemToDepartment(asset.getCopyID(), 
                dept.getSiteDeptID(), now, tsOneWeekFromNow);
            Copy c = Copy.findByPrimaryKey(asset.getCopyID());

            Audit audit = Audit.createAuditCopyRemoved(
                c, 0, 
                2, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_REMOVED);
            v.setTransModifier(2);
            v.setBibID(asset.getBibID());
            v.setCopyID(asset.getCopyID());
            v.setCollectionType(4);
            v.setDateDue(tsOneWeekFromNow);
            v.setTransactionTargetSiteID(siteID);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setLocationID(homeLocation.getLocationID());
            v.setSiteDeptID(homeDept.getSiteDeptID());
            v.setCheckoutSiteDeptID(dept.getSiteDeptID());
            v.setCustodianPatronID(custodian.getPatronID());
            v.setCopyStatus(new Long(100L));
            v.setAssetCondition( new Integer(asset.item.getCopyAssetValue().getCondition()));
            v.setAssetTemplateID(new Long(1));
                
            // The removed-copy expectation is the same as in the visiting-location case: type 0,
            // modifier 2 and the same text.
            final AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue(audit.getAuditID());
            acrValue.setRemoveType(0);
            acrValue.setRemoveModifier(2);
            acrValue.setStatusString("Was Checked Out -- Weeded");
            
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditCopyRemoved(acrValue);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
     

    /**
     * Creates an audit record when a license assigned to an item is removed
     */ 
    public void testCreateAuditCopyRemovedLicense() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem asset = new TestAssetAndItem();
        // The license fixture is built with 4L and true. The software template from
        // getInstance(true) is assigned to it before it is added.
        TestAssetAndLicense license = new TestAssetAndLicense(4L, true);
        TestAssetTemplate software = TestAssetTemplate.getInstance(true);

        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(software);
            setup.add(asset, site);
            license.asset.setAssetTemplateID(software.getAssetTemplateID());
            setup.add(license, site);
            // The license is assigned to the item before removal, so the removed copy is an
            // assigned license.
            license.assignToItem(conn, asset);    
             
            Copy c = Copy.findByPrimaryKey(license.getCopyID());

            // Removal of the license copy with both numeric arguments set to 2.
            Audit.createAuditCopyRemoved(c, 2, 
                2, TimestampHelper.getNow(), 
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());

            // Only the count of rows with TransType 17 is asserted. No column of the record is
            // compared.
            assertEquals("Cannot locate audit record", 1L, 
                DbUtil.getQueryCount(conn, "SELECT count(*) FROM AUDIT WHERE TransType=17"));
        }
        finally
        {
            setup.removeAdds();
        }
    } 
    
    /**
     * Creates FINE CREATED AuditRecord versus VistingPatron
     */ 
    public void testCreateAuditFineCreatedVisitingPatron() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite visitingSite = new TestSite();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestFine fine = null;
        Timestamp now = TimestampHelper.getNow();
        
        try
        {
            setup.trackAdds();
            setup.add(visitingSite);
            setup.add(patron, visitingSite);
            setup.add(bibCopy);
            // createDamaged receives 1000, 100 and 400. The expected record below has Amount 1000
            // and Balance 500.
            fine = TestFine.createDamaged(patron, bibCopy, 1000L, 100L, 400L);
            setup.add(fine);
            
            Fine f = Fine.findByPrimaryKey(fine.getFineID());
            
            // The fine is loaded as an entity first, because the factory takes a Fine rather than
            // the fixture. It is passed with modifier 0 and a null last argument.
            Audit.createAuditFineCreated(
                f, 0, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), null);                

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_FINE_CREATED);
            v.setTransModifier(0);
            v.setBibID(bibCopy.getBibID());
            v.setCopyID(bibCopy.getCopyID()); 
            v.setCircTypeID(bibCopy.getCircTypeID());
            v.setPatronTypeID(patron.getPatronTypeID());
            v.setPatronID(patron.getPatronID());
            v.setCollectionType(0);

            v.setAmount(new Long(1000));
            // Money columns are checked together with the default currency unit.
            v.setCurrencyUnitID(CurrencyUnitSpecs.getDefaultCurrencyUnitID());
            v.setBalance(new Long(500));
        
            // The patron belongs to visitingSite, which becomes TransactionTargetSiteID while
            // SiteID stays the default site.
            v.setPatronEmpowered(false);
            v.setTransactionTargetSiteID(visitingSite.getSiteID());  
            v.setFineID(fine.getFineID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
        
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
        
    /**
     * Records a fine-created audit for a refund on a damaged fine. It expects the refund amount as
     * Amount and its negative as Balance.
     */
    public void testCreateAuditFineCreatedRefund() throws Exception
    {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestSite visitingSite = new TestSite();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestFine fine = null;
        Timestamp now = TimestampHelper.getNow();
        
        try
        {
            setup.trackAdds();
            setup.add(visitingSite);
            setup.add(patron, visitingSite);
            setup.add(bibCopy);
            fine = TestFine.createDamaged(patron, bibCopy, 500L, 0L, 200L);
            setup.add(fine);
            
            Fine f = Fine.findByPrimaryKey(fine.getFineID());
            // The refund is set on the loaded entity only, just before the audit is created. With
            // 200 here, the expected Amount is 200 and the Balance is -200.
            f.setRefundAmount(200L);
            
            // Modifier 131072 is passed and expected unchanged in TransModifier.
            Audit.createAuditFineCreated(
                f, 131072, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), null);                

            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(siteID);
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_FINE_CREATED);
            v.setTransModifier(131072);
            v.setBibID(bibCopy.getBibID());
            v.setCopyID(bibCopy.getCopyID()); 
            v.setCircTypeID(bibCopy.getCircTypeID());
            v.setPatronTypeID(patron.getPatronTypeID());
            v.setPatronID(patron.getPatronID());
            v.setCollectionType(0);

            v.setAmount(new Long(200));
            v.setCurrencyUnitID(CurrencyUnitSpecs.getDefaultCurrencyUnitID());
            v.setBalance(new Long(-200));
        
            v.setPatronEmpowered(false);
            v.setTransactionTargetSiteID(visitingSite.getSiteID());  
            v.setFineID(fine.getFineID());
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
        
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
   
    /**
     * Inserts three audit rows directly, two for the first item and one for the second. It then
     * checks that findByCopyID returns the first item's two rows in insertion order.
     */
    public void testFindByCopyID() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItems asset = new TestAssetAndItems(2);
        TestLocation location = TestLocation.getInstance();
        // Plain audit fixtures. Copy, type, modifier and location are set on them before they are
        // inserted together.
        TestAudit[] audits = TestAudit.createArray(3);
        
        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(location, site);
            setup.add(asset, site);

            audits[0].setCopyID(asset.items[0].getCopyID());
            audits[1].setCopyID(asset.items[1].getCopyID());
            // audits[2] shares item 0 with audits[0], which gives findByCopyID its two matches.
            audits[2].setCopyID(asset.items[0].getCopyID());
            
            for (int i = 0; i < audits.length; i++)
            {
                audits[i].setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
                audits[i].setTransModifier(4096);
                audits[i].setLocationID(location.getLocationID());
            }
            
            setup.add(audits);

            long count = DbUtil.getQueryCount(conn, "SELECT count(*) FROM Audit");
            // Counts all rows in Audit, relying on tearDown having emptied the table. The value 3
            // means the three fixtures are the only rows.
            assertEquals("Should have Audit records", 3L, count);
            
            Collection c = Audit.findByCopyID(asset.items[0].getCopyID());
            assertEquals("num copy", 2, c.size());
            
            // The iterator must return audits[0] before audits[2], so the finder's ordering is
            // part of what is asserted.
            Iterator i = c.iterator();
            assertEquals("bad xaction 1", 
                audits[0].getAuditID(), ((Audit)i.next()).getAuditID());
            assertEquals("bad xaction 2", 
                audits[2].getAuditID(), ((Audit)i.next()).getAuditID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

   
    /**
     * Checks that findLastOriginatorUserIDForModifiedCopy returns, of the two audits on item 0,
     * the later entry audits[2].
     */
    public void testFindLastOriginatorUserIDForModifiedCopy() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItems asset = new TestAssetAndItems(2);
        TestLocation location = TestLocation.getInstance();
        TestAudit[] audits = TestAudit.createArray(3);
        // Three patrons give each audit a distinct originator, so the returned record can be told
        // apart.
        TestPatron[] patron = TestPatron.createArray(3);
        
        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(location, site);
            setup.add(asset, site);
            setup.add(patron, site);

            audits[0].setOriginatorUserID(patron[0].getUserID());
            audits[0].setCopyID(asset.items[0].getCopyID());
            audits[1].setOriginatorUserID(patron[1].getUserID());
            audits[1].setCopyID(asset.items[1].getCopyID());
            audits[2].setOriginatorUserID(patron[2].getUserID());
            audits[2].setCopyID(asset.items[0].getCopyID());
            
            for (int i = 0; i < audits.length; i++)
            {
                audits[i].setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
                audits[i].setTransModifier(32768);
                audits[i].setCopyStatus(new Long(200));
            }
            
            setup.add(audits);

            long count = DbUtil.getQueryCount(conn,
                "SELECT count(*) FROM Audit WHERE transType = 8");
            assertEquals("Should have NO Audit records", 3L, count);
            
            // Item 0 has audits[0] and audits[2]. The result must carry audits[2]'s originator and
            // its copy status, which is 200 as set on all three.
            Audit a = Audit.findLastOriginatorUserIDForModifiedCopy(
                asset.items[0].getCopyID());
            assertEquals("OriginatorID", 
                audits[2].getOriginatorUserID(), a.getOriginatorUserID());
            assertEquals("CopyStatus", 
                audits[2].getCopyStatus(), a.getCopyStatus());
        }
        finally
        {
            setup.removeAdds();
        }
    }
 
    /**
     * Assigns the second asset, the one with a license count of 12, to the first, and checks the
     * audit written with a null note.
     */
    public void testCreateAuditLicenseAssignedWithoutHistoricalNote() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem[] assets = TestAssetAndItem.createArray(2);
        // Only the license copy gets the count of 12. The first asset stays the main copy the
        // record is written for.
        assets[1].item.getCopyAssetValue().setLicensesCount(new Long(12));
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(assets, site);
            
            Copy mainCopy = Copy.findByPrimaryKey(assets[0].item.getCopyID());
            Copy licenseCopy = Copy.findByPrimaryKey(assets[1].item.getCopyID());
            // The main copy fills BibID and CopyID, the license copy fills the TransactionTarget
            // bib and copy, and the site admin is the originator.
            Audit.createAuditLicenseAssigned(
                mainCopy, licenseCopy, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(),
                null);
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_LICENSE_ASSIGNED);
            v.setTransModifier(0);
            v.setBibID(assets[0].getBibID());
            v.setCopyID(assets[0].getCopyID());
            v.setCopyStatus(new Long(0L));
            // Condition 0 and CopyStatus 0 are literal expectations for the untouched asset.
            v.setAssetCondition( new Integer(0));
            v.setCircTypeID(assets[0].item.getCircTypeID());
            v.setCollectionType(4);
            
            v.setTransactionTargetSiteID(site.getSiteID());
            v.setTransactionTargetBibID(assets[1].getBibID());
            v.setTransactionTargetCopyID(assets[1].getCopyID());            
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setAssetTemplateID(new Long(1));    
            AuditTestHelper.validateAudit(conn, v);    
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Same as the previous test, but with a historical note ID passed in. The expected record adds
     * HistoricalNoteID.
     */
    public void testCreateAuditLicenseAssignedWithHistoricalNote() throws Exception
    {
        final Connection conn = setup.getConnection();
        final TestSiteAsset site = new TestSiteAsset();
        final TestAssetAndItem[] assets = TestAssetAndItem.createArray(2);
        assets[1].item.getCopyAssetValue().setLicensesCount(new Long(12));
        final TestHistoricalNote note = TestHistoricalNote.getInstance();
        final Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(assets, site);
            // The note is added under the asset site before the call that stores its ID.
            setup.add(note, site);
            
            Copy mainCopy = Copy.findByPrimaryKey(assets[0].item.getCopyID());
            Copy licenseCopy = Copy.findByPrimaryKey(assets[1].item.getCopyID());
            Audit.createAuditLicenseAssigned(
                mainCopy, licenseCopy, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(),
                note.getHistoricalNoteID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_LICENSE_ASSIGNED);
            v.setTransModifier(0);
            v.setBibID(assets[0].getBibID());
            v.setCopyID(assets[0].getCopyID());
            v.setCopyStatus(new Long(0L));
            v.setAssetCondition( new Integer(0));
            v.setCircTypeID(assets[0].item.getCircTypeID());
            v.setCollectionType(4);
            
            v.setTransactionTargetSiteID(site.getSiteID());
            v.setTransactionTargetBibID(assets[1].getBibID());
            v.setTransactionTargetCopyID(assets[1].getCopyID());            
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            v.setHistoricalNoteID(note.getHistoricalNoteID());
            v.setAssetTemplateID(new Long(1));
                
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            // Audit rows, which hold the note's ID, are removed before removeAdds deletes the note
            // and the assets.
            EntityTestSetup.removeAllAuditRecords();
            setup.removeAdds();
        }
    }

    /**
     * Mirror of the assignment test using createAuditLicenseRemoved. The expected record differs
     * in TransType and has no note.
     */
    public void testCreateAuditLicenseRemoved() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem[] assets = TestAssetAndItem.createArray(2);
        assets[1].item.getCopyAssetValue().setLicensesCount(new Long(12));
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(assets, site);
            
            Copy mainCopy = Copy.findByPrimaryKey(assets[0].item.getCopyID());
            Copy licenseCopy = Copy.findByPrimaryKey(assets[1].item.getCopyID());
            Audit.createAuditLicenseRemoved(
                mainCopy, licenseCopy, now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_LICENSE_REMOVED);
            v.setTransModifier(0);
            v.setBibID(assets[0].getBibID());
            v.setCopyID(assets[0].getCopyID());
            v.setCopyStatus(new Long(0L));
            v.setAssetCondition( new Integer(0));
            v.setCircTypeID(assets[0].item.getCircTypeID());
            v.setCollectionType(4);
            
            v.setTransactionTargetSiteID(site.getSiteID());
            v.setTransactionTargetBibID(assets[1].getBibID());
            v.setTransactionTargetCopyID(assets[1].getCopyID());            
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                
            v.setAssetTemplateID(new Long(1));
 
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }
         
    /**
     * Records a license count change and checks it under the copy-modified type with modifier
     * 4194304.
     */
    public void testCreateAuditLicenseCountChange() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem asset = new TestAssetAndItem();
        asset.item.getCopyAssetValue().setLicensesCount(new Long(12));
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(asset, site);
            
            Copy mainCopy = Copy.findByPrimaryKey(asset.item.getCopyID());
            // Passes -1 and 15. The expectation shows -1 as Amount and 15 as Balance, with the
            // default currency unit.
            Audit.createAuditLicenseCountChange(
                mainCopy, new Long(-1), new Long(15), now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            // Count changes are stored under the copy-modified transaction type. The three count
            // tests use modifiers 4194304, 8388608 and 16777216 with otherwise similar
            // expectations.
            v.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
            v.setTransModifier(4194304);
            v.setBibID(asset.getBibID());
            v.setCopyID(asset.getCopyID());
            v.setCopyStatus(new Long(0L));
            v.setAssetCondition( new Integer(0));
            v.setCircTypeID(asset.item.getCircTypeID());
            v.setCollectionType(4);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                
            v.setAmount(new Long(-1));
            v.setCurrencyUnitID(CurrencyUnitSpecs.getDefaultCurrencyUnitID());
            v.setBalance(new Long(15));
            v.setAssetTemplateID(new Long(1));
            
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Count change to unlimited: the single value 15 is passed and lands in Balance, with modifier
     * 8388608 and no Amount or currency unit expected.
     */
    public void testCreateAuditLicenseCountChangeToUnlimited() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem asset = new TestAssetAndItem();
        asset.item.getCopyAssetValue().setLicensesCount(new Long(12));
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(asset, site);
            
            Copy mainCopy = Copy.findByPrimaryKey(asset.item.getCopyID());
            Audit.createAuditLicenseCountChangeToUnlimited(
                mainCopy, new Long(15), now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
            v.setTransModifier(8388608);
            v.setBibID(asset.getBibID());
            v.setCopyID(asset.getCopyID());
            v.setCopyStatus(new Long(0L));
            v.setAssetCondition( new Integer(0));
            v.setCircTypeID(asset.item.getCircTypeID());
            v.setCollectionType(4);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                
            v.setBalance(new Long(15));
            v.setAssetTemplateID(new Long(1));
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Count change from unlimited: the same shape as the to-unlimited test, with modifier 16777216
     * and Balance 15.
     */
    public void testCreateAuditLicenseCountChangeFromUnlimited() throws Exception
    {   
        Connection conn = setup.getConnection();
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem asset = new TestAssetAndItem();
        asset.item.getCopyAssetValue().setLicensesCount(new Long(12));
        Timestamp now = TimestampHelper.getNow();

        try
        {
            setup.trackAdds();
            setup.add(site); 
            setup.add(asset, site);
            
            Copy mainCopy = Copy.findByPrimaryKey(asset.item.getCopyID());
            Audit.createAuditLicenseCountChangeFromUnlimited(
                mainCopy, new Long(15), now,
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
            v.setTransModifier(16777216);
            v.setBibID(asset.getBibID());
            v.setCopyID(asset.getCopyID());
            v.setCopyStatus(new Long(0L));
            v.setAssetCondition( new Integer(0));
            v.setCircTypeID(asset.item.getCircTypeID());
            v.setCollectionType(4);
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
                
            v.setBalance(new Long(15));
            v.setAssetTemplateID(new Long(1));
            AuditTestHelper.validateAudit(conn, v);
            AuditTestHelper.validateAuditArchiveRecords(conn, v);
        }
        finally
        {
            setup.removeAdds();
        }      
    }
    
    /**
     * Checks that checking out an asset writes an audit carrying the asset's template ID, here a
     * template added under parent ID 1.
     */
    public void testAssetTemplateID() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteAsset assetSite = new TestSiteAsset();
        TestAssetAndItem assetItem = new TestAssetAndItem();
        TestPatron patron = TestPatron.getInstance();
        TestAssetTemplate computer = TestAssetTemplate.getInstance();
        Long rootID = new Long(1);

        try
        {
            setup.trackAdds();         
            setup.add(assetSite); 
            // The parent is set before the template is added, so it is stored with it.
            computer.setParentID(rootID);
            setup.add(computer, assetSite);
            
            assetItem.asset.setAssetTemplateID(computer.getAssetTemplateID());
            
            setup.add(assetItem, assetSite);
            setup.add(patron, assetSite);
            
            // Baseline: no rows of TransType 1 exist before the checkout, so the row counted
            // afterward came from the checkout.
            assertEquals("Should not have any checkout audit records", 0L, 
                DbUtil.getQueryCount(conn, 
                "SELECT COUNT (*) FROM Audit WHERE TransType = 1"));
            
            // The checkout helper, not a direct Audit call, produces the audit counted below.
            TestCircHelper.checkOutCopy(assetItem, patron);
            
            assertEquals("Should have audit with computer template", 1L, 
                DbUtil.getQueryCount(conn, "SELECT COUNT (*) FROM Audit WHERE TransType = 1" 
                    + " AND AssetTemplateID = " + computer.getAssetTemplateID()));
        }
        finally
        {
            setup.removeAdds();
        } 
    }
        
    /**
     * Verify WasSoftware is set when removing a license item but not
     * when removing a normal item.
     * @throws Exception
     */
    public void testCreateAuditCopyRemovedSoftware() throws Exception{

      Connection conn = setup.getConnection();
      TestSiteAsset site = new TestSiteAsset();
      TestAssetAndItem asset = new TestAssetAndItem();
      TestAssetAndLicense license = new TestAssetAndLicense(4L, true);
      TestAssetTemplate software = TestAssetTemplate.getInstance(true);
      Timestamp now = TimestampHelper.getNow();
      
      try{
          setup.trackAdds();
          setup.add(site); 
          setup.add(software);
          setup.add(asset, site);
          license.asset.setAssetTemplateID(software.getAssetTemplateID());
          setup.add(license, site);
          
          // The first removal is for the plain asset. It must produce no AuditCopyRemoved row with
          // WasSoftware=1 for its AuditID.
          Copy c = Copy.findByPrimaryKey(asset.getCopyID());
          Audit audit = Audit.createAuditCopyRemoved(
              c, 0, 
              1, now,
              TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());     
          
          assertEquals("this was not software", 0L, DbUtil.getQueryCount(conn, 
                  "SELECT COUNT(*) FROM AuditCopyRemoved WHERE WasSoftware=1 AND auditID=" + audit.getAuditID()));
          
          // The second removal is for the license copy whose template came from getInstance(true).
          // Its AuditCopyRemoved row must have WasSoftware=1.
          c = Copy.findByPrimaryKey(license.getCopyID());
          audit = Audit.createAuditCopyRemoved(
                  c, 0, 
                  1, now,
                  TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());    
          
          assertEquals("this was software", 1L, DbUtil.getQueryCount(conn, 
                  "SELECT COUNT(*) FROM AuditCopyRemoved WHERE WasSoftware=1 AND auditID=" + audit.getAuditID()));
      }finally
      {
        setup.removeAdds();
      }
    }
    
    /**
     * Records a component being added to a kit. The record belongs to the kit copy and names the
     * component as its target.
     */
    public void testCreateAuditKitAddComponent() throws Exception
    {
    	final Connection conn = setup.getConnection();
    	final Timestamp now = TimestampHelper.getNow();
        
    	try {
    		setup.trackAdds();
    		final TestSiteAsset site = new TestSiteAsset();
    		setup.add(site);
			final TestAssetAndItem assetItem = new TestAssetAndItem();
			setup.add(assetItem, site);
			final TestAssetTemplate kitTemplate = TestAssetTemplate.getInstance();
                        // The template is flagged as a kit before it is added, and the kit asset
                        // then takes its ID.
                        kitTemplate.setKit(true);
			setup.add(kitTemplate, site);
			final TestAssetAndItem kit = new TestAssetAndItem();
			kit.asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
			setup.add(kit, site);
    		// The item is linked to the kit as a component before the audit call.
    		setup.add(new TestAssetKitComponent(kit, assetItem));
    		
    		final Copy c = Copy.findByPrimaryKey(assetItem.getCopyID());
    		final Copy k = Copy.findByPrimaryKey(kit.getCopyID());
    		// The kit copy is the first argument and the component the second.
    		// createAuditComponentAssignedToKit takes them the other way round.
    		final Audit audit = Audit.createAuditKitAddComponent(k, c, now, 
                            TestPatron.getSiteAdmin(site).getUserID());
    		
                final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
                v.setSiteID(site.getSiteID());
                v.setCreated(now);
                v.setTransType(AuditSpecs.TRANS_KIT_COMPONENT_ADDED);
                v.setTransModifier(0);
                v.setBibID(kit.getBibID());
                v.setCopyID(kit.getCopyID());
                v.setCircTypeID(k.getCircTypeID());
                v.setCopyStatus(new Long(k.getStatus()));
                v.setTransactionTargetSiteID(assetItem.item.getSiteID());
                v.setTransactionTargetBibID(assetItem.getBibID());
                v.setTransactionTargetCopyID(assetItem.getCopyID()); 
                v.setCollectionType(4);
                v.setOriginatorUserID(
                    TestPatron.getSiteAdmin(site).getUserID());
                // AssetTemplateID here is the kit template, since the record is on the kit copy.
                // The component-side tests expect 1.
                v.setAssetTemplateID(kitTemplate.getAssetTemplateID());    
                // This validateAudit overload takes the AuditID returned by the create call,
                // instead of a connection.
                AuditTestHelper.validateAudit(audit.getAuditID(), v);    
                
                AuditTestHelper.validateAuditArchiveRecords(conn, v);

                
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Records a component being assigned to a kit, from the component's side.
     */
    public void testCreateAuditComponentAssignedToKit() throws Exception
    {
    	final Connection conn = setup.getConnection();
    	final Timestamp now = TimestampHelper.getNow();
        
    	try {
    		setup.trackAdds();
    		final TestSiteAsset site = new TestSiteAsset();
    		setup.add(site);
			final TestAssetAndItem assetItem = new TestAssetAndItem();
			setup.add(assetItem, site);
			final TestAssetTemplate kitTemplate = TestAssetTemplate.getInstance();
                        kitTemplate.setKit(true);
			setup.add(kitTemplate, site);
			final TestAssetAndItem kit = new TestAssetAndItem();
			kit.asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
			setup.add(kit, site);
    		setup.add(new TestAssetKitComponent(kit, assetItem));
    		
    		final Copy c = Copy.findByPrimaryKey(assetItem.getCopyID());
    		final Copy k = Copy.findByPrimaryKey(kit.getCopyID());
    		final Audit audit = Audit.createAuditComponentAssignedToKit(c, k, now, 
                            TestPatron.getSiteAdmin(site).getUserID());
    		
                final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
                v.setSiteID(site.getSiteID());
                v.setCreated(now);
                v.setTransType(AuditSpecs.TRANS_COMPONENT_ASSIGNED_TO_KIT);
                v.setTransModifier(0);
                // Bib, copy, circ type and status now come from the component, and the
                // TransactionTarget fields come from the kit.
                v.setBibID(assetItem.getBibID());
                v.setCopyID(assetItem.getCopyID());
                v.setCircTypeID(c.getCircTypeID());
                v.setCopyStatus(new Long(c.getStatus()));
                v.setTransactionTargetSiteID(k.getSiteID());
                v.setTransactionTargetBibID(kit.getBibID());
                v.setTransactionTargetCopyID(kit.getCopyID()); 
                v.setCollectionType(4);
                v.setOriginatorUserID(
                    TestPatron.getSiteAdmin(site).getUserID());
                v.setAssetTemplateID(new Long(1));    
                AuditTestHelper.validateAudit(audit.getAuditID(), v);    
                
                AuditTestHelper.validateAuditArchiveRecords(conn, v);

                
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    public void testCreateAuditKitRemoveComponent() throws Exception
    {
    	final Connection conn = setup.getConnection();
    	final Timestamp now = TimestampHelper.getNow();
        
    	try {
    		setup.trackAdds();
    		final TestSiteAsset site = new TestSiteAsset();
    		setup.add(site);
			final TestAssetAndItem assetItem = new TestAssetAndItem();
			setup.add(assetItem, site);
			final TestAssetTemplate kitTemplate = TestAssetTemplate.getInstance();
                        kitTemplate.setKit(true);
			setup.add(kitTemplate, site);
			final TestAssetAndItem kit = new TestAssetAndItem();
			kit.asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
			setup.add(kit, site);
    		setup.add(new TestAssetKitComponent(kit, assetItem));
    		
    		final Copy c = Copy.findByPrimaryKey(assetItem.getCopyID());
    		final Copy k = Copy.findByPrimaryKey(kit.getCopyID());
    		// The kit-side removal audit is written while the kit component link is still in
    		// place. The test checks only the audit row, not the link.
    		final Audit audit = Audit.createAuditKitRemoveComponent(k, c, now, 
                            TestPatron.getSiteAdmin(site).getUserID());
    		
                final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
                v.setSiteID(site.getSiteID());
                v.setCreated(now);
                v.setTransType(AuditSpecs.TRANS_KIT_COMPONENT_REMOVED);
                v.setTransModifier(0);
                v.setBibID(kit.getBibID());
                v.setCopyID(kit.getCopyID());
                v.setCircTypeID(k.getCircTypeID());
                v.setCopyStatus(new Long(k.getStatus()));
                v.setTransactionTargetSiteID(assetItem.item.getSiteID());
                v.setTransactionTargetBibID(assetItem.getBibID());
                v.setTransactionTargetCopyID(assetItem.getCopyID()); 
                v.setCollectionType(4);
                v.setOriginatorUserID(
                    TestPatron.getSiteAdmin(site).getUserID());
                v.setAssetTemplateID(kitTemplate.getAssetTemplateID());    
                AuditTestHelper.validateAudit(audit.getAuditID(), v);    
                
                AuditTestHelper.validateAuditArchiveRecords(conn, v);

                
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Component-side unassignment, the mirror of testCreateAuditComponentAssignedToKit with the
     * unassigned transaction type.
     */
    public void testCreateAuditComponentUnassignedFromKit() throws Exception
    {
    	final Connection conn = setup.getConnection();
    	final Timestamp now = TimestampHelper.getNow();
        
    	try {
    		setup.trackAdds();
    		final TestSiteAsset site = new TestSiteAsset();
    		setup.add(site);
			final TestAssetAndItem assetItem = new TestAssetAndItem();
			setup.add(assetItem, site);
			final TestAssetTemplate kitTemplate = TestAssetTemplate.getInstance();
                        kitTemplate.setKit(true);
			setup.add(kitTemplate, site);
			final TestAssetAndItem kit = new TestAssetAndItem();
			kit.asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
			setup.add(kit, site);
    		setup.add(new TestAssetKitComponent(kit, assetItem));
    		
    		final Copy c = Copy.findByPrimaryKey(assetItem.getCopyID());
    		final Copy k = Copy.findByPrimaryKey(kit.getCopyID());
    		final Audit audit = Audit.createAuditComponentUnassignedFromKit(c, k, now, 
                            TestPatron.getSiteAdmin(site).getUserID());
    		
                final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
                v.setSiteID(site.getSiteID());
                v.setCreated(now);
                v.setTransType(AuditSpecs.TRANS_COMPONENT_UNASSIGNED_FROM_KIT);
                v.setTransModifier(0);
                v.setBibID(assetItem.getBibID());
                v.setCopyID(assetItem.getCopyID());
                v.setCircTypeID(c.getCircTypeID());
                v.setCopyStatus(new Long(c.getStatus()));
                v.setTransactionTargetSiteID(k.getSiteID());
                v.setTransactionTargetBibID(kit.getBibID());
                v.setTransactionTargetCopyID(kit.getCopyID()); 
                v.setCollectionType(4);
                v.setOriginatorUserID(
                    TestPatron.getSiteAdmin(site).getUserID());
                v.setAssetTemplateID(new Long(1));    
                AuditTestHelper.validateAudit(audit.getAuditID(), v);    
                
                AuditTestHelper.validateAuditArchiveRecords(conn, v);

                
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Checks a state-site removal audit where a ReturnID is passed.
     */
    public void testCreateAuditWithReturnID() throws Exception
    {
    	final Connection conn = setup.getConnection();
    	final Timestamp now = TimestampHelper.getNow();
        
    	try {
    		setup.trackAdds();
    		final TestSiteTextbook site = new TestSiteTextbook();
    		setup.add(site);
			final TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
			setup.add(bib, site);
			final TestStateParticipatingSite sps = TestStateParticipatingSite.getInstance();
			setup.add(sps);
    		
    		final Copy c = Copy.findByPrimaryKey(bib.getCopyID());
    		// Traced against the expectation: the null fourth argument leaves OriginatorUserID
    		// null, and 13, 6 and 100 become TransModifier, ReturnID and Amount.
    		final Audit audit = Audit.createAuditCopyRemoved(c, 
                            now, sps.getStateSiteID(), 
                            null, 13, new Long(6), new Long(100));
    		
                final AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
                v.setSiteID(site.getSiteID());
                v.setCreated(now);
                v.setTransType(AuditSpecs.TRANS_COPY_REMOVED);
                v.setTransModifier(13);
                v.setBibID(bib.getBibID());
                v.setCopyID(bib.getCopyID());
                v.setCircTypeID(c.getCircTypeID());
                v.setCopyStatus(new Long(c.getStatus()));
                // All three TransactionTarget fields and AssetTemplateID are expected null for
                // this textbook copy removed at state level.
                v.setTransactionTargetSiteID(null);
                v.setTransactionTargetBibID(null);
                v.setTransactionTargetCopyID(null); 
                v.setCollectionType(1);
                v.setOriginatorUserID(null);
                v.setAssetTemplateID(null);    
                v.setReturnID(new Long(6));
                v.setAssetCondition( new Integer(0));
                v.setStateSiteID(sps.getStateSiteID());
                v.setAmount(new Long(100));
                v.setCurrencyUnitID(CurrencyUnitSpecs.getDefaultCurrencyUnitID());
               
                AuditTestHelper.validateAudit(audit.getAuditID(), v);    
                
                AuditTestHelper.validateAuditArchiveRecords(conn, v);

                
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Creates audit records for copy modifications before and after the
     * copy has a PatronID.
     */ 
    public void testCreateAuditCopyModifiedSavePatronID() throws Exception
    {
        Connection conn = setup.getConnection();
        TestSiteTextbook site = new TestSiteTextbook();
        
        Timestamp now = TimestampHelper.getNow();
        TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
        
        
        try
        {
            setup.trackAdds();
            setup.add(site); 

            setup.add(tbCopy, site);
            // The same modifier, 32768, is used for both calls.
            int transModifier = 32768;
            
            // The copy has no patron yet, so the first audit has no PatronID.
            Copy c = Copy.findByPrimaryKey(tbCopy.getCopyID());
            Audit.createAuditCopyModified(c, transModifier,
                now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 
                null, null);

            
            AuditVO v = (AuditVO) EJBHelper.getVO(AuditVO.class);
            v.setSiteID(site.getSiteID());
            v.setCreated(now);
            v.setPatronID(null);
            v.setTransType(AuditSpecs.TRANS_COPY_MODIFIED);
            v.setTransModifier(32768);
            // expectTextbookBibCopyStuff fills the textbook's bib and copy columns, as the asset
            // and library helpers do in the other tests.
            AuditTestHelper.expectTextbookBibCopyStuff(v, tbCopy);
            
            v.setAssetCondition(new Integer(0));
            v.setOriginatorUserID(
                TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());            
            
            v.setCopyStatus(new Long(0L));
            AuditTestHelper.validateAudit(conn, v);  
            AuditTestHelper.validateCopyArchiveRecord(conn, tbCopy.getCopyID(), null);

            // Now create another one that 'should' result in the PatronID being populated.  This will NOT 
            // change the existing record, but will result in a second entry 
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron, site);
            // The patron is set on the Copy entity and on the expectation together, so the second
            // record is checked with the patron present.
            c.setPatronID(patron.getPatronID());
            v.setPatronID(patron.getPatronID());
            
            Audit.createAuditCopyModified(c, transModifier,
                now, TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 
                null, null);

                // The same VO, now carrying the patron, is validated after the second call.
                AuditTestHelper.validateAudit(conn, v);
           
        }
        finally
        {
            setup.removeAdds();
        }  
    }        

    //
    // infrastructure
    //
    public static void main(String args[]) throws Exception
    {
        // Logging is configured before the runner starts, and the runner is then given this
        // class's name.
        DestinyConfigurator.configure();
        String[] testCaseName = { AuditDPOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);    
    }

    /**
     * Builds the suite and stores the wrapper in the static setup before returning it. setup is
     * therefore set whenever tests are obtained through this method.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A newly created TestSuite holds no tests, so countTestCases() < 1 is true on every call.
        // The suite is always built by getSpecificTestMethods, whether or not test_type is set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            newSuite = getSpecificTestMethods(AuditDPOTest.class);   
        
        // EntityTestSetup wraps the suite and becomes the shared setup used by the tests and
        // tearDown.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}

package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictAssetPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictAssetPartialInventoryHistoryVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * @purpose Object create for state-wide inventory testing
 */

public abstract class TestDistrictPartialInventoryHistory extends DistrictAssetPartialInventoryHistoryVO implements ITestWrapper {

    /**
     * Value 0 for an inventory option; nothing in this class reads it.
     */
    public static final int INVENTORY_OPTION_DO_NOTHING = 0;

    /**
     * When set, remove() deletes the partial inventory records for this state inventory only in
     * this member database. It takes precedence over allDistricts.
     */
    private String districtDatabaseForCleanup;
    /**
     * Set only by the overload of createStateWideInventory that takes no member list. It makes
     * remove() clean partial records in every consortium member.
     */
    private boolean allDistricts;

    public TestDistrictPartialInventoryHistory()
    {
        super();
    }

    public static TestDistrictPartialInventoryHistory getInstance()
    {
        return (TestDistrictPartialInventoryHistory) EJBHelper.getVO(TestDistrictPartialInventoryHistory.class);
    }

    /**
     * Generates a new instance of TestDistrictPartialInventoryHistory that's not bound to any EntityBean.
     * 
     * @param startedByUserID
     *            the user who started the state inventory.
     * @param collectionType
     *            the collection type of the inventory.
     * @return the new test state inventory with parameters set.
     */
    public static TestDistrictPartialInventoryHistory getInstance(Long startedByUserID, int collectionType)
    {
        // The VO is built here but not persisted; setup.add or add() creates the row. The random
        // 10-character name keeps each test inventory distinct.
        TestDistrictPartialInventoryHistory tdpih = (TestDistrictPartialInventoryHistory) EJBHelper.getVO(TestDistrictPartialInventoryHistory.class);
        tdpih.setDateStarted(TimestampHelper.getNow());
        String name = RandomHelper.getChars(10);
        tdpih.setName(name);
        tdpih.setNameSortKey(StringHelper.makeSortKey(name, 90));
        tdpih.setDateEnded(null);
        tdpih.setStartedByUserID(startedByUserID);
        tdpih.setCollectionType(collectionType);
        // Barcoded copies default to true, so add() never needs its fallback for instances built
        // here.
        tdpih.setCheckInOnScan(true);
        tdpih.setIncludeCopiesWithBarcodes(true);
        return tdpih;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        // A collection type 1 inventory with none of the three include flags set falls back to
        // barcoded copies and prints a warning instead of failing. The flag change persists on
        // this VO.
        if (1 == getCollectionType() && !isIncludeConsumables() && !isIncludeCopiesWithoutBarcodes() && !isIncludeCopiesWithBarcodes())
        {
            setIncludeCopiesWithBarcodes(true);
            System.out
                .println("Warning: no flags set for what to include assuming barcoded copies only. Please fix");

        }
        // siteID and conn are not used; the entity is created from this VO in the current district
        // context.
        DistrictAssetPartialInventoryHistory dapih = DistrictAssetPartialInventoryHistory.create(this);
        // Copies the created entity back so getDistrictPartialID() returns the generated key for
        // remove() and reloadFromEntity().
        EntityHelper.copyPropertiesForTestingOnly(this, dapih.getDistrictAssetPartialInventoryHistoryValue());
    }

    @Override
    public void remove()
    {
        // The member loops below switch the thread's district context, so the original is saved
        // here and restored in finally.
        DistrictContext origContext = UserContext.getMyThreadUserContext().getDistrictContext();
        java.sql.Connection conn = null;
        try
        {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            // Clears every TextbookLedger row, not only rows tied to this inventory. The cache is
            // invalidated because the SQL delete bypasses cached entities.
            String sql = "DELETE FROM TextbookLedger";
            DbUtilCommon.executeUpdateNoThrow(conn, sql);
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookLedger");

            DistrictAssetPartialInventoryHistory districtInvHistory = DistrictAssetPartialInventoryHistory.findByPrimaryKey(getDistrictPartialID());
            // The ID is read before removal; the entity is gone afterwards.
            Long stateInventoryID = districtInvHistory.getDistrictPartialID();
            EJBHelper.removeNoThrow(districtInvHistory);

            // With neither field set, only the state-level row is removed and member partial
            // records stay.
            if (districtDatabaseForCleanup != null)
            {
                EntityTestSetup.useConsortiumMember(districtDatabaseForCleanup);
                removePartialsForStateInventoryID(stateInventoryID);
            }
            else
                if (allDistricts)
                {
                    EntityTestSetup.useConsortium();
                    Collection coll = ConsortiumMember.findAll();
                    Iterator consortiumIter = coll.iterator();

                    while (consortiumIter.hasNext())
                    {
                        ConsortiumMember cm = (ConsortiumMember) consortiumIter.next();
                        EntityTestSetup.useConsortiumMember(cm.getDatabaseName());
                        removePartialsForStateInventoryID(stateInventoryID);
                    }
                }
        }
        catch (Exception ex)
        {
            // ignore
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
            UserContext.getMyThreadUserContext().setDistrictContext(origContext);
        }
    }

    /**
     * EJB method for removing the PartialInventoryHistory records corresponding to a given state inventory.
     * 
     * @param stateInventoryID
     *            the ID of the state inventory to remove corresponding PartialInventoryHistory records for.
     * @throws Exception
     *             exception if fails to remove all corresponding PartialInventoryHistory records
     */
    private void removePartialsForStateInventoryID(Long stateInventoryID) throws Exception
    {
        Collection<ConfigSite> coll = ConfigSite.findAll();
        for (ConfigSite cs : coll)
        {
            // Runs in whatever member context the caller selected. A site without a matching
            // record makes the finder or remove throw, which ends the loop for the remaining
            // sites.
            PartialInventoryHistory pih = PartialInventoryHistory.findByStateInventoryIDAndSiteID(stateInventoryID, cs.getSiteID());
            pih.remove();
        }
    }

    public void reloadFromEntity() throws Exception
    {
        // Refreshes this VO from the stored row, picking up changes made through the entity, such
        // as stateInventoryID.
        DistrictAssetPartialInventoryHistory districtInvHistory = DistrictAssetPartialInventoryHistory.findByPrimaryKey(getDistrictPartialID());
        EntityHelper.copyPropertiesForTestingOnly(this, districtInvHistory.getDistrictAssetPartialInventoryHistoryValue());
    }

    @Override
    public String getCleanupName()
    {
        return "District Partial Inventory History";
    }

    @Override
    public boolean isDistrictObject()
    {
        return false;
    }

    /**
     * Removes all district partial inventory histories and corresponding state inventory histories.
     * 
     * @throws Exception
     *             if fails to remove all district partial inventory histories. Note that this is not good practice and
     *             only to be used when some none test object dependency is causing the object to be remain in the
     *             database.
     */
    public static void removeAllDistrictPartialInventoryHistories() throws Exception
    {
        // Removes rows across all inventories and does not use this class's cleanup fields.
        java.sql.Connection conn = null;
        try
        {
            // Order: ledger rows, then partial records linked to a district partial, then district
            // partials. Each statement ignores its own failure, so later deletes still run.
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            String sql = "DELETE FROM TextbookLedger";
            DbUtilCommon.executeUpdateNoThrow(conn, sql);

            // Partial inventory histories with a null districtPartialID are kept.
            sql = "DELETE FROM PartialInventoryHistory WHERE districtPartialID IS NOT NULL";
            DbUtilCommon.executeUpdateNoThrow(conn, sql);

            sql = "DELETE FROM DistrictAssetPartialInventoryHistory";
            DbUtilCommon.executeUpdateNoThrow(conn, sql);

            // The rows were removed by SQL, so cached entities for all three types are dropped to
            // keep finders from returning stale rows.
            EJBHelper.invalidateEntityCache(PartialInventoryHistory.class);
            EJBHelper.invalidateEntityCache(DistrictAssetPartialInventoryHistory.class);
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookLedger");
        }
        finally
        {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /**
     * Creates a state wide inventory for a state-wide inventory test. Builds a DistrictAssetPartialInventoryHistory
     * object in the state repository and one 'read only copy' in each participating consortium district.
     * 
     * @param setup
     *            an initialized entity test setup.
     * @param tsr
     *            the test state repository to build the state inventory in.
     * @param tcm
     *            the test district consortium to build the state inventory for.
     * @param siteID
     *            the site IDs, one per consortium member.
     * @param includeCheckouts
     *            whether or not to include checked out copies within the state-wide inventory.
     * @param accountedForSince
     *            a timestamp for crossing all copies that been accounted for since the date in the state-wide
     *            inventory.
     * @param createdByUserIDMayBeNull
     *            the user who created the state-wide inventory.
     * @param inventoryName
     *            the name of the state-wide and corresponding district inventories.
     * @param inventoryFacadeSpecsLocationOption
     *            any state facade specs option valid for the state-wide inventory facade specs (location option).
     * @param checkInOnScan
     *            what the state inventory should do with items when scanned; items are checked in when this is
     *            <code>CHECK_IN_COPY</code>.
     * @return the test state-wide inventory for further testing.
     */
    public static TestDistrictPartialInventoryHistory createStateWideInventory(EntityTestSetup setup,
                                                                               TestStateRepository tsr,
                                                                               TestConsortiumMember tcm[], Long siteID[], boolean includeCheckouts,
                                                                               Timestamp accountedForSince, Long createdByUserIDMayBeNull, String inventoryName,
                                                                               int inventoryFacadeSpecsLocationOption,
                                                                               TestPartialInventoryHistory.OnScan checkInOnScan) throws Exception
    {
        // Defaults: barcoded copies on, copies without barcodes off, and dateStarted left as the
        // creation time from getInstance.
        return createStateWideInventory(setup, tsr, tcm, siteID, includeCheckouts, accountedForSince, createdByUserIDMayBeNull, inventoryName, inventoryFacadeSpecsLocationOption, checkInOnScan, true, false, null);
    }
    public static TestDistrictPartialInventoryHistory createStateWideInventory(EntityTestSetup setup,
                                                                               TestStateRepository tsr,
                                                                               TestConsortiumMember tcm[], Long siteID[], boolean includeCheckouts,
                                                                               Timestamp accountedForSince, Long createdByUserIDMayBeNull, String inventoryName,
                                                                               int inventoryFacadeSpecsLocationOption,
                                                                               TestPartialInventoryHistory.OnScan checkInOnScan,boolean includeCopiesWithBarcodes, boolean includeCopiesWithoutBarcodes, Timestamp dateStarted) throws Exception
    {
        // The state-level record is built in the state repository.
        EntityTestSetup.useConsortiumMember(tsr);

        // Only CHECK_IN_COPY gives true; null or any other OnScan value gives false.
        boolean bCheckInOnScan = TestPartialInventoryHistory.OnScan.CHECK_IN_COPY.equals(checkInOnScan);

        TestDistrictPartialInventoryHistory tdpih = getInstance(createdByUserIDMayBeNull, 1);
        // The state-level record always includes barcoded copies. The includeCopies parameters
        // apply only to the per-site partial records.
        tdpih.setIncludeCopiesWithBarcodes(true);
        // An empty name keeps the random one, so every record created below shares one name.
        if (StringHelper.isEmpty(inventoryName))
        {
            inventoryName = tdpih.getName();
        }
        else
        {
            tdpih.setName(inventoryName);
        }
        setup.add(tdpih);
        // The state inventory ID is the row's own primary key, so it can be set only after the add
        // has generated it.
        DistrictAssetPartialInventoryHistory dpih = DistrictAssetPartialInventoryHistory.findByPrimaryKey(tdpih.getDistrictPartialID());
        Long stateInvID = dpih.getDistrictPartialID();
        dpih.setStateInventoryID(dpih.getDistrictPartialID());
        dpih.setCheckInOnScan(bCheckInOnScan);
        // Only the entity is updated. The returned tdpih keeps its earlier stateInventoryID and
        // checkInOnScan until reloadFromEntity() is called.
        dpih = EJBHelper.update(dpih);

        // The arrays are parallel: tcm[x] pairs with siteID[x]. The check runs after the state
        // record has already been added.
        Assert.assertEquals("The number of consortium members and siteIds must match!", tcm.length, siteID.length);

        // Each pair gets two partial records. One sits in the state repository and points at the
        // state district partial. The other sits in the member database and points at that
        // member's district partial.
        for (int x = 0; x < tcm.length; x++)
        {
            // The previous iteration left the member context active, so the state repository is
            // selected again.
            EntityTestSetup.useConsortiumMember(tsr);
            TestPartialInventoryHistory tpih = TestPartialInventoryHistory.getInstance(createdByUserIDMayBeNull, 1);
            tpih.setAccountedForSince(accountedForSince);
            tpih.setIncludeCheckedOutItems(includeCheckouts);
            tpih.setStateLimiter(2);
            tpih.setSiteID(siteID[x]);
            tpih.setStateInventoryID(stateInvID);
            tpih.setDistrictPartialID(dpih.getDistrictPartialID());
            tpih.setMemberID(tcm[x].getMemberID());
            tpih.setInventoryLocationSelection(inventoryFacadeSpecsLocationOption);
            tpih.setName(inventoryName);
            tpih.setCheckInOnScan(bCheckInOnScan);
            tpih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
            tpih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);

            // A null dateStarted keeps the creation time set by getInstance.
            if (dateStarted != null)
            {
                tpih.setDateStarted(dateStarted);
            }

            setup.add(tpih, siteID[x]);

            // The rest of the iteration writes into the member's database.
            EntityTestSetup.useConsortiumMember(tcm[x]);

            Long distPartID = null;
            try
            {
                DistrictAssetPartialInventoryHistory dapih = DistrictAssetPartialInventoryHistory
                    .findByStateInventoryID(dpih.getDistrictPartialID());
                distPartID = dapih.getDistrictPartialID();
            }
            catch (FinderException fe)
            {
                // Made only when none exists yet. Adding it through setup means setup's cleanup
                // covers it.
                TestDistrictPartialInventoryHistory tdpih2 = getInstance(null, 1);
                tdpih2.setIncludeCopiesWithBarcodes(true);
                tdpih2.setName(inventoryName);
                tdpih2.setStateInventoryID(dpih.getDistrictPartialID());
                tdpih2.setCheckInOnScan(bCheckInOnScan);
                setup.add(tdpih2, siteID[x]);
                distPartID = tdpih2.getDistrictPartialID();
            }

            // The member-side partial has no creating user and points at the member's own district
            // partial.
            tpih = TestPartialInventoryHistory.getInstance(null, 1);
            tpih.setDistrictPartialID(distPartID);
            tpih.setAccountedForSince(accountedForSince);
            tpih.setIncludeCheckedOutItems(includeCheckouts);
            tpih.setStateLimiter(2);
            tpih.setSiteID(siteID[x]);
            tpih.setStateInventoryID(stateInvID);
            tpih.setMemberID(tcm[x].getMemberID());
            tpih.setInventoryLocationSelection(inventoryFacadeSpecsLocationOption);
            tpih.setName(inventoryName);
            tpih.setCheckInOnScan(bCheckInOnScan);
            tpih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
            tpih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);
            if (dateStarted != null)
            {
                tpih.setDateStarted(dateStarted);
            }

            setup.add(tpih, siteID[x]);

        }

        // Callers get the state repository context back, whatever the last member was.
        EntityTestSetup.useConsortiumMember(tsr);
        return tdpih;
    }

    /**
     * Creates a state wide inventory for a state wide count collection inventory test. Builds a
     * DistrictAssetPartialInventoryHistory object in the state repository and one 'read only copy' in each participating
     * consortium district.
     * 
     * @param setup
     *            an initialized entity test setup.
     * @param tsr
     *            the test state repository to build the state inventory in.
     * @param tcm
     *            the test district consortium to build the state inventory for.
     * @param siteID
     *            the site IDs, one per consortium member.
     * @param createdByUserIDMayBeNull
     *            the user who created the state-wide inventory.
     * @param inventoryName
     *            the name of the state-wide and corresponding district inventories.
     * @param includeCopiesWithBarcodes
     *            whether or not to include copies with barcodes
     * @param includeCopiesWithoutBarcodes
     *            whether or not to include copies without barcodes
     * @param includeConsumables
     *            whether or not to include consumables
     * @return the test state-wide inventory for further testing.
     */
    public static TestDistrictPartialInventoryHistory createStateWideCountBasedInventory(EntityTestSetup setup,
                                                                                         TestStateRepository tsr,
                                                                                         TestConsortiumMember tcm[],
                                                                                         Long siteID[], Long createdByUserIDMayBeNull, String inventoryName,
                                                                                         boolean includeCopiesWithBarcodes, boolean includeCopiesWithoutBarcodes,
                                                                                         boolean includeConsumables) throws Exception
    {
        EntityTestSetup.useConsortiumMember(tsr);

        // Unlike createStateWideInventory, the include flags here apply to the state record too.
        TestDistrictPartialInventoryHistory tdpih = getInstance(createdByUserIDMayBeNull, 1);
        tdpih.setIncludeConsumables(includeConsumables);
        tdpih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
        tdpih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);

        if (StringHelper.isEmpty(inventoryName))
        {
            inventoryName = tdpih.getName();
        }
        else
        {
            tdpih.setName(inventoryName);
        }
        setup.add(tdpih);

        // The include flags are already on tdpih; setting them again on the entity stores them
        // with the stateInventoryID update.
        DistrictAssetPartialInventoryHistory dpih =
            DistrictAssetPartialInventoryHistory.findByPrimaryKey(tdpih.getDistrictPartialID());
        Long stateInvID = dpih.getDistrictPartialID();
        dpih.setStateInventoryID(dpih.getDistrictPartialID());

        dpih.setIncludeConsumables(includeConsumables);
        dpih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
        dpih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);

        dpih = EJBHelper.update(dpih);

        Assert.assertEquals("The number of consortium members and siteIds must match!", tcm.length, siteID.length);

        // No district partial is created in member databases here. The member-side records carry
        // only the state inventory ID.
        for (int x = 0; x < tcm.length; x++)
        {
            EntityTestSetup.useConsortiumMember(tsr);
            TestPartialInventoryHistory tpih =
                TestPartialInventoryHistory.getInstance(createdByUserIDMayBeNull,
                                                        1);
            tpih.setStateLimiter(2);
            tpih.setSiteID(siteID[x]);
            tpih.setStateInventoryID(stateInvID);
            tpih.setDistrictPartialID(dpih.getDistrictPartialID());
            tpih.setMemberID(tcm[x].getMemberID());
            tpih.setName(inventoryName);
            tpih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
            tpih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);
            tpih.setIncludeConsumables(includeConsumables);

            setup.add(tpih, siteID[x]);

            // The member-side partial has no districtPartialID and no creating user.
            EntityTestSetup.useConsortiumMember(tcm[x]);
            tpih =
                TestPartialInventoryHistory.getInstance(null,
                                                        1);
            tpih.setStateLimiter(2);
            tpih.setSiteID(siteID[x]);
            tpih.setStateInventoryID(stateInvID);
            tpih.setMemberID(tcm[x].getMemberID());
            tpih.setName(inventoryName);

            tpih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
            tpih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);
            tpih.setIncludeConsumables(includeConsumables);

            setup.add(tpih, siteID[x]);
        }

        // The state repository context is restored before returning.
        EntityTestSetup.useConsortiumMember(tsr);
        return tdpih;
    }

    /**
     * Creates a state wide inventory for a state-wide inventory when candidate consortium members are unknown. The
     * TestDistrictPartialInventoryHistory instance once added, will of course have a valid
     * DistrictAssetPartialInventoryHistory object for retrieval in the state database.
     * 
     * If there is only one district consortium available for state inventory testing this is a suitable alternative.
     * 
     * @param setup
     *            an instance of entity test setup for testing in the state repository.
     * @param tsr
     *            the configured state repository for testing district static data.
     * @param includeCheckouts
     *            whether or not to include checked out copies within the state-wide inventory.
     * @param accountedForSince
     *            a timestamp for crossing all copies that been accounted for since the date in the state-wide
     *            inventory.
     * @param createdByUserIDMayBeNull
     *            the user who created the state-wide inventory.
     * @param inventoryName
     *            the name of the state-wide and corresponding district inventories.
     * @param inventoryFacadeSpecsLocationOption
     *            any state facade specs option valid for the state-wide inventory facade specs (location option).
     * @return the test state-wide inventory for further testing.
     */
    public static TestDistrictPartialInventoryHistory createStateWideInventory(EntityTestSetup setup, TestStateRepository tsr, boolean includeCheckouts, Timestamp accountedForSince, Long createdByUserIDMayBeNull, String inventoryName, int inventoryFacadeSpecsLocationOption) throws Exception
    {
        // Members are listed from the consortium context before switching to the state repository.
        EntityTestSetup.useConsortium();
        Collection coll = ConsortiumMember.findAll();

        EntityTestSetup.useConsortiumMember(tsr);
        TestDistrictPartialInventoryHistory tdpih = getInstance(createdByUserIDMayBeNull, 1);
        // The member list is not kept, so remove() later walks every consortium member.
        tdpih.allDistricts = true;
        if (StringHelper.isEmpty(inventoryName))
        {
            inventoryName = tdpih.getName();
        }
        else
        {
            tdpih.setName(inventoryName);
        }
        setup.add(tdpih);
        DistrictAssetPartialInventoryHistory dpih = DistrictAssetPartialInventoryHistory.findByPrimaryKey(tdpih.getDistrictPartialID());
        Long stateInvID = dpih.getDistrictPartialID();
        dpih.setStateInventoryID(dpih.getDistrictPartialID());
        dpih = EJBHelper.update(dpih);

        Iterator consortiumIter = coll.iterator();
        while (consortiumIter.hasNext())
        {
            ConsortiumMember cm = (ConsortiumMember) consortiumIter.next();
            // The state repository itself takes no partial records. A member with no participating
            // sites gets none.
            if (!cm.isStateRepository())
            {
                Collection sites = StateParticipatingSite.findByContextName(cm.getConsortiumContextName());
                Iterator iter = sites.iterator();
                while (iter.hasNext())
                {
                    StateParticipatingSite element = (StateParticipatingSite) iter.next();
                    // Each site starts back in the state repository, because the previous site
                    // left the member context active.
                    EntityTestSetup.useConsortiumMember(tsr);
                    TestPartialInventoryHistory tpih = TestPartialInventoryHistory.getInstance(createdByUserIDMayBeNull, 1);
                    tpih.setAccountedForSince(accountedForSince);
                    tpih.setIncludeCheckedOutItems(includeCheckouts);
                    tpih.setStateLimiter(2);
                    tpih.setSiteID(element.getSiteID());
                    tpih.setStateInventoryID(stateInvID);
                    tpih.setDistrictPartialID(dpih.getDistrictPartialID());
                    tpih.setMemberID(element.getMemberID());
                    tpih.setInventoryLocationSelection(inventoryFacadeSpecsLocationOption);
                    tpih.setName(inventoryName);
                    setup.add(tpih, element.getSiteID());

                    // Member-side records carry no districtPartialID.
                    EntityTestSetup.useConsortiumMember(cm.getConsortiumContextName());
                    tpih = TestPartialInventoryHistory.getInstance(null, 1);
                    tpih.setAccountedForSince(accountedForSince);
                    tpih.setIncludeCheckedOutItems(includeCheckouts);
                    tpih.setStateLimiter(2);
                    tpih.setSiteID(element.getSiteID());
                    tpih.setStateInventoryID(stateInvID);
                    tpih.setMemberID(element.getMemberID());
                    tpih.setInventoryLocationSelection(inventoryFacadeSpecsLocationOption);
                    tpih.setName(inventoryName);
                    setup.add(tpih, element.getSiteID());
                }
            }
        }
        // Ends in the state repository context.
        EntityTestSetup.useConsortiumMember(tsr);
        return tdpih;
    }
}

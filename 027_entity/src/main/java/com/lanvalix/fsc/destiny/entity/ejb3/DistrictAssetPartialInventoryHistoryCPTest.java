/*
 * Tests for DistrictAssetPartialInventoryHistory in consortium mode: whether a state inventory ID
 * is filled in on create depends on the context chosen with useMe or useConsortiumMember and on
 * the create call's third argument, and removing a district partial must also clear the mirrored
 * PartialInventoryHistory rows. Each test adds its fixtures between trackAdds and removeAdds, and
 * tearDown deletes every district partial inventory history after each test so counts start from
 * zero. As in the other entity tests, setup is only assigned inside suite().
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DistrictAssetPartialInventoryHistoryCPTest
        extends DestinyTestCase 
{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	public static final String TEST_MODE = "CONSORTIUM";
	
	private static EntityTestSetup setup = null;

    public DistrictAssetPartialInventoryHistoryCPTest(String name)
    {
        super(name);
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }
    @Override
    protected void tearDown() throws Exception
    {
        // Runs before the superclass teardown and removes all district partial histories,
        // including ones a test created but no longer holds a reference to.
        TestDistrictPartialInventoryHistory.removeAllDistrictPartialInventoryHistories();
        super.tearDown();
    }

    public static void main(String[] args)
    {
    	DestinyConfigurator.configure();
        String[] testCaseName = { DistrictAssetPartialInventoryHistoryCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // newSuite is freshly created and empty, so this branch always runs and picks the test
        // methods.
        if ( (testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods(DistrictAssetPartialInventoryHistoryCPTest.class);
        }
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
    
    
    /**
     * With the state repository as context, a create with third argument 4 leaves the state
     * inventory ID null, while a create with 1 sets it equal to the district partial ID.
     */
    public void testCreateStateInventoryIDStateRepository() 
            throws Exception
    {
        TestDistrictUser txt = TestDistrictUser.createTxt();
        DistrictAssetPartialInventoryHistory dapih = null;
        String NAME = RandomHelper.getChars(20);
        try 
        {
            setup.trackAdds();
            TestStateRepository repository = TestStateRepository.getInstance();
            setup.add(repository);
            repository.useMe();
            setup.add(txt);
            dapih = DistrictAssetPartialInventoryHistory.create(NAME,txt.getUserID(), 4);
            assertNotNull(dapih);
            assertNull("The state inventory id is wrong", dapih.getStateInventoryID());
            dapih = DistrictAssetPartialInventoryHistory.create(NAME,txt.getUserID(), 1);
            assertNotNull(dapih);
            assertEquals("The state inventory id is wrong", dapih.getDistrictPartialID(), dapih.getStateInventoryID());
            // Moves the state inventory ID one past the district partial ID; after the updates the
            // test expects it back at the district partial ID, so at the repository the changed
            // value is not kept.
            dapih.setStateInventoryID(new Long(dapih.getStateInventoryID().longValue() + 1));
            dapih = EJBHelper.update(dapih);
            dapih = EJBHelper.update(dapih);
            assertEquals("The state inventory id is wrong", dapih.getDistrictPartialID(), dapih.getStateInventoryID());
        }
        finally 
        {
            // Only the second record is still referenced here and it may be null; the first one
            // created is left to tearDown.
            EJBHelper.removeNoThrow(dapih);
            setup.removeAdds();
        }
    }
    
    /**
     * With a consortium member as context, a create with third argument 1 leaves the state
     * inventory ID null, and a value set afterwards is kept through the update.
     */
    public void testCreateStateInventoryIDAtDistrict() 
            throws Exception
    {
        TestDistrictUser txt = TestDistrictUser.createTxt();
        DistrictAssetPartialInventoryHistory dapih = null;
        String NAME = RandomHelper.getChars(20);
        try 
        {
            setup.trackAdds();
            TestConsortiumMember member = TestConsortiumMember.getInstance();
            setup.add(member);
            member.useMe();
            setup.add(txt);
            dapih = DistrictAssetPartialInventoryHistory.create(NAME,txt.getUserID(), 1);
            assertNotNull(dapih);
            assertNull("Wrong state inventoryID",dapih.getStateInventoryID());
            dapih.setStateInventoryID(new Long(1));
            dapih = EJBHelper.update(dapih);
            assertEquals("The state inventory id is wrong", new Long(1), dapih.getStateInventoryID());
        }
        finally 
        {
            EJBHelper.removeNoThrow(dapih);
            setup.removeAdds();
        }
    }
    
    
	/**
	 * Builds a state-wide inventory covering one member and its default site, expects exactly one
	 * PartialInventoryHistory row, then removes the district partial and expects zero rows.
	 */
	public void testDeleteStartPartialWipesOutTheMirroredData() throws Exception {
		TestStateRepository tsr = TestStateRepository.getInstance();
		try {
			setup.trackAdds();
			setup.add(tsr);
			TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
			setup.add(member);
			EntityTestSetup.useConsortiumMember(tsr);

			TestDistrictPartialInventoryHistory tdpih = TestDistrictPartialInventoryHistory.createStateWideInventory(
					setup, tsr, new TestConsortiumMember[] { member },
					new Long[] { member.getSiteID() }, false, TimestampHelper
							.getNow(), null, null, 0,
							TestPartialInventoryHistory.OnScan.CHECK_IN_COPY);
			// Selects the state repository again after the inventory helper runs, so the count and
			// the lookup that follow run under it.
			EntityTestSetup.useConsortiumMember(tsr);
			assertEquals(
					1L,
					DbUtil
							.getQueryCount(setup.getConnection(),
									"SELECT COUNT(*) FROM PartialInventoryHistory"));
			DistrictAssetPartialInventoryHistory dapih = DistrictAssetPartialInventoryHistory.findByPrimaryKey(tdpih.getDistrictPartialID());
			dapih.remove();
			assertEquals(0L,
							DbUtil.getQueryCount(setup.getConnection(),
									"SELECT COUNT(*) FROM PartialInventoryHistory"));

		} finally {
			setup.removeAdds();
		}
	}

}

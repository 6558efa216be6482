/*
 * Builds a state repository, a consortium district and two textbook sites, then saves three
 * transfers between them and checks the DistrictTransferDirection stored for each. All test data
 * goes through the shared EntityTestSetup, which records each add so it can be removed in the
 * finally block. The test relies on suite() having created that setup first.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the district transfer direction stored for transfers.
 */
public final class TransferCPOTest extends DestinyTestCase {

	/**
	 * Assigned only in suite(), so running the test method without suite() would dereference null.
	 */
	private static EntityTestSetup setup = null;
	public TransferCPOTest(String name) {
		super(name);
	}

	/** test type used when running all tests */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final String TEST_MODE = "CONSORTIUM";

	@Override
	public void setUp() throws Exception {
		super.setUp();

	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();

	}

	/** Checks the direction recorded for transfers out of, into and within the district. */
	public void testStateIsIncoming() throws Exception {
		Connection conn = setup.getConnection();
		try {
			// Must come before the first add so that removeAdds in the finally block can delete
			// every object the test created.
			setup.trackAdds();

			TestStateRepository repository = TestStateRepository.getInstance();
			setup.add(repository);

			TestConsortiumMember district = TestConsortiumMember.getInstance();
			setup.add(district);
			district.useMe();

			TestSiteTextbook site = new TestSiteTextbook();
			setup.add(site);

			TestSiteTextbook site2 = new TestSiteTextbook();
			setup.add(site2);

			// district to repository: outgoing
			TestTransfer t = TestTransfer.getInstance(1);
			t.setFromMemberID(district.getMemberID());
			t.setToMemberID(repository.getMemberID());
			t.setFromSite(site);
			t.setToSite(repository.getSite());
			// Adding the transfer saves it, so the direction is already in the Transfer table when
			// the query below runs.
			setup.add(t);
			// Counts rows that have this transfer's ID and direction 2. A count of 1 means the
			// stored value matches, and 0 means it differs.
			long count = DbUtil.getQueryCount(conn, new StringBuilder()
					.append("SELECT COUNT(*) FROM Transfer WHERE TransferID = ")
					.append(t.getTransferID()).append(
							" AND DistrictTransferDirection = ").append(
							2).toString());
			assertEquals("Should be Outgoing", 1, count);

			// repository to district: incoming
			t = TestTransfer.getInstance(1);
			t.setFromMemberID(repository.getMemberID());
			t.setToMemberID(district.getMemberID());
			t.setFromSite(repository.getSite());
			t.setToSite(site);
			setup.add(t);
			count = DbUtil.getQueryCount(conn, new StringBuilder().append(
					"SELECT COUNT(*) FROM Transfer WHERE TransferID = ").append(
					t.getTransferID()).append(
					" AND DistrictTransferDirection = ").append(
					1).toString());
			assertEquals("Should be Outgoing", 1, count);

			// site to site without members: neither direction
			t = TestTransfer.getInstance(1);
			// With both member IDs null, the transfer involves no consortium member, so the
			// expected direction is 0.
			t.setFromMemberID(null);
			t.setToMemberID(null);
			t.setFromSite(site);
			t.setToSite(site2);
			setup.add(t);
			count = DbUtil.getQueryCount(conn, new StringBuilder()
					.append("SELECT COUNT(*) FROM Transfer WHERE TransferID = ")
					.append(t.getTransferID()).append(
							" AND DistrictTransferDirection = ").append(
							0).toString());
			assertEquals("Should be Outgoing", 1, count);

		} finally {
			// Runs even if an assertion fails, so later tests start without these rows.
			setup.removeAdds();
		}
	}

	public static void main(String[] args) throws Exception {
		// Sets up logging before the runner starts when the class is run directly.
		DestinyConfigurator.configure();
		String[] testCaseName = { TransferCPOTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// Check if no parameter value passed from command line
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TransferCPOTest.class);
		}

		setup = new EntityTestSetup(newSuite);

		return setup;
	}
}

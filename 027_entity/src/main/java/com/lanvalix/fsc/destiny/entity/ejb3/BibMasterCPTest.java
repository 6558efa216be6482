/*
 * Server-side tests of the BibMaster entity in consortium mode. They cover how the
 * textbook-matching finder treats state materials at a district and at the state office, how
 * publisher ID and name interact on state bibs, that rewriting XML without a timestamp queues no
 * state sync, how the bundle flag affects strict matching, and that retrieved XML carries state
 * program text. Each test calls setup.trackAdds first, adds fixtures through the shared static
 * setup, switches databases with useConsortiumMember or useMe, and undoes its adds with removeAdds
 * in a finally block.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestStateProgram;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.util.ArrayList;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit test class for the BibMaster entity bean.
 * 
 */
@ServerSideTest
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public final class BibMasterCPTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";

	/**
	 * Assigned only in suite(); every test uses it for fixtures, database switching and cleanup,
	 * so the tests depend on suite() having run first.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Creates a new BibMasterCPTest object.
	 * 
	 * @param Name_
	 *            the test name
	 */
	public BibMasterCPTest(String Name_) {
		super(Name_);
	}

	/**
	 * Tests the finder used for resolving new bibs against the local database.
	 * 
	 * @throws Exception
	 */
	public void testFindByTextbookMatchingSkipsStateMaterialsAtDistrict()
			throws Exception {
		TestStateRepository repo = TestStateRepository.getInstance();
		TestConsortiumMember member = TestConsortiumMember
				.createAsDistrictWithDefaultSite();
		TestStateTextbookAndCopy stateBib = new TestStateTextbookAndCopy();
		// The random five-character suffix keeps the title distinct from rows left by other runs,
		// so a title match can only hit the bib added here.
		String TEST_TITLE = "Test State Office" + RandomHelper.getChars(5);

		try {
			// Tracking starts before any add so that removeAdds in the finally block can delete
			// everything this test created, even when an assertion fails.
			setup.trackAdds();

			setup.add(repo);
			setup.add(member);

			// The member database is made current before the state bib is added, so both the bib
			// and the finder call below run against the district.
			setup.useConsortiumMember(member.getDatabaseName());

			stateBib.setTitle(TEST_TITLE);
			setup.add(stateBib);

			TextbookMarc marc = setup
					.createTextbookMarc(new String[][] { { "245", "a",
							TEST_TITLE } });
			marc.setMaterialType(2);
			try {
				// Success here is a thrown FinderException; any returned bib falls through to
				// fail().
				BibMaster.findByTextbookMatchingRules(marc, null, false,
						null, 0, true);
				fail("Should not find this bib ID - State textbooks should be skipped in a district");
			} catch (FinderException ex) {
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Tests the finder used for resolving new bibs against the local database.
	 * 
	 * @throws Exception
	 */
	public void testFindByTextbookMatchingFindsStateMaterialAtStateOffice()
			throws Exception {
		TestStateRepository repo = TestStateRepository.getInstance();
		TestStateTextbookAndCopy tb = new TestStateTextbookAndCopy();
		String TEST_TITLE = "Test State Office" + RandomHelper.getChars(5);

		try {
			setup.trackAdds();

			setup.add(repo);

			// Unlike the district test, the repository's own database is current here, so the same
			// kind of state bib should be found.
			setup.useConsortiumMember(repo.getDatabaseName());

			tb.setTitle(TEST_TITLE);
			setup.add(tb);

			TextbookMarc marc = setup
					.createTextbookMarc(new String[][] { { "245", "a",
							TEST_TITLE } });
			marc.setMaterialType(2);
			try {
				BibMaster foundBib = BibMaster.findByTextbookMatchingRules(
						marc, null, false, null, 0, true);
				assertEquals("We got our record back", TEST_TITLE, foundBib
						.getTitle());
			} catch (FinderException ex) {
				fail("Should not find this bib ID - State textbooks should be skipped in a district");
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Validates that a State BibMaster at a member can have a Publisher name
	 * but no pubID.
	 * 
	 * @throws Exception
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testStateTextbookMemberAllowsPublisherNameWithNullPublisherID()
			throws Exception {
		TestStateRepository repo = TestStateRepository.getInstance();
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateTextbook tb = new TestStateTextbook();
		TestPublisher publisher = TestPublisher.getInstance();

		try {
			setup.trackAdds();

			setup.add(repo);
			// The publisher is added at the repository's site so that the state textbook can point
			// at it through textbookPublisherID before it is added at the member.
			setup.useConsortiumMember(repo);
			Long siteID = repo.getSiteID();
			setup.add(publisher, siteID);
			tb.textbookPublisherID = publisher.getPublisherID();

			setup.add(member);
			setup.useConsortiumMember(member);

			setup.add(tb);

			// create a local textbook to compare against
			TestSite site = TestSite.createCombo_ALL();
			setup.add(site);
			TestPublisher localPublisher = TestPublisher.getInstance();
			setup.add(localPublisher);
			TestTextbook textBib = new TestTextbook();
			setup.add(textBib, site);
			String PUBLISHER = RandomHelper.getChars(10);

			// The sort key is built with a length of 150; the final assertions expect the entity
			// to produce this same key from PUBLISHER.
			String PUBLISHER_SORT_KEY = StringHelper.makeSortKey(PUBLISHER,
					150);

			BibMaster bm = BibMaster.findByPrimaryKey(textBib.getBibID());
			BibMasterVO bmv = bm.getBibMasterValue();
			bmv.setTextbookPublisherID(localPublisher.getPublisherID());
			bmv.setPublisher(PUBLISHER);
			bmv.setPublisherSortKey(PUBLISHER_SORT_KEY);
			// Both a publisher ID and a different name are supplied; the assertions below expect
			// the name and sort key of localPublisher, not PUBLISHER, so the ID's publisher wins
			// over the supplied name.
			bmv.merge(bm);
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			assertEquals("pubID should be null", localPublisher
					.getPublisherID(), bm.getTextbookPublisherID());
			assertEquals("publisher should be valid", localPublisher.getName(),
					bm.getPublisher());
			assertEquals("publisher sort key should be valid", localPublisher
					.getNameSortKey(), bm.getPublisherSortKey());

			// At the state office the ID is cleared while a name is supplied; the expected result
			// is that name and sort key are both dropped to null.
			setup.useConsortiumMember(repo);
			bm = BibMaster.findByPrimaryKey(tb.getBibID());
			bmv = bm.getBibMasterValue();
			bmv.setTextbookPublisherID(null);
			bmv.setPublisher(PUBLISHER);
			bmv.setPublisherSortKey(PUBLISHER_SORT_KEY);
			bmv.merge(bm);
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			assertNull("pubID should be null", bm.getTextbookPublisherID());
			assertNull("publisher should be empty", bm.getPublisher());
			assertNull("publisher sort key should be empty", bm
					.getPublisherSortKey());

			// At the member the same state bib is reached by its state bib ID; with modifiedBySync
			// set and the name written through the MARC data, the name and its sort key are
			// expected to survive a null publisher ID.
			setup.useConsortiumMember(member);
			bm = BibMaster.findByStateBibID(tb.getBibID());
			bm.setTextbookPublisherID(null);
			bm.setModifiedBySync(true);
			TextbookMarc marc = (TextbookMarc) bm.retrieveMARCData();
			marc.setPublisherName(PUBLISHER);
			bm.updateMARCData(marc);
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			assertNull("pubID should be null", bm.getTextbookPublisherID());
			assertEquals("publisher should not be empty", PUBLISHER, bm
					.getPublisher());
			assertEquals("publisher sort key should be empty", PUBLISHER_SORT_KEY, bm
					.getPublisherSortKey());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Validates that rewriting the XML data of a state bib without updating
	 * its timestamp does not queue any state sync events.
	 * 
	 * @throws Exception
	 */
	public void testSetXMLDataWithoutTimestampAsPartOfRebuildHeadingsDoesNotTriggerStateSync()
			throws Exception {
		// This connection is used only to count StateSyncQueue rows before and after the rewrite.
		Connection conn = setup.getConnection();
		TestStateRepository repo = TestStateRepository.getInstance();
		TestConsortiumMember member = TestConsortiumMember
				.createAsDistrictWithDefaultSite();
		TestStateTextbook stateBib = new TestStateTextbook();

		try {
			setup.trackAdds();

			setup.add(repo);
			setup.add(member);
			member.useMe();

			setup.add(stateBib);
			// Running synchronization first drains the queue, giving a baseline of zero, so any
			// row found after the rewrite must come from it.
			setup.runStateSynchronizationNow();
			assertEquals("Should be no triggered events in joblet", 0L, DbUtil
					.getQueryCount(conn, "SELECT COUNT(*) FROM StateSyncQueue"));

			BibMaster bm = BibMaster.findByPrimaryKey(stateBib
					.getCurrentMemberBibID());
			// The bib's own XML is written back unchanged, through the method that leaves the
			// timestamp alone.
			bm.updateXMLDataWithoutTimestamp(bm.retrieveXmlData());
			bm = EJBHelper.updateAndForceWriteTestOnly(bm);
			assertEquals("Should be no triggered events in joblet", 0L, DbUtil
					.getQueryCount(conn, "SELECT COUNT(*) FROM StateSyncQueue"));
		} finally {
			setup.removeAdds();
		}
	}

	public void testFindByTextbookMatchingStrictMultipleISBNsHonorsBundleFlag()
			throws Exception {
		TestStateRepository repo = TestStateRepository.getInstance();

		String[] isbns = RandomHelper.getISBNs(2);
		final String TEST_TITLE = "test textbook";

		try {
			setup.trackAdds();

			setup.add(repo);

			repo.useMe();

			// Two tag-"20" subfield-a entries give the record both random ISBNs, plus a 245 title.
			TextbookMarc marc = setup
					.createTextbookMarc(new String[][] {
							{ String.valueOf(20), "a", isbns[0] },
							{ String.valueOf(20), "a", isbns[1] },
							{ "245", "a", TEST_TITLE } });
			marc.setMaterialType(2);
			// Two bibs are built from the same MARC record; only the bundle flag on their
			// BibTextbook differs, so that flag alone must decide which one the finder returns.
			BibMaster bib = BibMaster.createBibMaster(false, 1);
			bib.updateMARCData(marc);
			bib = EJBHelper.updateAndForceWriteTestOnly(bib);
			BibTextbook bt = bib.getBibTextbook();
			bt.setBundle(true);
			bt = EJBHelper.updateAndForceWriteTestOnly(bt);

			BibMaster bib2 = BibMaster.createBibMaster(false, 1);
			bib2.updateMARCData(marc);
			bib2 = EJBHelper.updateAndForceWriteTestOnly(bib2);
			BibTextbook bt2 = bib2.getBibTextbook();
			bt2.setBundle(false);
			bt2 = EJBHelper.updateAndForceWriteTestOnly(bt2);

			// The search record keeps only the first ISBN, so it matches both bibs and the finder
			// has to choose between them.
			TextbookMarcVO vo = marc.getVO();
			vo.setIsbns(new ArrayList<>());
			vo.addIsbn(isbns[0]);
			TextbookMarc marc2 = new TextbookMarc(vo);
			// With the last argument true the non-bundle bib2 is expected; the call below passes
			// false and expects the bundle bib.
			BibMaster bibNonBundle = BibMaster.findByTextbookMatchingRules(
					marc2, null, true, null, 0, true);
			assertEquals("Non bundle", bib2.getBibID(), bibNonBundle.getBibID());
			assertEquals("bundle", false, bibNonBundle.getBibTextbook()
					.isBundle());

			BibMaster bibBundle = BibMaster.findByTextbookMatchingRules(marc2,
					null, true, null, 0, false);
			assertEquals("Bundle", bib.getBibID(), bibBundle.getBibID());
			assertEquals("bundle", true, bibBundle.getBibTextbook().isBundle());

		} finally {
			setup.removeAdds();
		}
	}

	public static void testRetrieveXMLHasStateProgramData() throws Exception {
		TestConsortiumMember member = TestConsortiumMember
				.createAsDistrictWithDefaultSite();
		try {
			setup.trackAdds();
			setup.add(member);

			TestStateRepository rep = TestStateRepository.getInstance();
			setup.add(rep);

			// The repository becomes current so the publisher, program and state textbook are all
			// created in its database.
			rep.useMe();
			TestPublisher pub = TestPublisher.getInstance();
			setup.add(pub);

			TestStateProgram prog = TestStateProgram.getInstance();
			prog.setPublisherID(pub.getPublisherID());
			setup.add(prog);

			TestStateTextbook bib = new TestStateTextbook();
			bib.setStateProgramID(prog.getStateProgramID());
			setup.add(bib);

			BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
			XMLData xml = bm.retrieveXmlData();
			// The expected state program text is the program name, a space-hyphen-space separator,
			// and then the publisher name.
			assertEquals("StateProgram not in xml", prog.getName() + " - "
					+ pub.getName(), ((TextbookMarc) xml).getStateProgram());

			// Synchronization copies the state bib to the member, so the member lookup below by
			// state bib ID can find it and its XML can be checked for the same text.
			setup.runStateSynchronizationNow();

			setup.useConsortiumMember(member.getDatabaseName());
			bm = BibMaster.findByStateBibID(bib.getBibID());
			xml = bm.retrieveXmlData();
			assertEquals("StateProgram not in xml", prog.getName() + " - "
					+ pub.getName(), ((TextbookMarc) xml).getStateProgram());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Runs this test case from the command line.
	 * 
	 * @param args
	 *            ignored
	 */
	public static void main(String[] args) {
		// Logging is configured before the runner starts so the tests' log output is routed.
		DestinyConfigurator.configure();

		String[] testCaseName = { BibMasterCPTest.class.getName() };

		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the test suite wrapped in the entity test setup.
	 * 
	 * @return the test suite
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// newSuite was just created empty, so countTestCases() is below 1 and
		// getSpecificTestMethods is always used, whether or not test_type is set.
		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(BibMasterCPTest.class);
		}
		// The suite is wrapped in the entity setup and stored in the static field, which is how
		// the test methods reach it.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}

/*
 * Exercises the textbook instructional classification entity across a state repository and
 * consortium member districts. Every test shares the EntityTestSetup that suite() builds and
 * stores in a static field. Each test calls trackAdds before creating fixtures and calls
 * removeAdds in a finally block, so fixtures registered through setup.add are undone even when an
 * assertion fails. The usual path creates a classification and a state textbook at the repository,
 * runs state synchronization, and switches the active context with useMe or useConsortiumMember.
 * It then reads the member's row back through its state classification ID, running synchronization
 * again after each state change.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import javax.ejb.CreateException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TextbookInstructionalClassificationCPTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";	
	public static final String TEST_MODE = "CONSORTIUM";
	/**
	 * Shared fixture holder assigned only by suite(). It stays null until suite() has run, so the
	 * test methods depend on being run through that suite.
	 */
	private static EntityTestSetup setup = null;
	/**
	 * Constructor for TextbookInstructionalClassificationCPTest.
	 * 
	 * @param name
	 *            is the name of the test
	 */
	public TextbookInstructionalClassificationCPTest ( final String name ) {
		super( name );
	}
	/**
	 * Set up environment for running the tests
	 */
	public void setUp () throws Exception {
		super.setUp();
	}
	/**
	 * Tear down the environment after running the tests
	 */
	public void tearDown () throws Exception {
		super.tearDown();
	}
	
	/**
	 * Checks that getDisplayName adds a suffix chosen by classification type: type 0 gives the
	 * bare name, type 1 adds " (consumable)" and type 2 adds " (never barcode)". Each findByName
	 * lookup must return its own classification, so the test relies on the three getInstance
	 * results having different names.
	 */
	public void testFindByName() throws Exception {
		TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
		TestTextbookInstructionalClassification tic2 = TestTextbookInstructionalClassification.getInstance();
		TestTextbookInstructionalClassification tic3 = TestTextbookInstructionalClassification.getInstance();
		try {
			// Tracking starts before any add, so removeAdds in the finally block covers the
			// repository and all three classifications.
			setup.trackAdds();
			TestStateRepository repository = TestStateRepository.getInstance();
			setup.add(repository);
			repository.useMe();

			// The types are set before the adds, so the rows written by setup.add carry them.
			tic.setClassificationType(0);
			tic2.setClassificationType(1);
			tic3.setClassificationType(2);
		
			setup.add(tic);
			setup.add(tic2);
			setup.add(tic3);

			TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByName(tic.getName());
			assertEquals("wrong none name",tic.getName(),ic.getDisplayName());
			TextbookInstructionalClassification ic2 = TextbookInstructionalClassification.findByName(tic2.getName());
			assertEquals("wrong consumable name",tic2.getName() + " (consumable)",ic2.getDisplayName());
			TextbookInstructionalClassification ic3 = TextbookInstructionalClassification.findByName(tic3.getName());
			assertEquals("wrong consumable name",tic3.getName() + " (never barcode)",ic3.getDisplayName());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Counts the classifications seen at the repository and at a member after synchronization. For
	 * example, if DbInit held four defaults, the repository call with false must return 4 + 1 = 5.
	 * The member call with false returns 4, and the member call with true returns 1.
	 */
	public void testFindAll() throws Exception {
		TestStateRepository repository = TestStateRepository.getInstance();
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

		TestStateTextbook tbState = new TestStateTextbook();
		TestTextbookInstructionalClassification stateIC = TestTextbookInstructionalClassification.getInstance();
		
		int instructionalClassificationCount = 0;
		Collection c = null;
		try {
			setup.trackAdds();
			setup.add(repository);
			
			TestConsortiumMember.useConsortiumMember(repository);
			stateIC.setName("ZZZZZZZZZ");
			setup.add(stateIC);
			// stateIC must be added first so that its ID exists here, because the state textbook
			// refers to it by that ID.
			tbState.setTextbookInstructionalClassificationID(stateIC.getTextbookInstructionalClassificationID());
			setup.add(tbState);
			
			// Synchronization runs at the repository before the member is added, then in the
			// member's context, then back at the repository. The counts are read only after all
			// three runs.
			EntityTestSetup.runStateSynchronizationNow();

			EntityTestSetup.useConsortium();
			setup.add(member);
			
			EntityTestSetup.useConsortiumMember(member);
			EntityTestSetup.runStateSynchronizationNow();
			
			TestConsortiumMember.useConsortiumMember(repository);
			EntityTestSetup.runStateSynchronizationNow();
			// The extra one is stateIC, which the repository sees alongside the DbInit defaults.
			instructionalClassificationCount = (DbInit.DEFAULT_INSTRUCTIONAL_CLASSIFICATION.length + 1);
			c = TextbookInstructionalClassification.findByAllEitherStateOrDistrictOnly(false);
			assertNotNull(c);
			assertEquals(instructionalClassificationCount,c.size());
			
			TestConsortiumMember.useConsortiumMember(member);
			instructionalClassificationCount = DbInit.DEFAULT_INSTRUCTIONAL_CLASSIFICATION.length;
			c = TextbookInstructionalClassification.findByAllEitherStateOrDistrictOnly(false);
			assertNotNull(c);
			assertEquals(instructionalClassificationCount,c.size());
			// At the member, passing true yields a single row, while false gave only the defaults.
			c = TextbookInstructionalClassification.findByAllEitherStateOrDistrictOnly(true);
			assertNotNull(c);
			assertEquals(1,c.size());
		} finally {
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Verifies that a member can create a local classification whose name matches one already
	 * synced from the state. Afterwards two rows share the name: the local one with a null
	 * StateClassificationID, and the synced one whose StateClassificationID equals the state row's
	 * ID.
	 */
	public void testFindByAllAndStateClassificationID() throws Exception {
		TestStateRepository repository = TestStateRepository.getInstance();
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

		TestStateTextbook tbState = new TestStateTextbook();
		TestTextbookInstructionalClassification stateIC = TestTextbookInstructionalClassification.getInstance();
		TestTextbookInstructionalClassification localIC = TestTextbookInstructionalClassification.getInstance();
		
		int instructionalClassificationCount = 0;
		Collection c = null;
		final String ICName = "ZZZZZZZZZ";
		
		try {
			setup.trackAdds();
			// The member is added in consortium context before the repository exists, the reverse
			// of the order in testFindAll.
			EntityTestSetup.useConsortium();
			setup.add(member);
			
			setup.add(repository);
			TestConsortiumMember.useConsortiumMember(repository);
			stateIC.setName(ICName);
			setup.add(stateIC);
			tbState.setTextbookInstructionalClassificationID(stateIC.getTextbookInstructionalClassificationID());
			setup.add(tbState);
			
			EntityTestSetup.runStateSynchronizationNow();

			
			EntityTestSetup.useConsortiumMember(member);
			EntityTestSetup.runStateSynchronizationNow();
			TestConsortiumMember.useConsortiumMember(repository);
				
			instructionalClassificationCount = (DbInit.DEFAULT_INSTRUCTIONAL_CLASSIFICATION.length + 1);
			c = TextbookInstructionalClassification.findByAllEitherStateOrDistrictOnly(false);
			assertNotNull(c);
			assertEquals(instructionalClassificationCount,c.size());
			
			TestConsortiumMember.useConsortiumMember(member);
			
			
			localIC.setName(ICName);
			// A CreateException here would mean the name clashed with the synced state row. It is
			// turned into a failure with a message rather than left as an error.
			try {
				setup.add(localIC);
			}
			catch ( CreateException ex ) {fail("Should be able to add local classification even though it is at the state");}

			// Both counts must be exactly 1. A count of 2 for the null case would mean the state
			// row lost its link, and a count of 0 would mean one of the adds did not land.
			assertEquals("Should have local value for " + ICName + ".", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM TextbookInstructionalClassification where Name = '" + ICName + "' and StateClassificationID is null"));
			assertEquals("Should have state value for " + ICName + ".", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM TextbookInstructionalClassification where Name = '" + ICName + "' and StateClassificationID =" + stateIC.getTextbookInstructionalClassificationID()));
		}
		finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Confirms that renaming a state classification reaches the member. After the update and two
	 * synchronization runs, the member's table must hold exactly one row named "Test".
	 */
	public void testUpdateTriggerUpdatesStateSyncQueue() throws Exception{
		TestStateRepository repository = TestStateRepository.getInstance();

		TestStateTextbook tbState = new TestStateTextbook();
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestTextbookInstructionalClassification stateIC = TestTextbookInstructionalClassification.getInstance();

		try {
			setup.trackAdds();
			EntityTestSetup.useConsortium();
			setup.add(repository);
			setup.add(member);

			TestConsortiumMember.useConsortiumMember(repository);

			setup.add(stateIC);
			tbState.setTextbookInstructionalClassificationID(stateIC.getTextbookInstructionalClassificationID());
			setup.add(tbState);
			EntityTestSetup.runStateSynchronizationNow();

			EntityTestSetup.useConsortiumMember(member);
			EntityTestSetup.runStateSynchronizationNow();
			// This baseline proves the member already holds the state row before the rename, so
			// the later count reflects an update rather than a first copy.
			assertEquals("Should have the state IC at the member site.", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM TextbookInstructionalClassification where StateClassificationID = " + stateIC.getTextbookInstructionalClassificationID()));

			TestConsortiumMember.useConsortiumMember(repository);

			//now we want to update the IC.
			TextbookInstructionalClassification cls = TextbookInstructionalClassification.findByPrimaryKey(stateIC.getTextbookInstructionalClassificationID());
			cls.setName("Test");
			// The entity returned by updateAndForceWriteTestOnly replaces cls; the earlier
			// reference is not used again.
			cls = EJBHelper.updateAndForceWriteTestOnly(cls);

			// The first run happens at the repository and the second in the member's context, and
			// the assertion then reads the member's table.
			EntityTestSetup.runStateSynchronizationNow();
			EntityTestSetup.useConsortiumMember(member);
			EntityTestSetup.runStateSynchronizationNow();

			assertEquals("Should have the updated state IC at the member site.", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM TextbookInstructionalClassification where Name = 'Test'"));

		}
		finally {
			setup.removeAdds();
		}

	}

	/**
	 * Checks that the classification type propagates from the state to two members. Both members
	 * start at type 0; after the state sets type 1 and synchronization runs once, both must report
	 * 1. Here the members come from getInstance, not createAsDistrictWithDefaultSite.
	 */
	public void testConsumable_StateTextbook_SyncConsumableFlag() throws Exception {
		TestStateRepository repository = TestStateRepository.getInstance();
		TestConsortiumMember member1 = TestConsortiumMember.getInstance();
		TestConsortiumMember member2 = TestConsortiumMember.getInstance();

		TestStateTextbook text = new TestStateTextbook();
		TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();

		try {
			setup.trackAdds();
			setup.add(repository);
			setup.add(member1);
			setup.add(member2);   
			
			//only change the flag on the state
			repository.useMe();
			setup.add(testIC);
			
			text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
			setup.add(text);
			
			TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByPrimaryKey(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 0, ic.getClassificationType());
			
			// A single run at the repository is enough here; the members are only read afterwards,
			// with no further run in their contexts.
			EntityTestSetup.runStateSynchronizationNow();
			
			member1.useMe();
			// Members find their copy through findByStateClassificationID, using the state row's
			// ID, rather than through findByPrimaryKey.
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 0, ic.getClassificationType());
			
			member2.useMe();
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 0, ic.getClassificationType());
			
			
			//now turn on the consumable flag
			repository.useMe();
			ic = TextbookInstructionalClassification.findByPrimaryKey(testIC.getTextbookInstructionalClassificationID());
			ic.setClassificationType(1);
			ic = EJBHelper.updateAndForceWriteTestOnly(ic);

			EntityTestSetup.runStateSynchronizationNow();
			
			member1.useMe();
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 1, ic.getClassificationType());
			
			member2.useMe();
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 1, ic.getClassificationType());


		}
		finally {
			setup.removeAdds();
		}


	}


	/**
	 * Tests that changes to the consumable flag of a state instructional classification sync down to the members
	 * while copies without barcodes exist, and that turning the flag on at the state fails once a copy with a
	 * barcode has been added.
	 */
	public void testConsumable_StateTextbook_Constraint() throws Exception {
		TestStateRepository repository = TestStateRepository.getInstance();
		TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

		TestStateTextbook text = new TestStateTextbook();
		TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
		
		// Three copies get null barcodes before they are added. copyWithBarcode is left with
		// whatever barcode its constructor gives it and is added last.
		TestStateCopyTextbook copyNoBarcode1 = new TestStateCopyTextbook();
		TestStateCopyTextbook copyNoBarcode2 = new TestStateCopyTextbook();
		TestStateCopyTextbook copyNoBarcode3 = new TestStateCopyTextbook();
		TestStateCopyTextbook copyWithBarcode = new TestStateCopyTextbook();
		

		try {
			setup.trackAdds();
			setup.add(repository);
			setup.add(member1);
			setup.add(member2);   
			
			//only change the flag on the state
			repository.useMe();
			setup.add(testIC);
			
			text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
			setup.add(text);
			
			TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByPrimaryKey(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 0, ic.getClassificationType());
			
			EntityTestSetup.runStateSynchronizationNow();
			
			
			//so now we're pretending that member one added a consumable copy and that copy
			//was synced up to the state without a barcode.
			member1.useMe();
			
			//this copy doesn't get a barcode
			copyNoBarcode1.setBarcode(null);
			// setup.getSiteID() is read after useMe, so the copy's site follows the context just
			// made current.
			TestCopyHelper.addCopy(setup.getSiteID(), text, copyNoBarcode1);

			EntityTestSetup.runStateSynchronizationNow();
			
			member2.useMe();
			copyNoBarcode2.setBarcode(null);
			TestCopyHelper.addCopy(setup.getSiteID(), text, copyNoBarcode2);
			
			//we'll have three copies without barcodes at the state.
			copyNoBarcode3.setBarcode(null);
			// Two of the three barcode-less copies are added while member2 is current, and one
			// while member1 is current. All of them exist before the flag is first turned on.
			TestCopyHelper.addCopy(setup.getSiteID(), text, copyNoBarcode3);

			
			EntityTestSetup.runStateSynchronizationNow();
			
			
			
			//now turn on the consumable flag
			repository.useMe();
			ic = TextbookInstructionalClassification.findByPrimaryKey(testIC.getTextbookInstructionalClassificationID());
			// With every copy lacking a barcode, this update must succeed and then sync down to
			// both members.
			ic.setClassificationType(1);
			ic = EJBHelper.updateAndForceWriteTestOnly(ic);

			EntityTestSetup.runStateSynchronizationNow();
			
			member1.useMe();
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 1, ic.getClassificationType());
			
			member2.useMe();
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 1, ic.getClassificationType());
			
			
			//now turn off the consumable flag
			repository.useMe();
			ic = TextbookInstructionalClassification.findByPrimaryKey(testIC.getTextbookInstructionalClassificationID());
			// Resetting to 0 and syncing puts the classification back where it started, so the
			// final attempt differs only by the barcoded copy.
			ic.setClassificationType(0);
			ic = EJBHelper.updateAndForceWriteTestOnly(ic);

			EntityTestSetup.runStateSynchronizationNow();
			
			member1.useMe();
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 0, ic.getClassificationType());
			
			member2.useMe();
			ic = TextbookInstructionalClassification.findByStateClassificationID(testIC.getTextbookInstructionalClassificationID());
			assertEquals("consumable", 0, ic.getClassificationType());
			
			//now add a copy with a barcode and turn on the consumable flag - this should fail.
			member1.useMe();
			
			TestCopyHelper.addCopy(setup.getSiteID(), text, copyWithBarcode);
			EntityTestSetup.runStateSynchronizationNow();
			
			repository.useMe();
			ic = TextbookInstructionalClassification.findByPrimaryKey(testIC.getTextbookInstructionalClassificationID());

			try {
				//now turn on the consumable flag
				ic.setClassificationType(1);
				// fail throws an AssertionFailedError, which is an Error, so the catch (Exception)
				// below does not swallow it. The test passes only when the update throws and
				// SQLErrors.isCausedBy finds code 50001 in the exception.
				ic = EJBHelper.updateAndForceWriteTestOnly(ic);
				fail("Should not succeed in setting consumable flag");
			}
			catch (Exception ex) {
				//database error raised when a consumable copy still has a barcode
				assertTrue(SQLErrors.isCausedBy(ex, new int[]{50001}));
			}

		}
		finally {
			setup.removeAdds();
		}


	}

	
	/**
	 * Configures logging through DestinyConfigurator, then hands this class's name to
	 * DestinyTestRunner.
	 */
	public static void main ( final String[] args ) throws Exception {
		DestinyConfigurator.configure();
		String[] testCaseName = { TextbookInstructionalClassificationCPTest.class.getName() };
		DestinyTestRunner.main( testCaseName );
	}
	public static Test suite () {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A new TestSuite holds no tests, so countTestCases() is 0 and getSpecificTestMethods
		// always supplies the methods, whether or not test_type is set.
		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TextbookInstructionalClassificationCPTest.class);
		}
		// The suite is wrapped in EntityTestSetup, and the wrapper is kept in the static field
		// that every test method uses.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}

package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookSubject;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

public final class TextbookSubjectCPTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";
	/**
	 * Assigned only in suite(), so every test needs suite() to have run first or each setup call
	 * fails on null.
	 */
	private static EntityTestSetup setup = null;

	public TextbookSubjectCPTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFindAll() throws Exception {

		TestStateRepository repository = TestStateRepository.getInstance();
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestStateTextbook tbState = new TestStateTextbook();
		TestTextbookSubject stateSubject = TestTextbookSubject.getInstance();
		
		int subjectCount = 0;
		Collection c = null;

		try {

			// Everything added after this is removed by removeAdds() in the finally block, even
			// when an assertion fails.
			setup.trackAdds();

			// Add the state repository.
			setup.add(repository);

			// Add a state subject to the repository.
			TestConsortiumMember.useConsortiumMember(repository);
			// Subjects with no state ID, checked at the repository and again at the member, all
			// hang on this one added subject.
			stateSubject.setName("ZZZZZZZZZ");
			setup.add(stateSubject);
			tbState.setTextbookSubjectID(stateSubject.getTextbookSubjectID());
			setup.add(tbState);
			setup.runStateSynchronizationNow();
			
			// Create the member at the consortium.
			setup.useConsortium();
			setup.add(member);

			//Use the member and run synchronization..
			setup.useConsortiumMember(member);
			setup.runStateSynchronizationNow();
			TestConsortiumMember.useConsortiumMember(repository);
			
			// At the repository the new subject has no state ID, so it counts with the defaults:
			// with 5 default subjects this expects 6.
			subjectCount = DbInit.DEFAULT_SUBJECT_DATA.length + 1;
			c = TextbookSubject.findByAllAndStateSubjectIDIsNull();
			assertNotNull(c);
			assertEquals(subjectCount, c.size());
			
			// Change to member site.
			TestConsortiumMember.useConsortiumMember(member);
			
			// Only the default subjects are local at the member site.
			subjectCount = DbInit.DEFAULT_SUBJECT_DATA.length;

			// After synchronization the member copy carries a state ID, so the query drops it and
			// only the defaults are left.
			c = TextbookSubject.findByAllAndStateSubjectIDIsNull();
			assertNotNull(c);
			assertEquals(subjectCount, c.size());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Test that a local subject can be added at a member site with the same
	 * name as a state subject.
	 */
	public void testFindByAllAndStateSubjectID() throws Exception {

		TestStateRepository repository = TestStateRepository.getInstance();
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestStateTextbook tbState = new TestStateTextbook();
		TestTextbookSubject stateSubject = TestTextbookSubject.getInstance();
		TestTextbookSubject localSubject = TestTextbookSubject.getInstance();
		
		int subjectCount = 0;
		Collection c = null;
		// This name is pasted into SQL below inside single quotes, so it must never contain a
		// quote character.
		String SubjectName = "ZZZZZZZZZ";

		try {

			setup.trackAdds();

			// Add the state repository.
			setup.add(repository);

			// Create the member.
			setup.add(member);

			// Use the repository.
			TestConsortiumMember.useConsortiumMember(repository);

			// Add a state subject to the repository.
			stateSubject.setName(SubjectName);
			setup.add(stateSubject);
			tbState.setTextbookSubjectID(stateSubject.getTextbookSubjectID());
			setup.add(tbState);
			setup.runStateSynchronizationNow();
			
			// Change back to the member site.
			setup.useConsortiumMember(member);
			// The member is synchronized before the repository is queried.
			setup.runStateSynchronizationNow();
			// Use the repository.
			TestConsortiumMember.useConsortiumMember(repository);
			
			// The state should have all the subjects.
			subjectCount = DbInit.DEFAULT_SUBJECT_DATA.length + 1;
			c = TextbookSubject.findByAllAndStateSubjectIDIsNull();
			assertNotNull(c);
			assertEquals(subjectCount, c.size());

			// Change back to the member site.
			TestConsortiumMember.useConsortiumMember(member);

			// Add a local subject with the same name as the state subject.
			localSubject.setName(SubjectName);
			try {
				// A CreateException here fails the test, because a local name that repeats a state
				// name is meant to be accepted.
				setup.add(localSubject);
			} catch (CreateException ex) {
				fail("Should be able to add local subject even though it is at the state");
			}

			// This should have both the local and state subject.
			assertEquals("Should have local value for "
					+ SubjectName + ".", 1l,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM TextbookSubject where Name = '" + SubjectName
									+ "' and StateSubjectID is null"));

			// The state copy is found by its state ID, which equals the primary key it had at the
			// repository.
			assertEquals("Should have state value for "
					+ SubjectName + ".", 1l,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM TextbookSubject where Name = '" + SubjectName
									+ "' and StateSubjectID ="
									+ stateSubject.getTextbookSubjectID()));

		} finally {
			setup.removeAdds();
		}
	}
	
	public void testFindAllStateSubjects() throws Exception {
		TestStateRepository repository = TestStateRepository.getInstance();
		try {

			setup.trackAdds();			
			setup.add(repository);

			TestConsortiumMember member = TestConsortiumMember.getInstance();
			setup.useConsortium();
			setup.add(member);
			
			setup.useConsortiumMember(member);
			TestSiteTextbook tst = new TestSiteTextbook();
			setup.add(tst);
			
			// add subjects to state
			setup.useConsortiumMember(repository);
			// The names are in ascending order and are checked by position against the results
			// below.
			TestTextbookSubject[] s1 = new TestTextbookSubject[3];
			s1[0] = TestTextbookSubject.getInstance();
			s1[0].setName("AAA");
			s1[1] = TestTextbookSubject.getInstance();
			s1[1].setName("BBB");
			s1[2] = TestTextbookSubject.getInstance();
			s1[2].setName("CCC");
			setup.add(s1);
			
			TestStateTextbook tb1 = new TestStateTextbook();
			tb1.textbookSubjectID = s1[0].getPrimaryKey();
			setup.add(tb1);
			
			TestStateTextbook tb2 = new TestStateTextbook();
			tb2.textbookSubjectID = s1[1].getPrimaryKey();
			setup.add(tb2);
			
			TestStateTextbook tb3 = new TestStateTextbook();
			tb3.textbookSubjectID = s1[2].getPrimaryKey();
			setup.add(tb3);
			
			setup.runStateSynchronizationNow();	
			
			// add subjects to member
			setup.useConsortiumMember(member);
			TestTextbookSubject s4 = TestTextbookSubject.getInstance();
			// These three member subjects are local, so they must not appear among the three state
			// subjects expected below.
			setup.add(s4, tst);
			TestTextbookSubject s5 = TestTextbookSubject.getInstance();
			setup.add(s5, tst);
			TestTextbookSubject s6 = TestTextbookSubject.getInstance();
			setup.add(s6, tst);
			
			TestTextbook tb4 = new TestTextbook();
			tb4.textbookSubjectID = s4.getPrimaryKey();
			setup.add(tb4, tst);
			
			TestTextbook tb5 = new TestTextbook();
			tb5.textbookSubjectID = s5.getPrimaryKey();
			setup.add(tb5, tst);
			
			TestTextbook tb6 = new TestTextbook();
			tb6.textbookSubjectID = s6.getPrimaryKey();
			setup.add(tb6, tst);

			Collection<TextbookSubject> subjects = TextbookSubject.findByAllStateSubjects();
			
			// Only the three repository subjects count; the local s4 to s6 are left out.
			Assert.assertEquals(3, subjects.size());
			
			Iterator<TextbookSubject> itr = subjects.iterator();
			int i = 0;
			while (itr.hasNext()) {
				String temp = itr.next().getName();
				// The message is built before i++ runs, so both sides read the same index. This
				// passes only if results come back in the order of s1.
				Assert.assertTrue("exp " + s1[i].getName() + " but was " + temp, temp.equals(s1[i++].getName()));
			}
			
		} finally {
			setup.removeAdds();
		}
	}

	public void testUpdateTriggerUpdatesStateSyncQueue() throws Exception {

		TestStateRepository repository = TestStateRepository.getInstance();
		TestStateTextbook tbState = new TestStateTextbook();
		TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
		TestTextbookSubject stateSubject = TestTextbookSubject.getInstance();

		try {

			setup.trackAdds();

			// Make sure we are at the consortium so the repository
			// sync's to all members. Create a repository and member.
			setup.useConsortium();
			setup.add(repository);
			setup.add(member);

			// Use the repository and add a new Subject which would
			// be a state Subject at a member site.
			TestConsortiumMember.useConsortiumMember(repository);
			// The subject is synchronized from the repository and then again at the member
			// before the member is checked.
			setup.add(stateSubject);
			tbState.setTextbookSubjectID(stateSubject.getTextbookSubjectID());
			setup.add(tbState);
			setup.runStateSynchronizationNow();

			// Use the member and run synchronization.
			setup.useConsortiumMember(member);
			setup.runStateSynchronizationNow();

			// Verify the Subject is at the member.
			assertEquals("Should have the state Subject at the member site.", 1l,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM TextbookSubject where StateSubjectID = "
									+ stateSubject.getTextbookSubjectID()));

			// Use the repository and update the Subject.
			TestConsortiumMember.useConsortiumMember(repository);
			TextbookSubject cls = TextbookSubject.findByPrimaryKey(stateSubject
					.getTextbookSubjectID());
			cls.setName("Test");
			cls = EJBHelper.update(cls);
			// The renamed subject is synchronized from the repository and then again at the member
			// before the member is checked.
			setup.runStateSynchronizationNow();

			// Use the member and run synchronization.
			setup.useConsortiumMember(member);
			setup.runStateSynchronizationNow();

			// Verify the Subject is at the member.
			assertEquals(
					"Should have the updated state Subject at the member site.",
					1l,
					DbUtil
							.getQueryCount(
									setup.getConnection(),
									"SELECT COUNT(*) FROM TextbookSubject where Name = 'Test'"));

		} finally {
			setup.removeAdds();
		}
	}

	// ================================================================================
	// main and suite
	// ================================================================================

	public static void main(String[] args) throws Exception {

		DestinyConfigurator.configure();
		String[] testCaseName = { TextbookSubjectCPTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		newSuite.addTest(new TextbookSubjectCPTest("testFindByAllAndStateSubjectID"));

		// When the test_type property is set, the one-test suite is replaced by the methods
		// getSpecificTestMethods returns. Otherwise only testFindByAllAndStateSubjectID runs.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TextbookSubjectCPTest.class);
		}

		// The suite is wrapped in this setup, and the tests reach it through the static field.
		setup = new EntityTestSetup(newSuite);

		return setup;
	}

}

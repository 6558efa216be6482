/*
 * Runs database-backed tests of the StateProgram entity's static operations: delete, creation
 * through the fixture helper, the finders, and the program-list queries used at the repository and
 * at a consortium member. Every test method calls trackAdds, inserts fixtures through the shared
 * EntityTestSetup, and switches context with useMe or useConsortiumMember between the repository
 * and a member. It then asserts on the entity results or on row counts, and calls removeAdds in a
 * finally block. Several tests call runStateSynchronizationNow before switching to the member so
 * that repository data is present there. The static setup field is assigned only in suite(), so
 * that method must build the suite before any test method runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.ProgramLineVO;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestOrder;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestStateProgram;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class StateProgramCPTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

    /**
     * Shared fixture helper holding the database connection, the fixture tracking and the
     * synchronization trigger; it is null until suite() assigns it.
     */
    private static EntityTestSetup setup;

    /**
     * The name selects which test method this instance runs, as suite() does with the order audit
     * test.
     */
    public StateProgramCPTest(String name)
    {
        super(name);
    }

    public void setUp()
        throws Exception
    {
        super.setUp();
        
    }

    public void tearDown()
        throws Exception
    {
        super.tearDown();
    }

    /**
     * Checks that a program deleted in the repository context disappears, and that a delete
     * attempted in the member context throws BaseException.
     */
    public void testDelete()
		throws Exception
    {
    	Connection conn = setup.getConnection();
    	TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub = TestPublisher.getInstance();
    	try
    	{
    		// Tracking starts before the first add, so the removeAdds in finally undoes every
    		// fixture added below, even when an assertion fails.
    		setup.trackAdds();
    		setup.add(member);
    		setup.add(repository);
    		// Switches the context so that later adds and entity calls run as the repository; the
    		// member was added first but is not yet active.
    		repository.useMe();
    		setup.add(pub);
    		
    		// Removes every StateProgram row, not only tracked ones, before the single program is
    		// inserted.
    		DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateProgram");
    		
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		// The publisher must already be added so that its ID exists to link the program to.
    		p1.setPublisherID(pub.getPublisherID());
    		setup.add(p1);
    		// The count is filtered by the new program's ID, so 1 proves that the insert happened,
    		// and the same query after delete must give 0.
    		assertEquals("should have one program in the database",
    						1,
    						DbUtil.getQueryCount(conn,
    								"SELECT COUNT(*) FROM StateProgram WHERE StateProgramID =" + p1.getStateProgramID()));
    		StateProgram.delete(p1.getStateProgramID());
    		assertEquals("should have no programs in the database",
					0,
					DbUtil.getQueryCount(conn,
							"SELECT COUNT(*) FROM StateProgram WHERE StateProgramID =" + p1.getStateProgramID()));
    		
    		// try to delete while at a member
    		
    		TestStateProgram p2 = TestStateProgram.getInstance();
    		p2.setPublisherID(pub.getPublisherID());
    		setup.add(p2);
    		// From here the active context is the member, so the delete below must throw; the
    		// empty catch is the passing path and fail is reached only if delete returns normally.
    		member.useMe();
    		try
    		{
            	StateProgram.delete(p2.getStateProgramID());
            	fail("should not be able to delete a state program while at a member");
    		}
            catch (BaseException ex) { }	
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Checks that adding a program succeeds in the repository context but throws BaseException
     * once the member context is active.
     */
    public void testCreate()
		throws Exception
    {
    	Connection conn = setup.getConnection();
    	TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub = TestPublisher.getInstance();
    	// The second publisher is added only after the switch to the member, so the failing
    	// program links to a publisher created in that context.
    	TestPublisher pub2 = TestPublisher.getInstance();
    	
    	try
    	{
    		setup.trackAdds();
    		setup.add(member);
    		setup.add(repository);
    		repository.useMe();
    		setup.add(pub);
    		
    		DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateProgram");
    		
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		p1.setPublisherID(pub.getPublisherID());
    		setup.add(p1);
    		
    		assertEquals("should have one program in the database",
    						1,
    						DbUtil.getQueryCount(conn,
    								"SELECT COUNT(*) FROM StateProgram WHERE StateProgramID =" + p1.getStateProgramID()));
    		
    		member.useMe();
    		setup.add(pub2);
    		
    		try
    		{
    			TestStateProgram p2 = TestStateProgram.getInstance();
        		p2.setPublisherID(pub2.getPublisherID());
        		setup.add(p2);
        		
        		// Reached only if setup.add for p2 returns without throwing; a BaseException skips
        		// it and the test passes.
        		fail("should have thrown a base exception");
    		}
    		catch (BaseException ex) { /* pass */ }
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Checks that a state textbook tied to a program, once synchronized, appears at the member as
     * a BibTextbook that carries the same stateProgramID.
     */
    public void testBibTextbookSync()
		throws Exception
    {
    	TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub = TestPublisher.getInstance();
    	
    	try
    	{
    		setup.trackAdds();
    		setup.add(member);
    		setup.add(repository);
    		repository.useMe();
    		setup.add(pub);
    		
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		p1.setPublisherID(pub.getPublisherID());
    		setup.add(p1);
    		
    		TestStateTextbook stb = new TestStateTextbook();
    		stb.setStateProgramID(p1.getStateProgramID());
    		setup.add(stb);
    		// Synchronization must run while fixtures exist and before the context switch, or the
    		// member would have no copy of the textbook to find.
    		setup.runStateSynchronizationNow();
    		
    		member.useMe();
    		// The member's BibMaster is found by the state bib ID, and its own bibID is then the
    		// key for the BibTextbook lookup.
    		BibMaster bm = BibMaster.findByStateBibID(stb.getBibID());
    		BibTextbook bt = BibTextbook.findByPrimaryKey(bm.getBibID());
    		assertEquals("Should have stateProgramID from state", p1.getStateProgramID(), bt.getStateProgramID());
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Checks that findByPrimaryKey returns the program with the same ID and name both in the
     * repository context and, after synchronization, at the member.
     */
    public void testFindByPrimaryKey()
		throws Exception
    {
    	TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub = TestPublisher.getInstance();
    	
    	try
    	{
    		setup.trackAdds();
    		setup.add(member);
    		setup.add(repository);
    		repository.useMe();
    		setup.add(pub);
    		
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		p1.setPublisherID(pub.getPublisherID());
    		setup.add(p1);
    		
    		TestStateTextbook stb = new TestStateTextbook();
    		stb.setStateProgramID(p1.getStateProgramID());
    		setup.add(stb);
    		// Synchronizing first makes the program reachable for the lookup repeated at the
    		// member.
    		setup.runStateSynchronizationNow();
    		
    		StateProgram sp = StateProgram.findByPrimaryKey(p1.getStateProgramID());
    		assertEquals("IDs should match", p1.getStateProgramID(), sp.getStateProgramID());
    		assertEquals("Names should match", p1.getName(), sp.getName());
    		
    		member.useMe();
    		sp = StateProgram.findByPrimaryKey(p1.getStateProgramID());
    		assertEquals("IDs should match", p1.getStateProgramID(), sp.getStateProgramID());
    		assertEquals("Names should match", p1.getName(), sp.getName());
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }

    /**
     * Same two-context check as the primary key test, but the lookup uses the name paired with the
     * publisher ID.
     */
    public void testFindByNameAndPublisher()
		throws Exception
    {
    	TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub = TestPublisher.getInstance();
    	
    	try
    	{
    		setup.trackAdds();
    		setup.add(member);
    		setup.add(repository);
    		repository.useMe();
    		setup.add(pub);
    		
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		p1.setPublisherID(pub.getPublisherID());
    		setup.add(p1);
    		
    		TestStateTextbook stb = new TestStateTextbook();
    		stb.setStateProgramID(p1.getStateProgramID());
    		setup.add(stb);
    		setup.runStateSynchronizationNow();
    		
    		StateProgram sp = StateProgram.findByNameAndPublisher(p1.getName(), p1.getPublisherID());
    		assertEquals("IDs should match", p1.getStateProgramID(), sp.getStateProgramID());
    		assertEquals("Names should match", p1.getName(), sp.getName());
    		
    		member.useMe();
    		sp = StateProgram.findByNameAndPublisher(p1.getName(), p1.getPublisherID());
    		assertEquals("IDs should match", p1.getStateProgramID(), sp.getStateProgramID());
    		assertEquals("Names should match", p1.getName(), sp.getName());
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }

    /**
     * Checks that the programs found by publisher ID match p1 in ID and name.
     */
    public void testFindByPublisherID()
		throws Exception
    {
    	TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub = TestPublisher.getInstance();
    	
    	try
    	{
    		setup.trackAdds();
    		setup.add(member);
    		setup.add(repository);
    		repository.useMe();
    		setup.add(pub);
    		
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		p1.setPublisherID(pub.getPublisherID());
    		setup.add(p1);
    		
    		TestStateTextbook stb = new TestStateTextbook();
    		stb.setStateProgramID(p1.getStateProgramID());
    		setup.add(stb);
    		setup.runStateSynchronizationNow();
    		
    		Collection<StateProgram> sp = StateProgram.findByPublisherID(p1.getPublisherID());
    		// Every returned program must equal p1; an empty collection passes both loops without
    		// any assertion running.
    		for(StateProgram stateProgram: sp)
    		{
    			assertEquals("IDs should match", p1.getStateProgramID(), stateProgram.getStateProgramID());
    			assertEquals("Names should match", p1.getName(), stateProgram.getName());
    		}
    		
    		member.useMe();
    		// Iterates the same collection fetched in the repository context; no new query is made
    		// after the switch to the member.
    		for(StateProgram stateProgram: sp)
    		{
    			assertEquals("IDs should match", p1.getStateProgramID(), stateProgram.getStateProgramID());
    			assertEquals("Names should match", p1.getName(), stateProgram.getName());
    		}
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }

    /**
     * Checks that findAllPrograms returns programs sorted by name, each labelled as the name, a
     * dash, then the publisher name, in both contexts.
     */
    public void testFindAllPrograms()
		throws Exception
    {
    	TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub1 = TestPublisher.getInstance();
    	TestPublisher pub2 = TestPublisher.getInstance();
    	
    	try
    	{
    		setup.trackAdds();
    		setup.add(member);
    		setup.add(repository);
    		repository.useMe();
    		setup.add(pub1);
    		setup.add(pub2);
    		
    		// Programs are added in the order BBB, CCC, AAA, so a result ordered AAA, BBB, CCC
    		// shows sorting rather than insertion order.
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		p1.setName("BBB");
    		p1.setPublisherID(pub2.getPublisherID());
    		TestStateProgram p2 = TestStateProgram.getInstance();
    		p2.setName("CCC");
    		p2.setPublisherID(pub1.getPublisherID());
    		TestStateProgram p3 = TestStateProgram.getInstance();
    		p3.setName("AAA");
    		p3.setPublisherID(pub1.getPublisherID());
    		setup.add(p1);
    		setup.add(p2);
    		setup.add(p3);
    		
    		// With the first argument false, no title count is appended; the exact size of 3
    		// relies on no other StateProgram rows being present.
    		Collection<ProgramLineVO> allPrograms = StateProgram.findAllPrograms(false, null, true);
    		
    		assertEquals("should have 3 programs", 3, allPrograms.size());
    		Iterator iter = allPrograms.iterator();
    		
    		ProgramLineVO prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "AAA - " + pub1.getName(), prog.getProgramName());
    		
    		prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "BBB - " + pub2.getName(), prog.getProgramName());
    		
    		prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "CCC - " + pub1.getName(), prog.getProgramName());
    		
    		// After synchronization the member must see the same three programs in the same order
    		// and with the same labels.
    		setup.runStateSynchronizationNow();
    		member.useMe();
    		
    		allPrograms = StateProgram.findAllPrograms(false, null, true);
    		
    		assertEquals("should have 3 programs", 3, allPrograms.size());
    		iter = allPrograms.iterator();
    		
    		prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "AAA - " + pub1.getName(), prog.getProgramName());
    		
    		prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "BBB - " + pub2.getName(), prog.getProgramName());
    		
    		prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "CCC - " + pub1.getName(), prog.getProgramName());
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Checks the title count suffix: the first and third arguments true give labels ending in the
     * number of textbooks in parentheses, and the third argument false drops the suffix.
     */
    public void testFindAllPrograms_IncludeTitleCount()
		throws Exception
    {
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub1 = TestPublisher.getInstance();
    	TestPublisher pub2 = TestPublisher.getInstance();
    	TestStateTextbook tb1 = new TestStateTextbook();
        TestStateTextbook tb2 = new TestStateTextbook();
    	
    	try
    	{
            setup.trackAdds();
            setup.add(repository);
            repository.useMe();
            setup.add(pub1);
            setup.add(pub2);
            TestDistrictUser txt = TestDistrictUser.createTxt();
            setup.add(txt);
            
            TestStateProgram p1 = TestStateProgram.getInstance();
            p1.setName("BBB");
            p1.setPublisherID(pub2.getPublisherID());
            TestStateProgram p2 = TestStateProgram.getInstance();
            p2.setName("CCC");
            p2.setPublisherID(pub1.getPublisherID());
            
            setup.add(p1);
            setup.add(p2);
            
            // Only tb1 is linked to a program, so BBB counts 1 and CCC counts 0; tb2 has no
            // program set and is counted for neither.
            tb1.setStateProgramID(p1.getStateProgramID());
            setup.add(tb1);
            setup.add(tb2);
            
            Collection<ProgramLineVO> allPrograms = StateProgram.findAllPrograms(true, null, true);
            
            assertEquals("should have 2 programs", 2, allPrograms.size());
            
            Iterator iter = allPrograms.iterator();
            ProgramLineVO prog = (ProgramLineVO) iter.next();
            assertEquals("wrong name", "BBB - " + pub2.getName() + " (titles: 1)", prog.getProgramName());
            prog = (ProgramLineVO) iter.next();
            assertEquals("wrong name", "CCC - " + pub1.getName() + " (titles: 0)", prog.getProgramName());
            
            // The first argument is still true, yet with the third argument false the labels carry
            // no count, as the asserts below require.
            allPrograms = StateProgram.findAllPrograms(true, null, false);
            
            assertEquals("should have 2 programs", 2, allPrograms.size());
            
            iter = allPrograms.iterator();
            prog = (ProgramLineVO) iter.next();
            assertEquals("wrong name", "BBB - " + pub2.getName(), prog.getProgramName());
            prog = (ProgramLineVO) iter.next();
            assertEquals("wrong name", "CCC - " + pub1.getName(), prog.getProgramName());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Checks which programs a member sees: a program needs both a link to the member and a
     * matching textbook, and an optional adoption filter narrows the list further.
     */
    public void testFindAllAvailableProgramsAtMember()
		throws Exception
    {
    	TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestStateRepository repository = TestStateRepository.getInstance();
    	TestPublisher pub1 = TestPublisher.getInstance();
    	TestPublisher pub2 = TestPublisher.getInstance();
    	TestStateTextbook tb1 = new TestStateTextbook();
    	TestStateTextbook tb2 = new TestStateTextbook();
    	TestStateTextbook tb3 = new TestStateTextbook();
    	
    	try
    	{
    		setup.trackAdds();
    		setup.add(repository);
    		setup.add(member);
    		repository.useMe();
    		setup.add(pub1);
    		setup.add(pub2);
    		TestDistrictUser txt = TestDistrictUser.createTxt();
    		setup.add(txt);
    		
    		TestStateProgram p1 = TestStateProgram.getInstance();
    		p1.setName("BBB");
    		p1.setPublisherID(pub2.getPublisherID());
    		TestStateProgram p2 = TestStateProgram.getInstance();
    		p2.setName("CCC");
    		p2.setPublisherID(pub1.getPublisherID());
    		TestStateProgram p3 = TestStateProgram.getInstance();
    		p3.setName("DDD");
    		p3.setPublisherID(pub1.getPublisherID());
    		TestStateProgram p4 = TestStateProgram.getInstance();
    		p4.setName("EEE");
    		p4.setPublisherID(pub1.getPublisherID());
    		TestStateProgram p5 = TestStateProgram.getInstance();
    		p5.setName("FFF");
    		p5.setPublisherID(pub1.getPublisherID());
    		
    		setup.add(p1);
    		// Only p1, p4 and p5 are linked to the member; each link is made right after that
    		// program is added.
    		p1.addProgramToMember(setup.getConnection(), member.getMemberID());
    		setup.add(p2);
    		setup.add(p3);
    		setup.add(p4);
    		p4.addProgramToMember(setup.getConnection(), member.getMemberID());
    		setup.add(p5);
    		p5.addProgramToMember(setup.getConnection(), member.getMemberID());
    		
    		// Textbooks go to p1, p2 and p4 with grades K to 12. p5 has none, so it is linked but
    		// absent from the result, and p2 has one but is not linked.
    		tb1.setStateProgramID(p1.getStateProgramID());
    		tb1.gradeLevelFrom = "K";
    		tb1.gradeLevelTo = "12";
    		setup.add(tb1);
    		tb2.setStateProgramID(p2.getStateProgramID());
    		tb2.gradeLevelFrom = "K";
    		tb2.gradeLevelTo = "12";
    		setup.add(tb2);
    		// Only tb3, on p4, gets an adoption value, so filtering by "2010" below leaves EEE
    		// alone.
    		tb3.stateAdopted = "2010";
    		tb3.setStateProgramID(p4.getStateProgramID());
    		tb3.gradeLevelFrom = "K";
    		tb3.gradeLevelTo = "12";
    		setup.add(tb3);
    		
    		// Synchronization runs before the switch so that the textbooks and member links exist
    		// in the member context queried below.
    		setup.runStateSynchronizationNow();
    		setup.useConsortiumMember(member);
    		
    		// Thirteen entries, all true; each textbook's range is K to 12.
    		boolean[] gradeArray = {true, true, true, true, true, true, true, true, true, true, true, true, true};
    		// With a null first argument there is no adoption filter: BBB (p1) and EEE (p4)
    		// qualify, giving 2, ordered by name.
    		Collection<ProgramLineVO> districtPrograms = StateProgram.findAllAvailableProgramsAtMember(null, gradeArray);
    		
    		assertEquals("should have 2 programs", 2, districtPrograms.size());
    		
    		Iterator iter = districtPrograms.iterator();
    		ProgramLineVO prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "BBB - " + pub2.getName() + " (titles: 1)", prog.getProgramName());
    		
    		prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "EEE - " + pub1.getName() + " (titles: 1)", prog.getProgramName());
    		
    		// With "2010" only p4's textbook matches, so the list shrinks to EEE with its one
    		// title.
    		districtPrograms = StateProgram.findAllAvailableProgramsAtMember("2010", gradeArray);
    		
    		assertEquals("should have 1 program", 1, districtPrograms.size());

    		iter = districtPrograms.iterator();
    		prog = (ProgramLineVO) iter.next();
    		assertEquals("wrong name", "EEE - " + pub1.getName() + " (titles: 1)", prog.getProgramName());
    	}
    	finally
    	{
    		setup.removeAdds();
    	}
    }
    
    /**
     * Checks that deleting a program keeps an OrderAudit row referencing it but sets that row's
     * StateProgramID to NULL.
     */
    public void testDeleteStateProgram_UpdatesOrderAuditTable() throws Exception
    {
        TestStateRepository repository = TestStateRepository.getInstance();
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
 
        
        try
        {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member1);
            repository.useMe();
                        
            // Add in things we need
            TestTextbookBudgetCategory testBCLocal = TestTextbookBudgetCategory.getInstance();
            setup.add(testBCLocal);
            TestPublisher tp = TestPublisher.getInstance();
            setup.add(tp);
            TestStateProgram tsp = TestStateProgram.getInstance(tp);
            setup.add(tsp);
            // The completed order is created in member1's context at member1's site, then the
            // context returns to the repository for the textbook.
            member1.useMe();
            TestOrder to = TestOrder.makeCompleted();
            setup.add(to, member1.getSiteID());
            repository.useMe();
            TestStateTextbook tst = new TestStateTextbook();      
            setup.add(tst);

            // add orderaudit row
            StateParticipatingSite sps = StateParticipatingSite.findByMemberIDAndSiteID(member1.getMemberID(), member1.getSiteID());
            // The row links the state site, the program, the budget category, the order and the
            // textbook's bib, so the delete below has a reference to clear.
            OrderAuditSpecs.insertOrderAuditRow(setup.getConnection(), sps.getStateSiteID(), tsp.getStateProgramID(), testBCLocal.getTextbookBudgetCategoryID(), to.getStateOrderID(), 2000, 10000L, tst.getBibID());
            
            StateProgram.delete(tsp.getStateProgramID());
            
            // Assert orderaudit row is updated
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM OrderAudit WHERE BudgetCategoryID = " + testBCLocal.getTextbookBudgetCategoryID() + " AND StateProgramID IS NULL"));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    

	/**
	 * Configures logging before handing this class's name to DestinyTestRunner.
	 */
	public static void main(String args[])
		throws Exception
	{
        DestinyConfigurator.configure();
		String[] testCaseName = {StateProgramCPTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * By default the suite holds only the order audit test; when the test_type property is set, it
	 * is replaced with the result of getSpecificTestMethods for this class.
	 */
	public static Test suite()
	{
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new StateProgramCPTest("testDeleteStateProgram_UpdatesOrderAuditTable"));
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(StateProgramCPTest.class);
        }
		// The suite is wrapped in EntityTestSetup and kept in the static field so each test method
		// can reach the connection and fixture helpers; the wrapper is what runs.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
    
}

package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateProgram;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test for BibTextbook
 */
public final class BibTextbookCPTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public static final String TEST_MODE = "CONSORTIUM";

  // the setup code
  private static EntityTestSetup setup = null;


  //=========================================================================
  //  Test utility methods
  //=========================================================================
  public BibTextbookCPTest(String Name_) {
    // The name is the test method this instance runs, as listed in suite().
    super(Name_);
  }

  // need to make sure any records that are updated/deleted/created are removed
  // from cache
  @Override
  protected void tearDown() throws Exception {
    // remove from cache
    EJBHelper.invalidateEntityCache(BibMaster.class);
    EJBHelper.invalidateEntityCache(Copy.class);
    EJBHelper.invalidateEntityCache(BibTextbook.class);
    EJBHelper.invalidateEntityCache(CopyTextbook.class);
    // All four entity caches are cleared before the base tearDown runs. Tests in this class change
    // rows with direct SQL, which the entity cache does not see. A cached entity would otherwise
    // carry stale values into the next test.
    super.tearDown();
  }

  //=========================================================================
  //  Tests
  //=========================================================================

  public void testAddTextbookToStateRepository() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.getInstance();

    BibMaster bmWithinRepository = null;
    BibMaster bmWithinMember = null;
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // add textbook at the repository
      TestConsortiumMember.useConsortiumMember(repository);
      bmWithinRepository = BibMaster.createBibMaster(false,
          1);

      // textbook bibid and statebibid should be same b/c running in repository
      BibTextbook bt = bmWithinRepository.getBibTextbook();
      assertEquals("statebibid and bibid should be the same when running in repository", bt.getBibID(), bt.getStateBibID());

      // add textbook at the member
      TestConsortiumMember.useConsortiumMember(member);
      bmWithinMember = BibMaster.createBibMaster(false, 1);

      // statebibid should be null as is not a state textbook
      bt = bmWithinMember.getBibTextbook();
      assertNull("statebibid should be null on a member when not a state textbook", bt.getStateBibID());

    } finally {
      // These bibs were created directly, not through setup.add. They are therefore deleted here,
      // before removeAdds undoes the tracked adds.
      if (bmWithinRepository != null) {
        EJBHelper.deleteNoThrow(bmWithinRepository);
      }

      if (bmWithinMember != null) {
       EJBHelper.deleteNoThrow(bmWithinMember);
     }

      setup.removeAdds();
    }
  }

  /**
   * finds by state bibid
   * @throws Exception If an error occurs.
   */
  public void testFindByStateBibID() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.getInstance();
    TestStateTextbook tb1 = new TestStateTextbook();
    TestStateTextbook tb2 = new TestStateTextbook();
    try {
      // setup tracking adds
      setup.trackAdds();

      // setup a member data
      setup.add(member);

      // setup a repository data
      setup.add(repository);

      // setup state textbooks and synch
      setup.add(tb1);
      setup.add(tb2);
      // The state textbooks are added while the repository is in use. This sync carries them to
      // the member, so the finds after member.useMe() can see them.
      EntityTestSetup.runStateSynchronizationNow();

      // change to member
      member.useMe();

      BibMaster bm = BibMaster.findByStateBibID(tb1.getStateBibID());
      assertEquals("wrong bib", tb1.getBibID(), bm.getBibTextbook().getStateBibID());

      bm = BibMaster.findByStateBibID(tb2.getStateBibID());
      assertEquals("wrong bib", tb2.getBibID(), bm.getBibTextbook().getStateBibID());

    } finally {
      // cleanup
      setup.removeAdds();
    }
  }

  public void testFindByStateProgramID() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.getInstance();
    TestStateTextbook tb1 = new TestStateTextbook();
    TestStateTextbook tb2 = new TestStateTextbook();
    try {

      // setup tracking adds
      setup.trackAdds();

      // setup a member data
      setup.add(member);

      // setup a repository data
      setup.add(repository);

      TestPublisher tp = TestPublisher.getInstance();
      setup.add(tp);
      TestStateProgram tsp = TestStateProgram.getInstance(tp);
      setup.add(tsp);

      // setup tb1 with program id
      tb1.stateProgramID = tsp.getStateProgramID();
      setup.add(tb1);

      // tb2 has no program id
      setup.add(tb2);

      // Null for the adoption year and the last argument leaves only the program filter. tb2,
      // which has no program ID, is excluded, and exactly tb1 comes back.
      Collection col = BibTextbook.findAllTextbooksForProgramIDAndAdoptionYear(tsp.getStateProgramID(), null,
          null);
      assertEquals(1, col.size());
      assertEquals(tb1.getBibID(), ((BibTextbook)col.iterator().next()).getBibID());
    } finally {
      // cleanup
      setup.removeAdds();
    }
  }

  /**
   * find all state textbooks
   * creates several textbooks and test all tb's are returned
   * @throws Exception If an error occurs.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testFindAllStateTextbooks() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.getInstance();
    TestStateTextbook tb1 = new TestStateTextbook();
    TestStateTextbook tb2 = new TestStateTextbook();
    try {
      // setup tracking adds
      setup.trackAdds();

      // setup a repository data
      setup.add(repository);

      // setup a member data
      setup.add(member);

      // change to member
      TestConsortiumMember.useConsortiumMember(member);

      // setup state textbooks
      setup.add(tb1);
      setup.add(tb2);

      Collection col = BibTextbook.findAllStateTextbooks();
      assertEquals("should get 2 bibs back", 2, col.size());
      Iterator itr = col.iterator();
      BibTextbook bt = (BibTextbook) itr.next();
      // These assertions depend on the finder returning tb1 before tb2, the order in which they
      // were added.
      assertEquals("StateBibID did not match", tb1.getStateBibID(), bt.getStateBibID());
      bt = (BibTextbook) itr.next();
      assertEquals("StateBibID did not match", tb2.getStateBibID(), bt.getStateBibID());
    } finally {
      setup.removeAdds();
    }

  }

  /**
   * find All Textbooks For Program ID and Adoption Year
   * creates several textbooks and test filtering works
   * @throws Exception If an error occurs.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testFindAllTextbooksForProgramIDAndAdoptionYear() throws Exception {
    // State Repository
    TestStateRepository repository = TestStateRepository.getInstance();

    // State Textbooks
    TestStateTextbook tb1 = new TestStateTextbook();
    TestStateTextbook tb2 = new TestStateTextbook();
    TestStateTextbook tb3 = new TestStateTextbook();
    TestStateTextbook tb4 = new TestStateTextbook();
    try {
      // setup tracking adds
      setup.trackAdds();

      // setup a repository data
      setup.add(repository);

      // setup a state program
      TestPublisher pub1 = TestPublisher.getInstance();
      setup.add(pub1);
      TestStateProgram prog = TestStateProgram.getInstance();
      prog.setPublisherID(pub1.getPublisherID());
      setup.add(prog);

      // Worked example of the filters below. tb1 has the program and 2009, tb2 has no program and
      // 2007, and tb3 and tb4 have the program and 2010. Program plus 2009 returns only tb1.
      // Program plus 2010 returns tb4 then tb3, since 'AAA Title' sorts before 'ZZZ Title'. All
      // nulls returns all four.
      tb1.setStateProgramID(prog.getStateProgramID());
      tb1.stateAdopted = "2009";
      // tb2 gets no program ID, so it can only appear in the unfiltered search.
      tb2.stateAdopted = "2007";

      tb3.setStateProgramID(prog.getStateProgramID());
      tb3.setTitle("ZZZ Title");
      tb3.stateAdopted = "2010";

      tb4.setStateProgramID(prog.getStateProgramID());
      tb4.setTitle("AAA Title");
      tb4.stateAdopted = "2010";

      // setup state textbooks
      setup.add(tb1);
      setup.add(tb2);
      setup.add(tb3);
      setup.add(tb4);

      Collection col = BibTextbook.findAllTextbooksForProgramIDAndAdoptionYear(prog.getStateProgramID(),
          new Integer(2009), null);
      assertEquals("should get 1 bib back", 1, col.size());
      Iterator itr = col.iterator();
      BibTextbook bt = (BibTextbook) itr.next();
      assertEquals("StateBibID did not match", tb1.getStateBibID(), bt.getStateBibID());

      // make sure sorted by title
      col = BibTextbook.findAllTextbooksForProgramIDAndAdoptionYear(tb3.getStateProgramID(), new Integer(2010), null);
      assertEquals("should get 2 bibs back", 2, col.size());
      itr = col.iterator();
      bt = (BibTextbook) itr.next();
      assertEquals("StateBibID did not match", tb4.getStateBibID(), bt.getStateBibID());
      bt = (BibTextbook) itr.next();
      assertEquals("StateBibID did not match", tb3.getStateBibID(), bt.getStateBibID());

      // make sure all can be found
      col = BibTextbook.findAllTextbooksForProgramIDAndAdoptionYear(null, null, null);
      // Null for every argument applies no filter, so the count is every state textbook in the
      // repository: the four added here.
      assertEquals("should get 4 bibs back", 4, col.size());

    } finally {

      setup.removeAdds();
    }
  }

  /**
   * tests that an EJBCreate on BibMaster adds the statebibid
   * column to the queue so record will replicate. Also tests that the create replicates
   * the bib to the member consortium members
   * @throws Exception If an error occurs.
   */
  public void testAddTextbookBibToStateRepository() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    // we want a district here so their be a default site for bounded context
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    BibMaster bmWithinRepository = null;
    BibMaster bmWithinMember = null;
    try {
      setup.trackAdds();

      setup.add(repository);
      setup.add(member);

      // synch repository and member once
      member.useMe();
      EntityTestSetup.runStateSynchronizationNow();

      // add textbook at the repository
      TestConsortiumMember.useConsortiumMember(repository);


      // add a new textbook with a statebibid value
      BibMasterVO val = (BibMasterVO) EJBHelper.getVO(BibMasterVO.class);
      BibTextbookVO btVal = (BibTextbookVO) EJBHelper.getVO(BibTextbookVO.class);

      btVal.setStateBibID(new Long(111));
      // force the triggers to fire
      btVal.setModifiedBySync(false);

      val.setBibTextbookValue(btVal);
      val.setCollectionType(1);
      BibLibraryVO bl = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
      val.setBibLibraryValue(bl);
      val.setBibAssetValue((BibAssetVO)EJBHelper.getVO(BibAssetVO.class));
      // With modifiedBySync false the create counts as a repository change and must put a row into
      // StateSyncQueue. The member side has no such trigger, so its queue must stay at zero in the
      // checks that follow.
      bmWithinRepository = BibMaster.createBibMaster(val);

      // should have done an insert into the statequeue
      assertTrue("repository synch table should have row2",
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM StateSyncQueue") > 0);

      // change to the member
      TestConsortiumMember.useConsortiumMember(member);

      // should be no Rows in the StateSyncQueue from the member consortium they have no triggers
      // on the table
      assertEquals("member synch table should have 0 row", 0L,
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM StateSyncQueue"));

      // switch back to repository and execute the synchronization
      TestConsortiumMember.useConsortiumMember(repository);
      // Running the sync at the repository must drain its queue to zero and push the new textbook
      // bib out to the member.
      EntityTestSetup.runStateSynchronizationNow();

      // verify the repository row is gone from the synch queue
      assertEquals("reppository synch table should have 0 row", 0L,
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM StateSyncQueue"));

      // verify the synch queue at the member is still 0
      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("member synch table should have 0 row", 0L,
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM StateSyncQueue"));

      // verify the textbook bib is in the member db
      Long StateBibID = bmWithinRepository.getBibTextbook().getStateBibID();
      // The state bib ID is read back from the stored record rather than reusing the 111 passed in
      // on create.
      bmWithinMember = BibMaster.findByStateBibID(StateBibID);
      assertNotNull("should have found propogated member textbook", bmWithinMember);

      // verify the modifiedBySync flag is false in both databases

      assertFalse("modifiedBySynch should be false in the repository", bmWithinRepository.getBibTextbook().isModifiedBySync());
      assertFalse("modifiedBySynch should be false in the member", bmWithinMember.getBibTextbook().isModifiedBySync());


      // verify the updates to the repository didn't replicate back again
      TestConsortiumMember.useConsortiumMember(member);
      // Inserting the bib at the member through sync must not queue an event back. Both queues
      // staying at zero shows there is no round trip.
      assertEquals("member synch table should have 0 rows", 0L,
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM StateSyncQueue"));

      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("repository synch table should have 0 rows", 0L,
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM StateSyncQueue"));


    } finally {
      // Both bibs were created directly, not through setup.add. They are therefore deleted here,
      // before removeAdds undoes the tracked repository and member.
      if (bmWithinRepository != null) {
        EJBHelper.deleteNoThrow(bmWithinRepository);
      }
      if (bmWithinMember != null) {
          EJBHelper.deleteNoThrow(bmWithinMember);
      }
      setup.removeAdds();
    }
  }

  public void testUpdateTrigger() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.getInstance();
    // The createCombo_LM_TM site holds both the textbooks and the library bib with their copies,
    // so all archive rows checked below belong to one site.
    TestSite site = TestSite.createCombo_LM_TM();
    // state textbook, it's kit, copy and audit
    TestStateTextbook tb = new TestStateTextbook();
    TestStateCopyTextbook tbCopy = new TestStateCopyTextbook();
    TestAudit tbAudit  = TestAudit.create(3);

    TestStateTextbook tbSupplement = new TestStateTextbook();
    TestStateCopyTextbook copy = new TestStateCopyTextbook();
    // audit record
    TestAudit audit  = TestAudit.create(3);

    // site textbook with a teacher's ed, and it's copy tb
    TestTextbook tb2 = new TestTextbook();
    TestTextbook tbSupplement2 = new TestTextbook();
    TestCopyTextbook copy2 = new TestCopyTextbook();
    // audit record
    TestAudit audit2  = TestAudit.create(3);

    // setup a library material and it's copy and audits
    TestBib bib = new TestBib();
    TestCopy copy3 = new TestCopy();
    // audit record
    TestAudit audit3  = TestAudit.create(3);


    try {
      setup.trackAdds();

      // setup a repository data
      setup.add(repository);

      // setup a member data
      setup.add(member);

      // switch to the member
      member.useMe();

      // setup a site data
      setup.add(site);

     // setup a state textbook w/supplement/copies
      setup.addTextbookAndResourceKit(site.getSiteID(), tb, tbSupplement);
      TestCopyHelper.addCopy(site.getSiteID(), tb, tbCopy);
      TestCopyHelper.addCopy(site.getSiteID(), tbSupplement, copy);

      // setup site textbook w/supplement/copies
      setup.addTextbookAndTeachersEdition(site.getSiteID(),tb2, tbSupplement2);
      TestCopyHelper.addCopy(site.getSiteID(), tbSupplement2, copy2);

     // setup library material/audits
      setup.add(bib, site);
      TestCopyHelper.addCopy(site.getSiteID(), bib, copy3);

      // setup the audits
      tbAudit.setBibID(tb.getCurrentMemberBibID());
      tbAudit.setCopyID(tbCopy.getCopyID());
      setup.add(tbAudit, site.getSiteID());
      // State textbooks are referenced at the member through getCurrentMemberBibID, while the site
      // textbook and the library bib use getBibID. The archive queries below follow the same
      // split. Audits are added last because they need the bib and copy IDs assigned by the adds
      // above.
      audit.setBibID(tbSupplement.getCurrentMemberBibID());
      audit.setCopyID(copy.getCopyID());
      setup.add(audit, site.getSiteID());
      audit2.setBibID(tbSupplement2.getBibID());
      audit2.setCopyID(copy2.getCopyID());
      setup.add(audit2, site.getSiteID());
      // The two UPDATEs that follow write BibTextbook directly with SQL, so only a database
      // trigger can carry them into BibMasterArchive. The kit's archive row is expected to follow
      // its SupplementStatus to 0 and keep its state bib ID. The teacher's edition is expected to
      // pick up StateBibID 102, a value that is only compared back afterwards.
      audit3.setBibID(bib.getBibID());
      audit3.setCopyID(copy3.getCopyID());
      // Once all rows exist, the archive checks below expect these starting values. The state
      // textbook has SupplementStatus 0 and its state bib ID. The resource kit has 2 and its state
      // bib ID. The teacher's edition has 1 and a NULL state bib ID. The library material has NULL
      // for both.
      setup.add(audit3, site.getSiteID());

      // verify that the exsiting member db has data populated correctly for
      // tb
      assertEquals("Should have BibMasterArchive StateBibID populated for tb",
          1L, DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" +
          tb.getCurrentMemberBibID() + " AND SupplementStatus=" + 0 +
          " AND StateBibID = " + tb.stateBibID));
      // for kit
      assertEquals("should have bibmasterarchive supplement status (kit) and SiteBibID populated",
          1L, DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" +
          tbSupplement.getCurrentMemberBibID() + " AND SupplementStatus=" + 2 +
          " AND StateBibID = " + tbSupplement.stateBibID));
      // for teachers Ed
      assertEquals("should have bibmasterarchive supplement status (teacher's ed) populated",
          1L, DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" +
          tbSupplement2.getBibID() + " AND SupplementStatus=" + 1 +
          " AND StateBibID IS NULL"));
      // enusre not populated for library material
      assertEquals("should not have bibmasterarchive supplement status populated for lib material",
          1L, DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" +
          bib.getBibID() + " AND SupplementStatus IS NULL AND StateBibID IS NULL"));

      // update the supplement status of resource kit row in bibtextbook
      DbUtil.executeUpdate(setup.getConnection(),
          "UPDATE BibTextbook SET SupplementStatus=0 WHERE BibID=" +
          tbSupplement.getCurrentMemberBibID());

      // update the statebibid of teacher's ed
      DbUtil.executeUpdate(setup.getConnection(),
          "UPDATE BibTextbook SET StateBibID=102 WHERE BibID=" +
          tbSupplement2.getBibID());

      // for kit, since supplement status is 0, shouldn't have updated bibmasterarchive
      // but we should have, because the trigger should have fixed it up
      assertEquals("should have bibmasterarchive supplement status (kit) populated",
          1L, DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" +
          tbSupplement.getCurrentMemberBibID() + " AND SupplementStatus=0"  +
          " AND StateBibID = " + tbSupplement.stateBibID));
      // for teachers Ed, StateBibID would have updated bibmasterarchive
      assertEquals("should have bibmasterarchive supplement status (teacher's ed) populated",
          1L, DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" +
          tbSupplement2.getBibID() + " AND SupplementStatus=" + 1 +
          " AND StateBibID = 102"));
      // enusre not populated for library material
      assertEquals("should not have bibmasterarchive supplement status populated for lib material",
          1L, DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" +
          bib.getBibID() +
          " AND SupplementStatus IS NULL AND StateBibID IS NULL"));

    } finally {
      setup.removeAdds();
    }
  }
  /**
   * when an EJBCreate occurs from the StateSyncConnector with the modifiedBySync
   * flag set, the record is inserted into the BibMaster table of the repository,
   * but we do not want to replicate these bibs to the members
   * @throws Exception If an error occurs.
   */
  public void testEJBCreate_FromStateSyncConnector_DoesNotReplicateToMember() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    // random stateID
    final Long STATE_BIBID = new Long(1038303);

    BibMaster bmRepository = null;
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // synch repository and member once
      member.useMe();
      EntityTestSetup.runStateSynchronizationNow();

      // add textbook at the repository
      TestConsortiumMember.useConsortiumMember(repository);

      // add a new textbook with a statebibid value
      BibMasterVO val = (BibMasterVO) EJBHelper.getVO(BibMasterVO.class);
      BibTextbookVO btVal = (BibTextbookVO) EJBHelper.getVO(BibTextbookVO.class);

      btVal.setStateBibID(STATE_BIBID);
      // force the triggers to fire
      btVal.setModifiedBySync(true);

      val.setBibTextbookValue(btVal);
      val.setCollectionType(1);
      BibLibraryVO bl = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
      val.setBibLibraryValue(bl);

      val.setBibAssetValue((BibAssetVO)EJBHelper.getVO(BibAssetVO.class));
      // The create is given modifiedBySync true, as an insert from the StateSyncConnector would
      // be. The create must reset the flag to false on both BibMaster and BibTextbook and must
      // queue nothing.
      bmRepository = BibMaster.createBibMaster(val);

      // when called using enableReplication flag the EJBCreate should have reset it
      assertFalse("modified flag should be reset by trigger", bmRepository.isModifiedBySync());
      assertFalse("modified flag should be reset by trigger", bmRepository.getBibTextbook().isModifiedBySync());

      // when synch occurs should exit early, since modifiedBySynch flag is now false
      EntityTestSetup.runStateSynchronizationNow();

      // change to member and attempt to find the bib created in the repository, we should not find it,
      // b/c we do not replicate those bibs
      TestConsortiumMember.useConsortiumMember(member);
      try {
        // A FinderException is the expected outcome, since finding the bib would mean it
        // replicated. STATE_BIBID must not already belong to a bib at the member, or this find
        // would succeed for an unrelated record.
        BibMaster.findByStateBibID(STATE_BIBID);
        fail("should not have replicated to the member");
      } catch (FinderException ex) {
        // expected
      }

      // change back to repository and assert the synch table has no rows
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

      // change to member and assert the synch table has no rows
      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

    } finally {
      EJBHelper.deleteNoThrow(bmRepository);
      setup.removeAdds();
    }
  }

  /**
   * when an update occurs from the StateSyncConnector on a bibTextbook
   * with modifiedBySynch=true we should not replicate, since the
   * updates to the table are not from staff or member
   * @throws Exception If an error occurs.
   */
  public void testUpdateBibTextbook_FromStateSyncConnector_DoesNotReplicateToMember() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    TestStateTextbook stateTextbook = new TestStateTextbook();
    final String INFO = "1ST";
    final String NEW_INFO = "2ND";
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // change to the repository and set's the additionalInfo field so we can find
      // the rec in both sites
      TestConsortiumMember.useConsortiumMember(repository);
      // additionalInfo starts as '1ST' and the update sets '2ND'. If the member copy still holds
      // '1ST' after both syncs, nothing replicated.
      stateTextbook.additionalInfo = INFO;
      setup.add(stateTextbook);

      // delete the events from the queue
      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // change to the member and delete from the queue
      TestConsortiumMember.useConsortiumMember(member);

      // Both queues are emptied after the setup adds. The zero counts at the end then reflect only
      // the update under test.
      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // update the bib at the repository
      TestConsortiumMember.useConsortiumMember(repository);
      BibTextbook bt = BibTextbook.findByPrimaryKey(stateTextbook.getBibID());
      BibTextbookVO value = bt.getBibTextbookValue();
      value.setAdditionalInfo(NEW_INFO);
      // modifiedBySync true marks this change as coming from the StateSyncConnector, so it must
      // not be queued for members.
      value.setModifiedBySync(true);
      bt.setBibTextbookValue(value);
      bt = EJBHelper.update(bt);

      // synch repository to member
      EntityTestSetup.runStateSynchronizationNow();

      // the update in the repository should not have replicated out to the
      // member
      TestConsortiumMember.useConsortiumMember(member);

      // synch the member to repository
      EntityTestSetup.runStateSynchronizationNow();

      // verify the additional info didn't update
      bt = BibMaster.findByStateBibID(stateTextbook.getStateBibID()).getBibTextbook();

      // Sync has now run from the repository and from the member, so an update sent in either
      // direction would already show here.
      assertEquals("should not be updated", INFO, bt.getAdditionalInfo());

      //validate the events processed correctly
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0,
         DbUtil.getQueryCount(setup.getConnection(),
                              "SELECT COUNT(*) FROM StateSyncQueue"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));


    } finally {
      setup.removeAdds();
    }
  }

  /**
   * when an update occurs from a state user on a bibTextbook
   * with modifiedBySynch=false we should replicate, since the
   * updates to the table are not from the StateSyncConnector
   * @throws Exception If an error occurs.
   */
  public void testUpdateBibTextbook_FromStateuSER_ReplicatesToMember() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    TestStateTextbook stateTextbook = new TestStateTextbook();
    final String INFO = "1ST";
    final String NEW_INFO = "2ND";
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // change to the repository and set's the additionalInfo field so we can find
      // the rec in both sites
      TestConsortiumMember.useConsortiumMember(repository);
      stateTextbook.additionalInfo = INFO;
      setup.add(stateTextbook);

      // delete the events from the queue
      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // change to the member and delete from the queue
      TestConsortiumMember.useConsortiumMember(member);

      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // update the bib at the repository
      TestConsortiumMember.useConsortiumMember(repository);
      BibTextbook bt = BibTextbook.findByPrimaryKey(stateTextbook.getBibID());
      BibTextbookVO value = bt.getBibTextbookValue();
      value.setAdditionalInfo(NEW_INFO);
      value.setModifiedBySync(false);
      bt.setBibTextbookValue(value);
      bt = EJBHelper.update(bt);

      // synch repository to member
      EntityTestSetup.runStateSynchronizationNow();

      // the update in the repository should have replicated out to the
      // member
      TestConsortiumMember.useConsortiumMember(member);

      // verify the additional info did update
      bt = BibMaster.findByStateBibID(stateTextbook.getStateBibID()).getBibTextbook();

      assertEquals("should be updated", NEW_INFO, bt.getAdditionalInfo());

      //validate the events processed correctly
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));


    } finally {
      setup.removeAdds();
    }
  }

  /**
   * when an update occurs from a state user on a bibTextbook
   * with modifiedBySynch=false and the Restricted field is updated
   * we should replicate the restricted field to the member
   * @throws Exception If an error occurs.
   */
  public void testUpdateBibTextbook_FromStateUserForRestricted_ReplicatesToMember() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    TestStateTextbook stateTextbook = new TestStateTextbook();
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // change to the repository and set the restricted field
      TestConsortiumMember.useConsortiumMember(repository);
      // restricted starts false, so the switch to true at the repository is a visible change at
      // the member.
      stateTextbook.setRestricted(false);
      setup.add(stateTextbook);

      // delete the events from the queue
      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // change to the member and delete from the queue
      TestConsortiumMember.useConsortiumMember(member);

      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // update the bib at the repository
      TestConsortiumMember.useConsortiumMember(repository);
      BibTextbook bt = BibTextbook.findByPrimaryKey(stateTextbook.getBibID());
      BibTextbookVO value = bt.getBibTextbookValue();
      value.setRestricted(true);
      value.setModifiedBySync(false);
      bt.setBibTextbookValue(value);
      // The change is written with modifiedBySync false. The repository queues it, and the sync
      // below carries it to the member.
      bt = EJBHelper.update(bt);

      // synch repository to member
      EntityTestSetup.runStateSynchronizationNow();

      // the update in the repository should have replicated out to the
      // member
      TestConsortiumMember.useConsortiumMember(member);

      // verify the restricted flag did update
      bt = BibMaster.findByStateBibID(stateTextbook.getStateBibID()).getBibTextbook();

      assertEquals("should be true", true, bt.isRestricted());

      //validate the events processed correctly
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));


    } finally {
      setup.removeAdds();
    }
  }

  /**
   * when an update occurs from a StateSyncConnector on a BibMaster
   * with modiedBySynch=true we should not replicate
   * @throws Exception If an error occurs.
   */
  public void testUpdateBibMaster_FromStateSyncConnector_DoesNotReplicatesToMember() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    TestStateTextbook stateTextbook = new TestStateTextbook();
    final String INFO = "1ST";
    final String NEW_INFO = "2ND";

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // change to the repository and set the title field so we can find
      // the rec in both sites
      TestConsortiumMember.useConsortiumMember(repository);
      stateTextbook.title = INFO;
      setup.add(stateTextbook);

      // delete the events from the queue
      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // change to the member and delete from the queue
      TestConsortiumMember.useConsortiumMember(member);

      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // update the bib at the repository
      TestConsortiumMember.useConsortiumMember(repository);
      BibMaster bm = BibMaster.findByPrimaryKey(stateTextbook.getBibID());
      // The title is held in the MARC data. It is read into a TextbookMarcVO, changed, wrapped in
      // a new TextbookMarc and written back with updateXmlData.
      TextbookMarc tm = (TextbookMarc) bm.retrieveMARCData();
      TextbookMarcVO vo = tm.getVO();
      vo.setTitle(NEW_INFO);
      tm = new TextbookMarc(vo);

      // update the marc title
      bm.updateXmlData(tm);

      // update the bib.modifiedBySync flag we want this to exit early
      bm.setModifiedBySync(true);

      // update the bibtextbook.modifiedbysync flag
      bm.getBibTextbook().setModifiedBySync(true);

      // update the bib
      bm = EJBHelper.updateAndForceWriteTestOnly(bm);

      // synch the repository and member
      EntityTestSetup.runStateSynchronizationNow();

      // change to member and verify update didn't replicate
      TestConsortiumMember.useConsortiumMember(member);
      // Both BibMaster and BibTextbook were flagged modifiedBySync before the forced write. After
      // the sync the member title must therefore still be '1ST'.
      bm = BibMaster.findByStateBibID(stateTextbook.getStateBibID());
      assertEquals("should not be updated", INFO, bm.getTitle());


      //validate the events processed correctly
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

    } finally {
      setup.removeAdds();
    }
  }


  /**
   * when an update occurs on a BibMaster
   * with modiedBySynch=false we should replicate
   * @throws Exception If an error occurs.
   */
  public void testUpdateBibMaster_FromStateSyncConnector_ReplicatesToMember() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();

    TestStateTextbook stateTextbook = new TestStateTextbook();
    final String INFO = "1ST";
    final String NEW_INFO = "2ND";

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // change to the repository and set the title field so we can find
      // the rec in both sites
      TestConsortiumMember.useConsortiumMember(repository);
      stateTextbook.title = INFO;
      setup.add(stateTextbook);

      // delete the events from the queue
      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // change to the member and delete from the queue
      TestConsortiumMember.useConsortiumMember(member);

      DbUtil.executeUpdate(setup.getConnection(),
          "DELETE FROM StateSyncQueue");

      // update the bib at the repository
      TestConsortiumMember.useConsortiumMember(repository);
      BibMaster bm = BibMaster.findByPrimaryKey(stateTextbook.getBibID());
      TextbookMarc tm = (TextbookMarc) bm.retrieveMARCData();
      TextbookMarcVO vo = tm.getVO();
      vo.setTitle(NEW_INFO);
      // change something else here as well replacementPrice
      vo.setReplacementPrice(new Long(333));

      // The replacement price is changed as well, so the written MARC data carries more than the
      // title change.
      tm = new TextbookMarc(vo);

      // update the marc title
      bm.updateXmlData(tm);

      // clear the bib.modifiedBySync flag so the update replicates
      bm.setModifiedBySync(false);

      // update the bib
      bm = EJBHelper.updateAndForceWriteTestOnly(bm);

      // synch the repository and member
      EntityTestSetup.runStateSynchronizationNow();

      // change to member and verify update did replicate
      TestConsortiumMember.useConsortiumMember(member);
      // Only the BibMaster flag is cleared before the forced write. The new title reaching the
      // member shows that the BibMaster change was queued and synced.
      bm = BibMaster.findByStateBibID(stateTextbook.getStateBibID());
      assertEquals("should not be updated", NEW_INFO, bm.getTitle());


      //validate the events processed correctly
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0,
                   DbUtil.getQueryCount(setup.getConnection(),
                                        "SELECT COUNT(*) FROM StateSyncQueue"));

    } finally {
      setup.removeAdds();
    }
  }

  /**
   * when a textbookinstructional classification is changed to "consumable" make sure
   * that if there are any barcoded copies it fails.
   * @throws Exception If an error occurs.
   */
  public void testChangeInstructionalClassification_StateTextbook_Consumable() throws Exception {
    TestStateRepository repository = TestStateRepository.getInstance();
    TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
    TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

    TestStateTextbook text = new TestStateTextbook();

    TestStateCopyTextbook copyNoBarcode1 = new TestStateCopyTextbook();
    TestStateCopyTextbook copyNoBarcode2 = new TestStateCopyTextbook();
    TestStateCopyTextbook copyWithBarcode = new TestStateCopyTextbook();
    TestTextbookInstructionalClassification testIC =
            TestTextbookInstructionalClassification.getInstance();
    // Both classifications come from the same factory. testIC stays standard, and testICConsumable
    // is marked consumable before it is added.
    TestTextbookInstructionalClassification testICConsumable =
            TestTextbookInstructionalClassification.getInstance();

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member1);
      setup.add(member2);

      // when we setup the textbook/copies we want the site to be the default site since that
      // is what will be fired during EJBCreate trigger
      // add the consortium member
      repository.useMe();

      // setup the standard and consumable textbook instructional classifications
      setup.add(testIC);
      testICConsumable.setConsumable(true);
      setup.add(testICConsumable);

      // setup the textbook with no IC, it will synch to members
      setup.add(text);

      BibTextbook bt = BibTextbook.findByPrimaryKey(text.getBibID());
      // no IC on textbook
      assertNull(bt.getTextbookInstructionalClassificationID());

      // sync repository and distribute to member sites
      EntityTestSetup.runStateSynchronizationNow();

      // setup copy with no barcode at member1
      member1.useMe();
      // Copies without a barcode do not block the consumable change: the switch to consumable
      // further down succeeds while only these two copies exist. One is added at each member
      // before any classification is assigned.
      copyNoBarcode1.setBarcode(null);
      TestCopyHelper.addCopy(setup.getSiteID(), text, copyNoBarcode1);

      // synch member to the repository and distribute
      EntityTestSetup.runStateSynchronizationNow();

      // setup the second copy with no barcode at member2
      member2.useMe();
      copyNoBarcode2.setBarcode(null);
      TestCopyHelper.addCopy(setup.getSiteID(), text, copyNoBarcode2);

      // synch member2 to the repository and distribute to member1
      EntityTestSetup.runStateSynchronizationNow();

      // change the textbook at the repository to have a standard IC
      repository.useMe();
      // The textbook is read again at the repository before changing it. The bt from above was
      // read before the copies were added and synced.
      bt = BibTextbook.findByPrimaryKey(text.getBibID());
      bt.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
      bt = EJBHelper.update(bt);

      // synch repository and distribute to both members
      EntityTestSetup.runStateSynchronizationNow();

      // check the record was updated correctly on both members
      member1.useMe();
      // At the repository the bib ID and the state bib ID are equal (see
      // testAddTextbookToStateRepository). The repository's bib ID therefore serves as the state
      // bib ID when looking the textbook up at a member.
      bt = BibMaster.findByStateBibID(text.getBibID()).getBibTextbook();

      TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByPrimaryKey(
              bt.getTextbookInstructionalClassificationID());
      // Each member holds its own classification row, found by the member's own key. It is matched
      // to the repository's classification through its state classification ID, not through its
      // primary key. ClassificationType comes back as 0 for the standard classification and 1 for
      // the consumable one.
      assertEquals(testIC.getTextbookInstructionalClassificationID(), ic.getStateClassificationID());
      // consumable is false
      assertEquals("consumable", 0,
              ic.getClassificationType());

      member2.useMe();
      bt = BibMaster.findByStateBibID(text.getBibID()).getBibTextbook();

      ic = TextbookInstructionalClassification.findByPrimaryKey(
              bt.getTextbookInstructionalClassificationID());
      assertEquals(testIC.getTextbookInstructionalClassificationID(), ic.getStateClassificationID());
      // consumable is false
      assertEquals("consumable", 0,
              ic.getClassificationType());

      // back to repository and change to the consumable IC
      repository.useMe();
      bt = BibTextbook.findByPrimaryKey(text.getBibID());
      bt.setTextbookInstructionalClassificationID(testICConsumable.getTextbookInstructionalClassificationID());
      bt = EJBHelper.update(bt);

      // synch repository and distribute to both members
      EntityTestSetup.runStateSynchronizationNow();

      // check the record was updated correctly on both members
      member1.useMe();
      bt = BibMaster.findByStateBibID(text.getBibID()).getBibTextbook();

      ic = TextbookInstructionalClassification.findByPrimaryKey(
              bt.getTextbookInstructionalClassificationID());
      assertEquals(testICConsumable.getTextbookInstructionalClassificationID(), ic.getStateClassificationID());
      // consumable is true
      assertEquals("consumable", 1,
              ic.getClassificationType());

      member2.useMe();
      bt = BibMaster.findByStateBibID(text.getBibID()).getBibTextbook();

      ic = TextbookInstructionalClassification.findByPrimaryKey(
              bt.getTextbookInstructionalClassificationID());
      assertEquals(testICConsumable.getTextbookInstructionalClassificationID(), ic.getStateClassificationID());
      // consumable is true
      assertEquals("consumable", 1,
              ic.getClassificationType());

      // now set back to standard and add a copy that is barcoded
      repository.useMe();
      bt = BibTextbook.findByPrimaryKey(text.getBibID());
      bt.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
      bt = EJBHelper.update(bt);

      // synch repository and distribute to both members
      EntityTestSetup.runStateSynchronizationNow();

      // setup a barcoded copy at member2
      member2.useMe();
      // copyWithBarcode keeps the barcode it was created with, unlike the two copies above whose
      // barcode was set to null. It is the only barcoded copy in this test, and it is what makes
      // the final switch to consumable fail.
      TestCopyHelper.addCopy(setup.getSiteID(), text, copyWithBarcode);

      // synch member2 to the repository and distribute to member1
      EntityTestSetup.runStateSynchronizationNow();

      // verify the standard IC replicated to both members
      member1.useMe();
      bt = BibMaster.findByStateBibID(text.getBibID()).getBibTextbook();

      ic = TextbookInstructionalClassification.findByPrimaryKey(
              bt.getTextbookInstructionalClassificationID());
      assertEquals(testIC.getTextbookInstructionalClassificationID(), ic.getStateClassificationID());
      // consumable is false
      assertEquals("consumable", 0,
              ic.getClassificationType());

      member2.useMe();
      bt = BibMaster.findByStateBibID(text.getBibID()).getBibTextbook();

      ic = TextbookInstructionalClassification.findByPrimaryKey(
              bt.getTextbookInstructionalClassificationID());
      assertEquals(testIC.getTextbookInstructionalClassificationID(), ic.getStateClassificationID());
      // consumable is false
      assertEquals("consumable", 0,
              ic.getClassificationType());

      // back to repository and change to the consumable IC
      repository.useMe();
      bt = BibTextbook.findByPrimaryKey(text.getBibID());

      // verify that when we try to change to consumable it fails
      try {
        // try to set textbook to consumable
        bt.setTextbookInstructionalClassificationID(testICConsumable.getTextbookInstructionalClassificationID());
        bt = EJBHelper.update(bt);
        // fail() throws an AssertionFailedError, which is an Error rather than an Exception, so
        // the catch below does not swallow it. A successful switch to consumable therefore still
        // fails the test.
        fail("Should fail due to textbook instructional class being consumable " +
                "and there being barcoded copies");
      } catch (Exception ex) {
        // Any Exception that reaches here must have database error 50002 somewhere in its cause
        // chain. An unrelated exception fails on this assertion, so it cannot pass for the
        // expected rule.
        assertTrue("wrong error", SQLErrors.isCausedBy(ex, new int[] {50002}));
      }

    } finally {
      // cleanup
      setup.removeAdds();
    }
  }

  /**
   * tests UpdateSortableData
   * @throws Exception If an error occurs.
   */
  public void testUpdateSortableData() throws Exception {
    TestTextbook text = new TestTextbook();
    TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();


    try {
      setup.trackAdds();
      setup.add(member);

      // add the consortium member
      EntityTestSetup.useConsortiumMember(member);

      // Add data
      text.gradeLevelFrom = "K";
      text.gradeLevelTo = "Grade 1";
      // The textbook is added at the member's own site; this member was created with a default
      // site.
      setup.add(text, member.getSiteID());

      // retrieve the record confirm the values are as expected
      BibTextbook bt = BibTextbook.findByPrimaryKey(text.getBibID());
      assertEquals("K", bt.getGradeFrom());
      assertEquals("Grade 1", bt.getGradeTo());

      String abracadabra = "0000000000K";
      // Worked example: gradeFrom 'K' is stored sortably as ten zeros followed by 'K', which is 11
      // characters. 'Grade 1' becomes 'GRADE 0000000001': upper-cased, with the number padded to
      // ten digits.
      assertEquals(abracadabra, bt.getGradeFromSortable());
      assertEquals("GRADE 0000000001", bt.getGradeToSortable());

      // update sortable data to some invalid value
      int counter = DbUtil.executeUpdateWithCount(setup.getConnection(),
                             "UPDATE BibTextbook SET gradeFromSortable='0', " +
                             "gradeToSortable='0' WHERE bibID = " +
                             text.getBibID());
      // Exactly one row must change, which proves the WHERE clause hit this textbook and nothing
      // else.
      assertEquals(1, counter);
      
      // The UPDATE above goes straight to the table with SQL and bypasses the entity layer. The
      // cached BibTextbook for this ID is therefore dropped. Without this the find below could
      // return the old sortable values, and the '0' assertions would fail.
      EJBHelper.invalidateEntityCache(BibTextbook.class, text.ID);

      // retrieve and confirm the update was successful
      bt = BibTextbook.findByPrimaryKey(text.getBibID());
      assertEquals("K", bt.getGradeFrom());
      assertEquals("Grade 1", bt.getGradeTo());
      assertEquals("0", bt.getGradeFromSortable());
      assertEquals("0", bt.getGradeToSortable());

      // now call the method to update Sortable Data
      bt.updateSortableData();

      // confirm the sortable data was restored
      assertEquals("K", bt.getGradeFrom());
      assertEquals("Grade 1", bt.getGradeTo());

      // These checks run on the same bt instance without a fresh find. They confirm that
      // updateSortableData rebuilt the sortable values from gradeFrom and gradeTo in the entity
      // itself.
      abracadabra = "0000000000K";
      assertEquals(abracadabra, bt.getGradeFromSortable());
      assertEquals("GRADE 0000000001", bt.getGradeToSortable());

    } finally {
      setup.removeAdds();
    }
  }

  //=========================================================================
  //  Test Harness
  //=========================================================================

  /**
   * CMD Line entry point
   */
  public static void main(String[] args) {
    // Always detect leftovers when run from cmd line
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
    // The leftover-data property is set before the configurator and runner start, so it is in
    // effect for every test in the run.
    DestinyConfigurator.configure();
    DestinyConfigurator.showDebug();

    String[] testCaseName = { BibTextbookCPTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Returns an instance of a TestSuite for this class.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();

    // UNIT
    newSuite.addTest(new BibTextbookCPTest("testAddTextbookToStateRepository"));
    newSuite.addTest(new BibTextbookCPTest("testFindByStateBibID"));
    newSuite.addTest(new BibTextbookCPTest("testFindByStateProgramID"));
    newSuite.addTest(new BibTextbookCPTest("testFindAllStateTextbooks"));
    newSuite.addTest(new BibTextbookCPTest("testFindAllTextbooksForProgramIDAndAdoptionYear"));
    newSuite.addTest(new BibTextbookCPTest("testAddTextbookBibToStateRepository"));
    newSuite.addTest(new BibTextbookCPTest("testUpdateTrigger"));
    newSuite.addTest(new BibTextbookCPTest("testEJBCreate_FromStateSyncConnector_DoesNotReplicateToMember"));
    newSuite.addTest(new BibTextbookCPTest("testUpdateBibTextbook_FromStateSyncConnector_DoesNotReplicateToMember"));
    newSuite.addTest(new BibTextbookCPTest("testUpdateBibTextbook_FromStateuSER_ReplicatesToMember"));
    newSuite.addTest(new BibTextbookCPTest("testUpdateBibTextbook_FromStateUserForRestricted_ReplicatesToMember"));
    newSuite.addTest(new BibTextbookCPTest("testUpdateBibMaster_FromStateSyncConnector_DoesNotReplicatesToMember"));
    newSuite.addTest(new BibTextbookCPTest("testUpdateBibMaster_FromStateSyncConnector_ReplicatesToMember"));
    newSuite.addTest(new BibTextbookCPTest("testChangeInstructionalClassification_StateTextbook_Consumable"));
    newSuite.addTest(new BibTextbookCPTest("testUpdateSortableData"));

    // When the test_type system property is set, or the hand-built list is empty, the suite is
    // rebuilt from getSpecificTestMethods and the list above is dropped. Either way the result is
    // wrapped in BibMasterTestSetup and stored in the static setup field that every test uses.
    // That field starts as null and is assigned only here, so a test run without going through
    // suite() has no setup.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(BibTextbookCPTest.class);
    }
    // setup the embedded setup as the test wrapper
    setup = new BibMasterTestSetup(newSuite);

    // return the setup wrapper rather than the suite itself
    return setup;
  }
}

/*
 * JUnit tests that check how textbook copies behave across a state repository and a consortium
 * member: state copy ids, replication of creates and updates, the sync flags, deletes of
 * consumable and non-consumable copies, barcode blocking on consumable state textbooks, and the
 * billed fields. Most tests follow one pattern: register a repository and a member with the shared
 * EntityTestSetup, switch the active context, change data through the entity beans, run the state
 * synchronization, then check the result through finders or raw SQL counts. Cleanup happens in
 * finally blocks through removeAdds. suite() builds the test list and wraps it in the
 * EntityTestSetup that every test reads through the static field.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyTextbookCPTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM";

  /**
   * Shared fixture for every test. It stays null until suite() assigns it, so the tests only work
   * when run through that suite wrapper and not when instantiated on their own.
   */
  private static EntityTestSetup setup = null;

  public CopyTextbookCPTest(final String name)
  {
    super(name);
  }

  /**
   * Checks how StateCopyID is assigned on create. A copy made in the repository context carries a
   * StateCopyID equal to its own CopyID. A copy made at a member on an ordinary, non-state bib
   * gets no StateCopyID.
   */
  public void testAddTextbookCopyToStateRepository() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    BibMaster bmWithinRepository = null;
    Copy copyWithinRepository = null;
    BibMaster bmWithinMember = null;
    Copy copyWithinMember = null;
    try {
      // trackAdds is called before any add so that the removeAdds in the finally block covers the
      // repository and member registered below.
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // The same Copy.create call is made twice, once in each context, so only the active context
      // explains the different StateCopyID results.
      TestConsortiumMember.useConsortiumMember(repository);
      bmWithinRepository = BibMaster.createBibMaster(false, 1);
      copyWithinRepository = Copy.create(setup.getSiteID(), bmWithinRepository.getBibID(),
          RandomHelper.getBarcodeCopyTextbookClassic(), null);
      CopyTextbook ct = copyWithinRepository.getCopyTextbook();
      assertEquals("StateCopyID and CopyID should be the same when running in repository", ct.getCopyID(), ct
          .getStateCopyID());

      TestConsortiumMember.useConsortiumMember(member);
      bmWithinMember = BibMaster.createBibMaster(false, 1);
      copyWithinMember = Copy.create(setup.getSiteID(), bmWithinMember.getBibID(),
          RandomHelper.getBarcodeCopyTextbookClassic(), null);
      ct = copyWithinMember.getCopyTextbook();
      assertNull("statebibid should be null on a member when not a state textbook", ct.getStateCopyID());
    } finally {
      // The two bibs are made directly through BibMaster rather than setup.add, so they are
      // removed here explicitly. Each removal is guarded because a failure before its create
      // leaves that variable null.
      if (bmWithinRepository != null)
        EJBHelper.removeNoThrow(bmWithinRepository);
      if (bmWithinMember != null)
        EJBHelper.removeNoThrow(bmWithinMember);
      setup.removeAdds();
    }
  }

  /**
   * Adds two state copies of one state textbook at the member, then confirms that each StateCopyID
   * resolves to its own copy. The barcodes are compared so that a finder returning the other copy
   * of the same textbook would fail.
   */
  public void testFindByStateCopyID() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.getInstance();
    final TestStateTextbook tb = new TestStateTextbook();

    final TestStateCopyTextbook copy1 = new TestStateCopyTextbook();
    final TestStateCopyTextbook copy2 = new TestStateCopyTextbook();
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);
      TestConsortiumMember.useConsortiumMember(member);
      setup.add(tb);
      // Both copies share the textbook, so only their state copy ids tell them apart in the
      // lookups below.
      TestCopyHelper.addCopy(member.getSiteID(), tb, copy1);
      TestCopyHelper.addCopy(member.getSiteID(), tb, copy2);

      Copy cp = Copy.findByStateCopyID(copy1.getStateCopyID());
      assertEquals("wrong copy", copy1.getBarcode(), cp.getCopyBarcode());
      cp = Copy.findByStateCopyID(copy2.getStateCopyID());
      assertEquals("wrong copy", copy2.getBarcode(), cp.getCopyBarcode());
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Test that a create triggered by the sync connector does not replicate the
   * copy back to the repository.
   */
  public void testEJBCreate_FromStateSyncConnector_DoesNotReplicateToRepository() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbook stateTextbook = new TestStateTextbook();
    Copy copy = null;

    // A fixed state copy id is passed into the create so the repository lookup below can search
    // for it without knowing any generated id.
    final Long STATE_COPYID = new Long(1038304);
    try {

      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a state textbook at the repository, this will replicate.
      TestConsortiumMember.useConsortiumMember(repository);
      setup.add(stateTextbook, repository.getSiteID());
      // Runs the synchronization for the new textbook before the member-side create, so the later
      // sync run only has the copy's own events to handle.
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Create a copy at the member with a predetermined StateCopyID.
      TestConsortiumMember.useConsortiumMember(member);
      copy = Copy.create(STATE_COPYID, member.getSiteID(), stateTextbook.getCurrentMemberBibID(), RandomHelper
          .getBarcodeCopy(), null, true);
      // The synchronization must run before the repository lookup. Otherwise, the missing copy
      // could only mean that replication had not happened yet.
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Assert the copy was not replicated up to the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      // Here the FinderException is the passing path. A successful find reaches fail.
      try {
        Copy.findByStateCopyID(STATE_COPYID);
        fail("copy should not have been replicated up to the state");
      } catch (final FinderException ex) {
        // expected
      }

      // Refresh the copy and check the sync flags were reset.
      member.useMe();
      // The bean is reloaded so the two flag checks see what was written to the database after the
      // create, not the values held by the cached bean.
      copy = EJBHelper.refresh(copy);
      assertFalse("modified flag should be reset by trigger", copy.isModifiedBySync());
      assertFalse("modified flag should be reset by trigger", copy.getCopyTextbook().getModifiedBySync());

      // Assert there are no events left to process.
      TestConsortiumMember.useConsortiumMember(repository);
      // At the repository, queue rows with event types 1 and 20 are tolerated and any other row
      // fails the test. The member queue below must be completely empty.
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue WHERE EventType NOT IN (1,20)"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue"));
    } finally {
      // The copy was made by Copy.create and not by setup.add, so removeAdds would not cover it
      // and it is removed here.
      EJBHelper.removeNoThrow(copy);
      setup.removeAdds();
    }
  }

  /**
   * Test that when a user on a member adds a copy the copy is replicated up to
   * the repository.
   */
  public void testEJBCreate_FromUserAdded_ReplicatesToRepository() throws Exception
  {
    // This mirrors the connector test, but passes false as the final create argument, and expects
    // the copy to appear at the repository under the same state copy id.
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbook stateTextbook = new TestStateTextbook();
    Copy copy = null;

    final Long STATE_COPYID = new Long(1038304);
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a state textbook at the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      setup.add(stateTextbook, repository.getSiteID());

      // Create a copy at the member with a specific identifier, not created by
      // the connector.
      TestConsortiumMember.useConsortiumMember(member);
      copy = Copy.create(STATE_COPYID, member.getSiteID(), stateTextbook.getCurrentMemberBibID(), RandomHelper
          .getBarcodeCopy(), null, false);
      // The single sync run after the member create is what pushes the copy up. The repository
      // lookup right after it depends on that run having finished.
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Assert the copy was replicated up to the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      try {
        // From here on, copy holds the repository-side bean. The flag and status asserts therefore
        // check the repository copy, and the finally block removes that bean rather than the
        // member one.
        copy = Copy.findByStateCopyID(STATE_COPYID);
      } catch (final FinderException ex) {
        fail("copy should have been replicated up to the state");
      }
      assertFalse("modified flag should be reset by trigger", copy.isModifiedBySync());
      assertFalse("modified flag should be reset by trigger", copy.getCopyTextbook().getModifiedBySync());
      // At the repository, the replicated copy takes the out-to-member status rather than staying
      // available. Compare the repository-created copy in
      // testCreateCopyWithoutBarcodeLeavesStatusAlone, which stays available.
      assertEquals("copy is considered checked out to the member", CopySpecs.STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER, copy.getStatus());

      // Assert there are no events left to process.
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue WHERE EventType NOT IN (1,20)"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue"));
    } finally {
      EJBHelper.removeNoThrow(copy);
      setup.removeAdds();
    }
  }

  /**
   * Test that an update triggered by the sync connector does not replicate the
   * update back to the repository.
   */
  public void testUpdateCopyTextbook_FromStateSyncConnector_DoesNotReplicateToRepository() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbookAndCopy stateTextbook = new TestStateTextbookAndCopy();

    // CONDITION is stored at create time and NEW_CONDITION is written by the update. The
    // repository check expects 2, which proves the 0 never travelled up.
    final int CONDITION = 2;
    final int NEW_CONDITION = 0;
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a copy at the member.
      TestConsortiumMember.useConsortiumMember(member);
      // The condition is set on the test object before setup.add, so the created copy already
      // carries 2 everywhere.
      stateTextbook.setCondition(CONDITION);
      setup.add(stateTextbook, member.getSiteID());

      // Clear any events queued by the create.
      TestConsortiumMember.useConsortiumMember(repository);
      // Both queues are emptied after the create, so the zero-count checks at the end only reflect
      // events produced by the update and the sync run.
      DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateSyncQueue");
      TestConsortiumMember.useConsortiumMember(member);
      DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateSyncQueue");

      // Update the condition at the member.
      Copy copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      CopyVO value = copy.getCopyValue();
      CopyTextbookVO ct = value.getCopyTextbookValue();
      ct.setCondition(NEW_CONDITION);
      // The modified-by-sync flag is set on both the textbook value and the copy value, matching
      // what the connector path produces, so the update looks like a connector update.
      ct.setModifiedBySync(true);
      copy.setCopyTextbookValue(ct);
      value.setModifiedBySync(true);
      copy.setCopyValue(value);
      // EJBHelper.update returns the bean to use afterwards, so the variable is reassigned.
      copy = EJBHelper.update(copy);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Assert the copy was not replicated up to the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      // The assert reads from the repository. A value of 2 means the member's change to 0 was not
      // replicated.
      assertEquals("should not be updated", CONDITION, copy.getCopyTextbook().getCondition());

      // Assert there are no events left to process.
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue WHERE EventType NOT IN (1,20)"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue"));
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Test that when a user on a member updates a copy the copy is replicated up
   * to the repository.
   */
  public void testUpdateCopyTextbook_FromUserAdded_ReplicatesToRepository() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbookAndCopy stateTextbook = new TestStateTextbookAndCopy();

    final int CONDITION = 2;
    final int NEW_CONDITION = 0;
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a copy at the member.
      TestConsortiumMember.useConsortiumMember(repository);
      TestConsortiumMember.useConsortiumMember(member);
      stateTextbook.setCondition(CONDITION);
      setup.add(stateTextbook, member.getSiteID());

      // Clear any events queued by the create.
      TestConsortiumMember.useConsortiumMember(repository);
      DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateSyncQueue");
      TestConsortiumMember.useConsortiumMember(member);
      DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateSyncQueue");

      // Update the condition at the member.
      TestConsortiumMember.useConsortiumMember(member);
      // Only the CopyTextbookVO is updated here. The copy value itself is never set, so the
      // replicated change comes from the textbook part alone.
      Copy copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      CopyTextbookVO value = copy.getCopyTextbookValue();
      value.setCondition(NEW_CONDITION);

      // False marks this as a user edit. That flag is the only input that separates this test's
      // expected outcome from the connector version.
      value.setModifiedBySync(false);
      copy.setCopyTextbookValue(value);
      copy = EJBHelper.update(copy);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Assert the copy was replicated up to the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      // NEW_CONDITION (0) at the repository shows that the single sync run carried the member's
      // update up.
      assertEquals("should be updated", NEW_CONDITION, copy.getCopyTextbook().getCondition());

      // Assert there are no events left to process.
      TestConsortiumMember.useConsortiumMember(repository);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue WHERE EventType NOT IN (1,20)"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue"));
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Test that an update triggered by the sync connector does not replicate the
   * update back to the repository.
   */
  public void testUpdateCopy_FromStateSyncConnector_DoesNotReplicateToRepository() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbookAndCopy stateTextbook = new TestStateTextbookAndCopy();

    final Long PRICE = new Long(30000);
    final Long NEW_PRICE = new Long(40000);
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a copy at the member.
      TestConsortiumMember.useConsortiumMember(member);
      // PRICE (30000) is stored when the copy is created. The update below changes it to NEW_PRICE
      // (40000) at the member only.
      stateTextbook.setPrice(PRICE);
      setup.add(stateTextbook, member.getSiteID());

      // Update a price at the member.
      Copy copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      CopyVO value = copy.getCopyValue();
      value.setPrice(NEW_PRICE);
      // Only the copy value is flagged modified-by-sync here, because only copy-level data
      // changes.
      value.setModifiedBySync(true);
      copy.setCopyValue(value);
      copy = EJBHelper.update(copy);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Assert the copy was not replicated up to the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      // The repository must still report 30000, the price stored at create time.
      assertEquals("should not be updated", PRICE, copy.getPrice());

      // Assert there are no events left to process.
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue WHERE EventType NOT IN (1,20)"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue"));
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Test that when a user on a member updates a copy the copy is replicated up
   * to the repository.
   */
  public void testUpdateCopy_FromUserAdded_ReplicatesToRepository() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbookAndCopy stateTextbook = new TestStateTextbookAndCopy();

    final Long PRICE = new Long(30000);
    final Long NEW_PRICE = new Long(40000);
    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a copy at the member.
      TestConsortiumMember.useConsortiumMember(member);
      stateTextbook.setPrice(PRICE);
      setup.add(stateTextbook, member.getSiteID());

      // Update a price at the member.
      Copy copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      copy.setPrice(NEW_PRICE);
      copy.setModifiedBySync(false);
      copy = EJBHelper.update(copy);
      // forceWrite is called after update and before the sync run, so whatever it writes is in
      // place when the synchronization reads the member data.
      EJBHelper.forceWrite(copy);

      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Assert the copy was replicated up to the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      copy = Copy.findByStateCopyID(stateTextbook.getStateCopyID());
      // NEW_PRICE (40000) at the repository is the success condition, whatever the message text
      // says.
      assertEquals("should not be updated", NEW_PRICE, copy.getPrice());

      // Assert there are no events left to process.
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue WHERE EventType NOT IN (1,20)"));

      TestConsortiumMember.useConsortiumMember(member);
      assertEquals("should not have any events to process", 0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM StateSyncQueue"));
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * A copy created with no barcode in the repository context keeps STATUS_AVAILABLE. The member is
   * registered but never used for the copy.
   */
  public void testCreateCopyWithoutBarcodeLeavesStatusAlone() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbookAndCopy stateTextbook = new TestStateTextbookAndCopy();

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a copy at the repository.
      TestConsortiumMember.useConsortiumMember(repository);
      // The barcode is cleared on the test object before setup.add, so the created copy has a null
      // barcode.
      stateTextbook.setBarcode(null);
      setup.add(stateTextbook, repository.getSiteID());
      assertEquals(CopySpecs.STATUS_AVAILABLE, Copy.findByPrimaryKey(stateTextbook.getCopyID()).getStatus());
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Sets the out-to-member status on a copy in the repository context. It then confirms the status
   * survives a write and a full reload from the database.
   */
  public void testCopyOutAtTheRepository() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestStateTextbookAndCopy stateCopy = new TestStateTextbookAndCopy();

    try {
      setup.trackAdds();
      setup.add(repository);
      repository.useMe();

      // Create a copy at the repository.
      setup.add(stateCopy);

      // Change the status
      Copy copy = Copy.findByPrimaryKey(stateCopy.getCopyID());
      copy.setStatus(CopySpecs.STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER);
      copy = EJBHelper.update(copy);

      // The cached entity is invalidated before refresh, so the assert reads the stored status and
      // not the value still held in memory.
      EJBHelper.invalidateEntityCache(Copy.class, copy.getCopyID());
      copy = EJBHelper.refresh(copy);
      assertEquals("status should save without any trouble", CopySpecs.STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER, copy.getStatus());
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Deleting from the repository should delete the StateCopyToSiteJoin row
   */
  public void testDeleteCopyAtRepository_DeletesStateCopyToSiteJoin() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbookAndCopy stateTextbook = new TestStateTextbookAndCopy();

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a copy at the member.
      TestConsortiumMember.useConsortiumMember(repository);
      TestConsortiumMember.useConsortiumMember(member);
      setup.add(stateTextbook, member.getSiteID());
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Make sure the job synchronization worked
      repository.useMe();
      // The join row is keyed by the state copy id, and its StateSiteID leads to the participating
      // site record.
      final StateCopyToSiteJoin join = StateCopyToSiteJoin.findByPrimaryKey(stateTextbook.getStateCopyID());
      final StateParticipatingSite ps = StateParticipatingSite.findByPrimaryKey(join.getStateSiteID());

      // A matching context name shows that the join created by the sync points at this member and
      // not some other site.
      assertEquals("contextName", member.getConsortiumContextName(), ps.getMemberContextName());

      // delete the state copy
      EJBHelper.delete(Copy.findByPrimaryKey(stateTextbook.getStateCopyID()));
      // The join row is only expected to be gone after this sync run, not immediately after the
      // delete.
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      try {
        StateCopyToSiteJoin.findByPrimaryKey(stateTextbook.getStateCopyID());
        fail("the join row should no longer exist");
      } catch (final FinderException ex) {
        // this is what we were expecting
      }
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Deletes a consumable state copy at the member. It expects no queued delete event for it, and
   * after a sync, no join row and no copy at the repository.
   */
  public void testDeleteConsumableAtMemberDeletesSynchronously() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbook stateTextbook = new TestStateTextbook();
    final TestStateCopyTextbook stateCopy = new TestStateCopyTextbook();
    final TestTextbookInstructionalClassification ic = TestTextbookInstructionalClassification.getInstance();
    Connection conn = null;

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create state texbook and state copy
      repository.useMe();
      // Consumability comes from the instructional classification. Only the textbook linked to
      // this classification becomes consumable.
      ic.setConsumable(true);
      setup.add(ic, member.getSiteID());
      stateTextbook.setTextbookInstructionalClassificationID(ic.getPrimaryKey());
      setup.add(stateTextbook, repository.getSiteID());
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      TestConsortiumMember.useConsortiumMember(member);
      // Consumable state textbooks reject barcoded copies (see the BlocksBarcode tests), so the
      // copy is added without one.
      stateCopy.setBarcode(null);
      TestCopyHelper.addStateCopy(member.getSiteID(), stateTextbook.getStateBibID(), stateCopy);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Delete the state copy at the member
      conn = setup.getConnection();
      EJBHelper.delete(Copy.findByStateCopyID(stateCopy.getStateCopyID()));
      // This count runs before any sync, so a queue row of that event type for this copy would
      // still be present here if the delete had been queued rather than handled synchronously.
      assertEquals("Copy deletes are handled synchronously", 0, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM StateSyncQueue WHERE eventtype=8"
              + " AND id=" + stateCopy.getStateCopyID()));

      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Verify that the copy has been deleted at the state
      repository.useMe();

      try {
        StateCopyToSiteJoin.findByPrimaryKey(stateCopy.getStateCopyID());
        fail("Should not have found join @ state");
      } catch (final FinderException fex) {
        // Expected
      }

      // No FinderException here means the participating site record for the member survives the
      // copy delete. If it is missing, the exception fails the test.
      StateParticipatingSite.findByContextNameAndSiteID(member.getConsortiumContextName(), member.getSiteID());

      try {
        // At the repository, the state copy id is also the primary key, so this lookup checks the
        // copy itself and not just its join.
        Copy.findByPrimaryKey(stateCopy.getStateCopyID());
        fail("Should not have found copy @ state");
      } catch (final FinderException fex) {
        // Expected
      }
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * A non-consumable state copy deleted at the member leaves the member and loses its repository
   * join row, but the copy itself stays at the repository.
   */
  public void testDeleteNonConsumableAtMemberDoesNotDeleteAtState() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbook stateTextbook = new TestStateTextbook();
    final TestStateCopyTextbook stateCopy = new TestStateCopyTextbook();
    final TestTextbookInstructionalClassification ic = TestTextbookInstructionalClassification.getInstance();
    Connection conn = null;

    try {
      setup.trackAdds();
      setup.add(repository);
      // Synchronization runs after each registration and after each add, so every later step
      // starts with empty pending work.
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      setup.add(member);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Create state texbook and state copy
      repository.useMe();
      ic.setConsumable(false);
      setup.add(ic, member.getSiteID());
      stateTextbook.setTextbookInstructionalClassificationID(ic.getPrimaryKey());
      setup.add(stateTextbook, repository.getSiteID());
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      TestConsortiumMember.useConsortiumMember(member);
      TestCopyHelper.addStateCopy(member.getSiteID(), stateTextbook.getStateBibID(), stateCopy);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Delete the state copy at the member
      conn = setup.getConnection();
      // The count must be 1 before the delete, so the later count of 0 proves the delete removed
      // an existing row.
      assertEquals("Should have copy at member", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE statecopyid=" + stateCopy.getStateCopyID()));

      EJBHelper.delete(Copy.findByStateCopyID(stateCopy.getStateCopyID()));

      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      assertEquals("Should not have copy at member", 0, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE statecopyid=" + stateCopy.getStateCopyID()));

      // Verify that the join is gone but the copy remains at the state
      repository.useMe();

      try {
        StateCopyToSiteJoin.findByPrimaryKey(stateCopy.getStateCopyID());
        fail("Should not have found join @ state");
      } catch (final FinderException fex) {
        // Expected
      }

      // Reaching the next line without a FinderException means the repository still has the copy.
      // A missing copy fails the test through the exception.
      Copy.findByStateCopyID(stateCopy.getStateCopyID());
    } finally {
      setup.removeAdds();
    }

  }

  /**
   * Deletes one consumable and one non-consumable state copy at the member. It then checks that
   * three ordinary member copies (consumable, non-consumable, and plain) are left untouched, and
   * that at the repository only the consumable state copy disappears.
   */
  public void testDeleteStateConsumableDoesntDeleteRegularConsumables() throws Exception
  {
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final TestStateTextbook stateTextbookConsumable = new TestStateTextbook();
    final TestStateCopyTextbook stateCopyConsumable = new TestStateCopyTextbook();

    final TestStateTextbook stateTextbookNonConsumable = new TestStateTextbook();
    final TestStateCopyTextbook stateCopyNonConsumable = new TestStateCopyTextbook();

    // getInstance is called once per role, giving three classification objects: one consumable at
    // the state, one consumable at the member, and one left with its default consumable setting.
    final TestTextbookInstructionalClassification icConsumableState = TestTextbookInstructionalClassification
        .getInstance();
    final TestTextbookInstructionalClassification icConsumableMember = TestTextbookInstructionalClassification
        .getInstance();
    final TestTextbookInstructionalClassification icNonConsumable = TestTextbookInstructionalClassification
        .getInstance();

    final TestTextbookBibAndCopy tbcConsumable = new TestTextbookBibAndCopy();
    final TestTextbookBibAndCopy tbcNonConsumable = new TestTextbookBibAndCopy();
    final TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();

    Connection conn = null;

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create state texbooks and state copies
      repository.useMe();

      icConsumableState.setConsumable(true);
      setup.add(icConsumableState, member.getSiteID());
      stateTextbookConsumable.setTextbookInstructionalClassificationID(icConsumableState.getPrimaryKey());
      setup.add(stateTextbookConsumable, repository.getSiteID());
      setup.add(stateTextbookNonConsumable, repository.getSiteID());
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Add some regular consumables to the member
      TestConsortiumMember.useConsortiumMember(member);
      icConsumableMember.setConsumable(true);
      tbcConsumable.getTestBib().setTextbookInstructionalClassificationID(icConsumableMember.getPrimaryKey());
      // The member's own consumable copy is given no barcode, matching the no-barcode rule used
      // for consumable state copies.
      tbcConsumable.getTestCopy().setBarcode(null);
      setup.add(icConsumableMember);
      setup.add(tbcConsumable);

      setup.add(icNonConsumable);
      tbcNonConsumable.getTestBib().setTextbookInstructionalClassificationID(icNonConsumable.getPrimaryKey());
      setup.add(tbcNonConsumable);

      // tbc keeps its default classification and serves as the plain member copy that must
      // survive.
      setup.add(tbc);

      stateCopyConsumable.setBarcode(null);
      TestCopyHelper.addStateCopy(member.getSiteID(), stateTextbookConsumable.getStateBibID(), stateCopyConsumable);
      TestCopyHelper.addStateCopy(member.getSiteID(), stateTextbookNonConsumable.getStateBibID(), stateCopyNonConsumable);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Delete the state copy at the member
      conn = setup.getConnection();
      // The consumable state copy must exist (count 1) before the delete. Otherwise, the zero
      // count after the sync would prove nothing.
      assertEquals("Should have copy at member", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE statecopyid=" + stateCopyConsumable.getStateCopyID()));

      EJBHelper.delete(Copy.findByStateCopyID(stateCopyConsumable.getStateCopyID()));
      EJBHelper.delete(Copy.findByStateCopyID(stateCopyNonConsumable.getStateCopyID()));

      // Both deletes happen before one sync run, so the checks below reflect that single run.
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // Verify that the copies are gone
      assertEquals("Should not have consumable state copy at member", 0, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE statecopyid=" + stateCopyConsumable.getStateCopyID()));
      assertEquals("Should not have nonconsumable copy at member", 0, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE statecopyid=" + stateCopyNonConsumable.getStateCopyID()));

      // Verify that the regular consumables were not deleted
      assertEquals("Should still have member owned consumable copy at member", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE copyid=" + tbcConsumable.getCopyID()));
      assertEquals("Should still have member owned nonconsumable copy at member", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE copyid=" + tbcNonConsumable.getCopyID()));
      assertEquals("Should still have copy at member", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT (*) FROM copytextbook WHERE copyid=" + tbc.getCopyID()));

      // Verify the state copies at the repository
      repository.useMe();

      // The join row of the consumable state copy must be gone at the repository.
      try {
        StateCopyToSiteJoin.findByPrimaryKey(stateCopyConsumable.getStateCopyID());
        fail("Should not have found join @ state for state copy consumable");
      } catch (final FinderException fex) {
        // Expected
      }

      // The consumable state copy itself must also be gone from the repository, unlike the
      // non-consumable one checked last.
      try {
        Copy.findByStateCopyID(stateCopyConsumable.getStateCopyID());
        fail("Should not have found copy @ state");
      } catch (final FinderException fex) {
        // Expected
      }

      try {
        StateCopyToSiteJoin.findByPrimaryKey(stateCopyNonConsumable.getStateCopyID());
      } catch (final FinderException fex) {
        // Expected
      }
      // Any FinderException here fails the test, so this line requires the non-consumable state
      // copy to still exist at the repository.
      Copy.findByStateCopyID(stateCopyNonConsumable.getStateCopyID());
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * On Member check to see if we can save a copy text book with a null barcode
   * 
   * @throws Exception
   */
  public void testAddCopy_ConsumableTextbook_StateTextbook_BlocksBarcode() throws Exception
  {
    final TestStateTextbook text = new TestStateTextbook();
    final TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    Long copyIDNoBarcode = null;
    Long copyIDWithBarcode = null;
    final Connection conn = setup.getConnection();

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a consumable state textbook
      repository.useMe();
      testIC.setConsumable(true);
      setup.add(testIC);
      text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
      setup.add(text);
      setup.runStateSynchronizationNow();

      member.useMe();

      // Find the bib on the member
      final BibMaster bm = BibMaster.findByStateBibID(text.getBibID());

      // Create a copy that does not have a barcode
      // Because there is no Bean for the CopyTextbook, our important values
      // will need to be dealt with seperately
      CopyVO copyValue = (CopyVO) MagicVOBuilder.buildVO(CopyVO.class);
      copyValue.setCollectionType(1);
      copyValue.setBibID(bm.getBibID());
      copyValue.setStatus(CopySpecs.STATUS_AVAILABLE);
      copyValue.setCopyBarcode(null);
      copyValue.setCopyTextbookValue((CopyTextbookVO) MagicVOBuilder.buildVO(CopyTextbookVO.class));
      copyValue.setSiteID(setup.getSiteID());
      Copy copy = Copy.create(copyValue);
      copyIDNoBarcode = copy.getCopyID();
      // The count requires both the new CopyID and a null CopyBarcode, so a stored empty or
      // generated barcode would fail it.
      assertEquals("should be stored in database", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT(*) FROM Copy WHERE CopyID = " + copyIDNoBarcode + " AND CopyBarcode IS NULL"));

      // Add a copy with a barcode
      copyValue = (CopyVO) MagicVOBuilder.buildVO(CopyVO.class);
      copyValue.setCollectionType(1);
      copyValue.setBibID(bm.getBibID());
      copyValue.setStatus(CopySpecs.STATUS_AVAILABLE);
      // This is the only field that differs from the first copy value, so the expected failure can
      // only come from the barcode.
      copyValue.setCopyBarcode(RandomHelper.getBarcode(14));
      copyValue.setCopyTextbookValue((CopyTextbookVO) MagicVOBuilder.buildVO(CopyTextbookVO.class));
      copyValue.setSiteID(setup.getSiteID());
      try {
        copy = Copy.create(copyValue);
        copyIDWithBarcode = copy.getCopyID();
        fail("copy should not have been added");
      } catch (final Exception ex) {
        // expect this
        assertTrue(SQLErrors.isCausedBy(ex, new int[]{50003}));
      }

      // When create throws, copyIDWithBarcode stays null and is concatenated as the text null. The
      // comparison then matches no row, giving the expected 0.
      assertEquals("should not be stored in database", 0, DbUtil.getQueryCount(conn,
          "SELECT COUNT(*) FROM Copy WHERE CopyID = " + copyIDWithBarcode));

    } finally {
      // The created copies live at the member, so the context is switched back there before
      // removing them. The setup is then switched back before removeAdds runs.
      member.useMe();
      TestCopyHelper.removeCopy(copyIDNoBarcode);
      TestCopyHelper.removeCopy(copyIDWithBarcode);
      setup.useConsortium();
      setup.removeAdds();
    }
  }

  /**
   * On Member check to see if we can save a copy text book with a null barcode
   * 
   * @throws Exception
   */
  public void testUpdateCopy_ConsumableTextbook_StateTextbook_BlocksBarcode() throws Exception
  {
    final TestStateTextbook text = new TestStateTextbook();
    final TestStateCopyTextbook textCopy = new TestStateCopyTextbook();
    final TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
    final TestStateRepository repository = TestStateRepository.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
    final Connection conn = setup.getConnection();

    try {
      setup.trackAdds();
      setup.add(repository);
      setup.add(member);

      // Create a consumable state textbook
      repository.useMe();
      testIC.setConsumable(true);
      setup.add(testIC);
      text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());

      setup.add(text);
      setup.runStateSynchronizationNow();

      member.useMe();

      // Create a copy that does not have a barcode
      // Because there is no Bean for the CopyTextbook, our important values
      // will need to be dealt with seperately
      textCopy.setBarcode(null);
      // The copy goes through TestCopyHelper.addCopy with its barcode cleared, so it begins in the
      // allowed no-barcode state.
      TestCopyHelper.addCopy(setup.getSiteID(), text, textCopy);
      assertEquals("should be stored in database", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT(*) FROM Copy WHERE CopyID = " + textCopy.getCopyID() + " AND CopyBarcode IS NULL"));

      // Try to set a barcode on the copy
      Copy copy = Copy.findByPrimaryKey(textCopy.getCopyID());
      try {
        // The update is expected to throw. Reaching fail means the barcode was accepted.
        copy.setCopyBarcode(RandomHelper.getBarcode(14));
        EJBHelper.update(copy);
        fail("copy should not have been added");
      } catch (final Exception ex) {
        // expect this
        assertTrue(SQLErrors.isCausedBy(ex, new int[]{50003}));
      }

      // This checks SortableCopyBarcode, not CopyBarcode, to confirm that no barcode value reached
      // the stored row after the rejected update.
      assertEquals("should not have stored barcode in database", 1, DbUtil.getQueryCount(conn,
          "SELECT COUNT(*) FROM Copy WHERE CopyID = " + textCopy.getCopyID() + " AND SortableCopyBarcode IS NULL"));

      // The same copy id is looked up in the repository context, and the same barcode change must
      // fail there as well.
      repository.useMe();
      copy = Copy.findByPrimaryKey(textCopy.getCopyID());
      try {
        copy.setCopyBarcode(RandomHelper.getBarcode(14));
        EJBHelper.update(copy);
        fail("copy should not have been added");
      } catch (final Exception ex) {
        // expect this
        assertTrue(SQLErrors.isCausedBy(ex, new int[]{50003}));
      }

    } finally {
      setup.useConsortium();
      setup.removeAdds();
    }
  }

  /**
   * Checks that the billed date and amount on CopyTextbook start as null, are saved by a bean
   * update and show up in both CopyTextbook and CopyTextbookView. A direct SQL change must then be
   * read back through the bean after a cache reset.
   */
  public void testBilledDateAndAmount() throws Exception
  {
    final Connection conn = setup.getConnection();
    final Timestamp TODAY = TimestampHelper.getNow();
    final Timestamp YESTERDAY = TimestampHelper.addDaysToNow(-1);
    // The amounts 5000 and 7000 differ, so the final read proves the direct SQL update was picked
    // up rather than the bean value.
    final Long AMOUNT = new Long(5000);
    final Long AMOUNT2 = new Long(7000);

    try {
      setup.trackAdds();

      final TestStateRepository repository = TestStateRepository.getInstance();
      setup.add(repository);

      final TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      repository.useMe();

      final TestStateTextbookAndCopy text = new TestStateTextbookAndCopy();
      setup.add(text);
      CopyTextbookCPTest.setup.runStateSynchronizationNow();

      // CopyTextbook is keyed by the copy's CopyID, so the id of the created test copy finds its
      // textbook row.
      CopyTextbook ct = CopyTextbook.findByPrimaryKey(text.getCopyID());
      assertNull("Bill date should be null", ct.getBilledDate());
      assertNull("Bill amount should be null", ct.getBilledAmount());

      ct.setBilledDate(TODAY);
      ct.setBilledAmount(AMOUNT);
      EJBHelper.update(ct);

      // The date is compared through a database literal built from TODAY. A count of 1 therefore
      // needs the stored timestamp to equal that literal exactly.
      String sql = "SELECT COUNT(*) FROM CopyTextbook  WHERE CopyID = " + text.getCopyID() + " AND BilledAmount = "
          + AMOUNT + " AND BilledDate = " + TimestampHelper.makeLiteralForDatabase(TODAY);
      long count = DbUtil.getQueryCount(conn, sql);
      assertEquals("Wrong update", 1, count);

      // The same condition is run against CopyTextbookView, to check that the view exposes the new
      // billed columns with the same values.
      sql = "SELECT COUNT(*) FROM CopyTextbookView  WHERE CopyID = " + text.getCopyID() + " AND BilledAmount = "
          + AMOUNT + " AND BilledDate = " + TimestampHelper.makeLiteralForDatabase(TODAY);
      count = DbUtil.getQueryCount(conn, sql);
      assertEquals("Wrong update", 1, count);

      // Change the values directly in the database and read them back
      sql = "UPDATE CopyTextbook SET BilledDate = " + TimestampHelper.makeLiteralForDatabase(YESTERDAY)
          + " , BilledAmount = " + AMOUNT2 + " WHERE CopyID = " + text.getCopyID();
      DbUtil.executeUpdate(conn, sql);

      // Without invalidating the cached entity, refresh could return the values written by the
      // earlier bean update instead of the SQL ones.
      EJBHelper.invalidateEntityCache(CopyTextbook.class, text.getCopyID());
      ct = EJBHelper.refresh(ct);
      assertEquals("Wrong date", YESTERDAY, ct.getBilledDate());
      assertEquals("Wrong amount", AMOUNT2, ct.getBilledAmount());
    } finally {
      setup.useConsortium();
      setup.removeAdds();
    }
  }

  /**
   * Runs this class from the command line. Logging is configured and debug output turned on before
   * the class name is passed to DestinyTestRunner.
   */
  public static void main(final String args[])
  {
    DestinyConfigurator.configure();
    DestinyConfigurator.showDebug();
    final String testCaseName[] = {CopyTextbookCPTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Builds the test list and wraps it in EntityTestSetup, keeping the wrapper in the static field
   * that every test uses.
   */
  public static Test suite()
  {
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // New suite that includes only the tests we want to run.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(CopyTextbookCPTest.class);
    }

    // The wrapper is both stored and returned, so the runner executes the tests through the same
    // fixture object that the tests read.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }
}

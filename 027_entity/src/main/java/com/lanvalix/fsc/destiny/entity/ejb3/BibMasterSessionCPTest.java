/*
 * Tests how BibMasterSessionBean merges state textbook records between a state repository and its
 * consortium member districts, using a live test database. The static setup fixture comes from
 * suite(), and each test brackets its work with trackAdds and removeAdds so the rows it creates
 * are removed in its finally block. Tests switch the active context with useConsortiumMember or
 * useMe and call runStateSynchronizationNow to push member data to the repository. They then call
 * one merge method directly on a bean built in setUp and check the result with finders, EJB
 * lookups or raw COUNT queries in one or more contexts. Later checks often rely on the context
 * being switched back first, so the order of useMe calls matters.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.MergeBibRecord;
import com.lanvalix.fsc.destiny.entity.data.MergeBibResult;
import com.lanvalix.fsc.destiny.entity.data.MergeDeletedBibResult;
import com.lanvalix.fsc.destiny.entity.data.TestBibComponent;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestOrder;
import com.lanvalix.fsc.destiny.entity.data.TestOrderBib;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestReturn;
import com.lanvalix.fsc.destiny.entity.data.TestReturnBib;
import com.lanvalix.fsc.destiny.entity.data.TestReturnBibCopy;
import com.lanvalix.fsc.destiny.entity.data.TestShipment;
import com.lanvalix.fsc.destiny.entity.data.TestStateCarrier;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopies;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferItems;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the consortium (state) merge operations of BibMasterSessionBean.
 */
public final class BibMasterSessionCPTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM";

  /**
   * Shared fixture, assigned only in suite() where it wraps the whole suite. Every test calls
   * trackAdds, add and removeAdds on it and uses its connection for COUNT queries, so a test
   * method run without going through suite() has no fixture to work with.
   */
  private static EntityTestSetup setup = null;
  
  /**
   * Replaced with a fresh instance before every test. It is built with new rather than looked up
   * through EJBFactory (as MarcKeyword is in the keyword test), so the tests call the bean's merge
   * and recalculate methods directly, including helper steps such as the chunked copy moves.
   */
  private BibMasterSessionBean fakeBean = null;

  public BibMasterSessionCPTest(String sTestName)
  {
    super(sTestName);
  }

  /**
   * Calls the base setUp first so the test framework is ready before the bean exists. There is no
   * matching tearDown: cleanup happens in each test's finally block through setup.removeAdds.
   */
  public void setUp() throws Exception {
    super.setUp();
    this.fakeBean = new BibMasterSessionBean();
    
  }
  


  
  /**
   * Test to ensure that an exception is raised if one of the supplemented books is passed
   * @throws Exception on error
   */
  public void testMergeStateTextbooksCanNotMergeSupplements() throws Exception {
    // The try starts before trackAdds so that the finally block always reaches removeAdds, even
    // when creating a fixture or an assertion fails partway through.
    try {
      // From here on, every object passed to setup.add is recorded so removeAdds can delete it at
      // the end of the test; objects created before this call would not be removed.
      setup.trackAdds();
      
      // The repository and a member district are both needed even though the merge runs only in
      // the repository context, because the state textbook fixtures belong to a consortium made of
      // the two.
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);
      
      TestStateTextbookAndCopy stateBibAndCopy = new TestStateTextbookAndCopy();
      setup.add(stateBibAndCopy);

      TestStateTextbookAndCopy stateTeacherEdition = new TestStateTextbookAndCopy();
      // The parent link is set on the test bib before add, so the stored record is created as a
      // supplement of stateBibAndCopy. The merge below then targets that parent with its own
      // supplement as the only source.
      stateTeacherEdition.getTestBib().setParentBibID(stateBibAndCopy.getBibID());
      setup.add(stateTeacherEdition);
      
      // The source list holds exactly one ID, the supplement; the target passed separately is the
      // supplement's parent.
      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(stateTeacherEdition.getBibID());
      
      try {
        // If the merge returns normally, fail() ends the test. The assertion below only checks
        // that the message contains a fixed substring, so other wording in the exception text does
        // not matter.
        this.fakeBean.mergeBibsIndividualTransactions(stateBibAndCopy.getBibID(), bibsToMerge);
        fail("Expected to get an exception when running mergeStateTextbooks with supplements");
      }
      catch (BaseException ex) {
        // expected exception
        assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a textbook supplement"));
      }

      
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Test to ensure that an exception is raised if one of the merged bibs has components 
   * and the target bib already has components. The merge bibs needs to have no components for this to succeed
   * @throws Exception on error
   */
  public void testMergeStateTextbooksCanNotMergeKitsWithComponents() throws Exception {
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);
      
      TestStateTextbookAndCopy stateBibAndCopy = new TestStateTextbookAndCopy();
      // The target is given bib type 7 and then a component that references its ID, so it already
      // has components when the merge runs. The source bib added next is a plain textbook with one
      // copy.
      stateBibAndCopy.setBibType(7);
      setup.add(stateBibAndCopy);
      
      // The component needs the target's bib ID, which exists only after the target has been added
      // on the line above, so the two adds must stay in this order.
      TestBibComponent component = TestBibComponent.getInstance(stateBibAndCopy.getBibID());
      setup.add(component);

      TestStateTextbookAndCopy bibToMerge = new TestStateTextbookAndCopy();
      setup.add(bibToMerge);      
      
      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(bibToMerge.getBibID());
      
      try {
        // The merge is expected to reject the pair before moving anything. The catch checks for
        // the substring "Can not merge a kit with components"; any other BaseException message
        // makes the assertTrue fail.
        this.fakeBean.mergeBibsIndividualTransactions(stateBibAndCopy.getBibID(), bibsToMerge);
        fail("Expected to get an exception when running mergeStateTextbooks with a bib that has components");
      }
      catch (BaseException ex) {
        // expected exception
        assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a kit with components"));
      }

      
    }
    finally {
      setup.removeAdds();
    }
  }

  

  /**
   * Ensure state textbooks has copies moved over
   * @throws Exception on error
   */
  public void testMergeStateTextbooksMovesCopiesToNewBib() throws Exception {
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);      
      
      // Both fixtures are plain state textbooks with one copy each, created in the repository
      // context selected above. The source is listed for merging and the target receives its data.
      TestStateTextbookAndCopy source = new TestStateTextbookAndCopy();
      setup.add(source);
      
      TestStateTextbookAndCopy target = new TestStateTextbookAndCopy();
      setup.add(target);

      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(source.getBibID());
      
      // Merges the single source into the target. Afterwards the copy count on the target bib is
      // read back through the Copy finder rather than from the method's return value.
      this.fakeBean.mergeBibsIndividualTransactions(target.getBibID(), bibsToMerge);
      
      // Expects two copies on the target: the one its own fixture created plus the one moved from
      // the source. If the copies were left behind or deleted with the source bib, the count would
      // stay at 1.
      assertEquals("Wrong number of copies at target bib", 2, Copy.findByBibID(target.getBibID()).size());
      
    }
    finally {
      setup.removeAdds();
    }
    
  }

  
  
  /** 
   * test to ensure that the supplemental books parent id is updated
   * 
   * @throws Exception on error
   */
  public void testMergeStateTextbooksMovesParentBibIDOnSupplements() throws Exception {
    
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);      
      
      TestStateTextbookAndCopy source = new TestStateTextbookAndCopy();
      setup.add(source);
   
      TestStateTextbookAndCopy supplement = new TestStateTextbookAndCopy();
      // Makes the second fixture a supplement of the source before it is stored. Only the source
      // is merged, so the supplement has to be re-parented rather than merged itself.
      supplement.getTestBib().setParentBibID(source.getBibID());
      setup.add(supplement);
      
      TestStateTextbookAndCopy target = new TestStateTextbookAndCopy();
      setup.add(target);
      
      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(source.getBibID());
      
      this.fakeBean.mergeBibsIndividualTransactions(target.getBibID(), bibsToMerge);
      
      // Reloads the supplement by primary key after the merge so the check reads the stored parent
      // ID, not the value still held in the test object, which still points at the source.
      BibTextbook txtBook = EJBHelper.findByPK(BibTextbook.class, supplement.getBibID());
      assertEquals("Wrong parent bib ID at target bib", target.getBibID(), txtBook.getParentBibID());
      
    } 
    finally {
      setup.removeAdds();
    }
  }
  
  /**
   * test to ensure that after running the source bib is removed
   * 
   * @throws Exception on error
   */
  public void testMergeStateTextbooksDeletesSourceBib() throws Exception {
    
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);      
      
      TestStateTextbookAndCopy source = new TestStateTextbookAndCopy();
      setup.add(source);
      
      TestStateTextbookAndCopy target = new TestStateTextbookAndCopy();
      setup.add(target);
      
      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(source.getBibID());

      // The source bib's row must be gone after the merge. The finder below is expected to throw
      // FinderException, and the empty catch is the passing path; a successful lookup reaches
      // fail().
      this.fakeBean.mergeBibsIndividualTransactions(target.getBibID(), bibsToMerge);
      
      try {
        // Looks up the source by its own ID, which was valid before the merge call above.
        BibMaster.findByPrimaryKey(source.getBibID());
        fail("should not hav found bib");
      } catch (FinderException fex) {
        // success
      }      
      
      
    }
    finally {
      setup.removeAdds();
    }
    
  }
 
  /** 
   * be sure keywords are removed from old bibs
   * 
   * @throws Exception on error
   */
  public void testMergeStateTextbooksCleansKeywords() throws Exception {
    
    try {
      
      // Keyword indexing is turned on before any fixtures are added so that the source, supplement
      // and target are all indexed and the search below can find them. It is switched off in
      // finally after removeAdds.
      TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
      
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);      
      
      TestStateTextbookAndCopy source = new TestStateTextbookAndCopy();
      setup.add(source);
   
      TestStateTextbookAndCopy supplement = new TestStateTextbookAndCopy();
      supplement.getTestBib().setParentBibID(source.getBibID());
      setup.add(supplement);
      
      TestStateTextbookAndCopy target = new TestStateTextbookAndCopy();
      setup.add(target);
      
      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(source.getBibID());
      
 
      // Builds a keyword query for the source's title across all sites (siteID null) of the
      // my-library site type, with collection type 1 and phrasing "all". The same settings are
      // rebuilt after the merge so the two searches differ only in the index state.
      AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
      asqd.search1 = source.getTitle();
      asqd.searchPhrasing1 = "all";
      asqd.siteID = null;
      asqd.limitToCollectionType = 1;
      asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
      
      // check for source bib's title
      MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
      // Searches with Integer.MAX_VALUE as the result limit so no hit is cut off. The primary-key
      // list of the results is what the assertions count.
      SearchResults results = mk.searchDocuments(asqd,Integer.MAX_VALUE, true);
      assertNotNull("KeywordResults", results);
      List list = results.getPrimaryKeys();
      assertNotNull("Results List", list);
      // This baseline proves the source title is indexed and matches exactly once before the
      // merge. Without it, the zero count after the merge could simply mean the query never
      // matched.
      assertEquals("Should have source bib", 1, list.size());    
      
      
      // The merge runs between the two searches; it is what must remove the source bib's keyword
      // entries.
      this.fakeBean.mergeBibsIndividualTransactions(target.getBibID(), bibsToMerge);
      
      // A separate query object with the same settings is used for the second search instead of
      // reusing asqd.
      AdvancedSearchQueryData asqd1 = new AdvancedSearchQueryData();
      asqd1.search1 = source.getTitle();
      asqd1.searchPhrasing1 = "all";
      asqd1.siteID = null;
      asqd1.limitToCollectionType = 1;
      asqd1.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
      
      
      // check for source bib's title
      results = mk.searchDocuments(asqd1,Integer.MAX_VALUE, true);
      assertNotNull("KeywordResults", results);
      list = results.getPrimaryKeys();
      assertNotNull("Results List", list);
      // Zero hits for the source title shows the merge removed the source's keyword entries and
      // did not carry that title over to the target.
      assertEquals("Should not have source bib", 0, list.size());
      
    } 
    finally {
      setup.removeAdds();
      TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
    }
    
  }
  
  
  /**
   * after a merge, the cover image on the source bib needs to be deleted
   * @throws Exception on error
   */
  public void testMergeStateTextbooksCleansPictures() throws Exception {
    
    // Declared outside the try so the finally block can delete the copied image even when the
    // merge or an assertion fails. It stays null if the test fails before the file is created, and
    // deleteNoThrow is then handed null.
    File coverImage = null;
    final String UTIL_MARC_DATA = "com/lanvalix/fsc/destiny/util/marc/data/"; 
    // Finds the sample GIF among the test resources; this is done before trackAdds because it
    // creates no database rows.
    String dataFile = DestinyFileHelper.locateResource(this.getClass(), UTIL_MARC_DATA + "testthumb.gif");
    
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);      
      
      TestStateTextbookAndCopy source = new TestStateTextbookAndCopy();
      // The picture folder may not exist on a fresh test machine, so it is created (with any
      // missing parents) before the sample image is copied into it.
      File coverImageDir = new File(URLHelper.getTextbookPictureBasePath());
      if (!coverImageDir.exists())
        coverImageDir.mkdirs(); // easy way to get it created
      
      // Builds the destination by appending the file name directly to the base path string, while
      // coverImage on the next line is built from the directory and name. The assertions use
      // coverImage.
      FileHelper.copyFile(dataFile, URLHelper.getTextbookPictureBasePath() + "testthumb.gif");
      
      coverImage = new File(coverImageDir, "testthumb.gif");
      // The filename is set on the source before it is stored, so the saved bib refers to the
      // image the merge is expected to delete.
      source.getTestBib().setImageFilename("testthumb.gif");
      setup.add(source);
   
   
      TestStateTextbookAndCopy supplement = new TestStateTextbookAndCopy();
      supplement.getTestBib().setParentBibID(source.getBibID());
      setup.add(supplement);
      
      TestStateTextbookAndCopy target = new TestStateTextbookAndCopy();
      setup.add(target);
      
      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(source.getBibID());
      
      
      // Confirms the image is in place before the merge, so the assertFalse after the merge proves
      // the merge deleted it rather than the file never existing.
      assertTrue("Cover image file should exist before merge", coverImage.exists());
      
      this.fakeBean.mergeBibsIndividualTransactions(target.getBibID(), bibsToMerge);
      
      assertFalse("Cover image file should have been deleted", coverImage.exists());
      
      
    } 
    finally {
      setup.removeAdds();
      // Runs after removeAdds and does not throw, so a leftover image from a failed test is
      // cleaned up without hiding the original failure.
      FileHelper.deleteNoThrow(coverImage);
    }
  }
  
  
  /**
   * test to ensure that the summary is correct after a merge
   * @throws Exception on error
   */
  public void testMergeStateTextbooksReturnsCorrectSummary() throws Exception {
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // use the repository
      setup.useConsortiumMember(repo);      
      
      TestStateTextbookAndCopy source = new TestStateTextbookAndCopy();
      setup.add(source);
   
      TestStateTextbookAndCopy supplement = new TestStateTextbookAndCopy();
      supplement.getTestBib().setParentBibID(source.getBibID());
      setup.add(supplement);
      
      TestStateTextbookAndCopy target = new TestStateTextbookAndCopy();
      setup.add(target);
      
      List<Long> bibsToMerge = new ArrayList<>();
      bibsToMerge.add(source.getBibID());
      
      // The same kind of merge as the other tests, but here the returned MergeBibResult is kept
      // and checked field by field.
      MergeBibResult result = this.fakeBean.mergeBibsIndividualTransactions(target.getBibID(), bibsToMerge);
      
      // The best bib in the result must be the target passed in, carrying the target's title and a
      // copy count of 1. The result must hold no errors and exactly one deleted bib, since a
      // single source was merged.
      assertNotNull("Should have a result object", result);
      
      // check title info of best bib
      assertEquals(target.getBibID(), result.getBestBib().getBibID());
      assertEquals(target.getTitle(), result.getBestBib().getTitle());
      assertEquals(1, result.getBestBib().getCopyCount().intValue());
      assertEquals(0, result.getErrors().size());
      assertEquals(1, result.getDeletedBibs().size());
      
      
      // check formatted isbn
      assertEquals("ISBN: " + target.getTestBib().getDisplayableISBN(), result.getBestBib().getStdNum());
      // check item 1 is correct
      MergeDeletedBibResult deleted = result.getDeletedBibs().get(0);
      assertEquals(source.getBibID(), deleted.getDeletedBib().getBibID());
      assertEquals(1, deleted.getDeletedBib().getCopyCount().intValue());
      assertEquals("ISBN: " + source.getTestBib().getDisplayableISBN(), deleted.getDeletedBib().getStdNum());
      assertEquals(source.getTitle(), deleted.getDeletedBib().getTitle());
      // The supplement created with the source as its parent must be reported under the deleted
      // source as its one moved supplement, with the supplement's own ID, copy count, ISBN and
      // title.
      assertEquals(1, deleted.getMovedSupplements().size());
      MergeBibRecord movedSupplement = deleted.getMovedSupplements().get(0);
      assertEquals(supplement.getBibID(), movedSupplement.getBibID());
      assertEquals(1, movedSupplement.getCopyCount().intValue());
      assertEquals("ISBN: " + supplement.getTestBib().getDisplayableISBN(), movedSupplement.getStdNum());
      assertEquals(supplement.getTitle(), movedSupplement.getTitle());
      
      

    }
    finally {
      setup.removeAdds();
    }
    
  }
  
  
  /**
   * Test mergeCopiesForStateChunked
   * @throws Exception on error
   */
  public void testMergeCopiesForStateChunked() throws Exception {
    
    try {
      setup.trackAdds();
      
      
      // Sets the global property MERGE_BIBS_COPY_BATCH_COUNT to 2. It is added through setup so it
      // is removed with the other fixtures. The call results below (2, then 1, then 0) show each
      // chunked call moves at most two copies.
      TestSystemProperty tsp = TestSystemProperty.createGlobal("MERGE_BIBS_COPY_BATCH_COUNT", 2);
      setup.add(tsp);      
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);

      // add a bib with 3 copies
      repo.useMe();
      // Creates a state textbook with three copies in the repository context and sets the first
      // copy's status to lost before the bib is stored.
      TestStateTextbookAndCopies sourceBibAndCopies = TestStateTextbookAndCopies.create(3);
      sourceBibAndCopies.copies[0].setStatus(CopySpecs.STATUS_LOST);
      setup.add(sourceBibAndCopies);     
      
      // The target bib is created in the member's context, so it exists at state only after the
      // synchronization below.
      member.useMe();
      TestStateTextbook targetBib = new TestStateTextbook();
      setup.add(targetBib);
      
      // add 4 copies
      TestStateCopyTextbook[] copiesMember = TestStateCopyTextbook.createArray(4);
      // Adds four copies at the member's site, all on the source textbook, so after
      // synchronization the source bib at state carries copies from both the repository and the
      // member.
      for (TestStateCopyTextbook stateCopy : copiesMember) {
        TestCopyHelper.addCopy(member.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }
      
      // Pushes the member's bib and copies to the repository; the chunked merge works on state bib
      // IDs and would see neither the target nor the member copies without it.
      setup.runStateSynchronizationNow();
      
      repo.useMe();
      
      // First chunked call with a batch size of 2, working in the repository context with the
      // target and source state bib IDs.
      int resultCount = fakeBean.mergeCopiesForStateChunked(targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");
      assertEquals("wrong count", 2, resultCount);
      
      // After the first call the target holds 2 copies whose status is not 108, and the source
      // holds 1 such copy and 4 with status 108. That is 2 + 1 + 4 = 7, the 3 repository copies
      // plus the 4 synchronized member copies.
      long actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status <> 108 AND bibid=" + targetBib.getStateBibID());
      assertEquals("wrong target bib count", (long)2, actualCount);
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status <> 108 AND bibid=" + sourceBibAndCopies.getTestBib().getStateBibID());
      assertEquals("wrong target bib count", (long)1, actualCount);
      
      // now check the copies marked deleted on the source bib
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=108 AND bibid=" + sourceBibAndCopies.getTestBib().getStateBibID());
      assertEquals("wrong target bib count", (long)4, actualCount);      

      // ensure no changes occur as state was not synced
      member.useMe();
      // Checked in the member's context against the member's local copy of the source bib: its 4
      // copies still have status 0 because no synchronization has run since the merge call.
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(sourceBibAndCopies.getBibID()));
      assertEquals("wrong target bib count", (long)4, actualCount);        
      
      
      // run again to see again moved
      repo.useMe();
      // The second call moves the one copy still eligible, so the target's non-108 count rises
      // from 2 to 3. The third call below finds nothing left and returns 0, which also shows that
      // repeating the call moves nothing further.
      resultCount = fakeBean.mergeCopiesForStateChunked(targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");
      assertEquals("wrong count", 1, resultCount);
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status <> 108 AND bibid=" + targetBib.getStateBibID());
      assertEquals("wrong target bib count", (long)3, actualCount);
      
      // run once more to get 0
      resultCount = fakeBean.mergeCopiesForStateChunked(targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");  
      assertEquals("wrong count", 0, resultCount);      
      
    }
    finally {
      setup.removeAdds();
    }    
  }
  
  
  /**
   * Test mergeCopiesForStateDistrictChunked - ensure that only the correct copies are updated
   * @throws Exception on error
   */
  public void testMergeCopiesForStateDistrictChunked() throws Exception {
    
    try {
      setup.trackAdds();
      
      
      // Batch size 2 again, so moving member2's three copies takes two calls (2, then 1) and a
      // third returns 0.
      TestSystemProperty tsp = TestSystemProperty.createGlobal("MERGE_BIBS_COPY_BATCH_COUNT", 2);
      setup.add(tsp);      
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // A second district is needed to show the district-scoped merge touches only the named
      // district's copies.
      TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member2);      

      // add a bib with 3 copies
      repo.useMe();
      
      // The source state bib gets three repository copies, the first one lost; these must not
      // move, because the district merge is limited to member2.
      TestStateTextbookAndCopies sourceBibAndCopies = TestStateTextbookAndCopies.create(3);
      sourceBibAndCopies.copies[0].setStatus(CopySpecs.STATUS_LOST);
      setup.add(sourceBibAndCopies);     
      
      
      member.useMe();
      TestStateTextbook targetBib = new TestStateTextbook();
      setup.add(targetBib);
      
      // add 4 copies
      TestStateCopyTextbook[] copiesMember = TestStateCopyTextbook.createArray(4);
      // The first member adds four copies on the source bib, which must all stay on the source
      // after the merge.
      for (TestStateCopyTextbook stateCopy : copiesMember) {
        TestCopyHelper.addCopy(member.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }
      
      setup.runStateSynchronizationNow();      
      
      
      member2.useMe();
      // member2 adds three copies on the same source bib in its own context; these are the only
      // copies the district merge may move.
      TestStateCopyTextbook[] copiesMember2 = TestStateCopyTextbook.createArray(3);
      for (TestStateCopyTextbook stateCopy : copiesMember2) {
        TestCopyHelper.addCopy(member2.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }     
      
      // Synchronizes once in member2's context and once more in the repository context before the
      // merge; the checks below assume member2's copies are known at state.
      setup.runStateSynchronizationNow();
      repo.useMe();
      setup.runStateSynchronizationNow();
      
      // Passes member2's context name so only copies linked to member2's participating site are
      // considered. With a batch of 2, the first call moves 2 of member2's 3 copies.
      int resultCount = fakeBean.mergeCopiesForStateDistrictChunked(member2.getContextName(), targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");
      assertEquals("wrong count", 2, resultCount); // 2 for moved copies
      
      long actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status <> 108 AND bibid=" + targetBib.getStateBibID());
      // Counting the target without a site join, filtered to status other than 108, gives 0, while
      // the member2-joined count below shows 2 copies on the target; the site-joined queries do
      // not filter by status.
      assertEquals("wrong target bib count", (long)0, actualCount);
      
      // Joins each copy to its participating site and keeps only those of the first member: all 4
      // of its copies must still be on the source bib.
      actualCount = DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM CopyTextbookView ctv\r\n" +
              "JOIN StateCopyToSiteJoin scsj ON scsj.stateCopyID = ctv.CopyID\r\n" +
              "JOIN StateParticipatingSite sps ON scsj.stateSiteID = sps.StateSiteID AND sps.ContextName = '" + member.getContextName() + "'\r\n" +
              "WHERE bibid=" + sourceBibAndCopies.getTestBib().getStateBibID());
      assertEquals("wrong target bib count", (long)4, actualCount); // all their copies remain
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM CopyTextbookView ctv\r\n" +
          "JOIN StateCopyToSiteJoin scsj ON scsj.stateCopyID = ctv.CopyID\r\n" +
          "JOIN StateParticipatingSite sps ON scsj.stateSiteID = sps.StateSiteID AND sps.ContextName = '" + member2.getContextName() + "'\r\n" +
          "WHERE bibid=" + sourceBibAndCopies.getTestBib().getStateBibID());
      // member2 started with 3 copies on the source and 2 were moved, leaving 3 - 2 = 1.
      assertEquals("wrong target bib count", (long)1, actualCount); // all but the two moved copies should be here
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM CopyTextbookView ctv\r\n" +
          "JOIN StateCopyToSiteJoin scsj ON scsj.stateCopyID = ctv.CopyID\r\n" +
          "JOIN StateParticipatingSite sps ON scsj.stateSiteID = sps.StateSiteID AND sps.ContextName = '" + member2.getContextName() + "'\r\n" +
          "WHERE bibid=" + targetBib.getStateBibID());
      // The two moved copies of member2 now sit on the target state bib.
      assertEquals("wrong target bib count", (long)2, actualCount); // copies moved from the source should be here
      
      member2.useMe();
      // In member2's own context the local source bib keeps 1 copy with status 0 and the local
      // target gets the 2 moved copies, so the district merge also updated member2's local
      // records.
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(sourceBibAndCopies.getBibID()));
      assertEquals("wrong target bib count", (long)1, actualCount); // the source copy not moved
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(targetBib.getStateBibID()));
      assertEquals("wrong target bib count", (long)2, actualCount);  // both copies move to dest
      
      member.useMe();
      // The first member's local source bib still has all 4 copies with status 0, since its
      // context name was not passed to the merge.
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(sourceBibAndCopies.getBibID()));
      assertEquals("wrong target bib count", (long)4, actualCount);      

      // run again to see again moved
      repo.useMe();
      // The second call moves member2's last remaining copy (1); the third finds none left and
      // returns 0.
      resultCount = fakeBean.mergeCopiesForStateDistrictChunked(member2.getContextName(), targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");
      assertEquals("wrong count", 1, resultCount);
      
      
      // run once more to get 0
      resultCount = fakeBean.mergeCopiesForStateDistrictChunked(member2.getContextName(), targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");  
      assertEquals("wrong count", 0, resultCount);   

      
    }
    finally {
      setup.removeAdds();
    }    
  }    
  
  
  /**
   * Test mergeCopiesForState - ensure that only the correct copies are updated when the two source entities (from state) point to the
   * same entity at district
   * @throws Exception on error
   */
  public void testMergeCopiesForStateDistrictChunkedEntityInvalidated() throws Exception {
    try {
      setup.trackAdds();
      
      // Sets the global copy batch count to 2, the same as the other copy-merge tests; this test
      // moves only one copy.
      TestSystemProperty tsp = TestSystemProperty.createGlobal("MERGE_BIBS_COPY_BATCH_COUNT", 2);
      setup.add(tsp);      
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
  
      // add a state bib
      repo.useMe();
      
      // The target textbook is created at the repository and synchronized before the member adds
      // anything, so the member has its own local record of the target when the copy is merged.
      TestStateTextbook targetTextbook = new TestStateTextbook();
      setup.add(targetTextbook);
      setup.runStateSynchronizationNow();
            
      // add the copy
      member.useMe();
      // In the member's context, a new textbook with one copy is created; after synchronization
      // both the bib and the copy also exist at state, with separate state IDs.
      TestStateTextbookAndCopy copy = new TestStateTextbookAndCopy();
      setup.add(copy);
      
      // sync all of the data
      setup.runStateSynchronizationNow();
      
      // Loads the member's copy and then, after switching to the repository, the state copy, both
      // before the merge. Both are reloaded after the merge so the assertions read stored values,
      // not the objects loaded here.
      Copy cm = Copy.findByPrimaryKey(copy.getCopyID());
      repo.useMe();
      Copy cr = Copy.findByPrimaryKey(copy.getStateCopyID());

      // The non-chunked mergeCopiesForState returns a result object; the one copy on the member's
      // bib is moved, so getCopiesMoved is 1.
      int resultCount = fakeBean.mergeCopiesForState(targetTextbook.getStateBibID(), copy.getTestBib().getStateBibID(), "").getCopiesMoved();
      assertEquals("wrong count", 1, resultCount);
      
      cr = Copy.findByPrimaryKey(copy.getStateCopyID());
      // At state the copy now points at the target's state bib ID.
      assertEquals("Wrong entity at state", targetTextbook.getStateBibID(), cr.getBibID());
      
      member.useMe();
      cm = Copy.findByPrimaryKey(copy.getCopyID());
      // In the member's context the local copy now points at the member's own ID for the target,
      // so one merge call at state updated the member's record as well.
      assertEquals("Wrong entity at state", targetTextbook.getCurrentMemberBibID(), cm.getBibID());
      

 
    } 
    finally {
      setup.removeAdds();
    }
    
  }  
  
  

  /**
   * Test mergeCopiesForState
   * @throws Exception on error
   */
  public void testMergeCopiesForState() throws Exception {
    try {
      setup.trackAdds();
      
      TestSystemProperty tsp = TestSystemProperty.createGlobal("MERGE_BIBS_COPY_BATCH_COUNT", 2);
      setup.add(tsp);      
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member2);      

      // add a bib with 3 copies
      repo.useMe();
      
      TestStateTextbookAndCopies sourceBibAndCopies = TestStateTextbookAndCopies.create(3);
      sourceBibAndCopies.copies[0].setStatus(CopySpecs.STATUS_LOST);
      setup.add(sourceBibAndCopies);     
      
      
      member.useMe();
      TestStateTextbook targetBib = new TestStateTextbook();
      setup.add(targetBib);
      
      // add 4 copies
      TestStateCopyTextbook[] copiesMember = TestStateCopyTextbook.createArray(4);
      for (TestStateCopyTextbook stateCopy : copiesMember) {
        TestCopyHelper.addCopy(member.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }
      
      setup.runStateSynchronizationNow();      
      
      
      member2.useMe();
      TestStateCopyTextbook[] copiesMember2 = TestStateCopyTextbook.createArray(3);
      for (TestStateCopyTextbook stateCopy : copiesMember2) {
        TestCopyHelper.addCopy(member2.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }     
      
      setup.runStateSynchronizationNow();
      
      // Looks up member2's local ID for the source bib while member2's context is active, so the
      // later count queries can use it after switching contexts.
      Long sourceBibAtMember2 = TestBibHelper.getBibByStateBibID(sourceBibAndCopies.getBibID());
      
      repo.useMe();
      // Unlike the chunked variants, one call moves every copy despite the batch property: 3
      // repository copies + 4 from the first member + 3 from member2 = 10.
      int resultCount = fakeBean.mergeCopiesForState(targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "").getCopiesMoved();
      assertEquals("wrong count", 10, resultCount);
      
      // With no status filter, all 10 copies are now counted on the target state bib.
      long actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE bibid=" + targetBib.getStateBibID());
      assertEquals("wrong target bib count", (long)10, actualCount);
      
      member2.useMe();
      // In member2's context no status-0 copies remain on its local source bib, and all 3 of its
      // copies are on its local target.
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + sourceBibAtMember2);
      assertEquals("wrong target bib count", (long)0, actualCount);
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(targetBib.getStateBibID()));
      assertEquals("wrong target bib count", (long)3, actualCount);  

      member.useMe();
      // Switches to the first member but reuses the source ID looked up in member2's context; the
      // count there is 0 while the member's local target holds its 4 copies.
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + sourceBibAtMember2);
      assertEquals("wrong target bib count", (long)0, actualCount);
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(targetBib.getStateBibID()));
      assertEquals("wrong target bib count", (long)4, actualCount); 
 
    } 
    finally {
      setup.removeAdds();
    }
    
  }
  
  /**
   * Test mergeCopiesForStateDistrictChunked
   * @throws Exception on error
   */
  public void testMergeCopiesForStateDistrict() throws Exception {
    
    try {
      setup.trackAdds();
      
      
      // Same scenario as testMergeCopiesForStateDistrictChunked except for synchronization:
      // member2's data is synchronized only once, in member2's context, without the extra run in
      // the repository context. The expected counts are identical.
      TestSystemProperty tsp = TestSystemProperty.createGlobal("MERGE_BIBS_COPY_BATCH_COUNT", 2);
      setup.add(tsp);      
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member2);      

      // add a bib with 3 copies
      repo.useMe();
      
      TestStateTextbookAndCopies sourceBibAndCopies = TestStateTextbookAndCopies.create(3);
      sourceBibAndCopies.copies[0].setStatus(CopySpecs.STATUS_LOST);
      setup.add(sourceBibAndCopies);     
      
      
      member.useMe();
      TestStateTextbook targetBib = new TestStateTextbook();
      setup.add(targetBib);
      
      // add 4 copies
      TestStateCopyTextbook[] copiesMember = TestStateCopyTextbook.createArray(4);
      for (TestStateCopyTextbook stateCopy : copiesMember) {
        TestCopyHelper.addCopy(member.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }
      
      setup.runStateSynchronizationNow();      
      
      
      member2.useMe();
      TestStateCopyTextbook[] copiesMember2 = TestStateCopyTextbook.createArray(3);
      for (TestStateCopyTextbook stateCopy : copiesMember2) {
        TestCopyHelper.addCopy(member2.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }    
      
      // make sure the member's data is in sync
      setup.runStateSynchronizationNow();
      
      repo.useMe();

      
      // Only member2's copies are candidates; with a batch of 2 the first call moves 2 of its 3.
      int resultCount = fakeBean.mergeCopiesForStateDistrictChunked(member2.getContextName(), targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");
      assertEquals("wrong count", 2, resultCount); // 2 for moved copies
      
      // Plain count on the target with status other than 108 stays at 0 while the member2-joined
      // count below shows 2, as in the chunked test.
      long actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status <> 108 AND bibid=" + targetBib.getStateBibID());
      assertEquals("wrong target bib count", (long)0, actualCount);
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM CopyTextbookView ctv\r\n" +
              "JOIN StateCopyToSiteJoin scsj ON scsj.stateCopyID = ctv.CopyID\r\n" +
              "JOIN StateParticipatingSite sps ON scsj.stateSiteID = sps.StateSiteID AND sps.ContextName = '" + member.getContextName() + "'\r\n" +
              "WHERE bibid=" + sourceBibAndCopies.getTestBib().getStateBibID());
      // The first member's 4 copies are untouched because its context name was not passed.
      assertEquals("wrong target bib count", (long)4, actualCount); // all their copies remain
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM CopyTextbookView ctv\r\n" +
          "JOIN StateCopyToSiteJoin scsj ON scsj.stateCopyID = ctv.CopyID\r\n" +
          "JOIN StateParticipatingSite sps ON scsj.stateSiteID = sps.StateSiteID AND sps.ContextName = '" + member2.getContextName() + "'\r\n" +
          "WHERE bibid=" + sourceBibAndCopies.getTestBib().getStateBibID());
      // 3 member2 copies minus the 2 moved leaves 1 on the source.
      assertEquals("wrong target bib count", (long)1, actualCount); // all but the two moved copies should be here
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM CopyTextbookView ctv\r\n" +
          "JOIN StateCopyToSiteJoin scsj ON scsj.stateCopyID = ctv.CopyID\r\n" +
          "JOIN StateParticipatingSite sps ON scsj.stateSiteID = sps.StateSiteID AND sps.ContextName = '" + member2.getContextName() + "'\r\n" +
          "WHERE bibid=" + targetBib.getStateBibID());
      assertEquals("wrong target bib count", (long)2, actualCount); // copies moved from the source should be here
      
      member2.useMe();
      // In member2's context 1 status-0 copy remains on the local source and 2 are on the local
      // target; the first member's local source still holds 4.
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(sourceBibAndCopies.getBibID()));
      assertEquals("wrong target bib count", (long)1, actualCount); // the source copy not moved
      
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(targetBib.getStateBibID()));
      assertEquals("wrong target bib count", (long)2, actualCount);  // both copies move to dest
      
      member.useMe();
      actualCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CopyTextbookView WHERE status=0 AND bibid=" + TestBibHelper.getBibByStateBibID(sourceBibAndCopies.getBibID()));
      assertEquals("wrong target bib count", (long)4, actualCount);      

      // run again to see again moved
      repo.useMe();
      // The second call moves the remaining member2 copy (1) and the third returns 0, showing
      // nothing eligible is left.
      resultCount = fakeBean.mergeCopiesForStateDistrictChunked(member2.getContextName(), targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");
      assertEquals("wrong count", 1, resultCount);
      
      
      // run once more to get 0
      resultCount = fakeBean.mergeCopiesForStateDistrictChunked(member2.getContextName(), targetBib.getStateBibID(), sourceBibAndCopies.getTestBib().getStateBibID(), "");  
      assertEquals("wrong count", 0, resultCount);   

      
    } 
    finally {
      setup.removeAdds();
    }
    
  }  
  
  
  /**
   * Test getContextsForBibCopy and getContextNamesForStateDistricts
   * @throws Exception on error
   */
  public void testGetContextsForBib() throws Exception {
    
    try {
      setup.trackAdds();
      
      
      // The batch size property is set here too, though this test only reads context names.
      TestSystemProperty tsp = TestSystemProperty.createGlobal("MERGE_BIBS_COPY_BATCH_COUNT", 2);
      setup.add(tsp);      
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member2);
      
      // A third district is created with no copies at all; it must appear among all state
      // districts but not among the districts holding copies of the source bib.
      TestConsortiumMember member3 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member3);

      // add a bib with 3 copies
      repo.useMe();
      
      // Three copies are created at the repository on the source bib; the repository's own context
      // is not expected in either list.
      TestStateTextbookAndCopies sourceBibAndCopies = TestStateTextbookAndCopies.create(3);
      sourceBibAndCopies.copies[0].setStatus(CopySpecs.STATUS_LOST);
      setup.add(sourceBibAndCopies);     
            
      
      member.useMe();
      TestStateTextbook targetBib = new TestStateTextbook();
      setup.add(targetBib);
      
      // add 4 copies
      TestStateCopyTextbook[] copiesMember = TestStateCopyTextbook.createArray(4);
      for (TestStateCopyTextbook stateCopy : copiesMember) {
        TestCopyHelper.addCopy(member.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }
      
      setup.runStateSynchronizationNow();      
      
      
      member2.useMe();
      TestStateCopyTextbook[] copiesMember2 = TestStateCopyTextbook.createArray(3);
      for (TestStateCopyTextbook stateCopy : copiesMember2) {
        TestCopyHelper.addCopy(member2.getSiteID(), sourceBibAndCopies.getTestBib(), stateCopy);
      }     
      
      setup.runStateSynchronizationNow();
      
      
      repo.useMe();
      
      // Only the first member and member2 added copies to the source bib, so exactly those two
      // context names are returned; member3 and the repository are not.
      List<String> contextNames = fakeBean.getContextsForBibCopy(sourceBibAndCopies.getTestBib().getStateBibID());
      assertEquals("Wrong number of contexts", 2, contextNames.size());
      assertTrue("member1 is not in list", contextNames.contains(member.getContextName()));
      assertTrue("member2 is not in list", contextNames.contains(member2.getContextName()));

      // Lists every state district context: member, member2 and member3 make 3, and the repository
      // is not counted.
      contextNames = fakeBean.getContextNamesForStateDistricts();
      assertEquals("Wrong number of contexts", 3, contextNames.size());
      assertTrue("member1 is not in list", contextNames.contains(member.getContextName()));
      assertTrue("member2 is not in list", contextNames.contains(member2.getContextName()));
      assertTrue("member3 is not in list", contextNames.contains(member3.getContextName()));     

      
    } 
    finally {
      setup.removeAdds();
    }
    
    
  }

  
  
  /**
   * State OrderBibs should merge over data fixing bestBibComplete
   * @throws Exception on error
   */
  public void testStateOrdersAreMergedWithBestBibComplete() throws Exception {
    
    
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      // The member's site ID is kept because bibs, the site transfer, its item and the shipment
      // are added for that site explicitly.
      Long siteID = member.getSiteID();
      member.useMe();
      
      // build bib - the lower id is the best bib
      TestStateTextbook bestBib = new TestStateTextbook();
      // Both bibs are created in the member context for its site and then synchronized so they
      // have state IDs; bib also has a copy, which the transfer items below refer to.
      setup.add(bestBib, siteID);
      
      TestStateTextbookAndCopy bib = new TestStateTextbookAndCopy();
      setup.add(bib, siteID);
      
      setup.runStateSynchronizationNow();
      
      // build the order
      TestOrder order = TestOrder.makeReceiving();
      
      // Order line for the bib being merged: ordered 8, requested 9, shipped 8, cancelled 3,
      // received 4, incomplete 1, marked complete.
      TestOrderBib tob = TestOrderBib.getInstance(bib.getTestBib());
      tob.setQuantityOrdered(8L);
      tob.setQuantityRequested(9L);
      tob.setQuantityShipped(8L);
      tob.setQuantityCancelled(3L);
      tob.setQuantityReceived(4L);
      tob.setQuantityIncomplete(1L);
      tob.setBibComplete(true);
      
      order.addBib(tob);
      
      // Order line for the best bib: ordered 10, requested 20, shipped 10, cancelled 1, received
      // 6, incomplete 3, also marked complete.
      TestOrderBib tob2 = TestOrderBib.getInstance(bestBib);
      tob2.setQuantityOrdered(10L);
      tob2.setQuantityRequested(20L);
      tob2.setQuantityShipped(10L);
      tob2.setQuantityCancelled(1L);
      tob2.setQuantityReceived(6L);
      tob2.setQuantityIncomplete(3L);
      tob2.setBibComplete(true);
      order.addBib(tob2);
      
      // The order with both lines is stored while the member context is active; its state order ID
      // is what the merge call and the state checks use.
      setup.add(order);
      
      // Now create the transfer and associated bits
      repo.useMe();
      
      // add the carrier to the repo
      TestStateCarrier carrier = TestStateCarrier.getInstance();
      // The carrier is created at the repository because the shipment built there references it.
      setup.add(carrier);
      
      // A state transfer from the repository to the member, with one item for the merged bib's
      // state copy.
      TestTransfer transfer = TestTransfer.getInstance(1);
      transfer.setFromMemberID(repo.getMemberID());
      transfer.setToMemberID(member.getMemberID());
      transfer.setFromSiteID(repo.getSiteID());
      transfer.setToSiteID(member.getSiteID());
      setup.add(transfer);
      
      TestTransferItems item = TestTransferItems.getInstance(transfer.getTransferID(), null, bib.getStateCopyID());
      setup.add(item);
      
      // also build the transfer at the site
      member.useMe();
      // A matching transfer at the member, linked to the state transfer through its state transfer
      // ID, with its own item for the same state copy.
      TestTransfer siteTransfer = TestTransfer.getInstance(1);
      siteTransfer.setFromMemberID(repo.getMemberID());
      siteTransfer.setToMemberID(member.getMemberID());
      siteTransfer.setFromSiteID(repo.getSiteID());
      siteTransfer.setToSiteID(member.getSiteID());
      siteTransfer.setStateTransferID(transfer.getTransferID());
      setup.add(siteTransfer, member.getSiteID());
      
      // update the state transfer
      Transfer t = Transfer.findByPrimaryKey(siteTransfer.getTransferID());
      // Writes the state transfer ID onto the stored member transfer and saves it with
      // EJBHelper.update, so the stored row carries the link, not only the test object.
      t.setStateTransferID(transfer.getTransferID());
      EJBHelper.update(t);
      
      TestTransferItems siteItem = TestTransferItems.getInstance(siteTransfer.getTransferID(), null, bib.getStateCopyID());
      setup.add(siteItem, member.getSiteID());
      
      // finally, go to the repo and build shipment
      repo.useMe();
      // The shipment ties the state order to the state transfer and is created in the repository
      // context but added for the member's site.
      TestShipment shipment = TestShipment.getInstance(order.getStateOrderID(), transfer.getTransferID());
      shipment.setRepositoryShipmentNumber("123456");
      shipment.setCreated(TimestampHelper.addDaysToNow(-1, false));
      shipment.setTrackingNumber("12XYZ");
      shipment.setCarrierID(carrier.getCarrierID());
      shipment.setWeight("15 pounds");
      
      // Adds a shipment line for the merged bib. The SQL checks below show the values land as
      // shipped 5, cancelled 1, received 4 and incomplete 0.
      shipment.addOrderBibShipmentJoin(bib.getTestBib(), 5, 1, 4, 0);
 
      setup.add(shipment, member.getSiteID());
      
      List bibsToMerge = new ArrayList();
      bibsToMerge.add(bib.getStateBibID());
      
      
      // Folds the merged bib's order entries into the best bib for this order, at state and for
      // the given member.
      this.fakeBean.recalculateOrderEntriesForOrderAndBib(bestBib.getStateBibID(), bib.getStateBibID(), order.getStateOrderID(), member.getMemberID());
      
      
      // now ensure at CP that orderbib is updated
      OrderBib ob = OrderBib.findByPrimaryKey(new OrderBibPK(order.getStateOrderID(), bestBib.getStateBibID()));
      // Ordered 8+10=18, requested 9+20=29, received 4+6=10 and incomplete 1+3=4 are plain sums of
      // the two order lines. Shipped 23 and cancelled 5 are the sums 18 and 4 plus the shipment
      // line's 5 and 1. bibComplete stays true.
      assertEquals("getQuantityOrdered", Long.valueOf(18), ob.getQuantityOrdered());
      assertEquals("getQuantityRequested", 29l, ob.getQuantityRequested());
      assertEquals("getQuantityShipped", 23l, ob.getQuantityShipped());
      assertEquals("getQuantityCancelled", 5l, ob.getQuantityCancelled());
      assertEquals("getQuantityReceived", 10l, ob.getQuantityReceived());
      assertEquals("getQuantityIncomplete", 4l, ob.getQuantityIncomplete());
      assertTrue("getBibComplete", ob.isBibComplete());
      
      // The shipment line must now be stored against the best bib's state ID with the same
      // quantities, its no-barcode counts zero and ShipmentComplete 0; exactly one such row is
      // expected.
      String sql = 
          "SELECT COUNT(*) \r\n" +
          "FROM OrderBibShipmentJoin\r\n" +
          "WHERE OrderID = " + order.getStateOrderID() + "\r\n" +
          "AND BibID = " + bestBib.getStateBibID() + "\r\n" +
          "And QuantityShipped = 5\r\n" +
          "AND QuantityCancelled = 1\r\n" +
          "AND QuantityReceived = 4\r\n" +
          "AND QuantityShippedNoBarcode = 0\r\n" +
          "AND QuantityReceivedNoBarcode = 0\r\n" +
          "AND QuantityIncomplete = 0\r\n" +
          "AND QuantityIncompleteNoBarcode = 0\r\n" +
          "AND ShipmentComplete = 0";
      assertEquals("Wrong number of shipment rows", 1l, DbUtil.getQueryCount(setup.getConnection(), sql));
      

      // -- now at member
      member.useMe();
      
      // At the member the order line is found by the local order ID and the best bib's local ID,
      // and carries the same totals as at state.
      ob = OrderBib.findByPrimaryKey(new OrderBibPK(order.getOrderID(), bestBib.getLocalBibID()));
      assertEquals("getQuantityOrdered", Long.valueOf(18), ob.getQuantityOrdered());
      assertEquals("getQuantityRequested", 29l, ob.getQuantityRequested());
      assertEquals("getQuantityShipped", 23l, ob.getQuantityShipped());
      assertEquals("getQuantityCancelled", 5l, ob.getQuantityCancelled());
      assertEquals("getQuantityReceived", 10l, ob.getQuantityReceived());
      assertEquals("getQuantityIncomplete", 4l, ob.getQuantityIncomplete());
      assertTrue("getBibComplete", ob.isBibComplete());
      
      // The member's shipment line also moved to the best bib's local ID with unchanged
      // quantities.
      sql = 
          "SELECT COUNT(*) \r\n" +
          "FROM OrderBibShipmentJoin\r\n" +
          "WHERE OrderID = " + order.getOrderID() + "\r\n" +
          "AND BibID = " + bestBib.getLocalBibID() + "\r\n" +
          "And QuantityShipped = 5\r\n" +
          "AND QuantityCancelled = 1\r\n" +
          "AND QuantityReceived = 4\r\n" +
          "AND QuantityShippedNoBarcode = 0\r\n" +
          "AND QuantityReceivedNoBarcode = 0\r\n" +
          "AND QuantityIncomplete = 0\r\n" +
          "AND QuantityIncompleteNoBarcode = 0\r\n" +
          "AND ShipmentComplete = 0";
      assertEquals("Wrong number of shipment rows", 1l, DbUtil.getQueryCount(setup.getConnection(), sql));
    }
    finally {
      setup.removeAdds();
    }
  }
  
  
  
  /**
   * If the copy entity is unmatched to one at state during a mergeBib scenario, 
   * we should be able to copy the member's copy entity to the new state bib and have the bib merge continue.
   * @throws Exception on error
   */
  public void testMergeUnmatchedCopiesForStateDistrict() throws Exception {
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      
      // for orphaned copy 
      member.useMe();
      // Both bibs with copies and the empty bib3 are created in the member context only; nothing
      // is synchronized before the merge call, so at state there is no copy to match bib1AndCopy's
      // copy.
      TestStateTextbookAndCopy bib1AndCopy = new TestStateTextbookAndCopy();
      setup.add(bib1AndCopy);
      
      // orphaned bib with matching state copy
      TestStateTextbookAndCopy bib2AndCopy = new TestStateTextbookAndCopy();
      setup.add(bib2AndCopy);
      
      TestStateTextbook bib3 = new TestStateTextbook();
      setup.add(bib3);

      repo.useMe();
      
      // An empty result passed in so the method can record problems; it returns nothing itself
      // here.
      MergeBibResult res = new MergeBibResult();

      // Test for unmatched copy entity not at state
      this.fakeBean.mergeUnmatchedCopiesForStateDistrict(member.getContextName(), res, bib3.getStateBibID(), bib1AndCopy.getStateBibID());
      // The call was made in the repository context; the checks switch to the member to read its
      // local copies.
      member.useMe();
      
      Copy c = Copy.findByPrimaryKey(bib1AndCopy.getCopyID());  
      // bib1AndCopy's copy is moved to bib3 at the member even though no matching state copy
      // exists.
      assertEquals("Wrong bib", bib3.getBibID(), c.getBibID()); // Should move copy to be deleted to bib3
      c = Copy.findByPrimaryKey(bib2AndCopy.getCopyID());
      // bib2AndCopy's copy was not named in the call and keeps its bib, showing only copies of the
      // given source bib are handled.
      assertEquals("Wrong bib", bib2AndCopy.getBibID(), c.getBibID()); // should stay on its bib
      
      // The unmatched copy produces exactly one error whose text quotes the copy's displayable
      // barcode.
      assertEquals("Wrong number of error messages", 1, res.getErrors().size());
      assertEquals("Wrong error", "Barcode \"" + bib1AndCopy.getBarcodeDisplayable() + "\" was not found at state textbook office.", res.getErrors().get(0));
      
      
      // now sync the member data to the state
      setup.runStateSynchronizationNow();
      // After synchronization, in the repository context, both state copies still point at their
      // original state bibs.
      repo.useMe();      
      c = Copy.findByPrimaryKey(bib1AndCopy.getStateCopyID());
      assertEquals("Wrong bib", bib1AndCopy.getStateBibID(), c.getBibID());
      c = Copy.findByPrimaryKey(bib2AndCopy.getStateCopyID());
      assertEquals("Wrong bib", bib2AndCopy.getStateBibID(), c.getBibID()); // should stay on its bib
      
      
      
    } finally {
      setup.removeAdds();
    }
    
  }
    
  
  /**
   * State transfers with no local should be fixed
   * @throws Exception on error
   */
  public void testMergeTransfersStateOnlyTransfer() throws Exception {
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      member.useMe();
      
      // build bib - the lower id is the best bib
      TestStateTextbook bestBib = new TestStateTextbook();
      // Both bibs are made at the member and synchronized; only a state transfer is built
      // afterwards, with no member transfer linked to it.
      setup.add(bestBib, member.getSiteID());
      
      TestStateTextbookAndCopy bib = new TestStateTextbookAndCopy();
      setup.add(bib, member.getSiteID());
      
      setup.runStateSynchronizationNow();
      
      // Now create the transfer and associated bits
      repo.useMe();
      

      TestTransfer transfer = TestTransfer.getInstance(1);
      transfer.setFromMemberID(repo.getMemberID());
      transfer.setToMemberID(member.getMemberID());
      transfer.setFromSiteID(repo.getSiteID());
      transfer.setToSiteID(member.getSiteID());
      setup.add(transfer);
      
      // The single transfer item points at the merged bib's state copy, so before recalculation it
      // is listed under the merged bib.
      TestTransferItems item = TestTransferItems.getInstance(transfer.getTransferID(), null, bib.getStateCopyID());
      setup.add(item);
      

      // recalculate at state
      repo.useMe();
      // Runs the transfer recalculation at state with the best bib first and the merged bib
      // second.
      this.fakeBean.recalculateTransferEntries(bestBib.getStateBibID(), bib.getStateBibID());
      
      
      // Check at state
      Collection<TransferItems> tis = TransferItems.findByTransferID(transfer.getTransferID(), null, bib.getStateBibID());      
      // No items remain under the merged bib for this transfer and exactly one is under the best
      // bib.
      assertEquals("to merge should be gone", 0, tis.size());
      tis = TransferItems.findByTransferID(transfer.getTransferID(), null, bestBib.getStateBibID());      
      assertEquals("to merge should be gone", 1, tis.size());
      TransferItems ti = tis.iterator().next();
      BibMaster bm = BibMaster.findByPrimaryKey(bestBib.getStateBibID());
      assertEquals("Title", bm.getTitle(), ti.getTitle());
      assertEquals("ISBN", bm.getTitlePeekISBN(), ti.getIsbn());
      assertEquals("Publisher", bm.getPublisher(), ti.getPublisher());
      assertEquals("Copyright", bm.getPublicationYear(), ti.getCopyright());
      assertEquals("sortable", bm.getTitleSortKey(), ti.getTitleSortable());      
      
    }
    finally {
      setup.removeAdds();
    }
    
 
  }
  
  /**
   * Transfer items of the merged bib need to be moved to the best bib at state and at the member
   * @throws Exception on error
   */
  public void testMergeTransfers() throws Exception {
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member);
      member.useMe();
      
      // build bib - the lower id is the best bib
      TestStateTextbook bestBib = new TestStateTextbook();
      setup.add(bestBib, member.getSiteID());
      
      TestStateTextbookAndCopy bib = new TestStateTextbookAndCopy();
      setup.add(bib, member.getSiteID());
      
      setup.runStateSynchronizationNow();
      
      // build the order
      TestOrder order = TestOrder.makeReceiving();
      
      TestOrderBib tob = TestOrderBib.getInstance(bib.getTestBib());
      tob.setQuantityOrdered(8L);
      tob.setQuantityRequested(9L);
      tob.setQuantityShipped(8L);
      tob.setQuantityCancelled(3L);
      tob.setQuantityReceived(4L);
      tob.setQuantityIncomplete(1L);
      tob.setBibComplete(true);
      
      order.addBib(tob);
      
      TestOrderBib tob2 = TestOrderBib.getInstance(bestBib);
      tob2.setQuantityOrdered(10L);
      tob2.setQuantityRequested(20L);
      tob2.setQuantityShipped(10L);
      tob2.setQuantityCancelled(1L);
      tob2.setQuantityReceived(6L);
      tob2.setQuantityIncomplete(3L);
      tob2.setBibComplete(true);
      order.addBib(tob2);
      
      setup.add(order);
      
      // Now create the transfer and associated bits
      repo.useMe();
      
      // add the carrier to the repo
      TestStateCarrier carrier = TestStateCarrier.getInstance();
      setup.add(carrier);
      
      // Unlike the state-only test, a linked member transfer with its own item exists, along with
      // an order and a shipment, so one recalculation call must update both sides.
      TestTransfer transfer = TestTransfer.getInstance(1);
      transfer.setFromMemberID(repo.getMemberID());
      transfer.setToMemberID(member.getMemberID());
      transfer.setFromSiteID(repo.getSiteID());
      transfer.setToSiteID(member.getSiteID());
      setup.add(transfer);
      
      TestTransferItems item = TestTransferItems.getInstance(transfer.getTransferID(), null, bib.getStateCopyID());
      setup.add(item);
      
      // also build the transfer at the site
      member.useMe();
      TestTransfer siteTransfer = TestTransfer.getInstance(1);
      siteTransfer.setFromMemberID(repo.getMemberID());
      siteTransfer.setToMemberID(member.getMemberID());
      siteTransfer.setFromSiteID(repo.getSiteID());
      siteTransfer.setToSiteID(member.getSiteID());
      siteTransfer.setStateTransferID(transfer.getTransferID());
      setup.add(siteTransfer, member.getSiteID());
      
      // update the state transfer
      Transfer t = Transfer.findByPrimaryKey(siteTransfer.getTransferID());
      t.setStateTransferID(transfer.getTransferID());
      EJBHelper.update(t);
      
      TestTransferItems siteItem = TestTransferItems.getInstance(siteTransfer.getTransferID(), null, bib.getStateCopyID());
      setup.add(siteItem, member.getSiteID());
      
      // finally, go to the repo and build shipment
      repo.useMe();
      TestShipment shipment = TestShipment.getInstance(order.getStateOrderID(), transfer.getTransferID());
      shipment.setRepositoryShipmentNumber("123456");
      shipment.setCreated(TimestampHelper.addDaysToNow(-1, false));
      shipment.setTrackingNumber("12XYZ");
      shipment.setCarrierID(carrier.getCarrierID());
      shipment.setWeight("15 pounds");
      
      shipment.addOrderBibShipmentJoin(bib.getTestBib(), 5, 1, 4, 0);
 
      setup.add(shipment, member.getSiteID());
      
      List bibsToMerge = new ArrayList();
      bibsToMerge.add(bib.getStateBibID());
      
      // recalculate at state
      repo.useMe();
      // The recalculation is only called at state; the member checks below show it also rewrote
      // the linked member transfer.
      this.fakeBean.recalculateTransferEntries(bestBib.getStateBibID(), bib.getStateBibID());
      
      
      
      // Check at state
      Collection<TransferItems> tis = TransferItems.findByTransferID(transfer.getTransferID(), null, bib.getStateBibID());      
      assertEquals("to merge should be gone", 0, tis.size());
      tis = TransferItems.findByTransferID(transfer.getTransferID(), null, bestBib.getStateBibID());      
      assertEquals("to merge should be gone", 1, tis.size());
      TransferItems ti = tis.iterator().next();
      BibMaster bm = BibMaster.findByPrimaryKey(bestBib.getStateBibID());
      assertEquals("Title", bm.getTitle(), ti.getTitle());
      assertEquals("ISBN", bm.getTitlePeekISBN(), ti.getIsbn());
      assertEquals("Publisher", bm.getPublisher(), ti.getPublisher());
      assertEquals("Copyright", bm.getPublicationYear(), ti.getCopyright());
      assertEquals("sortable", bm.getTitleSortKey(), ti.getTitleSortable());      

      


      // now verify that the state site was updated
      member.useMe();
      // In the member context items are looked up by the member transfer ID and the member's own
      // bib IDs.
      tis = TransferItems.findByTransferID(siteTransfer.getTransferID(), null, bib.getTestBib().getCurrentMemberBibID());
      assertEquals("to merge should be gone", 0, tis.size());
      tis = TransferItems.findByTransferID(siteTransfer.getTransferID(), null, bestBib.getCurrentMemberBibID());
      assertEquals("to merge should be gone", 1, tis.size());
      ti = tis.iterator().next();
      // Member item fields are compared against the master record bm loaded at state, so member
      // and state items must carry the same values.
      assertEquals("Title", bm.getTitle(), ti.getTitle());
      assertEquals("ISBN", bm.getTitlePeekISBN(), ti.getIsbn());
      assertEquals("Publisher", bm.getPublisher(), ti.getPublisher());
      assertEquals("Copyright", bm.getPublicationYear(), ti.getCopyright());
      assertEquals("sortable", bm.getTitleSortKey(), ti.getTitleSortable());  
      
    }
    finally {
      setup.removeAdds();
    }
    
  }  
  
  /**
   * Assure returns are properly recalculated
   * @throws Exception on error
   */
  public void testMergeReturns() throws Exception {
    
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      // build 2 members
      TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member1);
      
      
      TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member2);      

      member1.useMe();
      // Source and target are created in member1's context, and copies are added by state bib ID
      // with addStateCopy.
      TestStateTextbook source = new TestStateTextbook();
      setup.add(source);
      
      TestStateTextbook target = new TestStateTextbook();
      setup.add(target);      
      
      // add copies
      TestStateCopyTextbook copy1 = new TestStateCopyTextbook();
      TestCopyHelper.addStateCopy(member1.getSiteID(), source.getStateBibID(), copy1);
      
      TestStateCopyTextbook copy2 = new TestStateCopyTextbook();
      TestCopyHelper.addStateCopy(member1.getSiteID(), source.getStateBibID(), copy2);
      
      TestStateCopyTextbook targetCopy1 = new TestStateCopyTextbook();
      TestCopyHelper.addStateCopy(member1.getSiteID(), target.getStateBibID(), targetCopy1);
      
      
      
      // r1 holds one source copy; r2 holds one source copy and one target copy, so after the merge
      // r2 must show a single target line with both copies.
      TestReturn r1 = TestReturn.getInstance(TestPatron.getSiteAdmin(member1.getSiteID()));
      r1.addCopies(source, new TestCopyTextbook[] {copy1});
      r1.setStatus(ReturnsSpecs.STATUS_UNSENT);
      setup.add(r1);
      
      TestReturn r2 = TestReturn.getInstance(TestPatron.getSiteAdmin(member1.getSiteID()));
      r2.addCopies(source, new TestCopyTextbook[] {copy2});
      r2.addCopies(target, new TestCopyTextbook[] {targetCopy1});
      r2.setStatus(ReturnsSpecs.STATUS_UNSENT);
      setup.add(r2);
      
      member2.useMe();
      // add 1 copy
      TestStateCopyTextbook copy3 = new TestStateCopyTextbook();
      // member2 adds a copy on the same source state bib, with its own return r3, so the merge
      // must reach a second district.
      TestCopyHelper.addStateCopy(member2.getSiteID(), source.getStateBibID(), copy3);
      
      TestReturn r3 = TestReturn.getInstance(TestPatron.getSiteAdmin(member2.getSiteID()));
      r3.addCopies(source, new TestCopyTextbook[] {copy3});
      r3.setStatus(ReturnsSpecs.STATUS_UNSENT);
      setup.add(r3);
      
      
      repo.useMe();
      // One recalculation at the repository, target first and source second, must move return
      // lines for both members.
      this.fakeBean.recalculateReturnsEntries(target.getStateBibID(), source.getStateBibID());
      
      
      // all returns should have no entry for source bib
      assertEquals("state returns for old bib", (long)0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + source.getCurrentMemberBibID()));
      assertEquals("state returns for old bib copy", (long)0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + source.getCurrentMemberBibID()));
      
      
      // state return #1 should have moved to the new bib and the copy
      assertEquals("state return #1 for new bib", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r1.getStateReturnID()));
      assertEquals("state return #1 for new bib copy", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r1.getStateReturnID()));      
      
      
      // state return #2 should have moved to the new bib and the 2 copies there
      assertEquals("state return #2 for new bib", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r2.getStateReturnID()));
      // r2 ends with one target line holding 2 copies: targetCopy1 already there plus copy2 moved
      // from the source line.
      assertEquals("state return #2 for new bib copy", (long)2,  DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r2.getStateReturnID()));         
      
      
      // state return #3 should have moved to the new bib and the 1 copy
      assertEquals("state return #3 for new bib", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r3.getStateReturnID()));
      assertEquals("state return #3 for new bib copy", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r3.getStateReturnID()));       

      
      // Now check member #1
      member1.useMe();
      
      // member returns for source bib
      assertEquals("member #1 returns for old bib", (long)0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + source.getCurrentMemberBibID()));
      assertEquals("member #1 returns for old bib copy", (long)0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + source.getCurrentMemberBibID()));
      
      
      // return #1 should have moved to the new bib and the copy
      assertEquals("member #1 return #1 for new bib", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r1.getReturnID()));
      assertEquals("member #1 return #1 for new bib copy", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r1.getReturnID()));      
      
      
      // return #2 should have moved to the new bib and the 2 copies there
      assertEquals("member #1 return #2 for new bib", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r2.getReturnID()));
      assertEquals("member #1 return #2 for new bib copy", (long)2,  DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r2.getReturnID()));       
      
      // Now member #2
      member2.useMe();
      
      // member returns for source bib
      assertEquals("member #2 returns for old bib", (long)0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + source.getCurrentMemberBibID()));
      assertEquals("member #2 returns for old bib copy", (long)0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + source.getCurrentMemberBibID()));      
      
      // return #3 should have moved to the new bib and the 1 copy
      assertEquals("member #2 return #3 for new bib", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibs WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r3.getReturnID()));
      assertEquals("member #2 return #3 for new bib copy", (long)1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReturnBibCopies WHERE BibID = " + target.getCurrentMemberBibID() + " AND ReturnID = " + r3.getReturnID())); 
       
    }
    finally {
      setup.removeAdds();
    }
    
  }
  
  
  /**
   * Assure returns are properly recalculated
   * @throws Exception on error
   */
  public void testRecalculateReturn() throws Exception {
    
    try {
      setup.trackAdds();
      
      TestStateRepository repo = TestStateRepository.getInstance();
      setup.add(repo);
      
      // build a member
      TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
      setup.add(member1);
      
     
      repo.useMe();      
      
      TestPublisher pub = TestPublisher.getInstance();
      pub.setName("Publisher 1");
      setup.add(pub);
      
      // Unlike source, the target is created at the repository with a publisher, ISBN, edition and
      // textbook ID, which the rebuilt return lines must copy.
      TestStateTextbook target = new TestStateTextbook();
      target.setIsbn("0767915038");
      target.setEdition("1st");
      target.textbookPublisherID = pub.getPublisherID();
      target.textbookID = "010101";
      
      setup.add(target);      
      
      member1.useMe();
      
      TestStateTextbook source = new TestStateTextbook();
      setup.add(source);     
      
      // add copies
      TestStateCopyTextbook copy1 = new TestStateCopyTextbook();
      TestCopyHelper.addStateCopy(member1.getSiteID(), source.getStateBibID(), copy1);
      
      TestStateCopyTextbook copy2 = new TestStateCopyTextbook();
      TestCopyHelper.addStateCopy(member1.getSiteID(), source.getStateBibID(), copy2);
      
      TestStateCopyTextbook targetCopy1 = new TestStateCopyTextbook();
      TestCopyHelper.addStateCopy(member1.getSiteID(), target.getStateBibID(), targetCopy1);
      
      
      // add a return for the source bib
      TestReturn r1 = TestReturn.getInstance(TestPatron.getSiteAdmin(member1.getSiteID()));
      // r1 holds only the source line: unbarcoded 3, received unbarcoded 5, received
      // publisher/stock/rebind/recycle 10/20/30/40, and one received copy.
      TestReturnBib trb1 = TestReturnBib.getInstance(source);
      trb1.setReceivedUnbarcodedCopyCount(new Long(5));
      trb1.setUnbarcodedCopyCount(new Long(3));
      trb1.setReceivedPublisher(10);
      trb1.setReceivedStock(20);
      trb1.setReceivedRebind(30);
      trb1.setReceivedRecycle(40);
      TestReturnBibCopy trbc1 = TestReturnBibCopy.getInstance(copy1);
      trbc1.setReceived(true);
      trb1.addCopy(trbc1);
      r1.addBib(trb1);
      r1.setStatus(ReturnsSpecs.STATUS_UNSENT);
      setup.add(r1);
      
      // add another return for the source bib
      TestReturn r2 = TestReturn.getInstance(TestPatron.getSiteAdmin(member1.getSiteID()));
      TestReturnBib trb2 = TestReturnBib.getInstance(source);
      // The source line on r2 has a null received unbarcoded count, unbarcoded 7 and received
      // counts of 1000 to 4000; the null counts as 0 in the totals below.
      trb2.setReceivedUnbarcodedCopyCount(null);
      trb2.setUnbarcodedCopyCount(new Long(7));
      trb2.setReceivedPublisher(1000);
      trb2.setReceivedStock(2000);
      trb2.setReceivedRebind(3000);
      trb2.setReceivedRecycle(4000);
      TestReturnBibCopy trbc2 = TestReturnBibCopy.getInstance(copy2);
      trbc2.setReceived(false);
      trb2.addCopy(trbc2);
      r2.addBib(trb2);
      
      // add the target bib to the second return
      TestReturnBib trb3 = TestReturnBib.getInstance(target);
      trb3.setReceivedUnbarcodedCopyCount(new Long(4));
      trb3.setUnbarcodedCopyCount(new Long(11));
      trb3.setReceivedPublisher(100);
      trb3.setReceivedStock(200);
      trb3.setReceivedRebind(300);
      trb3.setReceivedRecycle(400);
      TestReturnBibCopy trbc3 = TestReturnBibCopy.getInstance(targetCopy1);
      trbc3.setReceived(false);
      trb3.addCopy(trbc3);
      r2.addBib(trb3);
      
      r2.setStatus(ReturnsSpecs.STATUS_UNSENT);
      
      setup.add(r2);
      
      // run merge code for bib
      repo.useMe();
      // Recalculates returns at the repository; the old source lines are expected to be gone
      // afterwards.
      this.fakeBean.recalculateReturnsEntries(target.getStateBibID(), source.getStateBibID());
      

      // the old entities should not be here
      try {
        // Finding the r1 source line must throw FinderException; the empty catch is the pass path,
        // and a result reaches fail().
        ReturnBibs.findByReturnIDAndBibID(r1.getStateReturnID(), source.getStateBibID()); 
        fail("Should not be found");
      }
      catch (FinderException fex){
        //expected
      }

      try {
        ReturnBibs.findByReturnIDAndBibID(r2.getStateReturnID(), source.getStateBibID());  
        fail("Should not be found");
      }
      catch (FinderException fex){
        //expected
      }

      // Check that entries were properly created
      ReturnBibs rb1 = ReturnBibs.findByReturnIDAndBibID(r1.getStateReturnID(), target.getStateBibID());
      // r1 had no target line, so its moved line keeps its counts unchanged (3, 5, 10, 20, 30, 40)
      // and takes its descriptive fields from the target and its publisher.
      assertEquals("Wrong ISBN", target.getIsbn(), rb1.getIsbn());
      assertEquals("Wrong Edition", target.getEdition(), rb1.getEdition());
      assertEquals("Wrong Publisher", pub.getName(), rb1.getPublisher());
      assertEquals("Wrong title", target.getTitle(), rb1.getTitle());
      assertEquals("Wrong textid", target.textbookID, rb1.getStateTextbookID());
      assertEquals("Wrong unbarcoded", new Long(3), rb1.getUnbarcodedCopyCount());
      assertEquals("Wrong unbarcoded Received", new Long(5), rb1.getReceivedUnbarcodedCopyCount());
      assertEquals("Wrong Received Publisher", 10, rb1.getReceivedPublisher());
      assertEquals("Wrong Received Stock", 20, rb1.getReceivedStock());
      assertEquals("Wrong Received Rebind", 30, rb1.getReceivedRebind());
      assertEquals("Wrong Received Recycle", 40, rb1.getReceivedRecycle());
      
      ReturnBibs rb2 = ReturnBibs.findByReturnIDAndBibID(r2.getStateReturnID(), target.getStateBibID());
      assertEquals("Wrong ISBN", target.getIsbnDisplayable(), rb2.getIsbn());
      assertEquals("Wrong Edition", target.getEdition(), rb2.getEdition());
      assertEquals("Wrong Publisher", pub.getName(), rb2.getPublisher());
      assertEquals("Wrong title", target.getTitle(), rb2.getTitle());
      assertEquals("Wrong textid", target.textbookID, rb1.getStateTextbookID());
      // Combined r2 line: the expected value 3 + 11 + 4 evaluates to 18, the sum of trb2's 7 and
      // trb3's 11. Received unbarcoded is 0 for the null plus 4; the received counts add pairwise,
      // for example 1000 + 100 = 1100.
      assertEquals("Wrong unbarcoded", new Long(3 + 11 + 4), rb2.getUnbarcodedCopyCount());
      assertEquals("Wrong unbarcoded Received", new Long(0 + 4), rb2.getReceivedUnbarcodedCopyCount());
      assertEquals("Wrong Received Publisher", 1000 + 100, rb2.getReceivedPublisher());
      assertEquals("Wrong Received Stock", 2000 + 200, rb2.getReceivedStock());
      assertEquals("Wrong Received Rebind", 3000 + 300, rb2.getReceivedRebind());
      assertEquals("Wrong Received Recycle", 4000 + 400, rb2.getReceivedRecycle());


      // now at member
      member1.useMe();
      
 
      // return #1 should have moved to the new bib and the copy
      rb1 = ReturnBibs.findByReturnIDAndBibID(r1.getReturnID(), target.getCurrentMemberBibID());
      assertEquals("Wrong ISBN", target.getIsbn(), rb1.getIsbn());
      assertEquals("Wrong Edition", target.getEdition(), rb1.getEdition());
      assertEquals("Wrong Publisher", pub.getName(), rb1.getPublisher());
      assertEquals("Wrong title", target.getTitle(), rb1.getTitle());
      assertEquals("Wrong textid", target.textbookID, rb1.getStateTextbookID());
      assertEquals("Wrong unbarcoded", new Long(3), rb1.getUnbarcodedCopyCount());
      assertEquals("Wrong unbarcoded Received", new Long(5), rb1.getReceivedUnbarcodedCopyCount());
      assertEquals("Wrong Received Publisher", 10, rb1.getReceivedPublisher());
      assertEquals("Wrong Received Stock", 20, rb1.getReceivedStock());
      assertEquals("Wrong Received Rebind", 30, rb1.getReceivedRebind());
      assertEquals("Wrong Received Recycle", 40, rb1.getReceivedRecycle()); 
      
      // return #2 should have moved to the new bib and the 2 copies there
      rb2 = ReturnBibs.findByReturnIDAndBibID(r2.getReturnID(), target.getCurrentMemberBibID());
      assertEquals("Wrong ISBN", target.getIsbnDisplayable(), rb2.getIsbn());
      assertEquals("Wrong Edition", target.getEdition(), rb2.getEdition());
      assertEquals("Wrong Publisher", pub.getName(), rb2.getPublisher());
      assertEquals("Wrong title", target.getTitle(), rb2.getTitle());
      assertEquals("Wrong unbarcoded", new Long(3 + 11 + 4), rb2.getUnbarcodedCopyCount());
      assertEquals("Wrong unbarcoded Received", new Long(0 + 4), rb2.getReceivedUnbarcodedCopyCount());
      assertEquals("Wrong Received Publisher", 1000 + 100, rb2.getReceivedPublisher());
      assertEquals("Wrong Received Stock", 2000 + 200, rb2.getReceivedStock());
      assertEquals("Wrong Received Rebind", 3000 + 300, rb2.getReceivedRebind());
      assertEquals("Wrong Received Recycle", 4000 + 400, rb2.getReceivedRecycle());      
      
 
    }
    finally {
      setup.removeAdds();
    }
    
  }
  
  
  
    
  /**
  * Set up console logging and run the test in this class.
  **/
 public static void main(String[] args)
 {
   // Sets TEST_DETECT_LEFTOVER_DATA before running so the runner can check for rows left behind,
   // then configures logging and runs this class by name.
   System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
   DestinyConfigurator.configure();
   String[] testCaseName =
     {
		 BibMasterSessionCPTest.class.getName()
     };
   DestinyTestRunner.main(testCaseName);
 }

  /**
   * Returns a TestSuite instance which is used by JUnit to drive this test case.
   * @return Test suite
   */
  public static Test suite() {
    // Reads test_type before building the default list; if it is set, the three tests added below
    // are discarded in favour of getSpecificTestMethods.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // put any individual test methods you want to run here for the "default" test
    // these tests will be overridden if any specific tests are specified
    // in the property file
    
    newSuite.addTest(new BibMasterSessionCPTest("testGetContextsForBib"));    
    
    newSuite.addTest(new BibMasterSessionCPTest("testMergeUnmatchedCopiesForStateDistrict"));    
    
    newSuite.addTest(new BibMasterSessionCPTest("testStateOrdersAreMergedWithBestBibComplete"));
    // With three tests already added the count check alone does not replace the list here; only a
    // non-null test_type does.
    if (testType != null || newSuite.countTestCases() < 1 ) {
      newSuite = getSpecificTestMethods(BibMasterSessionCPTest.class);
    }
    
    // Wraps the suite in BibMasterTestSetup and stores it in the static field every test uses, so
    // tests have a fixture only when run through this method.
    setup = new BibMasterTestSetup(newSuite);
    
    return setup;
  }
}

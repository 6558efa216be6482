package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferItems;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Database-backed tests for BibMasterSessionBean. Each test registers its rows through setup
 * between trackAdds and removeAdds, so one finally block undoes them.
 */
public final class BibMasterSessionTest extends DestinyTestCase 
{
  /**
   * Assigned only in suite(). Tests run outside that suite find it null.
   */
  private static EntityTestSetup setup;
  
  private BibMarc marc;
  
  private BibMasterSessionBean bean;

  /**
   * With TOTAL 10 and CHUNK 5, the first call leaves 5/5, the second 0/10, and the third finds
   * nothing to move and must leave 0/10 unchanged.
   */
  public void testMergeTransferItemsMoveHonorsBatchProperty() throws Exception
  {
    int TOTAL = 10;
    int CHUNK = 5;
    
    TestBibAndCopies oldBib = TestBibAndCopies.create(TOTAL);
    TestSite lib2 = new TestSite();
    TestBib newBib = new TestBib();
    // The batch size is registered through setup like the other data, so removeAdds covers it too.
    // It must be in place before the first merge call.
    TestSystemProperty transferItemMoveProp = 
      new TestSystemProperty("MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT", 
      "" + CHUNK);
    
    Connection conn = setup.getConnection();
    
    try
    {
      setup.trackAdds();
      
      setup.add(lib2);
      setup.add(transferItemMoveProp);
      setup.add(oldBib);
      setup.add(newBib);
      
      TestTransfer transfer = 
        TestTransfer.getInstance(setup.getSiteID(), lib2.getSiteID(), 0);
      setup.add(transfer);
      
      // One transfer item per copy, so the old bib starts with exactly TOTAL rows.
      for (int i=0; i < oldBib.copies.length; i++)
      {
        TestTransferItems.addTransferItem(conn, transfer.getTransferID(), 
          oldBib.copies[i].getCopyID());
      }
      
      // Baseline counts; without them the later deltas would prove nothing.
      assertEquals("transfer items on old bib", TOTAL, DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
      assertEquals("transfer items on new bib", 0, DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
      
      // each merge call moves at most one batch of transfer items
      bean.mergeTransferItems(newBib.getBibID(), oldBib.getBibID(), "dummy");
      
      assertEquals("transfer items on old bib", TOTAL-CHUNK, 
        DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
      assertEquals("transfer items on new bib", CHUNK, 
        DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
      
      bean.mergeTransferItems(newBib.getBibID(), oldBib.getBibID(), "dummy");
      
      assertEquals("transfer items on old bib", 0, 
        DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
      assertEquals("transfer items on new bib", TOTAL, 
        DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
      
      // Checks that a call with zero items left is a no-op rather than an error.
      bean.mergeTransferItems(newBib.getBibID(), oldBib.getBibID(), "dummy");
      
      assertEquals("transfer items on old bib", 0, 
        DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
      assertEquals("transfer items on new bib", TOTAL, 
        DbUtil.getQueryCount(conn, 
        "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
    }
    finally
    {
      // Runs even when an assertion fails, so rows from a failed run do not leak into later tests.
      setup.removeAdds();
    }
  }

    
  /**
   * The losing bib is RDA and the surviving bib is AACR2. With descriptive cataloging form 1, the
   * survivor is converted to RDA and takes the loser's RDA-only fields.
   */
  public void testMergeRDAToAACR2_RDAPreferred() throws Exception
  {
    Connection conn = setup.getConnection();
    
    try
    {
      setup.trackAdds();

      TestBib bibToMove = new TestBib(BibType.Type.FILM);
      bibToMove.setTitle("Snow White");
      bibToMove.setAuthor("Disney");
      bibToMove.setRda(true);
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        264, ' ', '1', 
        new char[] {'a'}, 
        new String[] {"Chicago"}));
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        336, ' ', ' ', 
        new char[] {'a', '2'}, 
        new String[] {"text", "rdacontent"}));
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        337, ' ', ' ', 
        new char[] {'a', '2'}, 
        new String[] {"video", "rdamedia"}));
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        338, ' ', ' ', 
        new char[] {'a', '2'}, 
        new String[] {"volume", "rdacarrier"}));
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        690, ' ', ' ', 'a', "RDA Subject"));
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        521, ' ', ' ', 'a', "MPAA rating: G"));
      
      setup.add(bibToMove);

      
      TestBib bestBib = new TestBib(BibType.Type.FILM);
      bestBib.setAuthor("Disney");
      bestBib.setTitle("Snow White");
      bestBib.medium = "[videorecording]";
      bestBib.extent = "89 minutes";
      bestBib.summary = "summary";
      bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        690, ' ', ' ', 'a', "AACR2 Subject"));
      bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        260, ' ', ' ', 
        new char[] {'a', 'b', 'c'}, 
        new String[] {"New York, NY", "McGraw Hill", "1964"}));
      setup.add(bestBib);
      
      
      TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
      // This test pairs form 1 with the RDA result; the AACR2 test pairs 0 with the AACR2 result.
      cd.setDescriptiveCatForm(1);
      setup.add(cd);
      
      List bibsToMove = new ArrayList(1);
      bibsToMove.add(bibToMove.ID);

      
      // Preconditions: the loser must start as RDA and the survivor must not, or the conversion
      // under test never happens.
      assertTrue(bibToMove.isRda());
      assertFalse(bestBib.isRda());
      
      // The first argument keeps its ID. Each ID in the list is merged into it and then deleted.
      bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);
      
      
      long count = 
        DbUtilCommon.getQueryCount(conn, 
          "SELECT count(*) FROM BibMaster WHERE bibID = " + bibToMove.ID);
      assertEquals("losing bib should be deleted", 0, count);
    
      
      BibMarc marc = 
        BibMaster.findByPrimaryKey(bestBib.getBibID()).retrieveMARCData();
      
      assertTrue("should be RDA", marc.doesConformToRda());
      // Expected to differ from the AACR2 test's leader only in the 'i' versus 'a' character.
      assertEquals("leader", "     ngm          i     ", marc.getLeader());
      
      BibSubfieldTag tag = (BibSubfieldTag) marc.getTag(40);
      assertNotNull("should have 040", tag);
      Subfield sub = tag.getSubfield('e');
      assertNotNull("should have 040_e", sub);
      // 040_e "rda" is added during conversion; the AACR2 result has no 040 at all.
      assertEquals("040_e", "rda", sub.getData());
      
      SubfieldTag titleTag = marc.getMainTitleTag();
      // The survivor's medium is set, yet 245_h is gone after conversion to RDA.
      assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
      assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));
      
      SubfieldTag authorTag = marc.getMainAuthorTag();
      assertEquals("author", "Disney", authorTag.getSubfieldData('a'));
      
      tag = (BibSubfieldTag) marc.getTag(260);
      // The survivor's 260 is converted to 264 rather than kept alongside it.
      assertNull("should not have 260", tag);
      
      tag = (BibSubfieldTag) marc.getTag(264);
      assertNotNull("should have 264", tag);
      List<Subfield> subfields = tag.getAllSubfields();
      subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 264", 3, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      // The 264 comes from the survivor's 260 with punctuation appended: "New York, NY" gets " :",
      // "McGraw Hill" gets ",", and "1964" gets ".". The loser's 264 "Chicago" is not used.
      assertEquals("264_a", "New York, NY :", subfields.get(0).getData());
      assertEquals('b', subfields.get(1).getCode());
      assertEquals("264_b", "McGraw Hill,", subfields.get(1).getData());
      assertEquals('c', subfields.get(2).getCode());
      assertEquals("264_c", "1964.", subfields.get(2).getData());
      
      tag = (BibSubfieldTag) marc.getTag(300);
      assertNotNull("should have 300", tag);
      // 300_a comes from the survivor's own extent.
      assertEquals("300_a", "89 minutes", tag.getSubfieldData('a'));
      
      // 336 to 338 exist only on the loser, so they must be carried over intact.
      tag = (BibSubfieldTag) marc.getTag(336);
      assertNotNull("should have 336", tag);
      subfields.clear();
      subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 336", 2, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      assertEquals("336_a", "text", subfields.get(0).getData());
      assertEquals('2', subfields.get(1).getCode());
      assertEquals("336_2", "rdacontent", subfields.get(1).getData());
      
      tag = (BibSubfieldTag) marc.getTag(337);
      assertNotNull("should have 337", tag);
      subfields.clear();
      subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 337", 2, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      assertEquals("337_a", "video", subfields.get(0).getData());
      assertEquals('2', subfields.get(1).getCode());
      assertEquals("337_2", "rdamedia", subfields.get(1).getData());
      
      tag = (BibSubfieldTag) marc.getTag(338);
      assertNotNull("should have 338", tag);
      subfields.clear();
      subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 338", 2, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      assertEquals("338_a", "volume", subfields.get(0).getData());
      assertEquals('2', subfields.get(1).getCode());
      assertEquals("338_2", "rdacarrier", subfields.get(1).getData());
      
      tag = (BibSubfieldTag) marc.getTag(520);
      assertNotNull("should have 520", tag);
      assertEquals("520_a", "summary", tag.getSubfieldData('a'));
      
      tag = (BibSubfieldTag) marc.getTag(521);
      assertNotNull("should have 521", tag);
      // 521 exists only on the loser and is carried over.
      assertEquals("521_a", "MPAA rating: G", tag.getSubfieldData('a'));
      
      // Subjects from both bibs are kept, the survivor's first and then the loser's.
      List tags = marc.getAllTags(690);
      assertEquals("should have 2 subjects", 2, tags.size());
      SubfieldTag st = (SubfieldTag) tags.get(0);
      assertEquals("subject", "AACR2 Subject", 
        st.getSubfield('a').getData());
      st = (SubfieldTag) tags.get(1);
      assertEquals("subject", "RDA Subject", 
        st.getSubfield('a').getData());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  
  /**
   * The mirror case. The survivor is RDA and the loser is AACR2, and with form 0 the survivor is
   * converted to AACR2.
   */
  public void testMergeAACR2ToRDA_AACR2Preferred() throws Exception
  {
    Connection conn = setup.getConnection();
    
    try
    {
      setup.trackAdds();

      TestBib bestBib = new TestBib(BibType.Type.FILM);
      bestBib.setTitle("Snow White");
      bestBib.setAuthor("Disney");
      bestBib.setRda(true);
      bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        264, ' ', '1', 
        new char[] {'a', 'b', 'c'}, 
        new String[] {"New York, NY", "McGraw Hill", "1964"}));
      bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        336, ' ', ' ', 
        new char[] {'a', '2'}, 
        new String[] {"text", "rdacontent"}));
      bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        337, ' ', ' ', 
        new char[] {'a', '2'}, 
        new String[] {"video", "rdamedia"}));
      bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        338, ' ', ' ', 
        new char[] {'a', '2'}, 
        new String[] {"volume", "rdacarrier"}));
      bestBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        690, ' ', ' ', 'a', "RDA Subject"));
      bestBib.extent = "89 minutes";
      bestBib.summary = "summary";
      setup.add(bestBib);
      
      TestBib bibToMove = new TestBib(BibType.Type.FILM);
      bibToMove.setAuthor("Disney");
      bibToMove.setTitle("Snow White");
      bibToMove.medium = "[videorecording]";
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        521, ' ', ' ', 'a', "MPAA rating: G"));
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        690, ' ', ' ', 'a', "AACR2 Subject"));
      bibToMove.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
        260, ' ', ' ', 
        new char[] {'a'}, 
        new String[] {"Chicago"}));
      setup.add(bibToMove);

      
      TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
      cd.setDescriptiveCatForm(0);
      setup.add(cd);
      
      List bibsToMove = new ArrayList(1);
      bibsToMove.add(bibToMove.ID);

      
      assertFalse(bibToMove.isRda());
      assertTrue(bestBib.isRda());
      
      // Same merge call as the RDA test; only the district form and which bib is RDA differ.
      bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);
      
      
      long count = 
        DbUtilCommon.getQueryCount(conn, 
          "SELECT count(*) FROM BibMaster WHERE bibID = " + bibToMove.ID);
      assertEquals("losing bib should be deleted", 0, count);
    
      
      BibMarc marc = 
        BibMaster.findByPrimaryKey(bestBib.getBibID()).retrieveMARCData();
      
      assertFalse("should not be RDA", marc.doesConformToRda());
      // Leader character 'a' here versus 'i' in the RDA result.
      assertEquals("leader", "     ngm          a     ", marc.getLeader());
      
      BibSubfieldTag tag = (BibSubfieldTag) marc.getTag(40);
      // No 040 remains once the survivor is no longer RDA.
      assertNull("should not have 040", tag);
      
      SubfieldTag titleTag = marc.getMainTitleTag();
      // The survivor has no medium, so 245_h must come from the loser's medium.
      assertNotNull("should have 245_h", titleTag.getSubfieldData('h'));
      assertEquals("245_h", "[videorecording]", titleTag.getSubfieldData('h'));
      assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));
      
      SubfieldTag authorTag = marc.getMainAuthorTag();
      assertEquals("author", "Disney", authorTag.getSubfieldData('a'));
      
      tag = (BibSubfieldTag) marc.getTag(260);
      // The loser's 260 "Chicago" is dropped, not added to the survivor.
      assertNull("should not have 260", tag);
      
      tag = (BibSubfieldTag) marc.getTag(264);
      assertNotNull("should have 264", tag);
      List<Subfield> subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 264", 3, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      // The survivor's own 264 is kept with its values exactly as entered, with no punctuation
      // added or removed.
      assertEquals("264_a", "New York, NY", subfields.get(0).getData());
      assertEquals('b', subfields.get(1).getCode());
      assertEquals("264_b", "McGraw Hill", subfields.get(1).getData());
      assertEquals('c', subfields.get(2).getCode());
      assertEquals("264_c", "1964", subfields.get(2).getData());
      
      tag = (BibSubfieldTag) marc.getTag(300);
      assertNotNull("should have 300", tag);
      assertEquals("300_a", "89 minutes", tag.getSubfieldData('a'));
      
      tag = (BibSubfieldTag) marc.getTag(336);
      assertNotNull("should have 336", tag);
      subfields.clear();
      subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 336", 2, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      assertEquals("336_a", "text", subfields.get(0).getData());
      assertEquals('2', subfields.get(1).getCode());
      assertEquals("336_2", "rdacontent", subfields.get(1).getData());
      
      tag = (BibSubfieldTag) marc.getTag(337);
      assertNotNull("should have 337", tag);
      subfields.clear();
      subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 337", 2, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      assertEquals("337_a", "video", subfields.get(0).getData());
      assertEquals('2', subfields.get(1).getCode());
      assertEquals("337_2", "rdamedia", subfields.get(1).getData());
      
      tag = (BibSubfieldTag) marc.getTag(338);
      assertNotNull("should have 338", tag);
      subfields.clear();
      subfields = tag.getAllSubfields();
      assertEquals("number of subfields for 338", 2, subfields.size());
      assertEquals('a', subfields.get(0).getCode());
      assertEquals("338_a", "volume", subfields.get(0).getData());
      assertEquals('2', subfields.get(1).getCode());
      assertEquals("338_2", "rdacarrier", subfields.get(1).getData());
      
      tag = (BibSubfieldTag) marc.getTag(520);
      assertNotNull("should have 520", tag);
      assertEquals("520_a", "summary", tag.getSubfieldData('a'));
      
      tag = (BibSubfieldTag) marc.getTag(521);
      assertNotNull("should have 521", tag);
      assertEquals("521_a", "MPAA rating: G", tag.getSubfieldData('a'));
      
      List tags = marc.getAllTags(690);
      assertEquals("should have 2 subjects", 2, tags.size());
      // Subject order again puts the survivor's subjects before the loser's.
      SubfieldTag st = (SubfieldTag) tags.get(0);
      assertEquals("subject", "RDA Subject", 
        st.getSubfield('a').getData());
      st = (SubfieldTag) tags.get(1);
      assertEquals("subject", "AACR2 Subject", 
        st.getSubfield('a').getData());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  
  /**
   * Only a bib flagged as a resource container returns true. An ID with no bib (-1) and a null ID
   * both return false instead of throwing.
   */
  public void testIsResourceContainer() throws Exception
  {
    try
    {
      setup.trackAdds();
     
      TestSiteAsset site = TestSiteAsset.getInstance();
      setup.add(site);

      // Both assets are attached to the same site, so only the container flag differs between
      // them.
      TestAsset container = TestAsset.getInstance();
      container.setResourceContainer(true);
      setup.add(container, site);
      
      TestAsset nonContainer = TestAsset.getInstance();
      setup.add(nonContainer, site);
      
      assertTrue("container", bean.isResourceContainer(container.getBibID()));
      assertFalse("non-container", 
        bean.isResourceContainer(nonContainer.getBibID()));
      assertFalse("bib not exist", bean.isResourceContainer(new Long(-1)));
      assertFalse("null", bean.isResourceContainer(null));
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Checks BibSubTypeID as stored after setup.add.
   */
  public void testAudiobook_BakerAndTaylor() throws Exception
  {
    Connection conn = setup.getConnection();
    String testURL = "test.baker-taylor.com";

    try
    {
      setup.trackAdds();
      
      {
        // A type 16 bib whose URL is set through the Textbook Manager field, to a host other than
        // the one tested below, gets a NULL subtype.
        TestBib bib2 = TestBib.getInstance();
        bib2.setBibType(16);
        bib2.setLanvalixEBookURL_TextbookManagerOnly("test.bakker-taylor.com");
        setup.add(bib2);
        assertEquals("BibSubType should be changed", 1, 
          DbUtil.getQueryCount(conn, 
          "SELECT COUNT(*) FROM BibLibrary WHERE BibID=" + bib2.getBibID() +
          " AND BibSubTypeID IS NULL"));
      }
      
      {
        // The same bib type with the URL in 856_u gets subtype 161.
        TestBib bib3 = TestBib.getInstance();
        bib3.setBibType(16);
        bib3.setLanvalixEBookURL_TextbookManagerOnly(null);
        bib3.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
          856, '0', '0', 'u', "test.baker-taylor.com"));
        setup.add(bib3);
        assertEquals("BibSubType should be changed", 1, 
          DbUtil.getQueryCount(conn, 
          "SELECT COUNT(*) FROM BibLibrary WHERE BibID=" + bib3.getBibID() +
          " AND BibSubTypeID=" + 161));
      }
      
      {
        // The same 856_u URL on bib type 17 leaves the subtype NULL, so the assignment depends on
        // the type as well as the URL.
        TestBib bib4 = TestBib.getInstance();
        bib4.setBibType(17);
        bib4.setLanvalixEBookURL_TextbookManagerOnly(null);
        bib4.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
          856, '0', '0', 'u', "test.baker-taylor.com"));
        setup.add(bib4);
        assertEquals("BibSubType should be changed", 1, 
          DbUtil.getQueryCount(conn, 
          "SELECT COUNT(*) FROM BibLibrary WHERE BibID=" + bib4.getBibID() +
          " AND BibSubTypeID IS NULL"));
      }
    }
    
    finally
    {
      setup.removeAdds();
    }  
  }
  
  /**
   * Standalone entry point. Sets TEST_DETECT_LEFTOVER_DATA and configures logging before the
   * runner starts.
   */
  public static void main(String[] args)
  {
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
    DestinyConfigurator.configure();
    String[] testCaseName = { BibMasterSessionTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }
  
  /**
   * Builds the selected test methods and wraps them in a new EntityTestSetup, replacing the static
   * setup on each call.
   */
  public static Test suite()
  {    
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    
    if(testType != null || newSuite.countTestCases() < 1 )
    {
      newSuite = getSpecificTestMethods(BibMasterSessionTest.class);
    }
    
    // The returned wrapper is what the runner executes, so setup exists before any test method
    // runs.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }
  
}

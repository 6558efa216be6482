package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;

import javax.ejb.FinderException;

/**
 * Checks which stored bibs the relaxed and strict matching finders treat as duplicates of an
 * incoming MARC record. Each test writes its bib and removes it again in a finally block.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {

  /**
   * One stored bib is edited step by step, and each search relies on the state left by the step
   * before it. Reordering steps changes what the stored bib holds when each assertion runs.
   */
  public void testFindByRelaxedMatchingRules()
      throws Exception {
    Long bibID = null;

    BibMarc marc = null;
    // The random suffix makes the title unique, so bibs left by other tests cannot satisfy the
    // title match.
    String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
    Long bibID2 = null;

    try {
      //create a bib with a test title
      marc = new BibMarc();
      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      BibMaster bib = BibMaster.createBibMaster();
      marc.setMaterialType(6);
      // The material type is set on the record before it is written, so the stored bib carries
      // type 6.
      bib.updateMARCData(marc);
      // The forced write has to happen before any search, so the finder's query sees the data. The
      // returned reference replaces the local one.
      bib =
        (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      //save off the bibID for later testing
      bibID = bib.getBibID();

      // check for this bib in exclusion list
      BibMaster foundBib = null;
      try {
        // The second argument excludes this bib's own ID. Because the title is unique, no other
        // bib can match, so a FinderException is the only passing outcome.
        foundBib = BibMaster.findByRelaxedMatchingRules(marc, bib.getBibID(), 0);
        fail("Should not find this bib ID - we excluded it");
      } catch (FinderException fe) {
        //success
      }

      // check for duplicate bibs based on the imported marc record
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

      //but lets use a different material type
      marc.setMaterialType(4);
      try {
        foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
        fail("Should not find this bib ID - material type does not match");
      } catch (FinderException fe) {
        //success on purpose
      }

      //now update the bib to have the same material type as the MARC
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      //this bib SHOULD be found - identical title and material type
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals(
          "The bibs should be duplicates - title and material are the same",
          bibID,
          foundBib.getBibID());

      //now add an LCCN in
      SubfieldTag tag10 = marc.createSubfieldTag(10, ' ', ' ');
      sub = new Subfield('a', "  12345678");
      tag10.addSubfield(sub);
      marc.addTag(tag10);

      // Here the search record has an LCCN and the stored bib has none. A field present on only
      // one side must not block a match. Later steps check the same rule for author and
      // publication year.
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("marc has an LCCN, bib does not - should be a match", bibID,
          foundBib.getBibID());

      //now add an LCCN to us
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("both have matching LCCN - should match", bibID, foundBib.getBibID());

      //now check that a MARC with a different LCCN does not match
      try {
        //change the LCCN in the MARC to NOT match
        tag10 = (SubfieldTag) marc.getTag(10);
        marc.deleteTag(tag10);
        tag10 = marc.createSubfieldTag(10, ' ', ' ');
        sub = new Subfield('a', "  99999999");
        tag10.addSubfield(sub);
        marc.addTag(tag10);
        // bib2 is only created so that it exists during the search. It is removed in the finally
        // block whether or not the search throws.
        BibMaster bib2 = BibMaster.createBibMaster(); //create the bib so it is in the database
        bib.updateMARCData(marc);
        bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
        bibID2 = bib2.getBibID(); //save off bibID for deleting

        //change the MARC LCCN to yet another value
        tag10 = (SubfieldTag) marc.getTag(10);
        marc.deleteTag(tag10);
        tag10 = marc.createSubfieldTag(10, ' ', ' ');
        sub = new Subfield('a', "  33334444");
        tag10.addSubfield(sub);
        marc.addTag(tag10);

        // At this point the stored bib carries LCCN "  99999999" from line 104 and the search
        // record carries "  33334444". Differing values on both sides must block the match.
        foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
        fail("marc and 2 bibs have DIFFERENT LCCN's - should NOT MATCH");
      } catch (FinderException fe) {
        //this is what we want
      } finally {
        //remove the second bib
        TestBibHelper.removeBib(bibID2);
      }

      //now remove the LCCN from the MARC entirely but keep it in the other bib
      tag10 = (SubfieldTag) marc.getTag(10);
      // The search record now has no LCCN, while the stored bib still has the one written at line
      // 104.
      marc.deleteTag(tag10);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("just bib has lccn - should match", bibID, foundBib.getBibID());

      //now add an author to the MARC only
      SubfieldTag tag100 = marc.createSubfieldTag(100, '1', '0');
      sub = new Subfield('a', "BSRL");
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("just marc has author - should match", bibID, foundBib.getBibID());

      //now add an author to the other
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("both have matching author", bibID, foundBib.getBibID());

      //remove the author from the MARC, leave in the bib
      tag100 = (SubfieldTag) marc.getTag(100);
      marc.deleteTag(tag100);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("should match - just bib has author", bibID, foundBib.getBibID());

      //now try to change the author on the MARC but leave the other author in the database
      tag100 = marc.createSubfieldTag(100, '1', '0');
      sub = new Subfield('a', "RLBS");
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      try {
        foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
        fail("marc and bib have DIFFERENT AUTHORS - should NOT MATCH");
      } catch (FinderException fe) {
        //this is what we want
      }

      //now clear the author from the MARC entirely
      tag100 = (SubfieldTag) marc.getTag(100);
      // The stored bib keeps author "BSRL" from line 142. From here on, only the search record
      // lacks an author.
      marc.deleteTag(tag100);

      //now lets give a 260c to the marc but not the other
      SubfieldTag tag260 = marc.createSubfieldTag(260, ' ', ' ');
      sub = new Subfield('c', "c1996");
      tag260.addSubfield(sub);
      marc.addTag(tag260);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("only marc has pub year", bibID, foundBib.getBibID());

      //now apply this same pub year to the bib
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      //they should be a match
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("both have matching pub year", bibID, foundBib.getBibID());

      //now change the pub year
      tag260 = (SubfieldTag) marc.getTag(260);
      marc.deleteTag(tag260);
      tag260 = marc.createSubfieldTag(260, ' ', ' ');
      sub = new Subfield('c', "1997");
      tag260.addSubfield(sub);
      marc.addTag(tag260);

      try {
        // The stored bib holds "c1996" from line 182 and the search record holds "1997", so the
        // years differ.
        foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
        fail("marc and bib have DIFFERENT publication years - should NOT MATCH");
      } catch (FinderException fe) {
        //success is what we want
      }

      //now clear the publication year from the marc record
      tag260 = (SubfieldTag) marc.getTag(260);
      marc.deleteTag(tag260);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      // The stored bib still has the year written at line 182.
      assertEquals("only bib has pub year they should match", bibID, foundBib.getBibID());

      //now lets work on non-filing characters
      marc = new BibMarc();
      tag245 = marc.createSubfieldTag(245, '0', '0');
      String FILING_TITLE = "The Red Doggie " + RandomHelper.getChars(5);
      sub = new Subfield('a', FILING_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      //save this Marc to the existing bib
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      //now set same title but look into non-filing characters
      marc = new BibMarc();
      // The second indicator of 245 is the MARC count of nonfiling characters. The stored title
      // uses 0 and this search uses 4, which would skip "The " in "The Red Doggie". The match must
      // still succeed.
      tag245 = marc.createSubfieldTag(245, '0', '4');
      sub = new Subfield('a', FILING_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("Should match title with non-filing index 0 on second pass",
          bibID,
          foundBib.getBibID());

      //now lets look at long titles
      String LONG_TITLE =
          RandomHelper.getChars(70)
              + "This title is much longer than 80 characters because we compare only the first 80 characters of a title not any more ";
      marc = new BibMarc();
      tag245 = marc.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', LONG_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      //update the bib with this long title
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      //now look for the same one, it should be a match here
      marc = new BibMarc();
      tag245 = marc.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', LONG_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      // The search and stored titles are identical in full, so this step does not depend on where
      // the title comparison stops.
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("Should match title since we are looking at complete title", bibID, foundBib
          .getBibID());

      // The title goes back to the unique test title so the author checks below start from a known
      // title.
      marc = new BibMarc();
      tag245 = marc.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      //look at long AUTHOR now
      String LONG_AUTHOR =
          RandomHelper.getChars(70)
              + "This author is much longer than eighty characters because we compare only the first eighty characters of author";
      tag100 = marc.createSubfieldTag(100, '1', '0');
      sub = new Subfield('a', LONG_AUTHOR);
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      //update the bib with this long author
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      //now keep only the first 79 characters so it cannot match
      marc.deleteTag(marc.getTag(100));
      tag100 = marc.createSubfieldTag(100, '1', '0');
      // Keeping 79 characters drops the 80th, so the first 80 characters no longer agree with the
      // stored author and the search must fail.
      sub = new Subfield('a', StringHelper.leftMost(LONG_AUTHOR, 79));
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      try {
        foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
        fail("Should not be found - only the first 80 characters of AUTHOR should be compared");
      } catch (FinderException fe) {
        //good
      }

      //now keep the first 92 characters and match again
      marc.deleteTag(marc.getTag(100));
      tag100 = marc.createSubfieldTag(100, '1', '0');
      // Keeping 92 characters leaves the first 80 identical to the stored author. The match must
      // succeed even though the rest of the name is cut off.
      sub = new Subfield('a', StringHelper.leftMost(LONG_AUTHOR, 92));
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("Should match AUTHOR since only checking first 80 chars", bibID, foundBib
          .getBibID());
    } finally {
      //just to clean up
      TestBibHelper.removeBib(bibID);
    }
  }

  /**
   * Checks that a 245 subfield c is not used as an author when deciding whether two records match.
   */
  public void testFindByRelaxedMatchingRules245cNotConsiderredForAuthor() throws Exception {
    Long bibID = null;

    BibMarc marc = null;
    String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

    try {
      //create a bib with a title and author
      marc = new BibMarc();
      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      sub = new Subfield('c', "bs");
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', "22 mainA; - uthorDude.");
      tag100.addSubfield(sub);

      marc.addTag(tag100);

      marc.setMaterialType(6);
      BibMaster bib = BibMaster.createBibMaster();
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      bibID = bib.getBibID();

      BibMaster foundBib = null;

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("data setup test - should match myself right now", bibID, foundBib.getBibID());

      //now remove the 100 and it sould still find us
      marc.deleteTag(100);

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals(
          "should still match - one has author, one does not (should NOT consider 245C an author for matching",
          bibID, foundBib.getBibID());

      //now remove the 100 from the bib
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      //now add the 100 back to the MARC
      marc.addTag(tag100);

      // The search record now has a 100 and the stored bib has only "bs" in 245 subfield c. If 245
      // subfield c counted as an author, the differing values would block this match.
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals(
          "should still match - one has author, one does not (should NOT consider 245C an author for matching)",
          bibID, foundBib.getBibID());

    } finally {
      //just to clean up
      TestBibHelper.removeBib(bibID);
    }
  }

  /**
   * test that we don't consider 7XX tags for calculating author duplication
   * @throws Exception
   */
  public void testFindByRelaxedMatchingRules700TagsNotConsiderredForAuthor() throws Exception {
    Long bibID = null;

    BibMarc marc = null;
    String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

    try {
      //create a bib with a title and author
      marc = new BibMarc();
      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', "mainAuthorDude");
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      //add some 7XX tags
      SubfieldTag tag700 = marc.createSubfieldTag(700, '0', '0');
      sub = new Subfield('a', "700Author");
      tag700.addSubfield(sub);
      marc.addTag(tag700);
      SubfieldTag tag710 = marc.createSubfieldTag(710, '0', '0');
      sub = new Subfield('a', "710Author");
      tag710.addSubfield(sub);
      marc.addTag(tag710);
      SubfieldTag tag711 = marc.createSubfieldTag(711, '0', '0');
      sub = new Subfield('a', "711Author");
      tag711.addSubfield(sub);
      marc.addTag(tag711);

      marc.setMaterialType(6);
      BibMaster bib = BibMaster.createBibMaster();
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      bibID = bib.getBibID();

      BibMaster foundBib = null;

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("data setup test - should match myself right now", bibID, foundBib.getBibID());

      //now remove the 100 from the bib
      marc.deleteTag(100);
      // The stored bib loses its 100 but keeps the 700, 710 and 711 tags. The search record gets
      // its 100 back on the next line.
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);

      //now add 100 back to the MARC
      marc.addTag(tag100);
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals(
          "should still match - one has author, one does not (should NOT consider 700 an author for matching)",
          bibID, foundBib.getBibID());

      //repeat the above exercise for a variety of 7XX tags
      marc.deleteTag(700);
      // From here on, each step writes the search record to the bib first, so both sides carry the
      // same 100. Each step checks the match still holds as the 7XX tags are removed one by one.
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals(
          "should still match - one has author, one does not (should NOT consider 700's an author for matching",
          bibID, foundBib.getBibID());

      marc.deleteTag(710);
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals(
          "should still match - one has author, one does not (should NOT consider 700's an author for matching",
          bibID, foundBib.getBibID());

      marc.deleteTag(711);
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals(
          "should still match - one has author, one does not (should NOT consider 700's an author for matching",
          bibID, foundBib.getBibID());

    } finally {
      //just to clean up
      TestBibHelper.removeBib(bibID);
    }
  }

  /**
   * test that we consider 110 as the preferred author tag for calculating author duplication
   * @throws Exception
   */
  public void testFindByRelaxedMatchingRulesConsidersPreferred1xxAuthorTag() throws Exception {
    Long bibID = null;

    BibMarc marc = null;
    String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

    try {
      //create a bib with a title and author
      marc = new BibMarc();
      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', "mainAuthorDude");
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      //add a 110 tag
      SubfieldTag tag110 = marc.createSubfieldTag(110, '0', '0');
      sub = new Subfield('a', "mainAuthorDude");
      tag110.addSubfield(sub);
      marc.addTag(tag110);

      marc.setMaterialType(6);
      BibMaster bib = BibMaster.createBibMaster();
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      bibID = bib.getBibID();

      BibMaster foundBib = null;

      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("data setup test - should match myself right now", bibID, foundBib.getBibID());

      //now remove the 100 and our incoming marc with 110 will still match
      marc.deleteTag(100);
      foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
      assertEquals("should still match - main 110 in incoming matches main 100 in database", bibID,
          foundBib.getBibID());

      //now turn 110 into alt 110 and make incoming record 100 with same value...should NOT match

      //first fix database rec to have other value in 110
      SubfieldTag alt110 = marc.createSubfieldTag(110, '0', '0');
      sub = new Subfield('a', "alt110tag");
      alt110.addSubfield(sub);
      marc.addTag(alt110);
      marc.addTag(tag100);
      bib.updateMARCData(marc);
      // The stored bib now holds 100 "mainAuthorDude" and two 110 tags, one "mainAuthorDude" and
      // one "alt110tag".
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      marc.deleteTag(100);
      tag100 = marc.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', "alt110tag");
      tag100.addSubfield(sub);
      // The search record's 100 now reads "alt110tag", which equals a stored 110 but not the
      // stored 100.
      marc.addTag(tag100);

      try {
        // The stored 100 is the main author used for comparison. A matching value in a stored 110
        // must not produce a match.
        foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
        fail("shound't find this - the main author in the database is different");
      } catch (FinderException ex) {
        //success
      }

    } finally {
      //just to clean up
      TestBibHelper.removeBib(bibID);
    }
  }

  /**
   * Checks that a textbook bib is never returned by the relaxed rules, even when its unique title
   * matches exactly.
   */
  public void testFindByRelaxedMatchingRulesExcludesTextbooks() throws Exception {
    Long bibID = null;

    TextbookMarc marc = null;
    String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

    try {
      // create a textbook bib with a test title
      TextbookMarcVO marcVO = new TextbookMarcVO();
      marcVO.setTitle(TEST_TITLE);
      marcVO.setMaterialType(6);
      marc = new TextbookMarc(marcVO);

      BibMaster bib = BibMaster.createBibMaster(false, 1);
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      bibID = bib.getBibID();

      // the textbook bib should not be found
      try {
        BibMaster.findByRelaxedMatchingRules(marc, null, 0);
        fail("Should not find this bib ID - it is a textbook");
      } catch (FinderException fe) {
        //success
      }

    } finally {
      TestBibHelper.removeBib(bibID);
    }
  }

  /**
   * The same exclusion as the relaxed test, but through the strict rules with a matching ISBN.
   */
  public void testFindByStrictMatchingRulesExcludesTextbooks() throws Exception {
    Long bibID = null;

    TextbookMarc marc = null;
    String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);
    String TEST_ISBN = RandomHelper.getISBN();

    try {
      // create a textbook bib with a test title and ISBN
      TextbookMarcVO marcVO = new TextbookMarcVO();
      marcVO.setTitle(TEST_TITLE);
      marcVO.addIsbn(TEST_ISBN);
      marcVO.setMaterialType(6);
      marc = new TextbookMarc(marcVO);

      BibMaster bib = BibMaster.createBibMaster(false, 1);
      bib.updateMARCData(marc);
      bib = (BibMaster) com.lanvalix.fsc.destiny.util.EJBHelper.updateAndForceWriteTestOnly(bib);
      bibID = bib.getBibID();

      // the textbook bib should not be found
      try {
        // The stored textbook is the only bib carrying this random ISBN and title, so a
        // FinderException is the only passing outcome.
        BibMaster.findByStrictMatchingRules(marc, null, 0, false);
        fail("Should not find this bib ID - it is a textbook");
      } catch (FinderException fe) {
        //success
      }

    } finally {
      TestBibHelper.removeBib(bibID);
    }
  }
}

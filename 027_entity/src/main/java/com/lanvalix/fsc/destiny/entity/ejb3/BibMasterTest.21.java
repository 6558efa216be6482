package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

/**
 * Each test creates its own bibs and removes them in a finally block, so a failed assertion still
 * cleans up.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
  private static EntityTestSetup setup = null;

  /**
   * tests fetching BibMaster by a MARC record based on relaxed matching rules
   * @throws Exception
   */
  public void testFindAllByRelaxedMatchingRules() throws Exception
  {
    BibMaster bib = null;
    Long bibID = null;
    Long bibIDDupe1 = null;
    BibMarc marc = null;
    BibMarc marcDupe1 = null;
    // A random suffix keeps the title unique per run, so records from other runs cannot inflate
    // the counts.
    String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
    try
    {
      //set up our stuff to be matched
      marc = new BibMarc();
      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);
      bib = BibMaster.createBibMaster();
      marc.setMaterialType(6);
      bib.updateMARCData(marc);
      // The record is written before the finder calls below query for it.
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      bibID = bib.getBibID();

      marcDupe1 = new BibMarc();
      tag245 = marcDupe1.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      marcDupe1.addTag(tag245);
      bib = BibMaster.createBibMaster();
      marcDupe1.setMaterialType(6);
      bib.updateMARCData(marcDupe1);
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      bibIDDupe1 = bib.getBibID();

      Collection<BibMaster> foundBib = null;

      // matching rules, so it picks the dupe record(the second one
      // added) cuz we're excluding that biblID from matching
      foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, bibID, 0);
      assertEquals("count", 1, foundBib.size());

      BibMaster match = foundBib.iterator().next();
      assertEquals("incorrect bib", bibIDDupe1, match.getBibID());

      // now try it without excluding a biblID from matching rules
      foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, null, 0);
      assertEquals("count", 2, foundBib.size());

      Iterator<BibMaster> iter = foundBib.iterator();

      // Both records share the title, and the assertions expect them in creation order.
      assertEquals("incorrect bib", bibID, iter.next().getBibID());
      assertEquals("incorrect bib", bibIDDupe1, iter.next().getBibID());

      // Now there's a difference in material types, which should break
      // the match
      marc.setMaterialType(4);
      // Only the material type changed from 6 to 4, so relaxed rules must compare material type.
      try
      {
        // With an empty result, the finder throws FinderException rather than returning an empty
        // collection.
        foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, null, 0);
        fail("Should have blown FinderException");
      }
      catch (FinderException ex)
      {
        // good
      }
    }
    finally
    {
      // remove temporary bib for testing
      TestBibHelper.removeBib(bibID);
      TestBibHelper.removeBib(bibIDDupe1);
    }
  }

  public void testFindAllByRelaxedMatchingRules_maxLength() throws Exception
  {
    BibMaster bib = null;
    Long bibID = null;
    Long bibIDDupe1 = null;
    BibMarc marc = null;
    BibMarc marcDupe1 = null;
    // Both titles are 73 characters and share their first 72, differing only in the final digit. A
    // count of 1 below shows the relaxed comparison reaches the last character rather than cutting
    // the title short.
    String TEST_TITLE_1 = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 13";
    String TEST_TITLE_2 = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 15";
    try
    {
      //set up our stuff to be matched
      marc = new BibMarc();
      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', TEST_TITLE_1);
      tag245.addSubfield(sub);
      marc.addTag(tag245);
      bib = BibMaster.createBibMaster();
      marc.setMaterialType(6);
      bib.updateMARCData(marc);
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      bibID = bib.getBibID();

      marcDupe1 = new BibMarc();
      tag245 = marcDupe1.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', TEST_TITLE_2);
      tag245.addSubfield(sub);
      marcDupe1.addTag(tag245);
      bib = BibMaster.createBibMaster();
      marcDupe1.setMaterialType(6);
      bib.updateMARCData(marcDupe1);
      bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
      bibIDDupe1 = bib.getBibID();

      Collection<BibMaster> foundBib = null;

      // titles differing only at the end must not match each other
      foundBib = BibMaster.findAllByRelaxedMatchingRules(marc, null, 0);
      assertEquals("count", 1, foundBib.size());

      Iterator<BibMaster> iter = foundBib.iterator();
      assertEquals("incorrect bib", bibID, iter.next().getBibID());
    }
    finally
    {
      // remove temporary bib for testing
      TestBibHelper.removeBib(bibID);
      TestBibHelper.removeBib(bibIDDupe1);
    }
  }

  public void testFindAllByStrictMatchingRules() throws Exception
  {
    BibMarc marc = null;
    BibMarc marcLoop = null;

    // LCCN, ISBN and ISSN tags
    int[] stdnLoop =
      {10, 20, 22};
    String[] stdnValues =
      {"2005-256543", "0-937175-59-5", "1077-7199"};

    String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);

    BibMaster bib = null;
    BibMaster bibNoMatch = null;
    BibMaster bibAll3Nums = null;
    SubfieldTag tagstdn = null;
    Subfield sub = null;
    // Sized to the loop so the finally block can remove every bib the loop creates.
    Long[] bibIDs = new Long[stdnLoop.length];

    try
    {
      //set up our stuff to be matched
      // we wanna create one with a different title and no author which
      // should not match the criteria
      marc = new BibMarc(2);

      // add all the standard numbers so this should not match
      for (int x = 0; x < stdnLoop.length; x++)
      {
        tagstdn = marc.createSubfieldTag(stdnLoop[x], ' ', ' ');
        sub = new Subfield('a', stdnValues[x]);
        tagstdn.addSubfield(sub);
        marc.addTag(tagstdn);
      }
      // the test title
      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      // The "no match" prefix makes the title differ while all three numbers are shared. So
      // bibNoMatch shows that a standard number alone is not enough under strict rules.
      sub = new Subfield('a', "no match" + TEST_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      bibNoMatch = BibMaster.createBibMaster();
      bibNoMatch.updateMARCData(marc);
      bibNoMatch = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibNoMatch);

      BibMaster foundBib = null;

      // Now that we've created a record which doesn't match, let's
      // now loop and make sure it does match on each of the standard
      // numbers only

      for (int x = 0; x < stdnLoop.length; x++)
      {
        // A fresh record per pass carries just one standard number, so each number type is tested
        // on its own.
        marcLoop = new BibMarc(2);
        // just add one standard
        tagstdn = marcLoop.createSubfieldTag(stdnLoop[x], ' ', ' ');
        sub = new Subfield('a', stdnValues[x]);
        tagstdn.addSubfield(sub);
        marcLoop.addTag(tagstdn);

        // add title
        tag245 = marcLoop.createSubfieldTag(245, '0', '0');
        sub = new Subfield('a', TEST_TITLE);
        tag245.addSubfield(sub);
        marcLoop.addTag(tag245);

        bib = BibMaster.createBibMaster();
        bib.updateMARCData(marcLoop);
        bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

        // its gonna get blown away in the finally block thanks to the array
        bibIDs[x] = bib.getBibID();

        // we pass in a biblid so make sure there's no match
        // since we've excluded that ID from rules
        try
        {
          // Excluding the only bib with this title must leave nothing. bibNoMatch shares the
          // number but not the title, and earlier loop bibs share the title but not the number.
          foundBib = BibMaster.findByStrictMatchingRules(marcLoop, bib.getBibID(), 0, false);
          fail("Should not find this bib ID - we excluded it -- loop = " + x);
        }
        catch (FinderException fe)
        {
          // what we expect to happen
        }

        // there should be a match
        try
        {
          foundBib = BibMaster.findByStrictMatchingRules(marcLoop, null, 0, false);
          assertEquals("Bibs should match on same " + stdnValues[x], bibIDs[x], foundBib.getBibID());
        }
        catch (FinderException ex)
        {
          fail("Got an finder exceptoin for " + stdnValues[x]);
        }
      }// end loop
       // for part of the final test we wanna create a bib with the title
      // and all the standard numbers so we can test if it can be found
      tag245 = marc.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      // The old title tag is deleted before the new one is added, so the record carries a single
      // 245 with TEST_TITLE instead of both titles.
      marc.deleteTag(245);
      marc.addTag(tag245);

      bibAll3Nums = BibMaster.createBibMaster();
      bibAll3Nums.updateMARCData(marc);
      bibAll3Nums = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibAll3Nums);

      // The source now holds all three numbers plus TEST_TITLE. It matches each loop bib on the
      // one number that bib shares, plus itself because nothing is excluded, giving 4. bibNoMatch
      // has the same numbers but stays out on its title.
      Collection<BibMaster> results = BibMaster.findAllByStrictMatchingRules(marc, null, 0, false);
      assertEquals("count", 4, results.size());

      Iterator<BibMaster> iter = results.iterator();
      // These assertions fix the result order, which is not creation order: the all-numbers bib
      // comes second. They will fail if the finder's ordering changes.
      assertEquals(bibIDs[0], iter.next().getBibID());
      assertEquals(bibAll3Nums.getBibID(), iter.next().getBibID());
      assertEquals(bibIDs[1], iter.next().getBibID());
      assertEquals(bibIDs[2], iter.next().getBibID());
    }
    finally
    {

      EJBHelper.removeNoThrow(bibNoMatch);
      EJBHelper.removeNoThrow(bibAll3Nums);
      TestBibHelper.removeBibs(bibIDs);
    }
  }

  public void testFindAllByStrictMatchingRules_DifferentStdNumTypes() throws Exception
  {
    // make sure that we can find different records when different standard
    // number types are involved

    String LCCN = RandomHelper.getLCCN();
    String ISSN = RandomHelper.getISSN();
    String ISBN = RandomHelper.getISBN();

    try
    {
      setup.trackAdds();

      TestBib bibs[] = TestBib.createArray(3);

      // this one has lccn, issn, isbn
      bibs[0].setLccn(LCCN);
      bibs[0].setIssn(ISSN);
      bibs[0].setIsbn(ISBN);

      // this one has issn
      bibs[1].setLccn(null);
      bibs[1].setIssn(ISSN);
      bibs[1].setIsbn(null);
      // make sure we have matching authors and titles
      bibs[1].setTitle(bibs[0].getTitle());
      bibs[1].setAuthor(bibs[0].getAuthor());

      // this one has isbn
      bibs[2].setLccn(null);
      bibs[2].setIssn(null);
      bibs[2].setIsbn(ISBN);
      // make sure we have matching authors and titles
      bibs[2].setTitle(bibs[0].getTitle());
      bibs[2].setAuthor(bibs[0].getAuthor());

      setup.add(bibs);

      // now if we pass bibs[0] (which has lccn, issn, isbn)
      // then we should find all 3 bibs
      Collection col = BibMaster.findAllByStrictMatchingRules(bibs[0].getBibMarc(), null, 0, false);
      assertEquals(3, col.size());

      boolean f1 = false;
      boolean f2 = false;
      boolean f3 = false;

      // Flags are used instead of positional asserts because this test does not rely on result
      // order.
      for (Iterator iterator = col.iterator(); iterator.hasNext();)
      {
        BibMaster bm = (BibMaster) iterator.next();

        if (bm.getBibID().equals(bibs[0].getBibID()))
        {
          f1 = true;
        }

        if (bm.getBibID().equals(bibs[1].getBibID()))
        {
          f2 = true;
        }

        if (bm.getBibID().equals(bibs[2].getBibID()))
        {
          f3 = true;
        }

      }

      assertTrue("didn't find " + bibs[0].getBibID(), f1);
      assertTrue("didn't find " + bibs[1].getBibID(), f2);
      assertTrue("didn't find " + bibs[2].getBibID(), f3);
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * a blank author should be ignorable on strict matching rules
   */
  public void testFindAllByStrictWithExcludeAuthorsFlag() throws Exception
  {
    // All five share ISBN, title and author, and all have a null pub date. Bib 3 gets its own
    // title, bib 4 its own author, and bib 0 no author.
    TestBib bibs[] = TestBib.createArray(5);

    // all have the same isbn/title/null pubdate
    // bib 3 and 4 have a unique title and author, respectively
    String ISBN = RandomHelper.getISBN();
    String TITLE = RandomHelper.getTitle();
    String AUTHOR = RandomHelper.getAuthor();

    for (int i = 0; i < bibs.length; i++)
    {
      bibs[i].setIsbn(ISBN);
      bibs[i].setTitle(TITLE);
      bibs[i].setAuthor(AUTHOR);
      bibs[i].pubDate = null;
      // The other standard numbers are cleared so the shared ISBN is the only number these bibs
      // have in common.
      bibs[i].setLccn(null);
      bibs[i].setIssn(null);
    }
    bibs[3].setTitle(RandomHelper.getTitle());
    bibs[4].setAuthor(RandomHelper.getAuthor());
    // now bib 0 has no author
    bibs[0].setAuthor(null);

    try
    {
      setup.trackAdds();
      setup.add(bibs);

      // exclude authors = false
      Collection bmCol = BibMaster.findAllByStrictMatchingRules(bibs[1].getBibMarc(), bibs[1]
        .getBibID(), 0, false);
      // Bib 3 is out on title and bib 4 on author. Bib 0 still matches because a blank author on
      // the candidate does not block the match.
      assertEquals("bibs with author matching", 2, bmCol.size());

      // the 2 matching records should be bibs 2, 0
      Iterator<BibMaster> bmIterator = bmCol.iterator();
      assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
      assertEquals("bib 0", bibs[0].getBibID(), bmIterator.next().getBibID());

      // now passing exclude authors = true we should get bibs 0, 2, 4
      bmCol = BibMaster.findAllByStrictMatchingRules(bibs[1].getBibMarc(), bibs[1].getBibID(), 0,
        true);
      assertEquals("bibs without author matching", 3, bmCol.size());

      bmIterator = bmCol.iterator();
      assertEquals("bib 0", bibs[0].getBibID(), bmIterator.next().getBibID());
      assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
      assertEquals("bib 4", bibs[4].getBibID(), bmIterator.next().getBibID());

      // null source author with author matching
      bmCol = BibMaster.findAllByStrictMatchingRules(bibs[0].getBibMarc(), bibs[0].getBibID(), 0,
        false);
      assertEquals("bibs with author matching (null source author)", 3, bmCol.size());
      bmIterator = bmCol.iterator();
      assertEquals("bib 1", bibs[1].getBibID(), bmIterator.next().getBibID());
      assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
      assertEquals("bib 4", bibs[4].getBibID(), bmIterator.next().getBibID());

      // null source author when excluding authors
      bmCol = BibMaster.findAllByStrictMatchingRules(bibs[0].getBibMarc(), bibs[0].getBibID(), 0,
        true);
      assertEquals("bibs without author matching (null source author)", 3, bmCol.size());
      bmIterator = bmCol.iterator();
      assertEquals("bib 1", bibs[1].getBibID(), bmIterator.next().getBibID());
      assertEquals("bib 2", bibs[2].getBibID(), bmIterator.next().getBibID());
      assertEquals("bib 4", bibs[4].getBibID(), bmIterator.next().getBibID());

      // sanity check a unique author name gets returned uniquely
      bmCol = BibMaster.findAllByStrictMatchingRules(bibs[4].getBibMarc(), bibs[4].getBibID(), 0,
        false);
      assertEquals("bibs with author matching (unique source author)", 1, bmCol.size());
      bmIterator = bmCol.iterator();
      assertEquals("bib 0", bibs[0].getBibID(), bmIterator.next().getBibID());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * tests the method for doing matching based off of ONLY a standard number.
   * 
   * @throws Exception
   */
  public void testFindByStdNumberOnlyForLexileAllianceReconOnly() throws Exception
  {
    TestSiteMedia mediaSite = new TestSiteMedia();

    BibMaster bib = null;
    String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
    // The property is only put in place by setup.add below, after the base record exists and after
    // trackAdds, so removeAdds in the finally block covers it.
    TestSystemProperty prop = new TestSystemProperty(
                                                     "AWOL_EMULATION", "true");

    try
    {
      setup.trackAdds();

      setup.add(mediaSite);

      BibMarc marc = new BibMarc();
      // All records in this test use the same material type, so it never decides a match.
      marc.setMaterialType(2);

      SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', TEST_TITLE);
      tag245.addSubfield(sub);
      marc.addTag(tag245);

      SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', RandomHelper.getAuthor());
      tag100.addSubfield(sub);
      marc.addTag(tag100);

      // add in standard numbers

      SubfieldTag lccnTag = marc.createSubfieldTag(10, ' ', ' ',
                                                   new Subfield('a', "2004-065478"));
      marc.addTag(lccnTag);

      SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ',
                                                   new Subfield('a', "1-893115-02-X"));
      marc.addTag(isbnTag);

      SubfieldTag issnTag = marc.createSubfieldTag(22, ' ', ' ',
                                                   new Subfield('a', "0046-225x"));
      marc.addTag(issnTag);

      setup.addBib(mediaSite.getSiteID(), marc);

      // turn AWOL emulation on
      setup.add(prop);

      BibMarc marcISBNMatch = new BibMarc();
      marcISBNMatch.setMaterialType(2);

      tag245 = marcISBNMatch.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', RandomHelper.getTitle());
      tag245.addSubfield(sub);
      marcISBNMatch.addTag(tag245);

      tag100 = marcISBNMatch.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', RandomHelper.getAuthor());
      tag100.addSubfield(sub);
      marcISBNMatch.addTag(tag100);

      // add in standard numbers. Match just the ISBN.

      isbnTag = marcISBNMatch.createSubfieldTag(20, ' ', ' ',
                                                new Subfield('a', "1-893115-02-X"));
      marcISBNMatch.addTag(isbnTag);

      // there should be a match
      try
      {
        bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcISBNMatch);
      }
      catch (FinderException fe)
      {
        fail("oops, should have found it");
      }

      // now change the ISBN so that it doesn't match. change the LCCN
      // so THAT matches
      BibMarc marcLCCNMatchISBNNoMatch = new BibMarc();
      marcLCCNMatchISBNNoMatch.setMaterialType(2);

      tag245 = marcLCCNMatchISBNNoMatch.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', RandomHelper.getTitle());
      tag245.addSubfield(sub);
      marcLCCNMatchISBNNoMatch.addTag(tag245);

      tag100 = marcLCCNMatchISBNNoMatch.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', RandomHelper.getAuthor());
      tag100.addSubfield(sub);
      marcLCCNMatchISBNNoMatch.addTag(tag100);

      // add in standard numbers. Match just the LCCN.

      isbnTag = marcLCCNMatchISBNNoMatch.createSubfieldTag(20, ' ', ' ',
                                                           new Subfield('a', RandomHelper
                                                             .getISBN()));
      marcLCCNMatchISBNNoMatch.addTag(isbnTag);

      lccnTag = marcLCCNMatchISBNNoMatch.createSubfieldTag(10, ' ', ' ',
                                                           new Subfield('a', "2004-065478"));
      marcLCCNMatchISBNNoMatch.addTag(lccnTag);

      try
      {
        bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcLCCNMatchISBNNoMatch);
      }
      catch (FinderException fe)
      {
        fail("oops, should have found it");

      }

      // test - no standard number in incoming should result in no match
      BibMarc marcNoISBN = new BibMarc();
      marcNoISBN.setMaterialType(2);
      tag245 = marcNoISBN.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', RandomHelper.getTitle());
      tag245.addSubfield(sub);
      marcNoISBN.addTag(tag245);

      tag100 = marcNoISBN.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', RandomHelper.getAuthor());
      tag100.addSubfield(sub);
      marcNoISBN.addTag(tag100);

      // Both an exception and a null result count as no match for a record without standard
      // numbers.
      try
      {
        bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcNoISBN);

        if (bib != null)
        {
          fail("should not have found a match because the incoming record had no standard number");
        }
      }
      catch (FinderException fe)
      {
        // ok - this is what we want

      }

      // if the incoming has all different identifiers then we should NOT match
      // anything
      BibMarc marcNonMatchingISBN = new BibMarc();
      marcNonMatchingISBN.setMaterialType(2);

      tag245 = marcNonMatchingISBN.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', RandomHelper.getTitle());
      tag245.addSubfield(sub);
      marcNonMatchingISBN.addTag(tag245);

      tag100 = marcNonMatchingISBN.createSubfieldTag(100, '0', '0');
      sub = new Subfield('a', RandomHelper.getAuthor());
      tag100.addSubfield(sub);
      marcNonMatchingISBN.addTag(tag100);

      // add in standard numbers

      isbnTag = marcNonMatchingISBN.createSubfieldTag(20, ' ', ' ',
                                                      new Subfield('a', "0-385-48680-4"));
      marcNonMatchingISBN.addTag(isbnTag);

      lccnTag = marcNonMatchingISBN.createSubfieldTag(10, ' ', ' ',
                                                      new Subfield('a', "84-134715"));
      marcNonMatchingISBN.addTag(lccnTag);

      issnTag = marc.createSubfieldTag(22, ' ', ' ',
                                       new Subfield('a', "0046-2261"));
      marcNonMatchingISBN.addTag(issnTag);
      try
      {
        BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcNonMatchingISBN);
        if (bib != null)
        {
          fail("should not have found a match because the incoming record had no standard number");
        }
      }
      catch (FinderException fe)
      {
        // ok - this is what we want

      }
    }
    finally
    {
      // remove temporary bib for testing
      setup.removeAdds();
    }

  }
}

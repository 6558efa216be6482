package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Timestamp;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {

  /**
   * Shared by all tests for the site ID, the database connection and adding or removing test
   * records.
   */
  private static EntityTestSetup setup = null;

  public void testSuperBigTextIDDoesntBlowBibMasterUp() throws Exception
  {
    // 100 characters is well past the 30 kept for the text ID, so truncation is exercised.
    String rand = RandomHelper.getChars(100);
    TextbookMarc marc = new TextbookMarc(2);
    marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "Howdy"));
    // Tag 595 subfield c carries the text ID that getBibTextbook().getTextID() reads back below.
    marc.addTag(marc.createSubfieldTag(595, ' ', ' ', 'c', rand));

    BibMaster bm = null;
    try {
      bm = BibMaster.createBibMaster(false, 1);
      bm.updateMARCData(marc);
      bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
      // The text ID is cut to its first 30 characters on save, so a 100-character value comes back
      // as rand.substring(0, 30) rather than failing the write.
      assertEquals(StringHelper.leftMost(rand, 30), bm.getBibTextbook().getTextID());
    } finally {
      // Cleanup in finally, using the non-throwing remove so a removal error cannot hide the
      // test's own result.
      EJBHelper.removeNoThrow(bm);
    }
  }

  /**
   * Runs without a container transaction, so the direct SQL update and the reload below are not
   * wrapped in one.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testCollectionTypeRetained() throws Exception
  {
    BibMaster bm = null;
    try {
      bm = BibMaster.createBibMaster(false, 0);
      assertEquals(bm.getCollectionType(), 0);

      // force a collectionType change
      DbUtil.executeUpdate(setup.getConnection(), "update bibMaster set collectionType = 2 where bibID = " + bm.getBibID());
      // The SQL update goes around the entity, so the cached BibMaster still holds collectionType
      // 0; dropping it makes findByPrimaryKey reload the row and see 2.
      EJBHelper.invalidateEntityCache(BibMaster.class, bm.getBibID());

      bm = BibMaster.findByPrimaryKey(bm.getBibID());
      assertEquals(bm.getCollectionType(), 2);
    } finally {
      EJBHelper.removeNoThrow(bm);
    }
  }

  /**
   * Make sure duplicate detection doesn't match up titles using STWT if they
   * don't have an ISBN.
   */
  public void testFindDuplicateTitleMatchesOnATitleWithNoISBN() throws Exception
  {
    Long siteID = setup.getSiteID();
    String MATCHING_TITLE = "Test Find Duplicate" + RandomHelper.getChars(5);
    Long bibID = null;
    try {
      TextbookMarc perfectMarc = new TextbookMarc(2);
      SubfieldTag titleTag = perfectMarc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', MATCHING_TITLE);
      titleTag.addSubfield(sub);
      perfectMarc.addTag(titleTag);
      bibID = EntityTestSetup.addBib(siteID, perfectMarc);

      // The ISBN is added only after the bib is stored, so the stored bib has no ISBN while the
      // search record has one.
      SubfieldTag isbnTag = perfectMarc.createSubfieldTag(20, '0', '0');
      sub = new Subfield('a', "0-937175-59-5");
      isbnTag.addSubfield(sub);
      perfectMarc.addTag(isbnTag);
      // With STWT off, the title alone matches the stored ISBN-less bib.
      assertEquals(bibID, BibMaster.findByTextbookMatchingRules(perfectMarc, null, false, null, 0, true).getBibID());

      try {
        // make sure there's no match when STWT is on
        BibMaster.findByTextbookMatchingRules(perfectMarc, null, true, null, 0, true);
        fail("Expected an exception");
      } catch (FinderException fex) {}
    } finally {
      // Runs even when the test fails, so the added bib is removed; bibID is still null if addBib
      // never returned.
      TestBibHelper.removeBib(bibID);
    }
  }

  /**
   * In this test, the new bib has an ISBN and a title that matches an existing
   * bib.<br>
   * Make sure the two bibs don't match, whether STWT is on or off.
   */
  public void testFindDuplicateTitleDoesNotMatchOnATitleWithAnISBN() throws Exception
  {
    Long siteID = setup.getSiteID();
    String MATCHING_TITLE = "Test Find Duplicate" + RandomHelper.getChars(5);
    Long bibID = null;

    try {
      // Add a bib with the matching title and an ISBN
      TextbookMarc perfectMarc = new TextbookMarc(2);
      SubfieldTag titleTag = perfectMarc.createSubfieldTag(245, '0', '0');
      Subfield sub = new Subfield('a', MATCHING_TITLE);
      titleTag.addSubfield(sub);
      perfectMarc.addTag(titleTag);

      SubfieldTag isbnTag = perfectMarc.createSubfieldTag(20, '0', '0');
      sub = new Subfield('a', RandomHelper.getISBN());
      isbnTag.addSubfield(sub);
      perfectMarc.addTag(isbnTag);

      bibID = EntityTestSetup.addBib(siteID, perfectMarc);

      // Now check to make sure there's no match on the bib with an ISBN.
      perfectMarc = new TextbookMarc(2);
      titleTag = perfectMarc.createSubfieldTag(245, '0', '0');
      sub = new Subfield('a', MATCHING_TITLE);
      titleTag.addSubfield(sub);
      perfectMarc.addTag(titleTag);

      isbnTag = perfectMarc.createSubfieldTag(20, '0', '0');
      sub = new Subfield('a', "0-937175-59-5");
      isbnTag.addSubfield(sub);
      perfectMarc.addTag(isbnTag);

      // Both flag settings must miss, because the two bibs share a title but carry different
      // ISBNs.
      try {
        // make sure there's no match when STWT is on
        BibMaster.findByTextbookMatchingRules(perfectMarc, null, true, null, 0, true);
        fail("Expected an exception");
      } catch (FinderException fex) {}

      try {
        // make sure there's no match when STWT is off
        BibMaster.findByTextbookMatchingRules(perfectMarc, null, false, null, 0, true);
        fail("Expected an exception");
      } catch (FinderException fex) {}
    } finally {
      TestBibHelper.removeBib(bibID);
    }
  }

  /**
   Saving MARC data for the bib resets the last recon date
   */
  public void testSavingMARCDataResetsLastReconDateToNull() throws Exception
  {
    BibMarc marcFull = new BibMarc(2);
    SubfieldTag tag = marcFull.createSubfieldTag(400, ' ', ' ', 'a', "xxx");
    marcFull.addTag(tag);
    BibMaster bm = null;
    try {
      bm = BibMaster.createBibMaster();
      bm.updateMARCData(marcFull);

      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
      // A first save with no recon leaves the last recon date unset.
      assertNull("last recon date should be null", bm.getBibLibrary().getLastReconDate());

      Timestamp now = TimestampHelper.getNow();
      BibLibrary bl = bm.getBibLibrary();
      // Set a recon date and a miss flag so the next plain MARC save has something to clear.
      bl.setLastReconDate(now);
      bl.setReconMiss(true);
      bm.setBibLibrary(bl);
      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
      assertEquals("Setter not working!", now, bm.getBibLibrary().getLastReconDate());
      assertEquals("believe it or not, these used to be different", bm.getBibLibrary().getLastReconDate(),
          bm.getBibLibrary().getLastReconDate());
      assertTrue("Recon Msss Setter not working!", bm.getBibLibrary().isReconMiss());

      // The record is changed before saving again, so this is a real MARC update and not a repeat
      // of the same data.
      tag = marcFull.createSubfieldTag(600, ' ', ' ', 'a', "xxx");
      marcFull.addTag(tag);

      bm.updateMARCData(marcFull);
      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
      // A plain updateMARCData clears both reconMiss and the last recon date.
      assertTrue("Recon Miss was not reset!", !bm.getBibLibrary().isReconMiss());
      assertNull("last recon date should be null after setting new MARCData", bm.getBibLibrary().getLastReconDate());

    } finally {
      EJBHelper.removeNoThrow(bm);
    }
  }

  /*
   Saving MARC data for recon sets the last recon date
   */
  public void testSavingMARCDataForReconSetsLastReconDate() throws Exception
  {
    BibMarc marcFull = new BibMarc(2);
    SubfieldTag tag = marcFull.createSubfieldTag(400, ' ', ' ', 'a', "xxx");
    marcFull.addTag(tag);
    BibMaster bm = null;
    try {
      bm = BibMaster.createBibMaster();
      bm.updateMARCData(marcFull);

      // Force a reconMiss.
      BibLibrary bl = bm.getBibLibrary();
      // The miss flag is set first so the recon save can be seen clearing it.
      bl.setReconMiss(true);
      bm.setBibLibrary(bl);
      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

      assertNull("last recon date should be null", bm.getBibLibrary().getLastReconDate());

      tag = marcFull.createSubfieldTag(600, ' ', ' ', 'a', "xxx");
      marcFull.addTag(tag);

      Timestamp now = TimestampHelper.getNow();

      // The recon save stores the given timestamp as the last recon date, unlike updateMARCData
      // which nulls it.
      bm.updateMARCDataForRecon(marcFull, now);

      bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

      assertEquals("Setter not working!", now, bm.getBibLibrary().getLastReconDate());
      assertTrue("Recon Miss flag was not reset", !bm.getBibLibrary().isReconMiss());
    } finally {
      EJBHelper.removeNoThrow(bm);
    }
  }

  public void testFindNextRecordForAllianceReconIgnoresTextbook() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestTextbook text = new TestTextbook();
    try {
      setup.add(text);
      try {
        //verify finder will pass over the text and complain no bibs were found
        BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
        fail("Found a textbook!?");
      } catch (FinderException ex) {
      }
    } finally {
      EntityTestSetup.remove(text);
    }
  }

  public void testFindNextRecordForAllianceRecon() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestBib bib = new TestBib();
    try {
      setup.add(bib, siteID);
      BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
      assertNotNull(value);
      assertEquals("Did not find bib", bib.ID, value.getBibID());
    } finally {
      EntityTestSetup.remove(bib);
    }
  }

  public void testFindNextRecordForAllianceMissIgnoresTextbook() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestTextbook tbx = new TestTextbook();
    try {
      setup.add(tbx);
      // update bibLibrary
      DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
        "WHERE BibID = " + tbx.ID);
      try {
        // Checked both scoped to the site and with a null site ID, so neither form of the query
        // may return the record.
        BibMaster.findNextRecordForAllianceMiss(siteID, null);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
      try {
        BibMaster.findNextRecordForAllianceMiss(null, null);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
    } finally {
      EntityTestSetup.remove(tbx);
    }
  }

  public void testFindNextRecordForAllianceMissIgnoresEBook() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestLegacyLanvalixEBook eBook = null;
    TestConfigSite configSite = null;
    try {
      // Records added from here on are tracked so removeAdds in finally removes the district
      // setting, site config and eBook together.
      setup.trackAdds();
      // Integrated Lanvalix Shelf is off here, giving a legacy eBook; the Lanvalix Shelf tests below
      // turn it on.
      setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
      configSite = TestConfigSite.getCurrentSite(siteID);
      configSite.setCustomerNumber("0274347");
      setup.add(configSite);
      eBook = TestLegacyLanvalixEBook.createLanvalixEBook("11").andAdd856WithDestinyCustomerNumber(siteID, "1",
        new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
      setup.add(eBook);

      // update bibLibrary
      DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
        "WHERE BibID = " + eBook.getBibID());
      try {
        BibMaster.findNextRecordForAllianceMiss(siteID, null);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
      try {
        BibMaster.findNextRecordForAllianceMiss(null, null);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
    } finally {
      setup.removeAdds();
    }
  }

  public void testFindNextRecordForAllianceMissIgnoresLanvalixShelfBib() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestIntegratedLanvalixEBook eBook = null;
    TestConfigSite configSite = null;
    try {
      setup.trackAdds();
      setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));
      configSite = TestConfigSite.getCurrentSite(siteID);
      configSite.setLanvalixShelfID("1234");
      setup.add(configSite);
      eBook = TestIntegratedLanvalixEBook.getInstance(new Long(123L)).andAddCopies(setup.getSite(), 1);
      setup.add(eBook);

      // update bibLibrary
      DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
        "WHERE BibID = " + eBook.getBibID());
      try {
        BibMaster.findNextRecordForAllianceMiss(siteID, null);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
      try {
        BibMaster.findNextRecordForAllianceMiss(null, null);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
    } finally {
      setup.removeAdds();
    }
  }

  public void testFindNextRecordForAllianceMissIgnoresTemp() throws Exception
  {
    Long siteID = setup.getSiteID();

    TestBib temp = TestBib.createTemp();

    setup.add(temp);
    // update bibLibrary
    DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
      "WHERE BibID = " + temp.ID);

    try {
      BibMaster.findNextRecordForAllianceMiss(siteID, null);
      fail("Should not have found the Next Bib");
    } catch (FinderException ex) {
    }
    try {
      BibMaster.findNextRecordForAllianceMiss(null, null);
      fail("Should not have found the Next Bib");
    } catch (FinderException ex) {
    }
  }

  public void testFindNextRecordForAllianceMiss() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestBib bib = new TestBib();
    TestBib bib2 = new TestBib();
    try {
      setup.add(bib);
      setup.add(bib2);
      // update bibLibrary
      DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibLibrary SET reconMiss = 1 " +
        "WHERE BibID = " + bib.ID + " OR BibID = " + bib2.ID);
      // A null last bib ID starts the walk; each later call passes the ID just returned as the
      // cursor.
      Long lastBibID = null;
      BibMaster bmFound = BibMaster.findNextRecordForAllianceMiss(null, lastBibID);
      // bib2 is expected before bib, and after bib nothing remains, so each record is returned
      // once and the walk then ends with a FinderException.
      assertEquals("Not correct bibMaster", bib2.ID, bmFound.getBibID());
      bmFound = BibMaster.findNextRecordForAllianceMiss(siteID, lastBibID);
      assertEquals("Not correct bibMaster", bib2.ID, bmFound.getBibID());
      lastBibID = bib2.ID;
      bmFound = BibMaster.findNextRecordForAllianceMiss(null, lastBibID);
      assertEquals("Not correct bibMaster", bib.ID, bmFound.getBibID());
      bmFound = BibMaster.findNextRecordForAllianceMiss(siteID, lastBibID);
      assertEquals("Not correct bibMaster", bib.ID, bmFound.getBibID());
      lastBibID = bib.ID;
      try {
        BibMaster.findNextRecordForAllianceMiss(siteID, lastBibID);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
      try {
        BibMaster.findNextRecordForAllianceMiss(null, lastBibID);
        fail("Should not have found the Next Bib");
      } catch (FinderException ex) {
      }
    } finally {
      setup.remove(bib);
      setup.remove(bib2);
    }
  }

  public void testFindNextRecordForAllianceReconFindsAll() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestBib[] bibs = TestBib.createArray(5);
    Long lastBibID = new Long(0);
    try {
      setup.add(bibs, siteID);

      // Each call passes the previous bib ID as the cursor, starting from 0, so the five bibs come
      // back in array order and the sixth call throws.
      for (int x = 0; x < bibs.length; x++) {
        BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
        assertNotNull(value);
        assertEquals("Did not find bib", bibs[x].ID, value.getBibID());
        lastBibID = value.getBibID();
      }

      try {
        BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
        fail("Should throw a Finder exception showing end of bibs");
      } catch (FinderException ex) {
      }
    } finally {
      setup.remove(bibs);
    }
  }

  public void testFindNextRecordForAllianceReconFindsBriefRecords() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestBib[] bibs = TestBib.createArray(5);
    Long lastBibID = new Long(0);
    try {
      bibs[1].makeBrief = true;
      bibs[3].makeBrief = true;
      setup.add(bibs, siteID);

      Long[] briefs = new Long[]{bibs[1].ID, bibs[3].ID};
      for (int x = 0; x < briefs.length; x++) {
        // The true flag limits the walk to brief records, so only bibs 1 and 3 are returned.
        BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), true, 0);
        assertNotNull(value);
        assertEquals("Did not find bib", briefs[x], value.getBibID());
        lastBibID = value.getBibID();
      }
    } finally {
      setup.remove(bibs);
    }
  }

  /**
   * To see if it excludes ebook, temp and WebPath records.
   */
  public void testFindNextRecordForAllienceReconExcludesEbookTempAndWebPath() throws Exception
  {
    Long tempBibID = null;
    Long webPathBibID = null;

    Long siteID = setup.getSiteID();
    TestLegacyLanvalixEBook eBook = null;
    TestConfigSite configSite = null;

    try {
      setup.trackAdds();
      setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
      // The temp and WebPath bibs are removed by ID in finally, separately from removeAdds.
      tempBibID = TestBibHelper.addTempBib(siteID, new BibMarc());
      configSite = TestConfigSite.getCurrentSite(siteID);
      configSite.setCustomerNumber("8374711");
      setup.add(configSite);
      eBook = TestLegacyLanvalixEBook.createLanvalixEBook("22").andAdd856WithDestinyCustomerNumber(siteID, "4",
        new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
      setup.add(eBook);
      // With temp, eBook and WebPath records present and no ordinary bib, the recon finder must
      // return nothing.
      webPathBibID = TestBibHelper.addWebPathExpressBib("Title", "URL");

      try {
        BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
        fail("None of these records should be reconned");
      } catch (FinderException ex) {
      }
    } finally {
      TestBibHelper.removeBib(tempBibID);
      TestBibHelper.removeBib(webPathBibID);
      setup.removeAdds();
    }
  }

  /**
   * To see if it excludes Lanvalix Shelf records from the next Bib to recon.
   */
  public void testFindNextRecordForAllienceReconExcludesLanvalixShelfBib() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestIntegratedLanvalixEBook eBook = null;
    TestConfigSite configSite = null;
    try {
      setup.trackAdds();
      setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));
      configSite = TestConfigSite.getCurrentSite(siteID);
      configSite.setLanvalixShelfID("1234");
      setup.add(configSite);
      eBook = TestIntegratedLanvalixEBook.getInstance(new Long(123L)).andAddCopies(setup.getSite(), 1);
      setup.add(eBook);
      try {
        BibMaster.findNextRecordForAllianceRecon(siteID, new Long(0), null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
        fail("None of these records should be reconned");
      } catch (FinderException ex) {
      }
    } finally {
      setup.removeAdds();
    }
  }

  public void testFindNextRecordForAllianceReconRespectsReconDate() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestBib[] bibs = TestBib.createArray(3);
    Long lastBibID = new Long(0);
    try {
      setup.add(bibs, siteID);

      // set recon dates: none, recent and old
      BibMaster.findByPrimaryKey(bibs[0].ID).getBibLibrary().setLastReconDate(null);
      BibMaster.findByPrimaryKey(bibs[1].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -15));
      BibMaster.findByPrimaryKey(bibs[2].ID).getBibLibrary().setLastReconDate(TimestampHelper.addDays(TimestampHelper.getNow(), -45));
      // Writes the changed recon dates out before the finder query runs.
      EJBHelper.forceWrite();

      // Expected order of the walk: bib 0 (never reconned), then bib 2 (45 days old); bib 1 is
      // passed over.
      Long[] briefs = new Long[]{bibs[0].ID, bibs[2].ID};
      for (int x = 0; x < briefs.length; x++) {
        BibMaster value = BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
        assertNotNull(value);
        assertEquals("Did not find bib", briefs[x], value.getBibID());
        lastBibID = value.getBibID();
      }

      // After the last due bib the finder has nothing left and must throw.
      try {
        BibMaster.findNextRecordForAllianceRecon(siteID, lastBibID, null, TimestampHelper.addDays(TimestampHelper.getNow(), -30), false, 0);
        fail("Should throw a Finder exception showing end of bibs");
      } catch (FinderException ex) {
      }
    } finally {
      setup.remove(bibs);
    }
  }

}

package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;

import javax.ejb.FinderException;

/**
 * Tests that check how bib records are matched by strict and relaxed rules, including cases with
 * conflicting or trailing standard numbers and Unicode titles.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {

    private static EntityTestSetup setup = null;

    /**
     * Test for matching rules where two records have matching standard numbers but other standard
     * numbers that conflict.
     * 
     * @throws Exception
     */
    public void testStrictMatchingWithMatchingLCCNAndStandardNumberConflicts() throws Exception {
        // This stays null until the save succeeds, and the finally block passes whatever value it
        // holds to removeBib.
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_LCCN = RandomHelper.getLCCN();
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            // MARC tag 010 holds the LCCN, 020 the ISBN, 022 the ISSN and 245 the title. A second
            // 245 indicator of '0' means no leading title characters are skipped for filing.
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            // The saved record is stored only after both MARC records are built. The finally block
            // removes it by bibID, which stays null if the save fails.
            bibID = setup.addBib(siteID, savedMarc);

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            // Both records also carry a second LCCN that differs, and the find record adds its own
            // random ISBN and ISSN. The strict match is still expected, because one LCCN is shared
            // by both records.
            assertEquals("Should have matched because we have a single matching LCCN", bibID, bib
                    .getBibID());
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * If a value is only on one of the records, it is not considered to clash.
     * 
     * @throws Exception
     */
    public void testRelaxedMatchingWithLCCNConflicts() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));

            bibID = setup.addBib(siteID, savedMarc);
            try {
                // Title is the only shared field and each side has its own random LCCN. The test
                // relies on the two random values differing, which makes the relaxed finder throw
                // FinderException.
                BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
                fail("Should not have found via relaxed match because of contradicting LCCNs");
            }
            catch (FinderException ex) {
                // ignore
            }

            // With the LCCN gone from the find record, the title alone is expected to satisfy the
            // relaxed match.
            findMarc.deleteTag(10);

            BibMaster bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched LCCN's", bibID,
                    bib.getBibID());

            // put it back
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));

            // try it with the saved marc off
            bib = BibMaster.findByPrimaryKey(bibID);
            // The LCCN is now only on the find record. The stored bib is reloaded by key and
            // rewritten so the finder sees the saved MARC without tag 010.
            savedMarc.deleteTag(10);
            bib.updateMARCData(savedMarc);
            // The bib is written before the next finder call so the finder sees the changed MARC.
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched LCCN's", bibID,
                    bib.getBibID());
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * If a value is only on one of the records, it is not considered to clash.
     * 
     * @throws Exception
     */
    public void testRelaxedMatchingWithISBNConflicts() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));

            bibID = setup.addBib(siteID, savedMarc);
            try {
                BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
                fail("Should not have found via relaxed match because of contradicting ISBNs");
            }
            catch (FinderException ex) {
                // ignore
            }

            // With the ISBN gone from the find record, the title alone is expected to satisfy the
            // relaxed match.
            findMarc.deleteTag(20);

            BibMaster bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISBNs", bibID,
                    bib.getBibID());

            // put it back
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));

            // try it with the saved marc off
            bib = BibMaster.findByPrimaryKey(bibID);
            // The ISBN is now only on the find record. The saved bib is rewritten without tag 020
            // before the finder runs again.
            savedMarc.deleteTag(20);
            bib.updateMARCData(savedMarc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISBNs", bibID,
                    bib.getBibID());
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * If a value is only on one of the records, it is not considered to clash.
     * 
     * @throws Exception
     */
    public void testRelaxedMatchingWithISSNConflicts() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            bibID = setup.addBib(siteID, savedMarc);
            try {
                BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
                fail("Should not have found via relaxed match because of contradicting ISSNs");
            }
            catch (FinderException ex) {
                // ignore
            }

            // With the ISSN gone from the find record, the title alone is expected to satisfy the
            // relaxed match.
            findMarc.deleteTag(22);

            BibMaster bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISSNs", bibID,
                    bib.getBibID());

            // put it back
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            // try it with the saved marc off
            bib = BibMaster.findByPrimaryKey(bibID);
            // The ISSN is now only on the find record. The saved bib is rewritten without tag 022
            // before the finder runs again.
            savedMarc.deleteTag(22);
            bib.updateMARCData(savedMarc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Should have found this since we do not have mismatched ISSNs", bibID,
                    bib.getBibID());
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Test for matching rules where two records have matching standard numbers but other standard
     * numbers that conflict.
     * 
     * @throws Exception
     */
    public void testStrictMatchingWithMatchingISBNAndStandardNumberConflicts() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISBN = RandomHelper.getISBN();
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            bibID = setup.addBib(siteID, savedMarc);

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Should have matched because we have a single matching ISBN", bibID, bib
                    .getBibID());

            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            // The LCCN now exists only on the find record, and the strict match is still expected
            // to succeed. A standard number present on one side alone does not count as a clash.
            bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("LCCN is ok in findMarc if there is not one in the saveMarc", bibID, bib
                    .getBibID());

            // now add an LCCN to the saved record and we should not be able to find it with the
            // ISBN
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            bib.updateMARCData(savedMarc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            try {
                // Both records now hold LCCNs that differ. This mismatch is expected to block the
                // strict match even though the ISBN still agrees.
                BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
                fail("Should not find via ISBN if there is an LCCN mismatch");
            }
            catch (FinderException ex) {
                // just make sure we can't find it
            }
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Matching rules about ISSN. Other standard numbers only in the find criteria do not prevent a
     * match on ISSN, but a mismatch with the saved record does.
     * 
     * @throws Exception
     */
    public void testStrictMatchingWithMatchingISSNAndStandardNumberConflicts() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISSN = RandomHelper.getISSN();
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', RandomHelper
                    .getISSN()));

            bibID = setup.addBib(siteID, savedMarc);

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Should have matched because we have a single matching ISSN", bibID, bib
                    .getBibID());

            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            // This ISBN exists only on the find record, so it must not stop the ISSN match.
            bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("ISBN is ok in findMarc if there is not one in the saveMarc", bibID, bib
                    .getBibID());

            // now add an ISBN to the saved record and we should not be
            // able to find it with the ISSN
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', RandomHelper
                    .getISBN()));
            bib.updateMARCData(savedMarc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            try {
                // Both records now carry ISBNs that differ, and this is expected to block the
                // strict match even though one ISSN is shared.
                BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
                fail("Should not find via ISSN if there is an ISBN mismatch");
            }
            catch (FinderException ex) {
                // just make sure we can't find it
            }

            // now pull the ISBN off both records and make sure we can match the ISSN
            findMarc.deleteTag(20);
            // The ISBN is removed from both records, and the saved bib is reloaded by key and
            // rewritten. The ISSN check that follows starts again with no ISBN on either side.
            savedMarc.deleteTag(20);
            bib = BibMaster.findByPrimaryKey(bibID);
            bib.updateMARCData(savedMarc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("LCCN is ok in findMarc if there is not one in the saveMarc", bibID, bib
                    .getBibID());

            // now add an LCCN to the saved record and we should not be
            // able to find it with the ISSN
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', RandomHelper
                    .getLCCN()));
            bib.updateMARCData(savedMarc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            try {
                // Both records now carry LCCNs that differ, and this is expected to block the ISSN
                // match.
                BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
                fail("Should not find via ISSN if there is an LCCN mismatch");
            }
            catch (FinderException ex) {
                // just make sure we can't find it
            }
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * ISBN matching should succeed when the saved value carries price information, which should
     * be ignored.
     * 
     * @throws Exception
     */
    public void testMatchingWithISBNWithTrailingStuff() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISBN = RandomHelper.getISBN();
        // For example, ISBN "X" is stored as "X $5.37" while the search uses "X". Both finders
        // must treat the text after the space as not part of the number.
        String TEST_ISBN_WITH_PRICE = TEST_ISBN + " $5.37";
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            // Only the saved record carries the price suffix. The find record below has the bare
            // number.
            savedMarc.addTag(savedMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN_WITH_PRICE));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, savedMarc);

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(20, ' ', ' ', 'a', TEST_ISBN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Price on ISBN should be ignored via strict match", bibID, bib.getBibID());

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Price on ISBN should be ignored via relaxed match", bibID, bib.getBibID());
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * LCCN matching should succeed when the saved value has trailing text, which should be
     * ignored.
     * 
     * @throws Exception
     */
    public void testMatchingWithLCCNWithTrailingStuff() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_LCCN = RandomHelper.getLCCN();
        // The saved LCCN has extra text after a space, and the search sends only the bare LCCN.
        // Both finders are expected to compare only the leading number.
        String TEST_LCCN_WITH_TRAILING_STUFF = TEST_LCCN + " //90 sc 78001564";
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN_WITH_TRAILING_STUFF));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, savedMarc);

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Extra stuff on LCCN should be ignored for strict match", bibID, bib.getBibID());

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Extra stuff on LCCN should be ignored for relaxed match", bibID, bib.getBibID());
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * ISSN matching should succeed when the saved value has trailing text, which should be
     * ignored.
     * 
     * @throws Exception
     */
    public void testMatchingWithISSNWithTrailingStuff() throws Exception {
        Long bibID = null;
        Long siteID = setup.getSiteID();
        String TEST_ISSN = RandomHelper.getISSN();
        // The saved ISSN field has further ISSN-shaped values after the first one. The search uses
        // only the first, and both finders must still match on it.
        String TEST_ISSN_WITH_TRAILING_STUFF = TEST_ISSN + " 0148-866X 0270-4390";
        String TEST_TITLE = RandomHelper.getTitle();
        try {
            BibMarc savedMarc = new BibMarc(2);
            savedMarc.addTag(savedMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN_WITH_TRAILING_STUFF));
            savedMarc.addTag(savedMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, savedMarc);

            BibMarc findMarc = new BibMarc(2);
            findMarc.addTag(findMarc.createSubfieldTag(22, ' ', ' ', 'a', TEST_ISSN));
            findMarc.addTag(findMarc.createSubfieldTag(245, ' ', '0', 'a', TEST_TITLE));

            BibMaster bib = BibMaster.findByStrictMatchingRules(findMarc, null, 0, false);
            assertEquals("Extra stuff on ISSN should be ignored for strict match", bibID, bib.getBibID());

            bib = BibMaster.findByRelaxedMatchingRules(findMarc, null, 0);
            assertEquals("Extra stuff on ISSN should be ignored for relaxed match", bibID, bib.getBibID());
        }
        finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Test to make sure that we give favor to author and publication date.
     * 
     * @throws Exception
     */
    public void testMatchingRulesPrefersAuthorPubYear() throws Exception {
        Long bibID = null;
        Long bibID1 = null;
        Long bibID2 = null;
        Long siteID = setup.getSiteID();
        String TEST_TITLE = RandomHelper.getTitle();
        String TEST_AUTHOR = RandomHelper.getAuthor();
        String TEST_LCCN = RandomHelper.getLCCN();
        try {
            BibMarc marc = new BibMarc(2);
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TEST_TITLE));
            bibID = setup.addBib(siteID, marc);
            // Tag 100 is added only after the first save, so bibID is stored with just LCCN and
            // title, while bibID1 gets the same LCCN and title plus the author. bibID2 repeats
            // bibID's content, so the matcher must prefer the author match over two equal plain
            // candidates.
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', TEST_AUTHOR));
            bibID1 = setup.addBib(siteID, marc);

            // create another record without an author
            BibMarc marc2 = new BibMarc(2);
            marc2.addTag(marc2.createSubfieldTag(10, ' ', ' ', 'a', TEST_LCCN));
            marc2.addTag(marc2.createSubfieldTag(245, ' ', ' ', 'a', TEST_TITLE));
            bibID2 = setup.addBib(siteID, marc2);

            // now try to find it
            BibMaster bib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("Match on author would be the better match", bibID1, bib.getBibID());
            bib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Match on author would be the better match", bibID1, bib.getBibID());

            // give the author to the first record and a publication year instead to the second
            setup.setMarcData(bibID, marc);
            // Order matters here. bibID has just received the author version, and the author is
            // now removed so the search record carries LCCN, title and a 260 date but no author,
            // and only bibID1 shares that date.
            marc.deleteTag(100);
            // MARC 260 subfield c holds the publication date, so "1997" is the value that should
            // tip the choice to bibID1.
            marc.addTag(marc.createSubfieldTag(260, ' ', ' ', 'c', "1997"));
            setup.setMarcData(bibID1, marc);

            // now try again
            bib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("Match on publication year would be the better match", bibID1, bib.getBibID());
            bib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Match on publication year would be the better match", bibID1, bib.getBibID());
        }
        finally {
            // All three IDs are removed, and any of them may still be null if an earlier save
            // failed.
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID1);
            TestBibHelper.removeBib(bibID2);
        }
    }

    /**
     * test to make sure that we can match with unicode content.
     * 
     * @throws Exception
     */
    public void testMatchingRulesWithUnicode() throws Exception {
        BibMaster bib = null;
        try {
            // create a bib with unicode content
            BibMarc marc = new BibMarc(2);
            // The title and author are the same two non-ASCII characters, and there is no standard
            // number. The relaxed finder must match on text that includes these characters.
            marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "\u00fd\u015f"));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', "\u00fd\u015f"));
            // This bib is created directly instead of through setup.addBib, so it is removed
            // through bib.remove() in the finally block rather than by ID.
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            BibMaster foundBib = BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            assertEquals("Diacritical record should be found", bib.getBibID(), foundBib.getBibID());
        }
        finally {
            // bib stays null if creation throws, and remove() is only called on an instance that
            // exists.
            if (bib != null) {
                bib.remove();
            }
        }
    }

}

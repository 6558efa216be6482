/*
 * JUnit 3 tests for the ExternalSourcesTemp entity. Each test builds a MARC record in code or
 * takes one from a TestBib or TestTextbook, stores it through ExternalSourcesTemp.create or a
 * TestExternalSourcesHelper add method, and checks the stored columns. Those columns include
 * author, title, sort keys, bib type, source type, publisher, year, extent and the standard-number
 * display strings. Every test asks ExternalSourcesTempSpecs for a fresh search ID and removes its
 * rows in a finally block, so cleanup runs even when an assertion fails. Tests reach the database
 * connection, raw SQL and tracked test data through the static EntityTestSetup that suite()
 * stores.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestExternalSourcesHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ExternalSourcesTempTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared fixture for every test, assigned only in suite(). Until suite() has run it stays
     * null, so a test that touches setup then throws a NullPointerException.
     */
    private static EntityTestSetup setup = null;

    /**
     * Hands the test method name to DestinyTestCase unchanged.
     */
    public ExternalSourcesTempTest(String Name_) {
        super(Name_);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Each of the four records gets one bad value: a non-numeric year in 260$c, a text LCCN in
     * 010$a, a text ISBN in 020$a, or a text ISSN in 022$a. The test passes when create and the
     * lookup by key complete without throwing for all four. No column values are asserted.
     */
    public void testAddBadMarcRecord() throws Exception {
        String TITLE = "Title #1";
        String AUTHOR = "Author #1";
        String PUBLICATION_YEAR = "199a";
        String LCCN = "garbage";
        String ISBN = "trash";
        String ISSN = "junk";

        final int NUM_TO_TEST = 4;

        Long searchID = ExternalSourcesTempSpecs.getNextSearchID();
        ExternalSourcesTemp at = null;
        BibMarc[] marc = new BibMarc[NUM_TO_TEST];

        // All four records share the same author (100) and title (245) fields. Each gets the 245
        // field twice, so create also handles a repeated title field.
        for (int pos = 0; pos < NUM_TO_TEST; pos++) {
            marc[pos] = new BibMarc(2);
            marc[pos].addTag(marc[pos].createSubfieldTag(100, ' ', '1', new Subfield('a', AUTHOR)));
            marc[pos].addTag(marc[pos].createSubfieldTag(245, '0', '0', new Subfield('a', TITLE)));
            marc[pos].addTag(marc[pos].createSubfieldTag(245, '0', '0', new Subfield('a', TITLE)));
        }

        marc[0].addTag(marc[0].createSubfieldTag(260, ' ', '1', new Subfield('c', PUBLICATION_YEAR)));
        marc[1].addTag(marc[1].createSubfieldTag(10, ' ', '1', new Subfield('a', LCCN)));
        marc[2].addTag(marc[2].createSubfieldTag(20, ' ', '1', new Subfield('a', ISBN)));
        marc[3].addTag(marc[3].createSubfieldTag(22, ' ', '1', new Subfield('a', ISSN)));

        int pos = 0;
        try {
            for (; pos < NUM_TO_TEST; pos++) {
                // Clearing the reference before each create matters. If create throws, the finally
                // block below then skips removal instead of removing the previous iteration's
                // record a second time.
                at = null;
                try {
                    at = ExternalSourcesTemp.create(searchID, marc[pos]);
                    ExternalSourcesTemp.findByPrimaryKey(at.getTempBibID());
                } finally {
                    if (at != null) {
                        at.remove();
                    }
                }
            }
        } finally {
            // Deletes every row in the table, not only rows for this search ID. Any record whose
            // remove failed inside the loop is still cleared.
            setup.executeSimpleSQL(setup.getConnection(), "DELETE FROM ExternalSourcesTemp");
        }

    }

    /**
     * Creates one record with author, title, edition, a three-subfield publisher field and extent.
     * It checks that each value lands in its own column with a matching sort key, then removes the
     * record and confirms the row is gone.
     */
    public void testExternalSourcesTempCreateAndRemove() throws Exception {
        String TITLE = "Title #1";
        String AUTHOR = "Author #1";
        String EDITION = "2nd ed.";
        String PUBLISHER260A = "Stockholm ; New York :";
        String PUBLISHER = "Philomel Books";
        String PUBLICATION_YEAR = "1999";
        String EXTENT = "300 p.";

        Long searchID = ExternalSourcesTempSpecs.getNextSearchID();

        Long tempBibID = null;
        ExternalSourcesTemp at = null;
        BibMarc marc = new BibMarc(2);

        // The 260 field is built with $b first and $a and $c appended after it. Publisher is still
        // read from $b, publisher260a from $a and the year from $c, whatever their order.
        SubfieldTag publisher = marc.createSubfieldTag(260, ' ', ' ', new Subfield('b', PUBLISHER));
        publisher.addSubfield(new Subfield('a', PUBLISHER260A));
        publisher.addSubfield(new Subfield('c', PUBLICATION_YEAR));

        marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a', AUTHOR)));
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', TITLE)));
        marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a', EDITION)));
        marc.addTag(publisher);
        marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', EXTENT)));

        try {
            at = ExternalSourcesTemp.create(searchID, marc);
            tempBibID = at.getTempBibID();
            assertNotNull("tempBibID", at.getTempBibID());
            assertEquals("tempBibID", tempBibID, at.getTempBibID());
            assertEquals("author", AUTHOR, at.getAuthor());
            // Each expected sort key comes from the same StringHelper.makeSortKey call with the
            // same length argument. The entity's sort-key derivation has to stay in step with that
            // helper.
            assertEquals("author sort key", StringHelper.makeSortKey(AUTHOR, 9999), at.getAuthorSortKey());
            assertEquals("title", TITLE, at.getTitle());
            assertEquals("title sort key", StringHelper.makeSortKey(TITLE, 9999), at.getTitleSortKey());
            assertEquals("bib type", 2, at.getBibType().intValue());
            assertEquals("edition", EDITION, at.getEdition());
            assertEquals("edition sort key", StringHelper.makeSortKey(EDITION, 9999),
                    at.getEditionSortKey());
            assertEquals("publisher", PUBLISHER, at.getPublisher());
            assertEquals("publisher sort key", StringHelper.makeSortKey(PUBLISHER, 9999),
                    at.getPublisherSortKey());
            assertEquals("publisher", PUBLISHER260A, at.getPublisher260a());
            // The year getter returns an object, so it is compared through toString against
            // "1999".
            assertEquals("publication year", PUBLICATION_YEAR, at.getPublicationYear().toString());
            // Records made directly through create report source type 1 in this test. Records
            // added through the alliance, AV and Z helpers are checked against 1, 2 and 3 in the
            // tests below.
            assertEquals("is local", 1, at.getSourceType());
            assertEquals("extent", EXTENT, at.getExtent());
            assertEquals("extent sort key", StringHelper.makeSortKey(EXTENT, 9999), at.getExtentSortKey());
        } finally {
            if (at != null) {
                at.remove();
            }
            // Runs inside finally, so it also checks cleanup after a failed assertion. If create
            // threw, tempBibID is still null and the check is skipped.
            validateExternalSourcesTempRemoved(tempBibID);
        }
    }

    public void testAlliancePlain_a() throws Exception {
        // tempBibID is never assigned in this test, so the removal check in the finally block
        // returns without querying.
        Long tempBibID = null;
        ExternalSourcesTemp at = null;
        Long allianceBibID = null;
        try {
            // Tracking starts before the TestBib is added, so setup.removeAdds in the finally
            // block can delete the bib again.
            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);
            Long allianceSearchID = ExternalSourcesTempSpecs.getNextSearchID();

            BibMarc marc = bib.getBibMarc();
            // Position 6 of the MARC leader holds the record type. A default TestBib record has
            // 'a' there.
            assertEquals("default=a (book)", 'a', marc.getLeader().charAt(6));

            // The helper stores the record as an alliance record under its own search ID and
            // returns the new TempBibID. That ID is passed to removeAllianceMarc in the finally
            // block.
            allianceBibID = TestExternalSourcesHelper.addAllianceMarc(allianceSearchID, marc);
            // Clears the cached ExternalSourcesTemp entities before the lookup by key. The row
            // written by the helper is then loaded afresh rather than served from an earlier cache
            // entry.
            EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);
            at = ExternalSourcesTemp.findByPrimaryKey(allianceBibID);

            assertNotNull("allianceBibID", allianceBibID);
            assertEquals("allianceBibID", allianceBibID, at.getTempBibID());
            // A plain book record ('a' in leader position 6) from the alliance helper gets source
            // type 1.
            assertEquals("is alliance", 1, at.getSourceType());
        } finally {
            TestExternalSourcesHelper.removeAllianceMarc(allianceBibID);
            validateExternalSourcesTempRemoved(tempBibID);
            setup.removeAdds();
        }
    }

    public void testAlliancePlain_t() throws Exception {
        Long tempBibID = null;
        ExternalSourcesTemp at = null;
        Long allianceBibID = null;
        try {
            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);
            Long allianceSearchID = ExternalSourcesTempSpecs.getNextSearchID();

            BibMarc marc = bib.getBibMarc();
            // Material type 8 changes leader position 6 to 't', as the next line asserts. The
            // source type is still expected to be 1, the same as for 'a'.
            marc.setMaterialType(8);
            assertEquals("t", 't', marc.getLeader().charAt(6));

            allianceBibID = TestExternalSourcesHelper.addAllianceMarc(allianceSearchID, marc);
            EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);
            at = ExternalSourcesTemp.findByPrimaryKey(allianceBibID);

            assertNotNull("allianceBibID", allianceBibID);
            assertEquals("allianceBibID", allianceBibID, at.getTempBibID());
            assertEquals("is alliance", 1, at.getSourceType());
        } finally {
            TestExternalSourcesHelper.removeAllianceMarc(allianceBibID);
            validateExternalSourcesTempRemoved(tempBibID);
            setup.removeAdds();
        }
    }

    /**
     * Here the material type is set to 5 before the bib is added, so the stored TestBib and the
     * record given to the alliance helper carry the same type.
     */
    public void testAllianceAV() throws Exception {
        Long tempBibID = null;
        ExternalSourcesTemp at = null;
        Long allianceBibID = null;
        try {
            setup.trackAdds();
            TestBib bib = new TestBib();

            BibMarc marc = bib.getBibMarc();
            marc.setMaterialType(5);

            setup.add(bib);

            Long allianceSearchID = ExternalSourcesTempSpecs.getNextSearchID();

            allianceBibID = TestExternalSourcesHelper.addAllianceMarc(allianceSearchID, marc);
            EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);
            at = ExternalSourcesTemp.findByPrimaryKey(allianceBibID);

            assertNotNull("allianceBibID", allianceBibID);
            assertEquals("allianceBibID", allianceBibID, at.getTempBibID());
            // With material type 5 the alliance record gets source type 2, unlike the two plain
            // cases above.
            assertEquals("is alliance", 2, at.getSourceType());
        } finally {
            TestExternalSourcesHelper.removeAllianceMarc(allianceBibID);
            validateExternalSourcesTempRemoved(tempBibID);
            setup.removeAdds();
        }
    }

    /**
     * Same material type 5 record as the AV test, but stored through the Z helper. It expects
     * source type 3, so the helper used decides the type over the record's content.
     */
    public void testZSource() throws Exception {
        Long tempBibID = null;
        ExternalSourcesTemp at = null;
        Long zBibID = null;
        try {
            setup.trackAdds();
            TestBib bib = new TestBib();

            BibMarc marc = bib.getBibMarc();
            marc.setMaterialType(5);

            setup.add(bib);

            Long zSearchID = ExternalSourcesTempSpecs.getNextSearchID();
            // The second argument is passed to the helper as given. The returned TempBibID is used
            // for the lookup and for removeZMarc in the finally block.
            zBibID = TestExternalSourcesHelper.addZMarc(zSearchID, "Cats", marc);
            EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);

            at = ExternalSourcesTemp.findByPrimaryKey(zBibID);

            assertNotNull("zBibID", zBibID);
            assertEquals("zBibID", zBibID, at.getTempBibID());
            assertEquals("is zSource", 3, at.getSourceType());
        } finally {
            TestExternalSourcesHelper.removeZMarc(zBibID);
            validateExternalSourcesTempRemoved(tempBibID);
            setup.removeAdds();
        }
    }

    /**
     * Unlike the Z test above, the TestBib is never added through setup. Only its MARC record is
     * stored, through the Z helper.
     */
    public void testSubfieldAOrTInNonAllianceRecordSourceTypeStaysTheSame() throws Exception {
        Long tempBibID = null;
        ExternalSourcesTemp at = null;
        Long zBibID = null;
        try {
            setup.trackAdds();
            TestBib bib = new TestBib();

            BibMarc marc = bib.getBibMarc();
            marc.setMaterialType(5);
            // Material type 5 puts 'g' in leader position 6. The Z-sourced record still gets
            // source type 3, unlike the value 2 that the alliance helper gives for the same type.
            assertEquals("g", 'g', marc.getLeader().charAt(6));

            Long zSearchID = ExternalSourcesTempSpecs.getNextSearchID();
            zBibID = TestExternalSourcesHelper.addZMarc(zSearchID, "Cats", marc);
            EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);

            at = ExternalSourcesTemp.findByPrimaryKey(zBibID);

            assertNotNull("zBibID", zBibID);
            assertEquals("zBibID", zBibID, at.getTempBibID());
            assertEquals("is zSource", 3, at.getSourceType());
        } finally {
            TestExternalSourcesHelper.removeZMarc(zBibID);
            validateExternalSourcesTempRemoved(tempBibID);
            setup.removeAdds();
        }
    }

    /**
     * Same fields as the create-and-remove test, but built with new BibMarc(1).
     */
    public void testExternalSourcesAddArchiveTurnsItIntoMixed() throws Exception {
        String TITLE = "Title #1";
        String AUTHOR = "Author #1";
        String EDITION = "2nd ed.";
        String PUBLISHER260A = "Stockholm ; New York :";
        String PUBLISHER = "Philomel Books";
        String PUBLICATION_YEAR = "1999";
        String EXTENT = "300 p.";

        Long searchID = ExternalSourcesTempSpecs.getNextSearchID();

        Long tempBibID = null;
        ExternalSourcesTemp at = null;
        BibMarc marc = new BibMarc(1);

        SubfieldTag publisher = marc.createSubfieldTag(260, ' ', ' ', new Subfield('b', PUBLISHER));
        publisher.addSubfield(new Subfield('a', PUBLISHER260A));
        publisher.addSubfield(new Subfield('c', PUBLICATION_YEAR));

        marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a', AUTHOR)));
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', TITLE)));
        marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a', EDITION)));
        marc.addTag(publisher);
        marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', EXTENT)));

        try {
            at = ExternalSourcesTemp.create(searchID, marc);
            tempBibID = at.getTempBibID();
            assertNotNull("tempBibID", at.getTempBibID());
            assertEquals("tempBibID", tempBibID, at.getTempBibID());
            assertEquals("author", AUTHOR, at.getAuthor());
            assertEquals("author sort key", StringHelper.makeSortKey(AUTHOR, 9999), at.getAuthorSortKey());
            assertEquals("title", TITLE, at.getTitle());
            assertEquals("title sort key", StringHelper.makeSortKey(TITLE, 9999), at.getTitleSortKey());
            // Constructor argument 1 results in a stored bib type of 10 rather than 1.
            assertEquals("bib type", 10, at.getBibType().intValue());
            assertEquals("edition", EDITION, at.getEdition());
            assertEquals("edition sort key", StringHelper.makeSortKey(EDITION, 9999),
                    at.getEditionSortKey());
            assertEquals("publisher", PUBLISHER, at.getPublisher());
            assertEquals("publisher sort key", StringHelper.makeSortKey(PUBLISHER, 9999),
                    at.getPublisherSortKey());
            assertEquals("publisher", PUBLISHER260A, at.getPublisher260a());
            assertEquals("publication year", PUBLICATION_YEAR, at.getPublicationYear().toString());
            assertEquals("extent", EXTENT, at.getExtent());
            assertEquals("extent sort key", StringHelper.makeSortKey(EXTENT, 9999), at.getExtentSortKey());

            // The MARC data read back from the entity also reports material type 10, so the
            // conversion is applied to the stored record and not only to the column.
            BibMarc bm = at.getMARCData();

            assertEquals(10, bm.getMaterialType());
        } finally {
            EJBHelper.removeNoThrow(at);
            validateExternalSourcesTempRemoved(tempBibID);
        }
    }

    /**
     * Runs three rounds on one growing MARC record under one search ID. Each round creates a fresh
     * row, checks the display strings and removes the row. Fields added in earlier rounds stay in
     * the record for later rounds.
     */
    public void testDisplayableStandardNumber() throws Exception {
        final String THE_LCCN = "   98-19283";
        final String THE_ISBN = "1-56006-649-0";

        // Wrapping the random ISBNs in ISBN gives both forms the test needs: the displayable form
        // goes into the 020 fields, and the sortable form builds the expected comma-joined value.
        ISBN[] isbns = new ISBN[15];
        for (int i = 0; i < isbns.length; i++) {
            isbns[i] = new ISBN(RandomHelper.getISBN());
        }

        final String THE_ISSN = "1087-6944";

        Long searchID = ExternalSourcesTempSpecs.getNextSearchID();
        ExternalSourcesTemp at = null;

        BibMarc marc = new BibMarc(2);

        // add ISSN
        marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', THE_ISSN)));

        try {
            // Clearing at before create means a failed create leaves null here. The finally block
            // then does not try to remove the row already removed in an earlier round.
            at = null;
            at = ExternalSourcesTemp.create(searchID, marc);

            assertEquals("Displayable standard number", "ISSN: " + THE_ISSN, at.getDisplayableStandardNumber());
            assertNull("Displayable LCCN", at.getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISSN: " + THE_ISSN, at.getDisplayableISBNOrISSN());
            // With no 020 field, the title-peek ISBN is an empty string, not null.
            assertEquals("titlePeekISBN", "", at.getTitlePeekISBN());
        } finally {
            EJBHelper.removeNoThrow(at);
        }

        // add ISBN; should pick it as standard number
        marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', THE_ISBN)));

        // add more ISBNs; only the first nine of them go into the multi title peek ISBN
        for (int i = 0; i < isbns.length; i++) {
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', isbns[i].getDisplayable())));
        }

        try {
            at = null;
            at = ExternalSourcesTemp.create(searchID, marc);

            // Once an ISBN is present it is chosen over the ISSN for both the standard number and
            // the ISBN-or-ISSN display.
            assertEquals("Displayable standard number", "ISBN: " + THE_ISBN, at.getDisplayableStandardNumber());
            assertNull("Displayable LCCN", at.getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISBN: " + THE_ISBN, at.getDisplayableISBNOrISSN());

            // The title-peek ISBN holds the sortable form of the first 020 field, not the
            // displayable text stored in the record.
            assertEquals("titlePeekISBN", new ISBN(THE_ISBN).getSortable(), at.getTitlePeekISBN());

            // Expected value: the first ISBN, then only the first nine of the fifteen random
            // ISBNs, joined by commas. That is ten values and nine commas in all; the last six
            // random ISBNs are left out.
            StringBuilder expected = new StringBuilder();
            expected.append(new ISBN(THE_ISBN).getSortable());
            for (int i = 0; i < 9; i++) {
                expected.append(",").append(isbns[i].getSortable());
            }

            assertEquals("multi titlepeekisbn", expected.toString(), at.getMultiTitlePeekISBN());
        } finally {
            EJBHelper.removeNoThrow(at);
        }

        // add LCCN
        marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', THE_LCCN)));
        try {
            at = null;
            // The record now has LCCN, ISBN and ISSN fields. The standard number switches to the
            // LCCN, but the ISBN-or-ISSN display and the title-peek ISBN still come from the first
            // ISBN.
            at = ExternalSourcesTemp.create(searchID, marc);

            // The LCCN is shown exactly as stored, leading spaces included, after the "LCCN: "
            // prefix.
            assertEquals("Displayable standard number", "LCCN: " + THE_LCCN, at.getDisplayableStandardNumber());
            assertEquals("Displayable LCCN", "LCCN: " + THE_LCCN, at.getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISBN: " + THE_ISBN, at.getDisplayableISBNOrISSN());
            assertEquals("titlePeekISBN", new ISBN(THE_ISBN).getSortable(), at.getTitlePeekISBN());
        } finally {
            if (at != null) {
                EJBHelper.removeNoThrow(at);
            }
        }
    }

    /**
     * Each field value is 148 random characters plus " 1", 150 characters in all. The stored sort
     * key is expected to be the helper's key for the 148-character prefix followed by " 0".
     */
    public void testOverflowOnSortKeys() throws Exception {
        String TITLE = RandomHelper.getChars(148);
        String AUTHOR = RandomHelper.getChars(148);
        String EDITION = RandomHelper.getChars(148);
        String PUBLISHER = RandomHelper.getChars(148);
        String EXTENT = RandomHelper.getChars(148);
        ExternalSourcesTemp at = null;

        Long searchID = ExternalSourcesTempSpecs.getNextSearchID();
        BibMarc marc = new BibMarc(2);

        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', TITLE + " 1")));
        marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a', AUTHOR + " 1")));
        marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a', EDITION + " 1")));
        SubfieldTag publisher = marc.createSubfieldTag(260, ' ', ' ', new Subfield('b', PUBLISHER + " 1"));
        marc.addTag(publisher);
        marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', EXTENT + " 1")));

        try {
            at = ExternalSourcesTemp.create(searchID, marc);
            assertEquals("sort key should truncate not overflow", StringHelper.makeSortKey(TITLE, 9999)
                    + " 0", at.getTitleSortKey());
            assertEquals("sort key should truncate not overflow", StringHelper.makeSortKey(AUTHOR, 9999)
                    + " 0", at.getAuthorSortKey());
            assertEquals("sort key should truncate not overflow", StringHelper.makeSortKey(EDITION, 9999)
                    + " 0", at.getEditionSortKey());
            assertEquals("sort key should truncate not overflow",
                    StringHelper.makeSortKey(PUBLISHER, 9999) + " 0", at.getPublisherSortKey());
            assertEquals("sort key should truncate not overflow", StringHelper.makeSortKey(EXTENT, 9999)
                    + " 0", at.getExtentSortKey());
        } finally {
            EJBHelper.removeNoThrow(at);
        }
    }

    /**
     * Reads the created row back by key and compares every derived column and the MARC data
     * against the entity returned by create. The record has no 260$a, so publisher260a is not
     * compared.
     */
    public void testFindByPrimaryKey() throws Exception {
        String TITLE = "Title #1";
        String AUTHOR = "Author #1";
        String EDITION = "2nd ed.";
        final String PUBLISHER = "Philomel Books";
        final String PUBLICATION_YEAR = "1999";
        final String EXTENT = "300 p.";

        Long searchID = ExternalSourcesTempSpecs.getNextSearchID();
        ExternalSourcesTemp at = null;
        ExternalSourcesTemp find = null;
        BibMarc marc = new BibMarc(2);

        SubfieldTag publisher = marc.createSubfieldTag(260, ' ', ' ', new Subfield('b', PUBLISHER));
        publisher.addSubfield(new Subfield('c', PUBLICATION_YEAR));

        marc.addTag(marc.createSubfieldTag(100, ' ', '1', new Subfield('a', AUTHOR)));
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', TITLE)));
        marc.addTag(marc.createSubfieldTag(250, ' ', ' ', new Subfield('a', EDITION)));
        marc.addTag(publisher);
        marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', EXTENT)));

        try {
            at = ExternalSourcesTemp.create(searchID, marc);
            find = ExternalSourcesTemp.findByPrimaryKey(at.getTempBibID());

            assertEquals("tempBibID", find.getTempBibID(), at.getTempBibID());
            assertEquals("author", find.getAuthor(), at.getAuthor());
            assertEquals("author sort key", find.getAuthorSortKey(), at.getAuthorSortKey());
            assertEquals("title", find.getTitle(), at.getTitle());
            assertEquals("title sort key", find.getTitleSortKey(), at.getTitleSortKey());
            assertEquals("bib type", find.getBibType(), at.getBibType());
            assertEquals("edition", find.getEdition(), at.getEdition());
            assertEquals("edition sort key", find.getEditionSortKey(), at.getEditionSortKey());
            assertEquals("publisher", find.getPublisher(), at.getPublisher());
            assertEquals("publisher sort key", find.getPublisherSortKey(), at.getPublisherSortKey());
            assertEquals("publication year", find.getPublicationYear(), at.getPublicationYear());
            assertEquals("extent", find.getExtent(), at.getExtent());
            assertEquals("extent sort key", find.getExtentSortKey(), at.getExtentSortKey());
            // MARC data is compared with BibMarc.equals, so the round trip has to keep every tag
            // and subfield the record holds.
            assertTrue("marc data", find.getMARCData().equals(at.getMARCData()));
        } finally {
            if (at != null) {
                at.remove();
            }
        }

    }

    /**
     * Checks that the specs-class finder returns a non-null entity for a newly created key and
     * that its title and title sort key agree with the created entity.
     */
    public void testSpecsFindInstance() throws Exception {
        final String TITLE = "Find me!";

        Long searchID = ExternalSourcesTempSpecs.getNextSearchID();
        ExternalSourcesTemp at = null;
        ExternalSourcesTemp find = null;
        BibMarc marc = new BibMarc(2);

        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', TITLE)));
        try {
            at = ExternalSourcesTemp.create(searchID, marc);
            find = ExternalSourcesTempSpecs.findInstance(at.getTempBibID());
            assertNotNull("Should have found an ExternalSourcesTemp record", find);
            assertEquals("title", find.getTitle(), at.getTitle());
            assertEquals("title sort key", find.getTitleSortKey(), at.getTitleSortKey());
        } finally {
            if (at != null) {
                at.remove();
            }
        }
    }

    /**
     * Does nothing for a null ID. Otherwise it counts rows with that TempBibID through the setup
     * connection and expects zero. The ID is a Long, so only its digits are placed into the SQL
     * text.
     */
    private void validateExternalSourcesTempRemoved(Long tempBibID) throws Exception {
        if (tempBibID != null) {
            assertEquals("Num records from AllianceTEMP", 0L, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(TempBibID) FROM ExternalSourcesTemp WHERE TempBibID = " + tempBibID));
        }
    }

    /**
     * Stores a textbook's MARC record as an ExternalSourcesTemp row. It checks that the record
     * read back yields the same textbook values and that the flat columns are filled from those
     * values.
     */
    public void testCreateTextbookMarcFillInT2ValuesInColumns() throws Exception {
        final Long searchID = ExternalSourcesTempSpecs.getNextSearchID();

        TestTextbook tb = new TestTextbook();
        tb.bookNumber = "akjashdf";
        // Gives the textbook a random 13-digit EAN, so repeated runs do not reuse the same value.
        tb.ean = RandomHelper.getISBN13Digit();

        ExternalSourcesTemp at = null, found = null;
        try {
            setup.trackAdds();
            setup.add(tb);

            // Loads the stored textbook's MARC through BibMaster. The cast throws
            // ClassCastException if the loaded record is not a TextbookMarc.
            TextbookMarc marc = (TextbookMarc) BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            // Sets a publisher name so that the publisher column and its sort key have a non-empty
            // value to check.
            marc.setPublisherName("publisher name");

            // The value snapshot is taken before create, so the comparisons below measure the
            // round trip against the record as it was given.
            final TextbookMarcVO oldVO = marc.getVO();

            at = ExternalSourcesTemp.create(searchID, marc);
            // Clears the entity cache before the lookup, so found is loaded by key rather than
            // reused from create.
            EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);
            found = ExternalSourcesTemp.findByPrimaryKey(at.getTempBibID());

            TextbookMarc newMarc = found.getTextbookMARCData();
            TextbookMarcVO vo = newMarc.getVO();

            assertEquals(oldVO.getTitle(), vo.getTitle());
            assertEquals(oldVO.getResponsibility(), vo.getResponsibility());
            assertEquals(oldVO.getBookNumber(), vo.getBookNumber());
            assertEquals(oldVO.getEdition(), vo.getEdition());
            assertEquals(oldVO.getCopyright(), vo.getCopyright());
            assertEquals(oldVO.getPublisherName(), vo.getPublisherName());
            assertEquals(oldVO.getReplacementPrice(), vo.getReplacementPrice());
            assertEquals(oldVO.getGradeLevelFrom(), vo.getGradeLevelFrom());
            assertEquals(oldVO.getGradeLevelTo(), vo.getGradeLevelTo());
            assertEquals(oldVO.getMaterialType(), vo.getMaterialType());
            assertEquals(oldVO.getFirstIsbn(), vo.getFirstIsbn());
            assertEquals(oldVO.getEan(), vo.getEan());

            // Title and author columns hold at most the leftmost 150 characters of the value.
            // Their sort keys are the full helper key cut to 150 characters.
            String title = StringHelper.leftMost(oldVO.getTitle(), 150);
            String titleSortKey = StringHelper.leftMost(StringHelper.makeSortKey(oldVO.getTitle(), 9999),
                    150);

            assertEquals(title, found.getTitle());
            assertEquals(titleSortKey, found.getTitleSortKey());

            String author = StringHelper.leftMost(oldVO.getResponsibility(), 150);
            String authorSortKey = StringHelper.leftMost(
                    StringHelper.makeSortKey(oldVO.getResponsibility(), 9999),
                    150);

            assertEquals(author, found.getAuthor());
            assertEquals(authorSortKey, found.getAuthorSortKey());

            assertTrue(StringHelper.isEmpty(found.getPublisher260a()));
            String publisher = StringHelper.leftMost(oldVO.getPublisherName(), 150);
            // The publisher and edition sort keys are expected to equal makeSortKey called with
            // 150 directly. That is a different call from the title and author keys above.
            String publisherSortKey = StringHelper.makeSortKey(oldVO.getPublisherName(), 150);
            assertEquals(publisher, found.getPublisher());
            assertEquals(publisherSortKey, found.getPublisherSortKey());

            String edition = StringHelper.leftMost(oldVO.getEdition(), 150);
            String editionSortKey = StringHelper.makeSortKey(oldVO.getEdition(), 150);

            assertEquals(edition, found.getEdition());
            assertEquals(editionSortKey, found.getEditionSortKey());

            // For the textbook, the title-peek ISBN is expected to equal the value's first ISBN as
            // returned. It is not converted to sortable form as in the BibMarc test.
            assertEquals(oldVO.getFirstIsbn(), found.getTitlePeekISBN());
        } finally {
            EJBHelper.removeNoThrow(at);
            setup.removeAdds();
        }
    }

    /**
     * Configures logging through DestinyConfigurator, then hands this class name to
     * DestinyTestRunner.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String testCaseName[] = { ExternalSourcesTempTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite holds no tests, so the count check makes this branch run every
        // time. The suite therefore always comes from getSpecificTestMethods, whether or not the
        // test_type property is set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(ExternalSourcesTempTest.class);
        }
        // Wrapping the suite in EntityTestSetup and storing it in the static field is what makes
        // the setup field usable inside the test methods.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}

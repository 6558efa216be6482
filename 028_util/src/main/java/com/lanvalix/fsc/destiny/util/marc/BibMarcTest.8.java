package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Timestamp;

/**
 * Exercises BibMarc.isBetterThan, which returns true when the existing (original) record should be
 * kept over the incoming one. The expectations fix an order of checks: a null incoming loses;
 * records equal after ignored tags favour the original; otherwise more note/subject tags wins,
 * then more data bytes, and with both tied, differing content goes to the incoming record.
 */
public class BibMarcTest extends DestinyTestCase {

    /**
     * The two records are mutated step by step, so every assertion depends on all earlier adds and
     * deletes. Moving or dropping a step changes what each later assertion actually tests.
     */
    public void testIsBetterThan() throws Exception {
        BibMarc originalMarc = new BibMarc();
        BibMarc incomingMarc = new BibMarc();
        // Both records get the same value, so this leader setting never makes them differ on its
        // own.
        originalMarc.setCharacterCodingScheme(' ');
        incomingMarc.setCharacterCodingScheme(' ');

        // Two empty records count as equal, and a tie keeps the original.
        assertTrue("If both BibMarc records are empty, original is better", originalMarc
                                .isBetterThan(incomingMarc));

        //short version of a real record
        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                                "Note tag")));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                                "Note tag")));
        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                                "All about circles.")));
        assertTrue("If incoming is blank, original is better on bytes or number of tags",
                   originalMarc.isBetterThan(incomingMarc));

        assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null));

        // Tags go in here in a different order than on the original. The assertion below still
        // treats the two as identical, so the order of addTag calls must not affect the
        // comparison.
        incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                                "All about circles.")));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                                "Note tag")));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                                "Note tag")));
        incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        // Only incoming gets tag 40. The result below requires the comparison to skip it.
        incomingMarc.addTag(incomingMarc.createFixedTag(40, "This control number field should be ignored"));

        assertTrue("If identical after removing control numbers, original is better",
                   originalMarc.isBetterThan(incomingMarc));

        StringBuffer leaderB =
            new StringBuffer(originalMarc.getLeader());
        // Only the leader character at index 1 differs. The assertion requires that position to be
        // ignored.
        leaderB.setCharAt(1, 'b');
        incomingMarc.setLeader(leaderB.toString());
        assertTrue("If identical after removing extraneous leader stuff, original is better",
                   originalMarc.isBetterThan(incomingMarc));

        incomingMarc.deleteTag(40);
        incomingMarc.deleteTag(500);
        originalMarc.deleteTag(500);
        assertTrue("If identical, original is better", originalMarc.isBetterThan(incomingMarc));
        // Added only to incoming. The expected result holds only if tag 526 is excluded from the
        // comparison.
        incomingMarc.addTag(incomingMarc.createSubfieldTag(526, ' ', ' ', new Subfield('a',
                        "This local tag should be ignored")));
        assertTrue("If identical after removing local tags, original is better",
                   originalMarc.isBetterThan(incomingMarc));
        // The leaders differ in their first five digits (00393 vs 00454) and in 00097 vs 00169.
        // Although the records match otherwise, that difference alone makes the original not
        // better.
        incomingMarc.addTag(incomingMarc.createFixedTag(0, "00393nam  2200097 a 4500"));
        originalMarc.addTag(originalMarc.createFixedTag(0, "00454nam  2200169 a 4500"));
        assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc));

        // Tag 526 is still on incoming at this point, so it must be deleted here before the
        // note/byte checks below.
        originalMarc.deleteTag(0);
        incomingMarc.deleteTag(0);
        incomingMarc.deleteTag(526);
        originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ',
                        new Subfield('a',
                                "This is a big honkin' 500 note tag because we want this record to have more bytes than the incoming record")));

        incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                        "Note tag")));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
                        "Note tag")));
        // Original now has one note tag with the longest text, and incoming has two short ones
        // (500 and 501). Incoming wins, so tag count is checked before byte size.
        assertEquals("If incoming has more notes/subjects, incoming is better",
                     false, originalMarc.isBetterThan(incomingMarc));
        // Note tags are now 2 against 2, so the byte size decides and the original's long 500
        // wins.
        originalMarc.addTag(originalMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
                        "Note tag")));
        assertTrue("If original has more bytes, original is better", originalMarc
                                .isBetterThan(incomingMarc));

        // Incoming goes to 3 note/subject tags against 2. That outweighs the original's extra
        // bytes again.
        incomingMarc.addTag(incomingMarc.createSubfieldTag(608, ' ', ' ', new Subfield('a',
                        "Subject tag")));
        assertEquals("If incoming has more notes/subjects, incoming is better",
                     false, originalMarc.isBetterThan(incomingMarc));

        //remove all the extraneous tags to avoid simply matching byte for byte
        originalMarc.deleteTag(500);
        originalMarc.deleteTag(501);
        incomingMarc.deleteTag(500);
        incomingMarc.deleteTag(501);
        incomingMarc.deleteTag(608);
        // Both records are now down to 001, 008 and 245, so only the title length differs.
        incomingMarc.deleteTag(245);
        incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                        "All about really, really big circles.")));

        assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
                                .isBetterThan(incomingMarc));

        // Subfield text on the original is 18 + 3 = 21 characters against 37 on incoming. The
        // added tag raises the original's total size but not enough data to win.
        originalMarc.addTag(originalMarc.createSubfieldTag(230, ' ', ' ', new Subfield('a',
                        "big")));
        //we need this to verify that, even though we've increased the BYTES of the original, we've decreased
        //the number of DATA bytes so we still shouldn't be better
        assertEquals("Incoming should still have more DATA bytes, so incoming is better",
                     false, originalMarc.isBetterThan(incomingMarc));



        //make sure 245 is considered for "identical"
        originalMarc= new BibMarc();
        incomingMarc= new BibMarc();
        originalMarc.setCharacterCodingScheme(' ');
        incomingMarc.setCharacterCodingScheme(' ');

        //short version of a real record
        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                                "All about circles.")));


        //make sure content actually matters so we match more than the length
        incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        // Both titles are 18 characters, so tag counts and byte sizes tie. Only the differing text
        // can make incoming win.
        incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                                "Not about circles.")));
        assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
                     false, originalMarc.isBetterThan(incomingMarc));

        //make sure that adding an 852 to incoming doesn't have an impact
        originalMarc= new BibMarc();
        originalMarc.setCharacterCodingScheme(' ');

        //short version of a real record
        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                                "All about circles.")));

        // The copy is made through toString, so incoming starts equal to the original, including
        // the coding scheme set above.
        incomingMarc=new BibMarc(originalMarc.toString());
        // Added only to incoming. The original must still win, so tag 852 is left out of the
        // comparison.
        incomingMarc.addTag(incomingMarc.createSubfieldTag(852, '0', '0', new Subfield('a',
                        "This is a copy record")));

        assertEquals("852 tag should not have an impact on isBetter", true, originalMarc
                                .isBetterThan(incomingMarc));

        originalMarc= new BibMarc();
        originalMarc.setCharacterCodingScheme(' ');

        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(10, ' ', ' ', new Subfield('a',
                        "THIS  IS A BAD LCCN")));

        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                                "All about circles.")));

        // The copy must be taken before cleanse. Otherwise incoming would also lose tag 10 and the
        // test would only compare identical records.
        incomingMarc=new BibMarc(originalMarc.toString());
        //assume the original has already been cleaned, strip out the lccn tag
        originalMarc.cleanse();

        assertEquals("Except for a bad LCCN which will be removed on import", true, originalMarc
                                .isBetterThan(incomingMarc));
    }

    /**
     * Same scenarios as testIsBetterThan, with update times passed as (incoming, original time,
     * incoming time). With both times null the results match the two-argument form. When the
     * records count as equal, the more recent time decides; in every other case the times have no
     * effect.
     */
    public void testIsBetterThanWithLastUpdatedValues() throws Exception {
        // Every assertion below relies on A being earlier than B.
        Timestamp lastUpdatedA = TimestampHelper.getYesterday();
        Timestamp lastUpdatedB = TimestampHelper.getNow();
        
        BibMarc originalMarc = new BibMarc();
        BibMarc incomingMarc = new BibMarc();
        originalMarc.setCharacterCodingScheme(' ');
        incomingMarc.setCharacterCodingScheme(' ');

        assertTrue("If both BibMarc records are empty, original is better", originalMarc
                   .isBetterThan(incomingMarc, null, null));
        // Empty records tie, so the newer original time keeps the original.
        assertTrue("If both BibMarc records are empty and original more recent, original is better", originalMarc
                   .isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
        // Here incoming carries the newer time, which breaks the tie in its favour.
        assertFalse("If both BibMarc records are empty but new is more recent, new is better", originalMarc
                   .isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

        //short version of a real record
        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                    "Note tag")));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                            "Note tag")));
        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                            "All about circles.")));
        assertTrue("If incoming is blank, original is better on bytes or number of tags",
                   originalMarc.isBetterThan(incomingMarc, null, null));

        assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null, null, null));
        
        assertTrue("If incoming is blank, original is better on bytes or number of tags",
                   originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

        assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null, lastUpdatedB, lastUpdatedA));

        // A non-empty original beats a blank or null incoming even when incoming is more recent.
        // The times only act on ties.
        assertTrue("If incoming is blank, original is better on bytes or number of tags",
                   originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

        assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null, lastUpdatedA, lastUpdatedB));
        
        // As in the first test, these tags go in a different order than on the original and still
        // compare as identical.
        incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                            "All about circles.")));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                            "Note tag")));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                            "Note tag")));
        incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        incomingMarc.addTag(incomingMarc.createFixedTag(40, "This control number field should be ignored"));

        assertTrue("If identical after removing control numbers, original is better",
                   originalMarc.isBetterThan(incomingMarc, null, null));
        
        assertTrue("If identical after removing control numbers and original more recently updated, original is better",
                   originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
        
        // The records count as equal once tag 40 is skipped, so the newer incoming time decides.
        assertFalse("If identical after removing control numbers but new more recently updated, new is better",
                   originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        
        StringBuffer leaderB =
            new StringBuffer(originalMarc.getLeader());
        leaderB.setCharAt(1, 'b');
        incomingMarc.setLeader(leaderB.toString());
        assertTrue("If identical after removing extraneous leader stuff, original is better",
                   originalMarc.isBetterThan(incomingMarc, null, null));

        assertTrue("If identical after removing extraneous leader stuff and original is more recent, original is better",
                   originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
        
        // The leader difference at index 1 is ignored, so this is a tie that recency breaks.
        assertFalse("If identical after removing extraneous leader stuff and new is more recent, new is better",
                   originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

        incomingMarc.deleteTag(40);
        incomingMarc.deleteTag(500);
        originalMarc.deleteTag(500);
        assertTrue("If identical, original is better", originalMarc.isBetterThan(incomingMarc, null, null));

        assertTrue("If identical and original is more recent, original is better", originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
        
        // Identical records: the result follows the times alone.
        assertFalse("If identical and new is more recent, new is better", originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

        incomingMarc.addTag(incomingMarc.createSubfieldTag(526, ' ', ' ', new Subfield('a',
                            "This local tag should be ignored")));
        assertTrue("If identical after removing local tags, original is better",
                   originalMarc.isBetterThan(incomingMarc, null, null));
        
        // The 526 tag on incoming is ignored, so the records tie and the times decide.
        assertTrue("If identical after removing local tags and original is more recent, original is better",
                originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

        assertFalse("If identical after removing local tags and new is more recent, original is better",
                originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

        incomingMarc.addTag(incomingMarc.createFixedTag(0, "00393nam  2200097 a 4500"));
        originalMarc.addTag(originalMarc.createFixedTag(0, "00454nam  2200169 a 4500"));
        // With differing leaders the original is not better, and neither time order changes that.
        assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc, null, null));
        assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

        originalMarc.deleteTag(0);
        incomingMarc.deleteTag(0);
        incomingMarc.deleteTag(526);
        originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ',
                    new Subfield('a',
                        "This is a big honkin' 500 note tag because we want this record to have more bytes than the incoming record")));

        incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
                        "Note tag")));
        incomingMarc.addTag(incomingMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
                        "Note tag")));
        // The original has one note tag and incoming has two. Incoming wins whichever record is
        // more recent.
        assertEquals("If incoming has more notes/subjects, incoming is better",
                     false, originalMarc.isBetterThan(incomingMarc, null, null));
        assertEquals("If incoming has more notes/subjects, incoming is better",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        assertEquals("If incoming has more notes/subjects, incoming is better",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
        
        originalMarc.addTag(originalMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
                        "Note tag")));
        // Note tags are 2 against 2 and the original has more bytes. That holds even when incoming
        // is more recent.
        assertTrue("If original has more bytes, original is better", originalMarc
                   .isBetterThan(incomingMarc, null, null));
        assertTrue("If original has more bytes, original is better", originalMarc
                .isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        assertTrue("If original has more bytes, original is better", originalMarc
                .isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

        // Incoming goes to 3 note/subject tags against 2 and wins regardless of time order.
        incomingMarc.addTag(incomingMarc.createSubfieldTag(608, ' ', ' ', new Subfield('a',
                        "Subject tag")));
        assertEquals("If incoming has more notes/subjects, incoming is better",
                     false, originalMarc.isBetterThan(incomingMarc, null, null));
        assertEquals("If incoming has more notes/subjects, incoming is better",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        assertEquals("If incoming has more notes/subjects, incoming is better",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

        //remove all the extraneous tags to avoid simply matching byte for byte
        originalMarc.deleteTag(500);
        originalMarc.deleteTag(501);
        incomingMarc.deleteTag(500);
        incomingMarc.deleteTag(501);
        incomingMarc.deleteTag(608);
        incomingMarc.deleteTag(245);
        incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                        "All about really, really big circles.")));

        // Title text is 18 characters against 37, so incoming wins under both time orders.
        assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
                                .isBetterThan(incomingMarc, null, null));
        assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
                .isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
                .isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

        // Data totals 21 against 37 characters, so incoming still wins whatever the times.
        originalMarc.addTag(originalMarc.createSubfieldTag(230, ' ', ' ', new Subfield('a',
                        "big")));
        //we need this to verify that, even though we've increased the BYTES of the original, we've decreased
        //the number of DATA bytes so we still shouldn't be better
        assertEquals("Incoming should still have more DATA bytes, so incoming is better",
                     false, originalMarc.isBetterThan(incomingMarc, null, null));
        assertEquals("Incoming should still have more DATA bytes, so incoming is better",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        assertEquals("Incoming should still have more DATA bytes, so incoming is better",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));


        //make sure 245 is considered for "identical"
        originalMarc= new BibMarc();
        incomingMarc= new BibMarc();
        originalMarc.setCharacterCodingScheme(' ');
        incomingMarc.setCharacterCodingScheme(' ');

        //short version of a real record
        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                            "All about circles.")));


        //make sure content actually matters so we match more than the length
        incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        // Equal counts and equal 18-character titles with different text. Incoming wins, and the
        // times are not consulted because the records are not equal.
        incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                            "Not about circles.")));
        assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
                     false, originalMarc.isBetterThan(incomingMarc, null, null));
        assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
        assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
                false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

        //make sure that adding an 852 to incoming doesn't have an impact
        originalMarc= new BibMarc();
        originalMarc.setCharacterCodingScheme(' ');

        //short version of a real record
        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                            "All about circles.")));

        // Tag 852 on the copy is ignored, so the records tie. The results below therefore follow
        // the time order.
        incomingMarc=new BibMarc(originalMarc.toString());
        incomingMarc.addTag(incomingMarc.createSubfieldTag(852, '0', '0', new Subfield('a',
                    "This is a copy record")));
        assertEquals("852 tag should not have an impact on isBetter", true, originalMarc
                    .isBetterThan(incomingMarc, null, null));
        
        assertEquals("852 tag should not have an impact on isBetter. Since original is more recent, original is better.", true, originalMarc
                .isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
        
        assertEquals("852 tag should not have an impact on isBetter. Since new is more recent, new is better.", false, originalMarc
                    .isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

        originalMarc= new BibMarc();
        originalMarc.setCharacterCodingScheme(' ');

        originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
        originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
        originalMarc.addTag(originalMarc.createSubfieldTag(10, ' ', ' ', new Subfield('a',
                    "THIS  IS A BAD LCCN")));

        originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                            "All about circles.")));

        // Copied before cleanse, as in the first test. The records tie once tag 10 is set aside,
        // so recency decides the last assertion.
        incomingMarc=new BibMarc(originalMarc.toString());
        //assume the original has already been cleaned, strip out the lccn tag
        originalMarc.cleanse();

        assertEquals("Except for a bad LCCN which will be removed on import", true, originalMarc
                    .isBetterThan(incomingMarc, null, null));
        
        assertEquals("Except for a bad LCCN which will be removed on import.  Since original is more recent, original is better.", true, originalMarc
                .isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
        
        assertEquals("Except for a bad LCCN which will be removed on import Since new is more recent, new is better.", false, originalMarc
                    .isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

    }
}

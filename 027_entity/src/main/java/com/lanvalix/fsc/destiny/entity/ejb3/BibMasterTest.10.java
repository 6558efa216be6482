package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests that BibMaster builds its BibHeadings rows from MARC data. Each check queries BibHeadings
 * directly through the shared setup connection.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
    {

    private static EntityTestSetup setup = null;

    /**
     * Several 041 tags, one per language code. Checks that known codes get a TagType 6 heading
     * with the language name, including a non-ASCII name, and that the "|||" code gets none.
     */
    public void testRebuildHeadingsBuildWithMultipleSecondaryLanguageTagsUniCodeCharacters() throws Exception
        {
        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        // Build up a record with several 041 tags
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "mos")));
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "nob")));
        // This code produces no heading, so only two headings are expected below, not three.
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "|||")));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            // Forces the pending writes before the direct SQL counts below read BibHeadings.
            EJBHelper.forceWrite();

            // Verify that we would now have one tag with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey='Moor\u00e9'";
            // The expected display name contains a non-ASCII é, so this checks that the non-ASCII
            // name is stored and matched.
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Moor\u00e9 ", 1, count);
            
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey=N'Norwegian'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Norwegian", 1, count);
            
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0];
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            // The total is 2, from "mos" and "nob" only.
            assertEquals("Should have one record with Tag Number 041 and TagType 6, |||", 2, count);
            }
        finally
            {
            // bib is still null here if creation threw.
            EJBHelper.removeNoThrow(bib);
            }
        }

    /**
     * Several 041 tags plus one tag whose subfields match nothing. Only the known codes may yield
     * TagType 6 headings.
     */
    public void testRebuildHeadingsBuildWithMultipleSecondaryLanguageTags() throws Exception
        {
        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        // Build up a record with several 041 tags
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "tam")));
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "spa")));
        // "xxx" produces no heading, so the total below is two.
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', new Subfield('a', "xxx")));

        // add a tag with sub fields that do not match anything.  it should be ignored.
        List<Subfield> sublist = new ArrayList<Subfield>();
        sublist.add( new Subfield('a', "e------"));
        sublist.add(new Subfield('a', "e-fr---"));
        // Neither subfield of this tag produces a heading, so the total stays at two.
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', sublist));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            // The entity returned from the write replaces bib, so the finally block removes that
            // instance.
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            // Verify that we would now have one tag with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey='Tamil'";
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Tamil", 1, count);
            
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND DisplayKey='Spanish'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, Spanish", 1, count);
            
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0];
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6, xxx", 2, count);
            }
        finally
            {
            EJBHelper.removeNoThrow(bib);
            }
        }

    /**
     * One 041 tag with three 'a' subfields must give three TagType 6 headings.
     */
    public void testRebuildHeadingsBuildWithMultipleSubfields_OneSecondaryLanguageTag()
            throws Exception
        {
        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        ArrayList<Subfield> list = new ArrayList<Subfield>();
        list.add(new Subfield('a', "tam"));
        list.add(new Subfield('a', "spa"));
        list.add(new Subfield('a', "raj"));

        // Build up a record with a 041 tag having multiple subfields
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', list));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            // Verify that we would now have one heading per subfield with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0];
            // Headings are made one per subfield, not one per tag, so three subfields in a single
            // 041 give three rows.
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6", 3, count);
            }
        finally
            {
            EJBHelper.removeNoThrow(bib);
            }
        }

    //Test to validate the search tags for 041 tags when there are dup 041 tag or sub tags
    public void testRebuildHeadingsBuildWithMultipleDupSubfields_OneSecondaryLanguageTag()
            throws Exception
        {
        
        BibMaster bib = null;

        BibMarc marc = new BibMarc(2);

        ArrayList<Subfield> list = new ArrayList<Subfield>();
        
        // Put in duplicate subfields
        list.add(new Subfield('a', "tam"));
        // The duplicate "tam" must collapse into one heading, so the total below is 2, not 3.
        list.add(new Subfield('a', "tam"));
        list.add(new Subfield('a', "raj"));

        // Build up a record with a 041 tag having multiple subfields some duplicates
        marc.addTag(marc.createSubfieldTag(41, ' ', ' ', list));

        try
            {
            BibMasterClientVO value = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
            value.setTitle("Title 1");
            value.setCollectionType(0);
            BibLibraryVO blv = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            value.setBibLibraryValue(blv);
            bib = BibMaster.createBibMaster(value);
            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);


            // Verify that we would now have 2 sub tags with that 041 tag number
            String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType = " + 6 + " AND TagNumber = "
                    + BibMarc.MARC_LANGUAGE_TAGS[0];
            long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6", 2, count);
            
            // Verify that we would now have one tag with that subfield 'a' per tag number  
            // that has a subfield value raj
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND SearchKey = " + "'raj'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6 for Language raj", 1, count);

            // Verify that we would now have one tag with that subfield 'a' per tag number  
            // that has a subfield value tam
            sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
            + " AND TagType = " + 6 + " AND TagNumber = "
            + BibMarc.MARC_LANGUAGE_TAGS[0] + " AND SearchKey = " + "'tam'";
            count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
            assertEquals("Should have one record with Tag Number 041 and TagType 6 for Language tam", 1, count);

            }
        finally
            {
            EJBHelper.removeNoThrow(bib);
            }
        }    
    
    
    /**
     * For each author tag, a record with both that tag and 245 $c must take its author heading
     * from the author tag.
     */
    public void testHeadingsBuildWithMediaCollectionTypeAuthorTagsOverride245c() throws Exception
    {
        BibMaster bib = null;
        // For each author tag, a record with both that author tag and a 245 $c
        // should get its author heading from the author tag, not from 245 $c.
        for (int i = 0; i < BibMarc.MARC_AUTHOR_TAGS.length; i++)
        {
            try
            {
                BibMarc marc = new BibMarc(2);

                // add a title tag with a creator name in subfield c.
                String TITLE = RandomHelper.getTitle();
                SubfieldTag tag245;

                tag245 = marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE);

                // 245 $c holds a creator name. The next test shows it becomes the heading when no
                // author tag is present.
                Subfield sub245c = marc.createSubfield('c', "gorgar");
                tag245.addSubfield(sub245c);

                marc.addTag(tag245);

                String authorDisplay = "RandomAuthorTagData" + i;
                // add an author tag
                marc.addTag(BibMarc.createNewSubFieldTag(BibMarc.MARC_AUTHOR_TAGS[i], '0', '0', 'a', authorDisplay));

                bib = BibMaster.createBibMaster(false, 2);

                bib.updateMARCData(marc);
                bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

                // There should be only one heading
                assertHeadingCount(1, bib.getBibID(), 1, 2);

                // the heading should come from the author tag
                assertHeadings(bib.getBibID(), 2, 2,
                        new String[] {authorDisplay });
            }
            finally
            {
                EJBHelper.removeNoThrow(bib);
                // Without this reset, a throw from createBibMaster on the next pass would make
                // finally remove the previous pass's bib a second time.
                bib = null;
            }
        }

    }

    /**
     * With no author tag, the author heading comes from 245 $c.
     */
    public void testHeadingsBuildWithMediaCollectionTypeAuthorTagsUse245c() throws Exception
    {
        BibMaster bib = null;

        try
        {
            // create a Bib record of collection type media with a 245 $c tag
            BibMarc marc = new BibMarc(2);

            // add a title tag with a creator name in subfield c.
            String TITLE = RandomHelper.getTitle();
            SubfieldTag tag245;

            tag245 = marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE);

            Subfield sub245c = marc.createSubfield('c', "gorgar");
            tag245.addSubfield(sub245c);

            marc.addTag(tag245);

            bib = BibMaster.createBibMaster(false, 2);

            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            // There should be only one heading
            assertHeadingCount(1, bib.getBibID(), 1, 2);

            // make sure that the heading is with all proper data
            assertHeadings(bib.getBibID(), 2, 2, new String[] { "gorgar" });

        }
        finally
        {
            EJBHelper.removeNoThrow(bib);
            bib = null;
        }

    }

    /**
     * Asserts the DisplayKey values for the given bib, tag type and collection type, in SearchKey
     * order, and that there are exactly expected.length rows.
     */
    private void assertHeadings(Long bibID, int tagType, int collectionType,
            String[] expected) throws Exception
    {
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            // Rows come back ordered by SearchKey, so expected must be listed in search-key order.
            String sql = "Select DisplayKey from BibHeadings WHERE BibID = " + bibID
                    + " AND TagType = " + tagType + " AND CollectionType = " + collectionType
                    + " ORDER BY SearchKey";
            stmt = setup.getConnection().createStatement();
            rs = stmt.executeQuery(sql);
            int index = 0;
            while(rs.next()) {
                String val = rs.getString("DisplayKey");
                assertEquals("mismatch index=" + index, expected[index], val);
                index++;
            }
            // Fewer rows than expected fail here. A row beyond expected.length fails inside the
            // loop when expected[index] is read.
            assertEquals("not enough found", expected.length, index);
            assertFalse("too many: index=" + index, rs.next());

        }
        finally
        {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }

    }

    /**
     * Asserts the number of bib headings for the given bib, tag type and collection type
     */
    private void assertHeadingCount(int expectedCount, Long bibID, int tagType, int collectionType) 
    	throws Exception
    {          
        String sql = "Select count(*) from BibHeadings WHERE BibID = " + bibID
                    + " AND TagType = " + tagType + " AND CollectionType = " + collectionType;
        
	    long foundCount  = DbUtilCommon.getQueryCount(setup.getConnection(), sql);
	    assertEquals("assertHeadingCount: Invalid count: SQL=" + sql, expectedCount, foundCount);
    }

    
    /**
     * Tags 111, 490 and 630, each twice, plus one 245 title. Checks the tag numbers, search keys
     * and display keys of the resulting headings.
     */
    public void testNonStandardNumberHeadings() throws Exception
    {
        int[] tagNums = { 111, 245, 490, 630 };
        String title = RandomHelper.getTitle();

        BibMaster bib = null;
        Statement stmt = null;
        ResultSet rs = null;

        BibMarc marc = new BibMarc(2);

        for (int pos = 0; pos < tagNums.length; pos++)
        {
            // Build up a record with various tags, with duplicates;
            // the 245 tag is added once below
            if(tagNums[pos] != 245) {
                // test1 is added before test0, but the rows are read back by TagNumber, then
                // SearchKey. The checks below therefore expect test0 first.
                marc.addTag(marc.createSubfieldTag(tagNums[pos], ' ', ' ', new Subfield('a',"test1Data " + tagNums[pos])));
                marc.addTag(marc.createSubfieldTag(tagNums[pos], ' ', ' ', new Subfield('a',"test0Data " + tagNums[pos])));
            }
        }
        // add a title
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title))); 

        try
        {
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            // Verify that we would now have one heading with one tag and
            // another with the other tag
            String sqlStr = "Select * from BibHeadings WHERE BibID = " + bib.getBibID()
                    + " AND TagType <> " + 7 + " Order By TagNumber, SearchKey";
            // Headings of TagType 7 are left out of this check.
            stmt = setup.getConnection().createStatement();
            rs = stmt.executeQuery(sqlStr);
            int pos = 0;
            
            if (rs.next()) {
                // A tag 8 heading is expected first even though no tag 8 is added to this record.
                assertEquals("wrong tag number",  8, rs.getInt("TagNumber"));
            } 
            
            for (; rs.next() && pos < tagNums.length; pos++)
            {

                // Each tag fills two positions, so pos / 2 picks the tag and pos % 2 picks the
                // row. For example, pos 0 is 111 "test0Data 111", pos 1 is 111 "test1Data 111",
                // and pos 2 is the 245 title.
                assertEquals("wrong tag number", tagNums[pos / 2], rs.getInt("TagNumber"));
                // the title has a single heading, so skip its duplicate position
                if (tagNums[pos / 2] == 245) {
                    assertEquals("Invalid data", StringHelper.makeSortKey(title, 9999),
                            rs.getString("SearchKey"));
                    // The title gives a single heading, not a pair, so pos is bumped past its
                    // second position to keep pos / 2 on the next tag.
                    pos++;
                    continue;
                }
                // The expected search key is upper-cased and both numbers are zero-padded to ten
                // digits. For pos 1 and tag 111 it is "TEST0000000001DATA 0000000111", shown as
                // "test1Data 111".
                assertEquals("Invalid data", "TEST000000000" + pos % 2 + "DATA 0000000" + tagNums[pos / 2], rs.getString(
                        "SearchKey"));
                assertEquals("Invalid display data", "test" + (pos % 2) + "Data " + tagNums[pos / 2], rs.getString(
                        "DisplayKey"));

            }

        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * Builds headings from one record, then updates to a different record and checks that the
     * heading rows follow the new record. Finally removes the bib and checks that all its headings
     * are gone.
     */
    public void testStandardNumberHeadings() throws Exception
    {
        BibMaster bibMaster = null;

        BibMarc originalMarc = new BibMarc();
        BibMarc newMarc = new BibMarc();

        // build an isbn record
        Subfield isbnSub = new Subfield('a', "0-345-35145-2");
        // create the tag
        SubfieldTag isbnTag = originalMarc.createSubfieldTag(20, ' ', ' ', isbnSub);
        // add it to the marc record
        originalMarc.addTag(isbnTag);
        
        // The same tag object goes into both records. The new record keeps the first ISBN but not
        // the second.
        newMarc.addTag(isbnTag);        

        // add another isbn
        isbnSub = new Subfield('a', "1-56592-167-4");
        isbnTag = originalMarc.createSubfieldTag(20, ' ', ' ', isbnSub);
        originalMarc.addTag(isbnTag);

        // add an issn
        Subfield issnSub = new Subfield('a', "1077-7199");
        SubfieldTag issnTag = originalMarc.createSubfieldTag(22, ' ', ' ', issnSub);
        originalMarc.addTag(issnTag);
        
        newMarc.addTag(issnTag);        

        // add another issn
        issnSub = new Subfield('a', "0029-0564");
        issnTag = newMarc.createSubfieldTag(22, ' ', ' ', issnSub);
        newMarc.addTag(issnTag);

        // add an lccn
        Subfield lccnSub = new Subfield('a', "87-91358");
        SubfieldTag lccnTag = originalMarc.createSubfieldTag(10, ' ', ' ', lccnSub);
        originalMarc.addTag(lccnTag);

        // add another lccn
        lccnSub = new Subfield('a', "87-91359");
        lccnTag = originalMarc.createSubfieldTag(10, ' ', ' ', lccnSub);
        originalMarc.addTag(lccnTag);

        // add an author
        SubfieldTag tag100 = originalMarc.createSubfieldTag(100, '0', '0', new Subfield('a',
                "Adams, Cecil"));
        originalMarc.addTag(tag100);

        // add another author
        tag100 = originalMarc.createSubfieldTag(100, '0', '0', new Subfield('a', "Adams, Douglas"));
        newMarc.addTag(tag100);

        SubfieldTag tag245 = newMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
                "More of the Straight Dope"));
        // The same 245 tag is added five times to each record. The checks stop at the first 100
        // heading, so the title rows are never counted.
        for (int i = 0; i < 5; i++)
        {
            originalMarc.addTag(tag245);
            newMarc.addTag(tag245);
        }

        originalMarc.setMaterialType(2);
        newMarc.setMaterialType(2);

        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(originalMarc);
            bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            Long bibID = bibMaster.getBibID();
            stmt = setup.getConnection().createStatement();

            // check that we have all of the bib headings
            String q = "SELECT * FROM BibHeadings WHERE BibID=" + bibID + " ORDER BY TagNumber";
            rs = stmt.executeQuery(q);
            assertTrue("Expected 008 heading", rs.next());
            assertEquals("Expected 008 heading", 8, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 010 heading", rs.next());
            assertEquals("Expected 010 heading", 10, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 010 heading", rs.next());
            assertEquals("Expected 010 heading", 10, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 100 heading", rs.next());

            // update the bibMaster with the new marc
            bibMaster.updateMARCData(newMarc);
            bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // check that we have all of the bib headings
            rs = stmt.executeQuery(q);
            assertTrue("Expected 008 heading", rs.next());
            assertEquals("Expected 008 heading", 8, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 100 heading", rs.next());

            // remove the bib
            bibMaster.remove();
            // The removal is written out before the query below, which reads BibHeadings directly.
            EJBHelper.forceWrite(bibMaster);
            // this will prevent the removal of the
            // BibMaster twice if anything fails later in the tests
            bibMaster = null;
            EJBHelper.forceWrite();

            // make sure that no bibheadings still exist
            rs = stmt.executeQuery(q);
            // Removing the bib must also remove every heading row for it.
            assertTrue("Should no longer have any headings", !rs.next());
        } finally
        {
            // bibMaster is nulled once it has been removed, so it is only removed here if the test
            // failed before that point.
            if (bibMaster != null)
            {
                EJBHelper.removeNoThrow(bibMaster);
            }
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    }


}

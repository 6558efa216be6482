package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.MergeBibResult;
import com.lanvalix.fsc.destiny.entity.data.TestCitation;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeading;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeadingBibMasterJoin;
import com.lanvalix.fsc.destiny.entity.data.TestVopacSubject;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs BibMasterSessionBean against the database. Every test wraps its inserts between trackAdds
 * and removeAdds. Several asserts count whole tables, so rows left behind by one test would throw
 * off the next.
 */
public final class BibMasterSessionTest extends DestinyTestCase
{
    private static EntityTestSetup setup = null;
    private BibMarc marc = null;
    private BibMasterSessionBean bean = null;
    private Connection conn = null;

    public void testCleanupUnusedVopacSubjectsAndHeadingsAndJoin() throws Exception
    {
        TestBib bib = new TestBib();
        String [] subjects = new String [] {"Olympics", "Greece", "Ancient"};

        try
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // a VopacSubject entry with no relations
            String [] subjectNames = new String [] {subjects[0], subjects[1], subjects[2]};
            TestVopacSubject extraSubject = new TestVopacSubject("XXX");
            setup.add(extraSubject);

            // And VopacSubject entries with VopacHeadings, one of which has an entry in the join table
            TestVopacSubject [] dupSubjects = TestVopacSubject.createArray(subjectNames);
            setup.add(dupSubjects);
            // create headings around them, each one the child of the previous one
            TestVopacHeading [] dupHeadings = TestVopacHeading.createArray(dupSubjects);
            Long parentID = null;
            for (int i = 0; i < dupHeadings.length; i++)
            {
                dupHeadings[i].setParentID(parentID);
                setup.add(dupHeadings[i]);
                // The ID is read after add, so the next heading in the loop is made the child of
                // this one: [0] is the root, then [1], then [2].
                parentID = dupHeadings[i].getVopacHeadingID();
            } // end loop

            // join the 2nd heading to our bib (keep me) and to a bib that doesn't exist (delete me);
            // first we need to put the bib in the system (can't join to nothing)
            setup.add(bib);
            // then put the join where they are in the middle
            TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(dupHeadings [1], bib.getBibID() );
            setup.add(join);
 
            // join to a bib that doesn't exist - delete me
            TestVopacHeadingBibMasterJoin join2 = new TestVopacHeadingBibMasterJoin(dupHeadings [1], new Long(bib.getBibID().longValue() + 1));
            // bibID + 1 names a bib this test never adds.
            setup.add(join2);

            // clean up the unused subjects, headings and joins
            bean.cleanupUnusedVopacSubjectsAndHeadings(true);

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 1 Vopac subject entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // Greece is subjects[1], the subject of the kept heading. XXX and the other two lose
            // every heading that used them.
            assertEquals("Should have exactly 1 Vopac subject entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + subjects[1] + "'")
                );

            // Only heading [1], the one joined to a real bib, is expected to remain; headings [0]
            // and [2] have no join and are removed.
            assertEquals("Should have exactly 1 Vopac headings entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );

            assertEquals("Should have exactly 1 Vopac headings entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE VopacHeadingID = " + dupHeadings [1].getVopacHeadingID() )
                );
                
            // join2 is expected to go because no bib has its ID; join stays because its bib
            // exists.
            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );

            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() + " AND vopacHeadingID = " + dupHeadings [1].getVopacHeadingID())
                );
        }
        finally
        {
            // Runs in finally so that a failed assertion still removes the rows this test added.
            setup.removeAdds();
        }
    }

    public void testUpdateVopacSubjectsRespectsSpecialCharacters() throws Exception
    {
        try
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();
            
            // the bib's MARC data needs to have the subjects in it, so we'll add one subject tag;
            // the new Subjects should come from that one tag entry.
            TestBib bib = new TestBib();
            // Cleared so that the counts below see only the subjects from the added tag.
            bib.subject = null;

            // give it some new subjects
            String [] subjects = new String [] {"Ant's", "Bug's", "Dogs"};
            // One 650 tag carries all three subjects in $a, $x, $x, so exactly subjects.length
            // rows are expected.
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0', new char [] {'a', 'x', 'x'}, subjects));
            
            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have all Vopac subject entries",
                subjects.length, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // and see if it worked
            for (int i = 0; i < subjects.length; i++)
            {
                // The apostrophes in "Ant's" and "Bug's" would end the N'...' literal early, so
                // the value is passed through makeSafeSQLString first.
                assertEquals("Should have found Vopac subject \"" + subjects [ i ] + "\"",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + QueryBuffer.makeSafeSQLString(subjects [ i ]) + "'")
                    );
            } // end looper
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testUpdateVopacSubjectsAndHeadingsUpdateToBibMaster()
    throws Exception
    {
        // the bib's MARC data needs to have the subjects in it, so we'll add one subject tag;
        // the new Subjects should come from that one tag entry.
        TestBib bib = new TestBib();
        bib.subject = null;

        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0',
            new char [] {'a', 'x'}, new String [] {"Subject1", "Subject2"}));

        try
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // replace the subject tag with a different one
            BibMaster b = BibMaster.findByPrimaryKey(bib.getBibID() );
            BibMarc marc = b.retrieveMARCData();
            // Removing 650 leaves the 610 tag as the only source of subjects for the second
            // update.
            marc.deleteTag(650);

            String [] NEW_SUBJECTS = new String [] {"Subject3", "Subject4", "Subject5"};
            marc.addTag(BibMarc.createNewSubFieldTag(610, '0', '0',
                new char [] {'a', 'x', 'x'}, NEW_SUBJECTS));

            b.updateMARCData(marc);
            // The bean gets only the bib ID, so the new MARC has to be saved before the second
            // update reads it.
            b = (BibMaster) EJBHelper.update(b);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // Three joins, not five: the second update drops the bib's joins to Subject1 and
            // Subject2 from the deleted 650 tag.
            assertEquals("Should have new Vopac subject join entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // do some cleanup
            bean.cleanupUnusedVopacSubjectsAndHeadings(false);

            // cleanup(false) still removes Subject1 and Subject2 once nothing joins them, which
            // leaves the three new subjects.
            assertEquals("Should have new Vopac subject entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // and see if it worked
            for (int i = 0; i < NEW_SUBJECTS.length; i++)
            {
                assertEquals("Should find subject '" + NEW_SUBJECTS [ i ] + "'",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT (*) FROM VopacSubject WHERE Data = N'" + NEW_SUBJECTS [ i ] + "'")
                    );
            } // end loop
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testMergeCitationCitationDoesNotExist() throws Exception
    {
        Long siteID = setup.getSiteID();

        try
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();
        
            // create a cat user
            TestDistrictUser du = TestDistrictUser.createCat();
            setup.add(du);
        
            // create 3 bibs
            TestBib titleA = new TestBib("TitleA");
            setup.add(titleA);
            TestBib titleB = new TestBib("TitleB");
            setup.add(titleB);
            TestBib titleC = new TestBib("TitleB");
            setup.add(titleC);

            // create a user
            TestPatron patron = TestPatron.getInstance();
            patron.setRoleID(setup.getRoleID(siteID, "Administrator") );
            setup.add(patron);

            // Create some citation data
            final String CITATION_TITLE = "XXXX";
            
            // Both citations sit on one default list. After the merge both would point at titleC,
            // and only one is expected to be kept.
            Long patronListID = TestMyList.getOrCreateDefaultMyList(conn, patron.getUserID());
            TestMyList.addBibToExistingMyList(conn, patronListID, titleA.getBibID());            
            TestCitation citation = TestCitation.getInstance();
            citation.populate(titleA, patronListID);
            citation.setTitle(CITATION_TITLE);
            setup.add(citation);
            
            TestMyList.addBibToExistingMyList(conn, patronListID, titleB.getBibID());
            final String CITATION_TITLE2 = "YYYY";
            TestCitation citation2 = TestCitation.getInstance();
            citation2.populate(titleB, patronListID);
            citation2.setTitle(CITATION_TITLE2);
            setup.add(citation2);

            // merge the bibs
            List list = new ArrayList();
            // titleA comes first in the list, and its citation title is the one expected to
            // survive the merge.
            list.add(titleA.getBibID() );
            list.add(titleB.getBibID() );
    
            MergeBibResult result = bean.mergeBibsIndividualTransactions(titleC.getBibID(), list);
            assertNull(result.getErrors());

            // one citation should be left, pointing to the merged bib and keeping the first title
            Collection<Citation> col = Citation.findCitationsByListIDAndCitationType(patronListID, 0);
            // Citation type 0 is the type the citations above are expected to have; only those are
            // counted.
            assertEquals("Wrong number of citations", 1, col.size());
            Citation c = col.iterator().next();
            assertEquals("Wrong bib", titleC.getBibID(), c.getBibID());
            assertEquals("Wrong title", CITATION_TITLE, c.getTitle());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testUpdateVopacSubjectsAndHeadingsHandlesGenreTags()
    throws Exception
    {
        // the bib's MARC data needs to have the subject and genre tags in it
        TestBib bib = new TestBib();
        bib.subject = null;

        // LC - Library of Congress
        String [] genres655 = RandomHelper.getCharsArray(10, 2);
        // Only $a of this 655 is expected to be stored, as one root genre heading.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(655, ' ', '0', new char [] {'a', 'x'}, genres655));

        // Invalid indicator
        String [] genres655invalid = RandomHelper.getCharsArray(10, 2);
        // A 655 with first indicator '0' is expected to add nothing; the totals below leave no
        // room for it.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(655, '0', '0', new char [] {'a', 'x'}, genres655invalid));

        String [] genres600 = RandomHelper.getCharsArray(10, 3);
        // Each of the tags 600 through 651 gives one subject heading from $a and a two-level genre
        // chain from its two $v values, so 6 tags × 3 = 18 headings.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(600, '0', '0', new char [] {'a', 'v', 'v'}, genres600));

        String [] genres610 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(610, '0', '0', new char [] {'a', 'v', 'v'}, genres610));

        String [] genres611 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(611, '0', '0', new char [] {'a', 'v', 'v'}, genres611));

        String [] genres630 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(630, '0', '0', new char [] {'a', 'v', 'v'}, genres630));

        String [] genres650 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, '0', '0', new char [] {'a', 'v', 'v'}, genres650));

        String [] genres651 = RandomHelper.getCharsArray(10, 3);
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(651, '0', '0', new char [] {'a', 'v', 'v'}, genres651));

        String [] genres648 = RandomHelper.getCharsArray(10, 3);
        // 648 gives only its $a as a subject heading; its $v values are not counted in the totals.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(648, '0', '0', new char [] {'a', 'v', 'v'}, genres648));

        try
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 3 Vopac subject entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // Of the 20 headings, 18 come from 600, 610, 611, 630, 650 and 651, 1 from the 655
            // with a blank first indicator, and 1 from 648. By type that is 6+1 = 7 subject and
            // 12+1 = 13 genre. The random values are all distinct, so subjects also number 20, and
            // each heading has one join.
            assertEquals("Should have exactly 3 Vopac headings entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                7, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                13, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        8));
            assertEquals("Should have exactly 20 BibMaster Vopac heading join entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 20 BibMaster library heading join entries",
                20, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // and see if it worked (tag type 8 is genre, 3 is subject)
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres655 [0]);
            // Genre chains are checked from a null parent, so the $v chain sits at the root of the
            // genre tree, not under the tag's subject heading.
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres600 [1], genres600 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres610 [1], genres610 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres611 [1], genres611 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres630 [1], genres630 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres650 [1], genres650 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres651 [1], genres651 [2]);
            validateVopacHeadingHierarchy(bib.getBibID(), 3, genres648 [0]);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testUpdateVopacSubjectsAndHeadingsHandlesWithMixedSubfieldTypes()
    throws Exception
    {
        // the bib's MARC data needs to have the subjects in it, so we'll add one subject tag;
        // the new Subjects should come from that one tag entry.
        TestBib bib = new TestBib();
        bib.subject = null;

        // one tag with subject and genre subfields mixed
        String [] genres600 = RandomHelper.getCharsArray(10, 7);
        // The subject chain comes from a, x, x at positions 0, 3, 6 and the genre chain from v, v,
        // v at 1, 2, 4. Subfield '0' at position 5 adds no heading, so the total is 3 + 3 = 6.
        bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(600, '0', '0',
            new char [] {'a', 'v', 'v', 'x', 'v', '0', 'x'}, genres600));
    
        try
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 6 Vopac subject entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            assertEquals("Should have exactly 6 Vopac headings entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " +
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " +
                        8));
            assertEquals("Should have exactly 6 BibMaster Vopac heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 6 BibMaster library heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // and see if it worked
            validateVopacHeadingHierarchy(bib.getBibID(), 3, genres600 [0], genres600 [3], genres600 [6]);
            validateVopacHeadingHierarchy(bib.getBibID(), 8, genres600 [1], genres600 [2], genres600 [4]);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // Ensure headings are properly deduped (unique) 
    public void testUpdateVopacSubjectsHandlesSameSubjectAndGenre()
    throws Exception
    {
        try 
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            TestBib bib = new TestBib();
            bib.subject = null;
            
            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Fiction</subfield>
            //   <subfield code="v">Santa</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v' }, new String [] { "Fiction", "Santa" }));
            // Same heading, diff order
            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Fiction</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v' }, new String [] { "Santa", "Fiction" }));
            // Same heading, 3 paths, diff order
            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Barbara</subfield>
            //   <subfield code="v">Fiction</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v', 'v' }, new String [] { "Santa", "Barbara", "Fiction" }));

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 3 Vopac subject entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // Subjects are Fiction, Santa and Barbara (3). Subject headings are the roots Fiction
            // and Santa (2); the third tag's Santa reuses the second tag's. Genre headings are the
            // roots Santa, Fiction and Barbara, plus Fiction under Barbara (4). The same name
            // under another parent or type is a separate heading that shares one VopacSubject row.
            assertEquals("Should have exactly 5 Vopac headings entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                2, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        8));
            assertEquals("Should have exactly 6 BibMaster Vopac heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 6 BibMaster library heading join entries",
                6, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );
            // and see if it worked
            validateVopacHeadingHierarchy(bib.getBibID(), 3, "Fiction");
            validateVopacHeadingHierarchy(bib.getBibID(), 3, "Santa");
        
            // Santa and Fiction show up again here as genre roots; the tag type keeps them apart
            // from the subject headings above.
            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Santa");
            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Fiction");
            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Barbara", "Fiction");
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // Handle a case where multiple subjects/genres share the same node at each level
    public void testUpdateVopacSubjectsMultSubjectsGenresSameLevelDeduped()
    throws Exception
    {
        try 
        {
            // set up the test so everything we record will be removed at the end
            setup.trackAdds();

            TestBib bib = new TestBib();
            bib.subject = null;
            
            // top node for the subjects should be Santa
            //<datafield tag="650" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Barbara</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(650,
                    ' ', ' ', new char [] { 'a', 'v' }, new String [] { "Santa", "Barbara" }));
            // same subject, with a longer genre path
            //<datafield tag="610" ind1=" " ind2=" ">
            //   <subfield code="a">Santa</subfield>
            //   <subfield code="v">Barbara</subfield>
            //   <subfield code="v">Fiction</subfield>
            //</datafield>
            bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(610,
                    ' ', ' ', new char [] { 'a', 'v', 'v' }, new String [] { "Santa", "Barbara", "Fiction" }));
            // a top level genre that is the same as the genre subfields above
            bib.genre = "Barbara";

            // set the full marc record into BibMaster
            setup.add(bib);

            // and the bean hooks up the new subjects...
            bean.updateVopacSubjectsAndHeadings(bib.getBibID() );

            // validate we have the right subjects in the system
            assertEquals("Should have exactly 3 Vopac subject entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject")
                );

            // The subject heading Santa is shared by the 650 and 610 tags. The genre Barbara is
            // shared by both $v chains and by bib.genre, and Fiction hangs under Barbara. That
            // gives 1 + 2 = 3 headings, with one join each.
            assertEquals("Should have exactly 5 Vopac headings entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading")
                );
            assertEquals("Vopac headings should all be tag type of subject",
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        3));
            assertEquals("Vopac headings should all be tag type of genre",
                2, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading WHERE TagType = " + 
                        8));
            assertEquals("Should have exactly 3 BibMaster Vopac heading join entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin")
                );
            assertEquals("Should have exactly 3 BibMaster library heading join entries",
                3, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID() )
                );

            // and see if it worked
            validateVopacHeadingHierarchy(bib.getBibID(), 3, "Santa");
        
            validateVopacHeadingHierarchy(bib.getBibID(), 8, "Barbara", "Fiction");
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Checks one heading path for a bib. Each name must exist as a heading of the given tag type
     * whose parent is the heading matched just before it, with the first one having no parent.
     * Each level must also be joined to the bib. For "Barbara", "Fiction" that means a root
     * heading Barbara with a child Fiction, both joined.
     */
    private void validateVopacHeadingHierarchy(Long bibID,
                                               int tagType,
                                               String ... headings)
    throws Exception
    {
        // used in the hierarchy to validate that the children have the correct parents
        Long parentID = null;

        // loop through and make sure they match
        for (int i = 0; i < headings.length; i++)
        {
            // create the test data again
            String heading = headings [ i ];
            // The expected SortableData is rebuilt with the same helper and length 400. The row
            // matches only if the stored value equals it.
            String sortKey = StringHelper.makeSortKey(heading, 400);
            // The heading text goes into the N'...' literal as given, so callers pass names
            // without apostrophes. A null parent is tested with IS NULL, because "= NULL" never
            // matches in SQL.
            String sqlString =
                "SELECT COUNT(*) FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID " +
                "WHERE data = N'" + heading + "' and SortableData = N'" + sortKey + "'" +
                " AND lh.tagType = " + tagType + " AND parentID " +
                (parentID == null ? " IS NULL" : " = " + parentID);

            // existence of the entry
            long queryCount = DbUtil.getQueryCount(conn, sqlString);
            // Exactly one row must match, because the ID lookup below reuses the same conditions
            // and takes its single result as the heading ID.
            assertEquals("expected to find our subject for query : " + sqlString,
                1, queryCount
                );

            // look up the heading's id
            sqlString =
                "SELECT lh.vopacHeadingID FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID " +
                "WHERE data = N'" + heading + "' and SortableData = N'" + sortKey + "'" +
                " AND lh.tagType = " + tagType + " AND parentID " +
                (parentID == null ? " IS NULL" : " = " + parentID);

            // save off our parent for the next loop
            parentID = new Long(DbUtil.getQueryCount(conn, sqlString));
            
            // existence of the entry in the BibMaster join
            sqlString =
                "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bibID +
                " AND vopacHeadingID = " + parentID;
            // parentID now holds the ID of the heading just matched. This checks that heading's
            // join, and the next pass looks for its child.
            queryCount = DbUtil.getQueryCount(conn, sqlString);
            assertEquals("expected to find join : " + sqlString,
                1, queryCount
                );
        } // end looper
    }
}

package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeading;
import com.lanvalix.fsc.destiny.entity.data.TestVopacHeadingBibMasterJoin;
import com.lanvalix.fsc.destiny.entity.data.TestVopacSubject;
import com.lanvalix.fsc.destiny.entity.data.VopacSubjectReturn;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tests for BibMasterSessionBean's Vopac subject and heading handling. Each test starts tracking
 * added rows and removes them in a finally block, so data from one test does not change the
 * table-wide counts in another.
 */
public final class BibMasterSessionTest extends DestinyTestCase
{
    private static EntityTestSetup setup = null;
    private BibMasterSessionBean bean = null;
    private Connection conn = null;
    
    public void testUpdateVopacSubjectsRemovesDeletedBibs() throws Exception
    {
        try
        {
            // Rows added after trackAdds are undone by removeAdds in the finally block, even when
            // an assertion fails.
            setup.trackAdds();
            
            TestVopacSubject subject = new TestVopacSubject();
            setup.add(subject);
            
            TestVopacHeading heading = new TestVopacHeading(subject);
            setup.add(heading);
            
            Long deletedBibID = new Long(1);
            TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(heading, deletedBibID);
            setup.add(join);
                    
            // A join to bib ID 1 with no other data present is treated as a deleted bib, so the
            // call is expected to return true.
            boolean result = bean.updateVopacSubjectsAndHeadings(deletedBibID);
            assertTrue("Object should have been marked deleted", result);
            
            long count = DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE BibID = " + deletedBibID);
            // Only the join for the deleted bib is removed here. The heading and subject are
            // expected to survive, because removing unused ones is left to the separate cleanup
            // call.
            assertEquals("Join Should be gone", 0, count);
            
            count = DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE VopacHeadingID = " + heading.getVopacHeadingID());
            assertEquals("Heading should be there", 1, count);
            
            count = DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE VopacSubjectID = " + subject.getVopacSubjectID());
            assertEquals("Subject should be there", 1, count);
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testUpdateVopacSubjectsAndHeadings() throws Exception
    {
        /* create a bib with a couple of entries in the subject section */
        TestBib bib = new TestBib();
        bib.subject = null; 

        // add a bib entity 650 field with subcategories
        String[] subjects = new String[] {"Olympics", "Greece","Ancient", "History", "Skip This"};
        // Subfield codes a, x, x, v, 1 line up one-to-one with the five strings. The test expects
        // four subjects, so the value under code '1' ("Skip This") must never become a subject or
        // heading.
        bib.addSubfieldTagToList(
            BibMarc.createNewSubFieldTag( 
                650, '0', '0', new char[]{'a', 'x', 'x', 'v', '1'}, subjects));            

        try
        {
            setup.trackAdds();
            setup.add(bib);

            boolean result = bean.updateVopacSubjectsAndHeadings(bib.getBibID());
            assertFalse("Bib was not deleted", result);

            // Counts cover whole tables with no filter, so this test assumes the Vopac tables hold
            // no rows other than those created here.
            assertEquals("Should have exactly 4 Vopac subject entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            
            assertEquals("Should have exactly 4 Vopac headings entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading"));

            // Subfields a and x give the three subject-type headings, and the v subfield gives the
            // single genre heading. That yields a 3 + 1 split of the four headings.
            assertEquals("Vopac headings should all be tag type of subject", 
                3, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE TagType = 3"));

            assertEquals("Vopac headings should all be tag type of genre", 
                1, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE TagType = 8"));
                

            assertEquals("Should have exactly 4 BibMaster Vopac heading join entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin"));                
    
            assertEquals("Should have exactly 4 BibMaster library heading join entries", 
                4, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID()));
    
            validateVopacHeadingHierarchy(
                    bib.getBibID(), 3, 
                    subjects[0], subjects[1], subjects[2]);
            validateVopacHeadingHierarchy(
                    bib.getBibID(), 8, subjects[3]);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    // tests to make sure the vopac headings respect the maximum field length
    public void testUpdateVopacSubjectsAndHeadingsRespectsMaximum() throws Exception
    {
        /* create a bib with a subject one character longer than the maximum */
        TestBib bib = new TestBib();
        // 401 characters is one past the 400-character limit. The stored data is expected to be
        // the first 400 characters, and its sort key is built with the same 400 limit.
        final String SUBJECT = RandomHelper.getChars(401);
        bib.subject = SUBJECT; 
        
        try
        {
            setup.trackAdds();
            setup.add(bib);
    
            boolean result = bean.updateVopacSubjectsAndHeadings(bib.getBibID());
            assertFalse("Bib was not deleted", result);
    
            assertEquals("Should have exactly 1 Vopac subject entries", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            
            final String sortKey = StringHelper.makeSortKey(SUBJECT, 400);
            final String sqlString = new StringBuilder()
                .append("SELECT COUNT(*) FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID WHERE data = N'") 
                .append(SUBJECT.substring(0, 400))
                .append("' ")
                .append("and SortableData = N'")
                .append(sortKey)
                .append("'")
                .append(" AND parentID  IS NULL").toString();

            long queryCount = DbUtil.getQueryCount(conn, sqlString);
            assertEquals("expected to find our subject for query : " + sqlString, 1, queryCount);

        } finally
        {
            setup.removeAdds();
        }
    }

    
    // Make sure that all of our subject tags end up in the vopac headings.
    public void testUpdateVopacSubjectsAndHeadingsTagCoverage() throws Exception
    {
        /* create a bib with every subject tag defined */
        TestBib bib = new TestBib();
        bib.subject = null; 

        final int[] TAGS = BibMarc.MARC_SUBJECT_TAGS;
        final String[] subjects = new String[TAGS.length];
        for(int i = 0; i < subjects.length; i++)
        {
            // A random 22-character value per tag lets each subject be found by its own data and
            // traced back to the tag that produced it.
            subjects[i] = RandomHelper.getChars(22);
            bib.addSubfieldTagToList(
                BibMarc.createNewSubFieldTag(TAGS[i], ' ', ' ', 'a', subjects[i]));            
        }

        try
        {
            setup.trackAdds();
            setup.add(bib);

            bean.updateVopacSubjectsAndHeadings(bib.getBibID());
            
            final int[] excludedTags = new int[] 
            {
                653,
                654,
                656, 
                657, 
                658,
            };
            
            // binarySearch below needs a sorted array, so sorting keeps the lookup valid if tags
            // are added out of order.
            Arrays.sort(excludedTags);
            // This holds only while every excluded tag appears exactly once in MARC_SUBJECT_TAGS.
            // An excluded tag missing from that list would make the expected count too low.
            final int numExpectedTags = subjects.length - excludedTags.length;
            assertEquals("Should have exactly " + numExpectedTags + " Vopac subject entries", 
                numExpectedTags, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            
            for(int i = 0; i < subjects.length; i++)
            {
                int tagNumber = TAGS[i];
                long count = DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" +
                    subjects[i] + "'");
                
                // The lookup result is non-negative only for tags in the excluded list, whose
                // subjects must not be stored.
                if(Arrays.binarySearch(excludedTags, tagNumber) >= 0)
                {
                    assertEquals("Should not find excluded tagNumber = " + tagNumber, 0, count);
                }
                else
                {
                    assertEquals("Should find included tagNumber = " + tagNumber, 1, count);
                }            
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // Make sure we are picking up our site-specific local subject terms.
    public void testUpdateVopacSubjectsAndHeadings_SiteSpecificSubject() throws Exception
    {
        /* create a bib with a couple of entries in the subject section */
        TestBib bib = new TestBib();
        bib.subject = null; 

        // A site-specific 690 for the current site and a plain 690 are both added. Only one
        // subject is expected afterwards, and it must be the plain one.
        bib.addSiteSpecificSubject(690, setup.getSiteID(), "SiteSubject");
        
        bib.addSubfieldTagToList(
            BibMarc.createNewSubFieldTag( 
                690, '0', '0', 'a', "DistrictSubject"));            
        
        try
        {
            setup.trackAdds();
            setup.add(bib);
    
            bean.updateVopacSubjectsAndHeadings(bib.getBibID());
            
            assertEquals("Should have a Vopac subject entry", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));            
            
            assertEquals("Should be our district subject", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT (*) FROM VopacSubject where Data = N'DistrictSubject'"));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    // Should skip any trailing punctuation from Subject headings, but not 
    // COMPLETELY change subject heading
    public void testUpdateVopacSubjectsAndHeadings_TrimsTrailingPunctuation() throws Exception
    {
        // Each pair is the raw subject and the value expected in storage. A trailing '.', ',' or
        // '-' is dropped, while a closing parenthesis is kept, so the last case must be stored
        // unchanged.
        final String[][] TEST_CASES = new String[][]
        {
            new String[] {"xxxx.", "xxxx"},
            new String[] {"yyyy,", "yyyy"},
            new String[] {"zzzz-", "zzzz"},
            new String[] {"Potter, Harry (Fictional character)", "Potter, Harry (Fictional character)"},
        };
        
        try
        {
            setup.trackAdds();
            
            for(int i = 0; i < TEST_CASES.length; i++)
            {
                TestBib bib = new TestBib();
                bib.subject = TEST_CASES[i][0]; 
                setup.add(bib);
     
                bean.updateVopacSubjectsAndHeadings(bib.getBibID());
     
                assertEquals("Should be trimmed subject: " + StringHelper.arrayToString(TEST_CASES[i]), 
                    1, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT (*) FROM VopacSubject WHERE Data = N'" +
                    TEST_CASES[i][1] + "'"));
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    // Make sure that we do not create duplicate records in the 
    // Vopac tables as we save our subject headings.
    public void testUpdateVopacSubjectsAndHeadings_DoesNotCreateDuplicates() throws Exception
    {
        /* create a bib with a couple of entries in the subject section */
        TestBib bib = new TestBib();
        bib.subject = null; 

        // add a bib entity 650 field with subcategories
        String[] subjects = new String[] {"Olympics", "Greece","Ancient", "History", "Skip This"};
        bib.addSubfieldTagToList(
            BibMarc.createNewSubFieldTag( 
                650, '0', '0', new char[]{'a', 'x', 'x', 'v', '1'}, subjects));            

        try
        {
            setup.trackAdds();
            
            // Stores the first three levels of the chain, with matching joins to this bib, before
            // the update runs. The update must then reuse them. The totals of 4 below mean only
            // the fourth-level genre heading was created new.
            final String[] subjectNames = new String[]
            {
                subjects[0], subjects[1], subjects[2],
            };
            
            TestVopacSubject[] dupSubjects = TestVopacSubject.createArray(subjectNames);
            setup.add(dupSubjects);
            TestVopacHeading[] dupHeadings = TestVopacHeading.createArray(dupSubjects);

            // Chains the pre-built headings so each heading's parent is the previous one (0 has no
            // parent, 1 under 0, 2 under 1). This matches the hierarchy the update builds from the
            // 650 field. Each ID is read only after its heading is added, and the parent is set
            // before the add.
            Long parentID = null;
            for(int i = 0; i < dupHeadings.length; i++)
            {
                dupHeadings[i].setParentID(parentID);
                setup.add(dupHeadings[i]);
                parentID = dupHeadings[i].getVopacHeadingID();
            }
            
            setup.add(bib);
            
            TestVopacHeadingBibMasterJoin[] joins = TestVopacHeadingBibMasterJoin.createArray(
                dupHeadings, bib.getBibID());
            setup.add(joins);
            
            bean.updateVopacSubjectsAndHeadings(bib.getBibID());

            assertEquals("Should have exactly 3 Vopac subject entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            
            assertEquals("Should have exactly 3 Vopac headings entries", 
                4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading"));

            assertEquals("Should have exactly 3 BibMaster Vopac heading join entries", 
                4, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin WHERE bibID = " + bib.getBibID()));
    
            // Validate that the data exists in the right order, etc.
            parentID = null;
            // Walks down the three pre-built levels, checking each subject at the expected parent
            // and that the bib has exactly one join to each heading.
            for(int i = 0; i < 3; i++)
            {
                String subject = subjects[i];
                final String sortKey = StringHelper.makeSortKey(
                    subject, 400);
                String sqlString = new StringBuilder()
                    .append("SELECT COUNT(*) FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID WHERE data = N'") 
                    .append(subject)
                    .append("' and SortableData = N'")
                    .append(sortKey)
                    .append("'")
                    .append(" AND parentID ")
                    .append(parentID == null ? " IS NULL" : " = " + parentID).toString();

                long queryCount = DbUtil.getQueryCount(conn, sqlString);
                assertEquals("expected to find our subject for query : " + sqlString, 1, queryCount);

                sqlString = new StringBuilder()
                .append("SELECT lh.vopacHeadingID FROM VopacSubject ls JOIN VopacHeading lh ON ls.vopacSubjectID = lh.vopacSubjectID WHERE data = N'") 
                .append(subject)
                .append("' and SortableData = N'")
                .append(sortKey)
                .append("'")
                .append(" AND parentID ")
                .append(parentID == null ? " IS NULL" : " = " + parentID).toString();
    
                // The query selects the heading ID, not a count, so the value carried into the
                // next pass is the ID of the heading just matched. That ID becomes the parent
                // expected one level down and the heading ID the join check looks for.
                parentID = new Long(DbUtil.getQueryCount(conn, sqlString));
                
                // Make sure we do not have a duplicate join for the combination of our
                // vopac heading and bibMaster records.
                sqlString = "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin" + 
                    " WHERE bibID = " + bib.getBibID() + 
                    " AND vopacHeadingID = " + parentID;
                
                queryCount = DbUtil.getQueryCount(conn, sqlString);
                assertEquals("expected to find join : " + sqlString, 1, queryCount);                
            }                
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testUpdateVopacSubjectsWorksFromJobletQueue() throws Exception
    {
        TestBib[] bibs = TestBib.createArray(5);
        
        try
        {
            setup.trackAdds();
            setup.add(bibs);
            
            int NUMBER_TO_PROCESS = 3;
            List recIDs = new ArrayList();
            for(int i = 0; i < bibs.length; i++)
            {   
                 
                if(i < NUMBER_TO_PROCESS)
                {
                    Long bibID = bibs[i].getBibID();
                    // Adding a bib queues it in PendingVopacSubject. The stored Sequence of each
                    // of the first three is kept so the test can later check that those exact
                    // queue rows were removed.
                    long recid = DbUtil.getQueryCount(conn, "SELECT Sequence FROM PendingVopacSubject WHERE BibID = " + bibID);
                    recIDs.add(new Long(recid));
                }
            }
            
            int numberProcessed = 
                bean.processPendingVopacSubject(NUMBER_TO_PROCESS).getNumberProcessed();
            // The first call is limited to three, so exactly three of the five queued bibs are
            // processed. The other two are left in the queue.
            assertEquals("Wrong number processed", NUMBER_TO_PROCESS, numberProcessed);
            
            assertEquals("Number of Vopac subjects was wrong", NUMBER_TO_PROCESS, 
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            assertEquals("Number of entries in the queue was wrong", bibs.length - NUMBER_TO_PROCESS,  
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject"));
            
            for(int i = 0; i < NUMBER_TO_PROCESS; i++)
            {   
                assertEquals("Should have exactly 1 Vopac subject entries", 1, 
                    DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + bibs[i].subject + "'"));
                
                long count = DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM PendingVopacSubject WHERE sequence = " + recIDs.get(i));
                assertEquals("Recid should be gone", 0, count);
            }

            // The second call still asks for three, but only two entries remain, so it must report
            // two processed and empty the queue.
            numberProcessed = 
                bean.processPendingVopacSubject(NUMBER_TO_PROCESS).getNumberProcessed();
            assertEquals("Wrong number processed", (bibs.length - NUMBER_TO_PROCESS), numberProcessed);
            
            assertEquals("Number of Vopac subjects was wrong", bibs.length, 
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));
            assertEquals("Number of entries in the queue was wrong",  
                0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject"));
            
            for(int i = 0; i < bibs.length; i++)
            {   
                assertEquals("Should have exactly 1 Vopac subject entries", 1, 
                    DbUtil.getQueryCount(conn, 
                        "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + bibs[i].subject + "'"));
            }
        }        
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testUpdateVopacSubjectsCountsDeleted() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            TestBib bib = new TestBib();
            setup.add(bib);
            
            TestVopacSubject subject = new TestVopacSubject();
            setup.add(subject);
            
            TestVopacHeading heading = new TestVopacHeading(subject);
            setup.add(heading);
            
            // For our deleted bib, we just need to create a join entry.  We don't need 
            // to create a BibMaster record since we are pretending that it has already 
            // been removed.
            Long deletedBibID = new Long(bib.getBibID().longValue() + 1);
            TestVopacHeadingBibMasterJoin join = new TestVopacHeadingBibMasterJoin(heading, deletedBibID);
            setup.add(join);
            
            DbUtil.executeUpdate(conn, "INSERT INTO PendingVopacSubject(bibID) VALUES(" + deletedBibID + ")");
            VopacSubjectReturn results = bean.processPendingVopacSubject(100);
            
            int numberProcessed = results.getNumberProcessed();
            // Two entries are processed: the real bib, which lands in the queue when it is added,
            // and the deleted one inserted below. Only the deleted bib counts as deleted.
            assertEquals("Wrong number processed", 2, numberProcessed);
            
            int numberDeleted = results.getNumberDeleted();
            assertEquals("Wrong number deleted", 1, numberDeleted);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testUpdateVopacSubjectsRecognizesForceCleanup() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            // A queued bib ID of -1 acts as a full-cleanup request. It counts as one processed
            // entry and no deleted ones, sets the complete-cleanup flag, and leaves the queue
            // empty.
            DbUtil.executeUpdate(conn, "INSERT INTO PendingVopacSubject(bibID) VALUES(-1)");
            VopacSubjectReturn results = bean.processPendingVopacSubject(100);
            
            int numberProcessed = results.getNumberProcessed();
            assertEquals("Wrong number processed", 1, numberProcessed);
            
            int numberDeleted = results.getNumberDeleted();
            assertEquals("Wrong number deleted", 0, numberDeleted);
            assertTrue("Flag should be on", results.isCompleteCleanup());
            
            long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PendingVopacSubject");
            assertEquals("Pending queue should be empty", 0, count);
        }
        finally
        {
            setup.removeAdds();
        }
    }    
    
    // make sure we can cleanup our unused headings/subjects.
    public void testCleanupUnusedVopacSubjectsAndHeadings() throws Exception
    {
        TestBib bib = new TestBib();

        final String[] subjects = new String[] {"Olympics", "Greece","Ancient"};

        try
        {
            setup.trackAdds();
            
            final String[] subjectNames = new String[]
            {
                subjects[0], subjects[1], subjects[2],
            };

            // This subject has no heading at all, so cleanup must remove it.
            TestVopacSubject extraSubject = new TestVopacSubject("XXX");
            setup.add(extraSubject);
            
            TestVopacSubject[] dupSubjects = TestVopacSubject.createArray(subjectNames);
            setup.add(dupSubjects);
            
            TestVopacHeading[] dupHeadings = TestVopacHeading.createArray(dupSubjects);

            Long parentID = null;
            for(int i = 0; i < dupHeadings.length; i++)
            {
                dupHeadings[i].setParentID(parentID);
                setup.add(dupHeadings[i]);
                parentID = dupHeadings[i].getVopacHeadingID();
            }

            setup.add(bib);

            // get rid of headings 0 and 2, as well as the extra subject.
            TestVopacHeadingBibMasterJoin join = 
                new TestVopacHeadingBibMasterJoin(dupHeadings[1], bib.getBibID());
            setup.add(join);

            // this heading has two bibs pointing to it.
            TestVopacHeadingBibMasterJoin join2 = 
                new TestVopacHeadingBibMasterJoin(
                    dupHeadings[1], new Long(bib.getBibID().longValue()+1));
            setup.add(join2);
            
            bean.cleanupUnusedVopacSubjectsAndHeadings(false);
            
            // After cleanup exactly one subject and one heading remain, and they must be the ones
            // for subjects[1] and heading 1.
            assertEquals("Should have exactly 1 Vopac subject entries", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacSubject"));

            assertEquals("Should have exactly 1 Vopac subject entries", 
                1, DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacSubject WHERE data = N'" + subjects[1] + "'"));
            
            assertEquals("Should have exactly 1 Vopac headings entries", 
                1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeading"));
            
            assertEquals("Should have exactly 1 Vopac headings entries", 1, DbUtil.getQueryCount(conn, 
                "SELECT COUNT(*) FROM VopacHeading WHERE VopacHeadingID = " + 
                dupHeadings[1].getVopacHeadingID()));

            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 
                2, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin"));                

            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 1, 
                DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin " + 
                    "WHERE bibID = " + bib.getBibID() + " AND vopacHeadingID = " + 
                    dupHeadings[1].getVopacHeadingID()));            
        
            assertEquals("Should have exactly 1 BibMaster Vopac heading join entries", 1,
                DbUtil.getQueryCount(conn, 
                    "SELECT COUNT(*) FROM VopacHeadingBibMasterJoin " + 
                    "WHERE bibID = " + join2.getBibID() + " AND vopacHeadingID = " + 
                    dupHeadings[1].getVopacHeadingID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
}

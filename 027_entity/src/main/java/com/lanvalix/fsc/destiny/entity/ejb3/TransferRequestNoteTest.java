/*
 * Tests for the transfer-request note entity: how notes are created, how they behave when related
 * records are removed, and which notes each finder returns in what order. Each test calls
 * trackAdds on the shared static EntityTestSetup, adds fixtures through it, calls a
 * TransferRequestNote create or finder method, and checks note IDs and order. removeAdds runs in a
 * finally block so fixtures are removed even when an assertion fails. The setup field is assigned
 * only in suite(), so the tests depend on being run through that suite. Notes with site ID 0 are
 * the ones the test names call district notes.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTransferRequest;
import com.lanvalix.fsc.destiny.entity.data.TestTransferRequestNote;
import com.lanvalix.fsc.destiny.entity.data.TestTransferRequestSupplier;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TransferRequestNoteTest extends DestinyTestCase {
   public static final String TEST_ALL_TEST_TYPE= "UNIT";

   /**
    * Stays null until suite() wraps the tests; every test dereferences it, so running a test
    * method without going through suite() throws a NullPointerException.
    */
   private static EntityTestSetup setup= null;


   public TransferRequestNoteTest(final String testname) {
      super(testname);
   }

   @Override
public void setUp() throws Exception {
      super.setUp();
   }

   @Override
public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Verifies which notes of a transfer request are returned for the district or the
    * requesting site, and the order in which they are returned.
    */
   public void testFindNotesForDistrictOrRequestingSite() throws Exception {
      try {
         // Must come before the first add so that removeAdds in the finally block can undo every
         // fixture this test adds.
         setup.trackAdds();

         // add a districtuser
         final TestDistrictUser txt= TestDistrictUser.createTxt();
         setup.add(txt);

         // add site.
         final TestSiteTextbook textSite= new TestSiteTextbook();
         setup.add(textSite);

         // add suppliers (3).
         final String[] SITE_NAMES= RandomHelper.getSiteNamesSorted(3);
         // Three supplier sites with sorted random names; each one gets a top-level note below.
         final TestSiteTextbook[] sites= TestSiteTextbook.createArray(SITE_NAMES);
         setup.add(sites);

         // add a title.
         final TestTextbook textbook= new TestTextbook();
         setup.add(textbook);

         // Add a TransferRequest.
         final Long NUMBER_OF_COPIES= new Long( 45 );
         final Timestamp DATE_NEEDED= TimestampHelper.addDaysToNow( 5 , false );
         final Long siteID= textSite.getSiteID();
         final Long bibID= textbook.getBibID();
         final TestTransferRequest tr=
            TestTransferRequest.getInstance( siteID , bibID , NUMBER_OF_COPIES , DATE_NEEDED , EntityTestSetup.getSiteAdminUserID(textSite.getSiteID()) );
         setup.add( tr );


         // Dated nine days back, the oldest note, so the requesting site's own note is expected
         // last.
         final Timestamp NINE_DAYS_AGO= TimestampHelper.addDaysToNow( -9 );
         final TestTransferRequestNote note= TestTransferRequestNote.getInstance( tr.getTransferRequestID() , textSite.getSiteID() , "Note For siteID: " + textSite.getSiteID() );
         note.setDateAdded( NINE_DAYS_AGO );
         setup.add( note );

         // Builds one note per supplier site, all attached to the same request; the loop then
         // gives each its site, text and date.
         final TestTransferRequestNote[] moreNotes= TestTransferRequestNote.createArray( sites.length , tr.getTransferRequestID() );

         final Timestamp SEVEN_DAYS_AGO= TimestampHelper.addDaysToNow( -7 );
         final Timestamp FIVE_DAYS_AGO= TimestampHelper.addDaysToNow( -5 );
         final Timestamp THREE_DAYS_AGO= TimestampHelper.addDaysToNow( -3 );
         // moreNotes[1] and moreNotes[2] share the same timestamp, and the expected order puts [2]
         // before [1], so this test also depends on how the finder orders notes with equal dates.
         final Timestamp[] DATE_ADDED= {
                  FIVE_DAYS_AGO, THREE_DAYS_AGO, THREE_DAYS_AGO
         };

         for (int i= 0; i < moreNotes.length; i++) {
            moreNotes[i].setSiteID( sites[i].getSiteID() );
            moreNotes[i].setNote( "Note For siteID: " + sites[i].getSiteID() );
            moreNotes[i].setDateAdded(DATE_ADDED[i]);
         }
         setup.add( moreNotes );

         // A reply from the first supplier site, with moreNotes[0] as its parent; it is the only
         // note here with a parent, and it is not among the five expected results.
         final TestTransferRequestNote anotherNote= TestTransferRequestNote.getInstance( tr.getTransferRequestID() , sites[0].getSiteID() , "testnote" );
         anotherNote.setParentNoteID( moreNotes[0].getTransferRequestNoteID() );
         setup.add( anotherNote );

         // Site ID 0 makes this a district note, dated seven days ago.
         final TestTransferRequestNote districtNote= TestTransferRequestNote.getInstance(tr.getTransferRequestID(),
                                                                                         new Long( 0 ),
                                                                                         "District note");
         districtNote.setDateAdded( SEVEN_DAYS_AGO );
         setup.add( districtNote );

         final Collection<TransferRequestNote> coll= TransferRequestNote.findNotesForDistrictOrRequestingSite( tr.getTransferRequestID() );

         // Five equals the requesting site's note, the three supplier notes and the district note,
         // with the reply left out.
         assertEquals("wrong number of notes", 5, coll.size());

         // ORDER SHOULD BE: districtNote (7 days ago), moreNotes[2], moreNotes[1] (3 days ago), moreNotes[0] (5 days ago), note (9 days ago)
         final TestTransferRequestNote[] expected= {districtNote, moreNotes[2], moreNotes[1], moreNotes[0], note};
         int i= 0;

         // Compares by note ID, position by position; the size check above keeps i within the
         // expected array.
         for (final TransferRequestNote trn : coll) {
            assertEquals("wrong note " + (i + 1), expected[i].getTransferRequestNoteID(), trn.getTransferRequestNoteID());
            i++ ;
         }
      } finally {
         setup.removeAdds();
      }
   }



   /**
    * Adds a request owned by a district user and a site-0 note on it, deletes the user, then
    * fetches the note again and expects its user ID to be null.
    */
   public void testDeleteDistrictUserFlushesTheCache() throws Exception {
      final TestDistrictUser du= TestDistrictUser.createTextbook();
      final TestTextbook txt= new TestTextbook();
      final TestSiteTextbook tst= new TestSiteTextbook();
      try {
         setup.trackAdds();
         setup.add(du);
         setup.add( tst);
         // Adds the textbook at site tst rather than at the default site.
         setup.add(txt, tst);
         // The request is made at the default setup site with the district user as its user.
         final TestTransferRequest ttr= TestTransferRequest.getInstance(setup.getSiteID(), txt.getBibID(), du.getUserID());
         ttr.setLastUpdated( TimestampHelper.getNow());
         setup.add(ttr);
         final TestTransferRequestNote ttrn= TestTransferRequestNote.getInstance(ttr.getTransferRequestID(), new Long( 0), "test note");
         ttrn.setDateAdded( TimestampHelper.getNow());
         setup.add(ttrn);

         EntityTestSetup.remove(du);
         // The note is looked up again by primary key after the delete, so the assertion fails if
         // the lookup still reports the deleted user's ID.
         assertNull( TransferRequestNote.findByPrimaryKey(ttrn.getTransferRequestNoteID()).getUserID());
      } finally {
         setup.removeAdds();
      }
   }


   /**
    * Creates a request and a note directly through the entity create methods instead of through
    * setup, so these two beans are not tracked and the finally block removes them itself.
    */
   public void testCreate() throws Exception {
      final TestSite site1= new TestSite();
      TransferRequest bean= null;
      TransferRequestNote noteBean= null;
      final TestPatron patron= TestPatron.getInstance();
      final TestBibAndCopy bnc= new TestBibAndCopy();
      Long transferNoteID= null;
      try {
         setup.trackAdds();
         setup.add( site1 );
         setup.add(patron, site1);
         // The patron entity is loaded to get its user ID, which is used both as the request's
         // user and as the note's author.
         final Patron pat= Patron.findByPrimaryKey(patron.getPatronID());
         setup.add( bnc, site1 );
         final Timestamp now= TimestampHelper.getNow();
         bean= TransferRequest.create(site1.getSiteID(),
                                         bnc.getBibID(),
                                         new Long(1),
                                         now,
                                         pat.getUserID());

         // A null parent note ID makes this a top-level note, which the ParentNoteID assertion
         // below checks.
         noteBean= TransferRequestNote.create(bean.getTransferRequestID(),
                                                 site1.getSiteID(),
                                                 "test note",
                                                 null,
                                                 pat.getUserID());

         transferNoteID= noteBean.getTransferRequestNoteID();
         assertNotNull("id bad", noteBean.getTransferRequestNoteID());

         assertEquals("invalid transfer request id", bean.getTransferRequestID(), noteBean.getTransferRequestID());
         assertEquals("Invalid site", site1.getSiteID(), noteBean.getSiteID());
         assertEquals("Invalid userid", pat.getUserID(), noteBean.getUserID());
         assertEquals("invalid note text", "test note", noteBean.getNote());
         assertNotNull("Invalid date added", noteBean.getDateAdded());
         assertNull("ParentNoteID", noteBean.getParentNoteID());

         // remove the patron
         TestPatronHelper.removePatron(patron.getPatronID());
         noteBean= TransferRequestNote.findByPrimaryKey(transferNoteID);
         assertNull("Should not get a user id", noteBean.getUserID());

         // Removing the bib and copy that the request was made for must also take away the note,
         // so the next lookup is expected to throw FinderException.
         EntityTestSetup.remove(bnc);

         try {
            noteBean= TransferRequestNote.findByPrimaryKey(transferNoteID);
            fail("Found transfer request record for " + transferNoteID);
         } catch (final FinderException ex) {
            // Clearing noteBean here makes the finally block skip both explicit removals, because
            // the note is already gone at this point.
            noteBean= null;
         }

      } finally {
         // The note is removed before the request it belongs to; removeNoThrow is used so a failed
         // removal does not hide the test's own outcome.
         if(noteBean != null) {
            EJBHelper.removeNoThrow(noteBean);
            EJBHelper.removeNoThrow(bean);
         }
         setup.removeAdds();
      }
   }

   /**
    * Same flow as testCreate, but with a parent note ID of 123 that refers to no note added here;
    * the test expects create to store that ID as given.
    */
   public void testCreateWithParentNote() throws Exception {
      final TestSite site1= new TestSite();
      TransferRequest bean= null;
      TransferRequestNote noteBean= null;
      final TestPatron patron= TestPatron.getInstance();
      final TestBibAndCopy bnc= new TestBibAndCopy();
      try {
         setup.trackAdds();
         setup.add( site1 );
         setup.add(patron, site1);
         setup.add( bnc, site1 );
         final Timestamp now= TimestampHelper.getNow();
         bean= TransferRequest.create(site1.getSiteID(),
                                         bnc.getBibID(),
                                         new Long(1),
                                         now,
                                         patron.getUserID());

         noteBean= TransferRequestNote.create(bean.getTransferRequestID(),
                                                 site1.getSiteID(),
                                                 "test note",
                                                 new Long(123),
                                                 patron.getUserID());

         final Long transferNoteID= noteBean.getTransferRequestNoteID();
         assertNotNull("id bad", noteBean.getTransferRequestNoteID());
         assertEquals("note id bad", transferNoteID, noteBean.getTransferRequestNoteID());

         assertEquals("invalid transfer request id", bean.getTransferRequestID(), noteBean.getTransferRequestID());
         assertEquals("Invalid site", site1.getSiteID(), noteBean.getSiteID());
         assertEquals("Invalid userid", patron.getUserID(), noteBean.getUserID());
         assertEquals("invalid note text", "test note", noteBean.getNote());
         assertEquals("invalid parent note id text", new Long(123), noteBean.getParentNoteID());
         assertNotNull("Invalid date added", noteBean.getDateAdded());
         assertEquals("Invalid parent ID", new Long(123), noteBean.getParentNoteID());

      } finally {
         if(noteBean != null) {
            EJBHelper.removeNoThrow(noteBean);
            EJBHelper.removeNoThrow(bean);
         }
         setup.removeAdds();
      }
   }

   /**
    * Adds three notes from the same site to one request and expects findByTransferRequestID to
    * return them in the order they were added.
    */
   public void testFindByTransferRequestID() throws Exception {
      TestTransferRequest testReq1= null;
      TestTransferRequestNote testNote1= null;
      TestTransferRequestNote testNote2= null;
      TestTransferRequestNote testNote3= null;
      final TestTextbookBibAndCopy tbc= new TestTextbookBibAndCopy();


      try {
         setup.trackAdds();

         setup.add( tbc );
         testReq1= TestTransferRequest.getInstance( setup.getSiteID(), tbc.getBibID());
         setup.add( testReq1 );

         // Records the notes in the order they are added, which is the order the finder results
         // are checked against.
         final List<TestTransferRequestNote> list= new ArrayList<TestTransferRequestNote>();
         testNote1= TestTransferRequestNote.getInstance(testReq1.getTransferRequestID(),
                                                           setup.getSiteID(),
                                                           "testNote1");
         testNote2= TestTransferRequestNote.getInstance(testReq1.getTransferRequestID(),
                                                           setup.getSiteID(),
                                                           "testNote2");

         testNote3= TestTransferRequestNote.getInstance(testReq1.getTransferRequestID(),
                                                           setup.getSiteID(),
                                                           "testNote3");

         list.add( testNote1 );
         list.add( testNote2 );
         list.add( testNote3 );

         setup.add( testNote1 );
         setup.add( testNote2 );
         setup.add( testNote3 );

         // The raw Collection is read through a typed iterator, so each element is treated as a
         // TransferRequestNote.
         final Collection notes= TransferRequestNote.findByTransferRequestID(testReq1.getTransferRequestID());

         int x= 0;
         final Iterator<TransferRequestNote> iter= notes.iterator();
         // x walks the list in step with the finder results, so note N of the results must match
         // the Nth note added.
         while(iter.hasNext()) {
            assertEquals("note " + (x+1) + " not found",
                         list.get(x++).getTransferRequestNoteID(),
                         iter.next().getTransferRequestNoteID());
         }
      }finally {
         setup.removeAdds();
      }

   }

   /**
    * Two requests: testReq1 at the default site and testReq2 at site tbs. Notes 1 to 3 are on
    * testReq1. On testReq2, notes 4 and 5 come from tbs, notes 6 and 7 from site 0, and 6a (from
    * tbs) and 6b (from the default site) are replies to note 6.
    */
   public void testFindByTransferRequestIDAndSiteID() throws Exception {
      final TestSiteTextbook tbs= new TestSiteTextbook();
      TestTransferRequest testReq1= null;
      TestTransferRequest testReq2= null;
      TestTransferRequestNote testNote1= null;
      TestTransferRequestNote testNote2= null;
      TestTransferRequestNote testNote3= null;
      TestTransferRequestNote testNote4= null;
      TestTransferRequestNote testNote5= null;
      TestTransferRequestNote testNote6= null;
      TestTransferRequestNote testNote6a= null;
      TestTransferRequestNote testNote6b= null;
      TestTransferRequestNote testNote7= null;
      final TestTextbookBibAndCopy tbc1= new TestTextbookBibAndCopy();
      final TestTextbookBibAndCopy tbc2= new TestTextbookBibAndCopy();

      try {
         setup.trackAdds();

         setup.add( tbs );
         setup.add( tbc1 );
         testReq1= TestTransferRequest.getInstance( setup.getSiteID(), tbc1.getBibID());
         setup.add( testReq1 );
         // The second bib and request are added at site tbs, so testReq2 belongs to that site.
         setup.add( tbc2, tbs );
         testReq2= TestTransferRequest.getInstance( tbs.getSiteID(), tbc2.getBibID());
         setup.add( testReq2, tbs );

         final List<TestTransferRequestNote> list1= new ArrayList<TestTransferRequestNote>();
         final List<TestTransferRequestNote> list2= new ArrayList<TestTransferRequestNote>();
         testNote1= TestTransferRequestNote.getInstance(testReq1.getTransferRequestID(),
                                                           setup.getSiteID(),
                                                           "testNote1");
         testNote2= TestTransferRequestNote.getInstance(testReq1.getTransferRequestID(),
                                                           setup.getSiteID(),
                                                           "testNote2");

         testNote3= TestTransferRequestNote.getInstance(testReq1.getTransferRequestID(),
                                                           setup.getSiteID(),
                                                           "testNote3");

         testNote4= TestTransferRequestNote.getInstance(testReq2.getTransferRequestID(),
                                                           tbs.getSiteID(),
                                                           "testNote4");

         testNote5= TestTransferRequestNote.getInstance(testReq2.getTransferRequestID(),
                                                           tbs.getSiteID(),
                                                           "testNote5");

         testNote6= TestTransferRequestNote.getInstance(testReq2.getTransferRequestID(),
                                                           new Long(0),
                                                           "testNote6");

         testNote6a= TestTransferRequestNote.getInstance(testReq2.getTransferRequestID(),
                                                            tbs.getSiteID(),
                                                            "testNote6a");

         testNote6b= TestTransferRequestNote.getInstance(testReq2.getTransferRequestID(),
                                                            setup.getSiteID(),
                                                            "testNote6b");

         testNote7= TestTransferRequestNote.getInstance(testReq2.getTransferRequestID(),
                                                           new Long(0),
                                                           "testNote7");

         list1.add( testNote1 );
         list1.add( testNote2 );
         list1.add( testNote3 );
         list2.add( testNote4 );
         list2.add( testNote5 );
         list2.add( testNote6a );
         list1.add( testNote6b );

         setup.add( testNote1 );
         setup.add( testNote2 );
         setup.add( testNote3 );
         setup.add( testNote4 );
         setup.add( testNote5 );
         setup.add( testNote6 );
         setup.add( testNote7 );

         // Notes 6a and 6b are added only after note 6, so each can take note 6's ID as its
         // parent.
         testNote6a.setParentNoteID( testNote6.getTransferRequestNoteID());
         testNote6b.setParentNoteID( testNote6.getTransferRequestNoteID());
         setup.add( testNote6a );
         setup.add( testNote6b );

         Collection<TransferRequestNote> notes= TransferRequestNote.findByTransferRequestIDAndSiteID(testReq1.getTransferRequestID(),
                                                                                                        setup.getSiteID());
         // For testReq1 at the default site only notes 1 to 3 qualify; note 6b comes from that
         // site too, but it belongs to testReq2.
         assertEquals("expected 3", 3, notes.size());

         int x= 0;
         // The finder's list is reversed before comparing with the order of adding, so the finder
         // is expected to return the most recently added note first; the cast throws
         // ClassCastException if the finder returns something other than a List.
         Collections.reverse((List<TransferRequestNote>) notes);
         Iterator<TransferRequestNote> iter= notes.iterator();
         while(iter.hasNext()){
            assertEquals("note " + (x+1) + " not found",
                         list1.get(x++).getTransferRequestNoteID(),
                         iter.next().getTransferRequestNoteID());
         }

         notes= TransferRequestNote.findByTransferRequestIDAndSiteID(testReq2.getTransferRequestID(),
                                                                        tbs.getSiteID());
         // For testReq2 at site tbs the result is 4, 5 and the reply 6a: the site-0 notes 6 and 7
         // and the other site's reply 6b are left out.
         assertEquals("expected 3", 3, notes.size());

         x= 0;
         Collections.reverse((List<TransferRequestNote>) notes);
         iter= notes.iterator();
         while(iter.hasNext()){
            assertEquals("note " + (x+1) + " not found",
                         list2.get(x++).getTransferRequestNoteID(),
                         iter.next().getTransferRequestNoteID());
         }
         // With the Boolean.TRUE flag, site-0 note 7 is added to the result, giving 4, but note 6,
         // the site-0 note that 6a and 6b reply to, is not.
         notes= TransferRequestNote.findByTransferRequestIDAndSiteID(testReq2.getTransferRequestID(),
                                                                        tbs.getSiteID(),
                                                                        Boolean.TRUE);
         assertEquals("should have 4", 4, notes.size());

         Collections.reverse((List<TransferRequestNote>) notes);
         // verify the notes
         iter= notes.iterator();

         // After reversing, the order is 4, 5, 7, 6a, which is the order they were added, with 6a
         // added last.
         assertEquals("note 4 not found", testNote4.getPrimaryKey(), iter.next().getPrimaryKey());
         assertEquals("note 5 not found", testNote5.getPrimaryKey(), iter.next().getPrimaryKey());
         assertEquals("note 7 not found", testNote7.getPrimaryKey(), iter.next().getPrimaryKey());
         assertEquals("note 6a not found", testNote6a.getPrimaryKey(), iter.next().getPrimaryKey());

      }finally {
         setup.removeAdds();
      }
   }

   /**
    * Gives request tr a supplier site, site2, with a site-0 note on another request from the same
    * textbook. It then checks that the flagged finder for tr and site2 returns only site2's note
    * and tr's own site-0 note.
    */
   public void testOnlyDistrictNotesForSpecificRequestIDAreReturned() throws Exception {
      final TestTextbook tst= new TestTextbook();
      final TestDistrictUser du= TestDistrictUser.createTextbook();
      final TestSiteTextbook site2= new TestSiteTextbook();
      site2.setName("site2");
      try{
         setup.trackAdds();

         setup.add( du );
         setup.add( site2 );
         tst.setTitle("Spanish");
         // The textbook is added at the default setup site, which is where both requests are made.
         setup.add( tst, setup.getSiteID());

         TestTransferRequest tr= TestTransferRequest.getInstance( setup.getSiteID(), tst.getBibID());
         setup.add( tr );

         // Makes site2 a supplier for tr; the last argument is passed through unchanged.
         final TestTransferRequestSupplier trs= TestTransferRequestSupplier.getInstance(tr.getTransferRequestID(), site2.getSiteID(), 2L);
         setup.add( trs );

         final TestTransferRequest tr2= TestTransferRequest.getInstance( setup.getSiteID(), tst.getBibID());
         setup.add( tr2 );

         // A site-0 note on the second request tr2, which must not appear in the results for tr.
         TestTransferRequestNote noteB= TestTransferRequestNote.getInstance( tr2.getTransferRequestID());
         noteB.setSiteID(new Long(0));
         noteB.setNote( "noteB");
         noteB.setUserID( du.getUserID());
         setup.add( noteB );

         // A note from the requesting site on tr; it must be left out because the query is for
         // site2.
         final TestTransferRequestNote note1= TestTransferRequestNote.getInstance( tr.getTransferRequestID());
         note1.setSiteID( setup.getSiteID());
         note1.setNote("note1");
         note1.setUserID( EntityTestSetup.getSiteAdminUserID(setup.getSiteID()));
         setup.add( note1 );

         final TestTransferRequestNote note2= TestTransferRequestNote.getInstance( tr.getTransferRequestID());
         note2.setSiteID( new Long( 0 ));
         note2.setNote( "note2");
         note2.setUserID( du.getUserID());
         setup.add( note2 );

         final TestTransferRequestNote note3= TestTransferRequestNote.getInstance( tr.getTransferRequestID());
         note3.setSiteID( site2.getSiteID());
         note3.setNote( "note3");
         note3.setUserID( EntityTestSetup.getSiteAdminUserID(site2.getSiteID()));
         setup.add( note3 );

         // Boolean.TRUE brings in tr's site-0 notes along with site2's own notes.
         final Collection<TransferRequestNote> notes= TransferRequestNote.findByTransferRequestIDAndSiteID(tr.getTransferRequestID(), site2.getSiteID(), Boolean.TRUE);

         assertEquals("2 notes", 2, notes.size());

         // No reversal here: note3, added last, is expected first, followed by the site-0 note2.
         final Iterator<TransferRequestNote> iter= notes.iterator();
         assertEquals( "note3", note3.getTransferRequestNoteID(), iter.next().getTransferRequestNoteID());
         assertEquals( "note2", note2.getTransferRequestNoteID(), iter.next().getTransferRequestNoteID());
      }
      finally{
         setup.removeAdds();
      }
   }

   /**
    * Configures logging, then passes this class's name to DestinyTestRunner so the tests can be
    * run from the command line.
    */
   public static void main(final String[ ] args) throws Exception {
      DestinyConfigurator.configure();
      final String testCaseName = TransferRequestNoteTest.class.getName();
      final String[ ] testCaseName2 = { testCaseName };
      DestinyTestRunner.main( testCaseName2 );
   }

   /**
    * Builds the suite of tests, wrapped in an EntityTestSetup.
    */
   public static Test suite( ) {
      // Any non-null value, even an empty string, makes the hand-ordered list below give way to
      // the methods chosen by getSpecificTestMethods.
      String testType= System.getProperty("test_type");
      TestSuite newSuite= new TestSuite();

      // If you append a series of calls to addTest(), then those tests will be executed
      // in the order that the addTest calls are coded.
      newSuite.addTest( new TransferRequestNoteTest("testOnlyDistrictNotesForSpecificRequestIDAreReturned"));
      newSuite.addTest( new TransferRequestNoteTest("testFindByTransferRequestIDAndSiteID"));
      newSuite.addTest( new TransferRequestNoteTest("testFindByTransferRequestID"));
      newSuite.addTest( new TransferRequestNoteTest("testCreateWithParentNote"));
      newSuite.addTest( new TransferRequestNoteTest("testCreate"));
      newSuite.addTest( new TransferRequestNoteTest("testDeleteDistrictUserFlushesTheCache"));
      newSuite.addTest( new TransferRequestNoteTest("testFindNotesForDistrictOrRequestingSite"));

      if ( testType != null ||
           newSuite == null || newSuite.countTestCases() < 1 ) {
         // test_type property set or no tests added: use the specific test methods
         newSuite= DestinyTestCase.getSpecificTestMethods( TransferRequestNoteTest.class );
      }

      // Wrapping the suite is also what sets the static setup field that every test method uses,
      // so the wrapper must be returned rather than the bare suite.
      setup= new EntityTestSetup( newSuite );
      return( setup );
   }

}

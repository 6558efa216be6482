/*
 * Integration tests for the textbook record that sits beside each bibliographic master record, run
 * against a live database. Each test creates records through the shared setup object. It then
 * makes changes in one of three ways: through MARC data on the master record, through setters on
 * the textbook entity, or through raw SQL. Finally it checks the entity getters, or counts rows in
 * the BibTextbook and BibMasterArchive tables. Writes are flushed with
 * updateAndForceWriteTestOnly, or with update plus forceWrite, before rows are counted. Every test
 * needs the static setup built by suite() and undoes its records in a finally block.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public class BibTextbookTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";

   /**
    * Shared helper that holds the connection and the add and remove bookkeeping used by every
    * test. It stays null until suite() assigns it, so the tests only work when run through that
    * suite; called any other way, a test fails with a NullPointerException on its first use of
    * setup.
    */
   private static com.lanvalix.fsc.destiny.entity.ejb3.BibMasterTestSetup setup = null;

   public BibTextbookTest(String name) {
       super(name);
   }

   protected void setUp() throws Exception {
      super.setUp();
   }

   protected void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Asks that no container transaction be in effect. The bib is built by the createBibMaster
    * factory rather than through setup.add, so the finally block clears it with removeAllBibs
    * instead of tracked removal.
    */
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testCreateBibTextbook() throws Exception {
      Connection conn = setup.getConnection();
      try {
         // One factory call is expected to create both rows: the asserts need exactly one
         // BibMaster row and exactly one BibTextbook row sharing the new bibID.
         BibMaster bmb = BibMaster.createBibMaster(false, 1);
         assertEquals("should have created BibMaster", 1, 
                      DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMaster WHERE bibID = " + bmb.getBibID()));
         assertEquals("should have created BibTextbook", 1, 
                      DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibTextbook WHERE bibID = " + bmb.getBibID()));
      }
      finally {
         setup.removeAllBibs();
      }
   }

   public void testCreateBibTextbook_TestTextbook() throws Exception {
      Connection conn = setup.getConnection();
      TestTextbook bib = new TestTextbook();
      try {
         // Starts the tracking that removeAdds in the finally block relies on, so it must come
         // before the textbook is added.
         setup.trackAdds();
         setup.add(bib);
         assertEquals("should have created BibMaster", 1, 
                      DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMaster WHERE bibID = " + bib.getBibID()));
         assertEquals("should have created BibTextbook", 1, 
                      DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibTextbook WHERE bibID = " + bib.getBibID()));
         // test that we can find it too
         BibTextbook bt = BibTextbook.findByPrimaryKey(bib.getBibID());
         assertEquals("should have found bibtextbook", bib.getBibID(), bt.getBibID());
      }
      finally {
         setup.removeAdds();
      }
   }
   
   public void testFindAllStateTextbooks() throws Exception {
      TestTextbook localTextbook = new TestTextbook();
      TestTextbook stateTextbook = new TestTextbook();
      try {
         // add the local bibtextbook, this is actually the default but we set to null for clarity
         localTextbook.setStateBibID(null);
         setup.add(localTextbook);
         // Precondition: the database holds no other textbook with a state bib ID. The count must
         // be exactly 0 here and exactly 1 after the state textbook is added.
         Collection<BibTextbook> c = BibTextbook.findAllStateTextbooks();
         assertNotNull("Should have at least an empty collection", c);
         assertEquals("Should have an empty collection", 0, c.size());
         // add a state bibtextbook
         stateTextbook.setStateBibID(new Long(1));
         setup.add(stateTextbook);
         // there should now be only the state bib
         c = BibTextbook.findAllStateTextbooks();
         assertNotNull("Should have at least an empty collection", c);
         assertEquals("Should have only the state textbook", 1, c.size());
         Iterator<BibTextbook> itr = c.iterator();
         // The single entry must be the textbook added with state bib ID 1, not the local one
         // whose state bib ID is null.
         assertEquals("Incorrect state id", new Long(1), itr.next().getStateBibID());
      }
      finally {
         // trackAdds is not called in this test, so cleanup of both textbooks depends on
         // removeAllBibs.
         setup.removeAllBibs();
      }
   }
   
   public void testFindAllRestrictedTextbooks() throws Exception {
      TestTextbook bib1 = new TestTextbook();
      TestTextbook bib2 = new TestTextbook();
      TestTextbook bib3 = new TestTextbook();
      try {
         // add 2 restricted textbooks and 1 not restricted
         bib1.setRestricted(true);
         bib2.setRestricted(true);
         bib3.setRestricted(false);
         setup.add(bib1);
         setup.add(bib2);
         setup.add(bib3);
         // Precondition: no restricted textbook exists beforehand, because exactly 2 results are
         // required; bib3, added unrestricted, must not be among them.
         Collection<BibTextbook> c = BibTextbook.findAllRestrictedTextbooks();
         assertNotNull("Should have at least an empty collection", c);
         assertEquals("Should have 2 in collection", 2, c.size());
         Iterator<BibTextbook> itr = c.iterator();
         ArrayList<Long> bibId = new ArrayList<Long>();
         // Each result must report isRestricted. Collecting the IDs lets the test confirm that
         // bib1 and bib2 are the ones returned, not just any two restricted rows.
         while (itr.hasNext()) {
        	 BibTextbook b = itr.next();
        	 assertTrue("Should be a restricted title", b.isRestricted());
        	 bibId.add(b.getBibID());
         }
         assertTrue(bibId.contains(bib1.getBibID()));
         assertTrue(bibId.contains(bib2.getBibID()));
      }
      finally {
         setup.removeAllBibs();
      }
   }
   
   public void testFindAllSupplementsForBibID() throws Exception {
      TestTextbook tbWithSupplement = new TestTextbook();
      TestTextbook supplement = new TestTextbook();
      TestTextbook tbWithoutSupplement = new TestTextbook();
      try {
         setup.trackAdds();
         // add a parent with supplement
         setup.add(tbWithSupplement);
         // The supplement is linked by its parent's bib ID, so the parent must be added first to
         // have an ID. The finder is then expected to return the textbooks whose parent is the
         // given bib.
         supplement.setParentBibID(tbWithSupplement.getBibID());
         setup.add(supplement);
         // add a textbook with no supplement
         setup.add(tbWithoutSupplement);
         
         // we should find one supplement for parent with supplement
         Collection<BibTextbook> c = BibTextbook.findAllSupplementsForBibID(tbWithSupplement.getBibID());
         assertNotNull("Should have at least an empty collection", c);
         assertEquals("Should have one item in the collection", 1, c.size());
         BibTextbook bibTxt = c.iterator().next();
         assertEquals("should have found the supplement", supplement.getBibID(), bibTxt.getBibID());
         
         // we should not find any supplements for the parent without supplement
         c = BibTextbook.findAllSupplementsForBibID(tbWithoutSupplement.getBibID());
         assertNotNull("Should have at least an empty collection", c);
         assertEquals("Should have no items in the collection", 0, c.size());
      }
      finally {
         setup.removeAdds();
      }
      
   }
   
   public void testBibmasterRelation() throws Exception {
      TestTextbook bib = new TestTextbook();
      TestTextbook bibNotRelated = new TestTextbook();
      try {
         setup.trackAdds();
         setup.add(bib);
         setup.add(bibNotRelated);
         
         // Loads the textbook through the generic primary-key lookup and follows its relation to
         // the master record. The second, unrelated bib makes sure the relation picks the master
         // with the matching ID rather than just any master.
         BibTextbook textbook = (BibTextbook) EJBHelper.findByPK(BibTextbook.class, bib.ID);
         BibMaster master = textbook.getBibMaster();
         assertEquals("bibID", bib.ID, master.getBibID());
      } 
      finally {
         setup.removeAdds();
      }
      
   }
   
   public void testSynchronizeMarcDataFromBibMaster_TextbookReplacementPrice() throws Exception {
      TestTextbook text = new TestTextbook();
      try {
         setup.add(text);
         // The master is loaded by the test textbook's ID, and its textbook is reached through
         // getBibTextbook. The sync tests below all read the synchronized fields this way.
         BibMaster bm = (BibMaster) EJBHelper.findByPK(BibMaster.class, text.ID);
         BibTextbook bibText = bm.getBibTextbook();
         
         // A new test textbook starts with no replacement price. Writing an empty TextbookMarc and
         // forcing the write checks that a save without a price tag keeps it null. The written
         // master is reassigned because the returned instance is the one used afterwards.
         assertNull("replacementPrice", bibText.getReplacementPrice());
         // resave the same marc data back... don't want the save to fail because we didn't put something there.
         TextbookMarc marc = new TextbookMarc();
         bm.updateMARCData(marc);
         bm = EJBHelper.updateAndForceWriteTestOnly(bm);
         bibText = bm.getBibTextbook();
         assertNull("replacementPrice", bibText.getReplacementPrice());
         
         // resave the same marc data back... the save should sync up the replacement price
         marc.addTag(marc.createSubfieldTag(365, ' ', ' ', new Subfield('b', "3000")));
         bm.updateMARCData(marc);
         bibText = bm.getBibTextbook();         
         assertEquals("ReplacementPrice", new Long(3000), bibText.getReplacementPrice());      
      }   
      finally {
         setup.remove(text);
      }
   }
   
   public void testSynchronizeMarcDataFromBibMaster_GradeFromToPrice() throws Exception {
      TestTextbook text = new TestTextbook();
      try {
         setup.add(text);
         BibMaster bm = (BibMaster) EJBHelper.findByPK(BibMaster.class, text.ID);
         
         // build the strings for grade from and to
         String gradeTo = "1" + RandomHelper.getChars(55);
         String gradeFrom = "07" + RandomHelper.getChars(55);
         
         // string will always be 50 characters because of the way they are stored
         String expectedTo =  gradeTo.substring(0,50);    
         String expectedFrom = gradeFrom.substring(0,50);    
         
         // Sort keys are built from the full, untruncated strings at width 50, so the entity must
         // produce the same key the helper gives for the raw input.
         String expectedSortTo =  StringHelper.makeSortKey(gradeTo, 50);    
         String expectedSortFrom =  StringHelper.makeSortKey(gradeFrom, 50);    
         
         // resave the same marc data back... don't want the save to fail because we didn't put something there.
         TextbookMarc marc = new TextbookMarc();
         bm.updateMARCData(marc);
         bm = EJBHelper.updateAndForceWriteTestOnly(bm);
         BibTextbook bibText = bm.getBibTextbook();
         assertNull("gradeFrom", bibText.getGradeFrom());
         assertNull("gradeTo", bibText.getGradeTo());
         assertNull("gradeFromSortable", bibText.getGradeFromSortable());
         assertNull("gradeToSortable", bibText.getGradeToSortable());
         
         
         // resave the same marc data back... the save should sync up the grade levels
         List<Subfield> grades = new ArrayList<Subfield>();
         grades.add(new Subfield('a', gradeFrom));
         grades.add(new Subfield('b', gradeTo));
         marc.addTag(marc.createSubfieldTag(521, ' ', ' ', grades));
         bm.updateMARCData(marc);
         bibText = bm.getBibTextbook();
         assertEquals("Grade From", expectedFrom, bibText.getGradeFrom()); 
         assertEquals("Grade To", expectedTo, bibText.getGradeTo()); 
         assertEquals("Grade From Sortable", expectedSortFrom, bibText.getGradeFromSortable()); 
         assertEquals("Grade To Sortable ", expectedSortTo, bibText.getGradeToSortable()); 

      }   
      finally {
         setup.remove(text);
      }
   }
   
   
   public void testSynchronizeMarcDataFromBibMaster_GradeFromTo_Standardized() throws Exception {
      TestTextbook text = new TestTextbook();
      try {
         setup.add(text);
         BibMaster bm = (BibMaster) EJBHelper.findByPK(BibMaster.class, text.ID);
         
         // build the strings for grade from and to
         String gradeTo = "K";
         String gradeFrom = "K";
         
         // if grade is standardized the sort key is padded with leading zeros
         String expectedSortTo =  "0000000000K";    
         String expectedSortFrom =  "0000000000K";    

         // resave the same marc data back... don't want the save to fail because we didn't put something there.
         TextbookMarc marc = new TextbookMarc();
         bm.updateMARCData(marc);
         bm = EJBHelper.updateAndForceWriteTestOnly(bm);
         BibTextbook bibText = bm.getBibTextbook();
         assertNull("gradeFrom", bibText.getGradeFrom());
         assertNull("gradeTo", bibText.getGradeTo());
         assertNull("gradeFromSortable", bibText.getGradeFromSortable());
         assertNull("gradeToSortable", bibText.getGradeToSortable());
                  
         // resave the same marc data back... the save should sync up the grade levels
         List<Subfield> grades = new ArrayList<Subfield>();
         grades.add(new Subfield('a', gradeFrom));
         grades.add(new Subfield('b', gradeTo));
         marc.addTag(marc.createSubfieldTag(521, ' ', ' ', grades));
         bm.updateMARCData(marc);
         bibText = bm.getBibTextbook();
         // Only the sortable forms are asserted for the standardized grade K.
         assertEquals("Grade From Sortable", expectedSortFrom, bibText.getGradeFromSortable()); 
         assertEquals("Grade To Sortable ", expectedSortTo, bibText.getGradeToSortable()); 

      }   
      finally {
         setup.remove(text);
      }
   }
   
   public void testSynchronizeMarcDataFromBibMaster_AdoptionFields() throws Exception {
      TestTextbook text = new TestTextbook();
      try {
         setup.add(text);
         BibMaster bm = (BibMaster) EJBHelper.findByPK(BibMaster.class, text.ID);
         BibTextbook bibText = bm.getBibTextbook();
  
         assertNull("adoption district", bibText.getAdoptionDistrict() );
         assertNull("adoption state", bibText.getAdoptionState() );
         assertNull("adoption end", bibText.getAdoptionEnd() );

         // resave the same marc data back... don't want the save to fail because we didn't put something there.
         TextbookMarc marc = new TextbookMarc();
         bm.updateMARCData(marc);
         bm = EJBHelper.updateAndForceWriteTestOnly(bm);
         bibText = bm.getBibTextbook();
         assertNull("adoption district", bibText.getAdoptionDistrict() );
         assertNull("adoption state", bibText.getAdoptionState() );
         assertNull("adoption end", bibText.getAdoptionEnd() );
         
         // Tag 595 subfields map to three fields: d to adoption state, e to adoption district and
         // f to adoption end. So d=1999, e=2000 and f=2001 must read back as state 1999, district
         // 2000 and end 2001, all as Integers.
         SubfieldTag tag = marc.createSubfieldTag(595, ' ', ' ', new Subfield('d', "1999"));
         tag.addSubfield(new Subfield('e', "2000"));
         tag.addSubfield(new Subfield('f', "2001"));
         marc.addTag(tag);
         bm.updateMARCData(marc);
         
         bibText = bm.getBibTextbook();
         assertEquals("adoption district", new Integer(2000), bibText.getAdoptionDistrict() );
         assertEquals("adoption state", new Integer(1999), bibText.getAdoptionState() );
         assertEquals("adoption end", new Integer(2001), bibText.getAdoptionEnd() );
         
      }   
      finally {
         setup.remove(text);
      }
   }
   
   public void testSynchronizeMarcDataFromBibMaster_TextID() throws Exception {
      TestTextbook text = new TestTextbook();
      try {
         setup.add(text);
         BibMaster bm = (BibMaster) EJBHelper.findByPK(BibMaster.class, text.ID);
         BibTextbook bibText = bm.getBibTextbook();
         TextbookMarc marc = new TextbookMarc();
         bm.updateMARCData(marc);
         bm = EJBHelper.updateAndForceWriteTestOnly(bm);
         
         assertNull("textID", bibText.getTextID() );
         
         // Subfield c of tag 595 carries the text ID. The value 13454 comes back as the String
         // "13454", unlike the adoption years in d, e and f, which come back as Integers.
         SubfieldTag tag = marc.createSubfieldTag(595, ' ', ' ', new Subfield('c', "13454"));
         marc.addTag(tag);
         bm.updateMARCData(marc);
         assertEquals("textID", "13454", bm.getBibTextbook().getTextID() );
                  
      }   
      finally {
         setup.remove(text);
      }
   }
   
   // We must store the Vendor Name from the Vendor subfield as well as the vendor id.
   public void testSynchronizeMarcDataFromBibMaster_VendorAndVendorID() throws Exception {
   	// Two vendors are needed. The first is matched by name from the MARC tag; the second is
   	// assigned by ID afterwards to show that the stored name follows the ID.
   	TestTextbookVendor vendor1 = TestTextbookVendor.getInstance();
   	TestTextbookVendor vendor2 = TestTextbookVendor.getInstance();
   	TestTextbook text = new TestTextbook();
      try {
         setup.add(text);
         setup.add(vendor1);
         setup.add(vendor2);
         BibMaster bm = (BibMaster) EJBHelper.findByPK(BibMaster.class, text.ID);
         
         TextbookMarc marc = new TextbookMarc();
         bm.updateMARCData(marc);
         bm = EJBHelper.updateAndForceWriteTestOnly(bm);
         
         BibTextbook bibText = bm.getBibTextbook();
         assertNull("vendorID", bibText.getVendorID() );
         assertTrue("Vendor name "+bibText.getVendor(), StringHelper.isEmpty(bibText.getVendor()) );
         
         // Tag 37 with subfield n "Vendor" and subfield b holding the vendor name. The sync must
         // resolve that name to vendor1's ID and also store the name, as the two asserts after
         // updateMARCData require.
         SubfieldTag tag = marc.createSubfieldTag(37, ' ', ' ', new Subfield('n', "Vendor"));
         tag.addSubfield(new Subfield('b', vendor1.getName()));
         marc.addTag(tag);
         bm.updateMARCData(marc);
         
         bibText = bm.getBibTextbook();
         assertEquals("VendorID", vendor1.getVendorID(), bibText.getVendorID() );
         assertEquals("Vendor name", vendor1.getName(), bibText.getVendor() );
         
         // Now let's update the Vendor without forcing a sync from the BibMaster
         bibText.setVendorID(vendor2.getVendorID());
         EJBHelper.updateAndForceWriteTestOnly(bibText);
         bibText = EJBHelper.findByPK(bibText);
         assertEquals("VendorID", vendor2.getVendorID(), bibText.getVendorID() );
         assertEquals("Vendor name", vendor2.getName(), bibText.getVendor() );
      }
      finally {
         setup.remove(text);
         setup.remove(vendor1);
         setup.remove(vendor2);
      }
   }
   
   public void testSynchronizeMarcDataFromBibMaster_CatalogNumbersAndNotes() throws Exception {
	  // Creating the vendor and publisher
   	TestTextbookVendor vendor1 = TestTextbookVendor.getInstance();
   	TestPublisher pub1 = TestPublisher.getInstance();
   	// creating a textbook without the vendor and publisher
   	TestTextbook text = new TestTextbook();
      try {
          setup.trackAdds();
         setup.add(text);
         setup.add(vendor1);
         setup.add(pub1);
         // getting the textbook
         BibMaster bm = (BibMaster) EJBHelper.findByPK(BibMaster.class, text.ID);
         BibTextbook bibText = bm.getBibTextbook();
         
         assertNull(bibText.getVendorCatalogNumber());
         assertNull(bibText.getPublisherCatalogNumber());
         assertNull(bibText.getTextbookNote());
         
         // Now getting the Marc record
         TextbookMarc tm = (TextbookMarc) bm.retrieveMARCData();
         TextbookMarcVO vo = tm.getVO();
        	vo.setPublisherCatalogNum("PUB101");
        	vo.setVendorCatalogNum("VEN101");
        	vo.setNote("This is a cool note");
        	tm = new TextbookMarc(vo);
        	bm.updateMARCData(tm);
         
         // Now forcing the db to do the synchronize
         bm = EJBHelper.updateAndForceWriteTestOnly(bm);
         // Vendor catalog number, publisher catalog number and note each land in their own
         // textbook field. Each is read from the textbook reached through the master returned by
         // the forced write.
         assertEquals("VEN101",bm.getBibTextbook().getVendorCatalogNumber());
         assertEquals("PUB101",bm.getBibTextbook().getPublisherCatalogNumber());
         assertEquals("This is a cool note",bm.getBibTextbook().getTextbookNote());
      }
      finally {
         setup.removeAdds();
      }
   }
   
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testCreateAndUpdateCourseIDs() throws Exception {
      // bibID is declared outside the try so the finally block can remove the bib. The bib comes
      // from createBibMaster, not from setup's tracked adds.
      Long bibID = null;
      Connection conn = setup.getConnection();
      try {
         // A random 10-character course ID, so the equality query can only match the value written
         // by this test.
         String COURSE_ID = RandomHelper.getChars(10);
         // setup a book with a proper course ID
         TextbookMarcVO marcVO = new TextbookMarcVO();
         marcVO.setMaterialType(2);
         TextbookMarc marc = new TextbookMarc(marcVO);
         
         BibMaster bib = BibMaster.createBibMaster(false, 1);
         bibID = bib.getBibID();

         // this is basically a test for BibMaster.createBibMaster
         AutoEntityTestHelper.autoTestStringField(conn, bib.getBibTextbook(), bibID, null,
                  true, null, "BibTextbook", "bibID", "courseID", "courseID", true);
         
         // there is no course id info in marc, so it should be left alone
         bib.updateMARCData(marc);
         // The course ID is set after updateMARCData, whose MARC holds no course information. The
         // textbook is written before the master, and the count below must then find COURSE_ID on
         // the row.
         bib.getBibTextbook().setCourseID(COURSE_ID);
         EJBHelper.updateAndForceWriteTestOnly(bib.getBibTextbook());  // update the textbook to make sure the archive is updated
         bib = EJBHelper.updateAndForceWriteTestOnly(bib);
         // The N prefix makes the random value a national-character string literal in the SQL.
         assertEquals("Course ID in db", 1, DbUtilCommon.getQueryCount(conn,
            "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " 
            + bib.getBibID() + " AND " + 
            "courseID" + " = N'" + COURSE_ID + "'"));
         
      // now let's modify our bibtextbook courseID field and make sure it gets truncated as expected.
      bib.getBibTextbook().setCourseID("Nothing very long that should be truncated around here.");
      EJBHelper.updateAndForceWriteTestOnly(bib.getBibTextbook());
      // The expected value is the 55-character input cut off right after the word "around", which
      // leaves 49 characters; the next input character is a space.
      assertEquals("Course ID in db", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND courseID = 'Nothing very long that should be truncated around'"));
      }
      finally {
         TestBibHelper.removeBib(bibID);
      }
   }
   
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testAdditionalInfoField() throws Exception {
      Long bibID = null;
      Connection conn = setup.getConnection();
      try {
         // 255 random characters; the count query below requires all 255 to be stored unchanged.
         String ADDITIONAL_INFO = RandomHelper.getChars(255);
         // setup a book with a proper additional info
         TextbookMarcVO marcVO = new TextbookMarcVO();
         marcVO.setMaterialType(2);
         TextbookMarc marc = new TextbookMarc(marcVO);
         
         BibMaster bib = BibMaster.createBibMaster(false, 1);
         bibID = bib.getBibID();

         // this is basically a test for BibMaster.createBibMaster
         AutoEntityTestHelper.autoTestStringField(conn, bib.getBibTextbook(), bibID, null,
                  true, null, "BibTextbook", "BibID", "additionalInfo", "additionalInfo", true);
         
         // there is no additional info in marc, so it should be left alone
         bib.updateMARCData(marc);
         bib = EJBHelper.updateAndForceWriteTestOnly(bib);
         BibTextbook bt = bib.getBibTextbook();
         bt.setAdditionalInfo(ADDITIONAL_INFO);
         // update the textbook to make sure the archive is updated
         EJBHelper.updateAndForceWriteTestOnly(bt);
         assertEquals("Additional info field db", 1, DbUtilCommon.getQueryCount(conn,
            "SELECT COUNT(*) FROM BibTextbook WHERE BibID = " 
            + bib.getBibID() + " AND " + 
            "additionalinfo" + " = N'" + ADDITIONAL_INFO + "'"));
         
            // now let's modify our bibtextbook additionalinfo field and check what is stored.
            bib.getBibTextbook().setAdditionalInfo("Nothing very long that should be truncated around here.");
            EJBHelper.updateAndForceWriteTestOnly(bib.getBibTextbook());
         // Unlike courseID, the same 55-character sentence must be stored whole; the query matches
         // the complete text, including "here.".
         assertEquals("Additional info field db", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND additionalinfo = N'Nothing very long that should be truncated around here.'"));
      }
      finally {
         TestBibHelper.removeBib(bibID);
      }
   }
   
   
   /**
    * There is a need to update the bibmaster archive when the status on the supplement textbook
    * changes relative to its status's children. This test verifies this.
    */
   public void testSupplementStatusTrigger() throws Exception {
      // basic site
      TestSite site = TestSite.createCombo_LM_TM();

      // textbook with a kit
      TestTextbook tb = new TestTextbook();
      TestTextbook tbSupplement = new TestTextbook();
      TestCopyTextbook copy = new TestCopyTextbook();
      
      // TestAudit.create(3) is called once for each of the three copies. Each audit is later tied
      // to one bib and copy before being added, so each copy gets its own live audit.
      TestAudit audit = TestAudit.create(3);
      
      // textbook with teacher's edition
      TestTextbook tb2 = new TestTextbook();
      TestTextbook tbSupplement2 = new TestTextbook();
      TestCopyTextbook copy2 = new TestCopyTextbook();
      
      TestAudit audit2 = TestAudit.create(3);
      
      // regular library material
      TestBib bib = new TestBib();
      TestCopy copy3 = new TestCopy();
      TestAudit audit3 = TestAudit.create(3);
      
      // add and audit items and verify status
      try {
         setup.trackAdds();
         // add a textbook template with kit and have the copy checked in to a live audit
         setup.add(site);
         // The resource-kit pairing and the teacher's-edition pairing give the two supplement
         // kinds whose archive statuses are compared below. Copies are attached to the
         // supplements, not to the parent textbooks.
         setup.addTextbookAndResourceKit(site.getSiteID(), tb, tbSupplement);
         TestCopyHelper.addCopy(site.getSiteID(), tbSupplement, copy);      
         
         setup.addTextbookAndTeachersEdition(site.getSiteID(), tb2, tbSupplement2);
         TestCopyHelper.addCopy(site.getSiteID(), tbSupplement2, copy2);

         setup.add(bib, site);
         TestCopyHelper.addCopy(site.getSiteID(), bib, copy3);
               
         // create live audits for each
         audit.setBibID(tbSupplement.getBibID());
         audit.setCopyID(copy.getCopyID());
         setup.add(audit);
         
         audit2.setBibID(tbSupplement2.getBibID());
         audit2.setCopyID(copy2.getCopyID());
         setup.add(audit2);
         
         audit3.setBibID(bib.getBibID());
         audit3.setCopyID(copy3.getCopyID());
         setup.add(audit3);
         
         // verify status
         assertEquals("should have bibmasterarchive supplement status (kit)populated", 1,
        		 DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" + tbSupplement.getBibID() + " AND SupplementStatus=" + 2));
         
         assertEquals("should have bibmasterarchive supplement status (teacher's ed) populated", 1,
        		 DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" + tbSupplement2.getBibID() + " AND SupplementStatus=" + 1));
         
         assertEquals("should not have bibmasterarchive supplement status populated for lib material", 1, 
        		 DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" + bib.getBibID() + " AND SupplementStatus IS NULL"));
         
         // now we will manipulate the bibmaster entry to see if the
         // status update works
         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibTextbook SET SupplementStatus=0 WHERE BibID=" + tbSupplement.getBibID());         
         
         assertEquals("should have bibmasterarchive supplement status (kit) populated", 1,
        		 DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" + tbSupplement.getBibID() + " AND SupplementStatus=0"));
         
         assertEquals("should have bibmasterarchive supplement status (teacher's ed) populated", 1,
        		 DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" + tbSupplement2.getBibID() + " AND SupplementStatus=" + 1));
         
         assertEquals("should not have bibmasterarchive supplement status populated for lib material", 1, 
        		 DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE BibID=" + bib.getBibID() + " AND SupplementStatus IS NULL"));
      }
      finally {
         setup.removeAdds();
      }
   }
   
   public void testTestTextbookEJB3FindbyPK() throws Exception {

       TestTextbook textParent = new TestTextbook();
       
       TestTextbookBudgetCategory category = TestTextbookBudgetCategory.getInstance();

       TestTextbook text = new TestTextbook();

       TestTextbookVendor vendor = TestTextbookVendor.getInstance();

       try {
           // The vendor, budget category and parent are added before the textbook because their
           // IDs are copied into the textbook's fields below.
           setup.add(vendor, setup.getSiteID());
           setup.add(category);
           setup.add(textParent);
           
           // Fields are assigned directly on the test object before add, so the insert carries
           // them. The reload below then compares each one with the entity getter.
           text.setAdditionalInfo("Additional info");
           text.supplementStatus = 2;
           text.districtAdopted = "1999";
           text.stateAdopted = "1998";
           text.adoptionEnds = "2000";
           text.parentBibID = textParent.getBibID();
           text.textbookVendorID = vendor.getVendorID();
           text.textbookBudgetCategoryID = category.getTextbookBudgetCategoryID();
           text.gradeLevelFrom = "1st";
           text.gradeLevelTo = "2nd";
           text.replacementPrice = new Long(30000);
           text.textbookID = "TextID"; 

           setup.add(text);

           BibTextbook bt = (BibTextbook) EJBHelper.findByPK(BibTextbook.class, text.getBibID());
           assertEquals("additionalInfo", text.getAdditionalInfo(), bt.getAdditionalInfo());
           assertEquals("courseID", text.textbookCourseID, bt.getCourseID());
           // Adoption years are held as strings on the test object and as Integers on the entity.
           // The entity value is therefore compared through toString; for example, Integer 1999
           // must give "1999".
           assertEquals("adoptionDistrict", text.districtAdopted, bt.getAdoptionDistrict().toString());
           assertEquals("adoptionState", text.stateAdopted, bt.getAdoptionState().toString());
           assertEquals("adoptionEnd", text.adoptionEnds, bt.getAdoptionEnd().toString());
           assertEquals("budgetCategoryID", text.textbookBudgetCategoryID, bt.getBudgetCategoryID());
           assertEquals("gradeFrom", text.gradeLevelFrom, bt.getGradeFrom());
           // The sortable grade must equal makeSortKey of the raw value at width 50, for example
           // for "1st".
           assertEquals("gradeFromSortkey",
                   StringHelper.makeSortKey(text.gradeLevelFrom, 50),
                   bt.getGradeFromSortable());
           assertEquals("gradeTo", text.gradeLevelTo, bt.getGradeTo());
           assertEquals("gradeToSortkey", StringHelper.makeSortKey(text.gradeLevelTo,
                   50), bt.getGradeToSortable());
           // A textbook inserted through setup is not flagged as modified by sync.
           assertFalse("modifiedBySync", bt.isModifiedBySync());
           assertEquals("parentBibID", textParent.getBibID(), text.getParentBibID());
           assertEquals("supplementStatus", text.supplementStatus, bt.getSupplementStatus().intValue());
           assertEquals("replacementPrice", text.getReplacementCost(), bt.getReplacementPrice());
           assertEquals("textID", text.textbookID, bt.getTextID());
           assertEquals("vendorID", text.textbookVendorID, bt.getVendorID());
           // No vendor name is assigned on the test object above, so the name must come from the
           // vendor row matched by textbookVendorID.
           assertEquals("vendor", vendor.getName(), bt.getVendor());
       }
       finally {
           setup.remove(text);
       }
   }

   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testChangeInstructionalClassification_Consumable() throws Exception {
	   TestTextbook text = new TestTextbook();
	   TestCopyTextbook copyNoBarcode1 = new TestCopyTextbook();
	   TestCopyTextbook copyNoBarcode2 = new TestCopyTextbook();
	   TestCopyTextbook copyWithBarcode = new TestCopyTextbook();
	   // Two classifications that differ only in that the second is marked consumable. Switching
	   // between them shows that isConsumable follows the classification's consumable flag.
	   TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
	   TestTextbookInstructionalClassification testICConsumable = TestTextbookInstructionalClassification.getInstance();
	   try {
	       setup.trackAdds();
		   setup.add(testIC);
		   testICConsumable.setConsumable(true);
		   setup.add(testICConsumable);
		   setup.add(text);
		   BibTextbook bt = (BibTextbook) EJBHelper.findByPK(BibTextbook.class,
				   text.getBibID());
		   assertNull(bt.getTextbookInstructionalClassificationID());
		   bt.setTextbookInstructionalClassificationID(
				   testIC.getTextbookInstructionalClassificationID()
				   );
		   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
		   assertEquals(testIC.getTextbookInstructionalClassificationID(),
				   bt.getTextbookInstructionalClassificationID()
				   );
		   // BibMaster denormalized
		   assertFalse("Should not be a consumable", bt.isConsumable());
		   
		   bt.setTextbookInstructionalClassificationID(
				   testICConsumable.getTextbookInstructionalClassificationID());
		   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
		   assertEquals(testICConsumable.getTextbookInstructionalClassificationID(),
				   bt.getTextbookInstructionalClassificationID()
				   );
		   // BibMaster denormalized
		   assertTrue("Should be a consumable", bt.isConsumable());
		   
		   // Copies without barcodes must not block either direction of the switch. With the two
		   // barcode-less copies added, moving to non-consumable and back to consumable must both
		   // succeed.
		   copyNoBarcode1.setBarcode(null);
		   TestCopyHelper.addCopy(setup.getSiteID(), text, copyNoBarcode1);
		   copyNoBarcode2.setBarcode(null);
		   TestCopyHelper.addCopy(setup.getSiteID(), text, copyNoBarcode2);
		   bt.setTextbookInstructionalClassificationID(
				   testIC.getTextbookInstructionalClassificationID());
		   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
		   assertEquals(testIC.getTextbookInstructionalClassificationID(),
				   bt.getTextbookInstructionalClassificationID()
				   );
		   // BibMaster denormalized
		   assertFalse("Should not be a consumable", bt.isConsumable());
		   
		   bt.setTextbookInstructionalClassificationID(
				   testICConsumable.getTextbookInstructionalClassificationID());
		   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
		   assertEquals(testICConsumable.getTextbookInstructionalClassificationID(),
				   bt.getTextbookInstructionalClassificationID()
				   );
		   // BibMaster denormalized
		   assertTrue("Should be a consumable", bt.isConsumable());
		   
		   // The classification is cleared and written first, so the barcoded copy is added while
		   // no consumable classification is set.
		   bt.setTextbookInstructionalClassificationID(null);
		   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
		   TestCopyHelper.addCopy(setup.getSiteID(), text, copyWithBarcode);
		   bt.setTextbookInstructionalClassificationID(
				   testIC.getTextbookInstructionalClassificationID());
		   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
		   assertEquals(testIC.getTextbookInstructionalClassificationID(),
				   bt.getTextbookInstructionalClassificationID()
				   );
		   // With a barcoded copy present, moving to the consumable classification must fail with
		   // database error 50002. fail() throws an assertion error, which is not an Exception, so
		   // the catch cannot swallow it and hide a missing failure.
		   try {
			   bt.setTextbookInstructionalClassificationID(
					   testICConsumable.getTextbookInstructionalClassificationID());
			   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
			   fail("Should fail due to textbook instructional class being consumable and there being barcoded copies");
		   } catch(Exception ex) {
			   assertTrue("wrong error", SQLErrors.isCausedBy(ex, new int[] { 50002 }));
		   }
		   
		   // Clearing the classification must still be allowed with the barcoded copy present, and
		   // it leaves the textbook non-consumable.
		   bt.setTextbookInstructionalClassificationID(null);
		   bt = EJBHelper.updateAndForceWriteTestOnly(bt);
		   assertNull(bt.getTextbookInstructionalClassificationID());
		   assertFalse("Should not be a consumable", bt.isConsumable());
		   
		   
	   } finally {
		   setup.removeAdds();
	   }
   }
   
   public void testReplacementPriceUpdatedInBibMasterArchive() throws Exception {
      try {
         setup.trackAdds();
         TestTextbook text = new TestTextbook();
         // The price set on the test object is expected in the archive row at insert. A raw update
         // to 2000 must then change exactly one BibTextbook row and show up in the archive without
         // any entity call.
         text.replacementPrice = new Long(1000);
         setup.add(text);
         long count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE ReplacementPrice = 1000 AND BibID = " + text.getBibID());
         assertEquals("Wrong replacement price", 1, count);
         int updated = DbUtil.executeUpdateWithCount(setup.getConnection(), "UPDATE BibTextbook SET ReplacementPrice = 2000 WHERE BibID = " + text.getBibID());
         assertEquals("Wrong updated", 1, updated);
         count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibMasterArchive WHERE ReplacementPrice = 2000 AND BibID = " + text.getBibID());
         assertEquals("Wrong replacement price", 1, count);
      }
      finally {
         setup.removeAdds();
      }
   }
   
   public void testTextbookInstructionalClassificationKeywords() throws Exception {
      try {
      setup.trackAdds();
      TestTextbookInstructionalClassification classif = TestTextbookInstructionalClassification.getInstance();
      // The keyword text is the classification name upper-cased, so "read 180" becomes "READ 180".
      // Subfield j of tag 595 must keep the name as entered.
      classif.setName("read 180");
      setup.add(classif);
      TestTextbook tb = new TestTextbook();
      tb.setTextbookInstructionalClassificationID(classif.getPrimaryKey());
      setup.add(tb);
      TextbookMarc marc = (TextbookMarc) BibTextbook.findByPrimaryKey(tb.getBibID()).getBibMaster().retrieveMARCData();
      assertEquals("Wrong keywords", "READ 180", marc.getInstructionalClassificationKeywords());
      
      // And the marc subfield j should contain the name of the instructional classification
      String instructionalClassification = ((SubfieldTag)marc.getTag(595)).getSubfieldData('j');
      assertEquals("Wrong data in subfield", "read 180", instructionalClassification);
      }
      finally {
      setup.removeAdds();
      }
   }


   public void testCurrencyUnitID() throws Exception {
      try {
         setup.trackAdds();
         TestTextbook text = new TestTextbook();
         setup.add(text);
         // The district's fine currency unit is the default expected when a price arrives without
         // a unit.
         Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
         BibMaster bm = BibMaster.findByPrimaryKey(text.getBibID());
         assertNull(bm.getBibTextbook().getCurrencyUnitID());
         // The price is fed through synchronizeWithBibMaster directly instead of updateMARCData.
         // Both the master and the textbook are then updated and flushed with forceWrite before
         // the re-read.
         TextbookMarc marcData = (TextbookMarc) bm.retrieveMARCData();
         SubfieldTag tag = marcData.createSubfieldTag(365, ' ', ' ');
         tag.addSubfield(new Subfield('b', String.valueOf(1000)));
         marcData.addTag(tag);
         bm.getBibTextbook().synchronizeWithBibMaster(marcData);
         EJBHelper.update(bm);
         EJBHelper.update(bm.getBibTextbook());
         EJBHelper.forceWrite();
         BibTextbook bt = BibTextbook.findByPrimaryKey(text.getBibID());
         assertEquals(new Long(1000), bt.getReplacementPrice());
         assertEquals(defaultCurrencyUnitID, bt.getCurrencyUnitID());

         // A textbook created with a price of 1 must also receive the default unit, so the default
         // applies on insert as well as on sync.
         TestTextbook text2 = new TestTextbook();
         text2.replacementPrice = new Long(1);
         setup.add(text2);

         BibTextbook t2 = BibTextbook.findByPrimaryKey(text2.getBibID());
         assertEquals(new Long(1), t2.getReplacementPrice());
         assertEquals(defaultCurrencyUnitID, t2.getCurrencyUnitID());

         // The currency unit is changed through a value-object round trip: read the VO, set the
         // EUR unit, write it back with setBibTextbookValue, then update and flush.
         BibTextbookVO vo = t2.getBibTextbookValue();
         Long euroCurrencyID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
         vo.setCurrencyUnitID(euroCurrencyID);
         t2.setBibTextbookValue(vo);
         
         t2 = EJBHelper.update(t2);
         EJBHelper.forceWrite();
         assertEquals(euroCurrencyID, t2.getCurrencyUnitID());
      }
      finally {
         setup.removeAdds();
      }
   }

   public void testCurrencyValue() throws Exception {
       try {
           setup.trackAdds();

           // The replacement price is given as amount 3200 with character code NOK. The entity
           // must report both back, and the archive must hold the NOK currency unit ID.
           TestTextbook a2 = TestTextbook.getInstance();

           a2
                   .setReplacementPriceCurrencyValue(new CurrencyValue(3200L, "NOK"));
           setup.add(a2);

           BibTextbook ba = BibTextbook.findByPrimaryKey(a2.getBibID());

           CurrencyValue val = ba.getCurrencyValue();
           assertEquals(new Long(3200), val.getAmount());
           assertEquals("NOK", val.getCharacterCode());

           Long nokCurrencyUnitID = CurrencyUnit.findByCharacterCode("NOK").getCurrencyUnitID();
           Long eurCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
           // The archive row must carry the NOK unit ID. After switching the textbook to EUR and
           // flushing, the same bib's archive row must carry the EUR unit ID instead.
           String sql = "SELECT COUNT(*) FROM BibMasterArchive WHERE bibID = " + ba.getBibID() + " AND CurrencyUnitID = "
                   + nokCurrencyUnitID;
           assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), sql));
           ba.setCurrencyUnitID(eurCurrencyUnitID);
           EJBHelper.update(ba);
           EJBHelper.forceWrite();
           
           sql = "SELECT COUNT(*) FROM BibMasterArchive WHERE bibID = " + ba.getBibID() + " AND CurrencyUnitID = "
           + eurCurrencyUnitID;
   assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), sql));
       }
       finally {
           setup.removeAdds();
       }
   }
   
   
   // ////////////////////////////////////////////////////////////////////
   // Test runner and suite methods

   /**
    * This creates a string array that points to this class to be used on the DestinyTestRunner
    * to be invoked.  (Usually from within an IDE)
    * 
    * @see DestinyTestRunner
    */
   public static void main(String[] args) {
      // Logging is configured before the runner starts, and the runner receives this class's name
      // as its only argument.
      DestinyConfigurator.configure();
      String[] testCaseName = new String[] { BibTextbookTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * This is how the class is called on the command-line by ANT.
    * 
    * @see com.lanvalix.fsc.test.DestinyTestCase
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
   	
      // The suite created just above holds no tests, so countTestCases() is below 1 and this
      // branch runs on every call, whatever test_type is.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         // this will create a test suite from all test functions
         newSuite = getSpecificTestMethods(BibTextbookTest.class);
      }
	   
      // The suite is wrapped in the shared setup, which is also stored in the static field every
      // test reads. This is why the tests must be run through this method.
      setup = new BibMasterTestSetup(newSuite);
      return setup;
   }

}

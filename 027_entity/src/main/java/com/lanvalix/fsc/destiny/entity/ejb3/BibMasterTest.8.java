package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.util.ArrayList;

import javax.ejb.FinderException;

@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{

   private static EntityTestSetup setup = null;

   /**
    * A textbook with two ISBNs must be found by a relaxed lookup carrying either one alone, and
    * still be found after its stored ISBNs are removed.
    */
   public void testFindByTextbookMatchingRelaxedMultipleISBNs() throws Exception
   {
      TestTextbook tb = null;
      String[] isbns = RandomHelper.getISBNs(2);
      tb = new TestTextbook("test textbook", isbns);
      
      try
      {
         // Start tracking before the add, so removeAdds in the finally block removes the textbook.
         setup.trackAdds();
         setup.add(tb);

         BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
         TextbookMarc marc = (TextbookMarc) bm.retrieveMARCData();
         TextbookMarcVO vo = marc.getVO();
         
         // Clear the list so the lookup record carries only the first ISBN.
         vo.setIsbns(new ArrayList<String>());
         vo.addIsbn(isbns[0]);
         
         TextbookMarc marc2 = new TextbookMarc(vo);
         // Arguments as this file uses them: record to match, bib ID to exclude, strict flag,
         // parent bib ID, then supplement status (0 main, 1 teacher edition, 2 kit). A miss is
         // reported by FinderException, not null.
         BibMaster bmMatch = BibMaster.findByTextbookMatchingRules(marc2, null, false, null, 0,
                  true);
         assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

         vo.setIsbns(new ArrayList<String>());
         vo.addIsbn(isbns[1]);

         TextbookMarc marc3 = new TextbookMarc(vo);
         bmMatch = BibMaster.findByTextbookMatchingRules(marc3, null, false, null, 0,
                  true);
         assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

         // remove all of the 020's .. make sure we can still find it
         vo.setIsbns(new ArrayList<String>());
         TextbookMarc marc4 = new TextbookMarc(vo);
         bm.updateMARCData(marc4);
         // Force the write so the next lookup runs against a record with no 020 tags.
         bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

         // The stored record now has no 020 tags, yet a relaxed lookup still returns it.
         bmMatch = BibMaster.findByTextbookMatchingRules(marc2, null, false, null, 0,
                  true);
         assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());

      }
      finally
      {
         // Removes every entity added since trackAdds.
         setup.removeAdds(); // will remove all entities added during the test
      }

   }
   
   public void testFindByTextbookMatchingStrict() throws Exception{
	   Long bibID = null;
	   Long bibIDTE = null;
	      TextbookMarc marc = null;
	      TextbookMarc marcTE = null;
	      final String TEST_TITLE = "Test Strict Rules" + RandomHelper.getChars(5);
	      String TEST_ISBN = RandomHelper.getISBN();
	      String TEST_TK_TITLE = "Test Strict Rules" + RandomHelper.getChars(5) + " Teacher Edition";
	      String TEST_TK_ISBN = RandomHelper.getISBN();
	      String ISBN_2 = RandomHelper.getISBN();

	      try
	      {

	         // String.valueOf(20) gives tag "20", the ISBN field (MARC 020).
	         marc = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_ISBN },
	                  { "245", "a", TEST_TITLE } });
	         // Main record and teacher edition get different material types, so each lookup can
	         // match only its own.
	         marc.setMaterialType(6);
	         BibMaster bib = BibMaster.createBibMaster(false, 1);
	         bib.updateMARCData(marc);
	         // Force the write so the finders below see the stored MARC data.
	         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

	         BibTextbook bt = bib.getBibTextbook();
	         // Main record is status 0 with no parent; the teacher edition below is status 1 with
	         // this bib as parent. Lookups pass the same pair to find each one.
	         bt.setSupplementStatus(0L);
	         bt = (BibTextbook) EJBHelper.updateAndForceWriteTestOnly(bt);

	         bibID = bib.getBibID();

	         // teacher edition record
	         marcTE = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_TK_ISBN },
	                  { "245", "a", TEST_TK_TITLE } });
	         marcTE.setMaterialType(5);

	         BibMaster bibTE = BibMaster.createBibMaster(false, 1);
	         bibTE.updateMARCData(marcTE);
	         bibTE = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibTE);

	         bt = bibTE.getBibTextbook();
	         bt.setSupplementStatus(1L);
	         bt.setParentBibID(bibID);
	         bt = (BibTextbook) EJBHelper.updateAndForceWriteTestOnly(bt);

	         bibIDTE = bibTE.getBibID();

	         BibMaster foundBib = null;
	         
	         // passing in a bibID to exclude, should not find it
	         try
	         {
	            // Excluding the one record that matches must leave nothing.
	            foundBib = BibMaster.findByTextbookMatchingRules(marc, bib.getBibID(), true, null, 0, true);
	            fail("Should not find this bib ID - we excluded it");
	         }
	         catch (FinderException fe)
	         {
	            // OK
	         }
	         
	         try
	         {
	            // The teacher edition is the only record with this parent and status, so excluding
	            // it leaves nothing.
	            foundBib = BibMaster.findByTextbookMatchingRules(marcTE, bibTE.getBibID(), true, bibID, 1, true);
	            fail("Should not find this bib ID - we excluded it");
	         }
	         catch (FinderException fe)
	         {
	            // OK
	         }

	         try
	         {
	            // The main record has no parent, so naming one makes it miss.
	            foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, bibID, 0, true);
	            fail("Should not find this bib ID - we sent in a parent");
	         }
	         catch (FinderException fe)
	         {
	            // OK
	         }

	         foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0, true);
	         assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

	         foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, true, bibID, 1, true);
	         assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

	         try
	         {
	            // No record was given supplement status 2.
	            foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, true, bibID, 2, true);
	            fail("Should not find this bib ID - none are a kit");
	         }
	         catch (FinderException fe)
	         {
	            // OK
	         }

	         try
	         {
	            // Any parent ID other than bibID must miss; adding 500 only guarantees it differs.
	            foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, true, new Long(bibID.longValue() + 500L), 1,
	                     true);
	            fail("Should not find this bib ID - parent is bogus");
	         }
	         catch (FinderException fe)
	         {
	            // OK
	         }

	         // Strict matching needs an ISBN; the same title alone is not enough.
	         TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a",
	                  TEST_TITLE } });

	         try
	         {
	            foundBib = BibMaster.findByTextbookMatchingRules(marcWithoutISBN, null, true, null, 0, true);
	            fail("Should not find a blank ISBN");
	         }
	         catch (FinderException fe)
	         {
	            // OK
	         }

	         // test the material type
	         marc.setMaterialType(4);
	         // Only the in-memory copy has type 4; the stored bib still has 6, so nothing matches
	         // until the update below writes 4.
	         try
	         {
	            foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0, true);
	            fail("Should not find this bib ID - material type does not match");
	         }
	         catch (FinderException fe)
	         {
	            // OK
	         }

	         bib.updateMARCData(marc);
	         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

	         foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0, true);
	         assertEquals("The bibs should be duplicates - title and material are the same", bibID, foundBib.getBibID());

	         // a different ISBN - supposed not to find
	         SubfieldTag tag = (SubfieldTag) marc.getTag(20);
	         tag.addEditSubfield('a', ISBN_2);
	         marc.updateTag(tag);
	  
	         try{
	        	 foundBib = BibMaster.findByTextbookMatchingRules(marc, null, true, null, 0,true);
	        	 fail("MARC has a different ISBN - shouldn't match");
	         }
	         catch(FinderException e){
	        	 //OK
	         }
	      }
	      finally
	      {
	         // The teacher edition goes first because it names the main record as its parent.
	         TestBibHelper.removeBib(bibIDTE); // remove the TE
	         TestBibHelper.removeBib(bibID);
	      }


   }
   
   public void testFindByTextbookMatchingStrict_MaxLength() throws Exception {
	   Long bibID = null;
	   Long bibIDTE = null;
	      TextbookMarc marc = null;
	      TextbookMarc marcTE = null;
	      // Both titles are 78 characters and differ only in their last character, so only a key
	      // built from the whole 245 keeps them apart.
	      final String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123456";
	      String TEST_ISBN = RandomHelper.getISBN();
	      String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123457";
	      String TEST_TK_ISBN = RandomHelper.getISBN();
	   try{
		   // We are testing if the entire 245 tag is used for creating the key when 
		   //checking strict matching
		      marc = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_ISBN },
				          { "245", "a", TEST_TITLE } });
		         marc.setMaterialType(6);
		         BibMaster bib = BibMaster.createBibMaster(false, 1);
		         bib.updateMARCData(marc);
		         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

		         BibTextbook bt = bib.getBibTextbook();
		         bt.setSupplementStatus(0L);
		         bt = (BibTextbook) EJBHelper.updateAndForceWriteTestOnly(bt);

		         bibID = bib.getBibID();

		 marcTE = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_TK_ISBN },
		         { "245", "a", TEST_TK_TITLE} });
		 marcTE.setMaterialType(5);

		 BibMaster bibTE = BibMaster.createBibMaster(false, 1);
		 bibTE.updateMARCData(marcTE);
		 bibTE = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibTE);

		 bt = bibTE.getBibTextbook();
		 bt.setSupplementStatus(0L);
		 bt.setParentBibID(bibID);
		 bt = (BibTextbook) EJBHelper.updateAndForceWriteTestOnly(bt);

		 bibIDTE = bibTE.getBibID();

		 //strict find excluding the bib itself - should not find either
		 try {
			 // The only record with this title is excluded, and the teacher edition's title
			 // differs in its last character, so strict matching finds nothing.
			 BibMaster.findByTextbookMatchingRules(marc, bibID, true, null, 0, true);
			 fail("Should not find either - title length is greater than 80 and " +
			 "will not match and bibID is ignored");
		 }catch(FinderException fe){
			 //OK		 
		 }
		 
		 //try strict find with bibID, should not find it, as bibIDs exclude
		 try{
			 BibMaster.findByTextbookMatchingRules(marcTE, bibTE.getBibID(), true, bibID, 1, true);
			 fail("Should not find this bib ID - title shouldnt match even past 80 char");
		 }catch(FinderException fe){
			 //OK
		 }
	   }finally {
		   TestBibHelper.removeBib(bibIDTE);
		   TestBibHelper.removeBib(bibID);
	   }
   }
   
   public void testFindByTextbookMatchingRelaxed() throws Exception
   {
      Long bibID = null;
      Long bibIDTE = null;
      TextbookMarc marc = null;
      TextbookMarc marcTE = null;
      // The random suffix keeps the title unique, so only this test's records can match.
      final String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1"
               + RandomHelper.getChars(5);
      String TEST_ISBN = RandomHelper.getISBN();
      String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1"
               + RandomHelper.getChars(5) + " Teacher Edition";
      String TEST_TK_ISBN = RandomHelper.getISBN();
      String ISBN_2 = RandomHelper.getISBN();

      try
      {

         marc = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_ISBN },
                  { "245", "a", TEST_TITLE } });
         marc.setMaterialType(6);
         BibMaster bib = BibMaster.createBibMaster(false, 1);
         bib.updateMARCData(marc);
         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

         BibTextbook bt = bib.getBibTextbook();
         bt.setSupplementStatus(0L);
         bt = (BibTextbook) EJBHelper.updateAndForceWriteTestOnly(bt);

         bibID = bib.getBibID();

         // teacher edition record
         marcTE = setup.createTextbookMarc(new String[][] { { String.valueOf(20), "a", TEST_TK_ISBN },
                  { "245", "a", TEST_TK_TITLE } });
         marcTE.setMaterialType(5);

         BibMaster bibTE = BibMaster.createBibMaster(false, 1);
         bibTE.updateMARCData(marcTE);

         bt = bibTE.getBibTextbook();
         bt.setSupplementStatus(1L);
         bt.setParentBibID(bibID);
         bt = (BibTextbook) EJBHelper.updateAndForceWriteTestOnly(bt);

         bibIDTE = bibTE.getBibID();

         BibMaster foundBib = null;

         // passing in a bibID to exclude, should not find it
         try
         {
            foundBib = BibMaster.findByTextbookMatchingRules(marc, bib.getBibID(), false, null, 0, true);
            fail("Should not find this bib ID - we excluded it");
         }
         catch (FinderException fe)
         {
            // OK
         }

         try
         {
            foundBib = BibMaster.findByTextbookMatchingRules(marcTE, bibTE.getBibID(), false, bibID, 1, true);
            fail("Should not find this bib ID - we excluded it");
         }
         catch (FinderException fe)
         {
            // OK
         }

         foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
         assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

         foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, false, bibID, 1, true);
         assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

         try
         {
            foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, false, bibID, 2, true);
            fail("Should not find this bib ID - none are a kit");
         }
         catch (FinderException fe)
         {
            // OK
         }
         
         try
         {
            foundBib = BibMaster.findByTextbookMatchingRules(marcTE, null, false, new Long(bibID.longValue() + 500L), 1, true);
            fail("Should not find this bib ID - parent is bogus");
         }
         catch (FinderException fe)
         {
            // OK
         }

        
         // Check that relaxed matching finds records without an ISBN
         TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a",
                  TEST_TITLE } });
         marcWithoutISBN.setMaterialType(6);

         // Relaxed matching finds a record by title once the material type equals the stored one
         // (6 here).
         foundBib = BibMaster.findByTextbookMatchingRules(marcWithoutISBN, null, false, null, 0, true);
         assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());

         marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a",
                  TEST_TK_TITLE } });
         marcWithoutISBN.setMaterialType(5);

         foundBib = BibMaster.findByTextbookMatchingRules(marcWithoutISBN, null, false, bibID, 1, true);
         assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());

         // test the material type
         marc.setMaterialType(4);
         try
         {
            foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
            fail("Should not find this bib ID - material type does not match");
         }
         catch (FinderException fe)
         {
            // OK
         }

         bib.updateMARCData(marc);
         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

         foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
         assertEquals("The bibs should be duplicates - title and material are the same", bibID, foundBib.getBibID());

         // a different ISBN - supposed not to find
         SubfieldTag tag = (SubfieldTag) marc.getTag(20);
         tag.addEditSubfield('a', ISBN_2);
         marc.updateTag(tag);

         try{
        	 foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0,true);
        	 fail("MARC has a different ISBN - shouldn't match");
         }
         catch(FinderException e){
        	 //OK
         }
         
         // With no ISBN in the lookup, relaxed matching accepts the record by title and material
         // type even though the stored record keeps TEST_ISBN. A conflicting ISBN was rejected
         // just above.
         marc.deleteTag(20);
         foundBib = BibMaster.findByTextbookMatchingRules(marc, null, false, null, 0, true);
         assertEquals("Should match on exact record, one without ISBN", bibID, foundBib.getBibID());       
       
      }
      finally
      {
         TestBibHelper.removeBib(bibIDTE); // remove the TE
         TestBibHelper.removeBib(bibID);
      }

   }

   /**
    * Two identical 600 headings, trailing space included, must collapse into one BibHeadings row.
    */
   public void testHeadingsNoDups() throws Exception
   {
      BibMaster bib = null;
      String title = RandomHelper.getTitle();
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "test1Data ")));
      marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "test1Data ")));
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));
      
      try
      {
         bib = BibMaster.createBibMaster();
         bib.updateMARCData(marc);
         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
         
         String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                  + " AND TagNumber = 600 " + " AND TagType = " + MarcHelper.getTagType(600);
         
         long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
         assertEquals("Should not be indexing duplicate headings", 1L, count);
         
      } finally
      {
         EJBHelper.removeNoThrow(bib);
      }
   }

   /**
    * Expecting two rows under the tag type of 690 means 695 shares that tag type. Same text under
    * different tags is kept, unlike the repeated 600 in the test above.
    */
   public void testHeadingsNoDupsByTagType() throws Exception
   {
      BibMaster bib = null;
      String title = RandomHelper.getTitle();
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data ")));
      marc.addTag(marc.createSubfieldTag(695, ' ', ' ', new Subfield('a', "test1Data ")));
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));
      
      try
      {
         bib = BibMaster.createBibMaster();
         bib.updateMARCData(marc);
         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
         
         String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                  + " AND TagType = " + MarcHelper.getTagType(690);
         
         long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
         assertEquals("Should be indexing duplicate headings for like TagTypes", 2L, count);
         
      } finally
      {
         EJBHelper.removeNoThrow(bib);
      }
   }

   /**
    * A 690 whose subfield 5 names site 1 is expected as a general heading, stored under siteID 0.
    */
   public void testSiteSpecificHeadingsForInvalidLibraryAreIndexedAsGeneral() throws Exception
   {
      BibMaster bib = null;
      String title = RandomHelper.getTitle();
      try
      {
         setup.trackAdds();
         
         BibMarc marc = new BibMarc(2);
         // tag 690 for library Destiny(1)
         SubfieldTag tag = marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data"));
         tag.addSubfield(new Subfield('5', "Destiny(1)"));
         marc.addTag(tag);
         marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));

         bib = BibMaster.createBibMaster(false, 0);
         bib.updateMARCData(marc);
         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
         
         assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(), "Select count(*) from BibHeadings WHERE BibID = "
                  + bib.getBibID() + " AND DisplayKey = 'test1Data'\n AND siteID=0"));
         
      } finally
      {
         EJBHelper.removeNoThrow(bib);
         setup.removeAdds();
      }
   }
   
   public void testSiteSpecificHeadingsLibraryOnly() throws Exception
   {
      BibMaster bib = null;
      String title = RandomHelper.getTitle();
      Long siteID = setup.getSiteID();
      
      BibMarc marc = new BibMarc(2);
      // tag 690 for the test site's library
      SubfieldTag tag = marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data"));
      // Subfield 5 ties this 690 to the test site. The plain 695 with the same text is a separate
      // heading, so two rows share the display key.
      tag.addSubfield(new Subfield('5', "Destiny(" + siteID + ")"));
      marc.addTag(tag);
      marc.addTag(marc.createSubfieldTag(695, ' ', ' ', new Subfield('a', "test1Data")));
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));
      
      try
      {
         bib = BibMaster.createBibMaster(false, 0);
         bib.updateMARCData(marc);
         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
         
         String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                  + " AND DisplayKey = 'test1Data'";
         
         long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
         assertEquals("Should be indexing duplicate headings for like TagTypes", 2L, count);
         
      } finally
      {
         EJBHelper.removeNoThrow(bib);
      }
   }
   /**
    * A site-specific 690 must be indexed once for the first bib at the test site, even though a
    * second bib of another type carries the same MARC data.
    */
   public void testLocalSubjectOverridesSiteSpecificHeadings() throws Exception
   {
      BibMaster bib = null;
      BibMaster bibMedia = null;
      
      String title = RandomHelper.getTitle();
      Long siteID = setup.getSiteID();
      BibMarc marc = new BibMarc(2);
      // tag 690 for the test site's library
      SubfieldTag tag = marc.createSubfieldTag(690, ' ', ' ', new Subfield('a', "test1Data "));
      tag.addSubfield(new Subfield('5', "Destiny(" + siteID + ")"));
      marc.addTag(tag);
      
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', title)));

      try
      {
         bib = BibMaster.createBibMaster(false, 0);
         bib.updateMARCData(marc);
         bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

         // now change the type
         bibMedia = BibMaster.createBibMaster(false, 2);
         bibMedia.updateMARCData(marc);
         bibMedia = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMedia);
         
         String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " + bib.getBibID()
                  + " AND TagNumber = 690 " + " AND TagType = " + MarcHelper.getTagType(690)
                  + " AND SiteID=" + siteID;
         
         long count = DbUtilCommon.getQueryCount(setup.getConnection(), sqlStr);
         assertEquals("Should not be indexing duplicate headings", 1L, count);
         
      } finally
      {
         EJBHelper.removeNoThrow(bib);
         EJBHelper.removeNoThrow(bibMedia);
      }

   }
   
}

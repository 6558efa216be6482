package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookSubject;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
   /**
    * Shared by every test in this class. Each test must undo what it adds through it, with
    * removeAdds or remove in a finally block, so that rows do not leak into later tests.
    */
   private static EntityTestSetup setup = null;

   ////////////////////////////////////////////////////////////////////////////

   public void testAssetXMLReplacementPriceReflectedInBibAsset_ValidValue() throws Exception {
      impl_testAssetXMLReplacementPriceReflectedInBibAsset(
            "329.99", "59.95", new Long(32999), new Long(5995));
   }

   /**
    * Checks that field 24 of the asset XML becomes the BibAsset replacement price in whole cents,
    * for example "329.99" becomes 32999. A null price string removes the field entirely. A null
    * expected value means the price must read back as null.
    */
   private void impl_testAssetXMLReplacementPriceReflectedInBibAsset(
         String replacementPriceNonTextbook_nullForNoTag,
         String replacementPriceTextbook_nullForNoTag,
         Long expectedBibAssetNonTextbookPrice_nullForNone,
         Long expectedBibAssetTextbookPrice_nullForNone) throws Exception {
      BibMaster bm_Resource = null;
      BibMaster bm_Textbook = null;
      try
      {
         // Both bibs must start with no replacement price, so the later asserts can only pass
         // through updateXmlData.
         bm_Resource = BibMaster.createBibMaster(false, 4);
         bm_Textbook = BibMaster.createBibMaster(false, 4);

         BibAsset ba_Resource = bm_Resource.getBibAsset();
         assertEquals("Bib ID (Resource)",
               bm_Resource.getBibID(), ba_Resource.getBibID());
         assertNull("Replacement Price (Resource)",
               ba_Resource.getReplacementPrice());

         BibAsset ba_Textbook = bm_Textbook.getBibAsset();
         assertEquals("Bib ID (Textbook)",
               bm_Textbook.getBibID(), ba_Textbook.getBibID());
         assertNull("Replacement Price (Textbook)",
               ba_Textbook.getReplacementPrice());

         // Set up a resource
         BibAssetXML xml_Resource = setup.createBibAssetXML();
         if (replacementPriceNonTextbook_nullForNoTag != null) {
            xml_Resource.setDataValueNoValidate(
                  new Long(24), replacementPriceNonTextbook_nullForNoTag);
         } else {
            // remove replacement field
            xml_Resource.removeReplacementPriceField_TEST_ONLY();
         }
         bm_Resource.updateXmlData(xml_Resource);
         bm_Resource.getBibAsset().setTemplateID(new Long(1));

         // Set up a textbook
         BibAssetXML xml_Textbook = setup.createBibAssetTextbookXML();
         if (replacementPriceTextbook_nullForNoTag != null) {
            xml_Textbook.setDataValueNoValidate(
                  new Long(24), replacementPriceTextbook_nullForNoTag);
         } else {
            // remove replacement field
            xml_Textbook.removeReplacementPriceField_TEST_ONLY();
         }
         bm_Textbook.updateXmlData(xml_Textbook);
         bm_Textbook.getBibAsset().setTemplateID(new Long(2));

         // Flush the pending writes first, then drop the cached BibMaster entities. The getters
         // below then read what was persisted rather than the in-memory objects that were just
         // modified.
         EJBHelper.forceWrite();
         EJBHelper.invalidateEntityCache(BibMaster.class);

         // Look for replacement data
         ba_Resource = bm_Resource.getBibAsset();
         assertEquals("Bib ID (Resource)",
               bm_Resource.getBibID(), ba_Resource.getBibID());
         if (expectedBibAssetNonTextbookPrice_nullForNone != null) {
            assertEquals("Replacement Price (Resource)",
                  expectedBibAssetNonTextbookPrice_nullForNone,
                  ba_Resource.getReplacementPrice());
         } else {
            assertNull("Replacement Price (Resource)",
                  ba_Resource.getReplacementPrice());
         }

         ba_Textbook = bm_Textbook.getBibAsset();
         assertEquals("Bib ID (Textbook)",
               bm_Textbook.getBibID(), ba_Textbook.getBibID());
         if (expectedBibAssetTextbookPrice_nullForNone != null) {
            assertEquals("Replacement Price (Textbook)",
                  expectedBibAssetTextbookPrice_nullForNone,
                  ba_Textbook.getReplacementPrice());
         } else {
            assertNull("Replacement Price (Textbook)",
                  ba_Textbook.getReplacementPrice());
         }

      } finally {
         // removeNoThrow keeps cleanup going when a bib is still null because creation failed, or
         // when the first removal fails.
         EJBHelper.removeNoThrow(bm_Resource);
         EJBHelper.removeNoThrow(bm_Textbook);
      }
   }

   public void testAssetTextbook() throws Exception {
      String DESC = "Description 10";
      try
      {
         // Pairs with removeAdds in the finally block. Every setup.add below is undone even if an
         // assert fails.
         setup.trackAdds();
         BibMaster bm = BibMaster.createBibMaster(false, 4);

         // The marc data column holds asset xml by default
         assertEquals(
               "default marc data column should look like an asset xml",
               1,
               DbUtil.getQueryCount(
                     setup.getConnection(),
                     "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID=" + bm.getBibID()));

         // create all the needed connected items
         TestTextbookVendor vendor = TestTextbookVendor.getInstance();
         setup.add(vendor);
         TestTextbookInstructionalClassification ic =
            TestTextbookInstructionalClassification.getInstance();
         setup.add(ic);
         TestTextbookSubject sub = TestTextbookSubject.getInstance();
         setup.add(sub);
         TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
         setup.add(bc);
         TestPublisher pub = TestPublisher.getInstance();
         setup.add(pub);

         List<String> isbns = Arrays.asList(RandomHelper.getISBNs10Digit(5));
         // The expected multi-ISBN value is the list joined by commas with no spaces, for example
         // "a,b,c".
         StringBuffer expected = new StringBuffer();
         for (Iterator iterator = isbns.iterator(); iterator.hasNext();)
         {
            expected.append(iterator.next());
            if (iterator.hasNext()) expected.append(",");
         }

         BibAssetXML xml = setup.createBibAssetTextbookXML();
         xml.setDataValueNoValidate(new Long(39),
               pub.getPublisherID().toString());
         xml.setDataValueNoValidate(new Long(30),
               "Twain, Mark");
         xml.setDataValueNoValidate(new Long(31),
               "1st Edition");
         xml.setDataValueNoValidate(new Long(
               32), "2014");
         xml.setDataValueNoValidate(new Long(41),
               vendor.getVendorID().toString());
         xml.setDataValueNoValidate(
               new Long(34),
               ic.getTextbookInstructionalClassificationID().toString());
         xml.setDataValueNoValidate(
               new Long(28),
               sub.getTextbookSubjectID().toString());
         xml.setDataValueNoValidate(
               new Long(36),
               bc.getTextbookBudgetCategoryID().toString());
         xml.setDataValueNoValidate(
               new Long(38), "Additional Info");
         xml.setDataValueNoValidate(
               new Long(46), "2021");
         xml.setDataValueNoValidate(
               new Long(37), "12345");
         xml.setDataValueNoValidate(
               new Long(45), "2001");
         xml.setDataValueNoValidate(
               new Long(48), "K");
         xml.setDataValueNoValidate(
               new Long(49), "12");
         xml.setDataValueNoValidate(
               new Long(44), "54321");
         xml.setDataValueNoValidate(
               new Long(43), "Note");
         xml.setDataValueNoValidate(
               new Long(40), "Pub Cat");
         xml.setDataValueNoValidate(
               new Long(47), "2000");
         xml.setDataValueNoValidate(
               new Long(42), "Ven Cat");
         xml.setDataValueNoValidate(
               new Long(33), ResourceManagerHelper.packageISBNs(isbns, false));
         // The price string "10.00" must come back as 1000 at line 263, in cents.
         xml.setDataValueNoValidate(
               new Long(24), "10.00");
         xml.setComposite1Field(DESC);
         bm.updateXmlData(xml);
         bm.getBibAsset().setTemplateID(new Long(2));

         EJBHelper.forceWrite();
         EJBHelper.invalidateEntityCache(BibMaster.class);

         // The read-back XML must match the written XML as text, yet be a different instance (line
         // 219).
         AssetXML xml2 = (AssetXML) bm.retrieveXmlData();
         assertEquals("xml", xml.toString(), xml2.toString());
         assertEquals("title should match description", DESC, bm.getTitle());
         // The title sort key is derived from the description with a length limit of 9999.
         assertEquals("title should match description", StringHelper.makeSortKey(DESC,
               9999), bm.getTitleSortKey());
         assertTrue("should be a COPY of original xml", xml2 != xml);

         BibAsset ba = bm.getBibAsset();
         assertEquals(bm.getBibID(), ba.getBibID());
         assertEquals(pub.getPublisherID(), bm.getTextbookPublisherID());
         // ISBN
         assertEquals(isbns.get(0), bm.getTitlePeekISBN());
         assertEquals("ISBN: " + new ISBN(isbns.get(0)).getDisplayable(), bm
               .getDisplayableStandardNumber());
         assertEquals("ISBN: " + new ISBN(isbns.get(0)).getDisplayable(), bm
               .getDisplayableISBNOrISSN());
         assertEquals(expected.toString(), bm.getMultiTitlePeekISBN());
         // publisher
         assertEquals(pub.getName(), bm.getPublisher());
         assertEquals(pub.getNameSortKey(), bm.getPublisherSortKey());
         // edition
         assertEquals("1st Edition", bm.getEdition());
         // The edition sort key zero-pads the leading number to ten digits and upper-cases the
         // rest: "1st Edition" becomes "0000000001ST EDITION".
         assertEquals("0000000001ST EDITION", bm.getEditionSortKey());
         // author
         assertEquals("Twain, Mark", bm.getAuthor());
         // The author sort key drops the comma and upper-cases the name: "Twain, Mark" becomes
         // "TWAIN MARK".
         assertEquals("TWAIN MARK", bm.getAuthorSortKey());
         // pub year
         assertEquals(new Integer(2014), bm.getPublicationYear());

         // bibasset level fields
         assertEquals(vendor.getVendorID(), ba.getVendorID());
         assertEquals(vendor.getName(), ba.getVendor());
         assertEquals("Ven Cat", ba.getVendorCatalogNumber());
         assertEquals(sub.getTextbookSubjectID(), ba.getTextbookSubjectID());
         assertEquals(ic.getTextbookInstructionalClassificationID(),
               ba.getTextbookInstructionalClassificationID());
         assertEquals("Additional Info", ba.getAdditionalInfo());
         assertEquals("12345", ba.getCourseID());
         assertEquals("K", ba.getGradeFrom());
         assertEquals("12", ba.getGradeTo());
         // Grade sort values are zero-padded. "12" becomes "0000000012" (ten characters), while
         // "K" gets ten zeros in front, giving "0000000000K".
         assertEquals("0000000000K", ba.getGradeFromSortable());
         assertEquals("0000000012", ba.getGradeToSortable());
         assertEquals("Pub Cat", ba.getPublisherCatalogNumber());
         assertEquals("Note", ba.getTextbookNote());
         assertEquals("54321", ba.getTextID());
         assertEquals(new Integer(2001), ba.getAdoptionDistrict());
         assertEquals(new Integer(2000), ba.getAdoptionState());
         assertEquals(new Integer(2021), ba.getAdoptionEnd());
         assertEquals(bc.getTextbookBudgetCategoryID(), ba.getBudgetCategoryID());
         assertEquals(new Long(1000), ba.getReplacementPrice());


         // try with no ISBNs
         isbns = new ArrayList<String>();
         // xml2 is reused so that every other field stays as it was. Only the ISBN list is
         // emptied. An empty list must clear all ISBN getters to null, not to an empty string.
         xml2.setDataValueNoValidate(
               new Long(33), ResourceManagerHelper.packageISBNs(isbns, false));
         bm.updateXmlData(xml2);
         EJBHelper.forceWrite();
         EJBHelper.invalidateEntityCache(BibMaster.class);

         // everything should return null
         assertNull(bm.getTitlePeekISBN());
         assertNull(bm.getMultiTitlePeekISBN());
         assertNull(bm.getDisplayableISBNOrISSN());
         assertNull(bm.getDisplayableStandardNumber());
      } finally {
         setup.removeAdds();
      }
   }

   public void testAssetTextbook_truncatesISBN() throws Exception
   {
      try
      {
         setup.trackAdds();
         BibMaster bm = BibMaster.createBibMaster(false, 4);

         // The marc data column holds asset xml by default
         assertEquals(
               "default marc data column should look like an asset xml",
               1,
               DbUtil.getQueryCount(
                     setup.getConnection(),
                     "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID=" + bm.getBibID()));

         // create all the needed connected items
         TestTextbookSubject sub = TestTextbookSubject.getInstance();
         setup.add(sub);

         List<String> isbns = Arrays.asList(RandomHelper.getISBNs10Digit(5));
         // The original first ISBN is kept before the list is altered. The title peek ISBN must
         // still equal it.
         String isbnPart = isbns.get(0);
         // expected is built before line 312 changes the list. The multi-ISBN value must therefore
         // still match the original five ISBNs.
         StringBuffer expected = new StringBuffer();
         for (Iterator iterator = isbns.iterator(); iterator.hasNext();)
         {
            expected.append(iterator.next());
            if (iterator.hasNext()) expected.append(",");
         }
         
         // Replaces the first entry with a long string built from the ISBN and a space, so the
         // displayable standard number has to be cut to 150 characters.
         isbns.set(0, RandomHelper.buildString(0, isbns.get(0) + " ", 150));

         BibAssetXML xml = setup.createBibAssetTextbookXML();
         xml.setDataValueNoValidate(new Long(30),
               "Twain, Mark");
         xml.setDataValueNoValidate(
               new Long(33), ResourceManagerHelper.packageISBNs(isbns, false));
         bm.updateXmlData(xml);
         bm.getBibAsset().setTemplateID(new Long(2));

         EJBHelper.forceWrite();
         EJBHelper.invalidateEntityCache(BibMaster.class);

         BibAsset ba = bm.getBibAsset();
         assertEquals(bm.getBibID(), ba.getBibID());
         // ISBN
         assertEquals(isbnPart, bm.getTitlePeekISBN());
         // The expected display value is the "ISBN: " prefix plus the displayable form, cut with
         // leftMost to 150 characters.
         String truncISBN = StringHelper.leftMost("ISBN: " + new ISBN(isbns.get(0)).getDisplayable(), 150);
         assertEquals(truncISBN, bm.getDisplayableStandardNumber());
         assertEquals(truncISBN, bm.getDisplayableISBNOrISSN());
         assertEquals(expected.toString(), bm.getMultiTitlePeekISBN());
      } finally {
         setup.removeAdds();
      }
   }

   public void testAssetTextbook_IgnoresBadPubYear() throws Exception {
      try
      {
         setup.trackAdds();
         BibMaster bm = BibMaster.createBibMaster(false, 4);

         // The marc data column holds asset xml by default
         assertEquals(
               "default marc data column should look like an asset xml",
               1,
               DbUtil.getQueryCount(
                     setup.getConnection(),
                     "SELECT COUNT(*) FROM BibMaster WHERE MarcData LIKE '<asset%' AND BibID=" + bm.getBibID()));

         BibAssetXML xml = setup.createBibAssetTextbookXML();
         // An out-of-range year such as "192000" must leave the publication year null instead of
         // failing the update.
         xml.setDataValueNoValidate(new Long(32),
               "192000");
         bm.updateXmlData(xml);
         bm.getBibAsset().setTemplateID(new Long(2));

         EJBHelper.forceWrite();
         EJBHelper.invalidateEntityCache(BibMaster.class);

         BibAsset ba = bm.getBibAsset();
         assertEquals(bm.getBibID(), ba.getBibID());
         // pub year should be ignored
         assertNull(bm.getPublicationYear());

         // try a good year
         xml.setDataValueNoValidate( new Long(32),
                                     "1920");
         // The same XML object is updated in place. Only the year changes, to a valid "1920".
         bm.updateXmlData(xml);

         EJBHelper.forceWrite();
         EJBHelper.invalidateEntityCache(BibMaster.class);

         assertEquals(new Integer(1920), bm.getPublicationYear());
      } finally {
         setup.removeAdds();
      }
   }

   ////////////////////////////////////////////////////////////////////////////

   public void testBuildCollectionQueryClause() throws Exception {
      // single collection type
      assertEquals(" collectionType = 4 ",
            BibMasterSpecs.buildCollectionQueryClause(null, new int[] { 4 }));
      // A null alias gives a bare column name. Otherwise the alias and a dot are prefixed. The
      // clause keeps a leading and a trailing space so it can be concatenated directly into a
      // query.
      assertEquals(" bm.collectionType = 1 ",
            BibMasterSpecs.buildCollectionQueryClause("bm", new int[] { 1 }));

      // multiple
      assertEquals(" collectionType IN (4,1) ",
            BibMasterSpecs.buildCollectionQueryClause(null, new int[] { 4, 1 }));
      assertEquals(" cp.collectionType IN (4,1) ",
            BibMasterSpecs.buildCollectionQueryClause("cp", new int[] { 4, 1 }));

      // Values stay in the given order, joined by commas with no spaces, and 0 is not dropped. A
      // single value uses "=" instead of IN.
      assertEquals(" cp.collectionType IN (4,1,0) ",
            BibMasterSpecs.buildCollectionQueryClause("cp", new int[] {
                  4,
                  1,
                  0 }));

      // bad data, normalize into nothing
      assertEquals("", BibMasterSpecs.buildCollectionQueryClause("cp", null));
      // A null or empty array gives an empty string, so no condition is added.
      assertEquals("", BibMasterSpecs.buildCollectionQueryClause("cp", new int[0]));

      // library and media
      assertEquals(
            " collectionType IN (0,2) ",
            BibMasterSpecs.buildCollectionQueryClauseForLibAndMedia());
   }

   /**
    * Fixed mapping from collection type to barcode type: 4→4, 0→2, 2→2, 1→3, 3→0.
    */
   public void testGetBarcodeTypeForCollectionType() throws Exception {
      assertEquals(4,
            BibMasterSpecs.getBarcodeTypeForCollectionType(4));
      assertEquals(2,
            BibMasterSpecs.getBarcodeTypeForCollectionType(0));
      assertEquals(2,
            BibMasterSpecs.getBarcodeTypeForCollectionType(2));
      assertEquals(3,
            BibMasterSpecs.getBarcodeTypeForCollectionType(1));
      assertEquals(0,
            BibMasterSpecs.getBarcodeTypeForCollectionType(3));
   }

   public void testBibMasterImageOptions() throws Exception {
      TestBib tb = new TestBib();
      try {
         setup.add(tb);
         BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
         //test image caption
         AutoEntityTestHelper.autoTestStringField(setup.getConnection(),
               bm, bm.getBibID(), null, true, new Integer(40),
               "BibMaster", "BibID", "ImageCaption", "ImageCaption", true);
         //test file name
         AutoEntityTestHelper.autoTestStringField(setup.getConnection(),
               bm, bm.getBibID(), null, true, new Integer(40),
               "BibMaster", "BibID", "ImageFilename", "ImageFilename", true);
      } finally {
       setup.remove(tb);
      }
   }
   
   /**
    * Runs with no container transaction context. The direct SQL deletes and the entity lookups
    * below do not share one transaction.
    */
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testBibMasterIncludesSubTables() throws Exception {
      TestBib testBib = new TestBib();
      TestTextbook testTextbook = new TestTextbook();
      TestAsset testAsset = TestAsset.getInstance();
      try { 
         setup.trackAdds();
         setup.add(testBib);
         setup.add(testTextbook);
         setup.add(testAsset);
         
         // A bib of each kind has exactly one sub-table row. The getters for the other two kinds
         // return null.
         BibMaster bibMaster = BibMaster.findByPrimaryKey(testBib.ID);
         BibLibrary bibLibrary = bibMaster.getBibLibrary();
         assertNotNull("bibLibrary should not be null", bibLibrary);
         assertEquals("Library bibID should equal BibMaster bibID", bibMaster.getBibID(), bibLibrary.getBibID());
         assertNull("Textbook should be null", bibMaster.getBibTextbook());
         assertNull("Asset should be null", bibMaster.getBibAsset());
         
         bibMaster = BibMaster.findByPrimaryKey(testTextbook.ID);
         BibTextbook bibTextbook = bibMaster.getBibTextbook();
         assertNotNull("Textbook should not be null", bibTextbook);
         assertEquals("Textbook bibID should equal BibMaster bibID", bibMaster.getBibID(), bibTextbook.getBibID());
         assertNull("Library should be null", bibMaster.getBibLibrary());
         assertNull("Asset should be null", bibMaster.getBibAsset());
         
         bibMaster = BibMaster.findByPrimaryKey(testAsset.getBibID());
         BibAsset bibAsset = bibMaster.getBibAsset();
         assertNotNull("Asset should not be null", bibAsset);
         assertEquals("Asset bibID should equal BibMaster bibID", bibMaster.getBibID(), bibAsset.getBibID());
         assertNull("Textbook should be null", bibMaster.getBibTextbook());
         assertNull("Library should be null", bibMaster.getBibLibrary());
         
         // After its sub-table row is deleted, the matching getter must throw BaseException rather
         // than return null. This tells a missing row apart from a bib of another kind. The caches
         // are invalidated after the lookup and before the getter, so the deleted row is not
         // served from cache.
         DbUtil.executeUpdate(setup.getConnection(), "delete from bibLibrary where bibID = " + testBib.ID);
         bibMaster = BibMaster.findByPrimaryKey(testBib.ID);
         EJBHelper.invalidateEntityCache(BibLibrary.class);
         EJBHelper.invalidateEntityCache(BibMaster.class);
         try {
            bibLibrary = bibMaster.getBibLibrary();
            fail("BaseException expected looking up library");
         } catch (BaseException b) {}
         
         DbUtil.executeUpdate(setup.getConnection(), "delete from bibTextbook where bibID = " + testTextbook.ID);
         bibMaster = BibMaster.findByPrimaryKey(testTextbook.ID);
         EJBHelper.invalidateEntityCache(BibTextbook.class);
         EJBHelper.invalidateEntityCache(BibMaster.class);
         try {
            bibTextbook = bibMaster.getBibTextbook();
            fail("BaseException expected looking up textbook");
         } catch (BaseException b) {}
         
         DbUtil.executeUpdate(setup.getConnection(), "delete from bibAsset where bibID = " + testAsset.getBibID());
         bibMaster = BibMaster.findByPrimaryKey(testAsset.getBibID());
         EJBHelper.invalidateEntityCache(BibAsset.class);
         EJBHelper.invalidateEntityCache(BibMaster.class);
         try {
            bibAsset = bibMaster.getBibAsset();
            fail("BaseException expected looking up asset");
         } catch (BaseException b) {}
      } finally {
         setup.removeAdds();
      }
   }

   public void testLibraryValue() throws Exception {
      TestBib bib = new TestBib();
      try {
         setup.add(bib);
         BibMaster bm = BibMaster.findByPrimaryKey(bib.ID);
         // The value object carries the nested BibLibrary values next to the BibMaster ones.
         BibMasterVO vo = BibMaster.getVO(bm.getBibID());
         assertEquals("title from bibmaster", bib.title, vo.getTitle());
         assertEquals("temporary from biblibrary", false, vo.getBibLibraryValue().getTemporary());

         // A change made only in the nested library value must reach the BibLibrary row through
         // merge on the BibMaster.
         vo.getBibLibraryValue().setTemporary(true);
         vo.merge(bm);
         // The returned entity replaces bm, so later use refers to the written instance.
         bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
          
         BibLibrary bibLib = (BibLibrary) EJBHelper.findByPK(BibLibrary.class, bib.ID);
         assertTrue("temporary", bibLib.getTemporary());
         
      } finally {
         setup.remove(bib);
      }
   }

}

package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;

import javax.ejb.FinderException;

/**
 * Server-side tests of the BibMaster finder methods. Each test stores bib records, then runs a
 * finder with an unsaved query record and checks whether a match is found.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
   private static EntityTestSetup setup = null;

   /**
    * Three stored records each carry only one standard number: LCCN, ISBN or ISSN. The query
    * carries all three. The test expects the record with the LCCN to be returned.
    */
   public void testFindByStdNumberOnlyForLexileAllianceReconOnly_AllTagTypes() throws Exception
   {
      TestSiteMedia mediaSite = new TestSiteMedia();
      BibMarc marc1 = null;
      BibMarc marc2 = null;
      BibMarc marc3 = null;
      BibMarc marcAllMatch = null;
      BibMaster bib = null;
      SubfieldTag tag = null;
      SubfieldTag isbnTag = null;
      SubfieldTag lccnTag = null;
      SubfieldTag issnTag = null;
      Subfield sub = null;
      // Inside this method, ISBN, ISSN and LCCN name these String locals rather than the imported
      // classes, because a variable hides a type with the same simple name.
      String ISBN = "1-893115-02-X";
      String ISSN = "0046-225x";
      String LCCN = "2004-065478";
      Long lccnBibID = null;
      
      TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());
      
      try
      {
         // Tracking starts before the first add so that removeAdds in the finally block covers the
         // site, the bibs and the property added below.
         setup.trackAdds();
         
         setup.add(mediaSite);
         
          // BibMarc #1
         marc1 = new BibMarc();
         marc1.setMaterialType(2);

         // create the field tag for the title
         tag = marc1.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', RandomHelper.getTitle());
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marc1.addTag(tag);

         // create the field tag for the author
         tag = marc1.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', RandomHelper.getAuthor());
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marc1.addTag(tag);
         
         // create the field tag for the LCCN
         lccnTag = marc1.createSubfieldTag(10, ' ', ' ', new Subfield('a', LCCN));
         
         // add the field to the marc record
         marc1.addTag(lccnTag);
         
         // Only this record's ID is kept, because the assertion compares the finder's result
         // against it.
         lccnBibID = setup.addBib(mediaSite.getSiteID(), marc1);
         
          // BibMarc #2
          marc2 = new BibMarc();
          marc2.setMaterialType(2);

          // create the field tag for the title
          tag = marc1.createSubfieldTag(245, '0', '0');
          
          // create the subfields and add them to the tag
          sub = new Subfield('a', RandomHelper.getTitle());
          tag.addSubfield(sub);
          
          // add the field tag to the marc record object
          marc2.addTag(tag);

          // create the field tag for the author
          tag = marc1.createSubfieldTag(100, '0', '0');
          
          // create the subfields and add them to the tag
          sub = new Subfield('a', RandomHelper.getAuthor());
          tag.addSubfield(sub);
          
          // add the field to the marc record
          marc2.addTag(tag);
          
          // create the field tag for the ISBN
          isbnTag = marc2.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));
          
          // add the field to the marc record
          marc2.addTag(isbnTag);
          
          // This ID is not kept. The record only competes with the LCCN record through the shared
          // ISBN.
          setup.addBib(mediaSite.getSiteID(), marc2);

           // BibMarc #3
          marc3 = new BibMarc();
          marc3.setMaterialType(2);

          // create the field tag for the title
          tag = marc1.createSubfieldTag(245, '0', '0');
          
          // create the subfields and add them to the tag
          sub = new Subfield('a', RandomHelper.getTitle());
          tag.addSubfield(sub);
          
          // add the field tag to the marc record object
          marc3.addTag(tag);

          // create the field tag for the author
          tag = marc1.createSubfieldTag(100, '0', '0');
          
          // create the subfields and add them to the tag
          sub = new Subfield('a', RandomHelper.getAuthor());
          tag.addSubfield(sub);
          
          // add the field to the marc record
          marc3.addTag(tag);

          // create the field tag for the ISSN
          issnTag = marc3.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));
          
          // add the field to the marc record
          marc3.addTag(issnTag);
          
          // This ID is not kept either. The record only competes through the shared ISSN.
          setup.addBib(mediaSite.getSiteID(), marc3);
          
         // The property is added only after all three records are stored, so it is in effect for
         // the lookup but not for the adds.
         setup.add(awolProperty);
         
         // This record is never stored. It is only the query.
         marcAllMatch = new BibMarc();
         marcAllMatch.setMaterialType(2);

         // create the field tag for the title
         tag = marcAllMatch.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', RandomHelper.getTitle());
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcAllMatch.addTag(tag);

         // create the field tag for the author
         tag = marcAllMatch.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', RandomHelper.getAuthor());
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marcAllMatch.addTag(tag);

         // create the field tag for the ISBN
         isbnTag = marcAllMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));
         
         // create the field tag for the LCCN
         lccnTag = marcAllMatch.createSubfieldTag(10, ' ', ' ', new Subfield('a', LCCN));

         // create the field tag for the ISSN
         issnTag = marcAllMatch.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));
         
         // add the field to the marc record
         marcAllMatch.addTag(isbnTag);
         marcAllMatch.addTag(lccnTag);
         marcAllMatch.addTag(issnTag);
         
         try 
         {
            bib = BibMaster.findByStdNumberOnlyForLexileAllianceReconOnly(marcAllMatch);
         }
         catch (FinderException fe)
         {
            fail("oops, should have found it");
         }
         // Although the ISBN and ISSN records also share a number with the query, the test expects
         // the LCCN record to win.
         assertEquals("Wrong BibID", lccnBibID, bib.getBibID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * The stored record has the title, the author, an ISBN and an ISSN. Queries must match both
    * title and author. A match on only one of them must find nothing.
    */
   public void testFindByTitleAndAuthorOnlyForLexileAllianceReconOnly() throws Exception
   {
      TestSiteMedia mediaSite = new TestSiteMedia();
      BibMarc marc = null;
      BibMarc marcTitleAuthorMatch = null;
      BibMarc marcTitleMatchAuthorNo = null;
      BibMarc marcTitleNoMatchAuthorMatch = null;
      BibMaster bib = null;
      SubfieldTag tag = null;
      SubfieldTag isbnTag = null;
      SubfieldTag issnTag = null;
      Subfield sub = null;
      String ISBN = "1-893115-02-X";
      String ISSN = "0046-225x";
      // The random suffix keeps the title unique, so no record left from other runs can match on
      // title.
      String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
      String TEST_AUTHOR = RandomHelper.getAuthor();
      
      TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());
      
      try
      {
         setup.trackAdds();
         
         setup.add(mediaSite);
         
          // BibMaster 1
         marc = new BibMarc();
         marc.setMaterialType(2);

         // create the field tag for the title
         tag = marc.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marc.addTag(tag);

         // create the field tag for the author
         tag = marc.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_AUTHOR);
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marc.addTag(tag);

         // create the field tag for the ISBN
         isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));
         
         // add the field to the marc record
         marc.addTag(isbnTag);

         // create the field tag for the ISSN
         issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));
         
         // add the field to the marc record
         marc.addTag(issnTag);
         
         setup.addBib(mediaSite.getSiteID(), marc);
         
         setup.add(awolProperty);

         // Test 1
         marcTitleAuthorMatch = new BibMarc();
         marcTitleAuthorMatch.setMaterialType(2);

         // create the field tag for the title
         tag = marcTitleAuthorMatch.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcTitleAuthorMatch.addTag(tag);

         // create the field tag for the author
         tag = marcTitleAuthorMatch.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_AUTHOR);
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marcTitleAuthorMatch.addTag(tag);
         
         // create the field tag for the ISBN
         isbnTag = marcTitleAuthorMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', RandomHelper.getISBN()));
         
         // add the field to the marc record
         marcTitleAuthorMatch.addTag(isbnTag);
         
         try 
         {
            bib = BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleAuthorMatch, (Long)null, 2);
            // In this test a null result counts as "not found", just like a FinderException.
            if(null == bib)
               fail("oops, should have found the record");
         }
         catch (FinderException fe)
         {
            fail("oops, should have found it");
         }
         
         // Test 2
         marcTitleMatchAuthorNo = new BibMarc();
         marcTitleMatchAuthorNo.setMaterialType(2);

         // create the field tag for the title
         tag = marcTitleMatchAuthorNo.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcTitleMatchAuthorNo.addTag(tag);

         // create the field tag for the author
         tag = marcTitleMatchAuthorNo.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', RandomHelper.getAuthor());
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marcTitleMatchAuthorNo.addTag(tag);
         
         try 
         {
            bib = BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleMatchAuthorNo, (Long)null, 2);
            // Either a null result or a FinderException passes here. Only a non-null result fails.
            if(null != bib)
               fail("oops, should have NOT found the record");
         }
         catch (FinderException fe)
         {
         }
         
         // Test 3 (reverse of #2 above)
         marcTitleNoMatchAuthorMatch = new BibMarc();
         marcTitleNoMatchAuthorMatch.setMaterialType(2);

         // create the field tag for the title
         tag = marcTitleNoMatchAuthorMatch.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', RandomHelper.getTitle());
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcTitleNoMatchAuthorMatch.addTag(tag);

         // create the field tag for the author
         tag = marcTitleNoMatchAuthorMatch.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_AUTHOR);
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marcTitleNoMatchAuthorMatch.addTag(tag);
         
         try 
         {
            bib = BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleNoMatchAuthorMatch, (Long)null, 2);
            if(null != bib)
               fail("oops, should have NOT found the record");
         }
         catch (FinderException fe)
         {
         }             
         
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * The stored record has a title and no author tag. A query with an author must not match it. A
    * query with the title alone must match it.
    */
   public void testFindByTitleAndAuthorOnlyForLexileHasNotAuthor() throws Exception
   {
      TestSiteMedia mediaSite = new TestSiteMedia();
      BibMarc marc = null;
      BibMarc marcTitleAuthorMatch = null;
      BibMarc marcTitleMatchAuthorNo = null;
      SubfieldTag tag = null;
      SubfieldTag isbnTag = null;
      SubfieldTag issnTag = null;
      Subfield sub = null;
      String ISBN = "1-893115-02-X";
      String ISSN = "0046-225x";
      TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());
      String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
      String TEST_AUTHOR = RandomHelper.getAuthor();
      
      try
      {
         setup.trackAdds();
         
         setup.add(mediaSite);
         
          // BibMaster 1
         marc = new BibMarc();
         marc.setMaterialType(2);

         // create the field tag for the title
         tag = marc.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marc.addTag(tag);
         
         // create the field tag for the ISBN
         isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));
         
         // add the field to the marc record
         marc.addTag(isbnTag);

         // create the field tag for the ISSN
         issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));
         
         // add the field to the marc record
         marc.addTag(issnTag);
         
         // No author tag was added to this record, which is the case this test checks.
         setup.addBib(mediaSite.getSiteID(), marc);
         
         setup.add(awolProperty);

         // Test 1
         marcTitleAuthorMatch = new BibMarc();
         marcTitleAuthorMatch.setMaterialType(2);

         // create the field tag for the title
         tag = marcTitleAuthorMatch.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcTitleAuthorMatch.addTag(tag);

         // create the field tag for the author
         tag = marcTitleAuthorMatch.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_AUTHOR);
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marcTitleAuthorMatch.addTag(tag);
         
         // create the field tag for the ISBN
         isbnTag = marcTitleAuthorMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', RandomHelper.getISBN()));
         
         // add the field to the marc record
         marcTitleAuthorMatch.addTag(isbnTag);
         
         try 
         {
            // The return value is ignored. Here only a FinderException counts as "not found", so a
            // null return would also pass.
            BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleAuthorMatch, (Long)null, 2);
            fail("oops, should not have have found the record");
         }
         catch (FinderException fe)
         {
         }
         
         // Test 2
         marcTitleMatchAuthorNo = new BibMarc();
         marcTitleMatchAuthorNo.setMaterialType(2);

         // create the field tag for the title
         tag = marcTitleMatchAuthorNo.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcTitleMatchAuthorNo.addTag(tag);

         try 
         {
            // The query has only a title, like the stored record. Only a FinderException fails
            // this step. A null return is not checked.
            BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleMatchAuthorNo, (Long)null, 2);
         }
         catch (FinderException fe)
         {
            fail("oops, should have found the record");
         }
      }
      finally
      {
         setup.removeAdds();
      }      
   }
   
   /**
    * This is the opposite of the test above. The stored record has an author tag. A query with the
    * matching author must find it. A query with no author must not.
    */
   public void testFindByTitleAndAuthorOnlyForLexileHasAuthor() throws Exception
   {
      TestSiteMedia mediaSite = new TestSiteMedia();
      BibMarc marc = null;
      BibMarc marcTitleAuthorMatch = null;
      BibMarc marcTitleMatchAuthorNo = null;
      SubfieldTag tag = null;
      SubfieldTag isbnTag = null;
      SubfieldTag issnTag = null;
      SubfieldTag authorTag = null;
      Subfield sub = null;
      String ISBN = "1-893115-02-X";
      String ISSN = "0046-225x";
      String TEST_TITLE = "The Test Std Num Only 4 Lexile Recon Only Rules" + RandomHelper.getChars(5);
      String TEST_AUTHOR = RandomHelper.getAuthor();
      
      TestSystemProperty awolProperty = new TestSystemProperty("AWOL_EMULATION", Boolean.TRUE.toString());

      try
      {
         setup.trackAdds();
         
         setup.add(mediaSite);
         
          // BibMaster 1
         marc = new BibMarc();
         marc.setMaterialType(2);

         // create the field tag for the title
         tag = marc.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marc.addTag(tag);
         
         // create the field tag for the ISBN
         isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN));
         
         // add the field to the marc record
         marc.addTag(isbnTag);

         // create the field tag for the ISSN
         issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN));
         
         // add the field to the marc record
         marc.addTag(issnTag);

         // The stored author tag uses blank indicators, while the query's author tag below uses
         // '0','0'. Test 1 still expects a match.
         authorTag = BibMarc.createNewSubFieldTag(100, ' ', ' ', 'a', TEST_AUTHOR);
         
         // add the field to the marc record
         marc.addTag(authorTag);
                  
         setup.addBib(mediaSite.getSiteID(), marc);
         
         setup.add(awolProperty);

         // Test 1
         marcTitleAuthorMatch = new BibMarc();
         marcTitleAuthorMatch.setMaterialType(2);

         // create the field tag for the title
         tag = marcTitleAuthorMatch.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcTitleAuthorMatch.addTag(tag);

         // create the field tag for the author
         tag = marcTitleAuthorMatch.createSubfieldTag(100, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_AUTHOR);
         tag.addSubfield(sub);
         
         // add the field to the marc record
         marcTitleAuthorMatch.addTag(tag);
         
         // create the field tag for the ISBN
         isbnTag = marcTitleAuthorMatch.createSubfieldTag(20, ' ', ' ', new Subfield('a', RandomHelper.getISBN()));
         
         // add the field to the marc record
         marcTitleAuthorMatch.addTag(isbnTag);
         
         try 
         {
            // Only a FinderException fails this step. The return value is not checked.
            BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleAuthorMatch, (Long)null, 2);
         }
         catch (FinderException fe)
         {
            fail("oops, should not have found the record with author");
         }

         // Test 2
         marcTitleMatchAuthorNo = new BibMarc();
         marcTitleMatchAuthorNo.setMaterialType(2);

         // create the field tag for the title
         tag = marcTitleMatchAuthorNo.createSubfieldTag(245, '0', '0');
         
         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);
         
         // add the field tag to the marc record object
         marcTitleMatchAuthorNo.addTag(tag);
         
         // A query without an author tag must throw FinderException here. Returning normally, even
         // with null, fails the test.
         try 
         {
            BibMaster.findByTitleAndAuthorOnlyForLexileAllianceReconOnly(marcTitleMatchAuthorNo, (Long)null, 2);
            fail("oops, should not match lexile with an author tag");
         }
         catch (FinderException fe)
         {
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Two records share the same title but carry different ISSNs. With a year threshold of 0,
    * relaxed matching must not pair them.
    */
   public void testFindByRelaxedMatchingRulesUsingDifferentIssns() throws Exception
   {
      Long bibID = null;
      BibMarc marc = null;
      SubfieldTag tag = null;
      SubfieldTag issnTag = null;
      Subfield sub = null;
      // The random suffix keeps the title unique, so only the record stored here can share it.
      String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);

      try
      {
         marc = new BibMarc();
         marc.setMaterialType(2);

         // create the field tag for the title
         tag = marc.createSubfieldTag(245, '0', '0');

         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);

         // add the field tag to the marc record object
         marc.addTag(tag);

         // create the field tag for the ISSN
         issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "07401590"));

         // add the field to the marc record
         marc.addTag(issnTag);

         // This record uses setup's own site, and no tracking is started. It is removed explicitly
         // in the finally block instead of by removeAdds.
         bibID = setup.addBib(setup.getSiteID(), marc);


         // The second record is never stored. It serves only as the query against the first.
         marc = new BibMarc();
         marc.setMaterialType(2);

         // create the field tag for the title
         tag = marc.createSubfieldTag(245, '0', '0');

         // create the subfields and add them to the tag
         sub = new Subfield('a', TEST_TITLE);
         tag.addSubfield(sub);

         // add the field tag to the marc record object
         marc.addTag(tag);

         // create the field tag for the ISSN
         issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0046-225x"));

         // add the field to the marc record
         marc.addTag(issnTag);

         // matching with a year threshold of 0 must fail - both titles contain different ISSNs
         try
         {
            BibMaster.findByRelaxedMatchingRules(marc, null, 0);
            fail("Both titles containing different ISSNs should not match.");
         }
         catch (FinderException fe)
         {
         }
      }
      finally
      {
         // Only the stored record needs removing. The query record was never saved.
         TestBibHelper.removeBib(bibID);
      }
   }
}

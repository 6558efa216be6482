package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerTextbookContainer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;

import javax.ejb.FinderException;

/**
 * Server-side tests of BibMaster.findByTextbookMatchingRules_Asset under relaxed and strict rules.
 * Each test writes its own bibs and removes them in its finally block.
 */
@ServerSideTest
public final class BibMasterTest
    extends DestinyTestCase
{
    /**
     * Shared across tests and not assigned here; every test dereferences it first, so it must be
     * set before any test runs.
     */
    private static EntityTestSetup setup = null;

    public void testFindByTextbookMatchingRelaxed_Asset() throws Exception
    {
        try
        {
            // Start tracking before any record is created, so removeAdds in the finally block
            // deletes everything this test writes.
            setup.trackAdds();
            
            BibMaster bib;
            BibMaster bibTE;
            BibMaster foundBib;
            BibAssetXML xml;
            
            Long bibID = null;
            Long bibIDTE = null;
            
            // The random suffix keeps the title unique, so records left by other runs cannot
            // match.
            String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1" + RandomHelper.getChars(5);
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENT 1" + RandomHelper.getChars(5)+" Teacher Edition";
            String TEST_TK_ISBN = RandomHelper.getISBN();
            String ISBN_2 = RandomHelper.getISBN();
            
            TextbookMarc marcTE;
            
            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_ISBN },
                { "245", "a", TEST_TITLE } });
            marc.setMaterialType(6);
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            // Keep the instance returned by the forced write; later reads such as getBibAsset and
            // getBibID go through it.
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            
            BibAsset ba = bib.getBibAsset();
            // The textbook record gets status 0; the teacher edition below gets 1 and a parent
            // pointer to this bib.
            ba.setSupplementStatus(new Long(0));
            ba = (BibAsset)EJBHelper.updateAndForceWriteTestOnly(ba);
            bibID = bib.getBibID();
            
            // TE for the same title
            marcTE = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_TK_ISBN },
                    { "245", "a", TEST_TK_TITLE } });
                // The teacher edition uses material type 5 while the textbook uses 6; lookups for
                // it pass bibID as the parent and kit type 1.
                marcTE.setMaterialType(5);
                bibTE = BibMaster.createBibMaster(false, 4);
                bibTE.updateXmlData(ResourceManagerHelper.convertTextbookMarcToAssetXml(marcTE, rmtContainer));
                ba = bibTE.getBibAsset();
                
                ba.setSupplementStatus(new Long(1));
               
                // TE.parent = textbook title
                ba.setParentBibID(bibID);
                ba = (BibAsset)EJBHelper.updateAndForceWriteTestOnly(ba);
                bibIDTE = bibTE.getBibID();
                
            
            // should not match on the textbook if you exclude it
            try
            {
                // Arguments as used throughout: record, bib ID to exclude, strict flag, expected
                // parent bib ID, kit type. The only candidate is excluded here, so the finder must
                // throw FinderException.
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, bib.getBibID(), false,null, 0);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // should not match on the textbook if you exclude it with kit type
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, bibTE.getBibID(), false,bibID,1);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // should find the bib (any kit) - same
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());
            
            // should find the bib (teacher kit) - same with type
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, false,bibID,1);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());
            
            // should not find an item - type not set
            try
            {
                // No record here was set up to answer kit type 2, so this must throw.
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, false,bibID,2);
                fail("Should not find this bib ID - none are a kit");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // should not find record because parentBibID isn't the real parent
            try
            {
                // Any ID other than the real parent will do; with a bibID of 1200 this asks for
                // parent 1700, and the lookup must throw because the teacher edition's stored
                // parent is bibID.
                Long BOGUS_ID = new Long(bibID.longValue()+500);
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, false,BOGUS_ID, 1);
                fail("Should not find this bib ID - parent is bogus");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // recall - for teacher kit parentBibID is passed in
            // should match even without an ISBN since we are not using strict mode
            TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a", TEST_TITLE } });
            // The material type must equal the stored bib's type 6; otherwise the lookup would
            // miss on material type rather than on the missing ISBN.
            marcWithoutISBN.setMaterialType(6);
            
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcWithoutISBN, null, false,null,0);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());
            
            // teacher edition title without an ISBN
            TextbookMarc marcWithoutISBN_TK = setup.createTextbookMarc(new String[][] { { "245", "a", TEST_TK_TITLE } });
            marcWithoutISBN_TK.setMaterialType(5);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcWithoutISBN_TK, null, false,bibID, 1);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());
            // switch material type
            marc.setMaterialType(4);
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
                fail("Should not find this bib ID - material type does not match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // update the bib to the new material type - should match again
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("The bibs should be duplicates - title and material are the same", bibID,foundBib.getBibID());
            // The existing 020 tag is edited to carry ISBN_2, then the old 020 is removed and the
            // edited tag added back, so the search record ends with one 020 holding an ISBN the
            // stored bib never had.
            SubfieldTag tag = (SubfieldTag)marc.getTag(20);
            tag.addEditSubfield('a', ISBN_2);
            marc.deleteTag(20);
            marc.addTag(tag);
            // should not find a match on this ISBN
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
                fail("MARC has a different ISBN - shouldn't match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // remove ISBN and make sure we STILL find based on the exact title
            marc.deleteTag(20);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("Should match on exact record, one without ISBN", bibID, foundBib.getBibID());
            
        }
        finally
        {
            // Runs even when an assertion fails, so no test leaves bibs behind that could match in
            // later tests.
            setup.removeAdds();
        }
    }
    
    /**
     * Relaxed rules with two ISBNs on one bib: each ISBN alone must find it, and once both sides
     * drop the ISBN the title alone still does.
     */
    public void testFindByTextbookMatchingRelaxedMultipleISBNs_Asset() throws Exception
    {
        
        try 
        {
            setup.trackAdds();
            // The two ISBNs go into two separate 020 tags on one record.
            String[] testISBNs = RandomHelper.getISBNs(2);
            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", testISBNs[0] },
                { "20", "a", testISBNs[1] }, { "245", "a", RandomHelper.getTitle() } });

            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc,rmtContainer);
            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);            
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            
            Long bibID = bib.getBibID();   
            BibMaster bmMatch;
            
            // check each ISBN is set - make sure each works
            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[0]));
            // This is the same object as marc, not a copy, so every later deleteTag and addTag on
            // marc also changes marc2; by the final lookup it holds no 020 tag at all.
            TextbookMarc marc2 = marc;
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());
            
            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[1]));
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, false,null,0);
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());
            
            // Removing the ISBN and then rewriting the bib from this record leaves both the stored
            // bib and marc2 without an ISBN; relaxed matching must still find the bib by title.
            marc.deleteTag(20, true);
            // should STILL match on the title without any ISBN
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc2,null, false,null,0);
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());
        }
        
        finally
        {
            setup.removeAdds();            
        }
     
    }
    
    /**
     * Test for the strict matching rules
     * see also testFindByTextbookMatchingRelaxed_Asset
     * @throws Exception 
     */
    public void testFindByTextbookMatchingStrict_Asset() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            BibMaster bib;
            BibMaster bibTE;
            BibMaster foundBib;
            BibAssetXML xml;
            
            Long bibID = null;
            Long bibIDTE = null;
            
            String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "A Test Strict Rules" + RandomHelper.getChars(5)+" Teacher Edition";
            String TEST_TK_ISBN = RandomHelper.getISBN();
            String ISBN_2 = RandomHelper.getISBN();
            
            TextbookMarc marcTE;
            
            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_ISBN },
                    { "245", "a", TEST_TITLE } });
                marc.setMaterialType(6);
                ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
                xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
                bib = BibMaster.createBibMaster(false, 4);
                bib.updateXmlData(xml);
                bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
                
                BibAsset ba = bib.getBibAsset();
                ba.setSupplementStatus(new Long(0));
                ba = (BibAsset)EJBHelper.updateAndForceWriteTestOnly(ba);
                bibID = bib.getBibID();
                
                // TE for the same title
                marcTE = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_TK_ISBN },
                    { "245", "a", TEST_TK_TITLE } });
                marcTE.setMaterialType(5);
                bibTE = BibMaster.createBibMaster(false, 4);
                bibTE.updateXmlData(ResourceManagerHelper.convertTextbookMarcToAssetXml(marcTE, rmtContainer));
                ba = bibTE.getBibAsset();
                
                ba.setSupplementStatus(new Long(1));
               
                // TE.parent = textbook title
                ba.setParentBibID(bibID);
                ba = (BibAsset)EJBHelper.updateAndForceWriteTestOnly(ba);
                bibIDTE = bibTE.getBibID();
                
            // should not match on the textbook if you exclude it
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, bib.getBibID(), true ,null, 0);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // should not match on the textbook if you exclude it with kit type
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, bibTE.getBibID(), true ,bibID,1);
                fail("Should not find this bib ID - we excluded it");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
        
            // should not find the textbook when a parent is passed in
            try
            {
                // Under strict rules, passing a parent bib ID rules out the textbook, which has no
                // parent set.
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,bibID, 0);
                fail("Should not find this bib ID - we sent in a parent");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            // should find the bib (any kit) - same
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
            assertEquals("The bibs should be duplicates", bibID, foundBib.getBibID());
            
            // should find the bib (teacher kit) - same with type
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, true ,bibID,1);
            assertEquals("The bibs should be duplicates", bibIDTE, foundBib.getBibID());
            
            // should not find an item - type not set
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, true ,bibID,2);
                fail("Should not find this bib ID - none are a kit");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // should not find record because parentBibID isn't the real parent
            try
            {
                // Same as the relaxed test: bibID + 500 is not the stored parent, so the lookup
                // must throw.
                Long BOGUS_ID = new Long(bibID.longValue()+500);
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcTE, null, true ,BOGUS_ID, 1);
                fail("Should not find this bib ID - parent is bogus");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            // should not find a match without an ISBN
            TextbookMarc marcWithoutISBN = setup.createTextbookMarc(new String[][] { { "245", "a", TEST_TITLE } });
            // Strict rules need an ISBN; a title match alone must not return the bib.
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marcWithoutISBN, null, true ,null,0);
                fail("Should not find a blank ISBN");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // switch material type
            marc.setMaterialType(4);
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
                fail("Should not find this bib ID - material type does not match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
            // update the bib to the new material type - should match again
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
            assertEquals("The bibs should be duplicates - title and material are the same", bibID,foundBib.getBibID());
            SubfieldTag tag = (SubfieldTag)marc.getTag(20);
            tag.addEditSubfield('a', ISBN_2);
            marc.deleteTag(20);
            marc.addTag(tag);
            // should not find a match on this ISBN
            try
            {
                foundBib = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true ,null,0);
                fail("MARC has a different ISBN - shouldn't match");
            }
            catch (FinderException fe)
            {
              // this is just fine
            }
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Titles that differ only in their final character must not match under strict rules.
     */
    public void testFindByTextbookMatchingStrict_MaxLength_Asset() throws Exception
    {
        try
        {
            // the titles are the same for the first 80 characters and differ after that
            setup.trackAdds();

            // Both titles are 78 characters long and identical except the last one ("6" against
            // "7"), so only a comparison of the full title can tell them apart.
            String TEST_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123456";
            String TEST_ISBN = RandomHelper.getISBN();
            String TEST_TK_TITLE = "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123457";
            String TEST_TK_ISBN = RandomHelper.getISBN();

            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_ISBN },
                    { "245", "a", "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123456" } });
            marc.setMaterialType(6);
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null, null, null, null, null, null, null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);

            BibAsset ba = bib.getBibAsset();
            ba.setSupplementStatus(new Long(0));
            ba = (BibAsset)EJBHelper.updateAndForceWriteTestOnly(ba);
            Long bibID = bib.getBibID();


            TextbookMarc marcTE = setup.createTextbookMarc(new String[][] { { "20", "a", TEST_TK_ISBN },
                { "245", "a", "HIDDEN BY TIME SEEING THE PHYSICAL WORLD WITH HIGH SPEED CAMERAS EVENTS 123457" } });
            marcTE.setMaterialType(5);


            BibAssetXML xml1 = ResourceManagerHelper.convertTextbookMarcToAssetXml(marcTE, rmtContainer);
            BibMaster bibTE = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml1);
            bibTE = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bibTE);
            ba = bibTE.getBibAsset();// bibTE
            ba.setSupplementStatus(new Long(0));
            ba.setParentBibID(bibID);// bibTE parent
            ba = (BibAsset)EJBHelper.updateAndForceWriteTestOnly(ba);
            Long bibIDTE = bib.getBibID();

            // should not find a match - title is longer than 80 char
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(marc, bibID, true, null, 0);
                fail("Should not find either - title length is greater than 80 and will not match and bibID is ignored");
            }
            catch (FinderException fe)
            {
                // this is just fine
            }

            
            // should not match on a title that differs only past 80 char
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(marcTE, bibIDTE, true, bibID, 1);
                fail("Should not find this bib ID - title shouldnt match even past 80 char");
            }
            catch (FinderException fe)
            {
                // this is just fine
            }

        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Strict counterpart: each ISBN alone matches, but once the ISBN is gone no match is allowed.
     */
    public void testFindByTextbookMatchingStrictMultipleISBNs_Asset() throws Exception
    {    
        try 
        {
            setup.trackAdds();
            String[] testISBNs = RandomHelper.getISBNs(2);
            TextbookMarc marc = setup.createTextbookMarc(new String[][] { { "20", "a", testISBNs[0] },
                { "20", "a", testISBNs[1] }, { "245", "a", RandomHelper.getTitle() } });

            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc,rmtContainer);
            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);            
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            
            Long bibID = bib.getBibID();   
            BibMaster bmMatch;
            
            // check each ISBN is set - each will match
            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[0]));
            // Same object as marc, not a copy; once the 020 tags are deleted below, marc2 carries
            // no ISBN, and the final strict lookup relies on that.
            TextbookMarc marc2 = marc;
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true, null, 0);
            
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());
            
            marc.deleteTag(20, true);
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', 'a', testISBNs[1]));
            bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc, null, true, null, 0);
            assertEquals("Wrong Bib", bibID, bmMatch.getBibID());
            
            // As in the relaxed test, both sides lose their ISBN here; under strict rules a record
            // with no ISBN must not match.
            marc.deleteTag(20, true);
            // should NO LONGER MATCH because marc2 has no ISBN to match
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(marc, rmtContainer);
            bib.updateXmlData(xml);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            
            try
            {
                bmMatch = BibMaster.findByTextbookMatchingRules_Asset(marc2,null, true,null,0);
                fail("Should not find");
            }
            catch (FinderException f)
            {
                // correct
            }
            


        }
        
        finally
        {
            setup.removeAdds();
        }
    } 
    
    /**
     * An exact title with a conflicting ISBN must match under neither rule set.
     */
    public void testFindDuplicateTitleDoesNotMatchOnATitleWithAnISBN_Asset() throws Exception
    {
        try 
        {
            setup.trackAdds();
            
            BibAssetXML xml;
            BibMaster bib;
            SubfieldTag tag;
            Subfield sub;
            
            String MATCHING_TITLE = "Test Find Duplicate" + RandomHelper.getChars(5);
            
            TextbookMarc perfectMarc;
            
            perfectMarc = new TextbookMarc(2);
            tag = perfectMarc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', MATCHING_TITLE);
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);
            tag = perfectMarc.createSubfieldTag(20, '0', '0');
            sub = new Subfield('a', RandomHelper.getISBN());
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);
            ResourceManagerTextbookContainer rmtContainer = new ResourceManagerTextbookContainer(null,null,null,null,null,null,null);
            xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(perfectMarc,rmtContainer);
            bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            
            // now try to find a match with a changed ISBN - should not match
            perfectMarc = new TextbookMarc(2);
            tag = perfectMarc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a', MATCHING_TITLE);
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);
            tag = perfectMarc.createSubfieldTag(20, '0', '0');
            sub = new Subfield('a', "0-937175-59-5");
            tag.addSubfield(sub);
            perfectMarc.addTag(tag);
            
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(perfectMarc,null, true,null,0);
                fail("Expected an exception");
            }
            catch (FinderException fex)
            {
                // this is fine
            }
            
            // relaxed rules should not match either
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(perfectMarc, null, false, null, 0);
                fail("Expected an exception");
            }
            catch (FinderException fex)
            {
                // this is fine
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }
}

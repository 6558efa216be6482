package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

/**
 * Server-side tests of the BibMaster finders. Each test creates the bibs it searches for and
 * removes them in a finally block, so no test depends on data left behind by another. Random
 * suffixes on titles keep new bibs from colliding with existing records.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
    /**
     * Shared by every test in the class. It supplies the site ID, adds bibs, and undoes tracked
     * adds through trackAdds/removeAdds.
     */
    private static EntityTestSetup setup = null;

    /**
     * This tests that when calling findByStrictMatchingRules, if there are
     *    multiple standard numbers encountered, it correctly processes
     *    them and match against at least one.  For example: the bib
     *    has has several lccns in it: aaa, bbb and ccc.  Searching
     *    for ddd, eee and bbb should find the Bib because at least one
     *    of the standard numbers find a match.
     */
    public void testMultipleStandardNumberMatching() throws Exception
    {
        Long bibID = null;
        Long bibID1 = null;
        BibMarc marc = null;
        try
        {
            //add some lccn's to find
            marc = new BibMarc();
            marc.setMaterialType(6);
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            Subfield sub = new Subfield('a',"Test Multiple LCCN Tag");
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            SubfieldTag tag10 = marc.createSubfieldTag(10, ' ', ' ');
            sub = new Subfield('a',"  12-345638");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            bibID = this.setup.addBib(this.setup.getSiteID(), marc);

            //remove the lccn tag
            marc.deleteTag(marc.getTag(10));
            
            //add several new lccn tags
            sub = new Subfield('a',"  12-345678");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            tag10 = marc.createSubfieldTag(10, ' ', ' ');
            sub = new Subfield('a',"  12-345638");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            
            //test to see if we can find this one again.
            BibMaster foundBib = BibMaster.findByRelaxedMatchingRules(marc, null ,0);
            assertEquals("marc and bib have same lccn but different when not normalized - should match",bibID,foundBib.getBibID());
            
            
            //Now create a MARC record which should match on LCCN, ISBN, and ISSN
            marc = new BibMarc();
            marc.setMaterialType(6);
            tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',"Test Multiple LCCN Tag");
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            // These indicators differ from the first record's blank ones, so the match cannot
            // depend on indicator values.
            marc.addTag(marc.createSubfieldTag(10, '0', '0', new Subfield('a', "12-345678")));
            marc.addTag(marc.createSubfieldTag(20, '0', '0', new Subfield('a', "0-345-35145-2")));
            marc.addTag(marc.createSubfieldTag(22, '0', '0', new Subfield('a', "0046-225x")));
            bibID1 = this.setup.addBib(this.setup.getSiteID(), marc);
            
            //Now add non-matching values alongside the existing ones
            marc.addTag(marc.createSubfieldTag(10, '0', '0', new Subfield('a', "Blah")));
            marc.addTag(marc.createSubfieldTag(20, '0', '0', new Subfield('a', "Blah")));
            marc.addTag(marc.createSubfieldTag(22, '0', '0', new Subfield('a', "Blah")));
            foundBib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("multiple standard numbers should still result in match",bibID1, foundBib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID1);
        }
    }

    /**
     * Verifies that strict matching finds a bib with the same LCCN even
     * when the title's non-filing indicator differs.
     */
    public void testFindByStrictMatchingRulesLCCNUseLooseMatching()
        throws Exception
    {
        Long bibID = null;
        BibMarc marc = null;
        final String TEST_TITLE = "The Test Strict Rules"
            + RandomHelper.getChars(5);
        
        BibMaster bib = null;

        try
        {
            marc = new BibMarc(2);
            SubfieldTag tag10 = marc.createSubfieldTag(10, ' ', ' ');
            Subfield sub = new Subfield('a', "2005-256543");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            // The bib is written out before the finder runs so that the finder's query can see it.
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
            EJBHelper.forceWrite(bib);
            bibID = bib.getBibID();

            marc = new BibMarc(2);
            tag10 = marc.createSubfieldTag(10, ' ', ' ');
            sub = new Subfield('a', "2005-256543");
            tag10.addSubfield(sub);
            marc.addTag(tag10);
            // A second indicator of 4 differs only in the title's non-filing count, unlike the
            // stored record's 0. The LCCN match must still hold.
            tag245 = marc.createSubfieldTag(245, '0', '4');
            sub = new Subfield('a',TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);

            BibMaster foundBib = BibMaster.findByStrictMatchingRules(
                marc, null, 0, false);
            assertEquals("Bibs should match on same LCCN with non-filing set to 0", bibID,
                foundBib.getBibID());

        }
        finally 
        {   
            EJBHelper.removeNoThrow(bib);
        }
    }

    /** Verify that a bib is still found by strict matching when the
     * non-filing indicator passed in differs from the stored one
     */
    public void testStrictMatchingWithNonFiling() throws Exception
    {
        Long bibID = null;
        Long siteID = this.setup.getSiteID();
        final String TEST_LCCN = RandomHelper.getLCCN();
        final String TEST_TITLE = "The " + RandomHelper.getTitle();
        try
        {
            BibMarc marc = new BibMarc(2);
            marc.addTag(
                marc.createSubfieldTag(10, ' ', ' ', 'a', 
                    TEST_LCCN ));
            marc.addTag(
                marc.createSubfieldTag(245, ' ', '0', 'a',
                    TEST_TITLE));
            bibID = this.setup.addBib(siteID, marc);
            
            //test to see that we can find the Bib with a different non-filing
            SubfieldTag theTag = (SubfieldTag) marc.getTag(245);
            theTag.setSecondIndicator('4');
            marc.deleteTag(245);
            marc.addTag(theTag);
            
            BibMaster bib = BibMaster.findByStrictMatchingRules(marc, null, 0, false);
            assertEquals("Should Match on NonFiling of 0", bibID,
                bib.getBibID());
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * The following tests the general logic of findByStrictMatchingRules:
     * 1. It will find a bib if submitted MARC matches one bib in the 
     * DB
     * 2. It will NOT find a bib if, of two bibs in the system, it only matches
     * one of them and that is the bib we excluded.
     */
    public void testFindByStrictMatchingRules() throws Exception
    {
        Long bibID = null;
        BibMarc marc = null;
        // These are parallel arrays: each tag number at an index pairs with the value at the same
        // index.
        int [] stdnLoop = {10, 20, 22};
        String [] stdnValues = {"2005-256543", "0-937175-59-5", "1077-7199"};
        final String TEST_TITLE = "The Test Strict Rules"
            + RandomHelper.getChars(5);
        
        BibMaster bib = null;
        BibMaster bibNoMatch = null;
        SubfieldTag tagstdn = null;
        Subfield sub = null;

        try
        {
            //add the one bib that won't match in each scenario first
            marc = new BibMarc(2);
            
            // This bib carries all three numbers but a different title ("no match" prefix). Every
            // later bib shares a number with it, so strict matching must also check the title.
            for (int x=0; x<stdnLoop.length; x++)
            {
                tagstdn = marc.createSubfieldTag(stdnLoop[x],' ',' ');
                sub = new Subfield('a',stdnValues[x]);
                tagstdn.addSubfield(sub);
                marc.addTag(tagstdn);
            }
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',"no match"+TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            bibNoMatch = BibMaster.createBibMaster();
            bibNoMatch.updateMARCData(marc);
            bibNoMatch = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibNoMatch);
            
            for (int x=0; x<stdnLoop.length; x++)
            {
                try
                {
                    marc = new BibMarc(2);
                    tagstdn = marc.createSubfieldTag(stdnLoop[x],' ',' ');
                    sub = new Subfield('a',stdnValues[x]);
                    tagstdn.addSubfield(sub);
                    marc.addTag(tagstdn);
                    tag245 = marc.createSubfieldTag(245, '0', '0');
                    sub = new Subfield('a',TEST_TITLE);
                    tag245.addSubfield(sub);
                    marc.addTag(tag245);
        
                    bib = BibMaster.createBibMaster();
                    bib.updateMARCData(marc);
                    bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
                    bibID = bib.getBibID();
    
                    // should generate finder exception because it excludes
                    // the bib we are searching for
                    BibMaster foundBib = null;
                    // Excluding the only title-and-number match must give a FinderException. This
                    // shows that the same-number bib with the wrong title is never returned as a
                    // fallback.
                    try
                    {
                        foundBib = BibMaster.findByStrictMatchingRules(marc, bib.getBibID(), 0, false);
                        fail("Should not find this bib ID - we excluded it -- loop = "+x);
                    }
                    catch (FinderException fe)
                    {
                        //This is the expected behavior.
                    }
                    // should find the one bib 
                    try
                    {
                        foundBib = BibMaster.findByStrictMatchingRules(marc, null ,0, false);
                        assertEquals("Bibs should match on same "+stdnValues[x],bibID, foundBib.getBibID());
                    }
                    catch (FinderException ex)
                    {
                        fail("Got an finder exceptoin for "+stdnValues[x]);
                    }
                }
                finally
                {   
                    // Each pass removes its own bib, so the next pass sees only the non-matching
                    // bib plus its new one.
                    EJBHelper.removeNoThrow(bib);
                }
            }
        }
        finally
        {   
            EJBHelper.removeNoThrow(bibNoMatch);
        }
    }

    /**
     * With the district set to use the integrated shelf, a shelf bib must be invisible to both
     * strict and relaxed matching, even for its own MARC.
     */
    public void testFindByStrictMatchingRulesIgnoresShelfBibs() throws Exception {
    	
    	BibMarc marc = null;
        int [] stdnLoop = {10, 20, 22};
        String [] stdnValues = {"2005-256543", "0-937175-59-5", "1077-7199"};
        final String TEST_TITLE = "The Test Strict Rules" + RandomHelper.getChars(5);
        
        BibMaster bibNoMatch = null;
        SubfieldTag tagstdn = null;
        Subfield sub = null;

        try {
        	// Tracking is started before the district change so that removeAdds in finally
        	// restores the setting.
        	setup.trackAdds();
        	setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));
        
        	//add the one bib that won't match in each scenario first
            marc = new BibMarc(4);
            
            for (int x=0; x<stdnLoop.length; x++) {
                tagstdn = marc.createSubfieldTag(stdnLoop[x],' ',' ');
                sub = new Subfield('a',stdnValues[x]);
                tagstdn.addSubfield(sub);
                marc.addTag(tagstdn);
            }
            SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
            sub = new Subfield('a',"no match"+TEST_TITLE);
            tag245.addSubfield(sub);
            marc.addTag(tag245);
            // An 856 $x of "Ktsid(1001)" makes the bib a shelf bib with shelf Ktsid 1001, as the
            // asserts below confirm.
            SubfieldTag tag856 = marc.createSubfieldTag(856,'0','4');
            sub = new Subfield('x',"Ktsid(1001)");
            tag856.addSubfield(sub);
            marc.addTag(tag856);
            bibNoMatch = BibMaster.createBibMaster();
            bibNoMatch.updateMARCData(marc);
            bibNoMatch = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibNoMatch);
            assertTrue(bibNoMatch.isShelfBib());
            assertEquals(new Long(1001),bibNoMatch.getShelfKtsid());

            try {
                // The record matches the stored bib exactly, so a FinderException here can only
                // come from the shelf exclusion.
                BibMaster.findByStrictMatchingRules(marc, null, 0, false);
                fail("Should not find it by strict!");    
            } catch (FinderException ex) {
            	// shelf bibs are not found by strict matching
            }
            try {
                BibMaster.findByRelaxedMatchingRules(marc, null, 0);
                fail("Should not find it by relaxed!");    
            } catch (FinderException ex) {
                // shelf bibs are not found by relaxed matching
            }
        
        } finally {
        	setup.removeAdds();
        	// This bib was not added through setup, so removeAdds does not remove it and it must
        	// be deleted on its own.
        	EJBHelper.removeNoThrow(bibNoMatch);
        }
    }

    public void testFindByWebPathHeadingID()
        throws Exception
    {
        Long bibID = null;
        // The URL query value is "00001258" + "342" = "00001258342". Parsing the ID with new Long
        // gives 1258, and the finder is expected to locate the bib by that number alone.
        String webPathHeadingID = "00001258";
        try
        {
            bibID = TestBibHelper.addWebPathExpressBib(
                "Blue Monkeys", "http://www.headings.example/express.dll/856?h="+webPathHeadingID+"342");
            
            BibMaster bm = BibMaster.findByWebPathHeadingID(new Long(webPathHeadingID));
            assertEquals("Found wrong bib by WebPathExpressBib",
                bibID, bm.getBibID());

        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }

    }

    public void testFindWPEItemsPriorToUpdatedTime()
        throws Exception
    {
        Long bibID = null;
        String webPathHeadingID = "00001258";
        try
        {
            bibID = TestBibHelper.addWebPathExpressBib(
                "Blue Monkeys", "http://www.headings.example/express.dll/856?h="+webPathHeadingID+"342");
            
            Collection bibMasters = BibMaster.findWPEItemsPriorToUpdatedTime(
                TimestampHelper.getYesterday());
            // The bib was just created, so nothing qualifies as updated before yesterday.
            assertEquals("No WPE record", 0, bibMasters.size());
            
            // The pause makes "now" fall strictly after the bib's update timestamp, so the cutoff
            // below includes it.
            Thread.currentThread().sleep(1000);
            bibMasters = BibMaster.findWPEItemsPriorToUpdatedTime(
                TimestampHelper.getNow());
            // A count of exactly one holds only while no other WebPath Express bib exists.
            assertEquals("One WPE record", 1, bibMasters.size());
            
            BibMaster bm = (BibMaster)bibMasters.iterator().next();
            assertEquals("Found wrong bib by WebPathExpressBib",
                bibID, bm.getBibID());
        
        }
        finally
        {
            TestBibHelper.removeBib(bibID);
        }

    }

    public void testFindByDigitalContentProvider() throws Exception
    {
        try
        {
            this.setup.trackAdds();
            TestDigitalContentProvider provider1 =
                TestDigitalContentProvider.getInstance();
            this.setup.add( provider1 );
            TestDigitalContentProvider provider2 =
                TestDigitalContentProvider.getInstance();
            this.setup.add( provider2 );
            
            // Two bibs belong to provider1. One belongs to provider2, and one has no digital
            // content, so the finder must filter by provider and not just by being digital.
            TestBib targ1 = new TestBib();
            targ1.makeDigitalContent(
                provider1.getDigitalContentProviderID(),
                provider1.getBibType() );
            this.setup.add( targ1 );
            
            TestBib targ2 = new TestBib();
            targ2.makeDigitalContent(
                provider1.getDigitalContentProviderID(),
                provider1.getBibType() );
            this.setup.add( targ2 );
            
            TestBib miss1 = new TestBib();
            miss1.makeDigitalContent(
                provider2.getDigitalContentProviderID(),
                provider2.getBibType() );
            this.setup.add( miss1 );
            
            TestBib miss2 = new TestBib();
            this.setup.add( miss2 );
            
            Collection<BibMaster> c =
                BibMaster.findByDigitalContentProvider( provider1.getDigitalContentProviderID() );
            assertEquals("Should only get 2 bibs back", 2, c.size() );
            Iterator<BibMaster> iter = c.iterator();
            // The asserts expect the bibs back in the order they were added.
            BibMaster bm = iter.next();
            assertEquals("Should have the first target bib",
                targ1.getBibID(), bm.getBibID() );
            bm = iter.next();
            assertEquals("Should have the first target bib",
                targ2.getBibID(), bm.getBibID() );
        }
        finally
        {
            this.setup.removeAdds();
        }
    }

    public void testFindByStandardNumber() 
        throws Exception
    {
        // There is one slot per bib added below. The slots are filled in order, and all of them
        // are removed together in finally, including any left null.
        Long [] bibIDs = new Long[5];
        String lccn = "2005-256543";
        String isbn = "0-937175-59-5";
        String issn = "1077-7199";
        try
        {
            BibMarc marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ',
                new Subfield('a', lccn)));
            bibIDs[0] = this.setup.addBib(this.setup.getSiteID(), marc);
    
            Collection bibMasters = BibMaster.findByStandardNumber(10, lccn, 0);
            assertEquals("Find by LCCN failed", 1, bibMasters.size());
            assertEquals("Found wrong bib by LCCN",
                bibIDs[0], ((BibMaster)bibMasters.iterator().next()).getBibID());
    
            // scramble the LCCN slightly
            bibMasters = BibMaster.findByStandardNumber(10, "95-156543", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());
            
            bibMasters = BibMaster.findByStandardNumber(10, "a grossly invalid LCCN", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());
            
            // we added a Bib that had this MARC field, but not the ISBN field
            bibMasters = BibMaster.findByStandardNumber(20, lccn, 0);
            assertEquals("Found an LCCN when we asked for an ISBN", 0, bibMasters.size());
    
            // now add a bib with an ISBN number
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ',
                new Subfield('a', isbn)));
            bibIDs[1] = this.setup.addBib(this.setup.getSiteID(), marc);
    
            bibMasters = BibMaster.findByStandardNumber(20, isbn, 0);
            assertEquals("Find by ISBN failed", 1, bibMasters.size());
            assertEquals("Found wrong bib by ISBN",
                bibIDs[1], ((BibMaster)bibMasters.iterator().next()).getBibID());
    
            // scramble the ISBN slightly
            bibMasters = BibMaster.findByStandardNumber(20, "0-929239-99-7", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());
            
            bibMasters = BibMaster.findByStandardNumber(20, "a grossly invalid ISBN", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());
    
            // now add a bib with an ISSN number
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(22, ' ', ' ',
                new Subfield('a', issn)));
            bibIDs[2] = this.setup.addBib(this.setup.getSiteID(), marc);
    
            bibMasters = BibMaster.findByStandardNumber(22, issn, 0);
            assertEquals("Find by ISSN failed", 1, bibMasters.size());
            assertEquals("Found wrong bib by ISSN",
                bibIDs[2], ((BibMaster)bibMasters.iterator().next()).getBibID());
    
            // scramble the ISSN slightly
            bibMasters = BibMaster.findByStandardNumber(22, "0029-0564", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());
    
            bibMasters = BibMaster.findByStandardNumber(22, "a grossly invalid ISSN", 0);
            assertEquals("Found more than the expected bupkus", 0, bibMasters.size());
    
            // Add another bib with the same LCCN 
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ',
                new Subfield('a', lccn)));
            bibIDs[3] = this.setup.addBib(this.setup.getSiteID(), marc);
            
            bibMasters = BibMaster.findByStandardNumber(10, lccn, 0);
            // Duplicates are allowed: both bibs with the LCCN come back. They are checked with
            // contains against entities fetched by primary key, so the order does not matter.
            assertEquals("Find by LCCN failed", 2, bibMasters.size());
            
            BibMaster bibMaster = BibMaster.findByPrimaryKey(bibIDs[0]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));
            bibMaster = BibMaster.findByPrimaryKey(bibIDs[3]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));
            
            //This should throw a BaseEXception
            try
            {
                // 47 is not one of the standard-number tags used here, and the finder must reject
                // it with a BaseException instead of returning empty.
                bibMasters = BibMaster.findByStandardNumber(47, isbn, 0);
                fail("Should have thrown a BaseException");
            }
            catch (BaseException be)
            {
                //Nothing should happen
            }          
            
            //Add another bib with the same ISBN but with an additional 
            // ISBN subfield
            marc = new BibMarc();
            marc.addTag(
                marc.createSubfieldTag(245, ' ', ' ',
                    new Subfield('a', RandomHelper.getTitle())));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ',
                new Subfield('a', "0-929239-99-7")));
            // The matching ISBN is in the second 020, so the finder must look at every occurrence
            // of the tag and not only the first.
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ',
                new Subfield('a', isbn)));
            bibIDs[4] = this.setup.addBib(this.setup.getSiteID(), marc);
    
    
            bibMasters = BibMaster.findByStandardNumber(20, isbn, 0);
            assertEquals("Find by ISBN failed", 2, bibMasters.size());
            
            bibMaster = BibMaster.findByPrimaryKey(bibIDs[1]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));
            bibMaster = BibMaster.findByPrimaryKey(bibIDs[4]);
            assertTrue("Found wrong bib by LCCN", bibMasters.contains(bibMaster));
        }
        finally
        {
            TestBibHelper.removeBibs(bibIDs);
        }
    }
    
    public void testFindByTextbookMatchingStrictMultipleISBNs() 
        throws Exception
    {
        // The stored textbook carries both ISBNs. Each lookup below offers only one of them.
        String [] isbns = RandomHelper.getISBNs(2);
        TestTextbook tb = new TestTextbook("test textbook", isbns);
        try
        {
            this.setup.trackAdds();
            this.setup.add(tb);
            
            BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
            TextbookMarc marc = (TextbookMarc) bm.retrieveMARCData();
            TextbookMarcVO vo = marc.getVO();
            // The ISBN list is replaced, not appended to, so each search record carries exactly
            // one ISBN.
            vo.setIsbns(new ArrayList<String>());
            vo.addIsbn(isbns[0]);
            TextbookMarc marc2 = new TextbookMarc(vo);

            //trying to find by the first ISBN should work...
            BibMaster bmMatch = BibMaster.findByTextbookMatchingRules(marc2, 
                null, true, null, 0, true);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());
            
            vo.setIsbns(new ArrayList<String>());
            vo.addIsbn(isbns[1]);
            TextbookMarc marc3 = new TextbookMarc(vo);
            
            bmMatch = BibMaster.findByTextbookMatchingRules(marc3, 
                null, true, null, 0, true);
            assertEquals("Wrong Bib", tb.getBibID(), bmMatch.getBibID());
                
            // The stored bib is rewritten with no ISBNs at all. After that, the lookup that
            // matched through the first ISBN must throw a FinderException.
            vo.setIsbns(new ArrayList<String>());
            TextbookMarc marc4 = new TextbookMarc(vo);
            bm.updateMARCData(marc4);
            bm = (BibMaster) 
                EJBHelper.updateAndForceWriteTestOnly(bm);
            
            try
            {
                BibMaster.findByTextbookMatchingRules(marc2, 
                    null, true, null, 0, true);
                fail("Should not find");
            }
            catch (FinderException ex)
            {  
            }
        }
        finally
        {
            this.setup.removeAdds();
        }
    }
    
}//end BibMasterTest

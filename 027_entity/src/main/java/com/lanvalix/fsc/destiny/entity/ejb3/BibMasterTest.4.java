package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateTree;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

/**
 * Server-side tests of the BibMaster finders, run against stored rows. Most tests write their rows
 * before querying and remove them in a finally block, so the counts asserted in one test do not
 * depend on rows left by another.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
	
	/**
	 * Shared by every test here for site lookups, adding test rows and removing them again.
	 */
	private static EntityTestSetup setup = null;
	


			
	public void testFindAll_FindsTextbooksWithNullStateBibIDs () throws Exception
	{
		BibMaster bm = null;
		BibMaster bmWithStateID = null;
		try {
			Collection<BibMaster> coll = BibMaster.findAll(); 
			// Precondition: no row matched before this test, otherwise every count asserted below
			// is off by the leftovers.
			assertEquals("Should have found none", 0, coll.size());
			
			bm = BibMaster.createBibMaster(false, 1);
			// The row must be written before the finder query can see it.
			EJBHelper.forceWrite();
		
			coll = BibMaster.findAll(); 
			assertEquals("Should have found one", 1, coll.size());
			

			bmWithStateID = BibMaster.createBibMaster(false, 1);
			BibTextbook bt = bmWithStateID.getBibTextbook();
			// Any state bib ID takes the record out of findAll, so the second record must not
			// raise the count from one to two.
			bt.setStateBibID(new Long(100));
			bt = (BibTextbook)EJBHelper.updateAndForceWriteTestOnly(bt);
			
			// ok, now there should be 2 books, one with an ID, one without = should only return the non-ID one
			coll = BibMaster.findAll();
			assertEquals("Should not have found text with StateBibID", 1, coll.size());
			BibMaster found = (BibMaster)coll.iterator().next();
			assertEquals("Not the correct bibmaster record", bm.getBibID(), found.getBibID());
			
		}
		finally {
			EJBHelper.delete(bm);
			EJBHelper.delete(bmWithStateID);
		}
	}
	
	
	public void testFindByStateBibID() throws Exception
	{
		BibMaster bm = BibMaster.createBibMaster(false, 1);
		BibMaster bm2= BibMaster.createBibMaster(false, 1);
		try {
			BibTextbook bt = bm.getBibTextbook();
			bt.setStateBibID(new Long(100));
			bt = (BibTextbook)EJBHelper.updateAndForceWriteTestOnly(bt);
			BibTextbook bt2 = bm2.getBibTextbook();
			// A second record with a different state ID makes the finder choose by value instead
			// of returning the only textbook present.
			bt2.setStateBibID(new Long(99));
			bt2 = (BibTextbook)EJBHelper.updateAndForceWriteTestOnly(bt2);
			
			assertNotNull("This should have a stateBibID", bt.getStateBibID());
			BibMaster targ = BibMaster.findByStateBibID(bt.getStateBibID());
			assertEquals("Should be the same record", bm.getBibID(), targ.getBibID());
		}
		finally {
			EJBHelper.deleteNoThrow(bm);
			EJBHelper.deleteNoThrow(bm2);
		}
	}
	

	
	public void testFindResourceByDefaultClassID() throws Exception
	{
		// Three assets: one with no class and one per class, so a finder that ignores the class ID
		// would return more than one.
		TestAsset tbNoClass = TestAsset.getInstance();
		TestAsset tb = TestAsset.getInstance();
		TestAsset tbAnother = TestAsset.getInstance();
		TestTextbookClass aClass = TestTextbookClass.getInstance(1);
		TestTextbookClass anotherClass =  TestTextbookClass.getInstance(1);
		try {
			// Paired with removeAdds in the finally block, which cleans up everything added after
			// this call.
			setup.trackAdds();
			setup.add(tbNoClass);
			setup.add(tb);
			setup.add(tbAnother);
			setup.add(aClass);
			setup.add(anotherClass);
			
			TestTextbookClass.assignTextbookAsDefault(tb.getBibID(), aClass.getPrimaryKey());
			TestTextbookClass.assignTextbookAsDefault(tbAnother.getBibID(), anotherClass.getPrimaryKey());
			
			Collection<BibMaster> coll = BibMaster.findResourceByDefaultClassID(aClass.getTextbookClassID());  
			assertEquals("Only one textbook should have been found", 1, coll.size());
			assertEquals("The wrong textbook was found", tb.getBibID(), ((BibMaster)coll.iterator().next()).getBibID());
		}
		finally {
			setup.removeAdds();
		}
	}	
	                       
	public void testFindByDefaultClassID() throws Exception
	{
		TestTextbook tbNoClass = new TestTextbook();
		TestTextbook tb = new TestTextbook();
		TestTextbook tbAnother = new TestTextbook();
		TestTextbookClass aClass = TestTextbookClass.getInstance(1);
		TestTextbookClass anotherClass =  TestTextbookClass.getInstance(1);
		try {
			setup.trackAdds();
			setup.add(tbNoClass);
			setup.add(tb);
			setup.add(tbAnother);
			setup.add(aClass);
			setup.add(anotherClass);
			
			aClass.assignTextbookAsDefault(setup.getConnection(), tb);
			anotherClass.assignTextbookAsDefault(setup.getConnection(), tbAnother);
			
			Collection<BibMaster> coll = BibMaster.findByDefaultClassID(aClass.getTextbookClassID());  
			assertEquals("Only one textbook should have been found", 1, coll.size());
			assertEquals("The wrong textbook was found", tb.getBibID(), ((BibMaster)coll.iterator().next()).getBibID());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testFindByTitleAndAssetTemplateID() throws Exception
	{
		TestAsset ta1 = TestAsset.getInstance();
		TestAsset ta2 = TestAsset.getInstance();
		TestAsset ta3 = TestAsset.getInstance();
		// Two templates let ta1 and ta2 share a title while differing by template, and ta3 shares
		// ta1's template under another title. Only ta1 matches both the title and the template.
		TestAssetTemplateTree tree = new TestAssetTemplateTree(new String[] { "Consumables", "Equipment" });
		try {
			setup.trackAdds();
			setup.add(tree);
			ta3.setTitle("The Asset 2"); 
			ta3.setAssetTemplateID(tree.getID("Consumables"));
			setup.add(ta3);
			ta2.setTitle("An Asset 1"); 
			ta2.setAssetTemplateID(tree.getID("Equipment")); 
			setup.add(ta2);
			ta1.setTitle("An Asset 1"); 
			ta1.setAssetTemplateID(tree.getID("Consumables")); 
			setup.add(ta1);
			// Rows must be written before the finder query runs.
			EJBHelper.forceWrite();

			Collection<BibMaster> coll = BibMaster.findByTitleAndAssetTemplateID("An Asset 1", tree.getID("Consumables")); 
			assertEquals("Incorrect number of BibMasters returned", 1, coll.size());
			assertEquals("Incorrect BibMaster record returned", ta1.getBibID(), ((BibMaster)coll.iterator().next()).getBibID());
		}
		finally {
			setup.removeAdds();
		}
	}
	                                                 
	/**
	 * Tests FindBySortableTitleAndMaterial.
	 * @throws Exception
	 */
	public void testFindBySortableTitleAndMaterial() throws Exception
	{
		// setup
		BibMaster bibMaster = null;
		BibMaster bibMaster2 = null;
		TestTextbook textbook = new TestTextbook();
		textbook.setTitle("The latest math book");
		// The expected key is built the same way as for the title: leading article removed first,
		// then made into a sort key.
		String textbookSortKey = StringHelper.makeSortKey(MarcHelper.removeLeadingArticle(textbook.getTitle()),9999);
									 	
		BibMarc originalMarc = new BibMarc();
		// create subfield "a" tag "245" title
		String testTitle = "Kim's Knowledge" + RandomHelper.getChars(10);
		String matchTitle = StringHelper.makeSortKey(testTitle, 9999);
		Subfield sub = new Subfield('a', testTitle);
		// Second indicator 0 means no leading characters are skipped when filing this title.
		SubfieldTag tag = originalMarc.createSubfieldTag(245, '1','0', sub);
		originalMarc.addTag(tag);
		originalMarc.setMaterialType(5);
		try
		{
			setup.trackAdds();
			setup.add(textbook);
			bibMaster = BibMaster.createBibMaster();
			bibMaster.updateMARCData(originalMarc);
			bibMaster = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bibMaster);
			
			
			// With first argument 0 the MARC record is found. The textbook is only searched for
			// with first argument 1 below.
			Collection bibCollection = BibMaster.findBySortableTitleAndMaterial(0, matchTitle, 5);
			assertTrue("Should have found bib record", ! bibCollection.isEmpty());
			
			bibCollection = BibMaster.findBySortableTitleAndMaterial(0, matchTitle, 9);
			assertTrue("Should not have found bib record", bibCollection.isEmpty());
			
			// A key that shares words but differs as a whole must find nothing.
			bibCollection= BibMaster.findBySortableTitleAndMaterial(0, "KIMS GREAT KNOWLEDGE", 5);
			assertTrue("Should not have found bib record", bibCollection.isEmpty());

			bibMaster2 = BibMaster.createBibMaster();
			// The same MARC goes into a second record, so identical title and material both come
			// back.
			bibMaster2.updateMARCData(originalMarc);
			bibMaster2 = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bibMaster2);

			// should get both records
			bibCollection = BibMaster.findBySortableTitleAndMaterial(0, matchTitle, 5);
			assertEquals("Didn't get both Records", 2, bibCollection.size());
			
			// test textbook
			bibCollection = BibMaster.findBySortableTitleAndMaterial(1, textbookSortKey, 2);
			assertEquals("should find textbook", 1, bibCollection.size());
		}
		finally 
		{
			if (bibMaster != null)
			{
				EJBHelper.removeNoThrow(bibMaster);
				EJBHelper.removeNoThrow(bibMaster2);
			}
			setup.removeAdds();
		}
	}
	

    /**
     * Tests FindByTitleAndMaterial.
     * @throws Exception
     */
    public void testFindByTitleAndMaterial() throws Exception
    {
        // setup
        BibMaster bibMaster = null;
        BibMaster bibMaster2 = null;
        TestTextbook textbook = new TestTextbook();
        textbook.setTitle("the 1 dogASDF");
        TestAsset asset = TestAsset.createTextbookAsset();
        asset.setTitle("the 77, asset.");

        BibMarc originalMarc = new BibMarc();
        // create subfield "a" tag "245" title
        String testTitle = "A book about Kim's Knowledge" + RandomHelper.getChars(10);
        Subfield sub = new Subfield('a', testTitle);
        // In MARC the second indicator of 245 counts the leading characters skipped when filing.
        // Here it is 2, which covers "A " before "book".
        SubfieldTag tag = originalMarc.createSubfieldTag(245, '1','2', sub);
        originalMarc.addTag(tag);
        originalMarc.setMaterialType(5);
        try
        {
            setup.trackAdds();
            setup.add(textbook);
            setup.add(asset);
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(originalMarc);
            bibMaster = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // Third argument 0 must not return the textbook, 1 must, and 4 returns the textbook
            // asset below. Textbooks and assets are only found under their own value.
            Collection bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", 2, 0);
            assertTrue("should NOT find a textbook if specified library", bibCollection.isEmpty());

            bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", 2, 1);
            assertEquals("should find if textbook type specified", 1, bibCollection.size());

            bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", 17, 1);
            assertTrue("should NOT find if material type is wrong", bibCollection.isEmpty());

            // A material type of -1 drops the material filter, so the textbook is found even
            // without its type.
            bibCollection = BibMaster.findByTitleAndMaterial("the 1 dogASDF", -1, 1);
            assertEquals("took out the material type limiter - should find it now", 1, bibCollection.size());

            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 5, 0);
            assertTrue("Should have found bib record", ! bibCollection.isEmpty());

            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 9, 0);
            assertTrue("Should not have found bib record", bibCollection.isEmpty());

            bibCollection= BibMaster.findByTitleAndMaterial("KIMS GREAT KNOWLEDGE", 5, 0);
            assertTrue("Should not have found bib record", bibCollection.isEmpty());

            bibMaster2 = BibMaster.createBibMaster();
            bibMaster2.updateMARCData(originalMarc);
            bibMaster2 = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bibMaster2);

            // should get both records
            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 5, 0);
            assertEquals("Didn't get both Records", 2, bibCollection.size());

            // The asset is not found under third argument 0, only under 4.
            bibCollection = BibMaster.findByTitleAndMaterial("the 77, asset.", 2, 0);
            assertTrue("should NOT find a asset if specified library", bibCollection.isEmpty());

            bibCollection = BibMaster.findByTitleAndMaterial("the 77, asset.", 2, 4);
            assertEquals("should find if asset type specified", 1, bibCollection.size());

            bibCollection = BibMaster.findByTitleAndMaterial("the 77, asset.", 17, 4);
            assertEquals("should not find if wrong material type entered", 0, bibCollection.size());

        }
        finally
        {
            if (bibMaster != null)
            {
                EJBHelper.removeNoThrow(bibMaster);
                EJBHelper.removeNoThrow(bibMaster2);
            }
            setup.removeAdds();
        }
    }
	
	public void testForBibIDDuplicity() throws Exception
	{
		// Each bib is attached to the test site. The check only needs the two generated IDs to
		// differ.
		BibMaster bib = BibMaster.createBibMaster();
        BibMasterSpecs.attachSite(bib.getBibID(), setup.getSiteID());
		BibMaster bib2 = BibMaster.createBibMaster();
        BibMasterSpecs.attachSite(bib2.getBibID(), setup.getSiteID());
		Long bibID1 = bib.getBibID();
		Long bibID2 = bib2.getBibID();
		assertTrue(
			"Created two new bibMaster beans and their IDs were the same ("
			+ bibID1.longValue() + " != " + bibID2.longValue() + ")",
			bibID1.longValue() != bibID2.longValue());
		bib.remove();
		bib2.remove();
	}
	
	
	public void testNoMARCTrunc() throws Exception
	{
		Long bibID = BibMasterTest.setup.addBib (BibMasterTest.setup.getSiteID(), "Poop Head", "Test Author", 1);
		try {
			BibMaster bm = BibMaster.findByPrimaryKey(bibID);
			BibMarc marc = new BibMarc(1);
			// One tag for every number 0 through 999: ten fixed tags (0-9) and 990 subfield tags.
			// This checks that a record of this size is stored without being cut short.
			for( int x = 0; x <= 999; x++ )        
			{
				if( x < 10 )
				{
					FixedTag ft = marc.createFixedTag(x, "MARC test");
					marc.addTag( ft );
				}
				else
				{
					Subfield sub = new Subfield('a', "MARC Test");
					List subs = new ArrayList();
					subs.add( sub );
					SubfieldTag tag = marc.createSubfieldTag(x,' ',' ',subs);
					// Tag 856 also gets a $u subfield in addition to its $a.
					if( x == 856 ) {
						tag.addSubfield( new Subfield('u', "foobar") );
					}
					marc.addTag( tag );
				}
			}

			
			bm.updateMARCData(marc);
			bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
			
			// Exactly one tag fewer must come back: 1000 built, 999 expected.
			assertEquals("BibMarc should be the same (minus the 852 tag)", marc.size()-1, bm.retrieveMARCData().size() );
		}
		finally {
			TestBibHelper.removeBib(bibID);
		}
	}
	
	
	public void testFindByStrictMatchingRulesTemp() throws Exception 
	{
		Long bibID = null;
		BibMarc marc = null;
		// The LCCN goes in tag 010 $a, one of the fields the strict rules compare.
		String lccnValues="2005-256543";
		String TEST_TITLE="The Test Strict Rules on temp(s)" + RandomHelper.getChars(5);
		try {
			marc = 	new BibMarc();
		
			// make tag 245	$a with a title
			SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
			Subfield sub = new Subfield('a', TEST_TITLE);
			tag245.addSubfield(sub);		
			marc.addTag(tag245);

			SubfieldTag tag010 = 	marc.createSubfieldTag(10, '0', '0');
			sub = new Subfield('a', lccnValues);
			tag010.addSubfield(sub);		
			marc.addTag(tag010);

			// With first argument true the bib starts as temporary, which the finder below must
			// skip.
			BibMaster bib = BibMaster.createBibMaster(true, 0);        
			marc.setMaterialType(6) ;
	    	
			bib.updateMARCData(marc);	
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			bibID = bib.getBibID();
			try {
				// While the bib is temporary this must throw FinderException. Returning anything
				// reaches fail.
				BibMaster.findByStrictMatchingRules(marc, null, 0, false);
				fail ("Should not find this bib ID - cause it is a temp item (yes i'm happy)");
			}
			catch (FinderException fe) {
				// right - wrong temp status
			}
			
			// Once the flag is cleared, the same lookup must succeed. A FinderException here fails
			// the test.
			TestBibHelper.toggleTemporary(bibID, false);
			BibMaster.findByStrictMatchingRules(marc, null, 0, false);
		}
		finally {
			TestBibHelper.removeBib(bibID);
		}
	}

	
	public void testFindByRelaxedMatchingRulesExcludesTemps() throws Exception 
	{
		Long bibID = null;
		BibMarc marc = null;
		String TEST_TITLE = "The Test Relaxed Rules on temp(s)" + RandomHelper.getChars(5);
		try {
			marc = 	new BibMarc();
		
			// make tag 245	$a with a title
			SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
			Subfield sub = new Subfield('a', TEST_TITLE);
			tag245.addSubfield(sub);		
			marc.addTag(tag245);

			// Created as temporary, so the relaxed rules must not match it until the flag is
			// cleared.
			BibMaster bib = BibMaster.createBibMaster(true, 0);        
			marc.setMaterialType(6) ;
	    	
			bib.updateMARCData(marc);
			
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			bibID = bib.getBibID();
			
			try {
				BibMaster.findByRelaxedMatchingRules(marc, null, 0);
				fail ("Should not find this bib ID - cause it is a temp item (yes i'm happy)");
			}
			catch (FinderException fe) {
				// right - wrong temp status
			}
			
			TestBibHelper.toggleTemporary(bibID, false);
			// Must now find the bib. Any FinderException propagates and fails the test.
			BibMaster.findByRelaxedMatchingRules(marc, null, 0); 
		}
		finally {
			TestBibHelper.removeBib(bibID);
		}
	}
	
	public void testFindByRelaxedMatchingRulesUsingDifferentLccns() throws Exception
	{
		Long bibID = null;
		BibMarc marc = null;
		String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
		try { 
			marc = 	new BibMarc();
			marc.setMaterialType(2) ;
	    	
			// make tag 245	$a with a title
			SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
			Subfield sub = new Subfield('a', TEST_TITLE);
			tag245.addSubfield(sub);		
			marc.addTag(tag245);
	    	
			// The stored record has this LCCN and the ISSN below. The probe built next shares
			// title and ISSN but has a different LCCN.
			SubfieldTag lccnTag = 	marc.createSubfieldTag(10,' ', ' ', new Subfield('a', "98-18273"));
			// add to bib
			marc.addTag(lccnTag);

			SubfieldTag issnTag = 	marc.createSubfieldTag(22,' ', ' ', new Subfield('a', "0046-225x"));
			// add to bib
			marc.addTag(issnTag);
			
			bibID = BibMasterTest.setup.addBib (BibMasterTest.setup.getSiteID(), marc);

			// A fresh BibMarc for the probe. It is never stored, only matched against the stored
			// record.
			marc = new BibMarc();
			marc.setMaterialType(2);
			
			tag245 = marc.createSubfieldTag(245, '0', '0');
			sub = new Subfield('a', TEST_TITLE);
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			
			lccnTag = marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94-14580/AC/r95"));
			marc.addTag(lccnTag);
			
			issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0046-225x"));
			marc.addTag(issnTag);
	

			// Differing LCCNs must block a match under the relaxed rules even though title and
			// ISSN agree.
			try
			{
				BibMaster.findByRelaxedMatchingRules(marc, null, 0);
				fail ("Both titles containing different LCCNs should not match.");
			}
			catch (FinderException e)
			{
			}

			// The strict rules must reject the same pair as well.
			try
			{
				BibMaster.findByStrictMatchingRules(marc, null, 0, false);
				fail ("Both titles containing different LCCNs should not match.");
			}
			catch (FinderException e)
			{
			}

		}
		finally {
			TestBibHelper.removeBib(bibID);
		}
	}

	
	public void testFindByStrictMatchingRulesUsingDifferentIsbns() throws Exception
	{
		Long bibID = null;
		BibMarc marc = null;
		String TEST_TITLE = "The Test Relaxed Rules" + RandomHelper.getChars(5);
		try {
			marc = 	new BibMarc();
			marc.setMaterialType(2) ;
			    	
			// make tag 245	$a with a title
			SubfieldTag tag245 = 	marc.createSubfieldTag(245,'0', '0');
			Subfield sub = new Subfield('a', TEST_TITLE);
			tag245.addSubfield(sub);		
			marc.addTag(tag245);
			    	
			// The stored record has this ISBN. The probe below has another ISBN with the same
			// title and ISSN.
			SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "1-893115-02-X"));
			marc.addTag(isbnTag);

			SubfieldTag issnTag = 	marc.createSubfieldTag(22,' ', ' ', new Subfield('a', "0046-225x"));
			marc.addTag(issnTag);
			
			bibID = BibMasterTest.setup.addBib (BibMasterTest.setup.getSiteID(), marc);

			marc = new BibMarc();
			marc.setMaterialType(2);
			
			tag245 = marc.createSubfieldTag(245, '0', '0');
			sub = new Subfield('a', TEST_TITLE);
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			
			isbnTag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-13-091111-9"));
			marc.addTag(isbnTag);
			
			issnTag = marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0046-225x"));
			marc.addTag(issnTag);
	

			// Differing ISBNs must block a strict match even though title and ISSN agree.
			try
			{
				BibMaster.findByStrictMatchingRules(marc, null, 0, false);
				fail ("Both titles containing different ISBNs should not match.");
			}
			catch (FinderException e)
			{
			}

			try
			{
				BibMaster.findByStrictMatchingRules(marc, null, 0, false);
				fail ("Both titles containing different ISBNs should not match.");
			}
			catch (FinderException e)
			{
			}

		}
		finally {
			TestBibHelper.removeBib(bibID);
		}
	}
}

package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BibMarcTest extends DestinyTestCase
{
	private class SubfieldAndDataContainer
	{
		public char subfield;
		public String data;
		SubfieldAndDataContainer ( char newSubfield, String newData )
		{
			this.subfield = newSubfield;
			this.data = newData;
		}
	}
	public static final Logger logger = Logger.getLogger ( BibMarcTest.class );
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_ENCODING = "ASCII7";
	private static final String TAG_001 = "C147341E6C8F45B6ACC83245FFA0B18F";
	private static final String TAG_008 = "860331s1979    njua   j      000 0beng d";
	private static final String TAG_FSC_852 = "FSC@aR@b9@b7@c19991212@fLanvalixLibraryBook@gholdc@i124@jIssue";
	public static final String UTIL_DATA = "com/lanvalix/fsc/destiny/util/data/";
	public static final String UTIL_MARC_DATA = "com/lanvalix/fsc/destiny/util/marc/data/";
	
	public BibMarcTest ( String name )
	{
		super ( name );
	}
	protected void setUp ( )
		throws Exception
	{
		super.setUp ( );
	}
	protected void tearDown ( )
		throws Exception
	{
		super.tearDown ( );
	}
	
	/**
	 * LANVALIX_EBOOKS_DEFINING_STRINGS must not be empty, or the upper bound drops below 0.
	 */
	protected int getRandomShelfURLindex ()
	{
		return RandomHelper.getInteger ( 0, BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length - 1 );
	}
	/**
	 * Snapshot of the context LocaleHelper. Construct it before calling set, and call reset
	 * afterwards to put back all four saved values.
	 */
	final static class TestLocaleHelperState
	{
		private LocaleHelper.PreferredLanguage originalPreferredLanguage;
		private String originalLocaleHelper_locale;
		private int originalSupportedLanguagesMask;
		private String originalFineCurrencyCharacterCode;
		public TestLocaleHelperState ( )
		{
			LocaleHelper lh = UserContext.getMyContextLocaleHelper ( );
			originalPreferredLanguage = lh.getPreferredLangauge ( );
			originalLocaleHelper_locale = lh.getCurrentLocale ( );
			originalSupportedLanguagesMask = lh.getSupportedLanguagesMask ( );
			originalFineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode ( );
		}
		public void set ( LocaleHelper.PreferredLanguage preferredLanguage, String localeHelper_locale )
		{
			LocaleHelper lh = UserContext.getMyContextLocaleHelper ( );
			lh.setPreferredLanguage ( preferredLanguage );
			lh.setCurrentLocale ( localeHelper_locale );
			// set forces the supported-languages mask to 1 and leaves the fine currency code as it
			// was. reset still restores that code.
			lh.setSupportedLanguagesMask ( 1 );
		}
		public void reset ( )
		{
			LocaleHelper lh = UserContext.getMyContextLocaleHelper ( );
			lh.setPreferredLanguage ( originalPreferredLanguage );
			lh.setCurrentLocale ( originalLocaleHelper_locale );
			lh.setSupportedLanguagesMask ( originalSupportedLanguagesMask );
			lh.setFineCurrencyCharacterCode ( originalFineCurrencyCharacterCode );
		}
	}
	
	public void testDoesConformToRda() throws Exception
	{
		//	245 tag only
		BibMarc marc = new BibMarc(2);
		ArrayList <Subfield> list = new ArrayList<Subfield>();
		list.add( new Subfield('a', "My Title"));
		list.add( new Subfield('h', "Computer Pranks"));
		SubfieldTag st = marc.createSubfieldTag(245, '0', '0', list);
		marc.addTag( st );
		// A record that has only a 245 and no RDA markers must not conform.
		assertFalse( marc.doesConformToRda());

		//	RDA leader (position 18 = i) without an 040 $e rda
		BibMarc currentMarc = new BibMarc();
		String originalLeader = currentMarc.getLeader();
		StringBuffer rdaLeader = new StringBuffer(originalLeader);
		// Setting leader position 18 to 'i' is how these cases mark a record as RDA. The buffer is
		// kept and reused by the later cases, so they all get the same RDA leader.
		rdaLeader.setCharAt(18, 'i');
		currentMarc.setLeader(rdaLeader.toString());
		currentMarc.build008Tag();;
		currentMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new Subfield[]	{new Subfield('a', "Title One"),}));
		assertFalse(currentMarc.doesConformToRda());
		
		//	040 $e rda without the RDA leader
		currentMarc = new BibMarc();
		currentMarc.build008Tag();;
		currentMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new Subfield[]	{new Subfield('a', "Title One"),}));
		currentMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new Subfield[]	{new Subfield('e', "rda"),}));
		assertFalse(currentMarc.doesConformToRda());
		
		//	RDA leader with 040 tags that have no $e rda
		currentMarc = new BibMarc();
		currentMarc.build008Tag();;
		currentMarc.setLeader(rdaLeader.toString());
		currentMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new Subfield[]	{new Subfield('a', "Title One"),}));
		currentMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new Subfield[]	{new Subfield('e', "nvo"),}));
		currentMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new Subfield[]	{new Subfield('e', "stuff"),}));
		assertFalse(currentMarc.doesConformToRda());
		
		//	RDA leader with an 040 $e=XYZ along with $e=rda
		currentMarc = new BibMarc();
		currentMarc.build008Tag();;
		currentMarc.setLeader(rdaLeader.toString());
		currentMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new Subfield[]	{new Subfield('a', "Title One"),}));
		currentMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new Subfield[]	{new Subfield('e', "nvo"),}));
		// One $e "rda" is enough, even when it sits beside another $e in the same 040 and other
		// 040 tags carry different $e values. Both the leader and the 040 are needed, as the three
		// cases above show.
		currentMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new Subfield[]	{new Subfield('e', "stuff"),new Subfield('e', "rda"),}));
		assertTrue(currentMarc.doesConformToRda());
	}
	
	public void testAddBracketsTo245H() throws Exception
	{
		//	245 $h 
		BibMarc marc = new BibMarc(2);
		ArrayList <Subfield> list = new ArrayList<Subfield>();
		list.add( new Subfield('a', "My Title"));
		list.add( new Subfield('h', "Computer Pranks"));
		SubfieldTag st = marc.createSubfieldTag(245, '0', '0', list);
		marc.addTag( st );
		marc.punctuate();
		st = (SubfieldTag)marc.getTag ( 245 );
		assertNotNull( st );
		Subfield sub = st.getSubfield('a');
		assertEquals( "My Title", sub.getData() );
		sub = st.getSubfield('h');
		// punctuate wraps $h in brackets and appends a period ("Computer Pranks" becomes
		// "[Computer Pranks]."), and leaves $a as it is.
		assertEquals( "[Computer Pranks].", sub.getData() );
	}

	
	/**
	 * Brief status follows the tags currently present: adding 305 or 899 clears it, and deleting
	 * that tag brings it back. Adding 304 or 900 leaves it set.
	 */
	public void testIsBriefFlag() throws Exception
	{
		BibMarc marc = new BibMarc(2);
		assertTrue( "Marc record is not brief", marc.isBrief(0)); //	Bib is not existing
		SubfieldTag tag304 = marc.createSubfieldTag(304, '0', '0', 'a', "xxx");
		SubfieldTag tag305 = marc.createSubfieldTag(305, '0', '0', 'a', "xxx");
		SubfieldTag tag899 = marc.createSubfieldTag(899, '0', '0', 'a', "xxx");
		SubfieldTag tag900 = marc.createSubfieldTag(900, '0', '0', 'a', "xxx");
		marc.addTag( tag304 );	//	this makes a record brief
		marc.addTag( tag900 );	//	this makes a record brief
		assertTrue( "Marc record is not brief", marc.isBrief(0));
		marc.addTag( tag305 );	//	this makes a record NOT brief
		assertTrue( "Marc record is brief after 305 added", !marc.isBrief(0));

		marc.deleteTag( 305 );	//	this makes a record brief
		assertTrue( "Marc record is not brief after 305 removed", marc.isBrief(0));
		marc.addTag( tag899 );	//	this makes a record NOT brief
		assertTrue( "Marc record is brief after 899 added", !marc.isBrief(0));
		marc.deleteTag( 899 );	//	this makes a record brief
		assertTrue( "Marc record is not brief after 899 removed", marc.isBrief(0));
	}
	public void testIsBriefFlagForRDAAllows33X() throws Exception
	{
		BibMarc marc = new BibMarc(2);
		assertTrue( "Marc record is not brief", marc.isBrief(0)); //	Bib is not existing
		
		//	336, 337 and 338 are allowed for RDA
		SubfieldTag tag336 = marc.createSubfieldTag(336, '0', '0', 'a', "xxx");
		marc.addTag( tag336 );	//	this makes a record NOT brief
		SubfieldTag tag337 = marc.createSubfieldTag(337, '0', '0', 'a', "xxx");
		marc.addTag( tag337 );	//	this makes a record NOT brief
		SubfieldTag tag338 = marc.createSubfieldTag(338, '0', '0', 'a', "xxx");
		marc.addTag( tag338 );	//	this makes a record NOT brief
		// After RDA conversion the 336, 337 and 338 tags count toward a brief record and are not
		// duplicated; exactly one of each must remain.
		marc = MarcHelper.convertRecordToRda( marc );
		assertEquals( "Should have 1 336", 1, marc.getAllTags( 336 ).size());
		assertEquals( "Should have 1 337", 1, marc.getAllTags( 337 ).size());
		assertEquals( "Should have 1 338", 1, marc.getAllTags( 338 ).size());
		assertTrue( "Marc record is not brief", marc.isBrief(0));		
	}
	
	public void testIsBriefFlagForAACR2DoesNotAllows33X() throws Exception
	{
		BibMarc marc = new BibMarc(2);
		assertTrue( "Marc record is not brief", marc.isBrief(0)); //	Bib is not existing
		
		//	336, 337 and 338 are allowed for RDA
		SubfieldTag tag336 = marc.createSubfieldTag(336, '0', '0', 'a', "xxx");
		marc.addTag( tag336 );	//	this makes a record NOT brief
		SubfieldTag tag337 = marc.createSubfieldTag(337, '0', '0', 'a', "xxx");
		marc.addTag( tag337 );	//	this makes a record NOT brief
		SubfieldTag tag338 = marc.createSubfieldTag(338, '0', '0', 'a', "xxx");
		marc.addTag( tag338 );	//	this makes a record NOT brief
		assertEquals( "Should have 1 336", 1, marc.getAllTags( 336 ).size());
		assertEquals( "Should have 1 337", 1, marc.getAllTags( 337 ).size());
		assertEquals( "Should have 1 338", 1, marc.getAllTags( 338 ).size());
		// Without the RDA conversion, the same three tags make the record not brief.
		assertFalse( "Marc record is not brief", marc.isBrief(0));		
	}
	
	public void testGetBestStdNum() throws Exception
	{
		// 10 = LCCN
		// 20 = ISBN
		// 22 = ISSN
		
		int[] list = { 10, 20, 22 };
		
		//first, no ambiguity - make sure we return the expected tag
		for ( int x = 0; x < list.length; x++ )
		{
			BibMarc marc = new BibMarc();
			marc.setCharacterCodingScheme ( ' ' );
			int tagNo = list[x];
			SubfieldTag tag;
			assertNull(marc.getBestStandardNumber());
			
			// A standard number tag without $a is ignored, so the result stays null.
			tag = marc.createSubfieldTag(tagNo, ' ', ' ', new Subfield('b', "Crap"));
			marc.addTag(tag);
			assertNull(marc.getBestStandardNumber());
			
			tag = marc.createSubfieldTag(tagNo, ' ', ' ', new Subfield('a', "Crapper"));
			marc.addTag(tag);
			tag = marc.getBestStandardNumber();
			assertNotNull( "Should've found the " + tagNo + "tag", tag );
			assertEquals( "Crapper", tag.getSubfield('a').getData());
		}
		
		//now AMBIGUITY - make sure the LCCN is returned
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme ( ' ' );
		SubfieldTag tag;
		for ( int x = 0; x < list.length; x++ )
		{
			int tagNo = list[x];
			tag = marc.createSubfieldTag(tagNo, ' ', ' ', new Subfield('b', "Crap"));
			marc.addTag(tag);
			
			tag = marc.createSubfieldTag(tagNo, ' ', ' ', new Subfield('a', "Crapper"));
			marc.addTag(tag);
		}
		
		// With 010, 020 and 022 all holding an $a, the 010 is returned. Tags were added in that
		// order, 010 first.
		tag = marc.getBestStandardNumber();
		assertNotNull( "Should've found the LCCN tag",tag);
		assertEquals( "Crapper", tag.getSubfield('a').getData());
		assertEquals ( 10, tag.getTagNumber());
	}		

	public void testCopyMarcDoesntDuplicateForEbooks008() throws Exception
	{
		BibMarc marc1 = new BibMarc(4);
		// Copying this record must not add a second 008.
		BibMarc marc2 = marc1.copyBibMarc();
		
		//the copy must still hold a single 008 tag
		assertEquals(1,marc2.getAllTags(8).size());
	}
	
	public void testCopyMarc() throws Exception {
		FixedTag fTag;
		SubfieldTag tag4;
		BibMarc marc1 = new BibMarc();
		marc1.setCharacterCodingScheme ( ' ' );
		
		marc1.addTag(marc1.createFixedTag(5, "20021212121212.0"));
		marc1.addTag(marc1.createSubfieldTag(245, '0', '0', new Subfield('a', "My title")));
		// The 300 has an empty $a on purpose. It still survives the copy and shows in toString.
		marc1.addTag(marc1.createSubfieldTag(300, ' ', ' ', new Subfield('a', "")));
		marc1.addTag(marc1.createSubfieldTag(500, ' ', ' ', new Subfield('a', "My name is")));
		
		// The copy must be deep. The deletion and both edits below change only marc1, while marc2
		// keeps the 300, "My name is" and the old 005.
		BibMarc marc2 = marc1.copyBibMarc();
		
		assertEquals(
				"Both MARC objects should be equal", 
				marc1.toString(), 
				marc2.toString());
		
		marc1.deleteTag(300);
		
		assertNotNull(
				"300 tag should still exist in cloned MARC object", 
				marc2.getTag(300));
		assertNull(
				"300 tag should NOT exist in original MARC object", 
				marc1.getTag(300));
		
		tag4 = (SubfieldTag) marc1.getTag(500);
		Subfield s = tag4.getSubfield('a');
		s.setData("Your name is");
		// The edit is written back through updateSubfield and then updateTag before marc1 is read
		// again.
		tag4.updateSubfield(s);
		marc1.updateTag(tag4);
		
		assertEquals(
				"Original MARC", 
				"Your name is", 
				((SubfieldTag) marc1.getTag(500)).getSubfield('a').getData());
		
		assertEquals(
				"Cloned MARC", 
				"My name is", 
				((SubfieldTag) marc2.getTag(500)).getSubfield('a').getData());
		
		fTag = (FixedTag) marc1.getTag(5);
		fTag.setTagData("20021010101010.0");
		marc1.updateTag(fTag);
		
		assertEquals(
				"Original MARC", 
				"20021010101010.0", 
				((FixedTag) marc1.getTag(5)).getTagData());
		
		assertEquals(
				"Cloned MARC", 
				"20021212121212.0", 
				((FixedTag) marc2.getTag(5)).getTagData());
	}
	
	public void testEquals() throws Exception
	{
		BibMarc lhs = new BibMarc ();
		lhs.setCharacterCodingScheme ( ' ' );
		
		lhs.addTag ( lhs.createFixedTag ( 5, "20021212121212.0" ));
		
		lhs.addTag ( lhs.createSubfieldTag ( 245, '0', '0', new Subfield ( 'a', "My title" )));
		lhs.addTag ( lhs.createSubfieldTag ( 300, ' ', ' ', new Subfield ( 'a', "" ))); //empty
		lhs.addTag ( lhs.createSubfieldTag ( 500, ' ', ' ', new Subfield ( 'a', "My name is" )));
		
		BibMarc rhs = new BibMarc ();
		rhs.setCharacterCodingScheme ( ' ' );
		
		rhs.addTag ( rhs.createFixedTag ( 5, "2011212.0" ));
		
		// The rhs tags are built by lhs's factory methods and then added to rhs.
		rhs.addTag ( lhs.createSubfieldTag ( 245, '0', '0', new Subfield ( 'a', "My title" )));
		rhs.addTag ( lhs.createSubfieldTag ( 300, ' ', ' ', new Subfield ( 'a', "" ))); //empty
		rhs.addTag ( lhs.createSubfieldTag ( 500, ' ', ' ', new Subfield ( 'a', "My name is" )));
		
		// equals(x) behaves like equals(x, true) and compares the 005; equals(x, false) ignores
		// it.
		assertTrue ( "SHould NOT be equals due to 005", ! lhs.equals ( rhs ));
		assertTrue ( "SHould NOT be equals due to 005", ! lhs.equals ( rhs, true ));
		assertTrue ( "SHould be equals due to 005", lhs.equals ( rhs, false ));
		
		//now delete the 300
		rhs.deleteTag ( 300 );
		
		// A 300 with an empty $a still differs from having no 300 at all, even when the 005 is
		// ignored.
		assertTrue ( "SHould NOT be equals due to 005, 300", ! lhs.equals ( rhs ));
		assertTrue ( "SHould NOT be equals due to 005, 300", ! lhs.equals ( rhs, true ));
		assertTrue ( "SHould be equals due to 300", ! lhs.equals ( rhs, false ));
		
		//now delete the 300 from left
		lhs.deleteTag ( 300 );
		assertTrue ( "SHould NOT be equals due to 005", ! lhs.equals ( rhs ));
		assertTrue ( "SHould NOT be equals due to 005", ! lhs.equals ( rhs, true ));
		assertTrue ( "SHould be equals due to 005", lhs.equals ( rhs, false ));
		assertTrue ( "SHould be equals due to ignore 005", rhs.equals ( lhs, false ));
		
		//now delete the 005
		lhs.deleteTag ( 5 );
		assertTrue ( "SHould NOT be equals due to NOT ignoring 005", ! lhs.equals ( rhs ));
		assertTrue ( "SHould NOT be equals due to NOT ignoring 005", ! lhs.equals ( rhs, true ));
		// With the 005 ignored, a record that has one and a record that lacks it compare equal, in
		// either direction.
		assertTrue ( "Ignoring 005 - SHould be equals even though one 005", lhs.equals ( rhs, false ) );
		assertTrue ( "Ignoring 005 - SHould be equals even though one 005", rhs.equals ( lhs, false ) );
		
		rhs.deleteTag ( 5 );
		// Once neither side has a 005, all three forms report equal.
		assertTrue ( "SHould NOT be equals due to 005", lhs.equals ( rhs ));
		assertTrue ( "SHould NOT be equals due to 005", lhs.equals ( rhs, true ));
		assertTrue ( "SHould be equals due to ignore 005", lhs.equals ( rhs, false ));
		assertTrue ( "SHould be equals due to ignore 005", rhs.equals ( lhs, false ));
		
		//now make them different and make sure compare tells you the details
		lhs.addTag ( lhs.createSubfieldTag ( 300, ' ', ' ', new Subfield ( 'a', "sdasdas" ))); //not empty
		try
		{
			// compare throws BaseException when the records differ. compareNoThrow returns a
			// non-null result instead, and null when they match.
			BibMarc.compare ( lhs, rhs, false );
			fail ( "should fail not equal" );
		}
		catch ( BaseException ex ) { /*expected*/ }

		assertNotNull ( "should be different", BibMarc.compareNoThrow ( lhs, rhs, false ));
		//now make them the same again
		lhs.deleteTag ( 300 );
		BibMarc.compare ( lhs, rhs, false );
		assertNull ( "should be same", BibMarc.compareNoThrow ( lhs, rhs, false ));
	}
	
	/**
	 * Checks that BibMarc.cleanse() removes invalid standard numbers and
	 * material types and reports each of them.
	 */
	public void testCleanse() throws Exception
	{
		List messages;
		
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme ( ' ' );
		
		SubfieldTag tag245 = marc.createSubfieldTag ( 245, '0', '0', new Subfield ( 'a', "More of the Straight Dope" ));
		marc.addTag ( tag245 );
		
		// An invalid LCCN
		Subfield lccnSub = new Subfield('a', "i-am-not-valid");
		SubfieldTag lccnTag = marc.createSubfieldTag(10, ' ', ' ', lccnSub);
		marc.addTag(lccnTag);
		
		assertNotNull (	"The LCCN is invalid, but it has not yet been cleansed, so it "
						+ "should be here.",
						marc.getTag(10));
		
		// cleanse returns one Properties per problem, holding "code" and a three-digit,
		// zero-padded "tagNumber" such as "010".
		messages = marc.cleanse();
		
		assertNull (	"The invalid LCCN was not removed during cleansing.", 
						marc.getTag(10));
		
		assertEquals (	"Should have one message about an invalid LCCN", 1, messages.size());
		assertEquals (	"Error message should be standard number",
						"BadStdNum",
						((Properties)messages.get(0)).getProperty("code"));
		assertEquals (	"Error message should be regarding LCCN",
						"010",
						((Properties)messages.get(0)).getProperty("tagNumber"));
		
		
		// A valid LCCN
		lccnSub = new Subfield('a', "94-14580/AC/r95");
		lccnTag = marc.createSubfieldTag(10, ' ', ' ', lccnSub);
		marc.addTag(lccnTag);
		
		// A second cleanse reports only problems still present; the LCCN removed earlier is not
		// reported again.
		messages = marc.cleanse();
		
		assertNotNull (	"Removed a valid LCCN during cleansing.",
						marc.getTag(10));
		
		assertEquals("There was no reason to complain during cleansing", 0, messages.size());
		
		
		//valid ISBN/invalid ISBN
		SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ', 'a', "0-937175-59-4");
		marc.addTag(isbnTag);
		isbnTag = marc.createSubfieldTag(20, ' ', ' ', 'a', "0-937175-59-5");
		marc.addTag(isbnTag);
		
		messages = marc.cleanse();
		List isbnTags = marc.getAllTags ( 20 );
		
		assertEquals (	"Only one ISBN should have survived.", 1, isbnTags.size());
		
		Tag keptTag = (Tag)isbnTags.get(0);
		assertEquals (	"Kept the wrong ISBN on cleansing",
						"0937175595",
						keptTag.getSortable ());
		
		assertEquals (	"Should have one message about the invalid ISBN", 1, messages.size());
		assertEquals (	"Error message should be standard number",
						"BadStdNum",
						((Properties)messages.get(0)).getProperty("code"));
		assertEquals (	"Error message should be regarding ISBN",
						"020",
						((Properties)messages.get(0)).getProperty("tagNumber"));
		
		// Invalid ISSNs
		Subfield issnSub = new Subfield('a', "1077-7198");
		SubfieldTag issnTag = marc.createSubfieldTag(22, ' ', ' ', issnSub);
		marc.addTag(issnTag);
		issnSub = new Subfield('a', "0046-2259");
		issnTag = marc.createSubfieldTag(22, ' ', ' ', issnSub);
		marc.addTag(issnTag);
		
		messages = marc.cleanse();
		List issnTags = marc.getAllTags ( 22 );
		
		assertEquals (	"Neither ISSN should have survived.", 0, issnTags.size());
		
		assertEquals (	"Should have two messages about the invalid ISSNs", 2, messages.size());
		assertEquals (	"First error message should be standard number",
						"BadStdNum",
						((Properties)messages.get(0)).getProperty("code"));
		assertEquals (	"First error message should be regarding ISSN",
						"022",
						((Properties)messages.get(0)).getProperty("tagNumber"));
		assertEquals (	"Second error message should be standard number",
						"BadStdNum",
						((Properties)messages.get(1)).getProperty("code"));
		assertEquals (	"Second error message should be regarding ISBN",
						"022",
						((Properties)messages.get(1)).getProperty("tagNumber"));
		
		// An invalid Material Type in the 000 field should be reported.
		byte[] data = marc.getExportBytes ( );
		// Byte 6 of the export is leader position 6. The bytes are reloaded into a new record so
		// that cleanse sees the bad value; initialize returns 0 on success.
		data[6] = '*'; //invalid material type
		marc = new BibMarc (15);
		assertEquals ( "Expected succcess", 0, marc.initialize ( data ));
		assertTrue ( marc.isValidZMARC( 2 ));
		messages = marc.cleanse();
		
		assertEquals (	"Should have one message about an invalid Material type",
						1,
						messages.size ( ));

		// Here "code" carries the message text itself, not a short code.
		assertEquals (	"Error message should be bad material type",
						"Material Type was unknown; default to \"Book\".",
						((Properties)messages.get(0)).getProperty("code"));
	
		assertEquals (	"Error message should be regarding material type",
						"000",
						((Properties)messages.get(0)).getProperty("tagNumber"));
	}
	
	public void testCleanse_no245() throws Exception
	{
		BibMarc marc = new BibMarc ();
		marc.setCharacterCodingScheme (' ');
		
		// An empty record yields exactly one warning, tagged "245".
		List warnings = marc.cleanse ();
		assertEquals ( "Should have gotten a warning about no 245 tag", 1, warnings.size());
		assertEquals ( "Error message should be no 245", "245",
				( (Properties) warnings.get ( 0 ) ).getProperty ( "tagNumber" ));
		
		int [] otherTitleTagNumbers = { 240, 130, 246, 247 };
		
		//make sure all possible 'other' title fields are updated to the 245
		
		for ( int i = 0; i < otherTitleTagNumbers.length; i++ )
		{
			int tagNumber = otherTitleTagNumbers [i];
			SubfieldTag tag = marc.createSubfieldTag ( tagNumber, (char)('0'), (char)('0'), new Subfield( 'a', "Other Title " + tagNumber ));
			marc.addTag ( tag );
		}

		// Each cleanse builds a 245 from the first remaining tag in the order 240, 130, 246, 247,
		// reports TITLE_CREATED with that tag number, and leaves the source tag in place. Deleting
		// the 245 and the source tag makes the next one the candidate in the next round.
		for ( int i = 0; i < otherTitleTagNumbers.length; i++ )
		{
			int tagNumber = otherTitleTagNumbers [i];
			List warnings1 = marc.cleanse ();
			assertEquals ( 1, warnings1.size() );
			Properties prop = (Properties) warnings1.get ( 0 );
			assertEquals ( "TITLE_CREATED", prop.getProperty ( "code" ));
			assertEquals ( Integer.toString( tagNumber ), prop.getProperty ( "tagNumber" ));
			
			//make sure 245 is correct
			List tags = marc.getAllTags ( 245 );
			assertEquals ( "Should have one 245 tag", 1, tags.size() );
			SubfieldTag tag245 = (SubfieldTag) tags.get( 0 );
			assertEquals ( "Wrong tag (" + tagNumber + ") copied to 245 tag", "Other Title " + tagNumber, tag245.getSubfield( 'a' ).getData() );
			
			//and that the old tag is untouched
			tags = marc.getAllTags ( tagNumber );
			assertEquals ( "Should still have one " + tagNumber + " tag", 1, tags.size() );
			
			//now delete the remaining for the next round
			marc.deleteTag ( 245 );
			marc.deleteTag ( tagNumber );
			
		}
		
	}
	
	
	public void testCleanseLong008Tag() throws Exception
	{
		BibMarc bibMarc = new BibMarc ( 2 );
		// The input is 42 characters long ("english" at the end); cleanse must cut it to 40
		// characters, leaving "engli", and keep a single 008.
		FixedTag tag = bibMarc.createFixedTag ( 8, "860805s1986    nyu           000 1 english" );
		bibMarc.addTag ( tag );
		bibMarc.cleanse();
		List list = bibMarc.getAllTags(8);
		assertEquals(1, list.size());
		assertEquals("Make sure the long subfield was truncated","860805s1986    nyu           000 1 engli", ((Tag) list.get(0)).getDisplayable());
	}
}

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
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import java.io.File;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import java.util.Collection;
import com.lanvalix.fsc.common.XML;
import java.util.Arrays;
import java.util.TreeMap;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import org.marc4j.util.UnicodeToAnsel;
import java.io.ByteArrayOutputStream;
import org.marc4j.util.AnselToUnicode;
import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import java.util.Map;
import java.util.Set;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;
import junit.framework.Test;
import junit.framework.TestSuite;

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

	/**
	 * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.createOrUpdate005(Timestamp)'
	 */
	public void testCreateOrUpdate005() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		String expectedString = "20020516122837.0";
		// GregorianCalendar months are zero-based, so 4 is May. These fields give the expected
		// "20020516122837.0": 2002, then 05, 16, 12, 28 and 37.
		Calendar cal = new GregorianCalendar( 2002,
											  4,
											  16,
											  12,
											  28,
											  37 );
		// The expected string repeats the calendar fields, which are read in the default time
		// zone. The test therefore passes only if 005 is rendered in that same zone.
		long now = cal.getTime().getTime();
		// This is the first call, so the record has no 005 yet and this one creates it.
		marc.createOrUpdate005( new Timestamp( now ) ); // just throw any date in there.

		// Get 005 and test to make sure we got the right
		// value. Value should be:
		//   YYYYMMDDhhmmss.f
		Tag tag005 = marc.getTag( 5 );
		assertNotNull( tag005 );

		String text005 = tag005.getDisplayable();
		assertEquals( "Expected 005 tag string",
					  expectedString,
					  text005 );

		// Now try changing the timestamp again, and see if it changes.
		expectedString = "20031225010406.0";
		// Month 11 is December. Hour 1 is written with a leading zero, which gives
		// "20031225010406.0".
		cal = new GregorianCalendar( 2003,
									 11,
									 25,
									 1,
									 4,
									 6 );
		now = cal.getTime().getTime();

		// Also, let's add a 245 tag and make sure 005 still comes first.
		marc.addTag( marc.createSubfieldTag( 245,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "bogus" ) ) );

		// This second call must update the existing 005 in place, not add a second one. The 245
		// was added after the 005, so the 005 must also stay ahead of it.
		marc.createOrUpdate005( new Timestamp( now ) ); // just throw any date in there.

		// Let's see what happens this time.
		// Shouldn't be any new tags added and we should still have
		// 1 005 tag.
		List tags = marc.getAllTags( 5 );
		assertEquals( "Only expect 1 005 tag",
					  1,
					  tags.size() ); // shouldn't be a new one.
		text005 = ( (FixedTag)tags.get( 0 ) ).getDisplayable();
		assertEquals( "Expected 005 tag string",
					  expectedString,
					  text005 );
		// Without an argument this returns every tag in record order, so index 0 must be the 005.
		tags = marc.getAllTags(); // make sure 005 is still first.
		assertEquals( "005 should still be first tag",
					  5,
					  ( (Tag)tags.get( 0 ) ).getTagNumber() ); // make sure it's still first.
	}

	public void testMergeDeDupLocalTags() throws Exception
	{
		// This pins the size of LOCAL_TAGS_TO_MERGE. Adding or removing an entry there means
		// changing this count.
		assertEquals( "Make sure we have the right number of local tags",
					  134,
					  BibMarc.LOCAL_TAGS_TO_MERGE.length );

		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		// Each pass builds a fresh oldMarc and newMarc, so counts from one tag number never carry
		// into the next.
		for ( int x = 0; x < BibMarc.LOCAL_TAGS_TO_MERGE.length; x++ )
		{
			SubfieldTag tag;
			Subfield sub;
			BibMarc oldMarc;
			BibMarc newMarc;
			List tagList;

			// The tag is built through the shared bibMarc, then the same tag object is added to
			// both records below.
			tag = bibMarc.createSubfieldTag( BibMarc.LOCAL_TAGS_TO_MERGE[x], '1', '2' );
			sub = new Subfield( 'a', " BS data, " );
			tag.addSubfield( sub );

			// Use same tag -- exact duplicate.
			oldMarc = new BibMarc();
			oldMarc.setCharacterCodingScheme(' ');
			oldMarc.addTag( tag );
			newMarc = new BibMarc();
			newMarc.setCharacterCodingScheme(' ');
			newMarc.addTag( tag );
			// Both records hold an identical tag, so the merge must add nothing and leave one.
			oldMarc.mergeDeDupLocalTags( newMarc );
			tagList = oldMarc.getAllTags( BibMarc.LOCAL_TAGS_TO_MERGE[x] );
			assertEquals( "Should still have " + BibMarc.LOCAL_TAGS_TO_MERGE[x] + "  tag since duplicates", 1, tagList.size() );


			tag = bibMarc.createSubfieldTag( BibMarc.LOCAL_TAGS_TO_MERGE[x], '1', '2' );
			sub = new Subfield( 'a', "different data" );

			// Should now add tag since different.
			newMarc.addTag( tag );
			// newMarc now holds the tag already in oldMarc plus a new one. Only the new one should
			// be merged in, which gives 2.
			oldMarc.mergeDeDupLocalTags( newMarc );
			tagList = oldMarc.getAllTags( BibMarc.LOCAL_TAGS_TO_MERGE[x] );
			assertEquals( "Should now have 2 " + BibMarc.LOCAL_TAGS_TO_MERGE[x] + " tags", 2, tagList.size() );
		}

		// Now, test 500 tag.  Should not be merged since it is not a local tag.
		BibMarc oldMarc = new BibMarc();
		// Fresh records, so the only 500 is the one placed in newMarc.
		BibMarc newMarc = new BibMarc();
		oldMarc.setCharacterCodingScheme(' ');
		newMarc.setCharacterCodingScheme(' ');

		SubfieldTag tag = oldMarc.createSubfieldTag( 500, '1', '2' );
		Subfield sub = new Subfield( 'a', "xxxx" );
		tag.addSubfield( sub );
		newMarc.addTag( tag );
		// 500 is not in LOCAL_TAGS_TO_MERGE, so nothing is copied and oldMarc keeps zero 500 tags.
		oldMarc.mergeDeDupLocalTags( newMarc );
		List tagList = oldMarc.getAllTags( 500 );
		assertEquals( "500 tag is not a local tag", 0, tagList.size() );


		// One more test.  Let's do a seperate test for the 691 tag since
		// that has specialized subfield tests.
		tag = oldMarc.createSubfieldTag( 691, '7', ' ' );
		sub = new Subfield( 'a', "xxxx" );
		tag.addSubfield( sub );
		newMarc.addTag( tag );
		oldMarc.addTag( tag );

		tag = oldMarc.createSubfieldTag( 691, ' ', '2' );
		sub = new Subfield( '1', "yyyyyyy" );
		tag.addSubfield( sub );
		newMarc.addTag( tag );
		oldMarc.addTag( tag );

		oldMarc.mergeDeDupLocalTags( newMarc );
		tagList = oldMarc.getAllTags( 691 );
		assertEquals( "691's were all dups", 2, tagList.size() );

		// This differs from the second 691 only in its subfield code, '7' instead of '1';
		// indicators and data are the same. Adding it shows the 691 comparison looks at subfield
		// codes.
		tag = oldMarc.createSubfieldTag( 691, ' ', '2' );
		sub = new Subfield( '7', "yyyyyyy" );
		tag.addSubfield( sub );
		// It is added only to newMarc, so the merge must bring it across, giving 3.
		newMarc.addTag( tag );

		oldMarc.mergeDeDupLocalTags( newMarc );
		tagList = oldMarc.getAllTags( 691 );
		assertEquals( "1 691 tag should be added", 3, tagList.size() );
	}


	public void testPunctuate010Tag() throws Exception
	{
		// This one is kinda special.
		String subfieldAData = "98-18273";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', "98-18273" ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ";" ) );

		doSubfieldTagTest( 10,
						   originalData,
						   expectedData );
		// I also needed to test ".."
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', "98-18273" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "..." ) );
		doSubfieldTagTest( 10,
						   originalData,
						   expectedData );
		// Also make sure a subfield of nothing but punctuation is stripped
		// down to empty.
		expectedData = new ArrayList();
		// The subfield stays with empty data rather than being removed. The expected list still
		// has one entry, so the tag must survive.
		expectedData.add( new SubfieldAndDataContainer( 'a', "" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', ",. / ;" ) );
		doSubfieldTagTest( 10,
						   originalData,
						   expectedData );

		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', "98-18273" ) );
		originalData = new ArrayList();
		// The closing parentheses are stripped here along with the rest, unlike 650, where a
		// trailing ')' is kept.
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " )))))  ;  ;.;.," ) );
		doSubfieldTagTest( 10,
						   originalData,
						   expectedData );                   
	}

	public void testDeleteTagNumber() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag( 100,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "AUTHOR" ) ) );
		marc.addTag( marc.createSubfieldTag( 245,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "TITLE" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
											 ' ',
											 ' ',
											 new Subfield( 'p',
														   "P 100" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
											 ' ',
											 ' ',
											 new Subfield( 'p',
														   "P 101" ) ) );
		assertEquals( "size of marc",
					  4,
					  marc.getAllTags().size() );

		// Deleting by tag number removes every tag with that number, here both 852s, leaving 100
		// and 245.
		marc.deleteTag( 852 );
		assertEquals( "size of marc",
					  2,
					  marc.getAllTags().size() );
	}

	public void testDeleteTagByID() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag( 100,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "AUTHOR" ) ) );
		marc.addTag( marc.createSubfieldTag( 245,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "TITLE" ) ) );
		marc.addTag( marc.createSubfieldTag( 300,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "Something 1" ) ) );
		marc.addTag( marc.createSubfieldTag( 300,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "Something 2" ) ) );
		marc.addTag( marc.createSubfieldTag( 300,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "Something 3" ) ) );

		List tags = marc.getAllTags( 300 );

		assertEquals( "size of marc",
					  3,
					  tags.size() );

		// This picks the middle of three tags that share a number. Passing therefore requires
		// removal by ID alone, not by number or position. It depends on each added tag getting a
		// distinct tagID.
		int tagID = ((SubfieldTag)tags.get( 1 )).tagID;

		marc.deleteTagByID( tagID );
		tags = marc.getAllTags( 300 );

		assertEquals( "size of marc",
					  2,
					  tags.size() );

		// Both survivors are checked, because the order of the remaining two is not asserted.
		assertTrue( "Second tag should no longer be in list", ((SubfieldTag)tags.get(0)).tagID != tagID );
		assertTrue( "Second tag should no longer be in list", ((SubfieldTag)tags.get(1)).tagID != tagID );
	}


	public void testDeleteTags() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag( 100,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "AUTHOR" ) ) );
		marc.addTag( marc.createSubfieldTag( 245,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "TITLE" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
											 ' ',
											 ' ',
											 new Subfield( 'p',
														   "P 100" ) ) );
		marc.addTag( marc.createSubfieldTag( 852,
											 ' ',
											 ' ',
											 new Subfield( 'p',
														   "P 101" ) ) );
		assertEquals( "size of marc",
					  4,
					  marc.getAllTags().size() );

		// Every tag whose number is in the array goes: the 245 and both 852s. Only the 100 is
		// left.
		marc.deleteTags( new int[] {245, 852} );
		assertEquals( "size of marc",
					  1,
					  marc.getAllTags().size() );

		assertNotNull( "tag 100 survived", marc.getTag( 100 ) );
	}




	public void testPunctuate020Tag() throws Exception
	{
		String subfieldAData = "0-1234-1234-3";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		ArrayList originalData = new ArrayList();
		// One trailing semicolon after the number is removed.
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ";" ) );
		doSubfieldTagTest( 20,
						   originalData,
						   expectedData );

		// We add notations to the valid data in a.  Don't touch it!
		expectedData = new ArrayList();
		// The parenthesized qualifier, including its closing ')', must pass through unchanged.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " (lib. bdg.)" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " (lib. bdg.)" ) );
		doSubfieldTagTest( 20,
						   originalData,
						   expectedData );

	}


	public void testPunctuate022Tag() throws Exception
	{
		// This one is kinda special.  All trailing punctuation is stripped.
		String subfieldAData = "1234-7812";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		ArrayList originalData = new ArrayList();
		// Spaces and a trailing apostrophe are stripped along with the semicolon.
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ";  '" ) );
		doSubfieldTagTest( 22,
						   originalData,
						   expectedData );

		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " )))))  ;  ;.;.," ) );
		doSubfieldTagTest( 22,
						   originalData,
						   expectedData );                   
	}

	public void testPunctuate250Tag() throws Exception
	{
		String subfieldAData = "4th edition";

		ArrayList expectedData = new ArrayList();
		// A period is appended when the subfield ends without punctuation.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "." ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		doSubfieldTagTest( 250,
						   originalData,
						   expectedData );

		// 250 can't end in comma or colon.  Remove if there.
		expectedData = new ArrayList();
		// The colon is replaced by a period, not kept alongside it.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "." ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ":" ) );
		doSubfieldTagTest( 250,
						   originalData,
						   expectedData );

		// again with an ellipsis.
		expectedData = new ArrayList();
		// An ellipsis already ends the field, so no fourth period is added.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "..." ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "..." ) );
		doSubfieldTagTest( 250,
						   originalData,
						   expectedData );
	}



	public void testPunctuate440Tag() throws Exception
	{
		String subfieldAData = "Sam Q's awesome reading list";
		String subfieldVData = "10"; // don't add . since not last subfield.

		ArrayList expectedData = new ArrayList();
		// The trailing ",;=" is replaced by " ;", a space then a semicolon, because subfield v
		// follows.
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + " ;" ) );
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + ",;=" ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );
		doSubfieldTagTest( 440,
						   originalData,
						   expectedData );
	}

	public void testPunctuate520Tag() throws Exception
	{
		// Only 1 field.  Append a period unless it already ends in punctuation.
		String subfieldAData = "Sam Q rocks";
		// Each of these four characters counts as ending punctuation for 520, so no period is
		// added after any of them.
		String potentialEndingPunctuation = ".!?-";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + "." ) );
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData ) );
		doSubfieldTagTest( 520,
						   originalData,
						   expectedData );

		// Now, try a few other punc marks.  They should persist.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
																	  index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'a', subfieldAData + endingPunc ) );
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'a', subfieldAData + endingPunc ) );
			doSubfieldTagTest( 520,
							   originalData,
							   expectedData );
		}

	}


	public void testPunctuate650Tag() throws Exception
	{
		// Leave unchanged if ends in .!?-)
		// Add a period to the last subfield otherwise
		String subfieldXData = "Mountains";
		String subfieldYData = "1967";
		String subfieldZData = "Washington";
		String subfieldVData = "Book";
		String potentialEndingPunctuation = ".!?-)";


		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		// Only the last subfield, v, receives the period; x, y and z stay as given.
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + "." ) ); // punc!
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );
		doSubfieldTagTest( 650,
						   originalData,
						   expectedData );

		// Now, try a few other punc marks.  They should persist.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
																	  index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			doSubfieldTagTest( 650,
							   originalData,
							   expectedData );
		}
	}

	public void testPunctuate65xAnd690Tag() throws Exception
	{
		// Same punctuation checks across 650, 658, 651 and 690.
		String subfieldXData = "Mountains";
		String subfieldYData = "1967";
		String subfieldZData = "Washington";
		String subfieldVData = "Book";
		String potentialEndingPunctuation = ".!?-)";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + "." ) ); // punc!
		ArrayList originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) );


		// The same lists are reused for all four tag numbers. doSubfieldTagTest only reads them
		// and builds a new tag each call.
		doSubfieldTagTest( 650,
						   originalData,
						   expectedData );
		doSubfieldTagTest( 658,
						   originalData,
						   expectedData );
		doSubfieldTagTest( 651,
						   originalData,
						   expectedData );
		doSubfieldTagTest( 690,
						   originalData,
						   expectedData );

		// Now, try a few other punc marks.  They should persist.
		// Try with all allowable punctuation marks.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
																	  index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!

			doSubfieldTagTest( 650,
							   originalData,
							   expectedData );
			doSubfieldTagTest( 658,
							   originalData,
							   expectedData );
			doSubfieldTagTest( 651,
							   originalData,
							   expectedData );
			doSubfieldTagTest( 690,
							   originalData,
							   expectedData );

		}

		// Try the above again with a 2 provided.  The period still goes
		// on v, before the 2.
		expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + "." ) ); // punc!
		// Subfield 2 is not treated as the last subfield for punctuation; it keeps its data
		// unchanged.
		expectedData.add( new SubfieldAndDataContainer( '2', "sears" ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
		originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData ) ); // no punc!
		originalData.add( new SubfieldAndDataContainer( '2', "sears" ) );

		doSubfieldTagTest( 650,
						   originalData,
						   expectedData );
		doSubfieldTagTest( 658,
						   originalData,
						   expectedData );
		doSubfieldTagTest( 651,
						   originalData,
						   expectedData );
		doSubfieldTagTest( 690,
						   originalData,
						   expectedData );

		// Now, try the above again, but across multiple punction marks and
		// everything to make sure we still only ever get 1 period.
		for ( int index = 0; index < potentialEndingPunctuation.length(); index++ )
		{
			String endingPunc = potentialEndingPunctuation.substring( index,
																	  index + 1 );

			expectedData = new ArrayList();
			expectedData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			expectedData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			expectedData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			expectedData.add( new SubfieldAndDataContainer( '2', "sears" ) );
			originalData = new ArrayList();
			originalData.add( new SubfieldAndDataContainer( 'x', subfieldXData ) );
			originalData.add( new SubfieldAndDataContainer( 'y', subfieldYData ) );
			originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
			originalData.add( new SubfieldAndDataContainer( 'v', subfieldVData + endingPunc ) ); // punc!
			originalData.add( new SubfieldAndDataContainer( '2', "sears" ) );

			doSubfieldTagTest( 650,
							   originalData,
							   expectedData );
			doSubfieldTagTest( 658,
							   originalData,
							   expectedData );
			doSubfieldTagTest( 651,
							   originalData,
							   expectedData );
			doSubfieldTagTest( 690,
							   originalData,
							   expectedData );

		}
	}


	public void testPunctuate856Tag() throws Exception
	{
		// Trailing spaces are trimmed; existing ending punctuation is left alone.
		String subfieldUData = "http://www.sample-site.example/rules";
		String subfieldZData = "Sample Site!";

		ArrayList expectedData = new ArrayList();
		expectedData.add( new SubfieldAndDataContainer( 'u', subfieldUData ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		ArrayList originalData = new ArrayList();
		// Trailing spaces are trimmed from both subfields, and no period is added to either.
		originalData.add( new SubfieldAndDataContainer( 'u', subfieldUData + "       " ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData + "   " ) );
		doSubfieldTagTest( 856,
						   originalData,
						   expectedData );

		expectedData = new ArrayList();
		// For 856, punctuation already at the end of u is left exactly as given.
		expectedData.add( new SubfieldAndDataContainer( 'u', subfieldUData + "!;.'?])" ) );
		expectedData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		originalData = new ArrayList();
		originalData.add( new SubfieldAndDataContainer( 'u', subfieldUData + "!;.'?])" ) );
		originalData.add( new SubfieldAndDataContainer( 'z', subfieldZData ) );
		doSubfieldTagTest( 856,
						   originalData,
						   expectedData );
	}

	public void testPunctuateMarc() throws Exception
	{
		// Unlike the other tests, this record comes from the int constructor and gets no
		// setCharacterCodingScheme call.
		BibMarc marc = new BibMarc( 2 );
		marc.addTag( marc.createSubfieldTag( 245,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "Gone with the wind" ) ) );
		marc.addTag( marc.createSubfieldTag( 650,
											 ' ',
											 ' ',
											 new Subfield( 'a',
														   "Wild West" ) ) );

		// Append a '.' -- now punctuate.

		marc.punctuate();

		assertEquals( "245 should exist",
					  "Gone with the wind.",
					  marc.getTag( 245 ).getDisplayable() );
		assertEquals( "650 should have a period appended to it",
					  "Wild West.",
					  marc.getTag( 650 ).getDisplayable() );
	}

	/**
	 * Builds one tag of tagNumber with blank indicators and adds the subfields in list order. It
	 * runs the tag through gimmePunctuatedTag, then checks the result against expectedData. An
	 * empty expectedData means the result must be null. Subfields are looked up by code, so each
	 * expected list should use a given code only once.
	 */
	private void doSubfieldTagTest( int tagNumber, List originalData, List expectedData ) throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag originalTag = bibMarc.createSubfieldTag( tagNumber, ' ', ' ' );


		SubfieldTag punctuatedTag;
		for ( int index = 0; index < originalData.size(); index++ )
		{
			SubfieldAndDataContainer data = (SubfieldAndDataContainer)originalData.get( index );
			Subfield newSubfield = new Subfield( data.subfield,
												 data.data );

			originalTag.addSubfield( newSubfield );
		}

		// The result may be a different object from originalTag, so only punctuatedTag is checked
		// from here on.
		punctuatedTag = (SubfieldTag)gimmePunctuatedTag( originalTag );

		if ( expectedData.size() == 0 )
		{
			assertNull( "We expected there to be NO subfields left over, delete tag.",
						punctuatedTag );
		}
		else
		{
			assertNotNull( "I expected there to be a tag",
						   punctuatedTag );

			List subs = punctuatedTag.getAllSubfields();
			if ( expectedData.size() != subs.size() )
			{
				for ( int index = 0; index < subs.size(); index++ )
				{
					subs.get( index );
				}
			}
			// The subfield count is checked before any data. A missing or extra subfield fails
			// here, ahead of the per-code comparison.
			assertEquals( expectedData.size(),
						  punctuatedTag.getAllSubfields().size() );

			for ( int index = 0; index < expectedData.size(); index++ )
			{
				SubfieldAndDataContainer data = (SubfieldAndDataContainer)expectedData.get( index );
				// The lookup is by subfield code only, so subfield order is not checked.
				String subfieldData = punctuatedTag.getSubfieldData( data.subfield );

				assertEquals( data.data,
							  subfieldData );
			}
		}
	}

	/**
	 * Convenience method to create a dummy BibMarc to use to call the Punctuation methods on the specified tag.
	 * The punctuated tag is returned by the method.
	 */
	private Tag gimmePunctuatedTag(Tag originalTag)
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// Injected bogus tags won't have had their punctuation set, so we have
		// to actually punctuate the fields
		marc.addTag(originalTag);
		marc.punctuate();

		int tagNumber = originalTag.getTagNumber();

		return marc.getTag(tagNumber);
	}

	public void testWrongSizeRecord() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		String marcString = "";

		assertEquals(1,marc.initialize(marcString.getBytes("UTF-8")));
	}



	/**
	 * Test method for testing the construction of a marc record.
	 *
	 */
	public void testConstructMarc()
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		assertEquals("The BibMarc size should have been empty",0L,marc.size());
		assertEquals("The material type should be book",2,marc.getMaterialType());
		marc = new BibMarc(7);
		assertEquals("The BibMarc size should have been empty",0L,marc.size());
		assertEquals("The material type should be kit",7,marc.getMaterialType());
	}



	/**
	 * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.getDefaultCallNumberAndTagWhenceItCame()'
	 *
	 */
	public void testDefaultCallNumber()
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		DefaultCallNumber dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertNull("The default of a blank BibMarc should be null",dcnAndTag.defaultCallNumber);

		marc = getTestMarc();
		dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertNull("The default of a blank BibMarc should be null",dcnAndTag.defaultCallNumber);

		Subfield sub = new Subfield('b', "NOT a Call Number");
		SubfieldTag tag = marc.createSubfieldTag(900, ' ',' ', sub);
		tag = (SubfieldTag)marc.addTag(tag);
		dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertNull("The default of a blank BibMarc should be null",dcnAndTag.defaultCallNumber);

		sub = new Subfield('a', "");
		tag.addSubfield(sub);
		tag = (SubfieldTag)marc.updateTag(tag);
		dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertEquals("The default call number doesn't match the 900a", "", dcnAndTag.defaultCallNumber);
		assertEquals("The default call number didn't come from the 900a", new Integer(tag.getTagNumber()), dcnAndTag.tagNumber);

		sub = new Subfield('a', "789");
		tag.addSubfield(sub);
		tag = (SubfieldTag)marc.updateTag(tag);
		dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertEquals("The default call number doesn't match the 900a", "", dcnAndTag.defaultCallNumber);
		assertEquals("The default call number didn't come from the 900a", new Integer(tag.getTagNumber()), dcnAndTag.tagNumber);

		marc.deleteTag(tag);

		sub = new Subfield('a', "");
		tag = marc.createSubfieldTag(900, ' ',' ', sub);
		tag = (SubfieldTag)marc.addTag(tag);
		dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertEquals("The default call number doesn't match the 900a (without leading/trailing spaces)", "", dcnAndTag.defaultCallNumber);
		assertEquals("The default call number didn't come from the 900a", new Integer(tag.getTagNumber()), dcnAndTag.tagNumber);

		marc.deleteTag(tag);

		sub = new Subfield('a', "");
		SubfieldTag tag82 = marc.createSubfieldTag(82, ' ',' ', sub);
		tag82 = (SubfieldTag)marc.addTag(tag82);
		dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertEquals("The default call number doesn't match the 82a", "", dcnAndTag.defaultCallNumber);
		assertEquals("The default call number didn't come from the 82a", new Integer(tag82.getTagNumber()), dcnAndTag.tagNumber);

		sub = new Subfield('a', "");
		tag = marc.createSubfieldTag(900, ' ',' ', sub);
		tag = (SubfieldTag)marc.addTag(tag);
		dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
		assertEquals("The default call number doesn't match the 82a", "", dcnAndTag.defaultCallNumber);
		assertEquals("The default call number didn't come from the 82a", new Integer(tag82.getTagNumber()), dcnAndTag.tagNumber);
	}



	/**
	 * Test that the correct keywords are returned for a SubfieldTag.
	 */
	public void testSubfieldTagGetKeywords()
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = null;
		Subfield sub = null;

		// Add a 245 with subfields a, b and c
		sub = new Subfield('a', "  Sphere");
		tag = marc.createSubfieldTag(245, '0', '0', sub);
		sub = new Subfield('b', "   All     about circles. :-)");
		tag.addSubfield(sub);
		sub = new Subfield('c', "! Rhys-Davies, John   ");
		tag.addSubfield(sub);
		marc.addTag(tag);
		tag = (SubfieldTag)marc.getTag(245);
		assertNotNull("The 245 tag should exist",tag);
		assertEquals("SPHERE ALL ABOUT CIRCLES RHYS DAVIES JOHN RHYSDAVIES", tag.getKeywords());

		tag = marc.createSubfieldTag(600, '0', '0');
		sub = new Subfield('2', "sears");
		tag.addSubfield(sub);
		sub = new Subfield('a', "American History");
		tag.addSubfield(sub);
		marc.addTag(tag);
		tag = (SubfieldTag)marc.getTag(600);
		assertNotNull("The 600 tag should exist", tag);
		assertEquals("AMERICAN HISTORY", tag.getKeywords());

		tag = marc.createSubfieldTag(452, '0', '0');
		sub = new Subfield('a', "Some sort of subfield");
		tag.addSubfield(sub);
		sub = new Subfield('w', "This w probably won't show up");
		tag.addSubfield(sub);
		marc.addTag(tag);
		tag = (SubfieldTag)marc.getTag(452);
		assertNotNull("The 452 tag should exist", tag);
		assertEquals("SOME SORT OF SUBFIELD", tag.getKeywords());
	}



	/**
	 * Test if the correct title description of the marc record is returned.
	 * The marc returned from getTestMarc() is used...
	 */
	public void testTitleKeywords()
	throws Exception
	{
		BibMarc marc = null;
		marc = getTestMarc();
		assertNotNull("The MARC should exist", marc);

		ArrayList keywords = new ArrayList();
		keywords.add("SPHERE ALL ABOUT CIRCLES THIS IS A TEST OF THE CHARACTERS THE AMPERSAND");
		keywords.add("FRITOS ORIGINAL CORN CHIPS LAY FRITO");
		keywords.add("EIGHT BALL MAGICAL DEVICE HASBRO CORP EIGHTBALL");
		assertEquals(keywords, marc.getTitleKeywords());
	}



	/**
	 * Test that the 245c is not included in the keywords.
	 * 245c values should not be included as title keywords
	 */
	public void testTitleKeywordsExcludes245c()
	throws Exception
	{
		ArrayList keywords = new ArrayList();
		keywords.add("TITLE");

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag = marc.createSubfieldTag(245, '0', '0', 'c', "craz");
		tag.addSubfield(marc.createSubfield('a', "title"));
		marc.addTag(tag);
		assertEquals(keywords, marc.getTitleKeywords());
	}


	/**
	 * Test if the correct author keywords are returned for each author tag
	 * together with a 245c.
	 */
	public void testAuthorKeywords()
	throws Exception
	{
		ArrayList keywords = new ArrayList();
		keywords.add("AUTHOR");
		keywords.add("CRAZ");

		for (int i = 0; i < BibMarc.MARC_AUTHOR_TAGS.length; i++) {
			BibMarc marc = new BibMarc();
			marc.setCharacterCodingScheme(' ');
			marc.addTag(BibMarc.createNewSubFieldTag(BibMarc.MARC_AUTHOR_TAGS[i],'0','0','a',"author"));
			marc.addTag(marc.createSubfieldTag(245, '0', '0', 'c', "craz"));
			assertEquals(keywords, marc.getAuthorKeywords());
		}
	}



	/**
	 * Test that only 245c gets pulled out for the author keywords.
	 */
	public void testAuthorKeywords245cOnly()
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, '0', '0', 'c', "craz"));
		List<String> keywords = new ArrayList<String>();
		keywords.add("CRAZ");

		assertEquals(keywords, marc.getAuthorKeywords());
	}



	/**
	 * Test if the correct publisher description of the marc record is returned.
	 * The marc returned from getTestMarc() is used...
	 */
	public void testPublisherKeywords()
	throws Exception
	{
		BibMarc marc = null;
		marc = getTestMarc();
		assertNotNull("The MARC should exist", marc);

		ArrayList keywords = new ArrayList();
		keywords.add("SAMS PUBLISHING 201 WEST 103RD STREET INDIANAPOLIS INDIANA 46290");
		assertEquals(keywords, marc.getPublisherKeywords());
	}


	/**
	 * Test if the correct subject description of the marc record is returned.
	 * The marc returned from getTestMarc() is used...
	 */
	public void testSubjectKeywords()
	throws Exception
	{
		BibMarc marc = null;
		marc = getTestMarc();
		assertNotNull("The MARC should exist", marc);

		ArrayList keywords = new ArrayList();
		keywords.add("SQL COMPUTER PROGRAMMING LANGUAGE");
		keywords.add("SMARTIES FRUITY CANDY SOUR CANDY");
		keywords.add("DUMMIES INTELLIGENT PEOPLE IE GEEKS");
		assertEquals(keywords, marc.getSubjectKeywords());
	}



	/**
	 * Test if the correct series description of the marc record is returned.
	 * The marc returned from getTestMarc() is used...
	 */
	public void testSeriesKeywords()
	throws Exception
	{
		BibMarc marc = null;
		marc = getTestMarc();
		assertNotNull("The MARC should exist", marc);

		ArrayList keywords = new ArrayList();
		keywords.add("FOR DUMMIES INTELLIGENT PEOPLE IE GEEKS");
		keywords.add("ANOTHER SERIES");
		keywords.add("FOR SMARTIES STUPID PEOPLE IE GEEKS");
		assertEquals(keywords, marc.getSeriesKeywords());
	}


	/**
	 * Test if the correct note description of the marc record is returned.
	 * The marc returned from getTestMarc() is used...
	 */
	public void testNoteKeywords()
	throws Exception
	{
		BibMarc marc = null;
		marc = getTestMarc();
		assertNotNull("The MARC should exist", marc);

		ArrayList keywords = new ArrayList();
		keywords.add("IM ABOUT TO FALL ASLEEP MICHAEL X Y 43");
		keywords.add("THIS IS ANOTHER NOTE IT IS A BORING NOTE IS IT LUNCH TIME YET");
		assertEquals(keywords, marc.getNoteKeywords());
	}

	/**
	 * Test getting the main author tag
	 * The marc returned from getTestMarc() is used...
	 */
	public void testGetMainAuthorTag()
	throws Exception
	{
		BibMarc marc = null;
		marc = getTestMarc();
		assertNotNull("The MARC should exist", marc);

		Tag authorTag = marc.getMainAuthorTag();
		assertNotNull("The author tag should exist", authorTag);
		assertEquals("Rhys-Davies, John Salah Gimli", authorTag.getDisplayable());
		assertEquals("RHYS DAVIES JOHN SALAH GIMLI", authorTag.getSortable());
	}



	/**
	 * Test getting the main title tag and its displayable and sortable forms.
	 *
	 * The marc returned from getTestMarc() is used...
	 */
	public void testGetMainTitleTag()
	throws Exception
	{
		BibMarc marc = null;
		marc = getTestMarc();
		assertNotNull("The MARC should exist", marc);

		SubfieldTag titleTag = marc.getMainTitleTag();
		assertNotNull("The title tag should exist", titleTag);
		assertEquals("Sphere \u00c1ll \u00e3bout c\u0131rcles. / Rhys-Davies, John This is a \"test\" of the < > character's & the ampersand",titleTag.getDisplayable());
		assertEquals("Sphere \u00c1ll \u00e3bout c\u0131rcles.",titleTag.getDisplayable(2, true));
		assertEquals("SPHERE ALL ABOUT CIRCLES",titleTag.getSortable());
	}



	/**
	 * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.addTag(Tag)'
	 *
	 */
	public void testAddSubfieldTag()
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
		marc.addTag(tag);

		assertEquals("The BibMarc should contain one tag",1L,marc.size());
		tag = (SubfieldTag)marc.getTag(100);
		assertNull("The 100 tag shouldn't exist", tag);
		tag = (SubfieldTag)marc.getTag(245);
		assertNotNull("The 245 tag should exist", tag);
		assertEquals("The tag number should match",245, tag.getTagNumber());
		assertEquals("The first indicator should be '1'", '1', tag.getFirstIndicator());
		assertEquals("The second indicator should be '5'", '5', tag.getSecondIndicator());
		assertNull("The 'b' subfield shouldn't exist", tag.getSubfieldData('b'));
		String data = tag.getSubfieldData('a');
		assertNotNull("The 'a' subfield should exist",data);
		assertEquals("The subfield should be 'Sphere'","Sphere",data);
	}

	public void testAddAllSubfields()
	throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = bibMarc.createSubfieldTag(245, '1', '5', sub);

		assertEquals("The tag should contain one subfield",1, tag.getAllSubfields().size());
		ArrayList newTags = new ArrayList();
		newTags.add(new Subfield('b', "Sphere b"));
		newTags.add(new Subfield('c', "Test me c"));
		int countAdded = tag.addAllSubfields(newTags);
		assertEquals("The number added was incorrect", 2,countAdded);
		assertEquals("The tag should contain one subfield",3, tag.getAllSubfields().size());
		countAdded = tag.addAllSubfields(null);
		assertEquals("The null should have added zero items", 0,countAdded);
		countAdded = tag.addAllSubfields(new ArrayList());
		assertEquals("The empty list should have added zero items", 0,countAdded);
	}



	/**
	 * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.addTag(Tag)'
	 *
	 */
	public void testAddFixedTag()
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		FixedTag tag = marc.createFixedTag(8, "");
		marc.addTag(tag);

		assertEquals("The BibMarc should contain one tag",1L,marc.size());
		tag = (FixedTag)marc.getTag(6);
		assertNull("The 006 tag shouldn't exist", tag);
		tag = (FixedTag)marc.getTag(8);
		assertNotNull("The 8 tag should exist", tag);
		assertEquals("The tag number should match",8, tag.getTagNumber());
		assertEquals("The tag data should match","", tag.getTagData());
	}



	/**
	 * Test that setting a material type constructs the same 008 tag as build008Tag() followed by
	 * setting the material type.
	 */
	public void testMaterialTypeCreatesCorrect008()
	throws Exception
	{
		// set Mat type on the marc
		BibMarc myMarc = new BibMarc();
		myMarc.setCharacterCodingScheme(' ');

		myMarc.setMaterialType(11);
		String fromSetMaterialType = myMarc.getTag(8).getDisplayable();

		//set the 008
		myMarc = new BibMarc();
		myMarc.setCharacterCodingScheme(' ');
		myMarc.build008Tag();
		myMarc.setMaterialType(11);
		String fromBuild008 = myMarc.getTag(8).getDisplayable();

		assertEquals("008 created via setMaterialType did not match one created via build008",fromBuild008,fromSetMaterialType);
	}




	/**
	 * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.getMaterialType()'
	 *
	 */
	public void testMaterialType()
	throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Bib Type Knowledge");
		SubfieldTag tag = marc.createSubfieldTag(245,'1','0',sub);

		marc.addTag(tag);
		sub = new Subfield('a', "Dave");
		tag = marc.createSubfieldTag(100,'1','0', sub);
		marc.addTag(tag);
		assertEquals("The material type should be book", 2,marc.getMaterialType());
		marc.setMaterialType(3);
		assertEquals("The material type should be computer", 3, marc.getMaterialType());
		marc.setMaterialType(4);
		assertEquals("The material type should be ebook", 4,marc.getMaterialType());
		marc.setMaterialType(17);
		assertEquals("The material type should be equipment", 17,marc.getMaterialType());
	}

	/**
	 * Test that the fixed tags get updated correctly when the material type is changed.
	 */
	public void testMaterialTypeUpdatesFixedTags() throws Exception {
		BibMarc newMarc = new BibMarc(2);
		newMarc.setLeader("");//just setting leader to '' so it doesnt have an impact on this test
		assertEquals("",newMarc.getLeader());
		assertEquals(2,newMarc.getMaterialType());
		newMarc.setMaterialType(1);
		assertEquals("Expected leader to be modified (column 6)","",newMarc.getLeader());
		newMarc.setMaterialType(4);
		assertEquals("The material type should be ebook",4, newMarc.getMaterialType());
		FixedTag tag008 = (FixedTag)newMarc.getTag(8);
		assertNotNull("No 008 tag exists",tag008);
		String char008 = tag008.getSubString( 23, 1 );
		assertEquals("Expected 008 pos 23 to be 's'",'s',char008.charAt( 0 ));

	}

	/**
	 * Verify that, for a record that conforms to RDA ({@link BibMarc#doesConformToRda()}), the 336, 337 and 338
	 * tags take the data of the template of the new material type, and keep their data when the material type
	 * is books.
	 */
	public void testMaterialTypeUpdatesModify33XTagsWhenRecordIsRDAFormat() throws Exception {
		int[] tags = new int[]{336
				,337
				,338
		};
		BibMarc newMarc = new BibMarc(2);
		newMarc.setLeader("");//just setting leader to '' so it doesnt have an impact on this test
		//add 040 tag so marc will conform to RDA
		newMarc.addTag( newMarc.createSubfieldTag(40,' ',' '
				,new Subfield('e',"")));
		//add 33X tags
		newMarc.addTag(newMarc.createSubfieldTag(336
				,' '
				,' '
				,new Subfield[]{
						new Subfield('a',"text")
						,new Subfield('2',"rdacontent")
				}));
		newMarc.addTag(newMarc.createSubfieldTag(337
				,' '
				,' '
				,new Subfield[]{
						new Subfield('a',"unmediated")
						,new Subfield('2',"rdamedia")
				}));
		newMarc.addTag(newMarc.createSubfieldTag(338
				,' '
				,' '
				,new Subfield[]{
					   new Subfield('a',"volume")
					   ,new Subfield('2',"rdacarrier")
			   }));


		assertTrue(newMarc.doesConformToRda());

		assertEquals(2,newMarc.getMaterialType());
		List<BibMarc> bibTypes = new ArrayList<BibMarc>();
		for(int i = 1;i < 17;i++){
			if(i != 12 && i != 1){
				bibTypes.add(new BibMarc(BibType.getBibTypeXMLTemplate(i)));
			}
		}

		for(BibMarc bibMarc:bibTypes){
			newMarc.setMaterialType(bibMarc.getMaterialType());
			newMarc.mergeTemplate(bibMarc,false);

			for(int i = 0;i < tags.length;i++){
				SubfieldTag templateTag = (SubfieldTag)bibMarc.getTag(tags[i]);
				String templateSuba = templateTag.getSubfield('a').getData();
				String templateSub2 = templateTag.getSubfield('2').getData();

				SubfieldTag tag = (SubfieldTag)newMarc.getTag(tags[i]);
				if(2 != newMarc.getMaterialType()){
				  assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
				  assertEquals("The "+tags[i]+"'a' subfield should have changed to "+templateSuba+" for mat type "+bibMarc.getMaterialType(),templateSuba, tag.getSubfieldData('a'));
				  assertEquals("The '2' subfield should have changed to "+templateSub2,templateSub2, tag.getSubfieldData('2'));
				}else{
					if(tags[i] == 336){
						assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
						assertEquals("The "+tags[i]+"'a' subfield should not have changed for mat type "+bibMarc.getMaterialType(),"text", tag.getSubfieldData('a'));
						assertEquals("The '2' subfield should not have changed to "+templateSub2,"rdacontent", tag.getSubfieldData( '2'));
					}
					if(tags[i] == 337){
						assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
						assertEquals("The "+tags[i]+"'a' subfield should not have changed for mat type "+bibMarc.getMaterialType(),"unmediated", tag.getSubfieldData('a'));
						assertEquals("The '2' subfield should not have changed to "+templateSub2,"rdamedia", tag.getSubfieldData( '2'));
					}
					if(tags[i] == 338){
						assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
						assertEquals("The "+tags[i]+"'a' subfield should not have changed for mat type "+bibMarc.getMaterialType(),"volume", tag.getSubfieldData('a'));
						assertEquals("The '2' subfield should not have changed to "+templateSub2,"rdacarrier", tag.getSubfieldData( '2'));
					}
				 }
			}
		}

	}


	/**
	 * 
	 * Proves that updating the material type of an AACR2 record leaves the
	 * 33X tags already in the record unchanged.
	 * 
	 * @throws Exception
	 */
	public void testMaterialTypeUpdatesDoNotModify33XTagsWhenRecordIsAACR2Format() throws Exception
	{
		// These expected 336/337/338 values are compared against the record after every template
		// merge below.
		int[] tags = {336, 337, 338};
		String[] Tag336 = {"text","rdacontent"}; 
		String[] Tag337 = {"unmediated","rdamedia"};  
		String[] Tag338 = {"volume","rdacarrier"};

		BibMarc newMarc = new BibMarc(2);
		newMarc.setLeader("00000nam a         4500 ");
		newMarc.addTag(newMarc.createSubfieldTag(336, ' ', ' ', new Subfield[]{new Subfield('a', Tag336[0]), new Subfield('2', Tag336[1])}));
		newMarc.addTag(newMarc.createSubfieldTag(337, ' ', ' ', new Subfield[]{new Subfield('a', Tag337[0]), new Subfield('2', Tag337[1])}));
		newMarc.addTag(newMarc.createSubfieldTag(338, ' ', ' ', new Subfield[]{new Subfield('a', Tag338[0]), new Subfield('2', Tag338[1])}));

		// The test relies on this record not conforming to RDA, which is the AACR2 case its name
		// refers to.
		assertFalse(newMarc.doesConformToRda());
		assertEquals(2, newMarc.getMaterialType());

		//Create a bunch of BibMarcs based off of the XML templates of all the material types except for types 1 and 12.
		List<BibMarc> bibTypes = new ArrayList<BibMarc>();
		// The upper bound is exclusive, so this builds templates for types 2 to 16 except 12,
		// which is 14 templates.
		for (int i = 1; i < 17; i++)
		{
			if ( i != 12 && i != 1)
			{
			bibTypes.add(new BibMarc(BibType.getBibTypeXMLTemplate(i)));
			}
		}
		//for each sample bibtemplate marc, set the materialtype of newMarc to that type, then 
		//merge the templates and ensure that the $a and $2 of every 336, 337, 338 tag doesn't change for any material type of newMarc.
		for (Iterator iterator = bibTypes.iterator(); iterator.hasNext();)
		{
			BibMarc bibMarc = (BibMarc) iterator.next();
			// newMarc is reused across iterations, so each merge works on a record already changed
			// by earlier merges. The per-iteration asserts report the first type that alters a 33X
			// tag.
			newMarc.setMaterialType(bibMarc.getMaterialType());
			 // The 33X values must survive every merge.
			 newMarc.mergeTemplate(bibMarc, false);

			 String origSuba = null;
			 String origSub2 = null;

			 for (int i = 0; i < tags.length; i++)
			 {
				// tags holds only 336, 337 and 338, so the default branch is never reached.
				switch (tags[i])
				{
				case 336:
					origSuba = Tag336[0];
					origSub2 = Tag336[1];
					break;
				case 337:
					origSuba = Tag337[0];
					origSub2 = Tag337[1];
					break;	
				case 338:
					origSuba = Tag338[0];
					origSub2 = Tag338[1];
					break;	
				default:
					break;
				}

				SubfieldTag tag3 = (SubfieldTag) newMarc.getTag(tags[i]);
				assertNotNull("The tag should exist", tag3);
				assertEquals("The 'a' subfield for tag " + tags[i] + " should not have changed: " , origSuba, tag3.getSubfieldData('a'));
				assertEquals("The '2' subfield for tag " + tags[i] + " should not have changed: " , origSub2, tag3.getSubfieldData('2'));

			 }
		}
	}


	public void testMaterialTypeIntegratingResourceAsEbook() throws Exception
	{

		BibMarc newMarc = new BibMarc(2);
		newMarc.setLeader("00000nai a         4500 ");
		newMarc.addTag(new FixedTag(8,"                      ss                "));
		// The record was built with 2 but reports 4, so getMaterialType must follow the leader and
		// 008 data rather than the constructor argument.
		assertEquals(4, newMarc.getMaterialType());
	}


	/**
	 * Checks the mapping from FSC material types to MARC material types.
	 * 
	 * @throws Exception
	 */
	public void testMapFSCToMarcMaterialType() throws Exception
	{
		// The index is the FSC material type, 0 to 16. The mapping is many-to-one: types 2, 4, 12
		// and 15 all map to 'a'. A new type needs another entry here.
		char[] expected = {'0','b','a','m','a','g','k','o','t','e','p','c','a','r','j','a','i'};
		for (int i = 0; i < expected.length; i++)
		{
			assertEquals("material type FSC to marc not mapping correctly", expected[i], MarcHelper.mapFSCToMarcMaterialType(i));
		}
	}	

	public void testGetAllSubfieldTags() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Science fiction");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Something else");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Fantasy");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Another 650");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		// 5L selects the long overload of assertEquals.
		assertEquals("The BibMarc should contain five tags",5L,marc.size());

		// Tags of one number come back in the order they were added; the asserts below depend on
		// that order.
		List tagList = marc.getAllTags(600);

		// make sure we got two tags
		assertEquals("We should have returned 2 600 tags", 2, tagList.size());

		// make sure they're the right ones
		assertEquals("Science fiction", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertEquals("Fantasy", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));

		tagList = marc.getAllTags(650);
		// make sure we got two tags
		assertEquals("We should have returned 2 650 tags", 2, tagList.size());

		// make sure they're the right ones
		assertEquals("Something else", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertEquals("Another 650", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));


		// now get just the 245 tag
		tagList = marc.getAllTags(245);
		// make sure we got one tag
		assertEquals("We should have returned 1 245 tag", 1, tagList.size());

		// make sure they're the right ones
		assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));

		// now get the 300 tags, of which there are none
		tagList = marc.getAllTags(300);
		// make sure we got no tags
		assertEquals("We should have returned 0 300 tags", 0, tagList.size());


		// now get 245 & 650 tags
		int[] tagsToGet = {245,650};
		// Results follow record order: 245, then both 650s. The requested numbers are already in
		// record order, so this does not show whether the array order matters.
		tagList = marc.getAllTags(tagsToGet);
		// make sure we got three tags
		assertEquals("We should have returned 3 tags", 3, tagList.size());

		// make sure they're the right ones
		assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertEquals("Something else", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		assertEquals("Another 650", ((SubfieldTag)tagList.get(2)).getSubfieldData('a'));

		// ok, now with NO tag numbers and make sure we've got all the tags
		tagList = marc.getAllTags();

		// add a subfield to a tag of the returned list, then clear the list,
		// and check that the BibMarc itself is not affected
		sub = new Subfield('b', "Subfield B");
		((SubfieldTag)tagList.get(0)).addSubfield(sub);
		// Neither the subfield added above nor this clear may reach the record. That requires
		// getAllTags to return a separate list of separate tag objects; lines 179 to 182 check
		// this.
		tagList.clear();

		tagList = marc.getAllTags();

		assertEquals("We should have returned all 5 tags", 5, tagList.size());

		assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertNull("The 'b' subfield shouldn't exist", ((SubfieldTag)tagList.get(0)).getSubfieldData('b'));

		assertEquals("Science fiction", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		assertEquals("Something else", ((SubfieldTag)tagList.get(2)).getSubfieldData('a'));
		assertEquals("Fantasy", ((SubfieldTag)tagList.get(3)).getSubfieldData('a'));
		assertEquals("Another 650", ((SubfieldTag)tagList.get(4)).getSubfieldData('a'));

	}


	/**
	 * Deletion must match a tag taken from a returned list. An unmatched tag must throw, and no
	 * other tag may be removed.
	 */
	public void testDeleteSubfieldTag() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Science fiction");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Something else");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Fantasy");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Another 650");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		// make sure we've got all the tags
		assertEquals("The BibMarc should contain five tags",5L,marc.size());

		List tags600 = marc.getAllTags(600);

		// be sure we've got both the 600 tags
		assertEquals("We should have both 600s in the List", 2, tags600.size());

		tag = (SubfieldTag)tags600.get(1);
		// The tag comes from a returned list, not from the record, so deleteTag has to find the
		// stored tag by matching rather than by object identity.
		marc.deleteTag(tag);

		// The earlier list is a snapshot, so deleting from the record leaves its size at 2.
		assertEquals("We should still have both 600s in the List", 2, tags600.size());
		assertEquals("The BibMarc should contain four tags",4L, marc.size());

		tags600 = marc.getAllTags(600);
		assertEquals("There should only be 1 600 tag left.",1, tags600.size());

		tag = (SubfieldTag)tags600.get(0);
		assertEquals("Science fiction",tag.getSubfieldData('a'));

		// now add a 100 tag with an $a subfield
		SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
		sub = new Subfield('a', "whatever");
		tag100.addSubfield(sub);
		marc.addTag(tag100);

		// now create another 100 tag but don't add the subfield... that way we'll
		// get an exception b/c it isn't equal to the one in the marc (which has 
		// the $a subfield).
		try
		{
			SubfieldTag noSuchTag = marc.createSubfieldTag(100, '0', '0');
			// A 100 tag without the stored tag's $a must not match it, so TagNotFoundException is
			// thrown.
			marc.deleteTag(noSuchTag);
			fail("We should get an exception deleting a tag not found");
		}
		catch (TagNotFoundException ex)
		{
			// expected
		}

		// make sure the 100 tag we added is still there
		assertNotNull("100 tag should NOT have been deleted because not right ID",marc.getTag(100));

		// and that our 245 tag is still there
		assertNotNull("245 tag should NOT have been deleted because not right tag number",marc.getTag(245));
	}

	/**
	 * updateTag must find the stored tag even after its number changed, replace it in place and
	 * keep the tag count the same.
	 */
	public void testUpdateTag() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Science fiction");
		tag = marc.createSubfieldTag(610, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Something else");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Fantasy");
		tag = marc.createSubfieldTag(610, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Another 650");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		// create a 008 tag also
		marc.addTag(marc.createFixedTag(8,"860331s1979    njua   j      000 0beng d"));

		// make sure we've got all the tags
		assertEquals("The BibMarc should contain six tags",6L,marc.size());

		List tags610 = marc.getAllTags(610);

		// be sure we've got both the 610 tags
		assertEquals("We should have both 610s in the List", 2, tags610.size());

		tag = (SubfieldTag)tags610.get(1);

		tag.setFirstIndicator('5');
		tag.setSecondIndicator('3');
		// The number changes from 610 to 651 before updateTag, so the stored tag cannot be located
		// by its number.
		tag.setTagNumber(651);

		marc.updateTag(tag);

		// The list returned earlier does not follow the update.
		assertEquals("We should still have two tags in the List", 2, tags610.size());
		assertEquals("The BibMarc should contain six tags",6L, marc.size());

		tags610 = marc.getAllTags(610);
		assertEquals("There should only be 1 610 tag left.",1, tags610.size());

		tag = (SubfieldTag)marc.getTag(651);
		assertNotNull("Make sure the 651 tag exists", tag);
		assertEquals('5', tag.getFirstIndicator());
		assertEquals('3', tag.getSecondIndicator());
		assertEquals(651, tag.getTagNumber());

		assertEquals("Fantasy",tag.getSubfieldData('a'));

		List tags008 = marc.getAllTags(8);
		assertEquals("We should have only one 008 tag", 1, tags008.size());

		FixedTag fixedTag = (FixedTag)tags008.get(0);
		// This turns the 008 into a 001. The count stays at 6, so the update replaces the tag and
		// does not add one.
		fixedTag.setTagNumber(1);
		fixedTag.setTagData("C147341E6C8F45B6ACC83245FFA0B18F");

		marc.updateTag(fixedTag);
		assertEquals("The BibMarc should still contain six tags",6L, marc.size());
		tags008 = marc.getAllTags(8);
		assertEquals("We shouldn't have any more 008 tags", 0, tags008.size());

		List tags001 = marc.getAllTags(1);
		assertEquals("We should have one 001 tag", 1, tags001.size());
		fixedTag = (FixedTag)tags001.get(0);
		assertEquals(1,fixedTag.getTagNumber());
		assertEquals("C147341E6C8F45B6ACC83245FFA0B18F", fixedTag.getTagData());

		/*
		   testing to make sure that update 
		   tag sets the object it is passed
		   to point to the right object in the memory
		   before updating so that if we try to update
		   it again fields in Tag wont lose their data.
		*/
		//first create and add a subfield tag
		tag = marc.createSubfieldTag(999, ' ', ' ');
		sub = new Subfield('a', "Some data");
		tag.addSubfield(sub);
		// addTag's return value is reassigned so that the later updateTag works with the object
		// addTag returned.
		tag = (SubfieldTag)marc.addTag(tag);

		//pass update tag the same tag object after you
		//set a few more fields (without passing the
		//return object to tag.)
		sub = new Subfield('b', "Some other data");
		tag.addSubfield(sub);
		tag = (SubfieldTag)marc.updateTag(tag);
		assertEquals(1,marc.getAllTags(999).size());
		// After the update the single 999 tag holds both $a and $b.
		assertEquals(2,((SubfieldTag)marc.getTag(999)).getAllSubfields().size());
	}

	public void testSubfieldToString() throws Exception
	{
		BibMarc marc = this.getTestMarc();

		SubfieldTag tag = (SubfieldTag)marc.getTag(245);
		assertNotNull("Tag shouldn't be null", tag);

		Subfield sub = tag.getSubfield('a');
		assertNotNull("Subfield shouldn't be null", sub);

		assertEquals("<subfield code=\"a\">Sphere</subfield>",sub.toString());

		// A double quote can itself be a subfield code. It must be escaped as &quot; inside the
		// code attribute, just as all five XML special characters are escaped in the data.
		sub = tag.getSubfield('"');
		assertNotNull("Subfield shouldn't be null", sub);
		assertEquals("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>",sub.toString());

	}

	public void testSubfieldFromString() throws Exception
	{
		Subfield sub = new Subfield("<subfield code=\"a\">Sphere</subfield>");
		assertEquals('a',sub.getCode());
		assertEquals("Sphere",sub.getData());

		// Parsing reverses the escaping in both the code and the data, which gives a round trip
		// with toString.
		sub = new Subfield("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		assertEquals('"',sub.getCode());
		assertEquals("This is a \"test\" of the < > character's & the ampersand",sub.getData());
	}


	public void testTagToString() throws Exception
	{
		BibMarc marc = this.getTestMarc();

		Tag tag = marc.getTag(1); // get tag 1
		assertNotNull("Tag shouldn't be null", tag);

		StringBuffer tagString = new StringBuffer();
		// The tagID is read from the tag itself, so the expected string does not depend on its
		// value. Fixed tags are written without indicator attributes.
		tagString.append("<tag number=\"1\" tagID=\"" + tag.tagID + "\">");
		tagString.append("C147341E6C8F45B6ACC83245FFA0B18F");
		tagString.append("</tag>");

		assertEquals(tagString.toString(),tag.toString());

		// ok now test the 245 tag
		tag = null;
		tag = marc.getTag(245);
		assertNotNull("Tag shouldn't be null", tag);

		tagString = new StringBuffer();
		tagString.append("<tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"" + tag.tagID + "\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		// Non-ASCII characters and runs of spaces are expected unchanged in the output, not as
		// entities and not collapsed.
		tagString.append("<subfield code=\"b\">" + "   \u00c1ll     \u00e3bout c\u0131rcles. /</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		tagString.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");

		assertEquals(tagString.toString(),tag.toString());
	}

	public void testTagGetSubfields() throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag tag = bibMarc.createSubfieldTag(245,'0','4');
		tag.addSubfield(new Subfield('a', "The Red Barn : "));
		tag.addSubfield(new Subfield('b', "Ducks on the Run \\ "));
		tag.addSubfield(new Subfield('c', "by Barney Fife"));
		tag.addSubfield(new Subfield('d', "this is not used"));
		// Only the requested codes come back, in tag order, so $c is skipped. The request string
		// is already in tag order, so this does not test reordering.
		List subList = tag.getSubfields("abd");
		assertEquals("Should get back 3 subfields",3,subList.size());
		assertEquals("First subfield should be subfield 'a'",'a',((Subfield)subList.get(0)).getCode());
		assertEquals("Second subfield should be subfield 'b'",'b',((Subfield)subList.get(1)).getCode());
		assertEquals("Third subfield should be subfield 'd'",'d',((Subfield)subList.get(2)).getCode());
	}

	public void testTagGetIndexedSubfieldCodes() throws Exception
	{
		String str = "";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');


		str = marc.createSubfieldTag(100,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 100 tag", "abcdjq",str);

		str = marc.createSubfieldTag(110,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 110 tag", "abcdn",str);

		str = marc.createSubfieldTag(111,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 111 tag", "acden",str);

		str = marc.createSubfieldTag(130,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 130 tag", "adklmnps",str);

		str = marc.createSubfieldTag(240,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 240 tag", "adklmnps",str);

		str = marc.createSubfieldTag(245,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 245 tag", "abnp",str);

		str = marc.createSubfieldTag(246,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 246 tag", "abnp",str);

		str = marc.createSubfieldTag(247,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 247 tag", "abnp",str);

		// Tags without indexed subfields return null, not an empty string, so callers must check
		// for null.
		str = marc.createSubfieldTag(82,' ',' ').getIndexedSubfieldCodes();
		assertNull("082 tag is not indexed... we expect null",str);
	}


	public void testTagFromString() throws Exception
	{
		StringBuffer tagString = new StringBuffer();
		tagString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"4\" tagID=\"10\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		tagString.append("<subfield code=\"b\">   All     about circles.</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		tagString.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");

		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(tagString.toString());

		assertEquals(4,subfieldTag.getAllSubfields().size());
		assertEquals(245,subfieldTag.getTagNumber());
		assertEquals('1',subfieldTag.getFirstIndicator());
		assertEquals('4',subfieldTag.getSecondIndicator());
		// tagID is taken from the tagID attribute of the parsed string.
		assertEquals(10,subfieldTag.tagID);

		tagString = new StringBuffer();
		tagString.append("<tag number=\"1\" tagID=\"25\">");
		tagString.append("C147341E6C8F45B6ACC83245FFA0B18F");
		tagString.append("</tag>");

		FixedTag fixedTag = bibMarc.createFixedTag(tagString.toString());
		assertEquals(1, fixedTag.getTagNumber());
		assertEquals("C147341E6C8F45B6ACC83245FFA0B18F", fixedTag.getTagData());
		assertEquals(25, fixedTag.tagID);
	}


	public void testMARCToString() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag245 = marc.createSubfieldTag(245, '1', '5', sub);

			// Repeated $k subfields keep their added positions among the other subfields; lines
			// 532 to 537 expect the order a, k, b, k, c, k.
			sub = new Subfield('k', "Book");
			tag245.addSubfield(sub);
			sub = new Subfield('b', "Remainder of Title");
			tag245.addSubfield(sub);
			sub = new Subfield('k', "Hardcover");
			tag245.addSubfield(sub);
			sub = new Subfield('c', "Responsibility");
			tag245.addSubfield(sub);
			sub = new Subfield('k', "Another form");
			tag245.addSubfield(sub);

		marc.addTag(tag245);

		sub = new Subfield('a', "Science fiction");
		SubfieldTag tag600 = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag600);

		// Tags are written in the order they were added, not sorted by number: 245, 600, 001, then
		// 008.
		marc.addTag(marc.createFixedTag(1,"C147341E6C8F45B6ACC83245FFA0B18F"));
		marc.addTag(marc.createFixedTag(8,"860331s1979    njua   j      000 0beng d"));

		tag245 = (SubfieldTag)marc.getTag(245);
		tag600 = (SubfieldTag)marc.getTag(600);
		FixedTag tag001 = (FixedTag)marc.getTag(1);
		FixedTag tag008 = (FixedTag)marc.getTag(8);

		StringBuffer marcString = new StringBuffer();
		// The leader is written as an attribute of the marc element, ahead of all tags.
		marcString.append("<marc leader=\"" + marc.getLeader() + "\">");
		marcString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"5\" tagID=\"" + tag245.tagID + "\">");
			marcString.append("<subfield code=\"a\">Sphere</subfield>");
			marcString.append("<subfield code=\"k\">Book</subfield>");
			marcString.append("<subfield code=\"b\">Remainder of Title</subfield>");
			marcString.append("<subfield code=\"k\">Hardcover</subfield>");
			marcString.append("<subfield code=\"c\">Responsibility</subfield>");
			marcString.append("<subfield code=\"k\">Another form</subfield>");
		marcString.append("</tag>");
		marcString.append("<tag number=\"600\" indicator1=\"0\" indicator2=\"0\" tagID=\"" + tag600.tagID + "\">");
			marcString.append("<subfield code=\"a\">Science fiction</subfield>");
		marcString.append("</tag>");
		marcString.append("<tag number=\"1\" tagID=\"" + tag001.tagID + "\">");
			marcString.append("C147341E6C8F45B6ACC83245FFA0B18F");
		marcString.append("</tag>");
		marcString.append("<tag number=\"8\" tagID=\"" + tag008.tagID + "\">");
			marcString.append("860331s1979    njua   j      000 0beng d");
		marcString.append("</tag>");
		marcString.append("</marc>");

		assertEquals(marcString.toString(),marc.toString());
	}

	public void testMarcFromString() throws Exception
	{
		StringBuffer marcString = new StringBuffer();
		marcString.append("<marc leader=\"     nbm          a     \">");

		marcString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"5\" tagID=\"1\">");
		marcString.append("<subfield code=\"a\">Sphere</subfield>");
		marcString.append("<subfield code=\"k\">Book</subfield>");
		marcString.append("<subfield code=\"b\">Remainder of Title</subfield>");
		marcString.append("<subfield code=\"k\">Hardcover</subfield>");
		marcString.append("<subfield code=\"c\">Responsibility</subfield>");
		marcString.append("<subfield code=\"k\">Another form</subfield>");
		marcString.append("</tag>");

		marcString.append("<tag number=\"600\" indicator1=\"0\" indicator2=\"0\" tagID=\"2\">");
		marcString.append("<subfield code=\"a\">Science fiction</subfield>");
		marcString.append("</tag>");

		// there are no indicators on these tags
		marcString.append("<tag number=\"1\" tagID=\"3\">");
		marcString.append("");
		marcString.append("</tag>");

		marcString.append("<tag number=\"8\" tagID=\"4\">");
		marcString.append("");
		marcString.append("</tag>");

		marcString.append("</marc>");

		BibMarc marc = new BibMarc(marcString.toString());

		assertEquals(4, marc.getAllTags().size());
		assertEquals(1, marc.getMaterialType());
		assertEquals(5, marc.nextTagID);   
	}


	public void testBadDirectory() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = marc.createSubfieldTag(100, '1','4');
		tag.addSubfield(new Subfield('a', ""));
		marc.addTag(tag);

		byte[] data = marc.getExportBytes();

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Expected code for no title", 3, marc.initialize(data));

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		for (int i = 0; i < data.length; i++)
			if (data[i] == '\u001E')
				data[i] = '*';
		assertEquals("Expected code for no title", 3, marc.initialize(data));

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Expected code for no title", 4, marc.initialize("Junky Data".getBytes(("UTF-8"))));
	}

	public void testNoTitle() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = marc.createSubfieldTag(100, '1','4');
		tag.addSubfield(new Subfield('a', ""));
		marc.addTag(tag);

		tag = marc.createSubfieldTag(300, '1','4');
		tag.addSubfield(new Subfield('a', ""));
		marc.addTag(tag);

		byte[] data = marc.getExportBytes();

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Expected code for no title", 2, marc.initialize(data));
	}

	public void testBadTitle() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = marc.createSubfieldTag(100, '1','4');
		tag.addSubfield(new Subfield('a', ""));
		marc.addTag(tag);

		tag = marc.createSubfieldTag(300, '1', '4');
		tag.addSubfield(new Subfield('a', ""));
		marc.addTag(tag);

		byte[] data = marc.getExportBytes();

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Expected code for bad title", 2, marc.initialize(data));

		tag = marc.createSubfieldTag(245, '1', '4');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		data = marc.getExportBytes();

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Expected success", 0, marc.initialize(data));

		ArrayList warnings = (ArrayList) marc.cleanse();
		assertEquals(1, warnings.size());
		Properties props = (Properties) warnings.get(0);
		assertNotNull(props);
		String msg = props.getProperty("code");
		assertNotNull(msg);
		assertEquals("Expected warning message about no 245_a", "TITLE_SUBFIELDA_CREATED", msg);

		SubfieldTag st = (SubfieldTag) marc.getTag(245);
		assertNotNull(st);
		Subfield a = st.getSubfield('a');
		assertNotNull(a);
		assertEquals(a.getData(), "245_a blank on import");
	}

	public void testTrimMARCSubfield() throws Exception
	{
		String temp = "";
		assertEquals(temp, MarcHelper.trimMARCSubfield(temp + "   "));
		temp = "";
		assertEquals(temp, MarcHelper.trimMARCSubfield("    " + temp + "   "));
		temp = "";
		assertEquals(temp, MarcHelper.trimMARCSubfield(temp + "   "));
	}

	public void testAuthorityForBibMarc() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4');
		tag.addSubfield(new Subfield('a', ""));
		marc.addTag(tag);

		tag = marc.createSubfieldTag(300, '1', '3');
		tag.addSubfield(new Subfield('a', ""));
		marc.addTag(tag);

		byte[] data = marc.getExportBytes();

		// put a 'z' in the leader record type to turn this bibliographic record into an authority record
		data[6] = 'z';

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Expected code for no title", 9, marc.initialize(data));
	}

	public void testGetPublishingYear() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4');
		tag.addSubfield(new Subfield('a', "Publication Year"));
		marc.addTag(tag);

		tag = marc.createSubfieldTag(300, '1', '2');
		tag.addSubfield(new Subfield('a', "Publication Year"));
		marc.addTag(tag);

		FixedTag fixedTag = null;

		// these bad chars should create a null response
		char[] badchars = {};
		for (int i = 0; i < badchars.length; i++)
		{
			fixedTag = marc.createFixedTag(8, ""+badchars[i]+"");
			marc.addTag(fixedTag);
			assertNull("Should not find Publishing Year", marc.getPublishingYear());
			marc.deleteTag(8);
		}

		fixedTag = marc.createFixedTag(8, "");
		marc.addTag(fixedTag);
		assertNull("Should not find Copyright Year", marc.getPublishingYear());
		marc.deleteTag(8);

		fixedTag = marc.createFixedTag(8, "");
		marc.addTag(fixedTag);
		assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
		marc.deleteTag(8);

		fixedTag = marc.createFixedTag(8, "");
		marc.addTag(fixedTag);
		assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
		marc.deleteTag(8);

		fixedTag = marc.createFixedTag(8, "");
		marc.addTag(fixedTag);
		assertNull("Publishing Year", marc.getPublishingYear());
		marc.deleteTag(8);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
		marc.deleteTag(260);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		assertNull("Publishing Year", marc.getPublishingYear());
		marc.deleteTag(260);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		assertEquals("Publishing Year", new Integer(1994), marc.getPublishingYear());
		marc.deleteTag(260);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
		marc.deleteTag(260);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
		marc.deleteTag(260);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		assertEquals("Publishing Year", new Integer(1991), marc.getPublishingYear());
		marc.deleteTag(260);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		assertEquals("Publishing Year", new Integer(1994), marc.getPublishingYear());
		marc.deleteTag(260);



		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		fixedTag = marc.createFixedTag(8, "");
		marc.addTag(fixedTag);
		assertEquals("Publishing Year should get 260c first", new Integer(1992), marc.getPublishingYear());
		marc.deleteTag(260);
		marc.deleteTag(8);

		tag = marc.createSubfieldTag(260, '1', '2');
		tag.addSubfield(new Subfield('c', ""));
		marc.addTag(tag);

		fixedTag = marc.createFixedTag(8, "");
		marc.addTag(fixedTag);
		assertEquals("Publishing Year should get 260c", new Integer(1991), marc.getPublishingYear());
		marc.deleteTag(260);
		marc.deleteTag(8);

		marc.deleteTag(260);
		assertNull("Should not find Publishing Year", marc.getPublishingYear());
	}

	public void testMarcInitialize() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		byte[] marcString = {};
		assertEquals(0, marc.initialize(marcString));

		SubfieldTag tag = (SubfieldTag) marc.getTag(100);
		assertEquals("", tag.getSubfield('a').getData());

		tag = (SubfieldTag) marc.getTag(245);
		assertEquals("", tag.getSubfield('a').getData());
		assertEquals("The Whole Story", tag.getSubfield('b').getData());
		assertEquals("", tag.getSubfield('c').getData());
		assertEquals('1', tag.getFirstIndicator());
		assertEquals('3', tag.getSecondIndicator());

		tag = (SubfieldTag) marc.getTag(300);
		assertEquals("", tag.getSubfield('a').getData());

		List list = marc.getAllTags(600);
		tag = (SubfieldTag) list.get(0);
		assertEquals("", tag.getSubfield('a').getData());
		assertEquals("", tag.getSubfield('d').getData());
		assertEquals("", tag.getSubfield('x').getData());
		assertEquals("", tag.getSubfield('v').getData());
		assertEquals("sears", tag.getSubfield('2').getData());

		tag = (SubfieldTag) list.get(1);
		assertEquals("", tag.getSubfield('a').getData());
		assertEquals("", tag.getSubfield('d').getData());
		assertEquals("", tag.getSubfield('x').getData());
		assertEquals("", tag.getSubfield('v').getData());
		assertEquals("sears", tag.getSubfield('2').getData());

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// set up data with a 100 with first subfield blank
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('c', "C DATA")));
		marcString = marc.getExportBytes();

		assertEquals(0, marc.initialize(marcString));

		// set up bogus 245a data
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Bogus")));
		marc.addTag(marc.createSubfieldTag(500, ' ', ' '));
		marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "This is a 600")));
		byte[] marcStringWithEmpty852Tag = {};
		assertEquals(0, marc.initialize(marcStringWithEmpty852Tag));
		assertNotNull("Should have a 245", marc.getTag(245));
		assertNull("Should NOT have a 852", marc.getTag(852));    
	}

	//
	// METHODS
	//
	public void testMarcInitializeBytes() throws Exception
	{
		// Raw record bytes. Negative entries are bytes above 127, which is how Java's signed byte
		// holds them.
		byte[] marcBytes = {48, 48, 53, 51, 52, 110, 97, 109, 32, 32, 50, 50, 48, 48, 49, 53, 55, 32, 97, 32, 52, 53, 48, 48, 48, 48, 49, 48, 48, 51, 51, 48, 48, 48, 48, 48, 48, 48, 53, 48, 48, 49, 55, 48, 48, 48, 51, 51, 48, 48, 56, 48, 48, 52, 49, 48, 48, 48, 53, 48, 48, 49, 48, 48, 48, 49, 51, 48, 48, 48, 57, 49, 48, 50, 48, 48, 48, 50, 53, 48, 48, 49, 48, 52, 48, 50, 50, 48, 48, 49, 52, 48, 48, 49, 50, 57, 49, 48, 48, 48, 48, 49, 56, 48, 48, 49, 52, 51, 50,
				52, 53, 48, 48, 51, 56, 48, 48, 49, 54, 49, 51, 48, 48, 48, 48, 49, 51, 48, 48, 49, 57, 57, 54, 48, 48, 48, 48, 56, 50, 48, 48, 50, 49, 50, 54, 48, 48, 48, 48, 56, 50, 48, 48, 50, 57, 52, 30, 65, 56, 65, 49, 52, 55, 50, 66, 57, 55, 56, 69, 52, 53, 57, 65, 66, 49, 52, 51, 66, 48, 70, 50, 70, 68, 50, 56, 55, 51, 53, 49, 30, 50, 48, 48, 50, 48, 52, 48, 52, 49, 49, 51, 51, 48, 48, 46, 48, 30, 48, 50, 48, 52, 48, 52, 115, 49, 57, 117, 117, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
				48, 48, 48, 32, 48, 32, 101, 110, 103, 32, 100, 30, 32, 32, 31, 97, 52, 55, 48, 48, 56, 57, 51, 50, 30, 32, 32, 31, 97, 48, 45, 57, 49, 52, 51, 55, 56, 45, 50, 54, 45, 48, 32, 40, 112, 98, 107, 46, 41, 30, 32, 32, 31, 97, 48, 48, 52, 54, 45, 50, 50, 53, 88, 30, 49, 32, 31, 97, -91, -28, 78, -28, 110, -24, 69, 32, -24, 121, -24, 79, -61, 30, 49, 51, 31, 97, 84, 104, 101, 32, 69, 100, 39, 115, 32, 50, 52, 53, 31, 98, 84, 104, 101, 32, 87, 104, 111, 108, 101, 32, 83, 116, 111, 114, 121, 31, 99, 69, 100, 30, 32, 32, 31, 97, 69, 100, 39, 115, 32,
				51, 48, 48, 30, 49, 55, 31, 97, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 97, 31, 100, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 100, 31, 120, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 120, 31, 118, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 49, 118, 31, 50, 115, 101, 97, 114, 115, 30, 49, 55, 31, 97, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 97, 31, 100, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 100, 31, 120, 69, 100, 39, 115, 32,
				54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 120, 31, 118, 69, 100, 39, 115, 32, 54, 48, 48, 32, 80, 97, 114, 116, 32, 50, 118, 31, 50, 115, 101, 97, 114, 115, 30, 29};

		BibMarc marc = new BibMarc();
		// Each test here sets this to a space right after construction. The expected subfield text
		// below is asserted under that setting.
		marc.setCharacterCodingScheme(' ');
		marc.initialize(marcBytes);
		// Calling initialize a second time on the same instance with the same bytes must still
		// return 0, so re-initializing has to succeed.
		assertEquals(0, marc.initialize(marcBytes));

		SubfieldTag tag = (SubfieldTag) marc.getTag(100);
		// The expected text holds non-ASCII characters, so this assert checks how bytes above 127
		// are mapped to characters.
		assertEquals("ÆÑñË ÿÖ©", tag.getSubfield('a').getData());

		tag = (SubfieldTag) marc.getTag(245);
		assertEquals("The Ed's 245", tag.getSubfield('a').getData());
		assertEquals("The Whole Story", tag.getSubfield('b').getData());
		assertEquals("Ed", tag.getSubfield('c').getData());
		// Indicators come back as chars, not digits, so the assert compares against '1' and '3'.
		assertEquals('1', tag.getFirstIndicator());
		assertEquals('3', tag.getSecondIndicator());

		tag = (SubfieldTag) marc.getTag(300);
		assertEquals("Ed's 300", tag.getSubfield('a').getData());

		// Repeated tags are returned in record order. Index 0 must be the "Part 1" tag and index 1
		// the "Part 2" tag.
		List list = marc.getAllTags(600);
		tag = (SubfieldTag) list.get(0);
		assertEquals("Ed's 600 Part 1a", tag.getSubfield('a').getData());
		assertEquals("Ed's 600 Part 1d", tag.getSubfield('d').getData());
		assertEquals("Ed's 600 Part 1x", tag.getSubfield('x').getData());
		assertEquals("Ed's 600 Part 1v", tag.getSubfield('v').getData());
		assertEquals("sears", tag.getSubfield('2').getData());
		tag = (SubfieldTag) list.get(1);
		assertEquals("Ed's 600 Part 2a", tag.getSubfield('a').getData());
		assertEquals("Ed's 600 Part 2d", tag.getSubfield('d').getData());
		assertEquals("Ed's 600 Part 2x", tag.getSubfield('x').getData());
		assertEquals("Ed's 600 Part 2v", tag.getSubfield('v').getData());
		assertEquals("sears", tag.getSubfield('2').getData());

		// Bogus data
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Kay Dorn")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('c', "C DATA")));
		// Tags added before initialize must not make it fail. The return value is still 0.
		assertEquals(0, marc.initialize(marcBytes));

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Kay Dorn")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Bogus")));
		// A tag with no subfields is created here. The load below must still return 0.
		marc.addTag(marc.createSubfieldTag(500, ' ', ' '));
		marc.addTag(marc.createSubfieldTag(600, ' ', ' ', new Subfield('a', "This is a 600")));

		byte[] marcBytesWithEmpty852Tag = {48, 48, 54, 53, 49, 99, 97, 109, 32, 32, 50, 50, 48, 48, 50, 50, 57, 117, 97, 32, 52, 53, 48, 48, 48, 48, 49, 48, 48, 49, 51, 48, 48, 48, 48, 48, 48, 48, 56, 48, 48, 52, 49, 48, 48, 48, 49, 51, 48, 49, 48, 48, 48, 49, 55, 48, 48, 48, 53, 52, 48, 56, 50, 48, 48, 50, 48, 48, 48, 48, 55, 49, 49, 48, 48, 48, 48, 51, 50, 48, 48, 48, 57, 49, 50, 52, 53, 48, 48, 54, 56, 48, 48, 49, 50, 51, 50, 54, 48, 48, 48, 52, 49, 48, 48, 49, 57, 49, 51, 48, 48, 48, 48, 52, 49, 48, 48, 50, 51, 50, 52,
				57, 48, 48, 48, 50, 52, 48, 48, 50, 55, 51, 53, 48, 48, 48, 48, 50, 48, 48, 48, 50, 57, 55, 53, 48, 52, 48, 48, 50, 54, 48, 48, 51, 49, 55, 54, 53, 48, 48, 48, 49, 56, 48, 48, 51, 52, 51, 54, 53, 48, 48, 48, 50, 48, 48, 48, 51, 54, 49, 55, 49, 48, 48, 48, 50, 49, 48, 48, 51, 56, 49, 56, 53, 50, 48, 48, 48, 51, 48, 48, 52, 48, 50, 57, 48, 48, 48, 48, 49, 48, 48, 48, 52, 48, 53, 57, 49, 48, 48, 48, 48, 54, 48, 48, 52, 49, 53, 30,
				108, 115, 115, 48, 48, 55, 48, 51, 49, 53, 52, 32, 30, 55, 50, 48, 49, 48, 53, 115, 49, 57, 54, 57, 32, 32, 32, 32, 110, 121, 117, 97, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 48, 48, 49, 32, 48, 32, 101, 110, 103, 32, 100, 30, 32, 32, 31, 97, 32, 32, 32, 54, 49, 48, 49, 53, 51, 50, 52, 32, 30, 48, 32, 31, 97, 53, 53, 49, 46, 52, 54, 31, 98, 69, 78, 71, 31, 50, 50, 48, 30, 49, 32, 31, 97, 69, 110, 103, 101, 108, 44, 32, 76, 101, 111, 110, 97, 114, 100, 44, 31, 100, 49, 57, 49, 54, 45, 49, 57, 54, 52, 46, 30, 49, 52, 31, 97, 84, 104,
				101, 32, 115, 101, 97, 32, 47, 31, 99, 98, 121, 32, 76, 101, 111, 110, 97, 114, 100, 32, 69, 110, 103, 101, 108, 32, 97, 110, 100, 32, 116, 104, 101, 32, 101, 100, 105, 116, 111, 114, 115, 32, 111, 102, 32, 84, 105, 109, 101, 45, 76, 105, 102, 101, 32, 66, 111, 111, 107, 115, 46, 30, 32, 32, 31, 97, 78, 101, 119, 32, 89, 111, 114, 107, 32, 58, 31, 98, 84, 105, 109, 101, 45, 76, 105, 102, 101, 32, 66, 111, 111, 107, 115, 44, 31, 99, 99, 49, 57, 54, 57, 46, 30, 32, 32, 31, 97, 49, 57, 48, 32, 112, 46, 32, 58, 31, 98, 105, 108, 108, 46, 32, 40, 115, 111, 109, 101, 32, 99, 111, 108, 46, 41, 32,
				59, 31, 99, 50, 56, 32, 99, 109, 46, 30, 48, 32, 31, 97, 76, 105, 102, 101, 32, 110, 97, 116, 117, 114, 101, 32, 108, 105, 98, 114, 97, 114, 121, 30, 32, 32, 31, 97, 73, 110, 99, 108, 117, 100, 101, 115, 32, 105, 110, 100, 101, 120, 46, 30, 32, 32, 31, 97, 66, 105, 98, 108, 105, 111, 103, 114, 97, 112, 104, 121, 58, 32, 112, 46, 32, 49, 56, 53, 46, 30, 32, 48, 31, 97, 79, 99, 101, 97, 110, 111, 103, 114, 97, 112, 104, 121, 46, 30, 32, 48, 31, 97, 77, 97, 114, 105, 110, 101, 32, 98, 105, 111, 108, 111, 103, 121, 46, 30, 50, 48, 31, 97, 84, 105, 109, 101, 45, 76, 105,
				102, 101, 32, 66, 111, 111, 107, 115, 46, 30, 32, 32, 30, 32, 32, 31, 97, 82, 32, 69, 78, 71, 30, 32, 32, 31, 97, 49, 30, 29};

		// After loading, 245 must be reachable and 852 must not be, even though tags were added to
		// this instance beforehand.
		assertEquals(0, marc.initialize(marcBytesWithEmpty852Tag));

		assertNotNull("Should have a 245", marc.getTag(245));
		assertNull("Should NOT have a 852", marc.getTag(852));
	}

	// currently not expected behaviour - Modify when behaviour changes.
	public void testDocument852withTrailingSpaceBarcodeIsStrippedShouldNotBe() throws Exception
	{
		String MARC = "<marc leader=\"00651cam  2200229ua 4500\">\r\n   <tag number=\"100\" indicator1=\" \" indicator2=\" \" tagID=\"0\">   <subfield code=\"a\">Kay Dorn</subfield></tag><tag number=\"245\" indicator1=\" \" indicator2=\" \" tagID=\"1\">   <subfield code=\"a\">Bogus</subfield></tag><tag number=\"852\" indicator1=\" \" indicator2=\" \" tagID=\"3\"><subfield code=\"p\">3085700001059 </subfield></tag></marc>";

		// The string constructor parses the marc XML form. No separate initialize call is needed
		// before getTag.
		BibMarc marc = new BibMarc(MARC);
		marc.setCharacterCodingScheme(' ');

		assertNotNull("Should have a 245", marc.getTag(245));
		assertNotNull("Should have a 852", marc.getTag(852));
		BibSubfieldTag tag = (BibSubfieldTag) marc.getTag(852);
		// The string form keeps the trailing space in the 852 p data.
		assertEquals("3085700001059 ", tag.getSubfield('p').getData());

		byte[] marcBytes = marc.getExportBytes();

		// These offsets pin the export layout. The 13-digit barcode runs from index 88 to 100 (88
		// + 13 - 1), and its trailing space is at 101. Any change to the leader, the directory or
		// the tags shifts every offset.
		assertEquals(112, marcBytes[87]); // p
		assertEquals(51, marcBytes[88]); // 3
		assertEquals(57, marcBytes[100]); // 9
		assertEquals(32, marcBytes[101]); // SPACE

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals(0, marc.initialize(marcBytes));

		tag = (BibSubfieldTag) marc.getTag(852);
		// After the bytes are loaded back, the trailing space is gone, so the export and import
		// round trip is not lossless for this data.
		assertEquals("3085700001059", tag.getSubfield('p').getData());
	}

	public void testImportTitleWithNoTitle() throws Exception
	{
		String fname = "TEST-notitletag.001";
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		String dataFile = DestinyFileHelper.locateResource(this.getClass(), "com/lanvalix/fsc/destiny/util/marc/data/"
				+ fname);
		// The file is read as binary and passed to the same byte-array initialize used above.
		int retVal = marc.initialize(FileHelper.getContentsFromBinaryFile(new File(dataFile)));
		// initialize returns 2, not 0, for a record without a title tag. Callers can tell this
		// case apart from success.
		assertEquals(2, retVal);
	}

	public void testIndicatorsOnCreated245() throws Exception
	{
		int[] authorTagNumbers = {100, 110, 111};
		for (int i = 0; i < authorTagNumbers.length; i++)
		{
			BibMarc marc = new BibMarc();
			marc.setCharacterCodingScheme(' ');
			SubfieldTag tag = marc.createSubfieldTag(authorTagNumbers[i], '1', '4');
			tag.addSubfield(new Subfield('a', "Dummy Author"));
			marc.addTag(tag);
			tag = marc.createSubfieldTag(240, '0', '0');
			tag.addSubfield(new Subfield('a', "Dummy Title"));
			marc.addTag(tag);
			// cleanse builds a 245 from the 240 when no 245 exists. The assertions below check the
			// indicators it picks.
			marc.cleanse();
			SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
			assertNotNull("Did not copy 240 to 245 on cleanse", tag245);
			// With a 100, 110 or 111 author tag present, the created 245 gets first indicator '1'.
			assertEquals("Had author tag, incorrect first indicator", '1', tag245.getFirstIndicator());
		} // for each author tag int value
		// test tags for which there should be no 1's in first indicator for created 245
		int[] authorTagNumbers2 = {700, 710, 711};
		for (int i = 0; i < authorTagNumbers2.length; i++)
		{
			BibMarc marc = new BibMarc();
			marc.setCharacterCodingScheme(' ');
			SubfieldTag tag = marc.createSubfieldTag(authorTagNumbers2[i], '1', '4');
			tag.addSubfield(new Subfield('a', "Dummy Author"));
			marc.addTag(tag);
			tag = marc.createSubfieldTag(240, '0', '0');
			tag.addSubfield(new Subfield('a', "Dummy Title"));
			marc.addTag(tag);
			marc.cleanse();
			SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
			assertNotNull("Did not copy 240 to 245 on cleanse", tag245);
			// Only 7xx tags being present does not count as an author, so the first indicator is
			// '0'.
			assertEquals("Had no author tag, incorrect first indicator", '0', tag245.getFirstIndicator());
		} // for each no 1 author tag int value
		// test versus various leading articles for second indicators
		String TEST_TITLE = "Cool Test";
		String[] leadingArticles = {"", "A ", "An ", "The ", "THE ", "YE ", "DE "};
		for (int i = 0; i < leadingArticles.length; i++)
		{
			BibMarc marc = new BibMarc();
			marc.setCharacterCodingScheme(' ');
			// Here the title comes from a 130, not a 240, and the record has no author tag.
			SubfieldTag tag = marc.createSubfieldTag(130, '0', ' ');
			tag.addSubfield(new Subfield('a', leadingArticles[i] + TEST_TITLE));
			marc.addTag(tag);
			marc.cleanse();
			int nonfilingCharacterSize = leadingArticles[i].length();
			SubfieldTag tag245 = (SubfieldTag) marc.getTag(245);
			assertNotNull("Did not copy 240 to 245 on cleanse", tag245);
			// The second indicator is the nonfiling count: the article's length including its
			// trailing space, as a digit. For example "" gives '0', "An " gives '3' and "The "
			// gives '4'. This char arithmetic only yields a digit for lengths 0 to 9.
			assertEquals("Leading article '" + leadingArticles[i] + "', incorrect second indicator", (char) ('0' + nonfilingCharacterSize),
					tag245.getSecondIndicator());
		} // for each leading article value
	}

	public void testGetDefaultSpineLabelCallNumber() throws Exception
	{
		String ninetyTwoCallNumber = "92CallNum";
		String eightyTwoCallNumber = "82aCallNum";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// A record with no call number tags gives null, not an empty string.
		assertNull("Spine Label call number on an empty marc should be null", marc.getDefaultSpineLabelCallNumber());

		Subfield sub;
		SubfieldTag tag;

		sub = new Subfield('a', "MyBook");
		tag = marc.createSubfieldTag(245, ' ', ' ', sub);
		// A 245 is present so the record is not title-less while the call number tags are added
		// and removed.
		tag = (SubfieldTag) marc.addTag(tag);

		// adding the 92a tag should make that be the label
		sub = new Subfield('a', ninetyTwoCallNumber);
		tag = marc.createSubfieldTag(92, ' ', ' ', sub);
		tag = (SubfieldTag) marc.addTag(tag);
		assertEquals("Spine Label call number should get the 92a tag since no 82a", ninetyTwoCallNumber,
				marc.getDefaultSpineLabelCallNumber());

		// now, if we delete the 92 and add an 82, thats correct, and add back the 92 and check again
		marc.deleteTag(tag);
		sub = new Subfield('a', eightyTwoCallNumber);
		tag = marc.createSubfieldTag(82, ' ', ' ', sub);
		tag = (SubfieldTag) marc.addTag(tag);
		assertEquals("Spine Label call number should be the 82a tag", eightyTwoCallNumber, marc.getDefaultSpineLabelCallNumber());

		// now, adding back the 92a tag, should not make it be the label
		sub = new Subfield('a', ninetyTwoCallNumber);
		tag = marc.createSubfieldTag(92, ' ', ' ', sub);
		// The 092 is added after the 082. The 082 must still win, so the choice depends on the tag
		// number and not on insertion order.
		tag = (SubfieldTag) marc.addTag(tag);
		assertEquals("Spine Label call number should get the 82a tag before the 92a", eightyTwoCallNumber,
				marc.getDefaultSpineLabelCallNumber());
	}

	public void testFSCSubfields() throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		Subfield sub;
		SubfieldTag tag;
		// Special FSC subfield
		sub = new Subfield('x', "FSC@aR@b9@b7@c19991212@fVendorLibraryBook@gholdc@i124@jIssue");
		tag = bibMarc.createSubfieldTag(852, '0', '0', sub);

		// put another subfield x on
		sub = new Subfield('x', "FUND:123344");
		tag.addSubfield(sub);

		// and another subfield x
		sub = new Subfield('x', "Stuff");
		tag.addSubfield(sub);

		List xFields = tag.getSubfields('x');
		assertNotNull(xFields);
		// Subfields added later with the same code are appended. All three x subfields must be
		// returned, in the order they were added.
		assertEquals("returned tag list has correct count", 3, xFields.size());

		sub = (Subfield) xFields.get(0);
		assertNotNull(sub);
		// Only the first x subfield is checked for the FSC type. The later plain x values are not
		// required to be FSCSubfield.
		assertTrue("The first subfield should be an FSCSubfield", sub instanceof FSCSubfield);
		FSCSubfield fscSub = (FSCSubfield) sub;

		assertEquals("Bad FSC subfield value", "R", fscSub.getDataField('a'));
		// With the code b repeated, getDataField returns the first value, "9".
		assertEquals("Bad FSC subfield value", "9", fscSub.getDataField('b'));
		assertEquals("Bad FSC subfield value", "19991212", fscSub.getDataField('c'));

		assertEquals("Bad FSC subfield value", "VendorLibraryBook", fscSub.getDataField('f'));
		assertEquals("Bad FSC subfield value", "holdc", fscSub.getDataField('g'));

		assertEquals("Bad FSC subfield value", "124", fscSub.getDataField('i'));
		assertEquals("Bad FSC subfield value", "Issue", fscSub.getDataField('j'));

		// Now test the use of multiple subfield b's
		List dataFields = null;
		dataFields = fscSub.getDataFields('b');
		assertNotNull(dataFields);
		assertEquals("Number of 'b' data fields", 2, dataFields.size());
		assertEquals("FSC Subfield first 'b' value", "9", dataFields.get(0));
		// getDataFields returns every value for the code in source order: "9" then "7".
		assertEquals("FSC Subfield second 'b' value", "7", dataFields.get(1));
	}

	// ===========================================================
	// Sample-data factories
	// ===========================================================

	private BibMarc getTestMarc()
		throws Exception
	{
		BibMarc m = new BibMarc();

		m.setCharacterCodingScheme(' ');
		m.addTag(m.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		m.addTag(m.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));

		// normal case
		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag2 = m.createSubfieldTag(245, '0', '0', sub);
		sub = new Subfield('b', "   Áll     ãbout cırcles. /");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Rhys-Davies, John");
		tag2.addSubfield(sub);
		// escaped chars
		sub = new Subfield('"', "This is a \"test\" of the < > character's & the ampersand");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "Fritos");
		tag2 = m.createSubfieldTag(730, '0', '0', sub);
		sub = new Subfield('b', "Original corn chips");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Lay, Frito");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "Eight-ball");
		tag2 = m.createSubfieldTag(740, '0', '0', sub);
		sub = new Subfield('b', "Magical device");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Hasbro Corp.");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "Rhys-Davies, John");
		tag2 = m.createSubfieldTag(100, '0', '0', sub);
		sub = new Subfield('b', "Salah");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Gimli");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "Till, David");
		tag2 = m.createSubfieldTag(700, '0', '0', sub);
		sub = new Subfield('b', "Human");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Male");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "Celko, Joe");
		tag2 = m.createSubfieldTag(711, '0', '0', sub);
		sub = new Subfield('b', "Smartie");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Lemon-flavored");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		// publisher info
		sub = new Subfield('a', "Sams Publishing");
		tag2 = m.createSubfieldTag(260, '0', '0', sub);
		sub = new Subfield('b', "201 West 103rd Street");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Indianapolis, Indiana 46290");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		// subject info
		sub = new Subfield('a', "SQL");
		tag2 = m.createSubfieldTag(600, '0', '0', sub);
		sub = new Subfield('b', "Computer Programming Language");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "Smarties");
		tag2 = m.createSubfieldTag(650, '0', '0', sub);
		sub = new Subfield('b', "Fruity candy");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Sour candy");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		// The leading spaces are part of the value.
		sub = new Subfield('a', "                           dummies");
		tag2 = m.createSubfieldTag(695, '0', '0', sub);
		sub = new Subfield('b', "intelligent people");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "i.e., geeks");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		// series tags
		sub = new Subfield('a', "! For Dummies");
		tag2 = m.createSubfieldTag(400, '0', '0', sub);
		sub = new Subfield('b', "intelligent people");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "i.e., geeks");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "Another series");
		tag2 = m.createSubfieldTag(440, '0', '0', sub);
		m.addTag(tag2);

		sub = new Subfield('a', "For Smarties");
		tag2 = m.createSubfieldTag(800, '0', '0', sub);
		sub = new Subfield('b', "! stupid people");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "i.e., ! geeks");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		sub = new Subfield('a', "I'm about to fall asleep");
		tag2 = m.createSubfieldTag(270, '0', '0', sub);
		sub = new Subfield('b', "Michael");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "x = y + 43");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		// general note
		sub = new Subfield('a', "This is another note");
		tag2 = m.createSubfieldTag(500, '0', '0', sub);
		sub = new Subfield('b', "It is a boring note! :-)");
		tag2.addSubfield(sub);
		sub = new Subfield('c', "Is it lunch time yet?");
		tag2.addSubfield(sub);
		m.addTag(tag2);

		return m;
	}

	// ===========================================================
	// Test cases
	// ===========================================================

	public void testAllTags()
		throws Exception
	{
		// These are the tag numbers requested from getAllTags(int[]).
		int[] list = { 8, 500, 505, 521 };

		BibMarc marc = createMarc(1);

		marc.addTag(marc.createSubfieldTag(500, ' ', ' ', new Subfield('a', "xxx")));
		marc.addTag(marc.createSubfieldTag(505, ' ', ' ', new Subfield('a', "xxx")));
		marc.addTag(marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "xxx")));

		// The 008 is added between the two batches of notes. The match count does not depend on
		// insertion order.
		marc.addTag(marc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));

		marc.addTag(marc.createSubfieldTag(500, ' ', ' ', new Subfield('a', "xxx")));
		marc.addTag(marc.createSubfieldTag(505, ' ', ' ', new Subfield('a', "xxx")));
		marc.addTag(marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "xxx")));

		List matches = marc.getAllTags(list);

		assertNotNull(matches);
		// Seven means every occurrence is returned, duplicates included: one 008 plus two each of 500,
		// 505 and 521. The 245 added by createMarc is not among the requested tags, so it is left out.
		assertEquals(7, matches.size());
	}

	/**
	 * Builds the smallest record used by these tests: the given material type and a single 245 $a.
	 */
	private BibMarc createMarc(int materialType)
		throws BaseException
	{
		BibMarc marc = new BibMarc( materialType );
		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '0', '0', sub);
		marc.addTag(tag);

		return marc;
	}

	public void testGetTagDescription()
		throws Exception
	{
		assertEquals("Wrong description for 130",
								 "Main Entry--Uniform Title", MarcHelper.getTagDescription(130) );

		assertEquals("Wrong description for 245",
								 "Title Statement", MarcHelper.getTagDescription(245) );

		// An unknown tag number yields placeholder text rather than null or an exception.
		assertEquals("Wrong default description",
								 "<tag description for -1 unavailable>", MarcHelper.getTagDescription(-1) );
	}

	public void testSetMaterialType() 
		throws Exception
	{
	}

	public void testSetBibSubType() 
		throws Exception
	{
		BibMarc marc = new BibMarc(4);
		marc.setBibSubType ("Fred");
		assertEquals( "wrong subtype", "Fred", marc.getBibSubType());

		marc.setBibSubType ("Ethel");
		assertEquals( "wrong subtype", "Ethel", marc.getBibSubType());

		marc.setBibSubType (null);
		// Setting null clears the subtype.
		assertNull( "should not have a bibsubtype", marc.getBibSubType());
	}

	public void testSettingMaterialTypeOnImport() 
		throws Exception
	{
		BibMarc marc = new BibMarc( 4 );
		// Every record in these tests gets a blank coding scheme before it is built or parsed, so
		// export and import use the same setting.
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "Stuff")));
		marc.addTag(marc.createSubfieldTag(300, '0', '0', new Subfield('a', "Stuff")));

		byte[] exportData = marc.getExportBytes();

		// Change to Category of Material = e
		exportData[6] = 'e';

		// A new BibMarc is parsed for each case so that no state is carried over from the previous
		// initialize().
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals(0, marc.initialize( exportData ));
		assertEquals(9, marc.getMaterialType());
		assertTrue(! marc.materialTypeErrorOccurred );

		// Change to Category of Material = t
		exportData[6] = 't';
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals(0, marc.initialize( exportData ));
		assertEquals(8, marc.getMaterialType());
		assertTrue(! marc.materialTypeErrorOccurred );

		// Change to Category of Material = a, position 7 = b
		exportData[6] = 'a';
		// Bytes 6 and 7 are changed in place and never restored, so every later case in this method
		// still has 'b' at byte 7. The invalid-type case below is therefore 'b' plus the bad byte 6.
		exportData[7] = 'b';
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals(0, marc.initialize( exportData ));
		assertEquals(15, marc.getMaterialType());
		assertTrue(! marc.materialTypeErrorOccurred );

		// Change to Category of Material = * (invalid)
		exportData[6] = '*';
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// An unrecognized leader type is not a parse failure: initialize still returns 0. The problem
		// shows up only through materialTypeErrorOccurred and the later cleanse() message.
		assertEquals(0, marc.initialize( exportData ));
		assertTrue( marc.materialTypeErrorOccurred );

		List messages = marc.cleanse();
		assertEquals("Should have one message about an invalid Material type",
								 1, messages.size() );

		assertEquals("Error message should be bad material type",
								 "Material Type was unknown; default to \"Book\".",
								 ((Properties)messages.get(0)).getProperty("code") );
		// cleanse() reports leader problems under tag number "000", because the leader has no tag of
		// its own.
		assertEquals("Error message should be regarding material type",
								 "000",
								 ((Properties)messages.get(0)).getProperty("tagNumber") );
	}

	public void testVerifyBlankIndicators() 
		throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag = null;
		byte[] data = null;
		// This one FixedTag instance is added to three separate records below. It is created from a
		// BibMarc that is thrown away at once.
		FixedTag tag008 = marc.createFixedTag(8, "860331s1979    njua   j      000 0beng d");

		// both indicators blank
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		tag = marc.createSubfieldTag(245,' ',' ');
		tag.addSubfield( new Subfield('a', "This is a title") );
		tag.addSubfield( new Subfield('b', "     ") );
		marc.addTag(tag);
		marc.addTag(tag008);

		data = marc.getExportBytes();
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Should be ok two space indicators",
								 0, marc.initialize(data));
		// initialize returns 0 and both the 245 and the 008 survive the round trip, whatever this
		// message text says.
		assertEquals("Expected no tags since initialize failed",
								 2, marc.getAllTags().size());
		assertEquals( "1st indicator in m3 must be empty", ' ', 
									((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
		assertEquals( "2nd indicator in m3 must be empty", ' ', 
									((SubfieldTag)marc.getTag(245)).getSecondIndicator() );

		// no 008 tag; indicators should remain untouched
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		tag = marc.createSubfieldTag(245,'2','4');
		tag.addSubfield( new Subfield('a', "This is a title") );
		tag.addSubfield( new Subfield('b', "     ") );
		marc.addTag(tag);
		tag = marc.createSubfieldTag(100,'1','4');
		tag.addSubfield( new Subfield('a', "The Sucky Bob") );
		marc.addTag(tag);

		data = marc.getExportBytes();
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// Even without an 008, the record parses with 0 and keeps both tags.
		assertEquals("Should fail based on invalid 260 tag",
								 0, marc.initialize(data));
		assertEquals("Expected no tags since initialize failed",
								 2, marc.getAllTags().size());
		assertEquals( "1st indicator must be maintained", '1', 
									((SubfieldTag)marc.getTag(100)).getFirstIndicator() );
		assertEquals( "2nd indicator must be maintained", '4', 
									((SubfieldTag)marc.getTag(100)).getSecondIndicator() );
		assertEquals( "1st indicator in m2 must be maintained", '2', 
									((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
		assertEquals( "2nd indicator in m2 must be maintained", '4', 
									((SubfieldTag)marc.getTag(245)).getSecondIndicator() );



		// first indicator blank, second indicator set
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		tag = marc.createSubfieldTag(245,' ','4');
		tag.addSubfield( new Subfield('a', "The book is terrible") );
		tag.addSubfield( new Subfield('c', "Fred") );
		marc.addTag(tag);
		marc.addTag(tag008);

		data = marc.getExportBytes();
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Should be ok first indicator blank",
								 0, marc.initialize(data));
		assertEquals("Expected one 245 and one 008 tag",
								 2, marc.getAllTags().size());
		assertEquals("1st indicator in m3 invalid", ' ', 
								 ((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
		assertEquals("2nd indicator in m3 invalid", '4', 
								 ((SubfieldTag)marc.getTag(245)).getSecondIndicator() );

		// first indicator set, second indicator blank
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		tag = marc.createSubfieldTag(245,'1',' ');
		tag.addSubfield( new Subfield('a', "REALLY terrible book.") );
		tag.addSubfield( new Subfield('c', "Fred") );
		marc.addTag(tag);
		marc.addTag(tag008);

		data = marc.getExportBytes();
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals("Should be ok second indicator",
								 0, marc.initialize(data));
		assertEquals("Expected one 245 and one 008 tag",
								 2, marc.getAllTags().size());
		assertEquals("1st indicator in m3 invalid", '1', 
								 ((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
		assertEquals("2nd indicator in m3 invalid", ' ', 
								 ((SubfieldTag)marc.getTag(245)).getSecondIndicator() );
	}

	/**
	 * Testing build008Tag() with existing 260 tags.
	 *
	 */
	public void testBuild008TagWithCopyrightAndPublication()
		throws Exception
	{
		// get todays date converted per our tag 008 rules ('yymmdd')
		String datePart = TimestampHelper.convertDateToStringForTag008(
												TimestampHelper.getNow());

		SubfieldTag sTag;
		FixedTag fTag;
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.build008Tag();
		fTag = (FixedTag)marc.getTag(8);
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("tag 008",
								 datePart+"n           ",
								 fTag.getTagData().substring(0,18));

		sTag = marc.createSubfieldTag(260,'0', '0');
		// With two $c subfields, date1 comes from the first year of the first one and date2 from the
		// year after 'c'. The result is type 't' with 1995 and 2002.
		sTag.addSubfield(new Subfield('c', "1995-1996"));
		sTag.addSubfield(new Subfield('c', "c2002"));
		marc.addTag(sTag);
		// The existing 008 is deleted before each rebuild so the new 260 data is used. A call made
		// while an 008 exists must never leave more than one.
		marc.deleteTag(8);
		marc.build008Tag();
		fTag = (FixedTag)marc.getTag(8);
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("tag 008",
								 datePart+"t19952002   ",
								 fTag.getTagData().substring(0,18) );

		sTag = marc.createSubfieldTag(260,'0','0');
		// A lone range gives type 's' with only its first year, so 1996 is dropped.
		sTag.addSubfield(new Subfield('c', "1995-1996"));
		// The old 260 is removed first so that only the new one drives the rebuild.
		marc.deleteTag(260);
		marc.addTag(sTag);
		marc.deleteTag(8);
		marc.build008Tag();
		fTag = (FixedTag)marc.getTag(8);
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("tag 008",
								 datePart+"s1995       ",
								 fTag.getTagData().substring(0,18) );

		sTag = marc.createSubfieldTag(260,'0','0');
		sTag.addSubfield(new Subfield('c', "dsfsf ©2002"));
		marc.deleteTag(260);
		marc.addTag(sTag);
		marc.deleteTag(8);
		marc.build008Tag();
		fTag = (FixedTag)marc.getTag(8);
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("tag 008",
								 datePart+"s2002       ",
								 fTag.getTagData().substring(0,18) );

		// should have no effect
		marc.build008Tag();
		int count = marc.getAllTags(8).size();
		assertEquals("too many 008 tags created", 1, count);
	}

	public void testBuild008TagOnImportWithCopyrightAndPublication() 
		throws Exception
	{
		// get todays date converted per our tag 008 rules ('yymmdd')
		String datePart = TimestampHelper.convertDateToStringForTag008(
												TimestampHelper.getNow());

		SubfieldTag sTag;
		FixedTag fTag;
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// On import the first call still creates an 008 when none exists, with the same 'n' default as
		// the non-import call.
		marc.build008Tag(true); // called on import
		fTag = (FixedTag)marc.getTag(8);
		// The data captured here is the baseline. Later import-mode calls must leave an existing 008
		// untouched even when the 260 changes.
		String tagData = fTag.getTagData();
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("tag 008",
								 datePart+"n           ",
								 fTag.getTagData().substring(0,18));

		sTag = marc.createSubfieldTag(260,'0', '0');
		sTag.addSubfield(new Subfield('c', "1995-1996"));
		sTag.addSubfield(new Subfield('c', "c2002"));
		marc.addTag(sTag);
		marc.build008Tag(true); // Called on import
		fTag = (FixedTag)marc.getTag(8);
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("Tag should not have changed", tagData, fTag.getTagData() );

		sTag = marc.createSubfieldTag(260,'0','0');
		sTag.addSubfield(new Subfield('c', "1995-1996"));
		marc.deleteTag(260);
		marc.addTag(sTag);
		marc.build008Tag(true); // Called on import
		fTag = (FixedTag)marc.getTag(8);
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("Tag should not have changed", tagData, fTag.getTagData() );

		sTag = marc.createSubfieldTag(260,'0','0');
		sTag.addSubfield(new Subfield('c', "dsfsf ©2002"));
		marc.deleteTag(260);
		marc.addTag(sTag);
		marc.build008Tag(true); // called on import
		fTag = (FixedTag)marc.getTag(8);
		assertNotNull("Expected a 008 tag", fTag);
		assertEquals("Tag should not have changed", tagData, fTag.getTagData() );

		// should have no effect
		marc.build008Tag(true); // called on import
		int count = marc.getAllTags(8).size();
		assertEquals("too many 008 tags created", 1, count);
	}

	public void testUpdate008Tag()
		throws Exception
	{
		Calendar c = Calendar.getInstance();
		// Only the last two digits of the year are kept, matching the yymmdd entry date.
		String year = StringHelper.rightMost(""+c.get(Calendar.YEAR),2);
		// Calendar.MONTH is zero-based, so 1 is added. The "0" prefix and rightMost(…, 2) pad to two
		// digits: month index 2 becomes "03", and day 5 becomes "05".
		String month = StringHelper.rightMost("0"+(c.get(Calendar.MONTH)+1),2);
		String day = StringHelper.rightMost("0"+c.get(Calendar.DAY_OF_MONTH),2);

		BibMarc marc = null;
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.build008Tag();

		// Each call rewrites the material-specific part of the 40-character 008. The 'b' set for type
		// 3 disappears for type 4, so earlier values are cleared, not merged. The entry date, 'n',
		// blank date1, "eng" and the final 'd' stay fixed.
		marc.update008MaterialType(2);
		assertEquals(year+month+day+"n    "+"                  000 0 eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(3);
		assertEquals(year+month+day+"n    "+"               b  000 0 eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(4);
		assertEquals(year+month+day+"n    "+"            s     000 0 eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(5);
		// For some types the language is preceded by two material codes; here "vl" directly precedes
		// "eng".
		assertEquals(year+month+day+"n    "+"       ---            vleng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(6);
		assertEquals(year+month+day+"n    "+"       nnn            ineng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(7);
		assertEquals(year+month+day+"n    "+"       nnn            bneng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(8);
		// Types 2 and 8 produce identical data, and so do 4 and 12.
		assertEquals(year+month+day+"n    "+"                  000 0 eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(9);
		assertEquals(year+month+day+"n    "+"              a     0   eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(10);
		assertEquals(year+month+day+"n    "+"                        eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(11);
		assertEquals(year+month+day+"n    "+"       uua         n    eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(12);
		assertEquals(year+month+day+"n    "+"            s     000 0 eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(13);
		assertEquals(year+month+day+"n    "+"       nnn            rneng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(14);
		assertEquals(year+month+day+"n    "+"       uun              eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		// Types are applied out of order here. The expected data depends only on the type passed, not
		// on the one applied before it.
		marc.update008MaterialType(16);
		assertEquals(year+month+day+"n    "+"       nnn         f    eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());

		marc.update008MaterialType(15);
		assertEquals(year+month+day+"n    "+"        r p       0    0eng d",
								 ((FixedTag)marc.getTag(8)).getTagData());
	}

	/**
	 * The two records are mutated step by step, so every assertion depends on all earlier adds and
	 * deletes. Moving or dropping a step changes what each later assertion actually tests.
	 */
	public void testIsBetterThan() throws Exception
	{
		BibMarc originalMarc = new BibMarc();
		BibMarc incomingMarc = new BibMarc();
		// Both records get the same value, so this leader setting never makes them differ on its
		// own.
		originalMarc.setCharacterCodingScheme(' ');
		incomingMarc.setCharacterCodingScheme(' ');

		// Two empty records count as equal, and a tie keeps the original.
		assertTrue("If both BibMarc records are empty, original is better", originalMarc
								.isBetterThan(incomingMarc));

		//short version of a real record
		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
								"Note tag")));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
								"Note tag")));
		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
								"All about circles.")));
		assertTrue("If incoming is blank, original is better on bytes or number of tags",
				   originalMarc.isBetterThan(incomingMarc));

		assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null));

		// Tags go in here in a different order than on the original. The assertion below still
		// treats the two as identical, so the order of addTag calls must not affect the
		// comparison.
		incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
								"All about circles.")));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
								"Note tag")));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
								"Note tag")));
		incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		// Only incoming gets tag 40. The result below requires the comparison to skip it.
		incomingMarc.addTag(incomingMarc.createFixedTag(40, "This control number field should be ignored"));

		assertTrue("If identical after removing control numbers, original is better",
				   originalMarc.isBetterThan(incomingMarc));

		StringBuffer leaderB =
			new StringBuffer(originalMarc.getLeader());
		// Only the leader character at index 1 differs. The assertion requires that position to be
		// ignored.
		leaderB.setCharAt(1, 'b');
		incomingMarc.setLeader(leaderB.toString());
		assertTrue("If identical after removing extraneous leader stuff, original is better",
				   originalMarc.isBetterThan(incomingMarc));

		incomingMarc.deleteTag(40);
		incomingMarc.deleteTag(500);
		originalMarc.deleteTag(500);
		assertTrue("If identical, original is better", originalMarc.isBetterThan(incomingMarc));
		// Added only to incoming. The expected result holds only if tag 526 is excluded from the
		// comparison.
		incomingMarc.addTag(incomingMarc.createSubfieldTag(526, ' ', ' ', new Subfield('a',
						"This local tag should be ignored")));
		assertTrue("If identical after removing local tags, original is better",
				   originalMarc.isBetterThan(incomingMarc));
		// The leaders differ in their first five digits (00393 vs 00454) and in 00097 vs 00169.
		// Although the records match otherwise, that difference alone makes the original not
		// better.
		incomingMarc.addTag(incomingMarc.createFixedTag(0, "00393nam  2200097 a 4500"));
		originalMarc.addTag(originalMarc.createFixedTag(0, "00454nam  2200169 a 4500"));
		assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc));

		// Tag 526 is still on incoming at this point, so it must be deleted here before the
		// note/byte checks below.
		originalMarc.deleteTag(0);
		incomingMarc.deleteTag(0);
		incomingMarc.deleteTag(526);
		originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ',
						new Subfield('a',
								"This is a big honkin' 500 note tag because we want this record to have more bytes than the incoming record")));

		incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
						"Note tag")));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
						"Note tag")));
		// Original now has one note tag with the longest text, and incoming has two short ones
		// (500 and 501). Incoming wins, so tag count is checked before byte size.
		assertEquals("If incoming has more notes/subjects, incoming is better",
					 false, originalMarc.isBetterThan(incomingMarc));
		// Note tags are now 2 against 2, so the byte size decides and the original's long 500
		// wins.
		originalMarc.addTag(originalMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
						"Note tag")));
		assertTrue("If original has more bytes, original is better", originalMarc
								.isBetterThan(incomingMarc));

		// Incoming goes to 3 note/subject tags against 2. That outweighs the original's extra
		// bytes again.
		incomingMarc.addTag(incomingMarc.createSubfieldTag(608, ' ', ' ', new Subfield('a',
						"Subject tag")));
		assertEquals("If incoming has more notes/subjects, incoming is better",
					 false, originalMarc.isBetterThan(incomingMarc));

		//remove all the extraneous tags to avoid simply matching byte for byte
		originalMarc.deleteTag(500);
		originalMarc.deleteTag(501);
		incomingMarc.deleteTag(500);
		incomingMarc.deleteTag(501);
		incomingMarc.deleteTag(608);
		// Both records are now down to 001, 008 and 245, so only the title length differs.
		incomingMarc.deleteTag(245);
		incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
						"All about really, really big circles.")));

		assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
								.isBetterThan(incomingMarc));

		// Subfield text on the original is 18 + 3 = 21 characters against 37 on incoming. The
		// added tag raises the original's total size but not enough data to win.
		originalMarc.addTag(originalMarc.createSubfieldTag(230, ' ', ' ', new Subfield('a',
						"big")));
		//we need this to verify that, even though we've increased the BYTES of the original, we've decreased
		//the number of DATA bytes so we still shouldn't be better
		assertEquals("Incoming should still have more DATA bytes, so incoming is better",
					 false, originalMarc.isBetterThan(incomingMarc));



		//make sure 245 is considered for "identical"
		originalMarc= new BibMarc();
		incomingMarc= new BibMarc();
		originalMarc.setCharacterCodingScheme(' ');
		incomingMarc.setCharacterCodingScheme(' ');

		//short version of a real record
		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
								"All about circles.")));


		//make sure content actually matters so we match more than the length
		incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		// Both titles are 18 characters, so tag counts and byte sizes tie. Only the differing text
		// can make incoming win.
		incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
								"Not about circles.")));
		assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
					 false, originalMarc.isBetterThan(incomingMarc));

		//make sure that adding an 852 to incoming doesn't have an impact
		originalMarc= new BibMarc();
		originalMarc.setCharacterCodingScheme(' ');

		//short version of a real record
		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
								"All about circles.")));

		// The copy is made through toString, so incoming starts equal to the original, including
		// the coding scheme set above.
		incomingMarc=new BibMarc(originalMarc.toString());
		// Added only to incoming. The original must still win, so tag 852 is left out of the
		// comparison.
		incomingMarc.addTag(incomingMarc.createSubfieldTag(852, '0', '0', new Subfield('a',
						"This is a copy record")));

		assertEquals("852 tag should not have an impact on isBetter", true, originalMarc
								.isBetterThan(incomingMarc));

		originalMarc= new BibMarc();
		originalMarc.setCharacterCodingScheme(' ');

		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(10, ' ', ' ', new Subfield('a',
						"THIS  IS A BAD LCCN")));

		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
								"All about circles.")));

		// The copy must be taken before cleanse. Otherwise incoming would also lose tag 10 and the
		// test would only compare identical records.
		incomingMarc=new BibMarc(originalMarc.toString());
		//assume the original has already been cleaned, strip out the lccn tag
		originalMarc.cleanse();

		assertEquals("Except for a bad LCCN which will be removed on import", true, originalMarc
								.isBetterThan(incomingMarc));
	}

	/**
	 * Same scenarios as testIsBetterThan, with update times passed as (incoming, original time,
	 * incoming time). With both times null the results match the two-argument form. When the
	 * records count as equal, the more recent time decides; in every other case the times have no
	 * effect.
	 */
	public void testIsBetterThanWithLastUpdatedValues() throws Exception
	{
		// Every assertion below relies on A being earlier than B.
		Timestamp lastUpdatedA = TimestampHelper.getYesterday();
		Timestamp lastUpdatedB = TimestampHelper.getNow();

		BibMarc originalMarc = new BibMarc();
		BibMarc incomingMarc = new BibMarc();
		originalMarc.setCharacterCodingScheme(' ');
		incomingMarc.setCharacterCodingScheme(' ');

		assertTrue("If both BibMarc records are empty, original is better", originalMarc
				   .isBetterThan(incomingMarc, null, null));
		// Empty records tie, so the newer original time keeps the original.
		assertTrue("If both BibMarc records are empty and original more recent, original is better", originalMarc
				   .isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));
		// Here incoming carries the newer time, which breaks the tie in its favour.
		assertFalse("If both BibMarc records are empty but new is more recent, new is better", originalMarc
				   .isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

		//short version of a real record
		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
					"Note tag")));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
							"Note tag")));
		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
							"All about circles.")));
		assertTrue("If incoming is blank, original is better on bytes or number of tags",
				   originalMarc.isBetterThan(incomingMarc, null, null));

		assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null, null, null));

		assertTrue("If incoming is blank, original is better on bytes or number of tags",
				   originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null, lastUpdatedB, lastUpdatedA));

		// A non-empty original beats a blank or null incoming even when incoming is more recent.
		// The times only act on ties.
		assertTrue("If incoming is blank, original is better on bytes or number of tags",
				   originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

		assertTrue("If incoming is null, original is better.", originalMarc.isBetterThan(null, lastUpdatedA, lastUpdatedB));

		// As in the first test, these tags go in a different order than on the original and still
		// compare as identical.
		incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
							"All about circles.")));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
							"Note tag")));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
							"Note tag")));
		incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		incomingMarc.addTag(incomingMarc.createFixedTag(40, "This control number field should be ignored"));

		assertTrue("If identical after removing control numbers, original is better",
				   originalMarc.isBetterThan(incomingMarc, null, null));

		assertTrue("If identical after removing control numbers and original more recently updated, original is better",
				   originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		// The records count as equal once tag 40 is skipped, so the newer incoming time decides.
		assertFalse("If identical after removing control numbers but new more recently updated, new is better",
				   originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

		StringBuffer leaderB =
			new StringBuffer(originalMarc.getLeader());
		leaderB.setCharAt(1, 'b');
		incomingMarc.setLeader(leaderB.toString());
		assertTrue("If identical after removing extraneous leader stuff, original is better",
				   originalMarc.isBetterThan(incomingMarc, null, null));

		assertTrue("If identical after removing extraneous leader stuff and original is more recent, original is better",
				   originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		// The leader difference at index 1 is ignored, so this is a tie that recency breaks.
		assertFalse("If identical after removing extraneous leader stuff and new is more recent, new is better",
				   originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

		incomingMarc.deleteTag(40);
		incomingMarc.deleteTag(500);
		originalMarc.deleteTag(500);
		assertTrue("If identical, original is better", originalMarc.isBetterThan(incomingMarc, null, null));

		assertTrue("If identical and original is more recent, original is better", originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		// Identical records: the result follows the times alone.
		assertFalse("If identical and new is more recent, new is better", originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

		incomingMarc.addTag(incomingMarc.createSubfieldTag(526, ' ', ' ', new Subfield('a',
							"This local tag should be ignored")));
		assertTrue("If identical after removing local tags, original is better",
				   originalMarc.isBetterThan(incomingMarc, null, null));

		// The 526 tag on incoming is ignored, so the records tie and the times decide.
		assertTrue("If identical after removing local tags and original is more recent, original is better",
				originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		assertFalse("If identical after removing local tags and new is more recent, original is better",
				originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

		incomingMarc.addTag(incomingMarc.createFixedTag(0, "00393nam  2200097 a 4500"));
		originalMarc.addTag(originalMarc.createFixedTag(0, "00454nam  2200169 a 4500"));
		// With differing leaders the original is not better, and neither time order changes that.
		assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc, null, null));
		assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
		assertEquals("Leader tag is currently considered in identical processing as of 2/13/03. Leader contains information like length of record (including local notes that are ignored for identical processing) which seems bad.  Customer has been made aware of this - possible requirement change coming - see AT 606 for more info",false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		originalMarc.deleteTag(0);
		incomingMarc.deleteTag(0);
		incomingMarc.deleteTag(526);
		originalMarc.addTag(originalMarc.createSubfieldTag(500, ' ', ' ',
					new Subfield('a',
						"This is a big honkin' 500 note tag because we want this record to have more bytes than the incoming record")));

		incomingMarc.addTag(incomingMarc.createSubfieldTag(500, ' ', ' ', new Subfield('a',
						"Note tag")));
		incomingMarc.addTag(incomingMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
						"Note tag")));
		// The original has one note tag and incoming has two. Incoming wins whichever record is
		// more recent.
		assertEquals("If incoming has more notes/subjects, incoming is better",
					 false, originalMarc.isBetterThan(incomingMarc, null, null));
		assertEquals("If incoming has more notes/subjects, incoming is better",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
		assertEquals("If incoming has more notes/subjects, incoming is better",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		originalMarc.addTag(originalMarc.createSubfieldTag(501, ' ', ' ', new Subfield('a',
						"Note tag")));
		// Note tags are 2 against 2 and the original has more bytes. That holds even when incoming
		// is more recent.
		assertTrue("If original has more bytes, original is better", originalMarc
				   .isBetterThan(incomingMarc, null, null));
		assertTrue("If original has more bytes, original is better", originalMarc
				.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
		assertTrue("If original has more bytes, original is better", originalMarc
				.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		// Incoming goes to 3 note/subject tags against 2 and wins regardless of time order.
		incomingMarc.addTag(incomingMarc.createSubfieldTag(608, ' ', ' ', new Subfield('a',
						"Subject tag")));
		assertEquals("If incoming has more notes/subjects, incoming is better",
					 false, originalMarc.isBetterThan(incomingMarc, null, null));
		assertEquals("If incoming has more notes/subjects, incoming is better",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
		assertEquals("If incoming has more notes/subjects, incoming is better",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		//remove all the extraneous tags to avoid simply matching byte for byte
		originalMarc.deleteTag(500);
		originalMarc.deleteTag(501);
		incomingMarc.deleteTag(500);
		incomingMarc.deleteTag(501);
		incomingMarc.deleteTag(608);
		incomingMarc.deleteTag(245);
		incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
						"All about really, really big circles.")));

		// Title text is 18 characters against 37, so incoming wins under both time orders.
		assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
								.isBetterThan(incomingMarc, null, null));
		assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
				.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
		assertEquals("If incoming has more bytes, incoming is better", false, originalMarc
				.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		// Data totals 21 against 37 characters, so incoming still wins whatever the times.
		originalMarc.addTag(originalMarc.createSubfieldTag(230, ' ', ' ', new Subfield('a',
						"big")));
		//we need this to verify that, even though we've increased the BYTES of the original, we've decreased
		//the number of DATA bytes so we still shouldn't be better
		assertEquals("Incoming should still have more DATA bytes, so incoming is better",
					 false, originalMarc.isBetterThan(incomingMarc, null, null));
		assertEquals("Incoming should still have more DATA bytes, so incoming is better",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
		assertEquals("Incoming should still have more DATA bytes, so incoming is better",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));


		//make sure 245 is considered for "identical"
		originalMarc= new BibMarc();
		incomingMarc= new BibMarc();
		originalMarc.setCharacterCodingScheme(' ');
		incomingMarc.setCharacterCodingScheme(' ');

		//short version of a real record
		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
							"All about circles.")));


		//make sure content actually matters so we match more than the length
		incomingMarc.addTag(incomingMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		incomingMarc.addTag(incomingMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		// Equal counts and equal 18-character titles with different text. Incoming wins, and the
		// times are not consulted because the records are not equal.
		incomingMarc.addTag(incomingMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
							"Not about circles.")));
		assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
					 false, originalMarc.isBetterThan(incomingMarc, null, null));
		assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));
		assertEquals("If the records are not materially equal, they have the same number of note/subject tags, and they have the same number of bytes, but they are not identicalincoming is better.",
				false, originalMarc.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		//make sure that adding an 852 to incoming doesn't have an impact
		originalMarc= new BibMarc();
		originalMarc.setCharacterCodingScheme(' ');

		//short version of a real record
		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
							"All about circles.")));

		// Tag 852 on the copy is ignored, so the records tie. The results below therefore follow
		// the time order.
		incomingMarc=new BibMarc(originalMarc.toString());
		incomingMarc.addTag(incomingMarc.createSubfieldTag(852, '0', '0', new Subfield('a',
					"This is a copy record")));
		assertEquals("852 tag should not have an impact on isBetter", true, originalMarc
					.isBetterThan(incomingMarc, null, null));

		assertEquals("852 tag should not have an impact on isBetter. Since original is more recent, original is better.", true, originalMarc
				.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		assertEquals("852 tag should not have an impact on isBetter. Since new is more recent, new is better.", false, originalMarc
					.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

		originalMarc= new BibMarc();
		originalMarc.setCharacterCodingScheme(' ');

		originalMarc.addTag(originalMarc.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
		originalMarc.addTag(originalMarc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));
		originalMarc.addTag(originalMarc.createSubfieldTag(10, ' ', ' ', new Subfield('a',
					"THIS  IS A BAD LCCN")));

		originalMarc.addTag(originalMarc.createSubfieldTag(245, '0', '0', new Subfield('a',
							"All about circles.")));

		// Copied before cleanse, as in the first test. The records tie once tag 10 is set aside,
		// so recency decides the last assertion.
		incomingMarc=new BibMarc(originalMarc.toString());
		//assume the original has already been cleaned, strip out the lccn tag
		originalMarc.cleanse();

		assertEquals("Except for a bad LCCN which will be removed on import", true, originalMarc
					.isBetterThan(incomingMarc, null, null));

		assertEquals("Except for a bad LCCN which will be removed on import.  Since original is more recent, original is better.", true, originalMarc
				.isBetterThan(incomingMarc, lastUpdatedB, lastUpdatedA));

		assertEquals("Except for a bad LCCN which will be removed on import Since new is more recent, new is better.", false, originalMarc
					.isBetterThan(incomingMarc, lastUpdatedA, lastUpdatedB));

	}

	/**
	 * Checks the display rows: one row per tag plus a leading "Leader" row, sorted by tag number
	 * rather than by the order added. Here 245 is added first but comes after 100, and 005 lands
	 * second.
	 */
	public void testGetMarcVOListOutput() throws Exception
	{
		final String TITLE_1 = "The Mystery Men";
		final String ISBN_1 = "0-1234-1234-X";
		final String AUTHOR_1 = "Doe, Jordan";
		final String TIME_1 = "20021213121344.3";
		final String SUBJECT_1 = "Cats";
		final String SUBJECT_2 = "Gatling Guns";

		final String TITLE_2 = "Another Title";
		final String CONTENT_TYPE_1 = "text";
		final String MEDIA_TYPE = "unmediated";
		final String CARRIER_TYPE_1 = "volume";

		final String CONTENT_TYPE_2 = "unspecified";
		final String CARRIER_TYPE_2 = "object";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// Title, 336 and 338 are each added once here. A lone title is not deletable, but a lone
		// 336 or 338 is until the RDA markers are set further down.
		SubfieldTag tag = marc.createSubfieldTag(245, '0', '4', new Subfield('a', TITLE_1));
		tag.addSubfield(new Subfield('c', "by Jordan Doe"));
		marc.addTag(tag);        
		tag = marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR_1));
		marc.addTag(tag);
		FixedTag fTag = marc.createFixedTag(5, TIME_1);
		marc.addTag(fTag);
		tag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN_1));
		marc.addTag(tag);
		tag = marc.createSubfieldTag(650, ' ', '4', new Subfield('a', SUBJECT_1));
		marc.addTag(tag);
		tag = marc.createSubfieldTag(650, ' ', '4', new Subfield('a', SUBJECT_2));
		marc.addTag(tag);
		tag = marc.createSubfieldTag(336, ' ', ' ', new Subfield('a', CONTENT_TYPE_1));
		marc.addTag(tag);
		tag = marc.createSubfieldTag(337, ' ', ' ', new Subfield('a', MEDIA_TYPE));
		marc.addTag(tag);
		tag = marc.createSubfieldTag(338, ' ', ' ', new Subfield('a', CARRIER_TYPE_1));
		marc.addTag(tag);

		Collection c = marc.getMarcVOListOutput(false);

		// 10 rows are the leader plus the nine tags added above.
		assertEquals(10, c.size());

		Iterator iter = c.iterator();
		MarcVO item = (MarcVO) iter.next();
		assertEquals(false, item.isDeletable());
		assertEquals("Leader", item.getDisplayableLabel());
		assertEquals("000", item.getDisplayableTagNumber());
		// Fixed rows show "&nbsp;" for both indicators and an empty subfield code. Subfield rows
		// show the raw indicator characters, blanks included.
		assertEquals("&nbsp;", item.getDisplayableIndicator1());
		assertEquals("&nbsp;", item.getDisplayableIndicator2());
		assertEquals("", item.getDisplayableSubfieldCode(0));
		// The displayed leader leaves out its first 5 characters: the 24-character default "
		// nam          a     " shows as the 19 characters from position 5 on.
		assertEquals("nam          a     ", item.getDisplayableSubfieldData(0));
		// Fixed tags always take one row and are marked non-breaking.
		assertEquals("Row count is 1 for fixed tags", 1, item.getRowCount());
		assertTrue("Fixed tags don't break", item.isNonbreaking());

		item = (MarcVO) iter.next();
		assertEquals(false, item.isDeletable());
		assertEquals("Date & Time", item.getDisplayableLabel());
		assertEquals("005", item.getDisplayableTagNumber());
		assertEquals("&nbsp;", item.getDisplayableIndicator1());
		assertEquals("&nbsp;", item.getDisplayableIndicator2());
		assertEquals("", item.getDisplayableSubfieldCode(0));
		assertEquals(TIME_1, item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		// Leader and 005 rows are never deletable. Ordinary subfield tags such as 020 are.
		assertEquals(true, item.isDeletable());
		assertEquals("ISBN", item.getDisplayableLabel());
		assertEquals("020", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(ISBN_1, item.getDisplayableSubfieldData(0));
		assertEquals("Incorrect row count", 1,
				item.getRowCount());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("ME: Pers Name", item.getDisplayableLabel());
		assertEquals("100", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(AUTHOR_1, item.getDisplayableSubfieldData(0));
		assertTrue("Subfield tags do break", ! item.isNonbreaking());

		item = (MarcVO) iter.next();
		// The only 245 in the record is not deletable. Compare the check after a second 245 is
		// added.
		assertEquals(false, item.isDeletable());
		assertEquals("Title", item.getDisplayableLabel());
		assertEquals("245", item.getDisplayableTagNumber());
		assertEquals("0", item.getDisplayableIndicator1());
		assertEquals("4", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(TITLE_1, item.getDisplayableSubfieldData(0));
		assertEquals("_c", item.getDisplayableSubfieldCode(1));
		assertEquals("by Jordan Doe", item.getDisplayableSubfieldData(1));
		// Row count equals the number of subfields, here $a and $c.
		assertEquals("Incorrect row count", 2,
				item.getRowCount());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Content Type", item.getDisplayableLabel());
		assertEquals("336", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(CONTENT_TYPE_1, item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Media Type", item.getDisplayableLabel());
		assertEquals("337", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(MEDIA_TYPE, item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Carrier Type", item.getDisplayableLabel());
		assertEquals("338", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(CARRIER_TYPE_1, item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Subj: Topical", item.getDisplayableLabel());
		assertEquals("650", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals("4", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(SUBJECT_1, item.getDisplayableSubfieldData(0));

		// Repeated tags with the same number stay in the order they were added.
		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Subj: Topical", item.getDisplayableLabel());
		assertEquals("650", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals("4", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(SUBJECT_2, item.getDisplayableSubfieldData(0));

		// A second 245 makes both titles deletable. The 040 with $e rda and the leader change
		// below together make a lone 336 or 338 non-deletable.
		tag = marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', TITLE_2));        
		marc.addTag(tag);
		tag = marc.createSubfieldTag(40, ' ', ' ', new Subfield('e', "rda"));
		marc.addTag(tag);

		String originalLeader = marc.getLeader();
		StringBuffer rdaLeader = new StringBuffer(originalLeader);
		// Position 18 of the full 24-character leader holds 'a' by default and becomes 'i' here.
		rdaLeader.setCharAt(18,'i');

		marc.setLeader(rdaLeader.toString());

		c = marc.getMarcVOListOutput(false);

		// 12 rows are the earlier 10 plus the second 245 and the 040.
		assertEquals(12, c.size());

		iter = c.iterator();

		item = (MarcVO) iter.next();
		assertEquals(false, item.isDeletable());
		assertEquals("Leader", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(false, item.isDeletable());
		assertEquals("Date & Time", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("ISBN", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		// 040 sorts between 020 and 100 even though it was added last.
		assertEquals("Cataloging Source", item.getDisplayableLabel());
		assertEquals("040", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_e", item.getDisplayableSubfieldCode(0));
		assertEquals("rda", item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("ME: Pers Name", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		// Both 245 rows are now deletable. The first one added still comes first.
		assertEquals("Title", item.getDisplayableLabel());
		assertEquals("245", item.getDisplayableTagNumber());
		assertEquals("0", item.getDisplayableIndicator1());
		assertEquals("4", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(TITLE_1, item.getDisplayableSubfieldData(0));
		assertEquals("_c", item.getDisplayableSubfieldCode(1));
		assertEquals("by Jordan Doe", item.getDisplayableSubfieldData(1));
		assertEquals("Incorrect row count", 2,
				item.getRowCount());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Title", item.getDisplayableLabel());
		assertEquals("245", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(TITLE_2, item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		// With the RDA markers set, the single 336 can no longer be deleted. The 337 below stays
		// deletable.
		assertEquals(false, item.isDeletable());
		assertEquals("Content Type", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Media Type", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(false, item.isDeletable());
		assertEquals("Carrier Type", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Subj: Topical", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Subj: Topical", item.getDisplayableLabel());

		// Adding a second 336 and a second 338 makes every row of those tags deletable again.
		tag = marc.createSubfieldTag(336, ' ', ' ', new Subfield('a', CONTENT_TYPE_2));        
		marc.addTag(tag);
		tag = marc.createSubfieldTag(338, ' ', ' ', new Subfield('a', CARRIER_TYPE_2));        
		marc.addTag(tag);

		c = marc.getMarcVOListOutput(false);

		// 14 rows are the earlier 12 plus the new 336 and 338.
		assertEquals(14, c.size());

		iter = c.iterator();

		item = (MarcVO) iter.next();
		assertEquals(false, item.isDeletable());
		assertEquals("Leader", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(false, item.isDeletable());
		assertEquals("Date & Time", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("ISBN", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Cataloging Source", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("ME: Pers Name", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Title", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Title", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Content Type", item.getDisplayableLabel());

		// The new 336 follows the existing one and comes before 337.
		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Content Type", item.getDisplayableLabel());
		assertEquals("336", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(CONTENT_TYPE_2, item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Media Type", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Carrier Type", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Carrier Type", item.getDisplayableLabel());
		assertEquals("338", item.getDisplayableTagNumber());
		assertEquals(" ", item.getDisplayableIndicator1());
		assertEquals(" ", item.getDisplayableIndicator2());
		assertEquals("_a", item.getDisplayableSubfieldCode(0));
		assertEquals(CARRIER_TYPE_2, item.getDisplayableSubfieldData(0));

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Subj: Topical", item.getDisplayableLabel());

		item = (MarcVO) iter.next();
		assertEquals(true, item.isDeletable());
		assertEquals("Subj: Topical", item.getDisplayableLabel());
	}

	/**
	 * The sortable LCCN drops the "/AC/r95" suffix and the hyphen, pads the serial part to 6
	 * digits and prefixes 3 blanks. "94-14680/AC/r95" becomes "   94014680".
	 */
	public void testGetSortableTagsBuildLCCNarray() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Test Author")));
		marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a',"94-14680/AC/r95")));

		marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a',"94-14590/AC/r95")));

		final String lccnList = DbUtil.buildStringArrayFromCol(marc.getSortableTags(10).iterator());
		// buildStringArrayFromCol wraps each value as N'...' inside parentheses, comma separated,
		// in tag order.
		assertEquals("list not as expected", "(N'   94014680', N'   94014590')", lccnList);
	}


	public void testGetSortableTags() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Test Author")));

		marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94-14680/AC/r95")));
		marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94-14590/AC/r95")));

		// The sortable ISBN drops the hyphens: "0-672-31110-0" becomes "0672311100". The value
		// "invalid tag" added next yields no entry at all.
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-672-31110-0")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "invalid tag")));

		// The sortable ISSN drops the hyphen: "0740-1590" becomes "07401590".
		marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0740-1590")));
		marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0352-1982")));

		List expectedLCCNs = new ArrayList();
		expectedLCCNs.add("   94014680");
		expectedLCCNs.add("   94014590");
		assertEquals("Should have only lccn tags from marc", expectedLCCNs, marc.getSortableTags(10));

		List expectedISBNs = new ArrayList();
		expectedISBNs.add("0672311100");
		assertEquals("Should have only isbn tags from marc", expectedISBNs, marc.getSortableTags(20));

		List expectedISSNs = new ArrayList();
		expectedISSNs.add("07401590");
		expectedISSNs.add("03521982");
		assertEquals("Should have only issn tags from marc", expectedISSNs, marc.getSortableTags(22));
	}

	/**
	 * Checks the default 008 for each leader type and level, then how build008Tag fills or keeps
	 * the date type and dates at positions 6-14.
	 */
	public void testBuild008() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// The 008 is 40 characters: the 6-character date from the helper, then 12 characters
		// starting with 'n' at position 6, then 17 material-specific characters (18-34), then "eng
		// d" at 35-39. Each middle string below must be exactly 17 characters or the suffix
		// shifts.
		String prefix = TimestampHelper.convertDateToStringForTag008(TimestampHelper.getNow()) + "n           ";
		String suffix = "eng d";

		// Each leader type/level pair builds its own default 008 tag.
		do008TagTest("am", marc.createFixedTag(8, prefix  + "           000 0 " + suffix));
		do008TagTest("as", marc.createFixedTag(8, prefix  + " r p       0    0" + suffix));
		// The two characters go into leader positions 6 and 7 as given, "c%" included.
		do008TagTest("c%", marc.createFixedTag(8, prefix  + "uua         n    " + suffix));
		do008TagTest("em", marc.createFixedTag(8, prefix  + "       a     0   " + suffix));
		do008TagTest("gl", marc.createFixedTag(8, prefix  + "---            vl" + suffix));
		do008TagTest("i ", marc.createFixedTag(8, prefix  + "nnn         f    " + suffix));

		do008TagTest("jm", marc.createFixedTag(8, prefix  + "uun              " + suffix));

		do008TagTest("km", marc.createFixedTag(8, prefix  + "nnn            in" + suffix));
		do008TagTest("mm", marc.createFixedTag(8, prefix  + "        b  000 0 " + suffix));
		do008TagTest("om", marc.createFixedTag(8, prefix  + "nnn            bn" + suffix));
		do008TagTest("pm", marc.createFixedTag(8, prefix  + "                 " + suffix));
		do008TagTest("rm", marc.createFixedTag(8, prefix  + "nnn            rn" + suffix));

		do008TagTest("tm", marc.createFixedTag(8, prefix  + "           000 0 " + suffix));


		// The 260 tag supplies the date that goes into the 008.

		marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "Title")));
		// A plain year in 260 $c gives type 's' with that year as date 1 and a blank date 2:
		// "s1980    ".
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', new Subfield('c', "1980")));
		marc.build008Tag();
		FixedTag tag008 = (FixedTag) marc.getTag(8);
		assertEquals("s1980    ", tag008.getTagData().substring(6,15));

		// A date with a copyright date builds a "t" type date.
		marc.deleteTag(260);
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', new Subfield('c', "1999, c2000")));
		marc.build008Tag();
		tag008 = (FixedTag) marc.getTag(8);
		assertEquals("t19992000", tag008.getTagData().substring(6,15));

		// Without a 260 tag the existing dates are kept.
		marc.deleteTag(260);
		marc.build008Tag();
		tag008 = (FixedTag) marc.getTag(8);
		assertEquals("t19992000", tag008.getTagData().substring(6,15));

		// This 008 has date type 'n' and blank dates. The 260 present does not overwrite them, so
		// positions 6-14 stay "n        ".
		marc.deleteTag(8);
		marc.addTag(marc.createSubfieldTag(260, ' ', ' ', new Subfield('c', "1999, c2000")));
		marc.addTag(marc.createFixedTag(8, prefix  + "uua         n    " + suffix));
		marc.build008Tag();
		tag008 = (FixedTag) marc.getTag(8);
		assertEquals("n        ", tag008.getTagData().substring(6,15));

		// An existing "d" type date is kept.
		marc.deleteTag(8);
		marc.addTag(marc.createFixedTag(8, TimestampHelper.convertDateToStringForTag008(TimestampHelper.getNow()) + "d19331987   uua         n    " + suffix));
		marc.build008Tag();
		tag008 = (FixedTag) marc.getTag(8);
		assertEquals("d19331987", tag008.getTagData().substring(6,15));

		// An existing "t" type date is rebuilt from the 260 tag.
		marc.deleteTag(8);
		// The 260 added at the 'n' case is still present and supplies the rebuilt dates.
		marc.addTag(marc.createFixedTag(8, TimestampHelper.convertDateToStringForTag008(TimestampHelper.getNow()) + "t19331987   uua         n    " + suffix));
		marc.build008Tag();
		tag008 = (FixedTag) marc.getTag(8);
		assertEquals("t19992000", tag008.getTagData().substring(6,15));


	}

	/**
	 * Builds a record whose leader is only 8 characters, ending with the type at position 6 and
	 * the level at position 7. It then compares its generated 008 with the expected tag through
	 * the displayable form.
	 */
	private void do008TagTest(String leader0607, Tag expected008) throws Exception
	{
		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		// setMaterialType can rewrite leader positions 6 and 7 (see the end of testLeader). It
		// runs before setLeader so the given type and level are what build008Tag reads.
		record.setMaterialType(2);
		record.setLeader("     n" + leader0607);
		record.build008Tag();
		assertNotNull("Expected tag 008", record.getTag(8));
		assertEquals("Tags should match",
						expected008.getDisplayable(),
						record.getTag(8).getDisplayable());
	}


	/**
	 * Each material type passed to the constructor sets leader positions 6 and 7. 4, 12 and the
	 * no-argument constructor all give "am", and 13 and 17 both give "rm".
	 */
	public void testLeader() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');        
		assertEquals("     nam          a     ", marc.getLeader());

		marc = new BibMarc(4);
		assertEquals("     nam          a     ", marc.getLeader());

		marc = new BibMarc(1);
		assertEquals("     nbm          a     ", marc.getLeader());

		marc = new BibMarc(3);
		assertEquals("     nmm          a     ", marc.getLeader());

		marc = new BibMarc(5);
		assertEquals("     ngm          a     ", marc.getLeader());

		marc = new BibMarc(6);
		assertEquals("     nkm          a     ", marc.getLeader());

		marc = new BibMarc(7);
		assertEquals("     nom          a     ", marc.getLeader());

		marc = new BibMarc(8);
		assertEquals("     ntm          a     ", marc.getLeader());

		marc = new BibMarc(9);
		assertEquals("     nem          a     ", marc.getLeader());

		marc = new BibMarc(10);
		assertEquals("     npm          a     ", marc.getLeader());

		marc = new BibMarc(11);
		assertEquals("     ncm          a     ", marc.getLeader());

		marc = new BibMarc(12);
		assertEquals("     nam          a     ", marc.getLeader());

		marc = new BibMarc(13);
		assertEquals("     nrm          a     ", marc.getLeader());

		marc = new BibMarc(14);
		assertEquals("     njm          a     ", marc.getLeader());

		marc = new BibMarc(16);
		assertEquals("     nim          a     ", marc.getLeader());

		marc = new BibMarc(15);
		// 15 is the one type here whose level at position 7 is 's' rather than 'm'.
		assertEquals("     nas          a     ", marc.getLeader());

		marc = new BibMarc(17);
		assertEquals("     nrm          a     ", marc.getLeader());

		// setMaterialType(2) leaves a custom leader untouched. setMaterialType(1) rewrites only
		// positions 6 and 7 (to 'b' and 'm') and keeps every other character.
		marc.setLeader("     xaxx        xx     ");
		marc.setMaterialType(2);
		assertEquals("     xaxx        xx     ", marc.getLeader());
		marc.setMaterialType(1);
		assertEquals("     xbmx        xx     ", marc.getLeader());
	}

	public void testBuildAEDSelectTagMap() throws Exception
	{
		// Test map with main entry and non-repeatable
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		marc.addTag(marc.createSubfieldTag(110, ' ', ' ', new Subfield('a', "Main Entry")));
		// The map is keyed by Integer tag number, so every lookup below must box the tag as an
		// Integer and not pass a String.
		TreeMap map = marc.buildAEDSelectTagMap();
		assertTrue("Should be able to add repeatable tag if it already exists", map.containsKey(new Integer(20)));
		// Tag 13 was never added but still appears, so repeatable tags are offered whether or not
		// the record already has one.
		assertTrue("Should be able to add repeatable tag if it doesn't already exist", map.containsKey(new Integer(13)));
		assertTrue("Should be able to add non-repeatable tag if it already exists", !map.containsKey(new Integer(245)));
		// A single 110 is enough to block 100, 110, 111 and 130 alike; any 1XX main entry counts,
		// not just the same tag.
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(100)));
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(110)));
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(111)));
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(130)));
		// Tag 526 must still be offered when a main entry exists.
		assertTrue("Should now be able to add a quiz from here", map.containsKey(new Integer(526)));

		// test fixed tag with no main entry
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		map.clear(); 
		map = marc.buildAEDSelectTagMap();
		assertTrue("Should be able to 100 tag if no Main Entry exists", map.containsKey(new Integer(100)));
		assertTrue("Should be able to 110 tag if no Main Entry exists", map.containsKey(new Integer(110)));
		assertTrue("Should be able to 111 tag if no Main Entry exists", map.containsKey(new Integer(111)));
		assertTrue("Should be able to 130 tag if no Main Entry exists", map.containsKey(new Integer(130)));
		// With no fixed fields present, 006 and 007 are offered but 008 and 009 are not. An absent
		// fixed tag is therefore not always selectable.
		assertTrue("Should have a 006 tag", map.containsKey(new Integer(6)));
		assertTrue("Should have a 007 tag", map.containsKey(new Integer(7)));
		assertTrue("Should not have a 008 tag", !map.containsKey(new Integer(8)));
		assertTrue("Should not have a 009 tag", !map.containsKey(new Integer(9)));

		// test repeatable and non-repeatable fixed tags that already exist
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		// Adding 006, 007 and 008 shows that presence hides only the non-repeatable 008. The
		// repeatable 006 and 007 stay selectable.
		marc.addTag(marc.createFixedTag(6, "HI"));
		marc.addTag(marc.createFixedTag(7, "HI"));
		marc.addTag(marc.createFixedTag(8, "HI"));
		map = marc.buildAEDSelectTagMap();
		assertTrue("Should (repeatable) have a 006 tag", map.containsKey(new Integer(6)));
		assertTrue("Should (repeatable) have a 007 tag", map.containsKey(new Integer(7)));
		assertTrue("Should (not repeatable) not have a 008 tag", !map.containsKey(new Integer(8)));
	}

	public void testEquipmentMaterialType() throws Exception
	{
		String XMLData;
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		marc.addTag(marc.createSubfieldTag(110, ' ', ' ', new Subfield('a', "Main Entry")));
		marc.setMaterialType(17);
		XMLData = marc.toString();

		StringBuffer tagBuffer = new StringBuffer();
		assertTrue("the equipment XML tag does not exist", XML.getAttribute( XMLData, "marc", "materialType", tagBuffer ));
		assertEquals(Integer.parseInt(tagBuffer.toString()), 17);
		// Re-parsing the XML from toString proves the materialType attribute survives a round trip
		// before the 008 is built from it.
		marc = new BibMarc(XMLData);

		marc.build008Tag();
		assertEquals(marc.getMaterialType(), 17);

		// The expected 008 uses the current date, so build008Tag and this line must run on the
		// same calendar day for the comparison to match.
		String now = TimestampHelper.convertDateToStringForTag008( TimestampHelper.getNow() );
		// The rest of the expected 008 is the fixed layout that build008Tag must produce for
		// material type 17.
		FixedTag expected008 = marc.createFixedTag( 8, now + "n           nnn            rneng d" );
		// Make sure 008 tag is correct
		assertNotNull("Expected tag 008", marc.getTag( 8 ) );
		assertEquals("Tags should match", expected008.getDisplayable(), marc.getTag( 8 ).getDisplayable() );		

	}

	public void testSquish() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		FixedTag tag005 = marc.createFixedTag(5, "200210141212.00");
		marc.addTag( tag005 );

		// This 100 has only empty subfields.
		SubfieldTag tag100 = marc.createSubfieldTag( 100, '0', '0', new Subfield( 'a', "" ) );
		tag100.addSubfield( new Subfield( 'q', "" ) );
		// The 650 has empty a and x but a non-empty subfield 2. The test still expects the whole
		// tag gone, so data in subfield 2 alone does not keep a tag.
		SubfieldTag tag650 = marc.createSubfieldTag( 650 , '0', '0', new Subfield( 'a', "" ) );
		tag650.addSubfield( new Subfield( 'x', "" ) );
		tag650.addSubfield( new Subfield( '2', "sears" ) );
		marc.addTag( tag650 );

		SubfieldTag tag245 = marc.createSubfieldTag( 245, '0', '0', new Subfield( 'a', "Killer Frogs" ) );
		marc.addTag( tag245 );

		// A 020 whose only subfield is empty must be dropped by squish.
		SubfieldTag tag020 = marc.createSubfieldTag( 20, ' ', ' ', new Subfield( 'a', "" ) );
		marc.addTag( tag020 );

		marc.squish();

		// The fixed 005 must survive squish even though it has no subfields.
		assertEquals( "Should have the 005 tag after the squeeze", 1, marc.getAllTags( 5 ).size() );

		SubfieldTag testTag =(SubfieldTag) marc.getTag( 245 );
		assertNotNull("Should have a 245 with an 'a' subfield", testTag.getSubfield('a'));

		assertEquals( "Should not have the 020 tag after the squeeze", 0, marc.getAllTags( 20 ).size() );
		assertEquals( "Should not have the 100 tag after the squeeze", 0, marc.getAllTags( 100 ).size() );
		testTag =(SubfieldTag) marc.getTag( 650 );
		assertNull("Should not have a 650 tag", testTag);
	}

	/**
	 * Identical to testSquish except that 245_a is empty. Squish must still keep the 245 and its
	 * empty 'a' rather than treat it like the other empty tags.
	 */
	public void testSquishLeavesEmpty245a() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		FixedTag tag005 = marc.createFixedTag(5, "200210141212.00");
		marc.addTag( tag005 );

		SubfieldTag tag100 = marc.createSubfieldTag( 100, '0', '0', new Subfield( 'a', "" ) );
		tag100.addSubfield( new Subfield( 'q', "" ) );
		SubfieldTag tag650 = marc.createSubfieldTag( 650 , '0', '0', new Subfield( 'a', "" ) );
		tag650.addSubfield( new Subfield( 'x', "" ) );
		tag650.addSubfield( new Subfield( '2', "sears" ) );
		marc.addTag( tag650 );

		SubfieldTag tag245 = marc.createSubfieldTag( 245, '0', '0', new Subfield( 'a', "" ) );
		marc.addTag( tag245 );

		SubfieldTag tag020 = marc.createSubfieldTag( 20, ' ', ' ', new Subfield( 'a', "" ) );
		marc.addTag( tag020 );

		marc.squish();

		assertEquals( "Should have the 005 tag after the squeeze", 1, marc.getAllTags( 5 ).size() );

		SubfieldTag testTag =(SubfieldTag) marc.getTag( 245 );
		assertNotNull("Should have a 245 with an empty 'a' subfield", testTag.getSubfield('a'));

		assertEquals( "Should not have the 020 tag after the squeeze", 0, marc.getAllTags( 20 ).size() );
		assertEquals( "Should not have the 100 tag after the squeeze", 0, marc.getAllTags( 100 ).size() );
		testTag =(SubfieldTag) marc.getTag( 650 );
		assertNull("Should not have a 650 tag", testTag);
	}


	public void testMergeTemplate() throws Exception
	{
		// make a BibMarc
		BibMarc marc = new BibMarc( 2 );
		// add a 040 tag
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "Stuff In Here")));
		// add an author tag
		marc.addTag(marc.createSubfieldTag( 110, ' ', ' ', new Subfield('a', "Author, Dude")));

		// Starting from a record with no 010 proves that the 010 checked below can only come from
		// the template.
		assertNull("Somehow we found a 010 tag after creating a 'blank' BibMarc", marc.getTag(10));

		// Create a Template, with 010 tag, and 040 tag
		BibMarc template = new BibMarc();
		template.setCharacterCodingScheme(' ');
		template.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "")));
		List newSubfields = new ArrayList();
		newSubfields.add( new Subfield( 'a', "" ) );
		newSubfields.add( new Subfield( 'c', "" ) );
		template.addTag(marc.createSubfieldTag(40, ' ', ' ', newSubfields));

		newSubfields.clear();
		newSubfields.add( new Subfield( 'a', "" ) );
		newSubfields.add( new Subfield( 'd', "" ) );
		template.addTag(marc.createSubfieldTag( 100, '1', ' ', newSubfields ));

		// merge the template
		marc.mergeTemplate( template, false );

		// test to see if the new tag is there
		SubfieldTag tag5 = (SubfieldTag) marc.getTag(10);
		assertNotNull("Tag 010 from the template wasn't found", tag5);
		// test to see that the subfield is there
		Subfield subfield = tag5.getSubfield('a');
		assertNotNull("Subfield a Required on Tag 010", subfield);

		// test to see if existing tag is there
		tag5 = (SubfieldTag) marc.getTag(40);
		assertNotNull("Tag 040 from the template wasn't found", tag5);
		// test to see that the subfield is there
		subfield = tag5.getSubfield('a');
		assertNotNull("Subfield a Required on Tag 040", subfield);
		assertEquals("Data for subfield a", "Stuff In Here", subfield.getData());

		// test to see that 040 template data is not added if a 040 exists
		subfield = tag5.getSubfield('c');
		assertNull("Subfield c should not have been added because we already have a 040 tag", subfield);

		// test to see if the author is still there
		tag5 = (SubfieldTag) marc.getTag(110);
		assertNotNull("Tag 110 from the template wasn't found", tag5);
		assertEquals("We lost the original data in our marc!!", "Author, Dude", tag5.getSubfield('a').getData());
		// test to make sure template data is not added on top of author
		tag5 = (SubfieldTag) marc.getTag(100);
		// The existing 110 blocks the template's 100, because any 1XX main entry counts.
		assertNull("We shouldn't have the 100 tag from the template because our marc already has a 1XX tag", tag5);

		// test to make sure the template's author tag is added when no 1XX tag exists
		BibMarc antiMarc = new BibMarc( 2 );
		// add a 040 tag
		antiMarc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "Stuff In Here")));
		// add an added entry tag
		antiMarc.addTag(marc.createSubfieldTag( 700, ' ', ' ', new Subfield('a', "Info Dude")));
		// merge the template
		antiMarc.mergeTemplate( template, false );
		// the 100 tag from the template should now be there
		tag5 = (SubfieldTag) antiMarc.getTag(100);
		assertNotNull("We shouldn't have the 100 tag from the template because our marc already has a 1XX tag", tag5);

		final String MY_JUNK = "Stuff In Here";

		//
		// Multiple tag tests
		//
		// create the marc 
		 marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		 marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', MY_JUNK)));

		// create the template 
		 template = new BibMarc();
		template.setCharacterCodingScheme(' ');
		 // create two 040 tags
		 template.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "")));
		 // The template has two 040s and the record one. Tags are matched by occurrence: the first
		 // keeps its data and the second is added blank from the template.
		 template.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "")));

		// merge the template
		marc.mergeTemplate(template, false);

		// get the 040 tags
		List theTags = marc.getAllTags(40);
		assertEquals ("Not enough 40 tags in marc", 2, theTags.size());

		// check the data on the first tag
		subfield = ((SubfieldTag)theTags.get(0)).getSubfield('a');
		assertEquals("The data is incorrect for the subfield", MY_JUNK, subfield.getData());

		// check the data on the second tag
		subfield = ((SubfieldTag)theTags.get(1)).getSubfield('a');
		assertEquals("The data is incorrect for the subfield", "", subfield.getData());


	}

	/**
	 * Unlike other tags, an existing 245 does receive template subfields. Its own subfields must
	 * be left in place.
	 */
	public void testMerge245PreservesUnusedSubfields() throws Exception
	{
		//
		// Test that we don't destroy 245_z and 245_c when merging in the 245_h template
		//
		BibMarc marc = new BibMarc( 7 );
		Subfield[] subs = new Subfield[3];
		subs[0] = new Subfield( 'a', "Title" );
		subs[1] = new Subfield( 'z', "z stuff" );
		subs[2] = new Subfield( 'c', "c stuff" );

		marc.addTag( marc.createSubfieldTag( 245, ' ', ' ', Arrays.asList( subs ) ) );

		BibMarc templateMarc = new BibMarc(BibType.getBibTypeXMLTemplate( 7 ));

		// This merge passes true as the second argument. The later merges in testMerge245 pass
		// false, and 245_h is still replaced there.
		marc.mergeTemplate(templateMarc, true);

		SubfieldTag twoFortyFive = (SubfieldTag)marc.getTag( 245 );
		Subfield twoFortyFiveH = twoFortyFive.getSubfield('h');
		assertNotNull("245_h did not merge", twoFortyFiveH);
		assertEquals("245_h is not correct", "[kit]", twoFortyFiveH.getData());

		Subfield sf = twoFortyFive.getSubfield( 'a' );
		assertNotNull( "245_a missing", sf );
		assertEquals( "245_a is not correct", "Title", sf.getData() );

		sf = twoFortyFive.getSubfield( 'z' );
		assertNotNull( "245_z missing", sf );
		assertEquals( "245_z is not correct", "z stuff", sf.getData() );


		sf = twoFortyFive.getSubfield( 'c' );
		assertNotNull( "245_c missing", sf );
		assertEquals( "245_c is not correct", "c stuff", sf.getData() );

		// The record never had a 'b', so an empty 245_b can only have come from the type 7
		// template.
		sf = twoFortyFive.getSubfield( 'b' );
		assertNotNull( "245_b missing", sf );
		assertEquals( "245_b is not correct", "", sf.getData() );

	}

	public void testMerge245() throws Exception
	{

		// make a BibMarc	
		BibMarc marc = new BibMarc(14);
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Title")) );
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Author")) );

		BibMarc template = new BibMarc(BibType.getBibTypeXMLTemplate( 14 ));
		// Each template's 245_h replaces the previous value rather than being skipped. The
		// expected values are "[sound recording]", then "[realia]", then "[electronic resource]".
		marc.mergeTemplate(template, true);
		SubfieldTag twoFortyFive = (SubfieldTag)marc.getTag( 245 );
		Subfield twoFortyFiveH = twoFortyFive.getSubfield('h');
		assertNotNull("245_h did not merge", twoFortyFiveH);
		assertEquals("245_h is not correct", "[sound recording]", twoFortyFiveH.getData());

		template = new BibMarc(BibType.getBibTypeXMLTemplate( 17 ));
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
		twoFortyFiveH = twoFortyFive.getSubfield('h');
		assertNotNull("245_h did not merge", twoFortyFiveH);
		assertEquals("245_h is not correct", "[realia]", twoFortyFiveH.getData());

		template = new BibMarc(BibType.getBibTypeXMLTemplate( 3 ));
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
		twoFortyFiveH = twoFortyFive.getSubfield('h');
		assertNotNull("245_h did not merge", twoFortyFiveH);
		assertEquals("245_h is not correct", "[electronic resource]", twoFortyFiveH.getData());

		// This next test changes the material type back to 2 (which has no 245h)
		// Verify that the existing 245h is removed from the BibMarc, since it is no longer
		// in the template associated with the bibliographic record.
		template = new BibMarc(BibType.getBibTypeXMLTemplate( 2 ));
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
		twoFortyFiveH = twoFortyFive.getSubfield('h');
		// Merging a template without 245_h removes an h that an earlier template added.
		assertNull("245_h did not merge", twoFortyFiveH);


		// This next test changes the material type back to 2 (which has no 245h)
		// Since the force parameter is false, the 245h should not get added.
		{
			template = new BibMarc(BibType.getBibTypeXMLTemplate( 2 ));
			marc.mergeTemplate(template, false);
			twoFortyFive = (SubfieldTag)marc.getTag( 245 );
			twoFortyFiveH = twoFortyFive.getSubfield('h');
			assertNull("245_h should not have been added", twoFortyFiveH);
		}

		// Merge the electronic resource template again

		template = new BibMarc(BibType.getBibTypeXMLTemplate( 3 ));  // electronic resource
		// Re-merging type 3 after type 2 must add the h back, so the removal did not leave state
		// that blocks the next merge.
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
		twoFortyFiveH = twoFortyFive.getSubfield('h');
		assertNotNull("245_h did not merge", twoFortyFiveH);
		assertEquals("245_h is not correct", "[electronic resource]", twoFortyFiveH.getData());

		// Change material type to book
		template = new BibMarc(BibType.getBibTypeXMLTemplate( 2 ));  // book
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
		twoFortyFiveH = twoFortyFive.getSubfield('h');
		assertNull("245_h is not in template", twoFortyFiveH);

		// Test Add Tag with blank data

		BibMarc marcNoExistingTitle = new BibMarc(4);
		assertNull("Somehow we found a 245 tag after creating a 'blank' BibMarc", marcNoExistingTitle.getTag(245));

		template = new BibMarc();
		template.setCharacterCodingScheme(' ');

		List newSubfields = new ArrayList();
		newSubfields.add( new Subfield( 'a', "" ) );
		newSubfields.add( new Subfield( 'h', "[electronic resource]" ) );
		newSubfields.add( new Subfield( 'b', "" ) );
		newSubfields.add( new Subfield( 'c', "" ) );
		template.addTag(marc.createSubfieldTag(245, ' ', ' ', newSubfields));

		marcNoExistingTitle.mergeTemplate(template, false);

		// test to see if the 245 tag is there
		SubfieldTag tag3 = (SubfieldTag) marcNoExistingTitle.getTag(245);
		assertNotNull("Tag 245 from the template wasn't found", tag3);
		List allSubfields = tag3.getAllSubfields();
		assertNotNull( "Expected a list of all the subfields", allSubfields );
		assertEquals( "Expected the 'a' subfield to be first", 'a', ((Subfield)allSubfields.get( 0 )).getCode() );
		assertEquals( "Expected the 'h' subfield to be second", 'h', ((Subfield)allSubfields.get( 1 )).getCode() );
		assertEquals( "Expected the 'h' data", "[electronic resource]", ((Subfield)allSubfields.get( 1 )).getData() );

		assertEquals( "Expected the 'b' subfield to be third", 'b', ((Subfield)allSubfields.get( 2 )).getCode() );
		assertEquals( "Expected the 'c' subfield to be fourth", 'c', ((Subfield)allSubfields.get( 3 )).getCode() );

		// this test will verify that 245_a won't be overwritten when merging a 245 tag.

		BibMarc marcExistingTitleNoH = new BibMarc(4);

		newSubfields = new ArrayList();
		newSubfields.add( new Subfield( 'a', "Existing EBook Title" ) );
		newSubfields.add( new Subfield( 'b', "" ) );
		newSubfields.add( new Subfield( 'c', "" ) );
		marcExistingTitleNoH.addTag(marc.createSubfieldTag(245, ' ', ' ', newSubfields));

		// The existing 245 has a, b, c and no h. The test expects h inserted after 'a' and before
		// 'b', following the template order rather than appended at the end. The existing 'a' data
		// must be kept.
		marcExistingTitleNoH.mergeTemplate(template, false);

		// test to see if the 245 tag is there
		tag3 = (SubfieldTag) marcExistingTitleNoH.getTag(245);
		assertNotNull("Tag 245 from the template wasn't found", tag3);
		allSubfields = tag3.getAllSubfields();
		assertNotNull( "Expected a list of all the subfields", allSubfields );
		assertEquals( "Expected the 'a' subfield to be first", 'a', ((Subfield)allSubfields.get( 0 )).getCode() );
		assertEquals( "Expected the 'a' data", "Existing EBook Title", ((Subfield)allSubfields.get( 0 )).getData() );
		assertEquals( "Expected the 'h' subfield to be second", 'h', ((Subfield)allSubfields.get( 1 )).getCode() );
		assertEquals( "Expected the 'h' data", "[electronic resource]", ((Subfield)allSubfields.get( 1 )).getData() );

		assertEquals( "Expected the 'b' subfield to be third", 'b', ((Subfield)allSubfields.get( 2 )).getCode() );
		assertEquals( "Expected the 'c' subfield to be fourth", 'c', ((Subfield)allSubfields.get( 3 )).getCode() );

		// this test will verify that 245_a won't be overwritten when merging a 245 tag.

		 BibMarc marcExistingTitleWithH = new BibMarc(4);

		 newSubfields = new ArrayList();
		 newSubfields.add( new Subfield( 'a', "Existing EBook Title2" ) );
		 newSubfields.add( new Subfield( 'h', "[electronic resource]" ) );
		 newSubfields.add( new Subfield( 'b', "subfield B data" ) );
		 newSubfields.add( new Subfield( 'c', "subfield C data" ) );
		 marcExistingTitleWithH.addTag(marc.createSubfieldTag(245, ' ', ' ', newSubfields));

		 // The existing 245 already has an h with the same value. The merge must keep a single a,
		 // h, b, c sequence and preserve the existing 'a' data.
		 marcExistingTitleWithH.mergeTemplate(template, false);

		 // test to see if the 245 tag is there
		 tag3 = (SubfieldTag) marcExistingTitleWithH.getTag(245);
		 assertNotNull("Tag 245 from the template wasn't found", tag3);
		 allSubfields = tag3.getAllSubfields();
		 assertNotNull( "Expected a list of all the subfields", allSubfields );
		 assertEquals( "Expected the 'a' subfield to be first", 'a', ((Subfield)allSubfields.get( 0 )).getCode() );
		 assertEquals( "Expected the 'a' data", "Existing EBook Title2", ((Subfield)allSubfields.get( 0 )).getData() );
		 assertEquals( "Expected the 'h' subfield to be second", 'h', ((Subfield)allSubfields.get( 1 )).getCode() );
		 assertEquals( "Expected the 'h' data", "[electronic resource]", ((Subfield)allSubfields.get( 1 )).getData() );

		 assertEquals( "Expected the 'b' subfield to be third", 'b', ((Subfield)allSubfields.get( 2 )).getCode() );
		 assertEquals( "Expected the 'c' subfield to be fourth", 'c', ((Subfield)allSubfields.get( 3 )).getCode() );

	}

	public void testBuildSortable() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		BibSubfieldTag tag = null;
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The Burbs"));
		assertEquals("Sortable", "BURBS", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, '_', '_', new Subfield('a', "The Burbs"));
		// A second indicator of '_' is not a digit, so no leading characters are skipped.
		assertEquals("Sortable", "THE BURBS", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', '4', new Subfield('a', "The Hardy Boys."));
		tag.addSubfield(new Subfield('n', "50."));
		// Subfield n keeps only its digits and is zero-padded to ten places: "50." becomes
		// 0000000050. The second indicator '4' drops the four leading characters "The ".
		assertEquals("Sortable", "HARDY BOYS 0000000050", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', '4', new Subfield('a', "The Hardy Boys."));
		tag.addSubfield(new Subfield('n', "50."));
		tag.addSubfield(new Subfield('n', "500000."));
		assertEquals("Sortable", "HARDY BOYS 0000000050 0000500000", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', '4', new Subfield('a', "The Hardy Boys."));
		tag.addSubfield(new Subfield('a', "Dirty Boys."));
		tag.addSubfield(new Subfield('n', "50."));
		tag.addSubfield(new Subfield('n', "500000."));
		// The second subfield a ("Dirty Boys.") is left out of the key while both n values stay,
		// so only the first a counts here.
		assertEquals("Sortable", "HARDY BOYS 0000000050 0000500000", tag.buildSortable("anp", "np"));
		tag = (BibSubfieldTag) marc.createSubfieldTag(440, ' ', ' ', new Subfield('a', "The Hardy Boys."));
		assertEquals("Sortable", "THE HARDY BOYS", tag.buildSortable("anp", "np"));
		// The letter 'a' in the indicators skips nothing, just like '_' above.
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, 'a', 'a', new Subfield('a', "The Burbs"));
		assertEquals("Sortable", "THE BURBS", tag.buildSortable("anp", "np"));
		// expect that this won't die for any indicator value
		for (int i = 0; i < 256; i++)
		{
			try
			{
				BibSubfieldTag bibTag = (BibSubfieldTag) marc.createSubfieldTag(245, (char) i, (char) i, new Subfield(
						'a', "The Burbs"));
				bibTag.buildSortable("anp", "np");
			}
			catch (Throwable th)
			{
				fail("BuildSortable died on indicator of " + (char) i);
			}
		}
		// The indicator '8' is longer than "abc", so nothing is dropped and the whole value forms
		// the key.
		tag = (BibSubfieldTag) marc.createSubfieldTag(245, ' ', '8', new Subfield('a', "abc"));
		assertEquals("Sortable", "ABC", tag.buildSortable("anp", "np"));
	}

	/**
	 * Testing the MarcHelper.correctMarc method
	 * 
	 * @throws Exception
	 */
	public void testCorrectMarc() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		SubfieldTag tag = marc.createSubfieldTag(245, '1', '2');
		tag.addSubfield(new Subfield('b', "Subfield b"));
		tag.addSubfield(new Subfield('h', "Subfield h"));
		tag.addSubfield(new Subfield('a', "The Subfield a"));
		marc.addTag(tag);
		// correctMarc returns the record, so the result is assigned back to marc. Every later call
		// checks all tags again, not just the one added last.
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(245);
		// With no 100 tag the 245 first indicator becomes '0'. The second becomes '4', worked out
		// from the leading "The " in subfield a.
		assertEquals("245 First indicator", '0', tag.getFirstIndicator());
		assertEquals("245 Second indicator", '4', tag.getSecondIndicator());
		List subfields = tag.getAllSubfields();
		Subfield sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('h', sub.getCode());
		sub = (Subfield) subfields.get(2);
		// Subfield a moves first, and the other subfields stay in their original b-before-h order
		// only in reverse: h, then b.
		assertEquals('b', sub.getCode());

		tag = marc.createSubfieldTag(100, ' ', ' ');
		tag.addSubfield(new Subfield('d', "1800-?"));
		tag.addSubfield(new Subfield('a', "Eddie G."));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(245);
		// The same 245 tag now gets first indicator '1', because a 100 tag is present in the
		// record.
		assertEquals("245 First indicator", '1', tag.getFirstIndicator());
		assertEquals("245 Second indicator", '4', tag.getSecondIndicator());
		tag = (SubfieldTag) marc.getTag(100);
		assertEquals("100 First indicator", '1', tag.getFirstIndicator());
		assertEquals("100 Second indicator", ' ', tag.getSecondIndicator());
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('d', sub.getCode());

		tag = marc.createSubfieldTag(246, ' ', ' ');
		tag.addSubfield(new Subfield('a', "The ripwinkle"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(246);
		assertEquals("246 First indicator", '3', tag.getFirstIndicator());

		tag = marc.createSubfieldTag(440, ' ', ' ');
		tag.addSubfield(new Subfield('v', "44"));
		tag.addSubfield(new Subfield('a', "The ripwinkle"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(440);
		assertEquals("440 Second indicator", '4', tag.getSecondIndicator());
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('v', sub.getCode());

		tag = marc.createSubfieldTag(260, ' ', ' ');
		tag.addSubfield(new Subfield('b', "Publisher"));
		tag.addSubfield(new Subfield('c', "Year"));
		tag.addSubfield(new Subfield('a', "Place"));
		tag.addSubfield(new Subfield('a', "Place2"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(260);
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		// The two subfield a values stay together ahead of b and c.
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(2);
		assertEquals('b', sub.getCode());
		sub = (Subfield) subfields.get(3);
		assertEquals('c', sub.getCode());

		tag = marc.createSubfieldTag(300, ' ', ' ');
		tag.addSubfield(new Subfield('b', "sub b"));
		tag.addSubfield(new Subfield('c', "sub c"));
		tag.addSubfield(new Subfield('a', "sub a"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(300);
		subfields = tag.getAllSubfields();
		sub = (Subfield) subfields.get(0);
		assertEquals('a', sub.getCode());
		sub = (Subfield) subfields.get(1);
		assertEquals('b', sub.getCode());
		sub = (Subfield) subfields.get(2);
		assertEquals('c', sub.getCode());

		tag = marc.createSubfieldTag(730, '0', ' ');
		tag.addSubfield(new Subfield('a', "The BOOK"));
		marc.addTag(tag);
		marc = MarcHelper.correctMarc(marc);
		tag = (SubfieldTag) marc.getTag(730);
		// For 730 the nonfiling count goes in the first indicator: '4' for "The ".
		assertEquals("730 first indicator", '4', tag.getFirstIndicator());
	}

	/**
	 * Testing the MarcHelper.getDisplayablePreferredStandardNumber method
	 * 
	 * @throws Exception
	 */
	public void testGetDisplayablePreferredStandardNumber() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// don't have any standard number
		SubfieldTag tag = marc.createSubfieldTag(245, ' ', ' ');
		tag.addSubfield(new Subfield('a', "this is my title"));
		marc.addTag(tag);
		// The preference order checked below is LCCN, then ISBN, then ISSN. An invalid number is
		// passed over in favour of the next valid kind.
		assertEquals("don't have any standard number - expect null", null, MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// invalid ISSN
		tag = marc.createSubfieldTag(22, ' ', ' ');
		tag.addSubfield(new Subfield('a', "9999"));
		marc.addTag(tag);
		assertNull("invalid ISSN - expect no displayable std num", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid ISSN
		tag = marc.createSubfieldTag(22, ' ', ' ');
		tag.addSubfield(new Subfield('a', "10876944"));
		marc.addTag(tag);
		// An eight-digit ISSN is shown with a hyphen after the fourth digit: "10876944" becomes
		// "1087-6944".
		assertEquals("valid ISSN - no LCCN or ISBN", "ISSN: 1087-6944", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// invalid ISBN
		tag = marc.createSubfieldTag(20, ' ', ' ');
		tag.addSubfield(new Subfield('a', "88888"));
		marc.addTag(tag);
		assertEquals("invalid ISBN should give us the good ISSN", "ISSN: 1087-6944", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid ISBN
		tag = marc.createSubfieldTag(20, ' ', ' ');
		tag.addSubfield(new Subfield('a', "157610531-8"));
		marc.addTag(tag);
		// The ISBN is re-hyphenated: "157610531-8" becomes "1-57610-531-8".
		assertEquals("valid ISBN - no LCCN", "ISBN: 1-57610-531-8", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// invalid LCCN - should just return ISBN
		tag = marc.createSubfieldTag(10, ' ', ' ');
		tag.addSubfield(new Subfield('a', "badlyf?ormatted:"));
		marc.addTag(tag);
		assertEquals("bad LCCN - should get the ISBN back", "ISBN: 1-57610-531-8", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid LCCN
		tag = marc.createSubfieldTag(10, ' ', ' ');
		tag.addSubfield(new Subfield('a', "12-1234"));
		marc.addTag(tag);
		assertEquals("Should get LCCN back", "LCCN:    12-1234", MarcHelper
				.getDisplayablePreferredStandardNumber(marc));

		// valid LCCN with a leading zero in the serial number
		marc.deleteTag(10);
		tag = marc.createSubfieldTag(10, ' ', ' ');
		tag.addSubfield(new Subfield('a', "13-0730"));
		marc.addTag(tag);
		assertEquals("Should get LCCN back", "LCCN:    13-730", MarcHelper.getDisplayablePreferredStandardNumber(marc));
	}

	/**
	 * Test the creation of enhanced subfield tags using the createSubfieldTag
	 * method that takes an XML String.
	 * 
	 * @throws Exception
	 */
	public void testCreateSubfieldTagXML() throws Exception
	{
		StringBuffer tagString = new StringBuffer();
		// MessageFormat replaces {0} with the tag number. A plain apostrophe in this pattern would
		// be read as a quote and lost, so only &apos; is used here.
		tagString.append("<tag number=\"{0}\" indicator1=\"1\" indicator2=\"4\" tagID=\"10\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		tagString.append("<subfield code=\"b\">   All     about circles.</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		// The subfield code is an escaped quote character, so the XML path must also decode
		// entities inside attributes.
		tagString
				.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");
		String xmlPattern = tagString.toString();

		// Create map between tag number and class name.
		HashMap setOfSpecialTags = new HashMap();
		setOfSpecialTags.put(new Integer(10), BibSubfieldTag010.class.getName());
		setOfSpecialTags.put(new Integer(20), BibSubfieldTag020.class.getName());
		setOfSpecialTags.put(new Integer(22), BibSubfieldTag022.class.getName());
		setOfSpecialTags.put(new Integer(100), BibSubfieldTag100.class.getName());
		setOfSpecialTags.put(new Integer(245), BibSubfieldTag245.class.getName());
		setOfSpecialTags.put(new Integer(246), BibSubfieldTag246.class.getName());
		setOfSpecialTags.put(new Integer(260), BibSubfieldTag260.class.getName());
		setOfSpecialTags.put(new Integer(264), BibSubfieldTag264.class.getName());
		setOfSpecialTags.put(new Integer(300), BibSubfieldTag300.class.getName());
		setOfSpecialTags.put(new Integer(490), BibSubfieldTag490.class.getName());
		setOfSpecialTags.put(new Integer(500), BibSubfieldTag500.class.getName());
		setOfSpecialTags.put(new Integer(505), BibSubfieldTag505.class.getName());
		setOfSpecialTags.put(new Integer(521), BibSubfieldTag521.class.getName());
		setOfSpecialTags.put(new Integer(526), BibSubfieldTag526.class.getName());
		setOfSpecialTags.put(new Integer(534), BibSubfieldTag534.class.getName());
		setOfSpecialTags.put(new Integer(700), BibSubfieldTag700.class.getName());
		setOfSpecialTags.put(new Integer(730), BibSubfieldTag730.class.getName());
		setOfSpecialTags.put(new Integer(800), BibSubfieldTag800.class.getName());
		setOfSpecialTags.put(new Integer(810), BibSubfieldTag810.class.getName());
		setOfSpecialTags.put(new Integer(811), BibSubfieldTag811.class.getName());
		setOfSpecialTags.put(new Integer(830), BibSubfieldTag830.class.getName());
		setOfSpecialTags.put(new Integer(852), BibSubfieldTag852.class.getName());
		setOfSpecialTags.put(new Integer(856), BibSubfieldTag856.class.getName());

		// Subject Headings
		setOfSpecialTags.put(new Integer(600), BibSubfieldTag600.class.getName());
		setOfSpecialTags.put(new Integer(610), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(611), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(630), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(648), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(650), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(651), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(655), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(690), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(691), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(692), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(693), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(694), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(695), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(696), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(697), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(698), BibSubfieldTagSubjectHeadings.class.getName());
		setOfSpecialTags.put(new Integer(699), BibSubfieldTagSubjectHeadings.class.getName());

		// Create MARC object for testing.
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');

		// Traverse possible values for tag number and check the creation of
		// special objects.
		String xml = null;
		SubfieldTag subfieldTag = null;
		SubfieldTag xmlSubfieldTag = null;
		// The loop starts at 10 because lower tag numbers are fixed tags with no indicators or
		// subfields.
		for (int i = 10; i < 1000; i++)
		{
			// The number is passed as a String, so MessageFormat inserts it unchanged with no
			// number formatting.
			String[] args = { Integer.toString(i) };
			xml = MessageFormat.format(xmlPattern, (Object[]) args);
			xmlSubfieldTag = bibMarc.createSubfieldTag(xml);
			subfieldTag = bibMarc.createSubfieldTag(i, ' ', ' ', 'a', "a data");

			Object specialClassName = setOfSpecialTags.get(new Integer(i));
			if (specialClassName != null)
			{
				// The XML path and the numeric path must map each tag number to the same class.
				assertEquals("No Enhanced class for tag " + i, specialClassName, subfieldTag.getClass().getName());
				assertEquals("No Enhanced class for tag " + i, specialClassName, xmlSubfieldTag.getClass().getName());
			}
			else
			{
				assertEquals("No BibSubfieldTag class for tag " + i, BibSubfieldTag.class.getName(), subfieldTag
						.getClass().getName());
				assertEquals("No BibSubfieldTag class for tag " + i, BibSubfieldTag.class.getName(), xmlSubfieldTag
						.getClass().getName());
			}
		}
	}

	/**
	 * Test the creation of enhanced "Fixed Tags". Fixed tags do not have
	 * indicators or subfields.
	 * 
	 * @throws Exception
	 */
	public void testCreateFixedTag006XML() throws Exception
	{
		StringBuffer tagString = new StringBuffer();
		tagString.append("<tag number=\"6\" tagID=\"10\">");
		tagString.append("a           000 0");
		tagString.append("</tag>");
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		String xml = tagString.toString();
		FixedTag tag = bibMarc.createFixedTag(xml);
		assertTrue(tag instanceof BibFixedTag);
	}

	public void testImportOfBadSubfield() throws Exception
	{
		String MARC_INPUT_FILE_NAME = "invalidsubfield.001";
		String resourceFileName = DestinyFileHelper.locateResource(getClass(), "com/lanvalix/fsc/destiny/util/data/"
				+ MARC_INPUT_FILE_NAME);
		File resourceFile = new File(resourceFileName);
		FileInputStream input = new FileInputStream(resourceFile);
		byte[] marcBytes = new byte[(int) resourceFile.length()];
		// A single read is expected to fill the whole buffer. A short read fails here rather than
		// parsing a truncated record.
		assertEquals("ops did not read the whole file", (int) resourceFile.length(), input.read(marcBytes));
		BibMarc marcRec = null;

		marcRec = new BibMarc();
		marcRec.setCharacterCodingScheme(' ');
		// initialize returns 0 when the import succeeds. A bad subfield is reported as a warning,
		// not as a failure.
		assertEquals("We should be able to import this marc record", 0, marcRec.initialize(marcBytes));

		List list = marcRec.getImportWarnings();
		assertEquals(1, list.size());
		// The warning text is compared exactly, so any change to its wording breaks this test.
		assertEquals("Tag 245 subfield '%' skipped. Invalid subfield indicator.", list.get(0));

		input.close();
	}

	/**
	 * The record comes from a file whose directory holds entries with zero length and zero
	 * position. Import must still recover the good tags.
	 */
	public void test0Lenand0PosDirEntries() throws Exception
	{
		String MARC_INPUT_FILE_NAME = "offsetzero.001";
		String resourceFileName = DestinyFileHelper.locateResource(getClass(), "com/lanvalix/fsc/destiny/util/data/"
				+ MARC_INPUT_FILE_NAME);
		File resourceFile = new File(resourceFileName);
		FileInputStream input = new FileInputStream(resourceFile);
		byte[] marcBytes = new byte[(int) resourceFile.length()];
		assertEquals("ops did not read the whole file", (int) resourceFile.length(), input.read(marcBytes));

		BibMarc marcRec = new BibMarc();
		marcRec.setCharacterCodingScheme(' ');
		assertEquals("We should be able to import this marc record", 0, marcRec.initialize(marcBytes));

		assertEquals("Tag data incorrect for tag 001", "1", ((FixedTag) marcRec.getTag(1)).getTagData());
		assertEquals("Tag data incorrect for tag 005", "20021016160102.0", ((FixedTag) marcRec.getTag(5)).getTagData());
		assertEquals("Tag data incorrect for tag 008", "731023s1969    nyu           000 1 eng  ", ((FixedTag) marcRec
				.getTag(8)).getTagData());
		// The leading spaces in the 010 value are kept as they are in the file.
		assertEquals("Tag data incorrect for tag 010 subfield a", "   73188691", ((SubfieldTag) marcRec.getTag(10))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 020 subfield a", "0814907059", ((SubfieldTag) marcRec.getTag(20))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 040 subfield a", "DLC", ((SubfieldTag) marcRec.getTag(40))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 040 subfield c", "DLC", ((SubfieldTag) marcRec.getTag(40))
				.getSubfield('c').getData());
		assertEquals("Tag data incorrect for tag 000 subfield a", "Wood, James,", ((SubfieldTag) marcRec.getTag(100))
				.getSubfield('a').getData());
		assertEquals("Tag data incorrect for tag 100 subfield d", "1918-", ((SubfieldTag) marcRec.getTag(100))
				.getSubfield('d').getData());
		assertEquals("Tag data incorrect for tag 245 subfield a", "Three blind mice.", ((SubfieldTag) marcRec
				.getTag(245)).getSubfield('a').getData());
		// None of the 852 tags from the bad directory entries may survive the import.
		assertEquals("Should hae not kept any of the bad 852", 0, marcRec.getAllTags(852).size());
		assertEquals("Tag data incorrect for tag 900 subfield a", "1", ((SubfieldTag) marcRec.getTag(900)).getSubfield(
				'a').getData());
		input.close();
	}

	public void testInitializeWithBlank008() throws Exception
	{
		// create a BibMarc from scratch
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// create the blank 008
		marc.addTag(marc.createFixedTag(8, StringHelper.createString(' ', 40)));

		// create something else (might not have to even create another field, just the 008 might be enough to cause the
		// exception)
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Potty face")));

		byte[] data = marc.getExportBytes();

		// now see if we can re-create the marc record from the raw byte data
		BibMarc newRecord = new BibMarc();
		newRecord.setCharacterCodingScheme(' ');
		int result = 0;
		try
		{
			// Only BaseException is caught here. Any other exception still fails the test, with
			// its own stack trace.
			result = newRecord.initialize(data);
		}
		catch (BaseException ex)
		{
			fail("An exception should not have been thrown when calling BibMarc.initialize() with an empty 008 tag");
		}
		assertEquals(0, result);

		// make sure we can pull out the 008 EVEN THOUGH it contains empty space
		FixedTag tag2 = (FixedTag) newRecord.getTag(8);

		// The value is trimmed before its length is checked. Forty blanks would trim to 0, so the
		// re-read 008 must begin and end with non-blank characters to reach 40.
		String tagData = tag2.getTagData().trim();
		assertEquals(40, tagData.length());
	}

	public void testIsDirty() throws Exception
	{
		try
		{
			BibMarc marc = new BibMarc();
			// Every constructor, including one parsing a leader-only XML record, must leave the
			// flag clear.
			assertTrue("New marc should be clean", !marc.isDirty());

			marc = new BibMarc(2);
			assertTrue("New marc should be clean", !marc.isDirty());

			marc = new BibMarc(BibType.Type.BOOK);
			assertTrue("New marc should be clean", !marc.isDirty());

			String marcData = "<marc leader=\"01267nam  2200349 a 4500\"></marc>";
			marc = new BibMarc(marcData);
			assertTrue("New marc should be clean", !marc.isDirty());

			// this should add a tag and set the dirty flag
			SubfieldTag tagLccn = marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "12-1234"));
			marc.addTag(tagLccn);
			assertTrue("addTag", marc.isDirty());

			// all the boring setter stuff
			marc.setDirty(false);
			assertTrue("setDirty", !marc.isDirty());

			marc.addEditSubfieldTag(10, new Character(' '), new Character(' '), 'a', "12-1234");
			assertTrue("addEditSubfieldTag", marc.isDirty());
			marc.setDirty(false);

			marc.build008Tag();
			assertTrue("build008Tag", marc.isDirty());
			marc.setDirty(false);

			marc.build008Tag(false);
			assertTrue("build008Tag", marc.isDirty());
			marc.setDirty(false);

			marc.cleanse();
			assertTrue("cleans", marc.isDirty());
			marc.setDirty(false);

			marc.createOrUpdate005();
			assertTrue("createOrUpdate005", marc.isDirty());
			marc.setDirty(false);

			// Each new 005 timestamp sets the flag again, even right after an earlier update.
			marc.createOrUpdate005(TimestampHelper.getNow());
			assertTrue("createOrUpdate005", marc.isDirty());
			marc.setDirty(false);


			marc.createOrUpdate005(TimestampHelper.getNow());
			assertTrue("createOrUpdate005", marc.isDirty());
			marc.setDirty(false);

			marc.deleteTag(10);
			assertTrue("deleteTag", marc.isDirty());

			FixedTag tag1 = marc.createFixedTag(1, "ABC");
			marc.addTag(tag1);
			marc.setDirty(false);

			marc.deleteTag(marc.getTag(1));
			assertTrue("deleteTag", marc.isDirty());
			// 001 is re-added before each delete variant so every call has a tag to remove; its
			// tagID is read only after addTag.
			tag1 = marc.createFixedTag(1, "ABC");
			marc.addTag(tag1);
			marc.setDirty(false);

			marc.deleteTagByID(marc.getTag(1).tagID);
			assertTrue("deleteTagByID", marc.isDirty());
			marc.setDirty(false);

			// An empty tag-number list is still expected to set the flag.
			marc.deleteTags(new int[]{});
			assertTrue("deleteTags", marc.isDirty());
			marc.setDirty(false);

			// Merging an empty record is still expected to set the flag.
			marc.mergeDeDupLocalTags(new BibMarc());
			assertTrue("mergededupLocalTags", marc.isDirty());
			marc.setDirty(false);

			marc.mergeTemplate(new BibMarc(), false);
			assertTrue("mergeTemplate", marc.isDirty());
			marc.setDirty(false);

			marc.punctuate();
			assertTrue("punctuate", marc.isDirty());
			marc.setDirty(false);

			marc.setLeader("00000nam a         4500 ");
			assertTrue("setLeader", marc.isDirty());
			marc.setDirty(false);

			marc.setMaterialType(1);
			assertTrue("setMaterialType", marc.isDirty());
			marc.setDirty(false);

			// checking behavior only
			marc.getExpectedLeader6Char();
			assertTrue("getExpectedLeader6Char", !marc.isDirty());
			marc.setDirty(false);

			marc.setCharacterCodingScheme('a');
			assertTrue("setCharacterCodingScheme", marc.isDirty());

			// lots of moving stuff around
			BibMarc tempMarc = new BibMarc(2);
			// tempMarc is the source record for the three move calls and holds a 010.
			tempMarc.addTag(marc.createSubfieldTag(10, ' ', ' ', 'a', "12-1234"));
			// The flag is still set from setCharacterCodingScheme, and adding to tempMarc does not
			// touch marc's flag.
			marc.setDirty(false);
			marc.moveStandardNumbersIfNoneExist(tempMarc);
			assertTrue("moveStandardNumbersIfNoneExist", marc.isDirty());
			marc.setDirty(false);

			marc.moveRDATags(tempMarc);
			assertTrue("moveRDATags", marc.isDirty());
			marc.setDirty(false);

			marc.moveAACR2Tags(tempMarc);
			assertTrue("moveAACR2Tags", marc.isDirty());
			marc.setDirty(false);

			// checks
			marc.isWebPathExpress();
			assertTrue("isWebPathExpress", !marc.isDirty());
			marc.setDirty(false);

			// Creating a tag without adding it must never dirty the record.
			marc.createFixedTag(6);
			assertTrue("createFixedTag", !marc.isDirty());
			marc.setDirty(false);

			marc.createFixedTag(6, "Something");
			assertTrue("createFixedTag", !marc.isDirty());
			marc.setDirty(false);

			marc.getLexileTags();
			assertTrue("getLexileTags", !marc.isDirty());
			marc.setDirty(false);

			marc.deleteSiteSpecificSubjectTags();
			assertTrue("deleteSiteSpecificSubjectTags", marc.isDirty());

			ArrayList subfields = new ArrayList();
			subfields.add(new Subfield('a', "Destiny Material Type"));
			subfields.add(new Subfield('b', "HD DVD"));
			marc.addTag(marc.createSubfieldTag(926, ' ', ' ', subfields));
			// The flag is only reset here after deleteSiteSpecificSubjectTags; the 926 with $a
			// "Destiny Material Type" gives deleteAllBibSubTypeTags something to remove.
			marc.setDirty(false);

			marc.deleteAllBibSubTypeTags();
			assertTrue("deleteAllBibSubTypeTags", marc.isDirty());
			marc.setDirty(false);

			marc.setBibSubType("Fred");
			assertTrue("setBibSubType", marc.isDirty());

			marc.deleteAllBibSubTypeTags();
			marc.setDirty(false);
			marc.deleteAllBibSubTypeTags();
			// Deleting when no subtype tag is left must not dirty the record, unlike deleteTags
			// with an empty array.
			assertFalse("deleteAllBibSubTypeTags", marc.isDirty());

			// 856 fixes
			subfields.clear();
			subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/cool"));
			subfields.add(new Subfield('5', "Destiny(100)"));
			marc.addTag(marc.createSubfieldTag(856, ' ', ' ', subfields));
			marc.setDirty(false);
			// This 856 already holds $5 "Destiny(100)", with the same 100 as the 100L argument,
			// and its URL has no cust parameter; no change is expected.
			marc.fixLanvalixEBook856Tags("1206579", 100L);
			assertFalse("fixLanvalixEBook856Tags when nothing to fix", marc.isDirty());

			subfields.clear();
			subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/cool?cust=1206579"));
			marc.addTag(marc.createSubfieldTag(856, ' ', ' ', subfields));
			marc.setDirty(false);
			// This URL carries cust=1206579, the same value as the first argument, and the tag has
			// no $5; a change is expected.
			marc.fixLanvalixEBook856Tags("1206579", 100L);
			assertTrue("fixFollettEBook856Tags", marc.isDirty());

			// renumberLocal600TagsTo690
			marc.addTag(BibMarc.createNewSubFieldTag(600, '1', '2', new Subfield[]{new Subfield('a', "Subject"), new Subfield('b', "More Data"), new Subfield('5', "Destiny(101)")}));
			marc.addTag(BibMarc.createNewSubFieldTag(690, '1', '2', new Subfield[]{new Subfield('a', "Subject"), new Subfield('b', "More Data"), new Subfield('5', "Destiny(101)")}));
			marc.setDirty(false);            
			marc.renumberLocal600TagsTo690();
			assertTrue(marc.isDirty());
			marc.setDirty(false);



			// getDeclaredMethods counts every method declared in BibMarc itself, private, static
			// and compiler-generated ones such as lambda bodies included, but not inherited ones.
			// Any added or removed method fails this check until the dirty-flag cases above are
			// reviewed and 129 is updated.
			assertEquals("New method detected this test may be affected.  DO NOT JUST CHANGE THIS NUMBER!!!!  If your code change is in a new function that should be setting isDirty, then update this test with another case - DONT BLINDLY CHANGE THE NUMBER!!!", 129, BibMarc.class.getDeclaredMethods().length);
		}
		catch (Throwable e)
		{
			// Rethrown unchanged; since the try body only throws Exception, Java's precise rethrow
			// lets this compile under throws Exception.
			throw e;
		}
	}

	public void testNoHeadingWhenSubfieldAMissing() throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag tag = bibMarc.createSubfieldTag(245, ' ', ' ', new Subfield('x', "lksajdflkasjdf"));
		List theList = tag.getHeadingDisplayable();
		// With no $a, both the display and sort-key lists are empty instead of being built from
		// the other subfields.
		assertEquals("Should not be building a displayable heading when no subfile a", 0, theList.size());
		theList = tag.getHeadingSortKey();
		assertEquals("Should not be building a heading key when no subfile a", 0, theList.size());
	}


	public void test600RemovesJuvenileLiteratureInSubfieldV() throws Exception
	{
	 // try likct all 600'S wanna be tags to see if they care about Juv Liter in srubfeild V
		int[] tags = new int[]{600, 610, 611, 630, 650, 651, 655, 657, 690};
		Subfield subFieldWithout,subFieldWithPeriod,subfieldA,subfieldB;
		BibMarc marc = new BibMarc(2);
		subfieldA = new Subfield('a',"Don't Kill Juvenile LiteratUre Me");
		subfieldB =new Subfield('v',"Juvenile LiteratUre.");
		subFieldWithout = new Subfield('v',"Shiznit Weed");
		subFieldWithPeriod = new Subfield('v',"Shiznit Weed 1 Juvenile LiteratUre Shiznit Weed 2");


		for (int pos = 0; pos < tags.length; pos++)
		{
			SubfieldTag tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
			tag.addSubfield(subfieldB);
			// A $v that is only the phrase plus a period is dropped whole, with no " -- "
			// separator, while the same phrase inside $a is kept.
			assertEquals("Tag stays the same", "Don't Kill Juvenile LiteratUre Me", tag.getHeadingDisplayable().get(0));
			assertEquals("Tag stays the same", StringHelper.makeSortKey("Don't Kill Juvenile LiteratUre Me",9999), tag.getHeadingSortKey().get(0));

			tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
			tag.addSubfield(subFieldWithout);
			// Any other $v text is appended with " -- " in the display form but only a space in
			// the text given to the sort key.
			assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile LiteratUre Me -- Shiznit Weed", tag.getHeadingDisplayable().get(0));
			assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile LiteratUre Me Shiznit Weed",9999), tag.getHeadingSortKey().get(0));

			tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
			tag.addSubfield(subFieldWithPeriod);
			// Worked example: removing "Juvenile LiteratUre" from "Shiznit Weed 1 Juvenile
			// LiteratUre Shiznit Weed 2" leaves the spaces on both sides, so the expected text has
			// two spaces before "Shiznit Weed 2". The mixed case shows the match ignores case.
			assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile LiteratUre Me -- Shiznit Weed 1  Shiznit Weed 2", tag.getHeadingDisplayable().get(0));
			assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile LiteratUre Me Shiznit Weed 1  Shiznit Weed 2",9999), tag.getHeadingSortKey().get(0));
		}
	}

	public void test600RemovesJuvenileFictionInSubfieldV() throws Exception
	{
	 // try likct all 600'S wanna be tags to see if they care about Juv Fiction in srubfeild V
		int[] tags = new int[]{600, 610, 611, 630, 650, 651, 655, 657, 690};
		Subfield subFieldWithout,subFieldWithPeriod,subfieldA,subfieldB;
		BibMarc marc = new BibMarc(2);
		subfieldA = new Subfield('a',"Don't Kill Juvenile FiCtIon Me");
		subfieldB =new Subfield('v',"Juvenile FiCtIon.");
		subFieldWithout = new Subfield('v',"Shiznit Weed");
		subFieldWithPeriod = new Subfield('v',"Shiznit Weed 1 Juvenile FiCtIon Shiznit Weed 2");


		for (int pos = 0; pos < tags.length; pos++)
		{
			SubfieldTag tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
			tag.addSubfield(subfieldB);
			assertEquals("Tag stays the same", "Don't Kill Juvenile FiCtIon Me", tag.getHeadingDisplayable().get(0));
			assertEquals("Tag stays the same", StringHelper.makeSortKey("Don't Kill Juvenile FiCtIon Me",9999), tag.getHeadingSortKey().get(0));

			tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
			tag.addSubfield(subFieldWithout);
			assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile FiCtIon Me -- Shiznit Weed", tag.getHeadingDisplayable().get(0));
			assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile FiCtIon Me Shiznit Weed",9999), tag.getHeadingSortKey().get(0));

			tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
			tag.addSubfield(subFieldWithPeriod);
			assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile FiCtIon Me -- Shiznit Weed 1  Shiznit Weed 2", tag.getHeadingDisplayable().get(0));
			assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile FiCtIon Me Shiznit Weed 1  Shiznit Weed 2",9999), tag.getHeadingSortKey().get(0));
		}
	}


	 public void testTitleNonFileingSortKey() throws Exception
	 {
		 String data = " The Dog . ";
		 int[] tags = new int[]{130, 222, 240, 245, 730, 740, 630, 440, 830};
		 BibMarc bibMarc = new BibMarc();
		 bibMarc.setCharacterCodingScheme(' ');
		 for (int pos = 0; pos < tags.length; pos++)
		 {
			 // Both indicators are '4' so the skip count applies whichever indicator the tag
			 // reads. Worked example: skipping 4 characters of " The Dog . " leaves " Dog . ", and
			 // trimming plus dropping the trailing period gives "DOG".
			 SubfieldTag tag = bibMarc.createSubfieldTag(tags[pos], '4', '4', new Subfield('a', " The Dog . "));
			 List values = tag.getHeadingSortKey();
			 assertEquals("Incorrect number of displable string returned", 1, values.size());
			 assertEquals("Displayable tag build incorrectly for " + tag.getTagNumber(), "Dog".toUpperCase(), values.get(0));
		 }

		 // these should not get a non filing correction
		 int[] tags1 = new int[]{100,110,111,700,710,711,246,247, 600,610,611,650, 651, 655,657, 658, 690, 691, 699, 400, 410, 411, 490, 800, 810, 811};
		 BibMarc bibMarc1 = new BibMarc();
		 bibMarc1.setCharacterCodingScheme(' ');
		 for (int pos = 0; pos < tags1.length; pos++)
		 {
			 SubfieldTag tag = bibMarc1.createSubfieldTag(tags1[pos], '4', '4', new Subfield('a'," The Dog . "));
			 List values = tag.getHeadingSortKey();
			 assertEquals("Incurrect number of displable string returned for tag " + tag.getTagNumber(), 1, values.size());
			 // With no nonfiling skip, only the outer spaces and the trailing " ." go and the text
			 // is upper-cased, giving "THE DOG".
			 assertEquals("Displayable tag build incorrectly for " + tag.getTagNumber(), "The Dog".toUpperCase(), values.get(0));
		 }
	 }

	 public void testBadSubfield() throws Exception
	 {
		 BibMarc marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 SubfieldTag tag = marc.createSubfieldTag(245, '1', '4');
		 tag.addSubfield(new Subfield('&', "Ed"));
		 marc.addTag(tag);

		 tag = marc.createSubfieldTag(300, '1', '4');
		 tag.addSubfield(new Subfield('a', "Ed"));
		 marc.addTag(tag);

		 byte[] data = marc.getExportBytes();

		 marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 // Exporting and reloading a record whose 245 has only the subfield code '&' is expected
		 // to return 2, the no-title code.
		 assertEquals("Expected code for no title", 2, marc.initialize(data));

		 marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 tag = marc.createSubfieldTag(245, '1', '4');
		 // The same result is expected when the subfield code is a control character.
		 tag.addSubfield(new Subfield((char)30, "Ed"));
		 marc.addTag(tag);

		 tag = marc.createSubfieldTag(300, '1', '4');
		 tag.addSubfield(new Subfield('a', "Ed"));
		 marc.addTag(tag);

		 data = marc.getExportBytes();

		 marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 assertEquals("We should NOT have an empty tag", 2, marc.initialize(data));
	 }

	 public void testGetARRCReadingProgramTags() throws Exception
	 {
		 SubfieldTag tag;

		 // simple here
		 BibMarc marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "ACCELERATED READER", "PQ", "12.3", "2.1", "SSN"));

		 List tags = marc.getARRCReadingProgramTags();
		 assertEquals("Should return 1 good 526 tag", 1, tags.size());

		 // Some good, some bad - make sure we get the good!
		 marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "AR", "PQ", "12.3", "2.1", "SSN"));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "RC", "PQ", "12.3", "2.1", "SSN"));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "READING COUNTS!", "PQ", "12.3", "2.1", "SSN"));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "READING COUNTS", "PQ", "12.3", "2.1", "SSN"));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "READING COUNTS", null, null, null, null));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "Reading Count", "PQ", "12.3", "2.1", "SSN"));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "", "PQ", null, "2.1", "SSN"));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', null, "PQ", "12.3", null, "SSN"));

		 tags = marc.getARRCReadingProgramTags();
		 // Four of these eight 526 tags are expected back; the set covers short names, near
		 // misses, blank and null program names and missing subfields.
		 assertEquals("Returned wrong number of good 526 tags", 4, tags.size());

		 // case
		 marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
		 // Program-name matching ignores case, so "ar" counts.
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "AR".toLowerCase(), "PQ", "12.3", "2.1", "SSN"));
		 marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "RC".toUpperCase(), "PQ", "12.3", "2.1", "SSN"));

		 tags = marc.getARRCReadingProgramTags();
		 assertEquals("Returned wrong number of good 526 tags", 2, tags.size());

		 // make sure we pick up all the subfields
		 marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 tag = BibSubfieldTag526Test.createNew526(marc, '0', "AR".toLowerCase(), "pq", "12.3", "2.1", "SSN");
		 tag.addSubfield(new Subfield('q', "sub_q"));
		 tag.addSubfield(new Subfield('r', "sub_r"));
		 tag.addSubfield(new Subfield('i', "sub_i"));
		 marc.addTag(tag);

		 tags = marc.getARRCReadingProgramTags();
		 assertEquals("Returned wrong number of good 526 tags", 1, tags.size());
		 tag = (SubfieldTag)tags.get(0);
		 // Worked number: five subfields from the helper (a, b, c, d, 5) plus q, r and i make 8,
		 // so none is dropped from the returned tag.
		 assertEquals("Bad count of subfields", 8, tag.getAllSubfields().size());
		 assertEquals("Bad value for subfield a ", "AR".toLowerCase(), tag.getSubfield('a').getData());
		 assertEquals("Bad value for subfield b ", "pq", tag.getSubfield('b').getData());
		 assertEquals("Bad value for subfield c ", "12.3", tag.getSubfield('c').getData());
		 assertEquals("Bad value for subfield d ", "2.1", tag.getSubfield('d').getData());
		 assertEquals("Bad value for subfield 5 ", "SSN", tag.getSubfield('5').getData());
		 assertEquals("Bad value for subfield Q ", "sub_q", tag.getSubfield('q').getData());
		 assertEquals("Bad value for subfield r ", "sub_r", tag.getSubfield('r').getData());
		 assertEquals("Bad value for subfield i ", "sub_i", tag.getSubfield('i').getData());
	 }

	 public void testCreatingAMarcWithAn856Uses856Tag() throws Exception
	 {
		 BibMarc marc = new BibMarc();

		 // createSubfieldTag must return the 856 subclass whether the tag is built from a number
		 // or from tag XML.
		 SubfieldTag tag = marc.createSubfieldTag(856, ' ', ' ');
		 assertTrue("Incorrect class returned for 856 tag", tag instanceof BibSubfieldTag856);


		 StringBuffer marcString = new StringBuffer();
		 marcString.append("<tag number=\"856\" indicator1=\" \" indicator2=\" \" tagID=\"5\">");
		 marcString.append("<subfield code=\"a\">RC</subfield>");
		 marcString.append("</tag>");

		 SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
		 assertTrue("Incorrect class returned for XML 856 tag", tag4 instanceof BibSubfieldTag856);
	 }

	 public void testARRCReadingProgramTagsUpdateIndicator1() throws Exception
	 {
		 // indicator 1 of a returned reading program tag should be a space
		 BibMarc marc = new BibMarc();
		 marc.setCharacterCodingScheme(' ');
		 marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
		 SubfieldTag tag1 = BibSubfieldTag526Test.createNew526(marc, '0', "AR", "pq", "12.3", "2.1", "SSN");
		 tag1.setFirstIndicator('4');
		 marc.addTag(tag1);

		 List tags = marc.getARRCReadingProgramTags();
		 assertEquals("Returned wrong number of good 526 tags", 1, tags.size());
		 tag1 = (SubfieldTag)tags.get(0);
		 assertEquals("Bad value for tag number", 526, tag1.getTagNumber());
		 assertEquals("Bad value for indicator 1", ' ', tag1.getFirstIndicator());
		 // The tag held by the record was changed as well, so getARRCReadingProgramTags edits the
		 // record and not only the returned list.
		 tag1 = (SubfieldTag)marc.getTag(526);
		 assertEquals("Bad value for indicator 1", ' ', tag1.getFirstIndicator());

		 // indicator 1 values 0 and 8 are kept, others become a space
		 tag1 = BibSubfieldTag526Test.createNew526(marc, '0', "AR", "pq", "15.4", "2.3", "SSN");
		 assertEquals("Bad value for indicator 1", '0', tag1.getFirstIndicator());
		 tag1 = BibSubfieldTag526Test.createNew526(marc, '8', "AR", "pq", "15.4", "2.3", "SSN");
		 assertEquals("Bad value for indicator 1", '8', tag1.getFirstIndicator());
		 tag1 = BibSubfieldTag526Test.createNew526(marc, '5', "AR", "pq", "15.4", "2.3", "SSN");
		 assertEquals("Bad value for indicator 1", ' ', tag1.getFirstIndicator());


	 }

	public void testGetStandardNumbers() throws Exception
	{
		// Tag numbers pair by index with dataList. 010 appears three times and 020 twice, and the
		// order is not ascending.
		int[] list= {10, 20, 22, 10, 10, 20}; //out of order
		String[] dataList = {
				RandomHelper.getLCCN(),
				RandomHelper.getISBN(),
				RandomHelper.getISSN(),
				RandomHelper.getLCCN(),
				RandomHelper.getLCCN(),
				RandomHelper.getISBN()
		};  

		//intentionally created some duplicate tag numbers

		BibMarc marc = new BibMarc();
		// Records built with the instance createSubfieldTag set a coding scheme first; the RDA
		// tests use the static factory and skip this.
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag;
		for (int x=0; x<list.length; x++) { //just need to set first subfield a for the bean test - that's all.
		   int tagNo = list[x];
		   tag = marc.createSubfieldTag(tagNo, ' ', ' ',
				   new Subfield('a', dataList[x]));
		   marc.addTag(tag);
		}

		Collection stdNumList = marc.getStandardNumbers();
		assertNotNull(stdNumList);
		//make sure all the created numbers are in the retrieved list
		for (int i=0; i<list.length; i++)
		{
			// The expected value is built from the same tag number and data pair, so contains()
			// depends on StandardNumber equality, not on identity.
			StandardNumber expected = StandardNumberFactory.create(list[i], dataList[i]);
			assertTrue(stdNumList.contains(expected));
		}
		//make sure that the retrieved list doesn't have any extra numbers
		assertEquals("Extra standard numbers in the list", list.length, stdNumList.size());
	}

	/**
	 * Testing our special constructor, which we use when creating BibMarc 
	 * records for eBooks.
	 */
	public void testConstructAsEBook() throws Exception
	{
		// The int argument becomes the material type unchanged.
		BibMarc marc = new BibMarc(4);
		assertEquals(4, marc.getMaterialType());
	}

	/**
	 * Testing our code to move standard numbers to the target if none
	 * already exist there.
	 */
	public void testMoveStandardNumbersIfNoneExist() throws Exception
	{
		String LCCN= RandomHelper.getLCCN();
		String ISBN= RandomHelper.getISBN();
		String ISSN= RandomHelper.getISSN();
		int[] STANDARD_NUMBERS = { 10, 20, 22 };
		BibMarc targetMarc = new BibMarc();
		BibMarc sourceMarc = new BibMarc();
		targetMarc.setCharacterCodingScheme(' ');
		sourceMarc.setCharacterCodingScheme(' ');

		// starting with an empty target marc for LCCN, ISBN and ISSN
		sourceMarc.addTag(sourceMarc.createSubfieldTag(
				10, ' ', ' ', 'a', LCCN));
		sourceMarc.addTag(sourceMarc.createSubfieldTag(
				20, ' ', ' ', 'a', ISBN));
		sourceMarc.addTag(sourceMarc.createSubfieldTag(
				22, ' ', ' ', 'a', ISSN));

		// The target is empty, so all three source standard numbers are copied.
		targetMarc.moveStandardNumbersIfNoneExist(sourceMarc);

		// make sure all three standard numbers were added
		assertEquals("All standard numbers should have been added", 3, targetMarc.getAllTags(STANDARD_NUMBERS).size());

		// reset our target, adding an LCCN only
		targetMarc = new BibMarc();
		targetMarc.setCharacterCodingScheme(' ');

		// trying to move the other standard numbers over
		String TARGET_LCCN = RandomHelper.getLCCN();
		targetMarc.addTag(targetMarc.createSubfieldTag(
				10, ' ', ' ', 'a', TARGET_LCCN));
		// The target already holds one 010, so nothing is moved, not even the 020 and 022 it
		// lacks. The "none exist" check covers the standard numbers as a group, not each tag.
		targetMarc.moveStandardNumbersIfNoneExist(sourceMarc);

		// make sure the original standard number is our only standard number
		assertEquals("Should only have our original standard numbers", 1, targetMarc.getAllTags(STANDARD_NUMBERS).size());
		Tag tag = targetMarc.getTag(10);
		// The surviving 010 must be the target's own value, not the source's LCCN.
		assertEquals("Should be source tag", TARGET_LCCN, tag.getDisplayable());
	}

	/**
	 * Testing our code to retrieve a RDA publisher and publishing year.
	 */
	public void testGetPublisherForRDATags() throws Exception
	{
		BibMarc sourceMarc = new BibMarc();
		// Leader position 18 is 'i'. Together with 040 $e "rda", this is the combination the RDA
		// check accepts.
		sourceMarc.setLeader("     ngm          i     ");

		// add RDA 040 $e
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', 'e', "rda"));

		// add 264
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(264, ' ', '1', new char[]{'a', 'b', 'c'}, new String[]{"Boston, MA", "Harcourt Press", "1997"}));

		// add also 260
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new char[]{'a', 'b', 'c'}, new String[]{"New York, NY", "McGraw Hill", "1964"}));

		// When both 264 and 260 are present, the publisher and year are read from 264. Year $c
		// "1997" comes back as an Integer.
		assertEquals("Harcourt Press",sourceMarc.getPublisher());
		assertEquals(new Integer(1997), sourceMarc.getPublishingYear());

		// remove 264 and check if 260 is being read
		sourceMarc.deleteTags(new int[]{264});

		// Once the 264 is removed, the publisher and year fall back to 260.
		assertEquals("McGraw Hill",sourceMarc.getPublisher());
		assertEquals(new Integer(1964), sourceMarc.getPublishingYear());
	}

	/**
	 * Testing our code to move RDA tags to the target.
	 */
	public void testMoveRDATags() throws Exception
	{
		BibMarc targetMarc = new BibMarc();
		BibMarc sourceMarc = new BibMarc();
		sourceMarc.setLeader("     ngm          i     ");

		// add RDA 40 $e
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(
				40, ' ', ' ', 'e', "rda"));

		// add RDA 264
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(
				264, ' ', '1', new char[] {'a', 'b', 'c'}, new String[] {"New York, NY", "McGraw Hill", "1964"}));

		// additional RDA stuff
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {'a', '2'}, new String[] {"text", "rdacontent"}));
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {'a', '2'}, new String[] {"video", "rdamedia"}));
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {'a', '2'}, new String[] {"volume", "rdacarrier"}));

		// The source conforms to RDA through leader 'i' plus 040 $e "rda".
		assertTrue("should be RDA", sourceMarc.doesConformToRda());

		// Leader position 18 is 'a' and the 040 has no $e, so the target does not conform to RDA
		// before the move.
		targetMarc.setLeader("     ngm          a     ");

		// Regular non-RDA 245
		targetMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {'a', 'h'}, new String[] {"Snow White", "[videorecording]"}));

		// non-RDA 040
		targetMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new char[] {'a', 'c', 'd'}, new String[] {"DLC", "DLC", "IMchF-DB"}));

		assertFalse("should not be RDA", targetMarc.doesConformToRda());

		// Moving the RDA tags merges 040 $e into the existing 040, drops 245 $h, copies leader
		// position 18 and adds the source's 264 and 336-338.
		targetMarc.moveRDATags(sourceMarc);

		assertTrue("should be RDA", targetMarc.doesConformToRda());
		// Here the whole leader matches the source only because both records share "ngm"; see the
		// third case below.
		assertEquals("leader", "     ngm          i     ", targetMarc.getLeader());

		BibSubfieldTag bibTag = null;
		Subfield sub = null;
		List<Subfield> subfields = null;

		// check 040
		bibTag = (BibSubfieldTag) targetMarc.getTag(40);
		assertNotNull("should have 040", bibTag);
		sub = bibTag.getSubfield('a');
		assertNotNull("should have 040_a", sub);
		// The target's existing 040 subfields survive; $e is added alongside them, not by
		// replacing the field.
		assertEquals("040_a", "DLC", sub.getData());
		sub = bibTag.getSubfield('c');
		assertNotNull("should have 040_c", sub);
		assertEquals("040_c", "DLC", sub.getData());
		sub = bibTag.getSubfield('d');
		assertNotNull("should have 040_d", sub);
		assertEquals("040_d", "IMchF-DB", sub.getData());
		sub = bibTag.getSubfield('e');
		assertNotNull("should have 040_e", sub);
		assertEquals("040_e", "rda", sub.getData());

	   // check 245
		SubfieldTag titleTag = targetMarc.getMainTitleTag();
		// The bracketed 245 $h is removed as part of the move, while 245 $a is left untouched.
		assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
		assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

		// check 264
		bibTag = (BibSubfieldTag) targetMarc.getTag(264);
		assertNotNull("should have 264", bibTag);
		subfields = bibTag.getAllSubfields();
		// Subfield order a, b, c from the source 264 is preserved.
		assertEquals("number of subfields for 264", 3, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		assertEquals("264_a", "New York, NY", subfields.get(0).getData());
		assertEquals('b', subfields.get(1).getCode());
		assertEquals("264_b", "McGraw Hill", subfields.get(1).getData());
		assertEquals('c', subfields.get(2).getCode());
		assertEquals("264_c", "1964", subfields.get(2).getData());

		// check 336
		bibTag = (BibSubfieldTag) targetMarc.getTag(336);
		assertNotNull("should have 336", bibTag);
		subfields.clear();
		subfields = bibTag.getAllSubfields();
		assertEquals("number of subfields for 336", 2, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		assertEquals("336_a", "text", subfields.get(0).getData());
		assertEquals('2', subfields.get(1).getCode());
		assertEquals("336_2", "rdacontent", subfields.get(1).getData());

		// check 337
		bibTag = (BibSubfieldTag) targetMarc.getTag(337);
		assertNotNull("should have 337", bibTag);
		subfields.clear();
		subfields = bibTag.getAllSubfields();
		assertEquals("number of subfields for 337", 2, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		assertEquals("337_a", "video", subfields.get(0).getData());
		assertEquals('2', subfields.get(1).getCode());
		assertEquals("337_2", "rdamedia", subfields.get(1).getData());

		// check 338
		bibTag = (BibSubfieldTag) targetMarc.getTag(338);
		assertNotNull("should have 338", bibTag);
		subfields.clear();
		subfields = bibTag.getAllSubfields();
		assertEquals("number of subfields for 338", 2, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		assertEquals("338_a", "volume", subfields.get(0).getData());
		assertEquals('2', subfields.get(1).getCode());
		assertEquals("338_2", "rdacarrier", subfields.get(1).getData());

		// Found RDA 264 in the source that overrides non-RDA 260 in the target as well.

		// new records
		targetMarc = new BibMarc(); // target
		sourceMarc = new BibMarc(); // source

		sourceMarc.setLeader("     ngm          i     ");

		// add RDA 040 $e
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(
				40, ' ', ' ', 'e', "rda"));

		// add RDA 264
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(
				264, ' ', '1', new char[] {'a', 'b', 'c'}, new String[] {"New York, NY", "McGraw Hill", "1964"}));

		// additional RDA stuff
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {'a', '2'}, new String[] {"text", "rdacontent"}));
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {'a', '2'}, new String[] {"video", "rdamedia"}));
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {'a', '2'}, new String[] {"volume", "rdacarrier"}));

		assertTrue("should be RDA", sourceMarc.doesConformToRda());

		targetMarc.setLeader("     ngm          a     ");

		// Regular non-RDA 245
		targetMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {'a', 'h'}, new String[] {"Snow White", "[videorecording]"}));

		// non-RDA 040
		targetMarc.addTag(BibMarc.createNewSubFieldTag(40, ' ', ' ', new char[] {'a', 'c', 'd'}, new String[] {"DLC", "DLC", "IMchF-DB"}));

		// non-RDA 260
		targetMarc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new char[] {'a', 'b', 'c'}, new String[] {"Chicago, IL", "Scholastic", "1999"}));

		assertFalse("should not be RDA", targetMarc.doesConformToRda());

		targetMarc.moveRDATags(sourceMarc);

		assertTrue("should be RDA", targetMarc.doesConformToRda());
		assertEquals("leader", "     ngm          i     ", targetMarc.getLeader());

		// check 040
		bibTag = (BibSubfieldTag) targetMarc.getTag(40);
		assertNotNull("should have 040", bibTag);
		sub = bibTag.getSubfield('a');
		assertNotNull("should have 040_a", sub);
		assertEquals("040_a", "DLC", sub.getData());
		sub = bibTag.getSubfield('c');
		assertNotNull("should have 040_c", sub);
		assertEquals("040_c", "DLC", sub.getData());
		sub = bibTag.getSubfield('d');
		assertNotNull("should have 040_d", sub);
		assertEquals("040_d", "IMchF-DB", sub.getData());
		sub = bibTag.getSubfield('e');
		assertNotNull("should have 040_e", sub);
		assertEquals("040_e", "rda", sub.getData());

	   // check 245
		titleTag = targetMarc.getMainTitleTag();
		assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
		assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

		// there shouldn't be a 260 anymore - it's been replaced by the non-repeatable RDA 264
		bibTag = (BibSubfieldTag) targetMarc.getTag(260);
		assertNull("There should be no 260", bibTag);

		List tagList = targetMarc.getAllTags(264);
		// Only one 264 may remain, so the converted 260 takes the place of the source 264 rather
		// than sitting beside it.
		assertEquals("should have one 264 tag", 1, tagList.size());

		bibTag = (BibSubfieldTag) tagList.get(0);
		subfields.clear();
		subfields = bibTag.getAllSubfields();
		assertEquals("number of subfields for 260", 3, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		// The target's 260 is rewritten as a 264 with ISBD punctuation added: "Chicago, IL" gains
		// " :", "Scholastic" gains "," and "1999" gains ".". The source's own 264 (New York) is
		// not kept.
		assertEquals("264_a", "Chicago, IL :", subfields.get(0).getData());
		assertEquals('b', subfields.get(1).getCode());
		assertEquals("264_b", "Scholastic,", subfields.get(1).getData());
		assertEquals('c', subfields.get(2).getCode());
		assertEquals("264_c", "1999.", subfields.get(2).getData());

		// check 336
		bibTag = (BibSubfieldTag) targetMarc.getTag(336);
		assertNotNull("should have 336", bibTag);
		subfields.clear();
		subfields = bibTag.getAllSubfields();
		assertEquals("number of subfields for 336", 2, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		assertEquals("336_a", "text", subfields.get(0).getData());
		assertEquals('2', subfields.get(1).getCode());
		assertEquals("336_2", "rdacontent", subfields.get(1).getData());

		// check 337
		bibTag = (BibSubfieldTag) targetMarc.getTag(337);
		assertNotNull("should have 337", bibTag);
		subfields.clear();
		subfields = bibTag.getAllSubfields();
		assertEquals("number of subfields for 337", 2, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		assertEquals("337_a", "video", subfields.get(0).getData());
		assertEquals('2', subfields.get(1).getCode());
		assertEquals("337_2", "rdamedia", subfields.get(1).getData());

		// check 338
		bibTag = (BibSubfieldTag) targetMarc.getTag(338);
		assertNotNull("should have 338", bibTag);
		subfields.clear();
		subfields = bibTag.getAllSubfields();
		assertEquals("number of subfields for 338", 2, subfields.size());
		assertEquals('a', subfields.get(0).getCode());
		assertEquals("338_a", "volume", subfields.get(0).getData());
		assertEquals('2', subfields.get(1).getCode());
		assertEquals("338_2", "rdacarrier", subfields.get(1).getData());

		// Really just need one field in the source

		// new records
		targetMarc = new BibMarc(); // target
		sourceMarc = new BibMarc(); // source

		// This leader differs from the target's in positions 5-7, which shows that those positions
		// are not copied.
		sourceMarc.setLeader("     nts          i     "); // new leader (it shouldn't differ)

		// add RDA 040 $e
		sourceMarc.addTag(BibMarc.createNewSubFieldTag(
				40, ' ', ' ', 'e', "rda"));
		// leader, 040 $e is a valid RDA combination for the easiest RDA check

		targetMarc.setLeader("     ctm          a     ");

		// Regular non-RDA 245
		targetMarc.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));

		assertFalse("should not be RDA", targetMarc.doesConformToRda());

		// The source has only a 040 $e and the leader code. Nothing else comes across, so no 264
		// or 336-338 appear afterwards.
		targetMarc.moveRDATags(sourceMarc);

		assertTrue("should be RDA", targetMarc.doesConformToRda());
		// Only leader position 18 is taken from the source. The target keeps its own "ctm" while
		// 'a' becomes 'i', even though the source leader reads "nts".
		assertEquals("leader", "     ctm          i     ", targetMarc.getLeader());

		// check 040 - just checking $e, and assuming it will be there
		bibTag = (BibSubfieldTag) targetMarc.getTag(40);
		assertNotNull("should have 040", bibTag);
		sub = bibTag.getSubfield('e');
		assertNotNull("should have 040_e", sub);
		assertEquals("040_e", "rda", sub.getData());

	   // check 245
		titleTag = targetMarc.getMainTitleTag();
		// The target 245 never had $h here, so this only confirms the move adds none.
		assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
		assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

		// there shouldn't be a 264
		bibTag = (BibSubfieldTag) targetMarc.getTag(264);
		assertNull("should not have 264", bibTag);

		// there shouldn't be a 336
		bibTag = (BibSubfieldTag) targetMarc.getTag(336);
		assertNull("should not have 336", bibTag);

		// there shouldn't be a 337
		bibTag = (BibSubfieldTag) targetMarc.getTag(337);
		assertNull("should not have 337", bibTag);

		// there shouldn't be a 338
		bibTag = (BibSubfieldTag) targetMarc.getTag(338);
		assertNull("should not have 338", bibTag);
	}

	/**
	 * Tests to be sure that we remove a 040 without a
	 * $b, $e (and blank for $a, $c, $d, $e) if we remove
	 * all RDA tags.
	 *
	 */
	public void testMoveAACR2Tags()
		throws Exception
	{
		BibMarc mine = new BibMarc();
		BibMarc src = new BibMarc();

		src.setLeader("");
		src.addTag(
			BibMarc.createNewSubFieldTag(
				245,
				' ',
				' ',
				new char[] {  },
				new String[] { "Snow White", "[videorecording]" }
			)
		);
		src.addTag(
			BibMarc.createNewSubFieldTag(
				260,
				' ',
				' ',
				new char[] {  },
				new String[] { "New York, NY", "McGraw Hill", "1964" }
			)
		);

		assertFalse("should not be RDA", src.doesConformToRda());

		mine.setLeader("");
		mine.addTag(
			BibMarc.createNewSubFieldTag(
				40,
				' ',
				' ',
				new char[] {  },
				new String[] { "", "", "", "" }
			)
		);
		mine.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));
		mine.addTag(
			BibMarc.createNewSubFieldTag(
				264,
				' ',
				'1',
				new char[] {  },
				new String[] { "New York, NY", "McGraw Hill", "1964" }
			)
		);
		mine.addTag(
			BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {  },
				new String[] { "text", "rdacontent" })
		);
		mine.addTag(
			BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {  },
				new String[] { "video", "rdamedia" })
		);
		mine.addTag(
			BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {  },
				new String[] { "volume", "rdacarrier" })
		);

		assertTrue("should be RDA", mine.doesConformToRda());

		mine.moveAACR2Tags(src);
		assertFalse("should not be RDA", mine.doesConformToRda());

		assertEquals("leader", "", mine.getLeader());

		BibSubfieldTag tag8 = (BibSubfieldTag) mine.getTag(40);
		assertNotNull("should have 040", tag8);
		Subfield sub = tag8.getSubfield('a');
		assertNotNull("should have 040_a", sub);
		assertEquals("", "", sub.getData());
		sub = tag8.getSubfield('c');
		assertNotNull("should have 040_c", sub);
		assertEquals("", "", sub.getData());
		sub = tag8.getSubfield('d');
		assertNotNull("should have 040_d", sub);
		assertEquals("", "", sub.getData());
		assertNull(tag8.getSubfieldData('e'));

		SubfieldTag titleTag = mine.getMainTitleTag();
		assertEquals("", "[videorecording]", titleTag.getSubfieldData('h'));
		assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

		assertNull("should NOT have 260", mine.getTag(260));

		mine = new BibMarc();
		src = new BibMarc();

		src.setLeader("");
		src.addTag(
			BibMarc.createNewSubFieldTag(
				245,
				' ',
				' ',
				new char[] {  },
				new String[] { "Snow White", "[videorecording]" }
			)
		);
		src.addTag(
			BibMarc.createNewSubFieldTag(
				260,
				' ',
				' ',
				new char[] {  },
				new String[] { "New York, NY", "McGraw Hill", "1964" }
			)
		);

		assertFalse("should not be RDA", src.doesConformToRda());

		mine.setLeader("");
		mine.addTag(
			BibMarc.createNewSubFieldTag(
				40,
				' ',
				' ',
				new char[] {  },
				new String[] { "", "", "", "" }
			)
		);
		mine.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));
		mine.addTag(
			BibMarc.createNewSubFieldTag(
				260,
				' ',
				' ',
				new char[] {  },
				new String[] { "Chicago, IL", "Scholastic", "1999" }
			)
		);
		mine.addTag(
			BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {  },
				new String[] { "text", "rdacontent" })
		);
		mine.addTag(
			BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {  },
				new String[] { "video", "rdamedia" })
		);
		mine.addTag(
			BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {  },
				new String[] { "volume", "rdacarrier" })
		);

		assertTrue("should be RDA", mine.doesConformToRda());

		mine.moveAACR2Tags(src);
		assertFalse("should not be RDA", mine.doesConformToRda());

		assertEquals("leader", "", mine.getLeader());

		tag8 = (BibSubfieldTag) mine.getTag(40);
		assertNotNull("should have 040", tag8);
		sub = tag8.getSubfield('a');
		assertNotNull("should have 040_a", sub);
		assertEquals("", "", sub.getData());
		sub = tag8.getSubfield('c');
		assertNotNull("should have 040_c", sub);
		assertEquals("", "", sub.getData());
		sub = tag8.getSubfield('d');
		assertNotNull("should have 040_d", sub);
		assertEquals("", "", sub.getData());
		assertNull(tag8.getSubfieldData('e'));

		titleTag = mine.getMainTitleTag();
		assertEquals("", "[videorecording]", titleTag.getSubfieldData('h'));
		assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

		List tagList = mine.getAllTags(260);
		assertEquals("should have one 260 tag", 1, tagList.size());

		tag8 = (BibSubfieldTag) tagList.get(0);
		List<Subfield> subfields = tag8.getAllSubfields();
		assertEquals("number of subfields for 260", 3, subfields.size());

		assertEquals('a', subfields.get(0).getCode());
		assertEquals("", "Chicago, IL", subfields.get(0).getData());
		assertEquals('b', subfields.get(1).getCode());
		assertEquals("", "Scholastic", subfields.get(1).getData());
		assertEquals('c', subfields.get(2).getCode());
		assertEquals("", "1999", subfields.get(2).getData());

		mine = new BibMarc();
		src = new BibMarc();

		src.setLeader("");
		src.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));

		assertFalse("should not be RDA", src.doesConformToRda());

		mine.setLeader("");
		mine.addTag(
			BibMarc.createNewSubFieldTag(
				40,
				' ',
				' ',
				'e',
				""
			)
		);
		mine.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));

		mine.moveAACR2Tags(src);
		assertFalse("should not be RDA", mine.doesConformToRda());

		assertEquals("leader", "", mine.getLeader());

		tag8 = (BibSubfieldTag) mine.getTag(40);
		assertNull("should not have 040", tag8);

		titleTag = mine.getMainTitleTag();
		assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
		assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

		tag8 = (BibSubfieldTag) mine.getTag(260);
		assertNull("should not have 260", tag8);

		mine = new BibMarc();
		src = new BibMarc();

		src.setLeader("");
		src.addTag(
			BibMarc.createNewSubFieldTag(
				245,
				' ',
				' ',
				new char[] {  },
				new String[] { "Snow White", "[videorecording]" }
			)
		);

		assertFalse("should not be RDA", src.doesConformToRda());

		mine.setLeader("");
		mine.addTag(
			BibMarc.createNewSubFieldTag(
				40,
				' ',
				' ',
				'e',
				""
			)
		);
		mine.addTag(
			BibMarc.createNewSubFieldTag(
				245,
				' ',
				' ',
				new char[] {  },
				new String[] { "Snow White", "" }
			)
		);

		mine.moveAACR2Tags(src);
		assertFalse("should not be RDA", mine.doesConformToRda());

		assertEquals("leader", "", mine.getLeader());

		tag8 = (BibSubfieldTag) mine.getTag(40);
		assertNull("should not have 040", tag8);

		titleTag = mine.getMainTitleTag();
		assertEquals("", "", titleTag.getSubfieldData('h'));
		assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

		tag8 = (BibSubfieldTag) mine.getTag(260);
		assertNull("should not have 260", tag8);
	}

	public void testExportValidateDirectory()
		throws Exception
	{
		final String TITLE = RandomHelper.getTitle();
		final String AUHTOR = RandomHelper.getDestinyName();

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUHTOR));

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 2, dir.size());
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
			dir.get(0);
		assertEquals(245, item.tagNumber);
		assertEquals(UnicodeToAnsel.convert(TITLE).length() + 5, item.size);
		assertEquals(0, item.offset);

		item = (MarcExportTestHelper.DirectoryEntry)
			dir.get(1);
		assertEquals(100, item.tagNumber);
		assertEquals(UnicodeToAnsel.convert(AUHTOR).length() + 5, item.size);
		assertEquals(UnicodeToAnsel.convert(TITLE).length() + 5, item.offset);
	}

	public void testExportValidateFixedTag()
		throws Exception
	{
		final String FIXED_DATA_001 = "";
		final String FIXED_DATA_003 = "";
		final String FIXED_DATA_005 = "";
		final String FIXED_DATA_008 = "";
		final String EXPECTED_DATA_001 = FIXED_DATA_001; //no padding
		final String EXPECTED_DATA_003 = FIXED_DATA_003; //no padding
		final String EXPECTED_DATA_005 = StringHelper.leftJustify(FIXED_DATA_005,
				16, ' ') + '\u001e'; // data gets padded
		final String EXPECTED_DATA_008 = StringHelper.leftJustify(FIXED_DATA_008,
				40, ' ') + '\u001e'; // data gets padded

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createFixedTag(1, FIXED_DATA_001));
		marc.addTag(marc.createFixedTag(3, FIXED_DATA_003));
		marc.addTag(marc.createFixedTag(5, FIXED_DATA_005));
		marc.addTag(marc.createFixedTag(8, FIXED_DATA_008));

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);
		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 4, dir.size());
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
			dir.get(0);
		String data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size);
		assertEquals(EXPECTED_DATA_001, data);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size);
		assertEquals(EXPECTED_DATA_003, data);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(2);
		data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size);
		assertEquals(EXPECTED_DATA_005, data);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(3);
		data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size);
		assertEquals(EXPECTED_DATA_008, data);
	}

	public void testConvertStringToCharacterEncoding()
		throws Exception
	{
		byte[] ba =
			BibMarc.convertToCharacterEncoding('a',
				"");
		assertEquals(1, ba.length);
		assertEquals((byte) 'A', ba[0]);

		ba = BibMarc.convertToCharacterEncoding('a',
				"");
		assertEquals(2, ba.length);
		assertEquals((byte) -60, ba[0]);
		assertEquals((byte) -79, ba[1]);

		ba = BibMarc.convertToCharacterEncoding('a',
				"");
		assertEquals(3, ba.length);
		assertEquals((byte) -32, ba[0]);
		assertEquals((byte) -68, ba[1]);
		assertEquals((byte) -128, ba[2]);

		ba = BibMarc.convertToCharacterEncoding(' ', "");
		assertEquals(1, ba.length);
		assertEquals((byte) 'A', ba[0]);

		ba = BibMarc.convertToCharacterEncoding(' ', "");
		assertEquals(1, ba.length);
		assertEquals((byte) '?', ba[0]);

		ba = BibMarc.convertToCharacterEncoding(' ', "");
		assertEquals(1, ba.length);
		assertEquals((byte) '?', ba[0]);
	}

	public void testExportValidateFixedTagTurkish()
		throws Exception
	{
		final String FIXED_DATA_001 = "";
		final String FIXED_DATA_003 = "";

		final String FIXED_DATA_005 = "";
		final byte[] bytes = new byte[18];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) ' ';
		}
		bytes[0] = (byte) 'C';
		bytes[1] = (byte) -60;
		bytes[2] = (byte) -79;
		bytes[17] = (byte) '\u001e';

		final String FIXED_DATA_008 = "";
		final String EXPECTED_DATA_001 = FIXED_DATA_001; //no padding
		final String EXPECTED_DATA_003 = FIXED_DATA_003; //no padding
		final String EXPECTED_DATA_008 = StringHelper.leftJustify(FIXED_DATA_008,
				40, ' ') + '\u001e'; // data gets padded

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme('a');
		marc.addTag(marc.createFixedTag(1, FIXED_DATA_001));
		marc.addTag(marc.createFixedTag(3, FIXED_DATA_003));
		marc.addTag(marc.createFixedTag(5, FIXED_DATA_005));
		marc.addTag(marc.createFixedTag(8, FIXED_DATA_008));

		byte[] marcBytes = marc.getExportBytesTestOnly(99999);
		assertNotNull(marcBytes);
		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 4, dir.size());
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
			dir.get(0);
		String data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size, "UTF-8");
		assertEquals(EXPECTED_DATA_001, data);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size, "UTF-8");
		assertEquals(EXPECTED_DATA_003, data);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(2);
		data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size, "UTF-8");
		assertEquals(18, item.size);
		assertEquals(bytes.length, data.getBytes("UTF-8").length);
		assertTrue(Arrays.equals(bytes, data.getBytes("UTF-8")));

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(3);
		data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size, "UTF-8");
		assertEquals(EXPECTED_DATA_008, data);
	}

	public void testExportValidateNonFixedTagTurkish()
		throws Exception
	{
		final String FIELD_100_A = "Author, Fred\u011f";
		final String FIELD_100_D = "";
		final String FIELD_245_A = "Bogus Title";
		final byte[] bytes = new byte[18];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) ' ';
		}

		final String EXPECTED_DATA_245 = "";
		final String EXPECTED_DATA_100 = "";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme('a');
		marc.addTag(
			BibMarc.createNewSubFieldTag(
				100,
				' ',
				' ',
				new char[] {  },
				new String[] { FIELD_100_A, FIELD_100_D }
			)
		);
		marc.addTag(
			BibMarc.createNewSubFieldTag(
				245,
				' ',
				' ',
				'a',
				FIELD_245_A
			)
		);

		byte[] marcBytes = marc.getExportBytesTestOnly(99999);
		assertNotNull(marcBytes);
		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 2, dir.size());
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
			dir.get(0);
		String data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size, "UTF-8");
		assertEquals(EXPECTED_DATA_245, data);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size, "UTF-8");
		assertEquals(EXPECTED_DATA_100, data);
	}

	public void testExportValidateTag()
		throws Exception
	{
		final String TITLE_SUB_A = "TITLE ";
		final String TITLE_SUB_B = "AUTHOR";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a',
				"TITLE \u00DC");
		tag.addSubfield(new Subfield('b', "AUTHOR"));
		marc.addTag(tag);

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 1, dir.size());
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
			dir.get(0);
		final String EXPECTED_DATA = "";
		String data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size,
				"windows-1252");
		assertEquals(EXPECTED_DATA, data);
	}

	public void testExportInvalidMarcCharacterCausesWarning()
		throws Exception
	{
		final String TITLE_SUB_A = "TITLE ";

		/*
		 * Export a record containing a turkish 'I with a dot on it, which does
		 * not exist in latin 1.
		 */
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a',
				"TITLE \u0130");
		marc.addTag(tag);

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);
		assertFalse("no char problem", marc.isConversionWarning());

		/*
		 * Now see if we detect another common error, which is fixed tag fields
		 * that will export with invalid markup.
		 */
		String exp = "D?EATH \u1130";
		marc.addTag(marc.createFixedTag(5, exp));
		marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);
		assertTrue("should be warning", marc.isConversionWarning());

		assertEquals(marcBytes[63], (byte) '?');
		assertEquals(marcBytes[69], (byte) '?');

		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		tag = marc.createSubfieldTag(245, '1', '4', 'a', "TITLE \u1130");
		marc.addTag(tag);

		marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);
		assertTrue("should be warning", marc.isConversionWarning());

	}

	public void testValidateZMARC()
		throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, '1', '4', 'a', "THIS IS A BOOK"));
		marc.setMaterialType(2);

		assertTrue(marc.isValidZMARC(2));
		assertFalse(marc.isValidZMARC(17));
		assertTrue(marc.isValidZMARC(0));
	}

	/**
	 * Exports data that includes a $b with null data.
	 *
	 */
	public void testExportNullSubfieldData()
		throws Exception
	{

		final String TITLE_SUB_A = "TITLE";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a',
				"TITLE");
		tag.addSubfield(new Subfield('b', null));
		marc.addTag(tag);

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 1, dir.size());
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
			dir.get(0);
		final String EXPECTED_DATA = "";
		String data = new String(marcBytes,
				item.offset +
				Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
				item.size);
		assertEquals(EXPECTED_DATA, data);
	}

	/**
	 * Field data is capped at 9999 bytes, the largest value a four-digit directory length can
	 * hold. The expected field is 2 indicators + 2 (delimiter and code) + 9994 + 1 terminator =
	 * 9999, so only the first 9994 chars of subfield 'a' survive.
	 */
	public void testExportValidateTagTruncate() throws Exception
	{
		String TITLE_TRIM = RandomHelper.getChars(9994);
		// The extra 112 chars push subfield 'a' alone past the cap, so it is cut and subfield 'b'
		// is dropped.
		String TITLE_SUB_A = TITLE_TRIM + RandomHelper.getChars(112); 
		String TITLE_SUB_B = "AUTHOR";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);

		// Tag length will be > 9997 chars.  That means there is no room for Subfield 'b'
		tag.addSubfield( new Subfield('b', TITLE_SUB_B) );
		marc.addTag(tag);

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 1, dir.size());

		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		String EXPECTED_DATA = "14\u001fa" + TITLE_TRIM + '\u001e';

		// The directory offset is relative to the base address from the leader, so both are added
		// to find the field in the record bytes.
		String data = new String(marcBytes, item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)), item.size);        

		assertEquals(EXPECTED_DATA, data);
	}

	/**
	 * Here subfield 'a' is not cut: 2 + 2 + 9993 + 1 = 9998 bytes. Adding even the delimiter and
	 * code of 'b' would make 10000, so 'b' is dropped whole.
	 */
	public void testExportValidateTagSubfieldTruncate() throws Exception
	{
		String TITLE_SUB_A = RandomHelper.getChars(9993); 
		String TITLE_SUB_B = "AUTHOR";

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);

		// Subfield 'a' fills the tag, so there is no room for subfield 'b'
		tag.addSubfield( new Subfield('b', TITLE_SUB_B) );
		marc.addTag(tag);

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 1, dir.size());

		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		String EXPECTED_DATA = "14\u001fa" + TITLE_SUB_A + '\u001e';

		String data = new String(marcBytes, item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)), item.size);       
		// The length is checked first so a size mismatch shows up separately from a content
		// mismatch.
		assertEquals(EXPECTED_DATA.length(), data.length());
		assertEquals(EXPECTED_DATA, data);
	}

	public void testExportValidateTagSubfield() throws Exception
	{

		String EXPECTED_SUB_A = RandomHelper.getChars(9990) + "a\u0131b";
		// These trailing chars do not fit and must be dropped whole, never split mid-character.
		String TITLE_SUB_A = EXPECTED_SUB_A + "\u0132c\u0133"; 
		byte[] EXPECTED_UTF8 = EXPECTED_SUB_A.getBytes("UTF-8");

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme('a');
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);
		marc.addTag(tag);

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 1, dir.size());

		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		int tempVal = item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes));

		// Using bytes to validate UTF-8 characters. 
		// Calculate tag byte boundaries
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write("14\u001fa".getBytes("UTF-8"));
		os.write(EXPECTED_UTF8);
		os.write("\u001e".getBytes("UTF-8"));

		byte[] tagBytes = new byte[item.size];
		System.arraycopy(marcBytes, tempVal, tagBytes, 0, item.size);

		assertEquals(9999, item.size);
		byte[] expectedBytes = os.toByteArray();
		assertEquals(9999, expectedBytes.length);
		assertTrue(Arrays.equals(expectedBytes, tagBytes));

	}

	public void testExportValidateTagSubfield_TwoByteCharacter_CrossesBoundary() throws Exception
	{

		String EXPECTED_SUB_A = RandomHelper.getChars(9990) + "aa\u0131";
		String TITLE_SUB_A = EXPECTED_SUB_A + "\u0132c\u0133"; 
		byte[] EXPECTED_UTF8 = EXPECTED_SUB_A.getBytes("UTF-8");

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme('a');
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);
		marc.addTag(tag);

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 1, dir.size());

		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		int tempVal = item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes));

		// Using bytes to validate UTF-8 characters. 
		// Calculate tag byte boundaries
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		os.write("14\u001fa".getBytes("UTF-8"));
		os.write(EXPECTED_UTF8);
		os.write("\u001e".getBytes("UTF-8"));

		byte[] tagBytes = new byte[item.size];
		System.arraycopy(marcBytes, tempVal, tagBytes, 0, item.size);

		assertEquals(9999, item.size);
		byte[] expectedBytes = os.toByteArray();
		assertEquals(9999, expectedBytes.length);
		assertTrue(Arrays.equals(expectedBytes, tagBytes));

	}

	public void testExportValidateLeader() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "A\u0131") );  // Adding some UTF-8 chars

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		String    EXPECTED_LEADER = "00045nam  2200037 a 4500";
		assertEquals("Expected leader", EXPECTED_LEADER, MarcExportTestHelper.getLeader(marcBytes));
	}

	public void testExportValidateLeaderUTF8() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme('a');
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "A\u0131") );  // Adding some UTF-8 chars

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);

		String    EXPECTED_LEADER = "00046nam a2200037 a 4500";
		assertEquals("Expected leader", EXPECTED_LEADER, MarcExportTestHelper.getLeader(marcBytes));
	}

	public void testSetCharacterCodingScheme() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// setCharacterCodingScheme rewrites only leader position 9. The other leader chars are
		// kept as set here.
		marc.setLeader("00044nam a2200037 a 4500");

		marc.setCharacterCodingScheme('z');
		assertEquals("00044nam z2200037 a 4500", marc.getLeader());
	}

	public void testGetCharacterCodingScheme() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// setLeader replaces the ' ' set above. The getter reads position 9 of the current leader.
		marc.setLeader("00044nam a2200037 a 4500");

		assertEquals('a', marc.getCharacterCodingScheme());
	}

	public void testExportValidateEndOfRecord() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "A") );  

		byte[] marcBytes = marc.getExportBytes();
		assertNotNull(marcBytes);
		// 29 is the MARC record terminator (0x1D) and must be the last byte.
		assertEquals("Expected End of Record", 29, marcBytes[marcBytes.length - 1]);  
	}

	/**
	 * The whole record is 49 (base: 24 + 2 × 12 + 1) + 105 + 15 + 1 = 170 bytes. That is far under
	 * MAX_TEST_SIZE, so only one record is written. The asserts show the output holds only the 245
	 * and 852 entries; the 100 tag is not in it.
	 */
	public void testExportValidateSpanFirstPass() throws Exception
	{
		final String TITLE = RandomHelper.getChars(100);
		final String AUTHOR = RandomHelper.getChars(25);
		final String COPY = RandomHelper.getChars(10);

		final int MIN_FOR_ONE_852 = 10013;

		final int MAX_TEST_SIZE = 10154;

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE) );
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );

		byte[] marcBytes = marc.getExportBytesTestOnly(MAX_TEST_SIZE);
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 2, dir.size());

		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		assertEquals(245, item.tagNumber);
		// The +5 covers 2 indicators, the delimiter, the subfield code and the field terminator.
		assertEquals(TITLE.length() + 5, item.size);
		assertEquals(0, item.offset);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		assertEquals(852, item.tagNumber);
		assertEquals(COPY.length() + 5, item.size);
		assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered
	}

	/**
	 * Both 9005-byte 852s in one record would need 61 (24 + 3 × 12 + 1) + 105 + 2 × 9005 + 1 =
	 * 18177 bytes, more than 10154. So the export writes two records, each with the 245 and one
	 * 852.
	 */
	public void testExportValidateSpanSecondPass() throws Exception
	{
		final String TITLE = RandomHelper.getChars(100);
		final String AUTHOR = RandomHelper.getChars(25);
		final String COPY = RandomHelper.getChars(9000);

		final int MIN_FOR_ONE_852 = 10013;

		final int MAX_TEST_SIZE = 10154;

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE) );
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );

		byte[] marcBytes = marc.getExportBytesTestOnly(MAX_TEST_SIZE);
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 2, dir.size());

		// First record
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		assertEquals(245, item.tagNumber);
		assertEquals(TITLE.length() + 5, item.size);
		assertEquals(0, item.offset);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		assertEquals(852, item.tagNumber);
		assertEquals(COPY.length() + 5, item.size);
		assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered

		// Second Record
		marcBytes = MarcExportTestHelper.stripFirstRecord(marcBytes);
		dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 2, dir.size());

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		assertEquals(245, item.tagNumber);
		assertEquals(TITLE.length() + 5, item.size);
		assertEquals(0, item.offset);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		assertEquals(852, item.tagNumber);
		assertEquals(COPY.length() + 5, item.size);
		assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered
	}

	/**
	 * Each 852 is 9994 + 5 = 9999 bytes. One record with 245 and one 852 is 49 + 105 + 9999 + 1 =
	 * 10154. With both 852s it would be 61 + 105 + 2 × 9999 + 1 = 20165, one byte more than
	 * MAX_TEST_SIZE, so the 852s must still be split across two records.
	 */
	public void testExportValidateSpanThirdPass() throws Exception
	{
		final String TITLE = RandomHelper.getChars(100);
		final String COPY = RandomHelper.getChars(9994);

		final int MIN_FOR_ONE_852 = 10011;

		final int MAX_TEST_SIZE = 20164;

		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );
		marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );

		byte[] marcBytes = marc.getExportBytesTestOnly(MAX_TEST_SIZE);
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 2, dir.size());

		// First record
		MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		assertEquals(245, item.tagNumber);
		assertEquals(TITLE.length() + 5, item.size);
		assertEquals(0, item.offset);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		assertEquals(852, item.tagNumber);
		assertEquals(COPY.length() + 5, item.size);
		assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered

		// Second Record
		marcBytes = MarcExportTestHelper.stripFirstRecord(marcBytes);
		dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		assertEquals("Directory size", 2, dir.size());

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
		assertEquals(245, item.tagNumber);
		assertEquals(TITLE.length() + 5, item.size);
		assertEquals(0, item.offset);

		item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
		assertEquals(852, item.tagNumber);
		assertEquals(COPY.length() + 5, item.size);
		assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered
	}

	public void testHas245a() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		assertEquals(false, marc.has245a());

		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'h', "Subfield h") );
		assertEquals(false, marc.has245a());  // Still no 'a'

		// Adding subfield 'a' to the record that already has a 245 is what makes has245a true; a
		// 245 with only $h does not count.
		marc.addEditSubfieldTag(245, null, null, 'a', "Title Thingy");
		assertEquals(true, marc.has245a());  // Now it has a 'a'
	}

	/**
	 * do a quick verification test to convert from unicode to ansel and back
	 * @throws Exception
	 */    
	public void testUnicodeToAnsel_1() throws Exception
	{
		String temp = new String("\u00e1");  // á
		String charNew = UnicodeToAnsel.convert(temp);

		// ANSEL puts the combining accent before the base letter, so the single char á becomes two
		// chars. Converting back must recombine them.
		assertEquals("\u00e2a", charNew);

		String char2 = AnselToUnicode.convert(charNew);
		assertEquals(temp, char2);
	}

	/**
	 * Test removing unwanted subject headings.
	 */
	public void testRemoveUnwantedSubjectHeadings() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// No unwanted headings set
		UnwantedSubjectHeadingsValue unwanted = new UnwantedSubjectHeadingsValue(null, null, null, null, null, null);

		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "Billy and Michael's Excellent Adventure") );
		marc.addTag( marc.createSubfieldTag(600, ' ', '7', '2', "_sEaRs") );
		marc.addTag( marc.createSubfieldTag(610, ' ', '0', 'a', "Road Trips") );
		marc.addTag( marc.createSubfieldTag(611, ' ', '1', 'a', "Driving Mr. Billy") );
		marc.addTag( marc.createSubfieldTag(630, ' ', '5', 'a', "A blue car") );
		marc.addTag( marc.createSubfieldTag(648, ' ', '6', 'a', "Une voiture blue") );
		marc.addTag( marc.createSubfieldTag(650, ' ', '7', '2', "_lOcAl") );
		marc.addTag( marc.createSubfieldTag(690, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(691, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(692, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(693, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(694, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(695, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(696, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(697, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(698, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(699, ' ', '2', 'a', "Not bothering anybody") );
		marc.addTag( marc.createSubfieldTag(651, ' ', '2', 'a', "Just for fun") );
		marc.addTag( marc.createSubfieldTag(653, ' ', '7', '2', "Sears") );
		marc.addTag( marc.createSubfieldTag(654, ' ', '7', '2', "Sears") );
		marc.addTag( marc.createSubfieldTag(656, ' ', '7', '2', "Sears") );
		marc.addTag( marc.createSubfieldTag(657, ' ', '7', '2', "Sears") );
		marc.addTag( marc.createSubfieldTag(658, ' ', '7', '2', "Sears") );
		assertEquals(23, marc.getAllTags().size());

		// A null value must remove nothing and return an empty list, not fail.
		List deletedTags = marc.removeUnwantedSubjectHeadings(null);
		assertEquals(0, deletedTags.size());
		assertEquals(23, marc.getAllTags().size());

		// Empty unwantedValue means no change
		deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		assertEquals(0, deletedTags.size());
		assertEquals(23, marc.getAllTags().size());

		// Sears
		unwanted.sears = true;
		deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		// Only the 600 whose $2 is "_sEaRs" goes. The 653, 654, 656, 657 and 658 tags with $2
		// "Sears" stay through every later call as well.
		assertEquals(1, deletedTags.size());
		assertEquals(600, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
		assertEquals(22, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
		assertEquals(0, marc.getAllTags(600).size());

		// LC
		unwanted.lc = true;
		deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		assertEquals(1, deletedTags.size());
		assertEquals(610, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
		assertEquals(21, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
		assertEquals(0, marc.getAllTags(610).size());

		// LCAC
		unwanted.lcac = true;
		deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		assertEquals(1, deletedTags.size());
		assertEquals(611, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
		assertEquals(20, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
		assertEquals(0, marc.getAllTags(611).size());

		// Canadian
		unwanted.canadian = true;
		deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		assertEquals(2, deletedTags.size());
		assertEquals(630, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
		assertEquals(648, ((BibSubfieldTag)deletedTags.get(1)).getTagNumber());
		assertEquals(18, marc.getAllTags().size());
		assertEquals(0, marc.getAllTags(630).size());
		assertEquals(0, marc.getAllTags(648).size());

		// Local
		unwanted.local = true;
		deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		assertEquals(11, deletedTags.size());
		assertEquals(650, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
		assertEquals(690, ((BibSubfieldTag)deletedTags.get(1)).getTagNumber());
		assertEquals(691, ((BibSubfieldTag)deletedTags.get(2)).getTagNumber());
		assertEquals(692, ((BibSubfieldTag)deletedTags.get(3)).getTagNumber());
		assertEquals(693, ((BibSubfieldTag)deletedTags.get(4)).getTagNumber());
		assertEquals(694, ((BibSubfieldTag)deletedTags.get(5)).getTagNumber());
		assertEquals(695, ((BibSubfieldTag)deletedTags.get(6)).getTagNumber());
		assertEquals(696, ((BibSubfieldTag)deletedTags.get(7)).getTagNumber());
		assertEquals(697, ((BibSubfieldTag)deletedTags.get(8)).getTagNumber());
		assertEquals(698, ((BibSubfieldTag)deletedTags.get(9)).getTagNumber());
		assertEquals(699, ((BibSubfieldTag)deletedTags.get(10)).getTagNumber());
		assertEquals(7, marc.getAllTags().size());
		assertEquals(0, marc.getAllTags(650).size());
		assertEquals(0, marc.getAllTags(690).size());
		assertEquals(0, marc.getAllTags(691).size());
		assertEquals(0, marc.getAllTags(692).size());
		assertEquals(0, marc.getAllTags(693).size());
		assertEquals(0, marc.getAllTags(694).size());
		assertEquals(0, marc.getAllTags(695).size());
		assertEquals(0, marc.getAllTags(696).size());
		assertEquals(0, marc.getAllTags(697).size());
		assertEquals(0, marc.getAllTags(698).size());
		assertEquals(0, marc.getAllTags(699).size());

		// Other
		unwanted.other = true;
		deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		assertEquals(1, deletedTags.size());
		assertEquals(651, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
		assertEquals(6, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
		assertEquals(0, marc.getAllTags(651).size());
	}

	/**
	 * Tests to make sure the site-specific subjects are not 
	 * part of the tags removed.
	 */
	public void testRemoveUnwantedSubjectHeadings_ExcludesSiteSpecificSubjects() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		// Set local subjects, but no other subjects
		UnwantedSubjectHeadingsValue unwanted = new UnwantedSubjectHeadingsValue(null, null, null, null, Boolean.TRUE, null);

		// Tag 690 with subfield $a and subfield $5 (site specific subject)
		List subs = new ArrayList<>();
		subs.add( new Subfield('a', "Site Specific Subject") );
		// A $5 subfield marks this 690 as site specific, so it must survive even with the local
		// flag set.
		subs.add( new Subfield('5', "Destiny(100)") );
		marc.addTag( marc.createSubfieldTag(690, ' ', ' ', subs) );

		// Add a normal 600 and 690 tag
		marc.addTag( marc.createSubfieldTag(600, ' ', ' ', 'a', "General Subject Tag") );
		marc.addTag( marc.createSubfieldTag(690, ' ', ' ', 'a', "Local Subject Tag") );

		List deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
		assertEquals(1, deletedTags.size());
		assertEquals(1, marc.getAllTags(690).size());  // Site specific tag not removed
		assertEquals(1, marc.getAllTags(600).size());
	}

	/**
	 * remove9xxTags must drop every tag numbered 900 to 999 and leave the 245 in place.
	 */
	public void testDelete9xxTags() throws Exception
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		// Make sure that we have at least one non-9xx tag...
		marc.addTag(marc.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245, ' ',' ', 'a', "Spanky 9xx record"));

		// Make a random number of 'em...
		int randomNumber = new Long((long) RandomHelper.getNumber(10L, 100L, 0)).intValue();

		// Adds randomNumber - 1 tags. For example, 10 gives 9 tags, before duplicate numbers
		// collapse.
		for (int i = 1; i < randomNumber; i++)
		{
		  // Generate a random 9xx tag -- note there can be duplicates, so we're likely to get 
		  // fewer tags in the record.
		  int randomTagNumber = new Long((long) RandomHelper.getNumber(1L, 100L, 0)).intValue() + 900;
		  marc.addTag(marc.createSubfieldTag(randomTagNumber, ' ',' ', 'a', "A " + randomTagNumber + " tag"));
		}

		marc.remove9xxTags();

		// The removal must mark the record dirty. This holds only because the loop added at least
		// one 9xx tag, which needs randomNumber above 1.
		assertTrue(marc.isDirty());

		// Make sure we have no 9xx tags.
		List tagList = null;
		for (int i = 900; i <= 999; i++)
		{
		  // getAllTags returns an empty list, not null, when no tag of that number exists. The
		  // size() call depends on that.
		  tagList = marc.getAllTags(i);
		  assertEquals("There should be no " + i + " tags in the record", 
			  0, tagList.size());
		}
	}

	/**
	 * deleteSiteSpecificSubjectTags must remove every site-specific subject tag whatever site id
	 * its $5 names, and keep the 245.
	 */
	public void testDeleteSiteSpecificSubjectTags() throws Exception
	{
		BibMarc marc = new BibMarc();

		marc.setCharacterCodingScheme(' ');

		/*
		 * Create some bogus 6[90-99] tags.
		 */
		final Long[] BOGUSSITEID = {new Long(100), new Long(500), new Long(101), new Long(247),
				new Long(917), new Long(999), new Long(875), new Long(117), new Long(565),
				new Long(496)};

		final String[] SUBJECT_NAME = {"Goomba", "Zombo-com", "Fred", "Owen", "Jaxtimer",
				"Schmedly", "Dick Dastardly", "Muttley", "Nell", "Bruce"};

		// Create a title.
		SubfieldTag tag = BibMarc.createNewSubFieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245, ' ', 
				' ', BibMarc.MARC_TITLE_SUBFIELD_A, "Uber-Title");
		marc.addTag(tag);

		// BOGUSSITEID and SUBJECT_NAME are paired by index, and both have ten entries.
		// MARC_SITE_SPECIFIC_SUBJECT_TAGS must have at least ten entries too, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for (int x = 0; x < BOGUSSITEID.length; x++)
		{
		  List subfields = new ArrayList();
		  subfields.add(new Subfield('a', SUBJECT_NAME[x]));

		  // $5 holds a "Destiny(<site id>)" marker. Removal does not depend on which id it names:
		  // 100, 999 and the rest all go.
		  subfields.add(new Subfield('5',
									 "Destiny(" + BOGUSSITEID[x] + ")"));

		  SubfieldTag tag1 = marc.createSubfieldTag(BibMarc.MARC_SITE_SPECIFIC_SUBJECT_TAGS[x], ' ', ' ', 
				  subfields);

		  marc.addTag(tag1);
		}

		marc.deleteSiteSpecificSubjectTags();

		// Now make sure all the 69x fields are wiped.
		List tagList = null;
		// Every number from 690 to 699 is checked. A tag from MARC_SITE_SPECIFIC_SUBJECT_TAGS
		// outside that range would not be caught here.
		for (int i = 690; i <= 699; i++)
		{
		  tagList = marc.getAllTags(i);
		  assertEquals("There should be no " + i + " tags in the record",
				  0, tagList.size());
		}
	}

	/**
	 * Rules for 010 pinned here: a valid $a keeps the tag; an invalid $a, a lone $b or a lone $y
	 * drops it; a lone $z keeps it.
	 */
	public void testCleanseStandardNumberLCCN() throws Exception
	{
		BibMarc bibMarc = new BibMarc(2);

		SubfieldTag sub = bibMarc.createSubfieldTag(10, ' ', ' ', new Subfield('a', RandomHelper.getLCCN()));
		bibMarc.addTag(sub);

		bibMarc.cleanseStandardNumberTags(10);

		// Make sure we have our sub "a"
		assertEquals(1, bibMarc.getAllTags(10).size());

		// Now with $z.
		BibMarc bibMarc1 = new BibMarc(2);
		SubfieldTag sub1 = bibMarc1.createSubfieldTag(10, ' ', ' ',
				new Subfield('a', "shiz"));
		// The $z does not save the tag. An invalid $a is enough to drop the whole 010, even though
		// a lone $z (bibMarc4) survives.
		sub1.addSubfield(new Subfield('z', "asdf"));
		bibMarc1.addTag(sub1);

		bibMarc1.cleanseStandardNumberTags(10);

		// Make sure we DON'T have our sub "a"
		assertEquals(0, bibMarc1.getAllTags(10).size());

		// Now with $b only.
		BibMarc bibMarc2 = new BibMarc(2);

		SubfieldTag sub2 = bibMarc2.createSubfieldTag(10, ' ', ' ',
				new Subfield('b', RandomHelper.getLCCN()));
		bibMarc2.addTag(sub2);

		bibMarc2.cleanseStandardNumberTags(10);

		// Make sure the tag is gone
		assertEquals(0, bibMarc2.getAllTags(10).size());

		// Now with $y only.
		BibMarc bibMarc3 = new BibMarc(2);

		SubfieldTag sub3 = bibMarc3.createSubfieldTag(10, ' ', ' ',
				new Subfield('y', RandomHelper.getLCCN()));
		bibMarc3.addTag(sub3);

		bibMarc3.cleanseStandardNumberTags(10);

		// Make sure the tag is gone
		assertEquals(0, bibMarc3.getAllTags(10).size());

		// Lastly a valid record
		BibMarc bibMarc4 = new BibMarc(2);

		bibMarc4.addTag(bibMarc4.createSubfieldTag(10, ' ', ' ',
				new Subfield('z', "asdfkjdsf")));

		bibMarc4.cleanseStandardNumberTags(10);

		// Make sure we still have our sub "z"
		assertEquals(1, bibMarc4.getAllTags(10).size());

	}

	/**
	 * Rules for 020 pinned here: $a, $z and $c keep the tag; a lone $b, $y or $5 drops it.
	 */
	public void testCleanseStandardNumberISBN() throws Exception
	{
		BibMarc bibMarc = new BibMarc(2);

		SubfieldTag sub = bibMarc.createSubfieldTag(20, ' ', ' ',
				new Subfield('a', RandomHelper.getISBN()));

		bibMarc.addTag(sub);
		bibMarc.cleanseStandardNumberTags(20);
		// Make sure we have our sub "a"
		assertEquals(1, bibMarc.getAllTags(20).size());

		// Now with $b only.
		BibMarc bibMarc1 = new BibMarc(2);

		SubfieldTag sub1 = bibMarc1.createSubfieldTag(20, ' ', ' ',
				new Subfield('b', RandomHelper.getISBN()));
		bibMarc1.addTag(sub1);

		bibMarc1.cleanseStandardNumberTags(20);

		// Make sure we DON'T have our sub "b"
		assertEquals(0, bibMarc1.getAllTags(20).size());

		// Now with $y only.
		BibMarc bibMarc2 = new BibMarc(2);

		SubfieldTag sub2 = bibMarc2.createSubfieldTag(20, ' ', ' ',
				new Subfield('y', RandomHelper.getISBN()));
		bibMarc2.addTag(sub2);

		bibMarc2.cleanseStandardNumberTags(20);

		// Make sure we DON'T have our sub "y"
		assertEquals(0, bibMarc2.getAllTags(20).size());

		// Now with $z only
		BibMarc bibMarc3 = new BibMarc(2);

		SubfieldTag sub3 = bibMarc3.createSubfieldTag(20, ' ', ' ',
				new Subfield('z', "asdfkjdsf"));
		bibMarc3.addTag(sub3);

		bibMarc3.cleanseStandardNumberTags(20);

		// Make sure we have our sub "z"
		assertEquals(1, bibMarc3.getAllTags(20).size());

		// Now with $5 only
		BibMarc bibMarc4 = new BibMarc(2);

		SubfieldTag sub4 = bibMarc4.createSubfieldTag(20, ' ', ' ',
				new Subfield('5', "6.00"));
		bibMarc4.addTag(sub4);
		// A tag whose only subfield is $5 has no displayable value, so getDisplayable returns
		// null.
		assertEquals(null, sub4.getDisplayable());
		bibMarc4.cleanseStandardNumberTags(20);

		// Make sure $5 tags are removed from 020s
		assertEquals(0, bibMarc4.getAllTags(20).size());

		BibMarc bibMarc5 = new BibMarc(2);

		SubfieldTag sub5 = bibMarc5.createSubfieldTag(20, ' ', ' ',
				new Subfield('c', "$6.00"));
		bibMarc5.addTag(sub5);

		// Check that getDisplayable gives us the $6.00
		assertEquals("$6.00", sub5.getDisplayable());

		// Cleansing must neither drop the $c tag nor change its displayable text. The checks
		// before and after both expect "$6.00".
		bibMarc5.cleanseStandardNumberTags(20);

		// Make sure we still have our sub "c"
		assertEquals(1, bibMarc5.getAllTags(20).size());

		assertEquals("$6.00", sub5.getDisplayable());

	}

	/**
	 * Rules for 022 pinned here. Unlike 020, a lone $y is kept even with junk data, while a lone
	 * $b still drops the tag.
	 */
	public void testCleanseStandardNumberISSN() throws Exception
	{
		BibMarc bibMarc = new BibMarc(2);

		SubfieldTag sub = bibMarc.createSubfieldTag(22, ' ', ' ',
				new Subfield('a', RandomHelper.getISSN()));

		bibMarc.addTag(sub);
		bibMarc.cleanseStandardNumberTags(22);
		// Make sure we have our sub "a"
		assertEquals(1, bibMarc.getAllTags(22).size());

		// Now with $b only.
		BibMarc bibMarc1 = new BibMarc(2);

		SubfieldTag sub1 = bibMarc1.createSubfieldTag(22, ' ', ' ',
				new Subfield('b', RandomHelper.getISSN()));
		bibMarc1.addTag(sub1);

		bibMarc1.cleanseStandardNumberTags(22);

		// Make sure we DON'T have our sub "b"
		assertEquals(0, bibMarc1.getAllTags(22).size());

		// Now with $y only.
		BibMarc bibMarc2 = new BibMarc(2);

		SubfieldTag sub2 = bibMarc2.createSubfieldTag(22, ' ', ' ',
				new Subfield('y', "junk"));
		bibMarc2.addTag(sub2);

		// The 022 $y is kept here, where the 020 case above removes it. The rules differ per tag
		// number.
		bibMarc2.cleanseStandardNumberTags(22);

		// Make sure we still have our sub "y"
		assertEquals(1, bibMarc2.getAllTags(22).size());

		// Now with $z only
		BibMarc bibMarc3 = new BibMarc(2);

		SubfieldTag sub3 = bibMarc3.createSubfieldTag(22, ' ', ' ',
				new Subfield('z', "asdfkjdsf"));
		bibMarc3.addTag(sub3);

		bibMarc3.cleanseStandardNumberTags(22);

		// Make sure we have our sub "z"
		assertEquals(1, bibMarc3.getAllTags(22).size());

	}

	/**
	 * cleanseStandardNumberTags returns a list of status messages. A clean tag produces an empty
	 * list, not null.
	 */
	public void testCleanseStandardNumberMessageList() throws Exception
	{
		BibMarc bibMarc = new BibMarc(2);

		SubfieldTag sub = bibMarc.createSubfieldTag(22, ' ', ' ',
				new Subfield('a', RandomHelper.getISSN()));

		bibMarc.addTag(sub);
		List msgList = bibMarc.cleanseStandardNumberTags(22);
		// Make sure we DON'T have any msgs
		assertEquals("nothing wrong - should not have any error messages", 0, msgList.size());

		// Make sure we have our sub "a"
		assertEquals(1, bibMarc.getAllTags(22).size());


		// Now with $b only.
		BibMarc bibMarc1 = new BibMarc(2);

		SubfieldTag sub1 = bibMarc1.createSubfieldTag(22, ' ', ' ',
				new Subfield('b', ""));
		bibMarc1.addTag(sub1);

		// The empty $b yields exactly one message for the one bad tag.
		List msgList1 = bibMarc1.cleanseStandardNumberTags(22);
		assertEquals("should have a status - bad std number", 1, msgList1.size());

		// Each message is a Properties object with "code", "tagNumber" and "badNumber" keys.
		Properties status = (Properties) msgList1.get(0);
		assertEquals("status key code", "BadStdNum", status.getProperty("code"));
		// The tag number is reported as three digits with leading zeros: 22 becomes "022".
		assertEquals("status key code", "022", status.getProperty("tagNumber"));
		// The empty $b data is reported as the four-letter string "null", not as a Java null.
		assertEquals("status key code", "null", status.getProperty("badNumber"));

	}


	/**
	 * removeWebPathExpressTags drops 856 tags by their $u URL and keeps 856s pointing elsewhere.
	 */
	public void testRemoveUnwantedWebPathExpressTags() throws Exception
	{


		final String WEB_PATH_URL = "http://www.webpathexpress.com/express.dll/856?h=00000005306";
		final String WEB_PATH_URL_856 = "http://www.856express.com/express.dll/856?h=00000005306"; 
		final String NON_WEB_PATH_URL = "http://www.nonwebpath.example/sanctum/index.php";

		BibMarc bibMarc = new BibMarc(2);
		// Make sure we don't have any 856s here
		assertEquals(0, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());

		// Test for a single tag
		bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', WEB_PATH_URL)));
		assertEquals(1, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());
		// Removal works when the matching tag is the only 856, leaving none.
		bibMarc.removeWebPathExpressTags();
		assertEquals(0, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());

		// Now with a non-WebPathExpress URL among them
		bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', WEB_PATH_URL)));
		bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', NON_WEB_PATH_URL)));
		bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', WEB_PATH_URL_856)));
		assertEquals(3, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());
		// Both the webpathexpress.com URL and the 856express.com URL count as matches. Of the
		// three tags, only the nonwebpath.example one may remain.
		bibMarc.removeWebPathExpressTags();
		assertEquals(1, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());


	}

	/**
	 * test for the isWebPathExpress()
	 * detection algorithm
	 * @throws Exception
	 */
	public void testIsWebPathExpress() throws Exception
	{

		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(2);

		record.addTag(record.createSubfieldTag(110
											 , '0'
											 , '0'
											 , 'a'
											 , "Lanvalix School Solutions."
											 ));

		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites about nothing")
											 ));
		// a Lanvalix record with an "Internet sites about" title
		// is a WebPath Express record
		assertTrue( record.isWebPathExpress() );

		record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(2);

		record.addTag(record.createSubfieldTag(110
											 , '0'
											 , '0'
											 , 'a'
											 , "Lanvalix Software Company."
											 ));

		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites about nothing")
											 ));
		// same with the older company name
		assertTrue( record.isWebPathExpress() );



		record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(2);

		record.addTag(record.createSubfieldTag(110
											 , '0'
											 , '0'
											 , 'a'
											 , "Mollett Software Company."
											 ));

		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites about nothing")
											 ));
		// a different main entry is not a WebPath Express record
		assertTrue( !record.isWebPathExpress() );



		record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(2);

		record.addTag(record.createSubfieldTag(110
											 , '0'
											 , '0'
											 , 'a'
											 , "Lanvalix School Solutions."
											 ));

		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites you should check out dude")
											 ));
		// a different title is not a WebPath Express record
		assertTrue( !record.isWebPathExpress() );

	}//testIsWebPathExpress

	/**
	 * getWellFormedLexileTag must skip a 521 whose $b says Lexile but whose $a is malformed, and
	 * return a later well-formed one.
	 */
	public void testLexiles() throws Exception
	{
		List subfields = new ArrayList();
		// test to see if we correct determine if a record is a Lexile
		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(2);
		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Lexile test record")
											 ));

		// Comes before the good tag, so returning the first tag with a Lexile $b would fail the
		// check below.
		subfields.add(new Subfield( 'a', "Bad Lexile"));
		subfields.add(new Subfield( 'b', "Lexile"));
		record.addTag(record.createSubfieldTag(521
											 , '8'
											 , ' '
											 , subfields
											 ));

		// add some random 521$a tags
		subfields = new ArrayList();
		subfields.add(new Subfield( 'a', "Not a lexile"));
		record.addTag(record.createSubfieldTag(521
											 , '8'
											 , ' '
											 , subfields
											 ));
		subfields = new ArrayList();
		subfields.add(new Subfield( 'a', "BR 549"));
		subfields.add(new Subfield( 'b', "Lexile"));
		record.addTag(record.createSubfieldTag(521
											 , '8'
											 , ' '
											 , subfields
											 ));

		// "BR 549" counts as well formed; "Bad Lexile" does not.
		BibSubfieldTag521 tag521 = record.getWellFormedLexileTag();
		assertNotNull("Unable to locate lexile tag.", tag521);
		assertEquals("Incorrect lexile", "BR 549", tag521.getLexileDisplayable()); 
	}

	/**
	 * getLexileTags takes any 521 whose $b is Lexile, well formed or not. getWellFormedLexileTag
	 * also requires a well-formed $a.
	 */
	public void testMultipleLexiles() throws Exception
	{
		List subfields = new ArrayList();

		// test to see if we correct determine if a record is a Lexile
		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(2);
		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Lexile test record")
											 ));

		subfields.add(new Subfield( 'a', "Not well formed lexile"));
		subfields.add(new Subfield( 'b', "Lexile"));
		record.addTag(record.createSubfieldTag(521
											 , '8'
											 , ' '
											 , subfields
											 ));

		assertNull("getWellFormedLexileTag only returns well formed lexile tags",
				   record.getWellFormedLexileTag());

		// One match: the malformed tag above, because its $b is "Lexile".
		assertEquals("getLexileTags is not as strict... Any 521 with a sub b of lexile is returned", 1, record.getLexileTags().size());

		subfields = new ArrayList();
		subfields.add(new Subfield( 'a', "BR 549"));
		// A $b naming another measure excludes the tag even when its $a looks like a Lexile.
		subfields.add(new Subfield( 'b', "Ben and Jerry's Measure"));
		record.addTag(record.createSubfieldTag(521
											 , '8'
											 , ' '
											 , subfields
											 ));

		subfields = new ArrayList();
		// A 521 with no $b is never a Lexile tag.
		subfields.add(new Subfield( 'a', "AD 549"));
		record.addTag(record.createSubfieldTag(521
											 , '8'
											 , ' '
											 , subfields
											 ));

		subfields = new ArrayList();
		subfields.add(new Subfield( 'a', "AD 600"));
		// Matching on $b ignores case, so "LeXiLe" counts.
		subfields.add(new Subfield( 'b', "LeXiLe"));
		record.addTag(record.createSubfieldTag(521
											 , '8'
											 , ' '
											 , subfields
											 ));

		List lexiles = record.getLexileTags();
		assertEquals("not the right number of tags", 2, lexiles.size());
		// Tags come back in the order they were added.
		assertEquals("Expected first lexile tag added", "Not well formed lexile", ((BibSubfieldTag521)lexiles.get(0)).getSubfield('a').getData());
		assertEquals("Expected second lexile tag added", "AD 600", ((BibSubfieldTag521)lexiles.get(1)).getSubfield('a').getData());
	}//testMultipleLexiles

	public void testGetLanvalixEBookURLs_OLD_856() throws Exception
	{

		try
		{

		List subfields = new ArrayList();

		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(4);
		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Test Lanvalix Ebook")
											 ));

		// With no 856 on the record, the result is an empty list, not null.
		assertEquals("not a valid Lanvalix EBook yet cause 856 doesn't have string", 
					0,
					record.getLanvalixEBookURLs(new Long(24), null).size());

		// An 856 with no $5 counts for any site, here site 24.
		subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/farts"));
		record.addTag(record.createSubfieldTag(BibMarc.MARC_URL_TAG_856
											 , ' '
											 , ' '
											 , subfields
											 ));
		assertEquals("not a valid Lanvalix EBook", 
					"http://www.lanvalixEBooks.com/farts",
					(String)record.getLanvalixEBookURLs(new Long(24), null).get(0));
	   }
	   catch( Throwable t )
	   {
		 throw t;
	   }

	}//testGetLanvalixEBookURLs_OLD_856


	/**
	 * Eight 856 tags with different $5 markers. Per site, the expected result is: tags for that
	 * exact site first, then "Destiny(0)" tags, then tags with no $5. The return order is not the
	 * order the tags were added.
	 */
	public void testGetLanvalixEBookURLs() throws Exception
	{
	  try
	  {

		List subfields;
		List<String> urls;
		String url;

		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme(' ');
		record.setMaterialType(4);
		record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
											 , '0'
											 , '0'
											 , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Test Lanvalix Ebook")
											 ));


		subfields = new ArrayList();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool?cust=1234567"));
		subfields.add(new Subfield('5',"Destiny(100)"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		subfields.clear();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/groovy?cust=1234567"));
		subfields.add(new Subfield('5',"Destiny(102)"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		subfields.clear();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/bogus?cust=1234567"));
		// A non-numeric site id never matches any site.
		subfields.add(new Subfield('5',"Destiny(iyf)"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		subfields.clear();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/awesome?cust=1234567"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		subfields.clear();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/district1?cust=1234567"));
		subfields.add(new Subfield('5',"Destiny(0)"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		subfields.clear();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/wow?cust=1234567"));
		// The trailing space inside the parentheses still matches site 102.
		subfields.add(new Subfield('5',"Destiny(102 )"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		subfields.clear();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/narly?cust=1234567"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		subfields.clear();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/district2?cust=1234567"));
		subfields.add(new Subfield('5',"Destiny(0 )"));
		record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
												, ' '
												, ' '
												, subfields
												));

		// -- Site ID == null
		urls = null;
		// A null site id yields an empty list, not null, even though some tags carry no $5.
		urls = record.getLanvalixEBookURLs( null, null );
		assertNotNull("Should have urls object", urls);
		assertEquals("Wrong number of urls", 0, urls.size());

		// -- Site ID > 100ish
		urls = record.getLanvalixEBookURLs( 102L, null );
		assertNotNull("Should have urls", urls);
		// Six of eight: the 100 and iyf tags are left out. Both 102 tags come first, then both
		// site-0 tags, then both untagged tags.
		assertEquals("Wrong number of urls", 6, urls.size());

		url = urls.get( 0 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/groovy?cust=1234567", url);

		url = urls.get( 1 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/wow?cust=1234567", url);

		url = urls.get( 2 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district1?cust=1234567", url);

		url = urls.get( 3 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district2?cust=1234567", url);

		url = urls.get( 4 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/awesome?cust=1234567", url);

		url = urls.get( 5 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/narly?cust=1234567", url);



		// -- Site ID == 100-ish
		urls = record.getLanvalixEBookURLs( 100L, null );
		assertNotNull("Should have urls", urls);
		// Five: the one site-100 tag, then the two site-0 tags, then the two untagged tags.
		assertEquals("Wrong number of urls", 5, urls.size());

		url = urls.get( 0 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/cool?cust=1234567", url);

		url = urls.get( 1 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district1?cust=1234567", url);

		url = urls.get( 2 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district2?cust=1234567", url);

		url = urls.get( 3 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/awesome?cust=1234567", url);

		url = urls.get( 4 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/narly?cust=1234567", url);



		// -- Site ID == 0
		urls = record.getLanvalixEBookURLs( 0L, null );
		assertNotNull("Should have urls", urls);
		// For site 0, only the "Destiny(0)" tags match. Tags with no $5 are left out here, though
		// every other site gets them.
		assertEquals("Wrong number of urls", 2, urls.size());

		url = urls.get( 0 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district1?cust=1234567", url);

		url = urls.get( 1 );
		assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district2?cust=1234567", url);

	}
	catch (Throwable t)
	{
		throw t;
	}

	}//testGetLanvalixEBookURLs

	public void testGetLanvalixEBookURLs_ChecksCustomerNumbersWhenNoSubfield5() throws Exception
	{
		try
		{
			List<String> customerNumbersToExclude = new ArrayList<String>();
			BibMarc record = new BibMarc();
			record.setCharacterCodingScheme((char) 32);
			record.setMaterialType(4);
			record.addTag(record.createSubfieldTag(245, '0', '0',new Subfield('a',"Test Lanvalix Ebook")));
			List subfields = new ArrayList();
			subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool?cust=1234567&krit=123"));
			subfields.add(new Subfield('5',"Destiny(100)"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/groovy?cust=1234567"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/bogus?cust=7654321"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/awesome?cust=7777777"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/wow?cust=7654321"));
			subfields.add(new Subfield('5',"Destiny(102 )"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields)); 
			customerNumbersToExclude.add("1234567");
			List<String> urls = record.getLanvalixEBookURLs(new Long(102), customerNumbersToExclude);
			assertNotNull("Should have urls",urls);
			assertEquals("Wrong number of urls",3,urls.size());
			String url = (String) urls.get(0);
			assertEquals("Wrong url","http://www.lanvalixEBooks.com/wow?cust=7654321",url);
			url = (String) urls.get(1);
			assertEquals("Wrong url","http://www.lanvalixEBooks.com/bogus?cust=7654321",url);
			url = (String) urls.get(2);
			assertEquals("Wrong url","http://www.lanvalixEBooks.com/awesome?cust=7777777",url);

			customerNumbersToExclude.clear();
			customerNumbersToExclude.add("");
			urls = record.getLanvalixEBookURLs(new Long(100), customerNumbersToExclude);
			assertNotNull("Should have urls",urls);
			assertEquals("Wrong number of urls",3,urls.size());
			url = (String) urls.get(0);
			assertEquals("Wrong url","http://www.lanvalixEBooks.com/cool?cust=1234567&krit=123",url);
			url = (String) urls.get(1);
			assertEquals("Wrong url","http://www.lanvalixEBooks.com/groovy?cust=1234567",url);
			url = (String) urls.get(2);
			assertEquals("Wrong url","http://www.lanvalixEBooks.com/awesome?cust=7777777",url); 

			urls = record.getLanvalixEBookURLs(null, null);
			assertNotNull("Should have urls object",urls);
			assertEquals("Wrong number of urls",0,urls.size());

		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	public void testFixLanvalixEBook856Tags() throws Exception
	{
		try
		{
			BibMarc record = new BibMarc();
			String sampleURL = "http://www.follettebooks.com/shelf/servlet/Control/1?div=2&cust=1206579&ktsID=432";
			String sampleURL2 = "http://www.follettebooks.com/shelf/servlet/Control/1?div=2&cust=1209999&ktsID=432";

			record.setCharacterCodingScheme((char) ' ');
			record.setMaterialType(4);
			record.addTag(record.createSubfieldTag(245, '0', '0',new Subfield('a',"Test Lanvalix Ebook")));

			//should do nothing
			record.fixLanvalixEBook856Tags("",new Long(100));

			List subfields = new ArrayList();
			subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool"));
			subfields.add(new Subfield('5',"Destiny(100)"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/groovy"));
			subfields.add(new Subfield('5',"Destiny(102)"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',sampleURL));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',sampleURL));
			subfields.add(new Subfield('5',"Destiny(102 )"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',sampleURL2));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
			subfields.clear();
			subfields.add(new Subfield('u',"http://www.hiya_cheezburger_cats.org/meow/lol"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));

			record.fixLanvalixEBook856Tags("",new Long(100));
			List<SubfieldTag> my856s = record.getAllTags(856);
			Iterator<SubfieldTag> iter = my856s.iterator();

			SubfieldTag tag7 = iter.next();
			assertEquals("data should not have changed",tag7.getSubfield('u').getData(),"http://www.lanvalixEBooks.com/cool");
			assertEquals("subfield 5 should not change",tag7.getSubfield('5').getData(),"Destiny(100)");

			tag7 = iter.next();
			assertEquals("data should not have changed",tag7.getSubfield('u').getData(),"http://www.lanvalixEBooks.com/groovy");
			assertEquals("subfield 5 should not change",tag7.getSubfield('5').getData(),"Destiny(102)");

			tag7 = iter.next();
			assertEquals("data should not have changed",tag7.getSubfield('u').getData(),sampleURL);
			assertEquals("subfield should have been added because the customer number matches",
					tag7.getSubfield('5').getData(),"Destiny(100)");

			tag7 = iter.next();
			assertEquals("data should not have changed",tag7.getSubfield('u').getData(),sampleURL);
			assertEquals("subfield should NOT have changed",tag7.getSubfield('5').getData(),"Destiny(102 )");

			tag7 = iter.next();
			assertEquals("data should not have changed",tag7.getSubfield('u').getData(),sampleURL2);
			assertNull("subfield 5 should NOT exist because the customer number in the URL did not match our customer number",
					tag7.getSubfield('5'));

			tag7 = iter.next();
			assertEquals("data should not have changed because this isn't even a lanvalix ebook",
					tag7.getSubfield('u').getData(),"http://www.hiya_cheezburger_cats.org/meow/lol");
			assertNull("subfield 5 should NOT exist because this isn't a lanvalix ebook",
					tag7.getSubfield('5'));

		}
		catch (Throwable e)
		{
			throw e;
		}
	}

	public void testFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks() throws Exception
	{
		implFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks(null);
		implFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks(new Long(0));

	}

	private void implFixLanvalixEBook856Tags_DoesNotAddSubfield5ForDistrictEbooks(Long siteID) throws Exception
	{
		BibMarc record = new BibMarc();
		String sampleURL = "http://www.follettebooks.com/shelf/servlet/Control/1?div=2&cust=1206579&ktsID=432";

		record.setCharacterCodingScheme((char) ' ');
		record.setMaterialType(4);
		record.addTag(record.createSubfieldTag(245, '0', '0',new Subfield('a',"Test Lanvalix Ebook")));

		//should do nothing
		record.fixLanvalixEBook856Tags("",siteID);
		List<SubfieldTag> tagList856 = record.getAllTags(856);
		assertEquals("should not have an 856 tag",0,tagList856.size());

		List subfields = new ArrayList();
		subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool"));
		subfields.add(new Subfield('5',"Destiny(100)"));
		record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
		subfields.clear();
		subfields.add(new Subfield('u',sampleURL));
		record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));
		subfields.clear();
		subfields.add(new Subfield('u',sampleURL));
		subfields.add(new Subfield('5',"Destiny(102 )"));
		record.addTag(record.createSubfieldTag(856, ' ', ' ',subfields));


		record.fixLanvalixEBook856Tags("",siteID);
		tagList856 = record.getAllTags(856);
		Iterator<SubfieldTag> iter = tagList856.iterator();

		SubfieldTag tag4 = iter.next();
		assertEquals("data should not have changed",tag4.getSubfield('u').getData(),"http://www.lanvalixEBooks.com/cool");
		assertEquals("subfield 5 should not change",tag4.getSubfield('5').getData(),"Destiny(100)");

		tag4 = iter.next();
		assertEquals("data should not have changed",tag4.getSubfield('u').getData(),sampleURL);
		assertNull("subfield 5 should not have been added",tag4.getSubfield('5'));

		tag4 = iter.next();
		assertEquals("data should not have changed",tag4.getSubfield('u').getData(),sampleURL);
		assertEquals("subfield should NOT have changed",tag4.getSubfield('5').getData(),"Destiny(102 )");

		assertFalse("should not have any more tags",iter.hasNext());
	}

	public void testGetAuthorUses245c() throws Exception
	{
		BibMarc bm = new BibMarc(2);
		List subList = new ArrayList();
		DestinySystemProperties.setProperty("USE_245C_FOR_AUTHOR_HEADING","true");
		subList.add(new Subfield('a',"Title"));
		subList.add(new Subfield('c',"Author"));
		SubfieldTag tag245 = bm.createSubfieldTag(245, ' ', ' ', subList);
		bm.addTag(tag245);        
		assertEquals("Author",bm.getAuthor());
		assertEquals("Author sort key should be AUTHOR","AUTHOR",bm.getAuthorSortKey());

	}

	public void testGetAuthorDoesNotUse245c() throws Exception
	{
		try
		{
			DestinySystemProperties.setProperty("USE_245C_FOR_AUTHOR_HEADING","false");
			BibMarc bm = new BibMarc(2);
			List subList = new ArrayList();
			subList.add(new Subfield('a',"Title"));
			subList.add(new Subfield('c',"Author"));
			SubfieldTag tag245 = bm.createSubfieldTag(245, ' ', ' ', subList);
			bm.addTag(tag245);        
			assertEquals("Author should be blank","",bm.getAuthor());
			assertEquals("Author sort key should be blank","",bm.getAuthorSortKey());
		}
		finally
		{
			DestinySystemProperties.setProperty("USE_245C_FOR_AUTHOR_HEADING","true");
		}

	}

	public void testGetTitle() throws BaseException
	{
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		String title = marc.getTitle();
		assertEquals("",title);

		SubfieldTag tag = marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',"The Red Barn"));
		marc.addTag(tag);
		title = marc.getTitle();
		assertEquals("The Red Barn",title);

		BibMarc marc1 = new BibMarc();
		marc1.setCharacterCodingScheme(' ');

		tag = marc1.createSubfieldTag(240, ' ', ' ', new Subfield('a',"The Red Barn"));
		marc1.addTag(tag);
		title = marc1.getTitle();
		assertEquals("The Red Barn",title);

	}

	public void testIsValidStandardNumberTag() throws Exception
	{
		BibMarc bibMarc = new BibMarc(2);
		SubfieldTag sub = bibMarc.createSubfieldTag(20, ' ', ' ', new Subfield('a',RandomHelper.getISBN()));
		bibMarc.addTag(sub);
		assertTrue(bibMarc.isValidStandardNumberTag(sub));

		BibMarc bibMarc1 = new BibMarc(2);
		SubfieldTag sub1 = bibMarc1.createSubfieldTag(10, ' ', ' ', new Subfield('c',"$6.00"));
		bibMarc1.addTag(sub1);
		assertTrue(!bibMarc1.isValidStandardNumberTag(sub1));

		BibMarc bibMarc2 = new BibMarc(2);
		SubfieldTag sub2 = bibMarc2.createSubfieldTag(20, ' ', ' ', new Subfield('c',"$6.00"));
		bibMarc2.addTag(sub2);
		assertTrue(bibMarc2.isValidStandardNumberTag(sub2));

	}

	public void testClone() throws Exception
	{
		BibMarc bibMarc = new BibMarc(2);
		SubfieldTag sub = bibMarc.createSubfieldTag(20, ' ', ' ', new Subfield('a',RandomHelper.getISBN()));
		bibMarc.addTag(sub);
		BibMarc bibMarc2 = (BibMarc) bibMarc.clone();
		assertTrue(bibMarc2.isValidStandardNumberTag(sub));        

		BibMarc.compare(bibMarc,bibMarc2,false);
	}

	public void testUTF8Encoding() throws Exception
	{
		String theData = "";        
		BibMarc  marc = new BibMarc();
		assertEquals(0,marc.initialize(theData.getBytes("UTF-8")));

		assertTrue("did not detect leader",marc.isUTF8());
		SubfieldTag tag = (SubfieldTag) marc.getTag(245);
		assertEquals("Sub doesn't equal",theData,tag.getSubfieldData('a'));

	}

	public void testBibMarcUTF8EncodingRoundTrip() throws Exception
	{
		String theData = "";
		BibMarc  marc = new BibMarc();
		marc.setCharacterCodingScheme('a');
		marc.addTag(marc.createFixedTag(1, theData));
		marc.addEditSubfieldTag(245,new Character('0'),new Character('0'),'a',theData);
		byte[] exp = marc.getExportBytes();

		marc = new BibMarc();
		assertEquals(0,marc.initialize(exp));        
		assertTrue("did not detect leader",marc.isUTF8());
		assertEquals(theData, marc.getTitle());


	}

	public void testConvertTagToExportData_EuroSupport() throws Exception
	{
		TestLocaleHelperState lhState = new TestLocaleHelperState();
		try
		{
			lhState.set(LocaleHelper.PreferredLanguage.ENGLISH,"");
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();

			BibSubfieldTag852 tag = new BibSubfieldTag852("","",null,new CurrencyValue(
					new Long(500),lh.getRegionFormatCurrencyCharacterCode()),null,null,null,null,
					null,null,null,null,null,null,null,false);
			BibMarc marc = new BibMarc();
			byte[] output = BibMarc.convertTagToExportData(marc,tag,' ');
			assertByteArray("euro should be supported-->" + new String(output),new byte[] {}, output);
		}
		finally
		{
			lhState.reset();
		}

	}

	private void assertByteArray(String message,  byte[] expected, byte[] found)
	{
		StringBuffer expectedStr = new StringBuffer("\n");
		StringBuffer foundStr = new StringBuffer("\n");
		for (int i = 0; i < expected.length; i++)
		{
			if(expectedStr.length() != 1)
				expectedStr.append(", ");
			expectedStr.append(Integer.toHexString(expected[i]&0xFF));
		}
		for (int i = 0; i < found.length; i++)
		{
			if(foundStr.length() != 1)
				foundStr.append(", ");
			foundStr.append(Integer.toHexString(found[i]&0xFF));
		}
		expectedStr.append("\n");
		foundStr.append("\n");
		assertEquals(message,expectedStr.toString(),foundStr.toString());
	}

	public void testGetSubjectKeywordsIgnoresSiteSpecific() throws Exception
	{
		List subfields = new ArrayList();
		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme((char) ' ');
		final String[] KEYWORDS = { "SUBJECT1", "SUBJECT2", "SUBJECT3" };
		record.setMaterialType(2);
		record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a',"Site Specific test record")));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[0]));
		subfields.add(new Subfield('5',"Destiny(108)"));
		record.addTag(record.createSubfieldTag(600, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[1]));
		subfields.add(new Subfield('5',""));
		record.addTag(record.createSubfieldTag(650, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',"Site1"));
		subfields.add(new Subfield('5',"Destiny(107)"));
		record.addTag(record.createSubfieldTag(690,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',""));
		subfields.add(new Subfield('5',"Destiny(108)"));
		record.addTag(record.createSubfieldTag(691,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',"Site5"));
		subfields.add(new Subfield('5',"Destiny(a)"));
		subfields.add(new Subfield('5',"Destiny(10235)"));
		record.addTag(record.createSubfieldTag(699,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',"Site3"));
		subfields.add(new Subfield('5',"Destiny(a)"));
		subfields.add(new Subfield('5',"Destiny(5)"));
		record.addTag(record.createSubfieldTag(695,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[2]));
		subfields.add(new Subfield('5',"untouched"));
		record.addTag(record.createSubfieldTag(693, '8', ' ', subfields));

		List subjects = record.getSubjectKeywords();
		assertEquals(3,subjects.size());
		for(int i = 0; i<KEYWORDS.length; i++)
			assertTrue(StringHelper.startsWith((String)subjects.get(i),KEYWORDS[i]));
	}

	public void testGetSiteSpecificSubjectKeywords() throws Exception
	{
		List subfields = new ArrayList();
		BibMarc record = new BibMarc();
		record.setCharacterCodingScheme((char) ' ');
		final String[] IGNORED_KEYWORDS = { "SUBJECT1", "SUBJECT2", "SUBJECT3" };
		final String[] KEYWORDS = { "GOODSUBJECT1", "GOODSUBJECT2", "GOODSUBJECT3",
									"GOODSUBJECT4","GOODSUBJECT5"};
		record.setMaterialType(2);
		record.addTag(record.createSubfieldTag(245, '0', '0', new Subfield('a',"Site Specific test record")));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',IGNORED_KEYWORDS[0]));
		subfields.add(new Subfield('5',"Destiny(108)"));
		record.addTag(record.createSubfieldTag(600, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',IGNORED_KEYWORDS[1]));
		subfields.add(new Subfield('5',""));
		record.addTag(record.createSubfieldTag(650, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[0]));
		subfields.add(new Subfield('5',"Destiny(107)"));
		record.addTag(record.createSubfieldTag(690,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[4]));
		subfields.add(new Subfield('5',"Destiny(107)"));
		record.addTag(record.createSubfieldTag(690,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[1]));
		subfields.add(new Subfield('5',"Destiny(108)"));
		record.addTag(record.createSubfieldTag(691,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[2]));
		subfields.add(new Subfield('5',"Destiny(a)"));
		subfields.add(new Subfield('5',"Destiny(10235)"));
		record.addTag(record.createSubfieldTag(699,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',KEYWORDS[3]));
		subfields.add(new Subfield('5',"Destiny(a)"));
		subfields.add(new Subfield('5',"Destiny(5)"));
		record.addTag(record.createSubfieldTag(695,'8',' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a',IGNORED_KEYWORDS[2]));
		subfields.add(new Subfield('5',"untouched"));
		record.addTag(record.createSubfieldTag(693, '8', ' ', subfields));

		Map<Long, List<String>> map = record.getSiteSpecificSubjectKeywords();
		Set keys = map.keySet();
		assertEquals(4,keys.size());

		List<String> subjects = (List<String>) map.get(new Long("107"));
		assertEquals(2, subjects.size());
		assertEquals(subjects.get(0), KEYWORDS[0]);
		assertEquals(subjects.get(1), KEYWORDS[4]);

		subjects = (List<String>) map.get(new Long("108"));
		assertEquals(1, subjects.size());
		assertEquals(subjects.get(0), KEYWORDS[1]);

		subjects = (List<String>) map.get(new Long("10235"));
		assertEquals(1, subjects.size());
		assertEquals(subjects.get(0), KEYWORDS[2] + " DESTINYA");

		subjects = (List<String>) map.get(new Long("5"));
		assertEquals(1, subjects.size());
		assertEquals(subjects.get(0), KEYWORDS[3] + " DESTINYA");

	}

	/**
	 * The expected count and order below come from the ten subject tags built here. Only tags
	 * whose $5 names SITE1_ID count. The tags naming SITE2_ID, a non-numeric id, or no
	 * Destiny(...) form at all are left out.
	 */
	public void testGetSiteSpecificSubjectTags() throws Exception
	{
		List subfields = new ArrayList();
		final Long SITE1_ID = new Long(107);
		final Long SITE2_ID = new Long(108);

		final BibMarc TARGET_RECORD = new BibMarc();
		TARGET_RECORD.setCharacterCodingScheme(' ');
		final String[] IGNORED_KEYWORDS = {"SUBJECT1", "SUBJECT2", "SUBJECT3" };
		// KEYWORDS[4] and KEYWORDS[5] are the same string, so two distinct tags carry identical $a
		// data and both must be returned.
		final String[] KEYWORDS = { "GOODSUBJECT0", "GOODSUBJECTA", "GOODSUBJECT1", "GOODSUBJECT2", "GOODSUBJECT10", "GOODSUBJECT10"};

		TARGET_RECORD.setMaterialType(2);
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(245, '0', '0', new Subfield('a', "Site Specific test record")));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[0]));
		subfields.add(new Subfield('5', "Destiny("+SITE2_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(600, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[1]));
		subfields.add(new Subfield('5', "Destiny(xcvckljxclv)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(650, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[0]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[4]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[5]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[1]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		// The first $5 holds a non-numeric id and the SITE1_ID comes second, so every $5 of a tag
		// is checked, not only the first. Tag 699 counts as a site-specific subject tag alongside
		// 690.
		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[2]));
		subfields.add(new Subfield('5', "Destiny(a)"));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(699, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[3]));
		subfields.add(new Subfield('5', "Destiny(a)"));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[2]));
		subfields.add(new Subfield('5', "Destiny("+SITE2_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[2]));
		subfields.add(new Subfield('5', "untouched"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));



		// The expected order is not insertion order (0, 10, 10, A, 1, 2). It follows the digit
		// runs compared as numbers (0, 1, 2, 10, 10) with the letter suffix last, so plain string
		// ordering would put GOODSUBJECT10 before GOODSUBJECT2 and fail.
		List tags = TARGET_RECORD.getAllSiteSpecificSubjectTagsForSite(SITE1_ID);
		assertEquals(6, tags.size());
		BibSubfieldTag tag1 = (BibSubfieldTag)tags.get(0);
		assertEquals(KEYWORDS[0], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(1);
		assertEquals(KEYWORDS[2], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(2);
		assertEquals(KEYWORDS[3], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(3);
		assertEquals(KEYWORDS[4], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(4);
		assertEquals(KEYWORDS[4], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(5);
		assertEquals(KEYWORDS[1], tag1.getSubfieldData('a'));
	}

	public void testGetAllSiteIDsFromSiteSpecificSubjectTags() throws Exception
	{
		List subfields = new ArrayList();

		final BibMarc TARGET_RECORD = new BibMarc();
		TARGET_RECORD.setCharacterCodingScheme(' ');

		TARGET_RECORD.setMaterialType(2);
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(245, '0', '0', new Subfield('a', "Site Specific test record")));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Anything"));
		subfields.add(new Subfield('5', "Destiny(107)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, ' ', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Does not matter"));
		subfields.add(new Subfield('5', "Destiny(108)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(696, ' ', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Why have duplictes"));
		subfields.add(new Subfield('5', "Destiny(107)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(699, ' ', ' ', subfields));

		// 107 appears on two tags but is returned once. The ids come back as Long values, 107
		// before 108.
		List siteIDs = TARGET_RECORD.getAllSiteIDsFromSiteSpecificSubjectTags();
		assertEquals(2, siteIDs.size());
		assertEquals(107L, ((Long)siteIDs.get(0)).longValue());
		assertEquals(108L, ((Long)siteIDs.get(1)).longValue());
	}

	public void testIsBriefExcludesSiteSpecific() throws Exception
	{

		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		ArrayList subfields = new ArrayList();
		subfields.add(new Subfield('a', "Why have duplictes"));
		subfields.add(new Subfield('5', "Destiny(107)"));
		bm.addTag(bm.createSubfieldTag(699, ' ', ' ', subfields));
		// The same record, holding one 699 with a Destiny(107) $5, must be brief for argument 0
		// and not for argument 2.
		assertTrue(bm.isBrief(0));
		assertFalse(bm.isBrief(2));
	}

	public void testGetBibSubType() throws Exception
	{




		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		// There is no subtype until a 926 whose $a is "Destiny Material Type" exists; its $b is
		// the subtype.
		assertNull(bm.getBibSubType());
		ArrayList subfields = new ArrayList();
		subfields.add(new Subfield('a', "Destiny Material Type"));
		subfields.add(new Subfield('b', "HD DVD"));
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		assertEquals("HD DVD", bm.getBibSubType());
	}

	public void testCreateBibSubTypeTag() throws Exception
	{
		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		SubfieldTag tag1 = bm.createBibSubTypeTag("HD DVD");
		assertNotNull(tag1);
		assertEquals(926, tag1.getTagNumber());
		assertEquals(' ', tag1.getFirstIndicator());
		assertEquals(' ', tag1.getSecondIndicator());
		Subfield sub = (Subfield)tag1.getSubfield('a');
		assertEquals("Destiny Material Type",sub.getData());
		sub = (Subfield)tag1.getSubfield('b');
		assertEquals("HD DVD",sub.getData());
	}

	public void testRemoveAllBibSubTypeTags() throws Exception
	{
		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		ArrayList subfields = new ArrayList();
		subfields.add(new Subfield('a', "Destiny Material Type"));
		subfields.add(new Subfield('b', "HD DVD"));
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		// create a different material type
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Destiny Material Type"));
		subfields.add(new Subfield('b', "HD DVD2"));
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		// create another related vendor tag that we should NOT Delete
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "General Tag with crappy data"));
		subfields.add(new Subfield('b', "HD DVD2"));
		// Same $b as the tag above but a different $a, so it is not a subtype tag. Deletion
		// matches on $a, not $b.
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		// delete all the tags that describe the material subtype
		bm.deleteAllBibSubTypeTags();

		List l = bm.getAllTags(926);
		assertEquals(1, l.size());

		BibSubfieldTag tag4 = (BibSubfieldTag)l.get(0);
		assertNotNull(tag4);
		assertEquals(926, tag4.getTagNumber());
		assertEquals(' ', tag4.getFirstIndicator());
		assertEquals(' ', tag4.getSecondIndicator());
		Subfield sub = (Subfield)tag4.getSubfield('a');
		assertEquals("General Tag with crappy data",sub.getData());
		sub = (Subfield)tag4.getSubfield('b');
		assertEquals("HD DVD2",sub.getData());
	}

	public void testMergeDeDupLocalTags_DigitalResource() throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		BibMarc bibMarc2 = new BibMarc();

		List subfields = new ArrayList();
		List subfields1 = new ArrayList();

		// Same $y and $u as subfields1 below, which makes the incoming 856 a duplicate of the
		// first existing one.
		subfields.add(new Subfield('y', "Digital Resource"));
		subfields.add(new Subfield('u', "http://vendor.example"));

		subfields1.add(new Subfield('y', "Digital Resource"));
		subfields1.add(new Subfield('u', "http://vendor.example"));

		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', subfields));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', new Subfield('y', "Non-Digital Resource")));

		BibSubfieldTag856 st856 = (BibSubfieldTag856)bibMarc2.createSubfieldTag(856, '4', ' ', subfields1);
		st856.setDigitalResource(true);
		bibMarc2.addTag(st856);

	   // The count stays at 2 because the duplicate is not added twice. The one tag flagged
	   // digital ends up last, so the incoming tag's flag survives the merge.
	   bibMarc.mergeDeDupLocalTags(bibMarc2);

	   List list = bibMarc.getAllTags(856);
	   assertEquals(2, list.size());

	   st856=(BibSubfieldTag856)list.get(0);
	   assertFalse(st856.isDigitalResource());
	   st856=(BibSubfieldTag856)list.get(1);
	   assertTrue(st856.isDigitalResource());

	}

	public void testMergeNonDupLocalTags_DigitalResource() throws Exception
	{
		BibMarc bibMarc = new BibMarc();
		BibMarc bibMarc2 = new BibMarc();

		List subfields = new ArrayList();
		List subfields1 = new ArrayList();

		subfields.add(new Subfield('y', "Digital Resource"));
		subfields.add(new Subfield('u', "http://vendor.example"));

		subfields1.add(new Subfield('y', "Digital Resource"));
		// Only $u differs from the existing tag, which is enough for the incoming 856 to be
		// appended as a third tag.
		subfields1.add(new Subfield('u', "http://vendor2.example"));

		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', subfields));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', new Subfield('y', "Non-Digital Resource")));

		BibSubfieldTag856 st856 = (BibSubfieldTag856)bibMarc2.createSubfieldTag(856, '4', ' ', subfields1);
		st856.setDigitalResource(true);
		bibMarc2.addTag(st856);

	   bibMarc.mergeDeDupLocalTags(bibMarc2);

	   List list = bibMarc.getAllTags(856);
	   assertEquals(3, list.size());

	   st856=(BibSubfieldTag856)list.get(0);
	   assertFalse(st856.isDigitalResource());
	   st856=(BibSubfieldTag856)list.get(1);
	   assertFalse(st856.isDigitalResource());
	   st856=(BibSubfieldTag856)list.get(2);
	   assertTrue(st856.isDigitalResource());

	}

	public void testTitle245Keywords() throws Exception
	{
		BibMarc marc = null;

		marc = getTestMarc();

		assertNotNull("The MARC should exist", marc);

		ArrayList keywords = new ArrayList();

		// All 245 keywords come back as one uppercased string in a single-element list.
		keywords.add("SPHERE ALL ABOUT CIRCLES THIS IS A TEST OF THE CHARACTERS THE AMPERSAND");
		assertEquals(keywords, marc.getTitle245Keywords());

	}

	public void testDeleteTagsWithDestinyMaterialSubTypeTags() throws Exception
	{
		BibMarc bm = new BibMarc(2);
		bm.addTag(bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello"));
		SubfieldTag tag = bm.createBibSubTypeTag("HD DVD");
		bm.addTag(tag);
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', 'a', "Bogus"));
		// preserving keeps the material subtype 926 but deletes the other 926
		bm.deleteTag(926, true);
		List list = bm.getAllTags(926);
		assertEquals(1, list.size());
		assertEquals("HD DVD", bm.getBibSubType());

		// should delete 926 since we are not "preserving" this type of tag
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', 'a', "Bogus"));
		bm.deleteTag(926, false);
		list = bm.getAllTags(926);
		assertEquals(0, list.size());
		assertNull(bm.getBibSubType());

		// preserving only applies to 926, so 927 tags are all deleted
		tag = bm.createBibSubTypeTag("HD DVD");
		// The tag keeps its subtype subfields but is renumbered, to show preservation depends on
		// the tag number being 926.
		tag.setTagNumber(927);
		bm.addTag(tag);
		bm.addTag(bm.createSubfieldTag(927, ' ', ' ', 'a', "Bogus"));
		bm.deleteTag(927, true);
		list = bm.getAllTags(927);
		assertEquals(0, list.size());

	}

	public void testMergeTemplatesWorkProperlyWithMaterialSubTypes() throws Exception
	{
		BibMarc bm = new BibMarc(2);
		bm.addTag(bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello"));
		// test adding a subtype
		BibMarc template1 = new BibMarc(5);
		template1.addTag(template1.createSubfieldTag(245, ' ', ' ', 'h', "[Videorecording]"));
		template1.addTag(template1.createBibSubTypeTag("Greene"));
		// A template's subtype is added when the record has none, replaces a different one, and is
		// removed when the template has none (template3).
		bm.mergeTemplate(template1, false);
		List subTypeTags = bm.getAllTags(926);
		assertEquals(1, subTypeTags.size());
		assertEquals("Greene", bm.getBibSubType());

		// test replacing a subtype
		BibMarc template2 = new BibMarc(5);
		template2.addTag(template2.createSubfieldTag(245, ' ', ' ', 'h', "[Videorecording]"));
		template2.addTag(template2.createBibSubTypeTag("Yellow"));
		bm.mergeTemplate(template2, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(1, subTypeTags.size());
		assertEquals("Yellow", bm.getBibSubType());

		// test removing a subtype
		BibMarc template3 = new BibMarc(5);
		template3.addTag(template3.createSubfieldTag(245, ' ', ' ', 'h', "[Videorecording]"));
		bm.mergeTemplate(template3, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(0, subTypeTags.size());

		// an unrelated 926 tag stays alongside the subtype tag
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', 'a', "Hello world!"));
		// template1 and template2 are merged a second time here. The unrelated 926 keeps the count
		// one above the subtype tags, and template3 removes only the subtype tag.
		bm.mergeTemplate(template1, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(2, subTypeTags.size());
		assertEquals("Greene", bm.getBibSubType());
		bm.mergeTemplate(template2, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(2, subTypeTags.size());
		assertEquals("Yellow", bm.getBibSubType());
		bm.mergeTemplate(template3, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(1, subTypeTags.size());
	}

	public void testMergeTemplatesDoesNotReplaceMaterialSubTypeIfTheyAreTheSame() throws Exception
	{
		BibMarc bm = new BibMarc(2);
		bm.addTag(bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello"));
		bm.addTag(bm.createBibSubTypeTag("HD DVD"));

		// The tag id tells whether the 926 was kept or recreated. All three merges below must keep
		// origID, even when the subtype value or the template's material type changes, so the
		// existing tag is updated rather than replaced.
		int origID = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();

		// merge the same subtype
		BibMarc tmplt = new BibMarc(2);
		tmplt.addTag(bm.createBibSubTypeTag("HD DVD"));

		bm.mergeTemplate(tmplt, false);

		int newID = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();
		assertEquals("ID should be the same", origID, newID);
		assertEquals("Should only be 1 tag", 1, bm.getAllTags(926).size());

		// change the subtype
		tmplt = new BibMarc(2);
		tmplt.addTag(bm.createBibSubTypeTag("HD DVD2"));
		bm.mergeTemplate(tmplt, false);
		int newID2 = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();
		assertEquals("ID should be the same", origID, newID2);
		assertEquals("Should only be 1 tag", 1, bm.getAllTags(926).size());

		// change materialType
		tmplt = new BibMarc(5);
		tmplt.addTag(bm.createBibSubTypeTag("HD DVD2"));
		bm.mergeTemplate(tmplt, false);
		int newID3 = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();
		assertEquals("ID should be the same", origID, newID3);
		assertEquals("Should only be 1 tag", 1, bm.getAllTags(926).size());

	}

	/**
	 * Make sure that the templates do not clobber the 245_a, and that the 245_h is only
	 * replaced when forced or when the material type changes
	 * @throws Exception
	 */
	public void testMergeTemplateHonorsForceFlagAndMatlTypeChange() throws Exception
	{
		// (1) Item Cataloging; (2) Bib Cataloging w/ material type change
		BibMarc bm = null;
		BibMarc template = null;
		List subfields = null;
		SubfieldTag tag2 = null;

		// (1) we are in Item Cataloging (forceOverwrite is FALSE)
		{
			// Built with 7 while the template is built with 5. That difference alone gets 245_h
			// replaced here, even though the force flag is false.
			bm = new BibMarc(7);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			template = new BibMarc(5);
			subfields = new ArrayList();
			// An empty template 245_a never overwrites the record's "Hello" in any case. The empty
			// b and c still get added, because every case asserts they are present afterwards.
			subfields.add(new Subfield('a',""));
			subfields.add(new Subfield('h',"[VideoRecording]"));
			subfields.add(new Subfield('b',""));
			subfields.add(new Subfield('c',""));
			template.addTag(template.createSubfieldTag(245, '1', '0', subfields));

			// Force false, as in Item Cataloging.
			bm.mergeTemplate(template, false);
			// 245_h should have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT has changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should have changed
			assertEquals("Wrong 245_h","[VideoRecording]",tag2.getSubfield('h').getData());
		}

		// (2) we are in Bib Cataloging w/ material type change
		{
			// Case (2) reuses the template built in case (1), which still carries 245_h
			// "[VideoRecording]", so changing that template also changes what this case tests.
			bm = new BibMarc(7);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			// Force true, as in Bib Cataloging with a material type change.
			bm.mergeTemplate(template, true);
			// 245_h should have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT has changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should have changed
			assertEquals("Wrong 245_h","[VideoRecording]",tag2.getSubfield('h').getData());
		}

		// (3) we are in Bib Cataloging w/o material type change
		{
			// Built with 5, the same value as the template, so with force false the existing 245_h
			// "[Kit]" must survive.
			bm = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			bm.mergeTemplate(template, false);
			// 245_h should NOT have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT have changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should NOT have changed
			assertEquals("Wrong 245_h","[Kit]",tag2.getSubfield('h').getData());
		}

		// (4) we are in Bib Cataloging w/o material type change, forced, and the template has no 245_h
		{
			bm = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			// This template has no 245_h. With force true the record's 245_h is removed, not left
			// in place.
			template = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',""));
			subfields.add(new Subfield('b',""));
			subfields.add(new Subfield('c',""));
			template.addTag(template.createSubfieldTag(245, '1', '0', subfields));

			bm.mergeTemplate(template, true);
			// 245_h should have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			// 245_h was not in the template, so remove it
			assertNull("Should be no 245_h",tag2.getSubfield('h'));
			// 245_a should NOT has changed, Template has 245_a empty
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
		}

		// (5) we are in Bib Cataloging w/o material type change and the template has no 245_h
		{
			bm = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			// Same template without 245_h, but with force false the record keeps its 245_h
			// "[Kit]".
			template = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',""));
			subfields.add(new Subfield('b',""));
			subfields.add(new Subfield('c',""));
			template.addTag(template.createSubfieldTag(245, '1', '0', subfields));

			bm.mergeTemplate(template, false);
			// 245_h should NOT have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT have changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should NOT have changed
			assertEquals("Wrong 245_h","[Kit]",tag2.getSubfield('h').getData());
		}
	}

	public void testGetWellFormedInterestGradeLevelTagList() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		List<BibSubfieldTag521> interestGradeLevelList = null;
		BibSubfieldTag521 our521Tag = null;

		bibMarc = new BibMarc();
		// add the WELL fomed 521 tag, indicator one is set to [2]
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "3-6"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		// the indicator one is default, so implied from context
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "3-6"));
		// A range in subfield a with indicator 1 '0' is not returned as an interest grade level.
		// Only the ind1 '2' tag counts.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));

		interestGradeLevelList = bibMarc.getWellFormedInterestGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 3-6", "3-6", our521Tag.getSubfield('a').getData());


		// this time creat our bibMarc with a subfield with ind1 of 2

		bibMarc = new BibMarc();
		// the indicator on our tag is go'n to be a 2
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "4.8"));
		// A decimal value with ind1 '2' is rejected for interest level. Only the range "5-8" is
		// returned.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		// this one is the well formed interest grade level
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "5-8"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		interestGradeLevelList = bibMarc.getWellFormedInterestGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 5-8", "5-8", our521Tag.getSubfield('a').getData());
	}




	public void testGetWellFormedReadingGradeLevelTagList() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		List<BibSubfieldTag521> interestGradeLevelList = null;
		BibSubfieldTag521 our521Tag = null;

		bibMarc = new BibMarc();
		// check for a reading level: 4.8
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "4.8"));
		// A decimal reading level is returned once, although it appears with ind1 '2' and again
		// with ind1 '0'.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		// the indicator on this one is implied, not specified
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "4.8"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));

		// The result here is the reading-level list, despite the variable name.
		interestGradeLevelList = bibMarc.getWellFormedReadingGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 4.8", "4.8", our521Tag.getSubfield('a').getData());


		// this time creat our bibMarc with subfields with ind1 of 0

		bibMarc = new BibMarc();
		// check for a reading level: 19.2

		// two tags with ind1 = 0, only the first one is a valid reading level
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "19.2"));
		// With ind1 '0', the decimal "19.2" is accepted as a reading level while the range "5-8"
		// below is rejected.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));


		subfields = new ArrayList();
		subfields.add(new Subfield('a', "5-8"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));

		interestGradeLevelList = bibMarc.getWellFormedReadingGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 19.2", "19.2", our521Tag.getSubfield('a').getData());
	}

	/////////////////////////////////////////////////////////////////////////////
	// Tests for insertSiteAssociationInLanvalixEBookTagsDuringImport()
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Our goal for this test is to ensure that only Lanvalix EBooks tags are modified
	 * Additionally we only want to add a site association.
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_OnlyModifiesLanvalixEBooks() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String url1 = null;
		String url2 = null;
		String url3 = null;
		Long SITEID = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		// Our first 856 tag WILL have a SiteAssociation, because it is a LanvalixEbooks Url
		subfields = new ArrayList();
		url1 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar1";
		subfields.add(new Subfield('u', url1));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// Our second 856 tag will not have a site association as it is not Lanvalix eBooks
		subfields.clear();
		// A URL not built from LANVALIX_EBOOKS_DEFINING_STRINGS gets no subfield 5 and keeps
		// exactly one subfield.
		url2 = "http://www.google.com/destiny";
		subfields.add(new Subfield('u', url2));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// Our third 856 tag will have a siteAssociation as it is a Lanvalix EBooks Url
		subfields.clear();
		url3 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar2";
		subfields.add(new Subfield('u', url3));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// prepare the call
		SITEID = Long.valueOf(101);
		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(SITEID);

		List workingList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", 3, workingList.size());

		SubfieldTag tag3 = (SubfieldTag)workingList.get(0);
		assertEquals("wrong number of subfields", 2, tag3.getAllSubfields().size());

		sf = tag3.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url1, sf.getData());

		sf = tag3.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		// The association text is "Destiny(" + id + ")". For example, 101 gives "Destiny(101)".
		assertEquals("incorrect site id information", "Destiny(" + SITEID + ")", sf.getData());


		tag3 = (SubfieldTag)workingList.get(1);
		assertEquals("wrong number of subfields", 1, tag3.getAllSubfields().size());

		sf = tag3.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url2, sf.getData());


		tag3 = (SubfieldTag)workingList.get(2);
		assertEquals("wrong number of subfields", 2, tag3.getAllSubfields().size());

		sf = tag3.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url3, sf.getData());

		sf = tag3.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		assertEquals("incorrect site id information", "Destiny(" + SITEID + ")", sf.getData());
	}


	/**
	 * if this EBook tag already has a siteAssociation then we don't want to change it
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_OnlyAddsSiteAssociationIfNoneAlreadyThere() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String url1 = null;
		String url2 = null;
		Long SITEID = null;
		SubfieldTag tag2 = null;
		List tagList = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		// Our first 856 tag already has a SiteAssociation
		subfields = null;
		subfields = new ArrayList();
		url1 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar1";
		subfields.add(new Subfield('u', url1));
		// This tag already has a subfield 5. It must stay "Destiny(200)", and no second 5 may be
		// added, so its subfield count stays 2.
		subfields.add(new Subfield('5', "Destiny(200)"));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));

		// Our second 856 tag DOES NOT have a SiteAssociation
		subfields = new ArrayList();
		url2 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar2";
		subfields.add(new Subfield('u', url2));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// prepare the call.  remember some URLS have a siteAssociation and some
		// don't. this is what we are hoping changes when we make our call
		SITEID = Long.valueOf(101);
		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(SITEID);

		tagList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", 2, tagList.size());

		tag2 = null;
		sf = null;

		tag2 = (SubfieldTag)tagList.get(0);
		assertEquals("wrong number of subfields", 2, tag2.getAllSubfields().size());

		sf = tag2.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url1, sf.getData());

		sf = tag2.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		// we shouldn't be adding a site association in this case
		assertEquals("should have original site association", "Destiny(200)", sf.getData());


		tag2 = (SubfieldTag)tagList.get(1);
		assertEquals("wrong number of subfields", 2, tag2.getAllSubfields().size());

		sf = tag2.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url2, sf.getData());

		sf = tag2.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		assertEquals("should have added site association", "Destiny(101)", sf.getData());
	}


	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_UpdatesMultipleTags() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String[] URLS = null;
		int j = 0;
		Long SITEID = null;
		SubfieldTag tag = null;
		List tagList = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		// Three URLs per defining string, and j advances by three on each outer pass. With 2
		// defining strings that makes 6 tags.
		URLS = new String[3 * BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length];
		j = 0;
		for( int i = 0; i < BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length; i++)
		{
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar1";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar2";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar3";
		}

		for( int i = 0; i < URLS.length; i++)
		{
			subfields = new ArrayList();
			subfields.add(new Subfield('u', URLS[i]));
			bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));
		}


		// prepare the call. none of the URLS have a siteAssociation yet,
		// this is what we are hoping changes when we make our call
		SITEID = Long.valueOf(101);
		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(SITEID);

		// find out our updated results
		tagList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", URLS.length, tagList.size());


		tag = null;
		sf = null;

		// The comparison is by index, so getAllTags(856) must return tags in the order they were
		// added.
		for( int i = 0; i < URLS.length; i++)
		{
			tag = (SubfieldTag)tagList.get(i);
			assertEquals( "wrong number of subfields", 2, tag.getAllSubfields().size());

			sf = tag.getSubfield('u');
			assertNotNull("expected subfield u", sf);
			assertEquals("incorrect url information", URLS[i], sf.getData());

			sf = tag.getSubfield('5');
			assertNotNull("expected subfield 5", sf);
			assertEquals("should have added site association", "Destiny(101)", sf.getData());
		}
	}


	/**
	 * District eBooks have a site id of 0
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks() throws Exception
	{
		// A null site id must produce the same "Destiny(0)" association as an explicit 0.
		implInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks( null );
	}

	/**
	 * District eBooks have a site id of 0
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks_Site0() throws Exception
	{
		implInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks( Long.valueOf(0) );
	}

	private void implInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks(Long siteID) throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String[] URLS = null;
		int j = 0;
		SubfieldTag tag = null;
		List tagList = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		URLS = new String[3 * BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length];
		j = 0;
		for( int i = 0; i < BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length; i++)
		{
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar1";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar2";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar3";
		}

		for( int i = 0; i < URLS.length; i++)
		{
			subfields = new ArrayList();
			subfields.add(new Subfield('u', URLS[i]));
			bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));
		}


		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(siteID);


		// find out our updated results
		tagList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", URLS.length, tagList.size());


		tag = null;
		sf = null;

		for( int i = 0; i < URLS.length; i++)
		{
			tag = (SubfieldTag)tagList.get(i);
			assertEquals( "wrong number of subfields", 2, tag.getAllSubfields().size());

			sf = tag.getSubfield('u');
			assertNotNull("expected subfield u", sf);
			assertEquals("incorrect url information", URLS[i], sf.getData());

			sf = tag.getSubfield('5');
			assertNotNull("expected subfield 5", sf);
			assertEquals("should have added site association", "Destiny(0)", sf.getData());
		}
	}

	public void testMarcInputRow_TagCodeDataOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "245 _a Cats /\n");
		// Expected values run tag, indicator 1, indicator 2, subfield code, data. Blank indicators
		// are expected as ' ', and the trailing newline is not part of the data.
		assertEquals(245, ' ', ' ', 'a', "Cats /", row);
	}

	public void testMarcInputRow_CodeDataOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "_c Lane, Mara.\n");
		// A row with no tag number yields tag -1, and the subfield code and data are still parsed.
		assertEquals(-1, ' ', ' ', 'c', "Lane, Mara.", row);
	}

	public void testMarcInputRow_WhitespaceCodeDataOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "    _c Lane, Mara.\n");
		// Leading whitespace before the subfield code is ignored.
		assertEquals(-1, ' ', ' ', 'c', "Lane, Mara.", row);
	}

	public void testMarcInputRow_TagInd1Ind2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "400  0# _a Felines\n");
		// A '#' indicator is read as a blank ' '.
		assertEquals(400, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_Ind1NoSpaceInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "   0# _a Felines\n");
		// Indicators may appear without a tag. The tag stays -1 while ind1 is still parsed.
		assertEquals(-1, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_TagInd1SpaceInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "401  0 1 _a Felines\n");
		// Indicators separated by a space are both picked up.
		assertEquals(401, '0' , '1', 'a', "Felines", row);
	}

	public void testMarcInputRow_TagInd1SpaceDefaultInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "401  0 _a Felines\n");
		// When only one indicator is given, ind2 defaults to blank.
		assertEquals(401, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_Ind1SpaceDefaultInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "  0 _a Felines\n");
		assertEquals(-1, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_LeadingTrailingWhitespace() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "  856 4 1 _u http://www.library.example  \n");
		// Whitespace around the row is trimmed from the data, but the URL itself is kept whole.
		assertEquals(856, '4' , '1', 'u', "http://www.library.example", row);
	}

	public void testMarcInputRow_WhitespaceOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "  \n");
		// A whitespace-only row parses to tag -1, blank indicators and code, and empty data.
		assertEquals(-1, ' ', ' ', ' ', "", row);
	}

	public void testMarcInputRow_Empty() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "");
		// An empty row must not fail. It gives the same defaults as a whitespace-only row.
		assertEquals(-1, ' ', ' ', ' ', "", row);
	}

	public void testCreateFromString() throws Exception
	{
		String MARC = "245 _a Cats /\n"
					+ "    _c Doe, Jane.\n"
					+ "260 _a Chicago, IL :\n"
					+ "    _b Bogart,\n"
					+ "    _c c2007.\n"
					+ "300 _a 1 v. (unpaged) :\n"
					+ "    _b all ill ;\n"
					+ "    _c 14x21 cm.\n"
					+ "400  0# _a Felines\n"
					+ "520 _a This is just a content note.\n"
					+ "521 _a AD 100\n"
					+ "    _b Lexile.\n"
					+ "521 0# _a 3.2\n"
					+ "       _b Sample Software Testing.\n"
					+ "521 1 # _a 001-003.\n"
					+ "521 2 # _a K-3.\n"
					+ "856 4 # _u http://www.catalog.example";

		BibMarc marc = BibMarc.createFromString(BibType.Type.BOOK, MARC);
		// Sixteen lines form ten tags. Each line starting with a three-digit number opens a tag,
		// and indented lines add subfields to it: 245, 260, 300, 400, 520, four 521s and 856.
		assertEquals("wrong count of tags", 10, marc.size());

		SubfieldTag tag;
		// Indexes follow input order. Indexes 2, 7 and 8 are not checked.
		tag = (SubfieldTag) marc.getTagByID(0);
		assert2SubfieldsEqual(245, ' ',' ','a',"Cats /", 'c',"Doe, Jane.", tag);
		tag = (SubfieldTag) marc.getTagByID(1);
		assert3SubfieldsEqual(260, ' ',' ','a',"Chicago, IL :", 'b',"Bogart,", 'c',"c2007.", tag);
		tag = (SubfieldTag) marc.getTagByID(3);
		// "400  0#" shows that '#' reads back as a blank indicator and that extra spacing before
		// the indicators is accepted.
		assert1SubfieldEqual(400, '0',' ','a',"Felines", tag);
		tag = (SubfieldTag) marc.getTagByID(4);
		assert1SubfieldEqual(520, ' ',' ','a',"This is just a content note.", tag);
		tag = (SubfieldTag) marc.getTagByID(5);
		assert2SubfieldsEqual(521, ' ',' ','a',"AD 100", 'b',"Lexile.", tag);
		tag = (SubfieldTag) marc.getTagByID(6);
		assert2SubfieldsEqual(521, '0',' ','a',"3.2",'b',"Sample Software Testing.", tag);
		tag = (SubfieldTag) marc.getTagByID(9);
		// "4 #" with a space between the indicators still yields '4' and a blank.
		assert1SubfieldEqual(856, '4',' ','u',"http://www.catalog.example", tag);
	} // testCreateFromString()

	private void assert1SubfieldEqual(
					  int tagNum,
					  char ind1,
					  char ind2,
					  char code,
					  String data,
					  SubfieldTag actualTag
				 )
				 {
		String message = "expect: "+tagNum+"|"+ind1+"|"+ind2+"|_"+code+" "+data;
		assertEquals(message+": bad tagnum", tagNum, actualTag.getTagNumber());
		assertEquals(message+": bad ind1", ind1, actualTag.getFirstIndicator());
		assertEquals(message+": bad ind2", ind2, actualTag.getSecondIndicator());
		// Checks the exact subfield count, so an extra parsed subfield fails even when the
		// expected one matches.
		assertEquals(message+": too many tags", 1, actualTag.getAllSubfields().size());
		assertEquals(message+": bad code+data: code="+code, data, actualTag.getSubfieldData(code));
	}

	private void assert2SubfieldsEqual(
					  int tagNum,
					  char ind1,
					  char ind2,
					  char code1,
					  String data1,
					  char code2,
					  String data2,
					  SubfieldTag actualTag
				 )
				 {
		String message = "expect: "+tagNum+"|"+ind1+"|"+ind2+"|_"+code1+" "+data1+"|_"+code2+" "+data2;
		assertEquals(message+": bad tagnum",tagNum, actualTag.getTagNumber());
		assertEquals(message+": bad ind1",ind1, actualTag.getFirstIndicator());
		assertEquals(message+": bad ind2",ind2, actualTag.getSecondIndicator());
		assertEquals(message+": bad tag count", 2, actualTag.getAllSubfields().size());
		// Each code is looked up through getSubfieldData, so the expected codes in one call should
		// differ from each other.
		assertEquals(message+": bad code1+data1: code1="+code1, data1, actualTag.getSubfieldData(code1));
		assertEquals(message+": bad code2+data2: code2="+code2, data2, actualTag.getSubfieldData(code2));
	}

	private void assert3SubfieldsEqual(
					  int tagNum,
					  char ind1,
					  char ind2,
					  char code1,
					  String data1,
					  char code2,
					  String data2,
					  char code3,
					  String data3,
					  SubfieldTag actualTag
				 )
				 {
		String message = "expect: "+tagNum+"|"+ind1+"|"+ind2+"|_"+code1+" "+data1+"|_"+code2+" "+data2+"|_"+code3+" "+data3;
		assertEquals(message+": bad tagnum", tagNum, actualTag.getTagNumber());
		assertEquals(message+": bad ind1", ind1, actualTag.getFirstIndicator());
		assertEquals(message+": bad ind2", ind2, actualTag.getSecondIndicator());
		assertEquals(message+": bad tag count", 3, actualTag.getAllSubfields().size());
		assertEquals(message+": bad code1+data1: code1="+code1, data1, actualTag.getSubfieldData(code1));
		assertEquals(message+": bad code2+data2: code2="+code2, data2, actualTag.getSubfieldData(code2));
		assertEquals(message+": bad code3+data3: code3="+code3, data3, actualTag.getSubfieldData(code3));
	}



	public void testCreateFromString_NoTagNums() throws Exception
	{
		String MARC = "    _a Cats /\n"
					+ "    _c Doe, Jane.\n";

		BibMarc marc = BibMarc.createFromString(BibType.Type.BOOK, MARC);
		assertNotNull("bad object", marc);
		// Subfield lines with no tag number before them are discarded. The result is an empty
		// record rather than an exception or null.
		assertEquals("wrong count of tags", 0, marc.size());
	} // testCreateFromString_NoTagNums()

	public void testCreateFromString_Empty() throws Exception
	{
		String MARC = "";

		BibMarc marc = BibMarc.createFromString(BibType.Type.BOOK, MARC);
		assertNotNull("bad object", marc);
		// An empty string gives an empty record, not null.
		assertEquals("wrong count of tags", 0, marc.size());
	}

	/**
	 * Overload of assertEquals chosen by argument types; it compares each field of a MarcInputRow.
	 */
	private void assertEquals(
					  int tagNum,
					  char ind1,
					  char ind2,
					  char code,
					  String data,
					  BibMarc.MarcInputRow actualRow
				 ) throws Exception
	{
		assertEquals("bad tagnum", tagNum, actualRow.tagNum);
		assertEquals("bad ind1", ind1, actualRow.ind1);
		assertEquals("bad ind2", ind2, actualRow.ind2);
		assertEquals("bad code", code, actualRow.code);
		assertEquals("bad data", data, actualRow.data);
	}

	public void testGetLanvalixEBookURLs_MediaReadOnlineFromLibrarySite() throws Exception
	{
		try
		{
			BibMarc record = new BibMarc();
			record.setCharacterCodingScheme(' ');
			record.setMaterialType(4);
			record.addTag(record.createSubfieldTag(245, '0','0',
				new Subfield('a', "Test Vendor Ebook")));
			List subfields = new ArrayList();

			/* an eBook URL with subfield 5 */
			subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/cool?cust=1234567"));
			subfields.add(new Subfield('5', "Destiny(100)"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
			subfields.clear();

			/* an eBook URL without subfield 5 */
			subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/groovy?cust=1234567"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
			subfields.clear();

			/* some other kind of URL */
			subfields.add(new Subfield('u', "http://google.com"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
			subfields.clear();

			/* another eBook URL with subfield 5 */
			subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/nice?cust=1234567"));
			subfields.add(new Subfield('5', "Destiny(101)"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));
			subfields.clear();


			/* an 856 that doesn't contain any subfield 'u' */
			subfields.add(new Subfield('z', "test"));
			record.addTag(record.createSubfieldTag(856, ' ', ' ', subfields));

			// Only the three eBook URLs come back, in tag order, whether or not their 856 has $5.
			// The URL on another host and the 856 holding only $z are skipped.
			List<String> results = record.getLanvalixEBookURLs_MediaReadOnlineFromLibrarySite();
			assertNotNull("results", results);
			assertEquals("number of URLS", 3, results.size());
			assertEquals("URL #1", "http://www.lanvalixEBooks.com/cool?cust=1234567", results.get(0));
			assertEquals("URL #2", "http://www.lanvalixEBooks.com/groovy?cust=1234567", results.get(1));
			assertEquals("URL #3", "http://www.lanvalixEBooks.com/nice?cust=1234567", results.get(2));

		}
		catch (Throwable t)
		{
			throw t;
		}
	} // testGetLanvalixEBookURLs_MediaReadOnlineFromLibrarySite()


	public void testRenumberLocal600TagsTo690() throws Exception
	{
		BibMarc marc;
		SubfieldTag tag2;

		marc = new BibMarc();
		marc.addTag(BibMarc.createNewSubFieldTag(
			245, '0', '0',
			new Subfield[] { new Subfield('a', "Title") }));
		marc.addTag(BibMarc.createNewSubFieldTag(
			600, '1', '2',
			new Subfield[] {
				new Subfield('a', "Subject"),
				new Subfield('b', "More Data"),
				new Subfield('5', "Destiny(101)")
			}));

		// A 600 carrying $5 is renumbered to 690. It keeps both indicators and every subfield, $5
		// included, and the record is marked dirty.
		marc.renumberLocal600TagsTo690();
		assertTrue(marc.isDirty());

		assertNull(marc.getTag(600));
		assertNotNull(marc.getTag(690));
		tag2 = (SubfieldTag) marc.getTag(690);
		assertEquals('1', tag2.getFirstIndicator());
		assertEquals('2', tag2.getSecondIndicator());
		assertNotNull(tag2.getSubfield('a'));
		assertNotNull(tag2.getSubfield('b'));
		assertNotNull(tag2.getSubfield('5'));


		// Clears the 690 so the next case starts with no 690 present.
		marc.deleteTag(690);
		marc.addTag(BibMarc.createNewSubFieldTag(
			600, '1', '2',
			new Subfield[] {
				new Subfield('a', "Subject"),
				new Subfield('b', "More Data") }));

		// Reset so the dirty flag reflects only the renumber call below.
		marc.setDirty(false);
		marc.renumberLocal600TagsTo690();
		// A 600 without $5 is left as a 600, and the record stays clean.
		assertFalse(marc.isDirty());


		// Removes the unrenumbered 600 left by the previous case.
		marc.deleteTag(600);
		marc.addTag(BibMarc.createNewSubFieldTag(
			600, '1', '2',
			new Subfield[] {
				new Subfield('a', "Subject"),
				new Subfield('b', "More Data"),
				new Subfield('5', "Destiny(101)")
			}));
		marc.addTag(BibMarc.createNewSubFieldTag(
			690, '1', '2',
			new Subfield[] {
				new Subfield('a', "Subject"),
				new Subfield('b', "More Data"),
				new Subfield('5', "Destiny(101)")
			}));

		marc.setDirty(false);
		marc.renumberLocal600TagsTo690();
		// The 600 with $5 is still renumbered, and the record is marked dirty, even though an
		// identical 690 already exists.
		assertTrue(marc.isDirty());
		assertEquals(0, marc.getAllTags(600).size());
		// The renumbered tag does not become a second 690; only one 690 remains.
		assertEquals(1, marc.getAllTags(690).size());
	} // testRenumberLocal600TagsTo690()


	public void testGetUniversalDiscoveryMarcBytes() throws Exception
	{
		final String TITLE = RandomHelper.getChars(100);
		final String AUTHOR = RandomHelper.getChars(25);
		final String COPY = RandomHelper.getChars(10);
		final String SUBJECT = RandomHelper.getChars(50);

		byte[] marcBytes;
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
		marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
		marc.addTag(marc.createSubfieldTag(690, ' ', ' ', 'a', SUBJECT));

		marcBytes = marc.getUniversalDiscoveryMarcBytes();
		assertNotNull(marcBytes);

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		// Four tags go in but only two directory entries come out, so the export drops two of
		// them. The random data only has to fill the fields.
		assertEquals("Directory size", 2, dir.size());
	} // testGetUniversalDiscoveryMarcBytes()


	public void testGetUniversalDiscoveryMarcBytes_Handles040Tag() throws Exception
	{
		final String TITLE = RandomHelper.getChars(100);
		final String AUTHOR = RandomHelper.getChars(25);
		final String COPY = RandomHelper.getChars(10);
		final String SUBJECT = RandomHelper.getChars(50);

		byte[] marcBytes;
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
		marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
		marc.addTag(marc.createSubfieldTag(690, ' ', ' ', 'a', SUBJECT));

		marcBytes = marc.getUniversalDiscoveryMarcBytes();
		assertNotNull(marcBytes);
		// The exported bytes are parsed back so the output can be inspected tag by tag.
		BibMarc result = new BibMarc(2);
		result.initialize(marcBytes);
		List<Tag> tags = result.getAllTags(40);
		// An 040 holding only $a is dropped entirely rather than emitted empty.
		assertEquals("If no e subfield then don't return the tag", 0, tags.size());

		// test record with a, b, c, d and e subfields
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield[] {
				new Subfield('a', "a subfield"),
				new Subfield('b', "b subfield"),
				new Subfield('c', "c subfield"),
				new Subfield('d', "d subfield"),
				new Subfield('e', "e subfield")
		}));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marcBytes = marc.getUniversalDiscoveryMarcBytes();
		assertNotNull(marcBytes);
		result = new BibMarc(2);
		result.initialize(marcBytes);
		tags = result.getAllTags(40);
		// Only $e survives from the 040; $a through $d are removed.
		assertEquals("Only return the e subfield", 1, tags.size());
		SubfieldTag sTag = (SubfieldTag) tags.get(0);
		List<Subfield> subfields = sTag.getAllSubfields();
		assertEquals("Only 1 e", 1, subfields.size());
		assertEquals("Should be the e subfield", 'e', subfields.get(0).getCode());
		assertEquals("Should be the e subfield", "e subfield", subfields.get(0).getData());

		// test with a record with multiple e subfields out of code order
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield[] {
				new Subfield('a', "a subfield"),
				new Subfield('e', "e subfield 1"),
				new Subfield('b', "b subfield"),
				new Subfield('c', "c subfield"),
				new Subfield('d', "d subfield"),
				new Subfield('e', "e subfield 2"),
		}));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marcBytes = marc.getUniversalDiscoveryMarcBytes();
		assertNotNull(marcBytes);
		result = new BibMarc(2);
		result.initialize(marcBytes);
		tags = result.getAllTags(40);
		assertEquals("Only return the e subfields", 1, tags.size());
		sTag = (SubfieldTag) tags.get(0);
		subfields = sTag.getAllSubfields();
		// Both $e subfields are kept in their input order, and the subfields between them are
		// removed.
		assertEquals("2 e's", 2, subfields.size());
		assertEquals("Should be the e subfield", 'e', subfields.get(0).getCode());
		assertEquals("Should be the e subfield", "e subfield 1", subfields.get(0).getData());
		assertEquals("Should be the e subfield", 'e', subfields.get(1).getCode());
		assertEquals("Should be the e subfield", "e subfield 2", subfields.get(1).getData());

		// 040 is non-repeatable, but a badly cataloged record may hold more than one;
		// only one 040 tag is expected back
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield[] {
				new Subfield('a', "a subfield"),
				new Subfield('c', "c subfield"),
		}));
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('e', "40 tag is non repeatable")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marcBytes = marc.getUniversalDiscoveryMarcBytes();
		assertNotNull(marcBytes);
		result = new BibMarc(2);
		result.initialize(marcBytes);
		tags = result.getAllTags(40);
		// Only the second 040 has an $e, and the single tag that comes back holds just that $e.
		assertEquals("Bad cataloged record, only return 1 of the 40 tags", 1, tags.size());
		sTag = (SubfieldTag) tags.get(0);
		subfields = sTag.getAllSubfields();
		assertEquals("Only 1 e", 1, subfields.size());
		assertEquals("Should be the e subfield", 'e', subfields.get(0).getCode());
		assertEquals("Should be the e subfield", "40 tag is non repeatable", subfields.get(0).getData());

	} // testGetUniversalDiscoveryMarcBytes_Handles040Tag()


	/**
	 * Naive search for pattern as a contiguous run inside data, trying every start offset. An
	 * empty pattern never enters the inner loop, so it returns false, not true.
	 */
	private boolean contains(byte[] data, byte[] pattern)
	{
		int nextPattern = 0;
		int dataLength = data.length;
		int patternLength = pattern.length;

		// nextPattern is reset in the update clause, so a partial match at one offset never
		// carries over to the next offset.
		for(int i = 0; i < dataLength; i++, nextPattern = 0)
		{
			// The bound on i + nextPattern stops a match from running past the end of data. With
			// data {0,1,2,3,4} and pattern {0,1,2,3,4,0}, five bytes match, then index 5 fails the
			// bound and the result is false.
			while(nextPattern < patternLength &&
				  i + nextPattern < dataLength &&
				  data[i + nextPattern] == pattern[nextPattern])
			{
				nextPattern++;
				// Success is declared only once every pattern byte has matched, so the loop can
				// simply end on a mismatch.
				if (nextPattern == patternLength)
				{
					return true;
				}
			} // while more things to check ....
		} // for each offset into data
		return false;
	} // contains(*)

	public void testContains() throws Exception
	{
		byte[] data = new byte[] { 0, 1, 2, 3, 4 };

		byte[] find1 = new byte[] { 0 };
		byte[] find2 = new byte[] { 2 };
		byte[] find3 = new byte[] { 4 };
		byte[] find4 = new byte[] { 8 };

		byte[] find5 = new byte[] { 0, 1 };
		byte[] find6 = new byte[] { 1, 2, 3 };
		byte[] find7 = new byte[] { 3, 4 };
		byte[] find8 = new byte[] { 0, 1, 2, 3, 4 };
		byte[] find9 = new byte[] { 16, 0, 0, 0, 0 };
		byte[] find10 = new byte[] { 16, 0, 0, 0, 0, 0 };
		byte[] find11 = new byte[] { 0, 1, 2, 3, 4, 0 };
		byte[] find12 = new byte[] { 17, 18 };

		assertTrue("start", contains(data, find1));
		assertTrue("middle", contains(data, find2));
		assertTrue("end", contains(data, find3));
		assertFalse("not-found", contains(data, find4));

		assertTrue("start", contains(data, find5));
		assertTrue("middle", contains(data, find6));
		assertTrue("end", contains(data, find7));

		assertTrue("exact match of all data", contains(data, find8));

		assertFalse("same length pattern as data; no match", contains(data, find9));
		assertFalse("pattern longer than data; no match", contains(data, find10));
		assertFalse("pattern longer than data; pattern bytes do match data up to data.length", contains(data, find11));
		assertFalse("pattern length less than data; no match", contains(data, find12));
	} // testContains(*)

	public void testGetUniversalDiscoveryMarcBytes_allTags() throws Exception
	{
		byte[] marcBytes;
		final String DATA = "TAGVALUE";

		BibMarc marc = new BibMarc();
		// tags less than 10 are fixed tags not subfield tags, so record will be built differently
		marc.setCharacterCodingScheme(' ');
		for (int i = 1; i < 10; i++)
		{
			String data = StringHelper.makeSortKeyWithMaxPadding(Integer.toString(i), 3);
			// Tags 1 to 9 take plain data with no indicators or subfields. The marker suffix still
			// lets contains find them.
			marc.addTag(marc.createFixedTag(i, DATA + data));
		}

		// build tags 10 to 999, put the tag's number in the tag data
		// so we can check for them later as needed
		for (int i = 10; i < 1000; i++)
		{
			String data = StringHelper.makeSortKeyWithMaxPadding(Integer.toString(i), 3);
			// tag 40 needs an e subfield
			if (i == 40)
			{
				// The 040 test shows that an 040 without $e is dropped entirely. The $e lets tag
				// 40 be checked for inclusion like every other tag.
				marc.addTag(marc.createSubfieldTag(i, ' ', ' ', 'e', DATA + data));

			}
			else
			{
				marc.addTag(marc.createSubfieldTag(i, ' ', ' ', 'a', DATA + data));
			}
		}

		marcBytes = marc.getUniversalDiscoveryMarcBytes();
		assertNotNull(marcBytes);

		// compare tags that should be on the new record with the array of tags we want removed
		boolean[] tagInclusion = new boolean[1000];
		tagInclusion[0] = false; // unused, so array index and tag numbers line up
		// make all true
		for (int i = 1; i <= 999; i++)
		{
			tagInclusion[i] = true;
		}
		// set the tags we want removed to false
		for (int i = 0; i < BibMarc.universalDiscoveryTagsToRemove.length; i++)
		{
			tagInclusion[BibMarc.universalDiscoveryTagsToRemove[i]] = false;
		}

		// now make sure the new assembled record includes the correct tags
		for (int i=1; i <= 999; i++)
		{
			// Built with the same helper as the tag data, so the search bytes equal what was
			// stored. No marker may be a prefix of another tag's marker, or an excluded tag could
			// be reported as present inside an included one.
			byte[] test = (DATA + StringHelper.makeSortKeyWithMaxPadding(Integer.toString(i), 3)).getBytes("UTF-8");
			if (tagInclusion[i])
			{
				assertTrue("tag " + i + " should have been included", contains(marcBytes, test));
			}
			else
			{
				assertFalse("tag " + i + " should have been excluded", contains(marcBytes, test));
			}
		}

		List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
		// One directory entry per kept tag. Tags 1 to 999 were added, so with, say, 40 removed
		// tags, 959 remain. This count holds only if the remove list has no duplicates and no 0.
		assertEquals("Directory size", 999-BibMarc.universalDiscoveryTagsToRemove.length, dir.size());
	} // testGetUniversalDiscoveryMarcBytes_allTags()

	public void testGetAllSubjectTagsForSite_UniversalDiscovery() throws Exception
	{
		long SITE_ID_A = 100L;
		long SITE_ID_B = 200L;

		BibMarc marc = new BibMarc();

		// A record with no tags must give an empty list, not null, for a null site and for each site
		// ID.
		List<Tag> tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(null);
		assertEquals("number of tags", 0, tagList.size());

		tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_A);
		assertEquals("number of tags", 0, tagList.size());

		tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_B);
		assertEquals("number of tags", 0, tagList.size());

		// ------- add tags
		for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++)
		{
			int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
			// General subject tags carry no $5 subfield, so they count as shared by every site.
			marc.addEditSubfieldTag(theTagNumber, '0', '0', 'a', "SUBJECT " + theTagNumber);
		}

		int theNumberOfSiteSpecificTags_A = 0;
		int theNumberOfSiteSpecificTags_B = 0;
		List<Integer> tagNumbers_A = new ArrayList<Integer>();
		List<Integer> tagNumbers_B = new ArrayList<Integer>();

		for (int i = 0; i < BibMarc.MARC_SITE_SPECIFIC_SUBJECT_TAGS.length; i++)
		{
			int theTagNumber = BibMarc.MARC_SITE_SPECIFIC_SUBJECT_TAGS[i];
			long theSiteID = 0;
			// Divisibility by 3 splits the site-specific tags into two disjoint sets, one per site. The
			// lists keep insertion order because the verification expects that order.
			if (theTagNumber % 3 == 0)
			{
				theSiteID = SITE_ID_A;
				theNumberOfSiteSpecificTags_A++;
				tagNumbers_A.add(Integer.valueOf(theTagNumber));
			}
			else
			{
				theSiteID = SITE_ID_B;
				theNumberOfSiteSpecificTags_B++;
				tagNumbers_B.add(Integer.valueOf(theTagNumber));
			}
			List subs = new ArrayList();
			subs.add(new Subfield('a', "SUBJECT_" + theSiteID + " " + theTagNumber));
			// Site A and site B tags differ only in this $5 value and in the $a text, so the site filter
			// below must tell sites apart by this data.
			subs.add(new Subfield('5', "Destiny(" + theSiteID + ")"));
			SubfieldTag tag = new BibMarc().createSubfieldTag(theTagNumber, ' ', ' ', subs);
			marc.addTag(tag);
		}


		// ------- verify
		tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(null);
		// With a null site, only the general subject tags come back and every site-specific tag is
		// left out.
		assertEquals("number of tags", BibMarc.MARC_SUBJECT_TAGS.length, tagList.size());
		for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++)
		{
			Tag theTag = tagList.get(i);
			int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
			assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
			assertEquals("tag displayable at index " + i, "SUBJECT " + theTagNumber, theTag.getDisplayable());
		}

		tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_A);
		// Expected layout: all general subject tags first, in MARC_SUBJECT_TAGS order, then only this
		// site's tags in the order they were added. The other site's tags must not appear.
		assertEquals("number of tags", BibMarc.MARC_SUBJECT_TAGS.length + theNumberOfSiteSpecificTags_A, tagList.size());
		for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++)
		{
			Tag theTag = tagList.get(i);
			int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
			assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
			assertEquals("tag displayable at index " + i, "SUBJECT " + theTagNumber, theTag.getDisplayable());
		}
		for (int i = 0; i < theNumberOfSiteSpecificTags_A; i++)
		{
			Tag theTag = tagList.get(i + BibMarc.MARC_SUBJECT_TAGS.length);
			int theTagNumber = tagNumbers_A.get(i).intValue();
			assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
			// The "SUBJECT_100" literal repeats the SITE_ID_A value, so change both together. Likewise
			// "SUBJECT_200" repeats SITE_ID_B.
			assertEquals("tag displayable at index " + i, "SUBJECT_100 " + theTagNumber, theTag.getDisplayable());
		}

		tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_B);
		assertEquals("number of tags", BibMarc.MARC_SUBJECT_TAGS.length + theNumberOfSiteSpecificTags_B, tagList.size());
		for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++)
		{
			Tag theTag = tagList.get(i);
			int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
			assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
			assertEquals("tag displayable at index " + i, "SUBJECT " + theTagNumber, theTag.getDisplayable());
		}
		for (int i = 0; i < theNumberOfSiteSpecificTags_B; i++)
		{
			Tag theTag = tagList.get(i + BibMarc.MARC_SUBJECT_TAGS.length);
			int theTagNumber = tagNumbers_B.get(i).intValue();
			assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
			assertEquals("tag displayable at index " + i, "SUBJECT_200 " + theTagNumber, theTag.getDisplayable());
		}
	}

	public void testUpdateBibSubTypeForAudiobooks() throws Exception
	{
		// Random text shows the outcome depends only on the 856 URL and the material type.
		final String TITLE = RandomHelper.getChars(100);
		final String AUTHOR = RandomHelper.getChars(25);
		final String COPY = RandomHelper.getChars(10);
		final String MATCH_URL = "http://des.axis360qa.baker-taylor.com/Title?itemid=0012407440";
		// This URL differs from MATCH_URL only by one extra letter in the host name, so the match
		// depends on the host.
		final String NON_MATCH_URL = "http://des.axis360qa.bakker-taylor.com/Title?itemid=0012407440";
		BibMarc marc;
		List list;
		SubfieldTag tag;
		Subfield subfield;

		marc = new BibMarc(16);
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
		marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
		marc.addTag(marc.createSubfieldTag(856, ' ', ' ', 'u', MATCH_URL));

		// A matching 856 $u on a type 16 record sets the subtype and adds one 926 tag with the same
		// text in $b. The material type stays unchanged.
		marc.updateBibSubTypeForAudiobooks();
		assertEquals("Subtype should be audiobook", "Audiobook - Digital", marc.getBibSubType());
		assertEquals("bibtype should still be non-musical sound", 16, marc.getMaterialType());
		list = marc.getAllTags(926);
		assertEquals("Should now have a 926 tag", 1, list.size());
		tag = (SubfieldTag)list.get(0);
		subfield = tag.getSubfield('b');
		assertEquals("926 should be audiobook", "Audiobook - Digital", subfield.getData());

		marc = new BibMarc(16);
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
		marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
		marc.addTag(marc.createSubfieldTag(856, ' ', ' ', 'u', NON_MATCH_URL));

		marc.updateBibSubTypeForAudiobooks();
		assertNull("Subtype should be null", marc.getBibSubType());
		assertEquals("bibtype should still be non-musical sound", 16, marc.getMaterialType());
		list = marc.getAllTags(926);
		assertEquals("Should have no 926 tags", 0, list.size());

		// Same record as the first case but with material type 14. No subtype and no 926 show that the
		// material type also gates the update.
		marc = new BibMarc(14);
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
		marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
		marc.addTag(marc.createSubfieldTag(856, ' ', ' ', 'u', MATCH_URL));

		marc.updateBibSubTypeForAudiobooks();
		assertNull("Subtype should be null", marc.getBibSubType());
		assertEquals("bibtype should still be non-musical sound", 14, marc.getMaterialType());
		list = marc.getAllTags(926);
		assertEquals("Should have no 926 tags", 0, list.size());
	}

	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		final String[] testCaseName = new String[] { BibMarcTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no tests, so this branch is always taken.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(BibMarcTest.class);
		}
		return newSuite;
	}
}

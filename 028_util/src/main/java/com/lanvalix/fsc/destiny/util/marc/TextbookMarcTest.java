/*
 * Tests how TextbookMarc and TextbookMarcVO turn textbook data into MARC tags and back. One group
 * copies a fully filled value object into a record and checks each field, either on the tags it
 * lands in or after reading it back through getVO(). Other tests build a record from single tags
 * or description setters and check the derived author, publisher, vendor, state program and
 * upper-cased keyword getters. The last tests cover the value object's ISBN list: invalid entries
 * are rejected, duplicates are dropped and the order survives a round trip. Each test builds its
 * own objects, so tests share no state and can run in any order.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TextbookMarcTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public TextbookMarcTest(String name)
	{
		super(name);
	}

	protected void setUp()
		throws Exception
	{
		super.setUp();
	}

	protected void tearDown()
		throws Exception
	{
		super.tearDown();
	}

	/**
	 * Round trip: every field is filled in, turned into a TextbookMarc, then read back with
	 * getVO() and compared one by one. This proves each field survives the trip through MARC tags,
	 * not just that it was stored.
	 */
	public void testGetVO()
		throws Exception
	{
		TextbookMarcVO vo = new TextbookMarcVO();
		vo.setTitle("The Red Apple");
		vo.setSubtitle("A Journey of Fruit");
		vo.setResponsibility("Doe, John");
		vo.setEdition("First");
		vo.setCopyright("c. 1995");
		// The ISBN and EAN come from RandomHelper, so the expected values differ on each run and
		// are only compared against the value object that supplied them.
		vo.addIsbn(RandomHelper.getISBN());
		vo.setMaterialType(3);
		vo.setGradeLevelFrom("1st");
		vo.setGradeLevelTo("12th");
		vo.setTextType("British");
		vo.setPublisherName("Sample Enterprises");
		vo.setPublisherCatalogNum("145");
		vo.setVendorName("Example Discount Books");
		vo.setVendorCatalogNum("584851");
		vo.setReplacementPrice(new Long(125));
		vo.setNote("This is a note");
		vo.setTextID("854 ENG");
		vo.setStateAdopted("IL");
		vo.setDistrictAdopted("01/02/1996");
		vo.setAdoptionEnds("01/02/2006");
		// The resources list holds one 856 tag with indicators '4' and ' ' and a single 'u'
		// subfield holding the URL; the loop below checks that this shape comes back.
		List<SubfieldTag> resources = new ArrayList<SubfieldTag>();
		List<Subfield> newSubfields = new ArrayList<Subfield>();
		newSubfields.add(new Subfield('u', "www.cnn.com"));
		resources.add(BibSubfieldTag856.createBibSubfieldTag(
			856, 1, 2, '4', ' ',
			newSubfields));
		vo.setResources(resources);
		vo.setBookNumber("1234567890");
		vo.setEan(RandomHelper.getISBN13Digit());
		vo.setAdditionalInfo("AddInfo");

		// A record made with the int constructor and given no price must report null, not zero,
		// for the replacement price.
		TextbookMarc temp = new TextbookMarc(
			2);
		assertNull(temp.getReplacementPrice());
		//Now test TextbookMarc(vo)
		TextbookMarc marc = new TextbookMarc(vo);
		TextbookMarcVO newVO = marc.getVO();

		// The price set on the value object is readable straight from the record, before any
		// conversion back.
		assertEquals(new Long(125), marc.getReplacementPrice());

		assertEquals(vo.getAdditionalInfo(), newVO.getAdditionalInfo());
		assertEquals(vo.getTitle(), newVO.getTitle());
		assertEquals(vo.getSubtitle(), newVO.getSubtitle());
		assertEquals(vo.getResponsibility(), newVO.getResponsibility());
		assertEquals(vo.getEdition(), newVO.getEdition());
		assertEquals(vo.getCopyright(), newVO.getCopyright());
		// Only the first ISBN is compared here; keeping several ISBNs is covered by
		// testMarcHandlesMultipleISBNS.
		assertEquals(vo.getFirstIsbn(), newVO.getFirstIsbn());
		assertEquals(vo.getMaterialType(), newVO.getMaterialType());
		assertEquals(vo.getGradeLevelFrom(), newVO.getGradeLevelFrom());
		assertEquals(vo.getGradeLevelTo(), newVO.getGradeLevelTo());
		assertEquals(vo.getTextType(), newVO.getTextType());
		assertEquals(vo.getPublisherName(), newVO.getPublisherName());
		assertEquals(vo.getPublisherCatalogNum(),
			newVO.getPublisherCatalogNum());
		assertEquals(vo.getVendorName(), newVO.getVendorName());
		assertEquals(vo.getVendorCatalogNum(), newVO.getVendorCatalogNum());
		assertEquals(vo.getReplacementPrice(), newVO.getReplacementPrice());
		assertEquals(vo.getNote(), newVO.getNote());
		assertEquals(vo.getTextID(), newVO.getTextID());
		assertEquals(vo.getStateAdopted(), newVO.getStateAdopted());
		assertEquals(vo.getDistrictAdopted(), newVO.getDistrictAdopted());
		assertEquals(vo.getAdoptionEnds(), newVO.getAdoptionEnds());
		// Each resource read back must have exactly one subfield, 'u', with the URL. If
		// getResources() came back empty the loop would assert nothing.
		Iterator<SubfieldTag> iter = newVO.getResources().iterator();
		SubfieldTag tag;
		while(iter.hasNext())
		{
			tag = iter.next();
			assertEquals(1, tag.getAllSubfields().size());
			assertNotNull(tag.getSubfieldData('u'));
			assertEquals("www.cnn.com", tag.getSubfield('u').getData());
		}
		assertEquals(vo.getBookNumber(), newVO.getBookNumber());
		assertEquals(vo.getEan(), newVO.getEan());
	}

	/**
	 * An empty record yields "" rather than null for both author and sort key.
	 */
	public void testGetAuthor()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		assertEquals("", marc.getAuthor());
		assertEquals("", marc.getAuthorSortKey());
		marc.addTag(marc.createSubfieldTag(100,
			' ', ' ', 'a', "Twain, Mark"));
		// With both a 100 $a and a 245 $c present, the author is taken from 245 $c. The sort key
		// is upper-cased with the comma dropped, e.g. "Roe, Jane" becomes "ROE JANE".
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'c', "Roe, Jane"));
		assertEquals("Roe, Jane", marc.getAuthor());
		assertEquals("ROE JANE", marc.getAuthorSortKey());
	}

	/**
	 * A single 500 $a note becomes exactly one keyword, upper-cased: "Arts and Crafts" gives "ARTS
	 * AND CRAFTS".
	 */
	public void testGetNoteKeywords()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		marc.addTag(marc.createSubfieldTag(
			500, ' ', ' ', 'a', "Arts and Crafts"));
		List<String> noteKeywords = marc.getNoteKeywords();
		assertEquals("Wrong number of keywords", 1, noteKeywords.size());
		assertEquals("Not the Note Description", "ARTS AND CRAFTS", noteKeywords
			.get(0));
	}

	/**
	 * The budget and classification descriptions are also set so the test shows they are not mixed
	 * in; only the subject description comes back, upper-cased.
	 */
	public void testGetTextbookSubjectKeywords()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		marc.setBudgetCategoryDescription("Blah");
		marc.setInstructionalClassificationDescription("Workbook");
		marc.setSubjectDescription("Home Economics");
		String result = marc.getTextbookSubjectKeywords();
		assertEquals("Not the Note Description", "HOME ECONOMICS",
			result);
	}
	
	/**
	 * A 595 $j subfield is present, yet the result is "WORKBOOK". The keyword therefore comes from
	 * the classification description setter, not from that tag.
	 */
	public void testGetInstructionalClassificationKeywords()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		marc.addTag(marc.createSubfieldTag(595, ' ', ' ', 'j', "Arts and Crafts"));
		marc.setBudgetCategoryDescription("Blah");
		marc.setInstructionalClassificationDescription("Workbook");
		marc.setSubjectDescription("Home Economics");
		String result = marc.getInstructionalClassificationKeywords();
		assertEquals("Not the Instructional Classification Description", "WORKBOOK",
			result);
	}
	
	/**
	 * Digits are kept: "Workbook 180" becomes "WORKBOOK 180", not just the word part.
	 */
	public void testGetInstructionalClassificationKeywords_WithNumber()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		marc.addTag(marc.createSubfieldTag(595, ' ', ' ', 'j', "Arts and Crafts"));
		marc.setBudgetCategoryDescription("Blah");
		marc.setInstructionalClassificationDescription("Workbook 180");
		marc.setSubjectDescription("Home Economics");
		String result = marc.getInstructionalClassificationKeywords();
		assertEquals("Not the Instructional Classification Description", "WORKBOOK 180",
			result);
	}
	
	/**
	 * Additional-info keywords are read from the 595 $i subfield and upper-cased; the description
	 * setters do not affect the result.
	 */
	public void testGetAdditionalInfoKeywords()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		marc.addTag(marc.createSubfieldTag(595, ' ', ' ', 'i', "Arts and Crafts"));
		marc.setBudgetCategoryDescription("Blah");
		marc.setInstructionalClassificationDescription("Workbook");
		marc.setSubjectDescription("Home Economics");
		String result = marc.getAdditionalInfoKeywords();
		assertEquals("Not the Note Description", "ARTS AND CRAFTS",
			result);
	}	
	
	/**
	 * Only the budget category description is returned, upper-cased, although the other two
	 * descriptions are set as well.
	 */
	public void testGetBudgetCategoryKeywords()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		marc.setBudgetCategoryDescription("Blah");
		marc.setInstructionalClassificationDescription("Workbook");
		marc.setSubjectDescription("Home Economics");
		String result = marc.getBudgetCategoryKeywords();
		assertEquals("Not the Note Description", "BLAH",
			result);
	}
	
	/**
	 * A 037 tag whose $n is "Vendor" supplies the vendor keyword from its $b, upper-cased.
	 */
	public void testGetVendorKeywords()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		SubfieldTag tag = marc.createSubfieldTag(37, ' ', ' ', 'b', "Arts and Crafts");
		tag.addSubfield(new Subfield('n', "Vendor"));
		marc.addTag(tag);
		marc.setBudgetCategoryDescription("Blah");
		marc.setInstructionalClassificationDescription("Workbook");
		marc.setSubjectDescription("Home Economics");
		String result = marc.getVendorKeywords();
		assertEquals("Not the Note Description", "ARTS AND CRAFTS",
			result);
	}
	
	/**
	 * Same setup as the vendor test, but $n is "Publisher", and getPublisherTBKeywords reads that
	 * tag's $b.
	 */
	public void testPublisherKeywords()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		SubfieldTag tag = marc.createSubfieldTag(37, ' ', ' ', 'b', "Arts and Crafts");
		tag.addSubfield(new Subfield('n', "Publisher"));
		marc.addTag(tag);
		marc.setBudgetCategoryDescription("Blah");
		marc.setInstructionalClassificationDescription("Workbook");
		marc.setSubjectDescription("Home Economics");
		String result = marc.getPublisherTBKeywords();
		assertEquals("Not the Note Description", "ARTS AND CRAFTS",
			result);
	}
	
	/**
	 * The publisher comes only from a 037 tag labelled "Publisher" in $n. A 260 $b and a 037
	 * tagged "Vendor" both leave the result at "".
	 */
	public void testGetAndSetPublisher()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		assertEquals("", marc.getPublisher());
		marc.addTag(marc.createSubfieldTag(260,
			' ', ' ', 'b', "Random House"));
		assertEquals("", marc.getPublisher());
		SubfieldTag tag1 = marc.createSubfieldTag(37,
			' ', ' ', 'b', "Smith, Alex");
		tag1.addSubfield(new Subfield('n',
			"Vendor"));
		marc.addTag(tag1);
		assertEquals("", marc.getPublisher());
		tag1 = marc.createSubfieldTag(37,
			' ', ' ', 'b', "Roe, Jane");
		tag1.addSubfield(new Subfield('n',
			"Publisher"));
		marc.addTag(tag1);
		assertEquals("Roe, Jane", marc.getPublisher());
		// setPublisherName replaces the value read from the tag, so the getter returns the new
		// name.
		marc.setPublisherName("Brown, Sam");
		assertEquals("Brown, Sam", marc.getPublisher());
	}

	/**
	 * Unlike publisher and vendor, a missing state program is null, not "". The value is read from
	 * the 595 $m subfield.
	 */
	public void testGetAndSetStateProgram()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		assertNull(marc.getStateProgram());
		SubfieldTag tag = marc.createSubfieldTag(595,
			' ', ' ', 'b', "Smith, Alex");
		tag.addSubfield(new Subfield('m',
			"State Program 1"));
		marc.addTag(tag);
		assertEquals("State Program 1", marc.getStateProgram());
		// The setter overrides the 595 $m value read earlier.
		marc.setStateProgram("SP 2");
		assertEquals("SP 2", marc.getStateProgram());
	}

	/**
	 * Mirrors the publisher test: a 260 $b is ignored, a 037 tag with $n "Vendor" supplies its $b,
	 * and setVendorName overrides it afterwards.
	 */
	public void testGetAndSetVendor()
		throws Exception
	{
		TextbookMarc marc = new TextbookMarc();
		assertEquals("", marc.getVendor());
		marc.addTag(marc.createSubfieldTag(260,
			' ', ' ', 'b', "Random House"));
		assertEquals("", marc.getVendor());
		SubfieldTag tag1 = marc.createSubfieldTag(37,
			' ', ' ', 'b', "Smith, Alex");
		tag1.addSubfield(new Subfield('n',
			"Vendor"));
		marc.addTag(tag1);
		assertEquals("Smith, Alex", marc.getVendor());
		marc.setVendorName("Brown, Sam");
		assertEquals("Brown, Sam", marc.getVendor());
	}

	/**
	 * Checks where each field of the value object lands in the MARC record built from it, down to
	 * subfield codes and indicators, instead of only reading it back.
	 */
	public void testConstructorWithVO() throws Exception
	{
		TextbookMarcVO vo = new TextbookMarcVO();
		vo.setTitle("The Red Apple");
		vo.setSubtitle("A Journey of Fruit");
		vo.setResponsibility("Doe, John");
		vo.setEdition("First");
		vo.setCopyright("c. 1995");
		vo.addIsbn(RandomHelper.getISBN());
		vo.setMaterialType(3);
		vo.setGradeLevelFrom("1st");
		vo.setGradeLevelTo("12th");
		vo.setTextType("British");
		vo.setPublisherName("Sample Enterprises");
		vo.setPublisherCatalogNum("145");
		vo.setVendorName("Example Discount Books");
		vo.setVendorCatalogNum("584851");
		vo.setReplacementPrice(new Long(125));
		vo.setNote("This is a note");
		vo.setTextID("854 ENG");
		vo.setStateAdopted("IL");
		vo.setDistrictAdopted("01/02/1996");
		vo.setAdoptionEnds("01/02/2006");
		vo.setAdditionalInfo("AddInfo");
		vo.setSubject("Subject Here");

		TextbookMarc marc = new TextbookMarc(vo);

		// Title, subtitle and responsibility share tag 245 as $a, $b and $c, with first indicator
		// '0' and second indicator '4'.
		SubfieldTag tag = (SubfieldTag) marc.getTag(
			245);
		assertEquals(vo.getTitle(), tag.getSubfield('a').getData());
		assertEquals(vo.getSubtitle(), tag.getSubfield('b').getData());
		assertEquals(vo.getResponsibility(), tag.getSubfield('c').getData());
		assertEquals('4', tag.getSecondIndicator());
		assertEquals('0', tag.getFirstIndicator());

		SubfieldTag tag1 = (SubfieldTag) marc.getTag(
			250);
		assertEquals(vo.getEdition(), tag1.getSubfield('a').getData());
		assertEquals(' ', tag1.getSecondIndicator());
		assertEquals(' ', tag1.getFirstIndicator());

		SubfieldTag tag2 = (SubfieldTag) marc.getTag(
			260);
		assertEquals(vo.getCopyright(),
			tag2.getSubfield('c').getData());
		assertEquals(' ', tag2.getSecondIndicator());
		assertEquals(' ', tag2.getFirstIndicator());

		// The ISBN tag is looked up by the number 20, and only the first ISBN is checked in its
		// $a.
		SubfieldTag tag3 = (SubfieldTag) marc.getTag(
			20);
		assertEquals(vo.getFirstIsbn(), tag3.getSubfield('a').getData());
		assertEquals(' ', tag3.getSecondIndicator());
		assertEquals(' ', tag3.getFirstIndicator());

		assertEquals(vo.getMaterialType(), marc.getMaterialType());
		assertEquals(vo.getGradeLevelFrom(), marc.getGradeLevelFrom());
		assertEquals(vo.getGradeLevelTo(), marc.getGradeLevelTo());
		assertEquals(vo.getTextType(), marc.getTextType());
		assertEquals(vo.getTextID(), marc.getTextID());
		assertEquals(vo.getStateAdopted(), marc.getStateAdopted());
		assertEquals(vo.getDistrictAdopted(), marc.getDistrictAdopted());
		assertEquals(vo.getAdoptionEnds(), marc.getAdoptionEnds());
		assertEquals(vo.getAdditionalInfo(), marc.getAdditionalInfo());

		// Publisher and vendor each get their own 037 tag with $a catalog number, $b name and $n
		// label. The label is what getPublisherTag and getVendorTag tell them apart by.
		SubfieldTag tag4 = marc.getPublisherTag();
		assertEquals(vo.getPublisherCatalogNum(),
			tag4.getSubfield('a').getData());
		assertEquals(vo.getPublisherName(), tag4.getSubfield('b').getData());
		assertEquals("Publisher", tag4.getSubfield('n').getData());
		assertEquals(' ', tag4.getSecondIndicator());
		assertEquals(' ', tag4.getFirstIndicator());

		SubfieldTag tag5 = marc.getVendorTag();
		assertEquals(vo.getVendorCatalogNum(),
			tag5.getSubfield('a').getData());
		assertEquals(vo.getVendorName(), tag5.getSubfield('b').getData());
		assertEquals("Vendor", tag5.getSubfield('n').getData());
		assertEquals(' ', tag5.getSecondIndicator());
		assertEquals(' ', tag5.getFirstIndicator());

		// The price is stored as text in 365 $b and parsed with new Long, so 125 must be written
		// as "125". A form such as "125.00" would make the parse throw. $c holds the currency code
		// "USD".
		SubfieldTag tag6 = (SubfieldTag) marc.getTag(
			365);
		assertEquals(vo.getReplacementPrice(),
			new Long(tag6.getSubfield('b').getData()));
		assertEquals("USD",
			tag6.getSubfield('c').getData());
		assertEquals(' ', tag6.getSecondIndicator());
		assertEquals(' ', tag6.getFirstIndicator());

		SubfieldTag tag7 = (SubfieldTag) marc.getTag(
			500);
		assertEquals(vo.getNote(), tag7.getSubfield('a').getData());
		assertEquals(' ', tag7.getSecondIndicator());
		assertEquals(' ', tag7.getFirstIndicator());
		
		// The subject goes to 650 $a, with a blank first indicator and second indicator '4'.
		SubfieldTag tag8 = (SubfieldTag) marc.getTag(650);
		assertEquals(vo.getSubject(), tag8.getSubfield('a').getData());
		assertEquals('4', tag8.getSecondIndicator());
		assertEquals(' ', tag8.getFirstIndicator());
		

	}
	
	/**
	 * A new value object has no first ISBN (null) but does have a list already created, so callers
	 * can iterate it without a null check.
	 */
	public void testAddIsbn() throws Exception
	{
		String ISBN1 = RandomHelper.getISBN();
		String ISBN2 = RandomHelper.getISBN();
		
		TextbookMarcVO vo = new TextbookMarcVO();
		assertNull("should not have any isbns", vo.getFirstIsbn());
		assertNotNull("should have an isbn list created", vo.getIsbns());
		
		vo.addIsbn(ISBN1);
		assertEquals("should have the isbn now", ISBN1, vo.getFirstIsbn());
		
		// null, "", " " and "BOGUS" are all rejected without an exception. Only the two valid
		// ISBNs are kept, in the order they were added.
		vo.addIsbn(null);
		vo.addIsbn("");
		vo.addIsbn(" ");
		vo.addIsbn("BOGUS");
		vo.addIsbn(ISBN2);
		assertEquals("should have 2 isbns", 2, vo.getIsbns().size());
		assertEquals("should have original ISBN as first ISBN", ISBN1, vo.getFirstIsbn());
		assertEquals("should also have second isbn", ISBN2, vo.getIsbns().get(1));
	}
	
	/**
	 * The displayable form of ISBN1, built by the ISBN class, counts as a duplicate of ISBN1, so
	 * the list stays at two and the original string remains first.
	 */
	public void testAddIsbnDedupes() throws Exception
	{
		String ISBN1 = RandomHelper.getISBN();
		String ISBN2 = RandomHelper.getISBN();
		String ISBN_DISPLAYABLE = new ISBN(ISBN1).getDisplayable();
		
		TextbookMarcVO vo = new TextbookMarcVO();
		vo.addIsbn(ISBN1);
		vo.addIsbn(ISBN2);
		assertEquals("should have 2 isbns", 2, vo.getIsbns().size());
		vo.addIsbn(ISBN_DISPLAYABLE);
		assertEquals("should still have 2 isbns", 2, vo.getIsbns().size());
		assertEquals("should have original ISBN as first ISBN", ISBN1, vo.getFirstIsbn());
		assertEquals("should also have second isbn", ISBN2, vo.getIsbns().get(1));
	}
	
	/**
	 * Both ISBNs must survive the trip into a TextbookMarc and back through getVO(), in insertion
	 * order.
	 */
	public void testMarcHandlesMultipleISBNS() throws Exception
	{
		String ISBN1 = RandomHelper.getISBN();
		String ISBN2 = RandomHelper.getISBN();
		
		TextbookMarcVO vo = new TextbookMarcVO();
		vo.addIsbn(ISBN1);
		vo.addIsbn(ISBN2);
		vo.setMaterialType(2);

		TextbookMarc marc = new TextbookMarc(vo);
		TextbookMarcVO newVO = marc.getVO();
		assertNotNull("should have an isbn list created", newVO.getIsbns());
		assertEquals("should have 2 isbns", 2, newVO.getIsbns().size());
		assertEquals("should have original ISBN as first ISBN", ISBN1, newVO.getFirstIsbn());
		assertEquals("should also have second isbn", ISBN2, newVO.getIsbns().get(1));
	}


	/**
	 * Runs DestinyConfigurator.configure() first, then passes this class's name to
	 * DestinyTestRunner so the tests can be run on their own.
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = {
			TextbookMarcTest.class.getName()
		};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * A new TestSuite counts zero test cases, so the branch runs whether or not the test_type
	 * property is set. The suite returned always comes from getSpecificTestMethods.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType!=null || newSuite==null ||newSuite.countTestCases()<1)
		{
			newSuite = getSpecificTestMethods(TextbookMarcTest.class);
		}

		return newSuite;
	}
}

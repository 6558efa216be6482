/*
 * Checks TSquaredResult.parse on inline XML with no server involved, which is why setUp and
 * tearDown only call DestinyTestCase. One test parses a single Textbook and checks that each child
 * element's text reaches the matching TSquaredElement getter, with repeated ISBN elements kept in
 * document order. The other adds an Error element and checks that its text comes back from
 * getErrorMessage.
 */
package com.lanvalix.fsc.destiny.util.tsquared;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TSquaredResultTest extends DestinyTestCase
{
	/**
	 * Public test-type constant with the value "UNIT"; nothing in this class reads it.
	 */
	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	public TSquaredResultTest(String name)
	{
		super(name);
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	public void setUp() throws Exception
	{
		super.setUp();
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testSimpleParse() throws Exception
	{
	    // Besides the checked fields, the XML has elements no assertion reads
	    // (MaterialTypeDescription, BookCategory, BookType, CoverType, State) and loose text
	    // inside Textbook, and it must still parse with no error message.
	    final String TB_MARC_XML = "<Textbooks><Textbook ID=\"497885\">   <MaterialType>2</MaterialType>   <MaterialTypeDescription>Book (monograph)</MaterialTypeDescription>   <BookNumber>497885</BookNumber>   <BookCategory>Textbook</BookCategory>   <BookType>Textbook</BookType>   <CoverType>Cloth</CoverType>   <Title>Title String</Title>   <Edition>10</Edition>   <Author>MORRIS</Author>   <ISBN>0134361040</ISBN>   <ISBN>9780471228769</ISBN>   <EAN>9780134361048</EAN>   <CopyrightYear>1999</CopyrightYear><Publisher>PRENTICE HALL</Publisher><Subject>SOCL</Subject><NetPrice>59</NetPrice><GradeLow>AP</GradeLow><GradeHigh>AP</GradeHigh><State>NV</State><Adopted>2005</Adopted><Dropped>2011</Dropped><DroppedExtend>0</DroppedExtend>Only used if value is ></Textbook></Textbooks>";
	    TSquaredResult result = TSquaredResult.parse(TB_MARC_XML);
	    assertNull("Should not have an error", result.getErrorMessage());
	    List list = result.getTextbooks();
	    assertNotNull("Should have a result list", list);
	    assertEquals("incorrect hit count",1,list.size());
	    TSquaredElement elem = (TSquaredElement)list.get(0);
	    // The MaterialType text "2" is returned as an int, while every other field stays a string.
	    assertEquals("materialType",2,elem.getMaterialType());
	    assertEquals("bookNumber","497885",elem.getBookNumber());
	    assertEquals("title","Title String",elem.getTitle());
	    assertEquals("edition","10",elem.getEdition());
	    assertEquals("author","MORRIS",elem.getAuthor());
	    // Both ISBN elements are kept, in document order: the 10-digit one first, then the
	    // 13-digit one.
	    List<String> isbns = elem.getIsbnAsList();
	    assertEquals(2, isbns.size());
	    assertEquals("isbn","0134361040",isbns.get(0));
	    assertEquals("isbn","9780471228769",isbns.get(1));
	    assertEquals("ean","9780134361048",elem.getEan());
	    assertEquals("copyrightYear","1999",elem.getCopyrightYear());
	    assertEquals("publisher","PRENTICE HALL",elem.getPublisher());
	    // The price getter returns the NetPrice text unchanged, "59" with no decimal part.
	    assertEquals("price","59",elem.getPrice());
	    assertEquals("gradeLow","AP",elem.getGradeLow());
	    assertEquals("gradeHigh","AP",elem.getGradeHigh());
	    assertEquals("adopted","2005",elem.getAdopted());
	    assertEquals("dropped","2011",elem.getDropped());
	    // A DroppedExtend of "0" is kept as given rather than being treated as absent.
	    assertEquals("droppedExtend","0",elem.getDroppedExtend());
	    assertEquals("subject","SOCL",elem.getSubject());
	}

	public void testErrorIntercept() throws Exception
	{
        // The same textbook data followed by an Error element after the Textbook; only the error
        // text is asserted.
        final String TB_MARC_XML = "<Textbooks><Textbook ID=\"497885\">   <MaterialType>2</MaterialType>   <BookNumber>497885</BookNumber>   <BookCategory>Textbook</BookCategory>   <BookType>Textbook</BookType>   <CoverType>Cloth</CoverType>   <Title>Title String</Title>   <Edition>10</Edition>   <Author>MORRIS</Author>   <ISBN>0134361040</ISBN>   <EAN>9780134361048</EAN>   <CopyrightYear>1999</CopyrightYear><Publisher>PRENTICE HALL</Publisher><Subject>SOCL</Subject><NetPrice>59</NetPrice><GradeLow>AP</GradeLow><GradeHigh>AP</GradeHigh><State>NV</State><Adopted>2005</Adopted><Dropped>2011</Dropped><DroppedExtend>0</DroppedExtend>Only used if value is ></Textbook><Error>This is an error Message</Error></Textbooks>";
        TSquaredResult result = TSquaredResult.parse(TB_MARC_XML);
        assertEquals("Should have an error", "This is an error Message", result.getErrorMessage());
	}
	
	public static void main(String[] args) throws Exception
	{
		// Logging is configured before the runner starts this class's tests.
		DestinyConfigurator.configure();

		String testCaseName[] = { (TSquaredResultTest.class.getName()) };

		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
			String testType = System.getProperty("test_type");

			TestSuite newSuite = new TestSuite();

	        // A freshly built TestSuite is never null and holds no tests, so the suite always
	        // comes from getSpecificTestMethods.
	        if ((testType != null) || (newSuite == null) || newSuite.countTestCases() < 1)
	        {
	        	newSuite = DestinyTestCase.getSpecificTestMethods(TSquaredResultTest.class);
	        }

			return newSuite;
	}
}

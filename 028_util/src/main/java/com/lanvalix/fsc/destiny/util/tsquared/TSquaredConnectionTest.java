/*
 * Tests TSquaredConnection in two ways: a title search through a MockTSquaredServer made for each
 * test, and direct conversion of a TSquaredElement into a TextbookMarc through the static
 * createTextbookMARCFromXML. The conversion tests fill an element through its setters, convert it,
 * and check the resulting TextbookMarcVO, the material type and the 650 tag. getValidElement and
 * getTBMarcVO let testValidnessOfMarc spoil one field at a time on an otherwise valid element. The
 * assertions record which bad inputs become null, which are kept as given, and which make
 * conversion throw.
 */
package com.lanvalix.fsc.destiny.util.tsquared;

import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Marc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

public class TSquaredConnectionTest extends DestinyTestCase
{
	/**
	 * Public test-type constant with the value "UNIT"; nothing in this class reads it.
	 */
	public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Only testSimpleSearch loads data into it, but setUp and tearDown start and stop one around
     * every test.
     */
    private MockTSquaredServer server = null;
    
	public TSquaredConnectionTest(String name)
	{
		super(name);
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	public void setUp() throws Exception
	{
		super.setUp();
		this.server = new MockTSquaredServer();
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	public void tearDown() throws Exception
	{
		try
		{
            // A failure to stop is only printed, so super.tearDown still runs; the pause separates
            // this server's shutdown from the next test's setUp.
            server.stopServer();
            Thread.sleep(1000);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		server = null;
		
		super.tearDown();
	}

	public void testSimpleSearch() throws Exception
	{
	    TSquaredConnection conn = null;
	    final String TITLE = "Math 101";
	    TextbookMarc tmp = new TextbookMarc();
	    tmp.addTag(tmp.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
	    // The single record, built with only a 245 $a title, becomes the whole mock data set.
	    server.replaceMockData(new Object[]{tmp.getVO()});
	    try
	    {
	        conn = new TSquaredConnection("6500000");
	        Collection c = conn.getMarcRecords(new Integer(2), 0, TITLE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
	        // there should only be 1 textbook returned
	        Assert.assertEquals("Should have only gotten 1 title match", 1, c.size());
	        Iterator itr = c.iterator();
	        Marc marc = (Marc)itr.next();
	        Assert.assertEquals("Should be correct record", TITLE, marc.getTag(245).getDisplayable());
	    }
	    finally
	    {
	    }
	}
	
	/**
	 * Given a TSquaredElement, this should return a valid Marc Record (via TextbookMarc)
	 * @throws Exception
	 */
	public void testResultToMarc() throws Exception
	{
	    TSquaredElement element = new TSquaredElement();
	    element.setAdopted("1972");
	    element.setAuthor("Joe Author");
	    element.setBookNumber("123");
	    element.setCopyrightYear("1999");
	    element.setDropped("1966");
	    // DroppedExtend 1967 is later than Dropped 1966, and the asserted adoption end is 1967;
	    // the next test, with 1963, keeps 1966.
	    element.setDroppedExtend("1967");
	    element.setEan(RandomHelper.getChars(15));
	    element.setEdition("3rd");
	    element.setGradeHigh("HI");
	    element.setGradeLow("LO");
	    String ISBN1 = RandomHelper.getISBN10Digit();
	    String ISBN2 = RandomHelper.getISBN13Digit();
	    // setIsbn appends rather than replaces: the 10-digit ISBN becomes the first ISBN and the
	    // 13-digit one sits at index 1 of getIsbns.
	    element.setIsbn(ISBN1);
	    element.setIsbn(ISBN2);
	    element.setMaterialType(2);
	    element.setPrice("399.00");
	    element.setPublisher("McGraw Hill");
	    element.setTitle("Joe Title");
	    element.setSubject("ENGL");
	    TextbookMarc tm = TSquaredConnection.createTextbookMARCFromXML(element);
	    // The subject is expected in a 650 tag with a blank first indicator, second indicator '4'
	    // and the subject code in $a.
	    BibSubfieldTag tag650 = (BibSubfieldTag)tm.getTag( 650 );
	    assertNotNull("650 tag should exist", tag650 );
	    assertEquals(' ', tag650.getFirstIndicator() );
	    assertEquals('4', tag650.getSecondIndicator() );
	    assertEquals("Subject","ENGL",tag650.getSubfieldData('a'));
	    TextbookMarcVO vo = tm.getVO();
	    assertEquals("1972", vo.getStateAdopted());
	    assertEquals("Joe Author", vo.getResponsibility());
	    assertEquals("123", vo.getBookNumber());
	    assertEquals("1999", vo.getCopyright());
	    assertEquals("1967", vo.getAdoptionEnds());
	    assertEquals(element.getEan(), vo.getEan());
	    assertEquals("3rd", vo.getEdition());
	    assertEquals("HI", vo.getGradeLevelTo());
	    assertEquals("LO", vo.getGradeLevelFrom());
	    assertEquals(ISBN1, vo.getFirstIsbn());
	    assertEquals(ISBN2, (String)vo.getIsbns().get(1));
	    assertEquals(2, tm.getMaterialType());
	    // "399.00" comes back as 39900, so the price is stored in hundredths.
	    assertEquals(new Long(39900), vo.getReplacementPrice());
	    assertEquals("McGraw Hill", vo.getPublisherName());
	    assertEquals("Joe Title", vo.getTitle());
	    assertEquals("Subject", "ENGL", vo.getSubject());
	    // Conversion sets the subject text but leaves the subject ID null.
	    assertEquals("SubjectID not defined yet", null, vo.getSubjectID());
	}
	
	public void testResultToMarcKeepsDroppedDate() throws Exception
	{
	    TSquaredElement element = new TSquaredElement();
	    element.setAdopted("1972");
	    element.setAuthor("Joe Author");
	    element.setBookNumber("123");
	    element.setCopyrightYear("1999");
	    element.setDropped("1966");
	    // DroppedExtend 1963 is earlier than Dropped 1966, and the asserted adoption end stays
	    // 1966.
	    element.setDroppedExtend("1963");
	    element.setEan(RandomHelper.getChars(13));
	    element.setEdition("3rd");
	    element.setGradeHigh("HI");
	    element.setGradeLow("LO");
	    element.setIsbn(RandomHelper.getISBN10Digit());
	    // 17 is accepted here, while 0 and 18 make conversion throw in testValidnessOfMarc.
	    element.setMaterialType(17);
	    element.setPrice("399.00");
	    element.setPublisher("McGraw Hill");
	    element.setTitle("Joe Title");
	    TextbookMarc tm = TSquaredConnection.createTextbookMARCFromXML(element);
	    TextbookMarcVO vo = tm.getVO();
	    assertEquals("1966", vo.getAdoptionEnds());
	    assertEquals(17, tm.getMaterialType());
	}
	
	public void testReplacementPriceLocaleMisMatch() throws Exception
	{
	    TSquaredElement element = new TSquaredElement();
	    element.setAdopted("1972");
	    element.setAuthor("Joe Author");
	    element.setBookNumber("123");
	    element.setCopyrightYear("1999");
	    element.setDropped("1966");
	    element.setDroppedExtend("1963");
	    element.setEan(RandomHelper.getChars(13));
	    element.setEdition("3rd");
	    element.setGradeHigh("HI");
	    element.setGradeLow("LO");
	    element.setIsbn(RandomHelper.getISBN10Digit());
	    element.setMaterialType(17);
	    // A comma as the decimal mark does not parse as a price, and the replacement price is
	    // expected to be null rather than a wrong amount.
	    element.setPrice("399,00");
	    element.setPublisher("McGraw Hill");
	    element.setTitle("Joe Title");
	    TextbookMarc tm = TSquaredConnection.createTextbookMARCFromXML(element);
	    TextbookMarcVO vo = tm.getVO();
	    assertNull("Replacement Price is not null " + vo.getReplacementPrice(), vo.getReplacementPrice());
	    assertEquals(17, tm.getMaterialType());
	}
	/**
	 * Baseline element that converts without error: one 10-digit ISBN, material type 17, price
	 * "399.00", and DroppedExtend earlier than Dropped, so the adoption end is 1966.
	 */
	private TSquaredElement getValidElement()
	{
        TSquaredElement element = new TSquaredElement();
        element.setAdopted("1972");
        element.setAuthor("Joe Author");
        element.setBookNumber("123");
        element.setCopyrightYear("1999");
        element.setDropped("1966");
        element.setDroppedExtend("1963");
        element.setEan(RandomHelper.getChars(11));
        element.setEdition("3rd");
        element.setGradeHigh("HI");
        element.setGradeLow("LO");
        element.setIsbn(RandomHelper.getISBN10Digit());
        element.setMaterialType(17);
        element.setPrice("399.00");
        element.setPublisher("McGraw Hill");
        element.setTitle("Joe Title");
        
        return element;
	}
	
	/**
	 * Converts through the same static entry point as the other tests and returns only the value
	 * object; conversion exceptions pass through to the caller.
	 */
	private TextbookMarcVO getTBMarcVO(TSquaredElement element) throws Exception
	{
        TextbookMarc tm = TSquaredConnection.createTextbookMARCFromXML(element);
        return tm.getVO();
	}
	public void testValidnessOfMarc() throws Exception
	{
	    TSquaredElement element;
	    TextbookMarcVO vo;
	    
	    //Invalid State Adopted Date
	    element = getValidElement();
	    // A non-numeric adoption year is dropped to null rather than failing the conversion.
	    element.setAdopted("YAJKAK");
	    vo = getTBMarcVO(element);
	    assertNull(vo.getStateAdopted());
	    
	    //Invalid Copyright Year
	    element = getValidElement();
	    element.setCopyrightYear("klsadfjklsdfj");
	    vo = getTBMarcVO(element);
	    assertNull(vo.getCopyright());
	    element = getValidElement();
	    element.setCopyrightYear("");
	    vo = getTBMarcVO(element);
	    assertNull(vo.getCopyright());
	    
	    //Invalid Dropped Date
	    element = getValidElement();
	    // With Dropped unusable the adoption end is null, even though DroppedExtend 1963 is a
	    // valid year.
	    element.setDropped("klsadfjklsdfj");
	    vo = getTBMarcVO(element);
	    assertNull(vo.getAdoptionEnds());
	    element = getValidElement();
	    element.setDropped("");
	    vo = getTBMarcVO(element);
	    assertNull(vo.getAdoptionEnds());

	    //Invalid Dropped Date Extended
	    element = getValidElement();
	    // A bad or empty DroppedExtend falls back to Dropped, giving 1966.
	    element.setDroppedExtend("sadfkj");
	    vo = getTBMarcVO(element);
	    assertEquals("1966", vo.getAdoptionEnds());
	    element = getValidElement();
	    element.setDroppedExtend("");
	    vo = getTBMarcVO(element);
	    assertEquals("1966", vo.getAdoptionEnds());
	    
	    //Invalid EAN
	    element = getValidElement();
	    // The EAN is copied as given, with no check, even when it is a single space.
	    element.setEan("BAD EAN");
	    vo = getTBMarcVO(element);
	    assertEquals("BAD EAN", vo.getEan());
	    element = getValidElement();
	    element.setEan(" ");
	    vo = getTBMarcVO(element);
	    assertEquals(" ", vo.getEan());
	    
	    //Invalid ISBN
	    element = getValidElement();
	    // Because setIsbn appends, the valid ISBN from getValidElement has to be cleared first, or
	    // the first ISBN would still be that one.
	    element.clearISBNs();
	    element.setIsbn("DSF");
	    vo = getTBMarcVO(element);
	    assertNull(vo.getFirstIsbn());
	    element = getValidElement();
	    element.clearISBNs();
	    element.setIsbn("");
	    vo = getTBMarcVO(element);
	    assertNull(vo.getFirstIsbn());
	    
	    //Invalid Material Type
	    element = getValidElement();
	    element.setMaterialType(0);
	    try
	    {
	        vo = getTBMarcVO(element);
	        // fail throws a JUnit assertion error, which catch (Exception) does not catch, so the
	        // test still fails if conversion accepts material type 0.
	        fail("should have failed with bad material type");
	    }
	    catch (Exception ex)
	    {
	        //should have failed
	    }
	    element = getValidElement();
	    // 18 must be rejected as well, so 17 is the highest value these tests accept.
	    element.setMaterialType(18);
	    try
	    {
	        vo = getTBMarcVO(element);
	        fail("should have failed with bad material type");
	    }
	    catch (Exception ex)
	    {
	        //should have failed
	    }
	    
	    //Invalid Price
        element = getValidElement();
        // Unparseable or empty prices both give a null replacement price.
        element.setPrice("asdklfj");
        vo = getTBMarcVO(element);
        assertNull(vo.getReplacementPrice());
        element = getValidElement();
        element.setPrice("");
        vo = getTBMarcVO(element);
        assertNull(vo.getReplacementPrice());
        
        //Invalid title
        element = getValidElement();
        // An empty title is the one field here whose absence makes conversion throw.
        element.setTitle("");
        
        try
        {
            vo = getTBMarcVO(element);
            fail("should have failed with missing title");
        }
        catch (Exception ex)
        {
            //should have failed
        }
        
	}
	public static void main(String[] args) throws Exception
	{
		// Logging is configured before the runner starts this class's tests.
		DestinyConfigurator.configure();

		String testCaseName[] = { (TSquaredConnectionTest.class.getName()) };

		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
			String testType = System.getProperty("test_type");

			TestSuite newSuite = new TestSuite();

	        // A freshly built TestSuite is never null and holds no tests, so this branch always
	        // runs.
	        if ((testType != null) || (newSuite == null) || newSuite.countTestCases() < 1)
	        {
	        	newSuite = DestinyTestCase.getSpecificTestMethods(TSquaredConnectionTest.class);
	        }

			return newSuite;
	}
}

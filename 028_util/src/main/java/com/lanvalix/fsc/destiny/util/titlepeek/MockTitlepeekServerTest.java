/*
 * Unit tests that run each request against a fresh MockTitlepeekServer, which setUp starts and
 * tearDown stops, and check the image and headers that come back over HTTP. Each test first
 * registers ISBNs or content, provider and icon IDs on the server with a chosen behaviour: blank,
 * sized, delayed, or with TitlePeek info. It then builds a query URL from the configured Titlepeek
 * base URL and downloads the bytes through URLHelper, collecting the response headers. The two
 * load-and-validate helpers check the placeholder, default-image, status and Cache-control
 * headers, then decode the bytes with ImageIO and compare the width and height.
 */
package com.lanvalix.fsc.destiny.util.titlepeek;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.httpclient.Header;

public class MockTitlepeekServerTest extends DestinyTestCase {
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	public static final boolean RUNS_STANDALONE = true;
	
	/**
	 * Replaced for every test in setUp, so entries registered in one test never reach another.
	 */
	private MockTitlepeekServer server = null;

	public MockTitlepeekServerTest(String name) {
		super(name);		
	}
	
  public void setUp() throws Exception {
  	
    super.setUp();
    server = new MockTitlepeekServer();
  }
	
  public void tearDown() throws Exception {
  	
  	// Any failure while stopping is only printed, so the field is still cleared and super.tearDown
  	// still runs. The one-second sleep gives the stopped server time to shut down before the next
  	// test's setUp creates a new one.
  	try
  	{
  		server.stopServer();
  		Thread.sleep(1000);
  	}
  	catch(Exception ex)
  	{
  		ex.printStackTrace();
  	}
  	server = null;
    super.tearDown();
  }
  
  public void testInvalidCustomerOrExpiredSubscriptionReturnsExpiredHeader() throws Exception
  {
  	// Even if we have some sized images, if the customer ID is wrong, we
  	// should always get a blank 1x1 with the expired header
  	String isbn = RandomHelper.getISBN();
  	// The 123x123 registration would normally give a sized image; the expired customer number must
  	// override it and yield the 1x1 placeholder with max-age 86400 and status _64_.
  	server.addSizedIsbn(isbn, 123, 123);
  	this.loadImageAndValidate(isbn,Boolean.TRUE, new Integer(1), new Integer(1), false,"2", new Integer(86400),true,null);
  }
  
  public void testInvalidISBNReturnsBlankImage() throws Exception
  {
  	// An all-zero ISBN is never registered, so the server answers with a 1x1 placeholder cached
  	// for 86400 seconds.
  	this.loadImageAndValidate("0000000000",Boolean.TRUE, new Integer(1), new Integer(1),false, "2",new Integer(86400),false,null);
  }
  
  public void testInvalidDCPIIDReturnsBlankImage() throws Exception
  {
  	// An unregistered content ID gets a 1x1 placeholder with max-age 86400, while the registered
  	// blank ID "0000" in the next test gets max-age 3600.
  	this.loadDCPIImageAndValidate("invalid",0,Boolean.TRUE, new Integer(1), new Integer(1),false, "6",new Integer(86400),false);
  }
  
  public void testProvidedISBNReturnsBlankImage() throws Exception
  {
  	String isbn = RandomHelper.getISBN();
  	server.addBlankIsbn(isbn);
  	this.loadImageAndValidate(isbn,Boolean.TRUE, new Integer(1), new Integer(1),false, "2",null,false,null);
  }
  
  public void testProvidedDCPIIDReturnsBlankImage() throws Exception
  {
  	server.addBlankDCPIContent("0000");
  	this.loadDCPIImageAndValidate("0000",0,Boolean.TRUE, new Integer(1), new Integer(1),false, "6",new Integer(3600),false);
  }
  
  public void testProvidedISBNReturnsSizedImage() throws Exception
  {
  	String isbn = RandomHelper.getISBN();
  	server.addSizedIsbn(isbn, 123, 123);
  	this.loadImageAndValidate(isbn,Boolean.FALSE, new Integer(123), new Integer(123),false, "2",null,false,null);
  }
  
  public void testProvidedDCPIIDReturnsSizedImage() throws Exception
  {
  	String dcpiID = RandomHelper.getIntegerAsString(100, 13000);
  	server.addSizedDCPIContent(dcpiID,123,123);
  	// Content, provider and icon images are registered under the same ID with different sizes, so
  	// each of the three requests below shows that the URL parameter picks the right image.
  	server.addSizedDCPIProvider(dcpiID, 46, 73);
  	server.addSizedDCPIIcon(dcpiID, 12, 12);
  	this.loadDCPIImageAndValidate(dcpiID,0,Boolean.FALSE, new Integer(123), new Integer(123),false, "6",null,false);
  	this.loadDCPIImageAndValidate(dcpiID,1,Boolean.FALSE, new Integer(46), new Integer(73),false, "6",null,false);
  	this.loadDCPIImageAndValidate(dcpiID,2,Boolean.FALSE, new Integer(12), new Integer(12),false, "6",null,false);
  }
  
  public void testProvidedISBNTimesOut() throws Exception
  {
  	String isbn = RandomHelper.getISBN();
  	// The server is told to delay this ISBN by 5000 ms, and the call passes 1000 where the
  	// validation helpers pass 5000, so a BaseException is expected instead of data.
  	server.addDelayedIsbn(isbn, 5000);
  	try
  	{
  		URLHelper.downloadFromURL(this.getServerURL(isbn,"1206579","2"), 1, 1000, null,false);
  		fail("Should have a timeout exception");
  	}
  	catch(BaseException ex)
  	{
  		// success
  	}
  }
  
  public void testProvidedDCPITimesOut() throws Exception
  {
  	String dcpiID = RandomHelper.getIntegerAsString(100, 13000);
  	this.server.addDelayedDCPIContent(dcpiID, 5000);
  	this.server.addDelayedDCPIProvider(dcpiID, 5000);
  	this.server.addDelayedDCPIIcon(dcpiID, 5000);
  	try
  	{
  		URLHelper.downloadFromURL(this.getDCPIServerURL(dcpiID,0,"1206579","6"), 1, 1000, null,false);
  		fail("Should have a timeout exception");
  	}
  	catch(BaseException ex)
  	{
  		// success
  	}
  	try
  	{
  		URLHelper.downloadFromURL(this.getDCPIServerURL(dcpiID,1,"1206579","6"), 1, 1000, null,false);
  		fail("Should have a timeout exception");
  	}
  	catch(BaseException ex)
  	{
  		// success
  	}
  	try
  	{
  		URLHelper.downloadFromURL(this.getDCPIServerURL(dcpiID,2,"1206579","6"), 1, 1000, null,false);
  		fail("Should have a timeout exception");
  	}
  	catch(BaseException ex)
  	{
  		// success
  	}
  }
  
  public void testValidISBNReturnsStandardSmallImage() throws Exception
  {
  	String isbn = RandomHelper.getISBN();
  	// Nothing is registered for this ISBN, so the standard image comes back: 70x90 for action "2"
  	// here, and 120x180 with max-age 3600 for action "4" below.
  	this.loadImageAndValidate(isbn,null, new Integer(70), new Integer(90),false, "2",null,false,null);
  }
  
  public void testValidDCPIStandardContentImage() throws Exception
  {
  	String dcpiID = RandomHelper.getIntegerAsString(100, 13000);
  	// Unregistered DCPI IDs give standard squares by image type: 100 for content, 50 for provider
  	// and 25 for icon.
  	this.loadDCPIImageAndValidate(dcpiID,0,null, new Integer(100), new Integer(100),false, "6",null,false);
  }
  
  public void testValidDCPIStandardProviderImage() throws Exception
  {
  	String dcpiID = RandomHelper.getIntegerAsString(100, 13000);
  	this.loadDCPIImageAndValidate(dcpiID,1,null, new Integer(50), new Integer(50),false, "6",null,false);
  }
  
  public void testValidDCPIStandardIconImage() throws Exception
  {
  	String dcpiID = RandomHelper.getIntegerAsString(100, 13000);
  	this.loadDCPIImageAndValidate(dcpiID,2,null, new Integer(25), new Integer(25),false, "6",null,false);
  }
  
  public void testValidISBNReturnsStandardLargeImage() throws Exception
  {
  	String isbn = RandomHelper.getISBN();
  	this.loadImageAndValidate(isbn,null, new Integer(120), new Integer(180),false, "4",new Integer(3600),false,null);
  }
  
  public void testAddISBNs() throws Exception
  {
  	String ISBN0 = RandomHelper.getISBN();
  	TestBib bib = new TestBib();
  	bib.setIsbn(ISBN0);
  	
  	this.server.testAddISBNs(bib, new boolean[] {true});
  	// A true flag must not put the ISBN on the blank hitlist.
  	assertEquals("should have no blanks", 0, server.blankHitlistIsbn.size());
  	
  	this.server.testAddISBNs(bib, new boolean[] {false});
  	assertEquals("should have the blank", 1, server.blankHitlistIsbn.size());
  	// The hitlist stores normalized ISBNs, so the check runs the raw ISBN through the same
  	// normalization.
  	assertTrue("should have the blank", server.blankHitlistIsbn.contains(MockTitlepeekServer.testNormalizeIsbn(ISBN0)));
  	
  	// Clearing the single ISBN and adding two switches the bib to its multi-ISBN form.
  	bib.setIsbn(null);
  	bib.addIsbn(ISBN0);
  	String ISBN1 = RandomHelper.getISBN();
  	bib.addIsbn(ISBN1);
  	
  	this.server.testAddISBNs(bib, new boolean[] {true, false});
  	// The size stays at one but the set must now hold ISBN1, so the ISBN0 entry from the earlier
  	// call can no longer be present. The assertions expect the second flag, false, to mark ISBN1.
  	assertEquals("should have the blank", 1, server.blankHitlistIsbn.size());
  	assertTrue("should have the blank", server.blankHitlistIsbn.contains(MockTitlepeekServer.testNormalizeIsbn(ISBN1)));
  }
  
  /**
   * Matches names case-insensitively and returns the value of the first match, or null when no
   * header has that name.
   */
  private static String extractHeader(List headers, String headerName) throws Exception
  {
  	String result = null;
  	Iterator iterator = headers.iterator();
  	while(iterator.hasNext())
  	{
  		Header header = (Header)iterator.next();
  		if(header.getName().equalsIgnoreCase(headerName))
  		{
  			result = header.getValue();
  			break;
  		}
  	}
  	return result;
  }
  
  /**
   * Skipped entirely when no expiration is expected. Everything after "max-age=" is parsed as one
   * integer, so the header must end with that directive: "public, max-age=86400" gives 86400. A
   * null tolerance becomes 0 and requires an exact match; with tolerance 10, a max-age of 86390
   * against 86400 passes because the difference is 10.
   */
  public static void validateCacheControlHeader(List headerList, Integer expectedExpirationInSeconds, Integer plusMinusSeconds) throws Exception
  {
    if(expectedExpirationInSeconds != null)
    {
    	String cacheCon = extractHeader(headerList, "Cache-control");
    	assertNotNull("Did not find the Cache-control header", cacheCon);
    	int tsPtr = cacheCon.toLowerCase().indexOf("max-age=");
    	assertTrue("Did not find max-age in the Cache-control header", tsPtr >= 0);
    	String maxAge = cacheCon.substring(tsPtr + "max-age=".length());
    	if(plusMinusSeconds == null)
    	{
    		plusMinusSeconds = new Integer(0);
    	}
    	assertTrue("Incorrect max-age in the Cache-control header, expected " + expectedExpirationInSeconds + " but got " + maxAge, 
    			Math.abs(expectedExpirationInSeconds.intValue() - Integer.parseInt(maxAge)) <= plusMinusSeconds.intValue());
    }
  }
  
  /**
   * Every check whose expected value is null is skipped. With validateMinWidthHeight set, the
   * sizes are lower bounds; otherwise they must match exactly.
   */
  private BufferedImage loadImageAndValidate(String isbn, Boolean expectPlaceholder, Integer expectedWidth, Integer expectedHeight, 
  		boolean validateMinWidthHeight, String titlePeekAction, 
  		Integer expectedExpirationInSeconds, boolean useExpiredCustomerNumber, Boolean expectedTPDefault) throws Exception
  {
  	List<Header> headerList = new ArrayList<>();
  	// The expired number is the one the expired-subscription test relies on for the _64_ status
  	// and the 1x1 placeholder.
  	String customerNum = useExpiredCustomerNumber ? "0011111" : "1206579";
  	byte[] data = URLHelper.downloadFromURL(this.getServerURL(isbn,customerNum,titlePeekAction), 1, 5000, headerList,false);
  	if(expectPlaceholder != null)
  	{
	  	String placeHolder = extractHeader(headerList, "TitlePeek-Placeholder");
	  	assertNotNull("Did not find the header: TitlePeek-Placeholder", placeHolder);
	  	// Boolean.valueOf gives true only for "true" in any case; every other header value reads
	  	// as false.
	  	Boolean placeHolderValue = Boolean.valueOf(placeHolder);
	  	assertEquals("TitlePeek-Placeholder was not equal to expected", expectPlaceholder, placeHolderValue);
  	}
  	if(expectedTPDefault != null)
  	{
	  	String tpDefault = extractHeader(headerList, "TitlePeek-DestinyDefaultImage");
	  	assertNotNull("Did not find the header: TitlePeek-DestinyDefaultImage", tpDefault);
	  	Boolean tpValue = Boolean.valueOf(tpDefault);
	  	assertEquals("TitlePeek-DestinyDefaultImage was not equal to expected", expectedTPDefault, tpValue);
  	}
  	
  	// No tolerance is passed, so the max-age must equal the expected value exactly.
  	validateCacheControlHeader(headerList, expectedExpirationInSeconds, null);
  	if(useExpiredCustomerNumber)
  	{
  		assertEquals("Unexpected Titlepeek-Status Header value", "_64_", extractHeader(headerList, "TitlePeek-Status"));
  	}
  	
  	ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
  	// ImageIO picks a reader from the bytes themselves, so the test does not depend on the
  	// response's content type.
  	BufferedImage image = ImageIO.read(byteStream);
  	if(expectedHeight != null)
  	{
  		if(validateMinWidthHeight)
  		{
  			assertTrue("expected minimum height of " + expectedHeight + " but got " + image.getHeight(), image.getHeight() >= expectedHeight.intValue());
  		}
  		else
  		{
  			assertEquals("expected height", expectedHeight.intValue(), image.getHeight());
  		}
  	}
  	if(expectedWidth != null)
  	{
  		if(validateMinWidthHeight)
  		{
  			assertTrue("expected minimum width of " + expectedWidth + " but got " + image.getWidth(), image.getWidth() >= expectedWidth.intValue());
  		}
  		else
  		{
  			assertEquals("expected width", expectedWidth.intValue(), image.getWidth());
  		}
  	}
  	return image;
  }
  
  /**
   * Works like loadImageAndValidate but builds a DCPI URL, has no default-image check, and passes
   * 500000 instead of 5000 to the download.
   */
  private BufferedImage loadDCPIImageAndValidate(String dcpiID, int dcpiImageType, Boolean expectPlaceholder, Integer expectedWidth, Integer expectedHeight, 
  		boolean validateMinWidthHeight, String titlePeekAction, 
  		Integer expectedExpirationInSeconds, boolean useExpiredCustomerNumber) throws Exception
  {
  	List<Header> headerList = new ArrayList<>();
  	String customerNum = useExpiredCustomerNumber ? "0011111" : "1206579";
  	byte[] data = URLHelper.downloadFromURL(this.getDCPIServerURL(dcpiID,dcpiImageType,customerNum,titlePeekAction), 1, 500000, headerList,false);
  	if(expectPlaceholder != null)
  	{
	  	String placeHolder = extractHeader(headerList, "TitlePeek-Placeholder");
	  	assertNotNull("Did not find the header: TitlePeek-Placeholder", placeHolder);
	  	Boolean placeHolderValue = Boolean.valueOf(placeHolder);
	  	assertEquals("TitlePeek-Placeholder was not equal to expected", expectPlaceholder, placeHolderValue);
  	}
  	
  	validateCacheControlHeader(headerList, expectedExpirationInSeconds, null);
  	if(useExpiredCustomerNumber)
  	{
  		assertEquals("Unexpected Titlepeek-Status Header value", "_64_", extractHeader(headerList, "TitlePeek-Status"));
  	}
  	
  	ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
  	BufferedImage image = ImageIO.read(byteStream);
  	if(expectedHeight != null)
  	{
  		if(validateMinWidthHeight)
  		{
  			assertTrue("expected minimum height of " + expectedHeight + " but got " + image.getHeight(), image.getHeight() >= expectedHeight.intValue());
  		}
  		else
  		{
  			assertEquals("expected height", expectedHeight.intValue(), image.getHeight());
  		}
  	}
  	if(expectedWidth != null)
  	{
  		if(validateMinWidthHeight)
  		{
  			assertTrue("expected minimum width of " + expectedWidth + " but got " + image.getWidth(), image.getWidth() >= expectedWidth.intValue());
  		}
  		else
  		{
  			assertEquals("expected width", expectedWidth.intValue(), image.getWidth());
  		}
  	}
  	return image;
  }
  
  /**
   * Each addHREFParam call returns a new URL string that the next call extends, adding action,
   * subnumber, isbn and appid=4 in that order.
   */
  private String getServerURL(String isbn, String customerNumber, String action)
  {
  	String url = DestinySystemProperties.getTitlepeekURL();
		url = URLHelper.addHREFParam(url, "action", action);
		url = URLHelper.addHREFParam(url, "subnumber", customerNumber);
    url = URLHelper.addHREFParam(url, "isbn", isbn);
    url = URLHelper.addHREFParam(url, "appid", "4");
    return url;
  }
  
  private String getDCPIServerURL(String dcpiID, int dcpiImageType, String customerNumber, String action)
  {
  	String url = DestinySystemProperties.getTitlepeekURL();
		url = URLHelper.addHREFParam(url, "action", action);
		url = URLHelper.addHREFParam(url, "subnumber", customerNumber);
		// Type 0 sends the ID as contentID, 1 as providerID and 2 as iconID. Any other value adds
		// no ID parameter at all.
		switch(dcpiImageType)
		{
			case 0:
				url = URLHelper.addHREFParam(url, "contentID", dcpiID);
				break;
			case 1:
				url = URLHelper.addHREFParam(url, "providerID", dcpiID);
				break;
			case 2:
				url = URLHelper.addHREFParam(url, "iconID", dcpiID);
				break;
		}
    url = URLHelper.addHREFParam(url, "appid", "4");
    return url;
  }
  
  public void testProvidedISBNReturnsOneByteImage() throws Exception
  {
  	String isbn = RandomHelper.getISBN();
  	
  	// an ISBN with blank details but TitlePeek info should yield the 80x80 default image
  	server.addBlankDetailsIsbn(isbn);
  	server.addIsbnsWithTPInfo(isbn);
  	// Unlike the blank cases, the placeholder header must read false here, and the default-image
  	// header must read true.
  	this.loadImageAndValidate(isbn,Boolean.FALSE, new Integer(80), new Integer(80),false, "4",null,false,Boolean.TRUE);
  }
	
  public static void main(String[] args) throws Exception
  {
    // Logging is configured before the runner starts, so the run under main gets the same log
    // setup as the other runs.
    DestinyConfigurator.configure();
    String[] testcaseName = { MockTitlepeekServerTest.class.getName() };
    DestinyTestRunner.main(testcaseName);
  }
  
	public static Test suite()
  {
		String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A newly built TestSuite holds no tests, so this condition always holds and the suite always
    // comes from getSpecificTestMethods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(MockTitlepeekServerTest.class);
    }
    return newSuite;
  }
	
}

/*
 * Exercises TSquaredConnection searches against a MockTSquaredServer that each test loads with
 * canned textbook data. setUp builds a new server for every test and tearDown stops it, so the
 * data each test loads is used only by that test. Each test replaces or appends mock data under a
 * customer number, opens a connection for a customer, calls getMarcRecords and checks how many
 * TextbookMarc records come back, in what order and with which values. As these tests call
 * getMarcRecords, the second argument picks the search kind: 0 with a title term, 1 with an author
 * term, 3 with an ISBN term.
 */
package com.lanvalix.fsc.destiny.util.tsquared;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.Marc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

public class MockTSquaredServerTest extends DestinyTestCase
{
	/**
	 * Public test-type constant with the value "UNIT"; nothing in this class reads it.
	 */
	public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Created in setUp and stopped and cleared in tearDown, so it only lives for the length of one
     * test method.
     */
    private MockTSquaredServer server = null;
    
	public MockTSquaredServerTest(String name)
	{
		super(name);
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	public void setUp() throws Exception
	{
		super.setUp();
		// A new server for every test method, matched by the stopServer call in tearDown.
		this.server = new MockTSquaredServer();
	}

	/* (non-Javadoc)
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	public void tearDown() throws Exception
	{
		// A failure to stop is only printed, so super.tearDown still runs; the one-second pause
		// separates stopping this server from the next test's setUp creating another.
		try
		{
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

	public void testSearches() throws Exception
	{
	    TSquaredConnection conn = null;
	    final String CUSTOMER_NUM = "1234567";
	    final String TITLE_TERM = "Mathandrandom";
	    final String AUTHOR_TERM = "Joandrandom";
	    // A random ISBN in sortable form, stored on tb[0] only, so the ISBN search below should
	    // match exactly one record.
	    final String ISBN_TERM = new ISBN(RandomHelper.getISBN()).getSortable();
	    TestTextbook[] tb = TestTextbook.createArray(6);
	    tb[1].setTitle("Mathandrandom 101");
	    tb[3].setTitle("Mathandrandomematics");
	    tb[1].author = "Joandrandomseph Irving";
	    tb[4].author = "Joandrandome Bloh";
	    tb[5].setTitle("Mathandrandom");
	    // Bib type 3 keeps tb[5] out of the bib-type-2 title search (two hits, tb[1] and tb[3],
	    // though tb[5]'s title also contains the term) and makes it the single hit once the data
	    // is reloaded and searched with 3.
	    tb[5].setBibType(3);
	    tb[0].setIsbn(ISBN_TERM);
	    try
	    {
	        //Try test title search first
	        server.replaceMockData(CUSTOMER_NUM, tb, TITLE_TERM, AUTHOR_TERM, ISBN_TERM, false, new Integer(2));
	        // Opened for the same customer number the mock data was just loaded under.
	        conn = new TSquaredConnection(CUSTOMER_NUM);
	        
	        {
	            Collection c = conn.getMarcRecords(new Integer(2), 0, TITLE_TERM, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
	            
	            // Two hits are expected, in array order: tb[1] "Mathandrandom 101" then tb[3]
	            // "Mathandrandomematics".
	            assertEquals("title matches", 2, c.size());
	            Iterator iter = c.iterator();
	            assertEquals("title 1", tb[1].getTitle(), ((TextbookMarc)iter.next()).getVO().getTitle());
	            assertEquals("title 2", tb[3].getTitle(), ((TextbookMarc)iter.next()).getVO().getTitle());
	        }
	        
	        {
	            // The term is a prefix of the tb[1] and tb[4] authors, and each record's
	            // responsibility must equal the full author string.
	            Collection c = conn.getMarcRecords(new Integer(2), 1, AUTHOR_TERM, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
	            
	            assertEquals("author matches", 2, c.size());
	            Iterator iter = c.iterator();
	            assertEquals("author 1", tb[1].author, ((TextbookMarc)iter.next()).getVO().getResponsibility());
	            assertEquals("author 2", tb[4].author, ((TextbookMarc)iter.next()).getVO().getResponsibility());
	        }
	        
	        {
	            Collection c = conn.getMarcRecords(new Integer(2), 3, ISBN_TERM, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
	            
	            assertEquals("isbn matches", 1, c.size());
	            Iterator iter = c.iterator();
	            ISBN isbn = new ISBN(tb[0].getIsbn());
	            // Both sides are compared in sortable ISBN form, matching how ISBN_TERM was built.
	            assertEquals("isbn 1", isbn.getSortable(), ((TextbookMarc)iter.next()).getVO().getFirstIsbn());
	        }
            // Same textbooks reloaded for bib type 3; the existing connection is reused, so the
            // search below sees the new data.
            server.replaceMockData(CUSTOMER_NUM, tb, TITLE_TERM, AUTHOR_TERM, ISBN_TERM, false, new Integer(3));
	        {
	            Collection c = conn.getMarcRecords(new Integer(3), 0, TITLE_TERM, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
	            
	            assertEquals("title matches", 1, c.size());
	            Iterator iter = c.iterator();
	            assertEquals("title 6", tb[5].getTitle(), ((TextbookMarc)iter.next()).getVO().getTitle());
	        }
	    }
	    finally
	    {
	    }
	}

	public void testSimpleSearch() throws Exception
	{
	    TSquaredConnection conn = null;
	    final String TITLE = "Math 101";
	    TextbookMarc tmp = new TextbookMarc();
	    // A record holding only a 245 $a title is loaded as the sole mock data through the
	    // one-argument overload.
	    tmp.addTag(tmp.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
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
	 * Only the record of the customer's own state should come back when the search is limited to the state.
	 * 
	 * @throws Exception
	 */
	public void testSearchLimitToState() throws Exception
	{
	    TSquaredConnection conn = null;
	    final String CUSTOMER = "6500000";
	    TestTextbook[] tb = TestTextbook.createArray(3);
	    final String TITLE = "Math ";
	    for (int i = 0; i < tb.length; i++)
	    {
	        tb[i].setTitle(TITLE + i);
	        tb[i].author = null;
	    }
	    // Two records go under another customer and the third is appended under the searching
	    // customer, and all three titles start with "Math ".
	    server.replaceMockData(new Object[]{tb[0], tb[1]}, "6300000");
	    server.appendMockData(new Object[]{tb[2]}, CUSTOMER);
	    try
	    {
	        conn = new TSquaredConnection(CUSTOMER);
	        // The last flag is TRUE here, and only "Math 2", the record appended for this
	        // connection's customer, may come back.
	        Collection c = conn.getMarcRecords(new Integer(2), 0, TITLE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
	        Assert.assertEquals("Should have only gotten 1 title match", 1, c.size());
	        Iterator itr = c.iterator();
	        Marc marc = (Marc)itr.next();
	        Assert.assertEquals("Should be correct record", "Math 2", marc.getTag(245).getDisplayable());
	    }
	    finally
	    {
	    }
	}

	public static void main(String[] args) throws Exception
	{
		// Logging is configured before the runner starts this class's tests.
		DestinyConfigurator.configure();

		String testCaseName[] = { (MockTSquaredServerTest.class.getName()) };

		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
			String testType = System.getProperty("test_type");

			TestSuite newSuite = new TestSuite();

	        // A freshly built TestSuite is never null and holds no tests, so this condition always
	        // holds and the suite always comes from getSpecificTestMethods.
	        if ((testType != null) || (newSuite == null) || newSuite.countTestCases() < 1)
	        {
	        	newSuite = DestinyTestCase.getSpecificTestMethods(MockTSquaredServerTest.class);
	        }

			return newSuite;
	}
}

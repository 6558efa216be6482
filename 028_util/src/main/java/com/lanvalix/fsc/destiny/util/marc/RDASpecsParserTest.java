/*
 * Tests RDASpecsParser, which yields tag elements (336, 337, 338) that each hold entries with a
 * code and a description. Two tests use the shared parser from RDASpecsManager: they check lookups
 * in both directions and the MARC tag layout attached to tag 336. A third parses an inline XML
 * string and checks each value it reads. suite wraps the selected tests in UtilTestSetup and keeps
 * that wrapper in a static field.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RDASpecsParserTest extends DestinyTestCase

{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Only suite() assigns this field, so it stays null when a test method runs without going
	 * through suite().
	 */
	protected static UtilTestSetup setup = null;
	public RDASpecsParserTest( String name )
	{
		super(name );
	}

	protected void setUp() throws Exception
	{
		super.setUp();
	}

	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
	public void testRdaCodeFinder() throws Exception
	{
	        RDASpecsParser parser = RDASpecsManager.getRdaSpecsParser();
	        // A null or unknown code gives null rather than throwing, so a caller must check the
	        // result before using it.
	        assertNull(parser.findByTagnumber(336).findByCode(null));
	        assertNull(parser.findByTagnumber(336).findByCode("Bobo"));
	        assertNotNull(parser.findByTagnumber(336).findByCode(""));
	        assertNotNull(parser.findByTagnumber(336).findByCode(""));
		assertEquals("cartographic dataset", parser.findByTagnumber(336).findByCode("").getDesc());
		assertEquals("cartographic tactile image", parser.findByTagnumber(336).findByCode("").getDesc());
		// findByDescription mirrors findByCode: null and unknown text give null, while each known
		// description finds an entry.
		assertNull(parser.findByTagnumber(336).findByDescription(null));
                assertNull(parser.findByTagnumber(336).findByDescription("Bobo"));
		assertNotNull(parser.findByTagnumber(336).findByDescription("cartographic dataset"));
		assertNotNull(parser.findByTagnumber(336).findByDescription("cartographic tactile image"));
		assertEquals("", parser.findByTagnumber(336).findByDescription("cartographic dataset").getCode());
		assertEquals("", parser.findByTagnumber(336).findByDescription("cartographic tactile image").getCode());
		
	}
	public void testBasicReadFromXml() throws Exception
	{
		RDASpecsParser parser = RDASpecsManager.getRdaSpecsParser();
		assertNotNull("Parser shouldn't be null", parser);

		List<RDATagElement> tags = parser.getRdaTags();
		assertNotNull("Tags shouldn't be null", tags);
		// The shared spec must hold exactly three tags, each with more than one entry, unlike the
		// single-entry tags in testBasicRead.
		assertEquals("Wrong number of Tags", 3, tags.size());
		
		Iterator<RDATagElement> iter = tags.iterator();
		while(iter.hasNext()){
			assertTrue("Each elemenet should have entries",
				   iter.next().getEntries().size() > 1);
		}
		
		RDATagElement elem336 = parser.findByTagnumber(336);
		// Offsets 0 and 1 read the first and second indicator definitions of the 336 MARC tag;
		// subfield a must be defined as well.
		assertNotNull(elem336.getMarcTag().getIndByOffset(0));
		assertNotNull(elem336.getMarcTag().getIndByOffset(1));
		assertNotNull(elem336.getMarcTag().getSubfields());
		assertNotNull(elem336.getMarcTag().getSubfields().getEntryByCode('a'));
	}
	public void testBasicRead() throws Exception
	{
		// Inline spec with three TAG elements, each giving a SOURCE and one ENTRY whose code
		// attribute and DESC text become that entry's code and description.
		String xml ="<?xml version=\"1.0\" encoding=\"ISO_8859-1\"?>\r\n" + 
"<RDA_SPECS>\r\n" +
"   <TAG tagnumber=\"336\">\r\n"+
"      <SOURCE><![CDATA[rdacontent]]></SOURCE>\r\n"+
"      <ENTRY code=\"crd\">\r\n"+
"         <DESC><![CDATA[cartographic dataset]]></DESC>\r\n"+
"      </ENTRY>\\r\\n   </TAG>\r\n"+ 
"   <TAG tagnumber =\"337\">\r\n"+
"         <SOURCE><![CDATA[rdamedia]]></SOURCE>\r\n"+
"      <ENTRY code=\"s\">\r\n"+
"         <DESC><![CDATA[audio]]></DESC>\r\n"+
"      </ENTRY>\\r\\n   </TAG>\r\n"+
"   <TAG tagnumber=\"338\">\r\n"+
"         <SOURCE><![CDATA[rdacarrier]]></SOURCE>\r\n"+
"      <ENTRY code=\"sg\">\r\n"+
"         <DESC><![CDATA[audio cartridge]]></DESC>\r\n"+
"      </ENTRY>\\r\\n   </TAG>\r\n"+
"</RDA_SPECS>\r\n";
		
		// The 337 TAG writes its tagnumber attribute with a space before '=', which XML allows, so
		// all three tags must still be found.
		RDASpecsParser parser = RDASpecsParser.parse(xml);
		assertNotNull("Parser shouldn't be null", parser);
		List<RDATagElement> tags = parser.getRdaTags();
		assertNotNull("Tags shouldn't be null", tags);
		assertEquals("Wrong number of Tags", 3, tags.size());
		
		// Each tag is looked up by number and checked the same way: the source from its SOURCE
		// CDATA, exactly one entry, and the DESC CDATA as that entry's description.
		RDATagElement e = parser.findByTagnumber(336);
		assertNotNull("Did not find 336", e);
		assertEquals("source", "rdacontent", e.getSource());
		List<RDAEntryElement> entries = e.getEntries();
		assertNotNull("No entries for 336", entries);
		assertEquals("Wrong number of Entries", 1, entries.size());
		RDAEntryElement elem = entries.get(0);
		assertEquals("code", "", elem.getCode());
		assertEquals("desc", "cartographic dataset", elem.getDesc());
		
		e = parser.findByTagnumber(337);
		assertNotNull("Did not find 337", e);
		assertEquals("source", "rdamedia", e.getSource());
		entries = e.getEntries();
		assertNotNull("No entries for 337", entries);
		assertEquals("Wrong number of Entries", 1, entries.size());
		elem = entries.get(0);
		assertEquals("code", "", elem.getCode());
		assertEquals("desc", "audio", elem.getDesc());
		
		e = parser.findByTagnumber(338);
		assertNotNull("Did not find 338", e);
		assertEquals("source", "rdacarrier", e.getSource());
		entries = e.getEntries();
		assertNotNull("No entries for 338", entries);
		assertEquals("Wrong number of Entries", 1, entries.size());
		elem = entries.get(0);
		assertEquals("code", "", elem.getCode());
		assertEquals("desc", "audio cartridge", elem.getDesc());
	}
	
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName =
		{ RDASpecsParserTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A new TestSuite counts zero tests, so this branch always runs.
		if (testType != null ||
			newSuite == null ||
			newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(RDASpecsParserTest.class);
		}

		// The suite is handed out inside UtilTestSetup, and the same object is kept in setup.
		setup = new UtilTestSetup(newSuite);

		return setup;
	}

}

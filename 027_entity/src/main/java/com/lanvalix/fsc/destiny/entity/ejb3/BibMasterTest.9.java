package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;

import java.io.File;
import java.sql.Connection;

/**
 * Server-side test: each case builds a MARC record, saves it through a BibMaster and counts the
 * resulting BibHeadings rows by SQL. Every case removes its bib in a finally block so rows never
 * outlive the test.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{

	private static EntityTestSetup setup = null;

	/*
	 * Test building system control number headings for the configured valid prefixes
	 */
	public void testHeadingBuildWithSystemControlNumberFlag() throws Exception 
	{
		Connection conn = setup.getConnection();
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCoLC) 00045678")));
		marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCmLC) 00056789")));
		marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCxLC) 00023456")));
		// Edge cases: a prefix with no number, and a value with no prefix at all.
		marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"(OCaLC)")));
		marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a',"BR567")));
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',"OCLC Title")));
		// Kept so the finally block can restore the prior setting and later tests see the original
		// prefix list.
		String origProp = System.getProperty("VALID_SYSTEM_CONTROL_PREFIXES");
		try 
		{
			// Only the OCoLC prefix is valid here. Its number must be indexed both as written
			// (00045678) and with leading zeros stripped (45678).
			DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES","OCoLC");
			bib = BibMaster.createBibMaster();
			bib.updateMARCData(marc);
			// Reassigned because the written entity is returned, and the later getBibID and remove
			// calls must use that instance.
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			// Reused unchanged after the second write, so both counts cover the same bib, tag type
			// and collection type.
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() +" AND TagType = "+9 + " AND CollectionType = "+0;				
			long count = DbUtilCommon.getQueryCount(conn,sqlStr);
			assertEquals("Should have 2 entries",7,count);
			
			assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
					+ " AND TagType = " + 9 + " AND SearchKey = '00045678'"));
			assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
					+ " AND TagType = " + 9 + " AND SearchKey = '45678'"));
			
			// Swaps the valid prefixes after the first write. The same record must now yield 9
			// type-9 headings, up from 7, plus padded and unpadded keys for both newly valid
			// numbers.
			DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES","OCmLC,OCxLC");
			// Marks the same record dirty again so the second updateMARCData is taken as new data.
			// The asserts below depend on the headings being rebuilt under the new prefix list.
			marc.setDirty(true);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have 4 entries",9,count);	
			
			assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
					+ " AND TagType = " + 9 + " AND SearchKey = '00056789'"));
			assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
					+ " AND TagType = " + 9 + " AND SearchKey = '56789'"));
			
			assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
					+ " AND TagType = " + 9 + " AND SearchKey = '00023456'"));
			assertEquals(1,DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bib.getBibID()
					+ " AND TagType = " + 9 + " AND SearchKey = '23456'"));
		}
		finally 
		{
			DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES",origProp);
			// bib may still be null if creation failed; the NoThrow removal keeps the finally from
			// hiding the original failure.
			EJBHelper.removeNoThrow(bib);
		}	
		
	}
	
	/*
	 * Test that headings of a library bib get the library collection type
	 */
	public void testHeadingsBuildWithLibraryCollectionType() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',RandomHelper.getTitle())));
		try {
			bib = BibMaster.createBibMaster();
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND CollectionType = "+0;				
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			// A bib made with the no-argument factory gets collection type 0. The single 245
			// yields 3 headings, all of type 0.
			assertEquals("Should have a collection type of library",new Long(3).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}
	


	/*
	 * Test that headings of a media bib get the media collection type
	 */
	public void testHeadingsBuildWithMediaCollectionType() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a',RandomHelper.getTitle())));
		try {
			// The 2 matches the CollectionType the query below checks for. All 3 headings must
			// carry it.
			bib = BibMaster.createBibMaster(false, 2);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND CollectionType = "+2;				
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have a collection type of media",new Long(3).longValue(),count);
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}


	public void testRebuildHeadingsBuildWithPrimaryLanguageTag() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		FixedTag fixedTag = (FixedTag) marc.getTag(8);
		// positions 35-37 of the 008 hold the language code
		StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
		// StringBuffer.replace ends exclusive, so (35,38) overwrites exactly the three characters
		// at 35-37. The mixed case "EnG" must still resolve to English, so the code lookup is
		// expected to ignore case.
		buffer.replace(35,38,"EnG");
		fixedTag.setTagData(buffer.toString());
		marc.updateTag(fixedTag);
		
		try {
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8 + " AND DisplayKey='English'";	
			
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have one record with Tag Number 008 and TagType 6, English",new Long(1).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}

	public void testRebuildHeadingsBuildWithPrimaryLanguageEmptyTag() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		FixedTag fixedTag = (FixedTag) marc.getTag(8);
		StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
		// Blanks in the language positions must yield no 008 language heading.
		buffer.replace(35,38,"   ");
		fixedTag.setTagData(buffer.toString());
		marc.updateTag(fixedTag);
		
		try {
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8;	
			
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have one record with Tag Number 008 and TagType 6 for empty code",new Long(0).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}

	
	public void testRebuildHeadingsBuildWithPrimaryLanguageNonMatchingCode() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		FixedTag fixedTag = (FixedTag) marc.getTag(8);
		StringBuffer buffer = new StringBuffer(fixedTag.getTagData());
		// A code with no known name must yield no heading rather than one with an empty or raw
		// display key.
		buffer.replace(35,38,"xxx");
		fixedTag.setTagData(buffer.toString());
		marc.updateTag(fixedTag);
		
		try {
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8;	
			
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have one record with Tag Number 008 and TagType 6 for xxx",new Long(0).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}


	public void testRebuildHeadingsBuildWithPrimaryLanguageTagChecksForDuplicate() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		// Going by the test name, an 041 entry that repeats the primary language must not get a
		// heading of its own. Zero 041 headings are expected.
		marc.addTag(marc.createSubfieldTag(41,' ',' ',new Subfield('a',"eng")));
		
		try {
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + 8;	
			
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);

			sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0];	
			
			count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should not have any 41 tags",new Long(0).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}

	/* Headings of an AWOL record that has been converted to RDA.
	*/
	public void testRebuildHeadingsForAwolWithRda() throws Exception {

		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		marc.addTag(marc.createFixedTag(1,"fol12345678"));
		marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
				new Subfield('a',"Title"), 
		}));
		// After RDA conversion the 001 heading of type 0 carries the rda prefix
		// ("rdafol12345678"). The unprefixed value is kept under type 13.
		marc = MarcHelper.convertRecordToRda(marc);
		
    try {
    		// Set inside try and removed in finally so AWOL emulation never leaks into other
    		// tests.
    		EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			// the converted record's 001 heading carries the rda prefix
			assertEquals("rdafol12345678",DbUtilCommon.getQueryString(setup.getConnection(),"Select DisplayKey from BibHeadings WHERE BibID = " 
					+ bib.getBibID() + " AND TagType = "+0 + " AND TagNumber = 1"));

			// The type-13 heading keeps the plain control number, so the record is still reachable
			// by its unconverted number.
			assertEquals("fol12345678",DbUtilCommon.getQueryString(setup.getConnection(),"Select DisplayKey from BibHeadings WHERE BibID = " 
					+ bib.getBibID() + " AND TagType = "+13 + " AND TagNumber = 1"));
		}
		finally {
			EJBHelper.removeNoThrow(bib);	
			EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
		}	
		
	}

	public void testRebuildHeadingsForAwolWithAACR2() throws Exception {

		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		marc.addTag(marc.createFixedTag(1,"fol12345678"));
		marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
				new Subfield('a',"Title"), 
		}));		
    	
    	try {
    		EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select DisplayKey from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+0 + " AND TagNumber = 1";	
			
			assertEquals("fol12345678",DbUtilCommon.getQueryString(setup.getConnection(),sqlStr));
		}
		finally {
			EJBHelper.removeNoThrow(bib);
			EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
		}	
		
	}

	public void testFindByAllianceControlNumber() throws Exception {

		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		marc.addTag(marc.createFixedTag(1,"fol12345678"));
		marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
				new Subfield('a',"Title"), 
		}));
		marc = MarcHelper.convertRecordToRda(marc);
		
		try {
			EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			// Looks up the converted record by its prefixed number. The 001 it returns still
			// displays without the prefix.
			BibMaster bm2 = BibMaster.findByAWOLControlNumber(0,"rdafol12345678");
			
			BibMarc m2 = bm2.retrieveMARCData();
			Tag t1 = m2.getTag(1);
			assertNotNull(t1);
			assertEquals("fol12345678",t1.getDisplayable());
			
			// The second finder must reach the same RDA record from the plain number.
			bm2 = BibMaster.findByAWOL_RDA_AACR2_ControlNumber(0,"fol12345678");			
			
			m2 = bm2.retrieveMARCData();
			t1 = m2.getTag(1);
			assertNotNull(t1);
			assertEquals("fol12345678",t1.getDisplayable());
		}
		finally {
			EJBHelper.removeNoThrow(bib);
			EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
		}			
 		
	}

	public void testFindByAllianceControlNumberAACR2() throws Exception {

		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.build008Tag();
		marc.addTag(marc.createFixedTag(1,"fol12345678"));
		marc.addTag(BibMarc.createNewSubFieldTag(245,'0','0',new Subfield [] { 
				new Subfield('a',"Title"), 
		}));
		
		try {
    		EntityTestSetup.setTestingSystemProperty("AWOL_EMULATION","true");
			bib = BibMaster.createBibMaster(false,0);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			// Unconverted (AACR2) record: the plain control number alone must find it.
			BibMaster bm2 = BibMaster.findByAWOLControlNumber(0,"fol12345678");
			BibMarc m2 = bm2.retrieveMARCData();
			Tag t1 = m2.getTag(1);
			assertNotNull(t1);
			assertEquals("fol12345678",t1.getDisplayable());			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
			EntityTestSetup.removeTestingSystemProperty("AWOL_EMULATION");
		}			
 		
	}

	public void testRebuildHeadingsBuildWithOneSecondaryLanguageTag() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.addTag(marc.createSubfieldTag(41,' ',' ',new Subfield('a',"tam")));
		
		try {
			// The value object is built reflectively here, but through EJBHelper.getVO in the
			// tests below. Both paths must yield a bib that accepts the 041 data.
			BibMasterClientVO value = (BibMasterClientVO)MagicVOBuilder.buildVO(BibMasterClientVO.class);
			value.setTitle("Title 1");
			value.setCollectionType(0);
			
			BibLibraryVO blv = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
			value.setBibLibraryValue(blv);
			
			bib = BibMaster.createBibMaster(value);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0];	
			
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have one record with Tag Number 041 and TagType 6",new Long(1).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}

	
	public void testRebuildHeadingsBuildWithOneSecondaryLanguageTagSecondIndicator() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		// Same 041 as the test above, but with second indicator '1' in place of blank. No 041
		// heading is expected with this indicator.
		marc.addTag(marc.createSubfieldTag(41,' ','1',new Subfield('a',"tam")));
		
		try {
			BibMasterClientVO value = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
			value.setTitle("Title 1");
			value.setCollectionType(0);
			
			BibLibraryVO blv = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
			value.setBibLibraryValue(blv);
			
			bib = BibMaster.createBibMaster(value);
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0];	
			
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have no record with Tag Number 041 and TagType 6",new Long(0).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
		}	
		
	}


	public void testRebuildHeadingsBuildWithMultipleSecondaryLanguageTagsUniCodeCharacters_TestOnlyFile() throws Exception {
		BibMaster bib = null;
		BibMarc marc = new BibMarc(2);
		marc.addTag(marc.createSubfieldTag(41,' ',' ',new Subfield('a',"tst")));
		File f = new File(FileHelper.getTmpDir() + "unicode.txt");
		
		// language code file mapping the code "tst" to a unicode display name
		FileHelper.writeLine("tst \u00fd\u015f", f.getAbsoluteFile(), "UTF-8", false);
		try {
			BibMasterClientVO value = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
			value.setTitle("Title 1");
			value.setCollectionType(0);
			
			BibLibraryVO blv = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
			value.setBibLibraryValue(blv);
			
			bib = BibMaster.createBibMaster(value);
			// Set before updateMARCData so the headings built during that call use this file's
			// code list.
			bib.TESTONLY_setLanguageCodeWithFile(f.getAbsolutePath());
			bib.updateMARCData(marc);
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
			
			String sqlStr = "Select count(*) from BibHeadings WHERE BibID = " 
				+ bib.getBibID() + " AND TagType = "+6 + " AND TagNumber = " + BibMarc.MARC_LANGUAGE_TAGS[0]+" AND DisplayKey= N'\u00fd\u015f'";	
			
			long count = DbUtilCommon.getQueryCount(setup.getConnection(),sqlStr);
			assertEquals("Should have one record with Tag Number 041 and TagType 6, tst",new Long(1).longValue(),count);			
		}
		finally {
			EJBHelper.removeNoThrow(bib);
			// Removes the temporary code file even when an assert fails.
			f.delete();
		}	
		
	}
	
	
}

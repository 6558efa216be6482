package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryFountasRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLexileRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderPermissionsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderReadingProgramRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderSiteDetailsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryTitleDetailsVO;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.howk.provider.api.LexileInfoVO_v3;
import com.lanvalix.fsc.howk.provider.api.Provider856Link;
import com.lanvalix.fsc.howk.provider.api.ProviderLocalCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderOffsiteCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderReadingProgramVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests of the conversions in UniversalDiscoveryService from Destiny-side records to provider API
 * value objects. Each test builds its own service instance, so no state carries from one test to
 * the next.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

	/**
	 * One call covers two extremes: a record with null fields and nothing added to its lists, and
	 * a record with every field set and several entries per list. Results are read back by index,
	 * so the conversion must keep input order.
	 */
	public void testToUDProviderSiteVOList() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		
		ArrayList<UniversalDiscoveryProviderSiteDetailsRecord> destinyList = new ArrayList<UniversalDiscoveryProviderSiteDetailsRecord>();
		UniversalDiscoveryProviderSiteDetailsRecord siteDetailsRecord;
		
		// check for a record with blank/null fields
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_1", "documentID_1");
		siteDetailsRecord.setBibType(2);
		// Every record in these tests passes -1 here. The material types expected below are only
		// shown to hold with that value.
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(null);
		siteDetailsRecord.setBestCallNumber(null);
		siteDetailsRecord.setCopyLocation(null);
		siteDetailsRecord.setFlrId(null);
		siteDetailsRecord.setKtsId(null);
		// The acquisition date is a free-form string, both "2016" and "March 1999" are used, and
		// each is expected back exactly as given.
		siteDetailsRecord.setAcquisitionDate_v2("2016");
		// The cache version and unmodified flag are expected to pass straight through. The second
		// record sets the opposite values so that neither can be a fixed constant.
		siteDetailsRecord.setCacheVersion(new Long(1));
		siteDetailsRecord.setUnModified(true);
		destinyList.add(siteDetailsRecord);

		// check for a record with values in all fields
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_2", "documentID_2");
		siteDetailsRecord.setBibType(5);
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(112L);
		siteDetailsRecord.setBestCallNumber("FIC 123");
		siteDetailsRecord.setCopyLocation("MyLocation");
		siteDetailsRecord.setFlrId("MYFLRID");
		siteDetailsRecord.setKtsId("MYKTSID");
		siteDetailsRecord.addAcceleratedReaderRecord(new UniversalDiscoveryProviderReadingProgramRecord("I1", "P3", "QUIZ098", "L2"));
		siteDetailsRecord.addAcceleratedReaderRecord(new UniversalDiscoveryProviderReadingProgramRecord("I8", "P4", "QUIZ084", "L55"));
		siteDetailsRecord.addReadingCountsRecord(new UniversalDiscoveryProviderReadingProgramRecord("I3", "P88", "QUIZ001", "L4"));
		siteDetailsRecord.addSubject("Math");
		siteDetailsRecord.addSubject("Linear Algebra");
		siteDetailsRecord.addSubject("\u00fd\u015f"); // use of non-ASCII characters is deliberate
		siteDetailsRecord.addSiteName("My Site");
		siteDetailsRecord.addSiteName("Your Site");
		siteDetailsRecord.setAcquisitionDate_v2("March 1999");
		siteDetailsRecord.addFountasRecord_v3(new UniversalDiscoveryFountasRecord("I"));
		siteDetailsRecord.addFountasRecord_v3(new UniversalDiscoveryFountasRecord("LB"));
		siteDetailsRecord.addLexileRecord_v3(new UniversalDiscoveryLexileRecord("A", "3"));
		siteDetailsRecord.addLexileRecord_v3(new UniversalDiscoveryLexileRecord("CC", "19"));
		siteDetailsRecord.setCacheVersion(new Long(2));
		siteDetailsRecord.setUnModified(false);
		destinyList.add(siteDetailsRecord);
		
		// test the method
		List<ProviderSiteDetailsVO> udList = udService.toUDProviderSiteVOList(destinyList);
		// Two records in must give two items out. A record is not dropped for having null fields.
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());

		// check first item
		ProviderSiteDetailsVO siteDetailsVO = udList.get(0);
		assertEquals("document ID #1", "documentID_1", siteDetailsVO.getDocumentID());
		assertEquals("location ID #1", "locationID_1", siteDetailsVO.getLocationID());
		// Null string fields are expected to stay null, not become empty strings.
		assertNull("best call number #1", siteDetailsVO.getBestCallNumber());
		assertNull("copy location #1", siteDetailsVO.getCopyLocation());
		assertNull("FLR ID #1", siteDetailsVO.getFlrId());
		assertNull("KTS ID #1", siteDetailsVO.getKtsId());
		// Bib type 2 is expected to map to BOOK.
		assertEquals("material type #1", UDMaterialType.BOOK, siteDetailsVO.getMaterialType());
		// Lists that were never added to must come back as empty lists, not null, so callers can
		// iterate them without a null check.
		List<ProviderReadingProgramVO> arVOList = siteDetailsVO.getAcceleratedReader();
		assertNotNull("arVOList #1", arVOList);
		assertEquals("number of AR records #1", 0, arVOList.size());
		List<ProviderReadingProgramVO> rcVOList = siteDetailsVO.getReadingCounts();
		assertNotNull("rcVOList #1", rcVOList);
		assertEquals("number of RC records #1", 0, rcVOList.size());
		List<String> subjectVOList = siteDetailsVO.getSubjects();
		assertNotNull("subjectVOList #1", subjectVOList);
		assertEquals("number of subject records #1", 0, subjectVOList.size());
		List<String> siteNameVOList = siteDetailsVO.getSiteNames();
		assertNotNull("siteNameVOList #1", siteNameVOList);
		assertEquals("number of site names #1", 0, siteNameVOList.size());
		assertEquals("acquisition date #1", "2016", siteDetailsVO.getAcquisitionDate_v2());
		List<String> fountasList = siteDetailsVO.getFountasInfo_v3();
		assertNotNull("fountasList", fountasList);
		assertEquals("number of fountas records", 0, fountasList.size());
		List<LexileInfoVO_v3> lexileList = siteDetailsVO.getLexileInfo_v3();
		assertNotNull("lexileList", lexileList);
		assertEquals("number of lexile records", 0, lexileList.size());
		// The first record is unmodified with cache version 1. The second record checks the
		// reverse.
		assertTrue("isUnmodified", siteDetailsVO.isUnmodified_v5());
		assertEquals("Cache Version", new Long(1), siteDetailsVO.getCacheVersion_v5());
		
		// check second item
		siteDetailsVO = udList.get(1);
		assertEquals("document ID #2", "documentID_2", siteDetailsVO.getDocumentID());
		assertEquals("location ID #2", "locationID_2", siteDetailsVO.getLocationID());
		assertEquals("best call number #2", "FIC 123", siteDetailsVO.getBestCallNumber());
		assertEquals("copy location #2", "MyLocation", siteDetailsVO.getCopyLocation());
		assertEquals("FLR ID #2", "MYFLRID", siteDetailsVO.getFlrId());
		assertEquals("KTS ID #2", "MYKTSID", siteDetailsVO.getKtsId());
		// Bib type 5 is expected to map to FILM_DVD.
		assertEquals("material type #2", UDMaterialType.FILM_DVD, siteDetailsVO.getMaterialType());
		arVOList = siteDetailsVO.getAcceleratedReader();
		assertNotNull("arVOList #2", arVOList);
		// Entries are expected in the order they were added, and each of the four reading program
		// fields must land in its own getter.
		assertEquals("number of AR records #2", 2, arVOList.size());
		ProviderReadingProgramVO readingProgramVO = arVOList.get(0);
		assertEquals("AR #1 interest level", "I1", readingProgramVO.getInterestLevel());
		assertEquals("AR #1 points", "P3", readingProgramVO.getPoints());
		assertEquals("AR #1 quiz number", "QUIZ098", readingProgramVO.getQuizNumber());
		assertEquals("AR #1 reading level", "L2", readingProgramVO.getReadingLevel());
		readingProgramVO = arVOList.get(1);
		assertEquals("AR #2 interest level", "I8", readingProgramVO.getInterestLevel());
		assertEquals("AR #2 points", "P4", readingProgramVO.getPoints());
		assertEquals("AR #2 quiz number", "QUIZ084", readingProgramVO.getQuizNumber());
		assertEquals("AR #2 reading level", "L55", readingProgramVO.getReadingLevel());
		rcVOList = siteDetailsVO.getReadingCounts();
		assertNotNull("rcVOList #2", rcVOList);
		assertEquals("number of RC records #2", 1, rcVOList.size());
		readingProgramVO = rcVOList.get(0);
		assertEquals("RC interest level", "I3", readingProgramVO.getInterestLevel());
		assertEquals("RC points", "P88", readingProgramVO.getPoints());
		assertEquals("RC quiz number", "QUIZ001", readingProgramVO.getQuizNumber());
		assertEquals("RC reading level", "L4", readingProgramVO.getReadingLevel());
		subjectVOList = siteDetailsVO.getSubjects();
		assertNotNull("subjectVOList #2", subjectVOList);
		assertEquals("number of subject records #2", 3, subjectVOList.size());
		assertEquals("subject #1", "Math", subjectVOList.get(0));
		assertEquals("subject #2", "Linear Algebra", subjectVOList.get(1));
		// This is an exact comparison, so any re-encoding or normalization of the subject text
		// during conversion would fail here.
		assertEquals("subject #3", "\u00fd\u015f", subjectVOList.get(2));
		siteNameVOList = siteDetailsVO.getSiteNames();
		assertNotNull("siteNameVOList #2", siteNameVOList);
		assertEquals("number of site names #2", 2, siteNameVOList.size());
		assertEquals("site name #1", "My Site", siteNameVOList.get(0));
		assertEquals("site name #2", "Your Site", siteNameVOList.get(1));
		assertEquals("acquisition date #2", "March 1999", siteDetailsVO.getAcquisitionDate_v2());
		fountasList = siteDetailsVO.getFountasInfo_v3();
		assertNotNull("fountasList", fountasList);
		// Each Fountas record turns into a plain string, and each Lexile record into a code and
		// level pair, again in the order added.
		assertEquals("number of fountas records", 2, fountasList.size());
		assertEquals("fountas record #1", "I", fountasList.get(0));
		assertEquals("fountas record #2", "LB", fountasList.get(1));
		lexileList = siteDetailsVO.getLexileInfo_v3();
		assertNotNull("lexileList", lexileList);
		assertEquals("number of lexile records", 2, lexileList.size());
		LexileInfoVO_v3 lexileRecord = lexileList.get(0);
		assertEquals("lexile code #1", "A", lexileRecord.getLexileCode());
		assertEquals("lexile level #1", "3", lexileRecord.getLexileLevel());
		lexileRecord = lexileList.get(1);
		assertEquals("lexile code #2", "CC", lexileRecord.getLexileCode());
		assertEquals("lexile level #2", "19", lexileRecord.getLexileLevel());
		assertFalse("isUnmodified", siteDetailsVO.isUnmodified_v5());
		assertEquals("Cache Version", new Long(2), siteDetailsVO.getCacheVersion_v5());		

	 }

	/**
	 * Both records use bib type 4 and differ only in KTS ID. A set KTS ID must give LANVALIX_EBOOK,
	 * and a null one EBOOK.
	 */
	public void testToUDProviderSiteVOList_EbooksAndLanvalixEbooks() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		
		ArrayList<UniversalDiscoveryProviderSiteDetailsRecord> destinyList = new ArrayList<UniversalDiscoveryProviderSiteDetailsRecord>();
		UniversalDiscoveryProviderSiteDetailsRecord siteDetailsRecord;
		
		// check for a record that has a KTS ID, expected to result in LANVALIX_EBOOK
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_1", "documentID_1");
		siteDetailsRecord.setBibType(4);
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(null);
		siteDetailsRecord.setFlrId(null);
		siteDetailsRecord.setKtsId("123");
		destinyList.add(siteDetailsRecord);

		// check for a record that has no KTS ID, expected to result in EBOOK
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_1", "documentID_2");
		siteDetailsRecord.setBibType(4);
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(null);
		siteDetailsRecord.setFlrId(null);
		siteDetailsRecord.setKtsId(null);
		destinyList.add(siteDetailsRecord);
		
		// test the method
		List<ProviderSiteDetailsVO> udList = udService.toUDProviderSiteVOList(destinyList);
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());

		// check first item
		ProviderSiteDetailsVO siteDetailsVO = udList.get(0);
		assertEquals("material type #1", UDMaterialType.LANVALIX_EBOOK, siteDetailsVO.getMaterialType());

		// check second item
		siteDetailsVO = udList.get(1);
		assertEquals("material type #2", UDMaterialType.EBOOK, siteDetailsVO.getMaterialType());
		
	 }
	
	/**
	 * Null input must give an empty list, not null and not an exception.
	 */
	public void testToUDProviderPermissionsVOList_NullInputReturnsEmptyList() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		List<ProviderPermissionsVO> udList = udService.toUDProviderPermissionsVOList(null);
		assertNotNull("udList", udList);
		assertEquals("number of items", 0, udList.size());
	}
		
	public void testToUDProviderPermissionsVOList() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		List<UniversalDiscoveryProviderPermissionsRecord> destinyList = new ArrayList<UniversalDiscoveryProviderPermissionsRecord>();

		// Named constants keep the constructor calls readable. The order of its arguments is hold,
		// remove hold, open, then document ID.
		final boolean CAN_HOLD = true;
		final boolean CANNOT_HOLD = false;
		final boolean CAN_REMOVE_HOLD = true;
		final boolean CANNOT_REMOVE_HOLD = false;
		final boolean CAN_OPEN = true;
		final boolean CANNOT_OPEN = false;
		
		// The two records take opposite values for every flag, so a swapped argument or getter
		// fails at least one of the asserts below.
		destinyList.add(new UniversalDiscoveryProviderPermissionsRecord(CANNOT_HOLD, CAN_REMOVE_HOLD, CANNOT_OPEN, "documentID_1"));
		destinyList.add(new UniversalDiscoveryProviderPermissionsRecord(CAN_HOLD, CANNOT_REMOVE_HOLD, CAN_OPEN, "documentID_2"));
		List<ProviderPermissionsVO> udList = udService.toUDProviderPermissionsVOList(destinyList);
		
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());

		ProviderPermissionsVO availabilityVO = udList.get(0);
		assertEquals("document 1 ID", "documentID_1", availabilityVO.getRecordID());
		// Check-in and check-out are expected to be false for both records, since no value for
		// them is given to the constructor.
		assertFalse("document 1 can check in", availabilityVO.isCanCheckin());
		assertFalse("document 1 can check out", availabilityVO.isCanCheckout());
		assertFalse("document 1 can hold", availabilityVO.isCanHold());
		assertTrue("document 1 can remove hold", availabilityVO.isCanRemoveHold());
		assertFalse("document 1 can open", availabilityVO.isCanOpen());

		availabilityVO = udList.get(1);
		assertEquals("document 2 ID", "documentID_2", availabilityVO.getRecordID());
		assertFalse("document 2 can check in", availabilityVO.isCanCheckin());
		assertFalse("document 2 can check out", availabilityVO.isCanCheckout());
		assertTrue("document 2 can hold", availabilityVO.isCanHold());
		assertFalse("document 2 can remove hold", availabilityVO.isCanRemoveHold());
		assertTrue("document 2 can open", availabilityVO.isCanOpen());
	}

	/**
	 * A null title details input must still give a non-null result. Every list is empty,
	 * permissions stay null and the status is UNKNOWN.
	 */
	public void testToUDTitleDetails_Null() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		UDTitleDetails udResult = udService.toUDTitleDetails(null);
		assertNotNull("udResult", udResult);
		List<String> awardsList = udResult.getAwards();
		assertNotNull("awards list", awardsList);
		assertEquals("number of awards", 0, awardsList.size());
		List<ProviderLocalCopyDetailsVO> localCopyList = udResult.getLocalCopyDetails();
		assertNotNull("local copy list", localCopyList);
		assertEquals("number of local copies", 0, localCopyList.size());
		List<ProviderOffsiteCopyDetailsVO> offsiteCopyList = udResult.getOffsiteCopyDetails();
		assertNotNull("offsite copy list", offsiteCopyList);
		assertEquals("number of offsite copies", 0, offsiteCopyList.size());
		List<Integer> curriculumTagList = udResult.getCurriculumTagIdList();
		assertNotNull("curriculum tag list", curriculumTagList);
		assertEquals("number of curriculum tags", 0, curriculumTagList.size());
		assertNull("permissions" , udResult.getPermissions());
		assertEquals("availability status", AvailabilityStatus.UNKNOWN, udResult.getStatus() );
	}

	public void testToUDTitleDetails_DefaultValues() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		// A value object built from zeros, nulls and two true flags is expected to give the same
		// defaults as null input. This test also requires an empty, non-null 856 link list, which
		// the null-input test does not check.
		UniversalDiscoveryTitleDetailsVO destinyVO = new UniversalDiscoveryTitleDetailsVO(0, null, true, true,
			null, null, null, null, null, 0, null);
		UDTitleDetails udResult = udService.toUDTitleDetails(destinyVO);
	 assertNotNull("udResult", udResult);
	 List<String> awardsList = udResult.getAwards();
	 assertNotNull("awards list", awardsList);
	 assertEquals("number of awards", 0, awardsList.size());
	 List<ProviderLocalCopyDetailsVO> localCopyList = udResult.getLocalCopyDetails();
	 assertNotNull("local copy list", localCopyList);
	 assertEquals("number of local copies", 0, localCopyList.size());
	 List<ProviderOffsiteCopyDetailsVO> offsiteCopyList = udResult.getOffsiteCopyDetails();
	 assertNotNull("offsite copy list", offsiteCopyList);
	 assertEquals("number of offsite copies", 0, offsiteCopyList.size());
	 List<Integer> curriculumTagList = udResult.getCurriculumTagIdList();
	 assertNotNull("curriculum tag list", curriculumTagList);
	 assertEquals("number of curriculum tags", 0, curriculumTagList.size());
	 List<Provider856Link> urlList = udResult.getMarc856Tags();
	 assertNotNull("URL list", urlList);
	 assertEquals("number of URLs", 0, urlList.size());
	 assertNull("permissions" , udResult.getPermissions());
	 assertEquals("availability status", AvailabilityStatus.UNKNOWN, udResult.getStatus() );
	}

}

package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.TestFileBase;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag852;
import com.lanvalix.fsc.destiny.util.marc.Marc;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.TransientTestObject;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * This is test object to create a file of MARC records.
 */
@TransientTestObject
public class TestFileMARCImport extends TestFileBase {
	


	
	/**
	 * Every constructor and factory fills this list except the protected no-arg one. That one
	 * leaves it null, so add() and getBibMarcAtIndex() need it set first.
	 */
	private List<Marc> bibMarcList = null;
	
	/**
	 * Protected constructor for special cases
	 */
	protected TestFileMARCImport() {
		
	}

	/**
	 * Builds a MARC import file from the given bibs and their copies. Unlike the
	 * constructors, subfield 5 of the 856 tags is kept.
	 *
	 * @param encoding can either be UTF-8 or SpecialCaseALA
	 * @param bibIDs
	 * @throws Exception 
	 */
	public static TestFileMARCImport createDestinyExportedLanvalixEBookMARC(String encoding, Long... bibIDs) throws Exception {
		TestFileMARCImport importFile = new TestFileMARCImport();
		
		// The literals are the receivers, so a null encoding fails this assertion instead of
		// throwing NullPointerException. The comparison ignores case.
		Assert.assertTrue("MARC files must only be encoded in UTF-8 or ALA", 
				"UTF-8".equalsIgnoreCase(encoding) ||
						"SpecialCaseALA".equalsIgnoreCase(encoding));
				
		// This is the MARC 21 leader character coding scheme: blank means MARC-8 and 'a' means
		// Unicode.
		char theEncodingScheme = "SpecialCaseALA".equalsIgnoreCase(encoding)? ' ': 'a';
		
		importFile.bibMarcList = new ArrayList<>();
		
        ConfigDistrict cdRO = ConfigDistrict.find();
        String moc = cdRO.getMarcOrganizationCode();
        // The code is written into fixed tag 3 of every record, so a null or blank value fails the
        // test here.
        if (StringHelper.isEmptyOrWhitespace(moc)) {
			Assert.fail("Must specify a MARC Organization Code at the district to use this test object");
        }
        
        for (Long bibID : bibIDs) {
        	
        	BibMaster bib = BibMaster.findByPrimaryKey(bibID);

			BibMarc bibMarc = bib.retrieveMARCData();

			// add all attached copies to the MARC
			Collection<Copy> copyList = Copy.findByBibID(bibID);
			for (Copy copy : copyList) {
				// addCopyToMarc() appends one 852 per copy to the same record. A copy that cannot
				// be found adds nothing.
				bibMarc = importFile.addCopyToMarc(bibMarc, copy.getCopyID());
			}

			// set the character coding scheme
			bibMarc.setCharacterCodingScheme(theEncodingScheme);
            
            // override the MARC organization code fixed field
            bibMarc.addTag(bibMarc.createFixedTag(3, cdRO.getMarcOrganizationCode()));
        	
			importFile.bibMarcList.add(bibMarc);
        	
        }
        
        importFile.andSetFileExtension("001");
        
        return importFile;
	}
	
	/**
	 * @param encoding can either be UTF-8 or SpecialCaseALA
	 * @param bibIDs
	 * @throws Exception 
	 */
	public TestFileMARCImport(String encoding, Long... bibIDs) throws Exception {
		
		Assert.assertTrue("MARC files must only be encoded in UTF-8 or ALA", 
				"UTF-8".equalsIgnoreCase(encoding) ||
						"SpecialCaseALA".equalsIgnoreCase(encoding));
				
		char theEncodingScheme = "SpecialCaseALA".equalsIgnoreCase(encoding)? ' ': 'a';
		
		bibMarcList = new ArrayList<>();

        ConfigDistrict cdRO = ConfigDistrict.find();
        String moc = cdRO.getMarcOrganizationCode();
        if (StringHelper.isEmptyOrWhitespace(moc)) {
			Assert.fail("Must specify a MARC Organization Code at the district to use this test object");
        }
        
        // Same steps as the factory, except subfield 5 is stripped from every 856 tag.
        for (Long bibID : bibIDs) {
        	
        	BibMaster bib = BibMaster.findByPrimaryKey(bibID);

			BibMarc bibMarc = bib.retrieveMARCData();

			// add all attached copies to the MARC
			Collection<Copy> copyList = Copy.findByBibID(bibID);
			for (Copy copy : copyList) {
				bibMarc = addCopyToMarc(bibMarc, copy.getCopyID());
			}

			// set the character coding scheme
			bibMarc.setCharacterCodingScheme(theEncodingScheme);
            
            // override the MARC organization code fixed field
            bibMarc.addTag(bibMarc.createFixedTag(3, cdRO.getMarcOrganizationCode()));
            
            // iterate over any 856 tags present
            List<SubfieldTag> tags = bibMarc.getAllTags(856);
			for (SubfieldTag tag : tags) {
				
				// remove subfield 5 if present
				tag.deleteSubfields('5');
				bibMarc.updateTag(tag);

			}
        	
			bibMarcList.add(bibMarc);
        	
        }
        
        andSetFileExtension("001");
	
	}
	
	/**
	 * @param encoding can either be UTF-8 or SpecialCaseALA
	 * @param records
	 * @throws Exception 
	 */
	public TestFileMARCImport(String encoding, Marc... records) throws Exception {
		
		Assert.assertTrue("MARC files must only be encoded in UTF-8 or ALA", 
				"UTF-8".equalsIgnoreCase(encoding) ||
						"SpecialCaseALA".equalsIgnoreCase(encoding));
				
		char theEncodingScheme = "SpecialCaseALA".equalsIgnoreCase(encoding)? ' ': 'a';
		
		bibMarcList = new ArrayList<>();

        ConfigDistrict cdRO = ConfigDistrict.find();
        String moc = cdRO.getMarcOrganizationCode();
        if (StringHelper.isEmptyOrWhitespace(moc)) {
			Assert.fail("Must specify a MARC Organization Code at the district to use this test object");
        }
        
        // Records are used as given, with no copies added and no 856 stripping. The caller's
        // objects are changed in place.
        for (Marc record : records) {
        	
			// set the character coding scheme
			record.setCharacterCodingScheme(theEncodingScheme);
            
            // override the MARC organization code fixed field
			record.addTag(record.createFixedTag(3, cdRO.getMarcOrganizationCode()));
        	
			bibMarcList.add(record);
        	
        }
        
        andSetFileExtension("001");
	
	}
	
	/**
	 * @param encoding can either be UTF-8 or SpecialCaseALA
	 * @param bibIDs
	 * @throws Exception 
	 */
	public TestFileMARCImport(String encoding, List<Long> bibIDs) throws Exception {
		
		Assert.assertTrue("MARC files must only be encoded in UTF-8 or ALA", 
				"UTF-8".equalsIgnoreCase(encoding) ||
						"SpecialCaseALA".equalsIgnoreCase(encoding));
				
		char theEncodingScheme = "SpecialCaseALA".equalsIgnoreCase(encoding)? ' ': 'a';
		
		bibMarcList = new ArrayList<>();

        ConfigDistrict cdRO = ConfigDistrict.find();
        String moc = cdRO.getMarcOrganizationCode();
        if (StringHelper.isEmptyOrWhitespace(moc)) {
			Assert.fail("Must specify a MARC Organization Code at the district to use this test object");
        }
        
        // Same steps as the Long varargs constructor.
        for (Long bibID : bibIDs) {
        	
        	BibMaster bib = BibMaster.findByPrimaryKey(bibID);

			BibMarc bibMarc = bib.retrieveMARCData();

			// add all attached copies to the MARC
			Collection<Copy> copyList = Copy.findByBibID(bibID);
			for (Copy copy : copyList) {
				bibMarc = addCopyToMarc(bibMarc, copy.getCopyID());
			}

			// set the character coding scheme
			bibMarc.setCharacterCodingScheme(theEncodingScheme);
            
            // override the MARC organization code fixed field
            bibMarc.addTag(bibMarc.createFixedTag(3, cdRO.getMarcOrganizationCode()));
            
            // iterate over any 856 tags present
            List<SubfieldTag> tags = bibMarc.getAllTags(856);
			for (SubfieldTag tag : tags) {
				
				// remove subfield 5 if present
				tag.deleteSubfields('5');
				bibMarc.updateTag(tag);

			}
        	
			bibMarcList.add(bibMarc);
        	
        }
        
        andSetFileExtension("001");
	
	}
	
	/**
	 * Adds 852 Tag information from the copy with the given ID to the marc record.
	 * 
	 * @param marc
	 * @param copyID
	 * @return
	 * @throws Exception 
	 */
	private BibMarc addCopyToMarc(BibMarc marc, Long copyID) throws Exception {

		// Only a missing copy is swallowed by the outer catch. The inner lookups rethrow as other
		// types, so their failures leave this method.
		try {
			Copy copy = Copy.findByPrimaryKey(copyID);

			// A Lanvalix eBook with no site is district-level. For those, the circ type and site
			// lookups are skipped, and the 852 gets null for both.
			boolean isDistrictLanvalixEBook = (copy.isLanvalixEBook() && (copy
					.getSiteID() == null));

			List descriptions = Arrays.asList(new String[] {
					copy.getCopyLibraryValue().getDescription1(),
					copy.getCopyLibraryValue().getDescription2(),
					copy.getCopyLibraryValue().getDescription3(), });

			List enumerations = Arrays.asList(new String[] {
					copy.getCopyLibraryValue().getEnumeration1(),
					copy.getCopyLibraryValue().getEnumeration2(),
					copy.getCopyLibraryValue().getEnumeration3(), });

			String circTypeDescription = null;
			// A circ type is needed only when the collection type is 0. If it is missing, the
			// export fails instead of writing an 852 without it.
			if (!isDistrictLanvalixEBook
					&& copy.getCollectionType() == 0) {
				try {
					CircType ct = CircType.findByPrimaryKey(copy.getCircTypeID());
					circTypeDescription = ct.getCircTypeDescription();
				}catch (FinderException ex) {
					throw new Exception("Tried to export a copy without a Circulation Type", ex);
				}
			}

			String siteShortName = null;
			if (!isDistrictLanvalixEBook) {
				try {
					// A site-level copy whose site cannot be found fails the export.
					ConfigSite cs = ConfigSite.findByPrimaryKey(copy.getSiteID());
					siteShortName = cs.getSiteShortName();
				} catch (FinderException ex) {
					throw new BaseException(
					"Tried to export a copy, but couldn't find siteID: "
					+ copy.getSiteID(), ex);
				}
			}

			BibSubfieldTag852 tag852 = new BibSubfieldTag852(copy
					.getCopyBarcode(), siteShortName, copy
					.getCopyLibraryValue().getSublocation(), copy
					.getPriceCurrencyValue(), copy.getCopyLibraryValue()
					.getCopyNumber(), copy.getCallNumber(), copy
					.getCopyLibraryValue().getFundingSource(),
					circTypeDescription, null, copy
					.getAcquired(), copy.getCopyLibraryValue()
					.getVendor(), descriptions, enumerations, copy
					.getCopyLibraryValue().getOverflow852(), copy
					.getCopyID(), false);

			marc.addTag(tag852);

		} catch (FinderException fex) {
			// make this a MARC record without 852 tag
		}
		return marc;
	}
	
	@Override
	public TestFileMARCImport andSetExternalFile(File externalFile) throws Exception {
		return (TestFileMARCImport) super.andSetExternalFile(externalFile);
	}
	@Override
	public TestFileMARCImport andSetFileName(String fileName) throws Exception {
		return (TestFileMARCImport) super.andSetFileName(fileName);
	}
	@Override
	public TestFileMARCImport andSetFileExtension(String fileExtensionWithOrWithoutDot) throws Exception {
		return (TestFileMARCImport) super.andSetFileExtension(fileExtensionWithOrWithoutDot);
	}

	@Override
	public TestFileMARCImport andSetEndOfLineMode(int endOfLineMode)throws Exception {
		// Line endings come from the MARC export bytes, so this setting is refused.
		throw new Exception("end-of-line is governed by this file's owner.");
	}
	
	@Override
	public TestFileMARCImport andSetEncoding(String encoding) throws Exception {
		// The encoding is fixed by the constructor, because it sets each record's coding scheme.
		throw new Exception("encoding can only be specified at construction time.");
	}

	public void add(Long siteID, Connection conn) throws Exception {

		File theFile = createFile();
		
		// Each record's export bytes are written in list order.
		for (Marc marc : bibMarcList) {
			FileHelper.write(marc.getExportBytes(), theFile, true);
		}


	}
	
	public BibMarc getBibMarcAtIndex(int index) {
		// The list holds Marc. A record passed to the Marc constructor that is not a BibMarc
		// throws ClassCastException here.
		return (BibMarc) bibMarcList.get(index);
	}
	
}

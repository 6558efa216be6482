/*
 * Test wrapper that builds a non-musical recording bib together with copies that carry the
 * shelf-copy status. The bib is either tagged with a ktsid in field 856 subfield x, or marked as a
 * resold shelf bib whose ID goes in field 035 subfield a. Copies requested through andAddCopies
 * are only queued. add() requires an integrated-shelf district, writes the bib and then each
 * queued copy against that bib ID. remove() deletes only the bib.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.marc.BibType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class TestIntegratedLanvalixAudioBook implements ITestWrapper, ITestBib {
	private TestBib testBib;
	/**
	 * Copies queued by andAddCopies; each keeps its own site ID, which add() uses in place of its
	 * own siteID argument.
	 */
	private List<TestCopy> copies = new ArrayList<TestCopy>();
	private Long ktsid;
	private Long bibID;
	private TestIntegratedLanvalixAudioBook(){}
	private boolean resold = false;
	
	/**
	 * Field 856 gets first indicator '4', a blank second indicator and subfield x; for example,
	 * ktsid 42 gives "Ktsid(42)".
	 */
	public static TestIntegratedLanvalixAudioBook getInstance(Long ktsid) throws Exception{
		TestIntegratedLanvalixAudioBook book = new TestIntegratedLanvalixAudioBook();
		book.testBib = new TestBib(BibType.Type.RECORDING_NON_MUSICAL);
		book.testBib.addSubfieldTagToList(856, '4', ' ', 'x', "Ktsid("+ktsid+")");
		book.setKtsid(ktsid);
		return book;
	}
	
	/**
	 * The resold form sets no ktsid, so getKtsid() returns null; flrID goes both into 035 subfield
	 * a, after a fixed prefix, and into the resold shelf ID.
	 */
	public static TestIntegratedLanvalixAudioBook getInstanceOfResold(
			String flrID, 
			int resoldMaterialType) throws Exception {
		
		TestIntegratedLanvalixAudioBook book = new TestIntegratedLanvalixAudioBook();
		book.testBib = new TestBib(BibType.Type.RECORDING_NON_MUSICAL);
		book.testBib.addSubfieldTagToList(35, ' ', ' ', 'a', "(ICrlF)" + flrID);
		book.testBib.setResoldMaterialType(resoldMaterialType);
		book.testBib.setResoldShelfBib(true);
		book.testBib.setResoldShelfID(flrID);
		
		book.resold = true;
		
		return book;
	}

	public static TestIntegratedLanvalixAudioBook getInstance(long ktsid) throws Exception{
		return getInstance(new Long(ktsid));
	}
	
	public TestIntegratedLanvalixAudioBook andAddCopies(ITestSite site, int numberOfCopies) throws Exception{
		return andAddCopies(site.getSiteID(), numberOfCopies);
	}
	
	/**
	 * Copies are only queued with a null barcode; a count of zero or less queues none, and
	 * returning this allows chained calls.
	 */
	public TestIntegratedLanvalixAudioBook andAddCopies(Long siteID, int numberOfCopies) throws Exception {
		for (int x = 0; x < numberOfCopies; x++) {
			TestCopy tc = new TestCopy();
			tc.setBarcode(null);
			tc.setStatus(CopySpecs.STATUS_LANVALIX_SHELF_COPY);
			tc.setSiteID(siteID);
			copies.add(tc);
		}
		
		return this;
	}

	public TestIntegratedLanvalixAudioBook andAddDistrictCopies(int numberOfCopies) throws Exception{
		// Queues copies with a null site ID, which add() passes unchanged to
		// TestCopyHelper.addCopy.
		return andAddCopies((Long)null, numberOfCopies);
	}

	@Override
	public Long getBibID() {
		return testBib.getBibID();
	}
	

	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		// Fails before anything is written if the district is not set up for integrated shelf.
		Assert.assertTrue("Integrated Lanvalix audioBooks can only be added to an integrated shelf district", 
				ConfigDistrict.find().isIntegratedShelf());

		// The bib is written first because every copy needs its ID.
		bibID = EntityTestSetup.addBib(siteID, testBib);
		
		for (TestCopy copy : copies) {
			copy.setBibID(bibID);
			TestCopyHelper.addCopy(copy.getSiteID(), bibID, copy);
		}
	}
	
	public String getCopyCallNumber(int copyNumber) {
		// Only checks that the list is not empty; an index outside it still throws
		// IndexOutOfBoundsException.
		Assert.assertTrue("Must add copies before trying to get copy call numbers",0 < copies.size());
		return copies.get(copyNumber).getCallNumber();
	}
	
	public void setCopyCallNumber(int copyNumber,String callNumber) {
		Assert.assertTrue("Must add copies before trying to set copy call numbers",0 < copies.size());
		copies.get(copyNumber).setCallNumber(callNumber);
	}

	@Override
	public void remove() {
		try{
			// Removes the bib only, and errors are swallowed so cleanup continues.
			EntityTestSetup.remove(testBib);
		} catch(Exception ex){
		}
	}

	public void reloadFromEntity() throws Exception {
	}

	@Override
	public String getCleanupName() {
		return TestIntegratedLanvalixAudioBook.class.getName();
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}

	public TestBib getTestBib() {
		return testBib;
	}

	public TestCopy getTestCopy(int copyIndex) {
		return copies.get(copyIndex);
	}

	public List<TestCopy> getTestCopies() {
		return copies;
	}
	
	public int getCopyCount() {
		return copies.size();
	}

	public void setAuthor(String author) {
		getTestBib().setAuthor(author);
	}
	
	public String getAuthor(){
		return getTestBib().getAuthor();
	}

	public void setTitle(String title){
		getTestBib().setTitle(title);
	}

	public String getTitle(){
		return getTestBib().getTitle();
	}

	public Long getKtsid() {
		return ktsid;
	}

	public void setKtsid(Long ktsid) {
		this.ktsid = ktsid;
	}

}

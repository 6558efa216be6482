/*
 * Creates and deletes a test bib whose MARC record carries a title, an author, any standard
 * numbers added to this object and a lexile value. add builds the record, writes it through
 * BibMaster, copies the stored values back into this object and keeps the new bib ID. remove and
 * reloadFromEntity act only while that ID is set.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

/**
 * This class should be used to create lexile entries in the bibmaster table
 * for Alliance records.
 */
public class TestAllianceLexile implements ITestWrapper 
{
	/**
	 * Must be filled through addStandardNumber before add, because buildMarc reads it only at that
	 * point.
	 */
	Collection standardNumbers = new ArrayList();
	private String title;
	private String author;
	private String lexileValue;
	private int bibType;
	private Long bibID;
	
	public TestAllianceLexile(String title, String lexileValue) {
		// Uses bib type 2 when no type is given.
		this(2, title, lexileValue);
	}

	public TestAllianceLexile(int bibType, String title, String lexileValue) {
		this.bibType = bibType;
		this.title = title;
		this.author = RandomHelper.getAuthor();
		this.lexileValue = lexileValue;
		this.bibID = null;
	}
	
	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
	 */
	public void add(Long districtID, Connection conn) throws Exception {
		BibMarc marc = buildMarc();
		// The entity is created with type 2 whatever bibType holds; bibType affects only the MARC
		// built by TestBibHelper.
		BibMaster bm = BibMaster.createBibMaster(false, 2);
		bm.updateMARCData(marc);
		// The returned BibMaster is the one used for the property copy and the ID read below.
		bm = EJBHelper.updateAndForceWriteTestOnly(bm);
		EntityHelper.copyPropertiesForTestingOnly(this, bm.getBibMasterValue());
		this.bibID = bm.getBibID();
	}
	
	private BibMarc buildMarc() throws Exception {
		BibMarc marc = TestBibHelper.buildMarc(title, author, bibType, false);
		Iterator itr = standardNumbers.iterator();
		while(itr.hasNext()) {
			StandardNumber sn = (StandardNumber)itr.next();
			// Each standard number becomes a tag with blank indicators and its displayable form in
			// subfield a, added in insertion order and ahead of the lexile tag.
			marc.addTag(marc.createSubfieldTag( sn.getTagNumber(), ' ', ' ', 'a' , sn.getDisplayable()));
		}
		marc.addTag(BibSubfieldTag521.createLexile(this.lexileValue));
		return marc;
	}

	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
	 */
	public void remove() {
		if (bibID != null) {
			try {
				BibMaster bm = (BibMaster)EJBHelper.findByPrimaryKey(BibMaster.class, this.bibID);
				// bibID is cleared only after the delete call; a FinderException leaves it set, so
				// a later remove tries again.
				EJBHelper.deleteNoThrow(bm);
				bibID = null;
			} catch (FinderException e) {
				
			}
		}
	}
	
	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#reloadFromEntity()
	 */
	public void reloadFromEntity() throws Exception {
		// Does nothing before add, or after a remove that cleared the ID.
		if (bibID != null) {
			BibMaster bm = (BibMaster)EJBHelper.findByPrimaryKey(BibMaster.class, this.bibID);
			EntityHelper.copyPropertiesForTestingOnly(this, bm.getBibMasterValue());
		}
	}

	public void addStandardNumber(StandardNumber sn) {
		standardNumbers.add(sn);
	}

	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
	 */
	public boolean isDistrictObject() 
	{
		return false;
	}

	/**
	 * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
	 */
	public String getCleanupName() 
	{
		return "Alliance Lexile";
	}

	public String getLexileValue() {
		return lexileValue;
	}

	public Long getBibID() {
		return bibID;
	}
}

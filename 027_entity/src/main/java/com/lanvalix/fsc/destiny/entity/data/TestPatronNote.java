/*
 * Creates patron-note value objects with random text, and persists them through PatronNote.create
 * for a given patron and site. Both add and the static addTestPatronNote overloads funnel into one
 * method that asserts a patron ID is present, creates the entity and copies its ID and properties
 * back. The array builders make several notes at once, either with random or fixed urgency.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronNote;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronNoteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestPatronNote extends PatronNoteVO implements ITestWrapper {


	public static TestPatronNote getInstance() {
		TestPatronNote note = (TestPatronNote) EJBHelper.getVO(TestPatronNote.class);
		note.setNoteText(RandomHelper.getFunnyWord());
		// Urgency is true whenever the digit returned is below 5.
		note.setUrgent(RandomHelper.getDigitOfPI()<5);
		return note;
	}
	
	public static TestPatronNote getInstance(boolean urgent) {		
		TestPatronNote note = (TestPatronNote) EJBHelper.getVO(TestPatronNote.class);
		note.setNoteText(RandomHelper.getFunnyWord());
		note.setUrgent(urgent);
		return note;
	}
	
	/**
	 * A negative num throws NegativeArraySizeException; zero gives an empty array.
	 */
	public static TestPatronNote[] createArray(int num) {
		TestPatronNote[] result = new TestPatronNote[num];
		for (int index = 0; index < num; index++) {
			result[index] = getInstance();
		}
		return result;
	}
	
	public static TestPatronNote[] createArray(int num, boolean urgent) {
		TestPatronNote[] result = new TestPatronNote[num];
		for (int index = 0; index < num; index++) {
			result[index] = getInstance(urgent);
		}
		return result;
	}
	
	/**
	 * The array length follows noteTexts, and each random text is replaced by the matching entry.
	 */
	public static TestPatronNote[] createArray(boolean urgent, String[] noteTexts) {
		TestPatronNote[] result = new TestPatronNote[noteTexts.length];
		for (int index = 0; index < noteTexts.length; index++) {
			result[index] = getInstance(urgent);
			result[index].setNoteText(noteTexts[index]);
		}
		return result;
	}
	
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		setSiteID(siteID);
		addTestPatronNote(this, getPatronID(), this.isUrgent(), this.getNoteText());
	}		

	
	/**
	 * The random note only carries siteID here; the arguments replace its urgency and text.
	 */
	public static TestPatronNote addTestPatronNote(Long patronID, boolean urgent, String noteText, Long siteID) throws Exception {
		TestPatronNote note = getInstance();
		note.setSiteID(siteID);
		return addTestPatronNote(note, patronID, urgent, noteText);
	}
		
	
	public static TestPatronNote addTestPatronNote(TestPatronNote noteToAdd, Long patronID, boolean urgent, String noteText) throws Exception {
		// Assert.fail throws, so a null patron ID stops before the entity is created.
		if (patronID == null) Assert.fail("add: must have a patronID in order to add a patron note. Use setPatron/ID()");
		if (noteToAdd == null) Assert.fail("add: noteToAdd cannot be null");
		PatronNote patronNote = PatronNote.create(patronID, urgent, noteText, noteToAdd.getSiteID());
		// The new ID is set, then all entity properties are copied over the wrapper.
		noteToAdd.setPatronNoteID(patronNote.getPatronNoteID());
		EntityHelper.copyPropertiesForTestingOnly(noteToAdd , patronNote);
		return noteToAdd;
	}

	@Override
	public void remove() {
		// Lookup and removal failures are both swallowed, so a note that is already gone is
		// ignored.
		try {
			PatronNote note = PatronNote.findByPrimaryKey(this.getPatronNoteID());
			EJBHelper.removeNoThrow(note);
		} catch (Exception ex) {
			
		}
		
	}

	public void reloadFromEntity() throws Exception {
		PatronNote note = PatronNote.findByPrimaryKey(getPatronNoteID());
		EntityHelper.copyPropertiesForTestingOnly(this, note.getVO());
	}

	@Override
	public String getCleanupName() {
		return "Patron Note";
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}

	
}

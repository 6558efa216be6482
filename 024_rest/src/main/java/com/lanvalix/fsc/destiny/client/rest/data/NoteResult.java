/*
 * JAXB "note" element carrying a note's ID, text and urgency, copied from either a circulation
 * NoteRecord or a CopyNoteVO entity.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyNoteVO;
import com.lanvalix.fsc.destiny.session.circulation.data.NoteRecord;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="note")
public class NoteResult {

	Long noteID = null;
	String text = null;
	boolean urgent = false;

	/**
	 * JAXB needs this constructor; it leaves the ID and text null and urgent false.
	 */
	public NoteResult() {}
	
	public NoteResult(NoteRecord c) {
		noteID = c.getNoteID();
		text = c.getText();
		urgent = c.isUrgencyFlag();
	}
	
	/**
	 * Maps the copy-note entity's differently named getters onto the same three fields.
	 */
	public NoteResult(CopyNoteVO c) {
		noteID = c.getCopyNoteID();
		text = c.getNoteText();
		urgent = c.isUrgent();
	}

	public boolean isUrgent() { return urgent;	}
	public void setUrgent(boolean urgent) {	this.urgent = urgent; }

	public Long getNoteID() { return noteID; }
	public void setNoteID(Long noteID) { this.noteID = noteID; }

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
    
}

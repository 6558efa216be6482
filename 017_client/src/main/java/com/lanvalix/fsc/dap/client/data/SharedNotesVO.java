/*
 * Wraps a list of SharedNoteVO under the "SharedNotes" root, inside a "sharednotes" wrapper with
 * one "sharednote" element per note. SharedNoteCollectionVO uses the same root name but has no
 * wrapper.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "SharedNotes")
public class SharedNotesVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<SharedNoteVO> sharednotes = new ArrayList<SharedNoteVO>();

    @XmlElementWrapper(name = "sharednotes")
    @XmlElement(name="sharednote")
	public List<SharedNoteVO> getSharedNotes() {
		return sharednotes;
	}

	/**
	 * Accepts only an ArrayList, so a caller holding another List type must copy it first. The
	 * list is stored by reference.
	 */
	public void setSharedNotes(ArrayList<SharedNoteVO> sharedNotes) {
		this.sharednotes = sharedNotes;
	}
}

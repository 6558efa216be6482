/*
 * Root XML wrapper named noteActions that holds a list of NoteActionVO entries; the annotated
 * getter writes each entry as a noteAction element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(
		name = "noteActions"
		)
public class NoteActionCollectionVO
{
	/**
	 * Starts empty, so a new wrapper marshals with no entries; the setter stores whatever list it
	 * is given, null included.
	 */
	private List<NoteActionVO> noteActions = new ArrayList<NoteActionVO>();

	/**
	 * @return the noteActions
	 */
	@XmlElement(name="noteAction")
	public List<NoteActionVO> getNoteActions()
	{
		return noteActions;
	}

	/**
	 * @param noteActions the noteActions to set
	 */
	public void setNoteActions(List<NoteActionVO> noteActions)
	{
		this.noteActions = noteActions;
	}
}

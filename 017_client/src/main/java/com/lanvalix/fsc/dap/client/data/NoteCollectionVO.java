/*
 * Serializable root XML wrapper named notes that carries a list of NoteVO objects, each written as
 * a note element; toString prints that list.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(
		name = "notes"
	)
public class NoteCollectionVO
			implements Serializable
{
	private static final long serialVersionUID = -4010791705856382550L;

	private List<NoteVO> notes = new ArrayList<NoteVO>();
	
	public NoteCollectionVO()
	{
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show up
	 * here; passing null replaces the empty default with null.
	 */
	public NoteCollectionVO( List<NoteVO> noteVOs )
	{
		this.notes = noteVOs;
	}
	
	@XmlElement(name="note")
	public List<NoteVO> getNoteVos()
	{
		return notes;
	}

	public void setNoteVos( List<NoteVO> notesVo )
	{
		this.notes = notesVo;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "NoteCollectionVO [notes=" + notes + "]";
	}
	
}

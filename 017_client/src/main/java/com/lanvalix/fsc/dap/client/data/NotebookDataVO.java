package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user's notes and bookmarks, for all books or one.
 */
@StripInvalidXml
@XmlRootElement(name = "notebook")
public class NotebookDataVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<NoteVO> notes = new ArrayList<NoteVO>();
	private List<SharedNoteVO> sharedNotes = new ArrayList<SharedNoteVO>();
	private List<BookMarkVO> bookMarks = new ArrayList<BookMarkVO>();

	@XmlElement(name = "note")
	public List<NoteVO> getNotes()
	{
		return notes;
	}

	public void setNotes(List<NoteVO> notes)
	{
		this.notes = notes;
	}

	@XmlElement(name = "sharedNote")
	public List<SharedNoteVO> getSharedNotes()
	{
		return sharedNotes;
	}

	public void setSharedNotes(List<SharedNoteVO> sharedNotes)
	{
		this.sharedNotes = sharedNotes;
	}

	@XmlElement(name = "bookMark")
	public List<BookMarkVO> getBookMarks()
	{
		return bookMarks;
	}

	public void setBookMarks(List<BookMarkVO> bookMarks)
	{
		this.bookMarks = bookMarks;
	}
}

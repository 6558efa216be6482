/*
 * Wraps a historical note for tests. getInstance supplies random note text, and add creates the
 * entity from that text alone and keeps its ID. remove and reloadFromEntity both find the note by
 * that ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HistoricalNote;
import com.lanvalix.fsc.destiny.entity.ejb3.HistoricalNoteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

public abstract class TestHistoricalNote extends HistoricalNoteVO implements ITestWrapper
{
	public static TestHistoricalNote getInstance()
	{
		TestHistoricalNote thn = (TestHistoricalNote) EJBHelper.getVO(TestHistoricalNote.class);
		thn.setNoteText(RandomHelper.getFunnyWord());
		return thn;
	}

	@Override
	public void add(Long siteID, Connection conn) throws Exception
	{
		// the entity is created from the note text; keep its generated ID
		HistoricalNote note = HistoricalNote.create(getNoteText());
		setHistoricalNoteID(note.getHistoricalNoteID());
	}

	@Override
	public void remove()
	{
		// Any exception from the lookup or removal is swallowed, so remove never throws, even when
		// no note has this ID.
		try
		{
			HistoricalNote note = HistoricalNote.findByPrimaryKey(getHistoricalNoteID());
			EJBHelper.removeNoThrow(note);
		}
		catch (Exception ex)
		{
			// do nothing
		}
	}

	public void reloadFromEntity() throws Exception
	{
		// Copies the stored properties back onto this object, replacing the local note text.
		HistoricalNote note = HistoricalNote.findByPrimaryKey(getHistoricalNoteID());
		EntityHelper.copyPropertiesForTestingOnly(this, note.getHistoricalNoteValue());
	}

	@Override
	public String getCleanupName()
	{
		return "Historical Note";
	}

	@Override
	public boolean isDistrictObject()
	{
		return false;
	}
}

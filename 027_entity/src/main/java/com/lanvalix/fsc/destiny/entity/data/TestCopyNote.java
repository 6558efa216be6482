/*
 * Test wrapper for a note on a copy. The factories give random note text and an urgent flag, and
 * add() creates the CopyNote entity and stores its generated ID. remove() and reloadFromEntity()
 * find the note by that ID. The wrapper factories never set the copy ID, so callers set it before
 * add().
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyNote;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyNoteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * @see CopyNote
 */
public abstract class TestCopyNote extends CopyNoteVO implements ITestWrapper
{

   public static TestCopyNote getInstance()
   {
      TestCopyNote vo = (TestCopyNote) EJBHelper.getVO(TestCopyNote.class);
      vo.setNoteText(RandomHelper.getFunnyWord());
      // The note is urgent when the digit is below 5: a 3 gives an urgent note, a 7 does not.
      vo.setUrgent(RandomHelper.getDigitOfPI() < 5);
      return vo;
   }

   public static TestCopyNote getInstance(boolean urgent)
   {
      TestCopyNote vo = (TestCopyNote) EJBHelper.getVO(TestCopyNote.class);
      vo.setNoteText(RandomHelper.getFunnyWord());
      vo.setUrgent(urgent);
      return vo;
   }

   public static TestCopyNote[] createArray(int num)
   {
      TestCopyNote[] result = new TestCopyNote[num];
      for (int index = 0; index < num; index++)
      {
         result[index] = TestCopyNote.getInstance();
      }
      return result;
   }

   /**
    * Builds a plain CopyNoteVO from the given fields, not a test wrapper, and saves nothing.
    */
   public static CopyNoteVO createCopyNoteVO(
    Long copyNoteID,
    Long copyID,
    Timestamp updated,
    boolean urgent,
    String noteText)
   {
      CopyNoteVO vo = (CopyNoteVO) EJBHelper.getVO(CopyNoteVO.class);
      vo.setCopyNoteID(copyNoteID);
      vo.setCopyID(copyID);
      vo.setUpdated(updated);
      vo.setUrgent(urgent);
      vo.setNoteText(noteText);
      return vo;
   }

   public static TestCopyNote[] createArray(int num, boolean urgent)
   {
      TestCopyNote[] result = new TestCopyNote[num];
      for (int index = 0; index < num; index++)
      {
         result[index] = TestCopyNote.getInstance(urgent);
      }
      return result;
   }

   public void add(Long siteID, Connection conn) throws Exception
   {
      // The new note's ID is set on this wrapper before the property copy, so later lookups by
      // getCopyNoteID() find it.
      CopyNote note = CopyNote.create(getCopyID(),isUrgent(),getNoteText());
      setCopyNoteID(note.getCopyNoteID());
	  EntityHelper.copyPropertiesForTestingOnly(this,note.getVO());
   }

   public void remove()
   {
      // A missing note makes the lookup throw, and that is ignored.
      try
      {
         CopyNote note = CopyNote.findByPrimaryKey(getCopyNoteID());
         EJBHelper.removeNoThrow(note);         
      }
      catch (Exception ex)
      {
         
      }
   }
   
   public void reloadFromEntity() throws Exception
   {
      CopyNote note = CopyNote.findByPrimaryKey(getCopyNoteID());
      EntityHelper.copyPropertiesForTestingOnly(this,note.getVO());
   }
   
   public String getCleanupName()
   {
      return "Copy Note";
   }
   
   public boolean isDistrictObject()
   {
      return false;
   }
}

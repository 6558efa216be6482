/*
 * Builds test wrappers for return notes that are stored only through a parent TestReturn, because
 * add throws. getInstance fills a creation time of now, random note text and a random login name.
 * The three-argument overload then replaces those defaults with the given values. addObject copies
 * the wrapper into a ReturnNote entity, creates it and copies the result back, so remove can
 * delete it by primary key.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnNote;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnNoteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract class TestReturnNote extends ReturnNoteVO implements ITestWrapper {

    @Deprecated
    protected TestReturnNote() {
    }
    
    public static TestReturnNote getInstance() {
        TestReturnNote vo = (TestReturnNote) EJBHelper.getVO(TestReturnNote.class);
        vo.setCreated(TimestampHelper.getNow());
        vo.setNoteText(RandomHelper.getFunnyWords(5, 20));
        vo.setUserName(RandomHelper.getLoginname());
        return vo;
    }
    
    public static TestReturnNote getInstance(String text, Timestamp created, String userName) {
        // The random defaults are replaced, and null arguments are stored as null.
        TestReturnNote note = getInstance();
        note.setCreated(created);
        note.setNoteText(text);
        note.setUserName(userName);
        return note;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        throw new UnsupportedOperationException("Do not call add directly on this object. You must add it to a TestReturn object.");
    }

    protected void addObject() throws Exception{
        ReturnNote rbc = new ReturnNote();
        // Properties go from this wrapper into the new entity before creation, then back again
        // after it.
        EntityHelper.copyPropertiesForTestingOnly(rbc, this);
        rbc = EJBHelper.create(rbc);
        EntityHelper.copyPropertiesForTestingOnly(this, rbc);
    }
    
    @Override
    public boolean isDistrictObject(){
        return false;
    }
    
    @Override
    public void remove() {
        // Uses the primary key that addObject copied back from the created entity.
        EJBHelper.deleteNoThrow(ReturnNote.class, getPrimaryKey());
    }

    public void reloadFromEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    public void restoreToEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    @Override
    public String getCleanupName() {
        return "ReturnNote";
    }
}

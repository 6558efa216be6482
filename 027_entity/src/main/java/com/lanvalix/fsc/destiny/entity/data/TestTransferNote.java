/*
 * Builds transfer note test records and saves them, marking the parent transfer as having a note.
 * getInstance fills a new value object with the current time, random note text and a random login
 * name, which the three-argument form then replaces. add chooses which transfer and district
 * context receive the note, writes it, copies the stored values back and sets the transfer's
 * noteExists flag. It restores the thread's district context afterwards.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Transfer;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferNote;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferNoteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract class TestTransferNote extends TransferNoteVO implements ITestWrapper {

	@Deprecated
	protected TestTransferNote() {
        super();

    }
    
   

    public static TestTransferNote getInstance() {
        TestTransferNote vo = (TestTransferNote)EJBHelper.getVO(TestTransferNote.class);
        vo.setCreated(TimestampHelper.getNow());
        vo.setNoteText(RandomHelper.getFunnyWords(5, 20));
        vo.setUserName(RandomHelper.getLoginname());
        return vo;
    }

    public static TestTransferNote getInstance(String text, Timestamp created, String userName) {
        TestTransferNote note = getInstance();
        note.setCreated(created);
        note.setNoteText(text);
        note.setUserName(userName);
        return note;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {

        TransferNote note = new TransferNote();
        // True only when a state repository is in use and the thread is in a member context rather
        // than the state repository itself.
        boolean inMemberNow = (ContextManager.isRunningWithStateRepository() && !(UserContext.isMyContextStateRepository()));
        DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
        try {

            note.setTransferID(getTransferID());
            note.setSiteID(getSiteID());

            if (inMemberNow) {
                Transfer t = Transfer.findByPrimaryKey(getTransferID());
                // A transfer with a state transfer ID gets its note on that state transfer,
                // written in the state repository context. Otherwise the note's site becomes the
                // siteID passed to add.
                if (t.getStateTransferID() != null) {
                    note.setTransferID(t.getStateTransferID());
                    UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
                } else {
                    note.setSiteID(siteID);
                }
            }
            note.setCreated(getCreated());
            note.setNoteText(getNoteText());
            note.setUserName(getUserName());
            note = EJBHelper.create(note);
            EntityHelper.copyPropertiesForTestingOnly(this, note.getTransferNoteValue());

            // Looked up by the note's transfer ID, which may be the state transfer, while any
            // switched context is still in effect.
            Transfer t = Transfer.findByPrimaryKey(note.getTransferID());
            t.setNoteExists(true);
            EJBHelper.update(t);
        } finally {
            // Restores the context saved before the try, even when a lookup or create throws.
            UserContext.getMyThreadUserContext().setDistrictContext(context);
        }

    }

    /**
     * Saves a note by copying every property to and from a new entity, without the context switch
     * or the noteExists update that add performs.
     */
    protected void addObject() throws Exception {
        TransferNote on = new TransferNote();
        EntityHelper.copyPropertiesForTestingOnly(on, this);
        on = EJBHelper.create(on);
        EntityHelper.copyPropertiesForTestingOnly(this, on);
    }

    @Override
    public void remove() {
        EJBHelper.deleteNoThrow(TransferNote.class, this.getPrimaryKey());
    }

    public void reloadFromEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    public void restoreToEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    @Override
    public String getCleanupName() {
        return "TransferNote";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }
}

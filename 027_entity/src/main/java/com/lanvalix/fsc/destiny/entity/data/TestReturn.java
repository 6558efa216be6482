package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Returns;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnsSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnsVO;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Return.
 */
public abstract class TestReturn extends ReturnsVO implements ITestWrapper {

    /** Bibs to be returned */
    protected List<TestReturnBib> returnBibs = new ArrayList<>();
    protected List<TestReturnNote> notes = new ArrayList<>();

    /**
     * @deprecated
     * Protected constructor; use TestReturn.getInstance to get an instance.
     */
    @Deprecated
    protected TestReturn() {
        //nothing to do
    }

    private static TestReturn getInstance() {
        return (TestReturn) EJBHelper.getVO(TestReturn.class);
    }

    /**
     * Constructor for creation of object in the state it needs to exist in within our lifecycle.
     * @param p The TestPatron this return belongs to.
     */
    @Deprecated
    public TestReturn(TestPatron p) {
        Assert.assertTrue("You need to be running in State in order to use this object", ContextManager.isRunningWithStateRepository());
        this.setName(p.getFirstName() + " " + p.getLastName());
        this.setReasonForReturn(RandomHelper.getFunnyWord());
        this.setRma(RandomHelper.getFunnyWord());
        this.setEmail(p.getEmailAddress1());
        this.setPhoneNumber(RandomHelper.getPhoneNumber());
        this.setFaxNumber(RandomHelper.getPhoneNumber());
        this.setNumberOfBoxes(Long.valueOf((long) RandomHelper.getNumber(1L, 100L, 0)));
        this.setStatus(ReturnsSpecs.STATUS_UNSENT);
        this.setUserID(p.getUserID());
        this.setCurrentStatusDate(TimestampHelper.getNow());
    }

    /**
     * Get a context aware instance of this object. This object must be added before it has any relationship to
     * the entity database.
     * @param p The TestPatron this return belongs to.
     * @return an instance of a TestReturn.
     */
    public static TestReturn getInstance(TestPatron p) {
        // Fills every field add copies from the patron or from random values. Status starts at 0,
        // and there is no returnID until add.
        TestReturn r = getInstance();
        Assert.assertTrue("You need to be running in State in order to use this object", ContextManager.isRunningWithStateRepository());
        r.setName(p.getFirstName() + " " + p.getLastName());
        r.setReasonForReturn(RandomHelper.getFunnyWord());
        r.setRma(RandomHelper.getFunnyWord());
        r.setEmail(p.getEmailAddress1());
        r.setPhoneNumber(RandomHelper.getPhoneNumber());
        r.setFaxNumber(RandomHelper.getPhoneNumber());
        r.setNumberOfBoxes(Long.valueOf((long) RandomHelper.getNumber(1L, 100L, 0)));
        r.setStatus(ReturnsSpecs.STATUS_UNSENT);
        r.setUserID(p.getUserID());
        r.setCurrentStatusDate(TimestampHelper.getNow());
        return r;
    }

    /**
     * Add to the DB. You must add every return bib and copy that is being returned at this point.
     * @param siteID The site this return is coming from.
     * @throws Exception if anything goes wrong creating this object.
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        //a return with status 5 or 2 is created with status 4 first,
        //then the original status is restored after creation
        int originalStatus = -1;
        // Only statuses 5 and 2 are swapped out before create. Every other status, including the
        // default 0, is written as set. The value -1 means there is nothing to restore.
        if (this.getStatus() == ReturnsSpecs.STATUS_COMPLETED || this.getStatus() == ReturnsSpecs.STATUS_DENIED) {
            originalStatus = this.getStatus();
            this.setStatus(ReturnsSpecs.STATUS_SUBMITTED);
        }
        Returns r = new Returns();
        // A district-side return in a State setup is mirrored. The state copy is inserted first so
        // that its generated ID can be stored here as stateReturnID before the local row is
        // created.
        if (ContextManager.isRunningWithStateRepository() && !UserContext.isMyContextStateRepository()) {
            Long memberID = UserContext.getMyThreadUserContext().getDistrictContext().getMemberID();
            this.setFromMemberID(memberID);
            this.setFromSiteID(siteID);
            //insert in state now and grab the return value
            if (originalStatus != -1) {
                this.setStatus(originalStatus);
            }
            TestReturn stateReturn = addStateReturn(this);
            if (originalStatus != -1) {
                this.setStatus(ReturnsSpecs.STATUS_SUBMITTED);
            }
            this.setStateReturnID(stateReturn.getReturnID());
        } else {
            // When not running with a state repository, or when already in the state context,
            // stateReturnID starts as 1. In the state context it is replaced below with the row's
            // own returnID.
            this.setStateReturnID(Long.valueOf(1L));
        }
        r.setName(this.getName());
        r.setUserID(this.getUserID());
        r.setEmail(this.getEmail());
        r.setPhoneNumber(this.getPhoneNumber());
        r.setFaxNumber(this.getFaxNumber());
        r.setNumberOfBoxes(this.getNumberOfBoxes());
        r.setNumberOfBoxesReceived(this.getNumberOfBoxesReceived());
        r.setReasonForReturn(this.getReasonForReturn());
        r.setRma(this.getRma());
        r.setCreated(this.getCreated());
        r.setStatus(this.getStatus());
        r.setFromSiteID(this.getFromSiteID());
        r.setStateReturnID(this.getStateReturnID());
        r.setFromMemberID(this.getFromMemberID());
        r.setStateCarrierID(this.getStateCarrierID());
        r.setCurrentStatusDate(this.getCurrentStatusDate());
        // noteExists is recomputed from the list here, whatever addNote or addNotes set earlier.
        // An empty list gives false.
        r.setNoteExists(notes.size() > 0);
        // Reassigned so that the later steps use the created entity and its generated returnID.
        r = EJBHelper.create(r);
        boolean returnUpdated = false;
        //a preset created timestamp overwrites the one assigned on creation
        if (this.getCreated() != null) {
            r.setCreated(this.getCreated());
            returnUpdated = true;
        }
        // In the state repository a return points at itself. Its stateReturnID equals its own
        // returnID, which only exists after create.
        if (UserContext.isMyContextStateRepository()) {
            r.setStateReturnID(r.getReturnID());
            returnUpdated = true;
        }
        if (originalStatus != -1) {
            r.setStatus(originalStatus);
            this.setStatus(originalStatus);
            returnUpdated = true;
        }
        // The preset created date, the self-reference and the restored status share one update. It
        // is skipped when none of them applies.
        if (returnUpdated) {
            r = EJBHelper.update(r);
        }
        // Copies the saved entity's values, including the generated returnID, back onto this
        // wrapper.
        EntityHelper.copyPropertiesForTestingOnly(this, r);
        // Notes are written only in the state repository context. A district return's notes reach
        // the state through the clone made in addStateReturn. A StateParticipatingSite must exist
        // for this fromMemberID and fromSiteID, since each note takes its stateSiteID.
        if (UserContext.isMyContextStateRepository()) {
            StateParticipatingSite stateSite = StateParticipatingSite.findByMemberIDAndSiteID(r.getFromMemberID(), r.getFromSiteID());
            for (int index = 0; index < notes.size(); index++) {
                TestReturnNote note = notes.get(index);
                note.setSiteID(stateSite.getStateSiteID());
                note.setReturnID(r.getReturnID());
                note.addObject();
            }
        }
        // Bibs are written after the return so each can carry its returnID. Bibs added to the list
        // after add are not written.
        for (int index = 0; index < returnBibs.size(); index++) {
            TestReturnBib trb = returnBibs.get(index);
            trb.setReturnID(r.getReturnID());
            trb.addObject();
        }
    }

    /**
     * Runs add on a state clone with the thread switched to the state repository context. The
     * caller's context is put back in finally, even if the insert throws.
     */
    private TestReturn addStateReturn(TestReturn r) throws Exception {
        DistrictContext dc = null;
        TestReturn stateReturn = r.cloneForState();
        try {
            dc = UserContext.getMyThreadUserContext().getDistrictContext();
            DistrictContext sc = ContextManager.getCurrentStateRepositoryContext();
            UserContext.getMyThreadUserContext().setDistrictContext(sc);
            // Inside the state context the clone's add takes the else branch, so it does not
            // recurse. No connection is passed.
            stateReturn.add(r.getFromSiteID(), null);
        } finally {
            UserContext.getMyThreadUserContext().setDistrictContext(dc);
        }
        return stateReturn;
    }

    /**
     * Builds the state-side copy of this return with no returnID or stateReturnID. The notes list
     * is shared, not copied, so notes added to either return later appear on both.
     */
    protected TestReturn cloneForState() {
        TestReturn result = TestReturn.getInstance();
        result.setEmail(this.getEmail());
        result.setFaxNumber(this.getFaxNumber());
        result.setPhoneNumber(this.getPhoneNumber());
        result.setFromMemberID(this.getFromMemberID());
        result.setFromSiteID(this.getFromSiteID());
        result.setName(this.getName());
        result.setNumberOfBoxes(this.getNumberOfBoxes());
        result.setNumberOfBoxesReceived(this.getNumberOfBoxesReceived());
        result.setReasonForReturn(this.getReasonForReturn());
        result.setStatus(this.getStatus());
        result.setRma(this.getRma());
        result.setStateCarrierID(this.getStateCarrierID());
        result.setUserID(this.getUserID());
        result.setCreated(this.getCreated());
        result.setCurrentStatusDate(this.getCurrentStatusDate());
        result.setNotes(notes);
        result.setNoteExists(notes.size() > 0);
        for (int index = 0; index < returnBibs.size(); index++) {
            TestReturnBib trb = returnBibs.get(index);
            TestReturnBib newTrb = trb.cloneForState();
            //in the state copy the bib ID is the state bib ID
            newTrb.setBibID(newTrb.getStateBibID());
            result.addBib(newTrb);
        }
        return result;
    }

    public void addBib(TestReturnBib bib) {
        this.returnBibs.add(bib);
    }

    /**
     * Add this {@link TestReturnBib Bib} array into our array of {@link TestReturnBib}s.
     * @param bibs The items we should return.
     */
    public void addBibs(TestReturnBib[] bibs) {
        for (int index = 0; index < bibs.length; index++) {
            addBib(bibs[index]);
        }
    }

    /**
     * copies[i] holds the copies for bibs[i]. copies needs at least as many rows as bibs; extra
     * rows are ignored.
     */
    public void addBibs(TestStateTextbook[] bibs, TestStateCopyTextbook[][] copies) throws Exception {
        for (int index = 0; index < bibs.length; index++) {
            TestReturnBib rb = TestReturnBib.getInstance(bibs[index]);
            for (int index2 = 0; index2 < copies[index].length; index2++) {
                TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(copies[index][index2]);
                rb.addCopy(rbc);
            }
            addBib(rb);
        }
    }

    public void addBibs(TestStateTextbookAndCopy[] bibCopies) throws Exception {
        for (int index = 0; index < bibCopies.length; index++) {
            addBibs(bibCopies[index]);
        }
    }

    /**
     * Add the bibCopy to the return
     *
     * @param bibCopy Textbook and copy bundle
     * @throws Exception
     */
    public void addBibs(TestStateTextbookAndCopy bibCopy) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bibCopy.getTestBib());
        TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(bibCopy.getTestCopy());
        rb.addCopy(rbc);
        addBib(rb);
    }

    /**
     * Add the bibCopy to the return
     *
     * @param bibCopy Textbook and copy bundle
     * @throws Exception
     */
    public void addBibs(TestStateTextbookAndCopy bibCopy, boolean received) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bibCopy.getTestBib());
        TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(bibCopy.getTestCopy(), received);
        rb.addCopy(rbc);
        addBib(rb);
    }

    /**
     * Add the bibCopy to the return
     *
     * @param bibCopy Textbook and copy bundle
     * @param status the status of the bib
     * @throws Exception
     */
    public void addBibs(TestStateTextbookAndCopy bibCopy, int status) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bibCopy.getTestBib());
        rb.setStatus(status);
        TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(bibCopy.getTestCopy());
        rb.addCopy(rbc);
        addBib(rb);
    }

    /**
     * Add the bib / copies to the return
     *
     * @param bib Return bib
     * @param copies Return bib copy
     * @throws Exception
     */
    public void addBibs(TestStateTextbook bib, TestStateCopyTextbook... copies) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bib);
        for (int i = 0; i < copies.length; i++) {
            TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(copies[i]);
            rb.addCopy(rbc);
        }
        addBib(rb);
    }

    /**
     * Add the bib and copies to this return
     * @param bib
     * @param copies
     * @throws Exception
     */
    public void addBibs(TestStateTextbook bib, TestCopyTextbook... copies) throws Exception {
        addBibs(bib, false, copies);
    }

    /**
     * The bib must be a state textbook and every copy a TestStateCopyTextbook. The makeReceived
     * flag applies to every copy.
     */
    public void addBibs(TestStateTextbook bib, boolean makeReceived, TestCopyTextbook... copies) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bib);
        for (int i = 0; i < copies.length; i++) {
            Assert.assertTrue("Copies must be state textbook copies", copies[i] instanceof TestStateCopyTextbook);
            TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(copies[i], makeReceived);
            rbc.setReceived(makeReceived);
            rb.addCopy(rbc);
        }
        addBib(rb);
    }

    public void addBibs(TestStateTextbook bib, Long unbarcodeCopyCount, TestCopyTextbook... copies) throws Exception {
        addBibs(bib, false, unbarcodeCopyCount, copies);
    }

    /**
     * Add the bib and copies to this return and set the unbarcoded copy count for the returned copies
     * @param bib
     * @param unbarcodeCopyCount
     * @param copies
     * @throws Exception
     */
    public void addBibs(TestStateTextbook bib, boolean makeReceived, Long unbarcodeCopyCount, TestCopyTextbook... copies) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bib);
        for (int i = 0; i < copies.length; i++) {
            Assert.assertTrue("Copies must be state textbook copies", copies[i] instanceof TestStateCopyTextbook);
            TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(copies[i], makeReceived);
            rbc.setReceived(makeReceived);
            rb.addCopy(rbc);
        }
        rb.setUnbarcodedCopyCount(unbarcodeCopyCount);
        // The received unbarcoded count equals the unbarcoded count only when makeReceived is set.
        // Otherwise it is left unset.
        if (makeReceived) {
            rb.setReceivedUnbarcodedCopyCount(unbarcodeCopyCount);
        }
        addBib(rb);
    }

    public void addBibs(TestStateTextbook bib, Long unbarcodeCopyCount) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bib);
        rb.setUnbarcodedCopyCount(unbarcodeCopyCount);
        addBib(rb);
    }

    /**
     * Add the bib and copies to this return. This is the method for advanced setup when you don't want everything received
     * @param bib
     * @param copiesMakeReceived the number corresponds to the copies array.
     * @param copies
     * @throws Exception
     */
    public void addBibs(TestStateTextbook bib, Long unbarcodedCopyCount, Long unbarcodedCopyReceivedCount,
            boolean[] copiesMakeReceived,
            TestCopyTextbook... copies) throws Exception {
        // Each copy takes its received flag from the same index in copiesMakeReceived. A null
        // unbarcodedCopyReceivedCount leaves the bib's received count unset.
        Assert.assertEquals("copies and copiesMakeReceived lengths must match", copiesMakeReceived.length, copies.length);
        TestReturnBib rb = TestReturnBib.getInstance(bib);
        for (int i = 0; i < copies.length; i++) {
            Assert.assertTrue("Copies must be state textbook copies", copies[i] instanceof TestStateCopyTextbook);
            TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(copies[i]);
            rbc.setReceived(copiesMakeReceived[i]);
            rb.addCopy(rbc);
        }
        rb.setUnbarcodedCopyCount(unbarcodedCopyCount);
        if (unbarcodedCopyReceivedCount != null) {
            rb.setReceivedUnbarcodedCopyCount(unbarcodedCopyReceivedCount);
        }
        addBib(rb);
    }

    /**
     * Replaces the existing list of TestReturnBibs with the passed in List.
     * @param bibList the list of TestReturnBibs that should be in THIS TestReturn.
     */
    protected void setBibs(List<TestReturnBib> bibList) {
        // Stores the caller's list itself, so later changes to that list change what add writes.
        returnBibs = bibList;
    }

    /**
     * Returns the live list. Bibs added through it are written by add like any other.
     */
    public List<TestReturnBib> getBibs() {
        return returnBibs;
    }

    @Override
    public void remove() {
        // stateReturnID is read first. The local row is then deleted in the current context, and
        // the state row under the state repository context. The caller's context is restored in
        // finally.
        Long stateReturnID = this.getStateReturnID();
        EJBHelper.deleteNoThrow(Returns.class, this.getReturnID());
        DistrictContext originalContext = UserContext.getMyThreadUserContext().getDistrictContext();
        try {
            UserContext.getMyThreadUserContext().setDistrictContext(
                    ContextManager.getContextManager().getStateRepositoryContext());
            EJBHelper.deleteNoThrow(Returns.class, stateReturnID);
        } finally {
            UserContext.getMyThreadUserContext().setDistrictContext(originalContext);
        }
    }

    /**
     * Add the bib / copies to the return
     *
     * @param bib contains Return bib and copies
     * @throws Exception
     */
    public void addBibs(TestStateTextbookAndCopies bib) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(bib.getTestBib());
        for (int i = 0; i < bib.copies.length; i++) {
            TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(bib.copies[i]);
            rb.addCopy(rbc);
        }
        addBib(rb);
    }

    public void addCopies(TestStateTextbook testBib, TestCopyTextbook... copies) throws Exception {
        TestReturnBib rb = TestReturnBib.getInstance(testBib);
        for (int i = 0; i < copies.length; i++) {
            TestReturnBibCopy rbc = TestReturnBibCopy.getInstance(copies[i]);
            rb.addCopy(rbc);
        }
        addBib(rb);
    }

    public void makeCompleteInContext() throws Exception {
        // Works on the row of the current context: the state return by stateReturnID, otherwise
        // this return's own ID. In the state repository the row is deleted right after its status
        // is saved.
        Long returnID = UserContext.isMyContextStateRepository() ? this.getStateReturnID() : this.getReturnID();
        Returns ret2 = (Returns) EJBHelper.findByPK(Returns.class, returnID);
        ret2.setStatus(ReturnsSpecs.STATUS_COMPLETED);
        EJBHelper.update(ret2);
        if (UserContext.isMyContextStateRepository()) {
            EJBHelper.delete(ret2);
        }
    }

    public void makeDeniedInContext() throws Exception {
        // Same flow as makeCompleteInContext, with status 2 instead of 5.
        Long returnID = UserContext.isMyContextStateRepository() ? this.getStateReturnID() : this.getReturnID();
        Returns ret2 = (Returns) EJBHelper.findByPK(Returns.class, returnID);
        ret2.setStatus(ReturnsSpecs.STATUS_DENIED);
        EJBHelper.update(ret2);
        if (UserContext.isMyContextStateRepository()) {
            EJBHelper.delete(ret2);
        }
    }

    public void addNote(TestReturnNote note) {
        this.notes.add(note);
        this.setNoteExists(true);
    }

    /**
     * noteExists is set true even when no notes are passed. add recomputes it from the list size
     * anyway.
     */
    public void addNotes(TestReturnNote... note) {
        for (int i = 0; i < note.length; i++) {
            this.notes.add(note[i]);
        }
        this.setNoteExists(true);
    }

    public void reloadFromEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    public void restoreToEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    @Override
    public String getCleanupName() {
        return "Returns";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * Each element is a separate return for the same patron with its own random values. A num of 0
     * gives an empty array, and a negative num throws NegativeArraySizeException.
     */
    public static TestReturn[] createArray(int num, TestPatron pat) {
        TestReturn[] rets = new TestReturn[num];
        for (int i = 0; i < num; i++) {
            rets[i] = getInstance(pat);
        }
        return rets;
    }

    public List<TestReturnNote> getNotes() {
        return notes;
    }

    public void setNotes(List<TestReturnNote> notes) {
        this.notes = notes;
    }
}

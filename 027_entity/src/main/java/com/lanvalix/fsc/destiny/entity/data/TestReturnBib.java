package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnBibs;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnBibsVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.TestTextbook;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * ReturnBib.
 */
public abstract class TestReturnBib extends ReturnBibsVO implements ITestWrapper {

    /** Copies to be returned */
    protected List<TestReturnBibCopy> copies = new ArrayList<>();
    /**
     * Kept apart from bibID, which holds the local bib. addObject writes stateBibID as the bibID
     * when running in the state repository context.
     */
    private Long stateBibID = null;

    /**
     * Protected constructor; use TestReturnBib.getInstance to get an instance.
     */
    @Deprecated
    protected TestReturnBib() {
        //nothing to do
    }

    public static TestReturnBib getInstance() {
        return (TestReturnBib) EJBHelper.getVO(TestReturnBib.class);
    }

    /**
     * Get a context aware instance of this object. This object must be added before it has any relationship to
     * the entity database.
     * @throws Exception if anything goes wrong creating this object.
     */
    public static TestReturnBib getInstance(TestBibBase tb) throws Exception {
        // Overloads bind at compile time, so the runtime type of tb picks the overload here.
        if (tb instanceof TestStateTextbook) {
            return TestReturnBib.getInstance((TestStateTextbook) tb);
        }
        return TestReturnBib.getInstance((TestTextbook) tb);
    }

    /**
     * Get a context aware instance of this object. This object must be added before it has any relationship to
     * the entity database.
     * @throws Exception if anything goes wrong creating this object.
     */
    public static TestReturnBib getInstance(TestStateTextbook tb) throws Exception {
        Assert.assertTrue("You need to be running in State in order to use this object", ContextManager.isRunningWithStateRepository());
        Assert.assertNotNull("You must pass in a state textbook in order to use this object", tb.getStateBibID());
        TestReturnBib trb = TestReturnBib.getInstance();
        // The local bib is found by state bib ID, so a BibMaster with that state ID must exist in
        // the current context.
        BibMaster bm = BibMaster.findByStateBibID(tb.getStateBibID());
        trb.setStatus(0);
        trb.setBibID(bm.getBibID());
        String title = tb.getTitle();
        String titleSortable = tb.getTitleSortable();
        // Supplement prefixes go on first and the bundle prefix after them. For example, a bundle
        // with supplementStatus 1 and title "Math" gives "Bundle - TE - Math", while its sortable
        // title starts "BUNDLE - TE - ".
        if (tb.supplementStatus == 1) {
            title = "TE - " + title;
            titleSortable = "TE - " + titleSortable;
        } else if (tb.supplementStatus == 2) {
            title = "RK - " + title;
            titleSortable = "RK - " + titleSortable;
        }
        if (tb.isBundle()) {
            title = "Bundle - " + title;
            titleSortable = "Bundle - ".toUpperCase() + titleSortable;
        }
        trb.setTitle(title);
        trb.setTitleSortable(titleSortable);
        trb.setEdition(tb.getEdition());
        trb.setIsbn(tb.getIsbnDisplayable());
        trb.setPublisher(tb.getPublisherName("Unknown"));
        trb.setStateTextbookID(tb.textbookID);
        trb.stateBibID = tb.getStateBibID();
        return trb;
    }

    /**
     * Get a context aware instance of this object. This object must be added before it has any relationship to
     * the entity database.
     * @throws Exception if anything goes wrong creating this object.
     */
    public static TestReturnBib getInstance(TestTextbook tb) throws Exception {
        // Unlike the state textbook overload, bibID comes straight from the textbook with no
        // BibMaster lookup. No stateTextbookID or title prefixes are set.
        Assert.assertTrue("You need to be running in State in order to use this object", ContextManager.isRunningWithStateRepository());
        Assert.assertNotNull("You must pass in a state textbook in order to use this object", tb.getStateBibID());
        TestReturnBib trb = TestReturnBib.getInstance();
        trb.setStatus(0);
        trb.setBibID(tb.getBibID());
        trb.setTitle(tb.getTitle());
        trb.setTitleSortable(tb.getTitleSortable());
        trb.setEdition(tb.getEdition());
        trb.setIsbn(tb.getIsbnDisplayable());
        trb.setPublisher(tb.getPublisherName("Unknown"));
        trb.stateBibID = tb.getStateBibID();
        return trb;
    }

    /**
     * Not supported; return bibs are added through the TestReturn they belong to.
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        throw new UnsupportedOperationException("Do not call add directly on this object. You must add it to a TestReturn object.");
    }

    /**
     * returnID must already be set, which TestReturn.add does. In the state repository context
     * bibID is swapped to stateBibID before the row is built. Properties are copied onto a new
     * entity, created, and copied back, so each copy then takes this bib's final returnID and
     * bibID.
     */
    protected void addObject() throws Exception {
        ReturnBibs rb = new ReturnBibs();
        if (UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()) {
            this.setBibID(stateBibID);
        }
        EntityHelper.copyPropertiesForTestingOnly(rb, this);
        rb = EJBHelper.create(rb);
        EntityHelper.copyPropertiesForTestingOnly(this, rb);
        for (int index = 0; index < copies.size(); index++) {
            TestReturnBibCopy rbc = copies.get(index);
            rbc.setReturnID(this.getReturnID());
            rbc.setBibID(this.getBibID());
            rbc.addObject();
        }
    }

    /**
     * The clone keeps this bib's returnBibID and returnID. TestReturn.add sets returnID again
     * before writing. The bibID given to each copy here is replaced in addObject by the bib's
     * bibID at write time.
     */
    protected TestReturnBib cloneForState() {
        TestReturnBib result = TestReturnBib.getInstance();
        result.setBibID(this.getBibID());
        result.setEdition(this.getEdition());
        result.setIsbn(this.getIsbn());
        result.setPublisher(this.getPublisher());
        result.setReturnBibID(this.getReturnBibID());
        result.setReturnID(this.getReturnID());
        result.setStateTextbookID(this.getStateTextbookID());
        result.stateBibID = this.stateBibID;
        result.setStatus(this.getStatus());
        result.setTitle(this.getTitle());
        result.setTitleSortable(this.getTitleSortable());
        result.setUnbarcodedCopyCount(this.getUnbarcodedCopyCount());
        result.setReceivedUnbarcodedCopyCount(this.getReceivedUnbarcodedCopyCount());
        result.setReceivedPublisher(this.getReceivedPublisher());
        result.setReceivedStock(this.getReceivedStock());
        result.setReceivedRebind(this.getReceivedRebind());
        result.setReceivedRecycle(this.getReceivedRecycle());
        for (int index = 0; index < copies.size(); index++) {
            TestReturnBibCopy trbc = copies.get(index);
            TestReturnBibCopy newTrbc = trbc.cloneForState();
            //in the state copy the copy ID is the state copy ID
            newTrbc.setCopyID(newTrbc.getStateCopyID());
            newTrbc.setBibID(this.getBibID());
            result.addCopy(newTrbc);
        }
        return result;
    }

    /**
     * Add this {@link TestReturnBibCopy Copy} into our list of {@link TestReturnBibCopy}s.
     * @param rbc the return copy to add
     */
    public void addCopy(TestReturnBibCopy rbc) {
        this.copies.add(rbc);
    }

    /**
     * Returns the live list, so copies added through it are written by addObject.
     */
    public List<TestReturnBibCopy> getCopyList() {
        return copies;
    }

    @Override
    public void remove() {
        EJBHelper.deleteNoThrow(ReturnBibs.class, this.getReturnBibID());
    }

    public void reloadFromEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    public void restoreToEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    @Override
    public String getCleanupName() {
        return "ReturnBibs";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * Read by TestReturn.cloneForState, which makes it the bibID of the state-side bib.
     */
    protected Long getStateBibID() {
        return stateBibID;
    }
}

/*
 * Builds test wrappers for returned bib copies that can be stored only through a parent
 * TestReturnBib, because add throws. getInstance(TestCopyTextbook) first checks that the code runs
 * with the state repository and that the copy has a state copy ID. It then copies the bib ID, both
 * barcodes, the copy ID and the state copy ID from the copy. addObject turns the wrapper into a
 * ReturnBibCopies entity, creates it, and copies the stored values back. remove deletes that
 * entity by its return bib copy ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnBibCopies;
import com.lanvalix.fsc.destiny.entity.ejb3.ReturnBibCopiesVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestCopyBase;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * The TestReturnBibCopy object - used in TestReturnBib as a child object - cannot be
 * added on its own.
 */
public abstract class TestReturnBibCopy implements ITestWrapper, ReturnBibCopiesVO{

    @Deprecated
    protected TestReturnBibCopy() {
    }
    
    /**
     * Held apart from the VO properties. Only getInstance(TestCopyTextbook) and cloneForState fill
     * it, and addObject puts it in place of the copy ID when the district context is the state
     * repository.
     */
    private Long stateCopyID = null;
    
    public static TestReturnBibCopy getInstance(){
        return (TestReturnBibCopy) EJBHelper.getVO(TestReturnBibCopy.class);
    }
    
    public static TestReturnBibCopy getInstance(TestCopyBase tbc) throws Exception{
        // The cast throws ClassCastException when tbc is some other TestCopyBase subtype.
        return getInstance((TestCopyTextbook) tbc);
    }
    
    /**
     * Creates an instance of a returned bib copy with the "received" field set to whatever
     * the user passed in.
     * @param tbc TestCopy
     * @param received true or false
     * @return
     * @throws Exception
     */
    public static TestReturnBibCopy getInstance(TestCopyTextbook tbc, boolean received) throws Exception{
        TestReturnBibCopy ret = getInstance(tbc);
        // Overrides the received flag after the textbook overload has filled the rest, so callers
        // can build received and unreceived copies from the same textbook copy.
        ret.setReceived(received);
        return ret;
    }
    
    public static TestReturnBibCopy getInstance(TestCopyTextbook tbc) throws Exception{
        // Both assertions run before anything is set, so a wrong context or a copy without a state
        // copy ID fails the test at once with an assertion error.
        Assert.assertTrue("You need to be running in State in order to use this object", ContextManager.isRunningWithStateRepository());
        Assert.assertNotNull("You must pass in a state copy in order to use this object", tbc.getStateCopyID());
        TestReturnBibCopy ret = getInstance();
        ret.setBibID(tbc.getBibID());
        // The displayable barcode becomes Barcode, while the raw barcode becomes SortableBarcode.
        ret.setBarcode(tbc.getBarcodeDisplayable());
        ret.setSortableBarcode(tbc.getBarcode());
        ret.setCopyID(tbc.getCopyID());
        // Set directly because the field has no setter.
        ret.stateCopyID = tbc.getStateCopyID();
        return ret;
    }
    
    protected void addObject() throws Exception{
        ReturnBibCopies rbc = new ReturnBibCopies();
        EntityHelper.copyPropertiesForTestingOnly(rbc, this);
        // For State only - switch this object and the entity over to the state copy ID.
        if (UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()){
            // Both this object and rbc are switched because rbc was already filled from this;
            // changing only this would leave the entity with the local copy ID.
            setCopyID(stateCopyID);
            rbc.setCopyID(stateCopyID);
        }
        
        rbc = EJBHelper.create(rbc);
        // Copies the created entity back so that generated values, such as the return bib copy ID
        // used by remove, reach the wrapper.
        EntityHelper.copyPropertiesForTestingOnly(this, rbc);
    }
    
    /**
     * Copies every field set by the factory methods, plus the return ID and the received flag,
     * onto a fresh instance; the return bib copy ID is not copied.
     */
    protected TestReturnBibCopy cloneForState(){
        TestReturnBibCopy result = getInstance();
        result.setBarcode(getBarcode());
        result.setBibID(getBibID());
        result.setCopyID(getCopyID());
        result.stateCopyID = stateCopyID;
        result.setReturnID(getReturnID());
        result.setReceived(isReceived());
        result.setSortableBarcode(getSortableBarcode());
        return result;
    }

    @Override
    public void remove() {
        EJBHelper.deleteNoThrow(ReturnBibCopies.class, getReturnBibCopyID());
    }

    public void reloadFromEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    public void restoreToEntity() throws Exception {
        throw new UnsupportedOperationException("Implement me");
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        throw new UnsupportedOperationException("Do not call add directly on this object. You must add it to a TestReturnBib object.");
    }

    @Override
    public String getCleanupName() {
        return "ReturnBibCopies";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    protected Long getStateCopyID() {
        return stateCopyID;
    }
}

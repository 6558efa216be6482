/*
 * Test-data wrapper for state carriers. getInstance builds a value object with a random
 * first-plus-last name and the deleted flag cleared, and createArray repeats it. add persists the
 * wrapper through StateCarrier.create. remove and removeAllCarriers delete carriers, and reload
 * and restore are unsupported.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.StateCarrier;
import com.lanvalix.fsc.destiny.entity.ejb3.StateCarrierVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

public abstract class TestStateCarrier extends StateCarrierVO  implements ITestWrapper
{

    public static TestStateCarrier getInstance()
    {
        // The class is abstract, so an instance comes from EJBHelper.getVO rather than a
        // constructor.
        TestStateCarrier c = (TestStateCarrier)EJBHelper.getVO(TestStateCarrier.class);
        c.setName(RandomHelper.getFirstName() + " " + RandomHelper.getLastName());
        c.setDeleted(false);
        return c;
    }

    public static TestStateCarrier[] createArray(int numberOfCarriers)
    {
        // A count of zero gives an empty array; a negative count throws
        // NegativeArraySizeException.
        TestStateCarrier[] carrier = new TestStateCarrier[numberOfCarriers];
        for (int i = 0; i < numberOfCarriers; i++)
        {
            carrier[i] = TestStateCarrier.getInstance();
        }
        return carrier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        StateCarrier stateCarrier = StateCarrier.create(this);
        // Copying properties between this wrapper and the newly created entity keeps the two in
        // step after creation.
        EntityHelper.copyPropertiesForTestingOnly(this, stateCarrier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCleanupName()
    {
        return "StateCarrier";
    }    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDistrictObject()
    {
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public void reloadFromEntity() throws Exception
    {
        // Any caller that reloads this wrapper gets an exception every time, as does
        // restoreToEntity below.
        throw new UnsupportedOperationException("Implement me");
    }

    /**
     * {@inheritDoc}
     */
    public void restoreToEntity() throws Exception
    {
        throw new UnsupportedOperationException("Implement me");
    }
    
    /**
     * Removes every state carrier.
     */
    public static void removeAllCarriers()throws Exception
    {
        // Every carrier returned by findAllCarriers is passed to removeNoThrow in turn, with no
        // filtering by site or deleted flag.
        Collection<StateCarrier> col = StateCarrier.findAllCarriers();
        Iterator<StateCarrier> itr = col.iterator();
        while (itr.hasNext())
        {
            StateCarrier sc = itr.next();
            EJBHelper.removeNoThrow(sc);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void remove()
    {
        try
        {
            // Any exception is swallowed, so removing a carrier that was never added or is already
            // gone does nothing visible.
            StateCarrier.delete(getCarrierID());
        }
        catch (Exception ex)
        {
        }
    }
}

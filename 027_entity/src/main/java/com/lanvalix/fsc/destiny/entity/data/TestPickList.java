package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.PickList;
import com.lanvalix.fsc.destiny.entity.ejb3.PickListVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * ITestWrapper implementation for PickListVO
 */
public abstract class TestPickList extends PickListVO implements ITestWrapper
{
    /**
     * 
     * Get a new Pick List for a specific delivery method, which may be DELIVERY_METHOD_PATRON_PICKUP
     * or DELIVERY_METHOD_SHIP_IT.  It is assumed that only bookings will ever be placed on a PickList.
     */
    public static TestPickList getInstance(HoldSpecs.DeliveryMethod deliveryMethod) throws Exception
    {
        // This delegates to the long overload so the delivery-method check lives in one place.
        return getInstance(deliveryMethod.longValue());
    }

    /**
     * 
     * Get a new Pick List for a specific delivery method, which may be DELIVERY_METHOD_PATRON_PICKUP
     * or DELIVERY_METHOD_SHIP_IT.  It is assumed that only bookings will ever be placed on a PickList.
     */
    public static TestPickList getInstance(long deliveryMethod) throws Exception
    {
        // The class is abstract, so the instance comes from EJBHelper.getVO rather than a
        // constructor.
        TestPickList tpl = (TestPickList)EJBHelper.getVO(TestPickList.class);
        tpl.setDateCreated(TimestampHelper.getNow());
        tpl.setDateFor(TimestampHelper.getNow(true));
        tpl.setGroupBy(new Long(0L));
        // Only 1 and 2 are accepted; any other value throws before anything is set, so no instance
        // leaves this method with an invalid delivery method.
        if (deliveryMethod == 2L ||
                deliveryMethod == 1L)
        {
            tpl.setDeliveryMethod(new Long(deliveryMethod));
        }
        else
        {
            throw new Exception("Pick lists for bookings must have a delivery method of either DELIVERY_METHOD_PATRON_PICKUP or DELIVERY_METHOD_SHIP_IT");
        }
        return tpl;
    }
    
    /**
     * Add an array of bookings to the pick list.  The bookings must have the same
     * delivery method as the pick list.  The bookings must already be in the database.
     * This method is convenient for adding Booking objects to the pick list.
     * @throws Exception if each booking in bookings does not have the same delivery
     * method as the pick list
     */
    public void addHoldsToPickList(Connection conn, TestBooking[] bookings) 
    throws Exception
    {
        // This stops at the first booking that throws, and the bookings before it stay inserted.
        for (int index = 0; index < bookings.length; index++)
        {
            addHoldToPickList(conn, bookings[index]);
        }
    }

    /**
     * Add a Booking to the pick list.  The booking must have the same delivery method
     * as the pick list, otherwise an Exception is thrown.  The Booking must already be
     * in the database.
     * @throws Exception if the pick list does not have a delivery method, has a
     * delivery method that a pick list can't store Bookings for, or the booking
     * does not have the same delivery method as the pick list.
     */
    public void addHoldToPickList(Connection conn, TestBooking booking) throws Exception
    {
        // This is checked before the unboxing into a long below, which would otherwise throw a
        // NullPointerException.
        if (getDeliveryMethod() == null)
        {
            throw new Exception("Pick lists cannot have null delivery method");
        }

        long theDeliveryMethod = getDeliveryMethod();
        // The value is checked again here because setDeliveryMethod may have changed it after
        // getInstance checked it.
        if (theDeliveryMethod == 2L ||
            theDeliveryMethod == 1L)
        {
            // correct value
            if (theDeliveryMethod != booking.getDeliveryMethod())
            {
                throw new Exception("booking's delivery method must match the pick list's delivery method");
            }
        }
        else
        {
            throw new Exception("Pick lists for bookings must have a delivery method of either DELIVERY_METHOD_PATRON_PICKUP or DELIVERY_METHOD_SHIP_IT");
        }

        // This writes the join row with plain SQL, so this pick list must already have been added
        // (it needs a PickListID) and the booking must have a HoldID.
        DbUtil.executeUpdate(conn,
                "INSERT INTO PickListHoldJoin(PickListID, HoldID) " +
                "VALUES(" + getPickListID() + ", " + booking.getHoldID() + ")");

    }
    
/*
 * ITestWrapper methods 
 */

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        setSiteID(siteID);
        Assert.assertNotNull("A date must be specified for the 'dateFor' field of pick lists",
                getDateFor());
        // The entity is created first to get a key, then updated with every field of this object,
        // then re-read so this object matches what was stored.
        PickList pl = PickList.create(siteID, getDateFor(), getGroupBy(), getDeliveryMethod());
        // The ID is set before setPickListValue so the values pushed onto the entity carry its own
        // key rather than a null ID.
        setPickListID(pl.getPickListID());
        pl.setPickListValue(this);
        pl = EJBHelper.update(pl);
        reloadFromEntity();
    }

    @Override
    public void remove()
    {
        EJBHelper.deleteNoThrow(PickList.class, getPickListID());
    }

    public void reloadFromEntity() throws Exception
    {
        PickList pl = PickList.findByPrimaryKey(getPickListID());
        EntityHelper.copyPropertiesForTestingOnly(this, pl.getPickListValue());
    }

    public void restoreToEntity() throws Exception
    {
        PickList pl = PickList.findByPrimaryKey(getPickListID());
        pl.setPickListValue(this);
        pl = EJBHelper.update(pl);
    }

    @Override
    public String getCleanupName()
    {
        return "Pick List";
    }

    @Override
    public boolean isDistrictObject()
    {
        return false;
    }

    public static void removePickList(Long pickListID) throws Exception
    {
        // A null ID does nothing.
        if (pickListID != null)
        {
            EJBHelper.deleteNoThrow(PickList.class, pickListID);
        }
    }

}

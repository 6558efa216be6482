package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DestinyBeanUtilsBean;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictSystemDate;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictSystemDateVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;

import junit.framework.Assert;

/**
 * @purpose Object create for District SystemDate testing
 */

public abstract class TestDistrictSystemDate implements DistrictSystemDateVO, ITestWrapper {

    /**
     * The stored values of an existing row that add() overwrote. remove() restores them instead of
     * deleting. Null means add() created the row or has not run yet.
     */
    private DistrictSystemDateVO prevSysDate = null;

    public TestDistrictSystemDate()
    {
        super();
    }

    public static TestDistrictSystemDate getInstance(int collectionType)
    {

        TestDistrictSystemDate tp =
            (TestDistrictSystemDate) EJBHelper.getVO(TestDistrictSystemDate.class);
        // A null ID makes add() create a new row instead of updating one.
        tp.setSystemDateID(null);

        tp.setDescription(RandomHelper.getChars(10));
        // set to the first second of the day for daily grace period
        tp.setStartDate(TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow()));
        // set to the last second of the day for daily grace period
        tp.setEndDate(TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDays(tp.getStartDate(), 30)));
        // The due date equals the end date. Example: starting on day D at 00:00:00, the end and
        // due dates are day D+30 at 23:59:59.
        tp.setDueDate(tp.getEndDate());
        tp.setCheckoutStartDays(30);
        tp.setCollectionType(collectionType);

        return tp;
    }

    /**
     * Creates a test district system date instance with default values. The date is not yet set in the database,
     * that's done as a result of adding the VO to the entity test setup.
     * 
     * @return an instance of a new test district system date (with configured default values).
     */
    public static TestDistrictSystemDate getInstance()
    {
        return TestDistrictSystemDate.getInstance(1);
    }

    /**
     * Creates a test district system date instance based upon an existing test district system date instance.
     * 
     * @param pt
     *            a non-null instance of TestDistrictSystemDate.
     * @return an instance of a new test district system date with the properties of the given one.
     */
    public static TestDistrictSystemDate getInstance(TestDistrictSystemDate pt) throws IllegalAccessException, InvocationTargetException
    {
        TestDistrictSystemDate result = TestDistrictSystemDate.getInstance();
        // Destination comes first: pt's values replace the defaults just set on result.
        DestinyBeanUtilsBean.getBeanUtils().copyProperties(result, pt);
        return result;
    }

    /**
     * Loads from the database, copies to this vo, and returns an instance of the default TestDistrictSystemDate.
     * 
     * @return instance of the default TestDistrictSystemDate
     * @throws Exception
     *             if the default district system date can't be loaded
     */
    public static TestDistrictSystemDate getDefaultDistrictTextbookSystemDate() throws Exception
    {
        // The returned VO carries the default date's ID. Adding it updates that row, and remove()
        // puts the old values back.
        Long dateID = ConfigDistrict.find().getDefaultDistrictSystemDateID();
        DistrictSystemDate date = DistrictSystemDate.findByPrimaryKey(dateID);

        TestDistrictSystemDate tsd = TestDistrictSystemDate.getInstance();
        EntityHelper.copyPropertiesForTestingOnly(tsd, date.getVO());
        return tsd;
    }

    /**
     * Creates an array of test district system date instances with default values. The dates are not yet set in the
     * database, that's done as a result of adding the VO to the entity test setup.
     * 
     * @param num
     *            the number of new test district system dates to create.
     * @return the array.
     */
    public static TestDistrictSystemDate[] createArray(int num)
    {
        // num 0 gives an empty array; a negative num throws NegativeArraySizeException.
        TestDistrictSystemDate[] result = new TestDistrictSystemDate[num];
        for (int index = 0; index < num; index++)
        {
            result[index] = TestDistrictSystemDate.getInstance();
        }
        return result;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        // An ID means update an existing row; without one, a new row is created.
        if (getSystemDateID() != null)
        {
            // A second add would capture the already-changed values and lose the original for
            // remove().
            Assert.assertNull("Add already called on TestDistrictSystemDate", prevSysDate);
            DistrictSystemDate sd = DistrictSystemDate.findByPrimaryKey(this.getSystemDateID());
            // The stored state is snapshotted before this VO's values overwrite it. The update
            // path does not trim the dates to whole days.
            prevSysDate = sd.getVO();
            EntityHelper.copyPropertiesForTestingOnly(sd, this);
            EJBHelper.update(sd);
        }
        else
        {
            // Create a copy of the current vo
            TestDistrictSystemDate sd = (TestDistrictSystemDate) copyThisVO();
            // set start and end to only dates
            sd.setStartDate(TimestampHelper.setToFirstSecondOfDay(sd.getStartDate()));
            sd.setEndDate(TimestampHelper.setToLastSecondOfDay(sd.getEndDate()));
            sd.setDueDate(TimestampHelper.setToLastSecondOfDay(sd.getDueDate()));
            // Reset dirty flags
            sd.resetDirtyFlags(true);
            // Add to DB
            sd = EJBHelper.create(sd);
            // Copy new vo back onto current vo
            EntityHelper.copyPropertiesForTestingOnly(this, sd);
            // Force DB to write VO
            EJBHelper.forceWrite();
        }
    }

    @Override
    public void remove()
    {
        // Wrap all removal in a try...catch block since any exceptions here shouldn't propagate outside the test case
        try
        {
            // Cached entities for this ID are dropped before the row is restored or deleted.
            EJBHelper.invalidateEntityCache(DistrictSystemDate.class, getSystemDateID());
            if (prevSysDate != null)
            {
                // After restoring, prevSysDate is cleared, so a later add() can capture a fresh
                // snapshot.
                EJBHelper.update(prevSysDate);
                prevSysDate = null;
            }
            else
                EJBHelper.delete(this);
        }
        catch (Exception ex)
        {
            // Ignore exceptions.
        }
    }

    public void reloadFromEntity() throws Exception
    {
        DistrictSystemDate sd = (DistrictSystemDate) EJBHelper.findByPK(DistrictSystemDate.class,
                                                                        this.getSystemDateID());
        EntityHelper.copyPropertiesForTestingOnly(this, sd.getVO());
    }

    public void reloadFromEntity(Long systemDateID) throws Exception
    {
        // Loads the row with the given ID into this VO, whatever ID this instance held before.
        DistrictSystemDate sd = (DistrictSystemDate) EJBHelper.findByPK(DistrictSystemDate.class, systemDateID);
        EntityHelper.copyPropertiesForTestingOnly(this, sd.getVO());
    }

    public void restoreToEntity() throws Exception
    {

    }

    @Override
    public String getCleanupName()
    {
        return "DistrictSystemDate";
    }

    @Override
    public boolean isDistrictObject()
    {
        // not a consortium member object
        return false;
    }

}

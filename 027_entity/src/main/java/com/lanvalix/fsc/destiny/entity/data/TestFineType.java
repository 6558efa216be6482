/*
 * Test wrapper around the FineTypeVO value object for creating and cleaning up fine types.
 * Instances come from EJBHelper.getVO with a random description, amount 1000, calculation method 0
 * and copySpecific false, and createArray can prefix descriptions with letters to force a sort
 * order. add persists the wrapper through FineType.create and copies the generated ID and stored
 * values back, and reloadFromEntity, restoreToEntity and remove look the entity up by that ID, so
 * they need add to run first. The static helpers create or delete fine types by ID or by site
 * without going through a wrapper.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Fine;
import com.lanvalix.fsc.destiny.entity.ejb3.FineType;
import com.lanvalix.fsc.destiny.entity.ejb3.FineTypeVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

public abstract class TestFineType extends FineTypeVO implements ITestWrapper
    {
    private static final long serialVersionUID = 1L;

    /**
     * Options for createArray: 0 leaves random descriptions, 1 prefixes them A, B, C and so on, 2
     * prefixes them Z, Y, X and so on.
     */
    public static final int CREATEOPTION_DEFAULT_ORDER = 0;
    public static final int CREATEOPTION_IN_DESCRIPTION_ORDER = 1;
    public static final int CREATEOPTION_IN_DESCRIPTION_ORDER_DESC = 2;

    public static TestFineType getInstance()
        {
        TestFineType tft = (TestFineType) EJBHelper.getVO(TestFineType.class);
        tft.setDescription(RandomHelper.getChars(10));
        tft.setAmount(new Long(1000));
        tft.setCalculationMethod(0);
        tft.setCopySpecific(false);
        return tft;
        }

    /**
     * Any option other than the default counts as ordered for the 26-item limit, but only options
     * 1 and 2 add a prefix.
     */
    public static TestFineType[] createArray(int numberOfItems, int createOption) throws BaseException
        {
        final char firstLetter = 'A';
        final char lastLetter = 'Z';
        char first = firstLetter;
        char last = lastLetter;

        TestFineType[] tft = new TestFineType[numberOfItems];

        // a single letter prefix can only order up to 26 items
        if (createOption != CREATEOPTION_DEFAULT_ORDER)
            {
            if (numberOfItems > 26)
                {
                throw new BaseException("Can not alpha order more than 26 items");
                }
            }
        for (int i = 0; i < tft.length; i++)
            {
            tft[i] = getInstance();
            switch (createOption)
                {
                // want them in alpha order
                case CREATEOPTION_IN_DESCRIPTION_ORDER:
                    // The post-increment uses the current letter before moving on, so three items
                    // become "A…", "B…", "C…"; the reverse option gives "Z…", "Y…", "X…".
                    tft[i].setDescription("" + first++ + tft[i].getDescription());
                break;

                // want them in reverse alpha order
                case CREATEOPTION_IN_DESCRIPTION_ORDER_DESC:
                    tft[i].setDescription("" + last-- + tft[i].getDescription());
                break;
                }
            }
        return tft;
        }
    
    public static TestFineType[] createArray(int num) throws BaseException
    	{
    	return createArray(num, CREATEOPTION_DEFAULT_ORDER);
    	}

    /**
     * The site is set before create so the new entity is stored under it; copying the entity's
     * values back makes the wrapper match what was actually stored.
     */
    public void add(Long siteID, Connection conn) throws Exception
        {
        setSiteID(siteID);
        FineType fineType = FineType.create(this);
        setFineTypeID(fineType.getFineTypeID());
        EntityHelper.copyPropertiesForTestingOnly(this, fineType.getFineTypeValue());
        }

    /**
     * Every exception is swallowed, for example when the wrapper was never added and its ID is
     * null, or when the row is already gone.
     */
    public void remove()
        {
        try
            {
            FineType fineType = FineType.findByPrimaryKey(getFineTypeID());
            EJBHelper.removeNoThrow(fineType);
            }
        catch (Exception ex)
            {
            ;
            }
        }

    public void reloadFromEntity() throws Exception
        {
        FineType fineType = FineType.findByPrimaryKey(getFineTypeID());
        EntityHelper.copyPropertiesForTestingOnly(this, fineType.getFineTypeValue());
        }

    /**
     * Pushes the wrapper's current values, including edits made since add, onto the stored entity.
     */
    public void restoreToEntity() throws Exception
        {
        FineType fineType = FineType.findByPrimaryKey(getFineTypeID());
        fineType.setFineTypeValue(this);
        }

    public String getCleanupName()
        {
        return "FineType";
        }

    public boolean isDistrictObject()
        {
        return false;
        }

    /**
     * A null array does nothing; each ID goes through removeFineType, which also deletes that
     * type's fines.
     */
    public static void removeFineTypes(Long[] fineTypes) throws Exception
        {
        if (fineTypes != null)
            {
            for (int i = 0; i < fineTypes.length; i++)
                {
                removeFineType(fineTypes[i]);
                }
            }
        }

    /**
     * Remove a fine type.
     * 
     * This will also remove any fines which are associated with this fine type.
     * 
     * @param fineTypeID The ID of the fine type to be removed.
     */
    public static void removeFineType(Long fineTypeID) throws Exception
        {
        // A null ID does nothing. Fines that use the type are removed before the type itself. A
        // FinderException ends the method without error, but fines already removed stay removed;
        // any other exception propagates.
        if (fineTypeID != null)
            {
            try
                {
                Collection list = Fine.findByFineTypeID(fineTypeID);
                Iterator iter = list.iterator();
                while (iter.hasNext())
                    {
                    Fine fine = (Fine) iter.next();
                    fine.remove();
                    }
                FineType.findByPrimaryKey(fineTypeID).remove();
                }
            catch (FinderException fex)
                {
                // quietly eat this exception
                }
            }
        }

    /**
     * Add a fineType. This will default the amount value to 0
     */
    public static Long addFineType(Long siteID, String description) throws Exception
        {
        // Delegates with copySpecific false; the amount comes out as 0 through the boolean
        // overload.
        return addFineType(siteID, description, false);
        }

    /**
     * Deletes the rows with raw SQL, bypassing the entity layer, so the FineType entity cache is
     * cleared afterwards. The connection is closed even if the delete throws.
     */
    public static void removeAllFineTypesFromSite(Long siteID) throws Exception
        {
        Connection conn = null;
        try
            {
            conn = DbUtil.getCircCatAdminConnectionForTesting();

            DbUtil.executeUpdate(conn, "DELETE FROM fineType WHERE SiteID=" + siteID);

            EJBHelper.invalidateEntityCache(FineType.class);
            }
        finally
            {
            DbUtilCommon.closeNoThrow(conn);
            }
        }

    /**
     * Stores the percentage as the amount with calculation method 1 and copySpecific true, so 15
     * becomes an amount of 15, unlike getInstance, which uses method 0.
     */
    public static Long addFineType(Long siteID, String description, int percentage) throws Exception
        {
        FineTypeVO value = FineTypeVO.getInstance();
        value.setSiteID(siteID);
        value.setDescription(description);
        value.setCopySpecific(true);
        value.setAmount(new Long(percentage));
        value.setCalculationMethod(1);

        FineType ft = FineType.create(value);
        return ft.getFineTypeID();
        }

    /**
     * Add a fineType with an amount of 0
     */
    public static Long addFineType(Long siteID, String description, boolean copySpecific) throws Exception
        {
        FineTypeVO value = FineTypeVO.getInstance();
        value.setSiteID(siteID);
        value.setDescription(description);
        value.setCopySpecific(copySpecific);
        value.setAmount(new Long(0));

        FineType ft = FineType.create(value);
        return ft.getFineTypeID();
        }

    }

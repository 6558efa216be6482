/*
 * Wraps a Category value object as a test fixture. Factory methods build unsaved instances with a
 * random or given description. add() creates the Category entity and copies the created values,
 * including the new ID, back onto this object, and remove() deletes it. Static helpers create,
 * find and delete categories and attach copies to them by ID, without a wrapper. Every path that
 * calls Category.create forces collection type 2 when the site is a district media site, whatever
 * the caller asked for.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Category;
import com.lanvalix.fsc.destiny.entity.ejb3.CategoryVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract class TestCategory extends CategoryVO implements ITestWrapper, ITestCheckboxLimiterValue {

    /**
     * The only value createArray checks. Any other value, such as -1, leaves the random
     * descriptions unprefixed.
     */
    public static final int CREATE_ORDER_DESCRIPTION_ASC = 1;

    public static TestCategory getInstance() {
        // Defaults to a random 10-character description and collection type 0.
        TestCategory tc = (TestCategory)EJBHelper.getVO(TestCategory.class);
        tc.setDescription(RandomHelper.getChars(10));
        tc.setCollectionType(0);
        return tc;
    }

    public static TestCategory getInstance(String description) {
        TestCategory tc = getInstance();
        tc.setDescription(description);
        return tc;
    }

    /**
     *
     * @param description
     * @param collectionType
     * @return - a new instance of TestCategory with description and collection type set
     */
    public static TestCategory getInstance(String description, int collectionType) {
        // Skips getInstance(), so no random description is generated only to be replaced.
        TestCategory tc = (TestCategory)EJBHelper.getVO(TestCategory.class);
        tc.setDescription(description);
        tc.setCollectionType(collectionType);
        return tc;
    }

    public static TestCategory getInstance(int collectionType) {
        TestCategory tc = getInstance();
        tc.setCollectionType(collectionType);
        return tc;
    }

    public static TestCategory[] createArrayWithCollectionType(int num, int collectionType) {
        // -1 means no letter prefix on the descriptions.
        TestCategory[] cat = createArray(num, -1);
        for (int i = 0; i < cat.length; i++) {
            cat[i].setCollectionType(collectionType);
        }
        return cat;
    }

    public static TestCategory[] createArray(int num) {
        return createArray(num, -1);
    }

    public static TestCategory[] createArray(int num, int testCategory_CreateOrder) {
        TestCategory[] result = new TestCategory[num];
        char firstLetter = 'a';
        for (int index = 0; index < num; index++) {
            result[index] = getInstance();
            //prepend a letter to the description
            if (testCategory_CreateOrder == CREATE_ORDER_DESCRIPTION_ASC) {
                // The char is concatenated before the string and then incremented. With num 3 the
                // descriptions start with a, b and c, so they sort ascending in creation order.
                // Past 26 elements the prefix runs beyond 'z' into the characters that follow it.
                result[index].setDescription(firstLetter++ + result[index].getDescription());
            }
        }
        return result;
    }

    /**
     * Uses the collectionType argument rather than this object's field. When the type is forced,
     * only the created entity gets 2; the copy that follows then brings the entity's values onto
     * this wrapper.
     */
    public void add(Long siteID, Connection conn, int collectionType) throws Exception
    {
        int populatedCollectionType = collectionType;
        // A null or zero siteID skips the ConfigSite lookup and keeps the requested type.
        if (siteID != null && !siteID.equals(0L) && SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(ConfigSite.findByPrimaryKey(siteID).getSiteTypeID()))
        {
            populatedCollectionType = 2; //force collection type when in a district media site
        }
        Category category = Category.create(siteID, getDescription(), populatedCollectionType, isRestricted());
        EntityHelper.copyPropertiesForTestingOnly(this, category.getCategoryValue());
    }

    public void add(Long siteID, Connection conn) throws Exception
    {
        int populatedCollectionType = getCollectionType();
        if (siteID != null && !siteID.equals(0L) && SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(ConfigSite.findByPrimaryKey(siteID).getSiteTypeID()))
        {
            // Unlike the three-argument overload, this writes the forced type into this object
            // before creating the entity.
            this.setCollectionType(2); //force collection type when in a district media site
            populatedCollectionType = getCollectionType();
        }
        Category category = Category.create(siteID, getDescription(), populatedCollectionType, isRestricted());
        EntityHelper.copyPropertiesForTestingOnly(this, category.getCategoryValue());
    }

    public void remove()
    {
        // Does not throw, so cleanup of an already deleted category goes on.
        EJBHelper.deleteNoThrow(Category.class, getCategoryID());
    }

    public void reloadFromEntity() throws Exception
    {
        Category category = Category.findByPrimaryKey(getCategoryID());
        EntityHelper.copyPropertiesForTestingOnly(this, category.getCategoryValue());
    }

    public String getCleanupName()
    {
        return "Category";
    }

    public boolean isDistrictObject()
    {
        return false;
    }

    /**
     * Returns null when the description is null or when no category matches. Only FinderException
     * is absorbed; other exceptions propagate.
     */
    public static Long getCategoryID(Long siteID, String category, int collectionType) throws Exception {
        Long categoryID = null;
        if (category != null) {
            try {
                Category cat = Category.findByDescription(siteID, category, collectionType);
                categoryID = cat.getCategoryID();
            } catch (FinderException fex) {
                // no matching entity found
            }
        }
        return categoryID;
    }

    public static void removeCategories(Long[] categoryID) throws Exception {
        // A null array is ignored, and removeCategory skips null entries.
        if (categoryID != null) {
            for (int i = 0; i < categoryID.length; i++) {
                removeCategory(categoryID[i]);
            }
        }
    }

    public static void removeCategory(Long categoryID) throws Exception {
        if (categoryID != null) {
            try {
                // The find comes first so that a missing ID raises FinderException, which is
                // swallowed like RemoveException. Removing a category that is already gone is
                // therefore silent.
                Category.findByPrimaryKey(categoryID);
                EJBHelper.delete(Category.class, categoryID);
            } catch (FinderException ex) {
            } catch (RemoveException ex) {
            }
        }
    }

    public static void attachCopyToCategory(Long copyID, Long categoryID) throws Exception{
        Category cpCat = Category.findByPrimaryKey(categoryID);
        cpCat.attachCopy(copyID);
    }

    /**
     * The category must already be added, so that its ID is non-null.
     */
    public static void attachCopyToCategory(ITestCopy copy, TestCategory category) throws Exception {
        Category cpCat = Category.findByPrimaryKey(category.getCategoryID());
        cpCat.attachCopy(copy.getCopyID());
    }

    public void attachCopy(ITestCopy copy) throws Exception {
        attachCopyToCategory(copy, this);
    }

    /**
     * Copies are attached in array order. A failure stops the loop, and copies attached before it
     * stay attached.
     */
    public void attachCopies(ITestCopy[] copies) throws Exception {
        for (int i = 0; i < copies.length; i++) {
            attachCopy(copies[i]);
        }
    }

    /**
     * Creates an unrestricted category with type 0, or type 2 for a district media site, and
     * returns only its ID.
     */
    public static Long addCategory(Long siteID, String description) throws Exception {
        int collectionType = 0;
        if (siteID != null && !siteID.equals(0L) && SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(ConfigSite.findByPrimaryKey(siteID).getSiteTypeID()))
        {
            collectionType = 2; //force collection type when in a district media site
        }
        Category cc = Category.create(siteID, description, collectionType, false);
        return cc.getCategoryID();
    }

    public static Long addCategory(Long siteID, String description, int collectionType) throws Exception {
        int populatedCollectionType = collectionType;
        if (siteID != null && !siteID.equals(0L) && SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(ConfigSite.findByPrimaryKey(siteID).getSiteTypeID()))
        {
            populatedCollectionType = 2; //force collection type when in a district media site
        }
        Category cc = Category.create(siteID, description, populatedCollectionType, false);
        return cc.getCategoryID();
    }

    /**
     * this removes ALL categories, not just the ones added in test.
     */
    public static void removeAllCatgories() throws Exception
    {
        // Uses its own connection and closes it in finally. The entity cache is invalidated after
        // the raw SQL delete so that later finds do not see the removed rows as cached entities.
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try
        {
            EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM Category");
            EJBHelper.invalidateEntityCache(Category.class);
        }
        finally
        {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /**
     * return the object's database ID
     *
     * @return Long -- object ID
     */
    public Long gimmeCheckboxLimiterID()
    {
        return getCategoryID();
    }

    /**
     * Return the string that will display in the list instead of the checkbox
     *
     * @return String - name
     */
    public String gimmeCheckboxLimiterName()
    {
        return getDescription();
    }
}

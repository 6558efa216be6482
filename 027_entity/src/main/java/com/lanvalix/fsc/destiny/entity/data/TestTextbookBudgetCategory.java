/*
 * Test wrapper for textbook budget categories. Static factories build detached value objects with
 * random names. add persists one through EJBHelper.create and copies the stored state, including
 * the generated ID, back into the wrapper. remove, reloadFromEntity and getPrimaryKey all key on
 * that ID, so add must run first. The static helpers work on the table directly:
 * removeAllBudgetCategories deletes every row with SQL, and resetDefaultBudgetCategories runs that
 * delete and then recreates the names listed in DbInit.DEFAULT_BUDGET_CATEGORY.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookBudgetCategoryVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.database.DbInit;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * Abstract, so getInstance obtains instances through EJBHelper.getVO and casts the result, rather
 * than using new.
 */
public abstract class TestTextbookBudgetCategory extends TextbookBudgetCategoryVO implements ITestWrapper {

	public static TestTextbookBudgetCategory getInstance () {
		TestTextbookBudgetCategory ttbc = (TestTextbookBudgetCategory) EJBHelper.getVO (TestTextbookBudgetCategory.class);
		// A null ID marks the wrapper as not yet stored; add fills it from the created entity.
		ttbc.setTextbookBudgetCategoryID (null);
		// Each instance starts with a fresh random 10-character name; callers may overwrite it
		// before add.
		ttbc.setName(RandomHelper.getChars(10));
		return ttbc;
	}

    /**
     * siteID and conn are not used here. Only the name and state category ID go into the new
     * entity, and copying the created entity's VO back brings in the generated ID and any values
     * set on creation.
     */
    public void add (Long siteID, Connection conn) throws Exception {
        TextbookBudgetCategory bc = new TextbookBudgetCategory();
        bc.setName (getName ());
        bc.setStateTextbookBudgetCategoryID (getStateTextbookBudgetCategoryID ());
        bc = EJBHelper.create (bc);
        EntityHelper.copyPropertiesForTestingOnly (this, bc.getVO ());
	}

    /**
     * Every exception is swallowed, so calling this on an unsaved or already deleted wrapper has
     * no visible effect.
     */
    public void remove () {
        try {
            TextbookBudgetCategory.findByPrimaryKey (getTextbookBudgetCategoryID ()).remove ();
        } catch (Exception ex) {}
    }

 	/**
 	 * Replaces this wrapper's fields with the stored values; the finder throws if the row no
 	 * longer exists.
 	 */
 	public void reloadFromEntity() throws Exception {
		TextbookBudgetCategory bc = TextbookBudgetCategory.findByPrimaryKey (getTextbookBudgetCategoryID ());
		EntityHelper.copyPropertiesForTestingOnly (this, bc.getVO ());
	}
	
	public Long getPrimaryKey() {
		return getTextbookBudgetCategoryID();
	}

	public String getCleanupName() {
		return "Textbook Budget Category";
	}

    public boolean isDistrictObject() {
        return true;
    }
    
	/**
	 * The array length follows names.length. Each element first gets a random name, which is then
	 * replaced by names[i].
	 */
	public static TestTextbookBudgetCategory[] createArray (String[] names) {
		TestTextbookBudgetCategory[] budgetCategories = createArray (names.length);
		for (int i = 0; i < budgetCategories.length; i++) {
			budgetCategories[i].setName(names[i]);
		}
		return budgetCategories;
	}

	public static TestTextbookBudgetCategory[] createArray (int numberOfItems) {
		TestTextbookBudgetCategory[] budgetCategories = new TestTextbookBudgetCategory[numberOfItems];
		for (int i = 0; i < budgetCategories.length; i++) {
			budgetCategories[i] = getInstance();
		}
		return budgetCategories;
	}
    
    public static void removeAllBudgetCategories() throws Exception {
        // The admin connection is closed in finally even when the delete fails.
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM TextbookBudgetCategory");
            // The SQL delete bypasses the entity layer, so the cache is cleared to keep finders
            // from returning deleted categories.
            EJBHelper.invalidateEntityCache(TextbookBudgetCategory.class);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    public static void resetDefaultBudgetCategories() throws Exception {
        // The delete runs first, so the default names are not added a second time; the generated
        // IDs are discarded.
        removeAllBudgetCategories();
        for (int i=0; i<DbInit.DEFAULT_BUDGET_CATEGORY.length; i++) {
            addTextbookBudgetCategory(DbInit.DEFAULT_BUDGET_CATEGORY[i]);
        }
    }

    /**
     * Creates and adds a TextbookBudgetCategory entity to the test database
     * @param name
     * @return the TextbookBudgetCategoryID of the new TextbookBudgetCategory
     * @throws Exception
     */
    public static Long addTextbookBudgetCategory (String name) throws Exception {
        TextbookBudgetCategory entity = new TextbookBudgetCategory ();
        entity.setName(name);
        entity = EJBHelper.create(entity);
        return entity.getTextbookBudgetCategoryID ();
    }
    
    /**
     * Removes the TextbookBudgetCategory from the test database
     * @param textbookBudgetCategoryID
     * @throws Exception
     */
    public static void removeTextbookBudgetCategory (Long textbookBudgetCategoryID) throws Exception {
        // A null ID is a no-op. A missing row raises FinderException, which is ignored; any other
        // exception propagates.
        if (textbookBudgetCategoryID != null) {
            try {
				TextbookBudgetCategory.findByPrimaryKey (textbookBudgetCategoryID).remove();
			} catch (FinderException fex) {
			}
        }
    }

    /**
     * Removes a budget category by its name. Use with care.
     * @param budgetCategoryName
     * @throws Exception
     */
    public static void removeBudgetCategoryByName(String budgetCategoryName) throws Exception{
    	if (budgetCategoryName != null) {
    		try {
				// Only FinderException is swallowed, so an unknown name is a no-op; this call
				// passes true as findByName's second argument.
				TextbookBudgetCategory.findByName(budgetCategoryName, true).remove();
			} catch (FinderException fex) {
			}
    	}
    }
    /**
     * Looks up the local budget category with this object's name.
     * 
     * @return the textbookBudgetCategoryID of the matching local budget category
     * 
     * @throws Exception
     */
    public Long getLocalCategoryFromStateCategory() throws Exception {
        
        // Looks up by this wrapper's name, passing false as the second argument. A FinderException
        // propagates if no match is found.
        return TextbookBudgetCategory.findByName(getName(), false).getTextbookBudgetCategoryID ();
    }
}

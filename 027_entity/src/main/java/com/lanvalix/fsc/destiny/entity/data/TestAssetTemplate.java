/*
 * Wraps an asset template value object for tests. The factories build templates that are not yet
 * stored, most with a random 40-character name under the root node. add creates the entity, copies
 * the remaining fields onto it, writes one system-date join row per site and one district row, and
 * then reloads itself from the stored template. reloadFromEntity and restoreToEntity copy values
 * between this wrapper and the stored entity by its template ID. The preSetComposite hooks and the
 * static helpers change stored templates directly, and removeAllAssetTemplatesExceptRoot resets
 * the table to templates 1 and 2.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateField;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAsset;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateHierarchyBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.FinderException;

import junit.framework.Assert;

public abstract class TestAssetTemplate extends AssetTemplateVO implements ITestWrapper {

    /**
     * The only option createArray(int, int) acts on: it puts an increasing letter prefix in front
     * of each random name.
     */
    public static final int CREATEOPTION_ORDER_ASC = 0;

    public TestAssetTemplate() throws Exception {
        super();
    }

    /**
     * Each call looks up the root node to use as parent, so the database must already hold a root
     * template. Nothing is stored here.
     */
    public static TestAssetTemplate getInstance() throws Exception {
        TestAssetTemplate tat = (TestAssetTemplate) (EJBHelper.getVO(TestAssetTemplate.class));
        tat.setDateUpdated(TimestampHelper.getNow());
        tat.setName(RandomHelper.getChars(40));
        tat.setParentID(AssetTemplate.findRootNode().getAssetTemplateID());
        return tat;
    }

    /**
     * When representsSoftware is set, the assigned-to template becomes the root template.
     * Otherwise that field keeps whatever value the new value object starts with.
     */
    public static TestAssetTemplate getInstance(boolean representsSoftware) throws Exception {
        TestAssetTemplate tat = getInstance();
        if (representsSoftware) {
            tat.setAssignedToAssetTemplateID(AssetTemplate.findRootNode().getAssetTemplateID());
        }
        return tat;
    }

    public static TestAssetTemplate getInstance(String name) throws Exception {
        TestAssetTemplate tat = getInstance();
        tat.setName(name);
        return tat;
    }

    /**
     * Makes no database lookup: the wrapper gets the given ID, the given name and no parent.
     */
    public static TestAssetTemplate getInstance(String name, Long assetTemplateID) {
        TestAssetTemplate tat = (TestAssetTemplate) (EJBHelper.getVO(TestAssetTemplate.class));
        tat.setDateUpdated(TimestampHelper.getNow());
        tat.setName(name);
        tat.setParentID(null);
        tat.setAssetTemplateID(assetTemplateID);
        return tat;
    }

    /**
     * With a null parent the child keeps the root node as parent from getInstance, because
     * setParent is skipped here.
     */
    public static TestAssetTemplate getChildInstance(String string, TestAssetTemplate parent) throws Exception {
        TestAssetTemplate child = getInstance(string);
        if (parent != null) {
            child.setParent(parent);
        }
        return child;
    }

    /**
     * Starts from getInstance and then uses initialize to copy the stored template named Textbooks
     * into the wrapper.
     */
    public static TestAssetTemplate getAssetTextbooksRootTemplate() throws Exception {
        AssetTemplate t = AssetTemplate.findByFullyQualifiedName("Textbooks");
        TestAssetTemplate result = TestAssetTemplate.getInstance();
        result.initialize(t);
        return result;
    }

    public static TestAssetTemplate getRootTemplate() throws Exception {
        AssetTemplate root = AssetTemplate.findRootNode();

        TestAssetTemplate result = TestAssetTemplate.getInstance();
        result.initialize(root);

        return result;
    }

    /**
     * Unlike getChildInstance, a null argument here clears the parent ID.
     */
    public void setParent(TestAssetTemplate parent) {
        if (parent != null) {
            this.setParentID(parent.getAssetTemplateID());
        } else {
            this.setParentID(null);
        }
    }

    /**
     * Any lookup failure, including a null parent ID, is rethrown as an Exception with a fixed
     * message, so the empty starting value is never returned on failure.
     */
    public String getParentAssetDescription() throws Exception {
       String result = "";
       try{
            AssetTemplate template = AssetTemplate.findByPrimaryKey(getParentID());
            result = template.getName();
       }
       catch (Exception ex)
       {
           throw new Exception("Unable to get Parent Asset Description",ex);
       }

       return result;
    }

    public void setAssignedToAssetTemplate(TestAssetTemplate assignment) {
        if (assignment != null) {
            this.setAssignedToAssetTemplateID( assignment.getAssetTemplateID() );
        } else {
            this.setAssignedToAssetTemplateID(null);
        }
    }

    public static TestAssetTemplate[] createArray(int num) throws Exception {
       TestAssetTemplate[] result = new TestAssetTemplate[num];
       for (int index = 0; index < num; index++) {
           result[index] = getInstance();
       }
       return result;
    }

    /**
     * Same as getInstance(name), with the kit flag turned on.
     */
    public static TestAssetTemplate createKit(String name) throws Exception {
       TestAssetTemplate result = getInstance(name);
       result.setKit(true);
       return result;
    }

    /**
     * With CREATEOPTION_ORDER_ASC the first name is "Aa" plus 40 random characters, 42 characters
     * in all. Each later name gets the prefix that UtilTestSetup.incrementString makes from the
     * one before.
     */
    public static TestAssetTemplate[] createArray(int numberOfItems, int createOption) throws Exception {
        String firstLetters = "Aa";
        TestAssetTemplate[] templates = new TestAssetTemplate[numberOfItems];

        for (int i = 0; i < numberOfItems; i++) {
            templates[i] = TestAssetTemplate.getInstance();
            
            switch (createOption) {
                case CREATEOPTION_ORDER_ASC:
                    templates[i].setName(firstLetters.toString() + templates[i].getName());
                    break;
            }

            // The prefix moves forward on every pass, whichever option is given.
            firstLetters = UtilTestSetup.incrementString(firstLetters);
        }

        return templates;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // The entity is created from name, date and parent only. Its new ID is copied onto this
        // wrapper before merge puts the other fields onto the entity. The entity is then saved,
        // and the cache is cleared so later finds read the new row.
        AssetTemplate at = AssetTemplate.create(getName(), getDateUpdated(), getParentID());
        setAssetTemplateID(at.getAssetTemplateID());
        merge(at);
        at = EJBHelper.update(at);
        EJBHelper.invalidateEntityCache(AssetTemplate.class);

        // The first insert adds one row per configSite row with a null system date. The second
        // adds a single district-level row for the same template.
        String sql = "INSERT INTO AssetSystemDateJoin (siteID, assettemplateid, systemdateID) "
                + "SELECT cs.siteID," + getAssetTemplateID() + " , NULL "
                + "FROM configSite cs";
                String sql2 = "INSERT INTO DistrictAssetSystemDateJoin (assettemplateid, systemdateID) "
                   + "SELECT " + getAssetTemplateID() +" , NULL";
        Statement stmt = null;
        // Both inserts share one Statement, which is closed in finally whether they succeed or
        // fail.
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            stmt.executeUpdate(sql2);

        } catch (SQLException ex) {
            throw new BaseException("Error adding assettemplatedatejoin: " + sql, ex);
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
        // Refreshes every field from the stored template, so the wrapper holds what add actually
        // wrote.
        reloadFromEntity();
    }

    @Override
    public void remove() {
        // Any failure, such as a template that is already gone, is ignored so that cleanup can
        // keep going.
        try {
            AssetTemplate at = AssetTemplate.findByPrimaryKey(this.getAssetTemplateID());
            EJBHelper.removeNoThrow(at);
        } catch (Exception ex) {
            //nothing
        }
    }

    public void reloadFromEntity() throws Exception {
        AssetTemplate at = AssetTemplate.findByPrimaryKey(this.getAssetTemplateID());
        this.initialize(at);
    }

    /**
     * Finds the stored template by this wrapper's ID and merges this wrapper's values onto it
     * before saving.
     */
    public void restoreToEntity() throws Exception {
        AssetTemplate at = AssetTemplate.findByPrimaryKey(getAssetTemplateID());
        resetDirtyFlags(true);
        merge(at);
        at = EJBHelper.update(at);
    }

    public String getCleanupName() {
        return "AssetTemplate";
    }


    /**
     * Returns null when no template has this wrapper's ID.
     */
    public String getFullyQualifiedName() {
        String result = null;
        try {
            AssetTemplate template = AssetTemplate.findByPrimaryKey(this.getAssetTemplateID());
            result = template.getFullyQualifiedName();
        }
        catch (FinderException ex) {
         //handled below
        }
        return result;
    }

    public abstract boolean isAssetTemplateIDDirty();

    /**
     * If this template is already stored, the new composite 1 field ID is written straight onto
     * the stored entity. Any failure fails the test with its stack trace. The ID is returned
     * unchanged, and it is also returned when the template has no ID yet.
     */
    public Long preSetComposite1FieldID (Long id) {
        if (getAssetTemplateID() != null) {
            try {
                AssetTemplate at = AssetTemplate.findByPrimaryKey(getAssetTemplateID());
                at.setComposite1FieldID(id);
                at = EJBHelper.update(at);
            }
            catch (Exception ex) {
                Assert.fail(StringHelper.stackTraceToString(ex));
            }
        }

        return id;
    }

    /**
     * Same as preSetComposite1FieldID, for composite slot 2.
     */
    public Long preSetComposite2FieldID (Long id) {
        if (getAssetTemplateID() != null) {
            try {
                AssetTemplate at = AssetTemplate.findByPrimaryKey(getAssetTemplateID());
                at.setComposite2FieldID(id);
                at = EJBHelper.update(at);
            }
            catch (Exception ex) {
                Assert.fail(StringHelper.stackTraceToString(ex));
            }
        }

        return id;
    }

    /**
     * Same as preSetComposite1FieldID, for composite slot 3.
     */
    public Long preSetComposite3FieldID (Long id) {
        if (getAssetTemplateID() != null) {
            try {
                AssetTemplate at = AssetTemplate.findByPrimaryKey(getAssetTemplateID());
                at.setComposite3FieldID(id);
                at = EJBHelper.update(at);
            }
            catch (Exception ex) {
                Assert.fail(StringHelper.stackTraceToString(ex));
            }
        }
        return id;
    }

    /**
     * Same as preSetComposite1FieldID, for composite slot 4.
     */
    public Long preSetComposite4FieldID (Long id) {
        if (getAssetTemplateID() != null) {
            try {
                AssetTemplate at = AssetTemplate.findByPrimaryKey(getAssetTemplateID());
                at.setComposite4FieldID(id);
                at = EJBHelper.update(at);
            }
            catch (Exception ex) {
                Assert.fail(StringHelper.stackTraceToString(ex));
            }
        }
        return id;
    }

    public boolean isDistrictObject() { return true; }

    /**
     * Setting the notification values also turns maintenance on. The unit and the window are boxed
     * as Integer.
     */
    public void setMaintenanceInfo(String desc, int AssetTemplateSpecsMaintUnit, int window) {
        this.setMaintenanceNotificationDescription(desc);
        this.setMaintenanceNotificationUnitOfMeasure( new Integer(AssetTemplateSpecsMaintUnit));
        this.setMaintenanceNotificationWindow(new Integer(window));
        this.setMaintenanceEnabled(true);
    }

	   /* ***********************************************************************************************************/
    /*                                            STATIC METHODS                                                 */
    /* ***********************************************************************************************************/

    public static AssetTemplateHierarchyBase getDefaultAssetTemplateHierarchy() throws Exception {
        // Reads the hierarchy from the template whose primary key is 1.
        return AssetTemplate.findByPrimaryKey(new Long(1)).getAssetTemplateHierarchyValue();
    }

    public static void removeAssetTemplate(Long assetID) {
        // A null ID is skipped, and any failure during lookup or removal is ignored.
        try {
            if (assetID != null) {
                AssetTemplate.findByPrimaryKey(assetID).remove();
            }
        } catch (Exception ex) {
            //nothing
        }
    }

    public static void removeAllAssetTemplatesExceptRoot() {
        Connection conn = null;
        try {
            // The root template is reset first: composite 1 goes back to field 1, the other
            // composite slots are cleared, depreciation is inherited again, and the kit flag is
            // off.
            AssetTemplate at = AssetTemplate.findRootNode();
            at.setComposite1FieldID(new Long(1));
            at.setComposite2FieldID(null);
            at.setComposite3FieldID(null);
            at.setComposite4FieldID(null);
            at.setInheritDepreciation(true);
            at.setDepreciableLife(null);
            at.setDepreciationConvention(null);
            at.setKit(false);
            at = EJBHelper.update(at);

            conn = DbUtil.getCircCatAdminConnectionForTesting();
            // Every bib asset is pointed at template 1 before templates are deleted, so no bib
            // asset still refers to a template that is about to go.
            DbUtil.executeUpdate(conn, "UPDATE BibAsset SET TemplateID = 1");
            DbUtil.executeUpdateNoThrow(conn, "DELETE FROM AssetTemplateField WHERE AssetTemplateFieldID > 99");
            DbUtil.executeUpdateNoThrow(conn, "DELETE FROM AssetTemplate WHERE AssetTemplateID NOT IN (1, 2)");
            // Expects exactly templates 1 and 2 to remain. A failed assertion throws an Error,
            // which the catch of Exception below does not take, so it still ends the test.
            Assert.assertEquals("Only root node should exist", 2, DbUtil.getQueryCount(conn, "select count(*) from assetTemplate"));

            // All fields are deleted here and the defaults are then inserted again, so the field
            // table ends up holding only the default fields.
            DbUtil.executeUpdateNoThrow(conn, "DELETE FROM AssetTemplateField");
            //need to put these back in in case I cleaned them
            DbInit.addDefaultAssetTemplateFields(conn.createStatement());
            // The caches of all four entity types are cleared so that later finds do not return
            // rows that were deleted by SQL.
            EJBHelper.invalidateEntityCache(BibAsset.class);
            EJBHelper.invalidateEntityCache(AssetTemplateField.class);
            EJBHelper.invalidateEntityCache(AssetTemplate.class);
            EJBHelper.invalidateEntityCache(AssetSystemDateJoin.class);

        } catch (Exception ex) {
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }

        // Runs after the connection is closed, and also when the block above failed.
        TestTemplateDropdownList.removeAllAssetTemplateDropdowns();
    }

    /**
     * Clears the life and the convention and turns inheritance off, so the template keeps no
     * depreciation settings of its own.
     */
    public static void setAssetTemplateDepreciationSetAllToUnassigned(Long templateID) throws Exception {
        AssetTemplate template = AssetTemplate.findByPrimaryKey(templateID);
        template.setDepreciableLife(null);
        template.setDepreciationConvention(null);
        template.setInheritDepreciation(false);
        template = EJBHelper.update(template);
    }

    public static void setAssetTemplateDepreciableLife(Long templateID, int depreciableLife) throws Exception {
        setAssetTemplateDepreciableLife(templateID, new Integer(depreciableLife));
    }

    /**
     * Turns inheritance off. Convention 1 is used only when the template has no convention yet; an
     * existing convention is kept.
     */
    public static void setAssetTemplateDepreciableLife(Long templateID, Integer depreciableLife) throws Exception {
        AssetTemplate template = AssetTemplate.findByPrimaryKey(templateID);
        template.setDepreciableLife(depreciableLife);
        //set a default depreciation convention if none is set yet
        template.setInheritDepreciation(false);
        if (template.getDepreciationConvention() == null) {
            template.setDepreciationConvention(new Integer(1));
        }
        template = EJBHelper.update(template);
    }

    public static Integer getAssetTemplateDepreciableLife(Long templateID) throws Exception
    {
        AssetTemplate template = AssetTemplate.findByPrimaryKey(templateID);
        return template.getDepreciableLife();
    }

    /**
     * Changes only the convention; the life and the inheritance flag are left as they are.
     */
    public static void setAssetTemplateDepreciationConvention(Long templateID, int depreciationConvention) throws Exception {
        AssetTemplate template = AssetTemplate.findByPrimaryKey(templateID);
        template.setDepreciationConvention(new Integer(depreciationConvention));

        template = EJBHelper.update(template);
    }

    public static void setAssetTemplateInheritDepreciation(Long templateID, boolean inheritDepreciation) throws Exception {
        AssetTemplate template = AssetTemplate.findByPrimaryKey(templateID);
        template.setInheritDepreciation(inheritDepreciation);
        template = EJBHelper.update(template);
    }
}

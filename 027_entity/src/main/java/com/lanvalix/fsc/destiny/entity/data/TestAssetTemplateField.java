/*
 * Wraps an asset template field value object for tests. getInstance gives an unsaved field with a
 * random name, and the field needs a template ID before add will store it. add creates the entity,
 * merges the rest of the values, and copies the stored values back into the wrapper. The static
 * helpers read and change a stored field's importance by ID or by a name that must be unique. They
 * clear the cached templates after each change.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateField;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplateFieldVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Assert;

public abstract class TestAssetTemplateField extends AssetTemplateFieldVO implements ITestWrapper {

    /**
     * Both IDs start as null, so setAssetTemplate or setAssetTemplateID must be called before add.
     * The name is 30 random characters, the type codes are 0 and the importance is 1.
     */
    public static TestAssetTemplateField getInstance() throws Exception {
        TestAssetTemplateField tat = (TestAssetTemplateField) (EJBHelper.getVO(TestAssetTemplateField.class));
        tat.setAssetTemplateFieldID(null);
        tat.setAssetTemplateID(null);
        tat.setDataType(0);
        tat.setFieldName(RandomHelper.getChars(30));
        tat.setFieldType(0);
        tat.setImportance(1);
        tat.setTemplateType(0);
        return tat;
    }

    public static TestAssetTemplateField[] createArray(int num) throws Exception {
       TestAssetTemplateField[] result = new TestAssetTemplateField[num];
       for (int index = 0; index < num; index++) {
           result[index] = getInstance();
       }
       return result;
    }

    /**
     * A null template throws instead of clearing the template ID.
     */
    public void setAssetTemplate(TestAssetTemplate template) throws BaseException {
        if (template != null) {
            setAssetTemplateID(template.getAssetTemplateID());
        } else {
            throw new BaseException("template param cannot be null");
        }
    }

    public Long preSetDropdownListID ( Long DDListID ) {
        //a field with a dropdown list gets the dropdown data type
        if ( DDListID != null ) {
            // A null list ID leaves the current data type as it is.
            setDataType( 13 );
        }
        return DDListID;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // Checked first, so no entity is created without a template.
        if (getAssetTemplateID() == null) {
            throw new BaseException("Add AssetTemplateField requires a AssetTemplateID");
        }
        
        // The entity is created from the core columns, and merge then adds the other values. After
        // saving, the stored values are copied back into this wrapper and its dirty flags are
        // reset.
        AssetTemplateField atf = AssetTemplateField.create(getAssetTemplateID(), getFieldName(), getTemplateType(), getFieldType(), getDataType(), getImportance());
        setAssetTemplateFieldID(atf.getAssetTemplateFieldID());
        merge(atf);
        atf = EJBHelper.update(atf);
        setAssetTemplateFieldID(atf.getAssetTemplateFieldID());
        EntityHelper.copyPropertiesForTestingOnly(this, atf.getAssetTemplateFieldValue());
        this.resetDirtyFlags(false);

        // Template caches are also cleared, so later template lookups see the new field.
        EJBHelper.invalidateEntityCache(AssetTemplateField.class);
        EJBHelper.invalidateEntityCache(AssetTemplate.class);
    }

    @Override
    public void remove() {
        // Any failure, such as a field that is already gone, is ignored so that cleanup can keep
        // going.
        try {
            AssetTemplateField atf = AssetTemplateField.findByPrimaryKey(this.getAssetTemplateFieldID());
            EJBHelper.removeNoThrow(atf);
            EJBHelper.invalidateEntityCache(AssetTemplateField.class);
            EJBHelper.invalidateEntityCache(AssetTemplate.class);
        } catch (Exception ex) {
            //nothing
        }
    }

    public void reloadFromEntity() throws Exception {
        AssetTemplateField at = AssetTemplateField.findByPrimaryKey(this.getAssetTemplateFieldID());
        EntityHelper.copyPropertiesForTestingOnly(this, at.getAssetTemplateFieldValue());
    }

    /**
     * Finds the stored field by ID and merges this wrapper's values onto it before saving.
     */
    public void restoreToEntity() throws Exception {

        AssetTemplateField atf = AssetTemplateField.findByPrimaryKey(getAssetTemplateFieldID());
        resetDirtyFlags(true);
        merge(atf);
        atf = EJBHelper.update(atf);
    }

    public String getCleanupName() {
        return "AssetTemplateField";
    }

    public boolean isDistrictObject() {
        return true;
    }

    //******************************************************************************************************//
    //                              STATIC METHODS                                                          //
    //******************************************************************************************************//
    public static void removeAssetTemplateField(Long assetFieldID) {
        try {
            // A null ID is skipped, and any failure during lookup or removal is ignored.
            if (assetFieldID != null) {
                AssetTemplateField.findByPrimaryKey(assetFieldID).remove();
            }
        } catch (Exception ex) {
            //nothing
        }
    }

    public static int getAssetTemplateFieldImportanceInDB(int assetTemplateFieldID) throws Exception
    {
      // Boxes the int ID and reads the importance through the Long overload.
      return getAssetTemplateFieldImportanceInDB(new Long(assetTemplateFieldID));
    }

    public static int getAssetTemplateFieldImportanceInDB(Long assetTemplateFieldID) throws Exception
    {
       return AssetTemplateField.findByPrimaryKey(assetTemplateFieldID).getImportance();
    }

    public static int getAssetTemplateFieldImportanceInDB(String assetTemplateFieldName) throws Exception
    {
        // Works only when exactly one field has this name. Two fields with the same name fail the
        // assertion, and so does none.
        Collection list = AssetTemplateField.findByFieldName(assetTemplateFieldName);
        Assert.assertEquals("Cannot set importance for assetTemplateField by name -- there can only be one by that name for this to work.", 1, list.size());
        Iterator iter = list.iterator();
        AssetTemplateField field = (AssetTemplateField)iter.next();
        return field.getImportance();
    }


    public static void setAssetTemplateFieldImportanceInDB(String assetTemplateFieldName, int assetTemplateBaseSpecs_fieldImportanceType) throws Exception
    {
        // The same single-match rule as the name getter applies before the importance is changed.
        Collection list = AssetTemplateField.findByFieldName(assetTemplateFieldName);
        Assert.assertEquals("Cannot set importance for assetTemplateField by name -- there can only be one by that name for this to work.", 1, list.size());
        Iterator iter = list.iterator();
        AssetTemplateField field = (AssetTemplateField)iter.next();
        field.setImportance(assetTemplateBaseSpecs_fieldImportanceType);
        field = EJBHelper.update(field);

        //drop cached templates so later lookups see the new importance level
        EJBHelper.invalidateEntityCache(AssetTemplate.class);
    }

    public static void setAssetTemplateFieldImportanceInDB(int assetTemplateFieldID, int assetTemplateBaseSpecs_fieldImportanceType) throws Exception
    {
        // Boxes the int ID and hands off to the Long overload.
        setAssetTemplateFieldImportanceInDB(new Long(assetTemplateFieldID), assetTemplateBaseSpecs_fieldImportanceType);
    }

    public static void setAssetTemplateFieldImportanceInDB(Long assetTemplateFieldID, int assetTemplateBaseSpecs_fieldImportanceType) throws Exception
    {
        // Throws if no field has this ID. The change is saved before the template cache is
        // cleared.
        AssetTemplateField field = AssetTemplateField.findByPrimaryKey(assetTemplateFieldID);
        field.setImportance(assetTemplateBaseSpecs_fieldImportanceType);
        field = EJBHelper.update(field);

        //drop cached templates so later lookups see the new importance level
        EJBHelper.invalidateEntityCache(AssetTemplate.class);
    }

     public static void setAssetTemplateFieldImportanceInDB(TestAssetTemplateField field, int assetTemplateBaseSpecs_fieldImportanceType) throws Exception
    {
        // Uses the wrapper's field ID, so the field must have been added before this is called.
        setAssetTemplateFieldImportanceInDB(field.getAssetTemplateFieldID(), assetTemplateBaseSpecs_fieldImportanceType);
    }
}

/*
 * Declares the value-object form of an asset template field: the entity fills one through
 * initialize, and merge copies its values back onto an entity. Its primary key is read from the
 * abstract field-ID getter, and its property pairs mirror the entity's stored columns.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateFieldInterface;

import java.io.Serializable;
import java.util.List;

public abstract class AssetTemplateFieldVO implements EntityVO, Serializable, AssetTemplateFieldInterface {

    public abstract void initialize(AssetTemplateField assetTemplateField);

    public abstract void merge(AssetTemplateField assetTemplateField);

    /**
     * Returns the same ID as the entity's getPK, so a VO and its entity share a key.
     */
    @Override
    public Serializable getPK() {
        return getAssetTemplateFieldID();
    }

    public abstract Long getAssetTemplateFieldID();
    public abstract void setAssetTemplateFieldID(Long id);

    public abstract Long getAssetTemplateID();
    public abstract void setAssetTemplateID(Long assetTemplateID);

    public abstract Long getDropdownListID();
    public abstract void setDropdownListID(Long dropdownListID);

    public abstract String getFieldName();
    public abstract void setFieldName(String fieldName);

    public abstract String getFieldNameSortKey();
    public abstract void setFieldNameSortKey(String fieldNameSortKey);

    public abstract int getTemplateType();
    public abstract void setTemplateType(int templateType);

    public abstract int getFieldType();
    public abstract void setFieldType(int fieldType);

    public abstract int getDataType();
    public abstract void setDataType(int dataType);

    /**
     * Unlike the other properties, allowedValues has no column on the entity, which builds it on
     * request in getAllowedValues.
     */
    public abstract List getAllowedValues();
    public abstract void setAllowedValues(List allowedValues);

    public abstract int getImportance();
    public abstract void setImportance(int importance);

    public abstract int getMaxTextLength();
    public abstract void setMaxTextLength(int maxTextLength);

}

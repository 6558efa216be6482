package com.lanvalix.fsc.destiny.util.xml;

import java.util.List;

/**
 * A field of an asset template, as the asset XML reads it.
 */
public interface AssetTemplateFieldInterface {

    Long getAssetTemplateFieldID();

    String getFieldName();

    int getTemplateType();

    int getFieldType();

    int getDataType();

    int getImportance();

    /** @return the values a dropdown field allows (TemplateDropdownOptionInterface), else null. */
    List getAllowedValues();

    int getMaxTextLength();
}

package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.FieldInvalidException;

/**
 * The field values of an asset (a bib of collection type 4): the asset template's asset fields.
 * Its name is made of the values of the template's composite fields.
 */
public class BibAssetXML extends AssetXML {

    private static final long serialVersionUID = 1L;

    /** Longest asset name. */
    public static final int MAX_LENGTH_ASSET_NAME = 150;

    /** Name of the field that holds an asset's replacement price. */
    public static final String FIELD_NAME_REPLACEMENT_PRICE = "Replacement Price";

    public BibAssetXML(AssetTemplateHierarchyBase hierarchy) {
        this(hierarchy, null);
    }

    public BibAssetXML(AssetTemplateHierarchyBase hierarchy, String xml) {
        super(AssetTemplateBaseSpecs.TEMPLATE_TYPE_ASSET, hierarchy, xml);
    }

    /** @return the non-blank values of the composite fields joined by spaces, cut to 150 characters. */
    public String getAssetName() {
        Long[] ids = getAssetTemplateHierarchy() == null ? null : getAssetTemplateHierarchy().getInheritedCompositeTemplateIDs();
        StringBuilder name = new StringBuilder();
        for (int i = 0; ids != null && i < ids.length; i++) {
            FieldItem item = ids[i] == null ? null : getFieldItem(ids[i]);
            String value = item == null ? null : item.getData();
            if (value != null && value.trim().length() > 0) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(value.trim());
            }
        }
        return StringHelper.truncate(name.toString(), MAX_LENGTH_ASSET_NAME, false);
    }

    /** Sets (with validation) the value of the first composite field, the main part of the name. */
    public void setComposite1Field(String value) throws FieldNotFoundException, FieldInvalidException {
        Long[] ids = getAssetTemplateHierarchy().getInheritedCompositeTemplateIDs();
        setDataValue(ids == null ? null : ids[0], value, true);
    }

    /** Drops the replacement price value, as an asset stored before the field existed. */
    public void removeReplacementPriceField_TEST_ONLY() {
        removeFieldItem(lookupFieldID(FIELD_NAME_REPLACEMENT_PRICE));
    }
}

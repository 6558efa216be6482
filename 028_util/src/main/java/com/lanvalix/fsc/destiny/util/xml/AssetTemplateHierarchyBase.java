package com.lanvalix.fsc.destiny.util.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An asset template and its ancestors: each template adds its own fields to those it inherits.
 * The asset XML that uses a hierarchy sets which template type it reads (asset or item fields);
 * {@link #getAllFieldValues()} then gives only the fields of that type.
 */
public abstract class AssetTemplateHierarchyBase {

    /** Template type the fields are filtered by; -1 lets every field through. */
    private int templateType = -1;

    public abstract Long getTemplateID();

    /** @return the parent template, or null at the root. */
    public abstract AssetTemplateHierarchyBase getAncestorValue();

    /** @return this template's own fields (AssetTemplateFieldInterface). */
    public abstract List getFieldValues();

    /** @return the ids of the (up to four) fields that make up an asset's name. */
    public abstract Long[] getInheritedCompositeTemplateIDs();

    public int getTemplateType() {
        return templateType;
    }

    /**
     * Sets the template type read through this hierarchy. Item fields that the system defines
     * (fixed or not) live in their own columns and are left out for items.
     */
    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    /** @return the fields of the root template first, down to this template's own, filtered by the template type. */
    public List getAllFieldValues() {
        List<AssetTemplateHierarchyBase> chain = new ArrayList<AssetTemplateHierarchyBase>();
        for (AssetTemplateHierarchyBase h = this; h != null; h = h.getAncestorValue()) {
            chain.add(0, h);
        }
        List result = new ArrayList();
        for (AssetTemplateHierarchyBase h : chain) {
            List fields = h.getFieldValues();
            if (fields == null) {
                continue;
            }
            for (Iterator it = fields.iterator(); it.hasNext();) {
                AssetTemplateFieldInterface field = (AssetTemplateFieldInterface) it.next();
                if (accepts(field)) {
                    result.add(field);
                }
            }
        }
        return result;
    }

    /** @return the field of that id, of this template or the nearest ancestor that has it; null if none. */
    public AssetTemplateFieldInterface getFieldValueFromMeOrMyAncestors(Long fieldID) {
        for (AssetTemplateHierarchyBase h = this; h != null; h = h.getAncestorValue()) {
            List fields = h.getFieldValues();
            for (int i = 0; fields != null && i < fields.size(); i++) {
                AssetTemplateFieldInterface field = (AssetTemplateFieldInterface) fields.get(i);
                if (fieldID != null && fieldID.equals(field.getAssetTemplateFieldID())) {
                    return field;
                }
            }
        }
        return null;
    }

    private boolean accepts(AssetTemplateFieldInterface field) {
        if (templateType < 0) {
            return true;
        }
        if (field.getTemplateType() != templateType) {
            return false;
        }
        return templateType != AssetTemplateBaseSpecs.TEMPLATE_TYPE_ITEM
            || (field.getFieldType() != AssetTemplateBaseSpecs.FIELD_TYPE_SYSTEM_FIXED
                && field.getFieldType() != AssetTemplateBaseSpecs.FIELD_TYPE_SYSTEM);
    }
}

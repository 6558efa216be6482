package com.lanvalix.fsc.destiny.util.xml;

/**
 * The field values of an item (a copy) of an asset: the asset template's item fields, less
 * those the system keeps in the copy's own columns.
 */
public class CopyAssetXML extends AssetXML {

    private static final long serialVersionUID = 1L;

    public CopyAssetXML(AssetTemplateHierarchyBase hierarchy) {
        this(hierarchy, null);
    }

    public CopyAssetXML(AssetTemplateHierarchyBase hierarchy, String xml) {
        super(AssetTemplateBaseSpecs.TEMPLATE_TYPE_ITEM, hierarchy, xml);
    }
}

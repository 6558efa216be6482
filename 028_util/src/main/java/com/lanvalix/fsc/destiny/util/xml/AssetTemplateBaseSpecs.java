package com.lanvalix.fsc.destiny.util.xml;

/**
 * The kinds of asset template fields that the asset XML reads and writes. The entity side
 * extends this class with its own template rules.
 */
public class AssetTemplateBaseSpecs {

    /** Template type of the fields that describe an asset (the bib). */
    public static final int TEMPLATE_TYPE_ASSET = 0;
    /** Template type of the fields that describe an item (a copy) of an asset. */
    public static final int TEMPLATE_TYPE_ITEM = 1;

    /** A field the user defined. */
    public static final int FIELD_TYPE_USER_DEFINED = 0;
    /** A field the system defines, kept in its own column for items. */
    public static final int FIELD_TYPE_SYSTEM_FIXED = 1;
    /** A field the system defines, that the user may not remove. */
    public static final int FIELD_TYPE_SYSTEM = 2;

    /** A value whose data type is not known (or does not match its field). */
    public static final int FIELD_DATA_TYPE_UNDEFINED = -1;
    public static final int FIELD_DATA_TYPE_TEXT = 0;
    public static final int FIELD_DATA_TYPE_NUMBER = 1;
    public static final int FIELD_DATA_TYPE_DATE = 2;
    public static final int FIELD_DATA_TYPE_CURRENCY = 3;
    public static final int FIELD_DATA_TYPE_MEMO = 4;
    public static final int FIELD_DATA_TYPE_CHECKBOX = 7;
    public static final int FIELD_DATA_TYPE_DROPDOWN = 13;
    public static final int FIELD_DATA_TYPE_ISBN = 15;
    public static final int FIELD_DATA_TYPE_YEAR = 16;

    /** Importance of a field that must have a value. */
    public static final int IMPORTANCE_REQUIRED = 1;

    /** Longest memo value. */
    public static final int MAX_LENGTH_MEMO = 1000;
    /** Longest text or dropdown value where no field says otherwise. */
    public static final int MAX_LENGTH_TEXT = 50;

    /** The name of each data type, indexed by the type; the asset XML writes it in dataType. */
    public static final String[] FIELD_DATA_TYPE_DISPLAYABLE = {
        "Text", "Number", "Date", "Currency", "Memo", "Home Location", "Custodian", "Checkbox", "Status",
        "Condition", "Department", "Site", "Funding Source", "Dropdown", "Item Categories", "ISBN", "Year",
        "Subject", "Budget Category", "Instructional Classification", "Material Type",
        "Default Budget Category", "Publisher", "Vendor" };

    protected AssetTemplateBaseSpecs() {
    }

    /** @return the data type named (any case), or FIELD_DATA_TYPE_UNDEFINED. */
    public static int dataTypeFromName(String name) {
        if (name != null) {
            for (int i = 0; i < FIELD_DATA_TYPE_DISPLAYABLE.length; i++) {
                if (FIELD_DATA_TYPE_DISPLAYABLE[i].equalsIgnoreCase(name.trim())) {
                    return i;
                }
            }
        }
        return FIELD_DATA_TYPE_UNDEFINED;
    }

    /** @return the name of the data type, or null for an undefined one. */
    public static String dataTypeName(int dataType) {
        return dataType >= 0 && dataType < FIELD_DATA_TYPE_DISPLAYABLE.length ? FIELD_DATA_TYPE_DISPLAYABLE[dataType] : null;
    }
}

package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.util.containers.TupleContainer;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts a textbook between its two forms: the asset XML of the textbook template and a
 * textbook MARC record plus the ids the record does not hold
 * ({@link ResourceManagerTextbookContainer}).
 */
public final class ResourceManagerHelper {

    /** Separates the ISBNs kept in the one ISBN field. */
    public static final String ISBN_SEPARATOR = "/isbn/";

    /** Id of the textbook asset template. */
    public static final Long TEXTBOOK_TEMPLATE_ID = new Long(2);

    public static final Long FIELD_REPLACEMENT_PRICE = new Long(24);
    public static final Long FIELD_SUBJECT = new Long(28);
    public static final Long FIELD_TITLE = new Long(29);
    public static final Long FIELD_AUTHOR = new Long(30);
    public static final Long FIELD_EDITION = new Long(31);
    public static final Long FIELD_COPYRIGHT = new Long(32);
    public static final Long FIELD_ISBN = new Long(33);
    public static final Long FIELD_INSTRUCTIONAL_CLASSIFICATION = new Long(34);
    public static final Long FIELD_MATERIAL_TYPE = new Long(35);
    public static final Long FIELD_DEFAULT_BUDGET_CATEGORY = new Long(36);
    public static final Long FIELD_COURSE_ID = new Long(37);
    public static final Long FIELD_ADDITIONAL_INFORMATION = new Long(38);
    public static final Long FIELD_PUBLISHER = new Long(39);
    public static final Long FIELD_PUBLISHER_CATALOG_NUMBER = new Long(40);
    public static final Long FIELD_VENDOR = new Long(41);
    public static final Long FIELD_VENDOR_CATALOG_NUMBER = new Long(42);
    public static final Long FIELD_NOTE = new Long(43);
    public static final Long FIELD_TEXTBOOK_ID = new Long(44);
    public static final Long FIELD_DISTRICT_ADOPTED = new Long(45);
    public static final Long FIELD_ADOPTION_ENDS = new Long(46);
    public static final Long FIELD_STATE_ADOPTED = new Long(47);
    public static final Long FIELD_GRADE_LEVEL_FROM = new Long(48);
    public static final Long FIELD_GRADE_LEVEL_TO = new Long(49);
    public static final Long FIELD_BIN_LOCATION = new Long(51);

    /** Longest title, author and edition. */
    public static final int MAX_LENGTH_TEXT = 150;

    /** Material type of a textbook record whose asset names none. */
    private static final int DEFAULT_MATERIAL_TYPE = 2;

    private ResourceManagerHelper() {
    }

    // ----- the textbook template

    /** A field of the textbook template. */
    private static final class TextbookField implements AssetTemplateFieldInterface, Serializable {

        private static final long serialVersionUID = 1L;

        private final Long id;
        private final String name;
        private final int fieldType;
        private final int dataType;
        private final int importance;

        TextbookField(long id, String name, int fieldType, int dataType, int importance) {
            this.id = new Long(id);
            this.name = name;
            this.fieldType = fieldType;
            this.dataType = dataType;
            this.importance = importance;
        }

        public Long getAssetTemplateFieldID() {
            return id;
        }

        public String getFieldName() {
            return name;
        }

        public int getTemplateType() {
            return AssetTemplateBaseSpecs.TEMPLATE_TYPE_ASSET;
        }

        public int getFieldType() {
            return fieldType;
        }

        public int getDataType() {
            return dataType;
        }

        public int getImportance() {
            return importance;
        }

        public List getAllowedValues() {
            return null;
        }

        public int getMaxTextLength() {
            return MAX_LENGTH_TEXT;
        }
    }

    /** The textbook template, with no parent; its title names the asset. */
    private static final class TextbookTemplate extends AssetTemplateHierarchyBase implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<TextbookField> fields = new ArrayList<TextbookField>();

        TextbookTemplate() {
            int system = AssetTemplateBaseSpecs.FIELD_TYPE_SYSTEM_FIXED;
            fields.add(new TextbookField(24, "Replacement Price", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CURRENCY, 0));
            fields.add(new TextbookField(28, "Subject", system, 17, 0));
            fields.add(new TextbookField(29, "Title", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT,
                AssetTemplateBaseSpecs.IMPORTANCE_REQUIRED));
            fields.add(new TextbookField(30, "Author", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(31, "Edition", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(32, "Copyright", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR, 0));
            fields.add(new TextbookField(33, "ISBN", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_ISBN, 0));
            fields.add(new TextbookField(34, "Instructional Classification", system, 19, 0));
            fields.add(new TextbookField(35, "Material Type", system, 20, 0));
            fields.add(new TextbookField(36, "Default Budget Category", system, 21, 0));
            fields.add(new TextbookField(37, "User Defined Field", 3, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(38, "Additional Information", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(39, "Publisher Name", system, 22, 0));
            fields.add(new TextbookField(40, "Publisher Catalog #", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(41, "Vendor Name", system, 23, 0));
            fields.add(new TextbookField(42, "Vendor Catalog #", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(43, "Note", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_MEMO, 0));
            fields.add(new TextbookField(44, "State/Textbook ID", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(45, "District Adopted", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR, 0));
            fields.add(new TextbookField(46, "Adoption Ends", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR, 0));
            fields.add(new TextbookField(47, "State Adopted", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR, 0));
            fields.add(new TextbookField(48, "Grade Level From", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(49, "Grade Level To", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
            fields.add(new TextbookField(51, "Bin Location", system, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT, 0));
        }

        @Override
        public Long getTemplateID() {
            return TEXTBOOK_TEMPLATE_ID;
        }

        @Override
        public AssetTemplateHierarchyBase getAncestorValue() {
            return null;
        }

        @Override
        public List getFieldValues() {
            return fields;
        }

        @Override
        public Long[] getInheritedCompositeTemplateIDs() {
            return new Long[] { FIELD_TITLE, null, null, null };
        }
    }

    /** @return the textbook template's fields, for building a textbook's asset XML. */
    public static AssetTemplateHierarchyBase generateTextbookTemplate() {
        return new TextbookTemplate();
    }

    // ----- MARC to asset

    /** @return the textbook's asset XML, from its MARC record and the ids the record does not hold. */
    public static BibAssetXML convertTextbookMarcToAssetXml(TextbookMarc marc, ResourceManagerTextbookContainer container) {
        BibAssetXML xml = new BibAssetXML(generateTextbookTemplate());
        try {
            set(xml, FIELD_SUBJECT, container.getSubjectID());
            set(xml, FIELD_DEFAULT_BUDGET_CATEGORY, container.getDefaultBudgetCategoryID());
            set(xml, FIELD_PUBLISHER, container.getPublisherID());
            set(xml, FIELD_VENDOR, container.getVendorID());
            set(xml, FIELD_INSTRUCTIONAL_CLASSIFICATION, container.getInstructionalClassID());
            set(xml, FIELD_COURSE_ID, container.getCourseID());
            set(xml, FIELD_BIN_LOCATION, container.getBinLocation());

            set(xml, FIELD_TITLE, StringHelper.leftMost(marc.getSubfieldData(245, 'a'), MAX_LENGTH_TEXT));
            set(xml, FIELD_AUTHOR, StringHelper.leftMost(marc.getSubfieldData(245, 'c'), MAX_LENGTH_TEXT));
            set(xml, FIELD_EDITION, StringHelper.leftMost(marc.getSubfieldData(250, 'a'), MAX_LENGTH_TEXT));
            set(xml, FIELD_COPYRIGHT, marc.getSubfieldData(260, 'c'));
            List<String> isbns = new ArrayList<String>();
            for (SubfieldTag tag : marc.<SubfieldTag>getAllTags(20)) {
                String isbn = tag.getSubfieldData('a');
                if (isbn != null) {
                    isbns.add(isbn);
                }
            }
            set(xml, FIELD_ISBN, packageISBNs(isbns, false));
            set(xml, FIELD_MATERIAL_TYPE, String.valueOf(marc.getMaterialType()));
            for (SubfieldTag tag : marc.<SubfieldTag>getAllTags(37)) {
                if (TextbookMarc.PUBLISHER.equals(tag.getSubfieldData('n'))) {
                    set(xml, FIELD_PUBLISHER_CATALOG_NUMBER, tag.getSubfieldData('a'));
                } else if (TextbookMarc.VENDOR.equals(tag.getSubfieldData('n'))) {
                    set(xml, FIELD_VENDOR_CATALOG_NUMBER, tag.getSubfieldData('a'));
                }
            }
            String price = marc.getSubfieldData(365, 'b');
            if (price != null && price.trim().matches("\\d+")) {
                xml.setNormalizedDataValue(FIELD_REPLACEMENT_PRICE, price.trim());
            }
            set(xml, FIELD_NOTE, marc.getSubfieldData(500, 'a'));
            set(xml, FIELD_GRADE_LEVEL_FROM, marc.getSubfieldData(521, 'a'));
            set(xml, FIELD_GRADE_LEVEL_TO, marc.getSubfieldData(521, 'b'));
            set(xml, FIELD_TEXTBOOK_ID, marc.getSubfieldData(595, 'c'));
            set(xml, FIELD_STATE_ADOPTED, marc.getSubfieldData(595, 'd'));
            set(xml, FIELD_DISTRICT_ADOPTED, marc.getSubfieldData(595, 'e'));
            set(xml, FIELD_ADOPTION_ENDS, marc.getSubfieldData(595, 'f'));
            set(xml, FIELD_ADDITIONAL_INFORMATION, marc.getSubfieldData(595, 'i'));
        } catch (AssetXML.FieldNotFoundException ex) {
            throw new IllegalStateException("The textbook template lacks a field: " + ex.getMessage(), ex);
        }
        return xml;
    }

    private static void set(AssetXML xml, Long fieldID, Object value) throws AssetXML.FieldNotFoundException {
        if (value != null) {
            xml.setDataValueNoValidate(fieldID, value.toString());
        }
    }

    // ----- asset to MARC

    /**
     * @return the textbook's MARC record and the ids it does not hold, from its asset XML; null
     *         for no XML
     */
    public static TupleContainer<TextbookMarc, ResourceManagerTextbookContainer> convertAssetToTextbookMarc(BibAssetXML xml) {
        if (xml == null) {
            return null;
        }
        ResourceManagerTextbookContainer container = new ResourceManagerTextbookContainer();
        container.setSubjectID(toID(value(xml, FIELD_SUBJECT)));
        container.setDefaultBudgetCategoryID(toID(value(xml, FIELD_DEFAULT_BUDGET_CATEGORY)));
        container.setPublisherID(toID(value(xml, FIELD_PUBLISHER)));
        container.setVendorID(toID(value(xml, FIELD_VENDOR)));
        container.setInstructionalClassID(toID(value(xml, FIELD_INSTRUCTIONAL_CLASSIFICATION)));
        container.setCourseID(value(xml, FIELD_COURSE_ID));
        container.setBinLocation(value(xml, FIELD_BIN_LOCATION));

        Long materialType = toID(value(xml, FIELD_MATERIAL_TYPE));
        TextbookMarc marc = new TextbookMarc(materialType == null ? DEFAULT_MATERIAL_TYPE : materialType.intValue());
        SubfieldTag t245 = marc.createSubfieldTag(245, '0', '0');
        addSubfield(t245, 'a', value(xml, FIELD_TITLE));
        addSubfield(t245, 'c', value(xml, FIELD_AUTHOR));
        addTag(marc, t245);
        addTag(marc, 250, 'a', value(xml, FIELD_EDITION));
        addTag(marc, 260, 'c', value(xml, FIELD_COPYRIGHT));
        for (Iterator<StringStringLookup> it = extractISBNs(value(xml, FIELD_ISBN), 0).iterator(); it.hasNext();) {
            addTag(marc, 20, 'a', hyphenateISBN(it.next().getStringCode()));
        }
        addCatalogTag(marc, value(xml, FIELD_PUBLISHER_CATALOG_NUMBER), TextbookMarc.PUBLISHER);
        addCatalogTag(marc, value(xml, FIELD_VENDOR_CATALOG_NUMBER), TextbookMarc.VENDOR);
        addTag(marc, 365, 'b', value(xml, FIELD_REPLACEMENT_PRICE));
        addTag(marc, 500, 'a', value(xml, FIELD_NOTE));
        SubfieldTag t521 = marc.createSubfieldTag(521, ' ', ' ');
        addSubfield(t521, 'a', value(xml, FIELD_GRADE_LEVEL_FROM));
        addSubfield(t521, 'b', value(xml, FIELD_GRADE_LEVEL_TO));
        addTag(marc, t521);
        SubfieldTag t595 = marc.createSubfieldTag(595, ' ', ' ');
        addSubfield(t595, 'c', value(xml, FIELD_TEXTBOOK_ID));
        addSubfield(t595, 'd', value(xml, FIELD_STATE_ADOPTED));
        addSubfield(t595, 'e', value(xml, FIELD_DISTRICT_ADOPTED));
        addSubfield(t595, 'f', value(xml, FIELD_ADOPTION_ENDS));
        addSubfield(t595, 'i', value(xml, FIELD_ADDITIONAL_INFORMATION));
        addTag(marc, t595);
        return new TupleContainer<TextbookMarc, ResourceManagerTextbookContainer>(marc, container);
    }

    /** @return the value as shown, or null when the field is missing or blank. */
    private static String value(BibAssetXML xml, Long fieldID) {
        AssetXML.FieldItem item = xml.getFieldItem(fieldID);
        String data = item == null ? null : item.getData();
        return data == null || data.trim().length() == 0 ? null : data;
    }

    private static Long toID(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static void addSubfield(SubfieldTag tag, char code, String data) {
        if (data != null) {
            tag.addSubfield(new Subfield(code, data));
        }
    }

    private static void addTag(TextbookMarc marc, SubfieldTag tag) {
        if (!tag.getAllSubfields().isEmpty()) {
            marc.addTag(tag);
        }
    }

    private static void addTag(TextbookMarc marc, int tagNumber, char code, String data) {
        if (data != null) {
            marc.addTag(marc.createSubfieldTag(tagNumber, ' ', ' ', code, data));
        }
    }

    private static void addCatalogTag(TextbookMarc marc, String catalogNumber, String kind) {
        if (catalogNumber != null) {
            SubfieldTag tag = marc.createSubfieldTag(37, ' ', ' ', 'a', catalogNumber);
            tag.addSubfield(new Subfield('n', kind));
            marc.addTag(tag);
        }
    }

    // ----- ISBNs

    /** @return the ISBNs joined into the one ISBN field's value; sortable puts each in its plain sortable form. */
    public static String packageISBNs(List<String> isbns, boolean sortable) {
        StringBuilder b = new StringBuilder();
        for (Iterator<String> it = isbns.iterator(); it.hasNext();) {
            String isbn = it.next();
            b.append(sortable ? new ISBN(isbn).getSortable() : isbn);
            if (it.hasNext()) {
                b.append(ISBN_SEPARATOR);
            }
        }
        return b.toString();
    }

    /**
     * @param max the most ISBNs to give, 0 for all
     * @return each ISBN of the ISBN field's value (blank ones too) as code = the ISBN as kept,
     *         description = its sortable form
     */
    public static List<StringStringLookup> extractISBNs(String data, int max) {
        List<StringStringLookup> result = new ArrayList<StringStringLookup>();
        if (data == null || data.length() == 0) {
            return result;
        }
        String[] parts = data.split(java.util.regex.Pattern.quote(ISBN_SEPARATOR), -1);
        for (int i = 0; i < parts.length && (max <= 0 || result.size() < max); i++) {
            String isbn = parts[i].trim();
            String sortable = isbn.length() == 0 ? "" : new ISBN(isbn).getSortable();
            result.add(new StringStringLookup(isbn, sortable == null ? "" : sortable));
        }
        return result;
    }

    /**
     * Publisher-number ranges of the one-digit ISBN registration groups: pairs of (the highest
     * seven digits after the group, the publisher number's length), ascending.
     */
    private static final long[][] PUBLISHER_RANGES = {
        /* 0 */ { 1999999, 2, 6999999, 3, 8499999, 4, 8999999, 5, 9499999, 6, 9999999, 7 },
        /* 1 */ { 999999, 2, 3999999, 3, 5499999, 4, 8697999, 5, 9989999, 6, 9999999, 7 },
        /* 2 */ { 1999999, 2, 3499999, 3, 3999999, 5, 6999999, 3, 8399999, 4, 8999999, 5, 9499999, 6, 9999999, 7 },
        /* 3 */ { 299999, 2, 339999, 3, 369999, 4, 399999, 5, 1999999, 2, 6999999, 3, 8499999, 4, 8999999, 5,
            9499999, 6, 9539999, 7, 9699999, 5, 9849999, 7, 9999999, 5 },
        /* 4 */ { 1999999, 2, 6999999, 3, 8499999, 4, 8999999, 5, 9499999, 6, 9999999, 7 },
        /* 5 */ null,
        /* 6 */ null,
        /* 7 */ { 999999, 2, 4999999, 3, 7999999, 4, 8999999, 5, 9999999, 6 } };

    /**
     * @return the ISBN with hyphens between its parts (prefix, group, publisher, title, check
     *         digit) where its group's ranges are known; else as given
     */
    static String hyphenateISBN(String isbn) {
        String digits = isbn == null ? "" : isbn.replace("-", "").replace(" ", "").toUpperCase();
        int prefix;
        if (digits.matches("\\d{13}")) {
            prefix = 3;
        } else if (digits.matches("\\d{9}[\\dX]")) {
            prefix = 0;
        } else {
            return isbn;
        }
        int group = digits.charAt(prefix) - '0';
        long[] ranges = group < PUBLISHER_RANGES.length ? PUBLISHER_RANGES[group] : null;
        if (ranges == null) {
            return isbn;
        }
        String rest = digits.substring(prefix + 1, digits.length() - 1);
        long next7 = Long.parseLong((rest + "0000000").substring(0, 7));
        int publisherLength = 0;
        for (int i = 0; i < ranges.length && publisherLength == 0; i += 2) {
            if (next7 <= ranges[i]) {
                publisherLength = (int) ranges[i + 1];
            }
        }
        if (publisherLength == 0 || publisherLength >= rest.length()) {
            return isbn;
        }
        StringBuilder b = new StringBuilder();
        if (prefix > 0) {
            b.append(digits, 0, prefix).append('-');
        }
        b.append(group).append('-').append(rest, 0, publisherLength).append('-').append(rest.substring(publisherLength));
        return b.append('-').append(digits.charAt(digits.length() - 1)).toString();
    }
}

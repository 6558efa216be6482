package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.FieldInvalidException;
import com.lanvalix.fsc.destiny.util.FieldInvalidValue;

import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.xml.sax.Attributes;

/**
 * The field values of an asset (or of an item of an asset) kept as one XML string:
 * <pre>
 * &lt;asset&gt;&lt;field&gt;&lt;name&gt;..&lt;/name&gt;&lt;dataType&gt;Text&lt;/dataType&gt;&lt;fieldID&gt;1&lt;/fieldID&gt;
 * [&lt;dropdownOptionID&gt;..&lt;/dropdownOptionID&gt;]&lt;data&gt;..&lt;/data&gt;&lt;/field&gt;...&lt;/asset&gt;
 * </pre>
 * The values are bound to the fields of an asset template hierarchy: by field id first, then by
 * name (any case). A bound value takes the template field's id and name and is converted to its
 * data type; a template field with no value gets a blank one. Values that fit no template field
 * keep only their name and data. Data is stored in a normal form (dates yyyyMMdd, currency in
 * minor units, numbers as whole digits, checkboxes Yes/No) and shown in the context's locale.
 */
public class AssetXML extends XMLData {

    private static final long serialVersionUID = 1L;

    /** Words that read as a ticked checkbox (any case). */
    private static final String[] YES_WORDS = { "on", "true", "yes" };
    private static final String YES = "Yes";
    private static final String NO = "No";

    /** Values that lost their data when bound to a field of another data type, newest last. */
    private static final List<FieldInvalidValue> errorList = Collections.synchronizedList(new ArrayList<FieldInvalidValue>());
    private static final int MAX_ERRORS_KEPT = 100;

    private final int templateType;
    private AssetTemplateHierarchyBase hierarchy;
    private List<FieldItem> items = new ArrayList<FieldItem>();

    /**
     * Thrown when no value of the asset is bound to the field asked for.
     */
    public static class FieldNotFoundException extends BaseException {

        private static final long serialVersionUID = 1L;

        public FieldNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * One field value as read from the XML, before it is bound to a template; the parser fills
     * it through its setters.
     */
    public static class FieldItemForDigester implements Serializable {

        private static final long serialVersionUID = 1L;

        private String fieldName;
        private int dataType = AssetTemplateBaseSpecs.FIELD_DATA_TYPE_UNDEFINED;
        private Long assetTemplateFieldID;
        private Long dropdownOptionID;
        private String data = "";

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public int getDataType() {
            return dataType;
        }

        /** Sets the data type by its name (any case), as written in dataType. */
        public void setType(String typeName) {
            this.dataType = AssetTemplateBaseSpecs.dataTypeFromName(typeName);
        }

        public Long getAssetTemplateFieldID() {
            return assetTemplateFieldID;
        }

        public void setAssetTemplateFieldID(Long assetTemplateFieldID) {
            this.assetTemplateFieldID = assetTemplateFieldID;
        }

        /** Sets the field id from the text of fieldID; text that is no number leaves none. */
        public void setFieldID(String text) {
            this.assetTemplateFieldID = parseID(text);
        }

        public Long getDropdownOptionID() {
            return dropdownOptionID;
        }

        /** Sets the dropdown option id from the text of dropdownOptionID. */
        public void setDropdownOption(String text) {
            this.dropdownOptionID = parseID(text);
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data == null ? "" : data;
        }

        private static Long parseID(String text) {
            try {
                return text == null || text.trim().length() == 0 ? null : Long.valueOf(text.trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
    }

    /**
     * Makes the parser's field records.
     */
    public static class FieldItemCreationFactory extends AbstractObjectCreationFactory {

        @Override
        public Object createObject(Attributes attributes) {
            return new FieldItemForDigester();
        }
    }

    /**
     * One field value of the asset, bound to its template field or not. It cannot be changed
     * from outside: the asset XML sets its values.
     */
    public static class FieldItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String fieldName;
        private int dataType = AssetTemplateBaseSpecs.FIELD_DATA_TYPE_UNDEFINED;
        private Long assetTemplateFieldID;
        private Long dropdownOptionID;
        private String data = "";
        private AssetTemplateFieldInterface templateField;
        private int ordinal = Integer.MAX_VALUE;

        private FieldItem() {
        }

        private FieldItem(FieldItemForDigester source) {
            fieldName = source.getFieldName();
            dataType = source.getDataType();
            assetTemplateFieldID = source.getAssetTemplateFieldID();
            dropdownOptionID = source.getDropdownOptionID();
            data = source.getData();
        }

        public String getFieldName() {
            return fieldName;
        }

        /** @return the data type of the stored data; -1 when it does not match its field. */
        public int getDataType() {
            return dataType;
        }

        public Long getAssetTemplateFieldID() {
            return assetTemplateFieldID;
        }

        public Long getDropdownOptionID() {
            return dropdownOptionID;
        }

        /** @return the data in its stored form (dates yyyyMMdd, currency in minor units). */
        public String getNormalizedData() {
            return data;
        }

        /** @return the data as shown to the user, in the context's locale. */
        public String getData() {
            return toDisplay(data, dataType);
        }

        /** @return the place of the field in its template, leaf template first; Integer.MAX_VALUE when unbound. */
        public int getOrdinal() {
            return ordinal;
        }

        /** @return the template field's field type, -1 when unbound. */
        public int getFieldType() {
            return templateField == null ? -1 : templateField.getFieldType();
        }

        /** @return the template field's template type, -1 when unbound. */
        public int getTemplateType() {
            return templateField == null ? -1 : templateField.getTemplateType();
        }

        /** @return the template field's importance, 0 when unbound. */
        public int getImportance() {
            return templateField == null ? 0 : templateField.getImportance();
        }

        private boolean isBound() {
            return templateField != null;
        }

        private FieldItem copy() {
            FieldItem c = new FieldItem();
            c.fieldName = fieldName;
            c.dataType = dataType;
            c.assetTemplateFieldID = assetTemplateFieldID;
            c.dropdownOptionID = dropdownOptionID;
            c.data = data;
            return c;
        }

        @Override
        public String toString() {
            return fieldName + "(" + assetTemplateFieldID + ")=" + data;
        }
    }

    public AssetXML(int templateType, AssetTemplateHierarchyBase hierarchy) {
        this(templateType, hierarchy, null);
    }

    /**
     * @param templateType AssetTemplateBaseSpecs.TEMPLATE_TYPE_ASSET or TEMPLATE_TYPE_ITEM
     * @param xml the stored XML; null or blank for an asset with no values yet
     */
    public AssetXML(int templateType, AssetTemplateHierarchyBase hierarchy, String xml) {
        this.templateType = templateType;
        this.hierarchy = hierarchy;
        FieldItem[] parsed = parseXML(xml);
        List<FieldItem> list = new ArrayList<FieldItem>();
        Collections.addAll(list, parsed);
        bind(list);
    }

    // ----- parsing and writing

    /** @return the field values of the XML, unbound, in document order. */
    public static FieldItem[] parseXML(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            return new FieldItem[0];
        }
        Digester digester = new Digester();
        digester.setValidating(false);
        digester.addObjectCreate("asset", ArrayList.class);
        digester.addFactoryCreate("asset/field", new FieldItemCreationFactory());
        digester.addSetNext("asset/field", "add");
        digester.addCallMethod("asset/field/name", "setFieldName", 0);
        digester.addCallMethod("asset/field/dataType", "setType", 0);
        digester.addCallMethod("asset/field/fieldID", "setFieldID", 0);
        digester.addCallMethod("asset/field/dropdownOptionID", "setDropdownOption", 0);
        digester.addCallMethod("asset/field/data", "setData", 0);
        List parsed;
        try {
            parsed = (List) digester.parse(new StringReader(xml));
        } catch (Exception ex) {
            throw new BaseException("Cannot read asset XML: " + xml, ex);
        }
        FieldItem[] result = new FieldItem[parsed == null ? 0 : parsed.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new FieldItem((FieldItemForDigester) parsed.get(i));
        }
        return result;
    }

    /** @return the field elements of the records: name, dataType and fieldID when set, and data. */
    public static String toStringHelper(FieldItemForDigester[] items) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            FieldItemForDigester it = items[i];
            writeField(b, it.getFieldName(), it.getDataType(), it.getAssetTemplateFieldID(), it.getDropdownOptionID(), it.getData());
        }
        return b.toString();
    }

    private static void writeField(StringBuilder b, String name, int dataType, Long fieldID, Long optionID, String data) {
        b.append("<field><name>").append(cdata(name)).append("</name>");
        String typeName = AssetTemplateBaseSpecs.dataTypeName(dataType);
        if (typeName != null) {
            b.append("<dataType>").append(typeName).append("</dataType>");
        }
        if (fieldID != null) {
            b.append("<fieldID>").append(fieldID).append("</fieldID>");
        }
        if (optionID != null) {
            b.append("<dropdownOptionID>").append(optionID).append("</dropdownOptionID>");
        }
        b.append("<data>").append(cdata(data)).append("</data></field>");
    }

    private static String cdata(String s) {
        String text = s == null ? "" : s;
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("<asset>");
        for (FieldItem it : items) {
            writeField(b, it.fieldName, it.dataType, it.assetTemplateFieldID, it.dropdownOptionID, it.data);
        }
        return b.append("</asset>").toString();
    }

    // ----- binding to the template

    public AssetTemplateHierarchyBase getAssetTemplateHierarchy() {
        return hierarchy;
    }

    /** Binds the values again, to the fields of another template hierarchy. */
    public void setAssetTemplateHierarchy(AssetTemplateHierarchyBase hierarchy) {
        this.hierarchy = hierarchy;
        bind(new ArrayList<FieldItem>(items));
    }

    private List templateFields() {
        if (hierarchy == null) {
            return new ArrayList();
        }
        hierarchy.setTemplateType(templateType);
        return hierarchy.getAllFieldValues();
    }

    private void bind(List<FieldItem> source) {
        List fields = templateFields();
        int n = fields.size();
        FieldItem[] bound = new FieldItem[n];
        boolean[] used = new boolean[source.size()];
        for (int i = 0; i < source.size(); i++) {
            Long id = source.get(i).assetTemplateFieldID;
            int at = id == null ? -1 : indexOfID(fields, id);
            if (at >= 0 && bound[at] == null) {
                bound[at] = source.get(i);
                used[i] = true;
            }
        }
        for (int i = 0; i < source.size(); i++) {
            int at = used[i] ? -1 : indexOfName(fields, source.get(i).fieldName);
            if (at >= 0 && bound[at] == null) {
                bound[at] = source.get(i);
                used[i] = true;
            }
        }
        List<FieldItem> result = new ArrayList<FieldItem>();
        for (int j = 0; j < n; j++) {
            AssetTemplateFieldInterface field = (AssetTemplateFieldInterface) fields.get(j);
            FieldItem item = adopt(bound[j], field);
            item.ordinal = n - 1 - j;
            result.add(item);
        }
        for (int i = 0; i < source.size(); i++) {
            // A value left over under the name of a template field is an older copy of it.
            if (!used[i] && indexOfName(fields, source.get(i).fieldName) < 0) {
                FieldItem item = source.get(i).copy();
                item.assetTemplateFieldID = null;
                item.dropdownOptionID = null;
                item.dataType = AssetTemplateBaseSpecs.FIELD_DATA_TYPE_UNDEFINED;
                result.add(item);
            }
        }
        items = result;
    }

    private static int indexOfID(List fields, Long id) {
        for (int j = 0; j < fields.size(); j++) {
            if (id.equals(((AssetTemplateFieldInterface) fields.get(j)).getAssetTemplateFieldID())) {
                return j;
            }
        }
        return -1;
    }

    private static int indexOfName(List fields, String name) {
        for (int j = 0; name != null && j < fields.size(); j++) {
            if (name.trim().equalsIgnoreCase(((AssetTemplateFieldInterface) fields.get(j)).getFieldName())) {
                return j;
            }
        }
        return -1;
    }

    /** @return a value for the template field, from the item found for it (or blank). */
    private FieldItem adopt(FieldItem found, AssetTemplateFieldInterface field) {
        FieldItem item = new FieldItem();
        item.templateField = field;
        item.fieldName = field.getFieldName();
        item.assetTemplateFieldID = field.getAssetTemplateFieldID();
        item.dataType = field.getDataType();
        if (found == null) {
            item.data = "";
        } else if (found.dataType == field.getDataType()) {
            item.data = found.data;
            item.dropdownOptionID = found.dropdownOptionID;
        } else if (found.dataType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_UNDEFINED) {
            String normal = normalize(found.data, field.getDataType());
            if (isBlank(found.data)) {
                item.data = "";
            } else if (normal != null) {
                item.data = normal;
            } else {
                item.data = found.data;
                item.dataType = AssetTemplateBaseSpecs.FIELD_DATA_TYPE_UNDEFINED;
            }
        } else {
            item.data = convertToDataType(found.data, found.dataType, field.getDataType());
            if (!isBlank(found.data) && isBlank(item.data)) {
                addError(new FieldInvalidValue(FieldInvalidValue.ERROR_TYPE_INVALID, field.getDataType(),
                    field.getFieldName(), field.getAssetTemplateFieldID(), found.data));
            }
        }
        if (item.dataType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DROPDOWN) {
            matchDropdownOption(item, field);
        }
        return item;
    }

    /**
     * A dropdown value takes the text of the option its id names; else the id of the option whose
     * text it is; else no option.
     */
    private static void matchDropdownOption(FieldItem item, AssetTemplateFieldInterface field) {
        List options = field.getAllowedValues();
        TemplateDropdownOptionInterface byID = null;
        TemplateDropdownOptionInterface byValue = null;
        for (int i = 0; options != null && i < options.size(); i++) {
            TemplateDropdownOptionInterface o = (TemplateDropdownOptionInterface) options.get(i);
            if (item.dropdownOptionID != null && item.dropdownOptionID.equals(o.getDropdownOptionID())) {
                byID = o;
            }
            if (byValue == null && o.getOptionValue() != null && o.getOptionValue().equals(item.data)) {
                byValue = o;
            }
        }
        if (byID != null) {
            item.data = byID.getOptionValue();
        } else {
            item.dropdownOptionID = byValue == null ? null : byValue.getDropdownOptionID();
        }
    }

    private static void addError(FieldInvalidValue value) {
        synchronized (errorList) {
            if (errorList.size() >= MAX_ERRORS_KEPT) {
                errorList.remove(0);
            }
            errorList.add(value);
        }
    }

    /** Forgets the values recorded as lost in conversion. */
    public static void clearErrorList() {
        errorList.clear();
    }

    // ----- reading

    /** @return every value: the template's fields first, then those outside it. */
    public List getAllFields() {
        return new ArrayList<FieldItem>(items);
    }

    /** @return the value bound to the template field, or null. */
    public FieldItem getFieldItem(Long fieldID) {
        for (FieldItem it : items) {
            if (it.isBound() && fieldID != null && fieldID.equals(it.assetTemplateFieldID)) {
                return it;
            }
        }
        return null;
    }

    /** @return the first value of that name (any case), bound or not, or null. */
    public FieldItem getFieldItem(String fieldName) {
        for (FieldItem it : items) {
            if (it.fieldName != null && it.fieldName.equalsIgnoreCase(fieldName)) {
                return it;
            }
        }
        return null;
    }

    /** @return the id of the template field of that name (any case), or null. */
    public Long lookupFieldID(String fieldName) {
        List fields = templateFields();
        int at = indexOfName(fields, fieldName);
        return at < 0 ? null : ((AssetTemplateFieldInterface) fields.get(at)).getAssetTemplateFieldID();
    }

    /** @return the value of the template field as shown to the user ("" when blank). */
    public String getDataValue(Long fieldID) throws FieldNotFoundException {
        FieldItem item = getFieldItem(fieldID);
        if (item == null) {
            throw new FieldNotFoundException("No field " + fieldID + " in the asset");
        }
        return item.getData();
    }

    /** @return the template fields that are required and have no value. */
    public List getListOfRequiredButNotPopulatedFields() {
        List<FieldItem> result = new ArrayList<FieldItem>();
        for (FieldItem it : items) {
            if (it.isBound() && it.getImportance() == AssetTemplateBaseSpecs.IMPORTANCE_REQUIRED && isBlank(it.data)) {
                result.add(it);
            }
        }
        return result;
    }

    /** @return the values with data that fit no template field. */
    public List getListOfPopulatedButNotInTemplateFields() {
        List<FieldItem> result = new ArrayList<FieldItem>();
        for (FieldItem it : items) {
            if (!it.isBound() && !isBlank(it.data)) {
                result.add(it);
            }
        }
        return result;
    }

    /** @return why each bound value does not fit its field (values set without validation). */
    public FieldInvalidValue[] validateFields() {
        List<FieldInvalidValue> result = new ArrayList<FieldInvalidValue>();
        for (FieldItem it : items) {
            if (!it.isBound()) {
                continue;
            }
            FieldInvalidValue problem;
            if (it.dataType != it.templateField.getDataType()) {
                problem = check(it.templateField, it.data);
                if (problem == null) {
                    problem = new FieldInvalidValue(FieldInvalidValue.ERROR_TYPE_INVALID, it.templateField.getDataType(),
                        it.fieldName, it.assetTemplateFieldID, it.data);
                }
            } else {
                problem = check(it.templateField, it.getData());
            }
            if (problem != null) {
                result.add(problem);
            }
        }
        return result.toArray(new FieldInvalidValue[result.size()]);
    }

    // ----- writing

    /**
     * Sets the value of a template field.
     *
     * @param validate true refuses a value that does not fit the field; false keeps such a value
     *            as entered, with no data type, for {@link #validateFields()} to report
     */
    public void setDataValue(Long fieldID, String value, boolean validate) throws FieldNotFoundException, FieldInvalidException {
        FieldItem item = getFieldItem(fieldID);
        if (item == null) {
            throw new FieldNotFoundException("No field " + fieldID + " in the asset");
        }
        AssetTemplateFieldInterface field = item.templateField;
        String text = value == null ? "" : value;
        FieldInvalidValue problem = check(field, text);
        if (validate && problem != null) {
            throw new FieldInvalidException(problem);
        }
        String normal = normalize(text, field.getDataType());
        if (problem == null && normal != null) {
            item.data = normal;
            item.dataType = field.getDataType();
        } else {
            item.data = text;
            item.dataType = AssetTemplateBaseSpecs.FIELD_DATA_TYPE_UNDEFINED;
        }
        item.dropdownOptionID = null;
        if (item.dataType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DROPDOWN) {
            matchDropdownOption(item, field);
        }
    }

    /** Sets the value of a template field, keeping a value that does not fit it as entered. */
    public void setDataValueNoValidate(Long fieldID, String value) throws FieldNotFoundException {
        try {
            setDataValue(fieldID, value, false);
        } catch (FieldInvalidException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Sets the value of the template field of that name; a name that no template field has gets
     * a value outside the template.
     */
    public void setDataValue(String fieldName, String value, boolean validate) throws FieldNotFoundException, FieldInvalidException {
        Long fieldID = lookupFieldID(fieldName);
        if (fieldID != null) {
            setDataValue(fieldID, value, validate);
            return;
        }
        FieldItem item = getFieldItem(fieldName);
        if (item == null) {
            item = new FieldItem();
            item.fieldName = fieldName;
            items.add(item);
        }
        item.data = value == null ? "" : value;
    }

    /** Sets every checkbox field of the template (and of its ancestors) to the value. */
    public void resetAllYesNoFieldsForThisTemplateAndAncestors(String value) {
        for (FieldItem it : items) {
            if (it.isBound() && it.templateField.getDataType() == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX) {
                it.data = normalize(value, AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX);
                it.dataType = AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX;
            }
        }
    }

    /** Stores data already in its normal form (as converted from elsewhere) into a template field. */
    protected void setNormalizedDataValue(Long fieldID, String normalizedData) throws FieldNotFoundException {
        FieldItem item = getFieldItem(fieldID);
        if (item == null) {
            throw new FieldNotFoundException("No field " + fieldID + " in the asset");
        }
        item.data = normalizedData == null ? "" : normalizedData;
        item.dataType = item.templateField.getDataType();
    }

    /** Drops the value bound to the template field, if any. */
    protected void removeFieldItem(Long fieldID) {
        FieldItem item = getFieldItem(fieldID);
        if (item != null) {
            items.remove(item);
        }
    }

    // ----- validation and conversion

    /** @return why the value (as entered) does not fit the field, or null when it fits. */
    private static FieldInvalidValue check(AssetTemplateFieldInterface field, String value) {
        int type = field.getDataType();
        int error = 0;
        if (isBlank(value)) {
            if (field.getImportance() == AssetTemplateBaseSpecs.IMPORTANCE_REQUIRED
                && type != AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX) {
                error = FieldInvalidValue.ERROR_TYPE_REQUIRED;
            }
        } else if (value.length() > maxLength(field)) {
            error = FieldInvalidValue.ERROR_TYPE_TOO_LONG;
        } else if (normalize(value, type) == null) {
            error = FieldInvalidValue.ERROR_TYPE_INVALID;
        }
        return error == 0 ? null
            : new FieldInvalidValue(error, type, field.getFieldName(), field.getAssetTemplateFieldID(), value);
    }

    private static int maxLength(AssetTemplateFieldInterface field) {
        switch (field.getDataType()) {
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_MEMO:
                return AssetTemplateBaseSpecs.MAX_LENGTH_MEMO;
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT:
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DROPDOWN:
                return field.getMaxTextLength() > 0 ? field.getMaxTextLength() : AssetTemplateBaseSpecs.MAX_LENGTH_TEXT;
            default:
                return Integer.MAX_VALUE;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * @return the text as entered, in the normal form of the data type; "" for blank text
     *         (a checkbox gives No); null when it cannot be read as that type
     */
    private static String normalize(String text, int dataType) {
        if (dataType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX) {
            return isYes(text) ? YES : NO;
        }
        if (isBlank(text)) {
            return "";
        }
        String t = text.trim();
        switch (dataType) {
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_NUMBER:
                return parseWholeNumber(t);
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DATE:
                Date d = convertToDate(t, localeHelper().getLocale());
                return d == null ? null : new SimpleDateFormat("yyyyMMdd").format(d);
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CURRENCY:
                return parseCurrency(t);
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR:
                return t.matches("\\d{4}") ? t : null;
            default:
                return text;
        }
    }

    /** @return the stored data as shown to the user; data not in normal form is shown as is. */
    private static String toDisplay(String data, int dataType) {
        if (isBlank(data)) {
            return data == null ? "" : data;
        }
        LocaleHelper lh = localeHelper();
        if (dataType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DATE) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                f.setLenient(false);
                return lh.formatDate(new Timestamp(f.parse(data).getTime()));
            } catch (ParseException ex) {
                return data;
            }
        }
        if (dataType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CURRENCY) {
            if (!data.matches("\\d+")) {
                return data;
            }
            return lh.formatCurrency(new CurrencyValue(Long.valueOf(data), lh.getFineCurrencyCharacterCode()),
                LocaleHelper.CURRENCY_OPTION_DEFAULT);
        }
        return data;
    }

    /**
     * Converts stored data of one data type to the stored form of another, through its text as
     * shown. Text and dropdowns are cut to 50 characters and memos to 1000; dates, years and
     * checkboxes give no number or currency; what cannot be read gives "". Equal types leave the
     * data untouched.
     */
    public static String convertToDataType(String input, int inputType, int outputType) {
        if (inputType == outputType) {
            return input;
        }
        if (input == null) {
            return "";
        }
        String text = inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CURRENCY && !input.matches("\\d*") ? ""
            : toDisplay(input, inputType);
        boolean dateLike = inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DATE
            || inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR;
        boolean numberLike = inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_NUMBER
            || inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CURRENCY;
        String result;
        switch (outputType) {
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_TEXT:
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DROPDOWN:
                return cut(text, AssetTemplateBaseSpecs.MAX_LENGTH_TEXT);
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_MEMO:
                return cut(text, AssetTemplateBaseSpecs.MAX_LENGTH_MEMO);
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX:
                return isYes(text) ? YES : NO;
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_NUMBER:
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CURRENCY:
                result = dateLike || inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX ? null
                    : normalize(text, outputType);
                break;
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DATE:
                result = numberLike || inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR
                    || inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX ? null : normalize(text, outputType);
                break;
            case AssetTemplateBaseSpecs.FIELD_DATA_TYPE_YEAR:
                if (inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_DATE) {
                    result = input.matches("\\d{8}") ? input.substring(0, 4) : null;
                } else {
                    result = numberLike || inputType == AssetTemplateBaseSpecs.FIELD_DATA_TYPE_CHECKBOX ? null
                        : normalize(text, outputType);
                }
                break;
            default:
                result = text;
        }
        return result == null ? "" : result;
    }

    private static String cut(String s, int max) {
        return s.length() > max ? s.substring(0, max) : s;
    }

    private static boolean isYes(String text) {
        if (text != null) {
            for (int i = 0; i < YES_WORDS.length; i++) {
                if (YES_WORDS[i].equalsIgnoreCase(text.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static LocaleHelper localeHelper() {
        return UserContext.getMyContextLocaleHelper();
    }

    /**
     * @return the amount in minor units of the context's currency, or null for text that is no
     *         currency or is negative
     */
    private static String parseCurrency(String text) {
        try {
            CurrencyValue value = localeHelper().parseCurrency(text, LocaleHelper.PARSE_CURRENCY_OPTION_ALLOW_ALL);
            if (value == null || value.getAmount() == null || value.getAmount().longValue() < 0) {
                return null;
            }
            return value.getAmount().toString();
        } catch (ParseException ex) {
            return null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * @return the number rounded to a whole one, reading the locale's grouping and decimal
     *         separators and ignoring a currency symbol; null for text that is no plain positive
     *         number
     */
    private static String parseWholeNumber(String text) {
        Locale locale = localeHelper().getLocale();
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(locale);
        String t = text;
        String[] symbolsToDrop = { symbols.getCurrencySymbol(), localeHelper().getRegionFormatCurrencySymbol(), "$" };
        for (int i = 0; i < symbolsToDrop.length; i++) {
            if (symbolsToDrop[i] != null && symbolsToDrop[i].length() > 0) {
                t = t.replace(symbolsToDrop[i], "");
            }
        }
        t = t.trim();
        char grouping = symbols.getGroupingSeparator();
        char decimal = symbols.getDecimalSeparator();
        StringBuilder digits = new StringBuilder();
        boolean seenDecimal = false;
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c == decimal && !seenDecimal && digits.length() > 0) {
                digits.append('.');
                seenDecimal = true;
            } else if ((c == grouping || (Character.isSpaceChar(grouping) && c == '\u00a0')) && digits.length() > 0 && !seenDecimal) {
                continue;
            } else {
                return null;
            }
        }
        if (digits.length() == 0 || digits.charAt(digits.length() - 1) == '.') {
            return null;
        }
        BigDecimal value = new BigDecimal(digits.toString()).setScale(0, BigDecimal.ROUND_HALF_UP);
        if (value.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0) {
            return null;
        }
        return value.toPlainString();
    }

    private static final Pattern NORMAL_DATE = Pattern.compile("(\\d{4})(\\d{2})(\\d{2})");
    private static final Pattern EXPORT_DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})");

    /**
     * Reads a date as exported (yyyyMMdd, yyyy-MM-dd, yyyy/MM/dd) or as written in the locale
     * (its short, medium and long forms, the short one also with '-'). Text after a whole date
     * is ignored.
     *
     * @return the date, or null when the text is none
     */
    public static Date convertToDate(String text, Locale locale) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        Matcher m = NORMAL_DATE.matcher(t);
        if (!m.matches()) {
            m = EXPORT_DATE.matcher(t);
            if (!m.matches()) {
                m = null;
            }
        }
        if (m != null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            try {
                return f.parse(m.group(1) + "-" + m.group(2) + "-" + m.group(3));
            } catch (ParseException ex) {
                return null;
            }
        }
        List<DateFormat> formats = new ArrayList<DateFormat>();
        int[] styles = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG };
        for (int i = 0; i < styles.length; i++) {
            formats.add(DateFormat.getDateInstance(styles[i], locale));
        }
        DateFormat shortFormat = formats.get(0);
        if (shortFormat instanceof SimpleDateFormat) {
            String pattern = ((SimpleDateFormat) shortFormat).toPattern();
            if (pattern.indexOf('/') >= 0) {
                formats.add(new SimpleDateFormat(pattern.replace('/', '-'), locale));
            }
        }
        for (Iterator<DateFormat> it = formats.iterator(); it.hasNext();) {
            DateFormat f = it.next();
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(t, pos);
            if (d != null && (pos.getIndex() == t.length() || Character.isWhitespace(t.charAt(pos.getIndex())))) {
                return d;
            }
        }
        return null;
    }
}

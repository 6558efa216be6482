package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.Action;
import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;
import com.lanvalix.fsc.destiny.datatransfer.enums.ReadyMode;
import com.lanvalix.fsc.destiny.datatransfer.enums.TransferField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This is the base data object transferred to third parties requesting data be imported into Destiny.
 * The structure of the transferred XML must fit a predefined document interface format. To achieve this
 * the transferred object data is held in the objectData field and contain an XML string to match up to
 * the incoming record request information.
 *
 * There are required field elements in the XML that match up to the following class fields:
 * {@link #setAction(Action)} => <ACTION>
 * {@link #setSchoolNum(String)} => <SchoolNum>
 * {@link #setRefId(String)} => <RefId>
 *
 * Plus, any additional fields the subclass defines via the {@link #getTransferFields()} method.
 *
 * Every subclass should provide their own implementation of {@link #getTransferFields()}. Each row of the
 * returned two dimensional array defines a field that gets written out as a SifData tag. The first column
 * requires enumeration type {@link TransferField} holding the XML tag name. The second and third
 * columns identify the class metadata (Class object) and the field name to use in the metadata. The
 * field may be declared as private, the base DataObject has logic to access it.
 *
 * Sample SifData:
 *
 *    <ACTION>CHANGE</ACTION>
 *    <SifData>
 *        <ClassName>AP Physics</ClassName>
 *        <SchoolNum1>0119</SchoolNum1>
 *        <RefId>91e737b6e85e4b0eb0d6c909e1623b35</RefId>
 *        <CatalogDesignation>PHYS AP</CatalogDesignation>
 *    </SifData>
 */
@XmlRootElement
public class DataObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientName;            // origination location of the data (partner)
    private java.util.Date created;       // date/time of when the official data created
    private String timezone;              // timezone the situated too
    private ObjectType objectType;        // type of object (student, teacher, course, section enrollment)
    private String objectData;            // object datalogic in persitence storage
    private Long id;                      // primary key of transfer object - database managed
    private Action action;                // SIF/OneRoster Action for CRUD operations
    private String refId;                 // source id from SIS for data mapping
    private String schoolNum;             // SchoolNum - not all objects will have
    private ReadyMode ready = ReadyMode.READY;    // ready to be processed


    /**
     * The creation time is taken when the object is built, not when it is sent.
     */
    public DataObject() {
        created = new Timestamp(new Date().getTime());
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * The XML is built on the first call and then cached. Field changes made later are not
     * reflected until setObjectData(null) clears it.
     */
    public String getObjectData() {
        if (objectData == null) {
            objectData = getDataXML();
        }

        return objectData;
    }

    public void setObjectData(String objectData) {
        this.objectData = objectData;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    /**
     * A missing school number is reported as the text "null". isNullOrEmpty and getDataXML treat
     * that text as absent, so it is neither written nor accepted by validation.
     */
    public String getSchoolNum() {
        return (schoolNum == null) ? "null" : schoolNum;
    }

    public void setSchoolNum(String schoolNum) {
        this.schoolNum = schoolNum;
    }

    public ReadyMode getReadyMode() {
        return ready;
    }

    public void setReadyMode(ReadyMode ready) {
        this.ready = ready;
    }

    /**
     * Subclasses override this method to define the SifData fields for the transfer object.
     */
    public Object[][] getTransferFields() {
        // An empty table produces just <SifData></SifData>.
        return new Object[0][0];
    }

    /**
     * Subclasses override this method to validate fields within the properties of the data object.
     * @throws IllegalStateException
     */
    public void validate() throws IllegalStateException {
    }

    /**
     * Writes one tag per getTransferFields row, in row order, inside a SifData element. A null
     * table, a field name the class does not declare, or an unreadable value throws
     * IllegalStateException.
     */
    protected String getDataXML() {

        StringBuilder sb = new StringBuilder();

        Object[][] fields = getTransferFields();
        if (fields != null) {
            sb.append("<SifData>");

            for (Object[] row: fields) {

                try {
                    // getDeclaredField does not search superclasses, so row[1] must be the class
                    // that declares the field.
                    Field field = ((Class<?>) row[1]).getDeclaredField(row[2].toString());

                    boolean saveAccessState = field.isAccessible(); // see if is accessible
                    try {
                        field.setAccessible(true);      // set field to be accessible (private)
                        Object value = field.get(this);

                        // A value whose text is "null" is skipped like a null one, but an empty
                        // string still writes an empty tag.
                        if (value != null && !(value.toString()).equals("null")) {   // only insert tag if it is non-null

                            String elementName = ((TransferField)row[0]).getCode();

                            sb.append("<").append(elementName).append(">");
                            // Escapes XML special characters, so "R&D" is written as "R&amp;D".
                            sb.append(StringEscapeUtils.escapeXml(value.toString()));
                            sb.append("</").append(elementName).append(">");
                        }
                    }
                    catch (IllegalArgumentException ille) {
                        throw new IllegalStateException("getTransferFields() cannot get field value", ille);
                    }
                    catch (IllegalAccessException laee) {
                        throw new IllegalStateException("getTransferFields() cannot access field", laee);
                    }
                    finally {
                        // Restores the accessible flag even when reading the value fails.
                        field.setAccessible(saveAccessState);  // reset the field to its original settings
                    }
                }
                catch (NoSuchFieldException nsfe) {
                    throw new IllegalStateException("getTransferFields() is referencing an invalid field: " + row[2].toString());
                }
            }

            sb.append("</SifData>");
        }
        else {
            throw new IllegalStateException("getTransferFields() cannot return null");
        }

        return sb.toString();
    }

    /**
     * Null, whitespace-only text and the string "null" all count as empty. The last matches what
     * getSchoolNum returns for a missing value.
     */
    protected boolean isNullOrEmpty(Object fieldToTest) {

        return (fieldToTest == null || (fieldToTest.toString()).trim().length() == 0 || fieldToTest.equals("null"));
    }

    /**
     * Appends one message per failed field to msgs, separated by commas, so a validate method can
     * report every missing field at once.
     */
    protected void testForNullOrEmpty(StringBuilder msgs, String field, Object fieldToTest) {

        if (isNullOrEmpty(fieldToTest)) {

            if (msgs.length() > 0) {
                msgs.append(", ");
            }

            msgs.append(field).append(" cannot be null or empty");
        }
    }
}

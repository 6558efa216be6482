package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Object container for returning values from the Destiny database lookup
 * of SIF RefIds and their associated inventory id and objectType
 * string. The XML map when marshalled will look like:
 *
 * <LinkRecord>
 *    <RefId/>
 *    <ObjectType/>
 *    <PrimaryKey/>
 *    <SecondaryKey/>
 *    <SchoolId/>
 *    <Result/>
 * </LinkRecord>
 *
 */
@XmlRootElement(name = "LinkRecord")
public class LinkRecord extends DataRecordBase {

    /**
     * Stored untrimmed and written to XML as RefId.
     */
    private String id;
    private ObjectType objectType;  // inventory mapping type (Teacher/Student)
    private String primaryKey;      // inventoryId
    private String secondaryKey;    // sectionInventoryId (relevant for mapping Student to Section)
    private String schoolId;        // usssInventoryId (relevant for mapping Teacher to Section)

    @XmlElement(name = "RefId")
    public String getId() {
        // Getters trim on read while setters store the raw value. Whitespace-only input comes back
        // as an empty string, and null stays null.
        return (id == null) ? null : id.trim();
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement(name = "ObjectType")
    public ObjectType getObjectType() {
        // objectType will never be null; return an unspecified objectType
        return objectType == null ? ObjectType.UNKNOWN : objectType;
    }

    public void setObjectType(ObjectType objectType) {
        this.objectType = objectType;
    }

    /**
     * If find returns null for the code, getObjectType still reports UNKNOWN.
     */
    public void setObjectTypeByCode(int objectTypeCode) {
        this.objectType = ObjectType.find(objectTypeCode);
    }

    @XmlElement(name = "PrimaryKey")
    public String getPrimaryKey() {
        return (primaryKey == null) ? null : primaryKey.trim();
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    @XmlElement(name = "SecondaryKey")
    public String getSecondaryKey() {
        return (secondaryKey == null) ? null : secondaryKey.trim();
    }

    public void setSecondaryKey(String secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    @XmlElement(name = "SchoolId")
    public String getSchoolId() {
        return (schoolId == null) ? null : schoolId.trim();
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}

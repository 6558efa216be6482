package com.lanvalix.fsc.commons.database.script;

/**
 * Describes one object that references a table: its id, simple name and extra detail such as a
 * column index. Values are fixed at construction; there are no setters.
 */
public class ObjectReference {
    private ObjectIdentifier table = null;
    private String objectName = null;
    private Integer objectId = null;
    private String extra = null;
    /**
     * The simple describer of the object and what it references
     *
     * @param table
     *      the object identifier that has come dependencies (aka has depedenencies to it)
     * @param objectId
     *      the object id of the referecing object
     * @param objectName
     *      the simple name of the referencing object
     * @param extra
     *      additional describing information (like column index)
     */
    public ObjectReference(ObjectIdentifier table, Integer objectId, String objectName, String extra) {
        this.table = table;
        this.objectId = objectId;
        this.objectName = objectName;
        this.extra = extra;
    }
    /**
     * @return the table
     */
    public ObjectIdentifier getTable() {
        return table;
    }
    /**
     * @return the objectId
     */
    public Integer getObjectId() {
        return objectId;
    }
    /**
     * @return the objectName
     */
    public String getObjectName() {
        return objectName;
    }
    /**
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }
}

/*
 * Marks the end of a patron sync as a PATRONSYNC_END transfer object. The copying constructor
 * takes the ref id and school numbers from the matching start object, so both ends carry the same
 * values.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PatronSyncComplete")
public class PatronSyncComplete extends DataObjectForSync {

    private static final long serialVersionUID = 1L;

    public PatronSyncComplete() {
        setObjectType(ObjectType.PATRONSYNC_END);
    }

    /**
     * Calls this() first so the object type is set before copying; a null start object throws
     * NullPointerException.
     */
    public PatronSyncComplete(PatronSyncStart patronSyncStart) {
        this();
        setRefId(patronSyncStart.getRefId());
        setSchoolNums(patronSyncStart.getSchoolNums());
    }

}

/*
 * Marks the start of a patron sync as a PATRONSYNC_START transfer object, optionally carrying the
 * school numbers it covers.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PatronSyncStart")
public class PatronSyncStart extends DataObjectForSync {

    private static final long serialVersionUID = 1L;

    public PatronSyncStart() {
        setObjectType(ObjectType.PATRONSYNC_START);
    }

    /**
     * A call with no arguments binds to the no-argument constructor, not this one. An explicit
     * empty array passes straight through to setSchoolNums.
     */
    public PatronSyncStart(String... schoolNums) {
        this();
        setSchoolNums(schoolNums);
    }
}

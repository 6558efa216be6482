package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Transfer object to tell Destiny that a transfer of course/schoolcourseinfo transactions is beginning.
 *
 */
@XmlRootElement(name = "ClassSyncStart")
public class ClassSyncStart extends DataObjectForSync {

    private static final long serialVersionUID = 1L;

    public ClassSyncStart() {
        setObjectType(ObjectType.CLASSSYNC_START);
    }

    /**
     * Passing no school numbers stores an empty array, which writes an empty SifData element.
     */
    public ClassSyncStart(String... schoolNums) {
        this();
        setSchoolNums(schoolNums);
    }
}

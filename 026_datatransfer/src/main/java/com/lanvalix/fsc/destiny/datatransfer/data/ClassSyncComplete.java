package com.lanvalix.fsc.destiny.datatransfer.data;

import com.lanvalix.fsc.destiny.datatransfer.enums.ObjectType;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Transfer object to tell Destiny that the course sync transfer transaction has ended.
 *
 * Sample SifData:
 *
 *  <SifData>
 *      <SchoolNum1>0119</SchoolNum1>
 *      <SchoolNum2>0126</SchoolNum2>
 *      <SchoolNum3>0129</SchoolNum3>
 *  </SifData>
 *
 */
@XmlRootElement(name = "ClassSyncComplete")
public class ClassSyncComplete extends DataObjectForSync {

    private static final long serialVersionUID = 1L;

    public ClassSyncComplete() {
        setObjectType(ObjectType.CLASSSYNC_END);
    }

    /**
     * Copies the start's RefId and school numbers so both ends of the sync carry the same
     * identifiers. The array is shared, not copied, and the start must not be null.
     */
    public ClassSyncComplete(ClassSyncStart classSyncStart) {
        this();
        setRefId(classSyncStart.getRefId());
        setSchoolNums(classSyncStart.getSchoolNums());
    }
}

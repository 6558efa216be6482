/*
 * Carries the outcome of a user delete as XML through JAXB: a counts object and a list of
 * per-record entries. Both fields are created up front, so a new instance marshals with an empty
 * counts element and an empty list. The setters swap in whole objects, so passing null leaves the
 * getter returning null.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.RecordCountsForUserDelete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="userImportRecordsResponse")
public class UserDeleteResponseVO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private RecordCountsForUserDelete counts = new RecordCountsForUserDelete();
    private List<UserDeleteResponseRecordVO> records = new ArrayList<UserDeleteResponseRecordVO>();

    @XmlElement(name="counts")
    public RecordCountsForUserDelete getCounts() {
        return counts;
    }

    public void setCounts(RecordCountsForUserDelete counts) {
        this.counts = counts;
    }
    /**
     * Each record is written as a message element, and all of them sit inside a single messages
     * wrapper element.
     */
    @XmlElementWrapper(name="messages")
    @XmlElement(name="message")
    public List<UserDeleteResponseRecordVO> getRecords() {
        return records;
    }

    public void setRecords(List<UserDeleteResponseRecordVO> records) {
        this.records = records;
    }

}

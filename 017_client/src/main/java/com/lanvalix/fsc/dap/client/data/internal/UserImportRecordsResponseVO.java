/*
 * Aggregates a batch user import: overall counts, the patron types created, and one
 * UserImportRecordResponseVO per record. The object is bound to XML as userImportRecordsResponse.
 * Every list and the counts start non-null, so an empty batch still marshals cleanly. The setters
 * replace whole objects rather than merging into them.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.RecordCounts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="userImportRecordsResponse")
public class UserImportRecordsResponseVO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private RecordCounts counts = new RecordCounts();
    private List<String> patronTypesCreated = new ArrayList<String>();
    private List<UserImportRecordResponseVO> records = new ArrayList<UserImportRecordResponseVO>();

    @XmlElement(name="counts")
    public RecordCounts getCounts() {
        return counts;
    }

    public void setCounts(RecordCounts counts) {
        this.counts = counts;
    }
    /**
     * The nested records are written as userImportRecordResponse elements inside a
     * userImportRecordResponses wrapper, each with the element layout of
     * UserImportRecordResponseVO.
     */
    @XmlElementWrapper(name="userImportRecordResponses")
    @XmlElement(name="userImportRecordResponse")
    public List<UserImportRecordResponseVO> getRecords() {
        return records;
    }

    public void setRecords(List<UserImportRecordResponseVO> records) {
        this.records = records;
    }
    /**
     * The XML names are patronTypes and patronType, not the Java property name, so readers of the
     * XML must use these names.
     */
    @XmlElementWrapper(name="patronTypes")
    @XmlElement(name="patronType")
    public List<String> getPatronTypesCreated() {
        return patronTypesCreated;
    }

    public void setPatronTypesCreated(List<String> patronTypesCreated) {
        this.patronTypesCreated = patronTypesCreated;
    }

}

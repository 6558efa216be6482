/*
 * Counts the users a user-delete job deleted or skipped, and maps to XML under the counts root
 * element, the same root name RecordCounts uses. The counters start at zero, grow through the
 * increment methods and are written out through the annotated getters.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Defines the record counts for a User Delete job
 *
 */
@StripInvalidXml
@XmlRootElement(name = "counts")
public class RecordCountsForUserDelete implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private int recordsDeleted;
    private int recordsSkipped;
    
    /**
     * Each call adds exactly one; there is no way to subtract.
     */
    public void incrementDeleted() {
    	recordsDeleted++;
    }
    
    public void incrementSkipped() {
    	recordsSkipped++;
    }
    
    @XmlElement(name = "recordsDeleted")
    public int getRecordsDeleted() {
        return recordsDeleted;
    }

    /**
     * Overwrites the running total rather than adding to it.
     */
    public void setRecordsDeleted(int recordsDeleted) {
        this.recordsDeleted = recordsDeleted;
    }
    
    @XmlElement(name = "recordsSkipped")
    public int getRecordsSkipped() {
        return recordsSkipped;
    }

    public void setRecordsSkipped(int recordsSkipped) {
        this.recordsSkipped = recordsSkipped;
    }
}

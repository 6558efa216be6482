/*
 * Tallies the records an import processed, one int counter per outcome, and maps to XML under the
 * counts root element. Callers build up a tally one record at a time through the increment
 * methods, or fold one tally into another with add. The setters overwrite a counter outright, and
 * the annotated getters are what JAXB writes out.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Counts of records processed by an import, by outcome.
 *
 */
@StripInvalidXml
@XmlRootElement(name = "counts")
public class RecordCounts implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Every counter starts at zero and is a plain int, so a total past Integer.MAX_VALUE wraps to
     * a negative number.
     */
    private int recordsInvalid;
    private int recordsRead;
    private int recordsErrored;
    /**
     * Only incrementReplaced raises this counter, so the replaced and the skipped-duplicate
     * outcomes share a single total.
     */
    private int duplicateRecordsSkippedOrReplaced;
    private int recordsAddedWithWarnings;
    private int recordsReplacedWithWarnings;
    private int recordsAdded;

    /**
     * Adds each of the seven counters of the argument into the matching counter here, reading the
     * argument's private fields directly, and leaves the argument unchanged. For example,
     * recordsRead 5 plus recordsRead 3 gives 8 here. A null argument throws NullPointerException.
     */
    public void add(RecordCounts importResult) {
        this.recordsInvalid += importResult.recordsInvalid;
        this.recordsAdded += importResult.recordsAdded;
        this.recordsRead += importResult.recordsRead;
        this.recordsErrored += importResult.recordsErrored;
        this.duplicateRecordsSkippedOrReplaced += importResult.duplicateRecordsSkippedOrReplaced;
        this.recordsAddedWithWarnings += importResult.recordsAddedWithWarnings;
        this.recordsReplacedWithWarnings += importResult.recordsReplacedWithWarnings;
    }
    
    public void incrementAdded() {
        this.recordsAdded++;
    }
    public void incrementInvalid() {
        this.recordsInvalid++;
    }
    public void incrementErrored() {
        this.recordsErrored++;
    }
    public void incrementAddedWithWarnings() {
        this.recordsAddedWithWarnings++;
    }
    public void incrementRead() {
        this.recordsRead++;
    }
    /**
     * Only recordsRead can go down, and nothing stops it going below zero when this is called more
     * often than incrementRead.
     */
    public void decrementRead() {
        this.recordsRead--;
    }
    public void incrementReplacedWithWarnings() {
        this.recordsReplacedWithWarnings++;
    }
    public void incrementReplaced() {
        this.duplicateRecordsSkippedOrReplaced++;
    }

    @XmlElement(name = "recordsInvalid")
    public int getRecordsInvalid() {
        return this.recordsInvalid;
    }

    /**
     * Replaces the counter instead of adding to it, so calling it after increments discards what
     * they counted.
     */
    public void setRecordsInvalid(int recordsInvalid) {
        this.recordsInvalid = recordsInvalid;
    }

    @XmlElement(name = "recordsRead")
    public int getRecordsRead() {
        return this.recordsRead;
    }

    public void setRecordsRead(int recordsRead) {
        this.recordsRead = recordsRead;
    }

    @XmlElement(name = "recordsErrored")
    public int getRecordsErrored() {
        return this.recordsErrored;
    }

    public void setRecordsErrored(int recordsErrored) {
        this.recordsErrored = recordsErrored;
    }

    @XmlElement(name = "duplicateRecordsSkippedOrReplaced")
    public int getDuplicateRecordsSkippedOrReplaced() {
        return this.duplicateRecordsSkippedOrReplaced;
    }

    public void setDuplicateRecordsSkippedOrReplaced(int duplicateRecordsSkippedOrReplaced) {
        this.duplicateRecordsSkippedOrReplaced = duplicateRecordsSkippedOrReplaced;
    }

    @XmlElement(name = "recordsAddedWithWarnings")
    public int getRecordsAddedWithWarnings() {
        return this.recordsAddedWithWarnings;
    }

    public void setRecordsAddedWithWarnings(int recordsAddedWithWarnings) {
        this.recordsAddedWithWarnings = recordsAddedWithWarnings;
    }

    @XmlElement(name = "recordsReplacedWithWarnings")
    public int getRecordsReplacedWithWarnings() {
        return this.recordsReplacedWithWarnings;
    }

    public void setRecordsReplacedWithWarnings(int recordsReplacedWithWarnings) {
        this.recordsReplacedWithWarnings = recordsReplacedWithWarnings;
    }

    @XmlElement(name = "recordsAdded")
    public int getRecordsAdded() {
        return this.recordsAdded;
    }

    public void setRecordsAdded(int recordsAdded) {
        this.recordsAdded = recordsAdded;
    }
}

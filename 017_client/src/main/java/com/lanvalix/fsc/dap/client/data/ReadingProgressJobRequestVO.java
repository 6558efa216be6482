/*
 * Carries the filters of a reading progress job, on top of whatever BaseJobRequestVO holds, and
 * maps to XML under the ReadingProgressJobRequest root element. Each filter is a nullable property
 * whose getter is bound to an element of the same name, so JAXB reads and writes every value
 * through its getter and setter pair.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Extends BaseJobRequestVO with the filters of a reading progress job
 * 
 * @see BaseJobRequestVO
 *
 */
@StripInvalidXml
@XmlRootElement(name = "ReadingProgressJobRequest")
public class ReadingProgressJobRequestVO extends BaseJobRequestVO {

    private static final long serialVersionUID = 1L;
    
    /**
     * Both dates are optional, and nothing here checks that fromDate is not after toDate.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * A wrapper Long lets an absent patron type stay null rather than become zero.
     */
    private Long patronTypeId;
    /**
     * The last-name bounds are stored exactly as given, with no trimming, case folding or ordering
     * check.
     */
    private String lastNameFrom;
    private String lastNameTo;
    
    @XmlElement(name = "fromDate")
    public Date getFromDate() { return fromDate; }
    public void setFromDate(Date fromDate) { this.fromDate = fromDate; }
    
    @XmlElement(name = "toDate")
    public Date getToDate() { return toDate; }
    public void setToDate(Date toDate) { this.toDate = toDate; }
    
    @XmlElement(name = "patronTypeId")
    public Long getPatronTypeId() { return patronTypeId; }
    public void setPatronTypeId(Long patronTypeId) { this.patronTypeId = patronTypeId; }
    
    @XmlElement(name = "lastNameFrom")
    public String getLastNameFrom() { return lastNameFrom; }
    public void setLastNameFrom(String lastNameFrom) { this.lastNameFrom = lastNameFrom; }
    
    @XmlElement(name = "lastNameTo")
    public String getLastNameTo() { return lastNameTo; }
    public void setLastNameTo(String lastNameTo) { this.lastNameTo = lastNameTo; }

}

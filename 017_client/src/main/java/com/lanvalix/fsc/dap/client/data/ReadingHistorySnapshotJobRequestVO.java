/*
 * Adds the filter values of a reading history snapshot job to the request data held by
 * BaseJobRequestVO, and marshals them under the ReadingHistorySnapshotJobRequest root element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingHistorySnapshotJobRequest") 
public class ReadingHistorySnapshotJobRequestVO extends BaseJobRequestVO {

	private static final long serialVersionUID = 1L;
	/**
	 * Every filter field starts as null and is left out of the XML until set, so a request may
	 * carry any subset of them.
	 */
	private Date fromDate;
	private Date toDate;
	private Long patronTypeId;
	private String lastNameFrom;
	private String lastNameTo;
	
	/**
	 * JAXB needs this no-argument constructor. The super() call only makes the implicit
	 * BaseJobRequestVO constructor call explicit.
	 */
	public ReadingHistorySnapshotJobRequestVO() {
		super();
	}
	
	@XmlElement(name="fromDate")
	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	@XmlElement(name="toDate")
	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	@XmlElement(name="patronTypeId")
	public Long getPatronTypeId() {
		return patronTypeId;
	}

	public void setPatronTypeId(Long patronTypeId) {
		this.patronTypeId = patronTypeId;
	}

	@XmlElement(name="lastNameFrom")
	public String getLastNameFrom() {
		return lastNameFrom;
	}

	public void setLastNameFrom(String lastNameFrom) {
		this.lastNameFrom = lastNameFrom;
	}

	@XmlElement(name="lastNameTo")
	public String getLastNameTo() {
		return lastNameTo;
	}

	public void setLastNameTo(String lastNameTo) {
		this.lastNameTo = lastNameTo;
	}
}

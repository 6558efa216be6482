/*
 * Extends BaseJobRequestVO with the filters of a reading path progress job, a reading path id and
 * two last-name strings, marshalled under the ReadingPathProgressJobRequest root element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingPathProgressJobRequest") 
public class ReadingPathProgressJobRequestVO extends BaseJobRequestVO {

	private static final long serialVersionUID = 1L;
	/**
	 * All three filters start as null and are left out of the XML until set.
	 */
	private Long readingPathId;
	private String lastNameFrom;
	private String lastNameTo;
	
	/**
	 * JAXB needs this no-argument constructor. The super() call only makes the implicit superclass
	 * constructor call explicit.
	 */
	public ReadingPathProgressJobRequestVO() {
		super();
	}

	@XmlElement(name="readingPathId")
	public Long getReadingPathId() {
		return readingPathId;
	}

	public void setReadingPathId(Long readingPathId) {
		this.readingPathId = readingPathId;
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

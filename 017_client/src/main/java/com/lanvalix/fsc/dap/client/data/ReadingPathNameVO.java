/*
 * Pairs a reading path id with its description as a JAXB bean under the ReadingPathName root
 * element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingPathName") 
public class ReadingPathNameVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Long readingPathID;
	private String description;
	
	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling.
	 */
	public ReadingPathNameVO() {}
	
	/**
	 * Goes through the setters, which only store the values. The result is the same as the empty
	 * constructor followed by both setter calls.
	 */
	public ReadingPathNameVO(Long readingPathId, String description) {
		setReadingPathID(readingPathId);
		setDescription(description);
	}
	
	@XmlElement(name="readingPathID")
	public Long getReadingPathID() {
		return readingPathID;
	}
	
	public void setReadingPathID(Long readingPathID) {
		this.readingPathID = readingPathID;
	}
	
	@XmlElement(name="description")
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}

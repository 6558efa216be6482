/*
 * Wraps a list of reading path names, marshalled as readingPathName elements inside a
 * readingPathNames wrapper. The root element is named ReadingPathCollection, the same name
 * ReadingPathCollectionVO uses, so the class handed to JAXB decides which shape a document is read
 * as.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingPathCollection") 
public class ReadingPathNameCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ReadingPathNameVO> readingPathNames;
	
	/**
	 * Starts with an empty list so callers can add through the getter without a null check.
	 */
	public ReadingPathNameCollectionVO() {
		readingPathNames = new ArrayList<ReadingPathNameVO>();
	}

	@XmlElementWrapper(name="readingPathNames")
	@XmlElement(name="readingPathName")
	public List<ReadingPathNameVO> getReadingPathNames() {
		return readingPathNames;
	}
	
	public void setReadingPathNames(List<ReadingPathNameVO> readingPathNames) {
		this.readingPathNames = readingPathNames;
	}
}

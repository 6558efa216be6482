/*
 * Groups reading paths for one assignee, marshalling the paths as readingPath elements inside a
 * readingPaths wrapper under the ReadingPathCollection root.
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
public class ReadingPathCollectionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ReadingPathVO> readingPaths;
	/**
	 * Stays null until setAssignee runs.
	 */
	private UserVO assignee;
	
	/**
	 * Starts with an empty list, so getReadingPaths returns null only after the setter is given
	 * null.
	 */
	public ReadingPathCollectionVO() {
		readingPaths = new ArrayList<ReadingPathVO>();
	}
	
	@XmlElementWrapper(name="readingPaths")
	@XmlElement(name="readingPath")
	public List<ReadingPathVO> getReadingPaths() {
		return readingPaths;
	}

	public void setReadingPaths(List<ReadingPathVO> readingPaths) {
		this.readingPaths = readingPaths;
	}

	public void setAssignee(UserVO assignee) {
		this.assignee = assignee;		
	}
	
	public UserVO getAssignee() {
		return this.assignee;
	}
}

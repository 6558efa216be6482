/*
 * Wraps a list of reading history entries so they marshal as repeated ReadingHistory elements
 * under a ReadingHistories root.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingHistories")
public class ReadingHistoryCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ReadingHistoryVO> readingHistoryVOs;
	
	/**
	 * Starts with an empty list so addReadingHistoryVO can append at once.
	 */
	public ReadingHistoryCollectionVO() {
		this.readingHistoryVOs = new ArrayList<ReadingHistoryVO>();
	}
	
	@XmlElement(name="ReadingHistory")
	public List<ReadingHistoryVO> getReadingHistoryVOs() {
		return readingHistoryVOs;
	}

	public void setReadingHistoryVOs(List<ReadingHistoryVO> readingHistoryVOs) {
		this.readingHistoryVOs = readingHistoryVOs;
	}
	
	/**
	 * Appends to whatever list is current, including one passed to the setter. After
	 * setReadingHistoryVOs(null) this throws NullPointerException.
	 */
	public void addReadingHistoryVO(ReadingHistoryVO readingHistoryVOs){
		this.readingHistoryVOs.add(readingHistoryVOs);
	}
}

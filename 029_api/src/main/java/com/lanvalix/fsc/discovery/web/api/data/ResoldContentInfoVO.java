/*
 * Wraps a list of detail records for XML binding; the list is null until setResults is called and
 * is stored as given.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResoldContentInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	List<ResoldContentInfoDetailVO> results;

	public ResoldContentInfoVO() {
	}

	public List<ResoldContentInfoDetailVO> getResults() {
		return results;
	}

	public void setResults(List<ResoldContentInfoDetailVO> results) {
		this.results = results;
	}
}

package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A list of ids (such as ISBNs) sent to the provider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDIdListVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> idList;

	public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

}

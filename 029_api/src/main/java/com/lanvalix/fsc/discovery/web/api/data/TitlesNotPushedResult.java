/*
 * Wraps a list of ktsIds under a TitlesNotPushedResult root element for JAXB, each id written as a
 * repeated ktsIds element. The list starts empty, so getKtsIds returns null only after
 * setKtsIds(null).
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB Wrapper For Serializing Results
 *     <TitlesNotPushedResult>
 *         <ktsIds>{BIBID}</ktsIds>
 *         <ktsIds>{BIBID}</ktsIds>
 *         ...
 *         <ktsIds>{BIBID}</ktsIds>
 *     </TitlesNotPushedResult>
 *
 */
@XmlRootElement(name = "TitlesNotPushedResult")
public class TitlesNotPushedResult implements Serializable {
	private List<Long> ktsIds = new ArrayList<Long>();

	public List<Long> getKtsIds() {
		return ktsIds;
	}
	public void setKtsIds(List<Long> ktsIds) {
		this.ktsIds = ktsIds;
	}
}

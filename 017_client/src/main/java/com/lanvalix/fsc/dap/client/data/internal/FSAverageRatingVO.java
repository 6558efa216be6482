/*
 * Bundles three rating collections into one JAXB root element, FSAverageRatingVO, each reached
 * through its own getter and setter pair.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="FSAverageRatingVO")
public class FSAverageRatingVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All three collections start as empty HashSets, so the getters return an empty set rather
	 * than null until a setter replaces them. Duplicates collapse according to the element types'
	 * equals and hashCode, and iteration order, and so marshalled order, is unspecified.
	 */
	private Collection<FSAverageVO> averageAndCount = new java.util.HashSet<FSAverageVO>();
	private Collection<KtsIDAverageVO> ktsIDAndAverage = new java.util.HashSet<KtsIDAverageVO>();
	private Collection<ResourceIDAverageVO> resourceIDAndAverage = new java.util.HashSet<ResourceIDAverageVO>();

	@XmlElement(name="averageAndCount")
	public Collection<FSAverageVO> getAverageAndCount() {
		return averageAndCount;
	}
	/**
	 * Stores the given collection itself, so later changes to the caller's collection show
	 * through, and passing null makes the getter return null.
	 */
	public void setAverageAndCount(Collection<FSAverageVO> averageAndCount) {
		this.averageAndCount = averageAndCount;
	}
	@XmlElement(name="ktsIDAndAverage")
	public Collection<KtsIDAverageVO> getKtsIDAndAverage() {
		return ktsIDAndAverage;
	}
	public void setKtsIDAndAverage(Collection<KtsIDAverageVO> ktsIDAndAverage) {
		this.ktsIDAndAverage = ktsIDAndAverage;
	}
	@XmlElement(name="resourceIDAndAverage")
	public Collection<ResourceIDAverageVO> getResourceIDAndAverage() {
		return resourceIDAndAverage;
	}
	public void setResourceIDAndAverage(Collection<ResourceIDAverageVO> resourceIDAndAverage) {
		this.resourceIDAndAverage = resourceIDAndAverage;
	}
}

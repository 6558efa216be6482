package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
@XmlRootElement
public class UDAvailabilityVO_v9 implements Serializable {
	
	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty map. The three-argument constructor and the setter replace it with the
	 * caller's map, which may be null.
	 */
	private Map<String, UDAvailabilityDetailVO_v9> availabilityDetailVO = new HashMap<String, UDAvailabilityDetailVO_v9>();
	
	/**
	 * Constructor
	 */
	public UDAvailabilityVO_v9() {
		super();
	}
	
	/**
	 * Constructor
	 * @param cacheVersion VO Argument
	 * @param unmodified VO Argument
	 * @param availabilityDetailVO VO Argument
	 */
	public UDAvailabilityVO_v9(final Long cacheVersion, final boolean unmodified, final Map<String, UDAvailabilityDetailVO_v9> availabilityDetailVO) {
		super();
		// Only the map is kept. The map is stored, not copied, so later changes by the caller show
		// here.
		this.availabilityDetailVO = availabilityDetailVO;
	}
	
	/**
	 * Get
	 * @return Map of UDAvailabilityDetailVO_v9
	 */
	public Map<String, UDAvailabilityDetailVO_v9> getAvailabilityDetailVO() {
		return this.availabilityDetailVO;
	}
	/**
	 * Set with the value passed in
	 * @param availabilityDetailVO Map of UDAvailabilityDetailVO_v9 
	 */
	public void setAvailabilityDetailVO(final Map<String, UDAvailabilityDetailVO_v9> availabilityDetailVO) {
		this.availabilityDetailVO = availabilityDetailVO;
	}

}

/*
 * Wraps a list of bookbag holds. The list can be set whole or grown one hold at a time with
 * addHold.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDBookbagHoldsVO_v2 {
	
	private List<UDBookbagHoldVO_v2> holdsList;
	
	public UDBookbagHoldsVO_v2() {		
	}
	
	public UDBookbagHoldsVO_v2(List<UDBookbagHoldVO_v2> holdVOs) {
		this.holdsList= holdVOs;
	}

	public void addHold(UDBookbagHoldVO_v2 udBookbagHoldVO_v2) {
		// The list is created on the first add, so a wrapper with no holds returns null from
		// getHoldsList.
		if(holdsList == null) {
			holdsList = new ArrayList<UDBookbagHoldVO_v2>();
		}
		holdsList.add(udBookbagHoldVO_v2);		
	}
	
	public List<UDBookbagHoldVO_v2> getHoldsList() {
		return holdsList;
	}

	public void setHoldsList(List<UDBookbagHoldVO_v2> holdVOs) {
		this.holdsList= holdVOs;
	}

}

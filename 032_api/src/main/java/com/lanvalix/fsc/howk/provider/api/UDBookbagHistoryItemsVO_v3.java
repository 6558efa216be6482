/*
 * Wraps a list of bookbag history items for transfer. The list can be supplied whole or built one
 * item at a time with addHistoryItem.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDBookbagHistoryItemsVO_v3 {
	protected List<UDBookbagHistoryItemVO_v3> historyList;
	
	public UDBookbagHistoryItemsVO_v3() {		
	}
	
	public void addHistoryItem(UDBookbagHistoryItemVO_v3 udBookbagHistoryItemVO_v3) {
		// The list stays null until it is set or the first item is added. An empty history can
		// therefore read back as null.
		if(historyList == null) {
			historyList = new ArrayList<UDBookbagHistoryItemVO_v3>();
		}
		historyList.add(udBookbagHistoryItemVO_v3);		
	}

 
	public UDBookbagHistoryItemsVO_v3(List<UDBookbagHistoryItemVO_v3> historyList) {
		this.historyList = historyList;
	}

	public List<UDBookbagHistoryItemVO_v3> getHistoryList() {
		return historyList;
	}

	public void setHistoryList(List<UDBookbagHistoryItemVO_v3> historyList) {
		this.historyList = historyList;
	}
	
}

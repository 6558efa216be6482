/*
 * Pairs one audiobook's metadata record with its list of FindawayLicenseVO entries. It only holds
 * the two references and adds no logic, so either one can be null.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.List;

public class FindawayAudiobookLicenseVO implements Serializable {

	private static final long serialVersionUID = 1L;

	FindawayAudiobookDetailVO audiobook;
	List<FindawayLicenseVO> licenses;
	
	public FindawayAudiobookDetailVO getAudiobook() {
		return audiobook;
	}
	public void setAudiobook(FindawayAudiobookDetailVO audiobook) {
		this.audiobook = audiobook;
	}
	public List<FindawayLicenseVO> getLicenses() {
		return licenses;
	}
	public void setLicenses(List<FindawayLicenseVO> licenses) {
		this.licenses = licenses;
	}
}

/*
 * Carries one book's cover image string, ktsID and bibID as a serializable value with plain
 * accessors.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class WishingWellBookInfo implements Serializable {
	
	private String coverImage;
	
	private Long ktsID;
	private Long bibID;
	
	/**
	 * The no-argument constructor leaves all three fields null; the other constructor sets all
	 * three in one call.
	 */
	public WishingWellBookInfo() {}
	
	public WishingWellBookInfo(String coverImage, Long ktsID, Long bibID) {
		super();
		this.coverImage = coverImage;
		this.ktsID = ktsID;
		this.bibID = bibID;
	}
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public Long getKtsID() {
		return ktsID;
	}
	public void setKtsID(Long ktsID) {
		this.ktsID = ktsID;
	}
	public Long getBibID() {
		return bibID;
	}
	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}
	
	
	
}

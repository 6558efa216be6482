/*
 * Wraps a list of shelf title review responses under the shelfTitleReviewResponseCollection XML
 * root.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "shelfTitleReviewResponseCollection")
@XmlAccessorType(XmlAccessType.FIELD)
public class ShelfTitleReviewResponseCollectionVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This list starts empty, so the getter returns null only after the setter has been given
	 * null.
	 */
	@XmlElement(name = "shelfTitleReviewResponses")
	private List<ShelfTitleReviewResponseVO> shelfTitleReviewResponses = new ArrayList<ShelfTitleReviewResponseVO>();

	public List<ShelfTitleReviewResponseVO> getShelfTitleReviewResponses() {
		return shelfTitleReviewResponses;
	}

	public void setShelfTitleReviewResponses(List<ShelfTitleReviewResponseVO> shelfTitleReviewResponses) {
		this.shelfTitleReviewResponses = shelfTitleReviewResponses;
	}
	
}

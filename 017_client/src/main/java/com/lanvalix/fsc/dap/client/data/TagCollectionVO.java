/*
 * Holds TagVO objects under a tags root element, each written as a tag element, while a TagVO
 * marshalled on its own uses the root name Tag.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The top parent collection object for XML tags
 */
@StripInvalidXml
@XmlRootElement(name="tags")
public class TagCollectionVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public TagCollectionVO() {
		
	}
	
	/**
	 * Runs after the list field's initializer below, so the list already exists when the given
	 * elements are copied in.
	 */
	public TagCollectionVO(Collection<TagVO> tags) {
		this.tags.addAll(tags);
	}

	private List<TagVO> tags = new ArrayList<TagVO>();

	@XmlElement(name="tag")
	public List<TagVO> getTags() {
		return tags;
	}

	public void setTags(List<TagVO> tags) {
		this.tags = tags;
	}

}

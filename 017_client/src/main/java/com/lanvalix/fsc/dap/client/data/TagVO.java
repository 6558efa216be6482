/*
 * Carries one tag: its id, its name, its owner as both an id and a SiteUserKeyVO, its color as
 * both an id and a ColorVO, and a shared flag, with JAXB mapping the annotated getters. Tags sort
 * by name through compareTo.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="Tag")
public class TagVO implements Comparable<TagVO>, Serializable {

	private static final long serialVersionUID = 1L;
	private Long tagID;
	private String name;
	private SiteUserKeyVO owner;
	private Long ownerID;
	private Long colorID;
	private ColorVO color;
	private boolean isShared;
	
	//Needed for JaxB
	public TagVO() {
		// Only this constructor defaults colorID to 0; the others store whatever colorID is
		// passed, including null.
		colorID = 0L;
	}
	
	public TagVO(String name, Long ownerID, Long colorID) {
		this.name = name;
		this.ownerID = ownerID;
		this.colorID = colorID;
	}
	
	/**
	 * Same as the three-argument constructor but also sets tagID, which otherwise stays null.
	 */
	public TagVO(String name, Long ownerID, Long colorID, Long tagID) {
		this.name = name;
		this.tagID = tagID;
		this.colorID = colorID;
		this.ownerID = ownerID;
	}

	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SiteUserKeyVO getOwner() {
		return owner;
	}

	public void setOwner(SiteUserKeyVO owner) {
		this.owner = owner;
	}

	@XmlElement
	public Long getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(Long ownerID) {
		this.ownerID = ownerID;
	}

	@XmlElement
	public Long getTagID() {
		return tagID;
	}

	public void setTagID(Long tagID) {
		this.tagID = tagID;
	}

	@XmlElement 
	public Long getColorID() {
		return colorID;
	}

	public void setColorID(Long colorID) {
		this.colorID = colorID;
	}
	
	public ColorVO getColor() {
		return color;
	}

	public void setColor(ColorVO color) {
		this.color = color;
	}

	@XmlElement
	public boolean isShared() {
		return isShared;
	}

	public void setShared(boolean isShared) {
		this.isShared = isShared;
	}

	@Override
	public int compareTo(TagVO vo) {
		// Uses case-sensitive String order, so "Zebra" sorts before "apple"; a null name on either
		// side throws NullPointerException.
		return name.compareTo(vo.name);
	}
}

/*
 * Serializable bean holding four identifier strings that JAXB maps to the elements ISBN, LCCN,
 * ORIGINALISBN and ALTFBISBN. Any of them may be null when the element is absent.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public class MatchbookListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// Instance variable and methods
	private String isbn;
	private String lccn;
	private String originalIsbn;
	private String altfbIsbn;
		
	/**
	 * The annotations sit on the getters, so JAXB binds these properties through the accessors and
	 * reads the upper-case element names.
	 */
	@XmlElement(name = "ISBN")
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	@XmlElement(name = "LCCN")
	public String getLccn() {
		return lccn;
	}
	public void setLccn(String lccn) {
		this.lccn = lccn;
	}
	
	@XmlElement(name = "ORIGINALISBN")
	public String getOriginalIsbn() {
		return originalIsbn;
	}
	public void setOriginalIsbn(String originalIsbn) {
		this.originalIsbn = originalIsbn;
	}
	
	@XmlElement(name = "ALTFBISBN")
	public String getAltfbIsbn() {
		return altfbIsbn;
	}
	public void setAltfbIsbn(String altfbIsbn) {
		this.altfbIsbn = altfbIsbn;
	}
}

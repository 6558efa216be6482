/*
 * Carries a book's copy-permission state as a <copyPermission> element, nested in BookVO's XML
 * through its copyPermission property. It is a plain bean that JAXB creates with the implicit
 * no-arg constructor and fills and writes through the annotated getters and their setters.
 */
package com.lanvalix.fsc.evault.client.data.enlight;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "copyPermission")
public class CopyPermissionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * allowed, alwaysAllow and neverAllow are independent flags, and the class lets all three be
	 * true at once, so any rule between them lives in the code that reads or sets them.
	 */
	protected boolean allowed;
	/**
	 * The character and percent counts are boxed, so each stays null until set, and its element is
	 * then left out of the XML; zero and missing stay distinct. Nothing here keeps the percentages
	 * within 0 to 100 or the remaining counts under charactersAllowed.
	 */
	protected Integer charactersAllowed;
	protected Integer charactersRemaining;
	protected Integer percentRemaining;
	protected Integer charactersRemainingAfter;
	protected Integer percentRemainingAfter;
	protected boolean alwaysAllow;
	protected boolean neverAllow;

	@XmlElement(name = "allowed")
	public boolean isAllowed() {
		return allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	@XmlElement(name = "charactersAllowed")
	public Integer getCharactersAllowed() {
		return charactersAllowed;
	}

	public void setCharactersAllowed(Integer copyCharactersAllowed) {
		this.charactersAllowed = copyCharactersAllowed;
	}

	@XmlElement(name = "charactersRemaining")
	public Integer getCharactersRemaining() {
		return charactersRemaining;
	}

	public void setCharactersRemaining(Integer copyCharactersRemaining) {
		this.charactersRemaining = copyCharactersRemaining;
	}

	@XmlElement(name = "percentRemaining")
	public Integer getPercentRemaining() {
		return percentRemaining;
	}

	public void setPercentRemaining(Integer copyPercentRemaining) {
		this.percentRemaining = copyPercentRemaining;
	}

	@XmlElement(name = "charactersRemainingAfter")
	public Integer getCharactersRemainingAfter() {
		return charactersRemainingAfter;
	}

	public void setCharactersRemainingAfter(Integer copyCharactersRemainingAfter) {
		this.charactersRemainingAfter = copyCharactersRemainingAfter;
	}

	@XmlElement(name = "percentRemainingAfter")
	public Integer getPercentRemainingAfter() {
		return percentRemainingAfter;
	}

	public void setPercentRemainingAfter(Integer copyPercentRemainingAfter) {
		this.percentRemainingAfter = copyPercentRemainingAfter;
	}

	@XmlElement(name = "alwaysAllow")
	public boolean isAlwaysAllow() {
		return alwaysAllow;
	}

	public void setAlwaysAllow(boolean alwaysAllow) {
		this.alwaysAllow = alwaysAllow;
	}

	@XmlElement(name = "neverAllow")
	public boolean isNeverAllow() {
		return neverAllow;
	}

	public void setNeverAllow(boolean neverAllow) {
		this.neverAllow = neverAllow;
	}
}

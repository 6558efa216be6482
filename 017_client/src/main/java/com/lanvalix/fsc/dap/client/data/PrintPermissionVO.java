/*
 * Holds a print permission answer as a JAXB bean mapped to the printPermission root element, with
 * each getter naming its own child element. It is a plain value holder: setters store what they
 * receive and getters return it. No code here ties the fields together, so nothing keeps allowed
 * consistent with alwaysAllow, neverAllow or the page and percent counts.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="printPermission")
public class PrintPermissionVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The booleans default to false and are always written when marshalled. A new instance
	 * therefore reads as not allowed, and neither always nor never allowed, until a setter changes
	 * it.
	 */
	protected boolean allowed;
	/**
	 * The Integer counts and percentages start as null. JAXB leaves out the element for a null
	 * property, so a missing element on the wire maps back to null rather than zero.
	 */
	protected Integer pagesAllowed;
	protected Integer pagesRemaining;
	protected Integer percentRemaining;
	protected Integer pagesRemainingAfter;
	protected Integer percentRemainingAfter;
	protected boolean alwaysAllow;
	protected boolean neverAllow;

	@XmlElement(name="allowed")
	public boolean isAllowed() {
		return this.allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	@XmlElement(name="pagesAllowed")
	public Integer getPagesAllowed() {
		return pagesAllowed;
	}

	public void setPagesAllowed(Integer copyPagesAllowed) {
		this.pagesAllowed = copyPagesAllowed;
	}

	@XmlElement(name="pagesRemaining")
	public Integer getPagesRemaining() {
		return pagesRemaining;
	}

	public void setPagesRemaining(Integer copyPagesRemaining) {
		this.pagesRemaining = copyPagesRemaining;
	}

	@XmlElement(name="percentRemaining")
	public Integer getPercentRemaining() {
		return percentRemaining;
	}

	public void setPercentRemaining(Integer copyPercentRemaining) {
		this.percentRemaining = copyPercentRemaining;
	}

	@XmlElement(name="pagesRemainingAfter")		
	public Integer getPagesRemainingAfter() {
		return pagesRemainingAfter;
	}

	public void setPagesRemainingAfter(Integer copyPagesRemainingAfter) {
		this.pagesRemainingAfter = copyPagesRemainingAfter;
	}

	@XmlElement(name="percentRemainingAfter")		
	public Integer getPercentRemainingAfter() {
		return percentRemainingAfter;
	}

	public void setPercentRemainingAfter(Integer copyPercentRemainingAfter) {
		this.percentRemainingAfter = copyPercentRemainingAfter;
	}

	@XmlElement(name="alwaysAllow")
	public boolean isAlwaysAllow() {
		return alwaysAllow;
	}

	public void setAlwaysAllow(boolean alwaysAllow) {
		this.alwaysAllow = alwaysAllow;
	}

	@XmlElement(name="neverAllow")
	public boolean isNeverAllow() {
		return neverAllow;
	}

	public void setNeverAllow(boolean neverAllow) {
		this.neverAllow = neverAllow;
	}
}

package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Simple ValueObject (POJO) holding a user's permissions on a document.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@XmlRootElement
public class ProviderPermissionsVO implements Serializable{
	/** Serial Version ID */
	private static final long serialVersionUID = 1L;
	/** Document ID */
	private String recordID;
	/** User can place "Place Hold" <tt>true</tt> or <tt>false</tt> permission set in VO. */
	private boolean canHold;
	/** User can <tt>true</tt> or <tt>false</tt> open content permission set in VO. */
	private boolean canOpen;
	/** User can "Checkout" <tt>true</tt> or <tt>false</tt> permission set in VO. */
	private boolean canCheckout;
	/** User can "Remove Hold" <tt>true</tt> or <tt>false</tt> permission set in VO. */
	private boolean canRemoveHold;
	/** User can "Checkin" <tt>true</tt> or <tt>false</tt> permission set in VO. */
	private boolean canCheckin;
	 
	/**
	 * Constructor
	 */
	public ProviderPermissionsVO() {
	}
	
	/**
	 * Copy Constructor
	 * @param pvo VO
	 */
	public ProviderPermissionsVO(final ProviderPermissionsVO pvo) {
		// Copies field by field, so the new object can be changed without touching the source. A
		// null source throws NullPointerException. Fields added to the class must also be copied
		// here.
		this.recordID = pvo.recordID;
		this.canHold = pvo.canHold;
		this.canOpen = pvo.canOpen;
		this.canCheckout = pvo.canCheckout;
		this.canRemoveHold = pvo.canRemoveHold;
		this.canCheckin = pvo.canCheckin;
	}	
	
	/**
	 * Constructor
	 * @param recordID VO Argument
	 * @param canHold VO Argument
	 * @param canOpen VO Argument
	 * @param canCheckout VO Argument
	 * @param canRemoveHold VO Argument
	 * @param canCheckin VO Argument
	 */
	public ProviderPermissionsVO(
			final String recordID,
			final boolean canHold,
			final boolean canOpen,
			final boolean canCheckout,
			final boolean canRemoveHold,
			final boolean canCheckin) {
		// Arguments are stored in the order given. Every flag is a plain boolean, so the no-arg
		// constructor leaves all permissions false until a setter grants one.
		this.recordID = recordID;
		this.canHold = canHold;
		this.canOpen = canOpen;
		this.canCheckout = canCheckout;
		this.canRemoveHold = canRemoveHold;
		this.canCheckin = canCheckin;
	}

	/**
	 * Get
	 * @return Text
	 */
	public String getRecordID() {
		// May be null when built with the no-arg constructor and never set.
		return this.recordID;
	}
	/**
	 * Set with the value passed in
	 * @param v String 
	 */
	public void setRecordID(final String v) {
		this.recordID = v;
	}
	
	/**
	 * Get
	 * @return boolean
	 */
	public boolean isCanOpen() {
		// JSON and XML see each flag under the bean name from its getter, e.g. canOpen from
		// isCanOpen.
		return this.canOpen;
	}
	/**
	 * Set with the value passed in
	 * @param v boolean 
	 */
	public void setCanOpen(final boolean v) {
		this.canOpen = v;
	}
	
	/**
	 * Get
	 * @return boolean
	 */
	public boolean isCanHold() {
		return this.canHold;
	}
	/**
	 * Set with the value passed in
	 * @param v boolean 
	 */
	public void setCanHold(final boolean v) {
		this.canHold = v;
	}
	
	/**
	 * Get
	 * @return boolean
	 */
	public boolean isCanCheckout() {
		return this.canCheckout;
	}
	/**
	 * Set with the value passed in
	 * @param v boolean 
	 */
	public void setCanCheckout(final boolean v) {
		this.canCheckout = v;
	}
	
	/**
	 * Get
	 * @return boolean
	 */
	public boolean isCanRemoveHold() {
		return this.canRemoveHold;
	}
	/**
	 * Set with the value passed in
	 * @param v boolean 
	 */
	public void setCanRemoveHold(final boolean v) {
		this.canRemoveHold = v;
	}
	
	/**
	 * Get
	 * @return boolean
	 */
	public boolean isCanCheckin() {
		return this.canCheckin;
	}
	/**
	 * Set with the value passed in
	 * @param v boolean 
	 */
	public void setCanCheckin(final boolean v) {
		this.canCheckin = v;
	}
}

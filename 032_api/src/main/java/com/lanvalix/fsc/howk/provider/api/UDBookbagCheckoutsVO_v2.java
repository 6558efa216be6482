package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class UDBookbagCheckoutsVO_v2 {
	
	/**
	 * Stays null until addCheckout or a setter assigns it, so getCheckoutsList can return null.
	 */
	private List<UDBookbagCheckoutVO_v2> checkoutsList;
	
	/**
	 * Constructor
	 */
	public UDBookbagCheckoutsVO_v2() {
		super();
	}

	/**
	 * Constructor
	 * @param checkoutsList VO Argument
	 */
	public UDBookbagCheckoutsVO_v2(final List<UDBookbagCheckoutVO_v2> checkoutsList) {
		// Chains to the no-arg constructor. The given list, which may be null, becomes the stored
		// list.
		this();
		this.checkoutsList = checkoutsList;
	}

	/**
	 * Add to checkoutsList, creating the list if needed
	 * @param vo VO Argument
	 */
	public void addCheckout(final UDBookbagCheckoutVO_v2 vo) {

		// Creating the list on first add lets callers add without setting a list first.
		if(this.checkoutsList == null){
			this.checkoutsList = new ArrayList<UDBookbagCheckoutVO_v2>();
		}
		
		this.checkoutsList.add(vo);
	}
	
	/**
	 * Get
	 * @return List of UDBookbagCheckoutVO_v2
	 */
	public List<UDBookbagCheckoutVO_v2> getCheckoutsList() {
		return this.checkoutsList;
	}

	/**
	 * Set with the value passed in
	 * @param checkoutsList List of UDBookbagCheckoutVO_v2 
	 */
	public void setCheckoutsList(final List<UDBookbagCheckoutVO_v2> checkoutsList) {
		this.checkoutsList = checkoutsList;
	}
	
}

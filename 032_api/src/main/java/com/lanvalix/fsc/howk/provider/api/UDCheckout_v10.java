/*
 * Wraps a list of checkout records. @XmlRootElement lets JAXB marshal the wrapper as a root
 * element, and Jackson ignores unknown JSON fields when reading it.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
public class UDCheckout_v10 {

	/**
	 * The list starts empty, so it is null only if the constructor or the setter passes null.
	 */
	private List<UDCheckoutVO_v10> checkouts = new ArrayList<UDCheckoutVO_v10>();

	public UDCheckout_v10() {
	}

	public UDCheckout_v10(List<UDCheckoutVO_v10> checkouts) {
		this.checkouts = checkouts;
	}

	public List<UDCheckoutVO_v10> getCheckouts() {
		return checkouts;
	}

	public void setCheckouts(List<UDCheckoutVO_v10> checkouts) {
		this.checkouts = checkouts;
	}

}

package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

/**
 * One DOMAINOPTION element of a search result's domain choices; the client reads none of its fields.
 */
public class WPEResultDomainElement implements Serializable {
	private static final long serialVersionUID = 1L;
}

package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

/**
 * One WPE_PARENT element of a browse result's path; the client reads none of its fields.
 */
public class WPEBrowseParent implements Serializable {
	private static final long serialVersionUID = 1L;
}

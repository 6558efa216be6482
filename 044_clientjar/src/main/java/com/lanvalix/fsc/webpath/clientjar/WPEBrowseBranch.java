package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

/**
 * One WPE_BRANCH element of a browse result's sub-categories; the client reads none of its fields.
 */
public class WPEBrowseBranch implements Serializable {
	private static final long serialVersionUID = 1L;
}

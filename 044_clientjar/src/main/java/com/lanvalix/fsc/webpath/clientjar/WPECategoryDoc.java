package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * WebPath category reply (a category and its sub-categories), handed to the caller as it came.
 */
@XmlRootElement(name = "WPEDOC")
public class WPECategoryDoc implements Serializable {
	private static final long serialVersionUID = 1L;
}

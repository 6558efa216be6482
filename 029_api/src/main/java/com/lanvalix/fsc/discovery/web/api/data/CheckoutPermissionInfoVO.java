package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Whether, and how, a user may check out an e-book.
 */
@XmlRootElement
public class CheckoutPermissionInfoVO implements Serializable {
	private static final long serialVersionUID = 1L;
}

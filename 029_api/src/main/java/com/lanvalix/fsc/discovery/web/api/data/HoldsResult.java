package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome of placing or removing a hold.
 */
@XmlRootElement
public class HoldsResult implements Serializable {
	private static final long serialVersionUID = 1L;
}

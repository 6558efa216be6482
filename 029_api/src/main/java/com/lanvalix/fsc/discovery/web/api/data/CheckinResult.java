package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome of checking a title back in.
 */
@XmlRootElement
public class CheckinResult implements Serializable {
	private static final long serialVersionUID = 1L;
}

package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One digital link of a title.
 */
@XmlRootElement
public class DigitalLinkVO implements Serializable {
	private static final long serialVersionUID = 1L;
}

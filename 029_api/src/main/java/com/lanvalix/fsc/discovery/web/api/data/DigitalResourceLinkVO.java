package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One digital resource link of a publisher.
 */
@XmlRootElement
public class DigitalResourceLinkVO implements Serializable {
	private static final long serialVersionUID = 1L;
}

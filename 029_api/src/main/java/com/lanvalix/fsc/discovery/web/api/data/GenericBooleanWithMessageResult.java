package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A yes-or-no answer of the discovery server, with its message.
 */
@XmlRootElement
public class GenericBooleanWithMessageResult implements Serializable {
	private static final long serialVersionUID = 1L;
}

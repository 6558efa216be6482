package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user signing in to discovery, and the signed-in user the server returns.
 */
@XmlRootElement
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
}

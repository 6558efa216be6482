package com.lanvalix.fsc.shelfapi.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Shelf API reply that the client hands back to its caller unopened.
 */
@XmlRootElement
public class LoginResult implements Serializable {
	private static final long serialVersionUID = 1L;
}

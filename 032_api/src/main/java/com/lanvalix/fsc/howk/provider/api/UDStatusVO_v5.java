package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The provider's answer to a review being applied.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDStatusVO_v5 implements Serializable {
	private static final long serialVersionUID = 1L;
}

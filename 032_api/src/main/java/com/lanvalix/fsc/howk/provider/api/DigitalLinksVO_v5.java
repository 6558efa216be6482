package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A digital resource link the provider offers a location.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DigitalLinksVO_v5 implements Serializable {
	private static final long serialVersionUID = 1L;
}

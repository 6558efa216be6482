package com.lanvalix.fsc.howk.provider.api;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A patron's comment on a title, as the provider lists them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDCommentVO_v5 implements Serializable {
	private static final long serialVersionUID = 1L;
}

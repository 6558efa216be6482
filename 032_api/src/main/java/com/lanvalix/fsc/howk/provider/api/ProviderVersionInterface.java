/*
 * Declares a JAX-RS resource whose GET /ud/version returns an Integer API version, plus numbered
 * version constants.
 */
package com.lanvalix.fsc.howk.provider.api;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("/ud")
public interface ProviderVersionInterface {

	public static final int API_VERSION = 1;
	public static final int API_VERSION_2 = 2;
	public static final int API_VERSION_3 = 3;
	public static final int API_VERSION_4 = 4;
	public static final int API_VERSION_5 = 5;
	public static final int API_VERSION_6 = 6;
	public static final int API_VERSION_7 = 7;
	public static final int API_VERSION_8 = 8;
	public static final int API_VERSION_9 = 9;
	public static final int API_VERSION_10 = 10;
	public static final int API_VERSION_11 = 11;

	/**
	 * Points at API_VERSION_11 rather than repeating 11, so adding a newer constant means moving
	 * this reference.
	 */
	public static final int LATEST_VERSION = ProviderVersionInterface.API_VERSION_11;

	@GET
	@Path("/version")
	public Integer getApiVersion();

}

/*
 * Defines a keyed store of Serializable values; both accessors may throw any exception.
 */
package com.lanvalix.fsc.common.consortium;

import java.io.Serializable;

//Map<String,Serializable>
public interface SessionStoreInterface {

	public void setProperty(String key, Serializable value) throws Exception;

	public Object getProperty(String key) throws Exception;
}

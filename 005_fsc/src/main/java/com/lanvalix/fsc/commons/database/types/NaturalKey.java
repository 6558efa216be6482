/*
 * Wraps a key string so that toString returns it unchanged.
 */
package com.lanvalix.fsc.commons.database.types;

public class NaturalKey {
	String nk;
	public NaturalKey(String newnk) {
		nk=newnk;
	}
	public String toString() {
		return nk;
	}

}

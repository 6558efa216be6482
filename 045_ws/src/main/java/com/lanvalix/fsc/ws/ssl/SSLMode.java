/*
 * Lists the SSL modes; valuesFor maps names to modes in input order, ignoring case, and throws
 * IllegalArgumentException on an unknown name.
 */
package com.lanvalix.fsc.ws.ssl;

public enum SSLMode {
	NONE, EASY, AUTH, STRICT;
	
	public static SSLMode[] valuesFor(String[] modeName) {
		SSLMode[] modeOut = new SSLMode[modeName.length];
		for(int i=0; i<modeName.length;i++) {
			modeOut[i] = SSLMode.valueOf(modeName[i].toUpperCase());
		}
		return modeOut;
	}
}

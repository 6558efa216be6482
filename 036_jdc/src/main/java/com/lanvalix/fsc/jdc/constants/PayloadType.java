/*
 * Kinds of payload: a single file, a folder, or a jar.
 */
package com.lanvalix.fsc.jdc.constants;

public enum PayloadType {
	FILE,
	FOLDER,
	JAR;
}

/*
 * Length limits for a site's web info resource string and its displayable form.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class SiteSpecificWebInfoSpecs {
	public static final int MAX_ELECTRONIC_RESOURCE_LENGTH = 2048;
	public static final int MAX_ELECTRONIC_RESOURCE_DISPLAYABLE_LENGTH = 512;
}

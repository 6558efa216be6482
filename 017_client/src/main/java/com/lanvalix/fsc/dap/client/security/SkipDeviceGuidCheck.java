/*
 * Runtime-retained marker for methods and types; it has no elements, so only its presence can be
 * checked by reflection.
 */
package com.lanvalix.fsc.dap.client.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface SkipDeviceGuidCheck {
	// marker annotation
}

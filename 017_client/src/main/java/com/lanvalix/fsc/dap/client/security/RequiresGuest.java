/*
 * Marker annotation for types and methods, kept at runtime so it can be read through reflection.
 */
package com.lanvalix.fsc.dap.client.security;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresGuest {
    // marker annotation
}

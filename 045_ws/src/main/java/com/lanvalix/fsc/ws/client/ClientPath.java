/*
 * Marks a type with one required string value, kept at runtime so reflection can read it.
 */
package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientPath {
   String value();
}

/*
 * Marks a method parameter with one required boolean value, kept at runtime so reflection can read
 * it.
 */
package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Encode {
   public boolean value();
}

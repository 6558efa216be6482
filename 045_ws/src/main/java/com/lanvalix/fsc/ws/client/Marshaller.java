/*
 * Runtime annotation naming a marshaller class. When reading it, the provider checks the method
 * before its declaring class.
 */
package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Marshaller
{
    String value();
}

/*
 * Runtime-kept annotation for types whose single value names another class, so reflection can read
 * that class while the program runs.
 */
package com.lanvalix.fsc.ws.client.canon;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the class a type is redirected to for canonization.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface CanonRedirector {
    Class<?> value();
}

package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Decorating any web service method, class type, or interface with this
 * annotation specified with at least a <code>value()</code> attribute causes
 * that the method, class, or typed object to call {@link
 * com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface} methods.
 * <p/>
 * For more information on how to write a client interceptor read the
 * documentation associated with the {@link
 * com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface} interface
 * methods.
 * <p/>
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientInterceptor {

    /**
     * When placed on a class, interface, or web method, marks the given object
     * as one that calls {@link
     * com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface} methods as
     * they are associated with the object operation
     * <p/>
     *
     * @return the fully qualified implementation of the {@link
     * com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface} object.
     */
    String value();
}

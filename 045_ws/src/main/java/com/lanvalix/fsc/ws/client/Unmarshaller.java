package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies the Unmarshaller that is to be instantiated to handle a remote interface method.  
 * 
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Unmarshaller {
	// Fully qualified class name of the unmarshaller. An annotation on the method takes precedence
	// over one on the declaring type.
	public String value();
}

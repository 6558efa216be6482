package com.lanvalix.fsc.jbosshelper.consortium;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An JMX method annotation which indicates that this method should ONLY be invoked in a specific context.
 * 
 * @see ContextSpecificJMXWrapper
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ContextSpecificMethod
{

}

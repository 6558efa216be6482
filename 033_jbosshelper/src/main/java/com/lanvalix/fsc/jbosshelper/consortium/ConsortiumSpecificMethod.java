package com.lanvalix.fsc.jbosshelper.consortium;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An JMX method annotation which indicates that this method should ONLY be invoked on the consortium context.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConsortiumSpecificMethod
{

}

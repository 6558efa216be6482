/*
 * Runtime-retained method annotation holding a class token that the compiler limits to Map
 * subtypes, readable through reflection.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MapFieldInitializer {

	public Class<? extends Map> value();
}

/*
 * Runtime-retained method annotation whose single required value is declared as int, so any
 * literal given must fit the int range.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LongFieldInitializer {

	public int value();
}

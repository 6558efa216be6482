/*
 * Runtime-retained method annotation holding a raw Class token; unlike DynamicFieldInitializer, no
 * bound limits which class may be named.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamicFactoryFieldInitializer {

	public Class value();
}

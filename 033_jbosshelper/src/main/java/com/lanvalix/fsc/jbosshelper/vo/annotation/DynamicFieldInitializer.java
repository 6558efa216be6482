/*
 * Runtime-retained method annotation naming a DynamicInitializer implementation class, so
 * reflection yields the class itself rather than an instance.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DynamicFieldInitializer {

	public Class<? extends DynamicInitializer> value();
}

/*
 * Runtime-retained method annotation holding a class token that the compiler limits to Collection
 * subtypes; because Collection is raw, no element type is constrained.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collection;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CollectionFieldInitializer {

	public Class<? extends Collection> value();
}

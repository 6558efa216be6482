/*
 * Runtime-retained annotation for methods, carrying one required char value that reflection on the
 * annotated method can read back.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CharFieldInitializer {

	public char value();
}

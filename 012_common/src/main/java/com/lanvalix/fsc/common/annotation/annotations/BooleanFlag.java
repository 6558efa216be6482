/*
 * Runtime method annotation carrying one required boolean, readable by reflection such as
 * AnnotationHelper.getMethodAnnotation.
 */
package com.lanvalix.fsc.common.annotation.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BooleanFlag {

    boolean value();
}

/*
 * Runtime-retained method marker without members, so only whether a method carries it matters when
 * read by reflection.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PreInitializeCallback {
}

/*
 * Tags a test method with one Size, retained at runtime so SizeFilter can read it by reflection.
 */
package com.lanvalix.fsc.test.testsizes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TestSize { Size value(); }

/*
 * Runtime method annotation with a string and an int element, both defaulted so either may be
 * omitted where applied.
 */
package com.lanvalix.fsc.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TestMethodAnnotationWithElements {
	
	String stringElement() default "";
	int intElement() default 0;

}

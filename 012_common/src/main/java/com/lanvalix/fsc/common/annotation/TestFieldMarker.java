/*
 * Field annotation with no elements, kept at runtime so reflection can detect that it is present.
 */
package com.lanvalix.fsc.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TestFieldMarker {
}

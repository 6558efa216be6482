/*
 * Runtime-retained annotation allowed on both methods and types, carrying one MergePolicyOption;
 * value has no default, so each use must name an option.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface MergePolicy {

	public MergePolicyOption value();
}

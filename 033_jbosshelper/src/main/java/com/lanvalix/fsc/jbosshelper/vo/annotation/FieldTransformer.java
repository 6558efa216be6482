/*
 * Runtime-retained method annotation naming a NameTransformer class and a DataTransformer class;
 * both default to the pass-through no-op implementations, so either may be left out.
 */
package com.lanvalix.fsc.jbosshelper.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FieldTransformer {

    public Class<? extends NameTransformer> nameTransformer() default NoOpNameTransformer.class;
    public Class<? extends DataTransformer> dataTransformer() default NoOpDataTransformer.class;
}

package com.lanvalix.fsc.armstrong.client.interfaces.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation marking a field as a sampler parm.
 * 
 */
@Target(value = ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SamplerParam {

    /**
     * Flag indicating whether this parm is required.
     * 
     * @return true if parm is required.
     */
    boolean required() default false;
}

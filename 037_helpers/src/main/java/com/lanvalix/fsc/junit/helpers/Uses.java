package com.lanvalix.fsc.junit.helpers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Points to other classes. This annotation is not inherited. That allows you
 * to override other classes from the parent class if required.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Uses
{
    /**
     * Read at runtime by reflection. It goes only on types, and an empty array is allowed.
     */
    Class<?>[] value();
}

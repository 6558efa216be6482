package com.lanvalix.fsc.destiny.util.dcpi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a value object's setter (setX) or adder (addX) to a DCPI tag; the value is read back
 * through getX. A tag may have several setters; the primary one is read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DcpiField {

    DcpiSpecs.DcpiTagName value();

    boolean primaryField() default true;
}

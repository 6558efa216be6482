package com.lanvalix.fsc.destiny.util.dcpi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a setter (or an add method) of a value object to a DCPI tag, for
 * DcpiSpecs.getDcpiFieldValue and setDcpiFieldValue. A tag has one primary binding, whose getter
 * is read; a set writes to every binding of the tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DcpiField {

    DcpiSpecs.DcpiTagName value();

    boolean primaryField() default true;
}

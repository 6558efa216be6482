package com.lanvalix.fsc.destiny.entity.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a value object that has a database default.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseDefault
{
    /**
     * Retained at runtime so the column name can be read by reflection.
     */
    public String columnName();
}

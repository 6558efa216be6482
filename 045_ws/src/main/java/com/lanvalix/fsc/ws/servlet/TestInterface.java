/*
 * Runtime annotation read by reflection to give attributes and getters a display name and an
 * optional short id abbreviation, along with input settings.
 */
package com.lanvalix.fsc.ws.servlet;

import com.lanvalix.fsc.ws.servlet.impl.InputType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD,ElementType.PARAMETER,ElementType.TYPE,ElementType.FIELD})
public @interface TestInterface
{
    String name();
    String defaultValue() default "";
    // An empty abbreviation means none; replaceWithAbbreviated skips such getters and keeps the
    // full attribute name.
    String abbreviation() default "";
    boolean required() default true;
    InputType inputType() default InputType.TEXT;
    String[] options() default {};
    String[] optionValues() default {};
    String[] populatedByMethod() default {};
    String[] populatedByMethodToUse() default {};
}

/*
 * Runtime annotation naming a plugin class that the renderer loads and instantiates by name, plus
 * the field name passed to that plugin.
 */
package com.lanvalix.fsc.ws.servlet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD,ElementType.PARAMETER,ElementType.TYPE})
public @interface TestInterfacePlugin
{
    String className();
    String field();
}

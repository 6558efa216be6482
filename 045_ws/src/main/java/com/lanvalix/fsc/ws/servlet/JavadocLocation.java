/*
 * Runtime-retained method annotation holding a base URL string and a varArgs flag that defaults to
 * false, readable through reflection.
 */
package com.lanvalix.fsc.ws.servlet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.METHOD )
public @interface JavadocLocation
{

    String baseURL();
    
    boolean varArgs() default false;

}

package com.lanvalix.fsc.destiny.entity.ejb3;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JobSpecSpecsType to be used to describe the different types of job specs  
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JobSpecSpecsType {
   /**
    * Runtime retention is required, since JobSpecSpecs reads these values through reflection while
    * running.
    */
   String   nameKey();
   String   typeKey();
   String   runURL();
   /**
    * Types that leave these unset report false from isPushable and isScheduleable.
    */
   boolean  pushable()     default false;
   boolean  scheduleable() default false;
}

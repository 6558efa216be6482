package com.lanvalix.fsc.jbosshelper.sync;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for synchronizing a method on a specified parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Synchronized {
	/**
	 * @return positional index of the method param used for synchronization.  0 = first param.
	 */
	int paramIndex() default 0;

	/**
	 * @return Max time to wait (in ms) to acquire a lock.  
	 * 	-1 indicates use default timeout
	 */
	long lockWaitTimeoutMillis() default -1;

	/**
	 * @return Max time to hold a lock.  
	 * 	-1 indicates use default timeout
	 */
	long lockHoldTimeoutMillis() default -1;		
	
	/**
	 * @return whether synchronization calls are compared by the parameter value.
	 */
	boolean compareByValue() default false;

}

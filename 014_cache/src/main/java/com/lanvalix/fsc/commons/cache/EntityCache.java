package com.lanvalix.fsc.commons.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that declares the cache settings of an entity.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityCache {

	/** Required to denote what kind of cache this Entity uses */
	CacheType type();
	
	/** Optional. Max age of objects cached by the domain object in milliseconds. 
	 * Defaults to zero. */
	long maxAgeMillis() default 0;
	
	/** Optional. Scope used by the domain object. */ 
	String scope() default "";
}

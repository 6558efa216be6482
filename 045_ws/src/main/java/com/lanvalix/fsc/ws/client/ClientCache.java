package com.lanvalix.fsc.ws.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation can be placed on WebServiceClient interfaces, class types,
 * or methods to configure the caching of data in memory.
 * <p/>
 * The cache is described by its name, scope, implementing class, canonical
 * keys, and the minSize, maxSize, and maxAgeMillis attributes associated with
 * the annotation.
 * <p/>
 * See javadocs associated with {@link CacheProvider} for details on the
 * configuration options of the cache.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClientCache {
    String name() default "";

    String scope() default "";

    // The default implementation is named by a string, so it is resolved by class name at run time
    // rather than checked at compile time.
    String className() default "com.lanvalix.fsc.ws.client.impl.LRUMemCache";

    String[] canonicalKeys() default {};

    int minSize() default 10;

    int maxSize() default 500;

    // Ten minutes, computed as 10 * 60 * 1000 = 600000 milliseconds.
    long maxAgeMillis() default 10 * 60 * 1000;
}

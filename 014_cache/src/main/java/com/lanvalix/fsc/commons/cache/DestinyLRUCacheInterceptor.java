package com.lanvalix.fsc.commons.cache;

import java.lang.reflect.Method;

import org.hibernate.cache.Cache;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;

/**
 * Intercepts method calls for methods annotated with the Cached annotation.  This implements
 * method-level caching.  Add this interceptor to controller methods that do not change the
 * state of entity beans and has arguments and return values that can be serialized.
 *
 * The interceptor will cache and return non-null values and cache them under the
 * hibernate cache specified in the annotation.  If the value returned is null,
 * then true application of the cache results in asking the method for the value
 * each time.
 *
 * The interceptor can be configured within the method annotation with the
 * hibernate cache that the value from the method should be stored under.  If
 * a cache region is not identified, the interceptor will cache the data in a
 * region named after the declaring class and method.
 *
 * If the method has arguments, by default the first argument will be used as the
 * key for the cached method.  So, only the first argument from a set of multiple
 * values should be passed and all other values can be implicitly read from the arg[0]
 * Destiny bean.  If no arguments are specified, then a single instance is used to
 * cache the data against.  This assumes that the scope of the reference data that
 * was selected cannot vary by one of the arguments passed throughout the system.
 *
 * You can specify index of the parameter to be used as a cache key, rather than using
 * the first parameter only, in the Cached annotation.  Alternately, a single arg Destiny
 * bean can be used, and all context information necessary for the reference data
 * can be read from properties of that bean.  For example:
 *
 * <pre>
 *     &#064;Cached(type=CacheType.SMALL, regionName="org.springframework.StockData")
 *     public Stock getStock(Stock prototype) {
 *           // Now MyStock has necessary link to service to avoid performing duplicate
 *           // data retrieval from the url, but the argument for this method can be used
 *           // to specify the stock to reterieve.  For example, prototype.setSymbol("AAPL")
 *           MyStock s = prototype;
 *           return s.getService().retrieve(s.getCurCode()+":"+s.getSymbol());
 *     }
 * </pre>
 *
 * By doing the above, nasty rendering errors related to LazyInitializationException are
 * avoided because proxies will not leak out of reference data layer to serialized view
 * classes.
 *
 */
public class DestinyLRUCacheInterceptor
    implements Interceptor
{
    /**
     * Shared key for methods with no arguments, so all their calls map to one entry.
     */
    private static final Integer SINGLETON_CACHE_KEY = new Integer(1);

    /**
     * Intercept method invocation such that previous cache entries can be retrieved
     * if they exist.  Otherwise, invoke the method, and cache the results.
     */
    public Object invoke(Invocation invocation)
        throws Throwable
    {
        Object result = null;
        MethodInvocation inv = (MethodInvocation)invocation;
        // Null when the method has no @Cached annotation; the call then goes straight through.
        Cache cache = lookupCache(inv);
        Object cacheKey = null;
        if (cache != null)
        {
            Method method = inv.getActualMethod();
            Cached annotation = method.getAnnotation(Cached.class);
            if (annotation != null)
            {
                try
                {
                    Object[] args = inv.getArguments();
                    // A negative index or one past the last argument throws
                    // ArrayIndexOutOfBoundsException, which is caught below.
                    if (args != null && args.length > 0)
                    {
                        // Use specified arg from method sig, default is index 0 (the first arg).
                        cacheKey = args[annotation.paramIndex()];
                    }
                    else
                    {
                        cacheKey = SINGLETON_CACHE_KEY;
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    // invalid arg positions specified... # of args less than index position.
                    // May be a programming error, but can't determine now, and simply result in no caching.
                    // Leave cacheKey as null and proceed as if no caching will occur.
                }
            }
            // A null argument at the chosen index also leaves cacheKey null, so that call is not
            // cached.
            if (cacheKey != null)
            {
                result = cache.get(cacheKey);
                // A null result is stored but reads back as a miss, so a method that returns null
                // runs on every call. If invokeNext throws, nothing is cached.
                if (result == null)
                {
                    result = invocation.invokeNext();
                    cache.put(cacheKey, result);
                }
            }
        }
        // This runs only when no cache lookup was attempted, so the method is never invoked twice.
        if (cacheKey == null)
        {
            result = invocation.invokeNext();
        }
        return result;
    }

    /**
     * Lookup a cache specified in the annotation.  If the cache name is not
     * defined, then an implicit cache name is constructed from the method
     * signature using the naming convention of <className>.<methodName> for the name.
     *
     * @param invocation The method invocation being processed.
     *
     * @return Cache     The cache that corresponds to the annotation for this method.
     * null will be returned if there is no defined annotation.
     */
    DestinyLRUCache lookupCache(MethodInvocation invocation)
    {
        DestinyLRUCache cache = null;
        Method method = invocation.getActualMethod();
        Cached annotation = method.getAnnotation(Cached.class);
        if (annotation != null)
        {
            // If cache region name not set by annotation, then construct one from method signature.
            String regionName = annotation.regionName();
            // The default name is the declaring class plus the method, e.g. "com.example.Foo.bar",
            // which matches DestinyLRUCacheProvider.invalidateCache(Class, String).
            if (regionName == null || regionName.length() == 0)
            {
                regionName = method.getDeclaringClass().getName() + "." + method.getName();
            }
            // The annotation of the first call configures the region; later calls reuse that cache
            // whatever their annotation says.
            cache = DestinyLRUCacheProvider.getOrCreateCache(regionName, annotation);
        }
        return cache;
    }

    public String getName()
    {
        return "DestinyLRUCacheInterceptor";
    }
}

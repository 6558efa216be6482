package com.lanvalix.fsc.commons.cache;

import java.lang.reflect.Method;
import java.util.Properties;

import org.hibernate.cache.Cache;
import org.hibernate.cache.CacheProvider;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.MethodInvocation;

import junit.framework.TestCase;

/**
 * The provider as Hibernate drives it through hibernate.cache.provider_class: one region per
 * entity, sized by CACHE_OVERRIDE_* properties or the entity's @EntityCache.
 */
public class DestinyLRUCacheProviderTest extends TestCase {

    @EntityCache(type = CacheType.MEDIUM, scope = "district")
    public static class Patron {
    }

    public static class Catalog {
        int lookups = 0;

        @Cached(type = CacheType.SMALL, paramIndex = 1)
        public String title(String district, Long id) {
            lookups++;
            return district + " title " + id;
        }
    }

    private CacheProvider provider;

    /** One call through the JBoss AOP interceptor stack that @Cached methods run in. */
    private static Object call(Catalog target, Object... args) throws Throwable {
        Method method = Catalog.class.getMethod("title", String.class, Long.class);
        MethodInvocation invocation = new MethodInvocation(new Interceptor[] { new DestinyLRUCacheInterceptor() }, 0, method, method, null);
        invocation.setTargetObject(target);
        invocation.setArguments(args);
        return invocation.invokeNext();
    }

    @Override
    protected void setUp() throws Exception {
        provider = (CacheProvider) Class.forName("com.lanvalix.fsc.commons.cache.DestinyLRUCacheProvider").newInstance();
        provider.start(new Properties());
    }

    @Override
    protected void tearDown() {
        provider.stop();
    }

    public void testOverriddenRegionDropsTheLeastRecentlyUsed() throws Exception {
        System.setProperty("CACHE_OVERRIDE_BOOK_MAX_CAPACITY", "2");
        Cache books = provider.buildCache("com.example.Book", new Properties());
        assertSame(books, provider.buildCache("com.example.Book", new Properties()));

        books.put(1L, "Emma");
        books.put(2L, "Dracula");
        assertEquals("Emma", books.get(1L));
        books.put(3L, "Ulysses");
        assertNull(books.get(2L));
        assertEquals("Emma", books.get(1L));
        assertEquals("Ulysses", books.read(3L));

        books.remove(1L);
        assertNull(books.get(1L));
        assertEquals(1, books.getElementCountInMemory());

        DestinyLRUCacheProvider.invalidateCache("com.example.Book");
        assertNull(books.get(3L));
    }

    public void testEntityAnnotationSizesItsRegion() throws Exception {
        DestinyLRUCache patrons = (DestinyLRUCache) provider.buildCache(Patron.class.getName(), new Properties());
        assertEquals(DestinyLRUCache.DEFAULT_MEDIUM_CACHE_SIZE, patrons.getMaxSize());
        assertEquals("district", patrons.getScope());
    }

    public void testCachedMethodRunsOncePerKey() throws Throwable {
        Catalog catalog = new Catalog();
        assertEquals("north title 7", call(catalog, "north", 7L));
        assertEquals("north title 7", call(catalog, "south", 7L));
        assertEquals("north title 8", call(catalog, "north", 8L));
        assertEquals(2, catalog.lookups);
        DestinyLRUCacheProvider.invalidateCache(Catalog.class, "title", 7L);
        assertEquals("south title 7", call(catalog, "south", 7L));
        assertEquals(3, catalog.lookups);
    }
}

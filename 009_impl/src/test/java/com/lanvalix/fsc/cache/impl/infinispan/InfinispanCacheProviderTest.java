package com.lanvalix.fsc.cache.impl.infinispan;

import com.lanvalix.fsc.cache.api.Cache;
import com.lanvalix.fsc.cache.api.CacheKey;
import com.lanvalix.fsc.cache.api.InvalidationGroup;
import com.lanvalix.fsc.cache.impl.perfmon4j.CacheSnapShot;

import junit.framework.TestCase;

/**
 * The README's cache example: named caches of the Infinispan provider, their invalidation groups,
 * aliases and perfmon4j counts.
 */
public class InfinispanCacheProviderTest extends TestCase {

    /** A title cached under its book id, stale when its district's titles are invalidated. */
    static final class TitleKey extends CacheKey {
        private static final long serialVersionUID = 1L;
        private final String district;

        TitleKey(String district, long bookId) {
            super(district + ":" + bookId);
            this.district = district;
        }

        @Override
        public InvalidationGroup[] getInvalidationGroups() {
            return new InvalidationGroup[] { new InvalidationGroup("titles-" + district) };
        }
    }

    /** One cache manager a JVM: a second one would register the same JMX domain. */
    private static InfinispanCacheProvider provider;

    @Override
    protected void setUp() {
        System.setProperty("cache.titles.lifespanMillis", "60000");
        System.setProperty("cache.books.lifespanMillis", "60000");
        System.setProperty("cache.novels.alias", "books");
        if (provider == null) {
            provider = new InfinispanCacheProvider();
        }
    }

    public void testInvalidationGroupMakesValuesStale() throws Exception {
        Cache<TitleKey, String> titles = provider.getCache("titles");

        titles.put(new TitleKey("north", 1), "Moby Dick", false);
        titles.put(new TitleKey("south", 1), "Emma", false);
        assertEquals("Moby Dick", titles.get(new TitleKey("north", 1)));

        titles.invalidate(new InvalidationGroup("titles-north"));
        assertNull(titles.get(new TitleKey("north", 1)));
        assertFalse(titles.containsKey(new TitleKey("north", 1)));
        assertEquals("Emma", titles.get(new TitleKey("south", 1)));

        // cached after the invalidation: it carries the group's new version and stays fresh
        titles.put(new TitleKey("north", 1), "Moby-Dick", false);
        assertEquals("Moby-Dick", provider.<TitleKey, String> getCache("titles").get(new TitleKey("north", 1)));
        titles.invalidate(new InvalidationGroup("titles-north"));
        assertNull(titles.remove(new TitleKey("north", 1)));

        CacheSnapShot counts = CacheSnapShot.getInstance("titles");
        assertEquals(3, counts.getPutCount());
        assertEquals(2, counts.getInvalidationCount());
        assertEquals(3, counts.getHitCount());
    }

    public void testSynchronousPutOverAStaleValueKeepsTheNewValue() throws Exception {
        Cache<TitleKey, String> books = provider.getCache("books");
        books.put(new TitleKey("west", 3), "Ivanhoe", false);
        books.invalidate(new InvalidationGroup("titles-west"));

        assertNull("the old value is stale", books.put(new TitleKey("west", 3), "Rob Roy", false));
        assertEquals("Rob Roy", books.get(new TitleKey("west", 3)));
    }

    public void testNamesMapToConfiguredOrDefaultCaches() throws Exception {
        assertEquals("books", provider.getCacheType("novels"));
        assertEquals(InfinispanCacheProvider.DEFAULT_CACHE_NAME, provider.getCacheType("unconfigured"));

        provider.<TitleKey, String> getCache("books").put(new TitleKey("east", 2), "Dracula", false);
        assertEquals("Dracula", provider.<TitleKey, String> getCache("novels").get(new TitleKey("east", 2)));
        assertNull(provider.<TitleKey, String> getCache("unconfigured").get(new TitleKey("east", 2)));

        try {
            provider.defineInfinispanCache("books", 10, 1000, 1000, 0);
            fail("a cache type may be defined only once");
        } catch (IllegalStateException expected) {
        }
    }
}

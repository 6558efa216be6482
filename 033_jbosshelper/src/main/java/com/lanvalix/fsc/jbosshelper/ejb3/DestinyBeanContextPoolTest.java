/*
 * Exercises a bean-context pool built on mock container, context and bean classes, and checks the
 * counters it reports after each call: contexts available, created, removed, current size and
 * maximum size. Every test builds its own pool through createDestinyBeanContextPool, so counters
 * start at zero; the one system property a test sets is cleared again in a finally block. Contexts
 * are followed through get and then release, remove or discard, and the MockBean instance's flags
 * show whether the pool initialized or destroyed it. A multi-threaded test runs the same cycles
 * concurrently and sums failures caught in worker threads. main and suite let the class run under
 * the JUnit 3 text runner or a suite builder.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.jbosshelper.ejb3.test.MockBean;
import com.lanvalix.fsc.jbosshelper.ejb3.test.MockBeanContext;
import com.lanvalix.fsc.jbosshelper.ejb3.test.MockContainer;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.jboss.ejb3.BeanContext;

public class DestinyBeanContextPoolTest extends TestCase {
    /**
     * In JUnit 3 the name passed here selects which test method this TestCase instance runs.
     */
    public DestinyBeanContextPoolTest(String Name_) {
        super(Name_);
    }

    /**
     * Nothing to prepare or reset here, since each test creates its own pool.
     */
    protected void setUp() {}

    protected void tearDown() {}

    /**
     * Expects get to create a fresh context each time while the pool has none available, and
     * remove to destroy the bean without returning the context to the available list. Current size
     * here counts contexts handed out: 0, 1, 2, then 1 and 0 as each is removed, while the create
     * count stays at 2 and the remove count climbs to 2.
     */
    public void testGetAndRemove() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 0, pool.getCreateCount());
        assertEquals("beans in use", 0, pool.getCurrentSize());
        // 50 is the maximum size these tests expect when the ideal-size system property is unset.
        assertEquals("How big the pool can get", 50, pool.getMaxSize());

        // now check that a new one is created
        BeanContext ctx1 = pool.get();
        assertNotNull("should have been created", ctx1);
        // The tests treat contains as a check of the available contexts, so a context that get has
        // just handed out is never reported as contained.
        assertFalse("should not be in the pool", pool.contains(ctx1));
        assertEquals("wrong context class", MockBeanContext.class,
            ctx1.getClass());

        assertEquals("available in the pool", 0, pool.getAvailableCount());
        // The create count rises to 1 because the empty pool had nothing to reuse.
        assertEquals("should remember created count", 1, pool.getCreateCount());
        assertEquals("beans in use", 1, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // check that a new one is created
        BeanContext ctx2 = pool.get();
        assertNotNull("should have been created", ctx2);
        assertFalse("should not be in the pool", pool.contains(ctx2));
        assertEquals("wrong context class", MockBeanContext.class,
            ctx2.getClass());

        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("beans in use", 2, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // now check that removing destroys it and keeps it out of the pool
        pool.remove(ctx1);

        assertFalse("remove method should remove from the pool",
            pool.contains(ctx1));
        // Removing a context in use lowers current size from 2 to 1 but leaves the available count
        // at 0.
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("beans in use", 1, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 1, pool.getRemoveCount());
        // getInstance still returns the bean after removal, which lets the test read the MockBean
        // destroyed flag.
        assertTrue("should be destroyed",
            ((MockBean) ctx1.getInstance()).isDestroyed());

        // now check that removing destroys it and keeps it out of the pool
        pool.remove(ctx2);

        assertFalse("remove method should remove from the pool",
            pool.contains(ctx2));
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("beans in use", 0, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 2, pool.getRemoveCount());
        assertTrue("should be destroyed",
            ((MockBean) ctx2.getInstance()).isDestroyed());
    }

    /**
     * Expects release to put a context back on the available list without destroying it. After
     * both releases available is 2 while current size stays 2, because current size counts pooled
     * contexts as well as those in use, and neither the created nor the removed count changes.
     */
    public void testGetAndRelease() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 0, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 0, pool.getCurrentSize());
        assertEquals("How big the pool can get", 50, pool.getMaxSize());

        // now check that a new one is created
        BeanContext ctx1 = pool.get();
        assertNotNull("should have been created", ctx1);
        assertFalse("should not be in the pool", pool.contains(ctx1));
        assertEquals("wrong context class", MockBeanContext.class,
            ctx1.getClass());

        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 1, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 1, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // check that a new one is created
        BeanContext ctx2 = pool.get();
        assertNotNull("should have been created", ctx2);
        assertFalse("should not be in the pool", pool.contains(ctx2));
        assertEquals("wrong context class", MockBeanContext.class,
            ctx2.getClass());

        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 2, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // now check that releasing will put it back in the pool
        pool.release(ctx1);

        assertTrue("remove method should add to pool", pool.contains(ctx1));
        assertEquals("available in the pool", 1, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 2, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // now check that releasing will put it back in the pool
        pool.release(ctx2);

        assertTrue("remove method should add to pool", pool.contains(ctx2));
        assertEquals("available in the pool", 2, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 2, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());
    }

    /**
     * Runs the same overflow check three times: against the default limit of 50, against a pool
     * created after setting DESTINY_BEAN_CONTEXT_POOL_IDEAL_SIZE to 10, and against that same pool
     * after clear and setMaxSize(13). The third run reuses the pool, so its exact created and
     * removed counts hold only if clear empties the available list and resets both counters.
     */
    public void testGetAndRelease_MaxSize() {
        try {
            // get the default
            DestinyBeanContextPool pool = createDestinyBeanContextPool();

            implTestGetAndReleaseMaxSize(pool, 50);

            // set the system property, which should cause a newly created
            // pool to be at that size
            System.setProperty("DESTINY_BEAN_CONTEXT_POOL_IDEAL_SIZE", "10");
            // A new pool is built after setting the property because the first pool's limit of 50
            // is already fixed.
            pool = createDestinyBeanContextPool();
            implTestGetAndReleaseMaxSize(pool, 10);

            // now manually set the maxSize to something else and remake the
            // test
            pool.clear();
            pool.setMaxSize(13);
            implTestGetAndReleaseMaxSize(pool, 13);
        }
        finally {
            // unset
            System.getProperties().remove("DESTINY_BEAN_CONTEXT_POOL_IDEAL_SIZE");
        }
    }

    /**
     * Takes sizeToTest + 1 contexts, all newly created because nothing is released in between,
     * then releases them in order. The first sizeToTest releases fill the pool to its limit; the
     * last finds it full and is expected to be removed instead. With sizeToTest 10: 11 created,
     * contexts 0 to 9 end up pooled, context 10 is dropped, leaving current size 10 and remove
     * count 1.
     */
    private void implTestGetAndReleaseMaxSize(DestinyBeanContextPool pool,
        int sizeToTest) {
        BeanContext[] contexts = new BeanContext[sizeToTest + 1];

        for (int i = 0; i < contexts.length; i++) {
            contexts[i] = pool.get();
        }

        // we should have one more creates than we want in the pool
        assertEquals("created count", sizeToTest + 1, pool.getCreateCount());

        // now return them all, which should remove one because that's greater
        // than the size allowed
        for (int i = 0; i < contexts.length; i++) {
            pool.release(contexts[i]);

            // Indexes 0 to sizeToTest - 1 fit within the maximum; only the final index overflows
            // it.
            if (i < sizeToTest) {
                assertTrue("should be ready in pool",
                    pool.contains(contexts[i]));
            }
            else {
                assertFalse("should be removed", pool.contains(contexts[i]));
            }
        }

        // the extra context should have been removed
        assertEquals("current size", sizeToTest, pool.getCurrentSize());
        assertEquals("remove count", 1, pool.getRemoveCount());
    }

    /**
     * With nothing pooled, get must build a new bean through its no-argument path, so the bean
     * reports initialized but not initialized with the extra parameter.
     */
    public void testGet_FromCreate_WithDefaultHomeInterfaceConstructor() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        assertEquals("current pool size must be zero so new instance created",
            0, pool.getCurrentSize());

        // test create
        BeanContext ctx1 = pool.get();
        assertNotNull("should have been created", ctx1);
        MockBean mockBean = (MockBean) ctx1.getInstance();
        assertNotNull(mockBean);
        assertTrue("should have been initialized", mockBean.isInitialized());
        assertFalse("should not have been initialized with extra arg constructor",
            mockBean.isInitializedWithExtraParams());
    }

    /**
     * The two-argument get takes parallel arrays of parameter types and values; here one boolean
     * parameter with value TRUE, which MockBean records as initialization with extra parameters.
     */
    public void testGet_FromCreate_WithAlternateHomeInterfaceConstructor() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        assertEquals("current pool size must be zero so new instance created",
            0, pool.getCurrentSize());

        // test create
        BeanContext ctx1 = pool.get(new Class[] { boolean.class },
                new Object[] { Boolean.TRUE });
        assertNotNull("should have been created", ctx1);
        MockBean mockBean = (MockBean) ctx1.getInstance();
        assertNotNull(mockBean);
        assertTrue("should have been initialized", mockBean.isInitialized());
        assertTrue("should have been initialized with extra arg constructor",
            mockBean.isInitializedWithExtraParams());
    }

    /**
     * Seeds the pool with one released context so the next get is served from the available list
     * rather than created; the available count falling from 1 to 0 shows the reuse. The reused
     * bean keeps the flags from its first creation.
     */
    public void testGet_FromPool_WithDefaultHomeInterfaceConstructor() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        pool.release(pool.get());
        assertEquals("pool must have available element for this test", 1,
            pool.getAvailableCount());

        // test from pool
        BeanContext ctx1 = pool.get();
        assertNotNull("should have been created", ctx1);
        MockBean mockBean = (MockBean) ctx1.getInstance();
        assertNotNull(mockBean);
        assertTrue("should have been initialized", mockBean.isInitialized());
        assertFalse("should not have been initialized with extra arg constructor",
            mockBean.isInitializedWithExtraParams());
        assertEquals("should have allocated from pool", 0,
            pool.getAvailableCount());
    }

    /**
     * Same reuse check, with the boolean-argument get on both sides, so the pooled bean still
     * carries its extra-parameter flag when handed out again.
     */
    public void testGet_FromPool_WithAlternateHomeInterfaceConstructor() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        pool.release(pool.get(new Class[] { boolean.class },
                new Object[] { Boolean.TRUE }));
        assertEquals("pool must have available element for this test", 1,
            pool.getAvailableCount());

        // test from pool
        BeanContext ctx1 = pool.get(new Class[] { boolean.class },
                new Object[] { Boolean.TRUE });
        assertNotNull("should have been created", ctx1);
        MockBean mockBean = (MockBean) ctx1.getInstance();
        assertNotNull(mockBean);
        assertTrue("should have been initialized", mockBean.isInitialized());
        assertTrue("should have been initialized with extra arg constructor",
            mockBean.isInitializedWithExtraParams());
        assertEquals("should have allocated from pool", 0,
            pool.getAvailableCount());
    }

    /**
     * discard is expected to behave like remove: the bean is destroyed, the context does not
     * return to the available list, current size drops and the remove count rises by one per call.
     */
    public void testGetAndDiscard() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 0, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 0, pool.getCurrentSize());
        assertEquals("How big the pool can get", 50, pool.getMaxSize());

        // now check that a new one is created
        BeanContext ctx1 = pool.get();
        assertNotNull("should have been created", ctx1);
        assertFalse("should not be in the pool", pool.contains(ctx1));
        assertEquals("wrong context class", MockBeanContext.class,
            ctx1.getClass());

        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 1, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 1, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // check that a new one is created
        BeanContext ctx2 = pool.get();
        assertNotNull("should have been created", ctx2);
        assertFalse("should not be in the pool", pool.contains(ctx2));
        assertEquals("wrong context class", MockBeanContext.class,
            ctx2.getClass());

        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 2, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // now check that discarding destroys it and keeps it out of the pool
        pool.discard(ctx1);

        assertFalse("remove method should add to pool", pool.contains(ctx1));
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 1, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 1, pool.getRemoveCount());
        assertTrue("should be destroyed",
            ((MockBean) ctx1.getInstance()).isDestroyed());

        // now check that discarding destroys it and keeps it out of the pool
        pool.discard(ctx2);

        assertFalse("remove method should add to pool", pool.contains(ctx2));
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 2, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 0, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 2, pool.getRemoveCount());
        assertTrue("should be destroyed",
            ((MockBean) ctx2.getInstance()).isDestroyed());
    }

    /**
     * Checks that remove also works on a context already released: available goes from 1 to 0,
     * current size from 1 to 0, and the bean is destroyed.
     */
    public void testGetReleaseAndThenRemove() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        BeanContext ctx = pool.get();
        assertNotNull("should have been created", ctx);
        assertFalse("should not be in the pool", pool.contains(ctx));
        assertEquals("wrong context class", MockBeanContext.class,
            ctx.getClass());

        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 1, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 1, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // now check that releasing will put it back in the pool
        pool.release(ctx);

        assertTrue("should be in the pool", pool.contains(ctx));
        assertEquals("available in the pool", 1, pool.getAvailableCount());
        assertEquals("should remember created count", 1, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 1, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 0, pool.getRemoveCount());

        // now check that removing will take it out of the pool
        pool.remove(ctx);

        assertFalse("should not be in the pool", pool.contains(ctx));
        assertEquals("available in the pool", 0, pool.getAvailableCount());
        assertEquals("should remember created count", 1, pool.getCreateCount());
        assertEquals("number of beancontexts in use", 0, pool.getCurrentSize());
        assertEquals("How big the pool can get (default)", 50, pool.getMaxSize());
        assertEquals("should remember removed count", 1, pool.getRemoveCount());
        assertTrue("should be destroyed",
            ((MockBean) ctx.getInstance()).isDestroyed());
    }

    /**
     * Puts three contexts on the available list before destroy; the remove count going from 0 to 3
     * and each bean's destroyed flag show that destroy removes every pooled context.
     */
    public void testDestroy() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();

        // create and add some beancontexts
        MockBeanContext ctx1 = (MockBeanContext) pool.get();
        MockBeanContext ctx2 = (MockBeanContext) pool.get();
        MockBeanContext ctx3 = (MockBeanContext) pool.get();
        pool.release(ctx1);
        pool.release(ctx2);
        pool.release(ctx3);

        // Current size is 3 even though nothing is in use, because released contexts still count
        // toward it.
        assertEquals("contexts need to be present in the pool for this test", 3,
            pool.getCurrentSize());
        assertEquals("should not have removed any contexts yet", 0,
            pool.getRemoveCount());

        // destroy the pool
        pool.destroy();

        // ensure that the beans are destroyed
        assertEquals("should have removed existing beans", 3,
            pool.getRemoveCount());
        assertTrue("should be destroyed",
            ((MockBean) ctx1.getInstance()).isDestroyed());
        assertTrue("should be destroyed",
            ((MockBean) ctx2.getInstance()).isDestroyed());
        assertTrue("should be destroyed",
            ((MockBean) ctx3.getInstance()).isDestroyed());
    }

    /**
     * Removing the same context twice is expected to raise the remove count to 2, so the counter
     * tracks calls rather than distinct contexts, and a second remove must not throw.
     */
    public void testRemoveTwice() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();
        BeanContext ctx = pool.get();

        assertEquals("should remember removed count", 0, pool.getRemoveCount());
        pool.remove(ctx);
        pool.remove(ctx);
        assertEquals("should remember removed count", 2, pool.getRemoveCount());
    }

    /**
     * Twenty contexts are created and all released, filling the available list. Lowering the
     * maximum to 3 is expected to remove the surplus at once: 20 - 3 = 17 removals, leaving 3
     * available and current size 3, with the create count unchanged at 20.
     */
    public void testSetMaxSize_DownsizePool() {
        DestinyBeanContextPool pool = createDestinyBeanContextPool();

        BeanContext[] contexts = new BeanContext[20];

        for (int i = 0; i < contexts.length; i++) {
            contexts[i] = pool.get();
        }

        assertEquals("currentSize", contexts.length, pool.getCurrentSize());
        assertEquals("availableCount", 0, pool.getAvailableCount());
        assertEquals("createdCount", contexts.length, pool.getCreateCount());
        assertEquals("removedCount", 0, pool.getRemoveCount());

        // release all contexts
        for (int i = 0; i < contexts.length; i++) {
            pool.release(contexts[i]);
        }

        assertEquals("currentSize", contexts.length, pool.getCurrentSize());
        assertEquals("availableCount", contexts.length,
            pool.getAvailableCount());
        assertEquals("createdCount", contexts.length, pool.getCreateCount());
        assertEquals("removedCount", 0, pool.getRemoveCount());

        // change maxSize, which should reduce number available
        int newMaxSize = 3;
        pool.setMaxSize(newMaxSize);

        assertEquals("currentSize", newMaxSize, pool.getCurrentSize());
        assertEquals("availableCount", newMaxSize, pool.getAvailableCount());
        assertEquals("createdCount", contexts.length, pool.getCreateCount());
        assertEquals("removedCount", contexts.length - newMaxSize,
            pool.getRemoveCount());
    }

    /**
     * Starts 50 threads that share one pool, each running random get/release, get/remove and
     * get/discard cycles for one second, then collects their error counts.
     */
    public void testThreadSafety() {
        final int NUM_THREADS = 50;
        final long RUN_DURATION = 1 * 1000;

        DestinyBeanContextPool pool = createDestinyBeanContextPool();

        Thrasher[] thrashers = new Thrasher[NUM_THREADS];

        for (int i = 0; i < thrashers.length; i++) {
            thrashers[i] = new Thrasher(pool, RUN_DURATION);
            thrashers[i].start();
        }

        int totalRunCount = 0;
        int totalErrorCount = 0;

        // join waits at most 30 seconds per thread; the counters are read afterwards, and once a
        // thread has ended Thread.join makes its writes visible to this thread.
        for (int i = 0; i < thrashers.length; i++) {
            thrashers[i].join();
            totalErrorCount += thrashers[i].getErrorCount();
            System.err.println("Thread " + i + " RunCount: "
                + thrashers[i].runCount);
            totalRunCount += thrashers[i].runCount;
        }

        // Assertion failures inside worker threads do not fail this test on their own; they
        // surface only here through the summed error counts.
        assertEquals("should not have any errors", 0, totalErrorCount);
        System.err.println("Total Run Count: " + totalRunCount);
    }

    /**
     * Worker that owns its own Thread and runs pool cycles until a deadline. errorCount and
     * runCount are written only by that thread and read by the test thread after join.
     */
    private static final class Thrasher implements Runnable {
        private long runDuration;
        private Thread thread;
        private int errorCount;
        private int runCount = 0;
        private DestinyBeanContextPool pool = null;

        public Thrasher(DestinyBeanContextPool pool, long runDuration) {
            this.pool = pool;
            this.runDuration = runDuration;
        }

        @Override
        public void run() {
            // The deadline is fixed when the run starts, so each worker runs for runDuration of
            // wall-clock time however many cycles fit into it.
            final long stopTime = System.currentTimeMillis() + runDuration;

            while (System.currentTimeMillis() < stopTime) {
                try {
                    // A value in [0, 3) picks one of three cycles with roughly equal chance: below
                    // 1 release, below 2 remove, otherwise discard.
                    double rand = Math.random() * 3.0;

                    if (rand < 1.0) {
                        doAddAndThenRelease(pool);
                    }
                    else if (rand < 2.0) {
                        doAddAndThenRemove(pool);
                    }
                    else {
                        doAddAndThenDiscard(pool);
                    }
                }
                catch (Throwable th) {
                    // Throwable is caught because JUnit assertion failures are Errors; counting
                    // them keeps the worker looping and reports the failure to the test thread.
                    th.printStackTrace();
                    errorCount += 1;
                }

                // Counted whether the cycle succeeded or failed.
                runCount += 1;
            }
        }

        /**
         * Between get and release this context is held only by this thread, so contains must be
         * false even while other threads release their own contexts.
         */
        private void doAddAndThenRelease(DestinyBeanContextPool pool) {
            BeanContext ctx = pool.get();
            Assert.assertNotNull("should exist", ctx);
            Assert.assertFalse("should not be in the pool", pool.contains(ctx));
            pool.release(ctx);
        }

        /**
         * After remove the context must stay out of the pool, even though other threads are
         * putting their own contexts back at the same time.
         */
        private void doAddAndThenRemove(DestinyBeanContextPool pool) {
            BeanContext ctx = pool.get();
            Assert.assertNotNull("should exist", ctx);
            Assert.assertFalse("should not be in the pool", pool.contains(ctx));
            pool.remove(ctx);
            Assert.assertFalse("should be thrown out", pool.contains(ctx));
        }

        private void doAddAndThenDiscard(DestinyBeanContextPool pool) {
            BeanContext ctx = pool.get();
            Assert.assertNotNull("should exist", ctx);
            Assert.assertFalse("should not be in the pool", pool.contains(ctx));
            pool.discard(ctx);
            Assert.assertFalse("should be thrown out", pool.contains(ctx));
        }

        /**
         * Must be called before join, which waits on the thread created here.
         */
        public void start() {
            thread = new Thread(this);
            thread.start();
        }

        public void join() {
            try {
                // An interrupt while waiting is ignored, and the method returns after 30 seconds
                // even if the worker is still running.
                thread.join(30000);
            }
            catch (InterruptedException ex) {
            }
        }

        public int getErrorCount() {
            return errorCount;
        }
    }

    /**
     * Every test uses this factory, so each pool starts empty with zero counters, wired to
     * MockContainer and building MockBeanContext around MockBean instances; the tests' casts of
     * contexts and instances depend on those classes.
     */
    private DestinyBeanContextPool createDestinyBeanContextPool() {
        DestinyBeanContextPool pool = new DestinyBeanContextPool();
        pool.initialize(new MockContainer(), MockBeanContext.class,
            MockBean.class, -1, -1L);

        return pool;
    }

    /**
     * Installs the mock context manager and a basic console logging setup before running this
     * class under the JUnit text runner.
     */
    public static void main(String[] args) {
        ContextManager.setContextManager_TEST_ONLY(new MockConsortiumContextManager());
        BasicConfigurator.configure();

        String[] testCaseName = { DestinyBeanContextPoolTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    /**
     * A freshly built TestSuite counts zero test cases, so the last part of the condition holds
     * and this class's tests are added whether or not test_type is set.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        if ((testType != null) || (newSuite == null)
                || (newSuite.countTestCases() < 1)) {
            newSuite.addTestSuite(DestinyBeanContextPoolTest.class);
        }

        return newSuite;
    }
}

package com.lanvalix.fsc.jbosshelper.ejb3;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jboss.ejb3.BeanContext;
import org.jboss.ejb3.Container;
import org.jboss.ejb3.Pool;

/**
 * Pool of bean contexts for an EJB3 container. Contexts are created on demand; released ones are kept for reuse
 * up to the maximum size, and any beyond it are destroyed. The maximum is the DESTINY_BEAN_CONTEXT_POOL_IDEAL_SIZE
 * system property when the pool is initialized without one, else 50.
 */
public class DestinyBeanContextPool implements Pool {

    private static final Logger logger = Logger.getLogger(DestinyBeanContextPool.class);

    public static final String PROPERTY_IDEAL_SIZE = "DESTINY_BEAN_CONTEXT_POOL_IDEAL_SIZE";
    private static final int DEFAULT_IDEAL_SIZE = 50;

    private Container container;
    private Class beanContextClass;
    private Class beanClass;
    private int maxSize = DEFAULT_IDEAL_SIZE;

    /** Released contexts waiting to be reused. */
    private final List<BeanContext> available = new ArrayList<BeanContext>();
    private int createCount = 0;
    private int removeCount = 0;

    /** A maxSize of 0 or less takes the default; the timeout is not used. */
    public synchronized void initialize(Container container, Class beanContextClass, Class beanClass,
            int maxSize, long timeout) {
        this.container = container;
        this.beanContextClass = beanContextClass;
        this.beanClass = beanClass;
        this.maxSize = maxSize > 0 ? maxSize : Integer.getInteger(PROPERTY_IDEAL_SIZE, DEFAULT_IDEAL_SIZE);
    }

    /** A released context if there is one, else a new one whose bean was initialized without arguments. */
    public BeanContext get() {
        return get(null, null);
    }

    /** A released context if there is one, else a new one whose bean was initialized with the given arguments. */
    public BeanContext get(Class[] initTypes, Object[] initValues) {
        synchronized (this) {
            if (!available.isEmpty()) {
                return available.remove(available.size() - 1);
            }
            createCount++;
        }
        return create(initTypes, initValues);
    }

    /** Keeps the context for reuse, or destroys it when the pool already holds its maximum. */
    public void release(BeanContext ctx) {
        synchronized (this) {
            if (available.size() < maxSize) {
                available.add(ctx);
                return;
            }
        }
        remove(ctx);
    }

    /** Destroys the context, which leaves the pool. */
    public void remove(BeanContext ctx) {
        synchronized (this) {
            removeFromAvailable(ctx);
            removeCount++;
        }
        destroy(ctx);
    }

    /** Destroys a context that must not be reused, as remove does. */
    public void discard(BeanContext ctx) {
        remove(ctx);
    }

    /** Destroys every released context. */
    public void destroy() {
        for (BeanContext ctx : takeAvailable(0)) {
            destroy(ctx);
        }
    }

    /** Destroys every released context and starts the counts again. */
    public void clear() {
        destroy();
        synchronized (this) {
            createCount = 0;
            removeCount = 0;
        }
    }

    public synchronized boolean contains(BeanContext ctx) {
        for (BeanContext each : available) {
            if (each == ctx) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getAvailableCount() {
        return available.size();
    }

    public synchronized int getCreateCount() {
        return createCount;
    }

    public synchronized int getRemoveCount() {
        return removeCount;
    }

    /** Contexts created and not yet destroyed, in use or released. */
    public synchronized int getCurrentSize() {
        return createCount - removeCount;
    }

    public synchronized int getMaxSize() {
        return maxSize;
    }

    /** A smaller maximum destroys the released contexts beyond it. */
    public void setMaxSize(int maxSize) {
        List<BeanContext> extra;
        synchronized (this) {
            this.maxSize = maxSize;
            extra = takeAvailable(maxSize);
        }
        for (BeanContext ctx : extra) {
            destroy(ctx);
        }
    }

    /** Takes the released contexts beyond the first keep out of the pool, counting them as removed. */
    private synchronized List<BeanContext> takeAvailable(int keep) {
        List<BeanContext> taken = new ArrayList<BeanContext>();
        while (available.size() > keep) {
            taken.add(available.remove(available.size() - 1));
        }
        removeCount += taken.size();
        return taken;
    }

    private void removeFromAvailable(BeanContext ctx) {
        for (int i = 0; i < available.size(); i++) {
            if (available.get(i) == ctx) {
                available.remove(i);
                return;
            }
        }
    }

    private BeanContext create(Class[] initTypes, Object[] initValues) {
        try {
            BeanContext ctx = (BeanContext) beanContextClass.newInstance();
            ctx.setContainer(container);
            Object bean = container.construct();
            ctx.setInstance(bean);
            if (initTypes == null) {
                container.invokeInit(bean);
            }
            else {
                container.invokeInit(bean, initTypes, initValues);
            }
            container.invokePostConstruct(ctx);
            return ctx;
        }
        catch (InstantiationException ex) {
            throw new RuntimeException("Unable to create bean context " + beanContextClass.getName(), ex);
        }
        catch (IllegalAccessException ex) {
            throw new RuntimeException("Unable to create bean context " + beanContextClass.getName(), ex);
        }
    }

    private void destroy(BeanContext ctx) {
        try {
            container.invokePreDestroy(ctx);
        }
        catch (RuntimeException ex) {
            logger.warn("Error destroying bean of " + (beanClass == null ? "?" : beanClass.getName()), ex);
        }
        finally {
            ctx.remove();
        }
    }
}

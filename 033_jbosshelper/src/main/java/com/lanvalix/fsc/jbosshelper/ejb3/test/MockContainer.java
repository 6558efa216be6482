/*
 * Test Container that builds MockBean instances and drives their lifecycle by reflection.
 * construct hands out a fresh bean, invokeInit calls an initialize method on it, and
 * invokePreDestroy marks the instance held by a BeanContext as destroyed. Every other getter
 * returns null or false and the remaining lifecycle hooks do nothing, so code that needs those
 * services cannot run against it.
 */
package com.lanvalix.fsc.jbosshelper.ejb3.test;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.ejb.TimerService;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.jboss.ejb3.BeanContext;
import org.jboss.ejb3.Container;
import org.jboss.ejb3.DependencyPolicy;
import org.jboss.ejb3.Pool;
import org.jboss.ejb3.statistics.InvocationStatistics;

public class MockContainer implements Container {

    /**
     * Each call returns a new, uninitialized MockBean; no instance is reused.
     */
    public Object construct() {
        return new MockBean();
    }

    public void create() throws Exception {
    }

    public void destroy() throws Exception {
    }

    public Class getBeanClass() {
        return null;
    }

    public DependencyPolicy getDependencyPolicy() {
        return null;
    }

    public String getEjbName() {
        return null;
    }

    public Context getEnc() {
        return null;
    }

    public InitialContext getInitialContext() {
        return null;
    }

    public Hashtable getInitialContextProperties() {
        return null;
    }

    public InvocationStatistics getInvokeStats() {
        return null;
    }

    public ObjectName getObjectName() {
        return null;
    }

    public Pool getPool() {
        return null;
    }

    public TimerService getTimerService() {
        return null;
    }

    public TimerService getTimerService(Object key) {
        return null;
    }

    /**
     * Looks up a public no-argument initialize; a missing method or a thrown exception is only
     * printed, so the bean silently stays uninitialized.
     */
    public void invokeInit(Object obj) {
        try {
            Class clazz = obj.getClass();
            Method method = clazz.getMethod("initialize");
            method.invoke(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * argTypes must equal the declared parameter types exactly; for example {boolean.class} with
     * {Boolean.TRUE} reaches initialize(boolean) and sets both flags on a MockBean.
     */
    public void invokeInit(Object obj, Class[] argTypes, Object[] argValues) {
        try {
            Class clazz = obj.getClass();
            Method method = clazz.getMethod("initialize", argTypes);
            method.invoke(obj, argValues);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    

    public void invokePostActivate(BeanContext ctx) {
    }

    public void invokePostConstruct(BeanContext ctx) {
    }

    /**
     * The context's instance must be a MockBean, otherwise the cast throws ClassCastException;
     * with MockBeanContext it is whatever setInstance stored.
     */
    public void invokePreDestroy(BeanContext ctx) {
        ((MockBean) ctx.getInstance()).setDestroyed( true );
    }

    public void invokePrePassivate(BeanContext ctx) {
    }

    public boolean isClustered() {
        return false;
    }

    public void processMetadata(DependencyPolicy policy) {
    }

    public void start() throws Exception {
    }

    public void stop() throws Exception {
    }

}

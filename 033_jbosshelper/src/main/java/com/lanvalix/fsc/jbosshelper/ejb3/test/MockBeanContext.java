/*
 * Test BeanContext that only carries a bean instance: setInstance stores it and getInstance
 * returns it, while every other accessor returns null and the container and lifecycle methods do
 * nothing.
 */
package com.lanvalix.fsc.jbosshelper.ejb3.test;

import javax.ejb.EJBContext;

import org.jboss.aop.metadata.SimpleMetaData;
import org.jboss.ejb3.BeanContext;
import org.jboss.ejb3.Container;
import org.jboss.ejb3.interceptor.InterceptorInfo;

public class MockBeanContext implements BeanContext {

    /**
     * Starts null, so getInstance returns null until setInstance runs;
     * MockContainer.invokePreDestroy casts this value to MockBean.
     */
    private Object instance = null;
    
    public Container getContainer() {
        return null;
    }

    public EJBContext getEJBContext() {
        return null;
    }

    public Object getInstance() {
        return instance;
    }

    public Object[] getInterceptorInstances(InterceptorInfo[] interceptors) {
        return null;
    }

    public Object getInvokedMethodKey() {
        return null;
    }

    public SimpleMetaData getMetaData() {
        return null;
    }

    public void initialiseInterceptorInstances() {
    }

    public void remove() {
    }

    public void setContainer(Container container) {
    }

    public void setInstance(Object instance) {
        this.instance = instance;
    }

}

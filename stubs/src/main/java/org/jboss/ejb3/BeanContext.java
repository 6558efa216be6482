// Stand-in for org.jboss.ejb3.BeanContext of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3;

import javax.ejb.EJBContext;

import org.jboss.aop.metadata.SimpleMetaData;
import org.jboss.ejb3.interceptor.InterceptorInfo;

/**
 * The container's handle on one bean instance.
 */
public interface BeanContext
{
    Object getInstance();

    void setInstance(Object instance);

    Container getContainer();

    void setContainer(Container container);

    EJBContext getEJBContext();

    SimpleMetaData getMetaData();

    Object[] getInterceptorInstances(InterceptorInfo[] interceptors);

    void initialiseInterceptorInstances();

    Object getInvokedMethodKey();

    void remove();
}

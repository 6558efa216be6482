// Stand-in for the remoting invoker of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3;

import java.rmi.Remote;

import org.jboss.aop.metadata.SimpleMetaData;

/**
 * The server's end of the remote proxies that SessionBeanContainer.bindRemote binds: runs a call of a remote
 * client on the bean, with the metadata that the client's interceptors gave the call.
 */
public interface RemoteBeanInvoker extends Remote
{
    /**
     * @param session the remote session of a stateful bean (a new one is made on its first call), else null
     */
    Object invoke(String beanClass, String session, String method, Class<?>[] parameterTypes, Object[] args, SimpleMetaData metaData)
        throws Exception;
}

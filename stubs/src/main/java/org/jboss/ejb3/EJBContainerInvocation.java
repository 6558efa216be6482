// Stand-in for org.jboss.ejb3.EJBContainerInvocation of the JBoss 4.2 EJB3 core (jboss-ejb3.jar), which is not on Maven Central.
package org.jboss.ejb3;

import java.lang.reflect.Method;

import org.jboss.aop.Advisor;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.MethodInvocation;

/**
 * A call on an EJB3 bean as the container's interceptors see it; getActualMethod() names the bean method.
 */
public class EJBContainerInvocation extends MethodInvocation
{
    public EJBContainerInvocation(Interceptor[] interceptors, long methodHash, Method advisedMethod,
            Method unadvisedMethod, Advisor advisor)
    {
        super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }
}

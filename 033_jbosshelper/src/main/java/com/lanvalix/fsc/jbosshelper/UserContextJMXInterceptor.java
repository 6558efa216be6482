package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.common.consortium.UserContext;

import org.jboss.mx.interceptor.AbstractInterceptor;
import org.jboss.mx.interceptor.Interceptor;
import org.jboss.mx.server.Invocation;

/**
 * The UserContext is a thread local variable. For an MBean "invoke" operation, this interceptor
 * takes the UserContext carried by the wrapped invocation (or creates one if none is carried),
 * sets it as the thread's UserContext for the rest of the interceptor chain, and restores the
 * previous UserContext afterwards.
 */
public class UserContextJMXInterceptor extends AbstractInterceptor
{

  public Object invoke(Invocation invocation) throws Throwable
  {
    Object result = null;

    // Save the current data to restore later.
    UserContext prevContext = UserContext.getMyThreadUserContext();

    try
    {
      org.jboss.invocation.Invocation inv = getInvocationFromInvokeOperation(invocation);
      if (inv != null)
      {
        UserContext currentContext = (UserContext) inv.getValue(UserContext.class.getName());
        if (currentContext == null)
        {
          //The invocation carries no user context, so create one.
          currentContext = UserContext.createUserContext();
        }
        // Only set for an "invoke" operation that carries a JBoss invocation; any other MBean
        // operation runs with the thread's existing context.
        UserContext.setMyThreadUserContext(currentContext);
      }
      Interceptor i = invocation.nextInterceptor();
      result = i.invoke(invocation);
    } finally
    {
      // Runs even when a later interceptor throws, so the thread never keeps this call's context
      // after returning.
      UserContext.setMyThreadUserContext(prevContext);
    }
    return result;
  }

  private static org.jboss.invocation.Invocation getInvocationFromInvokeOperation(Invocation invocation)
  {
    org.jboss.invocation.Invocation result = null;

    if (invocation.getType() == "invoke")
    {
      String opName = invocation.getName();
      if (opName.equals("invoke"))
      {
        Object[] args = invocation.getArgs();
        // The first argument of an "invoke" operation is taken to be the wrapped JBoss invocation;
        // any other argument type fails the cast.
        result = (org.jboss.invocation.Invocation) args[0];
      }
    }

    return result;
  }
}

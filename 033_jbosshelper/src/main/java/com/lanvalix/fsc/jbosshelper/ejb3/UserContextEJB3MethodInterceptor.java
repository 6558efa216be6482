/*
 * Runs each call on a ContextAware target under the district context that the target names. It
 * asks the target for getContextName and switches the thread's UserContext only if that name
 * differs. It then invokes the chain and puts the original DistrictContext back in a finally
 * block. It needs the thread to already hold a UserContext that has a DistrictContext.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.ContextAware;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;

public final class UserContextEJB3MethodInterceptor implements Interceptor {

  public String getName() {
    return "UserContextEBJ3MethodInterceptor";
  }

  public Object invoke(Invocation invocation) throws Throwable {
    
    // Calls to getContextName itself pass straight through without any context switching.
    if( "getContextName" == ((MethodInvocation) invocation).getMethod().getName() ) {
      return invocation.invokeNext();
    }

    ContextAware obj = (ContextAware) invocation.getTargetObject();
    String contextName = obj.getContextName();
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext originalDistrictContext = userContext.getDistrictContext();
    
    // Switch only when the target names a context different from the current one; restore it afterwards.
    boolean needToSwitchContext = contextName != null && contextName.equals(originalDistrictContext.getContextName()) == false;
    try {
      if (needToSwitchContext) {
        userContext.setContextName(contextName);
      }
  
      return invocation.invokeNext();
    }
    finally {
      if (needToSwitchContext) {
        userContext.setDistrictContext(originalDistrictContext);
      }
    }
  }

}

/*
 * Client-side proxy interceptor that puts the calling thread's UserContext on every invocation,
 * under the UserContext class name where UserContextContainerInterceptor reads it, then continues
 * the chain.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.common.consortium.UserContext;

import org.jboss.invocation.Invocation;
import org.jboss.proxy.Interceptor;

public class UserContextClientInterceptor extends Interceptor {
   public Object invoke(Invocation invocation) throws Throwable {
      invocation.setValue(UserContext.class.getName(),
            UserContext.getMyThreadUserContext());
      return getNext().invoke(invocation);
   }
}

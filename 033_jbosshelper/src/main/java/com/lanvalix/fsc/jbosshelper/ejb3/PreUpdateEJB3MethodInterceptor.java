/*
 * Around-interceptor that stops a ConsortiumEntity target from re-entering the intercepted call
 * while it is already inside it, using the entity's preUpdateInvoking flag. Other targets pass
 * straight through.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;

public final class PreUpdateEJB3MethodInterceptor implements Interceptor {
  @Override
  public Object invoke(Invocation invocation) throws Throwable {
    Object result = null;

    Object target = invocation.getTargetObject();
    if (target instanceof ConsortiumEntity) {
      ConsortiumEntity ce = (ConsortiumEntity)target;
      // A nested call on an entity that is already invoking skips invokeNext and returns null.
      if (!ce.isPreUpdateInvoking()) {
        try {
          ce.setPreUpdateInvoking(true);
          result = invocation.invokeNext();
        } finally {
          ce.setPreUpdateInvoking(false);
        }
      }
    } else {
      result = invocation.invokeNext();
    }
    return result;
  }

  @Override
  public String getName() {
    return "PreUpdateEBJ3MethodInterceptor";
  }
}

/*
 * Wraps another javassist MethodHandler so that each call on a proxy first adopts the proxy's own
 * context name in the thread's user context. It then delegates to the wrapped handler.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.lang.reflect.Method;

import javassist.util.proxy.MethodHandler;

/**
 * Hibernate Proxy Handler
 * 
 */
public class DestinyHibernateProxy implements javassist.util.proxy.MethodHandler {
  private MethodHandler handler = null;

  public DestinyHibernateProxy(MethodHandler handler) {
    this.handler = handler;
  }

  @SuppressWarnings("unchecked")
  public Object invoke(Object proxy, Method thisMethod, Method proceed, Object[] args) throws Throwable {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext districtContext = userContext.getDistrictContext();
    Object result = null;
    try {
      // For a proxy that is not a ConsortiumEntity, or one with a null context name, the thread's
      // context name stays unchanged.
      if (proxy instanceof ConsortiumEntity) {
        String contextName = ((ConsortiumEntity)proxy).getContextName();
        if (contextName != null) {
          userContext.setContextName(contextName);
        }
      }
      result = handler.invoke(proxy, thisMethod, proceed, args);
    } finally {
      userContext.setDistrictContext(districtContext);
    }

    return result;
  }
}

/*
 * Copies the calling thread's UserContext into each outgoing invocation's metadata, then continues
 * the chain. The server interceptor reads it back under the same USER_CONTEXT_NAME key pair.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.Serializable;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;

public final class UserContextEJB3ClientInterceptor implements Interceptor, Serializable {

  private static final long serialVersionUID = 1l;
  
  public static final String ATTRIBUTE_CONTEXT_NAME = "USER_CONTEXT_NAME";
  
  public static final UserContextEJB3ClientInterceptor singleton = new UserContextEJB3ClientInterceptor();
  
  public Object invoke(Invocation invocation) throws Throwable {
    // Carry the calling thread's user context along with the EJB call in the invocation metadata.
    invocation.getMetaData().addMetaData(ATTRIBUTE_CONTEXT_NAME, ATTRIBUTE_CONTEXT_NAME, UserContext.getMyThreadUserContext());
    return invocation.invokeNext();
  }

  /**
   * Java serialization calls this after deserializing, so every deserialized copy is replaced by
   * the shared singleton instance.
   */
  Object readResolve() {
    return singleton;
  }
  
  public String getName() {
    return "UserContextEBJ3ClientInterceptor";
  }
}

/*
 * Installs the UserContext carried in the invocation metadata as the thread's context for the
 * call, then hands control through invokeNext and invokeWithSynchronization. A metadata marker
 * identifies the outermost pass, and only that pass calls the static exception handler. Methods
 * that SyncMetaData marks as synchronized run while holding a lock keyed by one of their
 * arguments.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.jbosshelper.UserContextContainerInterceptor;
import com.lanvalix.fsc.jbosshelper.sync.SyncManager;
import com.lanvalix.fsc.jbosshelper.sync.SyncMetaData;

import java.lang.reflect.Method;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.logging.Logger;

public class UserContextEJB3ServerInterceptor implements Interceptor {

	private static Logger logger = Logger.getLogger(UserContextEJB3ServerInterceptor.class);
	
  public String getName() {
    return "UserContextEJB3ServerIntercepator";
  }
      
  /**
   * A marker key: if it is present, an outer pass through invokeNext on this same invocation is
   * already in progress.
   */
  private static String ROOT_INVOCATION_KEY = "_RIK";
  
  /**
   * Shared by all instances and set through setExceptionHandler. While it is null, exceptions are
   * only rethrown.
   */
  private static UserContextContainerInterceptor.ContainerExceptionHandler exceptionHandler = null;
  
  /**
   * Place the UserContext from the invocation metadata into the thread's UserContext for the duration of the call.
   */
  public Object invoke(Invocation invocation) throws Throwable {
    Object obj = null;

    // If the invocation carries a UserContext, use it for this call; otherwise simply invoke the method.
    UserContext userContext = (UserContext) invocation.getMetaData("USER_CONTEXT_NAME", "USER_CONTEXT_NAME");
    if (userContext != null) {
      // The caller's context and its district are captured first, so the finally block can restore
      // both even when the call throws.
      UserContext prevUserContext = UserContext.getMyThreadUserContext();
      DistrictContext prevDistrictContext = prevUserContext.getDistrictContext();
      try {
        UserContext.setMyThreadUserContext(userContext);
  
        obj = invokeNext(invocation);
      }
      finally {
        prevUserContext.setDistrictContext(prevDistrictContext);
        UserContext.setMyThreadUserContext(prevUserContext);
      }
    }
    else {
      obj = invokeNext(invocation);
    }
    
    return obj;
  }
  
  /**
   * This is where the call on the invocation chain takes place.
   */
  private Object invokeNext(Invocation invocation) throws Throwable {
    Object obj = null;
    boolean isRootInvocation = false;
    // Only the pass that finds no marker is the root. It adds the marker, and it alone removes it.
    isRootInvocation = invocation.getMetaData(ROOT_INVOCATION_KEY, ROOT_INVOCATION_KEY) == null;
    try {
      if (isRootInvocation) {
        invocation.getMetaData().addMetaData(ROOT_INVOCATION_KEY, ROOT_INVOCATION_KEY, "");
      }
      obj = invokeWithSynchronization( (MethodInvocation)invocation);
    }
    catch (Exception ex) {
      // Only Exceptions reach the handler, and only at the root, so a failure that passes through
      // nested passes is handled once. It is always rethrown.
      if (isRootInvocation && exceptionHandler != null) {
        exceptionHandler.handleException(ex);
      }
      throw ex;
    }
    finally {
      if (isRootInvocation) {
        invocation.getMetaData().removeMetaData(ROOT_INVOCATION_KEY, ROOT_INVOCATION_KEY);
      }
    }
    
    return obj;
  }
  
  
  /**
   * Get the synchronized status and use the synch lock for proper synchronization.
   */
  static Object invokeWithSynchronization(MethodInvocation invocation) throws Throwable {
      
    Object result = null;
    boolean wasInvoked = false;
    SyncManager manager = SyncManager.getSyncManager();
    Method method = invocation.getActualMethod();
    SyncMetaData syncMetaData = manager.buildSyncMetaData(method);
    if (syncMetaData != null && syncMetaData.isSynchronized()) {
      Object lockToken = getLockToken(invocation, syncMetaData.getParamIndex());
      try {
        manager.acquireSync(lockToken, syncMetaData.isCompareByValue(), syncMetaData.getLockWaitTimeoutMillis(),syncMetaData.getLockHoldTimeoutMillis());
        // This is set before invoking, so a synchronized call that returns null or throws never
        // runs a second time through the unlocked path below.
        wasInvoked = true;
        result = invocation.invokeNext();
      }
      finally {
        // Released with the same token and comparison mode used to acquire it, whether the call
        // returns or throws.
        manager.releaseSync(lockToken, syncMetaData.isCompareByValue());
      }
    }
    
    if (! wasInvoked) {
      result = invocation.invokeNext();
    }
    return result;
  }
  
  /**
   * Locate and return the required lock token passed into the method call.
   */
  static Object getLockToken(MethodInvocation invocation, int paramIndex) {
    Object[] args = invocation.getArguments();
    // paramIndex must lie within the argument array, or an ArrayIndexOutOfBoundsException is
    // thrown. For example, index 0 makes the method's first argument the token.
    return args[paramIndex];

  }
  
  /**
   * Once set, the exception handler is used for all exceptions up the call stack thru this filter.
   */
  public static void setExceptionHandler(UserContextContainerInterceptor.ContainerExceptionHandler exceptionHandler) {
    UserContextEJB3ServerInterceptor.exceptionHandler = exceptionHandler;
  }
  
}

/*
 * Server-side interceptor that sets the thread's UserContext for the invoked method, switches its
 * district to the entity's database when the id is a DestinyEntityPrimaryKey, runs the rest of the
 * chain, then restores the previous UserContext and its district. A marker in the transient
 * payload tells the outermost pass for an Invocation apart from later passes over the same object.
 * Only the outermost pass gives exceptions to the handler. Home and bean calls share the same
 * two-argument invoke.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.HashMap;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.jboss.invocation.MarshalledInvocation;

/**
 * Add invocation context to the target client user context for the invoked
 * method. After invocation, restore the caller UserContext.
 * <p>
 */
public class UserContextContainerInterceptor extends AbstractInterceptor {

  /**
   * Static, so one handler is shared by every instance. Null means exceptions are only rethrown.
   */
  private static ContainerExceptionHandler exceptionHandler = null;

  public Object invoke(Invocation invocation) throws Exception {
    return this.invoke(invocation, false);
  }

  public Object invokeHome(Invocation mi) throws Exception {
    return this.invoke(mi, true);
  }

  private static String ROOT_INVOCATION_KEY = UserContextContainerInterceptor.class
      .getName()
      + ".ROOT_INVOCATION_KEY";

  public Object invoke(Invocation invocation, boolean invokeHome)
      throws Exception {

    UserContext prevUserContext = UserContext.getMyThreadUserContext();
    // The district is saved separately because the switch below changes currentContext, which for
    // local calls is the same object as prevUserContext.
    DistrictContext prevDistrictContext = prevUserContext.getDistrictContext();
    UserContext currentContext = null;

    Object result = null;

    if (invocation.transient_payload == null) {
      invocation.transient_payload = new HashMap();
    }
    // Only whether the key is present matters, not its value. A second pass over the same
    // Invocation sees the key and is not treated as the root.
    boolean isRootInvocation = !invocation.transient_payload
        .containsKey(ROOT_INVOCATION_KEY);
    try {
      if (isRootInvocation) {
        invocation.transient_payload.put(ROOT_INVOCATION_KEY, "");
      }
      // Only marshalled (remote) invocations carry the client's context. Local calls keep the
      // thread's current one.
      if (invocation instanceof MarshalledInvocation) {
        // Only set user context when it is from a remote caller
        // Retrieve UserContext from payload map
        currentContext = (UserContext) invocation.getValue(UserContext.class
            .getName());
        // If for some reason there's no context in the payload, then create one
        if (currentContext == null) {
          currentContext = UserContext.createUserContext();
        }

        // Assign this UserContext to current thread
        UserContext.setMyThreadUserContext(currentContext);
      } else {
        currentContext = prevUserContext;
      }

      Object id = invocation.getId();
      if (id instanceof DestinyEntityPrimaryKey) {
        DestinyEntityPrimaryKey primaryKey = (DestinyEntityPrimaryKey) id;

        String entityDatabase = primaryKey.getDatabaseName();
        // A case-insensitive match leaves the district alone. Otherwise the district is switched
        // on currentContext itself, which is why the finally block puts the saved district back.
        if (!(entityDatabase.equalsIgnoreCase(currentContext.getDbName()))) {
          DistrictContext dc = ContextManager.getContextManager()
              .getDistrictContextFromDatabaseName(entityDatabase);
          currentContext.setDistrictContext(dc);
        }
      }

      // Invoke it
      result = invokeHome ? getNext().invokeHome(invocation) : getNext()
          .invoke(invocation);

    } catch (Exception ex) {
      // The handler sees each exception once, at the root. The exception is then rethrown
      // unchanged.
      if(isRootInvocation && exceptionHandler != null) {
        exceptionHandler.handleException(ex);
      }
      throw ex;
    } finally {
      if (isRootInvocation) {
        // Removing the marker lets a reused Invocation count as a root again.
        invocation.transient_payload.remove(ROOT_INVOCATION_KEY);
      }

      // Restore old context
      prevUserContext.setDistrictContext(prevDistrictContext);
      // Runs even after an exception, so the caller's thread never keeps the callee's context.
      UserContext.setMyThreadUserContext(prevUserContext);
    }

    return result;
  }

  public static ContainerExceptionHandler getExceptionHandler() {
    return exceptionHandler;
  }

  /**
   * Static setter: the new handler takes effect for every instance at once.
   */
  public static void setExceptionHandler(
      ContainerExceptionHandler exceptionHandler) {
    UserContextContainerInterceptor.exceptionHandler = exceptionHandler;
  }

  public static interface ContainerExceptionHandler {
    public void handleException(Exception ex);
  }
}

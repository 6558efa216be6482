package com.lanvalix.fsc.jbosshelper.consortium;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.SingletonContextData;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.jbosshelper.jmx.DynamicJMXWrapper;

import java.lang.reflect.Method;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * Acts as a dynamic JMX wrapper for context-specific MBeans. This will ensure that all invocations of
 * context-specific JMX methods are done in the context of the specific district that the MBean resides on.
 * 
 */
public class ContextSpecificJMXWrapper extends DynamicJMXWrapper implements SingletonContextData
{

  /**
   * The district that every wrapped call runs in, fixed at construction.
   */
  protected final DistrictContext districtContext;

  /**
   * @param districtContext
   *          The context that operations invoked on this MBean will be performed in.
   * @param wrappedObject
   *          The MBean that this object is wrapper for.
   * @throws MBeanException
   *           If wrapping the object fails.
   */
  public ContextSpecificJMXWrapper(DistrictContext districtContext, Object wrappedObject) throws MBeanException
  {
    // Resolves to this class's own nested AnnotationLimiter, so only methods annotated with
    // ContextSpecificMethod are exposed.
    super(wrappedObject, new AnnotationLimiter());

    this.districtContext = districtContext;
  }

  /**
   * A MethodLimiter implementation that limits JMX methods to only those methods that are annotated with
   * ContextSpecificMethod.
   * 
   */
  static class AnnotationLimiter implements MethodLimiter
  {

    /**
     * Excluded methods are all those methods that are NOT marked with the ContextSpecificMethod annotation.
     */
    @Override
    public boolean excludeMethod(Method method)
    {
      return !method.isAnnotationPresent(ContextSpecificMethod.class);
    }

  }

  /**
   * @see DynamicJMXWrapper#getAttribute(String)
   */
  @Override
  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException
  {
    // The thread's district and mode are captured before anything changes so that finally can put
    // both back. Otherwise later work on this thread would keep running in this MBean's district.
    UserContext threadContext = UserContext.getMyThreadUserContext();
    DistrictContext originalContext = threadContext.getDistrictContext();
    boolean originalContextSpecific = isContextSpecificInvocation();

    try
    {
      // Both the mode flag and the district are switched before delegating, so the wrapped method
      // sees this MBean's district.
      setContextSpecificInvocation(true);
      threadContext.setDistrictContext(districtContext);
      return super.getAttribute(attribute);

    }
    finally
    {
      setContextSpecificInvocation(originalContextSpecific);
      threadContext.setDistrictContext(originalContext);
    }
  }

  /**
   * @see DynamicJMXWrapper#setAttribute(Attribute)
   */
  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
      MBeanException, ReflectionException
  {
    UserContext threadContext = UserContext.getMyThreadUserContext();
    DistrictContext originalContext = threadContext.getDistrictContext();
    boolean originalContextSpecific = isContextSpecificInvocation();

    try
    {
      setContextSpecificInvocation(true);
      threadContext.setDistrictContext(districtContext);
      super.setAttribute(attribute);

    }
    finally
    {
      setContextSpecificInvocation(originalContextSpecific);
      threadContext.setDistrictContext(originalContext);
    }

  }

  /**
   * @see DynamicJMXWrapper#invoke(String, Object[], String[])
   */
  @Override
  public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException
  {
    UserContext threadContext = UserContext.getMyThreadUserContext();
    DistrictContext originalContext = threadContext.getDistrictContext();
    boolean originalContextSpecific = isContextSpecificInvocation();

    try
    {
      setContextSpecificInvocation(true);
      threadContext.setDistrictContext(districtContext);
      return super.invoke(actionName, params, signature);

    }
    finally
    {
      setContextSpecificInvocation(originalContextSpecific);
      threadContext.setDistrictContext(originalContext);
    }
  }

  /**
   * Key for the flag in the thread's UserContext object map. It is qualified with the class name
   * so it cannot clash with other entries.
   */
  private static final String CONTEXT_SPECIFIC_CALL = ContextSpecificJMXWrapper.class.getName()
      + ".CONTEXT_SPECIFIC_CALL";

  public static void setContextSpecificInvocation(boolean onOff)
  {
    // An explicit Boolean is stored for both states; false overwrites the key rather than removing
    // it.
    UserContext.putMyObject(CONTEXT_SPECIFIC_CALL, onOff ? Boolean.TRUE : Boolean.FALSE);
  }

  public static boolean isContextSpecificInvocation()
  {
    Boolean value = (Boolean) UserContext.getMyObject(CONTEXT_SPECIFIC_CALL);
    // An unset flag reads as false, which means consortium-specific by default.
    return value == null ? false : value.booleanValue();
  }

}

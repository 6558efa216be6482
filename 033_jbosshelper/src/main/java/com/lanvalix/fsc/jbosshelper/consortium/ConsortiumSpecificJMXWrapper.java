package com.lanvalix.fsc.jbosshelper.consortium;

import com.lanvalix.fsc.common.consortium.SingletonContextData;
import com.lanvalix.fsc.jbosshelper.jmx.DynamicJMXWrapper;

import java.lang.reflect.Method;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * A dynamic JMX wrapper for JMX methods which are marked with the ConsortiumSpecificMethod annotation to be ignored
 * during context specific invocation.
 * 
 */
public class ConsortiumSpecificJMXWrapper extends DynamicJMXWrapper implements SingletonContextData
{

  /**
   * A MethodLimiter implementation that limits JMX methods to only those methods that are annotated with
   * ConsortiumSpecificMethod.
   * 
   */
  static class AnnotationLimiter implements MethodLimiter
  {

    /**
     * Excluded methods are all those methods that are NOT marked with the ConsortiumSpecificMethod annotation.
     */
    @Override
    public boolean excludeMethod(Method method)
    {
      return !method.isAnnotationPresent(ConsortiumSpecificMethod.class);
    }

  }

  /**
   * Only the mode flag is switched; the thread's district context stays as the caller set it.
   */
  public ConsortiumSpecificJMXWrapper(Object wrappedObject) throws MBeanException
  {
    super(wrappedObject, new AnnotationLimiter());
  }

  /**
   * There is no separate flag: consortium-specific is the negation of the context-specific thread
   * flag. An unset flag therefore counts as consortium-specific.
   */
  public static boolean isConsortiumSpecificInvocation()
  {
    return !ContextSpecificJMXWrapper.isContextSpecificInvocation();
  }

  /**
   * Writes the shared flag inverted, so passing true turns context-specific mode off.
   */
  public static void setConsortiumSpecificInvocation(boolean onOff)
  {
    ContextSpecificJMXWrapper.setContextSpecificInvocation(!onOff);
  }

  /**
   * Reads the attribute as a consortium specific invocation.
   * 
   * @see DynamicJMXWrapper#getAttribute(String)
   */
  @Override
  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException
  {
    // The caller's mode is saved and restored in finally. A call made from inside a
    // context-specific invocation goes back to that mode even if the wrapped call throws.
    boolean originalContextSpecific = isConsortiumSpecificInvocation();
    try
    {
      setConsortiumSpecificInvocation(true);
      return super.getAttribute(attribute);
    }
    finally
    {
      setConsortiumSpecificInvocation(originalContextSpecific);
    }
  }

  /**
   * Sets the attribute as a consortium specific invocation.
   * 
   * @see DynamicJMXWrapper#setAttribute(Attribute)
   */
  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
      MBeanException, ReflectionException
  {
    boolean originalContextSpecific = isConsortiumSpecificInvocation();
    try
    {
      setConsortiumSpecificInvocation(true);
      super.setAttribute(attribute);
    }
    finally
    {
      setConsortiumSpecificInvocation(originalContextSpecific);
    }
  }

  /**
   * Invokes the operation as a consortium specific invocation.
   * 
   * @see DynamicJMXWrapper#invoke(String, Object[], String[])
   */
  @Override
  public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException
  {
    boolean originalContextSpecific = isConsortiumSpecificInvocation();
    try
    {
      setConsortiumSpecificInvocation(true);
      return super.invoke(actionName, params, signature);
    }
    finally
    {
      setConsortiumSpecificInvocation(originalContextSpecific);
    }
  }

}

/*
 * Forwards joblet requests as JMX operations on one MBean, `Destiny:service=JobService`, in the
 * JBoss MBean server. `ejbCreate` locates the server and builds that name once, and every business
 * method then reads those two fields, so it depends on the container running the post-construct
 * step first. Each call sends the joblet's class name as a String rather than the Class itself,
 * and every JMException is rethrown as a BaseException. The test-run methods differ in two ways:
 * one resolves a class name to a Class first, and the other invokes a child name derived from the
 * service name.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextManager;

import javax.annotation.PostConstruct;
import javax.ejb.CreateException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.management.JMException;

/**
 * SUPPORTS lets each call join the caller's transaction if there is one, and run without a
 * transaction otherwise.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class ChurchillJobletHelperBean extends SessionBase implements ChurchillJobletHelper, ChurchillJobletHelperLocal
{
   // ****************************************************************
   // Instance variables
   // ****************************************************************
   private javax.management.MBeanServer server = null;
   /**
    * Both fields are null until ejbCreate fills them, and are only read after that.
    */
   private javax.management.ObjectName objectName = null;
   private static final DestinyLogger logger = 
      new DestinyLogger("ChurchillJobletHelper", ChurchillJobletHelperBean.class);
   
   // ****************************************************************
   // Public methods
   // ****************************************************************
   public void registerJoblet(Class jobletClass, int intervalSeconds)
      throws BaseException
   {
      try
      {
         // The signature array must match the MBean operation's parameter types. The interval is
         // boxed to an Integer but declared as "int", so it matches an operation that takes a
         // primitive int.
         server.invoke(objectName, "registerJoblet",
            new Object[] { jobletClass.getName(), new Integer(intervalSeconds) },
            new String[] { String.class.getName(), int.class.getName() });
      }
      catch (JMException ex)
      {
         throw new BaseException("Error in ChurchillJobletBean", ex);
      }
   }
   public void unregisterJoblet(Class jobletClass)
      throws BaseException
   {
      try
      {
         server.invoke(objectName, "unregisterJoblet",
            new Object[] { jobletClass.getName() },
            new String[] { String.class.getName() });
      }
      catch (JMException ex)
      {
         throw new BaseException("Error in ChurchillJobletBean", ex);
      }
   }
   public void enableJobletForMyContext(Class jobletClass)
      throws BaseException
   {
      try
      {
         // This calls the same operation as disableJobletForMyContext, with TRUE instead of FALSE.
         // Its return value is ignored here.
         server.invoke(objectName, "setJobletEnabledForMyContext",
            new Object[] { jobletClass.getName(),Boolean.TRUE },
            new String[] { String.class.getName(), boolean.class.getName() });
      }
      catch (JMException ex)
      {
         throw new BaseException("Error in ChurchillJobletBean", ex);
      }
   }
   
   public boolean isJobletRunningInMyContext(Class jobletClass)
      throws BaseException
   {
      try
      {
         boolean result = false;
         Object retVal =
            server.invoke(objectName, "isJobletRunning",
            new Object[] { jobletClass.getName() },
            new String[] { String.class.getName() });
         // A null result from the operation is reported as not running.
         if (null != retVal)
         {
            // The operation's result is expected to be a Boolean.
            Boolean b = (Boolean)retVal;
            result = b.booleanValue();
         }
         return result; 
      }
      catch (JMException ex)
      {
         throw new BaseException("Error in ChurchillJobletBean", ex);
      }
   }
   public boolean disableJobletForMyContext(Class jobletClass)
      throws BaseException
   {
      try
      {
         boolean oldValue = false;
         // A null result is folded into false, so callers always get a primitive answer.
         Boolean retValue = (Boolean)server.invoke(objectName, "setJobletEnabledForMyContext",
            new Object[] { jobletClass.getName(),Boolean.FALSE },
            new String[] { String.class.getName(), boolean.class.getName() });
         // Calculate the old value for return
         oldValue = ((retValue != null) && retValue.booleanValue());
         return oldValue;
      }
      catch (JMException ex)
      {
         throw new BaseException("Error in ChurchillJobletBean", ex);
      }
   }
   public void runJobletNowForTest(String jobletClassName)
      throws BaseException
   {
      try
      {
         // The thread context class loader resolves the name, so the class must be visible to the
         // calling thread's loader. A missing class becomes a BaseException that names it.
         runJobletNowForTest(Thread.currentThread().getContextClassLoader().loadClass(jobletClassName));
      }
      catch (ClassNotFoundException ex)
      {
         throw new BaseException("Failed to locate joblet class "+jobletClassName, ex);
      }
   }
   public void runJobletNowForTest(Class jobletClass)
      throws BaseException
   {
      try
      {
         // Timing is measured only when debug logging is on, so the extra clock calls are skipped
         // otherwise.
         long now = 0;
         if (logger.isDebugEnabled())
         {
            now = System.currentTimeMillis();;
            logger.debug("Forcing run of runJobletNowForTest...");
         }
         // Unlike the other methods, this invokes the child name built from objectName, not
         // objectName itself.
         server.invoke(JMXContextManager.buildChildJMXName(objectName), "runJobletNowForTest",
            new Object[] { jobletClass.getName() },
            new String[] { String.class.getName() });
         if (logger.isDebugEnabled())
         {
            long duration = System.currentTimeMillis() - now;
            logger.debug("Completed runJobletNowForTest duration("+duration+"ms)");
         }
      }
      catch (JMException ex)
      {
         throw new BaseException("Error in ChurchillJobletBean", ex);
      }
   }
   
   // ****************************************************************
   // Setup methods
   // ****************************************************************
   @PostConstruct
   public void ejbCreate()
      throws CreateException
   {
      try
      {
         // The server is located through the JBoss locator, which ties this bean to a JBoss MBean
         // server.
         server = org.jboss.mx.util.MBeanServerLocator.locateJBoss();
         objectName = new javax.management.ObjectName("Destiny:service=JobService");
      }
      catch (JMException ex)
      {
         // CreateException is built from a message here, so the cause's stack trace is embedded as
         // text.
         throw new CreateException("Error in ChurchillJobletBean" +
            StringHelper.stackTraceToString(ex));
      }
   }
}

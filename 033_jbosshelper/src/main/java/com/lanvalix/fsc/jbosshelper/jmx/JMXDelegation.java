/*
 * Holds a fixed target, made of a JMX service URL derived from the given server URL and an MBean
 * ObjectName, and forwards each getAttribute, setAttribute and invoke call to it. Every call opens
 * its own connector, forwards the request and closes the connector in a finally block, so no
 * connection is kept between calls. Instance-lookup, reflection and I/O failures reach callers
 * wrapped in MBeanException.
 */
package com.lanvalix.fsc.jbosshelper.jmx;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Forwards JMX attribute and operation calls to an MBean on another server.
 */
public class JMXDelegation {
  private static final Logger logger = Logger.getLogger(JMXDelegation.class);
  
  private final String delegateToServerURL;
  private final ObjectName delegateToObjectName;
  
  public JMXDelegation(final String delegateToServerURL, final ObjectName delegateToObjectName) {
    // The raw server URL is converted once here, so every later connection and toString use the
    // converted form.
    this.delegateToServerURL = EJBHelperBase.getJMXServiceURL(delegateToServerURL);
    this.delegateToObjectName = delegateToObjectName;
  }
  
  private DestinyJMXConnector getJMXConnection() {
    return EJBHelperBase.getJMXConnection(delegateToServerURL);
  }

  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException 
  {
      // The connector starts as null so the finally block still runs its close step when opening
      // the connection fails.
      DestinyJMXConnector connector = null;
      try {
      	if (logger.isDebugEnabled()) {
          UserContext userContext = UserContext.getMyThreadUserContext();
      		// Debug logging reads the calling thread's user context, so each message shows which
      		// context issued the remote call.
      		logger.debug("Invoking getAttribute(" + attribute + ") " +
      		   " districtContex=" + userContext.getContextName());
        }
      	connector = getJMXConnection();
         return connector.getAttribute(delegateToObjectName, attribute);
      } catch (InstanceNotFoundException ex) {
          // The three caught checked exceptions are folded into MBeanException, which keeps the
          // method signature to JMX's own exception types.
          throw new MBeanException(ex);
      } catch (ReflectionException ex) {
          throw new MBeanException(ex);
      } catch (IOException ex) {
          throw new MBeanException(ex);
      } finally {
        // Closing in finally releases the per-call connector whether the forward succeeded or
        // threw.
        EJBHelperBase.closeNoThrow(connector);
      }
  }

  public void setAttribute(Attribute attribute)
          throws AttributeNotFoundException, InvalidAttributeValueException,
          MBeanException 
  {
      DestinyJMXConnector connector = null;
      try {
      	if (logger.isDebugEnabled()) {
          UserContext userContext = UserContext.getMyThreadUserContext();
      		logger.debug("Invoking setAttribute(" + attribute + ") " +
      		   " districtContex=" + userContext.getContextName());
        }
      	connector = getJMXConnection();
         connector.setAttribute(delegateToObjectName, attribute);
      } catch (InstanceNotFoundException ex) {
          throw new MBeanException(ex);
      } catch (ReflectionException ex) {
          throw new MBeanException(ex);
      } catch (IOException ex) {
          throw new MBeanException(ex);
      } finally {
        EJBHelperBase.closeNoThrow(connector);
      }
  }

  public Object invoke(String actionName, Object[] params, String[] signature)
          throws MBeanException 
  {
      DestinyJMXConnector connector = null;
      try {
      	if (logger.isDebugEnabled()) {
          UserContext userContext = UserContext.getMyThreadUserContext();
      		logger.debug("Invoking invoke(" + actionName + ") " +
      		   " districtContex=" + userContext.getContextName());
        }
      	connector = getJMXConnection();
         // params and signature pass through unchanged, so matching them to a remote operation is
         // left to the target MBean server.
         return connector.invoke(delegateToObjectName, actionName, params, signature);
      } catch (InstanceNotFoundException ex) {
          throw new MBeanException(ex);
      } catch (ReflectionException ex) {
          throw new MBeanException(ex);
      } catch (IOException ex) {
          throw new MBeanException(ex);
      } finally {
        EJBHelperBase.closeNoThrow(connector);
      }
  }
  
  @Override
  public String toString() {
    // Only the service URL is shown; the target ObjectName does not appear in the text.
    return "Delegating to: " + this.delegateToServerURL;
  }
}
